/*
 * Lets the user choose what to invoice: ride orders or recharges. Each choice opens
 * InvoiceActivity with "amount" set to "0", and with "invoicetype" set to "0" for rides or "1" for
 * recharges. The right header button opens InvoicerecordsActivity and the left one closes the
 * screen. It extends Activity directly and handles its own header taps in onClick instead of
 * through title-bar events.
 */
package com.tt.travelandxiongan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tt.travelandxiongan.R;
import com.zhy.autolayout.AutoRelativeLayout;

public class InvoicetypeActivity extends Activity implements View.OnClickListener{
    private AutoRelativeLayout rl_chongzhi;
    private AutoRelativeLayout rl_zhuanche;


    private TextView header_left_btn;//左边文本按钮
    private TextView header_right_btn;//右边文本按钮
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choiceinvoicetype);

        // Uses the same status-bar colouring as the other screens, applied only on Lollipop and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        initView();
    }

    /**
     * Every clickable view registers this activity as its listener, so all taps are routed to
     * onClick and told apart by view id.
     */
    private void initView() {

        header_left_btn = (TextView) findViewById(R.id.header_left_btn);
        header_left_btn.setOnClickListener(this);
        header_right_btn = (TextView) findViewById(R.id.header_right_btn);
        header_right_btn.setOnClickListener(this);
        rl_zhuanche = (AutoRelativeLayout) findViewById(R.id.rl_zhuanche);
        rl_zhuanche.setOnClickListener(this);
        rl_chongzhi = (AutoRelativeLayout) findViewById(R.id.rl_chongzhi);
        rl_chongzhi.setOnClickListener(this);


    }



    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; an id not listed falls to default and does
        // nothing.
        switch (v.getId()) {
            case R.id.header_left_btn:
                finish();
                break;
            case R.id.header_right_btn:
                Intent intent = new Intent(InvoicetypeActivity.this, InvoicerecordsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_zhuanche:
                Intent rideInvoiceIntent = new Intent(InvoicetypeActivity.this, InvoiceActivity.class);
                // Both choices pass the amount as the string "0", so only the invoicetype extra
                // tells them apart downstream.
                rideInvoiceIntent.putExtra("amount","0");
                rideInvoiceIntent.putExtra("invoicetype","0");
                startActivity(rideInvoiceIntent);
                break;
            case R.id.rl_chongzhi:
                Intent rechargeInvoiceIntent = new Intent(InvoicetypeActivity.this, InvoiceActivity.class);
                rechargeInvoiceIntent.putExtra("amount","0");
                rechargeInvoiceIntent.putExtra("invoicetype","1");
                startActivity(rechargeInvoiceIntent);

                break;
            default:
                break;
        }
    }
}
