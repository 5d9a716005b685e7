// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Marker: an icon at a position on the map (values kept, not drawn).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    LatLng position;
    BitmapDescriptor icon;
    float anchorX = 0.5f;
    float anchorY = 1.0f;

    Marker() {
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("marker's position can not be null");
        }
        this.position = position;
    }

    public void setRotate(float rotate) {
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
