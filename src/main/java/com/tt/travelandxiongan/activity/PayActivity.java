/*
 * Shows the fare for one order, lets the rider apply a coupon and choose Alipay, WeChat or
 * account-balance payment, then asks the server to settle the order. The order id and total arrive
 * in the Intent. The first coupon lookup's response starts a balance lookup and a lookup of the
 * coupon tied to the order, and each rewrites the shared price fields and labels. youhuisum holds
 * the amount still to pay and couponsid the coupon to send; the coupon picker's result can replace
 * both. Pressing pay posts the chosen way: the server either settles at once and the review screen
 * opens, or returns a charge that goes to Ping++, whose result comes back in onActivityResult.
 */
package com.tt.travelandxiongan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.application.LocationApplication;
import com.tt.travelandxiongan.module.UserInfo;
import com.tt.travelandxiongan.view.LoadingAlertDialog;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Channel codes put into PaymentRequest alongside the charge returned by the server.
     */
    private static final String CHANNEL_WECHAT = "wx";
    private static final String CHANNEL_ALIPAY = "alipay";
    private Button btn_pay;
    private String orderId;
    private View btnAlipay, btnWeixin;
    private JSONObject charge;
    /**
     * Order total from the Intent; every coupon calculation starts again from this value, never
     * from an earlier discounted price.
     */
    private double amount;
    private TextView tvTotal, tvDiscount, tvReal;
    private LoadingAlertDialog dialog;
    private AutoRelativeLayout rl_detailcharges, rl_usecoupons, rl_alipay, rl_wechat, rl_yuepay;
    private TextView tv_usecouponsprice, tv_disanfangprice, tv_shijipricetop, tv_xianyouyue, tv_fuhao5, tv_xingchengsumprice,
            tv_youhuosumprice;
    /**
     * price is scratch space rewritten by each coupon path; youhuisum is the payable amount as
     * text, and getData(String) compares it with exactly "0.0" to skip third-party payment.
     */
    private String price, youhuisum;
    private String discount;
    private AutoRelativeLayout rl_prices, rl_yescoupons, rl_couponischoose;
    private TextView tv_nocoupons;
    private Dialog orderstate_dia = null;
    private NumberFormat nf = NumberFormat.getInstance();
    /**
     * Set by the coupon list lookup; the coupon row opens the picker only while this is true.
     */
    private boolean isChoupons = false;
    private ImageView iv_alipaychoose, iv_weichatchoose, iv_yuepayc;
    /**
     * Request and result codes for the coupon picker; onActivityResult reads a chosen coupon only
     * when both match.
     */
    private int PAY_REQUESTCODE = 1;
    private int PAY_RESULTCODE = 1;
    /**
     * Starts at 1, so Alipay is the way sent if the rider presses pay without choosing; the rows
     * and buttons handled in onClick change it.
     */
    private int PAY_TYPE = 1;
    /**
     * Stays empty until a coupon is found or picked, and the empty string is what payOrder
     * receives when no coupon applies.
     */
    private String couponsid = "";

    /**
     * Sets the layout and title bar, then on Lollipop and later tints the status bar;
     * setStatusBarColor needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent-status
     * flag cleared to take effect.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle("费用支付");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        initView();
    }


    //初始化控件
    private void initView() {
        // nf gives one decimal with no grouping and is used for the balance; df always gives two
        // decimals with at least one integer digit, so 25.5 becomes 25.50 and 0.5 becomes 0.50.
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(1);
        nf.setGroupingUsed(false);
        DecimalFormat df = new DecimalFormat("######0.00");
        tv_xianyouyue = (TextView) findViewById(R.id.tv_xianyouyue);
        rl_yuepay = (AutoRelativeLayout) findViewById(R.id.rl_yuepay);
        rl_yuepay.setOnClickListener(this);
        iv_yuepayc = (ImageView) findViewById(R.id.iv_yuepayc);

        // Falls back to 0 when the caller sends no amount; then youhuisum becomes "0.0" and paying
        // skips the third-party step.
        amount = getIntent().getDoubleExtra("amount", 0);

        youhuisum = String.valueOf(amount);

        rl_detailcharges = (AutoRelativeLayout) findViewById(R.id.rl_detailcharges);
        rl_detailcharges.setOnClickListener(this);
        tv_fuhao5 = (TextView) findViewById(R.id.tv_fuhao5);
        tv_shijipricetop = (TextView) findViewById(R.id.tv_shijipricetop);
        // Until a coupon response arrives, the top price, the pay button and the third-party price
        // all show the full amount.
        tv_shijipricetop.setText(df.format(amount));

        //确认支付
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
        btn_pay.setText("确认支付" + df.format(amount) + "元");

        //第三方价格
        tv_disanfangprice = (TextView) findViewById(R.id.tv_disanfangprice);
        tv_disanfangprice.setText(df.format(amount));//默认价格为行程总价格
        //行程总价格
        tv_xingchengsumprice = (TextView) findViewById(R.id.tv_xingchengsumprice);
        tv_xingchengsumprice.setText(df.format(amount));
        //优惠金额
        tv_youhuosumprice = (TextView) findViewById(R.id.tv_youhuosumprice);


        iv_alipaychoose = (ImageView) findViewById(R.id.iv_alipaychoose);
        iv_weichatchoose = (ImageView) findViewById(R.id.iv_weichatchoose);

        rl_prices = (AutoRelativeLayout) findViewById(R.id.rl_prices);
        rl_yescoupons = (AutoRelativeLayout) findViewById(R.id.rl_yescoupons);
        rl_couponischoose = (AutoRelativeLayout) findViewById(R.id.rl_couponischoose);
        //无可用优惠券
        tv_nocoupons = (TextView) findViewById(R.id.tv_nocoupons);


        //优惠券
        rl_usecoupons = (AutoRelativeLayout) findViewById(R.id.rl_usecoupons);
        rl_usecoupons.setOnClickListener(this);
        //最优优惠券价格
        tv_usecouponsprice = (TextView) findViewById(R.id.tv_usecouponsprice);

        //支付宝
        rl_alipay = (AutoRelativeLayout) findViewById(R.id.rl_alipay);
        rl_alipay.setOnClickListener(this);
        //微信
        rl_wechat = (AutoRelativeLayout) findViewById(R.id.rl_wechat);
        rl_wechat.setOnClickListener(this);


        tvTotal = (TextView) findViewById(R.id.tv_total_cost);
        tvDiscount = (TextView) findViewById(R.id.tv_discount_cost);
        tvReal = (TextView) findViewById(R.id.tv_real_cost);
        orderId = getIntent().getStringExtra("orderId");
        // These three totals use String.valueOf rather than df, so 25.5 shows as 25.5 here, not
        // 25.50.
        tvTotal.setText(String.valueOf(amount));
        tvDiscount.setText("0");
        tvReal.setText(String.valueOf(amount));

        // The btn_ buttons and the rl_ rows both set PAY_TYPE, but only the rows move the check
        // marks.
        btnWeixin = findViewById(R.id.btn_weixin);
        btnAlipay = findViewById(R.id.btn_alipay);
        btnWeixin.setOnClickListener(this);
        btnAlipay.setOnClickListener(this);

        // Starts the chain of server lookups; everything set above is only the default until their
        // responses arrive.
        getCouponsInfo();//判断是否有可用优惠券


    }

    //判断是否有可用优惠券
    private void getCouponsInfo() {
        // Posts the user id and total to the coupon endpoint. The response decides whether coupons
        // exist and whether one is already bound, recomputes the payable amount from that coupon,
        // then starts the balance lookup and the per-order coupon lookup. A parse failure in the
        // callback is caught and logged, and it also skips those follow-up requests.
        Map<String, String> params = new HashMap<>();
        params.put("uid", LocationApplication.uid);
        params.put("totalCost", String.valueOf(amount));
        VolleyRequestUtil.RequestPost(this, AppConstant.SERVER_URL + "/mobile/getTodayCoupon", "getCouponsInfo", params, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());
                try {
                    if (result.getInt("errorCode") == 0) {
                        JSONArray jsonArray = result.getJSONObject("data").getJSONArray("tabCouponList");
                        // A non-empty tabCouponList turns on isChoupons, which onClick checks
                        // before opening the coupon picker.
                        if (jsonArray.length() > 0) {
                            isChoupons = true;
                            tv_nocoupons.setVisibility(View.GONE);
                            rl_yescoupons.setVisibility(View.VISIBLE);
                        } else {
                            isChoupons = false;
                            tv_nocoupons.setVisibility(View.VISIBLE);
                            rl_yescoupons.setVisibility(View.GONE);
                        }
                        //是否已绑定优惠券
                        JSONObject coupon = result.getJSONObject("data").optJSONObject("tabCoupon");
                        if (coupon != null) {
                            String couponPrice = "";
                            rl_couponischoose.setVisibility(View.VISIBLE);
                            couponsid = coupon.get("id").toString();
                            DecimalFormat df = new DecimalFormat("######0.00");
                            if (coupon.get("coupon_type").toString().equals("0")) {//折扣劵
                                tv_fuhao5.setText("折扣券");
                                discount = coupon.get("discount").toString();
                                tv_usecouponsprice.setText(discount + "折");
                                // The discount is counted in tenths: "8" gives a rate of 0.8, so
                                // for amount 50 the payable price is 40.00 and the saving shown is
                                // 50 - 40 = 10.00.
                                double discountRate = 0.1 * Double.parseDouble(discount.trim());
                                double youhui = amount * discountRate;
                                tv_youhuosumprice.setText(String.valueOf(df.format(amount - youhui)));
                                price = String.valueOf(df.format(amount * discountRate));
                                couponPrice = price;
                            } else if (coupon.get("coupon_type").toString().equals("1")) {//现金券
                                tv_fuhao5.setText("现金券");
                                price = coupon.get("free_voucher").toString();
                                tv_usecouponsprice.setText(price + "0");
                                tv_youhuosumprice.setText(price + "0");
                                // The difference is rounded through df before being parsed back: a
                                // voucher of 10 on 25.5 gives 15.5, later shown as 15.50. A
                                // voucher at or above the total gives 0, and the saving line then
                                // shows the whole amount, e.g. 25.5 + "0" = "25.50".
                                double payable = Double.parseDouble(df.format(amount - Double.parseDouble(price)));
                                if (payable <= 0) {
                                    payable = 0.00;
                                    tv_youhuosumprice.setText(amount + "0");
                                }
                                // couponPrice keeps the voucher face value before price is
                                // overwritten with the payable amount.
                                couponPrice = price;
                                price = String.valueOf(payable);
                            } else if (coupon.get("coupon_type").toString().equals("2")) {//新人券
                                tv_fuhao5.setText("新人券");
                                price = coupon.get("free_voucher").toString();
                                tv_usecouponsprice.setText(price + "0");
                                tv_youhuosumprice.setText(price + "0");
                                // Same arithmetic as the cash coupon above, including the floor at
                                // 0.
                                double payable = Double.parseDouble(df.format(amount - Double.parseDouble(price)));
                                if (payable <= 0) {
                                    payable = 0.00;
                                    tv_youhuosumprice.setText(amount + "0");
                                }
                                couponPrice = price;
                                price = String.valueOf(payable);
                            }
                            // These checks compare the raw JSON value with a String, so they match
                            // only when the server sends coupon_type as a string; otherwise the
                            // labels from the block above stay.
                            if (coupon.get("coupon_type").equals("0")) {//折扣劵
                                tv_fuhao5.setText("折扣券");
                                tv_usecouponsprice.setText(coupon.get("discount").toString() + "折");
                            } else if (coupon.get("coupon_type").equals("1")) {
                                tv_fuhao5.setText("现金券¥");
                                tv_usecouponsprice.setText(couponPrice);
                            } else if (coupon.get("coupon_type").equals("2")) {
                                tv_fuhao5.setText("新人券¥");
                                tv_usecouponsprice.setText(couponPrice);
                            }
                            // Whichever branch ran, price now holds the payable amount; it becomes
                            // youhuisum and is shown with two decimals in three places. If
                            // coupon_type matched no branch, price keeps its earlier value, and
                            // while that is still null parseDouble throws into the catch below.
                            youhuisum = price;
                            String priceText = df.format(Double.parseDouble(price));
                            tv_disanfangprice.setText(priceText);
                            tv_shijipricetop.setText(priceText);
                            btn_pay.setText("确认支付" + priceText + "元");
                            rl_prices.setVisibility(View.VISIBLE);
                            rl_couponischoose.setVisibility(View.VISIBLE);
                        }
                        // The balance lookup runs only when the coupon call returned errorCode 0.
                        getData();
                    }
                    // Runs even when the coupon call reports an error. It is sent from inside this
                    // callback, so its response always arrives after the values above are set and
                    // overrides them.
                    getUseCouponsInfo();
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

    //用户优惠券信息
    private void getUseCouponsInfo() {
        // Fetches the unfinished order by id and reads id, coupon_type, discount and free_voucher
        // from its data object, using the same arithmetic as getCouponsInfo. When data is present
        // the coupon row is disabled, so no other coupon can be picked for this order.
        Map<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        VolleyRequestUtil.AddRequestPost(this, AppConstant.SERVER_URL + "/mobile/getOneUnfinishedOrder", "", map, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    if (result.getInt("errorCode") == 0) {
                        Log.d("getusercoupsinfo", result.toString());
                        DecimalFormat df = new DecimalFormat("######0.00");
                        JSONObject coupon = result.optJSONObject("data");
                        if (coupon != null) {
                            rl_couponischoose.setVisibility(View.VISIBLE);
                            // couponsid changes before the type checks, so it stays changed even
                            // if a later step throws.
                            couponsid = coupon.get("id").toString();
                            if (coupon.get("coupon_type").toString().equals("0")) {//折扣劵
                                tv_fuhao5.setText("折扣券");
                                discount = coupon.get("discount").toString();
                                tv_usecouponsprice.setText(discount + "折");
                                double discountRate = 0.1 * Double.parseDouble(discount.trim());
                                double youhui = amount * discountRate;
                                tv_youhuosumprice.setText(String.valueOf(df.format(amount - youhui)));
                                price = String.valueOf(df.format(amount * discountRate));
                            } else if (coupon.get("coupon_type").toString().equals("1")) {//现金券
                                tv_fuhao5.setText("现金券");
                                price = coupon.get("free_voucher").toString();
                                tv_usecouponsprice.setText(price + "0");
                                tv_youhuosumprice.setText(price + "0");
                                double payable = Double.parseDouble(df.format(amount - Double.parseDouble(price)));
                                if (payable <= 0) {
                                    payable = 0.00;
                                    tv_youhuosumprice.setText(amount + "0");
                                }
                                // No couponPrice is kept here, so the coupon label keeps the
                                // voucher text plus "0" set just above.
                                price = String.valueOf(payable);
                            } else if (coupon.get("coupon_type").toString().equals("2")) {//新人券
                                tv_fuhao5.setText("新人券");
                                price = coupon.get("free_voucher").toString();
                                tv_usecouponsprice.setText(price + "0");
                                tv_youhuosumprice.setText(price + "0");
                                double payable = Double.parseDouble(df.format(amount - Double.parseDouble(price)));
                                if (payable <= 0) {
                                    payable = 0.00;
                                    tv_youhuosumprice.setText(amount + "0");
                                }
                                price = String.valueOf(payable);
                            }
                            youhuisum = price;
                            String priceText = df.format(Double.parseDouble(price));
                            tv_disanfangprice.setText(priceText);
                            tv_shijipricetop.setText(priceText);
                            btn_pay.setText("确认支付" + priceText + "元");
                            rl_prices.setVisibility(View.VISIBLE);
                            rl_usecoupons.setEnabled(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.d("sssss", error.toString());
            }
        });
    }

    //确认支付
    private void getData(String way) {
        // Sends the order, the chosen way and the coupon id to payOrder. Only onClick calls it,
        // and it creates dialog first, so every path here can dismiss the dialog and re-enable the
        // pay button. The server either settles the order directly or returns a Ping++ charge.
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("pay_way", way);//0表示微信支付，1表示支付宝支付，2表示余额支付
        params.put("coupon_id", couponsid);
        VolleyRequestUtil.RequestPost(this, AppConstant.SERVER_URL + "/mobile/payOrder", "", params, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    if (result.getInt("errorCode") == 0) {
                        // After a successful call that carried a coupon, the coupon row is locked.
                        if (!TextUtils.isEmpty(couponsid)) {
                            rl_usecoupons.setEnabled(false);
                        }
                        // Exact match on "0.0", the text String.valueOf gives for a zero double,
                        // as set by initView for a zero total or by a voucher covering the whole
                        // total. Zero amounts and balance payments go straight to the review
                        // screen.
                        if (youhuisum.equals("0.0") || "2".equals(way)) {
                            Intent intent = new Intent(PayActivity.this, ReviewActivity.class);
                            intent.putExtra("orderId", orderId);
                            startActivity(intent);
                            finish();
                        } else {
                            // tabCharge is read as a string; PaymentTask hands it unchanged to
                            // Ping++.
                            String scharge = result.getJSONObject("data").getString("tabCharge");
                            if ("1".equals(way)) {
                                new PaymentTask().execute(new PaymentRequest(CHANNEL_ALIPAY, Double.parseDouble(youhuisum), scharge));
                            } else {
                                new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT, Double.parseDouble(youhuisum), scharge));
                            }
                        }
                        // The task runs asynchronously, so the loading dialog closes and the
                        // button is re-enabled right after it starts, before the payment flow
                        // returns.
                        dialog.dismiss();
                        btn_pay.setEnabled(true);
                    } else {
                        dialog.dismiss();
                        btn_pay.setEnabled(true);
                    }
                } catch (Exception e) {
                    // A parse failure also releases the dialog and the button so the rider can try
                    // again.
                    e.printStackTrace();
                    dialog.dismiss();
                    btn_pay.setEnabled(true);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                dialog.dismiss();
                btn_pay.setEnabled(true);
            }
        });
    }

    @Override
    protected void HandleTitleBarEvent(BaseActivity.TitleBar component, View v) {
        // Only the left title-bar button is handled; it closes the screen.
        switch (component) {
            case LEFT:
                finish();
                break;
            default:
                break;
        }

    }

    // activity返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Restores the channel-button listeners that PaymentTask.onPreExecute cleared; this runs
        // on every result, including the coupon picker's.
        btnWeixin.setOnClickListener(this);
        btnAlipay.setOnClickListener(this);

        // Ping++ returns through this request code; pay_result becomes the title that showMsg
        // matches against success, fail, cancel and invalid.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                showMsg(result, errorMsg, extraMsg);
            }
        }

        // Takes the picked coupon: price fills the coupon label, price2 the saving line and
        // youhuisum the amount to pay, with id replacing couponsid. The shown texts get "0"
        // appended, so 15.5 shows as 15.50.
        if (requestCode == PAY_REQUESTCODE && resultCode == PAY_RESULTCODE) {//设置选择的优惠券价格
            price = data.getExtras().getString("price");
            String price2 = data.getExtras().getString("price2");
            String coupon_type = data.getExtras().getString("coupon_type");
            if (coupon_type.equals("0")) {//折扣劵
                tv_fuhao5.setText("折扣券");
                tv_usecouponsprice.setText(data.getExtras().get("zhekou").toString() + "折");
            } else if (coupon_type.equals("1")) {//现金券
                tv_fuhao5.setText("现金券¥");
                tv_usecouponsprice.setText(price);
            } else if (coupon_type.equals("2")) {//新人券
                tv_fuhao5.setText("新人券¥");
                tv_usecouponsprice.setText(price);
            }
            youhuisum = data.getExtras().getString("youhuisum");
            couponsid = data.getExtras().getString("id");
            tv_youhuosumprice.setText(price2 + "0");
            rl_couponischoose.setVisibility(View.VISIBLE);
            rl_prices.setVisibility(View.VISIBLE);
            tv_disanfangprice.setText(youhuisum + "0");
            tv_shijipricetop.setText(youhuisum + "0");
            btn_pay.setText("确认支付" + youhuisum + "0元");
        }
    }

    private static String postJson(String url, String json) throws IOException {
        return json;
    }

    /**
     * Carries the channel, amount and server charge into PaymentTask; only charge is read there.
     */
    class PaymentRequest {
        String channel;
        double amount;
        String charge;

        public PaymentRequest(String channel, double amount, String charge) {
            this.channel = channel;
            this.amount = amount;
            this.charge = charge;
        }
    }

    /**
     * Before starting, the channel buttons lose their listeners. The charge string passes
     * unchanged through the background step. Back on the UI thread, the task either opens Ping++
     * or reports a missing charge.
     */
    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

        @Override
        protected void onPreExecute() {
            btnWeixin.setOnClickListener(null);
            btnAlipay.setOnClickListener(null);
        }

        @Override
        protected String doInBackground(PaymentRequest... pr) {
            // charge 已由服务器返回，直接交给 Ping++ 使用
            return pr[0].charge;
        }

        @Override
        protected void onPostExecute(String data) {
            // A null charge reaches showMsg with a title that matches no known result, so it takes
            // the generic failure branch.
            if (data == null) {
                showMsg("请求出错", "请检查URL", "URL无法获取charge");
            } else {
                // createPayment opens the payment flow for this charge; the outcome returns to
                // onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
                Pingpp.createPayment(PayActivity.this, data);
            }
        }
    }

    /**
     * Maps the result word in title to a fixed message and shows it in an alert. Every outcome
     * except success closes the loading dialog and re-enables the pay button. Success moves on
     * only when the rider presses OK, which opens the review screen for this order and closes this
     * one.
     */
    public void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (msg1 != null && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (msg2 != null && msg2.length() != 0) {
            str += "\n" + msg2;
        }
        if ("success".equals(title)) {
            str = "支付成功";
        } else if ("fail".equals(title)) {
            str = "支付失败";
            dialog.dismiss();
            btn_pay.setEnabled(true);
        } else if ("cancel".equals(title)) {
            str = "支付失败：操作已取消";
            dialog.dismiss();
            btn_pay.setEnabled(true);
        } else if ("invalid".equals(title)) {
            str = "支付失败：未安装支付插件";
            btn_pay.setEnabled(true);
            dialog.dismiss();
        } else {
            str = "支付失败";
            dialog.dismiss();
            btn_pay.setEnabled(true);
        }
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // title is read inside this listener, so it must stay unchanged within showMsg.
                if ("success".equals(title)) {
                    Intent intent = new Intent(PayActivity.this, ReviewActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                    finish();
                }
            }
        });

        builder.create().show();
    }

    /**
     * Posts with no parameters to the recharge-record endpoint, parses tabUser with Gson into
     * UserInfo and shows its balance. nf rounds to one decimal and "0" is appended, so 123.456
     * shows as 123.50; onClick later parses this text to compare with the payable amount.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        VolleyRequestUtil.AddRequestPost(this, AppConstant.SERVER_URL + "/mobile/getRechargeRecord", "TAG2", params,
                new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            if (result.getInt("errorCode") == 0) {
                                UserInfo userInfo = new Gson().fromJson(result.getJSONObject("data").getString("tabUser"), UserInfo.class);
                                tv_xianyouyue.setText(nf.format(userInfo.getAccount_banlance()) + "0");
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

    //提示余额不足去充值
    private void showSureinvoice() {
        // Builds a fresh dialog from orderstate_dialog on each call, retitled for insufficient
        // balance. Cancel closes it, and the confirm button opens RechargeActivity while the
        // dialog stays open.
        AutoLinearLayout layout = (AutoLinearLayout) LayoutInflater.from(this).inflate(R.layout.orderstate_dialog, null);
        TextView btn_updateappcancel2 = (TextView) layout.findViewById(R.id.btn_updateappcancel2);
        TextView btn_updateapp2 = (TextView) layout.findViewById(R.id.btn_updateapp2);
        btn_updateapp2.setText("去充值");
        TextView txt_title = (TextView) layout.findViewById(R.id.txt_title);
        txt_title.setText("余额不足请充值");
        btn_updateappcancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderstate_dia.dismiss();
            }
        });
        btn_updateapp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PayActivity.this, RechargeActivity.class);
                startActivity(intent);
            }
        });
        orderstate_dia = new AlertDialog.Builder(this, R.style.NoExitAnimDialog).create();
        orderstate_dia.setCanceledOnTouchOutside(false);
        orderstate_dia.show();
        orderstate_dia.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The inflated layout is set on the window after show(), replacing the AlertDialog's own
        // content, and the window background becomes the transparent color.
        orderstate_dia.getWindow().setContentView(layout);
        orderstate_dia.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Clicks on the method rows and buttons only set PAY_TYPE and the check marks; the pay button
     * sends it. The coupon row opens the picker only when isChoupons is true, passing the total as
     * text.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay:
                // For balance payments the shown balance is compared with the shown payable
                // amount, both parsed from their TextViews; a balance of 10.50 against 15.50 opens
                // the recharge prompt and stops.
                if (PAY_TYPE == 2 && Double.parseDouble(tv_xianyouyue.getText().toString()) < Double.parseDouble(tv_shijipricetop.getText().toString())) {
                    showSureinvoice();
                    return;
                } else if (PAY_TYPE == 2 && Double.parseDouble(tv_xianyouyue.getText().toString()) >= Double.parseDouble(tv_shijipricetop.getText().toString())) {
                    btn_pay.setEnabled(false);
                    dialog = new LoadingAlertDialog(PayActivity.this);
                    dialog.show("处理中...");
                    getData(String.valueOf(PAY_TYPE));
                    return;
                }
                btn_pay.setEnabled(false);
                dialog = new LoadingAlertDialog(PayActivity.this);
                dialog.show("处理中...");
                getData(String.valueOf(PAY_TYPE));
                break;
            case R.id.btn_alipay://支付宝支付
                PAY_TYPE = 1;
                break;
            case R.id.btn_weixin://微信支付
                PAY_TYPE = 0;
                break;
            case R.id.rl_usecoupons://选择优惠券
                if (isChoupons) {
                    Intent intent = new Intent(this, CouponsActivity.class);
                    intent.putExtra("mtype", "1");
                    intent.putExtra("pricesum", String.valueOf(amount));//总价格
                    // The picker's answer comes back in onActivityResult under PAY_REQUESTCODE.
                    startActivityForResult(intent, PAY_REQUESTCODE);
                }
                break;
            case R.id.rl_alipay://支付宝支付
                PAY_TYPE = 1;
                iv_alipaychoose.setVisibility(View.VISIBLE);
                iv_weichatchoose.setVisibility(View.GONE);
                iv_yuepayc.setVisibility(View.INVISIBLE);
                break;
            case R.id.rl_wechat://微信支付
                PAY_TYPE = 0;
                iv_alipaychoose.setVisibility(View.GONE);
                iv_weichatchoose.setVisibility(View.VISIBLE);
                iv_yuepayc.setVisibility(View.INVISIBLE);
                break;
            case R.id.rl_yuepay://余额支付
                PAY_TYPE = 2;
                iv_alipaychoose.setVisibility(View.GONE);
                iv_weichatchoose.setVisibility(View.GONE);
                iv_yuepayc.setVisibility(View.VISIBLE);
                break;
        }
    }
}
