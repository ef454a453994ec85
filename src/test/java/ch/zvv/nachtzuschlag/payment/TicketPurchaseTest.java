/*
 * Robolectric tests that buy a night supplement through the app's own screens and check both
 * outcomes of payment. Each test starts from onSaleFridayNight, which fixes the ticket service's
 * clock and activates an account. openBuyScreen then reaches BuyNzFragment, and buy submits the
 * order with a PIN. A first attempt while Billing is unpaid must show the payment-failed toast and
 * store nothing. A second attempt after Billing.setPaid(true) must show TicketDetailFragment with
 * exactly one stored ticket. Billing's paid flag, the clock and the coupon module are static, so
 * reset() puts all three back after every test.
 */
package ch.zvv.nachtzuschlag.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import ch.datatrans.payment.PostingWebViewShadow;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.AccountInformationActivity;
import ch.zvv.nachtzuschlag.activities.EasypayWebActivity;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.fragments.BuyNzFragment;
import ch.zvv.nachtzuschlag.fragments.TicketDetailFragment;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.utils.DatabaseHelper;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import localserver.Billing;
import localserver.TicketService;

/**
 * J12 and J13: a night supplement bought with the stored card (charged by the app server) and
 * with the phone bill (the billing page between step 1 and step 2). Billing declines until the
 * test switches it to paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebViewShadow.class)
public class TicketPurchaseTest {

	private Host host;

	@Before
	public void onSaleFridayNight() {
		// Pins the ticket service's clock to one fixed UTC instant, so the result does not depend
		// on when the test runs; reset() hands it null again.
		TicketService.setClock(Clock.fixed(Instant.parse("2026-12-18T21:00:00Z"), ZoneOffset.UTC));
		host = new Host();
		// openBuyScreen casts host.current() to AccountInformationActivity, so the activation must
		// leave that screen current or every test fails with a ClassCastException.
		AccountPaymentTest.activate(host);
	}

	@After
	public void reset() {
		// Static state outlives the test, so a test that ended paid would make the next test's
		// first purchase succeed.
		Billing.setPaid(false);
		TicketService.setClock(null);
		// Drops the module singleton so the next test builds it again from scratch.
		MobileCouponModule.getInstance().destroy();
	}

	/** Completes the registration and opens the buy screen from the tickets tab. */
	private MainActivity openBuyScreen() {
		((AccountInformationActivity) host.current()).complete(null);
		// Lets the work started by complete() run, so the MainActivity it opens is current before
		// the cast.
		host.run();
		MainActivity main = (MainActivity) host.current();
		main.findViewById(R.id.buy_ticket_btn).performClick();
		host.run();
		assertTrue(main.getLastFragment() instanceof BuyNzFragment);
		return main;
	}

	/** Taps buy and confirms with the PIN. */
	private void buy(MainActivity main, String pin) {
		main.findViewById(R.id.redeem_btn).performClick();
		// Taken right after the click, so the latest dialog is the PIN check that the buy button
		// opened.
		Dialog pinCheck = ShadowDialog.getLatestDialog();
		((EditText) pinCheck.findViewById(R.id.input_field_1)).setText(pin);
		pinCheck.findViewById(R.id.ok).performClick();
		// Runs the order and its reply before the caller asserts on the toast or the stored
		// tickets.
		host.run();
	}

	private void assertTicketStoredAndShown(MainActivity main) {
		assertTrue(main.getLastFragment() instanceof TicketDetailFragment);
		assertEquals(1, new DatabaseHelper(main).getAllTickets().size());
	}

	@Test
	public void cardPurchaseFailsUnpaidAndIssuesTheTicketPaid() throws Exception {
		Billing.setPaid(true);
		// The card is chosen and returned from its page while Billing is paid; Billing is then set
		// back to unpaid so the first purchase is declined.
		AccountPaymentTest.returnFromPage(AccountPaymentTest.chooseCard(host, "1234"));
		host.run();
		Billing.setPaid(false);
		MainActivity main = openBuyScreen();

		buy(main, "1234");
		assertEquals(main.getString(R.string.err_payment_failed), ShadowToast.getTextOfLatestToast());
		// A declined payment stores no ticket, which is why the paid retry below expects exactly
		// one.
		assertEquals(0, new DatabaseHelper(main).getAllTickets().size());

		Billing.setPaid(true);
		// The same screen and PIN are used again, so a declined order must leave BuyNzFragment
		// usable for a retry.
		buy(main, "1234");
		assertTicketStoredAndShown(main);
	}

	@Test
	public void phoneBillPurchaseFailsUnpaidAndIssuesTheTicketPaid() {
		AccountPaymentTest.choosePhoneBill(host, "5678");
		MainActivity main = openBuyScreen();

		buy(main, "5678");
		assertEquals(main.getString(R.string.err_payment_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new DatabaseHelper(main).getAllTickets().size());

		Billing.setPaid(true);
		buy(main, "5678");
		assertTicketStoredAndShown(main);
	}

	@Test
	public void aReplyAfterTheAppHasClosedIsDropped() {
		AccountPaymentTest.choosePhoneBill(host, "5678");
		MainActivity main = openBuyScreen();
		// The app closes while the order is under way; its reply then finds no screen.
		main.finish();
		buy(main, "5678");
		// The reply finds no screen, so the phone-bill payment page is never started.
		assertFalse(host.started(EasypayWebActivity.class));
	}
}
