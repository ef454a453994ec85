/*
 * Runs on the decode thread's looper. Each decode message carries one preview frame's bytes with
 * its width and height. CameraManager cuts the frame to the framing rectangle, and the result is
 * binarized and passed to a MultiFormatReader limited by the hints. A frame with no code still
 * produces a decode_failed reply, and that reply is what makes the capture handler request the
 * next frame.
 */
package ch.zvv.nachtzuschlag.zxing;

import java.util.Map;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.zxing.camera.CameraManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes the preview frames sent to the decode thread and reports each outcome to the capture
 * handler: {@code decode_succeeded} with the {@link Result}, or {@code decode_failed}.
 */
final class DecodeHandler extends Handler {

	private final CameraManager cameraManager;
	private final Handler resultHandler;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();
	/**
	 * Once quit clears this flag, any later message that still reaches handleMessage is ignored.
	 */
	private boolean running = true;

	DecodeHandler(CameraManager cameraManager, Handler resultHandler, Map<DecodeHintType, Object> hints) {
		this.cameraManager = cameraManager;
		this.resultHandler = resultHandler;
		// The hints, such as the allowed barcode formats, are fixed here for the reader's lifetime
		// and reused by decodeWithState for each frame.
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.quit) {
			running = false;
			Looper.myLooper().quit();
		}
	}

	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		LuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
		// buildLuminanceSource returns null while the camera is closed, and the frame then counts
		// as failed.
		if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				rawResult = multiFormatReader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// no code in this frame
			} finally {
				// Reset runs whether or not decoding succeeded, so no reader state carries over
				// from one frame to the next.
				multiFormatReader.reset();
			}
		}
		if (rawResult != null) {
			Message.obtain(resultHandler, R.id.decode_succeeded, rawResult).sendToTarget();
		} else {
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
		}
	}
}
