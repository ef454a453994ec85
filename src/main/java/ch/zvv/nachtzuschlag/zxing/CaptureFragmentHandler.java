package ch.zvv.nachtzuschlag.zxing;

import java.util.Collection;

import ch.zvv.nachtzuschlag.fragments.ScanTerminalFragment;
import ch.zvv.nachtzuschlag.zxing.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/**
 * Scans for {@link ScanTerminalFragment} and hands it the decoded code with its format's name.
 */
public final class CaptureFragmentHandler extends CaptureHandler {

	private final ScanTerminalFragment fragment;

	/**
	 * @param decodeFormats the formats to look for; null for QR codes
	 */
	public CaptureFragmentHandler(ScanTerminalFragment fragment, CameraManager cameraManager,
			Collection<BarcodeFormat> decodeFormats) {
		super(cameraManager, decodeFormats);
		this.fragment = fragment;
	}

	@Override
	void onDecode(Result result) {
		fragment.handleDecode(result, result.getBarcodeFormat().toString());
	}
}
