/*
 * Animates one marker at a time, held in a process-wide singleton. moveLooper turns the marker
 * toward the target and then posts 25 timed position updates on the main looper. A new call first
 * drops any steps still pending from the previous move, so the latest move always wins.
 * setmMoveMarker has to be called before moveLooper has anything to move.
 */
package com.tt.travelandxiongan.Util;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Moves a map marker smoothly from one point to the next: the marker is turned to face the
 * direction of travel and then stepped along the straight line on the main thread.
 */
public class MarkMoveUtil {

    /**
     * 每次移动的步数和间隔（毫秒），一段共约 1 秒
     */
    private static final int STEPS = 25;
    /**
     * 25 steps at 40 ms each make a segment last 1000 ms.
     */
    private static final int TIME_INTERVAL = 40;

    private static MarkMoveUtil instance;

    /**
     * The main looper runs every marker update on the UI thread, whichever thread calls
     * moveLooper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Marker mMoveMarker;

    private MarkMoveUtil() {
    }

    public static synchronized MarkMoveUtil getMarkMoveUtil() {
        if (instance == null) {
            instance = new MarkMoveUtil();
        }
        return instance;
    }

    public void setmMoveMarker(Marker marker) {
        this.mMoveMarker = marker;
    }

    /**
     * 轨迹点（不保存：移动只按 moveLooper 给的两点）
     */
    public void setPoints(List<LatLng> points) {
    }

    /**
     * 把车辆图标从 from 移动到 to；正在进行的移动先停止
     */
    public void moveLooper(final LatLng from, final LatLng to) {
        // This removes every pending step of the previous move, including when this call then
        // returns early.
        handler.removeCallbacksAndMessages(null);
        // The marker is captured here, so a later setmMoveMarker does not redirect steps already
        // posted.
        final Marker marker = mMoveMarker;
        if (marker == null || from == null || to == null) {
            return;
        }
        // Identical points would give atan2(0, 0) = 0 and wrongly turn the marker to north, so
        // rotation is skipped.
        if (from.latitude != to.latitude || from.longitude != to.longitude) {
            marker.setRotate((float) getAngle(from, to));
        }
        for (int i = 1; i <= STEPS; i++) {
            // Step 5 of 25 gives fraction 0.2, one fifth of the way along the line.
            final double fraction = (double) i / STEPS;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    double lat = from.latitude + (to.latitude - from.latitude) * fraction;
                    double lon = from.longitude + (to.longitude - from.longitude) * fraction;
                    // The last step sets exactly the target object, avoiding rounding drift from
                    // the interpolation.
                    marker.setPosition(fraction >= 1 ? to : new LatLng(lat, lon));
                }
            }, (long) i * TIME_INTERVAL);
        }
    }

    /**
     * 图标旋转角度：地图上的旋转按逆时针计，正北为 0 度
     */
    private static double getAngle(LatLng from, LatLng to) {
        double dLon = Math.toRadians(to.longitude - from.longitude);
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        // The compass bearing is normalised to 0–360, clockwise from north.
        double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        // Converts to the map's counter-clockwise rotation: due east (bearing 90) becomes 270, and
        // north stays 0.
        return (360 - bearing) % 360;
    }
}
