/*
 * One running activity is used to check each kind of row on the More tab. Rows that open something
 * inside the app are checked through getLastFragment() after host.run(). Rows that leave the app
 * are checked through the next intent the activity started, without running the host. The row
 * helper finds a row by its visible label in the current top fragment's view, so every lookup has
 * to happen while the tab is on top.
 */
package ch.zvv.nachtzuschlag.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.fragments.NightNetworkMapFragment;
import ch.zvv.nachtzuschlag.fragments.StyleFilterFragment;
import ch.zvv.nachtzuschlag.fragments.TabMore;
import ch.zvv.nachtzuschlag.fragments.WebFragment;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.host.RegisteredUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J21: the More tab's rows open the web pages inside the tab, the timetable and mail apps, the
 * night network map and the filter.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	private Host host;
	private MainActivity main;

	@After
	public void reset() {
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void rowsOpenPagesAppsAndScreens() throws Exception {
		host = new Host();
		main = RegisteredUser.startMain(host);
		// Tab index 2 is the More tab.
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
		host.run();
		assertTrue(main.getLastFragment() instanceof TabMore);

		// Contact, about, terms and privacy share one path: a web page inside the tab.
		row(R.string.label_contact).performClick();
		host.run();
		Fragment page = main.getLastFragment();
		assertTrue(page instanceof WebFragment && page.isVisible());
		WebView webView = (WebView) page.getView().findViewById(R.id.web_view);
		// The page has to load the URL from the contact_url resource. A hidden progress view
		// together with a visible web view means loading has finished.
		assertEquals(main.getString(R.string.contact_url), shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.GONE, page.getView().findViewById(R.id.progress).getVisibility());
		main.onBackPressed();
		host.run();
		assertTrue(main.getLastFragment() instanceof TabMore);

		row(R.string.label_mobile_timetable).performClick();
		// No host.run() is needed here, because the shadow records the started activity at once.
		// getNextStartedActivity also removes it from the queue, so the next read sees the next
		// intent.
		Intent timetable = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, timetable.getAction());
		assertEquals(main.getString(R.string.mobile_timetable_url), timetable.getDataString());

		// The recommend row is found by id on the activity, not by label. It opens a dialog whose
		// email entry starts a chooser, and the chooser's EXTRA_INTENT holds the actual send
		// intent.
		main.findViewById(R.id.recommend_layout).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.menu_share_recommend_app_by_email).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(main.getString(R.string.email_subject_recommend_app), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Choosing an entry must also dismiss the share dialog.
		assertTrue(!share.isShowing());

		row(R.string.night_network_map).performClick();
		host.run();
		assertTrue(main.getLastFragment() instanceof NightNetworkMapFragment);
		main.onBackPressed();
		host.run();
		// After the back press from the map, the More tab is on top again, so row() can find the
		// filter label.
		row(R.string.menu_title_filter).performClick();
		host.run();
		assertTrue(main.getLastFragment() instanceof StyleFilterFragment && main.getLastFragment().isVisible());
	}

	/** The More tab's row showing the text. */
	private View row(int label) {
		// The lookup searches only the current top fragment's view. A missing label fails with the
		// label text as the message instead of causing a null pointer later.
		View found = Host.withText(main.getLastFragment().getView(), main.getString(label));
		assertTrue(main.getString(label), found != null);
		return found;
	}
}
