package ch.zvv.nachtzuschlag.venue;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.beans.Region;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.host.RegisteredUser;

import com.actionbarsherlock.app.ActionBar;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app started for a registered user, with the few steps the location tests take on its
 * screens.
 */
final class AppScreens {

	final Host host = new Host();
	final MainActivity main;

	/** A phone of its own gives this app its own coupon state on the couponing replacement. */
	AppScreens() throws Exception {
		main = RegisteredUser.startMain(host);
	}

	/** Opens the location from the locations tab's list of regions. */
	void openLocation(String location) {
		ActionBar bar = main.getSupportActionBar();
		bar.selectTab(bar.getTabAt(1));
		host.run();
		// the one-time question to sign in to the venue service: not now
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		clickRow((ListView) main.findViewById(R.id.simpleList), "Zürich");
		clickRow((ListView) main.getLastFragment().getView().findViewById(R.id.region_locations_list), location);
	}

	private void clickRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			String itemName = item instanceof Region ? ((Region) item).getName() : ((Location) item).getName();
			if (name.equals(itemName)) {
				list.performItemClick(null, i, i);
				host.run();
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** The view of the fragment on top, which must be of the type. */
	View shown(Class<? extends Fragment> type) {
		Fragment fragment = main.getLastFragment();
		assertTrue(type.getSimpleName() + " shown, not " + fragment, type.isInstance(fragment) && fragment.isVisible());
		return fragment.getView();
	}

	void click(View screen, int id) {
		screen.findViewById(id).performClick();
		host.run();
	}

	void back() {
		main.onBackPressed();
		host.run();
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
