/*
 * Robolectric test of taking part in a contest coupon from the tickets tab. The service first
 * refuses because the stored auth GUID does not match. That refusal must show only a toast, keep
 * the same details fragment and open no dialog. With the real GUID restored, the service's answer
 * appears as an alert. Confirming it sets the participate flag and opens
 * TicketCouponsActionsFragment, and Back then returns to the same details fragment.
 */
package ch.zvv.nachtzuschlag.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.fragments.TabCouponDetailsFragment;
import ch.zvv.nachtzuschlag.fragments.TicketCouponsActionsFragment;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.host.RegisteredUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J16: taking part in a contest coupon from the tickets tab (UseCoupon): the service's answer,
 * then the redeem screen, from which Back returns to the coupon.
 */
@RunWith(RobolectricTestRunner.class)
public class ContestCouponTest {

	@After
	public void dropModule() {
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void takingPartShowsTheAnswerThenTheRedeemScreen() throws Exception {
		Host host = new Host();
		Preferences prefs = RegisteredUser.register(false);
		MainActivity main = RegisteredUser.launchMain(host);
		main.findViewById(R.id.take_part_in_contest_btn).performClick();
		host.run();
		TabCouponDetailsFragment details = (TabCouponDetailsFragment) main.getLastFragment();
		// A contest coupon shows no code area, only the take-part container.
		assertEquals(View.GONE, details.getView().findViewById(R.id.couponCodeArea).getVisibility());
		View takePart = details.getView().findViewById(R.id.coupon_redeem_ticket_container);
		assertEquals(View.VISIBLE, takePart.getVisibility());

		// A refusal of the service is shown, and nothing else happens.
		String guid = prefs.getAuthGuid();
		// The original GUID is saved first so it can be restored for the accepted attempt.
		prefs.saveAuthGuid("not-this-phones-guid");
		takePart.performClick();
		host.run();
		// The toast text is also the failure message, so a mismatch shows what the service
		// actually said.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("auth guid"));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// assertSame proves that no navigation happened, not merely that a fragment of the same
		// type is shown.
		assertSame(details, main.getLastFragment());

		prefs.saveAuthGuid(guid);
		takePart.performClick();
		host.run();
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Win a year of night rides", shadowOf(answer).getTitle());
		assertEquals("You are taking part. Good luck!", shadowOf(answer).getMessage());
		// Participation is stored only when the answer is confirmed, not when it arrives.
		assertFalse(prefs.getParticipate());
		MainShellTest.click(answer, AlertDialog.BUTTON_POSITIVE);
		host.run();
		assertTrue(prefs.getParticipate());
		assertTrue(main.getLastFragment() instanceof TicketCouponsActionsFragment);
		assertTrue(main.getLastFragment().isVisible());

		// Back pops only the redeem screen off this tab's stack, leaving the coupon details on
		// top.
		MainShellTest.back(main, host);
		MainShellTest.assertShown(details, main);
	}
}
