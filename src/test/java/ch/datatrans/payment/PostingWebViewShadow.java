package ch.datatrans.payment;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test helper: Robolectric's WebView drops {@code postUrl}; this shadow keeps the page request the
 * payment library posts, so a test can play the page as the device's browser would: post it to the
 * server and hand the address the page redirects to to the WebView's client.
 */
@Implements(WebView.class)
public class PostingWebViewShadow extends ShadowWebView {
	private String postedUrl;
	private byte[] postedData;
	private int posts;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = postData;
		posts++;
	}

	public String getPostedUrl() {
		return postedUrl;
	}

	public String getPostedData() {
		return new String(postedData);
	}

	public int getPosts() {
		return posts;
	}

	/** The web view of the shown payment dialog, or null. */
	public static WebView paymentPage() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			WebView view = dialog.isShowing() ? find(dialog.getWindow().getDecorView()) : null;
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	public static PostingWebViewShadow of(WebView view) {
		return (PostingWebViewShadow) Shadow.extract(view);
	}

	/** Posts the page request to its server and returns the address the page redirects to. */
	public String play() throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(postedUrl).openConnection();
		con.setInstanceFollowRedirects(false);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = con.getOutputStream();
		out.write(postedData);
		out.close();
		con.getResponseCode();
		String location = con.getHeaderField("Location");
		con.disconnect();
		return location;
	}

	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
