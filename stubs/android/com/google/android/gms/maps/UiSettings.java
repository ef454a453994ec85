// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings: the map's control switches.
package com.google.android.gms.maps;

/**
 * Only stores the flags; in Play services, these setters show or hide the map's controls.
 */
public final class UiSettings {

	private boolean zoomControlsEnabled = true;
	private boolean myLocationButtonEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}
}
