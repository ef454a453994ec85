/*
 * A WebView whose client handling all goes through one PaymentTimeoutHandler installed at
 * construction, which also takes the timeout, URL state and load progress calls. A client passed
 * to setWebViewClient is handed to that handler instead of replacing it, and loadUrl starts the
 * handler before loading any URL that begins with either stored prefix.
 */
package ch.datatrans.payment.android;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PaymentWebView extends WebView {
  private final PaymentTimeoutHandler clientHandler = new PaymentTimeoutHandler(this, this, null);
  
  private static final String[] schemes = {
    decode(""), 
    decode("")
  };

  /** Reverses the character masking of an obfuscated string constant. */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      // Each character is XORed with a mask picked by its index modulo five, so the masks repeat
      // every five characters.
      switch (i % 5) {
        case 0:
          mask = 18;
          break;
        case 1:
          mask = 71;
          break;
        case 2:
          mask = 127;
          break;
        case 3:
          mask = 101;
          break;
        default:
          mask = 42;
          break;
      }
      chars[i] = (char) (mask ^ chars[i]);
    }
    return new String(chars).intern();
  }
  
  void setTimeout(int timeout) {
    PaymentTimeoutHandler.setTimeout(clientHandler, timeout);
  }

  void setUrlState(String url, int progress) {
    PaymentTimeoutHandler.setUrlState(clientHandler, url, progress);
  }

  static boolean isPaymentUrl(String url) {
    // A null URL gives false instead of throwing.
    return url != null && (url.startsWith(schemes[0]) || url.startsWith(schemes[1]));
  }

  public PaymentWebView(Context context) {
    super(context);
    // change webview client to non trivial one
    super.setWebViewClient(clientHandler);
  }

  @Override
  public void loadData(String data, String mimeType, String encoding) {
    super.loadData(data, mimeType, encoding);
  }

  @Override
  public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
  }
  
  //@formatter:off
  public WebViewClient getClient() {
    return PaymentTimeoutHandler.getClient(clientHandler);
  }
  @Override public void setWebViewClient(WebViewClient client) {
    // Calling super here would replace the handler as the real client and end its timeout and
    // progress tracking.
    PaymentTimeoutHandler.setClient(clientHandler, client);
  }
  
  @Override public void loadUrl(String url) {
    // The handler is started before super.loadUrl, so it is already tracking this URL when the
    // load begins.
    if (PaymentWebView.isPaymentUrl(url))
      PaymentTimeoutHandler.start(clientHandler, url);
    super.loadUrl(url);
  }
  //@formatter:on  
  
  int getLoadProgress() {
    return PaymentTimeoutHandler.getLoadProgress(clientHandler);
  }
}
