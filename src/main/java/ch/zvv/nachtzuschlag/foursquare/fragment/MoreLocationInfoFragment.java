/*
 * Shows extra details for one Foursquare venue. onCreateView reads the venue id and the fallback
 * name, street and city from the arguments, sets placeholder texts, and starts a venue details
 * request with this fragment as the success handler. On success the venue's url and opening hours
 * replace the placeholders, and the name, street and city labels are filled from the values read
 * earlier. A failed request shows a one-button error dialog with its message, but only while the
 * fragment is still added.
 */
package ch.zvv.nachtzuschlag.foursquare.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.fragments.DefaultSherlockFragment;

import com.miravel.api.event.Event;
import com.miravel.api.event.EventType;
import com.miravel.api.event.common.ArgParameterType;
import com.miravel.api.event.common.handler.INotificationHandler;
import com.miravel.api.json.JsonHolder;
import com.miravel.api.util.StringUtils;
import com.ixtaren.android.tasks.venues.FoursquareVenueDetailsRequest;
import com.google.gson.Gson;

public class MoreLocationInfoFragment extends DefaultSherlockFragment implements INotificationHandler, View.OnClickListener {
	/**
	 * Argument keys read in onCreateView; the caller supplies the venue id and the fallback name,
	 * city and street.
	 */
	public static final String VENUE_ID = "venueID";
	public static final String LOCATION_NAME = "locationName";
	public static final String LOCATION_CITY = "locationCity";
	public static final String LOCATION_STREET = "locationStreet";

	private TextView workingDays;
	private TextView workingHours;
	private TextView foursquareUrl;

	private TextView name;
	private TextView street;
	private TextView city;

	private String venueID;
	private String accessToken;
	private String locationName, locationCity, locationStreet;

	private View view;


