package ch.zvv.nachtzuschlag.utils;

import android.graphics.Bitmap;

/**
 * Receives a downloaded image; the bitmap is null when the download failed.
 */
public interface ImageSetter {

	void fromBitmap(Bitmap bitmap);
}
