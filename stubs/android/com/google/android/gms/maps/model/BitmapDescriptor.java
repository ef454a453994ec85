// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor: the image of a
// marker (null bitmap for the default pin).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** The marker's image, or null for the default pin. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
