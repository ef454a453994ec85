package ch.datatrans.payment.android;

import ch.datatrans.payment.PaymentProcess;
import ch.datatrans.payment.ProcessListener;

/**
 * Hands the state changes of the process on to the state listeners of its
 * {@link PaymentProcessAndroid}.
 */
class StateListenerNotifier implements ProcessListener {
	final PaymentProcessAndroid owner;

	StateListenerNotifier(PaymentProcessAndroid owner) {
		this.owner = owner;
	}

	@Override
	public void onStateChanged(PaymentProcess process) {
		for (IPaymentProcessStateListener listener : PaymentProcessAndroid.getStateListeners(owner)) {
			listener.paymentProcessStateChanged(owner);
		}
	}
}
