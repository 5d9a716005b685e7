/*
 * An incoming DRIVER_MISS message with no setters, so its order and driver ids come only from
 * parsed JSON.
 */
package org.dalvinex.module;

/**
 * 司机错过: the driver missed the order.
 */
public class DriverMissMsg extends BaseMsg {
    private String orderId;
    private String driverId;

    public DriverMissMsg() {
        setType(MsgType.DRIVER_MISS);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDriverId() {
        return driverId;
    }
}
