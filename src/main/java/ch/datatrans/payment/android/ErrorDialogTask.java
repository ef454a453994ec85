/*
 * Builds and shows the network-error alert on whatever thread runs it, which is the process
 * handler's thread when posted by showNetworkError. All texts come from the owner's resource
 * provider, resolved against the owner's context. A retry button is always added, a cancel button
 * only when showCancel is set, and a key listener makes the back key cancel too. The listeners
 * reach the process through this task's owner field.
 */
package ch.datatrans.payment.android;

import android.app.AlertDialog;
import android.app.Dialog;

import ch.datatrans.payment.PaymentProcess;

class ErrorDialogTask implements Runnable {
	final boolean showCancel;
	final PaymentWebProcess owner;

	ErrorDialogTask(PaymentWebProcess paymentWebProcess, boolean showCancel) {
		owner = paymentWebProcess;
		this.showCancel = showCancel;
	}

	@Override
	public void run() {
		final boolean controlFlag = PaymentProcessAndroid.controlFlag;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				PaymentWebProcess.getContext(owner));
		builder.setTitle(PaymentWebProcess.getResourceProvider(owner)
				.getNWErrorDialogTitleText(
						PaymentWebProcess.getContext(owner)));
		String message;
		if (showCancel) {
			message = PaymentWebProcess.getResourceProvider(owner)
					.getNWErrorDialogMessageText(
							PaymentWebProcess.getContext(owner));
			// With cancel shown and controlFlag set, the process-wide sequence counter is
			// incremented before the message is fetched again; the message text comes from the
			// same getter in every branch.
			if (controlFlag) {
				PaymentProcess.sequence++;
				message = PaymentWebProcess.getResourceProvider(owner)
						.getNWErrorDialogMessageText(
								PaymentWebProcess.getContext(owner));
			}
		} else {
			message = PaymentWebProcess.getResourceProvider(owner)
					.getNWErrorDialogMessageText(
							PaymentWebProcess.getContext(owner));
		}
		builder.setMessage(message);
		builder.setPositiveButton(PaymentWebProcess
				.getResourceProvider(owner).getNWErrorButtonRetryText(
						PaymentWebProcess.getContext(owner)),
				new RetryClickListener(this));
		if (showCancel) {
			builder.setNegativeButton(PaymentWebProcess
					.getResourceProvider(owner).getNWErrorButtonCancelText(
							PaymentWebProcess.getContext(owner)),
					new CancelClickListener(this));
		}
		Dialog dialog = builder.create();
		// Attached after create so the listener can hold the built dialog and dismiss it when back
		// is pressed.
		dialog.setOnKeyListener(new BackKeyListener(this, dialog));
		dialog.show();
	}
}
