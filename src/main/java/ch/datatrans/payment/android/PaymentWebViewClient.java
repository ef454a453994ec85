package ch.datatrans.payment.android;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.datatrans.payment.PaymentGateway;

/**
 * Reads the result of the payment page from the URL the page returns to: on
 * success the transaction, payment method and alias go to the process, an
 * error code ends it in an error, a cancel cancels it; a failed page load is
 * a network error the user may retry.
 */
class PaymentWebViewClient extends WebViewClient {
	private final PaymentWebProcess process;

	PaymentWebViewClient(PaymentWebProcess process, Object unused) {
		this.process = process;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleReturn(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
		handleReturn(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (!PaymentWebProcess.isFinished(process)) {
			process.setProcessing(false);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (!PaymentWebProcess.isFinished(process)) {
			PaymentWebProcess.handleException(process, PaymentWebProcess.createException(process, description));
		}
	}

	/**
	 * Handles a URL the payment page returns to; returns false for any other
	 * URL, which the web view loads.
	 */
	private boolean handleReturn(WebView view, String url) {
		if (url == null || PaymentWebProcess.isFinished(process)) {
			return false;
		}
		Uri uri = Uri.parse(url);
		if (url.startsWith(PaymentGateway.getReturnUrl("success"))) {
			PaymentWebProcess.setFinished(process, true);
			view.stopLoading();
			PaymentWebProcess.initPaymentMethod(process, uri.getQueryParameter("transactionId"),
					uri.getQueryParameter("type"), uri.getQueryParameter("alias"),
					uri.getQueryParameter("pan"), number(uri.getQueryParameter("month")),
					number(uri.getQueryParameter("year")));
		} else if (url.startsWith(PaymentGateway.getReturnUrl("error"))) {
			PaymentWebProcess.setFinished(process, true);
			view.stopLoading();
			Integer code = number(uri.getQueryParameter("errorCode"));
			PaymentWebProcess.reportError(process,
					PaymentWebProcess.createExceptionForCode(process, code == null ? 0 : code));
		} else if (url.startsWith(PaymentGateway.getReturnUrl("cancel"))) {
			view.stopLoading();
			process.cancel();
		} else {
			return false;
		}
		return true;
	}

	private static Integer number(String text) {
		try {
			return text == null ? null : Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
