/*
 * An incoming ORDER_START message carrying only an order id, filled from parsed JSON.
 */
package org.dalvinex.module;

/**
 * 行程开始.
 */
public class OrderStartMsg extends BaseMsg {
    private String orderId;

    public OrderStartMsg() {
        setType(MsgType.ORDER_START);
    }

    public String getOrderId() {
        return orderId;
    }
}
