/*
 * Message with no payload of its own; construction tags it DISCONNECT.
 */
package org.dalvinex.module;

public class DisconnectMsg extends BaseMsg {

    public DisconnectMsg(){
        setType(MsgType.DISCONNECT);
    }

}
