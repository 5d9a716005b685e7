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
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;

    /** Marker hit box (pixels) used when the MapView is tapped. */
    private static final int MARKER_HIT_SIZE = 48;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private InfoWindow infoWindow;
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12f, 0f, 0f, null, null);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean loaded;

    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback loadedCallback;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public MapStatus getMapStatus() {
        int w = mapView.getWidth();
        int h = mapView.getHeight();
        LatLngBounds bound = new LatLngBounds.Builder()
                .include(Projection.fromScreen(status, w, h, 0, 0))
                .include(Projection.fromScreen(status, w, h, w, h))
                .build();
        return new MapStatus(status.target, status.zoom, status.rotate, status.overlook, status.targetScreen, bound);
    }

    public float getMaxZoomLevel() {
        return MapStatusUpdate.MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MapStatusUpdate.MIN_ZOOM;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update, 0);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update, 300);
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

    public List<Overlay> addOverlays(List<OverlayOptions> optionsList) {
        List<Overlay> added = new ArrayList<Overlay>();
        if (optionsList != null) {
            for (OverlayOptions options : optionsList) {
                Overlay overlay = addOverlay(options);
                if (overlay != null) {
                    added.add(overlay);
                }
            }
        }
        return added;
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

    /** Markers whose position lies inside {@code bounds}. */
    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> list = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && (bounds == null || bounds.contains(((Marker) overlay).getPosition()))) {
                list.add((Marker) overlay);
            }
        }
        return list;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.loadedCallback = callback;
        if (loaded && callback != null) {
            postLoaded();
        }
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.removed = true;
    }

    // ---- called by MapView ----

    void onAttached() {
        if (!loaded) {
            loaded = true;
            postLoaded();
        }
    }

    private void postLoaded() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = loadedCallback;
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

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
        double cx = status.targetScreen != null ? status.targetScreen.x : w / 2.0;
        double cy = status.targetScreen != null ? status.targetScreen.y : h / 2.0;
        LatLng target = Projection.fromScreen(status, w, h, cx - dx, cy - dy);
        status = new MapStatus(target, status.zoom, status.rotate, status.overlook, status.targetScreen, null);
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

    /** A tap (no drag) at (x, y) on the MapView: a marker click, else a map click. */
    void tapAt(float x, float y) {
        Marker hit = markerAt(x, y);
        OnMarkerClickListener markerListener = markerClickListener;
        if (hit != null && markerListener != null && markerListener.onMarkerClick(hit)) {
            return;
        }
        OnMapClickListener clickListener = mapClickListener;
        if (hit == null && clickListener != null) {
            clickListener.onMapClick(Projection.fromScreen(status, mapView.getWidth(), mapView.getHeight(), x, y));
        }
    }

    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (!(overlay instanceof Marker) || !overlay.visible) {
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

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
