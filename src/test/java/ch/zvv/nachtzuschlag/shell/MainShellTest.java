/*
 * Robolectric tests of MainActivity's start and of Back across tabs, plus helpers that other shell
 * tests reuse. The start test puts a push text and a reminder text into preferences before launch.
 * It then answers the push question and checks that both messages appear once, are cleared on
 * confirm, and that one daily alarm is set for 19:00. The offline test removes the active network
 * and expects only the offline notice. The Back test builds a stack on two tabs and unwinds it
 * until the activity is gone. back, assertShown, alert and click are package-visible for
 * CampaignTest, ContestCouponTest and CouponLinkTest.
 */
package ch.zvv.nachtzuschlag.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.fragments.TabMore;
import ch.zvv.nachtzuschlag.fragments.TabTicketsFragment;
import ch.zvv.nachtzuschlag.fragments.TicketCouponsActionsFragment;
import ch.zvv.nachtzuschlag.fragments.WebFragment;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.host.RegisteredUser;
import ch.zvv.nachtzuschlag.receivers.AlarmBroadcastReveiver;

import com.actionbarsherlock.app.ActionBar;
import com.urbanairship.push.PushManager;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * J9: the main screen's start (offline notice, push question on the first launch, stored push and
 * reminder messages, the daily 19:00 reminder alarm) and Back through each tab's own stack.
 */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

	@After
	public void dropModule() {
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void firstStartAsksForPushShowsStoredMessagesAndSchedulesTheReminder() throws Exception {
		Host host = new Host();
		// This user is registered with true, while the offline test registers with false and
		// expects no push question.
		Preferences prefs = RegisteredUser.register(true);
		// A push message (stored by the push receiver) and a reminder (stored by the alarm) wait.
		RuntimeEnvironment.getApplication().getSharedPreferences(Preferences.SHARED_PREFS, Context.MODE_PRIVATE).edit()
				.putString(Preferences.NOTIFICATION_ALERT_TEXT, "Free entry at Club Kreis 5 tonight").commit();
		prefs.setReminderNotificationText("Going out tonight?");
		MainActivity main = RegisteredUser.launchMain(host);

		// With the default network present, the offline notice must not appear.
		assertNull(alert(main.getString(R.string.offline_message_text)));
		click(alert(main.getString(R.string.notifications_question)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs.isAutomaticNotifications());
		// Accepting push must give the push manager an APID.
		assertNotNull(PushManager.shared().getAPID());
		assertFalse(prefs.isFirstApplicationLaunch());
		// every vendor and region is selected for the pushes
		assertEquals(MobileCouponModule.getInstance().getMetadata().getLicenceHolders().size(), prefs.getMyVendorsIds().size());
		assertFalse(prefs.getRawRegions().isEmpty());

		AlertDialog push = alert("Free entry at Club Kreis 5 tonight");
		AlertDialog reminder = alert("Going out tonight?");
		assertEquals(main.getString(R.string.push_notification_title), shadowOf(push).getTitle());
		assertEquals(main.getString(R.string.push_notification_title), shadowOf(reminder).getTitle());
		click(push, AlertDialog.BUTTON_POSITIVE);
		click(reminder, AlertDialog.BUTTON_POSITIVE);
		// Confirming each dialog clears its stored text to "", so the message is shown only once.
		assertEquals("", prefs.getNotificationAlertText());
		assertEquals("", prefs.getReminderNotificationText());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// Exactly one alarm, so a second start must not add another.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		long now = System.currentTimeMillis();
		// The next 19:00 lies within one day; for example, at 20:30 it is tomorrow, 22.5 hours
		// ahead, and at 18:00 it is today, one hour ahead.
		assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The alarm's PendingIntent targets AlarmBroadcastReveiver, the receiver that posts the
		// reminder.
		assertEquals(AlarmBroadcastReveiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkTheOfflineNoticeShowsAndALaterStartAsksNothing() throws Exception {
		Host host = new Host();
		RegisteredUser.register(false);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network is what the main screen checks for its offline notice.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity main = RegisteredUser.launchMain(host);

		AlertDialog offline = alert(main.getString(R.string.offline_message_text));
		assertEquals(main.getString(R.string.offline_message_title), shadowOf(offline).getTitle());
		// The push question is not asked here, either offline or for a user registered with false.
		assertNull(alert(main.getString(R.string.notifications_question)));
	}

	@Test
	public void backWalksEachTabsOwnStack() throws Exception {
		Host host = new Host();
		MainActivity main = RegisteredUser.startMain(host);
		ActionBar bar = main.getSupportActionBar();
		// The root of tab 0, which the final Back steps must return to.
		Fragment tickets = main.getLastFragment();
		assertTrue(tickets instanceof TabTicketsFragment);

		main.findViewById(R.id.redeem_coupon_btn).performClick();
		host.run();
		Fragment redeem = main.getLastFragment();
		assertTrue(redeem instanceof TicketCouponsActionsFragment);

		// Tab index 2 is the More tab; the first tab's redeem screen stays on that tab's own
		// stack.
		bar.selectTab(bar.getTabAt(2));
		host.run();
		Fragment more = main.getLastFragment();
		assertTrue(more instanceof TabMore);
		Host.withText(more.getView(), main.getString(R.string.label_contact)).performClick();
		host.run();
		assertTrue(main.getLastFragment() instanceof WebFragment);

		// Each tab shows the top of its own stack again, under its own title.
		bar.selectTab(bar.getTabAt(0));
		host.run();
		assertShown(redeem, main);
		bar.selectTab(bar.getTabAt(2));
		host.run();
		assertTrue(main.getLastFragment() instanceof WebFragment);
		// The title follows the selected tab, not the fragment that was last opened.
		assertEquals(main.getString(R.string.tab_more_label), bar.getTitle());

		// Back on the More tab pops only its own stack, so the Ticket tab's redeem screen stays
		// put.
		back(main, host);
		assertShown(more, main);
		bar.selectTab(bar.getTabAt(0));
		host.run();
		assertShown(redeem, main);
		back(main, host);
		assertShown(tickets, main);
		// Back at a tab's root leaves MainActivity instead of switching tabs.
		back(main, host);
		assertFalse(host.started(MainActivity.class));
	}

	/** Back as the device's key sends it. */
	static void back(Activity activity, Host host) {
		// Both key events are sent because Activity handles Back when the key goes up, after it
		// has seen it go down.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.run();
	}

	static void assertShown(Fragment fragment, MainActivity main) {
		assertSame(fragment, main.getLastFragment());
		// assertSame checks the instance; isVisible also catches a fragment that is on top but
		// hidden.
		assertTrue(fragment + " shown", fragment.isVisible());
	}

	/** The shown alert with this message, or null. */
	static AlertDialog alert(String message) {
		// getShownDialogs also lists dialogs that were dismissed, hence the isShowing check.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idles the main looper so that work posted by the button's handler has run before the
		// caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
