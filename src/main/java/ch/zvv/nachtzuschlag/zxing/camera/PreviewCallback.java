package ch.zvv.nachtzuschlag.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

/**
 * Hands one preview frame, with the preview size, to the handler that asked for it.
 */
final class PreviewCallback implements Camera.PreviewCallback {

	private static final String TAG = PreviewCallback.class.getSimpleName();

	private Point cameraResolution;
	private Handler previewHandler;
	private int previewMessage;

	void setCameraResolution(Point cameraResolution) {
		this.cameraResolution = cameraResolution;
	}

	void setHandler(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Handler handler = previewHandler;
		if (handler != null && cameraResolution != null) {
			// One frame per request: the handler asks again after a failed decode.
			previewHandler = null;
			handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
		} else {
			Log.d(TAG, "Got preview frame, but no handler for it");
		}
	}
}
