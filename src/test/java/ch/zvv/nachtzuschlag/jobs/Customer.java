package ch.zvv.nachtzuschlag.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.activities.SettingsActivity;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.services.NetService;
import ch.zvv.nachtzuschlag.webservice.beans.CheckCodeRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CheckCodeResponse;
import ch.zvv.nachtzuschlag.webservice.beans.GetAppTokenRequest;
import ch.zvv.nachtzuschlag.webservice.beans.TokenRequest;
import ch.zvv.nachtzuschlag.webservice.enums.Language;
import ch.zvv.nachtzuschlag.webservice.enums.Platform;
import ch.zvv.nachtzuschlag.webservice.enums.SendCodeResponseStatus;

/**
 * The customer the jobs' tests start from: a phone number activated on the local ticket service
 * (as an earlier install of the app did it), the app's stored state of a registered user, and the
 * user's taps: the main screen's menu and a view found by the text it shows.
 */
final class Customer {

	private static int phones;

	final String phone = String.format("+4177%07d", ++phones * 1000 + (int) (System.nanoTime() % 1000));
	final String guid;

	/** Activates a new phone number on the ticket service. */
	Customer() throws Exception {
		String token = (String) send("GetAppToken", new GetAppTokenRequest("device-" + phone, Platform.Android, "1.0", Language.EN), String.class);
		send("SendCodeWithoutSMS", new TokenRequest("1", "1.0", phone, token), SendCodeResponseStatus.class);
		String code = (String) send("GetAccessCodeForTEST", new TokenRequest("1", "1.0", phone, token), String.class);
		guid = ((CheckCodeResponse) send("CheckCode", new CheckCodeRequest("1", "1.0", phone, token, code), CheckCodeResponse.class)).getAppAuthGuid();
	}

	static Object send(String type, Object request, Class<?> response) throws Exception {
		return NetService.sendRequest(type, request, response, 10000);
	}

	/** The app's state after activation and registration (J1-J8), push question answered. */
	Preferences storeRegistered() {
		Preferences prefs = MobileCouponModule.getInstance().getPreferences();
		prefs.setLicenceAccepted();
		prefs.setPhone(phone);
		prefs.saveAuthGuid(guid);
		prefs.setActivated(true);
		prefs.setRegistrationCompleted();
		prefs.setUpdated(true);
		prefs.setApplicationWasLaunched();
		return prefs;
	}

	/** Starts the app from the launcher and waits for the main screen behind the splash. */
	static MainActivity launchMain(Host host) {
		host.launch();
		return (MainActivity) await(host, MainActivity.class);
	}

	/** Runs the host loop again while the screen is not there yet (a long data load). */
	static Activity await(Host host, Class<? extends Activity> screen) {
		for (int i = 0; i < 10 && !screen.isInstance(host.current()); i++) {
			host.run();
		}
		return host.current();
	}

	/** The main screen's menu item; the screen it opens is built. */
	static Activity menu(Host host, MainActivity main, int item) {
		shadowOf(main).clickMenuItem(item);
		host.run();
		return host.current();
	}

	static SettingsActivity openSettings(Host host, MainActivity main) {
		return (SettingsActivity) menu(host, main, R.id.menuSettings);
	}

	/** Taps the view that shows the text: the view itself or the row around it that takes taps. */
	static void tap(Activity activity, int text) {
		View view = find(activity.getWindow().getDecorView(), activity.getString(text));
		while (view != null && !view.isClickable()) {
			view = (View) view.getParent();
		}
		if (view == null) {
			throw new AssertionError("nothing to tap shows \"" + activity.getString(text) + "\"");
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
