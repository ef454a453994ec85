// Stand-in for the Google Maps v1 add-on's com.google.android.maps.Overlay (the add-on is served by no
// registry). The v1 map is not rebuilt: its overlays draw nothing.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
