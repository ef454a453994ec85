/*
 * Checks the user in at the location's Foursquare venue when its button is tapped. A click uses
 * the stored token, or first runs an authorization request that reports back through the
 * AccessTokenRequestListener callbacks. Both paths end in onAccessGrant, which stores the token
 * and sends the check-in with the venue ID and coordinates. On success a toast appears and the
 * parent fragment reloads its friends; on failure an error dialog appears.
 */
package ch.zvv.nachtzuschlag.foursquare.fragment.wrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.foursquare.fragment.LocationViewFragment;

import com.miravel.api.event.Event;
import com.miravel.api.event.EventType;
import com.miravel.api.event.common.ArgParameterType;
import com.miravel.api.event.common.handler.INotificationHandler;
import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;
import com.ixtaren.android.auth.AuthRequest;
import com.ixtaren.android.listeners.AccessTokenRequestListener;
import com.ixtaren.android.tasks.checkins.CheckInRequest;

import java.util.HashMap;
import java.util.Map;

public class CheckinViewWrapper extends ViewInitializator implements View.OnClickListener, AccessTokenRequestListener {
	/**
	 * Must be a LocationViewFragment, because the success handler casts it to one.
	 */
	private SherlockFragment parent;
	private Location location;
	private CheckInRequest request;
	
	public CheckinViewWrapper(Activity activity, Location location, SherlockFragment parent, ViewInitializator... dependencyInitializator) {
		super(activity, dependencyInitializator);
		this.location = location;
		this.parent = parent;
	}
	
	@Override
	public void resetData() {
		
	}

	@Override
	public void init(View view) {
		View button = view.findViewById(R.id.foursquare_button);
		button.setOnClickListener(this);
	}

	public void onClick(View view) {
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("location", location.getName());
		FlurryAgent.logEvent(String.format("Locations Tab: Location \u2013 Foursquare checkin %s", ""), articleParams);
		
		
		String token = MobileCouponApplication.getPreferences().getFoursquareAccessToken();
		if(token == null) {
			// The AuthRequest is not kept; its result comes back through onAccessGrant or onError
			// on this object.
			new AuthRequest(activity, this, activity.getString(R.string.foursquare_getting_access_token));
		} else {
			onAccessGrant(token);
		}
	}

	@Override
	public void onError(String errorMsg) {
	}

	@Override
	public void onAccessGrant(String accessToken) {
		// Storing the token lets later clicks skip authorization. On the direct path this writes
		// back the same value.
		MobileCouponApplication.getPreferences().setFoursquareAccessToken(accessToken);
		request = new CheckInRequest(accessToken);
		request.addNotificationHandler(EventType.REQUEST_SUCCESS, new INotificationHandler() {
			@Override
			public void onNotification(Event event) {
				Toast.makeText(activity, activity.getResources().getString(R.string.checkin_succeeded), Toast.LENGTH_LONG).show();
				((LocationViewFragment)parent).resetFriends();
			}
		});
		request.addNotificationHandler(EventType.REQUEST_FAILED, new INotificationHandler() {
			@Override
			public void onNotification(Event event) {
				String message = event.getValue(ArgParameterType.MESSAGE).toString();
				// A message that starts with "Venue not found" is replaced by the app's
				// no-Foursquare-ID text; any other message is shown as received.
				if(message.startsWith("Venue not found")) {
					message = activity.getString(R.string.no_foursquare_id);
				}
				new AlertDialog.Builder(activity)
					.setTitle(R.string.error)
					.setMessage(message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) { }
					})
					.create().show();
			}
		});
		// Sends the venue ID together with the latitude and longitude from the location's LatLng.
		request.execute(location.getFoursquareId(), location.getLatLng().latitude, location.getLatLng().longitude);
	}
}
