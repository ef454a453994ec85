package ch.datatrans.payment;

/**
 * Receives the state changes of a payment process.
 */
public interface PaymentProcessListener {

	/**
	 * Called after the state of the process changed; mostly on the thread of
	 * the process, not the UI thread.
	 */
	void onStateChanged(PaymentProcess process);
}
