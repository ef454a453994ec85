/*
 * Runs a QR scanner in a camera preview and passes the decoded coupon number to a registered
 * callback. onCreate builds the camera and ambient light managers, and onCreateView finds the
 * preview surface and starts scanning. The camera is opened at once if the surface already exists,
 * or later from surfaceCreated. After a decode, or when the view is destroyed, the light manager,
 * preview, camera driver and capture handler are shut down.
 */
package ch.zvv.nachtzuschlag.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.zxing.AmbientLightManager;
import ch.zvv.nachtzuschlag.zxing.CaptureFragmentHandler;
import ch.zvv.nachtzuschlag.zxing.QRCompleteHandler;
import ch.zvv.nachtzuschlag.zxing.QRCompleteListener;
import ch.zvv.nachtzuschlag.zxing.camera.CameraManager;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.zxing.Result;

import java.io.IOException;

public class ScanTerminalFragment extends SherlockFragment implements SurfaceHolder.Callback, QRCompleteListener
{
	private CameraManager cameraManager;
	private SurfaceView surfaceView;
	private AmbientLightManager lightManager;
	private boolean hasSurface;
	/**
	 * True between redeemCouponFromQR and hideScanner; surfaceCreated only opens the camera while
	 * it is set.
	 */
	private boolean scannerShowing;
	private CaptureFragmentHandler captureHandler;
	private QRCompleteHandler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.scan_terminal, container, false);
		surfaceView = (SurfaceView) view.findViewById(R.id.scanner_preview);

		// Needs onCreate to have run first, since it uses the light and camera managers built
		// there.
		redeemCouponFromQR();

		return view;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		hasSurface = false;

		cameraManager = new CameraManager(getActivity().getApplication());
		lightManager = new AmbientLightManager(getActivity());
	}

	public void redeemCouponFromQR()
	{

		lightManager.start(cameraManager);

		// Set before initCamera so that a later surfaceCreated callback knows to open the camera.
		scannerShowing = true;
		initCamera();
	}

	private void initCamera()
	{
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface)
		{
			// The activity was paused but not stopped, so the surface still exists.
			// Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceView);
		}
		else
		{
			// Install the callback and wait for surfaceCreated() to init the camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/**
	 * Initializes the camera and starts the handler to begin previewing.
	 * 
	 * @param surfaceView The surface object which the camera will draw preview frames into.
	 */
	private void initCamera(SurfaceView surfaceView)
	{
		// If the driver cannot be opened, the error is logged and no capture handler is created,
		// so nothing is decoded.
		try
		{
			cameraManager.openDriver(surfaceView);
		}
		catch (IOException exception)
		{
			exception.printStackTrace();
			return;
		}
		catch (RuntimeException exception)
		{
			exception.printStackTrace();
			return;
		}

		cameraManager.getFramingRect();

		// An existing capture handler is kept, so opening the camera again does not start a second
		// one.
		if (captureHandler == null)
		{
			captureHandler = new CaptureFragmentHandler(this, cameraManager, null);
		}
	}

	/**
	 * Passes the decoded coupon number to the callback and closes the scanner.
	 */
	public void handleDecode(Result result, String scanId)
	{
		// addCallbackListener must have been called before a decode arrives, since the handler is
		// used without a null check.
		String couponNumber = result.getText();
		handler.onQRComplete(couponNumber, scanId);
		hideScanner();
		// The back press closes the scanner screen; onDestroyView then runs hideScanner again.
		getActivity().onBackPressed();
	}

	public void hideScanner()
	{
		lightManager.stop();

		cameraManager.stopPreview();
		cameraManager.closeDriver();
		scannerShowing = false;

		if (captureHandler != null)
		{
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
	}

	@Override
	public void onDestroyView()
	{
		hideScanner();
		super.onDestroyView();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Repeats the shutdown for the case where hideScanner did not run; the handler is cleared
		// so it is quit at most once here.
		if (captureHandler != null)
		{
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		if (cameraManager != null)
		{
			cameraManager.closeDriver();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		cameraManager.setManualFramingRect(height, width);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Repeated calls without surfaceDestroyed in between do nothing.
		if (!hasSurface)
		{
			hasSurface = true;
			if (scannerShowing)
			{
				initCamera(surfaceView);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Reset so the next initCamera waits for surfaceCreated again.
		hasSurface = false;
	}

	@Override
	public void addCallbackListener(QRCompleteHandler handler)
	{
		this.handler = handler;
	}
}
