/*
 * A base activity that registers itself with AppManager from onCreate until onDestroy, so that all
 * screens can be closed together. Its int setContentView overload binds the shared title-bar views
 * by id and routes presses on the left and right buttons to the subclass's HandleTitleBarEvent.
 * Title, button icons, hiding the bar and toasts all work on those bound views and do nothing
 * where a layout lacks them. setTitle and setNavBtn therefore only take effect after
 * setContentView.
 */
package com.tt.travelandxiongan.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.AppManager;

/**
 * Base of the screens with a title bar. The title bar lives in each subclass's layout as the
 * views header_left_btn, header_title and header_right_btn (layout title_bar); they are looked up
 * after setContentView. Presses on the left and right buttons
 * reach HandleTitleBarEvent. Every subclass is registered with AppManager while it exists.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 标题栏按钮
     */
    public enum TitleBar {
        /**
         * Tells the handler which title-bar button was pressed.
         */
        LEFT, RIGHT
    }

    private TextView leftBtn;
    private TextView titleView;
    private TextView rightBtn;
    /**
     * A single toast is reused, so a new message replaces the one showing instead of queuing
     * behind it.
     */
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so AppManager.finishAllActivity can reach
        // every live screen.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeAcvtivity(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The title-bar ids are looked up only after the layout is inflated, and only for this
        // overload.
        initTitleBar();
    }

    /**
     * 查找标题栏控件并注册左右按钮的点击事件，布局中没有的控件保持为null
     */
    private void initTitleBar() {
        // findViewById returns null for ids the layout lacks; those fields stay null and later
        // calls skip them.
        leftBtn = (TextView) findViewById(R.id.header_left_btn);
        titleView = (TextView) findViewById(R.id.header_title);
        rightBtn = (TextView) findViewById(R.id.header_right_btn);
        if (leftBtn != null) {
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HandleTitleBarEvent(TitleBar.LEFT, v);
                }
            });
        }
        if (rightBtn != null) {
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HandleTitleBarEvent(TitleBar.RIGHT, v);
                }
            });
        }
    }

    /**
     * 设置标题栏左右按钮的图标，0表示无图标
     */
    protected void setNavBtn(int leftIcon, int rightIcon) {
        setNavBtn(leftIcon, null, rightIcon, null);
    }

    /**
     * 设置标题栏左右按钮的图标和文字；没有给出文字时保留布局里的文字
     */
    protected void setNavBtn(int leftIcon, String leftText, int rightIcon, String rightText) {
        setNavButton(leftBtn, leftIcon, leftText);
        setNavButton(rightBtn, rightIcon, rightText);
    }

    private void setNavButton(TextView btn, int icon, String text) {
        if (btn == null) {
            return;
        }
        // The icon is drawn left of the text; 0 removes any icon.
        btn.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        if (text != null) {
            btn.setText(text);
        }
    }

    public void setTitle(String title) {
        // The cast sends String titles to the CharSequence override below, which also updates the
        // bar.
        setTitle((CharSequence) title);
    }

    @Override
    public void setTitle(CharSequence title) {
        // super also sets the activity's own title, in addition to the bar text.
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 隐藏标题栏
     */
    protected void hideTitleBar() {
        if (titleView == null) {
            return;
        }
        // The title views' container (e.g. the included title_bar), unless they sit directly in
        // the layout's root; then only the views themselves are hidden.
        ViewParent parent = titleView.getParent();
        // The content frame's first child is the root of the layout passed to setContentView.
        View content = findViewById(android.R.id.content);
        // If the title views have their own container, hiding that container hides the whole bar
        // in one step.
        if (parent instanceof View && content instanceof ViewGroup
                && parent != ((ViewGroup) content).getChildAt(0)) {
            ((View) parent).setVisibility(View.GONE);
            return;
        }
        for (View v : new View[]{leftBtn, titleView, rightBtn}) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    public void ShowToast(String strText) {
        try {
            if (!TextUtils.isEmpty(strText)) {
                if (mToast == null) {
                    // The application context lets the toast outlive this activity.
                    mToast = Toast.makeText(this.getApplicationContext(), strText, Toast.LENGTH_SHORT);
                } else {
                    // setText on the existing toast replaces the message shown.
                    mToast.setText(strText);
                }
                mToast.show();
            }
        } catch (Exception e) {
            // Any failure while showing a toast is only logged, so a toast never ends the screen.
            e.printStackTrace();
        }
    }

    /**
     * 标题栏左右按钮的点击事件
     */
    protected abstract void HandleTitleBarEvent(TitleBar component, View v);
}
