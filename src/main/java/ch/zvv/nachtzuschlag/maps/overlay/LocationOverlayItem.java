package ch.zvv.nachtzuschlag.maps.overlay;

import com.google.android.gms.maps.model.LatLng;

/**
 * A location's point on the map with the two texts its balloon shows: the location's name and
 * either its single coupon's title or the number of its coupons.
 */
public class LocationOverlayItem {

	private LatLng point;
	private String locationTitle;
	private String couponTitle;

	public LocationOverlayItem(LatLng point) {
		this.point = point;
	}

	public LatLng getPoint() {
		return point;
	}

	public String getLocationTitle() {
		return locationTitle;
	}

	public void setLocationTitle(String locationTitle) {
		this.locationTitle = locationTitle;
	}

	public String getCouponTitle() {
		return couponTitle;
	}

	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}
}
