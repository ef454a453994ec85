/*
 * Keeps one progress dialog that callers on any thread can show, hide or dismiss. Every action is
 * posted to the main looper, so it runs on the UI thread in the order the calls were made.
 */
package ch.datatrans.payment.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A progress dialog that can be shown, hidden and dismissed from any thread.
 */
class ProgressIndicator {
	private final Context context;
	private final String message;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Read and written only inside the posted runnables, so only the main thread touches it.
	 */
	private ProgressDialog dialog;

	ProgressIndicator(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	void show() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Created lazily on the first show and reused until dismiss; it cannot be
				// cancelled by the user.
				if (dialog == null) {
					dialog = new ProgressDialog(context);
					dialog.setMessage(message);
					dialog.setCancelable(false);
				}
				dialog.show();
			}
		});
	}

	void hide() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					// Hiding keeps the dialog, so a later show reuses it.
					dialog.hide();
				}
			}
		});
	}

	void dismiss() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					// Clearing the reference makes the next show build a new dialog.
					dialog = null;
				}
			}
		});
	}
}
