package ch.zvv.nachtzuschlag;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import ch.zvv.nachtzuschlag.activities.SplashActivity;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.beans.Locations;
import ch.zvv.nachtzuschlag.beans.Metadata;
import ch.zvv.nachtzuschlag.utils.BitmapStorage;
import ch.zvv.nachtzuschlag.utils.DataParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the preferences and of the couponing data: metadata, locations and
 * coupons. It starts the data load and keeps the splash screen that the load routes from.
 */
public class MobileCouponModule {

	private static MobileCouponModule instance;

	/** True while a main screen is in the foreground. */
	public boolean mainStarted;

	private boolean splashActivityStarted;
	private SplashActivity splashActivity;
	private Context context;
	private Preferences preferences;

	private Metadata metadata;
	private Locations locations;
	private Coupons coupons;

	private BitmapStorage imageLoader;
	private final List<Observer> observers = new ArrayList<Observer>();

	public static synchronized MobileCouponModule getInstance() {
		if (instance == null) {
			instance = new MobileCouponModule();
		}
		return instance;
	}

	/**
	 * Keeps the splash screen for the routing after the data load, and reads the preferences
	 * through it.
	 */
	public void init(SplashActivity splash) {
		splashActivity = splash;
		context = splash;
		preferences = new Preferences(splash.getApplicationContext());
	}

	public void setSplashActivityStarted(boolean started) {
		splashActivityStarted = started;
	}

	/**
	 * The splash screen while it waits for the data load, otherwise null.
	 */
	SplashActivity getStartedSplashActivity() {
		return splashActivityStarted ? splashActivity : null;
	}

	/**
	 * Built from the application context when init has not run, e.g. in a receiver's process.
	 */
	public synchronized Preferences getPreferences() {
		if (preferences == null) {
			preferences = new Preferences(MobileCouponApplication.getContext());
		}
		return preferences;
	}

	private Context getContext() {
		return context != null ? context : MobileCouponApplication.getContext();
	}

	/**
	 * Reads the offline copies that the last load wrote (metadata, locations, coupons) in the
	 * background, so the screens have data before the new load ends.
	 */
	public void parseDataAsyncTask() {
		final File dir = getContext().getDir(Preferences.APP_DIR, Context.MODE_PRIVATE);
		new AsyncTask<Void, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(Void... params) {
				return new Object[] {
						DataParser.parseMetadata(DataParser.readFile(new File(dir, Preferences.XML_FILE_METADATA))),
						DataParser.parseLocation(DataParser.readFile(new File(dir, Preferences.XML_FILE_LOCATIONS))),
						DataParser.parseCoupons(DataParser.readFile(new File(dir, Preferences.XML_FILE_COUPONS))) };
			}

			@Override
			protected void onPostExecute(Object[] result) {
				if (result[0] != null) {
					setMetadata((Metadata) result[0]);
				}
				if (result[1] != null) {
					setLocations((Locations) result[1]);
				}
				if (result[2] != null) {
					setCoupons(((Coupons) result[2]).getRawList());
				}
			}
		}.execute();
	}

	/**
	 * Loads the couponing data. Without a couponing app token the app registers first, and the
	 * registration starts the load.
	 */
	public void loadData() {
		if (Preferences.KEY_IS_ABSENT.equals(getPreferences().getAppToken())) {
			DataLoader.getTokenAsync(getContext());
		} else {
			DataLoader.loadDataAsync(getContext());
		}
	}

	/**
	 * Drops the cached data and the singleton; the next getInstance starts afresh.
	 */
	public void destroy() {
		metadata = null;
		locations = null;
		coupons = null;
		observers.clear();
		splashActivity = null;
		synchronized (MobileCouponModule.class) {
			instance = null;
		}
	}

	public Metadata getMetadata() {
		return metadata;
	}

	/**
	 * Copies the vendor and region choices from the preferences onto the new metadata.
	 */
	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
		if (metadata != null) {
			metadata.updateData();
		}
	}

	public Locations getLocations() {
		return locations;
	}

	public void setLocations(Locations locations) {
		this.locations = locations;
	}

	public Coupons getCoupons() {
		return coupons;
	}

	/**
	 * Wraps the list (null too) and links each coupon to its licence holder.
	 */
	public void setCoupons(List<Coupon> list) {
		Coupons newCoupons = new Coupons();
		newCoupons.setAllCoupons(list);
		newCoupons.updateCouponsLicenceHolder(metadata);
		coupons = newCoupons;
	}

	public synchronized BitmapStorage getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new BitmapStorage();
		}
		return imageLoader;
	}

	public void registerObserver(Observer observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void removeObserver(Observer observer) {
		observers.remove(observer);
	}

	/**
	 * Tells every observer, after the current message, so that a caller inside a list's getView
	 * does not rebuild that list under itself.
	 */
	public void updateData() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (Observer observer : new ArrayList<Observer>(observers)) {
					observer.updateData();
				}
			}
		});
	}
}
