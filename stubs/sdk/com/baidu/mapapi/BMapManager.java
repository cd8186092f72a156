// Stand-in for the map SDK's manager (map SDK not available): no map service; it owns the location manager and starts it.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	final Context context;
	boolean started;
	private MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context;
	}

	/** The stand-in has no service to check the key with. */
	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = new MKLocationManager(this);
		}
		return locationManager;
	}

	/** Starts location: each listener already registered gets the current fix, and later fixes. */
	public boolean start() {
		started = true;
		if (locationManager != null) {
			locationManager.start();
		}
		return true;
	}

	public void destroy() {
		started = false;
		if (locationManager != null) {
			locationManager.stop();
		}
	}
}
