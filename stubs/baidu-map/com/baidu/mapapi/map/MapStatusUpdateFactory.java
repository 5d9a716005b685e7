// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapStatusUpdateFactory: makes MapStatusUpdate values.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Only newLatLng, newLatLngBounds and zoomTo exist here; the SDK factory also has zoomIn, zoomOut
 * and newLatLngZoom.
 */
public final class MapStatusUpdateFactory {

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return MapStatusUpdate.latLng(latLng);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return MapStatusUpdate.bounds(bounds);
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return MapStatusUpdate.zoom(zoom);
    }
}
