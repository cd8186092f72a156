// Stand-in for the map SDK's location callback (map SDK not available).
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	/** location is null when no provider has a fix */
	void onLocationChanged(Location location);
}
