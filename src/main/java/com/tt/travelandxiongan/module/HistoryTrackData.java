/*
 * Maps the track-history JSON onto public fields and turns its points into map coordinates.
 * getListPoints walks the points in order, asks each Point for a LatLng and drops those whose
 * location array is missing or too short.
 */
package com.tt.travelandxiongan.module;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史轨迹查询结果（轨迹服务返回的 JSON）：
 * {"status":0, "size":n, "total":n, "entity_name":"...", "distance":米,
 *  "points":[{"location":[经度, 纬度], "loc_time":秒, "create_time":"yyyy-MM-dd HH:mm:ss"}, ...]}
 */
public class HistoryTrackData {

    /**
     * 0 表示成功
     */
    public int status;
    /**
     * 轨迹里程（米）
     */
    public double distance;
    public List<Point> points;

    public int getStatus() {
        return status;
    }

    /**
     * 轨迹点，按服务返回的顺序；没有点时为 null
     */
    public List<LatLng> getListPoints() {
        if (points == null || points.isEmpty()) {
            return null;
        }
        List<LatLng> list = new ArrayList<LatLng>();
        for (Point point : points) {
            LatLng latLng = point.getLatLng();
            if (latLng != null) {
                list.add(latLng);
            }
        }
        return list;
    }

    public static class Point {
        /**
         * [经度, 纬度]
         */
        public double[] location;

        public LatLng getLatLng() {
            if (location == null || location.length < 2) {
                return null;
            }
            // The array is [longitude, latitude] but LatLng takes latitude first, hence the swap;
            // e.g. [115.9, 39.0] gives LatLng(39.0, 115.9).
            return new LatLng(location[1], location[0]);
        }
    }
}
