/*
 * Shows the fare rules screen. onCreate sets up the layout, status bar colour, back button and
 * title, binds four text views, then calls initData. initData posts a request with no parameters
 * to the valuation-rule endpoint. When the reply has errorCode 0, the callback hands the "data"
 * object to setData, which writes each price into its view with a unit suffix. A parse failure is
 * printed and leaves the views with their layout text, and a network error changes nothing.
 */
package com.tt.travelandxiongan.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PriceRuleActivity extends BaseActivity {

    /**
     * setData fills these views, so they must be bound before initData sends the request.
     */
    private TextView tvDistance, tvTime, tvMin, tvNight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_rule);

        // Status bar colour can only be set from API 21. The translucent flag is cleared and the
        // bar-background flag added first so the colour takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle(getString(R.string.rule));

        tvDistance = (TextView) findViewById(R.id.tv_distance_cost);
        tvTime = (TextView) findViewById(R.id.tv_time_cost);
        tvMin = (TextView) findViewById(R.id.tv_min_cost);
        tvNight = (TextView) findViewById(R.id.tv_night_id);
        initData();
    }


    /**
     * 从服务端获取计价规则数据
     */
    private void initData(){
        Map<String, String> map = new HashMap<>();
        VolleyRequestUtil.RequestPost(this, AppConstant.SERVER_URL + "/mobile/getValuationRule",
                "", map, new VolleyListenerInterface(PriceRuleActivity.this) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // Only errorCode 0 counts as success. A missing key makes getInt
                            // throw, and the catch below prints it.
                            if(result.getInt("errorCode") == 0){
                                setData(result.getJSONObject("data"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });
    }


    /**
     * 将数据显示到页面上
     */
    private void setData(JSONObject object) throws Exception{
        // org.json's get throws for a missing key rather than returning null. So a missing price
        // stops setData at that field, later fields stay unset, and the exception reaches the
        // catch in onMySuccess.
        if(object.get("mileUnitPrice") != null){
            // toString keeps the value as the server sent it, e.g. mileUnitPrice 2.5 shows as
            // "2.5元/公里".
            tvDistance.setText(object.get("mileUnitPrice").toString() + "元/公里");
        }

        if(object.get("timeUnitPrice") != null){
            tvTime.setText(object.get("timeUnitPrice").toString() + "元/分钟");
        }

        if(object.get("miniPrice") != null){
            tvMin.setText(object.get("miniPrice").toString() + "元");
        }

        if(object.get("nightUnitPrice") != null){
            tvNight.setText(object.get("nightUnitPrice").toString() + "元/公里");
        }
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // Only the left title-bar button is handled, and it closes the screen.
        switch (component){
            case LEFT:
                finish();
                break;
        }
    }
}
