// Stand-in for the Google Maps v1 add-on's com.google.android.maps.GeoPoint (the add-on is served by no
// registry). Only named as a parameter type of OverlayItem; the code never makes one.
package com.google.android.maps;

public class GeoPoint {

	private GeoPoint() {
	}
}
