package org.dalvinex.module;

/**
 * 回复: the client's answer to ASK (and the server's replies). body has a concrete type so Gson
 * can build it when parsing.
 */
public class ReplyMsg extends BaseMsg {
    private ReplyClientBody body;

    public ReplyMsg() {
        setType(MsgType.REPLY);
    }

    public ReplyClientBody getBody() {
        return body;
    }

    public void setBody(ReplyClientBody body) {
        this.body = body;
    }
}
