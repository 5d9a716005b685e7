/*
 * Runs the passenger's main map screen: it follows the device location to fill a pickup point,
 * lets the user drag the map or pick places to set start and end, draws a driving route with a
 * price estimate, and then sends either an immediate request (handed to OnTravelActivity) or an
 * appointment order to the server and the push channel. The int field state moves from
 * STATE_SELECT through STATE_CONFIRM to STATE_SEARCH, and map callbacks, the back key and resetMap
 * branch on it. Phone and SMS-code login, a server-driven app update with a signature-checked
 * install, an advertisement banner and the unfinished-order prompt are all dialogs over this one
 * screen. Results from the position picker and the trip screen come back through onActivityResult,
 * whose hasResult flag decides whether the next onResume resets the map or keeps the current
 * selection.
 */
package com.tt.travelandxiongan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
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
import com.tt.travelandxiongan.Util.AES;
import com.tt.travelandxiongan.Util.AppManager;
import com.tt.travelandxiongan.Util.CircleFlowIndicator;
import com.tt.travelandxiongan.Util.DownLoadRunnable;
import com.tt.travelandxiongan.Util.StringUtil;
import com.tt.travelandxiongan.Util.ViewFlow;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.adapter.EnumerateWheelAdapter;
import com.tt.travelandxiongan.adapter.ImagePagerAdapter;
import com.tt.travelandxiongan.adapter.NumbericTenWheelAdapter;
import com.tt.travelandxiongan.adapter.NumericWheelAdapter;
import com.tt.travelandxiongan.application.LocationApplication;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.module.CarPointInfo;
import com.tt.travelandxiongan.module.CouponsInfo;
import com.tt.travelandxiongan.module.DriverInfo;
import com.tt.travelandxiongan.module.OrderInfo;
import com.tt.travelandxiongan.module.UserInfo;
import com.tt.travelandxiongan.service.LocationService;
import com.tt.travelandxiongan.service.TrackService;
import com.tt.travelandxiongan.view.AlertDialogUserDifine;
import com.tt.travelandxiongan.view.DynamicHintView;
import com.tt.travelandxiongan.view.OnWheelChangedListener;
import com.tt.travelandxiongan.view.VerificationCodeInput;
import com.tt.travelandxiongan.view.WheelView;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.dalvinex.PushClient;
import org.dalvinex.module.MsgType;
import org.dalvinex.module.OrderAssignMsg;
import org.dalvinex.module.OrderCancelMsg;
import org.dalvinex.module.OrderMsg;

public class MainActivity extends SideBaseActivity implements View.OnClickListener, OnGetRoutePlanResultListener {

    /**
     * Screen phases in ascending order. The code compares them with < and >, for example state <
     * STATE_CONFIRM in locHander and state > STATE_SELECT in onKeyDown, so the numeric order must
     * be kept if phases are added. Only STATE_SELECT, STATE_CONFIRM and STATE_SEARCH are ever
     * assigned in this class.
     */
    private final int STATE_SELECT = 0;
    private final int STATE_CONFIRM = 1;
    private final int STATE_SEARCH = 2;
    private final int STATE_WAIT = 3;
    private final int STATE_DRIVING = 4;
    private final int STATE_END = 5;

    private MapView mMapView = null;

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell results apart.
     * START and END come back from SelectPositionActivity, CALL and CALL_IMMEDIATE from
     * OnTravelActivity, and CANCEL makes onActivityResult send a push cancel message.
     */
    private final int REQUEST_CODE_START = 1234;
    private final int REQUEST_CODE_END = 1235;
    private final int REQUEST_CODE_TIME = 1236;
    private final int REQUEST_CODE_CANCEL = 1237;
    private final int REQUEST_CODE_CALL = 1238;
    private final int REQUEST_CODE_CALL_IMMEDIATE = 1239;

    private AutoRelativeLayout rl_updates;
    private AutoLinearLayout rl_update_unmust;

    private Button btn_updateapp2;
    private Dialog orderstate_dia = null;
    private TextView tv_jinruorder;

    /**
     * locHander applies location fixes only while this is false.
     */
    private boolean isStarted = false;
    /**
     * True in appointment mode; searchCar then requires a chosen time and goes through createOrder
     * instead of opening OnTravelActivity directly.
     */
    private boolean isAppoint = false;

    /**
     * Pickup coordinate sent with every request. It is set from the latest location fix, from the
     * map centre after a drag, or from the start picker, and getNearCar keeps retrying until it is
     * non-null.
     */
    private LatLng startLatlng;
    /**
     * Last device location, kept apart from startLatlng so that returnCurrentPotion and resetMap
     * can jump back to it after the user has moved the pickup.
     */
    private LatLng locationLatlng;
    /**
     * Address text of that last fix; resetMap restores it into the start field.
     */
    private String centerAddress;
    /**
     * Set only by the end picker. makeOrder falls back to a place-name node when it is null, but
     * searchCar and createOrder read its fields directly.
     */
    private LatLng endLatlng;

    /**
     * Time of the last back press in selection mode; a second press within 2000 ms finishes the
     * activity.
     */
    private long lastTime;
    private BaiduMap mBaiduMap;

    private LocationService locService;
    private Overlay locOverlay;
    private Overlay startOverlay;
    /**
     * mSearch plans the passenger route and reports to this activity's onGetDrivingRouteResult.
     * mSearchCar plans from the nearest car to the pickup and only feeds the arrival time into
     * dynamicHintView, so the two searches never overwrite each other's result.
     */
    private RoutePlanSearch mSearch = null;
    private RoutePlanSearch mSearchCar = null;

    private DrivingRouteResult nowResultdrive = null;
    private RouteLine route = null;
    /**
     * Currently drawn passenger route; non-null means a route is on the map, and every path back
     * to selection removes it first.
     */
    private OverlayManager routeOverlay = null;
    /**
     * Together with isSelected, decides whether a new location fix still moves the pickup:
     * locHander follows fixes until the first one is handled and, after that, only while
     * isSelected is false.
     */
    private boolean isFirstLocation = false;
    private boolean isSelected = false;

    /**
     * Starts in selection mode; makeOrder, searchCar, resetMap and the cancel paths move it.
     */
    private int state = STATE_SELECT;

    private LinearLayout llConfirm;
    private LinearLayout llTime;

    Calendar calendar;
    /**
     * Bubble view shown in an InfoWindow above the pickup; it carries the address text and the
     * nearest-car time, set to -1 when no car is near. Several paths create it lazily when it is
     * null, and resetMap discards it.
     */
    private DynamicHintView dynamicHintView;
    private InfoWindow mInfoWindow;
    private TextView tvDistance;
    private LinearLayout llParams;
    private LinearLayout llEndBtn;
    private TextView tvSelectTime;
    private EditText etStartPos;
    private EditText etEndPos;
    private EditText et_userphonenum;
    private Button btnCall;
    private TextView tvCost;
    private TextView tvPreferentialCost;
    private TextView tvCancelTime;
    private TextView tvConfirmTime;
    private WheelView hour;
    private WheelView mins;
    private WheelView day;
    /**
     * Labels for the day wheel. The selected index (0 today, 1 tomorrow, 2 the day after) is also
     * the number of days createOrder adds to the appointment date.
     */
    private String[] days = new String[]{"今天", "明天", "后天"};

    private View llSelectTime;

    private String orderId;

    private Button btnCancel;
    private View centerMarker;
    private ImageView relocMarker;

    private long startTimestamp;
    private DriverInfo driver;
    /**
     * Cars from the last getNearCar reply; each entry keeps its own map marker so clearCarPoints
     * can remove it before the list is refilled.
     */
    private List<CarPointInfo> carPoints = new ArrayList<>();


    private LayoutInflater inflater;
    private RelativeLayout layout;
    private ViewFlow mViewFlow;
    private CircleFlowIndicator mFlowIndicator;
    private Dialog adDialog;
    private ImageView iv_close;
    /**
     * Filled only when the server reports unpaid orders; the pay buttons always open the first
     * entry's order id.
     */
    private List<OrderInfo> unpaidTabOrderList;
    /**
     * Both flags are written to and read from the instance state bundle, so they survive activity
     * recreation.
     */
    private boolean isHasUnfinishedOrder = false;
    private boolean isHasNetWhenInitOrder = true;
    private ImageView iv_clock;
    private TextView tv_jishi;
    private TextView tv_yuyue;
    private View view_line1;
    private View view_line2;
    private AutoRelativeLayout rl_orderstate;
    private TextView tv_orderstatetv;
    /**
     * 0 means the pending order is unpaid, 1 means a trip is running. showOrderInfo_dialog sets
     * it, and the banner and dialog buttons read it to pick where to go.
     */
    private int orderstateinf = 0;
    private TextView txt_title;
    private TextView txt_msg;
    /**
     * Installed versionCode as text; sent to the version endpoint and compared numerically with
     * the server's version_code.
     */
    private String CurrentAppVersion;
    private String version_name;
    private String version_code;
    private String url;
    /**
     * Server update mode: 0 means no dialog, 1 the optional dialog and 2 the forced dialog, as
     * branched in getCurrentAppversion.
     */
    private String isUpdate = "0";
    /**
     * Created once in initView and reused, so isShowing checks can stop a second login prompt from
     * opening.
     */
    private Dialog loginDialog;
    private Dialog dialog_update;
    private String phonenumber;
    private Button btn_loginnext;
    /**
     * 1 while the agreement is ticked; the agreement icon toggles it and enables or greys out the
     * next button to match.
     */
    int isconsent = 1;
    private Dialog codeDialog;
    /**
     * Read in onCreate before initView, because initDatepicker sizes the wheel text from it.
     */
    private int screenheight;
    private VerificationCodeInput verificationCodeInput;
    /**
     * Code typed into verificationCodeInput; Login encrypts and sends it.
     */
    String Vcode;

    private TextView tv_getcodemiao;
    private ProgressBar pb_progressbarload;
    private TextView tv_currentprogress;
    private ProgressBar upload_progress;
    /**
     * Counts from the last unfinished-order reply. onActivityResult uses them to send a logged-in
     * user to the pending order instead of handling the returned result.
     */
    private int orderCount = 0;
    private int unpaidOrderCount = 0;
    /**
     * Banner image URLs (server path prefixed with FILE_URL) and their links, kept index-aligned
     * for ImagePagerAdapter.
     */
    private ArrayList<String> imageUrlList = new ArrayList<String>();
    private ArrayList<String> linkUrlArray = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the two order flags are restored; everything else is rebuilt below.
        if (savedInstanceState != null) {
            isHasNetWhenInitOrder = savedInstanceState.getBoolean("isHasNetWhenInitOrder", true);
            isHasUnfinishedOrder = savedInstanceState.getBoolean("isHasUnfinishedOrder", false);
        }
        // initMsgClient does nothing when the push client is already open or was started by this
        // activity.
        initMsgClient();
        setContentView(R.layout.activity_main_sidebar);

