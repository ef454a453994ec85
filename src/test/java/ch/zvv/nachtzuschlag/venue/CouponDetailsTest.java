/*
 * Bar Limmat's location screen is opened through AppScreens, and its first offer row is tapped.
 * The details screen is then checked: the code text, paging buttons that are disabled, the viewed
 * flag stored on the server, the large QR view, sharing by email and by feed dialog, the logo
 * zoom, and finally deletion. Server state is read as raw text by couponsOnServer and matched with
 * strings or regular expressions. The module singleton is destroyed after each test.
 */
package ch.zvv.nachtzuschlag.venue;

import static ch.zvv.nachtzuschlag.host.Host.findWebView;
import static ch.zvv.nachtzuschlag.venue.AppScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.zvv.nachtzuschlag.DataLoader;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.foursquare.fragment.LocationViewFragment;
import ch.zvv.nachtzuschlag.fragments.PictureZoomFragment;
import ch.zvv.nachtzuschlag.fragments.TabCouponDetailsFragment;
import ch.zvv.nachtzuschlag.services.RequestFields;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J19: the details of a location's current offer, with the actions that reach the couponing
 * replacement (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailsTest {

	@After
	public void dropModule() {
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void showsSharesAndDeletesTheCoupon() throws Exception {
		AppScreens app = new AppScreens();
		app.openLocation("Bar Limmat");
		((ViewGroup) app.shown(LocationViewFragment.class).findViewById(R.id.currentOffersContainer)).getChildAt(1).performClick();
		app.host.run();
		View details = app.shown(TabCouponDetailsFragment.class);
		assertEquals("BAR -10 0", text(details, R.id.coupon_codeTextView));
		// Both paging buttons are disabled, so there is only this one coupon to page through.
		assertFalse(details.findViewById(R.id.coupon_previousButton).isEnabled());
		assertFalse(details.findViewById(R.id.coupon_nextButton).isEnabled());
		// "(?s)" lets ".*" run across line breaks in the reply. "[^>]*" keeps viewed="true" inside
		// the same tag as campaignId="C1".
		assertTrue(couponsOnServer().matches("(?s).*campaignId=\"C1\"[^>]*viewed=\"true\".*"));

		details.findViewById(R.id.coupon_qr_code).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.coupon_qr_code_container).getVisibility());
		assertNotNull(((ImageView) details.findViewById(R.id.coupon_qr_code_big)).getDrawable());
		// The QR overlay is closed through the fragment's static instance, not through a click.
		TabCouponDetailsFragment.instance.hideQr();

		details.findViewById(R.id.coupon_shareButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_share_recommend_app_by_email).performClick();
		Intent mail = shadowOf(app.main).getNextStartedActivity();
		// The email choice is wrapped in a chooser, and the real send intent sits in its
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Bar Limmat"));

		details.findViewById(R.id.coupon_shareButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_share_post_app_on_facebook).performClick();
		Dialog feed = ShadowDialog.getLatestDialog();
		String page = shadowOf(findWebView(feed.getWindow().getDecorView())).getLastLoadedUrl();
		// The URL is checked as text. It must contain the feed dialog path and a caption whose
		// space is encoded as %20.
		assertTrue(page, page.contains("dialog/feed") && page.contains("caption=Bar%20credit"));
		feed.dismiss();

		app.click(details, R.id.coupon_logoImageView);
		app.shown(PictureZoomFragment.class);
		app.back();

		// The view is fetched again after coming back from the zoom screen, and it must again be
		// the details fragment.
		details = app.shown(TabCouponDetailsFragment.class);
		details.findViewById(R.id.coupon_deleteButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_delete_actionTextView).performClick();
		app.host.run();
		// the rebuilt location screen lists no offers, just their heading
		assertEquals(1, ((ViewGroup) app.shown(LocationViewFragment.class).findViewById(R.id.currentOffersContainer)).getChildCount());
		// The local coupon list for L1 must now be empty, and the server must no longer return
		// campaign C1.
		assertTrue(MobileCouponModule.getInstance().getCoupons().getCouponsByLocationId("L1").isEmpty());
		assertFalse(couponsOnServer().contains("campaignId=\"C1\""));
	}

	/** The coupons the couponing replacement now gives this app. */
	private static String couponsOnServer() {
		// The base URL and the coupons path are joined, and the stored app token is passed along.
		// The reply comes back as a raw string.
		return DataLoader.httpGetRequest(RequestFields.URL + RequestFields.GET_COUPONS,
				MobileCouponModule.getInstance().getPreferences().getAppToken());
	}
}
