/*
 * Base activity for screens that have a header bar and a side drawer, and it also handles the
 * phone-number and SMS-code login that unlocks the drawer. onCreate registers the activity with
 * AppManager, starts a background looper for the resend countdown and styles the status bar; a
 * subclass must set its content view and then call initBase, so the header and drawer views are
 * bound before any click arrives. Every registered view goes through one onClick switch:
 * header-left opens the drawer once LocationApplication.uid is set, and otherwise runs
 * showAlertdialog → attemptLogin → showGetCodeAlertdialog → getCode → Login → getUserInfo. Login
 * state lives in LocationApplication, and the profile fields passed to other screens and to
 * onResume live in AppConstant.
 */
package com.tt.travelandxiongan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.AES;
import com.tt.travelandxiongan.Util.AppManager;
import com.tt.travelandxiongan.Util.StringUtil;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.application.LocationApplication;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.crop.util.GraphicsUtil;
import com.tt.travelandxiongan.module.UserInfo;
import com.tt.travelandxiongan.view.AlertDialogUserDifine;
import com.tt.travelandxiongan.view.VerificationCodeInput;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the click listener for its own header and drawer views, so every row registered in
 * setHeader and initSidebar is routed by view id through the single onClick switch below.
 */
public class SideBaseActivity extends Activity implements View.OnClickListener {

    protected TextView leftBtn;
    protected TextView rightBtn;
    protected DrawerLayout mDrawerLayout;
    protected LinearLayout llAbout;
    protected LinearLayout llService;
    protected LinearLayout llTravel;
    protected LinearLayout llPerson;
    protected LinearLayout llWallet;
    protected LinearLayout llRule;
    /**
     * Drawer row that onClick sends to InvoiceActivity; ll_coupons, a different view, opens
     * CouponsActivity.
     */
    protected LinearLayout ll_couponss;
    protected LinearLayout btnLogout;
    private AutoLinearLayout ll_coupons;
    private AutoLinearLayout ll_chongdianzhuang;
    private AutoLinearLayout ll_yaoqinghaoyou;
    private AutoLinearLayout ll_shezhi;
    /**
     * Gets this activity as its click listener, but onClick has no case for its id, so a tap is
     * taken by this view and does nothing.
     */
    private AutoLinearLayout rl_noclick;

    protected LinearLayout llVersion;
    protected TextView tvNickname;
    protected TextView tv_userphonenum;
    protected TextView tvVersion;
    protected ImageView ivAvatar;
    /**
     * Null until initBase runs; setHeader then replaces it with the application context, which
     * onClick uses to start activities and the close buttons use to fetch the input method
     * service.
     */
    private Context context;
    /**
     * Profile parsed by getUserInfo; it stays null until that request succeeds, which is why the
     * wallet and invoice rows check it before reading the username.
     */
    private UserInfo user;
    /**
     * Verification-code dialog built by showGetCodeAlertdialog and dismissed by its close button
     * or by a successful Login.
     */
    private Dialog codeDialog;
    /**
     * Phone-number login dialog from showAlertdialog; showGetCodeAlertdialog dismisses it, so the
     * code dialog must only be opened after this one exists.
     */
    private Dialog dialog;
    private VerificationCodeInput verificationCodeInput;
    private ProgressBar pb_progressbarload;
    private Button btn_loginnext;
    protected TextView tv_loginalertagreement;
    private TextView tv_getcodemiao;
    private EditText et_userphonenum;
    /**
     * Number taken from the login form by attemptLogin; getCode and Login send it, and the code
     * dialog displays it.
     */
    private String phonenumber;
    private Toast mToast;
    /**
     * Chooses the avatar placeholder in setIvAvatar: 1 gives the male icon, any other value the
     * female icon. getUserInfo overwrites it from the profile before loading the avatar.
     */
    private int gender = 1; // 1: male

