// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker: a marker placed on a
// stand-in GoogleMap. Markers compare by identity, as the code keys maps by them.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final MarkerOptions options;

	/** Made by {@link GoogleMap#addMarker(MarkerOptions)}. */
	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	/** Opens this marker's info window on its map. */
	public void showInfoWindow() {
		map.showInfoWindow(this);
	}
}
