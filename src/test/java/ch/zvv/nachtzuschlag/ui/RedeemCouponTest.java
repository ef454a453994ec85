/*
 * Before each test, the ticket service's clock is fixed so that prices are computed inside a sale
 * window, and the app is started. After the test, the clock is cleared and the module is
 * destroyed. The test goes from the redeem screen through typed and listed coupon numbers to the
 * purchase screen, and reads prices from its text views. At the end it redeems a zero-price coupon
 * and counts the tickets stored in the local database. redeemTyped sets the number, presses redeem
 * and runs the host, in that order.
 */
package ch.zvv.nachtzuschlag.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.fragments.BuyNzFragment;
import ch.zvv.nachtzuschlag.fragments.TicketCouponsActionsFragment;
import ch.zvv.nachtzuschlag.fragments.TicketDetailFragment;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.host.RegisteredUser;
import ch.zvv.nachtzuschlag.utils.DatabaseHelper;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import localserver.TicketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J14: the tickets tab's redeem screen asks the value of a typed or picked coupon and opens the
 * purchase at the new price; a coupon that brings the price to 0 gives a ticket without billing.
 * (The scanned coupon: ScanCouponTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class RedeemCouponTest {

	/**
	 * The same zone is used both to build the instant and as the fixed clock's zone, so local
	 * times inside the service read as Zurich time.
	 */
	private static final ZoneId ZURICH = ZoneId.of("Europe/Zurich");

	private Host host;
	private MainActivity main;

	@Before
	public void saleWindow() throws Exception {
		// Saturday 00:30, in Friday night's sale window.
		TicketService.setClock(Clock.fixed(ZonedDateTime.of(2026, 12, 19, 0, 30, 0, 0, ZURICH).toInstant(), ZURICH));
		host = new Host();
		main = RegisteredUser.startMain(host);
	}

	@After
	public void reset() {
		// The clock is set statically on the service, so clearing it keeps the fixed instant from
		// carrying over into later tests.
		TicketService.setClock(null);
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void couponGivesNewPriceAndFreeTicket() {
		main.findViewById(R.id.redeem_coupon_btn).performClick();
		host.run();
		TicketCouponsActionsFragment redeem = (TicketCouponsActionsFragment) main.getLastFragment();
		ListView list = (ListView) redeem.getView().findViewById(R.id.ticket_coupons_available);
		assertTrue(titles(list).contains("Night supplement half price"));

		// Only coupons of the app's own location are taken; a bar's coupon is not found.
		redeemTyped(redeem, "");
		assertEquals(main.getString(R.string.empty_coupon_num_msg), ShadowToast.getTextOfLatestToast());
		redeemTyped(redeem, "BAR-100");
		assertEquals(main.getString(R.string.error_coupon_not_found), ShadowToast.getTextOfLatestToast());
		// After both failures, the redeem fragment stays on top and no purchase screen has been
		// opened.
		assertTrue(main.getLastFragment() == redeem);

		redeemTyped(redeem, "NZ-HALF");
		BuyNzFragment buy = (BuyNzFragment) main.getLastFragment();
		assertEquals("NZ-HALF", text(buy, R.id.coupon_code));
		// "%.2f" follows the JVM default locale, so 2.5 becomes "2.50" where the decimal sign is a
		// point. The expected text then goes into the checkout price pattern.
		assertEquals(String.format(main.getString(R.string.ticket_checkout_total_price), String.format("%.2f", 2.5)), text(buy, R.id.price));

		main.onBackPressed();
		host.run();
		assertTrue(main.getLastFragment() == redeem);
		// A coupon of the list is asked the same way.
		list = (ListView) redeem.getView().findViewById(R.id.ticket_coupons_available);
		// This searches the list for NZ-FREE's position. If the code is missing, getItem
		// eventually runs past the end and the test fails with an exception.
		int free = 0;
		while (!"NZ-FREE".equals(((Coupon) list.getAdapter().getItem(free)).getCpnCode())) {
			free++;
		}
		list.performItemClick(null, free, free);
		host.run();
		buy = (BuyNzFragment) main.getLastFragment();
		assertEquals("NZ-FREE", text(buy, R.id.coupon_code));
		// The free price is expected as "0", not with two decimals like the half price.
		assertEquals(String.format(main.getString(R.string.ticket_checkout_total_price), "0"), text(buy, R.id.price));

		// No payment method is stored and billing answers unpaid: the ticket comes for free.
		buy.getView().findViewById(R.id.redeem_btn).performClick();
		host.run();
		Fragment shown = main.getLastFragment();
		assertTrue(String.valueOf(shown), shown instanceof TicketDetailFragment && shown.isVisible());
		DatabaseHelper tickets = new DatabaseHelper(main);
		// Exactly one ticket must have been written. A separate DatabaseHelper reads what was
		// persisted and is closed afterwards.
		assertEquals(1, tickets.getAllTickets().size());
		tickets.close();
	}

	/**
	 * The text is set before the click, so the button handler reads the new number. host.run()
	 * then lets any resulting screen change land.
	 */
	private void redeemTyped(TicketCouponsActionsFragment redeem, String number) {
		((EditText) redeem.getView().findViewById(R.id.ticket_coupon_number)).setText(number);
		redeem.getView().findViewById(R.id.ticket_coupon_redeem_btn).performClick();
		host.run();
	}

	/**
	 * The view with the given id must be a TextView, otherwise the cast fails.
	 */
	private static String text(Fragment fragment, int id) {
		View view = fragment.getView().findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/**
	 * Each title is followed by '\n', so contains() can match a whole title. Coupons the list did
	 * not load are simply missing from the text.
	 */
	private static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(((Coupon) list.getAdapter().getItem(i)).getTitle()).append('\n');
		}
		return sb.toString();
	}
}
