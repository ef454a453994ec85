package ch.zvv.nachtzuschlag.services;

import android.os.AsyncTask;

import ch.zvv.nachtzuschlag.DataLoader;
import ch.zvv.nachtzuschlag.MobileCouponModule;

/**
 * Posts user preferences as XML to the couponing service with the stored app token. Subclasses give
 * the attributes; their text ends inside the last attribute value, which this class closes. The
 * response is not used.
 */
public abstract class SetUserPreferencesAsyncTask extends AsyncTask<Void, Void, String> {

	@Override
	protected String doInBackground(Void... params) {
		String url = RequestFields.URL + RequestFields.SET_USER_PREFERENCES;
		return DataLoader.httpPostRequest(url, getTextForRequest(),
				MobileCouponModule.getInstance().getPreferences().getAppToken());
	}

	/**
	 * The attributes of the userPreferences element, each on its own line, the last one without
	 * its closing quote.
	 */
	protected abstract String getRequestParams();

	private String getTextForRequest() {
		return
				"<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n"+
						"<userPreferences  xmlns=\"http://www.vendor.example/IAppExtension/RSI\"\n"+
						"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"+
						"xsi:schemaLocation=\"http://www.vendor.example/IAppExtension/RSI Rsi.xsd\"\n"+
						getRequestParams()+"\" />";
	}
}
