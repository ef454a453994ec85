/*
 * Each UI action is followed by host.run() so that the queued fragment change has landed before
 * main.getLastFragment() reads the top screen. The test clicks a place overlay and expects a list
 * of three coupons, then clicks the second row and expects the details of that same coupon. The
 * module singleton is destroyed after the test, so coupon and preference state does not carry into
 * the next test.
 */
package ch.zvv.nachtzuschlag.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.fragments.TabCouponDetailsFragment;
import ch.zvv.nachtzuschlag.fragments.list.LocationCouponListFragment;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.host.RegisteredUser;
import ch.zvv.nachtzuschlag.maps.overlay.DetailPlaceOverlay;
import ch.zvv.nachtzuschlag.utils.LocationFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J20: a place with several coupons opens the list of its coupons (as the place's balloon does),
 * and a row opens that coupon.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponListTest {

	@After
	public void reset() {
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void locationListRowOpensItsCoupon() throws Exception {
		Host host = new Host();
		MainActivity main = RegisteredUser.startMain(host);
		// The overlay receives the activity both in its constructor and through setMainActivity,
		// and its location is set before the click. onClick is given a null view.
		DetailPlaceOverlay place = new DetailPlaceOverlay(new ColorDrawable(), main);
		place.setLocation(LocationFilter.findByLocationName("ZVVApp"));
		place.setMainActivity(main);
		place.onClick(null);
		host.run();

		LocationCouponListFragment list = (LocationCouponListFragment) main.getLastFragment();
		ListView rows = list.getListView();
		assertEquals(3, rows.getAdapter().getCount());
		// The coupon at position 1 is read from the adapter before the click, so the expected
		// description comes from the same item that performItemClick(null, 1, 1) selects.
		Coupon second = (Coupon) rows.getAdapter().getItem(1);
		rows.performItemClick(null, 1, 1);
		host.run();

		TabCouponDetailsFragment details = (TabCouponDetailsFragment) main.getLastFragment();
		// The cast fails if anything other than the details fragment is on top, and isVisible also
		// checks that it has really been shown.
		assertTrue(details.isVisible());
		TextView description = (TextView) details.getView().findViewById(R.id.coupon_descriptionTextView);
		assertEquals(second.getDescription(), description.getText().toString());
	}
}
