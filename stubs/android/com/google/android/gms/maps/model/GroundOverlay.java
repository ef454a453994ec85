// Stand-in for Google Play services' com.google.android.gms.maps.model.GroundOverlay. The code only
// keeps a list of them and never adds one, so the type is all it needs.
package com.google.android.gms.maps.model;

public final class GroundOverlay {

	private GroundOverlay() {
	}
}
