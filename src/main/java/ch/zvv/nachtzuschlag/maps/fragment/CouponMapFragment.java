/*
 * Hosts the coupon map activity inside a fragment and turns on its options menu.
 */
package ch.zvv.nachtzuschlag.maps.fragment;

import android.app.Activity;

import ch.zvv.nachtzuschlag.maps.activity.CouponMapActivity;

public class CouponMapFragment extends ActivityHostFragment {

    /* (non-Javadoc)
     * @see ch.zvv.nachtzuschlag.maps.fragment.ActivityHostFragment#getActivityClass()
     */
    @Override
    protected Class<? extends Activity> getActivityClass() {

        // This runs from the base class's onCreateView, so the menu flag is set each time the view
        // is created.
        setHasOptionsMenu(true);

        return CouponMapActivity.class;
    }
}
