/*
 * Sends one POST request through the owning process's web view on the handler thread, creating
 * that view on first use. If the process has a dialog, the new view becomes the dialog's content
 * under a fixed title and the dialog is shown; otherwise the view is added to the container. The
 * payment type alias and code are set on the view before the URL and data are posted.
 */
package ch.datatrans.payment.android;

import ch.datatrans.payment.PostRequest;

class PostUrlTask implements Runnable {
	private static final String dialogTitle = "".intern();
	final PostRequest request;
	final int paymentTypeCode;
	final String paymentTypeAlias;
	final PaymentWebProcess owner;

	PostUrlTask(PaymentWebProcess paymentWebProcess, String paymentTypeAlias, int paymentTypeCode,
			PostRequest request) {
		owner = paymentWebProcess;
		this.paymentTypeAlias = paymentTypeAlias;
		this.paymentTypeCode = paymentTypeCode;
		this.request = request;
	}

	@Override
	public void run() {
		if (PaymentWebProcess.getWebView(owner) == null) {
			if (PaymentWebProcess.getDialog(owner) != null) {
				PaymentWebProcess.getDialog(owner).setTitle(dialogTitle);
				PaymentWebProcess.setWebView(owner,
						PaymentWebProcess.newWebView(owner));
				PaymentWebProcess.getDialog(owner).setContentView(
						PaymentWebProcess.getWebView(owner));
				PaymentWebProcess.getDialog(owner).show();
				// With controlFlag set, a second web view replaces the one just put in the dialog
				// and is also added to the container.
				if (PaymentProcessAndroid.controlFlag) {
					PaymentWebProcess.setWebView(owner,
							PaymentWebProcess.newWebView(owner));
					PaymentWebProcess.getContainer(owner).addView(
							PaymentWebProcess.getWebView(owner));
				}
			} else {
				PaymentWebProcess.setWebView(owner,
						PaymentWebProcess.newWebView(owner));
				PaymentWebProcess.getContainer(owner).addView(
						PaymentWebProcess.getWebView(owner));
			}
		}
		// Reached on every run, so later requests reuse the view made by the first one.
		PaymentWebProcess.getWebView(owner).setUrlState(paymentTypeAlias, paymentTypeCode);
		PaymentWebProcess.getWebView(owner).postUrl(request.getURL(),
				request.getData());
	}
}
