package com.tt.travelandxiongan.activity;

import android.os.Bundle;
import android.view.View;

import com.tt.travelandxiongan.R;

/**
 * The coupon rules, opened from the coupon list's title bar. The text is in the layout.
 */
public class CouponRuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_rule);
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle("优惠券使用规则");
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
}
