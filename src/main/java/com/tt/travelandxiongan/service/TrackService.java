/*
 * Runs as a started, unbound service, and its lifetime bounds a runtime broadcast receiver that is
 * registered in onCreate and unregistered in onDestroy. dealBroadcast reads the MsgType extra and
 * either re-broadcasts the extras inside the app or builds a push message from the JSON in the
 * "baseMsg" extra. The static orderId and driverId are shared state. sendToServer copies them into
 * messages that lack those keys, so while they are null outgoing messages go without them.
 */
package com.tt.travelandxiongan.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tt.travelandxiongan.config.AppConstant;

import org.dalvinex.PushClient;
import org.dalvinex.module.BaseMsg;
import org.dalvinex.module.MsgType;
import org.dalvinex.module.OrderEndMsg;
import org.dalvinex.module.UserTrackMsg;

/**
 * Receives the SERVICE_RECEIVER broadcasts. The driver's order events that the push client
 * receives (ORDER_RECIVE, ORDER_START, ORDER_END, DRIVER_MISS, ORDER_PR_MISS, DISCONNECT ...) are
 * passed on unchanged, extras included, as MAIN_RECEIVER broadcasts for the trip screens. The
 * requests of the trip screen (USER_TRACK, and ORDER_END without an order id) go to the push server.
 */
public class TrackService extends Service {

    private static final String TAG = "TrackService";

    /**
     * 当前订单和司机
     */
    public static String orderId;
    public static String driverId;
    /**
     * 轨迹类型：0 行程中的实时轨迹，1 已结束行程的历史轨迹
     */
    public static int traceType;

    private final Gson gson = new Gson();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dealBroadcast(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter(AppConstant.SERVICE_RECEIVER));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers the receiver again; the start intent itself is ignored.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void dealBroadcast(Intent intent) {
        Bundle extras = intent.getExtras();
        // Anything without a MsgType under "type" is logged and dropped; this covers both missing
        // extras and a value of another type.
        if (extras == null || !(extras.get("type") instanceof MsgType)) {
            Log.w(TAG, "broadcast without a message type: " + intent);
            return;
        }
        MsgType type = (MsgType) extras.get("type");
        // May be null; each branch below copes with that, because parse returns null for it.
        String baseMsg = intent.getStringExtra("baseMsg");
        switch (type) {
            case USER_TRACK:
                sendToServer(baseMsg, UserTrackMsg.class);
                break;
            case ORDER_END:
                // The driver's ORDER_END names its order; the trip screen's request does not.
                if (hasOrderId(baseMsg)) {
                    passOn(extras);
                } else {
                    sendToServer(baseMsg, OrderEndMsg.class);
                }
                break;
            case ORDER:
                // MainActivity has already sent the order itself (PushClient.orderSend).
                break;
            // Every remaining MsgType is forwarded, so a type that has to reach the server needs
            // its own case above.
            default:
                passOn(extras);
                break;
        }
    }

    /**
     * 转发给界面（MAIN_RECEIVER），保留全部 extras
     */
    private void passOn(Bundle extras) {
        Intent intent = new Intent(AppConstant.MAIN_RECEIVER);
        intent.putExtras(extras);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * 发给推送服务器，补上当前订单和司机
     */
    private void sendToServer(String baseMsg, Class<? extends BaseMsg> msgClass) {
        try {
            // A missing or unparseable baseMsg still yields a message, built from an empty object
            // plus the current ids.
            JsonObject json = parse(baseMsg);
            if (json == null) {
                json = new JsonObject();
            }
            // Keys already in the message win and the static ids only fill gaps; e.g. {} becomes
            // {"orderId":orderId,"driverId":driverId} when both are set.
            if (!json.has("orderId") && orderId != null) {
                json.addProperty("orderId", orderId);
            }
            if (!json.has("driverId") && driverId != null) {
                json.addProperty("driverId", driverId);
            }
            // Gson maps the object onto the requested message class. A field that can't be
            // converted throws a JsonSyntaxException, which is a RuntimeException, so it is caught
            // and logged below together with runtime failures from the send.
            BaseMsg msg = gson.fromJson(json, msgClass);
            PushClient.historySend(msg);
        } catch (RuntimeException e) {
            Log.e(TAG, "could not send " + msgClass.getSimpleName(), e);
        }
    }

    private static boolean hasOrderId(String baseMsg) {
        JsonObject json = parse(baseMsg);
        // An "orderId" key holding JSON null counts as absent, so {"orderId":null} is treated like
        // the trip screen's request.
        return json != null && json.has("orderId") && !json.get("orderId").isJsonNull();
    }

    private static JsonObject parse(String baseMsg) {
        if (baseMsg == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(baseMsg);
            // Arrays and primitives yield null, as does malformed text caught below, so callers
            // only need to test for null.
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
