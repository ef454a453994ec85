package com.ixtaren.android;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtaren.android.listeners.AccessTokenRequestListener;
import com.miravel.api.json.JsonHolder;
import com.miravel.api.util.StringUtils;

/**
 * Shows the authorization page in a WebView. When the page sends the browser to the redirect URI,
 * the code it carries is exchanged for an access token off the UI thread, and the listener gets
 * the token through onAccessGrant. A refusal, a page that fails to load or a reply without a
 * token closes the dialog, shows the invalid-response text and passes messageToDisplayOnError to
 * the listener's onError.
 */
public class FoursquareDialog extends Dialog {

	private static final String REDIRECT_URI = "fzvv://zvv";
	private static final String TOKEN_URL = "https://ixtaren.com/oauth2/access_token";

	private String url;
	private AccessTokenRequestListener listener;
	private String messageToDisplayOnError;

	public FoursquareDialog(Activity activity, String url, AccessTokenRequestListener listener, String messageToDisplayOnError) {
		super(activity);
		this.url = url;
		this.listener = listener;
		this.messageToDisplayOnError = messageToDisplayOnError;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(getContext());
		title.setText(R.string.app_name);
		title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.foursquare_icon, 0, 0, 0);
		content.addView(title);

		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AuthWebViewClient());
		content.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setContentView(content);
		webView.loadUrl(url);
	}

	private void fail() {
		dismiss();
		Toast.makeText(getContext(), R.string.received_an_invalid_response, Toast.LENGTH_LONG).show();
		listener.onError(messageToDisplayOnError);
	}

	/**
	 * Lets every page of the sign-in load in the WebView except the redirect URI, which carries
	 * either "code" or "error" in its query.
	 */
	private class AuthWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!url.startsWith(REDIRECT_URI)) {
				return false;
			}
			String code = Uri.parse(url).getQueryParameter("code");
			if (StringUtils.isEmpty(code)) {
				fail();
			} else {
				new AccessTokenRequest().execute(code);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			fail();
		}
	}

	/**
	 * Exchanges the code for a token. No token is stored yet, so the request carries the client
	 * id and secret.
	 */
	private class AccessTokenRequest extends AsyncTask<String, Void, JsonHolder> {

		@Override
		protected JsonHolder doInBackground(String... code) {
			return new BaseProvider(null).getConnection().getMethod(TOKEN_URL,
					new HttpParam("grant_type", "authorization_code"),
					new HttpParam("redirect_uri", REDIRECT_URI),
					new HttpParam("code", code[0]));
		}

		@Override
		protected void onPostExecute(JsonHolder result) {
			String token = result == null ? null : result.child("access_token").value().asString();
			if (StringUtils.isEmpty(token)) {
				fail();
			} else {
				dismiss();
				listener.onAccessGrant(token);
			}
		}
	}
}
