/*
 * Moves the owner to IN_COMPLETION and notifies listeners only when the state actually changes,
 * then processes the payment in every case.
 */
package ch.datatrans.payment;

class InCompletionTask implements Runnable {

	final PaymentProcess owner;

	InCompletionTask(PaymentProcess owner) {
		this.owner = owner;
	}

	public void run() {
		if (PaymentProcess.getState(owner) != PaymentProcessState.IN_COMPLETION) {
			PaymentProcess.setState(owner, PaymentProcessState.IN_COMPLETION);
			PaymentProcess.notifyListenersOn(owner);
		}
		PaymentProcess.processPaymentFor(owner);
	}
}
