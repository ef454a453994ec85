package com.ixtaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.zvv.nachtzuschlag.host.Host;

import com.ixtaren.android.auth.AuthRequest;
import com.ixtaren.android.listeners.AccessTokenRequestListener;
import com.ixtaren.android.model.Tip;
import com.ixtaren.android.tasks.checkins.CheckInRequest;
import com.ixtaren.android.tasks.venues.FoursquareVenueHerenowRequest;
import com.ixtaren.android.tasks.venues.FoursquareVenueTipsRequest;
import com.miravel.api.event.Event;
import com.miravel.api.event.EventType;
import com.miravel.api.event.common.ArgParameterType;
import com.miravel.api.event.common.handler.INotificationHandler;
import com.miravel.api.json.JsonHolder;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The venue client against the venue API replacement and the sign-in stand-in (stubs/server),
 * without the app around it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VenueClientTest {

	private static final String VENUE = "v-club-kreis5";

	private Host host;
	private Activity activity;

	@Before
	public void setUp() {
		host = new Host();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static class Listener implements AccessTokenRequestListener {
		String token;
		String error;

		@Override
		public void onAccessGrant(String accessToken) {
			token = accessToken;
		}

		@Override
		public void onError(String errorMessage) {
			error = errorMessage;
		}
	}

	private Event run(BaseAsyncProvider request, Object... params) {
		final Event[] got = new Event[1];
		INotificationHandler handler = new INotificationHandler() {
			@Override
			public void onNotification(Event event) {
				got[0] = event;
			}
		};
		request.addNotificationHandler(EventType.REQUEST_SUCCESS, handler);
		request.addNotificationHandler(EventType.REQUEST_FAILED, handler);
		request.execute(params);
		host.run();
		return got[0];
	}

	@Test
	public void signedInUserChecksInAndAddsTipsThatListFirst() {
		Listener listener = new Listener();
		new AuthRequest(activity, listener, "no token");
		host.run();
		assertNull(listener.error);
		assertNotNull(listener.token);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Event checkin = run(new CheckInRequest(listener.token), VENUE, 47.3869, 8.5217);
		assertEquals(EventType.REQUEST_SUCCESS, checkin.getType());
		JsonHolder hereNow = (JsonHolder) run(new FoursquareVenueHerenowRequest(VENUE, listener.token)).getValue(ArgParameterType.RESPONSE);
		assertEquals("1", hereNow.child("hereNow.count").toString());
		assertEquals("Local", hereNow.child("hereNow.items").at(0).child("user.firstName").value().asString());

		String text = "Late & loud, " + System.nanoTime();
		List<?> added = (List<?>) run(new FoursquareVenueTipsRequest(activity, VENUE, listener.token, "..."), text, "", "twitter")
				.getValue(ArgParameterType.TIPS);
		assertEquals(1, added.size());
		assertEquals(text, ((Tip) added.get(0)).getText());
		List<?> tips = (List<?>) run(new FoursquareVenueTipsRequest(activity, VENUE, null, "...")).getValue(ArgParameterType.TIPS);
		Tip first = (Tip) tips.get(0);
		assertEquals(text, first.getText());
		assertEquals("Local", first.getFirsname());
		assertEquals(System.currentTimeMillis(), first.getCreatedAt().getTime(), 60000);
	}

	@Test
	public void refusalsReachTheCaller() throws Exception {
		Event noToken = run(new CheckInRequest(null), VENUE, 47.0, 8.0);
		assertEquals(EventType.REQUEST_FAILED, noToken.getType());
		assertEquals("A signed-in user is required.", noToken.getValue(ArgParameterType.MESSAGE));

		// The page's redirect names an error, or carries a code the sign-in does not know.
		for (String redirect : new String[] {"fzvv://zvv?error=access_denied", "fzvv://zvv?code=unknown"}) {
			Listener listener = new Listener();
			new AuthRequest(activity, listener, "no token");
			Dialog dialog = ShadowDialog.getLatestDialog();
			WebView page = findWebView(dialog.getWindow().getDecorView());
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
			for (int i = 0; i < 200 && listener.error == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("no token", listener.error);
			assertNull(listener.token);
			assertFalse(dialog.isShowing());
			assertEquals(activity.getString(R.string.received_an_invalid_response), ShadowToast.getTextOfLatestToast());
		}
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