	public MoreLocationInfoFragment() {
		super(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		venueID = bundle.getString(VENUE_ID);
		locationName = bundle.getString(LOCATION_NAME);
		locationCity = bundle.getString(LOCATION_CITY);
		locationStreet = bundle.getString(LOCATION_STREET);

		view = inflater.inflate(R.layout.more_location_info_screen, container, false);

		// Read on each view creation and passed unchanged into the venue request below.
		accessToken = MobileCouponApplication.getPreferences().getFoursquareAccessToken();

		workingDays = (TextView) view.findViewById(R.id.working_days);
		workingHours = (TextView) view.findViewById(R.id.working_hours);
		foursquareUrl = (TextView) view.findViewById(R.id.foursquare_url);

		// These placeholders stay if the request fails or the response has no url or hours.
		workingDays.setText("Not available");
		workingHours.setText("");
		foursquareUrl.setText("Url: Not available");

		name = (TextView) view.findViewById(R.id.place_name);
		street = (TextView) view.findViewById(R.id.place_street);
		city = (TextView) view.findViewById(R.id.place_zip_city);

		// Empty or missing arguments get a placeholder; these values reach the labels only in the
		// success handler.
		if (StringUtils.isEmpty(locationName)) {
			locationName = "Not available";
		}
		if (StringUtils.isEmpty(locationCity)) {
			locationCity = "Not available";
		}
		if (StringUtils.isEmpty(locationStreet)) {
			locationStreet = "Not available";
		}


		// Started after every field is assigned, since createRequest reads venueID and
		// accessToken.
		createRequest().execute();

		return view;
	}

	public void onClick(View v) {

	}

	@Override
	public void onNotification(Event event) {
		/**
		 * {hours: {"status":"Open until 9:00\u00a0PM","isOpen":true,"timeframes":[{"days":"Jul 9","open":[{"renderedTime":"8:00\u00a0AM\u200b\u201311:30\u00a0AM"}],"includesToday":false},{"days":"Mon\u200b\u201312 p.m\u200a","open":[{"renderedTime":"8:00\u00a0AM\u200b\u20139:00\u00a0PM"}],"includesToday":true},{"days":"","open":[{"renderedTime":"8:00\u00a0AM\u200b\u201311:00\u00a0AM"}],"includesToday":false},{"days":"","open":[{"renderedTime":"10:00\u00a0AM\u200b\u20139:30\u00a0PM"}],"includesToday":false},{"days":"","open":[{"renderedTime":"11:00\u00a0AM\u200b\u201310:00\u00a0PM"}],"includesToday":false}]}
		 */
		JsonHolder response = (JsonHolder) event.getValue(ArgParameterType.RESPONSE);

		JsonHolder venue = response.child("venue");

		String url = venue.child("url").value().asString();
		// The hours entry is read as a JSON string and parsed by Gson into the Hours classes
		// below, whose field names match its keys.
		String hours = venue.child("hours").value().asString();

		if (!StringUtils.isEmpty(url)) {
			foursquareUrl.setText("Url: " + url);
		}
		if (!StringUtils.isEmpty(hours)) {
			Gson gson = new Gson();
			Hours workingTime = gson.fromJson(hours, Hours.class);

			StringBuilder sbDays = new StringBuilder();
			StringBuilder sbHours = new StringBuilder();

			// Builds two columns that stay line-aligned. A timeframe with ranges R1 and R2 gives
			// the days lines D, blank, blank and the hours lines R1, R2, blank. A one-range
			// timeframe gives D, blank and R, blank, and the last timeframe gets no trailing
			// lines.
			for (int i = 0; i < workingTime.timeframes.length; i++) {
				sbDays.append(workingTime.timeframes[i].days);
				if (i != workingTime.timeframes.length - 1) {
					sbDays.append(System.getProperty("line.separator"));
				}

				for (int j = 0; j < workingTime.timeframes[i].open.length; j++) {
					sbHours.append(workingTime.timeframes[i].open[j].renderedTime);
					// Each extra range adds an empty days line, so the next range stays level with
					// its day label.
					if (j != workingTime.timeframes[i].open.length - 1) {
						sbHours.append(System.getProperty("line.separator"));
						sbDays.append(System.getProperty("line.separator"));
					}
				}
				// Between timeframes the hours column ends its line and adds a blank one. The days
				// column adds only the blank one, because the separator above already ended its
				// line.
				if (i != workingTime.timeframes.length - 1) {
					sbHours.append(System.getProperty("line.separator"));
					sbDays.append(System.getProperty("line.separator"));
					sbHours.append(System.getProperty("line.separator"));
				}

			}
			workingDays.setText(sbDays);
			workingHours.setText(sbHours);
		}

		name.setText("Name: " + locationName);
		street.setText("Street: " + locationStreet);
		city.setText("ZIP/City: " + locationCity);
	}

	/**
	 * Gson target types: field names must match the JSON keys status, isOpen, timeframes, days,
	 * includesToday, open and renderedTime.
	 */
	private class Hours {
		public boolean isOpen;
		public String status;

		public TimeFrame[] timeframes;
	}

	private class TimeFrame {
		public String days;
		public Boolean includesToday;

		public OpeningHours[] open;
	}

	private class OpeningHours {
		public String renderedTime;
	}

	private FoursquareVenueDetailsRequest createRequest() {
		// Success goes to this fragment's onNotification, and failure goes to the anonymous
		// handler below.
		final FoursquareVenueDetailsRequest venueDetailsRequest = new FoursquareVenueDetailsRequest(venueID, accessToken);
		venueDetailsRequest.addNotificationHandler(EventType.REQUEST_SUCCESS, this);
		// Runs when the request fails. getActivity and getResources need the fragment still
		// attached at that moment, so nothing is shown once the user has left the screen.
		venueDetailsRequest.addNotificationHandler(EventType.REQUEST_FAILED, new INotificationHandler() {
					@Override
					public void onNotification(Event event) {
						if (!isAdded()) {
							return;
						}
						String message = (String) event.getValue(ArgParameterType.MESSAGE);

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								getActivity());

						// set title
						alertDialogBuilder.setTitle(getResources().getString(R.string.unknown_error));

						// set dialog message
						alertDialogBuilder
								.setMessage(message)
								.setCancelable(false)
								.setPositiveButton(getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
											}
										});

						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();

						// show it
						alertDialog.show();
					}
				});
		return venueDetailsRequest;
	}
}
