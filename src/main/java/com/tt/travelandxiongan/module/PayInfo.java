/*
 * Read-only holder for an order's payment: the order amount, the paid amount, the pay method code
 * and a map of cost details.
 */
package com.tt.travelandxiongan.module;

import java.util.Map;

/**
 * 订单支付信息（服务器 tabPay）
 */
public class PayInfo {

    /**
     * 订单金额
     */
    private double order_amount;

    /**
     * 实付金额
     */
    private double pay_amount;

    /**
     * 支付方式 0 微信 1 支付宝 2 余额
     */
    private int pay_way;

    /**
     * 费用明细：totalCost、mileCost、timeCost、nightCost、miniPrice、mileKM、minute
     */
    private Map<String, Object> info;

    public double getOrder_amount() {
        return order_amount;
    }

    public double getPay_amount() {
        return pay_amount;
    }

    public int getPay_way() {
        return pay_way;
    }

    /**
     * Returns the map itself, so a caller's changes to it are seen by this object; it is null when
     * never filled.
     */
    public Map<String, Object> getInfo() {
        return info;
    }
}
