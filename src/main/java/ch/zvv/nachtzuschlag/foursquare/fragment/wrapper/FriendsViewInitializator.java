/*
 * Loads who is at a Foursquare venue right now and shows the count on a button that opens the
 * list. resetData, which the constructor also calls, starts a here-now request, and this object
 * handles its reply in onNotification. That handler stores the parsed friends and the total count,
 * then updates the label. init binds the button, label and container. onClick uses the stored
 * state to show a warning, a login dialog or the friends screen.
 */
package ch.zvv.nachtzuschlag.foursquare.fragment.wrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.foursquare.LoginDialog;
import ch.zvv.nachtzuschlag.foursquare.fragment.FriendsViewFragment;

import com.miravel.api.event.Event;
import com.miravel.api.event.EventType;
import com.miravel.api.event.common.ArgParameterType;
import com.miravel.api.event.common.handler.INotificationHandler;
import com.miravel.api.json.JsonHolder;
import com.flurry.android.FlurryAgent;
import com.ixtaren.android.model.Friend;
import com.ixtaren.android.tasks.venues.FoursquareVenueHerenowRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsViewInitializator extends ViewInitializator implements INotificationHandler, View.OnClickListener {
	private Location location;
	private FoursquareVenueHerenowRequest request;
	private String venueID;
	private View container;
	private TextView label;
	private List<Friend> friends;
	/**
	 * Total number of people at the venue, taken from hereNow.count; it stays 0 until a reply
	 * arrives.
	 */
	private int present;
	
	public FriendsViewInitializator(Activity activity, String venueID, View personsView, Location location) {
		super(activity);
		this.location = location;
		this.venueID = venueID;
		resetData();
	}
	
	@Override
	public void resetData() {
		// Detaching from the old request stops a late reply from it overwriting the data of the
		// new one.
		if(request != null) {
			request.removeNotificationHandler(EventType.REQUEST_SUCCESS, this);
		}
		request = new FoursquareVenueHerenowRequest(venueID,getFoursquareAccessToken());
		request.addNotificationHandler(EventType.REQUEST_SUCCESS, this);
		request.execute();
	}

	@Override
	public void onNotification(Event event) {
		JsonHolder holder = (JsonHolder)event.getValue(ArgParameterType.RESPONSE);
		friends = parseFriendsData(holder.child("hereNow.items"));
		// Both values are replaced on each reply. The label and container are then updated, which
		// requires init to have run.
		present = Integer.valueOf(holder.child("hereNow.count").toString());
		label.setText(getLabel());
		container.setVisibility(View.VISIBLE);
	}
	
	private String getLabel() {
		int count = 0;
		if(friends != null) {
			count = friends.size();
		}
		// When no items are listed, the total count is shown instead, and anything above 10 shows
		// as "10+". For example, 3 items gives "3", no items with a count of 15 gives "10+", and
		// exactly 10 gives "10".
		if(count == 0) {
			count = present;
		}
		return count>10 ? "10+" : String.valueOf(count);
	}

	private List<Friend> parseFriendsData(JsonHolder items) {
		List<Friend> friends = new ArrayList<Friend>();
		for(int i = 0; i < items.length(); i ++) {
			JsonHolder item = items.at(i);
			Friend friend = new Friend();
			friends.add(friend);
			friend.setFirsname(item.child("user.firstName").value().asString());
			friend.setLastName(item.child("user.lastName").value().asString());
			friend.setPrefixPhotoUrl(item.child("user.photo.prefix").value().asString());
			friend.setSuffixPhotoUrl(item.child("user.photo.suffix").value().asString());
			
			// createdAt is given in seconds
			friend.setCheckinedDate(new Date(Long.parseLong(item.child("createdAt").value().asString())*1000));
			// The user is marked as a friend-on-friend whenever the relationship is anything other
			// than "friend", compared without regard to case.
			friend.setFriendsOnFriend(!"friend".equalsIgnoreCase(item.child("user.relationship").value().asString()));
		}
		return friends;
	}

	@Override
	public void init(View view) {
		View button = view.findViewById(R.id.freunde_button);
		button.setOnClickListener(this);
		
		label = (TextView) view.findViewById(R.id.friends_count);

		container = view.findViewById(R.id.friends_count_container);
		// Hidden until the here-now reply shows the count; a count already known stays shown.
		label.setText(getLabel());
		container.setVisibility(friends == null ? View.GONE : View.VISIBLE);
		
	}

	public void onClick(View v) {
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("location", location.getName());
		FlurryAgent.logEvent(String.format("Locations Tab: Location \u2013 Persons at Location opened %s", ""), articleParams);
		
		// Before any reply, present is 0 and friends is null, so a click shows the empty-list
		// warning. A negative count shows the need-check-in text instead.
		if(present <=  0 && (friends == null || friends.size() <= 0)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setTitle(activity.getResources().getString(R.string.warning));
			alertDialogBuilder.setMessage(present == 0 ? activity.getResources().getString(R.string.friends_list_empty) : activity.getResources().getString(R.string.friends_list_need_checkin))
				.setCancelable(false).setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			// Without a token the friends screen does not open; a login question is shown instead.
			if(getFoursquareAccessToken() == null) {
				LoginDialog dialog = new LoginDialog(activity);
				String title = activity.getString(R.string.foursquare_auth_dialog_title);
				String msg = activity.getString(R.string.foursquare_auth_dialog_msg);
				String ok = activity.getString(R.string.notifications_positive_answer);
				String no = activity.getString(R.string.notifications_negative_anser);
				
				dialog.showQuestion(title, msg, ok, no);
				
			} else {
				FriendsViewFragment fragment = new FriendsViewFragment();
				// The list from the last reply is passed to the new fragment.
				fragment.setFriends(friends);
				goToFragment(fragment);
			}
		}
	}



}
