package ch.zvv.nachtzuschlag.utils;

import android.app.Activity;
import android.widget.Toast;

public class AlertUtils {

	/**
	 * Shows the message as a long toast. Call it on the UI thread.
	 */
	public static void notify(Activity activity, int stringRes) {
		Toast.makeText(activity, stringRes, Toast.LENGTH_LONG).show();
	}
}
