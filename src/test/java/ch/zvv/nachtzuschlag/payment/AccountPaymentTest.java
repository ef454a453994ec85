package ch.zvv.nachtzuschlag.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import ch.datatrans.payment.PostingWebViewShadow;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.AccountInformationActivity;
import ch.zvv.nachtzuschlag.activities.AccountPaymentActivity;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.services.NetService;
import ch.zvv.nachtzuschlag.webservice.beans.SavePaymentDataRequest;
import ch.zvv.nachtzuschlag.webservice.enums.PaymentMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import localserver.Billing;

/**
 * J7: the payment method chosen after activation. A card goes through the payment library's page
 * and the billing stand-in's check, then SavePaymentData; the phone bill goes to SavePaymentData.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebViewShadow.class)
public class AccountPaymentTest {

	private Host host;
	private Preferences prefs;

	@Before
	public void activate() {
		host = new Host();
		prefs = activate(host);
	}

	@After
	public void reset() {
		Billing.setPaid(false);
		MobileCouponModule.getInstance().destroy();
	}

	/**
	 * Activates a new phone number from the launcher screen; the app then opens the payment method
	 * screen.
	 */
	static Preferences activate(Host host) {
		Preferences prefs = MobileCouponModule.getInstance().getPreferences();
		prefs.setLicenceAccepted();
		Activity activation = host.launch();
		((EditText) activation.findViewById(R.id.screen_activation_phone)).setText("+4179" + (1000000 + (int) (Math.random() * 8999999)));
		activation.findViewById(R.id.screen_activation_btn).performClick();
		host.run();
		host.current().findViewById(R.id.screen_activation_btn).performClick();
		host.run();
		assertTrue(Host.describe(host.current()), host.current() instanceof AccountPaymentActivity);
		return prefs;
	}

	/** Enters the PIN twice and chooses the card; returns the payment page the library opens. */
	static WebView chooseCard(Host host, String pin) {
		Activity screen = host.current();
		((EditText) screen.findViewById(R.id.payment_pin_1)).setText(pin);
		((EditText) screen.findViewById(R.id.payment_pin_2)).setText(pin);
		screen.findViewById(R.id.payment_card).performClick();
		host.run();
		WebView page = PostingWebViewShadow.paymentPage();
		assertNotNull(page);
		return page;
	}

	/** Plays the payment page: its request goes to the billing stand-in, its answer to the web view. */
	static void returnFromPage(WebView page) throws Exception {
		String location = PostingWebViewShadow.of(page).play();
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, location));
	}

	/** Chooses the phone bill with the given PIN. */
	static void choosePhoneBill(Host host, String pin) {
		Activity screen = host.current();
		((EditText) screen.findViewById(R.id.payment_pin_1)).setText(pin);
		((EditText) screen.findViewById(R.id.payment_pin_2)).setText(pin);
		screen.findViewById(R.id.payment_phone_bill).performClick();
		host.run();
	}

	@Test
	public void unpaidCardCheckShowsTheErrorAndStoresNothing() throws Exception {
		Activity screen = host.current();
		returnFromPage(chooseCard(host, "1234"));
		host.run();

		assertEquals(screen.getString(R.string.payment_card_failed),
				((TextView) screen.findViewById(R.id.payment_status)).getText().toString());
		assertTrue(host.current() instanceof AccountPaymentActivity);
		assertFalse(prefs.isPaymentInfoSet());
		assertEquals(PaymentMethod.None, prefs.getPaymentMethod());
	}

	@Test
	public void paidCardCheckStoresAliasAndMethod() throws Exception {
		Billing.setPaid(true);
		Activity screen = host.current();
		returnFromPage(chooseCard(host, "1234"));

		// the alias goes to the server with the card's expiry and type
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + 20000;
		while (shadowOf(app).peekNextStartedService() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Intent save = shadowOf(app).peekNextStartedService();
		assertNotNull(Host.describe(screen), save);
		SavePaymentDataRequest request = save.getParcelableExtra(NetService.REQUEST_DATA);
		assertEquals("12/30", request.getExpireDate());
		assertEquals("VISA", request.getPMethod());
		assertTrue(request.getEncryptedAlias().length() > 0);
		host.run();

		assertEquals(PaymentMethod.Datatrans, prefs.getPaymentMethod());
		assertTrue(prefs.isPaymentInfoSet());
		assertEquals("1234", prefs.getPin());
		assertTrue(host.current() instanceof AccountInformationActivity);
	}

	@Test
	public void phoneBillIsStoredAsTheMethod() {
		assertEquals(View.VISIBLE, host.current().findViewById(R.id.payment_skip).getVisibility());
		choosePhoneBill(host, "5678");

		assertEquals(PaymentMethod.EasyPay, prefs.getPaymentMethod());
		assertTrue(prefs.isPaymentInfoSet());
		assertEquals("5678", prefs.getPin());
		// back on the account screen, which now offers to change the method
		assertTrue(host.current() instanceof AccountInformationActivity);
		assertEquals(host.current().getString(R.string.change_payment_info_label),
				((TextView) host.current().findViewById(R.id.enter_payment_info)).getText().toString());
	}
}
