// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Projection: converts between screen points on the MapView and
// LatLng through the map's current status (centre at the view's centre; 2^(18-zoom) metres per pixel; no rotation).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    static final double METRES_PER_DEGREE = 111320.0;

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        if (point == null) {
            return null;
        }
        return fromScreen(status, width, height, point.x, point.y);
    }

    public Point toScreenLocation(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        // The screen offset is a flat scale of degrees, with longitude shrunk by the cosine of the
        // centre's latitude (never below 0.01), unlike the SDK, which projects through Mercator
        // coordinates, so points far from the centre land away from where the SDK would put them.
        double mpp = metresPerPixel(status.zoom);
        double cos = Math.max(0.01, Math.cos(Math.toRadians(status.target.latitude)));
        double x = width / 2.0 + (latLng.longitude - status.target.longitude) * METRES_PER_DEGREE * cos / mpp;
        double y = height / 2.0 - (latLng.latitude - status.target.latitude) * METRES_PER_DEGREE / mpp;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    static LatLng fromScreen(MapStatus status, int width, int height, double x, double y) {
        double mpp = metresPerPixel(status.zoom);
        double lat = status.target.latitude - (y - height / 2.0) * mpp / METRES_PER_DEGREE;
        double cos = Math.max(0.01, Math.cos(Math.toRadians(status.target.latitude)));
        double lon = status.target.longitude + (x - width / 2.0) * mpp / (METRES_PER_DEGREE * cos);
        return new LatLng(lat, lon);
    }

    static double metresPerPixel(float zoom) {
        return Math.pow(2, 18 - zoom);
    }
}
