/*
 * Runs two refusal paths under Robolectric with a plain Activity. A check-in started without an
 * access token must fire REQUEST_FAILED with a message. When the sign-in dialog's page is
 * redirected back with an error or an unknown code, the listener's onError must fire, the dialog
 * must close and a toast must show. Each test gets a new Host, and the check-in case calls its
 * run() before reading the event.
 */
package com.ixtaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import ch.zvv.nachtzuschlag.host.Host;

import com.ixtaren.android.auth.AuthRequest;
import com.ixtaren.android.listeners.AccessTokenRequestListener;
import com.ixtaren.android.tasks.checkins.CheckInRequest;
import com.miravel.api.event.Event;
import com.miravel.api.event.EventType;
import com.miravel.api.event.common.ArgParameterType;
import com.miravel.api.event.common.handler.INotificationHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The venue client's error paths against the venue API replacement and the sign-in stand-in
 * (stubs/server), without the app around it: a refused request and a refused sign-in both reach
 * the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VenueClientTest {

	private Host host;
	private Activity activity;

	@Before
	public void setUp() {
		host = new Host();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Keeps the last token or error it was given. Both stay null until a callback arrives, which
	 * the polling loop below relies on.
	 */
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

	@Test
	public void refusalsReachTheCaller() throws Exception {
		// A one-element array, because the anonymous handler can only write through a final local.
		final Event[] failed = new Event[1];
		CheckInRequest noToken = new CheckInRequest(null);
		noToken.addNotificationHandler(EventType.REQUEST_FAILED, new INotificationHandler() {
			@Override
			public void onNotification(Event event) {
				failed[0] = event;
			}
		});
		noToken.execute("v-club-kreis5", 47.0, 8.0);
		host.run();
		// If no REQUEST_FAILED event fired, failed[0] is still null and this line throws
		// NullPointerException.
		assertEquals("A signed-in user is required.", failed[0].getValue(ArgParameterType.MESSAGE));

		// The page's redirect names an error, or carries a code the sign-in does not know.
		for (String redirect : new String[] {"fzvv://zvv?error=access_denied", "fzvv://zvv?code=unknown"}) {
			Listener listener = new Listener();
			new AuthRequest(activity, listener, "no token");
			Dialog dialog = ShadowDialog.getLatestDialog();
			WebView page = Host.findWebView(dialog.getWindow().getDecorView());
			// Hands the redirect straight to the page's WebViewClient, as if the page had
			// navigated there.
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
			// Polls at most 200 times with 20 ms sleeps, about four seconds in all. It idles the
			// main looper each time so posted callbacks run, and stops as soon as onError has set
			// the error.
			for (int i = 0; i < 200 && listener.error == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// For both redirects, the error passed on is the message given to the AuthRequest
			// constructor.
			assertEquals("no token", listener.error);
			assertNull(listener.token);
			assertFalse(dialog.isShowing());
			assertEquals(activity.getString(R.string.received_an_invalid_response), ShadowToast.getTextOfLatestToast());
		}
	}
}
