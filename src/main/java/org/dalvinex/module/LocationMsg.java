/*
 * An incoming LOCATION message with getters only; its fields come from parsed JSON, and any key
 * missing there leaves its field at 0 or null.
 */
package org.dalvinex.module;

/**
 * 位置: the driver's position, relayed by the server.
 */
public class LocationMsg extends BaseMsg {
    private String orderId;
    private double latitude;
    private double longitude;
    private float direction;
    private long timestamp;

    public LocationMsg() {
        setType(MsgType.LOCATION);
    }

    public String getOrderId() {
        return orderId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getDirection() {
        return direction;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
