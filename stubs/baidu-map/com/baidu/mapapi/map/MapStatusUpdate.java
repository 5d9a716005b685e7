// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapStatusUpdate: a change of map status, applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    static final int NEW_STATUS = 0;
    static final int NEW_LATLNG = 1;
    static final int NEW_LATLNG_ZOOM = 2;
    static final int ZOOM_TO = 3;
    static final int ZOOM_BY = 4;
    static final int NEW_BOUNDS = 5;

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final int kind;
    private MapStatus status;
    private LatLng target;
    private float zoom;
    private LatLngBounds bounds;
    private int width;
    private int height;

    MapStatusUpdate(int kind) {
        this.kind = kind;
    }

    static MapStatusUpdate status(MapStatus status) {
        MapStatusUpdate u = new MapStatusUpdate(NEW_STATUS);
        u.status = status;
        return u;
    }

    static MapStatusUpdate latLng(LatLng target, Float zoom) {
        MapStatusUpdate u = new MapStatusUpdate(zoom == null ? NEW_LATLNG : NEW_LATLNG_ZOOM);
        u.target = target;
        u.zoom = zoom == null ? 0f : zoom;
        return u;
    }

    static MapStatusUpdate zoom(int kind, float zoom) {
        MapStatusUpdate u = new MapStatusUpdate(kind);
        u.zoom = zoom;
        return u;
    }

    static MapStatusUpdate bounds(LatLngBounds bounds, int width, int height) {
        MapStatusUpdate u = new MapStatusUpdate(NEW_BOUNDS);
        u.bounds = bounds;
        u.width = width;
        u.height = height;
        return u;
    }

    /** The status that results from applying this update to {@code cur} on a map view of the given size. */
    MapStatus apply(MapStatus cur, int viewWidth, int viewHeight) {
        LatLng t = cur.target;
        float z = cur.zoom;
        float rotate = cur.rotate;
        float overlook = cur.overlook;
        switch (kind) {
            case NEW_STATUS:
                if (status == null) {
                    return cur;
                }
                if (status.target != null) {
                    t = status.target;
                }
                z = status.zoom;
                rotate = status.rotate;
                overlook = status.overlook;
                break;
            case NEW_LATLNG:
                if (target != null) {
                    t = target;
                }
                break;
            case NEW_LATLNG_ZOOM:
                if (target != null) {
                    t = target;
                }
                z = zoom;
                break;
            case ZOOM_TO:
                z = zoom;
                break;
            case ZOOM_BY:
                z = cur.zoom + zoom;
                break;
            case NEW_BOUNDS:
                if (bounds == null) {
                    return cur;
                }
                t = bounds.getCenter();
                int w = width > 0 ? width : (viewWidth > 0 ? viewWidth : 1080);
                int h = height > 0 ? height : (viewHeight > 0 ? viewHeight : 1920);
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
        return new MapStatus(t, z, rotate, overlook, cur.targetScreen, null);
    }
}
