package ch.zvv.nachtzuschlag.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import ch.zvv.nachtzuschlag.R;

import java.util.Locale;

public class ResourceUtils {

	/**
	 * The map icon of a vendor: the drawable logo_&lt;vendor id in lower case&gt; when the app has
	 * one, else the common place icon.
	 */
	public static Drawable getLogoByVendorId(String vendorId, Resources resources) {
		int id = resources.getIdentifier("logo_" + String.valueOf(vendorId).toLowerCase(Locale.ROOT), "drawable",
				R.class.getPackage().getName());
		return resources.getDrawable(id != 0 ? id : R.drawable.map_icon_nearby_place);
	}
}
