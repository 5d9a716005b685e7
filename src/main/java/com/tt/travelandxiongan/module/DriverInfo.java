/*
 * Data holder with a single read-only username; nothing in it sets the value.
 */
package com.tt.travelandxiongan.module;

/**
 * 司机信息，字段名与服务器一致
 */
public class DriverInfo {

    /**
     * 司机用户名（手机号）
     */
    private String username;

    public String getUsername() {
        return username;
    }
}
