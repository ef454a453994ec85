package ch.zvv.nachtzuschlag;

import android.content.Context;
import android.util.Log;

import ch.zvv.nachtzuschlag.activities.SplashActivity;
import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.beans.Metadata;
import ch.zvv.nachtzuschlag.services.AsyncTaskParams;
import ch.zvv.nachtzuschlag.services.GetAppTokenAsyncTask;
import ch.zvv.nachtzuschlag.services.GetCouponsListAsyncTask;
import ch.zvv.nachtzuschlag.services.GetLocationsAsyncTask;
import ch.zvv.nachtzuschlag.services.GetMetaDataAsyncTask;
import ch.zvv.nachtzuschlag.services.RequestFields;
import ch.zvv.nachtzuschlag.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the XML couponing service and tracks the three loads (metadata, locations, coupons).
 * When all three have ended, it finishes the data, tells the screens and, while the splash screen
 * waits, routes from it.
 */
public class DataLoader {

	private static final String LOG_TAG = "DataLoader";
	private static final int TIMEOUT = 30000;

	public static boolean metadataLoaded = false;
	public static boolean locationsLoaded = false;
	public static boolean couponsLoaded = false;

	private static OnCompletedListener onCompletedListener;

	public interface OnCompletedListener {
		void onDataLoaded();
	}

	public static void setOnCompletedListener(OnCompletedListener listener) {
		onCompletedListener = listener;
	}

	/**
	 * Registers the app with the couponing service; the registration then starts the data load.
	 * The context must be an Activity.
	 */
	public static void getTokenAsync(Context context) {
		new GetAppTokenAsyncTask().execute(new AsyncTaskParams(context));
	}

	public static void loadDataAsync(Context context) {
		metadataLoaded = false;
		locationsLoaded = false;
		couponsLoaded = false;
		new GetMetaDataAsyncTask().execute(new AsyncTaskParams(context));
		new GetLocationsAsyncTask().execute(new AsyncTaskParams(context));
		new GetCouponsListAsyncTask().execute(new AsyncTaskParams(context));
	}

	/**
	 * Called after each load ends. Once all three have ended: links the data, tells the module's
	 * observers and the listener, and routes the waiting splash screen.
	 */
	public static void checkIfDataLoaded() {
		if (!(metadataLoaded && locationsLoaded && couponsLoaded)) {
			return;
		}
		MobileCouponModule module = MobileCouponModule.getInstance();
		Metadata metadata = module.getMetadata();
		Coupons coupons = module.getCoupons();
		if (metadata != null) {
			metadata.updateData();
		}
		if (coupons != null) {
			coupons.updateCouponsLicenceHolder(metadata);
			coupons.refreshCoupons();
		}
		module.updateData();
		if (onCompletedListener != null) {
			onCompletedListener.onDataLoaded();
		}
		SplashActivity splash = module.getStartedSplashActivity();
		if (splash != null) {
			route(splash, module.getPreferences(), metadata);
		}
	}

	/**
	 * Not activated: activation (behind the terms page); activated: account information until the
	 * registration is completed; then the main screen, when there is data to show.
	 */
	private static void route(SplashActivity splash, Preferences preferences, Metadata metadata) {
		if (!preferences.isActivated()) {
			splash.startActivationActivity();
		} else if (!preferences.isRegistrationCompleted()) {
			splash.startAccountInformationActivity();
		} else if (metadata == null && MobileCouponApplication.getMetadata() == null) {
			splash.dataLoadFailed();
		} else {
			splash.startMainActivity();
		}
	}

	/**
	 * Returns the body, or null when the request fails. An empty token sends no token header.
	 */
	public static String httpGetRequest(String url, String appToken) {
		return request("GET", url, null, appToken);
	}

	/**
	 * Posts the XML body as it is. Returns the response body, or null when the request fails.
	 */
	public static String httpPostRequest(String url, String body, String appToken) {
		return request("POST", url, body, appToken);
	}

	private static String request(String method, String url, String body, String appToken) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(method);
			if (appToken != null && appToken.length() > 0) {
				connection.setRequestProperty(RequestFields.HEADER_X_COUPON_TOKEN, appToken);
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() >= 400) {
				Log.w(LOG_TAG, method + " " + url + " answered " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			Utils.copy(in, bytes);
			in.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			Log.w(LOG_TAG, method + " " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
