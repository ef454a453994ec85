package ch.zvv.nachtzuschlag.foursquare.fragment.wrapper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.foursquare.fragment.LocationViewFragment;
import ch.zvv.nachtzuschlag.foursquare.fragment.TipsViewFragment;

public class TipsViewInitializator extends ViewInitializator implements
		View.OnClickListener {

	private String venueID;

	private Location location;

	private View button;

	public TipsViewInitializator(Activity activity, String venueID,
			Location location) {
		super(activity);
		this.location = location;
		this.venueID = venueID;
	}

	@Override
	public void resetData() {

	}

	@Override
	public void onClick(View v) {
		// The fragment gets the location through its constructor, and its id in the arguments
		// for a re-created fragment. The venue ID reaches it only through the arguments bundle
		// under the key "venueID".
		TipsViewFragment tipsViewFragment = new TipsViewFragment(this.location);
		Bundle args = new Bundle();
		args.putString("venueID", this.venueID);
		args.putString(LocationViewFragment.LOCATION_ID, this.location.getLocationId());
		tipsViewFragment.setArguments(args);

		this.goToFragment(tipsViewFragment);
	}

	@Override
	public void init(View configView) {
		// The click listener exists only after init has run with a view containing tips_btn.
		this.button = configView.findViewById(R.id.tips_btn);
		this.button.setOnClickListener(this);
	}

}
