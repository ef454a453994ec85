/*
 * Shows the nearby tab. It reuses the inflated layout across calls, detaching it from its old
 * parent each time, and chooses the action bar title from whichever list or map is visible in the
 * static NearbyMapActivity.instance.
 */
package ch.zvv.nachtzuschlag.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.maps.activity.NearbyMapActivity;

public class TabNearbyFragment extends DefaultSherlockFragment{
	
	// Data
	private View view;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Same reuse as in TabMore: the cached view is detached from its previous FrameLayout
		// parent before it is returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.tab_nearby, container, false);
		} else {
			// Remove the cached view from its old parent.
			FrameLayout parent = (FrameLayout) view.getParent();
			parent.removeView(view);
		}
		
		// Checks run in order: the current coupons list, then the map, then the nearby list, which
		// titles the bar with the location name. If the activity does not exist yet, or none of
		// the three is visible, the title falls back to the coupons label.
		if (NearbyMapActivity.instance == null) { // The nearby map activity has not been created yet
			((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.coupons);
		} else if (NearbyMapActivity.instance.currentCouponsList.getVisibility() == View.VISIBLE) {
			((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.coupons);
		} else if (NearbyMapActivity.instance.findViewById(R.id.map).getVisibility() == View.VISIBLE) {
			((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.nearby);
		} else if (NearbyMapActivity.instance.nearbyCouponsList.getVisibility() == View.VISIBLE) {
			((MainActivity) getActivity()).getSupportActionBar().setTitle(NearbyMapActivity.instance.locationName);
		} else {
			((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.coupons);
		}
		
		return view;
		
	}


}
