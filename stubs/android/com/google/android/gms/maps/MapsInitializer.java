// Stand-in for Google Play services' com.google.android.gms.maps.MapsInitializer. The stand-in map
// classes need no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	public static void initialize(Context context) {
	}
}
