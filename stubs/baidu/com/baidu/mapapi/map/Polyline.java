// Stand-in for the Baidu map SDK (a map renderer with native libraries, not rebuilt): a line on the map, with the points and colours it was given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
    private final List<LatLng> points;
    private final List<Integer> colors;
    private final int width;

    Polyline(List<LatLng> points, List<Integer> colors, int width) {
        this.points = points;
        this.colors = colors;
        this.width = width;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getWidth() {
        return width;
    }
}
