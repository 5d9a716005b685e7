/*
 * An outgoing ORDER message filled through setters with the order id, route addresses and
 * coordinates, the passenger's phone and nickname, a time and an amount. Gson writes each field
 * under its Java name, including cu_phone.
 */
package org.dalvinex.module;

/**
 * 下单: an order the server dispatches to drivers.
 */
public class OrderMsg extends BaseMsg {
    private String orderId;
    private String startAdd;
    private String endAdd;
    private String cu_phone;
    private String nickname;
    private long time;
    /**
     * amount is a primitive double, so it is written as 0.0 when setAmount is never called.
     */
    private double amount;
    private double startLatitude;
    private double startLongitude;
    private double endLatitude;
    private double endLongitude;

    public OrderMsg() {
        setType(MsgType.ORDER);
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setStartAdd(String startAdd) {
        this.startAdd = startAdd;
    }

    public void setEndAdd(String endAdd) {
        this.endAdd = endAdd;
    }

    public void setCu_phone(String cu_phone) {
        this.cu_phone = cu_phone;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setStartLatitude(double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public void setStartLongitude(double startLongitude) {
        this.startLongitude = startLongitude;
    }

    public void setEndLatitude(double endLatitude) {
        this.endLatitude = endLatitude;
    }

    public void setEndLongitude(double endLongitude) {
        this.endLongitude = endLongitude;
    }
}
