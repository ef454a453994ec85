/*
 * Runnable that turns off the owner's processing state, then shows its network error.
 */
package ch.datatrans.payment;

class NetworkErrorTask implements Runnable {

	final PaymentProcess owner;

	public void run() {
		PaymentProcess.setProcessing(owner, false);
		PaymentProcess.showNetworkError(owner, true);
	}

	NetworkErrorTask(PaymentProcess owner) {
		this.owner = owner;
	}
}
