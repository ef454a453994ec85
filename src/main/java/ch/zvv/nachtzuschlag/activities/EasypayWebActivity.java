/*
 * Shows the payment page in a WebView. The caller supplies the start URL and a return URL as
 * extras, and cookies are cleared before the page loads. Page progress drives the window progress
 * bar. When the PaymentWebClient callback hands back a URL, its billingToken decides the activity
 * result, and the activity finishes.
 */
package ch.zvv.nachtzuschlag.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.controls.PaymentFinished;
import ch.zvv.nachtzuschlag.controls.PaymentWebClient;
import ch.zvv.nachtzuschlag.utils.StaticResources;

import com.flurry.android.FlurryAgent;

public class EasypayWebActivity extends Activity {
	
	public static final String PAYMENT_URL = "paymentURL";
	/**
	 * Key used both for the incoming return URL and for the final URL placed in the result intent.
	 */
	public static final String RETURN_URL = "returnURL";
	
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileCouponApplication.clearLogcat();
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_payment);

		String url = getIntent().getStringExtra(PAYMENT_URL);
		String returnUrl = getIntent().getStringExtra(RETURN_URL);
        WebView webview  = (WebView)findViewById(R.id.payment_webview);
        
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports 0-100, the window progress bar expects 0-10000
				EasypayWebActivity.this
						.setProgress(progress * 100);
			}
		});
        webview.getSettings().setJavaScriptEnabled(true);
        try {
        	// Clear cookies before starting the payment.
			CookieManager cookieManager = CookieManager.getInstance();
			// Any failure here is ignored so the payment page still loads.
			cookieManager.removeAllCookie();
        } catch (Exception e) {
        	
        }
        webview.setWebViewClient(new PaymentWebClient(
    			returnUrl, new PaymentFinished() {

    				@Override
    				public void run(String url) {
    					Intent intent = new Intent();
    					
    					// Example: a URL ending in ?billingToken=abc gives "abc", so the full URL
    					// goes back with RESULT_OK. Without the parameter the value is null, and
    					// an empty RESULT_CANCELED intent is returned.
    					String billing_token = Uri.parse(url).getQueryParameter("billingToken");
    					
    					if (billing_token != null) {
    						intent.putExtra(RETURN_URL, url);
    						setResult(RESULT_OK, intent);
    					} else {
    						setResult(RESULT_CANCELED, intent);
    					}
    					
    					finish();
    				}
    			}));
        webview.loadUrl(url);
		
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
    public void onDestroy() {
    	super.onDestroy();
        MobileCouponApplication.writeLogcat("EasypayWebActivity");
    }
}
