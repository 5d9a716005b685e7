// Stand-in for Baidu Map SDK com.baidu.mapapi.search.route.RoutePlanSearch: driving routes computed
// locally from the two ends (straight-line distance, 30 km/h average), answered on the main thread.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StubPlaces;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {
    /** Average driving speed used for the duration, in metres per second (30 km/h). */
    private static final double SPEED = 30000.0 / 3600.0;

    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Releases the instance: results still on their way reach no listener. */
    public void destroy() {
        listener = null;
    }

    /** Starts the search; the result reaches the listener later, on the main thread. */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = plan(option);
        StubPlaces.deliver(new Runnable() {
            @Override
            public void run() {
                OnGetRoutePlanResultListener l = listener;
                if (l != null) {
                    l.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    private static DrivingRouteResult plan(DrivingRoutePlanOption option) {
        LatLng start = option == null ? null : resolve(option.from);
        LatLng end = option == null ? null : resolve(option.to);
        if (start == null || end == null) {
            return new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        }
        LatLng mid = new LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2);
        List<DrivingRouteLine.DrivingStep> steps = new ArrayList<>();
        steps.add(new DrivingRouteLine.DrivingStep(Arrays.asList(start, mid)));
        steps.add(new DrivingRouteLine.DrivingStep(Arrays.asList(mid, end)));
        int distance = (int) Math.round(StubPlaces.distance(start, end));
        int duration = (int) Math.round(distance / SPEED);
        List<DrivingRouteLine> lines = new ArrayList<>();
        lines.add(new DrivingRouteLine(RouteNode.location(start), RouteNode.location(end), steps, distance, duration));
        return new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines);
    }

    private static LatLng resolve(PlanNode node) {
        if (node == null) {
            return null;
        }
        if (node.location != null) {
            return node.location;
        }
        StubPlaces.Place place = StubPlaces.find(node.city, node.name);
        return place == null ? null : place.location;
    }
}
