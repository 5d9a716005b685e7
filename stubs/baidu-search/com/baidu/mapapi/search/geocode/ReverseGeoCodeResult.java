// Stand-in for Baidu Map SDK com.baidu.mapapi.search.geocode.ReverseGeoCodeResult: the address of a point
// and the points of interest around it, nearest first.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    private final String address;
    private final List<PoiInfo> poiList;
    private final LatLng location;

    ReverseGeoCodeResult(ERRORNO error, String address, List<PoiInfo> poiList, LatLng location) {
        this.error = error;
        this.address = address;
        this.poiList = poiList;
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    /** The point that was looked up. */
    public LatLng getLocation() {
        return location;
    }
}
