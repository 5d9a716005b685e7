// Stand-in for Baidu's route-overlay sample com.baidu.mapapi.overlayutil.DrivingRouteOverlay (the variant with
// getNodeMarker()): draws a DrivingRouteLine as one line through all its steps' way points, a node marker at the start of
// each step, and start/end markers. Subclasses choose the icons and the line colour.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {

    private static final int DEFAULT_LINE_COLOR = 0xB2004EFF;

    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine routeLine) {
        mRouteLine = routeLine;
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (mRouteLine == null) {
            return options;
        }
        List<LatLng> linePoints = new ArrayList<LatLng>();
        List<DrivingRouteLine.DrivingStep> steps = mRouteLine.getAllStep();
        BitmapDescriptor nodeIcon = getNodeMarker();
        if (steps != null) {
            for (int i = 0; i < steps.size(); i++) {
                List<LatLng> wayPoints = steps.get(i).getWayPoints();
                if (wayPoints == null || wayPoints.isEmpty()) {
                    continue;
                }
                for (LatLng point : wayPoints) {
                    if (point != null && (linePoints.isEmpty() || !point.equals(linePoints.get(linePoints.size() - 1)))) {
                        linePoints.add(point);
                    }
                }
                if (nodeIcon != null && wayPoints.get(0) != null) {
                    options.add(new MarkerOptions().position(wayPoints.get(0)).icon(nodeIcon)
                            .anchor(0.5f, 0.5f).zIndex(10));
                }
            }
        }
        if (linePoints.size() >= 2) {
            int color = getLineColor();
            options.add(new PolylineOptions().points(linePoints).width(10)
                    .color(color != 0 ? color : DEFAULT_LINE_COLOR).zIndex(0));
        }
        LatLng start = mRouteLine.getStarting() != null ? mRouteLine.getStarting().getLocation() : null;
        if (start != null) {
            BitmapDescriptor icon = getStartMarker();
            options.add(new MarkerOptions().position(start)
                    .icon(icon != null ? icon : BitmapDescriptorFactory.defaultMarker()).zIndex(10));
        }
        LatLng end = mRouteLine.getTerminal() != null ? mRouteLine.getTerminal().getLocation() : null;
        if (end != null) {
            BitmapDescriptor icon = getTerminalMarker();
            options.add(new MarkerOptions().position(end)
                    .icon(icon != null ? icon : BitmapDescriptorFactory.defaultMarker()).zIndex(10));
        }
        return options;
    }

    /** Start icon; null means the default marker. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** End icon; null means the default marker. */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /** Icon for the node at the start of each step; null means no node markers. */
    public BitmapDescriptor getNodeMarker() {
        return null;
    }

    /** Line colour (ARGB); 0 means the default blue. */
    public int getLineColor() {
        return 0;
    }

    /** A click on a marker is not handled here. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
