package ch.zvv.nachtzuschlag.zxing;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import android.os.Handler;
import android.os.Looper;

import ch.zvv.nachtzuschlag.zxing.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

/**
 * The thread that decodes preview frames, so that the main thread stays free.
 */
final class DecodeThread extends Thread {

	private final CameraManager cameraManager;
	private final Handler resultHandler;
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	/**
	 * @param decodeFormats the formats to look for; null for QR codes
	 */
	DecodeThread(CameraManager cameraManager, Handler resultHandler, Collection<BarcodeFormat> decodeFormats) {
		this.cameraManager = cameraManager;
		this.resultHandler = resultHandler;
		hints.put(DecodeHintType.POSSIBLE_FORMATS,
				decodeFormats == null ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
	}

	/** The decode thread's handler, once the thread has made it. */
	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(cameraManager, resultHandler, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
