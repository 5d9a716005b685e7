/*
 * Holds one recharge option, an id with a system-coin count and a recharge amount, built either
 * empty or from a JSON object.
 */
package com.tt.travelandxiongan.module;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeInfo {

    /**
     * id
     */
    private String id;

    /**
     * 系统币数量
     */
    private int systemMoney;

    /**
     * 充值金额
     */
    private int rechargeMoney;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RechargeInfo() {

    }

    /**
     * Reads the keys "id", "system_money" and "recharge_money"; a missing or non-convertible value
     * makes the org.json getter throw JSONException, so no object is returned.
     */
    public RechargeInfo(JSONObject object) throws JSONException {
        this.id = object.getString("id");
        this.systemMoney = object.getInt("system_money");
        this.rechargeMoney = object.getInt("recharge_money");
    }

    public int getSystemMoney() {
        return systemMoney;
    }

    public void setSystemMoney(int systemMoney) {
        this.systemMoney = systemMoney;
    }

    public int getRechargeMoney() {
        return rechargeMoney;
    }

    public void setRechargeMoney(int rechargeMoney) {
        this.rechargeMoney = rechargeMoney;
    }
}
