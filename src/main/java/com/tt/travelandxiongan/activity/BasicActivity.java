/*
 * Abstract base for fragment activities with a custom action bar. It registers each instance with
 * AppManager while the instance is alive and binds an optional title view once the layout is set.
 * Clicks on the action bar's left and right buttons are routed to two hooks that subclasses
 * implement.
 */
package com.tt.travelandxiongan.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.AppManager;

public abstract class BasicActivity extends FragmentActivity {
    private TextView title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        /*子类Activity使用的布局文件里可以包含一个id为
        action_bar_title的TextView控件，在setContentView中
        将其注册到成员变量title中*/
        title = (TextView) findViewById(R.id.action_bar_title);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeAcvtivity(this);
        super.onDestroy();
    }

    /**
     * Dispatches by view id to the two abstract hooks; views with any other id are ignored.
     */
    public void onActionBarClick(View view) {
        switch (view.getId()) {
            case R.id.action_bar_left_btn:
                onLeftBtnOnClick(view);
                break;

            case R.id.action_bar_right_btn:
                onRightBtnOnClick(view);
                break;

            default:
                break;

        }
    }

    /**
     * Does nothing when the layout has no action_bar_title view, so subclasses may call it without
     * a title bar, but only after setContentView has run.
     */
    protected void setTitle(String title) {
        if (this.title != null)
            this.title.setText(title);
    }

    protected abstract void onLeftBtnOnClick(View view);

    protected abstract void onRightBtnOnClick(View view);
}
