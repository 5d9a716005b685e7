package org.dalvinex.module;

/**
 * 司机接单: a driver took the order; drvierInfo (sic) is the driver's data as JSON text.
 */
public class OrderRecMsg extends BaseMsg {
    private String orderId;
    private String drvierInfo;

    public OrderRecMsg() {
        setType(MsgType.ORDER_RECIVE);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDrvierInfo() {
        return drvierInfo;
    }
}
