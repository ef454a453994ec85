/*
 * Removes the owning process's web view from its container; closePage runs it directly on the
 * creating thread or posts it through the handler.
 */
package ch.datatrans.payment.android;

class RemoveViewTask implements Runnable {
	final PaymentWebProcess owner;

	RemoveViewTask(PaymentWebProcess paymentWebProcess) {
		owner = paymentWebProcess;
	}

	@Override
	public void run() {
		PaymentWebProcess.getContainer(owner).removeView(
				PaymentWebProcess.getWebView(owner));
	}
}
