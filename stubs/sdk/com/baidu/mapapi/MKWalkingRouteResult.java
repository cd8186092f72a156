// Stand-in for the map SDK's MKWalkingRouteResult (map SDK not available): never produced, only named by MKSearchListener.
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
