/*
 * Tracks one passenger ride order on a map through four states (searching for a driver, waiting
 * for the driver, driving, ended) and swaps the visible panels as the state field moves forward.
 * Without an orderId it builds an immediate order from intent extras and retries
 * createDispatchOrder every 3 seconds on countDownHandler; a 60-second CountDownRunnable cancels
 * the order if no acceptance arrives first. With an orderId, onResume calls initData, which
 * fetches the order from the server, restores the state and markers, and subscribes to the
 * driver's push channel. Push messages arrive as broadcasts on AppConstant.MAIN_RECEIVER;
 * PassengerReceiver hands them to dealBroadcast on the UI thread, which advances state, animates
 * the car marker and starts route searches. Two RoutePlanSearch objects report to separate
 * listeners: mSearch draws the start-to-end route, and searchForCar measures or draws from the
 * driver's position. Both listeners share routeOverlay.
 */
package com.tt.travelandxiongan.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.AppManager;
import com.tt.travelandxiongan.Util.LocationUtils;
import com.tt.travelandxiongan.Util.MarkMoveUtil;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.adapter.EnumerateWheelAdapter;
import com.tt.travelandxiongan.adapter.NumericWheelAdapter;
import com.tt.travelandxiongan.application.LocationApplication;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.crop.util.GraphicsUtil;
import com.tt.travelandxiongan.module.CarInfo;
import com.tt.travelandxiongan.module.CarPointInfo;
import com.tt.travelandxiongan.module.OrderInfo;
import com.tt.travelandxiongan.module.PayInfo;
import com.tt.travelandxiongan.module.UserInfo;
import com.tt.travelandxiongan.service.TrackService;
import com.tt.travelandxiongan.view.AlertDialogUserDifine;
import com.tt.travelandxiongan.view.CustomProgressDialog;
import com.tt.travelandxiongan.view.WheelView;

import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.dalvinex.PushClient;
import org.dalvinex.module.CustatusMsg;
import org.dalvinex.module.CusubscribeMsg;
import org.dalvinex.module.DriverMissMsg;
import org.dalvinex.module.LocationMsg;
import org.dalvinex.module.MsgType;
import org.dalvinex.module.OrderAssignMsg;
import org.dalvinex.module.OrderCancelMsg;
import org.dalvinex.module.OrderEndMsg;
import org.dalvinex.module.OrderPrMissMsg;
import org.dalvinex.module.OrderRecMsg;
import org.dalvinex.module.OrderStartMsg;
import org.dalvinex.module.UserTrackMsg;

public class OnTravelActivity extends BaseActivity implements View.OnClickListener, OnGetRoutePlanResultListener {

    /**
     * These values are compared numerically with the server's order_status and with each other
     * (state < STATE_WAIT, state > STATE_WAIT, state >= STATE_DRIVING), so the code assumes they
     * ascend in the order search, wait, driving, end.
     */
    private final int STATE_SEARCH = AppConstant.WAIT_ORDER;
    private final int STATE_WAIT = AppConstant.WAIT_DRIVER;
    private final int STATE_DRIVING = AppConstant.ON_TRAVEL;
    private final int STATE_END = AppConstant.TRAVEL_END;

    private MapView mMapView = null;

    private ImageView ivAvatar;
    private ImageView ivAvatarLocal;
    private ImageView ivReminder;
    private TextView tvWaitInfo;
    private TextView tvDistance;
    private TextView tvCost;
    private TextView tvRealCost;
    private Button btnCancel;
    private Button btnContact;
    private Button btnPay;
    private LinearLayout llWait;
    private LinearLayout llInfo;
    private LinearLayout llOperation;
    private LinearLayout llEndInfo;
    private LinearLayout llEndBtn;
    private LinearLayout llDriver;
    private TextView tvDriverName;
    private TextView tvCarInfo;
    private TextView tvDriverNameTravel;
    private TextView tvCarInfoTravel;
    private Toast mToast;

    private BaiduMap mBaiduMap;
    /**
     * Of these request codes, REQUEST_CODE_CANCEL is the one passed to startActivityForResult in
     * cancelOrder and checked in onActivityResult.
     */
    private final int REQUEST_CODE_START = 1234;
    private final int REQUEST_CODE_END = 1235;
    private final int REQUEST_CODE_TIME = 1236;
    private final int REQUEST_CODE_CANCEL = 1237;

    private LocationApplication trackApp = null;
    /**
     * Plans the pickup-to-destination route. Its results go to this activity's
     * onGetDrivingRouteResult, which draws the route overlay.
     */
    private RoutePlanSearch mSearch = null;    // 搜索模块，也可去掉地图模块独立使用

    private LatLng startLatlng;
    private LatLng endLatlng;
    private Overlay startO;
    private Overlay endO;
    /**
     * Set to ORDER_IMMEDIATE by createImmedateOrder, or copied from the server order in initData.
     * It decides whether back-press asks for confirmation and whether updateCarInfoWaiting
     * measures the driver's distance.
     */
    private int orderType;
    private long startTimestamp;
    /**
     * Appointment start time in epoch milliseconds, used with new Date(...) and compared against
     * System.currentTimeMillis(). It stays 0 for immediate orders.
     */
    private long appointTime;
    /**
     * Restored from the saved state or the intent, and sent as order_identification with each
     * dispatch request.
     */
    private String identification;
    private String orderId;
    /**
     * Uid of the assigned driver. It is filled from the server order, the dispatch reply or the
     * driver record, and is sent as fromUser when cancelling.
     */
    private String driverId;
    private UserInfo driverInfo;
    private String nickName;

    /**
     * Copied from the intent in createImmedateOrder and forwarded unchanged in every
     * createDispatchOrder request.
     */
    private String exp_mileage;
    private String exp_time;

    /**
     * Plans routes that start at the driver's reported position. Its own listener in initMap shows
     * distance text while waiting and draws the remaining route while driving.
     */
    private RoutePlanSearch searchForCar = null;    // 搜索模块，也可去掉地图模块独立使用
    /**
     * The one route overlay on the map. Both route listeners remove the previous overlay before
     * storing a new one, so routes never stack.
     */
    private OverlayManager routeOverlay = null;

    /**
     * Only moves forward: searchCar acts only at or below STATE_SEARCH, and initData applies the
     * server status only when it is not lower than this value.
     */
    private int state = STATE_SEARCH;
    private WheelView hour;
    private WheelView mins;
    private WheelView day;
    /**
     * Labels for the day wheel, which initView binds with indices 0 to 2.
     */
    private String[] days = new String[]{"今天", "明天", "后天"};

