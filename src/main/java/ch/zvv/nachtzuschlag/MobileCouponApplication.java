package ch.zvv.nachtzuschlag;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import ch.zvv.nachtzuschlag.beans.Metadata;
import ch.zvv.nachtzuschlag.utils.DataParser;
import ch.zvv.nachtzuschlag.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The application class named in the manifest. It keeps the application context for the module and
 * the preferences, and carries the small debug log helpers the screens call.
 */
public class MobileCouponApplication extends Application {

	private static final String LOG_TAG = "MobileCouponApplication";

	private static Context context;

	/** Number of screens of this app between onResume and onPause. */
	private static int resumedActivities = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * The same instance as the module's.
	 */
	public static Preferences getPreferences() {
		return MobileCouponModule.getInstance().getPreferences();
	}

	/**
	 * The metadata of the last offline copy (metadata.xml in the app dir), for screens that run
	 * while the module holds none. Returns null when there is no readable copy.
	 */
	public static Metadata getMetadata() {
		File file = new File(context.getDir(Preferences.APP_DIR, Context.MODE_PRIVATE), Preferences.XML_FILE_METADATA);
		return DataParser.parseMetadata(DataParser.readFile(file));
	}

	public static void activityResumed() {
		resumedActivities++;
	}

	public static void activityPaused() {
		resumedActivities--;
	}

	/**
	 * Empties the device log, so that writeLogcat later holds only what one screen logged.
	 */
	public static void clearLogcat() {
		try {
			Runtime.getRuntime().exec(new String[] { "logcat", "-c" });
		} catch (IOException e) {
			Log.d(LOG_TAG, "logcat not available: " + e.getMessage());
		}
	}

	/**
	 * Writes the device log to logcat_&lt;tag&gt;.txt in the app's files dir.
	 */
	public static void writeLogcat(String tag) {
		if (context == null) {
			return;
		}
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d" });
			InputStream in = process.getInputStream();
			OutputStream out = new FileOutputStream(new File(context.getFilesDir(), "logcat_" + tag + ".txt"));
			Utils.copy(in, out);
			out.close();
			in.close();
		} catch (IOException e) {
			Log.d(LOG_TAG, "logcat not available: " + e.getMessage());
		}
	}
}
