/*
 * Robolectric tests for coupon links that reach the app from outside. follow resolves a URL
 * through the manifest's intent filters, exactly as the system would, and launches the matching
 * activity. The tests check an accepted import, two links without a coupon number, and an import
 * the service refuses. imported counts the coupons stored under one code. After a success or a
 * refusal the link activity must be gone and a new MainActivity must be current.
 */
package ch.zvv.nachtzuschlag.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.activities.InsertCouponActivity;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.host.RegisteredUser;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J25: a coupon link from outside the app opens InsertCouponActivity, which imports the coupon
 * (ImportCoupon), reloads the coupons, shows the service's answer and then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponLinkTest {

	private Host host;
	private Preferences prefs;
	private MainActivity main;

	/** The app has been used before: its couponing token and registration are stored. */
	@Before
	public void registered() throws Exception {
		// Every test starts from a registered user with MainActivity running, so main is the
		// instance a link must later replace.
		host = new Host();
		prefs = RegisteredUser.register(false);
		main = RegisteredUser.launchMain(host);
	}

	@After
	public void dropModule() {
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void couponLinkImportsTheCoupon() {
		// The baseline must be zero, so that the count of one below comes from this link alone.
		assertEquals(0, imported("WELCOME-2"));
		Activity link = follow("nachtzuschlag://coupon/WELCOME-2");
		assertTrue(link instanceof InsertCouponActivity);

		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Coupon added", shadowOf(answer).getTitle());
		assertEquals("Welcome: 2 francs off is now among your coupons.", shadowOf(answer).getMessage());
		assertEquals(1, imported("WELCOME-2"));

		MainShellTest.click(answer, AlertDialog.BUTTON_POSITIVE);
		host.run();
		// Confirming the answer finishes the link activity.
		assertFalse(host.started(InsertCouponActivity.class));
		assertTrue(host.current() instanceof MainActivity);
		// The main screen shown afterwards is a new instance, not the one started in the setup.
		assertNotSame(main, host.current());
	}

	@Test
	public void linksWithoutANumberAreRefusedAndARefusedImportReturnsToTheMainScreen() {
		// One URL has an empty path after coupon/, and the other has an empty couponNumber query
		// value; both must be refused before any import is attempted.
		for (String url : new String[] {"nachtzuschlag://coupon/", "nachtzuschlag://coupon/import?couponNumber="}) {
			follow(url);
			// The URL is the assertion message, so a failure names the case that broke.
			assertEquals(url, "Unable to retrieve coupon number from url", ShadowToast.getTextOfLatestToast());
			assertFalse(url, host.started(InsertCouponActivity.class));
		}

		// A GUID the service rejects makes the import fail after the link has been accepted.
		prefs.saveAuthGuid("not-this-phones-guid");
		follow("nachtzuschlag://coupon/import?couponNumber=WELCOME-2");
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("auth guid"));
		assertFalse(host.started(InsertCouponActivity.class));
		assertTrue(host.current() instanceof MainActivity);
		assertNotSame(main, host.current());
		// A refused import leaves no coupon under that code.
		assertEquals(0, imported("WELCOME-2"));
	}

	private static int imported(String code) {
		List<Coupon> coupons = MobileCouponModule.getInstance().getCoupons().getCouponsByCode(code);
		// getCouponsByCode can return null for a code with no coupons; that case counts as 0.
		return coupons == null ? 0 : coupons.size();
	}

	/** Opens the link as Android does: the activity whose filter in the manifest takes it. */
	private Activity follow(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolves through the manifest's filters; ACTION_VIEW with the BROWSABLE category is what
		// a link from a browser carries.
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		// A URL that no filter takes fails here, with the URL as the message.
		assertNotNull(url, target);
		// Makes the intent explicit, so host.launch starts exactly the activity that resolution
		// chose.
		intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
		return host.launch(intent);
	}
}
