/*
 * @Before registers a user who has already answered the push question, grants location permissions
 * and launches the main screen; each test then reaches the settings through menu taps. While no
 * home is stored, the bring-me-home menu item opens the settings with the address field focused.
 * Once an address or a position is saved, the same item starts a view intent whose query is built
 * from that home. The other tests check the stored reminders and the use of the current position,
 * and check that a reset returns to the splash with activation cleared.
 */
package ch.zvv.nachtzuschlag.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.activities.SettingsActivity;
import ch.zvv.nachtzuschlag.activities.SplashActivity;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.host.RegisteredUser;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J22, J23: the settings a registered user opens from the main screen (reminders, the home for
 * "bring me home", resetting the app) and "bring me home" from the tickets tab's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Its shadow is read for started activities and is used to grant permissions.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private Host host;
	private Preferences prefs;
	private MainActivity main;

	@Before
	public void registeredUserOnTheMainScreen() throws Exception {
		host = new Host();
		prefs = RegisteredUser.register(false);
		// Both location permissions are granted before launch, so the position test varies only
		// the last known location.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		main = RegisteredUser.launchMain(host);
	}

	@After
	public void dropModule() {
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void bringMeHomeAsksForTheHomeAddressThenOpensTheTimetable() {
		Activity settings = Customer.menu(host, main, R.id.menuBringMeHome);
		assertTrue(Host.describe(settings), settings instanceof SettingsActivity);
		EditText address = (EditText) settings.findViewById(R.id.useAddress);
		// Advancing the main looper by 200 ms lets a delayed focus request run before focus is
		// asserted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(address.hasFocus());

		address.setText("Bahnhofstrasse 1, Zürich");
		// The Done action alone stores the typed text as home; no save button is pressed.
		address.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Bahnhofstrasse 1, Zürich", prefs.getHome());
		settings.onBackPressed();
		host.run();

		// With a home now stored, the same menu item starts a view intent instead of opening the
		// settings; the query carries the address and an address flag.
		shadowOf(main).clickMenuItem(R.id.menuBringMeHome);
		Intent timetable = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, timetable.getAction());
		assertEquals("zvvfahrplan://query?Z=Bahnhofstrasse 1, Zürich&ZADR=1", timetable.getDataString());
	}

	@Test
	public void remindersAndTheCurrentPositionAsHomeAreStored() {
		SettingsActivity settings = Customer.openSettings(host, main);
		for (int id : new int[] {R.id.remind_fridays, R.id.remind_saturdays, R.id.remind_special}) {
			settings.findViewById(id).performClick();
		}
		assertTrue(prefs.doRemindFriday() && prefs.doRemindSaturday() && prefs.doRemindSpecial());
		// Tapping the Saturday checkbox a second time clears only that reminder.
		settings.findViewById(R.id.remind_saturdays).performClick();
		assertFalse(prefs.doRemindSaturday());

		// account info, with its payment screen skipped, comes back to the settings
		Customer.tap(settings, R.string.account_info_title);
		host.run();
		host.current().findViewById(R.id.payment_skip).performClick();
		host.run();
		// Skipping the payment screen returns to the very same settings instance, not a new one.
		assertSame(Host.describe(host.current()), settings, host.current());

		// no position known yet
		CheckBox current = (CheckBox) settings.findViewById(R.id.useCurrentPosition);
		// No last known location is set yet, so checking the box shows a toast, unchecks the box
		// again and stores nothing.
		current.performClick();
		assertEquals(settings.getString(R.string.turn_on_location_services), ShadowToast.getTextOfLatestToast());
		assertFalse(current.isChecked());
		assertFalse(prefs.isUseCurrentPositionAsHome());
		settings.onBackPressed();
		host.run();

		// A last known GPS fix is set on the shadow LocationManager, and the settings are reopened
		// so they read it.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(47.376887);
		fix.setLongitude(8.541694);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		settings = Customer.openSettings(host, main);
		current = (CheckBox) settings.findViewById(R.id.useCurrentPosition);
		current.performClick();
		// Home is stored as latitude and longitude each multiplied by one million and kept as
		// whole numbers, joined by ';', for example 1.5 becomes 1500000.
		assertEquals("47376887;8541694", prefs.getHome());
		assertTrue(prefs.isUseCurrentPositionAsHome());
		String shown = ((TextView) settings.findViewById(R.id.currentLatLon)).getText().toString();
		assertTrue(shown, shown.contains("47376887") && shown.contains("8541694"));
		// While the current position serves as home, the address field is disabled.
		assertFalse(settings.findViewById(R.id.useAddress).isEnabled());
		settings.onBackPressed();
		host.run();

		shadowOf(main).clickMenuItem(R.id.menuBringMeHome);
		// The query now carries coordinate parameters and a coordinate flag in place of the
		// address.
		assertEquals("zvvfahrplan://query?ZX=47376887&ZY=8541694&ZKOORD=1", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void resetAppRestartsFromTheSplash() {
		SettingsActivity settings = Customer.openSettings(host, main);
		Customer.tap(settings, R.string.settings_reset_label);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		question.getButton(Dialog.BUTTON_POSITIVE).performClick();
		host.run();

		assertTrue(Host.describe(host.current()), host.current() instanceof SplashActivity);
		// The reset finishes the main screen that opened the settings.
		assertTrue(main.isFinishing());
		// Read again from the module, so the checks see its preferences after the reset rather
		// than the field taken in @Before.
		prefs = MobileCouponModule.getInstance().getPreferences();
		assertFalse(prefs.isActivated());
		assertNull(prefs.getAuthGuid());
		// a fresh start: the terms page again
		WebView terms = (WebView) host.current().findViewById(R.id.terms_of_use);
		assertEquals(host.current().getString(R.string.terms_of_use_url), shadowOf(terms).getLastLoadedUrl());
	}
}
