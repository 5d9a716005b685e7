/*
 * Message holding a list of connect-user strings; the no-argument constructor tags it with the
 * CU_SUBSCRIBE type.
 */
package org.dalvinex.module;

import java.util.List;

/**
 * 客户订阅信息
 */
public class CusubscribeMsg extends BaseMsg{

    /**
     * Stays null until setConnectUser is called.
     */
    private List<String> connectUser;

    public List<String> getConnectUser() {
        return connectUser;
    }

    public void setConnectUser(List<String> connectUser) {
        this.connectUser = connectUser;
    }

    public CusubscribeMsg() {
        setType(MsgType.CU_SUBSCRIBE);
    }
}
