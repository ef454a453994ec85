/*
 * Dialog click handler that, whichever button is pressed, resumes the web payment process of its
 * error dialog task's owner.
 */
package ch.datatrans.payment.android;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
	final ErrorDialogTask task;

	RetryClickListener(ErrorDialogTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PaymentWebProcess.resumeProcess(task.owner);
	}
}
