/*
 * Each of the two tests starts a fresh app through AppScreens and opens a location from the Zürich
 * region. The first test covers the signed-out view: the image, the visitor count, the tips
 * (including a tips fragment rebuilt from its arguments), the opening details, the sign-in
 * question, and the coupon rows after returning from another activity. The second test signs in,
 * checks in, marks a favourite, adds a tip, and triggers the route and sharing actions. Screens
 * are read through app.shown, which also asserts the type and visibility of the top fragment.
 */
package ch.zvv.nachtzuschlag.venue;

import static ch.zvv.nachtzuschlag.host.Host.findWebView;
import static ch.zvv.nachtzuschlag.venue.AppScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.ShowWebviewActivity;
import ch.zvv.nachtzuschlag.foursquare.fragment.FriendsViewFragment;
import ch.zvv.nachtzuschlag.foursquare.fragment.LocationViewFragment;
import ch.zvv.nachtzuschlag.foursquare.fragment.MoreLocationInfoFragment;
import ch.zvv.nachtzuschlag.foursquare.fragment.TipsViewFragment;
import ch.zvv.nachtzuschlag.fragments.TabCouponDetailsFragment;

import com.ixtaren.android.FoursquareDialog;
import com.ixtaren.android.model.Friend;
import com.ixtaren.android.model.Tip;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J18: a location opened from the locations tab, on the venue API replacement and the sign-in
 * stand-in (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDetailTest {

	@After
	public void dropModule() {
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void showsWhatTheVenueApiAnswers() throws Exception {
		AppScreens app = new AppScreens();
		app.openLocation("Bar Limmat");
		View screen = app.shown(LocationViewFragment.class);
		assertNotNull(((ImageView) screen.findViewById(R.id.foursquare_location_image)).getDrawable());
		// The visitor count is compared as its displayed text.
		assertEquals("2", text(screen, R.id.friends_count));

		app.click(screen, R.id.tips_btn);
		View tips = app.shown(TipsViewFragment.class);
		// In this signed-out state, the section for writing a new tip is GONE.
		assertEquals(View.GONE, tips.findViewById(R.id.new_tip_section).getVisibility());
		assertTrue(tipTexts(tips).contains("Try the house lemonade."));
		// the system re-creates the tips screen from its arguments
		Fragment restored = Fragment.instantiate(app.main, TipsViewFragment.class.getName(), app.main.getLastFragment().getArguments());
		app.main.getSupportFragmentManager().beginTransaction().replace(app.main.getCurrentFragmentId(), restored).commit();
		app.host.run();
		assertTrue(tipTexts(restored.getView()).contains("Try the house lemonade."));
		app.back();

		// the rebuilt location screen still shows the people here
		assertEquals(View.VISIBLE, app.shown(LocationViewFragment.class).findViewById(R.id.friends_count_container).getVisibility());
		assertEquals("2", text(app.shown(LocationViewFragment.class), R.id.friends_count));
		app.click(app.shown(LocationViewFragment.class), R.id.more_location_info);
		View info = app.shown(MoreLocationInfoFragment.class);
		assertEquals("Fri-Sat", text(info, R.id.working_days));
		assertEquals("18:00-04:00", text(info, R.id.working_hours));
		// The URL row holds its "Url: " prefix in the same text view.
		assertEquals("Url: https://bar-limmat.example", text(info, R.id.foursquare_url));
		app.back();

		// Without a venue sign-in, the people here are behind the sign-in question.
		app.click(app.shown(LocationViewFragment.class), R.id.freunde_button);
		// The dialog is identified by its title. The negative button then closes it without
		// signing in.
		assertEquals(app.main.getString(R.string.foursquare_auth_dialog_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// back from the Twitter page, the main screen reloads the coupons
		app.click(app.shown(LocationViewFragment.class), R.id.twitter_button);
		// host.current() is the activity that the share button started. Finishing it and running
		// the host brings the main activity back to the front.
		app.host.current().finish();
		app.host.run();
		ViewGroup offers = (ViewGroup) app.shown(LocationViewFragment.class).findViewById(R.id.currentOffersContainer);
		// Two children are expected: the offers heading and a single offer row.
		assertEquals(2, offers.getChildCount());
		// a whole amount of 100 francs (10000 cents) shows as "100.-"
		assertEquals("100.-", text(offers.getChildAt(1), R.id.row_coupon_valueTextView));
		// Tapping the offer row opens its details, which must mention the 100 francs shown in the
		// row.
		offers.getChildAt(1).performClick();
		app.host.run();
		View details = app.shown(TabCouponDetailsFragment.class);
		assertTrue(text(details, R.id.coupon_descriptionTextView).contains("100 francs to spend at Bar Limmat."));
	}

	@Test
	public void signsInChecksInAndActs() throws Exception {
		AppScreens app = new AppScreens();
		// Every sign-in here is the same local user, so after a check-in the club has one visitor.
		app.openLocation("Club Kreis 5");
		View screen = app.shown(LocationViewFragment.class);
		// The favourite toggle writes L2 to the preferences immediately, without host.run().
		screen.findViewById(R.id.favoriteCheckBox).performClick();
		assertTrue(MobileCouponModule.getInstance().getPreferences().getFavoriteLocation().contains("L2"));

		app.click(screen, R.id.foursquare_button);
		assertTrue(ShadowDialog.getLatestDialog() instanceof FoursquareDialog);
		assertNotNull(MobileCouponApplication.getPreferences().getFoursquareAccessToken());
		assertEquals(app.main.getString(R.string.checkin_succeeded), ShadowToast.getTextOfLatestToast());
		// The count is read from the view captured before the click, so it has to be updated on
		// that same view.
		assertEquals("1", text(screen, R.id.friends_count));

		app.click(screen, R.id.freunde_button);
		ListAdapter people = ((ListView) app.shown(FriendsViewFragment.class).findViewById(R.id.list)).getAdapter();
		assertEquals(1, people.getCount());
		assertEquals("Local", ((Friend) people.getItem(0)).getFirsname());
		app.back();

		app.click(app.shown(LocationViewFragment.class), R.id.tips_btn);
		View tips = app.shown(TipsViewFragment.class);
		// System.nanoTime makes the text unique, so the match on item 0 cannot hit a tip left over
		// from an earlier run.
		String tip = "Quiet on Sundays " + System.nanoTime();
		((TextView) tips.findViewById(R.id.text_field)).setText(tip);
		app.click(tips, R.id.save_btn);
		// The newly saved tip is expected at position 0 of the list.
		Tip added = (Tip) ((ListView) tips.findViewById(R.id.list)).getAdapter().getItem(0);
		assertEquals(tip, added.getText());
		// the server stamps the tip with its clock; the host loop may have moved the device clock on
		assertEquals(System.currentTimeMillis(), added.getCreatedAt().getTime(), 600000);
		app.back();

		screen = app.shown(LocationViewFragment.class);
		screen.findViewById(R.id.bring_me_there_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_share_recommend_app_by_email).performClick();
		// The route dialog reuses the email entry's id for its choice. The started intent carries
		// a zvvfahrplan URI whose query holds the destination and ZADR=1.
		assertEquals("zvvfahrplan://query?Z=Hardstrasse 5&ZADR=1", shadowOf(app.main).getNextStartedActivity().getDataString());

		screen.findViewById(R.id.facebook_button).performClick();
		Dialog feed = ShadowDialog.getLatestDialog();
		String page = shadowOf(findWebView(feed.getWindow().getDecorView())).getLastLoadedUrl();
		// The feed URL's name parameter encodes the spaces in "Club Kreis 5" as %20.
		assertTrue(page, page.contains("dialog/feed") && page.contains("name=Club%20Kreis%205"));
		feed.dismiss();

		screen.findViewById(R.id.twitter_button).performClick();
		Intent twitter = shadowOf(app.main).getNextStartedActivity();
		// The share page opens in the app's own web-view activity, with its URL in the "url"
		// extra. The club name appears in single quotes inside that URL.
		assertEquals(ShowWebviewActivity.class.getName(), twitter.getComponent().getClassName());
		assertTrue(twitter.getStringExtra("url").startsWith("http://twitter.com/share?text="));
		assertTrue(twitter.getStringExtra("url").contains("'Club Kreis 5'"));
	}

	/**
	 * This collects the text of every Tip in the list's adapter, in adapter order. The view must
	 * contain the list id.
	 */
	private static List<String> tipTexts(View tips) {
		ListAdapter adapter = ((ListView) tips.findViewById(R.id.list)).getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((Tip) adapter.getItem(i)).getText());
		}
		return texts;
	}
}
