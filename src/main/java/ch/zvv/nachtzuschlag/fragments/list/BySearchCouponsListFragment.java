/*
 * Coupon list limited to the coupons matching a search text from the fragment arguments, never in
 * edit mode, with its own empty-search message.
 */
package ch.zvv.nachtzuschlag.fragments.list;

import android.os.Bundle;
import android.view.View;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;

public class BySearchCouponsListFragment extends CouponsListFragment{

	@Override
	public void setUpList(@SuppressWarnings("unused") Bundle savedInstanceState) {
		
		// The filterItemById argument must be present; it is lower-cased before the lookup.
		String searchText = getArguments().getString("filterItemById").toLowerCase();
		
		setCoupons(MobileCouponModule.getInstance().getCoupons().getCouponsBySearch(searchText));
		
		updateList(getCoupons());
		
	}
	@Override
	protected boolean isEditMode() {
		return false;
	}

	@Override
	protected void putFilterItemTag(Bundle args) {
		// Passes the search text, as given and not lower-cased, on to the details fragment's
		// arguments.
		args.putString("filterItemById", getArguments().getString("filterItemById"));
	}

	@Override
	protected void showNoCoupons() {
		getHolder().noCouponsTextView.setText(getResources().getString(R.string.coupons_no_search));
		getHolder().noCouponsLayout.setVisibility(View.VISIBLE);
		getListView().setVisibility(View.GONE);
		
	}
	

}
