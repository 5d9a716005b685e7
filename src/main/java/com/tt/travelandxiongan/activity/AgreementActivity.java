package com.tt.travelandxiongan.activity;

import android.os.Bundle;
import android.view.View;

import com.tt.travelandxiongan.R;

/**
 * The user agreement, opened from the login dialog. The text is in the layout.
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle("用户服务协议");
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
