package ch.zvv.nachtzuschlag.maps.overlay;

import android.graphics.drawable.Drawable;

import ch.zvv.nachtzuschlag.beans.Location;

/**
 * A location paired with its vendor's logo, to be drawn as its marker.
 */
public class OverlayItemIcon {

	private Drawable icon;
	private Location location;

	public OverlayItemIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
