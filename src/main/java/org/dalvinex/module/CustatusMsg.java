/*
 * An outgoing CU_STATUS message filled through setters and written by Gson under each field's own
 * name, next to BaseMsg's fields.
 */
package org.dalvinex.module;

/**
 * 客户状态: the passenger's order and payment status.
 */
public class CustatusMsg extends BaseMsg {
    private String orderId;
    private int status;
    private int payStatus;
    private long timestamp;

    public CustatusMsg() {
        setType(MsgType.CU_STATUS);
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Lists only the four own fields; BaseMsg's type, cdType and clientId are left out.
        return "CustatusMsg{orderId=" + orderId + ", status=" + status + ", payStatus=" + payStatus
                + ", timestamp=" + timestamp + "}";
    }
}
