/*
 * Builds map marker items on a background thread from the coupons, locations and metadata held in
 * MobileCouponModule. A location is kept only if metadata has its licence holder and at least one
 * coupon refers to it. Each kept location yields an OverlayItemIcon that carries the vendor logo
 * and the location. The context passed to execute must be a MainMapActivity, which supplies the
 * resources.
 */
package ch.zvv.nachtzuschlag.services;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.beans.LicenceHolder;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.beans.Locations;
import ch.zvv.nachtzuschlag.beans.Metadata;
import ch.zvv.nachtzuschlag.maps.activity.MainMapActivity;
import ch.zvv.nachtzuschlag.maps.overlay.LocationOverlayItem;
import ch.zvv.nachtzuschlag.maps.overlay.OverlayItemIcon;
import ch.zvv.nachtzuschlag.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class GetOverlaysAsyncTask extends AsyncTask<Context, Void, List<OverlayItemIcon>> {

	private MainMapActivity mapActivity;

	@Override
	protected List<OverlayItemIcon> doInBackground(Context... params) {
		// The cast fails unless the context is a MainMapActivity; its resources supply the logos
		// and strings.
		mapActivity = (MainMapActivity) params[0];
		Coupons coupons = MobileCouponModule.getInstance().getCoupons();
		Locations locations = MobileCouponModule.getInstance().getLocations();
		List<OverlayItemIcon> items = new ArrayList<OverlayItemIcon>();
		Metadata metadata = MobileCouponModule.getInstance().getMetadata();
		// With no locations, metadata or coupons, the result is an empty list, never null.
		if (locations == null || locations.getList() == null || metadata == null || coupons == null) {
			return items;
		}
		for (Location location : locations.getList()) {
			// Locations whose licence holder is not in the metadata are skipped.
			LicenceHolder holder = metadata.getLicenceHolderById(location.getLicenceHolderId());
			if (holder == null) {
				continue;
			}
			List<Coupon> couponList = coupons.getCouponsByLocationId(location.getLocationId());
			if (couponList.isEmpty()) { // Don't show empty locations
				continue;
			}
			// The logo is chosen by the location's licence holder id.
			Drawable icon = ResourceUtils.getLogoByVendorId(location.getLicenceHolderId(), getResources());
			LocationOverlayItem item = new LocationOverlayItem(location.getLatLng());
			item.setLocationTitle(location.getName());
			OverlayItemIcon overlayItem = new OverlayItemIcon(icon);
			overlayItem.setLocation(location);

			if (couponList.size() == 1) {
				item.setCouponTitle(couponList.get(0).getTitle());
			} else if (couponList.size() > 1) {
				String couponsString = getResources().getString(R.string.coupons);
				String couponsText = String.format("%s %s", couponList.size(), couponsString);
				item.setCouponTitle(couponsText);
			}

			items.add(overlayItem);
		}
		return items;
	}

	@Override
	protected void onPostExecute(List<OverlayItemIcon> result) {
	}

	/**
	 * Uses mapActivity, so it works only after doInBackground has set that field.
	 */
	private Resources getResources() {
		return mapActivity.getResources();
	}

}
