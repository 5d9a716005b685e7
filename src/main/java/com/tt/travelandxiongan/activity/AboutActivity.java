package com.tt.travelandxiongan.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tt.travelandxiongan.R;

//关于页面

public class AboutActivity extends BaseActivity {

    private TextView tvIntroduce;//应用介绍
    private TextView copyright;//版权信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Status bar colour can only be set from API 21. The translucent flag is cleared and the
        // system-bar flag is added first, because setStatusBarColor has no effect without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle(getResources().getString(R.string.app_about));

        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
        copyright = (TextView) findViewById(R.id.copyright);

        tvIntroduce.setText(getResources().getString(R.string.about_ttcontext));
        copyright.setText(getResources().getString(R.string.copyright));

    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component) {
            case LEFT:
                finish();
                break;
            case RIGHT:
                Intent intent = new Intent(this, PriceRuleActivity.class);
                startActivity(intent);
                break;
        }
    }


}
