package ch.zvv.nachtzuschlag.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public class QRCodeUtils {

	/**
	 * A QR code of width x height pixels with its quiet zone, or null when the text cannot be
	 * encoded.
	 */
	public static Bitmap encode(String contents, int width, int height) {
		try {
			return QrCodeUtil.encodeAsBitmap(contents, BarcodeFormat.QR_CODE, width, height, true);
		} catch (WriterException e) {
			Log.w("QRCodeUtils", "cannot encode: " + e.getMessage());
			return null;
		}
	}
}
