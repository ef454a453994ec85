/*
 * Shows a full-screen WebView for the URL passed in the launching intent's "url" extra, with
 * JavaScript turned on. A custom WebViewClient keeps every navigation inside this view and shows a
 * progress indicator in place of the page while each load runs. Flurry analytics sessions run from
 * onStart to onStop, and the application's logcat is cleared on create and written on destroy.
 */
package ch.zvv.nachtzuschlag.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.utils.StaticResources;

import com.flurry.android.FlurryAgent;

public class ShowWebviewActivity extends Activity{

    private WebView webView;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileCouponApplication.clearLogcat();

        setContentView(R.layout.dialog_webview);

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        final ShowWebviewActivity activity = this;
        webView.setWebViewClient(new WebViewClient(){
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing "tweet/complete" finishes the activity, but the lines below
                // still load that URL before the activity goes away.
                if(url.contains("tweet/complete"))
                activity.finish();

                view.loadUrl(url);
                // Returning true tells WebView that the navigation was handled here, because
                // loadUrl above has already started it.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // While a page loads, the page is hidden and the spinner shown; onPageFinished
                // reverses both.
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
                findViewById(R.id.web_view).setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.progress).setVisibility(View.GONE);
                findViewById(R.id.web_view).setVisibility(View.VISIBLE);
            }

        });

        // The launching intent must carry extras with a "url" string, because getExtras returns
        // null when there are none.
        Bundle b = getIntent().getExtras();
        webView.loadUrl(b.getString("url"));

    }

    @Override
    public void onStart() {
    	super.onStart();
    	FlurryAgent.onStartSession(this, StaticResources.FLURRY_API_KEY);
    }

    @Override
    protected void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        MobileCouponApplication.writeLogcat("ShowWebviewActivity");
    }


}
