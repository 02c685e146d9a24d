// Stand-in for the Baidu map SDK (a map renderer with native libraries, not rebuilt): an overlay on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