    /**
     * Bitmap that the SET_IVATAR case turns into a circle; it has to be set before that message is
     * sent.
     */
    private Bitmap myBitmap;

    /**
     * Main-thread handler that maps msg.what onto handler_key by ordinal, so what = 0 selects
     * SET_IVATAR; an out-of-range value throws inside the try and is dropped.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                handler_key what = handler_key.values()[msg.what];

                switch (what) {
                    case SET_IVATAR:
                        ivAvatar.setImageBitmap(GraphicsUtil.getCircleBitmap(myBitmap));
                        break;
                    default:
                        break;

                }
            } catch (Exception e) {

            }
        }

    };

    /***
     * 载入Handler的key分類
     */
    private enum handler_key {

        /***
         * 設定Avatar
         */
        SET_IVATAR,
    }

    /**
     * Request code passed to requestPermissions when mayCallPhone asks for CALL_PHONE.
     */
    private static final int REQUEST_CALL_PHONE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Background looper, named "count" with thread priority 5, that runs oneSecondThread, so
        // the one-second sleeps of the resend countdown happen off the UI thread; onDestroy quits
        // it.
        HandlerThread mHandlerThread = new HandlerThread("count", 5);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        // initWindow runs first and makes the bar transparent with layout-fullscreen flags; the
        // block below then clears the translucent flag and sets colorPrimaryDark. On Lollipop and
        // later the bar therefore ends up coloured, while the layout flags from initWindow remain.
        initWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 取消設置透明狀態欄,使 ContentView 內容不再覆蓋狀態欄
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 需要設置這個 flag 才能調用 setStatusBarColor 來設置狀態欄顏色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 設置狀態欄顏色
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the activity from AppManager, then quits the countdown looper so no further tick
        // is run after destruction.
        AppManager.getAppManager().removeAcvtivity(this);
        mHandler.getLooper().quit();
        // Swaps in an empty View so the inflated layout is detached from the window before
        // super.onDestroy.
        setContentView(new View(this));
        super.onDestroy();
    }

    /**
     * Protected so subclasses can change the window setup; it does nothing below API 21.
     */
    protected void initWindow() {

        // 5.0 以上的版本才進行狀態列設置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }
    }

    /**
     * 負責初始化側邊欄
     *
     * @param context
     */
    public void initBase(Context context) {
        // Must run after setContentView, because both helpers call findViewById and then call
        // setOnClickListener on the results, which fails with a NullPointerException if an id is
        // missing from the layout.
        this.context = context;
        setHeader();
        initSidebar();
    }

    /**
     * 設定抬頭部分項目
     */
    private void setHeader() {
        // 先設定 context
        context = getApplicationContext();
        // Both header buttons go to onClick: the right one opens the message list, and the left
        // one opens the drawer or the login dialog.
        leftBtn = (TextView) findViewById(R.id.header_left_btn);
        rightBtn = (TextView) findViewById(R.id.header_right_btn);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

    }

    /**
     * 設定側邊欄選項
     */
    private void initSidebar() {
        // The drawer is looked up first because updateDrawerLock uses it straight away.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // 根據登錄與否看側項鍵是否允許開啟
        updateDrawerLock();
        ll_shezhi = (AutoLinearLayout) findViewById(R.id.ll_shezhi);
        ll_shezhi.setOnClickListener(this);
        ll_chongdianzhuang = (AutoLinearLayout) findViewById(R.id.ll_chongdianzhuang);
        ll_chongdianzhuang.setOnClickListener(this);
        ll_yaoqinghaoyou = (AutoLinearLayout) findViewById(R.id.ll_yaoqinghaoyou);
        ll_yaoqinghaoyou.setOnClickListener(this);
        tvNickname = (TextView) findViewById(R.id.tv_passenger_name);
        tv_userphonenum = (TextView) findViewById(R.id.tv_userphonenum);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        llPerson = (LinearLayout) findViewById(R.id.ll_personal);
        llTravel = (LinearLayout) findViewById(R.id.ll_travel);
        llWallet = (LinearLayout) findViewById(R.id.ll_wallet);
        ll_couponss = (LinearLayout) findViewById(R.id.ll_couponss);
        llVersion = (LinearLayout) findViewById(R.id.ll_version);
        llAbout = (LinearLayout) findViewById(R.id.ll_about);
        llRule = (LinearLayout) findViewById(R.id.ll_price_rule);
        llService = (LinearLayout) findViewById(R.id.ll_service);
        btnLogout = (LinearLayout) findViewById(R.id.llBtn_logout);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        ll_coupons = (AutoLinearLayout) findViewById(R.id.ll_coupons);
        ll_coupons.setOnClickListener(this);
        rl_noclick = (AutoLinearLayout) findViewById(R.id.rl_noclick);
        rl_noclick.setOnClickListener(this);
        llWallet.setOnClickListener(this);
        llPerson.setOnClickListener(this);
        llTravel.setOnClickListener(this);
        ll_couponss.setOnClickListener(this);
        llVersion.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        llService.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        llRule.setOnClickListener(this);

        try {
            // Reads versionName for the fixed package name given here; if the lookup throws, the
            // exception is swallowed and tvVersion keeps its layout text.
            tvVersion.setText("v" + getPackageManager().getPackageInfo("com.tt.travel_and", 0).versionName);
        } catch (Exception e) {
        }
    }

    /**
     * Loads src into ivAvatar with Glide, using the gender-matched icon as placeholder, as error
     * image and as fallback, so a failed or null source still shows the default icon.
     */
    private void setIvAvatar(String src) {

        try {
            if (gender == 1) {
                Glide.with(this).load(src)
                        .error(R.mipmap.iconnan)
                        .placeholder(R.mipmap.iconnan)
                        .fallback(R.mipmap.iconnan)

                        .into(ivAvatar);
            } else {
                Glide.with(this).load(src)
                        .error(R.mipmap.iconnv)
                        .placeholder(R.mipmap.iconnv)
                        .fallback(R.mipmap.iconnv)

                        .into(ivAvatar);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each case either acts at once (drawer, dialog, toast) or builds an intent; only a non-null
     * intent is launched at the end, and cases that return skip the launch.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.header_right_btn:
                intent = new Intent(getApplicationContext(), MessageListActivity.class);
                break;

            case R.id.header_left_btn:
                // A non-null uid counts as logged in; without one the user gets the login dialog
                // instead of the drawer.
                if (LocationApplication.uid != null) {
                    mDrawerLayout.openDrawer(Gravity.START);
                } else {
                    showAlertdialog();
                }
                break;

            case R.id.ll_personal:
                intent = new Intent(getApplicationContext(), PersonalActivity.class);
                break;

            case R.id.ll_travel:
                intent = new Intent(getApplicationContext(), TravelListActivity.class);
                break;

            case R.id.ll_wallet:

                intent = new Intent(getApplicationContext(), WalletActivity.class);
                // Without a username the method returns, so the wallet intent built above is never
                // started; otherwise the username is copied to AppConstant.phonenumber for the
                // wallet screen.
                if (user == null || user.getUsername() == null || user.getUsername().toString().equals("")) {
                    return;
                } else {
                    AppConstant.phonenumber = user.getUsername().toString();
                }
                break;

            case R.id.ll_service:

                // mayCallPhone asks for the permission and returns false when it is missing, so
                // the first tap only shows a toast and the dialer opens on a later tap after
                // permission is granted.
                if (!mayCallPhone()) {
                    ShowToast("请开启电话权限");
                    return;
                }
                // ACTION_DIAL only fills in the dialer with AppConstant.COMPLAIN_TEL; the user
                // still has to place the call.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppConstant.COMPLAIN_TEL));
                break;

            case R.id.ll_about:
                intent = new Intent(getApplicationContext(), AboutActivity.class);
                break;

            case R.id.llBtn_logout:
                // Asks for confirmation; only the positive button calls logout, and the negative
                // button just closes the dialog.
                new AlertDialogUserDifine(this)
                        .builder()
                        .setTitle("是否确定退出")
                        .setPositiveButton("确定", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logout();
                            }
                        })
                        .setNegativeButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
                break;

            case R.id.ll_chongdianzhuang:
                // Shows a toast only; no screen is opened.
                ShowToast("功能完善中");
                break;

            case R.id.ll_couponss:
                intent = new Intent(getApplicationContext(), InvoiceActivity.class);
                intent.putExtra("amount", "0");
                intent.putExtra("invoicetype", "0");
                // Here a missing username ends at break with the intent still set, so the invoice
                // screen opens without the phonenumber extra; with a username, both the extra and
                // AppConstant.phonenumber are set.
                if (user == null || user.getUsername() == null || user.getUsername().toString().equals("")) {
                    break;
                } else {
                    intent.putExtra("phonenumber", user.getUsername().toString());
                    AppConstant.phonenumber = user.getUsername().toString();
                }

                break;

            case R.id.ll_yaoqinghaoyou:
                ShowToast("功能完善中");
                break;

            case R.id.ll_shezhi:
                // Uses the activity rather than the application context, but still gets
                // FLAG_ACTIVITY_NEW_TASK below.
                intent = new Intent(this, SideNavigationActivity.class);
                break;

            case R.id.ll_coupons:
                intent = new Intent(getApplicationContext(), CouponsActivity.class);
                intent.putExtra("mtype", "0");
                break;

            case R.id.ll_price_rule:
                intent = new Intent(getApplicationContext(), PriceRuleActivity.class);
                break;

            default:
                break;
        }

        if (intent != null) {
            // NEW_TASK is needed because context holds the application context after setHeader,
            // and starting an activity from a non-activity context requires this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    //loginalertdialog提示
    int isconsent = 1;

    /**
     * Inflates the login layout, wires its controls and shows it in a transparent AlertDialog; the
     * next button calls attemptLogin.
     */
    private void showAlertdialog() {

        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_loginalertdialog, null);
        btn_loginnext = (Button) layout.findViewById(R.id.btn_loginnext);
        btn_loginnext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        final ImageView iv_agreement = (ImageView) layout.findViewById(R.id.iv_agreement);
        iv_agreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
        iv_deletephonenum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // et_userphonenum is assigned further down in this method, so it is already bound
                // by the time this listener can fire.
                et_userphonenum.setText("");
            }
        });

        et_userphonenum = (EditText) layout.findViewById(R.id.et_userphonenum);
        et_userphonenum.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field holds text, and is hidden again
                // after it is emptied.
                if (et_userphonenum.getText().toString().length() > 0) {
                    iv_deletephonenum.setVisibility(View.VISIBLE);
                } else {
                    iv_deletephonenum.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        tv_loginalertagreement = (TextView) layout.findViewById(R.id.tv_loginalertagreement);
        tv_loginalertagreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SideBaseActivity.this, AgreementActivity.class);
                // Opens the agreement screen on top of the dialog without closing it.
                startActivity(intent);
            }
        });

        final ImageView iv_closelogin = (ImageView) layout.findViewById(R.id.iv_closelogin);
        iv_closelogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the keyboard before dismissing, so it does not stay open over the
                // activity.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        // show() comes before setContentView on the window, so the custom layout replaces the
        // dialog's default content; clearing FLAG_ALT_FOCUSABLE_IM lets the EditText bring up the
        // soft keyboard.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setContentView(layout);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Builds the code-entry dialog, closes the login dialog and requests the first code at once
     * through getCode.
     */
    private void showGetCodeAlertdialog() {
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_getcodealertdialog, null);
        verificationCodeInput = (VerificationCodeInput) layout.findViewById(R.id.verificationCodeInput);
        pb_progressbarload = (ProgressBar) layout.findViewById(R.id.pb_progressbarload);

        ImageView iv_closealert = (ImageView) layout.findViewById(R.id.iv_closealert);
        iv_closealert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                codeDialog.dismiss();
            }
        });

        TextView tv_userphonenum = (TextView) layout.findViewById(R.id.tv_userphonenum);

        tv_getcodemiao = (TextView) layout.findViewById(R.id.tv_getcodemiao);
        // Resend stays disabled until uiHandler ends the countdown and enables it again; each
        // resend tap disables it again after calling getCode.
        tv_getcodemiao.setEnabled(false);
        tv_getcodemiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
                tv_getcodemiao.setEnabled(false);
            }
        });

        tv_userphonenum.setText(phonenumber);

        verificationCodeInput.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String content) {

                if (content != null || !content.contains("")) {
                    // Hides the keyboard, stores the entered code in Vcode, swaps the input for
                    // the progress bar and sends Login; Login's failure paths restore the input.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    Vcode = content;
                    verificationCodeInput.setVisibility(View.GONE);
                    pb_progressbarload.setVisibility(View.VISIBLE);
                    Login();
                }
            }
        });

        // 只能彈出螢幕，背景無法動作
        codeDialog = new AlertDialog.Builder(this, R.style.NoExitAnimDialog).create();
        // With outside touches ignored, the dialog closes only through iv_closealert or after a
        // successful login.
        codeDialog.setCanceledOnTouchOutside(false);
        // Requires that showAlertdialog has already created dialog, otherwise this throws a
        // NullPointerException.
        dialog.dismiss();
        codeDialog.show();
        codeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        codeDialog.getWindow().setContentView(layout);
        codeDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        getCode();
    }

    /**
     * Checks the phone number entered in the login form and, if it is valid,
     * shows the verification code dialog.
     */
    private void attemptLogin() {
        // Empty input gets the input_phone toast, and input that StringUtil.isNumeric rejects gets
        // error_invalid_tel; only accepted input is stored in phonenumber and moves on to the code
        // dialog.
        if (et_userphonenum != null) {
            //判断是否是空值
            if (TextUtils.isEmpty(et_userphonenum.getText().toString())) {
                ShowToast(getString(R.string.input_phone));
            } else {
                if (!StringUtil.isNumeric(et_userphonenum.getText().toString())) {
                    ShowToast(getString(R.string.error_invalid_tel));
                } else {
                    phonenumber = et_userphonenum.getText().toString();

                    showGetCodeAlertdialog();
                }
            }
        }
    }

    /**
     * 获取验证码
     **/
    private void getCode() {
        String tel = phonenumber;
        // The countdown chain is posted only when time is at its reset value of 60, so a resend
        // during a running count does not start a second chain; uiHandler puts time back to 60
        // when the count ends.
        if (time == 60) {
            mHandler.post(oneSecondThread);
        }
        HashMap<String, String> map = new HashMap<>();
        try {
            AES secretAes = new AES();
            // The number is AES-encrypted and then URL-encoded; if the encoding throws, the map
            // has no username entry and the request is still sent.
            map.put("username", URLEncoder.encode(secretAes.encrypt(tel.getBytes("UTF-8")), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Cleared so that oneSecondThread and uiHandler keep counting.
        terminateCount = false;
        VolleyRequestUtil.RequestPost(this, AppConstant.SERVER_URL + "/mobileUser/getVCode", "", map, new VolleyListenerInterface(this) {

            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorCode = result.getInt("errorCode");
                    // Only a non-zero errorCode is reported, by showing the server message; on
                    // success the running countdown is the only feedback.
                    if (errorCode != 0) {
                        ShowToast(result.getString("message"));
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
     * Code typed into VerificationCodeInput; onComplete sets it before Login reads it.
     */
    String Vcode;

    /**
     * 登陆请求
     **/
    private void Login() {
        HashMap<String, String> map = new HashMap<>();
        try {
            AES secretAes = new AES();
            // Both phone number and code are encrypted with the same AES instance and URL-encoded,
            // as in getCode.
            map.put("username", URLEncoder.encode(secretAes.encrypt(phonenumber.getBytes("UTF-8")), "UTF-8"));
            map.put("vcode", URLEncoder.encode(secretAes.encrypt(Vcode.getBytes("UTF-8")), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        VolleyRequestUtil.RequestPost(this, AppConstant.SERVER_URL + "/mobileUser/login", "", map, new VolleyListenerInterface(this) {

            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorCode = result.getInt("errorCode");
                    if (errorCode == 0) {
                        String token = result.getString("mobileToken");
                        JSONObject data = result.getJSONObject("data");
                        String uid = data.getString("uid");
                        // Saves the token, number and uid before updateDrawerLock, so the new uid
                        // unlocks the drawer; getUserInfo then fills in the drawer header.
                        LocationApplication.setUserInfo(token, phonenumber, uid);
                        codeDialog.dismiss();
                        getUserInfo();
                        updateDrawerLock();
                    } else {
                        // The server rejected the code: its message is shown, the input comes back
                        // in place of the progress bar and the keyboard is toggled for a new try.
                        ShowToast(result.getString("message"));
                        verificationCodeInput.setVisibility(View.VISIBLE);
                        pb_progressbarload.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure on the response also restores the input, so the dialog is
                    // not left on the spinner.
                    verificationCodeInput.setVisibility(View.VISIBLE);
                    pb_progressbarload.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                ShowToast(getResources().getString(R.string.network_checked));
                verificationCodeInput.setVisibility(View.VISIBLE);
                pb_progressbarload.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 登出
     */
    private void logout() {
        // Sends an empty form with the application context; only errorCode 0 closes the drawer,
        // clears LocationApplication's user info and locks the drawer. Network errors are ignored,
        // so the local login stays.
        VolleyRequestUtil.RequestPost(getApplicationContext(),
                AppConstant.SERVER_URL + "/mobile/logout",
                "",
                new HashMap<String, String>(), new VolleyListenerInterface(getApplicationContext()) {

                    @Override
                    public void onMySuccess(JSONObject result) {

                        try {
                            int errorCode = result.getInt("errorCode");
                            if (errorCode == 0) {
                                mDrawerLayout.closeDrawers();
                                LocationApplication.setUserInfo(null, null, null);
                                updateDrawerLock();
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

    //6.0权限修改电话
    private boolean mayCallPhone() {
        // Below API 23 it returns true without a check; on newer versions a missing CALL_PHONE
        // grant starts the system request and returns false at once, before the user answers.
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                granted = false;
            }
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Beyond super, no result is acted on here; the service row checks the permission again
        // through mayCallPhone on its next tap.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 17) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    /**
     * 個人資訊
     */
    protected void getUserInfo() {
        // Tagged "getUserInfo" with an empty form; on errorCode 0 it parses data into UserInfo
        // with Gson and fills the drawer header, the avatar and the shared AppConstant fields.
        VolleyRequestUtil.AddRequestPost(context, AppConstant.SERVER_URL + "/mobile/getPassengerUserInfo",
                "getUserInfo",
                new HashMap<String, String>(), new VolleyListenerInterface(context) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            int errorCode = result.getInt("errorCode");
                            if (errorCode == 0) {
                                JSONObject data = result.getJSONObject("data");
                                user = new Gson().fromJson(data.toString(), UserInfo.class);

                                // 先將性別帶入
                                gender = user.getGender();

                                if (user.getNikename() == null || user.getNikename().isEmpty()) {
                                    tvNickname.setText(user.getNikename());
                                    // Masks the username as its first three characters, "****",
                                    // then everything from index 7: for example "abcdefghijk"
                                    // becomes "abc****hijk". A username shorter than 7 characters
                                    // throws, and the catch below drops the rest of the update.
                                    tv_userphonenum.setText(user.getUsername().toString().substring(0, 3) + "****" + user.getUsername().toString().substring(7, user.getUsername().toString().length()));
                                } else {
                                    tvNickname.setText(user.getNikename());
                                    tv_userphonenum.setText(user.getUsername().toString().substring(0, 3) + "****" + user.getUsername().toString().substring(7, user.getUsername().toString().length()));
                                }

                                // The nickname shown in the header is copied into
                                // LocationApplication here and into AppConstant below, for use by
                                // other screens.
                                LocationApplication.nickname = tvNickname.getText().toString();
                                if (user.getUser_logo() != null && !user.getUser_logo().isEmpty()) {

                                    // user_logo is a relative path, so it is prefixed with
                                    // AppConstant.FILE_URL before Glide loads it.
                                    String userlogo = AppConstant.FILE_URL + user.getUser_logo();
                                    setIvAvatar(userlogo);
                                }

                                AppConstant.nickname = tvNickname.getText().toString();
                                // Stored so that onResume can redraw the avatar and nickname when
                                // returning from screens that change them.
                                AppConstant.userlogo = user.getUser_logo();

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
    protected void onResume() {

        super.onResume();
        // Redraws only when a logo path is stored; with no logo, the nickname is left as it is
        // too. tvNickname must already be bound by initBase.
        if (AppConstant.userlogo != null && !AppConstant.userlogo.isEmpty()) {
            try {
                setIvAvatar(AppConstant.FILE_URL + AppConstant.userlogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvNickname.setText(AppConstant.nickname);
        }
    }

    /******
     * 根據登錄狀態決定是否顯示側邊欄按鈕,沒有登入則不給顯示
     ******/
    protected void updateDrawerLock() {
        // A non-null uid unlocks the drawer; otherwise it is locked closed, so it cannot be swiped
        // open, and the header button shows the login dialog instead.
        if (LocationApplication.uid != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Used as a Runnable on mHandler's background looper. Each run lowers time by one, sleeps one
     * second and sends the new value to uiHandler, which posts it again, giving one tick per post:
     * from 60, the labels read 59, 58 … down to 1.
     */
    Thread oneSecondThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                if (time > 0 && !terminateCount) {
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
     * Seconds left before a resend is allowed; 60 also marks that no countdown is running, which
     * getCode checks.
     */
    int time = 60;

    /**
     * When true, both the tick and uiHandler stop the count, and uiHandler resets it; getCode sets
     * it to false.
     */
    boolean terminateCount = false;

    /**
     * Created on the main thread during activity construction, so it updates tv_getcodemiao on the
     * UI thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                // While time is above zero it shows the remaining seconds and schedules the next
                // tick. When a tick brings time to 0, the else branch resets time to 60, enables
                // resend and brings back the code input.
                if (time > 0 && !terminateCount) {
                    tv_getcodemiao.setText(msg.arg1 + getString(R.string.code_resend));
                    mHandler.post(oneSecondThread);
                } else {
                    time = 60;
                    tv_getcodemiao.setText(getString(R.string.code_resendagain));
                    tv_getcodemiao.setEnabled(true);
                    verificationCodeInput.setVisibility(View.VISIBLE);
                    pb_progressbarload.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Handler mHandler;

    /**
     * Reuses one Toast, so a new message replaces the text of the one on screen instead of queuing
     * behind it; empty or null text shows nothing.
     */
    public void ShowToast(String strText) {
        try {
            if (!TextUtils.isEmpty(strText)) {
                if (mToast == null) {
                    mToast = Toast.makeText(this.getApplicationContext(), strText, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(strText);
                }
                mToast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide animation each time a subclass of this activity finishes.
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
