// Stand-in for the map SDK's location service (map SDK not available): the fix is the host LocationManager's last known location, and each later fix of an enabled host provider.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	/** the SDK's provider numbers: 0 GPS, 1 network */
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final BMapManager manager;
	private final boolean[] enabled = { true, true };
	final List<LocationListener> listeners = new ArrayList<LocationListener>();
	/** passes the host's later fixes on while the manager runs */
	private final android.location.LocationListener host = new android.location.LocationListener() {
		public void onLocationChanged(Location location) {
			for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
				l.onLocationChanged(location);
			}
		}
	};

	MKLocationManager(BMapManager manager) {
		this.manager = manager;
	}

	public void enableProvider(int provider) {
		enabled[provider] = true;
	}

	public void disableProvider(int provider) {
		enabled[provider] = false;
	}

	/** The listener gets the fix on the main thread once the manager has started. */
	public void requestLocationUpdates(LocationListener listener) {
		listeners.add(listener);
		if (manager.started) {
			deliver(listener);
		}
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	/** Listens to the host's enabled providers and gives each listener the current fix. */
	void start() {
		for (int i = 0; i < PROVIDERS.length; i++) {
			try {
				if (enabled[i]) {
					host().requestLocationUpdates(PROVIDERS[i], 0, 0, host, Looper.getMainLooper());
				}
			} catch (RuntimeException e) {
				// no such provider, or no location permission: it gives no fixes
			}
		}
		for (LocationListener l : listeners) {
			deliver(l);
		}
	}

	void stop() {
		listeners.clear();
		host().removeUpdates(host);
	}

	private LocationManager host() {
		return (LocationManager) manager.context.getSystemService(Context.LOCATION_SERVICE);
	}

	void deliver(final LocationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (manager.started && listeners.contains(listener)) {
					listener.onLocationChanged(lastFix());
				}
			}
		});
	}

	/** The newest last known location of the enabled providers, or null. */
	private Location lastFix() {
		LocationManager host = host();
		Location best = null;
		for (int i = 0; i < PROVIDERS.length; i++) {
			if (!enabled[i]) {
				continue;
			}
			try {
				Location l = host.getLastKnownLocation(PROVIDERS[i]);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// no location permission: this provider has no fix
			}
		}
		return best;
	}
}
