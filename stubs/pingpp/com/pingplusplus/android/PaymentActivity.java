// Stand-in for the Ping++ Android SDK payment screen com.pingplusplus.android.PaymentActivity: it takes no
// payment and at once returns RESULT_OK with "pay_result" = Pingpp.answer ("fail"), "error_msg" and
// "extra_msg", then finishes. Must be declared in the app's manifest.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = Pingpp.answer;
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        if ("success".equals(result)) {
            data.putExtra("error_msg", "");
            data.putExtra("extra_msg", "");
        } else {
            data.putExtra("error_msg", "channel_returns_fail");
            data.putExtra("extra_msg", "no payment channel in this build");
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
