/*
 * Hosts the nearby-places map activity inside a fragment, with no options menu of its own.
 */
package ch.zvv.nachtzuschlag.maps.fragment;

import android.app.Activity;

import ch.zvv.nachtzuschlag.maps.activity.NearbyMapActivity;

public class NearbyMapFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return NearbyMapActivity.class;
	}
}
