/*
 * Lets the user top up an account balance by choosing a recharge package and a payment channel. On
 * creation it shows the balance passed in the intent, loads the packages from the server and adds
 * one tappable chip per package to the flow layout. Tapping a chip stores that package in
 * selectGood. Charging posts the package and channel to the server, then passes the returned
 * charge string through PaymentTask to Pingpp. The payment screen's result comes back to
 * onActivityResult, which re-arms the charge button and reports the outcome in a dialog.
 */
package com.tt.travelandxiongan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pingplusplus.android.Pingpp;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.module.GoodsInfo;
import com.tt.travelandxiongan.view.FlowLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * UI callbacks and network callbacks share state here, all on the main thread: user actions set
 * selectGood and way, and the recharge response reads them.
 */
public class DepositActivity extends BaseActivity {

    private CheckBox cbWeixin;
    private CheckBox cbAlipay;
    private Button btnCharge;
    private FlowLayout flowLayout;

    private static final String CHANNEL_WECHAT = "wx";
    private static final String CHANNEL_ALIPAY = "alipay";

    private JSONObject charge=null;

    private String amount;
    private TextView tvReturn;
    private TextView tvBalance;
    /**
     * Channel code sent to the server: 0 for WeChat, 1 for Alipay. Once the server replies, it
     * also picks the Pingpp channel.
     */
    private int way;
    /**
     * Packages parsed from the server. Each chip's tag holds an index into this list, so the list
     * has to match the chips in the flow layout.
     */
    private List<GoodsInfo> goods=new ArrayList<GoodsInfo>();
    /**
     * Package chosen by the last chip tap. It stays null until a chip is tapped, and charge()
     * rejects that case with a toast.
     */
    private GoodsInfo selectGood;
    /**
     * Formats the bonus shown in tvReturn to one decimal place, e.g. a difference of 5 shows as
     * "5.0".
     */
    private DecimalFormat df=new DecimalFormat("0.0");




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle(getString(R.string.deposit));
        // The status bar colour can only be set from Lollipop on, so older versions keep the
        // theme's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    //需要设置这个 flag 才能设置状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        cbWeixin = (CheckBox)findViewById(R.id.cb_weixin);
        cbAlipay = (CheckBox)findViewById(R.id.cb_alipay);
        btnCharge = (Button)findViewById(R.id.btn_charge);
        tvReturn = (TextView)findViewById(R.id.tv_return);
        tvBalance = (TextView)findViewById(R.id.tv_curr_remaining);

