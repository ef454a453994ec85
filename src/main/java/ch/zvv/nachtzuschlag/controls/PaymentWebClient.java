/*
 * Watches the URLs a WebView is about to load during payment. When one begins with the return URL,
 * the client passes the whole URL to the callback and stops the WebView from loading it; any other
 * URL loads normally.
 */
package ch.zvv.nachtzuschlag.controls;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PaymentWebClient extends WebViewClient {
    private String returnUrl;
    private PaymentFinished paymentFinishedCallback;

    public PaymentWebClient(String returnUrl, PaymentFinished paymentFinished) {
        super();
        paymentFinishedCallback = paymentFinished;
        this.returnUrl = returnUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean isSuccess = false;

        // This is a prefix check, so the return URL followed by query parameters also matches, and
        // the caller receives those parameters intact.
        if (url.startsWith(returnUrl)) {
            paymentFinishedCallback.run(url);
            isSuccess = true;
        }

        return isSuccess;
    }
}
