/*
 * Shows the wallet: the balance, the coupon count, and entries for recharge, the bill list,
 * coupons and invoicing. onCreate requests the recharge record to get the user and show the
 * balance. Only after that succeeds does it request all coupons, store them in the static
 * AppConstant.coupons and show their count. The coupon entry reads that static array, so it opens
 * only when the array holds at least one coupon. getReceipt asks for the amount that can be
 * invoiced. It opens SetReceiptActivity with that amount formatted, or shows a toast when the
 * amount is zero.
 */
package com.tt.travelandxiongan.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.application.LocationApplication;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.module.UserInfo;
import com.zhy.autolayout.AutoRelativeLayout;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlToRecharge, rlToCoupon, rlToInvitation;
    private AutoRelativeLayout rlToReceipt;
    private TextView tvBalance,tv_couponscount;
    private UserInfo userInfo;
    private ImageView ivToInvitation;
    private AutoRelativeLayout rl_chongzhi, rl_youhuiquan, rl_yue;
    /**
     * Holds the last invoiceable total returned by getReceipt; it is compared exactly against
     * zero.
     */
    private double amount;
    /**
     * A default-locale formatter, set in onCreate to exactly one fraction digit, that is used for
     * both the balance and the invoice amount.
     */
    private NumberFormat nf = NumberFormat.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //21表示5.0   设置状态栏颜色
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle(getText(R.string.my_wallet));
        tv_couponscount = (TextView) findViewById(R.id.tv_couponscount);

        // With both limits at 1, values always show one decimal: 5 becomes "5.0" and 12.34 becomes
        // "12.3". In an English locale grouping also applies, so 1234.5 becomes "1,234.5".
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(1);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        ivToInvitation = (ImageView) findViewById(R.id.iv_toCode);
        rl_chongzhi = (AutoRelativeLayout) findViewById(R.id.rl_chongzhi);
        rl_chongzhi.setOnClickListener(this);
        rl_yue = (AutoRelativeLayout) findViewById(R.id.rl_yue);
        rl_yue.setOnClickListener(this);
        rl_youhuiquan = (AutoRelativeLayout) findViewById(R.id.rl_youhuiquan);
        rl_youhuiquan.setOnClickListener(this);
        rlToReceipt = (AutoRelativeLayout) findViewById(R.id.rl_toReceipt);
        rlToReceipt.setOnClickListener(this);
        // Only the recharge-record request starts here. The coupon request is made from its
        // success callback, so the two requests run one after the other.
        getData();
    }


    /**
     * Fetches the total still available for invoicing, using an empty parameter map, and either
     * opens the invoice form or shows a toast.
     */
    private void getReceipt() {
        Map<String, String> map = new HashMap<>();
        VolleyRequestUtil.AddRequestPost(WalletActivity.this, AppConstant.SERVER_URL + "/mobile/getInvoiceAmount", "TAG1", map, new VolleyListenerInterface(WalletActivity.this) {

            public void onMySuccess(JSONObject result) {
                try {
                    if (result.getInt("errorCode") == 0) {
                        amount = result.getJSONObject("data").getDouble("totalAmount");
                        // An exact zero total shows a toast instead of opening the form. Any other
                        // value, such as 40, is passed on as the formatted text "40.0".
                        if (amount == 0) {
                            ShowToast("没有可开票金额");
                        } else {
                            Intent intent = new Intent(WalletActivity.this, SetReceiptActivity.class);
                            // The amount is passed as formatted one-decimal text, not as a number.
                            intent.putExtra("amount", nf.format(amount));
                            startActivity(intent);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onMyError(VolleyError error) {
            }
        });
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        VolleyRequestUtil.AddRequestPost(WalletActivity.this, AppConstant.SERVER_URL + "/mobile/getRechargeRecord", "TAG2", map, new VolleyListenerInterface(WalletActivity.this) {

            public void onMySuccess(JSONObject result) {
                try {
                    if (result.getInt("errorCode") == 0) {
                        Gson gson = new Gson();
                        // The tabUser value is read as a string and parsed by Gson into UserInfo,
                        // and its account balance is shown in the one-decimal format.
                        userInfo = gson.fromJson(result.getJSONObject("data").getString("tabUser"), UserInfo.class);
                        tvBalance.setText(nf.format(userInfo.getAccount_banlance()));
                        // The coupon fetch is chained here, so it runs only after a successful
                        // user response. A non-zero errorCode or a parse error leaves both the
                        // balance and the coupon count unset.
                        initData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onMyError(VolleyError error) {
            }
        });
    }

    //    回调
    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component) {
            case RIGHT:
                break;
            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }

    private void initData() {
        Map<String, String> map = new HashMap<>();
        // Coupons are requested for the uid held in LocationApplication.
        map.put("uid", LocationApplication.uid);
        VolleyRequestUtil.RequestPost(this, AppConstant.SERVER_URL + "/mobile/getAllCoupon", "", map, new VolleyListenerInterface(this) {

            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());
                try {
                    if (result.getInt("errorCode") == 0) {
                        JSONArray jsonArray = result.getJSONObject("data").getJSONArray("tabCouponList");
                        // The array is kept in a static field, where the click handler checks its
                        // length; the count text shows the same length.
                        AppConstant.coupons = jsonArray;
                        tv_couponscount.setText(""+jsonArray.length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onMyError(VolleyError error) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // Each row builds its own intent, and an intent that is still null at the end means no
        // screen opens.
        switch (view.getId()) {
            case R.id.rl_chongzhi:
                intent = new Intent(this, RechargeActivity.class);
                break;
            case R.id.rl_yue:
                intent = new Intent(this, BillListActivity.class);
                break;
            case R.id.rl_youhuiquan:
                // This entry depends on the fetched coupon array and passes "0" as the "mtype"
                // extra.
                if (AppConstant.coupons.length() > 0) {
                    intent = new Intent(this, CouponsActivity.class);
                    intent.putExtra("mtype", "0");
                }
                break;
            case R.id.rl_toReceipt:
                intent = new Intent(this, InvoicetypeActivity.class);
                // The invoice-type screen receives the string "0" as its amount, not the value
                // that getReceipt fetches.
                intent.putExtra("amount", "0");
                break;
        }
        // 没有优惠券时不跳转
        if (intent != null) {
            startActivity(intent);
        }

    }
}
