// Stand-in for the Baidu map SDK (a map renderer with native libraries, not rebuilt): a change of the map status.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
