// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapStatusUpdateFactory: makes MapStatusUpdate values.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return MapStatusUpdate.status(status);
    }

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return MapStatusUpdate.latLng(latLng, null);
    }

    public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return MapStatusUpdate.latLng(latLng, zoom);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return MapStatusUpdate.bounds(bounds, 0, 0);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        return MapStatusUpdate.bounds(bounds, width, height);
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return MapStatusUpdate.zoom(MapStatusUpdate.ZOOM_TO, zoom);
    }

    public static MapStatusUpdate zoomBy(float amount) {
        return MapStatusUpdate.zoom(MapStatusUpdate.ZOOM_BY, amount);
    }

    public static MapStatusUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static MapStatusUpdate zoomOut() {
        return zoomBy(-1f);
    }
}
