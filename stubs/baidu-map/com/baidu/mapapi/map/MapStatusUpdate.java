// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapStatusUpdate: a change of map status, applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    static final int NEW_LATLNG = 1;
    static final int ZOOM_TO = 3;
    static final int NEW_BOUNDS = 5;

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final int kind;
    private LatLng target;
    private float zoom;
    private LatLngBounds bounds;

    MapStatusUpdate(int kind) {
        this.kind = kind;
    }

    static MapStatusUpdate latLng(LatLng target) {
        MapStatusUpdate u = new MapStatusUpdate(NEW_LATLNG);
        u.target = target;
        return u;
    }

    static MapStatusUpdate zoom(float zoom) {
        MapStatusUpdate u = new MapStatusUpdate(ZOOM_TO);
        u.zoom = zoom;
        return u;
    }

    static MapStatusUpdate bounds(LatLngBounds bounds) {
        MapStatusUpdate u = new MapStatusUpdate(NEW_BOUNDS);
        u.bounds = bounds;
        return u;
    }

    /** The status that results from applying this update to {@code cur} on a map view of the given size. */
    MapStatus apply(MapStatus cur, int viewWidth, int viewHeight) {
        LatLng t = cur.target;
        float z = cur.zoom;
        switch (kind) {
            case NEW_LATLNG:
                if (target != null) {
                    t = target;
                }
                break;
            case ZOOM_TO:
                z = zoom;
                break;
            case NEW_BOUNDS:
                if (bounds == null) {
                    return cur;
                }
                t = bounds.getCenter();
                // Zoom for bounds is this class's own estimate from metres per pixel: 18 minus its
                // base-2 log after a 15% margin, so 4 m/px gives 16, with 1080×1920 assumed while
                // the view is unmeasured.
                int w = viewWidth > 0 ? viewWidth : 1080;
                int h = viewHeight > 0 ? viewHeight : 1920;
                double cos = Math.max(0.01, Math.cos(Math.toRadians(t.latitude)));
                double latMetres = (bounds.northeast.latitude - bounds.southwest.latitude) * Projection.METRES_PER_DEGREE;
                double lonMetres = (bounds.northeast.longitude - bounds.southwest.longitude) * Projection.METRES_PER_DEGREE * cos;
                double mpp = Math.max(latMetres / h, lonMetres / w) * 1.15;
                z = mpp <= 0 ? MAX_ZOOM : (float) (18 - Math.log(mpp) / Math.log(2));
                break;
            default:
                break;
        }
        z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
        return new MapStatus(t, z);
    }
}
