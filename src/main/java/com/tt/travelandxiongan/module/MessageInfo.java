/*
 * Read-only holder for one message's title, content and millisecond timestamp. Nothing in it sets
 * the fields, so they keep their defaults (null and 0) unless filled from outside the class.
 */
package com.tt.travelandxiongan.module;

/**
 * 消息（服务器 messageList 的一项）
 */
public class MessageInfo {

    /**
     * 标题
     */
    private String title;

    /**
     * 内容
     */
    private String content;

    /**
     * 发送时间，毫秒
     */
    private long create_time;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreate_time() {
        return create_time;
    }
}
