/*
 * Fetches metadata with the stored app token, parses it and saves the raw XML as metadata.xml in
 * coupons_dir. The parsed result, or null, goes to MobileCouponModule on the main thread, and
 * DataLoader's metadata flag is raised.
 */
package ch.zvv.nachtzuschlag.services;

import android.content.Context;
import android.os.AsyncTask;

import ch.zvv.nachtzuschlag.DataLoader;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.beans.Metadata;
import ch.zvv.nachtzuschlag.utils.DataParser;

import com.miravel.api.util.StringUtils;

import java.io.File;

import org.apache.log4j.Logger;

public class GetMetaDataAsyncTask extends AsyncTask<AsyncTaskParams, Void, Metadata> {

	private Context context;

	private final Logger log = Logger.getLogger(GetMetaDataAsyncTask.class);

	@Override
	protected Metadata doInBackground(AsyncTaskParams... params) {
		context = params[0].context;
		Metadata result = null;

		String requestUrl = RequestFields.URL + "getMetaData";

		String appToken = MobileCouponModule.getInstance().getPreferences().getAppToken();
		String response = DataLoader.httpGetRequest(requestUrl, appToken);

		log.info("GetMetaDataAsyncTask: App token present: " + (appToken != null));
		// A missing token, the "Key is absent" marker or an empty response ends the task with null
		// and no backup.
		if (appToken.equalsIgnoreCase("Key is absent") || StringUtils.isEmpty(appToken)
				|| StringUtils.isEmpty(response)) {
			return null;
		}

		result = DataParser.parseMetadata(response);

		// Saved whether or not parsing succeeded, so the backup can hold a response that parsed to
		// null.
		if (response != null) {
			saveMetadataBackup(response);
		}

		return result;
	}

	@Override
	protected void onPostExecute(Metadata result) {
		log.info("GetMetaDataAsyncTask onPostExecute: Metadata loaded: " + String.valueOf(result != null));
		MobileCouponModule.getInstance().setMetadata(result);

		// Set on failure too, so a failed fetch still counts as finished for checkIfDataLoaded.
		DataLoader.metadataLoaded = true;
		DataLoader.checkIfDataLoaded();
	}

	private void saveMetadataBackup(String metadataToSave) {
		File internalPath = context.getDir("coupons_dir", Context.MODE_PRIVATE);
		File file = new File(internalPath, "metadata.xml");
		SaveToXMLFileAsynkTask saveTask = new SaveToXMLFileAsynkTask();
		SaveToXMLFileParams params = new SaveToXMLFileParams(file, metadataToSave);
		saveTask.execute(params);
	}
}
