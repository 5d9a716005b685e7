/*
 * An outgoing LOGIN message built with setters; Gson writes accessToken, password and userName
 * under those key names and leaves out any that are null.
 */
package org.dalvinex.module;

/**
 * 登录: the server asks, the client answers with its credentials.
 */
public class LoginMsg extends BaseMsg {
    private String accessToken;
    private String password;
    private String userName;

    public LoginMsg() {
        setType(MsgType.LOGIN);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
