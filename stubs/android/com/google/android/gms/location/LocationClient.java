// Stand-in for Google Play services' com.google.android.gms.location.LocationClient (removed from every
// served version). It connects at once, reports the connection on the main thread, and hands on the
// device's last known location from LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean connected;
	private boolean connecting;

	public LocationClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener connectionFailedListener) {
		this.context = context;
		this.callbacks = callbacks;
	}

	/** Connects; onConnected follows on the main thread. Does nothing while connected or connecting. */
	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				connected = true;
				callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** The newest last known location of the device's providers, or null when none is known. */
	public Location getLastLocation() {
		if (!connected) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			Location location;
			try {
				location = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				continue;
			}
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}
}
