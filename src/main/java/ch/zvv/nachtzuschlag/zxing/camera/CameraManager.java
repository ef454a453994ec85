package ch.zvv.nachtzuschlag.zxing.camera;

import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceView;

import ch.zvv.nachtzuschlag.zxing.camera.exposure.DefaultExposureInterface;
import ch.zvv.nachtzuschlag.zxing.camera.exposure.ExposureInterface;
import ch.zvv.nachtzuschlag.zxing.camera.open.DefaultOpenCameraInterface;
import ch.zvv.nachtzuschlag.zxing.camera.open.OpenCameraInterface;

import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * Owns the camera while the scanner shows: opens and configures it, runs the preview, hands
 * single preview frames to a handler and cuts the framing rectangle out of them for decoding.
 */
public final class CameraManager {

	private final Context context;
	private final OpenCameraInterface openCameraInterface = new DefaultOpenCameraInterface();
	private final ExposureInterface exposureInterface = new DefaultExposureInterface();
	private final PreviewCallback previewCallback = new PreviewCallback();
	private Camera camera;
	private AutoFocusManager autoFocusManager;
	private Point screenResolution;
	private Point cameraResolution;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private boolean previewing;
	private int requestedFramingRectWidth;
	private int requestedFramingRectHeight;

	public CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens and configures the camera, if not yet open, and lets it draw its preview into the view.
	 *
	 * @throws IOException if there is no camera or the view's surface cannot take the preview
	 */
	public synchronized void openDriver(SurfaceView surfaceView) throws IOException {
		Camera theCamera = camera;
		if (theCamera == null) {
			theCamera = openCameraInterface.open();
			if (theCamera == null) {
				throw new IOException("No camera to open");
			}
			camera = theCamera;
			configure(theCamera);
			if (requestedFramingRectWidth > 0 && requestedFramingRectHeight > 0) {
				setManualFramingRect(requestedFramingRectWidth, requestedFramingRectHeight);
				requestedFramingRectWidth = 0;
				requestedFramingRectHeight = 0;
			}
		}
		theCamera.setPreviewDisplay(surfaceView.getHolder());
	}

	private void configure(Camera theCamera) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
		Camera.Parameters parameters = theCamera.getParameters();
		// The preview size nearest to the screen's pixel count keeps frames small enough to decode.
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null && !sizes.isEmpty()) {
			long screenPixels = (long) screenResolution.x * screenResolution.y;
			Camera.Size best = sizes.get(0);
			for (Camera.Size size : sizes) {
				if (Math.abs((long) size.width * size.height - screenPixels)
						< Math.abs((long) best.width * best.height - screenPixels)) {
					best = size;
				}
			}
			parameters.setPreviewSize(best.width, best.height);
		}
		parameters.setPreviewFormat(ImageFormat.NV21);
		exposureInterface.setExposure(parameters, false);
		theCamera.setParameters(parameters);
		Camera.Size previewSize = theCamera.getParameters().getPreviewSize();
		cameraResolution = new Point(previewSize.width, previewSize.height);
		previewCallback.setCameraResolution(cameraResolution);
		if (isPortrait()) {
			// The back camera's sensor is landscape; turn its picture upright on a portrait screen.
			theCamera.setDisplayOrientation(90);
		}
	}

	private boolean isPortrait() {
		return screenResolution.x < screenResolution.y;
	}

	/**
	 * Closes the camera if it is open. Safe to call more than once.
	 */
	public synchronized void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	/**
	 * Starts drawing preview frames, and focusing, on the open camera.
	 */
	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
			autoFocusManager = new AutoFocusManager(camera);
		}
	}

	/**
	 * Stops the preview, and any frame request, on the open camera.
	 */
	public synchronized void stopPreview() {
		if (autoFocusManager != null) {
			autoFocusManager.stop();
			autoFocusManager = null;
		}
		if (camera != null && previewing) {
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * Switches the torch on or off, where the camera has one.
	 */
	public synchronized void setTorch(boolean on) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> flashModes = parameters.getSupportedFlashModes();
		String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		if (flashModes != null && flashModes.contains(mode)) {
			parameters.setFlashMode(mode);
		}
		exposureInterface.setExposure(parameters, on);
		camera.setParameters(parameters);
	}

	/**
	 * Asks for the next preview frame; it arrives at the handler as a message with the given id,
	 * the frame's width and height as arg1 and arg2, and its data as obj.
	 */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, message);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * The part of the screen, in screen pixels, where codes are looked for: a centred square of three
	 * quarters of the shorter screen side, unless set with {@link #setManualFramingRect(int, int)}.
	 * Null while the camera is closed.
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			if (camera == null) {
				return null;
			}
			int side = Math.min(screenResolution.x, screenResolution.y) * 3 / 4;
			int left = (screenResolution.x - side) / 2;
			int top = (screenResolution.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * Sets the framing rectangle, centred on the screen and cut to it. Before the camera is open the
	 * size is kept and applied when it opens.
	 */
	public synchronized void setManualFramingRect(int width, int height) {
		if (camera == null) {
			requestedFramingRectWidth = width;
			requestedFramingRectHeight = height;
			return;
		}
		width = Math.min(width, screenResolution.x);
		height = Math.min(height, screenResolution.y);
		int left = (screenResolution.x - width) / 2;
		int top = (screenResolution.y - height) / 2;
		framingRect = new Rect(left, top, left + width, top + height);
		framingRectInPreview = null;
	}

	/**
	 * The framing rectangle in preview frame pixels. On a portrait screen the landscape frame is
	 * turned a quarter, so the screen's x runs along the frame's y.
	 */
	synchronized Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect rect = getFramingRect();
			if (rect == null) {
				return null;
			}
			if (isPortrait() && cameraResolution.x > cameraResolution.y) {
				framingRectInPreview = new Rect(
						rect.top * cameraResolution.x / screenResolution.y,
						rect.left * cameraResolution.y / screenResolution.x,
						rect.bottom * cameraResolution.x / screenResolution.y,
						rect.right * cameraResolution.y / screenResolution.x);
			} else {
				framingRectInPreview = new Rect(
						rect.left * cameraResolution.x / screenResolution.x,
						rect.top * cameraResolution.y / screenResolution.y,
						rect.right * cameraResolution.x / screenResolution.x,
						rect.bottom * cameraResolution.y / screenResolution.y);
			}
		}
		return framingRectInPreview;
	}

	/**
	 * The framing rectangle's part of a preview frame (NV21: its luminance plane comes first), or
	 * null while the camera is closed.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		if (rect == null) {
			return null;
		}
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}
}
