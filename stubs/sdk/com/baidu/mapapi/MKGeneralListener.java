// Stand-in for the map SDK's service-state callback (map SDK not available; the stand-in never reports a failure).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
