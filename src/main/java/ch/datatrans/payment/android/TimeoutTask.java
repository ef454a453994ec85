/*
 * Timer callback for a load timeout: under the handler's lock it clears the pending timeout and,
 * if a view is still set, posts an ErrorReportTask to the handler's thread.
 */
package ch.datatrans.payment.android;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {

	final PaymentTimeoutHandler owner;

	TimeoutTask(PaymentTimeoutHandler paymentTimeoutHandler) {
		owner = paymentTimeoutHandler;
	}

	@Override
	public void run() {
		// Holding the handler's monitor keeps clearing and the view check together against other
		// code synchronized on that handler.
		synchronized (owner) {
			PaymentTimeoutHandler.clearTimeout(owner);
			if (PaymentTimeoutHandler.getView(owner) != null) {
				PaymentTimeoutHandler.getHandler(owner).post(new ErrorReportTask(this));
			}
			return;
		}
	}
}
