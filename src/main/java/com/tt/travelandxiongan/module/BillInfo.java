/*
 * Holds one bill entry, read at once from a JSON object, and formats it for display. The amount
 * becomes a two-decimal string, and the millisecond timestamp becomes a date or a time in the
 * device's default time zone.
 */
package com.tt.travelandxiongan.module;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 账单明细的一条（服务器 tabAccountDetail 的一项）：
 * title 名称，type 0 收入（充值）/ 1 支出，amount 金额，create_time 时间（毫秒）
 */
public class BillInfo {

    private final String title;
    private final int type;
    private final double amount;
    private final long createTime;

    /**
     * Each getX call throws JSONException when its key is missing or can't be converted, so one
     * bad field fails the whole construction.
     */
    public BillInfo(JSONObject item, int viewType) throws JSONException {
        this.title = item.getString("title");
        this.type = item.getInt("type");
        this.amount = item.getDouble("amount");
        this.createTime = item.getLong("create_time");
    }

    public String getTitle() {
        return title;
    }

    /**
     * 0 收入，其他为支出
     */
    public int getType() {
        return type;
    }

    /**
     * 金额，两位小数
     */
    public String getAmount() {
        // Locale.US keeps a dot as the decimal separator; e.g. 12.5 becomes "12.50" and 3.456
        // rounds to "3.46".
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * 日期 yyyy-MM-dd
     */
    public String getDate() {
        // A new SimpleDateFormat is built on each call, so no formatter state is shared between
        // calls.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(createTime));
    }

    /**
     * 时间 HH:mm
     */
    public String getTime() {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(createTime));
    }
}
