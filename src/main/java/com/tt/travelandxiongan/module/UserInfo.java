/*
 * Read-only holder for a user's profile and account balance. It has no setters, so each value
 * stays at its Java default (null, 0 or 0.0) until filled from outside the class.
 */
package com.tt.travelandxiongan.module;

/**
 * 用户信息（乘客或司机），字段名与服务器一致
 */
public class UserInfo {

    /**
     * 用户 id
     */
    private String uid;

    /**
     * 用户名（手机号）
     */
    private String username;

    /**
     * 昵称
     */
    private String nikename;

    /**
     * 头像路径（相对文件根地址）
     */
    private String user_logo;

    /**
     * 性别 1 男 2 女
     */
    private int gender;

    /**
     * 生日 yyyy/MM/dd
     */
    private String birthday;

    /**
     * 账户余额
     */
    private double account_banlance;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getNikename() {
        return nikename;
    }

    public String getUser_logo() {
        return user_logo;
    }

    /**
     * Returns 0 when the gender was never filled, which is neither of the two documented codes.
     */
    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public double getAccount_banlance() {
        return account_banlance;
    }
}
