// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.BitmapDescriptorFactory: makes BitmapDescriptors (no image decoding).
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }

    /** The SDK's default marker image (here: no resource). */
    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(0);
    }
}
