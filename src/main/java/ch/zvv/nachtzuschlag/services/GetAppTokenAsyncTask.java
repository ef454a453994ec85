/*
 * Registers the application with the coupon server to get an app token, which is read from the
 * appToken attribute of the XML response. The request runs on a background thread and is tried up
 * to thirty times. On success onPostExecute saves the token, starts the data load and launches
 * GetUserPreferencesAsyncTask. On failure it shows a toast, finishes the activity and throws.
 * updateToNewVersion starts a fresh task rather than running this instance.
 */
package ch.zvv.nachtzuschlag.services;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import ch.zvv.nachtzuschlag.DataLoader;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetAppTokenAsyncTask extends AsyncTask<AsyncTaskParams, Void, String> {

	private Context context;
	private static final int RETRY_COUNT = 30;

	private final Logger log = Logger.getLogger(GetAppTokenAsyncTask.class);

	/**
	 * The context must be an Activity, because a failed registration casts it to one and finishes
	 * it.
	 */
	public void updateToNewVersion(Context _context) {
		GetAppTokenAsyncTask task = new GetAppTokenAsyncTask();
		AsyncTaskParams params = new AsyncTaskParams(_context);
		task.execute(params);
	}

	@Override
	protected String doInBackground(AsyncTaskParams... params) {
		String responseBody = null;
		context = params[0].context;
		String requestUrl = getRegisterApplicationRequestText(null);
		log.info("Couponing AppToken Request sent");
		String appToken = null;
		// An attempt with no body, or with a null or empty token, moves straight on to the next;
		// there is no delay between the thirty tries.
		for (int i = 0; i < RETRY_COUNT; i++) {
			responseBody = DataLoader.httpGetRequest(requestUrl, "");
			if (responseBody != null) {
				log.info("Couponing AppToken Response received");
				Reader inputDataReader = new StringReader(responseBody);
				appToken = getAppToken(inputDataReader);
				if (appToken != null && !appToken.equals("")) {
					return appToken;
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String appToken) {
		if (appToken == null) {
			Toast.makeText(context, context.getResources().getString(R.string.could_not_register_application),
					Toast.LENGTH_LONG).show();
			((Activity) context).finish();
			// The throw comes after the toast and finish() calls, so it leaves onPostExecute on
			// the main thread.
			throw new RuntimeException("Could not register app and get AppToken");
		}

		MobileCouponModule.getInstance().getPreferences().saveAppToken(appToken);
		// The token must be saved first, because the data tasks read it from preferences.
		DataLoader.loadDataAsync(context);
		log.info("Couponing AppToken onPostExecute: App token saved");

		GetUserPreferencesAsyncTask task = new GetUserPreferencesAsyncTask();
		task.execute(context);
	}

	private String getAppToken(Reader inputDataReader) {
		if (inputDataReader == null) {
			return null;
		}
		// Starts empty, so a document with no start tag yields an empty string, which
		// doInBackground counts as a failed attempt.
		String appToken = "";
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(inputDataReader);
			int eventType = parser.getEventType();
			while (true) {
				switch (eventType) {
				case XmlPullParser.END_DOCUMENT:
					return appToken;

				case XmlPullParser.START_TAG:
					// The value of the last start tag wins, even when it has no such attribute
					appToken = parser.getAttributeValue(null, "appToken");
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException exception) {
			exception.printStackTrace();
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		// A parse or read error yields null, which also counts as a failed attempt.
		return null;
	}

	/**
	 * A null or empty lang falls back to Preferences, and doInBackground always passes null. The
	 * device id is the phone value and the auth GUID joined by a URL-encoded pipe (%7C).
	 */
	private String getRegisterApplicationRequestText(String lang) {
		if (lang == null || lang.equals("")) {
			lang = Preferences.getLanguage();
		}
		return RequestFields.URL + "registerApplication?appId=" + RequestFields.APP_ID
				+ "&vendorDeviceId="
				+ MobileCouponModule.getInstance().getPreferences().getPhone() + "%7C"
				+ MobileCouponModule.getInstance().getPreferences().getAuthGuid() + "&language=" + lang;
	}

}
