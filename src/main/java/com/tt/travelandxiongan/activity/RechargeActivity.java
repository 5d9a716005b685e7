/*
 * Tops up the user's account through Ping++ with WeChat or Alipay. onCreate builds the views, and
 * getGoodsModel loads the balance and the top-up packages, fills the radio buttons and defaults to
 * the first package. Picking a package makes onCheckedChanged update currCheckedPosition and the
 * shown totals. The submit click runs recharge, which asks the server for a charge and hands it to
 * PaymentTask, and PaymentTask opens the Ping++ payment. The result returns through
 * onActivityResult to showMsg, which closes the screen only on success.
 */
package com.tt.travelandxiongan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pingplusplus.android.Pingpp;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.module.RechargeInfo;
import com.tt.travelandxiongan.view.TableRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线充值页面
 */
public class RechargeActivity extends BasicActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * The package buttons sit in group1 and group2, and tableRadioGroup reports selections to this
     * activity.
     */
    private TableRadioGroup tableRadioGroup;
    private TextView rechargeReal, protocol, balance;
    private Button submit;
    private CheckBox cbWechat, cbZhifubao;
    private Dialog dialog;
    private ViewGroup group1, group2;

    /**
     * Channel names passed to Ping++ together with the charge string.
     */
    private final String CHANNEL_WECHAT = "wx";
    private final String CHANNEL_ALIPAY = "alipay";

    /**
     * getGoodsModel fills this in server order. onCheckedChanged reads a button's tag as an index
     * into it, so tags must be 0-based positions in that order.
     */
    private List<RechargeInfo> rechargeInfos = new ArrayList<>(0);
    /**
     * Starts at 0 to match the first package, which getGoodsModel shows as the default.
     */
    private int currCheckedPosition = 0;
    /**
     * Set only after the package list has loaded. Until then recharge does nothing, so a tap
     * before the reply sends no request.
     */
    private boolean isGetRechargeInfos = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initView();
        getGoodsModel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //支付页面返回处理
        submit.setEnabled(true);
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The extras are read only for RESULT_OK. The pay_result value selects the dialog
                // text in showMsg.
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * "invalid" - 支付插件未安装
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                showMsg(result, errorMsg, extraMsg);
            }
        }
    }

    private void initView() {
        setTitle("在线充值");
        cbWechat = (CheckBox) findViewById(R.id.activity_recharge_rbtn_wechat);
        cbZhifubao = (CheckBox) findViewById(R.id.activity_recharge_rbtn_zhifubao);
        protocol = (TextView) findViewById(R.id.activity_recharge_protocol);
        rechargeReal = (TextView) findViewById(R.id.activity_recharge_real);
        group1 = (ViewGroup) findViewById(R.id.activity_recharge_group_1);
        group2 = (ViewGroup) findViewById(R.id.activity_recharge_group_2);
        tableRadioGroup = (TableRadioGroup) findViewById(R.id.activity_recharge_tablegroup);
        balance = (TextView) findViewById(R.id.activity_recharge_balance);
        submit = (Button) findViewById(R.id.activity_recharge_submit);

        String proStr = protocol.getText().toString();
        SpannableString s = new SpannableString(proStr);
        // Colours the last six characters of the protocol text with the primary colour. The span
        // runs from length − 6 to the TextView's text length, e.g. a 20-character text colours
        // characters 14 to 19. The text must be at least six characters long.
        s.setSpan(new ForegroundColorSpan(
                getResources().getColor(R.color.colorPrimary)), proStr.length() - 6, protocol.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        protocol.setText(s);
        // Selections in the two button rows are reported to onCheckedChanged.
        tableRadioGroup.setListener(this);
    }

    /**
     * 获取充值金额列表
     */
    private void getGoodsModel() {
        VolleyRequestUtil.AddRequestPost(this,
                AppConstant.SERVER_URL + "/mobile/getGoodsModel",
                "getGoodsModel", new HashMap(),
                new VolleyListenerInterface(RechargeActivity.this) {
                    @Override
                    public void onMySuccess(JSONObject s) {
                        try {
                            int errorCode = s.getInt("errorCode");
                            if (errorCode == 0) {
                                JSONObject data = s.getJSONObject("data");
                                //账户可用余额
                                balance.setText(String.format("%.2f", data.getDouble("account_banlance")));
                                JSONArray tabGoodsModelList = data.getJSONArray("tabGoodsModelList");
                                //加入充值信息集合,更新控件显示
                                for (int i = 0; i < tabGoodsModelList.length(); i++) {
                                    RechargeInfo rechargeInfo = new RechargeInfo(tabGoodsModelList.getJSONObject(i));
                                    //填充充值信息
                                    if (i < 3) {
                                        ((RadioButton) group1.getChildAt(i)).setText(rechargeInfo.getRechargeMoney() + "元");
                                    } else {
                                        ((RadioButton) group2.getChildAt(i - 3)).setText(rechargeInfo.getRechargeMoney() + "元");
                                    }
                                    rechargeInfos.add(rechargeInfo);
                                }
                                //设置--默认先选第一行
                                rechargeReal.setText(String.valueOf(rechargeInfos.get(0).getRechargeMoney()
                                        + rechargeInfos.get(0).getSystemMoney()));
                                submit.setText("确认支付" + rechargeInfos.get(0).getRechargeMoney() + "元");
                                // Marks the list as ready, which lets recharge index
                                // rechargeInfos.
                                isGetRechargeInfos = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                    }
                });
    }


    //开始充值--获取充值凭证
    private void recharge() {
        if (isGetRechargeInfos) {
            HashMap<String, String> params = new HashMap<>();
            //微信payway---0；支付宝payway---1
            params.put("pay_way", cbWechat.isChecked() ? "0" : "1");
            int rechargeMoney = rechargeInfos.get(currCheckedPosition).getRechargeMoney();
            // pay_money adds system money to recharge money, e.g. 20 + 100 sends "120", while
            // recharge_money sends the package's recharge money alone, "100".
            params.put("pay_money",
                    String.valueOf(rechargeInfos.get(currCheckedPosition).getSystemMoney() + rechargeMoney));//支付金额
            params.put("recharge_money",
                    String.valueOf(rechargeInfos.get(currCheckedPosition).getRechargeMoney()));//充值金额
            VolleyRequestUtil.AddRequestPost(this,
                    AppConstant.SERVER_URL + "/mobile/recharge",
                    "recharge", params,
                    new VolleyListenerInterface(RechargeActivity.this) {
                        @Override
                        public void onMySuccess(JSONObject s) {
                            try {
                                int errorCode = s.getInt("errorCode");
                                if (errorCode == 0) {
                                    // tabCharge is the charge string handed unchanged to Ping++.
                                    String charge = s.getJSONObject("data").getString("tabCharge");
                                    //跳转Ping++充值
                                    if (cbWechat.isChecked()) {
                                        //微信
                                        new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT, charge));
                                    } else {
                                        //支付宝
                                        new PaymentTask().execute(new PaymentRequest(CHANNEL_ALIPAY, charge));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                        }
                    });
        }
    }

    /**
     * 支付方式点击事件
     */
    public void onRadioClick(View view) {
        // Clicking the row of the method already checked returns early. Otherwise both checkboxes
        // flip together, moving the check to the other method. findViewById here searches only
        // inside the clicked row.
        switch (view.getId()) {
            case R.id.activity_recharge_weichat:
                CheckBox wechat = (CheckBox) view.findViewById(R.id.activity_recharge_rbtn_wechat);
                if (wechat.isChecked()) return;
                break;
            default:
                CheckBox zhifubao = (CheckBox) view.findViewById(R.id.activity_recharge_rbtn_zhifubao);
                if (zhifubao.isChecked()) return;
                break;
        }
        cbZhifubao.setChecked(!cbZhifubao.isChecked());
        cbWechat.setChecked(!cbWechat.isChecked());
    }

    /**
     * ping++充值请求
     */
    class PaymentRequest {
        public PaymentRequest(String channel, String charge) {
            this.channel = channel;
            this.charge = charge;
        }

        String channel;
        String charge;
    }

    /**
     * ping++支付请求任务
     */
    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
        @Override
        protected void onPreExecute() {
            // Disabling submit stops a second payment from starting; onActivityResult re-enables
            // it.
            submit.setEnabled(false);
        }

        //获取ping++充值信息
        @Override
        protected String doInBackground(PaymentRequest... pr) {
            // Only the first request is used. No I/O happens here; the charge from the recharge
            // reply is returned unchanged.
            PaymentRequest paymentRequest = pr[0];
            //charge 直接获取--实际上是ping++充值信息
            String data = paymentRequest.charge;
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            // data is null only when the request was built with a null charge.
            if (data == null) {
                Toast.makeText(RechargeActivity.this, "请求出错, 请检查URL, URL无法获取charge", Toast.LENGTH_SHORT).show();
            } else {
                //连接Ping++充值
                Pingpp.createPayment(RechargeActivity.this, data);
            }
        }
    }

    @Override
    protected void onLeftBtnOnClick(View view) {
        // The left title button acts like the system back key.
        onBackPressed();
    }

    @Override
    protected void onRightBtnOnClick(View view) {

    }

    /**
     * 监听RadioButton---更新显示充值金额
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        //获取选中的item信息--更新View
        currCheckedPosition = Integer.valueOf(
                group.findViewById(checkedId).getTag().toString());
        // currCheckedPosition comes from the selected button's tag. A tag with no matching package
        // makes get throw.
        RechargeInfo info = rechargeInfos.get(currCheckedPosition);
        // Same sum and button text as the defaults set in getGoodsModel, now for the chosen
        // package.
        rechargeReal.setText(String.valueOf(info.getRechargeMoney() + info.getSystemMoney()));
        submit.setText("确认支付" + info.getRechargeMoney() + "元");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.activity_recharge_protocol:
                showProtocol();
                break;
            case R.id.activity_recharge_submit:
                recharge();
                break;
        }
    }

    private void showProtocol() {
        // The dialog is built on the first tap and shown again on later taps, keeping its layout.
        if(dialog != null) {
            dialog.show();
        } else {
            // The dialog is shown first so the custom layout set below replaces its built-in
            // content.
            dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                    .setCancelable(false)
                    .show();
            View view = dialog.getLayoutInflater().inflate(R.layout.dialog_recharge_protocol, null);
            view.findViewById(R.id.i_know_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel hides the dialog but keeps the field, so the next showProtocol call
                    // reuses it.
                    dialog.cancel();
                }
            });
            dialog.setContentView(view);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Window height and width are set in pixels.
            lp.height = 960;
            lp.width = 550;
            dialog.getWindow().setAttributes(lp);
        }
    }

    public void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (null != msg1 && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null != msg2 && msg2.length() != 0) {
            str += "\n" + msg2;
        }

        // The message depends only on title. success, fail, cancel and invalid each get their own
        // text, and any other value gets the generic failure text.
        if("success".equals(title)) {
            str = "充值成功";
        } else if("fail".equals(title)) {
            str = "充值失败";
        } else if("cancel".equals(title)) {
            str = "充值失败：操作已取消";
        } else if("invalid".equals(title)) {
            str = "充值失败：未安装支付插件";
        } else {
            str = "充值失败";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a successful payment closes the screen; other outcomes leave it open so the
                // user can try again.
                if("success".equals(title)) {
                    finish();
                }
            }
        });
        builder.create().show();
    }
}
