/*
 * Shows a confirmation screen after an invoice request, with a back arrow in the title bar that
 * closes it. The wording depends on the "invoice_type" extra: "0" shows the electronic-send
 * message and hides the second line, and "1" shows the paper-send message and reveals that line.
 */
package com.tt.travelandxiongan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tt.travelandxiongan.R;

public class InvoiceSuccessActivity extends BaseActivity {
    private TextView tv_invoicesu1;
    private TextView tv_invoicesu2;
    private TextView tv_invoicesu3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoicesuccess);

        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle(getResources().getString(R.string.invoice));
        initView();
    }

    private void initView() {
        tv_invoicesu1 = (TextView) findViewById(R.id.tv_invoicesu1);
        tv_invoicesu2 = (TextView) findViewById(R.id.tv_invoicesu2);
        tv_invoicesu3 = (TextView) findViewById(R.id.tv_invoicesu3);

        // The launching intent must carry extras holding an "invoice_type" string. Any value other
        // than "0" or "1" leaves both views as the layout defines them.
        Bundle bundle = getIntent().getExtras();
        String invoice_type = bundle.getString("invoice_type");
        if(invoice_type.equals("0")){
            tv_invoicesu1.setText(getResources().getString(R.string.receipt_elect_send));
            tv_invoicesu2.setVisibility(View.GONE);
        }else if(invoice_type.equals("1")){
            tv_invoicesu1.setText(getResources().getString(R.string.receipt_paper_send));
            tv_invoicesu2.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component){
            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }
}
