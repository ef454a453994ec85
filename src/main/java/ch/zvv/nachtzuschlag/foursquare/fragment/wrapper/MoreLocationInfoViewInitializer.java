/*
 * Opens the location detail screen when its button is tapped, passing the name, street, zip/city
 * and venue ID as fragment arguments.
 */
package ch.zvv.nachtzuschlag.foursquare.fragment.wrapper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.foursquare.fragment.MoreLocationInfoFragment;
import ch.zvv.nachtzuschlag.foursquare.fragment.TipsViewFragment;

public class MoreLocationInfoViewInitializer extends ViewInitializator implements View.OnClickListener {
	private Location location;
	private String venueID;

	public MoreLocationInfoViewInitializer(Activity activity, Location location, String venueID) {
		super(activity);
		this.location = location;
		this.venueID = venueID;
	}

	@Override
	public void onClick(View v) {
		MoreLocationInfoFragment fragment = new MoreLocationInfoFragment();
		Bundle bundle = new Bundle();
		
		bundle.putString("locationName", location.getName());
		bundle.putString("locationStreet", location.getAddress1());
		// The city line is the zip, a slash and the city name: zip 8001 and city Zurich give
		// "8001/Zurich".
		bundle.putString("locationCity", new StringBuilder(String.valueOf(location.getZip())).append("/").append(location.getCity()).toString());
		// The venue ID is stored under the same key that TipsViewFragment reads its venue ID from.
		bundle.putString(TipsViewFragment.VENUE_ID, venueID);
		
		fragment.setArguments(bundle);
		goToFragment(fragment);
		
	}

	@Override
	public void resetData() {
		
	}

	@Override
	public void init(View view) {
		View button = view.findViewById(R.id.more_location_info);
		button.setOnClickListener(this);
	}

}
