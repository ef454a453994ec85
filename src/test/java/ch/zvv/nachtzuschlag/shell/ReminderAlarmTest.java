package ch.zvv.nachtzuschlag.shell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.SplashActivity;
import ch.zvv.nachtzuschlag.receivers.AlarmBroadcastReveiver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J24: the daily 19:00 alarm (scheduled by the main screen, see MainShellTest) reaches
 * AlarmBroadcastReveiver, which posts the reminder on a Friday, a Saturday or a special day when
 * that reminder is switched on, and not otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {

	private final TimeZone zone = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();
	private final Preferences prefs = MobileCouponModule.getInstance().getPreferences();

	@After
	public void restore() {
		TimeZone.setDefault(zone);
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void reminderPostsOnItsDaysWhenSwitchedOn() {
		LocalDate friday = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY));
		LocalDate saturday = friday.plusDays(1);
		LocalDate special = friday.plusDays(3);
		// as the tickets tab stores them from GetSpecialDays; an entry that does not parse is skipped
		prefs.setSpecialDays(new String[] {"24.12. 19:00", special + " 19:00"});

		prefs.setRemindFriday(true);
		assertEquals(1, alarmAt(friday));
		Notification reminder = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.reminder_title), shadowOf(reminder).getContentTitle());
		assertEquals(app.getString(R.string.reminder_body), shadowOf(reminder).getContentText());
		assertEquals(SplashActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
		// shown once as a dialog when the main screen starts next
		assertEquals(app.getString(R.string.reminder_body), prefs.getReminderNotificationText());

		assertEquals(0, alarmAt(saturday));
		prefs.setRemindSaturday(true);
		assertEquals(1, alarmAt(saturday));
		prefs.setRemindSpecial(true);
		assertEquals(1, alarmAt(special));
		// another hour of the special day reminds of nothing
		assertEquals(0, alarmAt(special.atTime(21, 10)));
		prefs.setRemindFriday(false);
		assertEquals(0, alarmAt(friday));
	}

	private int alarmAt(LocalDate day) {
		return alarmAt(day.atTime(19, 0, 10));
	}

	/**
	 * Fires the alarm with the device's clock at the local time given (a time zone that puts now
	 * there), and gives the number of notifications then shown.
	 */
	private int alarmAt(LocalDateTime local) {
		long now = System.currentTimeMillis();
		TimeZone.setDefault(new SimpleTimeZone((int) (local.toInstant(ZoneOffset.UTC).toEpochMilli() - now), "device"));
		notifications().cancelAll();
		// Android hands the alarm's broadcast to a new instance of the manifest's receiver (which
		// Robolectric does not do for a receiver without an intent filter).
		new AlarmBroadcastReveiver().onReceive(app, new Intent(app, AlarmBroadcastReveiver.class));
		return shadowOf(notifications()).getAllNotifications().size();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
