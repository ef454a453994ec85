/*
 * Robolectric test of the campaign flow on the tickets tab, from the button to the contest page
 * and back. It keeps the tab fragment and the coupons object from before the join. After the
 * contest page reaches the finish marker, it checks that the tab is shown again, that the coupons
 * were replaced, and that the campaign button is still visible and clickable.
 */
package ch.zvv.nachtzuschlag.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.fragments.CampaignDescriptionFragment;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.host.RegisteredUser;
import ch.zvv.nachtzuschlag.services.RequestFields;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J15: the tickets tab's campaign button opens the campaign's page; joining loads the contest
 * page, whose finish marker reloads the coupons and goes back to the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

	@After
	public void dropModule() {
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void joiningTheContestReloadsTheCouponsAndReturnsToTheTab() throws Exception {
		Host host = new Host();
		Preferences prefs = RegisteredUser.register(false);
		MainActivity main = RegisteredUser.launchMain(host);
		// Kept so the test can later check that this same fragment instance is shown again.
		Fragment tab = main.getLastFragment();
		Button campaign = (Button) main.findViewById(R.id.campaign_btn);
		assertEquals(View.VISIBLE, campaign.getVisibility());
		assertEquals("Night network summer campaign", campaign.getText().toString());

		campaign.performClick();
		host.run();
		View page = ((CampaignDescriptionFragment) main.getLastFragment()).getView();
		WebView web = (WebView) page.findViewById(R.id.campaign_webview);
		// The description page is loaded as inline HTML through loadDataWithBaseURL, not from a
		// URL.
		assertEquals("<p>Join the summer campaign of the night network.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		Coupons before = MobileCouponModule.getInstance().getCoupons();
		page.findViewById(R.id.open_campaign).performClick();
		// The join URL is EXTERNAL_CONTEST_URL followed by the app token, the coupon number and
		// the campaign id as query parameters, in that order.
		assertEquals(RequestFields.EXTERNAL_CONTEST_URL + "appToken=" + prefs.getTicketsAppToken() + "&couponNumber=EXT-SUMMER&campaignId=C7",
				shadowOf(web).getLastLoadedUrl());
		// The join button's layout is hidden as soon as the contest page starts loading.
		assertEquals(View.GONE, page.findViewById(R.id.open_campaign_layout).getVisibility());
		host.run();

		// The contest page entered the user and sent the browser to the finish marker.
		assertEquals(RequestFields.CAMPAIGN_FINISHED, shadowOf(web).getLastLoadedUrl());
		MainShellTest.assertShown(tab, main);
		// A different Coupons instance shows that the coupons were loaded again, not just kept.
		assertNotSame(before, MobileCouponModule.getInstance().getCoupons());
		// Looked up again because the tab's view may have been rebuilt on return; the old
		// reference could point at a detached button.
		campaign = (Button) main.findViewById(R.id.campaign_btn);
		assertEquals(View.VISIBLE, campaign.getVisibility());
		assertTrue(campaign.hasOnClickListeners());
	}
}
