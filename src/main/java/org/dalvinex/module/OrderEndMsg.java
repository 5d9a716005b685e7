/*
 * An ORDER_END message: its order id and cost are read through getters, while its two times are
 * set through setters and, being longs, are written as 0 when left unset.
 */
package org.dalvinex.module;

/**
 * 行程结束, with the fare (cost).
 */
public class OrderEndMsg extends BaseMsg {
    private String orderId;
    private double cost;
    private long startTime;
    private long time;

    public OrderEndMsg() {
        setType(MsgType.ORDER_END);
    }

    public String getOrderId() {
        return orderId;
    }

    public double getCost() {
        return cost;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
