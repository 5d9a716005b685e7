package org.dalvinex.module;

/**
 * Envelope of every push message, (de)serialised with Gson: "type" is the MsgType name, "cdType"
 * the client kind (1 = passenger), "clientId" the passenger's uid, set by NettyClientBootstrap on
 * every message it sends.
 */
public class BaseMsg {
    private MsgType type;
    private int cdType;
    private String clientId;

    public BaseMsg() {
    }

    public MsgType getType() {
        return type;
    }

    public void setType(MsgType type) {
        this.type = type;
    }

    public void setCdType(int cdType) {
        this.cdType = cdType;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
