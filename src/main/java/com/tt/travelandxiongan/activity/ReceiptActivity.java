/*
 * Shows how much the user can invoice and leads to the invoice form. onCreate binds the amount
 * view and starts the "get receipt" button grey and non-clickable, then getData posts to the
 * invoice-amount endpoint. On success, data.totalAmount is written into the amount view. The
 * button passes whatever text that view holds to SetReceiptActivity as the "amount" extra. The
 * right title-bar label opens ReceiptListActivity.
 */
package com.tt.travelandxiongan.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReceiptActivity extends BaseActivity {
    private TextView tvReceipt;
    private Button btnGetReceipt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);

        setNavBtn(R.mipmap.returnjiantou, "", 0, "开票记录");
        setTitle(getString(R.string.receipt_title));
        tvReceipt = (TextView) findViewById(R.id.tv_receipt_val);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        btnGetReceipt = (Button) findViewById(R.id.btn_get_receipt);
        btnGetReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReceiptActivity.this, SetReceiptActivity.class);
                // The amount is read from the view at click time. It carries the server's
                // totalAmount string once getData has succeeded, or the layout's initial text
                // before then.
                intent.putExtra("amount", tvReceipt.getText().toString());
                startActivity(intent);
            }
        });

        // setOnClickListener makes a view clickable, so this call must come after the listener is
        // set or the listener call would undo it.
        btnGetReceipt.setClickable(false);
        btnGetReceipt.setBackgroundResource(R.drawable.radius_dark_gray_bg);
        getData();
    }


    private void getData() {
        Map<String, String> map = new HashMap<>();
        VolleyRequestUtil.RequestPost(this, AppConstant.SERVER_URL + "/mobile/getInvoiceAmount",
                "", map, new VolleyListenerInterface(ReceiptActivity.this) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            if (result.getInt("errorCode") == 0) {
                                // totalAmount is read twice: as a string for display, keeping the
                                // server's formatting, and as a double for the zero check. For
                                // example, "0.00" is shown as-is and compares equal to 0.
                                tvReceipt.setText(result.getJSONObject("data").getString("totalAmount"));
                                if (result.getJSONObject("data").getDouble("totalAmount") == 0) {
                                    btnGetReceipt.setClickable(false);
                                    btnGetReceipt.setBackgroundResource(R.drawable.radius_dark_gray_bg);
                                }
                            }
                            // The message is toasted for every parsed reply, including non-zero
                            // errorCode. If "message" is missing, getString throws and the catch
                            // prints it.
                            ShowToast(result.getString("message"));
                        } catch (Exception e) {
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
            // RIGHT is the "开票记录" label set in onCreate, and it opens the invoice record list.
            case RIGHT:
                Intent intent = new Intent(this, ReceiptListActivity.class);
                startActivity(intent);
                break;
        }
    }
}
