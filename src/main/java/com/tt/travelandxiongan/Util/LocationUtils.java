/*
 * Computes the great-circle distance in metres between two latitude/longitude points in degrees,
 * using the haversine formula on a sphere of equatorial radius.
 */
package com.tt.travelandxiongan.Util;

/**
 * Distances between coordinates.
 */
public class LocationUtils {

    /**
     * 地球半径（米）
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 两点间的球面距离（米），haversine 公式
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // c is the central angle in radians; one degree of latitude gives about 6378137 * π/180 ≈
        // 111,319 m.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS * c;
    }
}
