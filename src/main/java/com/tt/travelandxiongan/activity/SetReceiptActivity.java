/*
 * Form for requesting an invoice. On creation it shows the "amount" extra in a read-only field,
 * then asks the server for the total amount that can be invoiced and overwrites the field with it.
 * Tab 1 of the tab control shows the electronic panel and any other tab shows the paper panel.
 * Submitting is refused while the fetched amount is zero; otherwise the form fields are posted to
 * applyInvoice and the server's message is shown as a toast.
 */
package com.tt.travelandxiongan.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.view.MySelectedTab;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetReceiptActivity extends BaseActivity {

    private TextView tvReceipt;

    private ImageView ivSwitch;

    private Button btnCommit;

    private MySelectedTab controlTab;

    private LinearLayout llElect, llPaper;
    // 电子发票框
    // 纸质发票框

    private EditText etHead, etVal, etContent, etEmail, etTel, etPaperTel, etReceiver, etAddr, etCode;

    /**
     * Flipped by the ivSwitch click, which uses it to choose the on or off switch icon.
     */
    private boolean getMore = false;
    /**
     * Grouping is turned off in initView, so 1234.5 formats as "1234.5" and not "1,234.5". The
     * default format keeps at most three fraction digits.
     */
    private NumberFormat nf = NumberFormat.getInstance();
    /**
     * Stays 0 until getReceipt gets errorCode 0, so commit refuses before a successful fetch or
     * after a failed one.
     */
    private double amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_receipt);
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle(getString(R.string.receipt_title));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        initView();
        initListener();

    }

    private void initView() {
        nf.setGroupingUsed(false);
        llElect = findViewById(R.id.ll_elect);
        llPaper = findViewById(R.id.ll_paper);
        controlTab = findViewById(R.id.control_mode);
        // Tab index 1 is the one the select callback treats as electronic.
        controlTab.setCurrentTab(1);
        ivSwitch = findViewById(R.id.iv_switch);
        btnCommit = findViewById(R.id.btn_commit);
        etVal = findViewById(R.id.et_receipt_val);
        etHead = findViewById(R.id.et_receipt_head);
        etContent = findViewById(R.id.et_receipt_content);
        etEmail = findViewById(R.id.et_receipt_email);
        etTel = findViewById(R.id.et_receipt_tel);
        etPaperTel = findViewById(R.id.et_receipt_tel2);
        etReceiver = findViewById(R.id.et_receipt_receiver);
        etAddr = findViewById(R.id.et_receipt_addr);
        etCode = findViewById(R.id.et_receipt_code);
        tvReceipt = findViewById(R.id.tv_receipt_val);
        // The caller's amount is shown first and replaced once the server total arrives.
        tvReceipt.setText(getIntent().getStringExtra("amount"));
        etVal.setText(getIntent().getStringExtra("amount"));
        etVal.setEnabled(false);
        getReceipt();
    }

    private void getReceipt() {
        Map<String, String> params = new HashMap<>();
        VolleyRequestUtil.AddRequestPost(this,
                AppConstant.SERVER_URL + "/mobile/getInvoiceAmount",
                "TAG1", params, new VolleyListenerInterface(
                        this) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // A nonzero errorCode leaves the caller's text in both views and
                            // leaves amount at 0.
                            if(result.getInt("errorCode") == 0) {
                                // For example, a totalAmount of 1234.5678 is shown as "1234.568"
                                // by nf.
                                amount = result.getJSONObject("data").getDouble("totalAmount");
                                tvReceipt.setText(nf.format(amount));
                                etVal.setText(nf.format(amount));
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

    private void initListener() {
        ivSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMore = !getMore;
                if (getMore) {
                    ivSwitch.setImageResource(R.mipmap.switch_on);
                } else {
                    ivSwitch.setImageResource(R.mipmap.switch_off);
                }
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        controlTab.setOnTabSelectedButtonListener(new MySelectedTab.OnTabSelectedButtonListener() {
            @Override
            public void select(int i) {
                if (i == 1) {
                    llElect.setVisibility(View.VISIBLE);
                    llPaper.setVisibility(View.GONE);
                } else {
                    llPaper.setVisibility(View.VISIBLE);
                    llElect.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // Only the left title-bar button is handled, and it closes the screen.
        switch (component) {

            case LEFT:
                finish();
                break;

        }
    }

    private void commit() {
        // Exact comparison with zero; the value is the parsed server total, or 0 if none arrived.
        if(amount==0)
            ShowToast("没有可开票金额");
        else {
            Map<String, String> params = new HashMap<>();
            params.put("company_title", etHead.getText().toString());
            params.put("invoice_content", etContent.getText().toString());
            // Sends the text of the disabled amount field, which holds the nf-formatted server
            // total or the caller's extra.
            params.put("invoice_amount", etVal.getText().toString());
            // The tab index minus one: tab 1 (electronic) sends "0", and a tab index of 2 would
            // send "1".
            params.put("invoice_type_flg", String.valueOf(controlTab.getCurrentTabIndex() - 1));
            params.put("email_address", etEmail.getText().toString());
            params.put("addressee", etReceiver.getText().toString());
            // The phone number comes from the field of the panel shown; the other fields are sent
            // whichever tab is active.
            params.put("contact_phone", controlTab.getCurrentTabIndex() == 1 ? etTel.getText().toString() : etPaperTel.getText().toString());
            params.put("mail_address", etAddr.getText().toString());
            VolleyRequestUtil.AddRequestPost(this,
                    AppConstant.SERVER_URL + "/mobile/applyInvoice",
                    "", params, new VolleyListenerInterface(
                            this) {

                        @Override
                        public void onMySuccess(JSONObject result) {
                            try {
                                if (result.getInt("errorCode") == 0) {

                                }
                                // The server's message is toasted whatever the errorCode.
                                ShowToast(result.getString("message"));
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


}