    /**
     * After the LOCATION handling this list never holds more than one point: the first fix is
     * added, and each later fix that is far enough away replaces it.
     */
    private List<CarPointInfo> carPoints = new ArrayList<CarPointInfo>();// 存放移动的车辆点

    private PassengerReceiver receiver;

    private boolean isTimerNull;
    /**
     * Static, so it is shared by every instance of this activity. startTimer relies on it being
     * null to decide whether to schedule.
     */
    private static Timer mTimer;
    /**
     * Per-second countdown created in createImmedateOrder. It is cancelled when a driver accepts,
     * when the 60-second auto-cancel fires, or in onDestroy.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Decremented once per second by timerTask before it is shown, so the first toast reads 59.
     */
    private int number = 60;

    private String startAddr = "";
    private String endAddr = "";

    /**
     * Main-thread handler that carries both the dispatch retries and the 60-second auto-cancel.
     * removeCallbacksAndMessages(null) on it stops both at once.
     */
    private Handler countDownHandler = new Handler();// 倒计时
    /**
     * Posted at once by createImmedateOrder and posted again 3 seconds after each errorCode 1
     * reply, which makes the dispatch polling loop.
     */
    private Runnable dispatchOrderRunnable = new Runnable() {
        @Override
        public void run() {
            createDispatchOrder();
        }
    };// 自动派单
    private boolean isCountdownFinished = false;
    private CountDownRunnable countDownRunnable = new CountDownRunnable();
    private boolean isRequestFinished = false;
    private CustomProgressDialog progressDialog = null;

    /**
     * Built from startLatlng and endLatlng in initData or createImmedateOrder. Every drivingSearch
     * call reads them, so they must be set before any route search runs.
     */
    private PlanNode sNode = null;
    private PlanNode eNode = null;

    /**
     * Formats the appointment start shown in tvWaitInfo, for example month-day hour:minute such as
     * 03-07 14:30.
     */
    private SimpleDateFormat mdhm = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Comma-terminated list of driver uids sent as banDriverId. getDriverSucess appends each
     * assigned uid, so after drivers a and b it reads "a,b,". It starts from the banDriverId
     * intent extra and is reset to empty when a driver accepts.
     */
    private String failDriverIds = "";
    /**
     * Makes drawCarTrack move the camera to the car only the first time a car marker is drawn.
     */
    private boolean firstGetDriver = false;

