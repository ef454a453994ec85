/*
 * Fetches the user's preferences with the stored app token on a background thread. On the main
 * thread, a non-null result is stored in the preferences. GetAppTokenAsyncTask starts this task
 * after it saves a new token.
 */
package ch.zvv.nachtzuschlag.services;

import android.content.Context;
import android.os.AsyncTask;

import ch.zvv.nachtzuschlag.DataLoader;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.beans.UserPreferences;
import ch.zvv.nachtzuschlag.utils.DataParser;

import com.miravel.api.util.StringUtils;

import org.apache.log4j.Logger;

public class GetUserPreferencesAsyncTask extends AsyncTask<Context, Void, UserPreferences> {

	private final Logger log = Logger.getLogger(GetUserPreferencesAsyncTask.class);

	@Override
	protected UserPreferences doInBackground(Context... params) {
		Context context = params[0];
		UserPreferences preferences = null;

		String appToken = MobileCouponModule.getInstance().getPreferences().getAppToken();

		log.info("GetUserPreferencesAsyncTask: App token present: " + (appToken != null));
		// Unlike the data tasks, this checks the token before any request, so a missing token or
		// the "Key is absent" marker means no network call.
		if (appToken.equalsIgnoreCase("Key is absent") || StringUtils.isEmpty(appToken)) {
			return null;
		}

		String requestUrl = RequestFields.URL + "getUserPreferences";
		String response = DataLoader.httpGetRequest(requestUrl, appToken);
		preferences = DataParser.parseUserPreferences(response);

		return preferences;
	}

	@Override
	protected void onPostExecute(UserPreferences result) {
		log.info("GetUserPreferencesAsyncTask onPostExecute: User preferences loaded: " + String.valueOf(result != null));
		// A failed fetch leaves the stored user preferences unchanged.
		if (result != null) {
			MobileCouponModule.getInstance().getPreferences().setUserPreferences(result);
		}
	}

}
