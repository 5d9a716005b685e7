// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Polyline: a line through points on the map (values kept, not drawn).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {

    List<LatLng> points;

    Polyline() {
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
