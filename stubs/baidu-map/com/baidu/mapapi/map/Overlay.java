// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Overlay: something added to a BaiduMap; remove() takes it off.
package com.baidu.mapapi.map;

public abstract class Overlay {

    BaiduMap map;
    boolean removed;

    Overlay() {
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
        removed = true;
    }

    /** Stand-in only: true once the overlay has been removed from its map (remove() or BaiduMap.clear()). */
    public boolean isRemoved() {
        return removed;
    }
}
