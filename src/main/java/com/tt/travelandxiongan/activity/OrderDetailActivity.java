/*
 * Shows the fare breakdown and payment of one order, whose id arrives as the "orderId" intent
 * extra. onCreate binds views and click handlers, checks the call-phone permission, then posts the
 * id to /mobile/getUserPayDetail. The success callback shows any coupon amount and passes the
 * parsed PayInfo to setData, which fills the cost fields. The complaint button dials a fixed
 * number once CALL_PHONE is held, and both the rule button and the pricing-rule row open
 * PriceRuleActivity.
 */
package com.tt.travelandxiongan.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.module.PayInfo;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {
    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the call-phone
     * prompt.
     */
    private static final int REQUEST_CALL_PHONE = 0;
    private String orderId;
    private AutoLinearLayout rl_jijiaguize;
    private TextView tv_cost_mini;
    private TextView tvTotalCost;
    private TextView tvDistance;
    private TextView tvDistanceCost;
    private TextView tvDuration;
    private TextView tvDurationCost;
    private TextView tvNight;
    private TextView tvPayway;
    private TextView tvPayAmount;
    private Button btnComplain;
    private Button btnRule;
    private AutoRelativeLayout rl_youhuijianmian;
    private TextView couponAmont;
    /**
     * Holds the latest known call-permission state. It is set in onCreate and updated when the
     * permission dialog returns.
     */
    private boolean hasCall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle("查看明细");

        rl_youhuijianmian = (AutoRelativeLayout) findViewById(R.id.rl_youhuijianmian);
        couponAmont = (TextView) findViewById(R.id.couponAmont);
        rl_jijiaguize = (AutoLinearLayout) findViewById(R.id.rl_jijiaguize);

        // Read once here and sent as "order_id"; if the extra is absent, null is put into the
        // parameter map.
        orderId = getIntent().getStringExtra("orderId");
        tv_cost_mini = (TextView) findViewById(R.id.tv_cost_mini);

        btnComplain = (Button) findViewById(R.id.btn_complain);
        btnComplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mayCallPhone also requests the permission when it is missing. From API level M,
                // the first tap therefore shows the toast and the system prompt together, and a
                // later tap after granting places the call.
                if (!mayCallPhone()) {
                    ShowToast("请开启电话权限");
                } else {
                    Intent intent = new Intent();
                    // ACTION_CALL starts the call directly rather than opening the dialer, which
                    // is why the CALL_PHONE permission is needed.
                    intent.setAction("android.intent.action.CALL");
                    intent.setData(Uri.parse("tel:" + AppConstant.COMPLAIN_TEL));
                    startActivity(intent);
                }
            }
        });

        btnRule = (Button) findViewById(R.id.btn_rule);
        btnRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderDetailActivity.this, PriceRuleActivity.class);
                startActivity(intent);
            }
        });

        rl_jijiaguize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailActivity.this, PriceRuleActivity.class);
                startActivity(intent);
            }
        });

        tvTotalCost = (TextView)findViewById(R.id.tv_total_cost);
        tvDistance = (TextView)findViewById(R.id.tv_total_distance);
        tvDistanceCost = (TextView)findViewById(R.id.tv_cost_distance);
        tvDuration = (TextView)findViewById(R.id.tv_total_duration);
        tvDurationCost = (TextView)findViewById(R.id.tv_cost_duration);
        tvPayway = (TextView)findViewById(R.id.tv_payway);
        tvPayAmount = (TextView)findViewById(R.id.tv_pay_amount);
        tvNight = (TextView)findViewById(R.id.tv_cost_night);
        // Because mayCallPhone runs here, the permission prompt can appear as soon as the screen
        // opens, before any tap.
        hasCall = mayCallPhone();
        initData();
    }

    private void initData() {
        String url = AppConstant.SERVER_URL + "/mobile/getUserPayDetail";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        VolleyRequestUtil.RequestPost(OrderDetailActivity.this, url, "", params, new VolleyListenerInterface(OrderDetailActivity.this){

            @Override
            public void onMySuccess(JSONObject result){
                try {
                    if (result.getInt("errorCode") == 0) {
                        String pay = result.getJSONObject("data").get("tabPay").toString();
                        PayInfo payInfo = new Gson().fromJson(pay, PayInfo.class);
                        // JSONObject.isNull is true both for a missing key and for an explicit
                        // JSON null, so either case yields null here. The coupon row is shown only
                        // for a non-empty value such as "5.00"; otherwise it keeps its layout
                        // visibility.
                        String couponAmonts = result.getJSONObject("data").isNull("couponAmont") ? null : result.getJSONObject("data").get("couponAmont").toString();
                        if (couponAmonts!=null && !couponAmonts.equals("")){
                            rl_youhuijianmian.setVisibility(View.VISIBLE);
                            couponAmont.setText(couponAmonts);
                        }

                        setData(payInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Network errors are ignored, leaving the fields as the layout defines them.
            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /**
     * Returns true below API level M, where the permission is granted at install. From M on, it
     * returns false and fires the permission request whenever CALL_PHONE is not yet granted.
     */
    private boolean mayCallPhone() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE,}, REQUEST_CALL_PHONE);
                granted = false;
            }
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CALL_PHONE) {
            // An empty grantResults, which happens when the prompt is cancelled, counts as not
            // granted. Only the first entry is checked because a single permission is requested.
            hasCall = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void setData(PayInfo payInfo) {
        // Values come from PayInfo's info map and go through String.valueOf, so a missing key
        // shows the text "null" rather than throwing.
        Map<String, Object> info = payInfo.getInfo();
        tvTotalCost.setText(String.valueOf(info.get("totalCost")));
        tvDistanceCost.setText(String.valueOf(info.get("mileCost")));
        tvDurationCost.setText(String.valueOf(info.get("timeCost")));
        tvNight.setText(String.valueOf(info.get("nightCost")));
        tv_cost_mini.setText(String.valueOf(info.get("miniPrice")));
        // Concatenation inserts the raw value: mileKM 12.5 gives 里程（12.5公里）, and minute 18 gives
        // 时长费（18分钟）.
        tvDistance.setText("里程（" + info.get("mileKM") + "公里）");
        tvDuration.setText("时长费（" + info.get("minute") + "分钟）");
        // pay_way codes 0, 1 and 2 map to WeChat, Alipay and balance payment; any other code
        // leaves the payment-method text unchanged.
        if (payInfo.getPay_way() == 0) {
            tvPayway.setText("微信支付");
        } else if (payInfo.getPay_way() == 1) {
            tvPayway.setText("支付宝支付");
        } else if (payInfo.getPay_way() == 2) {
            tvPayway.setText("余额支付");
        }
        tvPayAmount.setText(String.valueOf(payInfo.getPay_amount()));
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component) {
            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }
}
