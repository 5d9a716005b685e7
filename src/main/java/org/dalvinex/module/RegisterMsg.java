/*
 * Registration message; construction sets cdType to 1 and the type to REGISTER.
 */
package org.dalvinex.module;

/**
 * 注册
 */
public class RegisterMsg extends BaseMsg {
    public RegisterMsg() {
        this.setCdType(1);
        this.setType(MsgType.REGISTER);
    }

}
