package ch.zvv.nachtzuschlag.zxing;

import java.util.Collection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.zxing.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/**
 * Runs a scan on the main thread: starts the preview and the decode thread at once, feeds preview
 * frames to the decode thread until one holds a code, and then reports it once.
 */
abstract class CaptureHandler extends Handler {

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CameraManager cameraManager;
	private final DecodeThread decodeThread;
	private State state;

	CaptureHandler(CameraManager cameraManager, Collection<BarcodeFormat> decodeFormats) {
		super(Looper.getMainLooper());
		this.cameraManager = cameraManager;
		decodeThread = new DecodeThread(cameraManager, this, decodeFormats);
		decodeThread.start();
		state = State.PREVIEW;
		cameraManager.startPreview();
		cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
	}

	/** Called on the main thread with the first decoded code. */
	abstract void onDecode(Result result);

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode_succeeded) {
			if (state == State.PREVIEW) {
				state = State.SUCCESS;
				onDecode((Result) message.obj);
			}
		} else if (message.what == R.id.decode_failed) {
			// Nothing found in that frame: decode the next one.
			if (state == State.PREVIEW) {
				cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			}
		}
	}

	/**
	 * Stops the preview and the decode thread, waiting briefly for the thread to end, and drops
	 * any outcome still on its way.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		cameraManager.stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
