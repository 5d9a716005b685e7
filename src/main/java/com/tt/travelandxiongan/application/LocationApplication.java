package com.tt.travelandxiongan.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.baidu.trace.LBSTraceClient;
import com.tt.travelandxiongan.service.LocationService;

import org.dalvinex.PushClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: the logged-in user, the HTTP request queue, the location service, the trace
 * client and the push client's bootstrap.
 */
public class LocationApplication extends Application {

    /**
     * 当前登录用户，未登录时为 null
     */
    public static String uid;
    public static String username;
    public static String nickname;
    /**
     * 登录令牌，每个请求都带上（mobileToken）
     */
    private static String token;

    /**
     * 进行中的订单 id
     */
    public static List<String> runningOrders = new ArrayList<String>();
    /**
     * 推送客户端是否已启动
     */
    public static boolean isClientStart = false;

    private static Context context;
    private static RequestQueue requestQueue;

    public LocationService locationService;

    /**
     * 轨迹服务
     */
    private LBSTraceClient client;
    private long serviceId = 0;

    /**
     * 在主线程上把消息内容提示给用户
     */
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        SDKInitializer.initialize(context);
        // A new application starts logged out, with a queue of its own.
        setUserInfo(null, null, null);
        isClientStart = false;
        if (requestQueue != null) {
            requestQueue.stop();
        }
        requestQueue = newRequestQueue(context);
        locationService = new LocationService(context);
        client = new LBSTraceClient(context);
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj != null) {
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // MainActivity asks PushClient.isOpen() before it starts the client.
        PushClient.create();
    }

    /**
     * 保存登录信息；全部为 null 表示退出登录
     */
    public static void setUserInfo(String token, String username, String uid) {
        LocationApplication.token = token;
        LocationApplication.username = username;
        LocationApplication.uid = uid;
        if (uid == null) {
            nickname = null;
            runningOrders = new ArrayList<String>();
        }
    }

    public static String getToken() {
        return token;
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * The queue that Volley.newRequestQueue builds (disk cache under cache/volley, HttpURLConnection
     * stack), without the factory's fallback to the Apache HTTP client of pre-2.3 platforms.
     */
    private static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }

    public LBSTraceClient getClient() {
        return client;
    }

    public long getServiceId() {
        return serviceId;
    }

    public Handler getmHandler() {
        return mHandler;
    }

    /**
     * 行程页的地图（不保存：没有地方用到）
     */
    public void initBmap(MapView bmapView) {
    }

    public void removeBmap() {
    }
}
