/*
 * Fetches the coupon list with the stored app token and parses it. When parsing succeeds, it
 * writes the raw XML to coupons.xml in the private coupons_dir through a separate save task. On
 * the main thread the result, or null, goes to MobileCouponModule, DataLoader's coupons flag is
 * raised so it can check whether all data has arrived, and an optional Messenger is sent
 * REFRESHED.
 */
package ch.zvv.nachtzuschlag.services;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import ch.zvv.nachtzuschlag.DataLoader;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.fragments.TabTicketsFragment;
import ch.zvv.nachtzuschlag.utils.DataParser;

import com.miravel.api.util.StringUtils;

import java.io.File;

import org.apache.log4j.Logger;

public class GetCouponsListAsyncTask extends AsyncTask<AsyncTaskParams, Void, Coupons> {

	private Context context;
	private Messenger handler;

	private final Logger log = Logger.getLogger(GetCouponsListAsyncTask.class);

	@Override
	protected Coupons doInBackground(AsyncTaskParams... params) {
		context = params[0].context;
		Coupons coupons = null;

		String appToken = MobileCouponModule.getInstance().getPreferences().getAppToken();
		String requestUrl = RequestFields.URL + "getCoupons";
		// The request is sent before the token is checked.
		String response = DataLoader.httpGetRequest(requestUrl, appToken);

		log.info("GetCouponsListAsyncTask: App token present: " + (appToken != null));
		// The "Key is absent" marker counts as a missing token; an empty response also gives null.
		if (appToken.equalsIgnoreCase("Key is absent") || StringUtils.isEmpty(appToken)
				|| StringUtils.isEmpty(response)) {
			return null;
		}
		coupons = DataParser.parseCoupons(response);
		if (coupons != null) {
			try {
				// The backup runs in its own task; if starting it fails, the error is printed and
				// the parsed coupons are still returned.
				saveCouponsBackup(response);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return coupons;
	}

	@Override
	protected void onPostExecute(Coupons coupons) {
		log.info("GetCouponsListAsyncTask onPostExecute: Coupons loaded: " + String.valueOf(coupons != null));
		// Null is stored when loading failed, so earlier coupons are replaced rather than kept.
		MobileCouponModule.getInstance().setCoupons(coupons == null ? null : coupons.getRawList());

		// The flag is set even on failure, so a failed fetch still counts as finished for
		// checkIfDataLoaded.
		DataLoader.couponsLoaded = true;
		DataLoader.checkIfDataLoaded();

		if (handler != null) {
			Message msg = Message.obtain();
			// Signals that the coupons have been downloaded
			msg.what = TabTicketsFragment.REFRESHED;
			try {
				handler.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	private void saveCouponsBackup(String couponsToSave) {
		File internalPath = context.getDir("coupons_dir", Context.MODE_PRIVATE);
		File file = new File(internalPath, "coupons.xml");
		SaveToXMLFileAsynkTask saveTask = new SaveToXMLFileAsynkTask();
		SaveToXMLFileParams params = new SaveToXMLFileParams(file, couponsToSave);
		saveTask.execute(params);
	}

	/**
	 * Must be set before the task finishes; without a handler, the REFRESHED message is not sent.
	 */
	public void setHandler(Messenger handler) {
		this.handler = handler;
	}
}
