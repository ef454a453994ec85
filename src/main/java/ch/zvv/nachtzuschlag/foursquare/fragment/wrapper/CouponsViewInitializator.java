package ch.zvv.nachtzuschlag.foursquare.fragment.wrapper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.adapters.CouponsArrayAdapter;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.fragments.TabCouponDetailsFragment;

import java.util.List;

/**
 * Fills the current offers section with one coupon row per coupon of the location. A tap opens
 * the coupon details on the location's coupons (filter type 106), at the tapped coupon.
 */
public class CouponsViewInitializator extends ViewInitializator {

	private static final int FILTER_BY_LOCATION = 106;

	private List<Coupon> coupons;
	private String locationId;

	public CouponsViewInitializator(Activity activity, List<Coupon> coupons) {
		super(activity);
		this.coupons = coupons;
		if (!coupons.isEmpty()) {
			locationId = getLocationId(coupons.get(0));
		}
	}

	/** Lists the location's coupons as the module holds them now, after reloads and deletions. */
	@Override
	public void init(View configView) {
		if (locationId != null) {
			coupons = MobileCouponModule.getInstance().getCoupons().getCouponsByLocationId(locationId);
		}
		ViewGroup container = (ViewGroup) configView.findViewById(R.id.currentOffersContainer);
		CouponsArrayAdapter adapter = new CouponsArrayAdapter(activity, R.layout.row_coupon, R.id.row_coupon_titleTextView, coupons, false);
		for (int i = 0; i < adapter.getCount(); i++) {
			final Coupon coupon = adapter.getItem(i);
			View row = adapter.getView(i, null, container);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetails(coupon);
				}
			});
			container.addView(row);
		}
	}

	@Override
	public void resetData() {
	}

	/**
	 * The list was built from one location id, which every coupon in it carries; the details
	 * screen rebuilds the list from that id and reads the position from the preferences. A reload
	 * replaces the coupon objects, so the tapped coupon is found there by its campaign id.
	 */
	private void showDetails(Coupon coupon) {
		List<Coupon> current = MobileCouponModule.getInstance().getCoupons().getCouponsByLocationId(locationId);
		int position = 0;
		for (int i = 0; i < current.size(); i++) {
			if (current.get(i).getCampaignId().equals(coupon.getCampaignId())) {
				position = i;
			}
		}
		MobileCouponModule.getInstance().getPreferences().saveCouponNumberToShow(FILTER_BY_LOCATION, position);

		Bundle args = new Bundle();
		args.putInt("keyCouponPositionInListToShow", position);
		args.putInt("couponsFileterType", FILTER_BY_LOCATION);
		args.putString("filterItemById", locationId);
		TabCouponDetailsFragment fragment = new TabCouponDetailsFragment();
		fragment.setArguments(args);
		goToFragment(fragment);
	}

	private String getLocationId(Coupon coupon) {
		for (String id : coupon.getLocationsIds()) {
			boolean shared = true;
			for (Coupon other : coupons) {
				shared &= other.getLocationsIds().contains(id);
			}
			if (shared) {
				return id;
			}
		}
		return coupon.getLocationsIds().get(0);
	}
}
