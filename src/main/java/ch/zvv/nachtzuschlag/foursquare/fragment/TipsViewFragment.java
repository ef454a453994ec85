/*
 * Shows the Foursquare tips for one venue and lets a signed-in user post a new tip. onCreateView
 * reads the venue ID from the arguments and, if no location was passed in, looks the location up
 * by ID. It then reads the access token, sets up the new-tip box and starts a load request.
 * createRequest gives every request the same pair of handlers: replies go to this fragment's
 * onNotification, which refills the list, and failures go to an error dialog. onClick runs a new
 * request of the same type to post a tip, so the reply to a post also refreshes the list.
 */
package ch.zvv.nachtzuschlag.foursquare.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.foursquare.adapter.TipsArrayAdapter;
import ch.zvv.nachtzuschlag.fragments.DefaultSherlockFragment;
import ch.zvv.nachtzuschlag.utils.TipsFilter;

import com.miravel.api.event.Event;
import com.miravel.api.event.EventType;
import com.miravel.api.event.common.ArgParameterType;
import com.miravel.api.event.common.handler.INotificationHandler;
import com.miravel.api.util.StringUtils;
import com.flurry.android.FlurryAgent;
import com.ixtaren.android.model.Tip;
import com.ixtaren.android.tasks.venues.FoursquareVenueTipsRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TipsViewFragment extends DefaultSherlockFragment implements INotificationHandler, View.OnClickListener {
	public static final String VENUE_ID = "venueID";
	/**
	 * These names are joined into the broadcast string that is sent with a new tip; see
	 * getBroadcast.
	 */
	public static final String TWITTER = "twitter";
	public static final String FACEBOOK = "facebook";

	/**
	 * The onCancel runnable reads whichever request is stored here when it runs, not the one it
	 * was created with.
	 */
	private FoursquareVenueTipsRequest request;
	private String venueID;
	private View view;
	private Location location;

	/**
	 * Read from preferences in onCreateView and passed unchanged to each request; null means no
	 * token, which hides the new-tip box.
	 */
	private String accessToken;

	/**
	 * For the system re-creating the fragment; the location is then found by the arguments'
	 * LocationViewFragment.LOCATION_ID.
	 */
	public TipsViewFragment() {
		super(true);
	}

	/**
	 * Giving the location here lets onCreateView skip the lookup by LOCATION_ID. Arguments with
	 * VENUE_ID are still needed, because venueID is always read from them.
	 */
	public TipsViewFragment(Location location) {
		super(true);
		this.location = location;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments() must be non-null for both constructors; otherwise this line throws.
		venueID = getArguments().getString(VENUE_ID);
		if (location == null) {
			location = MobileCouponModule.getInstance().getLocations().getLocationById(getArguments().getString(LocationViewFragment.LOCATION_ID));
		}

		view = inflater.inflate(R.layout.foursquare_tips_screen, container, false);

		
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("location", location.getName());
		FlurryAgent.logEvent(String.format("Locations Tab: Location \u2013 Tips shown %s", ""), articleParams);
		
		
		MobileCouponApplication application = (MobileCouponApplication) getActivity().getApplication();

		accessToken = application.getPreferences().getFoursquareAccessToken();

		// initNewTipBox needs the inflated view and the token, so it must stay after both of the
		// lines that set them.
		initNewTipBox();
		request = createRequest();
		// Cancelling the load also leaves the screen through the activity's back handling.
		// getActivity() is null once the fragment is detached, so the null check skips that step.
		request.onCancel = new Runnable() {
			@Override
			public void run() {
				request.cancel(true);
				MainActivity main = (MainActivity) getActivity();
				if(main != null) {
					main.onBackPressed();
				}
			}
		};
		// Executed with no arguments to load the tips; onClick runs the same request type with the
		// tip's text, URL and broadcast targets.
		request.execute();
		return view;
	}

	/*
	 * -------------------- -- initialization -- --------------------
	 */

	private FoursquareVenueTipsRequest createRequest() {
		// Builds one request with the shared handlers attached. Success goes to this fragment's
		// onNotification and failure to an error dialog. The first load and every posted tip use
		// this method.
		FoursquareVenueTipsRequest request = new FoursquareVenueTipsRequest(getActivity(), venueID, accessToken, getString(R.string.foursquare_getting_tips));
		request.addNotificationHandler(EventType.REQUEST_SUCCESS, this);
		request.addNotificationHandler(EventType.REQUEST_FAILED, new INotificationHandler() {

			@Override
			public void onNotification(Event event) {
				// The failure message is shown unchanged as the dialog text. Because the dialog is
				// not cancelable, only its no-op OK button closes it.
				String message = (String) event.getValue(ArgParameterType.MESSAGE);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				alertDialogBuilder.setTitle(getResources().getString(R.string.unknown_error));
				alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
		return request;
	}

	private void initNewTipBox() {
		View box = view.findViewById(R.id.new_tip_section);
		// GONE rather than INVISIBLE, so without a token the box takes no space and no tip can be
		// written.
		box.setVisibility(accessToken == null ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.text_field).requestFocus();
		Button saveBtn = (Button) view.findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);
	}

	/*
	 * ----------------------------------- -- datasource notification event handler -- -----------------------------------
	 */

	@Override
	public void onNotification(Event event) {
		@SuppressWarnings("unchecked")
		List<Tip> tips = (List<Tip>) event.getValue(ArgParameterType.TIPS);
		// The tips are ordered by date before they reach the adapter. Each reply gets a new
		// adapter that replaces what the list showed before, so after a post the list holds the
		// tips from that reply.
		TipsFilter.orderByDate(tips, false);

		TipsArrayAdapter adapter = new TipsArrayAdapter(getActivity(), R.layout.foursquare_tip_item, tips);
		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(adapter);
	}

	/*
	 * -------------------------------- -- view Button click event handler -- --------------------------------
	 */

	@Override
	public void onClick(View v) {
		TextView textField = (TextView) view.findViewById(R.id.text_field);
		String text = textField.getText().toString();

		TextView urlField = (TextView) view.findViewById(R.id.url_field);
		String url = urlField.getText().toString();

		// Empty text only shows a warning; nothing is sent and both fields keep their content. An
		// empty URL is allowed.
		if (StringUtils.isEmpty(text)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle(getString(R.string.foursquare_add_tip_warn_title));
			alertDialogBuilder.setMessage(getString(R.string.foursquare_add_tip_warn_msg)).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		} else {
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("location", location.getName());
			FlurryAgent.logEvent(String.format("Locations Tab: Location \u2013 Tips written %s", ""), articleParams);
			
			
			// A separate request per post; the request field keeps the loading request for
			// cancellation.
			FoursquareVenueTipsRequest request = createRequest();
			request.execute(text, url, getBroadcast());
			// The fields are cleared as soon as the post starts, not when its reply arrives.
			textField.setText("");
			urlField.setText("");
		}
	}

	/**
	 * Joins the checked targets with a comma. Both checked gives "twitter,facebook", only Facebook
	 * gives "facebook", and none gives an empty string.
	 */
	private String getBroadcast() {
		StringBuilder builder = new StringBuilder();

		CheckBox twitterCheckBox = (CheckBox) view.findViewById(R.id.twitter_check_box);
		if (twitterCheckBox.isChecked()) {
			builder.append(TWITTER);
		}

		CheckBox facebookCheckBox = (CheckBox) view.findViewById(R.id.facebook_check_box);
		if (facebookCheckBox.isChecked()) {
			if (twitterCheckBox.isChecked()) {
				builder.append(",");
			}
			builder.append(FACEBOOK);
		}
		return builder.toString();
	}
}
