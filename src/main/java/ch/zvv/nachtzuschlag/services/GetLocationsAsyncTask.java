/*
 * Downloads the location list with the stored app token and backs up the raw XML to locations.xml
 * in coupons_dir. It then parses the list and drops locations that fail isValid, unless they are
 * named ZVVApp or External. The filtered result, or null, is handed to MobileCouponModule on the
 * main thread, and DataLoader's locations flag is raised.
 */
package ch.zvv.nachtzuschlag.services;

import android.content.Context;
import android.os.AsyncTask;

import ch.zvv.nachtzuschlag.DataLoader;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.beans.Locations;
import ch.zvv.nachtzuschlag.utils.DataParser;

import com.miravel.api.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class GetLocationsAsyncTask extends AsyncTask<AsyncTaskParams, Void, Locations> {

	private Context context;
	private final Logger log = Logger.getLogger(GetLocationsAsyncTask.class);

	@Override
	protected Locations doInBackground(AsyncTaskParams... params) {
		context = params[0].context;
		Locations result = null;

		String appToken = MobileCouponModule.getInstance().getPreferences().getAppToken();
		String requestUrl = RequestFields.URL + "getLocations";
		String response = DataLoader.httpGetRequest(requestUrl, appToken);

		log.info("GetLocationsAsyncTask: App token present: " + (appToken != null));
		if (appToken.equalsIgnoreCase("Key is absent") || StringUtils.isEmpty(appToken)
				|| StringUtils.isEmpty(response)) {
			return null;
		}
		
		if (response != null) {
			// Unlike the coupons, the backup is written before parsing, so a response that cannot
			// be parsed is saved too.
			saveLocationsBackup(response);
		}
		
		result = DataParser.parseLocation(response);
		try {
		// A null result or a null list becomes an empty list, so the loop runs with nothing to
		// remove.
		List<Location> locations = result == null ? 
				new ArrayList<Location>() : 
				result.getList() == null ? new ArrayList<Location>() : result.getList();
		List<Location> locationsToRemove = new ArrayList<Location>();
		
		// Invalid locations are collected first and removed afterwards, so the list is not changed
		// while it is being iterated.
		for (Location loc : locations) {
			if (!loc.isValid() && !"ZVVApp".equals(loc.getName()) && !"External".equals(loc.getName())) {
				locationsToRemove.add(loc);
			}
		}
		
		result.removeLocations(locationsToRemove);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(Locations result) {
		log.info("GetLocationsAsyncTask onPostExecute: Locations loaded: " + String.valueOf(result != null));
		MobileCouponModule.getInstance().setLocations(result);

		// Set even when result is null, so a failed fetch counts as finished.
		DataLoader.locationsLoaded = true;
		DataLoader.checkIfDataLoaded();
	}

	private void saveLocationsBackup(String locationsToSave) {
		File internalPath = context.getDir("coupons_dir", Context.MODE_PRIVATE);
		File file = new File(internalPath, "locations.xml");
		SaveToXMLFileAsynkTask saveTask = new SaveToXMLFileAsynkTask();
		SaveToXMLFileParams params = new SaveToXMLFileParams(file, locationsToSave);
		saveTask.execute(params);
	}

}
