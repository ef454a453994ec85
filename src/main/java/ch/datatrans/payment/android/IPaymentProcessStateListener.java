package ch.datatrans.payment.android;

/**
 * Receives the state changes of a {@link PaymentProcessAndroid}. It is called
 * on the thread of the process, mostly not the UI thread.
 */
public interface IPaymentProcessStateListener {

	/**
	 * Called after the state of the process changed; read it with
	 * {@link PaymentProcessAndroid#getState()}.
	 */
	void paymentProcessStateChanged(PaymentProcessAndroid process);
}
