/*
 * Closes the owner's page first. A validate-only process is set to BEFORE_COMPLETION and its
 * listeners are notified; with a zero control flag it goes no further, and otherwise completion
 * starts.
 */
package ch.datatrans.payment;

class BeforeCompletionTask implements Runnable {

	final PaymentProcess owner;

	public void run() {
		owner.closePage();
		if (PaymentProcess.isValidateOnly(owner)) {
			PaymentProcess.setState(owner,
					PaymentProcessState.BEFORE_COMPLETION);
			PaymentProcess.notifyListenersOn(owner);
			if (PaymentMethod.controlFlag == 0) {
				return;
			}
		}
		PaymentProcess.startCompletionOn(owner);
	}

	BeforeCompletionTask(PaymentProcess owner) {
		this.owner = owner;
	}
}
