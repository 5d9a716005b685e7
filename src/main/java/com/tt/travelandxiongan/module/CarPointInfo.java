/*
 * Mutable holder for one car on the map, with plain getters and setters for its position, heading
 * and the overlay currently drawn for it.
 */
package com.tt.travelandxiongan.module;

import com.baidu.mapapi.map.Overlay;

/**
 * 地图上的一辆车：位置、方向、司机和它的图标
 */
public class CarPointInfo {

    /**
     * Latitude and longitude stay 0 until set, and the setters do no range checking.
     */
    private double latitude;
    private double longitude;

    /**
     * 行驶方向（度）
     */
    private float direction;

    /**
     * 地图上的车辆图标，未画出时为 null
     */
    private Overlay overlay;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    /**
     * 司机昵称、用户名（不保存：没有界面用到）
     */
    public void setNikename(String nikename) {
    }

    public void setUsername(String username) {
    }

    public Overlay getOverlay() {
        return overlay;
    }

    /**
     * Replaces the stored reference without touching any overlay that was stored before.
     */
    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }
}
