/*
 * A single activity goes through the locations tab from start to finish. A favourite is stored
 * before start-up, the tab is selected, and the test drills down from region to location to venue
 * screen. Two back presses follow, and then the filter screen is opened and closed by the same
 * menu item. Every step that changes fragments runs the host before getLastFragment() is read. The
 * two helpers join item names with ", ", so that a whole list can be compared as one string.
 */
package ch.zvv.nachtzuschlag.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.adapters.RegionsAdapter;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.foursquare.fragment.LocationViewFragment;
import ch.zvv.nachtzuschlag.fragments.RegionLocationViewFragment;
import ch.zvv.nachtzuschlag.fragments.StyleFilterFragment;
import ch.zvv.nachtzuschlag.fragments.TabLocationsFragment;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.host.RegisteredUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J17: the locations tab lists the regions of the only country and the favourites; a region
 * lists its locations, which open the venue screen; the category filter narrows the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationsTabTest {

	private Host host;
	private MainActivity main;

	@After
	public void reset() {
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void regionsLocationsFavouritesAndFilter() throws Exception {
		host = new Host();
		// The favourite is stored before startMain so that the tab builds its favourites list with
		// L2 already present.
		MobileCouponModule.getInstance().getPreferences().addFavoriteLocation("L2");
		main = RegisteredUser.startMain(host);
		// Tab index 1 is the locations tab.
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		host.run();
		TabLocationsFragment tab = (TabLocationsFragment) main.getLastFragment();

		ListView regions = (ListView) tab.getView().findViewById(R.id.simpleList);
		assertTrue(regions.getAdapter() instanceof RegionsAdapter);
		assertEquals("Zürich, Winterthur", regionNames(regions.getAdapter()));
		assertEquals("Club Kreis 5", names(((ListView) tab.getView().findViewById(R.id.favorites_list)).getAdapter()));

		// Position 0 is the first region, "Zürich", according to the order asserted just above.
		regions.performItemClick(null, 0, 0);
		host.run();
		RegionLocationViewFragment region = (RegionLocationViewFragment) main.getLastFragment();
		ListView locations = (ListView) region.getView().findViewById(R.id.region_locations_list);
		assertEquals("Bar Limmat, Club Kreis 5", names(locations.getAdapter()));
		locations.performItemClick(null, 0, 0);
		host.run();
		Fragment venue = main.getLastFragment();
		assertTrue(venue instanceof LocationViewFragment);
		// The venue screen gets the location through its arguments under the key "locationID". The
		// first row, "Bar Limmat", is expected to carry L1.
		assertEquals("L1", venue.getArguments().getString("locationID"));

		main.onBackPressed();
		host.run();
		// This is an identity check. The back press must bring back the same region fragment
		// instance, and it must be visible again.
		assertTrue(main.getLastFragment() == region && region.isVisible());
		main.onBackPressed();
		host.run();

		// Without restaurants, Winterthur has no location left.
		shadowOf(main).clickMenuItem(R.id.menuFilter);
		host.run();
		StyleFilterFragment filter = (StyleFilterFragment) main.getLastFragment();
		ListView categories = (ListView) filter.getView().findViewById(R.id.list);
		// getChildAt counts the child views that are currently laid out, so this toggles the
		// checkbox in the third visible row, not an adapter position.
		categories.getChildAt(2).findViewById(R.id.checkBox).performClick();
		// Pressing the same menu item again closes the filter. The tab fragment and its list are
		// fetched again rather than reused from before.
		shadowOf(main).clickMenuItem(R.id.menuFilter);
		host.run();
		tab = (TabLocationsFragment) main.getLastFragment();
		regions = (ListView) tab.getView().findViewById(R.id.simpleList);
		assertEquals("Zürich", regionNames(regions.getAdapter()));
	}

	/**
	 * The cast to RegionsAdapter is needed because its getItem returns a typed region with
	 * getName. An empty adapter gives "".
	 */
	private static String regionNames(ListAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(i > 0 ? ", " : "").append(((RegionsAdapter) adapter).getItem(i).getName());
		}
		return sb.toString();
	}

	/**
	 * Each item is cast to Location, so this works only for adapters that hold locations. An empty
	 * adapter gives "".
	 */
	private static String names(ListAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(i > 0 ? ", " : "").append(((Location) adapter.getItem(i)).getName());
		}
		return sb.toString();
	}
}
