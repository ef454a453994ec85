package ch.zvv.nachtzuschlag.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.zvv.nachtzuschlag.R;

/**
 * Shows the page whose address comes in the "URL" argument inside the tab, with a progress view
 * covering the web view while each page loads. The fragment counterpart of ShowWebviewActivity.
 */
public class WebFragment extends DefaultSherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_webview, container, false);

		WebView webView = (WebView) view.findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Followed links stay inside this view.
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
				view.findViewById(R.id.web_view).setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				view.findViewById(R.id.progress).setVisibility(View.GONE);
				view.findViewById(R.id.web_view).setVisibility(View.VISIBLE);
			}
		});

		webView.loadUrl(getArguments().getString("URL"));
		return view;
	}
}
