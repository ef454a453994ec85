package ch.zvv.nachtzuschlag.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.activities.SettingsActivity;
import ch.zvv.nachtzuschlag.host.Host;

/**
 * The customer's taps the jobs' tests take (the customer is a RegisteredUser): the main screen's
 * menu and a view found by the text it shows.
 */
final class Customer {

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
		View view = Host.withText(activity.getWindow().getDecorView(), activity.getString(text));
		while (view != null && !view.isClickable()) {
			view = (View) view.getParent();
		}
		if (view == null) {
			throw new AssertionError("nothing to tap shows \"" + activity.getString(text) + "\"");
		}
		view.performClick();
	}
}
