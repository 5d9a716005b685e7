// Stand-in for the Ping++ Android SDK entry point com.pingplusplus.android.Pingpp. No payment channel
// (WeChat, Alipay) exists here: every payment answers unpaid ("fail") through PaymentActivity, which
// hands the calling activity onActivityResult(REQUEST_CODE_PAYMENT, RESULT_OK, data) as the SDK does.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {

    /** Request code of the payment activity, seen again in the caller's onActivityResult. */
    public static final int REQUEST_CODE_PAYMENT = 241;

    /**
     * TEST HOOK ONLY: the "pay_result" the stand-in answers. Always "fail" (unpaid); only tests may
     * set it (e.g. to "success" or "cancel"). No app or stub code sets it.
     */
    public static String answer = "fail";

    /** Starts the payment for a charge (JSON from the server); the result comes back to the activity. */
    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
