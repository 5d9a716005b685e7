/*
 * An incoming ORDER_PR_MISS message whose only field, orderId, is filled from parsed JSON.
 */
package org.dalvinex.module;

/**
 * 预约单未被接单: nobody took the booking.
 */
public class OrderPrMissMsg extends BaseMsg {
    private String orderId;

    public OrderPrMissMsg() {
        setType(MsgType.ORDER_PR_MISS);
    }

    public String getOrderId() {
        return orderId;
    }
}
