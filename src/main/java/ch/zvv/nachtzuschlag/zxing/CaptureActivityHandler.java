package ch.zvv.nachtzuschlag.zxing;

import ch.zvv.nachtzuschlag.fragments.TabTickets;
import ch.zvv.nachtzuschlag.zxing.camera.CameraManager;

import com.google.zxing.Result;

/**
 * Scans QR codes for the tickets tab ({@link TabTickets}) and hands it the decoded code.
 */
public final class CaptureActivityHandler extends CaptureHandler {

	private final TabTickets tabTickets;

	public CaptureActivityHandler(TabTickets tabTickets, CameraManager cameraManager) {
		super(cameraManager, null);
		this.tabTickets = tabTickets;
	}

	@Override
	void onDecode(Result result) {
		tabTickets.handleDecode(result);
	}
}
