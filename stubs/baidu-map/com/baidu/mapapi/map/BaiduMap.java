// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.BaiduMap: the map controller of a MapView. It keeps what is added
// and removed (overlays, the info window), the map status (centre, zoom) and the listeners, and calls the status-change
// listener (start/change/finish) when the status is set, animated or dragged, as the real map does: for setMapStatus and
// animateMapStatus the calls are posted to the main thread (finish after the animation time) and go to the listener
// registered when the status changed; a status equal to the current one reports nothing. Nothing is drawn.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /** Marker hit box (pixels) used when the MapView is tapped. */
    private static final int MARKER_HIT_SIZE = 48;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private InfoWindow infoWindow;
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12f);

    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int mapType) {
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update, 0);
    }

    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        changeStatus(update, Math.max(0, durationMs));
    }

    public Projection getProjection() {
        return new Projection(status, mapView.getWidth(), mapView.getHeight());
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.removed = true;
        }
        overlays.clear();
        hideInfoWindow();
    }

    /** Shows {@code window}, replacing the one shown before (one info window at a time). */
    public void showInfoWindow(InfoWindow window) {
        if (window == null) {
            return;
        }
        hideInfoWindow();
        infoWindow = window;
        mapView.showInfoView(window);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            infoWindow = null;
            mapView.removeInfoView();
        }
    }

    /** The info window shown now (a list of zero or one). */
    public List<InfoWindow> getAllInfoWindows() {
        List<InfoWindow> list = new ArrayList<InfoWindow>();
        if (infoWindow != null) {
            list.add(infoWindow);
        }
        return list;
    }

    /** Stand-in only: the overlays on the map now, in the order they were added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.removed = true;
    }

    // ---- called by MapView ----

    InfoWindow currentInfoWindow() {
        return infoWindow;
    }

    void dragStart() {
        OnMapStatusChangeListener l = statusListener;
        if (l != null) {
            l.onMapStatusChangeStart(getMapStatus());
        }
    }

    /** Moves the map by a finger drag of (dx, dy) pixels: the centre moves the opposite way. */
    void dragBy(float dx, float dy) {
        int w = mapView.getWidth();
        int h = mapView.getHeight();
        LatLng target = Projection.fromScreen(status, w, h, w / 2.0 - dx, h / 2.0 - dy);
        status = new MapStatus(target, status.zoom);
        mapView.positionInfoView();
        OnMapStatusChangeListener l = statusListener;
        if (l != null) {
            l.onMapStatusChange(getMapStatus());
        }
    }

    void dragEnd() {
        OnMapStatusChangeListener l = statusListener;
        if (l != null) {
            l.onMapStatusChangeFinish(getMapStatus());
        }
    }

    /** A tap (no drag) at (x, y) on the MapView: a marker click. */
    void tapAt(float x, float y) {
        Marker hit = markerAt(x, y);
        OnMarkerClickListener markerListener = markerClickListener;
        if (hit != null && markerListener != null) {
            markerListener.onMarkerClick(hit);
        }
    }

    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            Point p = projection.toScreenLocation(marker.getPosition());
            float left = p.x - MARKER_HIT_SIZE * marker.anchorX;
            float top = p.y - MARKER_HIT_SIZE * marker.anchorY;
            if (x >= left && x <= left + MARKER_HIT_SIZE && y >= top && y <= top + MARKER_HIT_SIZE) {
                return marker;
            }
        }
        return null;
    }

    private void changeStatus(MapStatusUpdate update, int durationMs) {
        if (update == null) {
            return;
        }
        MapStatus next = update.apply(status, mapView.getWidth(), mapView.getHeight());
        if (next.sameAs(status)) {
            return;
        }
        status = next;
        mapView.positionInfoView();
        final OnMapStatusChangeListener l = statusListener;
        if (l == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onMapStatusChangeStart(getMapStatus());
                l.onMapStatusChange(getMapStatus());
            }
        });
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                l.onMapStatusChangeFinish(getMapStatus());
            }
        }, durationMs);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
