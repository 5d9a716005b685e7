/*
 * Customer service screen. It shows a static layout with a back button and title and tints the
 * status bar on Lollipop and later. Title bar taps close the screen from the left button and open
 * the message list from the right one.
 */
package com.tt.travelandxiongan.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tt.travelandxiongan.R;

public class ComplainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);

        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle("客服中心");

        // Same status bar tint as the other BaseActivity screens; it runs only on API 21 and
        // above, where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component ) {
            case LEFT:
                finish();break;
            case RIGHT:
                //点击右侧按钮，打开消息列表界面
                Intent intent = new Intent(this, MessageListActivity.class);
                startActivity(intent);
                break;
        }
    }
}