        // Each box's click forces itself on and the other off, so the pair acts as a single
        // choice. Clicking the already checked box leaves it checked.
        cbWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbWeixin.setChecked(true);
                cbAlipay.setChecked(false);
            }
        });

        cbAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbAlipay.setChecked(true);
                cbWeixin.setChecked(false);
            }
        });

        btnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charge();
            }
        });

        flowLayout=(FlowLayout)findViewById(R.id.flowlayout);
        // initView writes to tvBalance and flowLayout, so it has to run after the lookups above.
        initView();
    }

    /**
     * Checks the package first and then the channel, each with its own toast, before any request
     * is sent.
     */
    private void charge(){
        if(selectGood==null){
            ShowToast("请选择充值金额");
            return;
        }
        if(cbWeixin.isChecked()){
            way=0;
        }else if(cbAlipay.isChecked()){
            way=1;
        }else{
            ShowToast("请选择充值方式");
            return;
        }
        // Both the amount paid and the amount credited are sent; the package's bonus is the
        // difference between them.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("pay_way",String.valueOf(way));
        params.put("pay_money",String.valueOf(selectGood.getActual_cost()));
        params.put("recharge_money",String.valueOf(selectGood.getRecharge_cost()));
        VolleyRequestUtil.RequestPost(DepositActivity.this,AppConstant.SERVER_URL + "/mobile/recharge","",params,new VolleyListenerInterface(DepositActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try{
                    // The payment is started only for errorCode 0, but the server's message is
                    // toasted for any reply that parses.
                    if(result.getInt("errorCode")==0){
                        // tabCharge is the charge as a string, handed as is to the payment SDK.
                        String c=result.getJSONObject("data").getString("tabCharge");
                        // way is read at response time, so it reflects the channel chosen in the
                        // last charge() call.
                        if(way==1){
                            new PaymentTask().execute(new PaymentRequest(CHANNEL_ALIPAY, c));
                        }else{
                            new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT, c));
                        }
                    }
                    ShowToast(result.getString("message"));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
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

    private void initView(){
        // The balance arrives as a string extra and is shown with the yuan suffix. The package
        // request that follows sends no parameters.
        String balance=getIntent().getStringExtra("balance");
        tvBalance.setText(balance+"元");

        Map<String,String> params = new HashMap<String,String>();
        VolleyRequestUtil.RequestPost(DepositActivity.this,AppConstant.SERVER_URL + "/mobile/getGoodsModel","",params,new VolleyListenerInterface(DepositActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try{
                    if(result.getInt("errorCode")==0){
                        // An absent or empty ("[]") list leaves goods empty and adds no chips.
                        if(result.getJSONObject("data").get("tabGoodsModelList")!=null&&!"[]".equals(result.getJSONObject("data").getString("tabGoodsModelList"))){
                            goods= new Gson().fromJson(result.getJSONObject("data").getString("tabGoodsModelList"), new TypeToken<ArrayList<GoodsInfo>>() {}.getType());
                            for(GoodsInfo item : goods){
                                addItem(item);
                            }
                        }
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
            }
        });
    }

    /**
     * Builds a 75 by 30 dp chip with 10 dp margins, labelled with the credited amount. dip2px
     * converts each size for the screen density.
     */
    private void addItem(final GoodsInfo item){
        String name=String.valueOf(item.getRecharge_cost());
        int ranHeight=dip2px(this,30);
        int ranWidth=dip2px(this,75);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ranWidth,ranHeight);
        lp.setMargins(dip2px(this,10),dip2px(this,10),dip2px(this,10),dip2px(this,10));
        TextView tv=new TextView(this);
        tv.setPadding(dip2px(this,15),0,dip2px(this,15),0);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        tv.setText(name);
        tv.setGravity(Gravity.CENTER);
        tv.setLines(2);
        // The tag holds the item's index in goods, which the click handler reads back to find the
        // package.
        tv.setTag(goods.indexOf(item));
        tv.setBackgroundResource(R.drawable.btn_unchecked);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every chip is reset first, so only one is highlighted at a time.
                clearSelections();
                v.setBackgroundResource(R.drawable.radius_blue_bg);
                ((TextView)v).setTextColor(Color.WHITE);
                selectGood=goods.get(Integer.valueOf(v.getTag().toString()));
                // Shows the bonus as credited minus paid, e.g. 100 and 95 give "5.0元".
                tvReturn.setText(df.format(selectGood.getRecharge_cost()-selectGood.getActual_cost())+"元");
            }
        });
        flowLayout.addView(tv,lp);
    }

    /**
     * Casts each child to TextView, which relies on the flow layout's children being the chips
     * added by addItem.
     */
    private void clearSelections(){
        int count=flowLayout.getChildCount();
        for(int i=0;i<count;i++){
            flowLayout.getChildAt(i).setBackgroundResource(R.drawable.btn_unchecked);
            ((TextView)flowLayout.getChildAt(i)).setTextColor(Color.GRAY);
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 75 dp at density 1.5 gives
     * 112.5 + 0.5, so 113.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 61 px at density 2.0 gives 30.5 + 0.5, so 31.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PaymentTask removes the charge listener before payment starts. It is put back here
        // whenever any result returns, whatever the request code.
        btnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charge();
            }
        });
        /** 支付页面返回处理 */
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // The pay_result extras are read only for RESULT_OK; any other result code shows
            // nothing.
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceled
                 * "invalid" - payment plugin not installed
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                showMsg(result, errorMsg, extraMsg);
            }
        }
    }

    /**
     * Maps the Pingpp result code in title to a message. Any code other than the four known ones
     * is shown as a plain failure.
     */
    public void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (null !=msg1&& msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null !=msg2&& msg2.length() != 0) {
            str += "\n" + msg2;
        }
        if("success".equals(title)){
            str="充值成功";
        }else if("fail".equals(title)){
            str="充值失败";
        }else if("cancel".equals(title)){
            str="充值失败：操作已取消";
        }else if("invalid".equals(title)){
            str="充值失败：未安装支付插件";
        }else{
            str="充值失败";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming closes the screen only after a successful payment, so after a failed
                // or cancelled one the user can try again.
                if("success".equals(title)){
                    finish();
                }
            }
        });
        builder.create().show();
    }



    /**
     * Carries a channel code and the server's charge string into PaymentTask.
     */
    class PaymentRequest{
        String channel;
        String charge;

        public PaymentRequest(String channel, String charge) {
            this.channel = channel;
            this.charge = charge;
        }
    }

    /**
     * Disables the charge button before the hand-off to Pingpp, so another tap can't start a
     * second payment until onActivityResult re-arms it.
     */
    class PaymentTask extends AsyncTask<PaymentRequest,Void,String>{
        @Override
        protected void onPreExecute() {
            btnCharge.setOnClickListener(null);
        }

        @Override
        protected String doInBackground(PaymentRequest... pr) {
            // Only the first request is used, and the background step returns its charge string as
            // is.
            PaymentRequest paymentRequest = pr[0];
            String json=paymentRequest.charge;
            return json;
        }

        @Override
        protected void onPostExecute(String data) {
            // A null charge string shows an error toast instead of opening the payment screen.
            if (data == null) {
                ShowToast("请求出错, 请检查URL, URL无法获取charge");
            } else {
               // Opens the payment screen. Its result comes back through onActivityResult with
               // REQUEST_CODE_PAYMENT.
               Pingpp.createPayment(DepositActivity.this, data);
            }
        }
    }
}
