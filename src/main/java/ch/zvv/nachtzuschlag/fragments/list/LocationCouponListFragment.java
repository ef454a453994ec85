package ch.zvv.nachtzuschlag.fragments.list;

import android.os.Bundle;
import android.view.View;

import ch.zvv.nachtzuschlag.MobileCouponModule;

/**
 * The coupons of one location (filter type 106). The location id comes in the "filterItemById"
 * argument.
 */
public class LocationCouponListFragment extends CouponsListFragment {

	@Override
	public void setUpList(@SuppressWarnings("unused") Bundle savedInstanceState) {
		String locationId = getArguments().getString("filterItemById");

		setCoupons(MobileCouponModule.getInstance().getCoupons().getCouponsByLocationId(locationId));

		updateList(getCoupons());
	}

	@Override
	protected boolean isEditMode() {
		return false;
	}

	@Override
	protected void putFilterItemTag(Bundle args) {
		// The details screen rebuilds the same list from the location id.
		args.putString("filterItemById", getArguments().getString("filterItemById"));
	}

	@Override
	protected void showNoCoupons() {
		getHolder().noCouponsLayout.setVisibility(View.VISIBLE);
		getListView().setVisibility(View.GONE);
	}
}