    /**
     * Values from savedInstanceState take priority over the intent, so a recreated activity keeps
     * the orderId that getDriverSucess assigned instead of dispatching a new order. initMap must
     * run before the branch below, because createImmedateOrder and initData both use mBaiduMap and
     * mSearch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackApp = (LocationApplication) this.getApplicationContext();
        setContentView(R.layout.activity_travel);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setTitle(getResources().getText(R.string.app_name_cn));
        setNavBtn(R.mipmap.returnjiantou, R.mipmap.gift);
        if (savedInstanceState != null) {
            identification = savedInstanceState.getString("identification");
            orderId = savedInstanceState.getString("orderId");
        } else {
            identification = getIntent().getStringExtra("identification");
            orderId = getIntent().getStringExtra("orderId");
        }
        initView();
        initViewListener();
        initMap();

        // Registered here and unregistered in onDestroy; the two calls must stay paired or
        // unregisterReceiver will fail.
        receiver = new PassengerReceiver(new Handler());
        IntentFilter filter = new IntentFilter(AppConstant.MAIN_RECEIVER);
        OnTravelActivity.this.registerReceiver(receiver, filter);

        if (orderId == null) {
            createImmedateOrder();
        } else {
            // For an existing order only TrackService is told the id here; onResume then loads the
            // full order through initData.
            TrackService.orderId = orderId;
        }
    }

    /**
     * Saves the same two keys that onCreate reads back. orderId may already be filled by
     * getDriverSucess at this point.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("identification", identification);
        outState.putString("orderId", orderId);
    }

    /**
     * SetFlg 0 is set as the result before the dialog appears, so it holds whether or not the user
     * confirms. Confirming runs cancelOrder, which may replace the result.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("SetFlg", 0);
        setResult(Activity.RESULT_OK, intent);

        // Asks for confirmation only when no order exists yet, or when an immediate order has not
        // reached the waiting state. For example, an immediate order in STATE_SEARCH shows the
        // dialog, while one in STATE_WAIT, or any appointment order with an id, simply goes back.
        if ((orderId != null && orderType == AppConstant.ORDER_IMMEDIATE && state < STATE_WAIT)
                || (orderId == null)) {
            new AlertDialogUserDifine(this).builder().setTitle("是否确定取消订单")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelOrder();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        } else super.onBackPressed();
    }

    /**
     * The left title button behaves like the hardware back key; the right one opens the message
     * list.
     */
    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component) {
            case LEFT:
                onBackPressed();
                break;
            case RIGHT:
                Intent intent = new Intent(this, MessageListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The hour wheel cycles 0 to 23 and the minute wheel cycles 0 to 59. The day wheel is not
     * cyclic and offers the three entries of days.
     */
    private void initView() {
        ivAvatar = (ImageView) findViewById(R.id.iv_driver);
        ivAvatarLocal = (ImageView) findViewById(R.id.iv_driver_local);
        ivReminder = (ImageView) findViewById(R.id.iv_reminder);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnContact = (Button) findViewById(R.id.btn_contact);
        btnPay = (Button) findViewById(R.id.btn_pay);
        tvDistance = (TextView) findViewById(R.id.tv_total_distance);

        tvCost = (TextView) findViewById(R.id.tv_total_cost);
        tvRealCost = (TextView) findViewById(R.id.tv_real_cost);
        tvWaitInfo = (TextView) findViewById(R.id.tv_wait_info);
        tvDriverName = (TextView) findViewById(R.id.tv_driver_name);
        tvCarInfo = (TextView) findViewById(R.id.tv_car_info);
        tvDriverNameTravel = (TextView) findViewById(R.id.tv_driver_name_travel);
        tvCarInfoTravel = (TextView) findViewById(R.id.tv_car_info_travel);
        llInfo = (LinearLayout) findViewById(R.id.ll_info_options);
        llOperation = (LinearLayout) findViewById(R.id.ll_order_options);
        llWait = (LinearLayout) findViewById(R.id.ll_wait_driver_response);
        llEndInfo = (LinearLayout) findViewById(R.id.ll_end_info);
        llEndBtn = (LinearLayout) findViewById(R.id.ll_end_button);
        llDriver = (LinearLayout) findViewById(R.id.ll_driver_info);
        hour = (WheelView) findViewById(R.id.hour);
        hour.setAdapter(new NumericWheelAdapter(0, 23));
        hour.setLabel("点");
        hour.setCyclic(true);

        mins = (WheelView) findViewById(R.id.mins);
        mins.setAdapter(new NumericWheelAdapter(0, 59));
        mins.setLabel("分");
        mins.setCyclic(true);

        day = (WheelView) findViewById(R.id.day);
        day.setAdapter(new EnumerateWheelAdapter(0, 2, days));
    }

    /**
     * Only these three buttons are wired to this activity's onClick in this class.
     */
    private void initViewListener() {
        btnCancel.setOnClickListener(this);
        btnContact.setOnClickListener(this);
        btnPay.setOnClickListener(this);
    }

    /**
     * Loads the order and rebuilds the screen from it. The response's data object carries
     * tabOrder, and optionally tabPay, driverTabUser and tabcar. Replies with a non-zero
     * errorCode, network errors and exceptions leave the screen unchanged.
     */
    private void initData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        VolleyRequestUtil.AddRequestPost(this, AppConstant.SERVER_URL + "/mobile/getOrderInfo", "", params, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    if (result.getInt("errorCode") == 0) {
                        // tabPay is read as a string even when it is JSON null; it is only parsed
                        // into PayInfo after the isNull check below.
                        String pay = result.getJSONObject("data").get("tabPay").toString();
                        String order = result.getJSONObject("data").get("tabOrder").toString();
                        OrderInfo orderInfo = new Gson().fromJson(order, OrderInfo.class);
                        PayInfo payInfo = null;
                        UserInfo driver = null;
                        CarInfo car = null;
                        driverId = orderInfo.getDriver_id();
                        TrackService.driverId = driverId;

                        if (!result.getJSONObject("data").isNull("tabPay")) {
                            payInfo = new Gson().fromJson(pay, PayInfo.class);
                        }

                        if (!result.getJSONObject("data").isNull("driverTabUser")) {
                            driver = new Gson().fromJson(result.getJSONObject("data").get("driverTabUser").toString(), UserInfo.class);
                            driverInfo = driver;
                        }

                        if (!result.getJSONObject("data").isNull("tabcar")) {
                            car = new Gson().fromJson(result.getJSONObject("data").get("tabcar").toString(), CarInfo.class);
                        }

                        orderType = orderInfo.getOrder_type();
                        if (orderType == AppConstant.ORDER_APPOOINT) {
                            appointTime = orderInfo.getAppointment_time();
                        }

                        // Location arrays are stored as [longitude, latitude], so index 1 is the
                        // latitude.
                        double lat = orderInfo.getStart_poinit_location()[1];
                        double lon = orderInfo.getStart_poinit_location()[0];
                        double elat = orderInfo.getEnd_point_location()[1];
                        double elon = orderInfo.getEnd_point_location()[0];

                        // For ended orders the actual pickup and drop-off points replace the
                        // planned ones, but only when the real start latitude is non-zero; zero is
                        // treated as not recorded.
                        if (orderInfo.getOrder_status() == STATE_END && orderInfo.getStart_poinit_location_real()[1] != 0) {
                            lat = orderInfo.getStart_poinit_location_real()[1];
                            lon = orderInfo.getStart_poinit_location_real()[0];
                            elat = orderInfo.getEnd_point_location_real()[1];
                            elon = orderInfo.getEnd_point_location_real()[0];
                        }

                        startAddr = orderInfo.getStart_poinit();
                        endAddr = orderInfo.getEnd_point();

                        startLatlng = new LatLng(lat, lon);
                        endLatlng = new LatLng(elat, elon);
                        // setMap replaces the earlier start and end markers, so the repeated
                        // initData calls from onResume do not stack markers.
                        setMap(startLatlng, R.mipmap.icon_start);
                        setMap(endLatlng, R.mipmap.icon_end);
                        sNode = PlanNode.withLocation(startLatlng);
                        eNode = PlanNode.withLocation(endLatlng);
                        // Before driving, the camera frames only the pickup point; once driving,
                        // it frames pickup and destination together.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(startLatlng);

                        if (state >= STATE_DRIVING) {
                            builder.include(endLatlng);
                        }
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                        // The server status is applied only if it does not move the state
                        // backwards. For example, if an ORDER_START push has already set DRIVING
                        // and the server still reports WAIT, only the route is redrawn in the else
                        // branch.
                        if (state <= orderInfo.getOrder_status()) {
                            state = orderInfo.getOrder_status();

                            if (state == STATE_SEARCH) {
                                searchCar();
                            } else if (state == STATE_WAIT) {
                                if (orderInfo.getOrder_type() == AppConstant.ORDER_APPOOINT && appointTime != 0) {
                                    ivReminder.setVisibility(View.VISIBLE);
                                    tvWaitInfo.setText("订单将于" + mdhm.format(new Date(appointTime)) + "开始");
                                }
                                waitForDriver(driver, car);
                            } else if (state == STATE_DRIVING) {
                                onTravel(orderInfo, driver, car);
                            } else if (state == STATE_END) {
                                onTravelEnd(payInfo.getOrder_amount());
                            }

                            // Ended orders drop the route and frame the whole trip. Search and
                            // wait states draw the planned route through mSearch. A driving order
                            // draws nothing here; its route comes from searchForCar when LOCATION
                            // messages arrive.
                            if (state == STATE_END) {
                                if (routeOverlay != null) {
                                    routeOverlay.removeFromMap();
                                    routeOverlay = null;
                                }
                                setTravelEnd(orderInfo);
                            } else if (state < STATE_DRIVING) {
                                mSearch.drivingSearch(new DrivingRoutePlanOption()
                                        .from(sNode)
                                        .to(eNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
                            }
                        } else {
                            mSearch.drivingSearch(new DrivingRoutePlanOption()
                                    .from(sNode)
                                    .to(eNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
                        }

                        // While the order is not finished, subscribes to the assigned driver's
                        // push channel, identified by the driver's username.
                        if (state < STATE_END && driver != null) {
                            CusubscribeMsg cmsg = new CusubscribeMsg();
                            List<String> drivers = new ArrayList<String>();
                            drivers.add(driver.getUsername());
                            cmsg.setConnectUser(drivers);
                            PushClient.cusubscribeSend(cmsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
            }
        });
    }

    /**
     * Ordinals of this enum are used as Message.what for handler, and handleMessage maps them back
     * with values()[what].
     */
    private enum handler_key {
        SET_IVATAR
    }

    /**
     * Adds a marker at point. Only the start and end icons are tracked: the new overlay is added
     * first, then the previous one for that icon is removed, so exactly one start and one end
     * marker remain.
     */
    private void setMap(LatLng point, int ico) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(ico);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        Overlay overlay = mBaiduMap.addOverlay(option);

        if (ico == R.mipmap.icon_start) {
            if (startO != null) {
                startO.remove();
            }
            startO = overlay;
        }

        if (ico == R.mipmap.icon_end) {
            if (endO != null) {
                endO.remove();
            }
            endO = overlay;
        }
    }

    /**
     * Sends a status message with status 0, payStatus 0 and the current time. getDriverSucess
     * calls it each time a driver is assigned.
     */
    private void initMsgClient() {
        CustatusMsg msg = new CustatusMsg();
        msg.setStatus(0);
        msg.setPayStatus(0);
        msg.setTimestamp(System.currentTimeMillis());
        PushClient.custatusSend(msg);
    }

    /**
     * Sets up the map and both route planners. Everything that draws or searches depends on
     * mBaiduMap, mSearch and searchForCar, so this has to run before any order data is applied.
     */
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        trackApp.initBmap(mMapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
        addMarker();
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);

        searchForCar = RoutePlanSearch.newInstance();
        // Only driving results matter to this listener; the other route types have empty bodies.
        searchForCar.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

                }

                if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

                }

                // Uses the first returned route. While waiting, it shows the driver-to-pickup
                // distance and duration, formatted by MainActivity's helpers. While driving, it
                // replaces the route overlay with the route from the driver to the destination.
                if (result.error == SearchResult.ERRORNO.NO_ERROR && result.getRouteLines().size() > 0) {
                    RouteLine route = result.getRouteLines().get(0);
                    if (state == STATE_WAIT) {
                        ivReminder.setVisibility(View.GONE);
                        tvWaitInfo.setText("车辆距您" + MainActivity.getDistance(route.getDistance())
                                + "，大约需要" + MainActivity.getDuration(route.getDuration()));
                    } else if (state == STATE_DRIVING) {
                        RouteLine<DrivingRouteLine.DrivingStep> line = result.getRouteLines().get(0);
                        if (routeOverlay != null) {
                            routeOverlay.removeFromMap();
                        }

                        DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
                        routeOverlay = overlay;
                        // Marker taps are handled by the newest overlay, which replaces any
                        // listener an earlier overlay set.
                        mBaiduMap.setOnMarkerClickListener(overlay);
                        overlay.setData(result.getRouteLines().get(0));
                        overlay.addToMap();
                    }
                }
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        });
    }

    /**
     * Clearing countDownHandler stops pending dispatch retries and the 60-second auto-cancel, so
     * neither runs against a destroyed activity. The countdown timer is cancelled and the receiver
     * from onCreate is unregistered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        trackApp.removeBmap();
        countDownHandler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
        mMapView.onDestroy();
        mBaiduMap.clear();
        OnTravelActivity.this.unregisterReceiver(receiver);
    }

    /**
     * Refreshes from the server each time the screen becomes visible, but only once an orderId
     * exists. A new order gets its id from getDriverSucess, and its first refresh comes from the
     * ORDER_RECIVE broadcast.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        if (orderId != null) {
            initData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Handles the cancel, contact and pay buttons wired in initViewListener, plus the other listed
     * view ids.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_btn:// 消息
                startActivity(new Intent(this, MessageListActivity.class));
                break;
            case R.id.btn_call:
                searchCar();
                break;
            case R.id.btn_pay:
                Intent i = new Intent(this, PayActivity.class);
                // The amount is parsed back from the text onTravelEnd wrote with
                // String.valueOf(double), for example "23.5". The activity then hands the result
                // SetFlg 1 to its caller and closes.
                i.putExtra("amount", Double.valueOf(tvRealCost.getText().toString()));
                i.putExtra("orderId", orderId);
                startActivity(i);
                setResult(Activity.RESULT_OK, new Intent().putExtra("SetFlg", 1));
                finish();
                break;
            case R.id.btn_cancel:
                // Same confirmation as back-press, but offered in every state. cancelOrder decides
                // what happens next from orderId and state.
                new AlertDialogUserDifine(this).builder().setTitle("是否确定取消订单")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                break;
            case R.id.ll_personal:// 个人信息
                startActivity(new Intent(this, PersonalActivity.class));
                break;
            case R.id.ll_travel:// 行程
                startActivity(new Intent(this, TravelListActivity.class));
                break;
            case R.id.ll_wallet:// 我的钱包
                startActivity(new Intent(this, WalletActivity.class));
                break;
            case R.id.ll_about:// 关于我们
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.llBtn_logout:// 安全退出
                logout();
                break;
            // The driver's username is used as the phone number. The call starts only after an
            // order refresh or a waiting-state load has stored driverInfo.
            case R.id.btn_contact:
                if(driverInfo != null) {
                    if(driverInfo.getUsername() != null) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.CALL");
                        intent.setData(Uri.parse("tel:" + driverInfo.getUsername()));
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * On errorCode 0, clears the stored user, opens MainActivity and finishes every activity
     * tracked by AppManager. The server message is shown whatever the result.
     */
    private void logout() {
        VolleyRequestUtil.RequestPost(this, AppConstant.SERVER_URL + "/mobile/logout", "", new HashMap<String, String>(), new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    if (result.getInt("errorCode") == 0) {
                        Intent intent = new Intent(OnTravelActivity.this, MainActivity.class);
                        LocationApplication.setUserInfo(null, null, null);
                        startActivity(intent);
                        AppManager.getAppManager().finishAllActivity();
                    }
                    ShowToast(result.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /**
     * Posts to the UI thread, so Timer threads such as the countdown can call it. Reusing one
     * Toast makes rapid messages replace the text instead of queueing. Null or empty text is
     * ignored.
     */
    @Override
    public void ShowToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(text)) {
                        if (mToast == null) {
                            mToast = Toast.makeText(OnTravelActivity.this, text, Toast.LENGTH_LONG);
                        } else {
                            mToast.setText(text);
                        }
                        mToast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        try {
            super.onActivityResult(requestCode, resultCode, result);

            // CancelOrderActivity returning OK closes this screen as well, with SetFlg 0.
            if (resultCode == Activity.RESULT_OK && REQUEST_CODE_CANCEL == requestCode) {
                Intent intent = new Intent();
                intent.putExtra("SetFlg", 0);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every state method calls this first and then shows only the panels for its state.
     */
    private void hideAllView() {
        llWait.setVisibility(View.GONE);
        llOperation.setVisibility(View.GONE);
        llInfo.setVisibility(View.GONE);
        llEndBtn.setVisibility(View.GONE);
        llEndInfo.setVisibility(View.GONE);
        llDriver.setVisibility(View.GONE);
        mBaiduMap.hideInfoWindow();
    }

    /**
     * Posted 60 seconds after createImmedateOrder, and removed if ORDER_RECIVE arrives first.
     * setMessage keeps the server message from the latest errorCode 1 dispatch reply.
     */
    class CountDownRunnable implements Runnable {
        private String message = "";

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            // Removes any queued dispatchOrderRunnable, so no new dispatch request starts after
            // the order is cancelled.
            countDownHandler.removeCallbacksAndMessages(null);
            isCountdownFinished = true;
            Log.e("CountDownRunnable", "倒计时取消订单");
            ShowToast("超过一分钟订单自动取消");
            timerTask.cancel();
            timer.cancel();
            cancelOrder();
            // The tag matches the one createDispatchOrder passes to RequestPost, so an in-flight
            // dispatch request is dropped too.
            VolleyRequestUtil.cancelRequest("createDispatchOrder");
        }
    }

    /**
     * With no orderId there is nothing on the server to cancel, so the activity just closes with
     * RESULT_OK. Otherwise setCancle is posted. On success, OrderCancelMsg is pushed with the
     * order's addresses, and the result becomes SetFlg 1. A network error shows a toast and still
     * closes the screen.
     */
    private void cancelOrder() {
        if (TextUtils.isEmpty(orderId)) {
            OnTravelActivity.this.setResult(Activity.RESULT_OK);
            finish();
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("orderId", orderId);
            VolleyRequestUtil.RequestPost(this, AppConstant.SERVER_URL + "/mobile/setCancle", "", params, new VolleyListenerInterface(this) {
                @Override
                public void onMySuccess(JSONObject result) {
                    try {
                        if (result.getInt("errorCode") == 0) {
                            OrderCancelMsg msg = new OrderCancelMsg();
                            msg.setOrderId(orderId);
                            msg.setReason("");
                            // driverId holds whichever driver was last stored by initData,
                            // getDriverSucess or waitForDriver, and is null before any of them
                            // runs.
                            msg.setFromUser(driverId);
                            msg.setCu_phone(LocationApplication.username);
                            msg.setNickname(LocationApplication.nickname);
                            msg.setStartAdd(startAddr);
                            msg.setEndAdd(endAddr);
                            msg.setTime(System.currentTimeMillis());
                            PushClient.orderCancel(msg);
                            setResult(Activity.RESULT_OK, new Intent().putExtra("SetFlg", 1));

                            // In the waiting state the reason screen opens for a result and the
                            // method returns before the toast. onActivityResult then closes this
                            // screen when that screen reports OK.
                            if (state == STATE_WAIT) {
                                Intent intent = new Intent(OnTravelActivity.this, CancelOrderActivity.class);
                                intent.putExtra("orderId", orderId);
                                startActivityForResult(intent, REQUEST_CODE_CANCEL);
                                return;
                            }else {
                                finish();
                            }
                        }
                        ShowToast(result.getString("message"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShowToast(e.getMessage());
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    Toast.makeText(OnTravelActivity.this, "当前网络环境不好，取消订单失败！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    /**
     * Acts only at or below STATE_SEARCH, so a late call (for example from initData) cannot pull a
     * later state back. The contact button is disabled because no driver is known yet.
     */
    private void searchCar() {
        if (state <= STATE_SEARCH) {
            state = STATE_SEARCH;
            hideAllView();
            llWait.setVisibility(View.VISIBLE);
            llOperation.setVisibility(View.VISIBLE);
            btnContact.setClickable(false);
            btnContact.setBackgroundResource(R.drawable.radius_dark_gray_bg);
        }
    }

    /**
     * Shared entry into the waiting state: it dismisses any progress dialog, shows the order and
     * info panels, and re-enables contact.
     */
    private void waitForDriver() {
        state = STATE_WAIT;
        hideAllView();
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        llOperation.setVisibility(View.VISIBLE);
        llInfo.setVisibility(View.VISIBLE);
        btnContact.setClickable(true);
        btnContact.setBackgroundResource(R.drawable.radius_light_blue_bg);

    }

    /**
     * Used when initData loads an order in the waiting state; driver and car come from the server
     * record. It fills both the waiting and the travel labels, for example plate A1, colour white
     * and model X give "A1 white-X". The avatar download starts only for a non-empty logo path.
     */
    private void waitForDriver(UserInfo driver, CarInfo car) {
        waitForDriver();
        driverId = driver.getUid();
        startTrace(System.currentTimeMillis());
        tvDriverName.setText(driver.getNikename());
        tvCarInfo.setText(car.getCar_plate_number() + " " + car.getCar_color() + "-" + car.getCar_model());
        tvDriverNameTravel.setText(driver.getNikename());
        tvCarInfoTravel.setText(car.getCar_plate_number() + " " + car.getCar_color() + "-" + car.getCar_model());
        if(driver.getUser_logo() == null || driver.getUser_logo().isEmpty()) {
            return;
        }

        try {
            setIvAvatar(driver.getUser_logo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for the ORDER_RECIVE push, which carries no driver details; initData, called just
     * before, fills them in when its reply arrives. Passing null means only the appointment
     * reminder can be shown at this point.
     */
    private void waitForDriver(OrderRecMsg orderRecMsg) {
        waitForDriver();
        updateCarInfoWaiting(null);
    }

    /**
     * Immediate orders, and appointments starting within 30 minutes (30*60*1000 = 1,800,000 ms),
     * route from the driver to the pickup through searchForCar, whose result writes the distance
     * text. For example, an appointment 45 minutes away (2,700,000 ms) shows the start-time
     * reminder instead.
     */
    private void updateCarInfoWaiting(LatLng driverLatLng) {
        if (orderType == AppConstant.ORDER_IMMEDIATE || appointTime - System.currentTimeMillis() < 30 * 60 * 1000) {
            if (driverLatLng == null) {
                return;// 司机位置未到，收到 LOCATION 后再算距离
            }
            PlanNode driverNode = PlanNode.withLocation(driverLatLng);
            searchForCar.drivingSearch(new DrivingRoutePlanOption()
                    .from(driverNode)
                    .to(sNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
        } else {
            ivReminder.setVisibility(View.VISIBLE);
            tvWaitInfo.setText("订单将于" + mdhm.format(new Date(appointTime)) + "开始");
        }
    }

    /**
     * Throttles route searches during the trip. It runs before the current point is appended, so
     * it compares the two previously recorded points and skips the search when they are closer
     * than MAX_DISTANCE. With fewer than two points, it always searches.
     */
    private void updateCarInfoTravel(LatLng driverLatLng) {
        if (pointList.size() > 1) {
            LatLng l1 = pointList.get(pointList.size() - 2);
            LatLng l2 = pointList.get(pointList.size() - 1);
            if (LocationUtils.getDistance(l1.latitude, l1.longitude, l2.latitude, l2.longitude) < AppConstant.MAX_DISTANCE) {
                return;
            }
        }

        PlanNode driverNode = PlanNode.withLocation(driverLatLng);
        searchForCar.drivingSearch(new DrivingRoutePlanOption()
                .from(driverNode)
                .to(eNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
    }

    /**
     * Broadcasts a USER_TRACK message on SERVICE_RECEIVER. The message carries the trace start
     * time as JSON, and the current state travels as order_status.
     */
    private void startTrace(long starttime) {
        UserTrackMsg msg = new UserTrackMsg();
        msg.setStartTime(starttime);
        msg.setTime(System.currentTimeMillis());

        Intent broadcastIntent = new Intent(AppConstant.SERVICE_RECEIVER);
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", MsgType.USER_TRACK);
        broadcastIntent.putExtras(bundle);

        String baseMsg = new Gson().toJson(msg);
        broadcastIntent.putExtra("baseMsg", baseMsg);
        broadcastIntent.putExtra("order_status", state);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Restores the driving state from the server record. The trace broadcast uses the order's
     * recorded start time, not the current time, so tracking resumes from the real trip start.
     */
    private void onTravel(OrderInfo orderInfo, UserInfo driver, CarInfo car) {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }

        state = STATE_DRIVING;
        hideAllView();
        tvDriverNameTravel.setText(driver.getNikename());
        tvCarInfoTravel.setText(car.getCar_plate_number() + " " + car.getCar_color() + "-" + car.getCar_model());
        llDriver.setVisibility(View.VISIBLE);
        setTitle("行程中");

        TrackService.driverId = orderInfo.getDriver_id();
        startTrace(orderInfo.getStart_time());
    }

    /**
     * Driving state entered from an ORDER_START push. Only the driver name can be refreshed, and
     * only if an earlier order load stored driverInfo; no trace broadcast is sent here.
     */
    private void onTravel() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }

        state = STATE_DRIVING;
        hideAllView();
        if(driverInfo != null) {
            tvDriverNameTravel.setText(driverInfo.getNikename());
        }
        llDriver.setVisibility(View.VISIBLE);
        setTitle("行程中");
    }

    /**
     * mBaiduMap.clear() removes every overlay, including markers, route and car. The cost is
     * written as plain text because the pay button parses it back into a double.
     */
    private void onTravelEnd(double cost) {
        state = STATE_END;
        hideAllView();
        setTitle(getText(R.string.travel_end_title));
        mBaiduMap.clear();
        llEndInfo.setVisibility(View.VISIBLE);
        llEndBtn.setVisibility(View.VISIBLE);
        tvRealCost.setText(String.valueOf(cost));
    }

    /**
     * Frames start and end together, sets TrackService to driver id and trace type 1, then
     * broadcasts ORDER_END with the order's start and end times.
     */
    private void setTravelEnd(OrderInfo orderInfo) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(startLatlng);
        builder.include(endLatlng);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));

        TrackService.driverId = orderInfo.getDriver_id();
        TrackService.traceType = 1;
        OrderEndMsg msg = new OrderEndMsg();
        msg.setStartTime(orderInfo.getStart_time());
        msg.setTime(orderInfo.getEnd_time());

        Intent broadcastIntent = new Intent(AppConstant.SERVICE_RECEIVER);
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", MsgType.ORDER_END);
        broadcastIntent.putExtras(bundle);

        String baseMsg = new Gson().toJson(msg);
        broadcastIntent.putExtra("baseMsg", baseMsg);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    /**
     * Draws the pickup-to-destination route from mSearch, replacing any earlier overlay. The
     * camera zooms to the whole route except in the waiting state, where initData has already
     * framed the pickup.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

        }

        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

        }

        if (result.error == SearchResult.ERRORNO.NO_ERROR && result.getRouteLines().size() > 0) {
            if (routeOverlay != null) {
                routeOverlay.removeFromMap();
            }
            DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
            routeOverlay = overlay;
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            if (state != STATE_WAIT) {
                overlay.zoomToSpan();
            }
        }
    }

    /**
     * The start and terminal icons are the null_trans resource, and setMap draws the real start
     * and end markers. Intermediate nodes use up_white, and the line uses the blue colour
     * resource.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        @Override
        public int getLineColor() {
            return getResources().getColor(R.color.blue);
        }

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.null_trans);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.null_trans);
        }

        @Override
        public BitmapDescriptor getNodeMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.up_white);
        }
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    /**
     * Called when a driver accepts, so the next LOCATION message draws a fresh marker through
     * drawCarTrack.
     */
    private void clearCarPoints() {
        // 先清除已有的车辆点
        for (int i = 0; i < carPoints.size(); i++) {
            CarPointInfo car = carPoints.get(i);
            if (car.getOverlay() != null) {
                car.getOverlay().remove();
            }
        }
        carPoints.clear();
    }

    /**
     * 根据车辆点画车辆
     **/
    private void drawCarTrack() {
        for (int i = 0; i < carPoints.size(); i++) {
            final CarPointInfo car = carPoints.get(i);
            if (car.getOverlay() != null) {
                car.getOverlay().remove();
            }
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.car_ico);
            OverlayOptions option = new MarkerOptions().position(new LatLng(car.getLatitude(), car.getLongitude()))
                    .rotate(car.getDirection())
                    .icon(bitmap);
            car.setOverlay(mBaiduMap.addOverlay(option));

            if (!firstGetDriver) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(car.getLatitude(), car.getLongitude())));
                firstGetDriver = true;
            }
        }
    }

    /**
     * 生成实时轨迹线
     *
     */
    private void drawRealtimePoint() {
        if (pointList.size() >= 2 && pointList.size() <= 10000) {
            polyline = new PolylineOptions().width(10).color(Color.RED).points(pointList);
        }

        addMarker();
    }

    protected void addMarker() {
        if (polyline != null) {
        }
    }


    /**
     * Options for the red trip line, built by drawRealtimePoint.
     */
    private PolylineOptions polyline = null;
    /**
     * Driver positions received while driving, appended in the LOCATION handling after
     * updateCarInfoTravel has run.
     */
    private List<LatLng> pointList = new ArrayList<LatLng>();

    /**
     * onReceive runs the work through runOnUiThread because dealBroadcast changes views and the
     * map.
     */
    class PassengerReceiver extends BroadcastReceiver {
        private static final String TAG = "PassengerReceiver";
        private final Handler handler;


        public PassengerReceiver(Handler handler) {
            this.handler = handler;
        }

        public void onReceive(final Context context, final Intent intent) {
            runOnUiThread(new Runnable() {
                public void run() {
                    OnTravelActivity.this.dealBroadcast(context, intent);
                }
            });
        }
    }

    /**
     * The broadcast carries a MsgType under "type" and the message JSON under "baseMsg". Each case
     * parses its own message class and ignores messages for other orders.
     */
    private void dealBroadcast(Context context, Intent intent) {
        MsgType type = (MsgType) intent.getExtras().get("type");
        String msg = intent.getStringExtra("baseMsg");
        switch (type) {
            // A driver accepted. The countdown timer, the pending dispatch retries and the
            // 60-second auto-cancel all stop, and the list of rejected drivers is cleared.
            case ORDER_RECIVE:
                if (timer != null) {
                    timerTask.cancel();
                    timer.cancel();
                }
                failDriverIds = "";
                countDownHandler.removeCallbacksAndMessages(null);
                OrderRecMsg orderRecMsg = new Gson().fromJson(msg, new TypeToken<OrderRecMsg>() {
                }.getType());
                if (orderRecMsg.getOrderId().equals(orderId)) {
                    // initData runs asynchronously. waitForDriver switches the panels at once, and
                    // the server reply later fills in the driver and car details.
                    initData();
                    waitForDriver(orderRecMsg);
                    clearCarPoints();
                }
                break;

            case LOCATION:
                LocationMsg locationMsg = new Gson().fromJson(msg, new TypeToken<LocationMsg>() {
                }.getType());
                // Messages are also accepted while orderId is still null, before the first
                // dispatch reply has set it.
                if (orderId == null || orderId.equals(locationMsg.getOrderId())) {
                    LatLng point = new LatLng(locationMsg.getLatitude(), locationMsg.getLongitude());
                    // Past waiting (driving), the route is updated and the point is recorded.
                    // While waiting, only the distance to the pickup is recomputed.
                    if (state > STATE_WAIT) {
                        updateCarInfoTravel(point);
                        pointList.add(point);
                        drawRealtimePoint();
                    } else if (state == STATE_WAIT) {
                        updateCarInfoWaiting(point);
                    }

                    CarPointInfo carPointInfo = new CarPointInfo();
                    carPointInfo.setLatitude(locationMsg.getLatitude());
                    carPointInfo.setLongitude(locationMsg.getLongitude());
                    carPointInfo.setDirection(locationMsg.getDirection());

                    // Fixes closer than MAX_LOC_DISTANCE to the drawn point are dropped as jitter.
                    // A farther fix animates the existing marker from the old point to the new one
                    // through MarkMoveUtil. The new point then replaces the old one and inherits
                    // its overlay, so the same marker keeps moving.
                    if (carPoints.size() > 0) {
                        CarPointInfo startPoint = carPoints.get(0);
                        if (LocationUtils.getDistance(startPoint.getLatitude(), startPoint.getLongitude(), locationMsg.getLatitude(), locationMsg.getLongitude()) < AppConstant.MAX_LOC_DISTANCE) {
                            return;
                        }

                        List<LatLng> points = new ArrayList<LatLng>();
                        points.add(new LatLng(startPoint.getLatitude(), startPoint.getLongitude()));
                        points.add(new LatLng(locationMsg.getLatitude(), locationMsg.getLongitude()));
                        MarkMoveUtil.getMarkMoveUtil().setmMoveMarker((Marker) startPoint.getOverlay());
                        carPointInfo.setOverlay(startPoint.getOverlay());
                        MarkMoveUtil.getMarkMoveUtil().setPoints(points);
                        MarkMoveUtil.getMarkMoveUtil().moveLooper(new LatLng(startPoint.getLatitude(), startPoint.getLongitude()), new LatLng(locationMsg.getLatitude(), locationMsg.getLongitude()));
                        carPoints.clear();
                        carPoints.add(carPointInfo);
                    } else {
                        carPoints.add(carPointInfo);
                        drawCarTrack();
                    }
                }
                break;

            case ORDER_START:// 订单开始
                OrderStartMsg startMsg = new Gson().fromJson(msg, new TypeToken<OrderStartMsg>() {
                }.getType());
                if (startMsg.getOrderId().equals(orderId)) {
                    onTravel();// 订单状态改变
                }
                break;

            case ORDER_END:// 订单结束
                OrderEndMsg orderEndMsg = new Gson().fromJson(msg, new TypeToken<OrderEndMsg>() {
                }.getType());
                if (orderEndMsg.getOrderId().equals(orderId)) {
                    onTravelEnd(orderEndMsg.getCost());// 订单状态改变
                }
                break;
            // Only acts when the message names this order. The missing driver's id goes back to
            // the caller as failDriverId before the screen closes.
            case DRIVER_MISS:
                DriverMissMsg driverMissMsg = new Gson().fromJson(msg, new TypeToken<DriverMissMsg>() {
                }.getType());
                if (driverMissMsg.getOrderId()!=null && driverMissMsg.getOrderId().equals(orderId)) {
                    ShowToast("订单失败");
                    Intent intent_ = new Intent();
                    intent_.putExtra("failDriverId",driverMissMsg.getDriverId());
                    setResult(Activity.RESULT_OK,intent_);
                    finish();
                }
                break;
            // Closes with RESULT_OK and no extras when the message names this order.
            case ORDER_PR_MISS:
                OrderPrMissMsg orderPrMissMsg = new Gson().fromJson(msg, new TypeToken<OrderPrMissMsg>() {
                }.getType());

                if (orderPrMissMsg.getOrderId().equals(orderId)) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            // Requests the pickup-to-destination route again through mSearch.
            case USER_TRACK:
                mSearch.drivingSearch(new DrivingRoutePlanOption()
                        .from(sNode)
                        .to(eNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
                break;
        }
    }

    /**
     * Written by the download thread in setIvAvatar, and read on the main thread only after the
     * SET_IVATAR message is posted.
     */
    private Bitmap myBitmap;
    /**
     * Created while the activity is being constructed on the main thread, so its messages run on
     * the main thread, where image views may be changed. Any exception in the update is swallowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                // An unknown what value makes values()[what] throw, and the empty catch below
                // absorbs it.
                handler_key key = handler_key.values()[msg.what];
                switch (key) {
                    case SET_IVATAR:
                        ivAvatar.setImageBitmap(GraphicsUtil.getCircleBitmap(myBitmap));
                        ivAvatarLocal.setImageBitmap(GraphicsUtil.getCircleBitmap(myBitmap));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Downloads on a new thread because Android does not allow network access on the main thread.
     * try-with-resources closes the stream, and the result reaches the views through handler.
     */
    private void setIvAvatar(final String src) throws Exception {
        new Thread() {
            @Override
            public void run() {
                try (InputStream in = new URL(AppConstant.FILE_URL + src).openStream()) {
                    myBitmap = BitmapFactory.decodeStream(in);

                    handler.sendEmptyMessage(handler_key.SET_IVATAR.ordinal());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Task paired with the static mTimer. startTimer creates it and stopTimer cancels it and
     * clears it to null.
     */
    private TimerTask mTimerTask = null;
    private Boolean timerDisable = false;

    /**
     * Schedules createDispatchOrder every 3 seconds after a 3-second delay, but only when both
     * mTimer and mTimerTask were null on entry. A second call before stopTimer therefore does not
     * schedule the task twice.
     */
    private void startTimer() {
        try {
            isTimerNull = mTimer == null && mTimerTask == null;

            if (mTimer == null) {
                mTimer = new Timer();
            }

            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        timerDisable = false;
                        createDispatchOrder();
                    }
                };
            }

            if (isTimerNull && mTimer != null && mTimerTask != null) {
                mTimer.schedule(mTimerTask, 3000L, 3000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels and clears both static timer objects, so the next startTimer finds them null and
     * schedules again.
     */
    private void stopTimer() {
        try {
            timerDisable = true;
            if (mTimer != null) {
                mTimer.purge();
                mTimer.cancel();
                mTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new immediate order from intent extras; missing coordinates default to 0. It draws
     * markers and the planned route, starts dispatching at once, arms the 60-second auto-cancel,
     * and starts the one-second countdown toast.
     */
    private void createImmedateOrder() {
        double lat = getIntent().getDoubleExtra("start_poinit_location_lat", 0);
        double lon = getIntent().getDoubleExtra("start_poinit_location_lon", 0);
        double elat = getIntent().getDoubleExtra("end_point_location_lat", 0);
        double elon = getIntent().getDoubleExtra("end_point_location_lon", 0);
        startAddr = getIntent().getStringExtra("start_poinit");
        endAddr = getIntent().getStringExtra("end_point");
        startLatlng = new LatLng(lat, lon);
        endLatlng = new LatLng(elat, elon);
        exp_mileage = getIntent().getStringExtra("exp_mileage");
        exp_time = getIntent().getStringExtra("exp_time");
        nickName = getIntent().getStringExtra("nickName");
        failDriverIds = getIntent().getStringExtra("banDriverId");

        sNode = PlanNode.withLocation(startLatlng);
        eNode = PlanNode.withLocation(endLatlng);

        state = STATE_SEARCH;
        orderType = AppConstant.ORDER_IMMEDIATE;
        setMap(startLatlng, R.mipmap.icon_start);
        setMap(endLatlng, R.mipmap.icon_end);

        mSearch.drivingSearch(new DrivingRoutePlanOption()
                .from(sNode)
                .to(eNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));

        countDownHandler.post(dispatchOrderRunnable);
        countDownHandler.postDelayed(countDownRunnable, 60000L);

        // 每秒倒数一次
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                --number;
                ShowToast("" + number);

            }
        };
        // The first run is immediate and the period is 1000 ms, so the toasts read 59, 58 and so
        // on, on a Timer thread.
        timer.schedule(timerTask, 0, 1000);

        searchCar();
    }

    /**
     * Posts the dispatch request with the tag that CountDownRunnable uses to cancel it. Reply code
     * 0 assigns a driver, code 1 retries after 3 seconds, and codes 102 or 103 close the screen
     * with SetFlg 1. Other codes and network errors schedule no retry, so the 60-second
     * auto-cancel remains the end of the search.
     */
    private void createDispatchOrder() {
        isRequestFinished = false;
        Map<String, String> params = new HashMap<String, String>();
        Log.e("createDispatchOrder", identification);
        params.put("order_identification", identification);
        params.put("start_poinit", startAddr);
        params.put("end_point", endAddr);

        params.put("start_poinit_location_lat", String.valueOf(startLatlng.latitude));
        params.put("start_poinit_location_lon", String.valueOf(startLatlng.longitude));
        params.put("end_point_location_lat", String.valueOf(endLatlng.latitude));
        params.put("end_point_location_lon", String.valueOf(endLatlng.longitude));

        // Rejected drivers are sent only when the list is non-empty.
        if(!failDriverIds.isEmpty()) {
            params.put("banDriverId", failDriverIds);
        }

        params.put("exp_mileage", exp_mileage);
        params.put("exp_time", exp_time);
        VolleyRequestUtil.RequestPost(this, AppConstant.SERVER_URL + "/mobile/createDispatchOrder", "createDispatchOrder", params, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                Log.e("onResponse", "/mobile/createDispatchOrder:" + result.toString());
                try {
                    if (result.getInt("errorCode") == 0) {
                        getDriverSucess(result.getJSONObject("data"));
                    } else if (result.getInt("errorCode") == 1) {
                        countDownHandler.postDelayed(dispatchOrderRunnable, 3000L);
                        countDownRunnable.setMessage(result.getString("message"));
                    } else if (result.getInt("errorCode") == 102 || result.getInt("errorCode") == 103) {
                        handler.removeCallbacksAndMessages(null);
                        ShowToast(result.getString("message"));
                        setResult(Activity.RESULT_OK, new Intent().putExtra("SetFlg", 1));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                isRequestFinished = true;
            }
        });
    }

    /**
     * Stores the new orderId, which onSaveInstanceState and cancelOrder now use, and adds the
     * driver's uid to failDriverIds so a later dispatch excludes that driver. It then pushes the
     * assignment, with both addresses and coordinates, to that driver. The countdown keeps running
     * until ORDER_RECIVE stops it.
     */
    private void getDriverSucess(JSONObject data) throws Exception {
        orderId = data.getString("orderId");
        TrackService.orderId = orderId;

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        double orderTotal = data.getDouble("exp_amount");
        UserInfo driver = new Gson().fromJson(data.getString("driverInfo"), UserInfo.class);
        failDriverIds += driver.getUid()+",";

        initMsgClient();
        TrackService.driverId = driver.getUid();
        OrderAssignMsg orderMsg = new OrderAssignMsg();
        orderMsg.setConnectUser(driver.getUid());
        orderMsg.setStartAdd(startAddr);
        orderMsg.setEndAdd(endAddr);
        orderMsg.setOrderId(orderId);
        orderMsg.setCu_phone(LocationApplication.username);
        orderMsg.setNickname(nickName);
        orderMsg.setTime(new Date().getTime());

        if(startLatlng != null) {
            orderMsg.setStartLatitude(startLatlng.latitude);
            orderMsg.setStartLongitude(startLatlng.longitude);
        }

        if(endLatlng != null) {
            orderMsg.setEndLatitude(endLatlng.latitude);
            orderMsg.setEndLongitude(endLatlng.longitude);
        }

        PushClient.orderSend(orderMsg);
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
