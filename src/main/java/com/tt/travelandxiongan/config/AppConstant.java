/*
 * Holds the server addresses, order status and type codes, broadcast actions and the signed-in
 * user's profile as static fields that screens read. The address fields are plain static strings
 * computed once when the class loads, so reassigning SERVER_HOST later leaves SERVER_URL, FILE_URL
 * and PUSH_HOST unchanged.
 */
package com.tt.travelandxiongan.config;

import org.json.JSONArray;

/**
 * Constants and values shared between screens.
 */
public class AppConstant {

    /**
     * 服务器地址
     */
    public static String SERVER_HOST = "127.0.0.1";
    /**
     * HTTPS 接口根地址（路径 /mobile/...、/mobileUser/...）
     */
    public static String SERVER_URL = "https://" + SERVER_HOST + ":8081";
    /**
     * 文件根地址，服务器返回的文件路径（如 "/upload/x.png"）拼在后面
     */
    public static String FILE_URL = SERVER_URL;
    /**
     * 推送服务器
     */
    public static String PUSH_HOST = SERVER_HOST;
    public static int PUSH_PORT = 8082;

    /**
     * 订单状态，与服务器 order_status 一致，按行程先后递增：
     * 1 派单中，2 已接单（等待司机），3 行程中，4 行程结束（未支付）
     */
    public static final int WAIT_ORDER = 1;
    /**
     * Since statuses rise along the trip, a check such as status >= ON_TRAVEL covers a trip that
     * is under way or has ended.
     */
    public static final int WAIT_DRIVER = 2;
    public static final int ON_TRAVEL = 3;
    public static final int TRAVEL_END = 4;

    /**
     * 订单类型（order_type）：1 即时单，2 预约单
     */
    public static final int ORDER_IMMEDIATE = 1;
    public static final int ORDER_APPOOINT = 2;

    /**
     * 广播：发给界面（行程页、行程列表）的订单事件
     */
    public static final String MAIN_RECEIVER = "com.tt.travelandxiongan.MAIN_RECEIVER";
    /**
     * 广播：发给 TrackService 的推送事件和行程请求
     */
    public static final String SERVICE_RECEIVER = "com.tt.travelandxiongan.SERVICE_RECEIVER";

    /**
     * 客服电话
     */
    public static final String COMPLAIN_TEL = "4000000000";

    /**
     * 行程中司机位置移动小于此距离（米）时不重新规划路线
     */
    public static final int MAX_DISTANCE = 50;
    /**
     * 司机位置移动小于此距离（米）时车辆图标不移动
     */
    public static final int MAX_LOC_DISTANCE = 5;

    /**
     * 当前定位城市
     */
    public static String CURRENT_CITY = "天津市";

    /**
     * 当前用户的手机号、昵称、头像路径
     */
    public static String phonenumber;
    /**
     * This is separate from LocationApplication.nickname: setUserInfo clears that field on logout
     * but leaves this one set.
     */
    public static String nickname;
    public static String userlogo;

    /**
     * 当前用户的优惠券列表（服务器 tabCouponList）
     */
    public static JSONArray coupons = new JSONArray();
}
