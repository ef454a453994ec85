/*
 * Clicking the dialog's cancel button cancels the payment process that owns the error-dialog task.
 */
package ch.datatrans.payment.android;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final ErrorDialogTask task;

	CancelClickListener(ErrorDialogTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.owner.cancel();
	}
}
