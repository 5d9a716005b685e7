package org.dalvinex.module;

/**
 * Constant order fixes each ordinal(); appending keeps existing ordinals, while inserting or
 * reordering shifts them.
 */
public enum MsgType {
    PING,//心跳
    ASK,//询问
    REPLY,//回复
    LOGIN,//登录
    PUSH,//推送
    LOCATION,//位置
    REGISTER,//注册
    PONG,//心跳回复
    ORDER,//订单--预下单指令  下单指令，获取司机位置
    ORDER_RECIVE, //订单--接受预下单
    DR_STATUS,//司机状态推送
    ORDER_CANCEL,//订单取消
    ORDER_END,//订单结束
    USER_TRACK,//客户追踪,获取位置和司机推送
    CU_STATUS,//客户状态推送
    ORDER_START,//开始拉活下单
    CU_SUBSCRIBE,//unity客户订阅
    ORDER_ASSIGN,//指定客户端
    DISCONNECT,//断开连接
    DRIVER_MISS,//司机错过信息
    ORDER_PR_MISS,//订单被接受
}
