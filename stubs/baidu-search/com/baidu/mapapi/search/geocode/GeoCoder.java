// Stand-in for Baidu Map SDK com.baidu.mapapi.search.geocode.GeoCoder: geocoding against the stand-in's
// place list. Reverse: the nearest place's address and the places within 1 km, nearest first. Forward:
// the place the address names within the city. Results reach the listener set when they arrive
// (later, on the main thread).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StubPlaces;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    /** Radius of the points of interest returned around a point, in metres. */
    private static final double POI_RADIUS = 1000;

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Releases the instance: results still on their way reach no listener. */
    public void destroy() {
        listener = null;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = reverse(option == null ? null : option.location);
        StubPlaces.deliver(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l != null) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean geocode(GeoCodeOption option) {
        StubPlaces.Place place = option == null ? null : StubPlaces.find(option.city, option.address);
        final GeoCodeResult result = place == null
                ? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, place.location);
        StubPlaces.deliver(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l != null) {
                    l.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    private static ReverseGeoCodeResult reverse(LatLng point) {
        List<PoiInfo> pois = new ArrayList<>();
        if (point == null || StubPlaces.all().isEmpty()) {
            return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, pois, point);
        }
        List<StubPlaces.Place> near = StubPlaces.byDistance(point);
        for (StubPlaces.Place p : near) {
            if (StubPlaces.distance(point, p.location) > POI_RADIUS) {
                break;
            }
            PoiInfo poi = new PoiInfo();
            poi.name = p.name;
            pois.add(poi);
        }
        return new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, near.get(0).address, pois, point);
    }
}
