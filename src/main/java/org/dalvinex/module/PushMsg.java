/*
 * Carries a server notice as a message typed PUSH on construction, with a title and content that
 * can only be read.
 */
package org.dalvinex.module;

/**
 * 推送: a notice from the server.
 */
public class PushMsg extends BaseMsg {
    private String title;
    private String content;

    public PushMsg() {
        setType(MsgType.PUSH);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
