/*
 * Reports a timed-out page load to the timeout handler's web view client as ERROR_TIMEOUT with the
 * handler's web view; any exception thrown by that call is only logged as a warning.
 */
package ch.datatrans.payment.android;

import android.util.Log;
import android.webkit.WebViewClient;

class ErrorReportTask implements Runnable {
	private static final String[] strings = new String[]{
			"".intern(), "".intern(), "".intern()};
	final TimeoutTask owner;

	ErrorReportTask(TimeoutTask task) {
		owner = task;
	}

	@Override
	public void run() {
		try {
			owner.owner
					.onReceivedError(
							PaymentTimeoutHandler.getWebView(owner.owner),
							WebViewClient.ERROR_TIMEOUT, strings[2], "");
		} catch (Exception e) {
			Log.w(strings[1], strings[0], e);
		}
	}
}
