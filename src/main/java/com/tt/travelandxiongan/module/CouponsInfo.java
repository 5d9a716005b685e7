/*
 * Holds one coupon's id, flags, use time, type, title, content and price, each set and read
 * through a getter and setter with no logic between them. Nothing here ties the two int flags
 * together or checks them against the values their comments list.
 */
package com.tt.travelandxiongan.module;

/**
 * 优惠券信息类
 */
public class CouponsInfo {

    /**
     * 优惠券id
     */
    private String id;

    /**
     * 优惠券类型flg，真为1 免费(0)
     */
    private int coupon_use_flg;

    /**
     * 优惠券使用时间
     */
    private long use_time;

    /**
     * These accessors sit above the field they use; Java resolves fields regardless of declaration
     * order, so moving them changes nothing.
     */
    public String getCouponstype() {
        return couponstype;
    }

    public void setCouponstype(String couponstype) {
        this.couponstype = couponstype;
    }

    /**
     * Coupon type is kept as free text, separate from the int coupon_use_flg; no code here maps
     * one to the other.
     */
    private String couponstype;

    /**
     * 1=未使用 2=已经使用
     */
    private int can_use_flg;

    /**
     * 优惠券标题
     */
    private String title;

    /**
     * 优惠内容
     */
    private String context;

    /**
     * 优惠券价格
     */
    private String price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCoupon_use_flg() {
        return coupon_use_flg;
    }

    public void setCoupon_use_flg(int coupon_use_flg) {
        this.coupon_use_flg = coupon_use_flg;
    }

    public long getUse_time() {
        return use_time;
    }

    public void setUse_time(long use_time) {
        this.use_time = use_time;
    }

    public int getCan_use_flg() {
        return can_use_flg;
    }

    public void setCan_use_flg(int can_use_flg) {
        this.can_use_flg = can_use_flg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Price stays a String and is never parsed here, so any numeric check falls to the caller.
     */
    public void setPrice(String price) {
        this.price = price;
    }

}
