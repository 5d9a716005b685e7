package org.dalvinex.module;

import java.util.Date;

/**
 * What the client keeps about its own channel (stored as a channel attribute).
 */
public class NettyChannel {
    private String clientId;
    private Date createDate;

    public NettyChannel(String clientId, String deviceToken, int type) {
        this.clientId = clientId;
        this.createDate = new Date();
    }

    public String getClientId() {
        return clientId;
    }

    public Date getCreateDate() {
        return createDate;
    }
}
