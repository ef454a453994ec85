/*
 * Drives the whole app from its launcher screen through Host, which runs services, activities, web
 * pages and timers until the app goes quiet. It checks where the splash routes for each stored
 * state: nothing stored, terms accepted, activated, and registered with and without reachable
 * data. State written to the module's Preferences before launch is what the splash routes by. A
 * metadata file written into the app directory gives the offline case its data.
 */
package ch.zvv.nachtzuschlag.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.AccountInformationActivity;
import ch.zvv.nachtzuschlag.activities.ActivationActivity;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.activities.SplashActivity;
import ch.zvv.nachtzuschlag.fragments.TabLocationsFragment;
import ch.zvv.nachtzuschlag.fragments.TabMore;
import ch.zvv.nachtzuschlag.fragments.TabTicketsFragment;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.host.RegisteredUser;

import com.actionbarsherlock.app.ActionBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * J1, J2, J8: the app started from its launcher screen loads its data from the couponing service
 * and routes by the stored state.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

	@After
	public void dropModule() {
		// The module is a process singleton; the next test starts with a new application.
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void freshInstallShowsTheTermsPage() {
		Host host = new Host();
		Activity splash = host.launch();

		assertTrue(splash instanceof SplashActivity);
		// With nothing stored, the splash shows the terms page and hides the logo. The page
		// address must match the one in the string resources.
		WebView terms = (WebView) splash.findViewById(R.id.terms_of_use);
		assertEquals(View.VISIBLE, terms.getVisibility());
		assertEquals(splash.getString(R.string.terms_of_use_url), shadowOf(terms).getLastLoadedUrl());
		assertEquals(View.GONE, splash.findViewById(R.id.couponLogoImage).getVisibility());
		// the data came from the couponing service all the same
		assertNotNull(MobileCouponModule.getInstance().getMetadata());
	}

	@Test
	public void acceptingTheTermsOpensActivation() {
		Host host = new Host();
		Activity splash = host.launch();

		shadowOf(splash).clickMenuItem(R.id.menu_accept_terms);
		// The menu click only records the start; run builds the recorded activity and makes it the
		// current one.
		host.run();

		assertTrue(host.current() instanceof ActivationActivity);
		assertTrue(MobileCouponModule.getInstance().getPreferences().isLicenceAccepted());
	}

	@Test
	public void activatedUserIsAskedForTheAccountInformation() {
		// The state of an activated user is written before the host launches, so the splash routes
		// by it.
		Preferences prefs = MobileCouponModule.getInstance().getPreferences();
		prefs.setLicenceAccepted();
		prefs.setPhone("+41790000002");
		prefs.saveAuthGuid("guid-activated");
		prefs.setActivated(true);
		prefs.setUpdated(true);
		Host host = new Host();
		host.launch();
		// the account screen opens the payment choice over itself at once
		host.current().finish();
		host.run();

		assertTrue(String.valueOf(host.current()), host.current() instanceof AccountInformationActivity);
		// The account screen must have been opened with the activated flag set.
		assertTrue(host.current().getIntent().getBooleanExtra("activated", false));
	}

	@Test
	public void registeredUserGetsTheMainScreenWithItsTabs() throws Exception {
		Host host = new Host();
		RegisteredUser.register(true);

		MainActivity main = assertMain(host.launch());
		ActionBar bar = main.getSupportActionBar();
		assertEquals(3, bar.getTabCount());
		assertTabOpens(host, main, bar, 0, TabTicketsFragment.class);
		assertTabOpens(host, main, bar, 1, TabLocationsFragment.class);
		assertTabOpens(host, main, bar, 2, TabMore.class);
	}

	@Test
	public void registeredUserWithoutAnyDataStopsWithTheDataError() throws Exception {
		Host host = new Host();
		// This uses the same app token as the offline test below but has no stored metadata copy,
		// so the splash gets no data at all.
		RegisteredUser.register(true).saveAppToken("CPN-unknown");
		// the splash tells the user and closes, with no crash
		assertNull(host.launch());
		// The toast text is compared with the application's string resource, because the splash
		// has already finished by this point.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_data_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backDuringTheSplashWaitOpensNoMainScreen() throws Exception {
		Host host = new Host();
		RegisteredUser.register(true);
		// The splash is built directly rather than through host.launch. The host's stack therefore
		// stays empty, and run would pick up any main screen that the timer starts.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		long end = System.currentTimeMillis() + 20000;
		// Polls for up to 20 seconds, idling the main looper every 10 ms, so the data load can
		// complete and schedule the two-second timer.
		while (!splashTimerScheduled() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(splashTimerScheduled());
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		splash.onBackPressed();
		host.run();
		// run moves any recorded start onto the host's stack. The two checks together show that
		// the timer opened nothing after back was pressed.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(host.current());
	}

	/** The data has loaded and the splash waits out its two seconds on its timer. */
	private static boolean splashTimerScheduled() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// A non-daemon TimerThread waits with a timeout only while a task is scheduled. With
			// an empty queue it waits without one and reports WAITING.
			if (thread.getClass().getName().equals("java.util.TimerThread") && !thread.isDaemon()
					&& thread.getState() == Thread.State.TIMED_WAITING) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void registeredUserOfflineStartsFromTheStoredCopy() throws Exception {
		Host host = new Host();
		RegisteredUser.register(true).saveAppToken("CPN-unknown");
		// The copy goes into the directory where Preferences keeps its files, under the metadata
		// file name. The splash can then start from it even though the unknown token gets no data.
		File dir = RuntimeEnvironment.getApplication().getDir(Preferences.APP_DIR, Context.MODE_PRIVATE);
		Writer copy = new OutputStreamWriter(new FileOutputStream(new File(dir, Preferences.XML_FILE_METADATA)), "UTF-8");
		copy.write("<metadata><categories><category id=\"1\" name=\"Bars\"/></categories>"
				+ "<licenceHolderGroups><licenceHolderGroup id=\"g1\" name=\"Night\"/></licenceHolderGroups>"
				+ "<licenceHolders><licenceHolder id=\"LH1\" name=\"Bar\" logo=\"\" categoryIds=\"1\"/></licenceHolders>"
				+ "<regions><country id=\"CH\" name=\"Schweiz\"><region id=\"1\" name=\"Zürich\"/></country></regions></metadata>");
		copy.close();

		assertMain(host.launch());
	}

	/** The splash stays at least two seconds; its timer then opens the main screen. */
	private static MainActivity assertMain(Activity shown) {
		// The failure message shows which activity was reached instead, or null.
		assertTrue(String.valueOf(shown), shown instanceof MainActivity);
		return (MainActivity) shown;
	}

	private static void assertTabOpens(Host host, MainActivity main, ActionBar bar, int index, Class<?> type) {
		bar.selectTab(bar.getTabAt(index));
		// run lets the tab's fragment change take effect before the last fragment is read. That
		// fragment must be of the expected type and visible.
		host.run();
		Fragment shown = main.getLastFragment();
		assertTrue(type.getSimpleName() + " shown", type.isInstance(shown) && shown.isVisible());
	}
}