        try {

            // Reads the versionCode of the fixed package name given here rather than
            // getPackageName(). If the lookup throws, CurrentAppVersion stays null and the later
            // numeric comparison ends in that request's own catch.
            CurrentAppVersion = String.valueOf(this.getPackageManager().getPackageInfo("com.tt.travel_and", 0).versionCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
        setTitle(getResources().getText(R.string.app_name_cn));

        // Background looper (priority 5) for mHandler. The resend countdown ticks posted there
        // each sleep one second, keeping that wait off the main thread; onDestroy quits this
        // looper.
        final HandlerThread mHandlerThread = new HandlerThread("count", 5);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        // Screen height must be known before initView runs, since initDatepicker derives the wheel
        // text size from it.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenheight = metric.heightPixels;

        // Order matters: views are bound before their listeners are attached and before initMap,
        // whose map listeners use centerMarker and the start field.
        initView();
        initViewListener();
        initBase(MainActivity.this);
        initMap();
        // TrackService runs for the life of this activity and is stopped in onDestroy.
        traceSerIntent = new Intent(this, TrackService.class);
        startService(traceSerIntent);
        getCurrentAppversion();
        getAdvertisement();

        // The connectivity receiver is registered only when location permission is already
        // granted. When a request is made instead, it stays unregistered, which is why the
        // unregister in onDestroy catches IllegalArgumentException.
        if (mayRequestLocation()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(NetworkReceiver, intentFilter);
        }
    }

    /**
     * Installs the downloaded update from Downloads/tjcx. The archive is first compared with this
     * app's package name and signatures and deleted when they differ; then the system installer is
     * opened. Below Android N a file URI is passed, while from N on the installer gets a
     * FileProvider content URI with a temporary read grant, since file URIs may not be handed to
     * other apps there. Stored user info is set to null once the installer has been launched.
     */
    private void DownloadFinished() {
        File mFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/tjcx/tianjintrek.apk");
        if (!isSignedLikeThisApp(mFile)) {
            mFile.delete();
            return;
        }
        if (mFile.getName().endsWith(".apk")) {
            Intent install = new Intent();
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setAction(Intent.ACTION_VIEW);

            if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
                install.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
            } else {
                Uri apkUri = FileProvider.getUriForFile(this, "com.tt.travel_and.fileprovider", mFile);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(install);
            LocationApplication.setUserInfo(null, null, null);

        }
    }

    /**
     * Returns true only when the archive can be parsed, both signature arrays are non-empty, the
     * package names match and Arrays.equals finds the same signatures in the same order. Any
     * exception, such as the installed package not being found, gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return installed.packageName.equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sleeps 600 ms on the calling thread, which for NetworkReceiver is the main thread, then
     * reports whether an active network exists and is available. An interrupted sleep lands in the
     * catch and returns false.
     */
    private boolean NetworkAvailable() {
        boolean available = false;
        try {
            Thread.sleep(600);
            ConnectivityManager conn_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn_manager != null) {
                NetworkInfo networkInfo = conn_manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    available = true;
                } else {
                    available = false;
                }
            } else {
                available = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return available;
    }

    /**
     * Fetches the advertisement list (type 0) for the current uid. Each entry appends an image URL
     * and its link at the same index, and only a non-empty list builds the banner and pops up the
     * ad dialog. Errors are only logged.
     */
    private void getAdvertisement() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "0");
        params.put("uid", LocationApplication.uid);
        VolleyRequestUtil.AddRequestPost(MainActivity.this, AppConstant.SERVER_URL + "/mobile/getAdvertisement",
                "getAdvertisements", params, new VolleyListenerInterface(MainActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorCode = result.getInt("errorCode");
                    if (errorCode == 0) {
                        String strMessages = result.getJSONObject("data").get("advertisementList").toString();
                        // The list is checked by its JSON text, so only an empty array written
                        // exactly as [] skips the banner.
                        if (!"[]".equals(strMessages)) {
                            JSONArray adpicArray = result.getJSONObject("data").getJSONArray("advertisementList");
                            for (int i = 0; i < adpicArray.length(); i++) {
                                imageUrlList.add(AppConstant.FILE_URL + adpicArray.getJSONObject(i).get("ad_pic").toString());
                                linkUrlArray.add(adpicArray.getJSONObject(i).get("ad_url").toString());
                            }
                            initBanner(imageUrlList);
                        }
                        Log.d("GET_ADVERTISEMENT", result.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.e("onErrorResponse", error.toString());
            }
        });


    }


    /**
     * Back presses on the forced-update dialog: 0 shows a hint and arms a 2000 ms window, 1 within
     * that window logs out and finishes every activity.
     */
    private int mBackKeyPressedTimes = 0;


