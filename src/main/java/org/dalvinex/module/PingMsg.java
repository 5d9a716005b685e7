package org.dalvinex.module;

import com.tt.travelandxiongan.application.LocationApplication;

/**
 * 心跳. Sent by NettyClientHandler on writer idle; carries the passenger's uid so the server
 * can keep the channel by it even when the heartbeat is the only traffic.
 */
public class PingMsg extends BaseMsg {
    public PingMsg() {
        setType(MsgType.PING);
        setCdType(1);
        setClientId(LocationApplication.uid);
    }
}
