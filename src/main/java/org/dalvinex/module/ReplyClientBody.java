/*
 * Holds the client info string that a REPLY message carries as its body.
 */
package org.dalvinex.module;

/**
 * Body of a REPLY message.
 */
public class ReplyClientBody {
    private String clientInfo;

    public ReplyClientBody(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public String getClientInfo() {
        return clientInfo;
    }
}
