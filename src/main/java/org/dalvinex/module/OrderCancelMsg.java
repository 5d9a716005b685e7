/*
 * An outgoing ORDER_CANCEL message filled through setters with the order id, a reason, the route
 * addresses and the passenger's phone and nickname, each written under its Java field name.
 */
package org.dalvinex.module;

/**
 * 订单取消: the passenger cancels (fromUser = the driver it concerns).
 */
public class OrderCancelMsg extends BaseMsg {
    private String orderId;
    private String reason;
    private String fromUser;
    private String cu_phone;
    private String nickname;
    private String startAdd;
    private String endAdd;
    /**
     * time is a primitive long, so it is written as 0 when setTime is never called.
     */
    private long time;

    public OrderCancelMsg() {
        setType(MsgType.ORDER_CANCEL);
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public void setCu_phone(String cu_phone) {
        this.cu_phone = cu_phone;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setStartAdd(String startAdd) {
        this.startAdd = startAdd;
    }

    public void setEndAdd(String endAdd) {
        this.endAdd = endAdd;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
