package ch.datatrans.payment.android;

import android.util.Log;

class ErrorReportTask implements Runnable {
	private static final String[] strings = new String[]{
			"".intern(), "".intern(), "".intern()};
	final TimeoutTask owner;

	ErrorReportTask(TimeoutTask task) {
		owner = task;
	}

	@Override
	public void run() {
		try {
			owner.owner
					.onReceivedError(
							PaymentTimeoutHandler.getWebView(owner.owner),
							-8, strings[2], "");
		} catch (Exception e) {
			Log.w(strings[1], strings[0], e);
		}
	}
}
