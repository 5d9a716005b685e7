/*
 * Shows a full-screen side menu anchored to the right edge. Its rows open the personal, trips,
 * wallet, about and complaint screens, and a tap on the body view closes the menu with a slide
 * animation. onCreate sizes the window and sends clicks from every row and from the body view to
 * one onClick dispatcher. The logout row posts to the server's logout endpoint. Only a zero
 * errorCode clears the stored user, opens MainActivity and finishes the tracked activities, while
 * the server message is toasted whatever the code.
 */
package com.tt.travelandxiongan.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.AppManager;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.application.LocationApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SideNavigationActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llAbout, llPerson, llTravel, llWallet, llVersion, llService, btnLogout;
    private View body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag is set before the layout is inflated; on API 21 and later it
        // is cleared again below so that a solid colorPrimaryDark bar is drawn instead.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_side_navigation);
        hideTitleBar();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //21表示5.0   设置状态栏颜色
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // The window is stretched to the full display size (a factor of 1.0 on both sides) and
        // anchored to the right, so the menu covers the whole display.
        WindowManager windowManager = getWindowManager();
        Display d = windowManager.getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取窗口当前的参数值
        p.height = (int) (d.getHeight() * 1.0);   //高度设置为屏幕的1.0
        p.width = (int) (d.getWidth() * 1.0);    //宽度设置为屏幕的1.0
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.RIGHT);

        llPerson = (LinearLayout) findViewById(R.id.ll_personal);
        llTravel = (LinearLayout) findViewById(R.id.ll_travel);
        llWallet = (LinearLayout) findViewById(R.id.ll_wallet);
        llVersion = (LinearLayout) findViewById(R.id.ll_version);
        llAbout = (LinearLayout) findViewById(R.id.ll_about);
        llService = (LinearLayout) findViewById(R.id.ll_service);
        btnLogout = (LinearLayout) findViewById(R.id.llBtn_logout);
        // The body view also gets this listener; in onClick its tap closes the screen.
        body = findViewById(R.id.body);
        llPerson.setOnClickListener(this);
        llTravel.setOnClickListener(this);
        llWallet.setOnClickListener(this);
        llVersion.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        llService.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        body.setOnClickListener(this);
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {

    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one action, and ids without a case fall to default and do nothing.
        switch (v.getId()) {
            case R.id.ll_personal:
                Intent intent = new Intent(this, PersonalActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_travel:
                intent = new Intent(this, TravelListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_wallet:
                intent = new Intent(this, WalletActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_service:
                intent = new Intent(this, ComplainActivity.class);
                startActivity(intent);
                break;
            case R.id.llBtn_logout:
                logout();
                break;
            // This case has no break, but it only falls into the empty default, so the only effect
            // is finish().
            case R.id.body:
                finish();
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Every finish() call here, including the one from the body tap, plays the slide
        // animation, because overridePendingTransition applies to the transition started by the
        // finish() just before it.
        super.finish();
        //打开 关闭动画
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }


    //    *****退出登录*****
    private void logout() {
        // The logout request sends an empty parameter map.
        Map<String, String> map = new HashMap<>();
        VolleyRequestUtil.RequestPost(this, AppConstant.SERVER_URL + "/mobile/logout", "", map, new VolleyListenerInterface(this) {

            public void onMySuccess(JSONObject result) {
                try {
                    // An errorCode of 0 means success. Only then is the local user cleared with
                    // three nulls, MainActivity started, and all activities tracked by AppManager
                    // finished.
                    if (result.getInt("errorCode") == 0) {
                        Intent intent = new Intent(SideNavigationActivity.this, MainActivity.class);
                        LocationApplication.setUserInfo(null, null, null);
                        startActivity(intent);

                        AppManager.getAppManager().finishAllActivity();
                    }
                    // The server message is toasted for success and for non-zero codes alike. If a
                    // field is missing, the exception is printed and no toast appears. A network
                    // failure reaches the empty onMyError and leaves the screen unchanged.
                    ShowToast(result.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onMyError(VolleyError error) {
            }
        });
    }
}
