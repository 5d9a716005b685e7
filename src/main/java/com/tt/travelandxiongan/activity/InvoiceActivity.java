/*
 * Shows a form for requesting an invoice: it loads the invoiceable total from the server, checks
 * what the user typed and posts the request. The invoicetype extra ("0" or "1") picks the title
 * and which amount endpoint onResume calls, and the reply fills amount, tv_kaipiaojie and the
 * amount field. onClick flips two flag pairs: company or individual title, and email or postal
 * delivery. Both pairs steer validation and which request fields are sent. Submitting runs the
 * checks in onClick, then showSureinvoice opens a summary dialog whose confirm button calls
 * applyInvoice, which on success dismisses that dialog and opens InvoiceSuccessActivity.
 */
package com.tt.travelandxiongan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.AppManager;
import com.tt.travelandxiongan.Util.StringUtil;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.config.AppConstant;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class InvoiceActivity extends Activity implements View.OnClickListener{

    private TextView header_left_btn;           //回退

    /**
     * Underline bars under the two delivery tabs; onClick colours the selected tab's bar with
     * colorPrimary and makes the other transparent.
     */
    private View fapiaoline1,fapiaoline2;
    private TextView header_right_btn;           //开票记录
    private TextView tv_mycouponrule;           //标题
    /**
     * Tap targets for the title kind (rl_danwei, rl_geren) and the delivery kind (rl_dianzi,
     * rl_zhizhi), all routed to onClick.
     */
    private AutoRelativeLayout rl_danwei,rl_geren,rl_dianzi,rl_zhizhi;       //单位还是个人
    private ImageView iv_danwei,iv_geren;           //开票单位钩子或者个人钩子
    private EditText et_taitouname,                 //抬头名称
                     et_nashuirenno,                // 纳税人识别号
                     et_fapiaojine,                 //开发票金额
                     et_shoujianrenname,            //收件人姓名
                     et_shoujianrenphone,           //收件人电话
                     et_fapemail,                   //发票电子邮箱或者纸质
                     et_comments;                   //发票备注
    private AutoLinearLayout ll_iszhizhi;           //纸质发票时显示的收件信息
    private TextView tv_dianzi,tv_zhizhi;           //电子和纸质的文字
    /**
     * tv_kaipiaojie holds the server total and is what the submit checks compare against "0.00";
     * tv_kaipiaojine only mirrors the amount field through its TextWatcher.
     */
    private TextView tv_kaipiaojie,                 //开票金额，总额
                     tv_fapemail,                   //邮箱或收件地址的标签
                     tv_kaipiaojine,                //开票金额
                     tv_kaipiaoshuoming;            //关于开票的说明

    private Button btn_fapiaocommit;                //申请开票

    /**
     * Always set as a complementary pair by onClick, so exactly one is true; applyInvoice sends
     * type_flg "0" or "1" from them.
     */
    private boolean xuan_danwei=true,xuan_geren=false;  //开票类型是单位还是个人

    /**
     * Also set as a pair by onClick; they decide whether et_fapemail is sent as email_address or
     * mail_address, and whether the recipient name and phone are validated.
     */
    private boolean fapiao_dianzi=true,fapiao_zhizhi=false;  //发票系统是电子发票还是纸质发票

    /**
     * Read from the launching intent in initView; "0" or "1" selects the title, the amount
     * endpoint and the billing_type sent to the server. Any other value leaves the title unset and
     * loads no amount.
     */
    private String invoicetype;

    /**
     * Last total returned by the server, used as the upper bound for the requested amount. It
     * stays 0 until a reply arrives, so before that any positive entry fails the bound check.
     */
    private double amount;
    private Dialog dialog_description;
    private Dialog dialog_invoice;

    /**
     * US locale so the decimal separator is a dot and the formatted text can go through
     * Double.parseDouble.
     */
    private NumberFormat nf = NumberFormat.getInstance(Locale.US);

    /**
     * Always two decimals with a dot separator, and no forced integer digit: 12.5 becomes "12.50"
     * and 0.5 becomes ".50". The amount regex in onClick accepts the ".50" form.
     */
    DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        // Registers this screen with AppManager; onDestroy removes it, so registration lasts for
        // the activity's lifetime.
        AppManager.getAppManager().addActivity(this);
        // setStatusBarColor only exists from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Clear translucent status bar
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // After LOLLIPOP not translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Then call setStatusBarColor.
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // Views must be bound and invoicetype read here, because onResume runs after onCreate and
        // uses both.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the success or records screen reloads the
        // current total.
        if(invoicetype.equals("0"))
            getReceipt();
        else if(invoicetype.equals("1"))
            topupInvoice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeAcvtivity(this);
    }

    private void initView(){
        // The extra is cast to String; onResume later calls equals on it, so the launching intent
        // must supply this key.
        invoicetype= (String) getIntent().getExtras().get("invoicetype");
        // Without grouping separators, so that nf.format output can be parsed back as a double
        nf.setGroupingUsed(false);
        // Keeps the soft keyboard closed when the screen opens, even though the form starts with
        // edit fields.
        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        TextView invoices1 = (TextView) findViewById(R.id.invoices1);
        SpannableStringBuilder ssb = new SpannableStringBuilder(invoices1.getText().toString());
//用主题色高亮说明文字的第15到26个字符
        ForegroundColorSpan fcs_primary = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
        // setSpan needs the layout text to be at least 26 characters long, or it throws; the span
        // covers characters 15 to 25.
        ssb.setSpan(fcs_primary, 15, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        invoices1.setText(ssb);
        tv_mycouponrule = (TextView) findViewById(R.id.tv_mycouponrule);
        if(invoicetype.equals("0")){
            tv_mycouponrule.setText("专车开票");
        }else if(invoicetype.equals("1")){
            tv_mycouponrule.setText("充值开票");
        }
        header_left_btn = (TextView) findViewById(R.id.header_left_btn);
        header_left_btn.setOnClickListener(this);
        header_right_btn = (TextView) findViewById(R.id.header_right_btn);
        header_right_btn.setOnClickListener(this);
        et_comments = (EditText) findViewById(R.id.et_comments);
        tv_kaipiaojie = (TextView) findViewById(R.id.tv_kaipiaojie);
        tv_fapemail = (TextView) findViewById(R.id.tv_fapemail);
        ll_iszhizhi = (AutoLinearLayout) findViewById(R.id.ll_iszhizhi);
        rl_dianzi = (AutoRelativeLayout) findViewById(R.id.rl_dianzi);
        rl_dianzi.setFocusable(true);
        rl_dianzi.setOnClickListener(this);
        rl_zhizhi  = (AutoRelativeLayout) findViewById(R.id.rl_zhizhi);
        rl_zhizhi.setOnClickListener(this);
        iv_danwei = (ImageView) findViewById(R.id.iv_danwei);
        iv_geren = (ImageView) findViewById(R.id.iv_geren);
        rl_danwei = (AutoRelativeLayout) findViewById(R.id.rl_danwei);
        rl_danwei.setOnClickListener(this);
        rl_geren = (AutoRelativeLayout) findViewById(R.id.rl_geren);
        rl_geren.setOnClickListener(this);
        et_taitouname = (EditText) findViewById(R.id.et_taitouname);
        et_nashuirenno = (EditText) findViewById(R.id.et_nashuirenno);
        tv_kaipiaojine = (TextView) findViewById(R.id.tv_kaipiaojine);
        et_fapiaojine = (EditText) findViewById(R.id.et_fapiaojine);
        // Mirrors the amount field into tv_kaipiaojine as the user types; setText calls from the
        // amount loaders also trigger it.
        et_fapiaojine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty or blank field shows "0.0" rather than an empty label; any other text
                // is copied trimmed and unparsed, so "abc" would show as is.
                if(et_fapiaojine.getText().toString().trim().equals("")){
                    tv_kaipiaojine.setText("0.0");
                }else{
                    tv_kaipiaojine.setText(et_fapiaojine.getText().toString().trim());
                }
            }
        });
        tv_dianzi = (TextView) findViewById(R.id.tv_dianzi);
        tv_zhizhi = (TextView) findViewById(R.id.tv_zhizhi);
        fapiaoline1 = (View) findViewById(R.id.fapiaoline1);
        fapiaoline2 = (View) findViewById(R.id.fapiaoline2);
        et_shoujianrenname = (EditText) findViewById(R.id.et_shoujianrenname);
        et_shoujianrenphone = (EditText) findViewById(R.id.et_shoujianrenphone);
        // Prefills the recipient phone from the app-wide phone number when one is set; the user
        // can still edit it.
        if(AppConstant.phonenumber!=null&&!AppConstant.phonenumber.equals("")){
            et_shoujianrenphone.setText(AppConstant.phonenumber);
        }
        et_fapemail = (EditText) findViewById(R.id.et_fapemail);
        tv_kaipiaoshuoming = (TextView) findViewById(R.id.tv_kaipiaoshuoming);
        tv_kaipiaoshuoming.setOnClickListener(this);
        btn_fapiaocommit = (Button) findViewById(R.id.btn_fapiaocommit);
        btn_fapiaocommit.setOnClickListener(this);
    }

    /**
     * Builds the form POST for /mobile/applyInvoice from the current field values and flags. It is
     * only reached from the confirm button in dialog_invoice, after onClick's checks have passed.
     */
    private void applyInvoice() {
        Map<String, String> params = new HashMap<>();
        params.put("billing_type",invoicetype);
        if(xuan_danwei){
            params.put("type_flg","0");
        }else if(xuan_geren){
            params.put("type_flg","1");
        }
        params.put("title", et_taitouname.getText().toString());
        params.put("taxpayer_number", et_nashuirenno.getText().toString());
        // Reformats the amount to two decimals, e.g. "12.5" is sent as "12.50". The text already
        // passed the numeric regex in onClick, so parseDouble gets a number.
        params.put("invoice_amount", ""+df.format(Double.parseDouble(et_fapiaojine.getText().toString())));
        params.put("comments",et_comments.getText().toString());
        // Electronic delivery sends invoice_type_flg "0" with the address as email_address; postal
        // sends "1" with it as mail_address. The recipient name and phone below are sent in both
        // cases.
        if(fapiao_dianzi) {
            params.put("invoice_type_flg","0");
            params.put("email_address",et_fapemail.getText().toString());

        }
        else if(fapiao_zhizhi){
            params.put("invoice_type_flg","1");
            params.put("mail_address",et_fapemail.getText().toString());
        }


        params.put("addressee",et_shoujianrenname.getText().toString());
        params.put("contact_phone",et_shoujianrenphone.getText().toString());
        // pay_type is always "0" from this screen.
        params.put("pay_type","0");
        VolleyRequestUtil.AddRequestPost(this, AppConstant.SERVER_URL + "/mobile/applyInvoice", "TAG1", params,
                new VolleyListenerInterface(this) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // errorCode 0 means success. Any other code keeps the confirm dialog
                            // open and shows the server's message.
                            if(result.getInt("errorCode")==0){
                                // dialog_invoice is set whenever this callback can run, because
                                // applyInvoice is only called from that dialog's confirm button.
                                dialog_invoice.dismiss();
                                Log.d("applyInvoice",result.toString());
                                Intent intent=new Intent(InvoiceActivity.this,InvoiceSuccessActivity.class);
                                // Passes the same "0"/"1" delivery flag to the success screen.
                                if(fapiao_dianzi)
                                    intent.putExtra("invoice_type","0");
                                else if(fapiao_zhizhi)
                                    intent.putExtra("invoice_type","1");
                                startActivity(intent);
                            } else {
                                ShowToast(result.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // Transport failures show the network_checked string, unlike the amount
                        // loaders, which only log.
                        ShowToast(getResources().getString(R.string.network_checked));
                    }

                });
    }

    /**
     * Fetches the total for invoicetype "0" from /mobile/getInvoiceAmount with no parameters.
     */
    private void getReceipt() {
        Map<String, String> params = new HashMap<>();
        VolleyRequestUtil.AddRequestPost(this, AppConstant.SERVER_URL + "/mobile/getInvoiceAmount", "getReceipt2", params,
                new VolleyListenerInterface(this) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // Nonzero errorCode leaves the fields as they were, with no message.
                            if(result.getInt("errorCode")==0){
                                amount = result.getJSONObject("data").getDouble("totalAmount");
                                // A total of zero or below shows "0.00", the exact text the submit
                                // check looks for to refuse with nobill. A positive total goes
                                // through df, e.g. 35.5 becomes "35.50".
                                if(amount<=0){
                                    tv_kaipiaojie.setText("0.00");
                                    // Setting the amount field also fires its TextWatcher, which
                                    // copies the same text into tv_kaipiaojine.
                                    et_fapiaojine.setText("0.00");
                                }else{
                                    tv_kaipiaojie.setText(df.format(amount));
                                    et_fapiaojine.setText(""+df.format(amount));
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

    /**
     * Same flow as getReceipt, but loads the total for invoicetype "1" from
     * /mobile/getRechargeAmount.
     */
    private void topupInvoice() {
        Map<String, String> params = new HashMap<>();
        VolleyRequestUtil.AddRequestPost(this, AppConstant.SERVER_URL + "/mobile/getRechargeAmount", "topupInvoice", params,
                new VolleyListenerInterface(this) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            if(result.getInt("errorCode")==0){
                                amount = result.getJSONObject("data").getDouble("totalAmount");
                                if(amount<=0){
                                    tv_kaipiaojie.setText("0.00");
                                    et_fapiaojine.setText("0.00");
                                }else{
                                    tv_kaipiaojie.setText(df.format(amount));
                                    et_fapiaojine.setText(""+df.format(amount));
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

    /**
     * Each call inflates a new layout, fills the eight text views from string resources and stores
     * the new dialog in dialog_description, so the OK button always dismisses the latest one.
     */
    private void showDescriptionDialog(){
        AutoRelativeLayout dialogLayout = (AutoRelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_descriptionofinvoice, null);
        TextView tv_description1 = (TextView) dialogLayout.findViewById(R.id.tv_description1);
        tv_description1.setText(getResources().getString(R.string.tv_description1));
        TextView tv_description2 = (TextView) dialogLayout.findViewById(R.id.tv_description2);
        tv_description2.setText(getResources().getString(R.string.tv_description2));
        TextView tv_description3 = (TextView) dialogLayout.findViewById(R.id.tv_description3);
        tv_description3.setText(getResources().getString(R.string.tv_description3));
        TextView tv_description4 = (TextView) dialogLayout.findViewById(R.id.tv_description4);
        tv_description4.setText(getResources().getString(R.string.tv_description4));
        TextView tv_description5 = (TextView) dialogLayout.findViewById(R.id.tv_description5);
        tv_description5.setText(getResources().getString(R.string.tv_description5));
        TextView tv_description6 = (TextView) dialogLayout.findViewById(R.id.tv_description6);
        tv_description6.setText(getResources().getString(R.string.tv_description6));
        TextView tv_description7 = (TextView) dialogLayout.findViewById(R.id.tv_description7);
        tv_description7.setText(getResources().getString(R.string.tv_description7));
        TextView tv_description8 = (TextView) dialogLayout.findViewById(R.id.tv_description8);
        tv_description8.setText(getResources().getString(R.string.tv_description8));
        dialogLayout.findViewById(R.id.btn_iknow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_description.dismiss();
            }
        });
        dialog_description = new AlertDialog.Builder(this,R.style.NoExitAnimDialog).create();
        // Only the OK button closes it; tapping outside does nothing.
        dialog_description.setCanceledOnTouchOutside(false);
        dialog_description.show();
        // Clears the flag that stops the dialog window taking input-method focus. It is called
        // after show, when the window exists.
        dialog_description.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The AlertDialog is created without content; the inflated layout replaces the window
        // content once shown, and the transparent background lets the layout's own shape show.
        dialog_description.getWindow().setContentView(dialogLayout);
        dialog_description.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Builds a read-only summary of the form for the user to confirm. Cancel only closes it;
     * confirm calls applyInvoice and leaves the dialog open until a successful reply dismisses it.
     */
    private void showSureinvoice(){
        AutoRelativeLayout dialogLayout = (AutoRelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_invoicetype, null);

        AutoLinearLayout ll_nashuirenno = (AutoLinearLayout) dialogLayout.findViewById(R.id.ll_nashuirenno);
        AutoLinearLayout ll_shoujianren = (AutoLinearLayout) dialogLayout.findViewById(R.id.ll_shoujianren);
        AutoLinearLayout ll_shoujianrendianhua = (AutoLinearLayout) dialogLayout.findViewById(R.id.ll_shoujianrendianhua);

        TextView tv_invoicetishi = (TextView) dialogLayout.findViewById(R.id.tv_invoicetishi);
        TextView tv_emailaddress = (TextView) dialogLayout.findViewById(R.id.tv_emailaddress);
        TextView tv_shoujianrenitem = (TextView) dialogLayout.findViewById(R.id.tv_shoujianrenitem);
        TextView tv_shoujiandianhuaitem = (TextView) dialogLayout.findViewById(R.id.tv_shoujiandianhuaitem);
        // An empty taxpayer number hides its row instead of showing a blank value.
        if(et_nashuirenno.getText().toString().equals("")){
            ll_nashuirenno.setVisibility(View.GONE);
        }
        dialogLayout.findViewById(R.id.btn_cancelinvoice).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_invoice.dismiss();
            }
        });
        dialogLayout.findViewById(R.id.btn_sureinvoice).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyInvoice();
            }
        });

        TextView tv_invoicetype = (TextView) dialogLayout.findViewById(R.id.tv_invoicetype);
        // Email delivery hides the recipient rows and shows the tip text. Postal delivery shows
        // the recipient name and phone and relabels the address row.
        if(fapiao_dianzi){
            tv_invoicetype.setText(getResources().getString(R.string.receipt_elect));
            tv_emailaddress.setText(getResources().getString(R.string.receipt_email));
            ll_shoujianren.setVisibility(View.GONE);
            ll_shoujianrendianhua.setVisibility(View.GONE);
            tv_invoicetishi.setVisibility(View.VISIBLE);

        }else{
            tv_invoicetype.setText(getResources().getString(R.string.receipt_paper));
            tv_emailaddress.setText(getResources().getString(R.string.shoujiandizhi));
            ll_shoujianren.setVisibility(View.VISIBLE);
            ll_shoujianrendianhua.setVisibility(View.VISIBLE);
            tv_invoicetishi.setVisibility(View.GONE);
            tv_shoujianrenitem.setText(et_shoujianrenname.getText().toString());
            tv_shoujiandianhuaitem.setText(et_shoujianrenphone.getText().toString());
        }
        TextView tv_invoicetytaitou = (TextView) dialogLayout.findViewById(R.id.tv_invoicetytaitou);
        tv_invoicetytaitou.setText(et_taitouname.getText().toString());
        TextView tv_nashuino = (TextView) dialogLayout.findViewById(R.id.tv_nashuino);
        tv_nashuino.setText(et_nashuirenno.getText().toString());
        TextView tv_youxaingdizhi = (TextView) dialogLayout.findViewById(R.id.tv_youxaingdizhi);
        tv_youxaingdizhi.setText(et_fapemail.getText().toString());
        // Replaces dialog_invoice each time, so applyInvoice's success callback dismisses the
        // latest summary.
        dialog_invoice = new AlertDialog.Builder(this,R.style.NoExitAnimDialog).create();
        dialog_invoice.setCanceledOnTouchOutside(false);
        dialog_invoice.show();
        dialog_invoice.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog_invoice.getWindow().setContentView(dialogLayout);
        dialog_invoice.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }



    private void ShowToast(String data){
        Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onClick(View v) {
        // Single listener for all the clickable views registered in initView, dispatched by view
        // id.
        switch (v.getId()){
            case R.id.header_left_btn:
                finish();
                break;
            case R.id.header_right_btn:
                Intent intent=new Intent(this,InvoicerecordsActivity.class);
                startActivity(intent);

                break;
            // Company title: the taxpayer number becomes mandatory, and both hints change to ask
            // for the company name and number.
            case R.id.rl_danwei:
                xuan_danwei=true;
                xuan_geren=false;
                et_nashuirenno.setHint(getResources().getString(R.string.inputtaxpayeridentificationnumber));
                et_taitouname.setHint(getResources().getString(R.string.input_companyname_hint));
                iv_danwei.setImageResource(R.mipmap.choose);
                iv_geren.setImageResource(R.mipmap.unchoose);
                break;
            // Individual title: the taxpayer number becomes optional (hint inputtaxnumber_kexuan),
            // and the title hint shows the individual string.
            case R.id.rl_geren:
                xuan_danwei=false;
                xuan_geren=true;
                et_nashuirenno.setHint(getResources().getString(R.string.inputtaxnumber_kexuan));
                et_taitouname.setHint(getResources().getString(R.string.individual));
                iv_danwei.setImageResource(R.mipmap.unchoose);
                iv_geren.setImageResource(R.mipmap.choose);
                break;
            // Electronic delivery: hides the recipient block and relabels the shared address field
            // for an email.
            case R.id.rl_dianzi:
                fapiao_dianzi=true;
                fapiao_zhizhi=false;
                ll_iszhizhi.setVisibility(View.GONE);
                tv_fapemail.setText(getResources().getString(R.string.email));
                // The same EditText holds either an email or a postal address, so switching clears
                // it rather than carrying one kind into the other.
                et_fapemail.setText("");
                et_fapemail.setHint(getResources().getString(R.string.receipt_email_hint));
                tv_dianzi.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv_zhizhi.setTextColor(getResources().getColor(R.color.black));
                fapiaoline1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                fapiaoline2.setBackgroundColor(getResources().getColor(R.color.transparent));
                break;
            // Postal delivery: shows the recipient block and relabels the shared field for a
            // postal address.
            case R.id.rl_zhizhi:
                fapiao_dianzi=false;
                fapiao_zhizhi=true;
                ll_iszhizhi.setVisibility(View.VISIBLE);
                tv_fapemail.setText(getResources().getString(R.string.receipt_addr));
                et_fapemail.setText("");
                et_fapemail.setHint(getResources().getString(R.string.receipt_addr_hint));
                tv_dianzi.setTextColor(getResources().getColor(R.color.black));
                tv_zhizhi.setTextColor(getResources().getColor(R.color.colorPrimary));
                fapiaoline1.setBackgroundColor(getResources().getColor(R.color.transparent));
                fapiaoline2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                break;
            case R.id.tv_kaipiaoshuoming:
                showDescriptionDialog();
                break;
            // Checks run in order and the first failure shows its toast and returns, so the user
            // sees one problem per tap.
            case R.id.btn_fapiaocommit:
                // Matches the "0.00" the amount loaders write when the server total is zero or
                // below.
                if(tv_kaipiaojie.getText().toString().equals("0.00")){
                    ShowToast(getResources().getString(R.string.nobill));
                    return;
                }

                if(xuan_danwei&&et_taitouname.getText().toString().equals("")){
                    ShowToast(getResources().getString(R.string.input_companyname_hint));
                    return;
                }
                if(xuan_danwei&&et_nashuirenno.getText().toString().equals("")){
                    ShowToast(getResources().getString(R.string.inputtaxpayeridentificationnumber));
                    return;
                }
                // For a company title the taxpayer number needs at least 15 characters; only
                // length is checked here.
                if(xuan_danwei&&et_nashuirenno.getText().toString().length()<15){
                    ShowToast(getResources().getString(R.string.taxpayeridentificationnumber_length));
                    return;
                }
                // Accepts digits with an optional dot and fraction, or a leading-dot form: "12",
                // "12.", "12.5" and ".50" pass; "", "-1" and "1,000" fail. This guards the
                // parseDouble calls that follow.
                if(!et_fapiaojine.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+")){
                    ShowToast(getResources().getString(R.string.receipt_val_hint));
                    return;
                }
                // Postal delivery needs an amount of at least 10; 9.99 is refused.
                if(fapiao_zhizhi&&Double.parseDouble(et_fapiaojine.getText().toString())<10){
                    ShowToast(getResources().getString(R.string.fapiao_zhizhi_smallamount));
                    return;
                }
                if(fapiao_zhizhi&&et_shoujianrenname.getText().toString().equals("")){
                    ShowToast(getResources().getString(R.string.receipt_receiver_hint));
                    return;
                }
                if(fapiao_zhizhi&&et_shoujianrenphone.getText().toString().equals("")){
                    ShowToast(getResources().getString(R.string.receipt_tel_hint));
                    return;
                }
                if(fapiao_zhizhi&&!StringUtil.isNumeric(et_shoujianrenphone.getText().toString())){
                    ShowToast(getResources().getString(R.string.phones_incorrectformat));
                    return;
                }
                if(fapiao_dianzi&&et_fapemail.getText().toString().equals("")){
                    ShowToast(getResources().getString(R.string.input_email));
                    return;
                }
                if (fapiao_dianzi&&!StringUtil.isEmailtrue(et_fapemail.getText().toString())) {
                    ShowToast(getResources().getString(R.string.email_incorrectformat));
                    return;
                }
                if(fapiao_zhizhi&&et_fapemail.getText().toString().equals("")){
                    ShowToast(getResources().getString(R.string.receipt_addr_hint));
                    return;
                }
                // An empty individual title is filled with the individual string and the tap ends
                // there, so a second tap is needed to go on.
                if(xuan_geren&&et_taitouname.getText().toString().equals("")){
                    et_taitouname.setText(getResources().getString(R.string.individual));
                    return;
                }
                // For an individual the taxpayer number may be empty, but a non-empty one still
                // needs 15 characters.
                if(xuan_geren&&!et_nashuirenno.getText().toString().equals("")
                        &&et_nashuirenno.getText().toString().length()<15){
                    ShowToast(getResources().getString(R.string.taxpayeridentificationnumber_length));
                    return;
                }
                // Zero or empty values in these forms end the tap with no message.
                if(tv_kaipiaojie.getText().toString().trim().equals("0")
                        ||et_fapiaojine.getText().toString().trim().equals("")
                        ||et_fapiaojine.getText().toString().trim().equals("0.0")
                        ||tv_kaipiaojie.getText().toString().trim().equals("0.0")){
                    return;
                } else {
                    double kekaiprice=Double.parseDouble(et_fapiaojine.getText().toString().trim());
                    // The bound is amount run through nf with grouping off and re-parsed. For
                    // example 12345.5 formats as "12345.5", which parses back; with grouping it
                    // would read "12,345.5" and parseDouble would fail. Entering 12345.6 against
                    // that total shows receipt_amounterror.
                    if(kekaiprice>Double.parseDouble(nf.format(amount))){
                        ShowToast(getResources().getString(R.string.receipt_amounterror));
                        return;
                    }else {
                        showSureinvoice();
                    }
                }


                break;
        }
    }
}