    /**
     * Forced-update dialog (isUpdate 2). It has no cancel button and cannot be closed by touch or
     * back, so the only ways out are updating or a double back press that logs out and closes all
     * activities. The views it binds into fields (rl_updates, upload_progress, tv_currentprogress)
     * are the ones the download handler later updates.
     */
    private void showUpdateAppAlertDialog() {

        AutoLinearLayout layout = (AutoLinearLayout) LayoutInflater.from(this).inflate(R.layout.updateapp_dialog, null);
        txt_title = (TextView) layout.findViewById(R.id.txt_title);
        txt_title.setText(getResources().getString(R.string.discovernewversion) + version_name);
        txt_msg = (TextView) layout.findViewById(R.id.txt_msg);
        txt_msg.setText(getResources().getString(R.string.app_name_cn) + version_name + getResources().getString(R.string.update_appcontent));
        rl_update_unmust = (AutoLinearLayout) layout.findViewById(R.id.rl_update_unmust);
        rl_updates = (AutoRelativeLayout) layout.findViewById(R.id.rl_update);
        upload_progress = (ProgressBar) layout.findViewById(R.id.upload_progress);
        tv_currentprogress = (TextView) layout.findViewById(R.id.tv_currentprogress);
        Button btn_updateapp = (Button) layout.findViewById(R.id.btn_updateapp);

        btn_updateapp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rl_update_unmust.setVisibility(View.GONE);
                rl_updates.setVisibility(View.VISIBLE);
                download();
            }
        });

        dialog_update = new AlertDialog.Builder(this, R.style.NoExitAnimDialog).create();
        dialog_update.setCanceledOnTouchOutside(false);
        dialog_update.show();
        dialog_update.setCancelable(false);
        // These window calls come after show(); setContentView here replaces the AlertDialog's own
        // content with the inflated layout, and clearing FLAG_ALT_FOCUSABLE_IM lets that layout
        // take keyboard input.
        dialog_update.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog_update.getWindow().setContentView(layout);
        dialog_update.getWindow().setBackgroundDrawableResource(R.color.transparent);

        dialog_update.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                    if (mBackKeyPressedTimes == 0) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.pressonceagain), Toast.LENGTH_SHORT).show();
                        mBackKeyPressedTimes = 1;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mBackKeyPressedTimes = 0;
                            }
                        }, 2000);
                    } else if (mBackKeyPressedTimes == 1) {
                        LocationApplication.setUserInfo(null, null, null);
                        AppManager.getAppManager().finishAllActivity();
                    }
                }
                // Returning false leaves the key to the dialog, which is not cancelable, so back
                // never closes it.
                return false;
            }
        });

    }

    /**
     * Optional-update dialog (isUpdate 1): the same bound fields as the forced one plus a cancel
     * button that simply dismisses it. It can be closed with back but not by touching outside.
     */
    private void showUpdateAppAlertDialogs() {


        AutoLinearLayout layout = (AutoLinearLayout) LayoutInflater.from(this).inflate(R.layout.updateapp_dialogs, null);
        txt_title = (TextView) layout.findViewById(R.id.txt_title);
        txt_title.setText(getResources().getString(R.string.discovernewversion) + version_name);
        txt_msg = (TextView) layout.findViewById(R.id.txt_msg);
        txt_msg.setText(getResources().getString(R.string.app_name_cn) + version_name + getResources().getString(R.string.update_appcontent));
        rl_update_unmust = (AutoLinearLayout) layout.findViewById(R.id.rl_update_unmust);
        rl_updates = (AutoRelativeLayout) layout.findViewById(R.id.rl_update);
        upload_progress = (ProgressBar) layout.findViewById(R.id.upload_progress);
        tv_currentprogress = (TextView) layout.findViewById(R.id.tv_currentprogress);
        Button btn_updateapp = (Button) layout.findViewById(R.id.btn_updateapp);
        Button btn_updateappcancel = (Button) layout.findViewById(R.id.btn_updateappcancel);
        btn_updateappcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_update.dismiss();
            }
        });
        btn_updateapp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rl_update_unmust.setVisibility(View.GONE);
                rl_updates.setVisibility(View.VISIBLE);
                download();

            }
        });

        dialog_update = new AlertDialog.Builder(this, R.style.NoExitAnimDialog).create();
        dialog_update.setCanceledOnTouchOutside(false);
        dialog_update.show();
        dialog_update.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog_update.getWindow().setContentView(layout);
        dialog_update.getWindow().setBackgroundDrawableResource(R.color.transparent);

    }

    /**
     * On Android M and later the storage permission must be granted first, and the answer lands in
     * onRequestPermissionsResult, which repeats the else branch. An apk already at the target path
     * is installed without downloading again; otherwise DownLoadRunnable runs on a new thread and
     * reports progress and completion to handler.
     */
    private void download() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            verifyStoragePermissions(MainActivity.this);
        } else {
            File mFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/tjcx/tianjintrek.apk");
            if (!mFile.exists()) {
                new Thread(new DownLoadRunnable(MainActivity.this, url, handler)).start();
            } else {
                dialog_update.dismiss();
                DownloadFinished();
            }
        }

    }

    /**
     * Returns true only when external storage is mounted and nothing exists at path yet; every
     * other case gives false.
     */
    public static boolean initDownPath(String path) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(path);
            if (!file.exists())

                return true;
        }
        return false;
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_ACCESS_FINE_LOCATION = 0;
    /**
     * Read and write are requested together, but only the first grant result is checked in
     * onRequestPermissionsResult.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    public static void verifyStoragePermissions(Activity activity) {
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only REQUEST_EXTERNAL_STORAGE is acted on: a grant continues the update exactly as
     * download() would, and a denial finishes this activity and shows a toast. Location permission
     * results return early, so the network receiver is not registered after a late grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 17) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }
        if (requestCode != REQUEST_EXTERNAL_STORAGE) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            File mFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/tjcx/tianjintrek.apk");

            if (!mFile.exists()) {
                new Thread(new DownLoadRunnable(MainActivity.this, url, handler)).start();
            } else {
                dialog_update.dismiss();
                DownloadFinished();
            }
        } else {
            finish();
            Toast.makeText(MainActivity.this, "同意权限后才能进行更新,请手动进入设置打开手机读取sd卡权限", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Receives DownLoadRunnable messages. WHAT_PROGRESS carries an Integer percentage in obj and
     * drives the bar and the percent text; WHAT_FINISHED shows a toast and starts the signature
     * check and install. The update dialog closes when progress reaches 100, before the finished
     * message arrives.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownLoadRunnable.WHAT_PROGRESS:
                    final int progress = (Integer) msg.obj;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upload_progress.setProgress(progress);
                            tv_currentprogress.setText(progress + "%");

                            if (progress == 100) {
                                dialog_update.dismiss();
                            }
                        }
                    });

                    break;
                case DownLoadRunnable.WHAT_FINISHED:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "下载任务已经完成!", Toast.LENGTH_SHORT).show();
                            DownloadFinished();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Shows a toast whenever connectivity changes and no network is available; NetworkAvailable
     * blocks this callback for 600 ms before answering.
     */
    private BroadcastReceiver NetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetworkAvailable()) {
                ShowToast(getResources().getString(R.string.network_checked));
            }
        }
    };

    /**
     * Dismisses the ad dialog when a message with what 22 arrives; other codes are ignored.
     */
    Handler adDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 22:
                    adDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * If the market app named here is installed, opens this app's detail page inside it; otherwise
     * opens the app's web page in a browser.
     */
    private void appupdate() {
        if (isAvilible(MainActivity.this, "com.tencent.android.qqdownloader")) {
            launchAppDetail(getApplicationContext(), "com.tt.travel_and",
                    "com.tencent.android.qqdownloader");
        } else {
            Uri uri = Uri
                    .parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.tt.travel_and");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }
    }

    /**
     * Builds a market details URI for appPkg and restricts the intent to marketPkg when one is
     * given. NEW_TASK is added because ctx may be a non-activity context such as the application
     * context. An empty appPkg does nothing, and a failed launch is only logged.
     */
    public void launchAppDetail(Context ctx, String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg))
                return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.overridePendingTransition(0, 0);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Collects every installed package name and returns true only on an exact match.
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        final List<PackageInfo> pinfo = packageManager
                .getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * Posts the installed versionCode. When the server's version_code is numerically greater and
     * isUpdate is not 0, the optional dialog (1) or the forced dialog (2) is shown. Example:
     * installed 12 and server 13 with isUpdate 2 give the forced dialog, while server 12 shows
     * nothing whatever isUpdate says.
     */
    private void getCurrentAppversion() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("versions_code", CurrentAppVersion);
        VolleyRequestUtil.RequestPost(MainActivity.this, AppConstant.SERVER_URL + "/mobile/getPassengerVersion", "getCurrentAppversion",
                params, new VolleyListenerInterface(MainActivity.this) {

                    @Override
                    public void onMySuccess(JSONObject result) {


                        try {
                            int errorCode = result.getInt("errorCode");
                            if (errorCode == 0) {
                                version_name = result.getJSONObject("data").getJSONObject("versions").getString("version_name");
                                version_code = result.getJSONObject("data").getJSONObject("versions").getString("version_code");
                                url = result.getJSONObject("data").getJSONObject("versions").getString("url");
                                isUpdate = result.getJSONObject("data").getString("isUpdate");
                                if (Integer.parseInt(version_code) > Integer.parseInt(CurrentAppVersion) && !isUpdate.equals("0")) {

                                    if (isUpdate.equals("1")) {
                                        showUpdateAppAlertDialogs();
                                    } else if (isUpdate.equals("2")) {
                                        showUpdateAppAlertDialog();
                                    }
                                    // While an update dialog is up the order-state dialog is
                                    // closed so the two don't stack; showOrderInfo_dialog likewise
                                    // falls back to the inline banner while the update dialog
                                    // shows.
                                    if (dialog_update.isShowing()) {
                                        orderstate_dia.dismiss();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Log.e("onErrorResponse", error.toString());
                    }
                });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Only the two order flags are kept; the map and form state are rebuilt on return.
        outState.putBoolean("isHasNetWhenInitOrder", isHasNetWhenInitOrder);
        outState.putBoolean("isHasUnfinishedOrder", isHasUnfinishedOrder);
        super.onSaveInstanceState(outState);
    }


    /**
     * Colours the status bar on Lollipop and later; any failure is only logged.
     */
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(colorResId));

            }
        } catch (
                Exception e)

        {
            e.printStackTrace();
        }
    }

    /**
     * Binds the map-screen views, seeds the time wheels with the current hour and minute, and
     * inflates the advertisement layout once so showDialog can reuse it.
     */
    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        }
        rl_orderstate = (AutoRelativeLayout) findViewById(R.id.rl_orderstate);
        tv_orderstatetv = (TextView) findViewById(R.id.tv_orderstatetv);
        tv_jinruorder = (TextView) findViewById(R.id.tv_jinruorder);
        tv_jinruorder.setOnClickListener(this);
        // Created once here so every login prompt reuses the same dialog and isShowing() can block
        // duplicates.
        loginDialog = new AlertDialog.Builder(MainActivity.this).create();
        iv_clock = (ImageView) findViewById(R.id.iv_clock);
        tv_jishi = (TextView) findViewById(R.id.tv_jishi);
        tv_yuyue = (TextView) findViewById(R.id.tv_yuyue);
        view_line1 = (View) findViewById(R.id.view_line1);
        view_line2 = (View) findViewById(R.id.view_line2);
        etStartPos = (EditText) findViewById(R.id.et_start_position);
        etEndPos = (EditText) findViewById(R.id.et_end_position);
        centerMarker = findViewById(R.id.iv_center_marker);
        relocMarker = (ImageView) findViewById(R.id.iv_reloc);
        btnImmediate = (RelativeLayout) findViewById(R.id.btn_immediately);
        btnAppointment = (RelativeLayout) findViewById(R.id.btn_appointment);
        btnCancel = (Button) findViewById(R.id.btn_call_cancel);
        btnCall = (Button) findViewById(R.id.btn_call);
        tvSelectTime = (TextView) findViewById(R.id.tv_select_time);
        tvDistance = (TextView) findViewById(R.id.tv_total_distance);
        tvCost = (TextView) findViewById(R.id.tv_total_cost);
        tvPreferentialCost = (TextView) findViewById(R.id.tv_preferential_cost);
        tvConfirmTime = (TextView) findViewById(R.id.tv_ok);
        tvCancelTime = (TextView) findViewById(R.id.tv_cancel);
        llParams = (LinearLayout) findViewById(R.id.ll_params_options);
        llTime = (LinearLayout) findViewById(R.id.ll_timerchoose_options);
        llConfirm = (LinearLayout) findViewById(R.id.ll_order_confirm);
        llSelectTime = findViewById(R.id.ll_select_time);
        llEndBtn = (LinearLayout) findViewById(R.id.ll_end_button);

        Date d = new Date();
        initDatepicker(0, d.getHours(), d.getMinutes());


        // Inflated without a parent; showDialog later installs it as the ad dialog window's
        // content.
        inflater = LayoutInflater.from(this);
        layout = (RelativeLayout) inflater.inflate(
                R.layout.activity_main_advertising, null);
        iv_close = (ImageView) layout.findViewById(R.id.iv_close);
        mViewFlow = (ViewFlow) layout.findViewById(R.id.viewflow);
        mViewFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adDialog.dismiss();
            }
        });
        mFlowIndicator = (CircleFlowIndicator) layout.findViewById(R.id.viewflowindic);

        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                adDialog.dismiss();
            }
        });

        setWindowStatusBarColor(MainActivity.this, R.color.colorPrimaryDark);

    }


    /**
     * Creates a new ad dialog on each call but reuses the single inflated layout; setContentView
     * after show() replaces the AlertDialog's default content.
     */
    private void showDialog() {
        adDialog = new AlertDialog.Builder(MainActivity.this).create();
        adDialog.setCanceledOnTouchOutside(false);
        adDialog.show();
        adDialog.getWindow().setContentView(layout);
        adDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Wires the image list into an endlessly looping pager with a 3500 ms auto-advance, then shows
     * the ad dialog. The pager starts at count × 1000 in its looping range, for example 3000 for
     * three images. With a single image, auto-flow stays off and the indicator is hidden.
     */
    private void initBanner(ArrayList<String> imageUrlList) {
        ImagePagerAdapter mMyPagerAdapter = new ImagePagerAdapter(MainActivity.this, imageUrlList, linkUrlArray).setInfiniteLoop(true);
        mViewFlow.setAdapter(mMyPagerAdapter);
        mViewFlow.setmSideBuffer(imageUrlList.size());

        mViewFlow.setFlowIndicator(mFlowIndicator, imageUrlList.size());

        mViewFlow.setTimeSpan(3500);

        mViewFlow.setSelection(imageUrlList.size() * 1000);

        if (imageUrlList.size() > 1) {
            mViewFlow.startAutoFlowTimer();
        } else {
            mFlowIndicator.setVisibility(View.GONE);

        }
        showDialog();
    }

    /**
     * Sets up the three time wheels: labels, a day adapter over indices 0 to 2, the first hour and
     * minute ranges through dealTimepicker, and listeners that rebuild the ranges when the day or
     * hour changes. The text size scales with screen height: 1920 px gives 1920 / 140 = 13, times
     * 4 = 52.
     */
    private void initDatepicker(int day_val, int hour_val, int min_val) {


        hour = (WheelView) findViewById(R.id.hour);
        hour.setLabel("点");
        hour.setCyclic(false);
        mins = (WheelView) findViewById(R.id.mins);
        mins.setLabel("分");
        mins.setCyclic(false);
        day = (WheelView) findViewById(R.id.day);
        day.setAdapter(new EnumerateWheelAdapter(0, 2, days));


        dealTimepicker(hour_val, min_val);

        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            // Taken once when the listener is created
            int min_val = mins.getCurrentItem();
            // Like min_val, this is fixed when the listener is built, so switching the day wheel
            // back to today narrows the ranges from the time initDatepicker ran, not from the
            // current clock.
            Date d = new Date();

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Today gets the narrowed range again; any other day offers all hours 0 to 23 and
                // minute adapter 0 to 5.
                if (newValue == 0) {
                    dealTimepicker2(d.getHours(), d.getMinutes());
                } else {
                    hour.setAdapter(new NumericWheelAdapter(0, 23));
                    mins.setAdapter(new NumbericTenWheelAdapter(0, 5));
                }

            }
        };
        // On today's wheel the first hour item is the earliest allowed hour, so only there are
        // minutes narrowed; any later hour gets the full minute range.
        OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Date d = new Date();
                if (day.getCurrentItem() == 0) {
                    if (newValue == 0) {
                        dealTimepicker2(d.getHours(), d.getMinutes());
                    } else {
                        mins.setAdapter(new NumbericTenWheelAdapter(0, 5));
                    }
                }
            }
        };
        day.addChangingListener(wheelListener_day);
        hour.addChangingListener(wheelListener_hour);
        int num = screenheight / 140;
        num = num * 4;
        WheelView.TEXT_SIZE = num;
        hour.TEXT_SIZE = num;
        mins.TEXT_SIZE = num;
    }

    /**
     * Narrows the wheel ranges from the given time; the first minute index is min_val / 10 + 2 on
     * NumbericTenWheelAdapter's 0 to 5 scale. Example: 14:25 gives 2 + 2 = 4, so minutes start at
     * 4 and hours at 14. At 14:47, 4 + 2 = 6 passes the last index 5, so minutes wrap to 6 % 6 = 0
     * and hours start at 15. At 23:47 there is no later hour today, so the day wheel moves to
     * tomorrow with the full 0 to 23 range and hour item 0.
     */
    private void dealTimepicker(int hour_val, int min_val) {
        if ((min_val / 10 + 2) > 5) {
            mins.setAdapter(new NumbericTenWheelAdapter(((min_val / 10 + 2) % 6), 5));
            if ((hour_val + 1) > 23) {
                hour.setAdapter(new NumericWheelAdapter(0, 23));
                day.setCurrentItem(1);
                hour.setCurrentItem(0);
            } else {
                hour.setAdapter(new NumericWheelAdapter(hour_val + 1, 23));
            }

        } else {
            mins.setAdapter(new NumbericTenWheelAdapter((min_val / 10 + 2), 5));
            hour.setAdapter(new NumericWheelAdapter(hour_val, 23));
        }
    }

    /**
     * Same arithmetic as dealTimepicker, used by the wheel listeners; the only difference is that
     * it does not reset the hour wheel to item 0 when it rolls over to tomorrow.
     */
    private void dealTimepicker2(int hour_val, int min_val) {
        if ((min_val / 10 + 2) > 5) {
            mins.setAdapter(new NumbericTenWheelAdapter(((min_val / 10 + 2) % 6), 5));
            if ((hour_val + 1) > 23) {
                hour.setAdapter(new NumericWheelAdapter(0, 23));
                day.setCurrentItem(1);
            } else {
                hour.setAdapter(new NumericWheelAdapter(hour_val + 1, 23));
            }
        } else {
            mins.setAdapter(new NumbericTenWheelAdapter((min_val / 10 + 2), 5));
            hour.setAdapter(new NumericWheelAdapter(hour_val, 23));
        }
    }

    private RelativeLayout btnImmediate;
    private RelativeLayout btnAppointment;

    /**
     * Handles every view whose listener is this activity, then passes the click on to
     * SideBaseActivity as well.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_jinruorder:
                rl_orderstate.setVisibility(View.GONE);
                // 0 opens the first unpaid order's trip screen; 1 reopens the first running order
                // through gotoTravel.
                if (orderstateinf == 0) {
                    Intent intents = new Intent(MainActivity.this, OnTravelActivity.class);
                    intents.putExtra("orderId", unpaidTabOrderList.get(0).getOrder_id());
                    startActivity(intents);
                } else if (orderstateinf == 1) {
                    gotoTravel();
                }
                break;
            case R.id.iv_reloc:
                returnCurrentPotion();
                break;
            // Immediate mode highlights its tab and hides the time row; the chosen time label is
            // left as it was.
            case R.id.btn_immediately:
                isAppoint = false;
                tv_yuyue.setTextColor(getResources().getColor(R.color.dark_gray));

                tv_jishi.setTextColor(getResources().getColor(R.color.black));
                view_line1.setVisibility(View.VISIBLE);
                view_line2.setVisibility(View.GONE);
                llSelectTime.setVisibility(View.GONE);


                break;
            case R.id.btn_appointment:
                isAppoint = true;
                tv_yuyue.setTextColor(getResources().getColor(R.color.black));
                tv_jishi.setTextColor(getResources().getColor(R.color.dark_gray));
                view_line1.setVisibility(View.GONE);
                view_line2.setVisibility(View.VISIBLE);
                llSelectTime.setVisibility(View.VISIBLE);


                break;
            // The time picker requires login, and each opening narrows the wheels again from the
            // current clock.
            case R.id.ll_select_time:
                if (LocationApplication.uid != null) {
                    hideAllView();
                    Date d = new Date();
                    dealTimepicker(d.getHours(), d.getMinutes());
                    llTime.setVisibility(View.VISIBLE);
                } else {
                    if (!loginDialog.isShowing()) {
                        showAlertdialog();
                    }
                }
                break;
            case R.id.btn_call:

                // The call button's listener is removed so repeated taps can't send duplicate
                // requests; searchCar on a failed check, onResume, resetMap and the order
                // callbacks attach it again.
                if (LocationApplication.uid != null) {
                    searchCar();
                    btnCall.setOnClickListener(null);
                } else {
                    // Lets the window resize when the keyboard opens for the login dialog.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    showAlertdialog();
                }


                break;
            case R.id.btn_call_cancel:
                // Drops the planned route and returns to selection; the end field is cleared but
                // endLatlng keeps its last value.
                if (routeOverlay != null) {
                    routeOverlay.removeFromMap();
                    returnCurrentPotion();
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(19));
                    routeOverlay = null;
                }
                state = STATE_SELECT;
                hideAllView();
                etEndPos.setText("");
                llParams.setVisibility(View.VISIBLE);
                break;


            case R.id.tv_cancel:
                hideAllView();
                llParams.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_ok:
                // The wheels hold text, so the values are parsed back from the adapters. For
                // today, a time not more than 10 minutes ahead is rejected: at 14:00:30, choosing
                // 14:08 fails and 14:15 passes. The Calendar keeps the current seconds, so the
                // limit is exact to the second.
                int hour_val = Integer.valueOf(hour.getAdapter().getItem(hour.getCurrentItem()));
                int min_val = Integer.valueOf(mins.getAdapter().getItem(mins.getCurrentItem()));
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour_val);
                calendar.set(Calendar.MINUTE, min_val);
                if ((day.getCurrentItem() == 0) && (calendar.getTime().getTime() <= System.currentTimeMillis() + 1000 * 60 * 10)) {
                    ShowToast("预约时间应晚于当前时间10分钟后");
                    return;
                }
                // Label is the day name, a space and HH:MM with zero padding; for example day
                // index 1, hour 9 and minute 5 give days[1] followed by " 09:05".
                String str_time = days[day.getCurrentItem()] + " " + hour_val;
                if (hour_val < 10) {
                    str_time = days[day.getCurrentItem()] + " 0" + hour_val;
                }
                str_time = str_time + ":";
                if (min_val < 10) {
                    str_time += "0" + min_val;
                } else {
                    str_time += min_val;
                }
                iv_clock.setVisibility(View.VISIBLE);
                tvSelectTime.setText(str_time);
                hideAllView();
                llParams.setVisibility(View.VISIBLE);
                // When both ends are already filled, the route is planned again and the confirm
                // panel opens.
                if (!etStartPos.getText().toString().equals("") && !etEndPos.getText().toString().equals("")) {
                    makeOrder();
                }
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * Builds the phone-login dialog on the shared loginDialog: a fresh layout each time, an
     * agreement toggle that enables or greys the next button, a clear icon shown only while the
     * field has text, a link to AgreementActivity, and a close icon that also hides the keyboard.
     * The next button goes through attemptLogin.
     */
    private void showAlertdialog() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.view_loginalertdialog, null);
        btn_loginnext = (Button) layout.findViewById(R.id.btn_loginnext);
        btn_loginnext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        final ImageView iv_agreement = (ImageView) layout.findViewById(R.id.iv_agreement);
        iv_agreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips between agreed (1) and not agreed (0), disabling the next button while not
                // agreed.
                if (isconsent == 1) {
                    iv_agreement.setImageResource(R.mipmap.unagreement);
                    btn_loginnext.setEnabled(false);
                    btn_loginnext.setBackgroundResource(R.drawable.radius_light_gray_bg);
                    isconsent = 0;
                } else {
                    iv_agreement.setImageResource(R.mipmap.paychoose);
                    btn_loginnext.setEnabled(true);
                    btn_loginnext.setBackgroundResource(R.drawable.radius_light_blue_bg);
                    isconsent = 1;
                }

            }
        });
        final ImageView iv_deletephonenum = (ImageView) layout.findViewById(R.id.iv_deletephonenum);
        iv_deletephonenum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_userphonenum.setText("");
            }
        });

        et_userphonenum = (EditText) layout.findViewById(R.id.et_userphonenum);

        et_userphonenum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (et_userphonenum.getText().toString().length() > 0) {
                    iv_deletephonenum.setVisibility(View.VISIBLE);
                } else {
                    iv_deletephonenum.setVisibility(View.GONE);
                }
            }
        });
        tv_loginalertagreement = (TextView) layout.findViewById(R.id.tv_loginalertagreement);
        tv_loginalertagreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(MainActivity.this, AgreementActivity.class);
                startActivity(intent);
            }
        });

        ImageView iv_closelogin = (ImageView) layout.findViewById(R.id.iv_closelogin);
        iv_closelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                loginDialog.dismiss();
            }
        });
        loginDialog.setCanceledOnTouchOutside(true);
        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface ) {

            }
        });
        loginDialog.show();
        loginDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        loginDialog.getWindow().setContentView(layout);
        loginDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Opens the SMS-code dialog for the stored phonenumber, closes the login dialog and
     * immediately requests a code, which also starts the resend countdown. The resend text stays
     * disabled until uiHandler re-enables it when the countdown ends.
     */
    private void showGetCodeAlertdialog() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.view_getcodealertdialog, null);


        verificationCodeInput = (VerificationCodeInput) layout.findViewById(R.id.verificationCodeInput);
        pb_progressbarload = (ProgressBar) layout.findViewById(R.id.pb_progressbarload);
        TextView tv_userphonenum = (TextView) layout.findViewById(R.id.tv_userphonenum);
        tv_userphonenum.setText(phonenumber);
        tv_getcodemiao = (TextView) layout.findViewById(R.id.tv_getcodemiao);
        tv_getcodemiao.setEnabled(false);
        tv_getcodemiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCode();
                tv_getcodemiao.setEnabled(false);
            }
        });

        ImageView iv_closealert = (ImageView) layout.findViewById(R.id.iv_closealert);
        iv_closealert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                codeDialog.dismiss();

            }
        });
        // A complete code swaps the input for a progress bar, hides the keyboard and logs in;
        // Login brings the input back on any failure.
        verificationCodeInput.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String content) {
                if (content != null || !content.contains("")) {
                    Vcode = content;
                    verificationCodeInput.setVisibility(View.GONE);
                    pb_progressbarload.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    Login();
                }
            }
        });


        codeDialog = new AlertDialog.Builder(MainActivity.this, R.style.NoExitAnimDialog).create();
        codeDialog.setCanceledOnTouchOutside(false);
        codeDialog.show();
        codeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        codeDialog.getWindow().setContentView(layout);
        codeDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The login dialog is closed only after the code dialog is up, and then the first code is
        // requested.
        loginDialog.dismiss();
        getCode();
    }

    /**
     * Validates the phone field: empty and non-numeric input each get a toast, and only a numeric
     * value is stored and moves on to the code dialog. Nothing happens before the login dialog has
     * bound et_userphonenum.
     */
    private void attemptLogin() {
        if (et_userphonenum != null) {
            if (TextUtils.isEmpty(et_userphonenum.getText().toString())) {
                ShowToast(getString(R.string.input_phone));
            } else if (!StringUtil.isNumeric(et_userphonenum.getText().toString())) {
                ShowToast(getString(R.string.error_invalid_tel));
            } else {
                phonenumber = et_userphonenum.getText().toString();
                showGetCodeAlertdialog();
            }
        }
    }


    /**
     * Runs on the count HandlerThread from onCreate; only the countdown ticks are posted to it.
     */
    private Handler mHandler;
    private Intent traceSerIntent;

    /**
     * Requests an SMS code: the phone number's UTF-8 bytes are AES-encrypted and URL-encoded into
     * the username field. It also posts the first countdown tick to mHandler and clears
     * terminateCount; the reply is not used beyond reading errorCode.
     */
    private void getCode() {

        String tel = phonenumber;
        mHandler.post(oneSecondThread);
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            AES secretAes = new AES();
            map.put("username", URLEncoder.encode(secretAes.encrypt(
                    tel.getBytes("UTF-8")), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        terminateCount = false;
        VolleyRequestUtil.RequestPost(MainActivity.this, AppConstant.SERVER_URL + "/mobileUser/getVCode", "", map, new VolleyListenerInterface(MainActivity.this) {

            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    result.getInt("errorCode");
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
     * Sends the encrypted phone and code. errorCode 0 stores token, phone and uid through
     * LocationApplication.setUserInfo, then refreshes user info, closes the dialog and updates the
     * drawer lock. Any other code shows the server message and brings the input back, as do
     * network errors and parse failures.
     */
    private void Login() {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            AES secretAes = new AES();
            map.put("username", URLEncoder.encode(secretAes.encrypt(
                    phonenumber.getBytes("UTF-8")), "UTF-8"));
            map.put("vcode",
                    URLEncoder.encode(secretAes.encrypt(Vcode.getBytes("UTF-8")),
                            "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        VolleyRequestUtil.RequestPost(MainActivity.this, AppConstant.SERVER_URL + "/mobileUser/login", "", map, new VolleyListenerInterface(MainActivity.this) {

            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorCode = result.getInt("errorCode");
                    if (errorCode == 0) {
                        String mobileToken = result.getString("mobileToken");
                        String uid = result.getJSONObject("data").getString("uid");
                        LocationApplication.setUserInfo(mobileToken, phonenumber, uid);
                        getUserInfo();
                        codeDialog.dismiss();
                        updateDrawerLock();
                    } else {
                        ShowToast(result.getString("message"));
                        verificationCodeInput.setVisibility(View.VISIBLE);
                        pb_progressbarload.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    verificationCodeInput.setVisibility(View.VISIBLE);
                    pb_progressbarload.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                verificationCodeInput.setVisibility(View.VISIBLE);
                pb_progressbarload.setVisibility(View.GONE);
                ShowToast(getResources().getString(R.string.network_checked));
            }
        });
    }


    /**
     * Touching the start or end field opens SelectPositionActivity on ACTION_DOWN (type 0 start, 1
     * end), whose result arrives in onActivityResult under REQUEST_CODE_START or REQUEST_CODE_END.
     * Logged-out users get the login dialog instead. Returning false leaves the touch to the
     * EditText's own handling.
     */
    private void initViewListener() {
        etStartPos.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (LocationApplication.uid != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Intent intent = new Intent(MainActivity.this, SelectPositionActivity.class);
                        intent.putExtra("type", 0);
                        MainActivity.this.startActivityForResult(intent, REQUEST_CODE_START);
                    }
                } else {
                    if (!loginDialog.isShowing()) {
                        showAlertdialog();
                    }
                }
                return false;
            }
        });
        etEndPos.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (LocationApplication.uid != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Intent intent = new Intent(MainActivity.this, SelectPositionActivity.class);
                        intent.putExtra("type", 1);
                        MainActivity.this.startActivityForResult(intent, REQUEST_CODE_END);

                    }
                } else {
                    if (!loginDialog.isShowing()) {
                        showAlertdialog();
                    }
                }
                return false;

            }
        });
        btnImmediate.setOnClickListener(this);
        btnAppointment.setOnClickListener(this);
        llSelectTime.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        relocMarker.setOnClickListener(this);
        tvConfirmTime.setOnClickListener(this);
        tvCancelTime.setOnClickListener(this);
    }

    private boolean isClientStart = false;

    /**
     * Starts the push client only when it is closed and this activity hasn't started it yet, and
     * mirrors the flag in LocationApplication. Once isClientStart is true, a closed client is not
     * started again from here.
     */
    private void initMsgClient() {
        if (PushClient.isOpen() == false) {
            if (isClientStart == false) {
                PushClient.start();
                isClientStart = true;
                LocationApplication.isClientStart = true;
            }
        }
    }

    /**
     * Opens the trip screen for the first id in LocationApplication.runningOrders; nothing happens
     * when the list is null or empty.
     */
    private void gotoTravel() {
        if (LocationApplication.runningOrders != null && LocationApplication.runningOrders.size() > 0) {
            Intent intent = new Intent(MainActivity.this, OnTravelActivity.class);
            intent.putExtra("orderId", LocationApplication.runningOrders.get(0));
            startActivity(intent);
        }
    }

    /**
     * True until the order dialog's layout and listeners have been built once.
     */
    private boolean isInitOrderDialog = true;

    /**
     * Asks the server for unfinished and unpaid order counts. Unpaid orders take priority: the
     * list is parsed and the dialog opens in mode 0, and nearby cars are not loaded. Otherwise
     * running order ids are stored app-wide, the push client is ensured and the dialog opens in
     * mode 1, and then nearby cars are loaded. getUserInfo runs whatever the reply.
     */
    private void initOrder() {
        if (dialog != null) {
            dialog.dismiss();
        }

        VolleyRequestUtil.AddRequestPost(MainActivity.this,
                AppConstant.SERVER_URL + "/mobile/getUnfinishedOrderCount", "",
                new HashMap<String, String>(), new VolleyListenerInterface(MainActivity.this) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            int errorCode = result.getInt("errorCode");
                            if (errorCode == 0) {
                                orderCount = result.getJSONObject("data").getInt("UnfinishedOrderCount");
                                unpaidOrderCount = result.getJSONObject("data").getInt("unpaidOrderCount");
                                if (unpaidOrderCount > 0) {
                                    unpaidTabOrderList = new Gson().fromJson(result.getJSONObject("data").getString("unpaidTabOrderList"),
                                            new TypeToken<ArrayList<OrderInfo>>() {
                                            }.getType());

                                    showOrderInfo_dialog(0);
                                } else {
                                    rl_orderstate.setVisibility(View.GONE);
                                    if (orderCount > 0) {
                                        List<String> tabOrderIdList = new Gson().fromJson(result.getJSONObject("data").getString("tabOrderIdList"),
                                                new TypeToken<ArrayList<String>>() {
                                                }.getType());
                                        LocationApplication.runningOrders = tabOrderIdList;
                                        initMsgClient();
                                        showOrderInfo_dialog(1);
                                    } else {
                                        rl_orderstate.setVisibility(View.GONE);
                                    }
                                    getNearCar();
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
        getUserInfo();
    }

    /**
     * Shows the pending-order prompt for mode 0 (unpaid) or 1 (running). While the update dialog
     * is showing, only the inline banner appears. The dialog and its layout are built once: the
     * cancel and back handlers are bound on the first call and keep that call's orderstate for the
     * banner text, while the go button reads orderstateinf, which every call updates. The title
     * and button text are refreshed on each call.
     */
    private void showOrderInfo_dialog(final int orderstate) {
        orderstateinf = orderstate;
        if (orderstate_dia == null) {
            orderstate_dia = new AlertDialog.Builder(MainActivity.this, R.style.NoExitAnimDialog).create();
        }

        // dialog_update stays null until a version reply asks for an update; both branches then do
        // the same dialog work.
        if (dialog_update != null) {
            if (dialog_update.isShowing()) {
                rl_orderstate.setVisibility(View.VISIBLE);
            } else {
                if (!orderstate_dia.isShowing()) {
                    orderstate_dia.show();
                }
                if (isInitOrderDialog) {
                    isInitOrderDialog = false;
                    View orderDialogLayout = LayoutInflater.from(MainActivity.this).inflate(R.layout.orderstate_dialog, null);
                    btn_updateapp2 = (Button) orderDialogLayout.findViewById(R.id.btn_updateapp2);
                    View btn_updateappcancel2 = orderDialogLayout.findViewById(R.id.btn_updateappcancel2);
                    btn_updateappcancel2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            orderstate_dia.dismiss();
                            rl_orderstate.setVisibility(View.VISIBLE);
                            if (orderstate == 0) {
                                tv_orderstatetv.setText("您有一个未支付的订单");
                                tv_jinruorder.setText("马上支付");
                            } else if (orderstate == 1) {
                                tv_orderstatetv.setText("您有一个正在行程中的订单");
                                tv_jinruorder.setText("进入订单");
                            }
                        }
                    });
                    btn_updateapp2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            orderstate_dia.dismiss();
                            if (orderstateinf == 0) {
                                Intent intents = new Intent(MainActivity.this, OnTravelActivity.class);
                                intents.putExtra("orderId", unpaidTabOrderList.get(0).getOrder_id());
                                startActivity(intents);
                            } else if (orderstateinf == 1) {
                                gotoTravel();
                            }
                        }
                    });

                    txt_title = (TextView) orderDialogLayout.findViewById(R.id.txt_title);
                    rl_updates = (AutoRelativeLayout) orderDialogLayout.findViewById(R.id.rl_update);

                    orderstate_dia.setCanceledOnTouchOutside(false);
                    orderstate_dia.setCancelable(false);
                    orderstate_dia.getWindow().setContentView(orderDialogLayout);
                    orderstate_dia.getWindow().setBackgroundDrawableResource(R.color.transparent);

                    orderstate_dia.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                                orderstate_dia.dismiss();
                                rl_orderstate.setVisibility(View.VISIBLE);
                                if (orderstate == 0) {
                                    tv_orderstatetv.setText("您有一个未支付的订单");
                                    tv_jinruorder.setText("马上支付");
                                } else if (orderstate == 1) {
                                    tv_orderstatetv.setText("您有一个正在行程中的订单");
                                    tv_jinruorder.setText("进入订单");
                                }
                            }
                            return false;
                        }
                    });
                }


                if (orderstate == 0) {
                    txt_title.setText("您有一个未支付的订单");
                    btn_updateapp2.setText("去支付");
                } else {
                    txt_title.setText("您有一个正在行程中的订单");
                    btn_updateapp2.setText("去恢复");
                }
            }
        } else {
            if (!orderstate_dia.isShowing()) {
                orderstate_dia.show();
            }

            if (isInitOrderDialog) {
                isInitOrderDialog = false;
                View orderDialogLayout = LayoutInflater.from(MainActivity.this).inflate(R.layout.orderstate_dialog, null);
                btn_updateapp2 = (Button) orderDialogLayout.findViewById(R.id.btn_updateapp2);
                View btn_updateappcancel2 = orderDialogLayout.findViewById(R.id.btn_updateappcancel2);
                btn_updateappcancel2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        orderstate_dia.dismiss();
                        rl_orderstate.setVisibility(View.VISIBLE);
                        if (orderstate == 0) {
                            tv_orderstatetv.setText("您有一个未支付的订单");
                            tv_jinruorder.setText("马上支付");
                        } else if (orderstate == 1) {
                            tv_orderstatetv.setText("您有一个正在行程中的订单");
                            tv_jinruorder.setText("进入订单");
                        }
                    }
                });
                btn_updateapp2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        orderstate_dia.dismiss();
                        if (orderstateinf == 0) {
                            Intent intents = new Intent(MainActivity.this, OnTravelActivity.class);
                            intents.putExtra("orderId", unpaidTabOrderList.get(0).getOrder_id());
                            startActivity(intents);
                        } else if (orderstateinf == 1) {
                            gotoTravel();
                        }
                    }
                });

                txt_title = (TextView) orderDialogLayout.findViewById(R.id.txt_title);
                rl_updates = (AutoRelativeLayout) orderDialogLayout.findViewById(R.id.rl_update);

                orderstate_dia.setCanceledOnTouchOutside(false);
                orderstate_dia.setCancelable(false);
                orderstate_dia.getWindow().setContentView(orderDialogLayout);
                orderstate_dia.getWindow().setBackgroundDrawableResource(R.color.transparent);

                orderstate_dia.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                            orderstate_dia.dismiss();
                            rl_orderstate.setVisibility(View.VISIBLE);
                            if (orderstate == 0) {
                                tv_orderstatetv.setText("您有一个未支付的订单");
                                tv_jinruorder.setText("马上支付");
                            } else if (orderstate == 1) {
                                tv_orderstatetv.setText("您有一个正在行程中的订单");
                                tv_jinruorder.setText("进入订单");
                            }
                        }
                        return false;
                    }
                });
            }
            if (orderstate == 0) {
                txt_title.setText("您有一个未支付的订单");
                btn_updateapp2.setText("去支付");
            } else {
                txt_title.setText("您有一个正在行程中的订单");
                btn_updateapp2.setText("去恢复");
            }


        }


    }

    /**
     * Loads cars within distance 2 of startLatlng, retrying every 2000 ms until a pickup exists. A
     * reply replaces carPoints and their markers, plans a drive from the first car to the pickup
     * through mSearchCar to get an arrival time, and draws the cars; an empty list sets the hint
     * time to -1 and shows the bubble above the pickup.
     */
    private void getNearCar() {


        if (startLatlng == null) {
            // A Handler made here is bound to the calling thread's looper, so the retry runs back
            // on the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getNearCar();
                }
            }, 2000);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("longitude", String.valueOf(startLatlng.longitude));
            params.put("latitude", String.valueOf(startLatlng.latitude));
            params.put("distance", "2");
            VolleyRequestUtil.RequestPost(MainActivity.this, AppConstant.SERVER_URL + "/mobile/getNearCar", "", params, new VolleyListenerInterface(MainActivity.this) {

                @Override
                public void onMySuccess(JSONObject result) {
                    try {
                        int errorCode = result.getInt("errorCode");
                        if (errorCode == 0) {
                            if (dynamicHintView == null) {
                                dynamicHintView = new DynamicHintView(getApplicationContext());
                            }


                            String strCars = result.getJSONObject("data").get("carLIst").toString();

                            clearCarPoints();
                            if (!"[]".equals(strCars)) {

                                // Gson maps JSON numbers to Double in untyped maps, which is why
                                // every numeric field is cast through Double.
                                List<Map> carList = new Gson().fromJson(strCars,
                                        new TypeToken<ArrayList<Map>>() {
                                        }.getType());
                                if (carList.size() > 0) {
                                    for (Map m : carList) {
                                        CarPointInfo c = new CarPointInfo();
                                        double direction = ((Double) m.get("direction")).doubleValue();
                                        c.setDirection((float) direction);
                                        c.setLongitude(((Double) m.get("longitude")).doubleValue());
                                        c.setLatitude(((Double) m.get("latitude")).doubleValue());
                                        c.setNikename((String) m.get("nikename"));
                                        c.setUsername((String) m.get("username"));
                                        carPoints.add(c);
                                    }

                                    // Only the first car in the reply is used for the arrival
                                    // time.
                                    PlanNode driverNode = PlanNode.withLocation(new LatLng(carPoints.get(0).getLatitude(), carPoints.get(0).getLongitude()));
                                    // sNode is shared with makeOrder, which overwrites it with the
                                    // passenger's start node.
                                    sNode = PlanNode.withLocation(startLatlng);
                                    mSearchCar.drivingSearch((new DrivingRoutePlanOption()).from(driverNode).to(sNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));

                                } else {
                                    dynamicHintView.setTime(-1);
                                    mInfoWindow = new InfoWindow(dynamicHintView, startLatlng, -97);
                                    mBaiduMap.showInfoWindow(mInfoWindow);
                                }
                                drawCarTrack();
                            } else {
                                dynamicHintView.setTime(-1);
                                mInfoWindow = new InfoWindow(dynamicHintView, startLatlng, -97);
                                mBaiduMap.showInfoWindow(mInfoWindow);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    ShowToast(getResources().getString(R.string.network_checked));
                }
            });
        }
    }

    /**
     * Sets up the map at zoom 19 without zoom controls, the drag-to-pick listener, the shared
     * location service in high-accuracy bd09ll mode with device direction, and the two route
     * searches.
     */
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(19));
        mMapView.showZoomControls(false);
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            // During a drag in selection mode the centre pin is shown and the placed start marker
            // is removed.
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                if (state == STATE_SELECT) {
                    centerMarker.setVisibility(View.VISIBLE);
                    if (startOverlay != null) {
                        startOverlay.remove();
                    }
                }
            }

            // When a drag ends in selection mode, the point under the pin's middle becomes the
            // pickup: cars are reloaded, the map is cleared and a start marker placed, and a
            // reverse geocode fills the start field. isSelected becomes true, so later location
            // fixes no longer move the pickup.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                if (state == STATE_SELECT) {
                    isSelected = true;
                    // Pin centre from its layout bounds, for example left 500, width 80, bottom
                    // 900 and height 120 give the screen point (540, 840).
                    int centerY = centerMarker.getBottom() - centerMarker.getHeight() / 2;
                    int centerX = centerMarker.getLeft() + centerMarker.getWidth() / 2;

                    centerMarker.setVisibility(View.GONE);
                    Point point = new Point(centerX, centerY);
                    LatLng latLng = mBaiduMap.getProjection().fromScreenLocation(point);
                    startLatlng = latLng;
                    getNearCar();
                    // clear() removes every overlay, cars included; the getNearCar reply that
                    // arrives later draws them again.
                    mBaiduMap.clear();
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ico_loc3);
                    OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap);
                    startOverlay = mBaiduMap.addOverlay(option);

                    // A new GeoCoder for each drag, destroyed inside its own result callback.
                    GeoCoder geoCoder = GeoCoder.newInstance();
                    ReverseGeoCodeOption op = new ReverseGeoCodeOption();
                    op.location(latLng);
                    geoCoder.reverseGeoCode(op);
                    geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                        @Override
                        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                        }

                        @Override
                        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                            geoCoder.destroy();
                            String address = reverseGeoCodeResult.getAddress();
                            // The first POI's name is preferred over the street address whenever
                            // it is non-empty.
                            if (reverseGeoCodeResult.getPoiList().size() > 0 && reverseGeoCodeResult.getPoiList().get(0).name != null && !"".equals(reverseGeoCodeResult.getPoiList().get(0).name)) {
                                address = reverseGeoCodeResult.getPoiList().get(0).name;
                            }
                            System.out.println("address=" + address);
                            etStartPos.setText(address);
                            LatLng latLng = reverseGeoCodeResult.getLocation();
                            if (dynamicHintView == null) {
                                dynamicHintView = new DynamicHintView(getApplicationContext());
                            }
                            dynamicHintView.setCurrentaddresstext(address);
                            if (mInfoWindow != null) {
                                mBaiduMap.hideInfoWindow();
                            }
                            mInfoWindow = new InfoWindow(dynamicHintView, latLng, -97);
                            mBaiduMap.showInfoWindow(mInfoWindow);
                        }
                    });
                }

            }
        });
        // The location service belongs to the application; this activity registers its listener
        // and starts it here, and unregisters and stops it in onDestroy.
        locService = ((LocationApplication) getApplication()).locationService;
        LocationClientOption mOption = locService.getDefaultLocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mOption.setCoorType("bd09ll");
        mOption.setNeedDeviceDirect(true);
        locService.setLocationOption(mOption);
        locService.registerListener(listener);
        locService.start();

        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
        mSearchCar = RoutePlanSearch.newInstance();
        // Car-to-pickup search: only the first route's duration is used, and it reaches the hint
        // bubble only while still in selection mode.
        mSearchCar.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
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
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(MainActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                }
                if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                } else if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    if (drivingRouteResult.getRouteLines().size() > 0) {
                        RouteLine<DrivingRouteLine.DrivingStep> route = drivingRouteResult.getRouteLines().get(0);
                        if (state == STATE_SELECT) {
                            dynamicHintView.setTime(route.getDuration());
                        }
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
     * Replaces each car's marker with a new one rotated to the car's direction. The map recentres
     * on a car only the first time any car is drawn, since firstGetDriver stays true afterwards.
     */
    private void drawCarTrack() {
        CarPointInfo car;
        for (int i = 0; i < carPoints.size(); i++) {
            car = carPoints.get(i);
            if (car.getOverlay() != null) {
                car.getOverlay().remove();
            }
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.car_ico);
            OverlayOptions option = new MarkerOptions().position(new LatLng(car.getLatitude(), car.getLongitude())).rotate(car.getDirection()).icon(bitmap);
            car.setOverlay(mBaiduMap.addOverlay(option));
            if (!firstGetDriver) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(car.getLatitude(), car.getLongitude())));
                firstGetDriver = true;
            }
        }
    }


    /**
     * Removes every car marker and empties the list, so one reply never stacks on markers from an
     * earlier one.
     */
    private void clearCarPoints() {
        CarPointInfo car;
        for (int i = 0; i < carPoints.size(); i++) {
            car = carPoints.get(i);
            if (car.getOverlay() != null) {
                car.getOverlay().remove();
                car.setOverlay(null);
            }
        }
        carPoints.clear();
    }

    private boolean firstGetDriver = false;

    /**
     * Only network and offline fixes are forwarded; other fix types are dropped here. Each
     * forwarded fix records its city in AppConstant.CURRENT_CITY, which onActivityResult uses to
     * refuse places outside it, and is handed to locHander as a parcelable.
     */
    BDLocationListener listener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null != location && (location.getLocType() == BDLocation.TypeNetWorkLocation || location
                    .getLocType() == BDLocation.TypeOffLineLocation)) {
                AppConstant.CURRENT_CITY = location.getCity();
                Message locMsg = locHander.obtainMessage();
                Bundle locData = new Bundle();
                if (locData != null) {
                    locData.putParcelable("loc", location);
                    locMsg.setData(locData);
                    locHander.sendMessage(locMsg);
                }
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    /**
     * Applies a fix on the main thread. It always records locationLatlng and centerAddress, but
     * moves the pickup only for the first fix or while the user hasn't picked a point; the map
     * recentres only in selection mode, and the bubble and cars refresh only when the fix differs
     * from the current pickup. Exceptions are swallowed.
     */
    private Handler locHander = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (!isStarted) {
                    BDLocation mLocation = (BDLocation) msg.getData().getParcelable("loc");

                    if (mLocation != null) {
                        LatLng point = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                        locationLatlng = point;
                        centerAddress = mLocation.getAddrStr();
                        System.out.println("BDLocationListener onReceiveLocation: Direction ="
                                + mLocation.getDirection());
                        // Example: once a drag has set isSelected, later fixes only update
                        // locationLatlng and centerAddress.
                        if (!isFirstLocation || !isSelected) {
                            if (state < STATE_CONFIRM) {
                                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
                            }


                            if ((startLatlng == null || !(point.latitude == startLatlng.latitude && point.longitude == startLatlng.longitude)) && state == STATE_SELECT) {
                                if (dynamicHintView == null) {
                                    dynamicHintView = new DynamicHintView(getApplicationContext());
                                }
                                if (mInfoWindow != null) {
                                    mBaiduMap.hideInfoWindow();
                                }
                                mInfoWindow = new InfoWindow(dynamicHintView, point, -97);

                                mBaiduMap.showInfoWindow(mInfoWindow);
                                getNearCar();
                            }
                            etStartPos.setText(mLocation.getAddrStr());
                            dynamicHintView.setCurrentaddresstext(mLocation.getAddrStr());
                            startLatlng = locationLatlng;
                            isFirstLocation = true;
                        }
                    }
                }
            } catch (Exception e) {
            }


        }
    };

    /**
     * Tears down in this order: push client, banner timer, location listener and service, map
     * view, TrackService, the pending countdown ticks and the count looper itself, and finally the
     * network receiver.
     */
    @Override
    protected void onDestroy() {
        PushClient.close();
        mViewFlow.stopAutoFlowTimer();
        super.onDestroy();
        locService.unregisterListener(listener);
        locService.stop();
        mMapView.onDestroy();
        stopService(traceSerIntent);
        mHandler.removeCallbacksAndMessages(null);
        // Quitting the looper ends the count HandlerThread, after which posts to mHandler are no
        // longer run.
        mHandler.getLooper().quit();
        try {
            unregisterReceiver(NetworkReceiver);
        } catch (IllegalArgumentException e) {
            // 启动时未获得定位权限，网络监听没有注册
        }
    }

    /**
     * Decides what onResume does: true resets the whole map, false only refreshes orders. onPause
     * clears it and onActivityResult sets it again, so returning from a picker that set a start or
     * end keeps the selection.
     */
    private boolean hasResult = true;

    /**
     * Android delivers onActivityResult before onResume, so hasResult already reflects a returned
     * result here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        rl_orderstate.setVisibility(View.GONE);
        btnCall.setOnClickListener(this);
        mMapView.onResume();
        if (hasResult) {
            resetMap();
        } else {
            initOrder();
        }
    }

    /**
     * Comma-terminated ids of drivers who reported busy, for example 12, and then 12,34,; sent as
     * banDriverId with the next request and cleared by resetMap.
     */
    private String failDriverIds = "";

    /**
     * Returns the screen to selection: forgets banned drivers, the route and markers, restores the
     * pickup to the last known location and address when one exists, shows the bubble after 1000
     * ms and reloads cars, resets the panels to immediate mode with an empty end field, and
     * refreshes orders.
     */
    private void resetMap() {
        btnCall.setOnClickListener(this);
        failDriverIds = "";
        state = STATE_SELECT;
        mBaiduMap.clear();
        locOverlay = null;
        routeOverlay = null;
        startOverlay = null;
        // The bubble is discarded and rebuilt below so it carries no old time or address.
        dynamicHintView = null;
        mInfoWindow = null;

        centerMarker.setVisibility(View.VISIBLE);
        if (centerAddress != null && locationLatlng != null) {

            etStartPos.setText(centerAddress);
            startLatlng = locationLatlng;
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(locationLatlng));
            if (dynamicHintView == null) {
                dynamicHintView = new DynamicHintView(getApplicationContext());
            }
            dynamicHintView.setCurrentaddresstext(centerAddress);

            mInfoWindow = new InfoWindow(dynamicHintView, locationLatlng, -97);

            // The bubble appears 1000 ms after the centring move above.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBaiduMap.showInfoWindow(mInfoWindow);
                }
            }, 1000);

            getNearCar();
        }
        hideAllView();
        llParams.setVisibility(View.VISIBLE);
        etEndPos.setText("");
        isAppoint = false;
        tv_jishi.setTextColor(getResources().getColor(R.color.black));
        view_line1.setVisibility(View.VISIBLE);
        tv_yuyue.setTextColor(getResources().getColor(R.color.dark_gray));
        view_line2.setVisibility(View.GONE);
        llSelectTime.setVisibility(View.GONE);
        initOrder();
    }

    @Override
    protected void onPause() {
        // hasResult is cleared so that a return without a result leads onResume into initOrder
        // only.
        super.onPause();
        mMapView.onPause();
        hasResult = false;

    }

    /**
     * A logged-in user with a pending order is sent straight to it and the result is dropped:
     * unpaid plus unfinished opens the first unpaid order, unfinished alone opens the running
     * trip. Otherwise an accepted immediate call returns to selection, and picked places,
     * cancellations and busy-driver replies are handled below. Everything runs inside one catch
     * that only logs.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent result) {
        try {
            super.onActivityResult(reqCode, resultCode, result);
            if (LocationApplication.uid != null) {
                // The call button stays detached here; onResume attaches it again.
                btnCall.setOnClickListener(null);
                if (unpaidOrderCount > 0 && orderCount > 0) {
                    Toast.makeText(MainActivity.this, "您存在未支付订单", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MainActivity.this, OnTravelActivity.class);
                    intent.putExtra("orderId", unpaidTabOrderList.get(0).getOrder_id());
                    startActivity(intent);
                    return;
                } else if (orderCount > 0) {
                    Toast.makeText(MainActivity.this, "您存在未完成的订单", Toast.LENGTH_SHORT).show();
                    gotoTravel();
                    return;
                }
            }

            // An accepted immediate call without a busy driver id ends in selection, with the same
            // steps as the cancel button.
            if (reqCode == REQUEST_CODE_CALL_IMMEDIATE && resultCode == RESULT_OK && (result == null || result.getStringExtra("failDriverId") == null)) {
                if (routeOverlay != null) {
                    routeOverlay.removeFromMap();
                    returnCurrentPotion();
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(19));
                    routeOverlay = null;
                }
                state = STATE_SELECT;
                hideAllView();
                etEndPos.setText("");
                llParams.setVisibility(View.VISIBLE);
            }
            hasResult = true;
            boolean isStartOrEnd = false;
            if (resultCode == RESULT_OK) {
                String str_position = result == null ? null : result.getStringExtra("position");
                // A place whose text doesn't contain the current city is refused; a missing
                // position skips this check.
                if (str_position != null && str_position.indexOf(AppConstant.CURRENT_CITY) == -1) {
                    ShowToast("已选城市尚未开通天津出行专车服务,敬请期待~");
                } else {
                    if (reqCode == REQUEST_CODE_START) {
                        startLatlng = new LatLng(result.getExtras().getDouble("latitude"), result.getExtras().getDouble("longitude"));
                        etStartPos.setText(str_position);
                        dynamicHintView.setCurrentaddresstext(str_position);
                        isStartOrEnd = true;
                        reSelectStart();
                    } else if (reqCode == REQUEST_CODE_END) {
                        endLatlng = new LatLng(result.getExtras().getDouble("latitude"), result.getExtras().getDouble("longitude"));
                        etEndPos.setText(str_position);
                        isStartOrEnd = true;
                    }
                }
                // Builds the cancel push from the assigned driver and the reason returned by the
                // cancel screen.
                if (REQUEST_CODE_CANCEL == reqCode) {
                    OrderCancelMsg msg = new OrderCancelMsg();
                    msg.setFromUser(driver.getUsername());
                    msg.setReason(result.getExtras().getString("reason"));
                    msg.setCu_phone(LocationApplication.username);
                    msg.setNickname(tvNickname.getText().toString());
                    msg.setStartAdd(etStartPos.getText().toString());
                    msg.setEndAdd(etEndPos.getText().toString());
                    msg.setTime(System.currentTimeMillis());

                    PushClient.orderCancel(msg);
                }
                // A picked start or end keeps the selection on the next onResume; anything else
                // lets it reset the map.
                hasResult = !isStartOrEnd;

                // A non-zero SetFlg resets on resume. Otherwise a busy driver is appended to
                // failDriverIds, and the user may send again with that list through searchCar or
                // give up through resetMap.
                if (REQUEST_CODE_CALL_IMMEDIATE == reqCode && result != null) {
                    int SetFlg = result.getIntExtra("SetFlg", 0);
                    if (SetFlg != 0) {
                        hasResult = true;
                    } else {
                        String failDriverId = result.getStringExtra("failDriverId");
                        if (failDriverId != null) {
                            hideAllView();
                            hasResult = false;// onResume 不 resetMap，保留 failDriverIds 供重新发单
                            failDriverIds += result.getStringExtra("failDriverId") + ",";
                            new AlertDialogUserDifine(MainActivity.this).builder()
                                    .setTitle("司机当前正忙，是否重新发单")
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            searchCar();
                                        }
                                    })
                                    .setNegativeButton("取消",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    resetMap();
                                                }
                                            }).show();

                        }
                    }
                }
                // With both ends filled after a pick the route is planned, except in appointment
                // mode while the time label still shows its prompt text.
                if (isStartOrEnd && !etStartPos.getText().toString().equals("") && !etEndPos.getText().toString().equals("")) {
                    if (isAppoint && tvSelectTime.getText().toString().equals(getString(R.string.select_time))) {
                        ShowToast(getString(R.string.select_time));
                    } else {
                        makeOrder();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 地图回到最后一次定位的位置
     */
    private void returnCurrentPotion() {
        if (locationLatlng != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(locationLatlng));
        }
    }

    /**
     * Applies a picked start point: marks the pickup as chosen so location fixes stop moving it,
     * moves or creates the start marker, centres the map, reopens the bubble there and reloads
     * cars.
     */
    private void reSelectStart() {
        isSelected = true;
        centerMarker.setVisibility(View.GONE);
        if (startOverlay == null) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ico_loc3);
            OverlayOptions option = new MarkerOptions().position(startLatlng).icon(bitmap);
            startOverlay = mBaiduMap.addOverlay(option);
        } else {
            ((Marker) startOverlay).setPosition(startLatlng);
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(startLatlng));
        if (dynamicHintView == null) {
            dynamicHintView = new DynamicHintView(getApplicationContext());
        }
        if (mInfoWindow != null) {
            mBaiduMap.hideInfoWindow();
        }
        mInfoWindow = new InfoWindow(dynamicHintView, startLatlng, -97);
        mBaiduMap.showInfoWindow(mInfoWindow);

        getNearCar();
    }


    private AlertDialogUserDifine dialog;


    /**
     * Seconds left in the resend countdown; reset to 60 when it ends.
     */
    int time = 60;

    /**
     * getCode sets this false; while true, the countdown stops at its next tick.
     */
    boolean terminateCount = false;
    // One countdown tick for the resend button; uiHandler posts it again until the count ends
    Thread oneSecondThread = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                if (!(time <= 0 || terminateCount)) {
                    time--;
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.arg1 = time;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
            }
        }
    });

    /**
     * Main-thread side of the countdown: each message shows the remaining seconds and posts the
     * next tick, and at zero or when stopped it resets time to 60, re-enables resend and restores
     * the code input. Example: the first message shows 59, messages count down to 1, and the 60th,
     * carrying 0, resets.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (time <= 0 || terminateCount) {
                    time = 60;
                    tv_getcodemiao.setText(getString(R.string.code_resendagain));
                    tv_getcodemiao.setEnabled(true);
                    verificationCodeInput.setVisibility(View.VISIBLE);
                    pb_progressbarload.setVisibility(View.GONE);
                } else {
                    tv_getcodemiao.setText(msg.arg1 + getString(R.string.code_resend));
                    mHandler.post(oneSecondThread);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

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
     * Result of makeOrder's passenger route. An error hides the panels, shows the options panel
     * and a toast. On success the first route replaces any drawn route, the map zooms to it, the
     * distance is shown and the price is requested.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            hideAllView();
            llParams.setVisibility(View.VISIBLE);
            Toast.makeText(MainActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        }
        if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        } else if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (drivingRouteResult.getRouteLines().size() > 0) {
                nowResultdrive = drivingRouteResult;
                route = nowResultdrive.getRouteLines().get(0);
                MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
                        mBaiduMap);
                if (routeOverlay != null) {
                    routeOverlay.removeFromMap();
                    routeOverlay = null;
                }
                routeOverlay = overlay;
                // The overlay is also the map's marker click listener, so route markers respond to
                // taps.
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(nowResultdrive.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();

                tvDistance.setText("共计" + getDistance(route.getDistance()));

                getExpPrice();
            }
        }

    }

    /**
     * Route overlay with this app's line colour and its own start, end and node icons.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public int getLineColor() {
            return getResources().getColor(R.color.blue);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.icon_start);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.icon_end);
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
     * Asks the server for the price of the current route by distance and duration. The payable
     * amount is shown with exactly two decimals, and when a coupon comes back the saving is total
     * minus payable. Example: total 35.5 and payable 30 give 30.00 and a saving of 5.50.
     */
    private void getExpPrice() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("exp_mileage", String.valueOf(route.getDistance()));
        params.put("exp_time", String.valueOf(route.getDuration()));
        VolleyRequestUtil.RequestPost(MainActivity.this, AppConstant.SERVER_URL + "/mobile/getCost", "", params,
                new VolleyListenerInterface(MainActivity.this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            int errorCode = result.getInt("errorCode");
                            if (errorCode == 0) {
                                JSONObject data = result.getJSONObject("data");
                                double costTotal = data.getDouble("totalCost");
                                double costCurr = data.getDouble("payAmount");
                                NumberFormat nf = NumberFormat.getInstance();
                                nf.setMaximumFractionDigits(2);
                                nf.setMinimumFractionDigits(2);
                                tvCost.setText("约￥" + nf.format(costCurr));

                                Gson gson = new Gson();
                                // A JSON null coupon becomes the text null, which Gson reads as a
                                // null object, so no saving line is set.
                                CouponsInfo couponsInfo = gson.fromJson(data.get("tabCoupon").toString(), CouponsInfo.class);
                                if (couponsInfo != null) {
                                    SpannableStringBuilder ssb = new SpannableStringBuilder("已优惠￥");
                                    // length - 1 makes the colour start at the currency sign, the
                                    // last character of the prefix, and run to the end of the
                                    // number.
                                    int styleStart = ssb.length() - 1;
                                    ssb.append(nf.format(costTotal - costCurr));
                                    int styleEnd = ssb.length();
                                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.orange));
                                    ssb.setSpan(foregroundColorSpan, styleStart, styleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    tvPreferentialCost.setText(ssb);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        ShowToast(getResources().getString(R.string.network_checked));
                    }
                });
    }

    /**
     * Back in any phase after selection stops the dispatch timer and resets the map. In selection
     * it first closes an open drawer, and otherwise needs a second press within 2000 ms to finish.
     * The key is consumed unless an exception occurs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (state > STATE_SELECT) {
                    stopTimer();
                    resetMap();
                } else {
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        if (System.currentTimeMillis() - lastTime > 2000) {
                            ShowToast(getResources().getString(R.string.exit));
                            lastTime = System.currentTimeMillis();
                        } else {
                            this.finish();
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Metres as text, switching to whole kilometres at 1000 by integer division: 850 gives 850
     * metres and 2500 gives 2 kilometres; 0 is shown as 100 metres.
     */
    public static String getDistance(int distance) {
        String dist;
        if (distance == 0) {
            dist = "100米";
        } else if (distance < 1000) {
            dist = distance + "米";
        } else {
            dist = distance / 1000 + "公里";
        }
        return dist;
    }

    /**
     * Seconds as text; from 60 up, duration / 60 is integer division before rounding, so 150 gives
     * 2 minutes; 0 is shown as 20 seconds.
     */
    public static String getDuration(int duration) {
        String dura;
        if (duration == 0) {
            dura = "20秒";
        } else if (duration < 60) {
            dura = duration + "秒";
        } else if (duration < 3600) {
            dura = Math.round(duration / 60) + "分";
        } else {
            dura = Math.round(duration / 60) + "分";
        }
        return dura;
    }

    /**
     * Hides the time picker, confirm panel, options panel, end button and the map bubble; callers
     * then show the one panel they need.
     */
    private void hideAllView() {
        llTime.setVisibility(View.GONE);
        llConfirm.setVisibility(View.GONE);
        llParams.setVisibility(View.GONE);
        llEndBtn.setVisibility(View.GONE);
        mBaiduMap.hideInfoWindow();
    }

    /**
     * Moves to the confirm phase and plans the passenger route: pins the start, shows the confirm
     * panel and searches a driving route from start to end, using coordinates where known and a
     * fixed city name plus the typed place name otherwise. The answer arrives in
     * onGetDrivingRouteResult.
     */
    private void makeOrder() {
        centerMarker.setVisibility(View.GONE);
        if (startOverlay == null) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ico_loc3);
            OverlayOptions option = new MarkerOptions().position(startLatlng).icon(bitmap);
            startOverlay = mBaiduMap.addOverlay(option);
        } else {
            ((Marker) startOverlay).setPosition(startLatlng);
        }
        state = STATE_CONFIRM;
        mBaiduMap.hideInfoWindow();
        hideAllView();
        llConfirm.setVisibility(View.VISIBLE);

        String startNodeStr = etStartPos.getText().toString();
        String endNodeStr = etEndPos.getText().toString();

        PlanNode stNode;
        if (startLatlng != null) {
            stNode = PlanNode.withLocation(startLatlng);
        } else {
            stNode = PlanNode.withCityNameAndPlaceName("天津", startNodeStr);
        }
        // sNode and eNode keep the last nodes that were planned.
        sNode = stNode;
        PlanNode enNode;
        if (endLatlng != null) {
            enNode = PlanNode.withLocation(endLatlng);
        } else {
            enNode = PlanNode.withCityNameAndPlaceName("天津", endNodeStr);
        }
        eNode = enNode;
        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));

    }
    private PlanNode sNode = null;
    private PlanNode eNode = null;

    /**
     * Sends the ride request. Appointment mode needs a chosen time more than 10 minutes ahead for
     * today and goes through createOrder. Immediate mode opens OnTravelActivity with names,
     * coordinates, expected mileage and time, a unique identification and the banned drivers,
     * returning under REQUEST_CODE_CALL_IMMEDIATE. Failed checks reattach the call button and
     * leave the phase unchanged; otherwise it becomes STATE_SEARCH.
     */
    private void searchCar() {
        TrackService.traceType = 0;
        String selectTime = tvSelectTime.getText().toString();
        if (isAppoint && selectTime.equals(getString(R.string.select_time))) {
            btnCall.setOnClickListener(this);
            ShowToast(getString(R.string.select_time));
        } else {
            if (!isAppoint) {
                startTimestamp = System.currentTimeMillis();
                String startNodeStr = etStartPos.getText().toString();
                String endNodeStr = etEndPos.getText().toString();
                Intent intent = new Intent(MainActivity.this, OnTravelActivity.class);
                intent.putExtra("start_poinit", startNodeStr);
                intent.putExtra("end_point", endNodeStr);
                intent.putExtra("start_poinit_location_lat", startLatlng.latitude);
                intent.putExtra("start_poinit_location_lon", startLatlng.longitude);
                intent.putExtra("end_point_location_lat", endLatlng.latitude);
                intent.putExtra("end_point_location_lon", endLatlng.longitude);
                intent.putExtra("exp_mileage", String.valueOf(route.getDistance()));
                String.valueOf(route.getDuration());
                intent.putExtra("exp_time", String.valueOf(route.getDuration()));
                intent.putExtra("nickName", tvNickname.getText().toString());

                // The identification is uid, current millis and a random 0 to 99999 joined as
                // text; for example uid 7, millis 1000 and random 42 give 7100042.
                intent.putExtra("identification", LocationApplication.uid + System.currentTimeMillis() + (int) (Math.random() * 100000));
                intent.putExtra("banDriverId", failDriverIds);
                startActivityForResult(intent, REQUEST_CODE_CALL_IMMEDIATE);
            } else {
                int hour_val = Integer.valueOf(hour.getAdapter().getItem(hour.getCurrentItem()));
                int min_val = Integer.valueOf(mins.getAdapter().getItem(mins.getCurrentItem()));
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour_val);
                calendar.set(Calendar.MINUTE, min_val);
                if ((day.getCurrentItem() == 0) && (calendar.getTime().getTime() <= System.currentTimeMillis() + 1000 * 60 * 10)) {
                    btnCall.setOnClickListener(this);
                    ShowToast("预约时间应晚于当前时间10分钟后");
                    return;
                }
                createOrder();
            }
            state = STATE_SEARCH;
        }
    }

    /**
     * Completes an appointment order: keeps the order id, shows the amount with at most one
     * decimal, pushes an OrderMsg with the appointment time and any known coordinates, broadcasts
     * an ORDER-type message carrying an empty OrderMsg, and opens the trip screen under
     * REQUEST_CODE_CALL. It reads the calendar field that createOrder sets just before its
     * request, so it depends on that call.
     */
    private void getOrderSucess(JSONObject data) throws Exception {

        orderId = data.getString("orderId");
        double amount = data.getDouble("exp_amount");
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        String startNodeStr = etStartPos.getText().toString();
        String endNodeStr = etEndPos.getText().toString();
        initMsgClient();
        tvCost.setText("￥" + nf.format(amount) + "元");
        OrderMsg orderMsg = new OrderMsg();
        orderMsg.setStartAdd(startNodeStr);
        orderMsg.setEndAdd(endNodeStr);
        orderMsg.setOrderId(orderId);
        orderMsg.setCu_phone(LocationApplication.username);
        orderMsg.setNickname(tvNickname.getText().toString());
        orderMsg.setTime(calendar.getTime().getTime());
        orderMsg.setAmount(data.getDouble("exp_amount"));
        if (startLatlng != null) {
            orderMsg.setStartLatitude(startLatlng.latitude);
            orderMsg.setStartLongitude(startLatlng.longitude);
        }
        if (endLatlng != null) {
            orderMsg.setEndLatitude(endLatlng.latitude);
            orderMsg.setEndLongitude(endLatlng.longitude);
        }
        PushClient.orderSend(orderMsg);

        Intent intent = new Intent(MainActivity.this, OnTravelActivity.class);
        intent.putExtra("orderId", orderId);
        Intent broadcastIntent = new Intent(AppConstant.SERVICE_RECEIVER);
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", MsgType.ORDER);
        broadcastIntent.putExtras(bundle);
        String baseMsg = new Gson().toJson(new OrderMsg());
        broadcastIntent.putExtra("baseMsg", baseMsg);
        sendBroadcast(broadcastIntent);

        startActivityForResult(intent, REQUEST_CODE_CALL);
    }

    /**
     * Counterpart for a dispatched order: the assigned driver's uid from driverInfo goes into an
     * OrderAssignMsg stamped with the current time, only start coordinates are added, and the trip
     * screen returns under REQUEST_CODE_CALL_IMMEDIATE so busy-driver handling applies.
     */
    private void getDriverSucess(JSONObject data) throws Exception {
        orderId = data.getString("orderId");
        double amount = data.getDouble("exp_amount");
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        String userInfoStr = data.getString("driverInfo");
        UserInfo driver = new Gson().fromJson(userInfoStr, UserInfo.class);
        String startNodeStr = etStartPos.getText().toString();
        String endNodeStr = etEndPos.getText().toString();
        initMsgClient();
        tvCost.setText("￥" + nf.format(amount) + "元");
        OrderAssignMsg orderMsg = new OrderAssignMsg();
        orderMsg.setConnectUser(driver.getUid());
        orderMsg.setStartAdd(startNodeStr);
        orderMsg.setEndAdd(endNodeStr);
        orderMsg.setOrderId(orderId);
        orderMsg.setCu_phone(LocationApplication.username);
        orderMsg.setNickname(tvNickname.getText().toString());
        orderMsg.setTime(new Date().getTime());

        if (startLatlng != null) {
            orderMsg.setStartLatitude(startLatlng.latitude);
            orderMsg.setStartLongitude(startLatlng.longitude);
        }

        PushClient.orderSend(orderMsg);

        Intent intent = new Intent(MainActivity.this, OnTravelActivity.class);
        intent.putExtra("orderId", orderId);
        Intent broadcastIntent = new Intent(AppConstant.SERVICE_RECEIVER);
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", MsgType.ORDER);
        broadcastIntent.putExtras(bundle);
        String baseMsg = new Gson().toJson(new OrderMsg());
        broadcastIntent.putExtra("baseMsg", baseMsg);
        sendBroadcast(broadcastIntent);

        startActivityForResult(intent, REQUEST_CODE_CALL_IMMEDIATE);
    }

    /**
     * Posts an appointment order. The date is today plus the day wheel index at the chosen hour
     * and minute, keeping the current seconds; for example index 2 at 08:30 is the day after
     * tomorrow at 08:30. When today's chosen time is already past, nothing is sent. Expected
     * mileage and time are added only when a route exists. Success goes to getOrderSucess, and
     * every failed reply reattaches the call button.
     */
    private void createOrder() {
        String startNodeStr = etStartPos.getText().toString();
        String endNodeStr = etEndPos.getText().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_identification", LocationApplication.uid + System.currentTimeMillis() + (int) (Math.random() * 100000));
        params.put("start_poinit", startNodeStr);
        params.put("end_point", endNodeStr);
        params.put("start_poinit_location_lat", String.valueOf(startLatlng.latitude));
        params.put("start_poinit_location_lon", String.valueOf(startLatlng.longitude));
        params.put("end_point_location_lat", String.valueOf(endLatlng.latitude));
        params.put("end_point_location_lon", String.valueOf(endLatlng.longitude));
        int hour_val = Integer.valueOf(hour.getAdapter().getItem(hour.getCurrentItem()));
        int min_val = Integer.valueOf(mins.getAdapter().getItem(mins.getCurrentItem()));
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour_val);
        calendar.set(Calendar.MINUTE, min_val);
        if (!((day.getCurrentItem() == 0) && (calendar.getTime().getTime() <= System.currentTimeMillis()))) {
            calendar.add(Calendar.DATE, day.getCurrentItem());
            params.put("appointment_time", String.valueOf(calendar.getTime().getTime()));

            if (route != null) {
                params.put("exp_mileage", String.valueOf(route.getDistance()));
                params.put("exp_time", String.valueOf(route.getDuration()));
            }
            VolleyRequestUtil.RequestPost(MainActivity.this, AppConstant.SERVER_URL + "/mobile/createOrder", "", params, new VolleyListenerInterface(MainActivity.this) {
                @Override
                public void onMySuccess(JSONObject result) {
                    try {
                        int errorCode = result.getInt("errorCode");
                        if (errorCode == 0) {
                            getOrderSucess(result.getJSONObject("data"));
                        } else if (result.getInt("errorCode") == 102) {
                            btnCall.setOnClickListener(MainActivity.this);
                        } else {
                            btnCall.setOnClickListener(MainActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        btnCall.setOnClickListener(MainActivity.this);
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    btnCall.setOnClickListener(MainActivity.this);
                    ShowToast(getResources().getString(R.string.network_checked));
                }
            });
        }
    }


    /**
     * Asks the server to assign a driver, sending the banned list when it is non-empty. errorCode
     * 0 stops the timer and hands the data to getDriverSucess; errorCode 1 stops it only once more
     * than 6000 ms have passed since startTimestamp, so earlier replies leave polling running.
     */
    private void createDispatchOrder() {
        String startNodeStr = etStartPos.getText().toString();
        String endNodeStr = etEndPos.getText().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_identification", LocationApplication.uid + System.currentTimeMillis() + (int) (Math.random() * 100000));
        params.put("start_poinit", startNodeStr);
        params.put("end_point", endNodeStr);
        params.put("start_poinit_location_lat", String.valueOf(startLatlng.latitude));
        params.put("start_poinit_location_lon", String.valueOf(startLatlng.longitude));
        params.put("end_point_location_lat", String.valueOf(endLatlng.latitude));
        params.put("end_point_location_lon", String.valueOf(endLatlng.longitude));
        if (!failDriverIds.isEmpty())
        {
            params.put("banDriverId", failDriverIds);
        }

        if (route != null) {
            params.put("exp_mileage", String.valueOf(route.getDistance()));
            params.put("exp_time", String.valueOf(route.getDuration()));
        }
        VolleyRequestUtil.RequestPost(MainActivity.this, AppConstant.SERVER_URL + "/mobile/createDispatchOrder", "", params, new VolleyListenerInterface(MainActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorCode = result.getInt("errorCode");
                    if (errorCode == 0) {
                        stopTimer();
                        getDriverSucess(result.getJSONObject("data"));
                    } else if (result.getInt("errorCode") == 1 && (System.currentTimeMillis() - startTimestamp) > 6000) {
                        stopTimer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                ShowToast(getResources().getString(R.string.network_checked));
            }
        });
    }

    private TimerTask mTimerTask;
    /**
     * Static, so one timer is shared by every instance of this activity.
     */
    private static Timer mTimer;
    private Boolean timerDisable = false;
    private boolean isTimerNull;

    /**
     * Polls createDispatchOrder every 3000 ms after a first 3000 ms delay. It schedules only when
     * both timer and task were null on entry, so a second call while polling changes nothing.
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
                mTimer.schedule(mTimerTask, 3000, 3000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels and nulls both timer and task so that a later startTimer schedules afresh; with
     * nothing running it only sets timerDisable.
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
     * Before Android M the install-time grant counts as granted. Otherwise it returns true only
     * when fine location is already granted; if not, it requests the permission and returns false.
     */
    private boolean mayRequestLocation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ACCESS_FINE_LOCATION);
            return false;
        }
        return true;
    }
}
