package ch.zvv.nachtzuschlag.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.fragments.BuyNzFragment;
import ch.zvv.nachtzuschlag.fragments.ScanTerminalFragment;
import ch.zvv.nachtzuschlag.fragments.TicketCouponsActionsFragment;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.host.RegisteredUser;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import localserver.TicketService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * J14 by scan: the redeem screen's scanner decodes a QR code from the camera's preview frames and
 * the redeem screen takes its text as the coupon number.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanCouponTest {

	private static final ZoneId ZURICH = ZoneId.of("Europe/Zurich");

	@After
	public void reset() {
		TicketService.setClock(null);
		MobileCouponModule.getInstance().destroy();
	}

	/**
	 * A frame without a code makes the scanner ask for the next frame; the next one, holding the QR
	 * code, closes the camera and opens the purchase with that coupon.
	 */
	@Test
	public void scannedCouponOpensPurchase() throws Exception {
		// Saturday 00:30, in Friday night's sale window.
		TicketService.setClock(Clock.fixed(ZonedDateTime.of(2026, 12, 19, 0, 30, 0, 0, ZURICH).toInstant(), ZURICH));
		Host host = new Host();
		MainActivity main = RegisteredUser.startMain(host);
		main.findViewById(R.id.redeem_coupon_btn).performClick();
		host.run();
		TicketCouponsActionsFragment redeem = (TicketCouponsActionsFragment) main.getLastFragment();
		redeem.getView().findViewById(R.id.ticket_coupon_scan_btn).performClick();
		host.run();
		final ScanTerminalFragment scanner = (ScanTerminalFragment) main.getLastFragment();

		// The device reports the preview surface to the callbacks the scanner installed.
		SurfaceView preview = (SurfaceView) scanner.getView().findViewById(R.id.scanner_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, preview.getWidth(), preview.getHeight());
		}
		Object cameraManager = ReflectionHelpers.getField(scanner, "cameraManager");
		Camera camera = ReflectionHelpers.getField(cameraManager, "camera");
		ShadowCamera shadowCamera = shadowOf(camera);
		assertTrue(shadowCamera.isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();

		final Object previewCallback = ReflectionHelpers.getField(cameraManager, "previewCallback");
		shadowCamera.invokePreviewCallback(frame(null, size.width, size.height));
		waitFor(new Condition() {
			public boolean holds() {
				return ReflectionHelpers.getField(previewCallback, "previewHandler") != null;
			}
		});
		assertSame(scanner, main.getLastFragment());

		shadowCamera.invokePreviewCallback(frame("NZ-HALF", size.width, size.height));
		final MainActivity shown = main;
		waitFor(new Condition() {
			public boolean holds() {
				return shown.getLastFragment() != scanner;
			}
		});
		host.run();
		assertTrue(shadowCamera.isReleased());
		BuyNzFragment buy = (BuyNzFragment) main.getLastFragment();
		assertEquals("NZ-HALF", ((TextView) buy.getView().findViewById(R.id.coupon_code)).getText().toString());
	}

	/** An NV21 frame, white, with the QR code of the text (if any) in its middle. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		byte[] data = new byte[width * height * 3 / 2];
		Arrays.fill(data, (byte) 255);
		Arrays.fill(data, width * height, data.length, (byte) 128);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
			int left = (width - code.getWidth()) / 2;
			int top = (height - code.getHeight()) / 2;
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						data[(top + y) * width + left + x] = 0;
					}
				}
			}
		}
		return data;
	}

	private interface Condition {
		boolean holds();
	}

	/** Runs the main looper until the decode thread's answer has been handled (at most 10 s). */
	private static void waitFor(Condition done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.holds(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
