/*
 * Drives the tickets tab's buy button twice against the local ticket service, each time with the
 * service's clock fixed to a chosen instant in Zurich time. At a midweek midday instant the click
 * ends in the "no night network" toast, and the special days the service sent are checked in the
 * preferences. At a late Friday instant no new toast appears and the buy fragment is shown with
 * its product info. The service clock is static shared state, so the @After method clears it and
 * destroys the module singleton.
 */
package ch.zvv.nachtzuschlag.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.fragments.BuyNzFragment;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;

import localserver.TicketService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J10 through the local ticket service: the tickets tab asks whether the night supplement can be
 * bought now (the service's schedule and clock) and stores the special days.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketsTabJobTest {

	/**
	 * Fixed clocks are built in this zone so the chosen hours are Zurich wall-clock hours rather
	 * than UTC ones.
	 */
	private static final ZoneId ZURICH = ZoneId.of("Europe/Zurich");

	@After
	public void reset() {
		// The clock lives in a static on the service; handing it null again keeps this test's
		// fixed instant from reaching later tests.
		TicketService.setClock(null);
		// The module is a singleton reached through getInstance; destroying it keeps this test's
		// stored registration out of the next test.
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void buyButtonFollowsTheServiceScheduleAndSpecialDaysAreStored() throws Exception {
		Host host = new Host();
		Application app = RuntimeEnvironment.getApplication();
		// False marks the app as launched before, so the main screen opens without the push
		// question in the way.
		Preferences prefs = RegisteredUser.register(false);

		// The clock must be fixed before the launch and the click, since the buy check goes to the
		// service after this point.
		TicketService.setClock(Clock.fixed(ZonedDateTime.of(2026, 12, 15, 12, 0, 0, 0, ZURICH).toInstant(), ZURICH)); // Tuesday
		MainActivity closed = (MainActivity) host.launch(new Intent(app, MainActivity.class));
		closed.findViewById(R.id.buy_ticket_btn).performClick();
		host.run();
		assertEquals(app.getString(R.string.no_night_network_active), ShadowToast.getTextOfLatestToast());
		assertTrue(Arrays.asList(prefs.getSpecialDays()).contains("2026-12-24 19:00"));
		// The first main screen is finished and the host run before the second launch, so the
		// second launch starts from an empty stack.
		closed.finish();
		host.run();

		TicketService.setClock(Clock.fixed(ZonedDateTime.of(2026, 12, 18, 23, 0, 0, 0, ZURICH).toInstant(), ZURICH)); // Friday
		MainActivity open = (MainActivity) host.launch(new Intent(app, MainActivity.class));
		// Counted after the launch, so only a toast raised by the click itself would change the
		// count.
		int toasts = ShadowToast.shownToastCount();
		open.findViewById(R.id.buy_ticket_btn).performClick();
		host.run();
		assertEquals(toasts, ShadowToast.shownToastCount());
		Fragment shown = open.getSupportFragmentManager().findFragmentById(open.getCurrentFragmentId());
		assertTrue(String.valueOf(shown), shown instanceof BuyNzFragment);
		assertNotEquals(null, shown.getArguments().getParcelable("productInfo"));
	}
}
