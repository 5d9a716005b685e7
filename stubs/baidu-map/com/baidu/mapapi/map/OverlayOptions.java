// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.OverlayOptions: the description of an overlay to add to a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    OverlayOptions() {
    }

    /** Makes the overlay this options object describes (called by BaiduMap.addOverlay). */
    abstract Overlay createOverlay();
}
