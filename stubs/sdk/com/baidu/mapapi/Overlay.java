// Stand-in for the map SDK's overlay base (map renderer not available): a layer the plain MapView lists but does not draw.
package com.baidu.mapapi;

public abstract class Overlay {
}
