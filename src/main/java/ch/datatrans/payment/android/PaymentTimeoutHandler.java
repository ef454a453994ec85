/*
 * Web view client that starts a one-shot timer for each timed page load and stops it when the page
 * finishes or fails, keeping the load progress at 0 on start and 100 on finish. The static
 * accessors let the owning web view set the timeout and the delegate client and start or clear
 * timing; the timer, url and view are guarded by the handler's own lock.
 */
package ch.datatrans.payment.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;

/**
 * Web view client of the payment web view: times each payment page load and
 * reports a load that does not finish in time as a timeout error; hands every
 * callback on to the real client.
 */
class PaymentTimeoutHandler extends WebViewClient {
	private final PaymentWebView owner;
	private final WebView webView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Defaults to a plain client so the delegating callbacks work before setClient is called.
	 */
	private WebViewClient client = new WebViewClient();
	/**
	 * Milliseconds; it stays 0 until setTimeout is called, and a 0 delay makes the scheduled task
	 * run at once, so set it before start.
	 */
	private int timeout;
	private int loadProgress;
	private String url;
	private Timer timer;
	/**
	 * Non-null only while a timed load is running; start sets it and stopTiming clears it.
	 */
	private WebView view;

	PaymentTimeoutHandler(PaymentWebView owner, WebView webView, Object unused) {
		this.owner = owner;
		this.webView = webView;
	}

	static void setTimeout(PaymentTimeoutHandler h, int timeout) {
		h.timeout = timeout;
	}

	static void setUrlState(PaymentTimeoutHandler h, String url, int progress) {
		h.url = url;
		h.loadProgress = progress;
	}

	static WebViewClient getClient(PaymentTimeoutHandler h) {
		return h.client;
	}

	static void setClient(PaymentTimeoutHandler h, WebViewClient client) {
		h.client = client;
	}

	static void start(PaymentTimeoutHandler h, String url) {
		synchronized (h) {
			clearTimeout(h);
			h.url = url;
			h.view = h.webView;
			// A new daemon timer each time, because a cancelled Timer cannot schedule again and a
			// daemon timer does not keep the JVM alive.
			h.timer = new Timer(true);
			h.timer.schedule(new TimeoutTask(h), h.timeout);
		}
	}

	static int getLoadProgress(PaymentTimeoutHandler h) {
		return h.loadProgress;
	}

	static void clearTimeout(PaymentTimeoutHandler h) {
		synchronized (h) {
			if (h.timer != null) {
				h.timer.cancel();
				h.timer = null;
			}
		}
	}

	static WebView getView(PaymentTimeoutHandler h) {
		return h.view;
	}

	static Handler getHandler(PaymentTimeoutHandler h) {
		return h.handler;
	}

	static WebView getWebView(PaymentTimeoutHandler h) {
		return h.webView;
	}

	private synchronized void stopTiming() {
		clearTimeout(this);
		view = null;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return client.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		loadProgress = 0;
		client.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		stopTiming();
		loadProgress = 100;
		client.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Timing stops before delegating, so a failed load is not also reported by the pending
		// timer task.
		stopTiming();
		client.onReceivedError(view, errorCode, description, failingUrl);
	}
}
