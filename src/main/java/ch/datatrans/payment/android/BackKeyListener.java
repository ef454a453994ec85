/*
 * Handles key presses on the network-error dialog: the back key dismisses the dialog, cancels the
 * owning payment process and reports the key as consumed.
 */
package ch.datatrans.payment.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
	final ErrorDialogTask task;
	final Dialog dialog;

	BackKeyListener(ErrorDialogTask task, Dialog dialog) {
		this.task = task;
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode,
			KeyEvent event) {

		boolean cancelled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			task.owner.cancel();
			cancelled = true;
		}
		// Returning false for every other key lets the dialog handle it as usual.
		return cancelled;
	}
}
