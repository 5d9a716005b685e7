/*
 * Lets the user cancel an order by picking a reason supplied by the server or by typing one. On
 * create it reads the order id from the launching intent, loads the reason list into the adapter
 * and wires up the cancel button. Cancelling posts the reason and the order id. On success it
 * returns RESULT_OK to the caller and closes, and the server's message is shown as a toast
 * whenever the reply parses.
 */
package com.tt.travelandxiongan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.adapter.ReasonItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CancelOrderActivity extends BaseActivity {

    private ReasonItemAdapter adapter = new ReasonItemAdapter();
    /**
     * Replaced wholesale by the parsed reason list; each entry is a map whose "number" and
     * "content" keys cancelOrder reads.
     */
    private List<Map> data = new ArrayList<>();
    private String orderId;
    private ListView listView;
    private EditText etReason;
    private Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_order);

        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle(getResources().getText(R.string.cancel_order));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // May be null if the caller passed no extra; it is sent as is with the cancel request.
        orderId = getIntent().getStringExtra("orderId");
        listView = (ListView) findViewById(R.id.lv_reasons);
        etReason = (EditText) findViewById(R.id.et_reason);
        btnCancel = (Button) findViewById(R.id.btn_cancelOrder);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消订单
                cancelOrder();
            }
        });

        initAdapter();
        initData();
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();

        VolleyRequestUtil.RequestPost(CancelOrderActivity.this, AppConstant.SERVER_URL + "/mobile/getAllCancleReason", "", params, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    if (result.getInt("errorCode") == 0) {
                        // The reason array is taken as JSON text so Gson can map it; an empty
                        // array skips parsing and leaves the adapter untouched.
                        String strReasons = result.getJSONObject("data").get("cancelSelectors").toString();
                        if (!"[]".equals(strReasons)) {
                            //解析List时用TypeToken指定目标类型
                            data = new Gson().fromJson(strReasons, new TypeToken<ArrayList<Map>>() {
                            }.getType());
                            adapter.setData(data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure the list keeps whatever it had, which is empty on the first load.
            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    private void initAdapter() {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//ListView的item的监听事件
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void cancelOrder() {
        Map<String, String> params = new HashMap<>();
        // A reason is required, either a checked list item or non-empty typed text; with neither,
        // only a toast is shown and nothing is sent.
        if (adapter.getChecked() == null && etReason.getText().toString().isEmpty()) {
            ShowToast("请选择取消原因");
        } else {
            // A checked item takes priority over typed text, so any text entered alongside a
            // selection is dropped.
            if (adapter.getChecked() != null) {
                //选择了列表
                params.put("reasonNumber", String.valueOf((adapter.getChecked().get("number"))).replaceAll("\\.0$", ""));
                params.put("reasonNote", adapter.getChecked().get("content").toString());
            } else if (!etReason.getText().toString().isEmpty()) {
                //填写了其他原因
                params.put("reasonNumber", "0");
                // Typed text is sent as the note, paired with reason number 0.
                params.put("reasonNote", etReason.getText().toString());
            }
            params.put("orderId", orderId);
            VolleyRequestUtil.RequestPost(CancelOrderActivity.this, AppConstant.SERVER_URL + "/mobile/setCancleReason", "", params, new VolleyListenerInterface(this) {
                @Override
                public void onMySuccess(JSONObject result) {
                    try {
                        if (result.getInt("errorCode") == 0) {
                            // The result carries an empty reason extra; callers learn of success
                            // from RESULT_OK.
                            Intent intent = new Intent();
                            intent.putExtra("reason", "");
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                        // This line also runs after finish(), so the message toast shows both on
                        // success and when the server rejects the request.
                        ShowToast(result.getString("message"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {

                }
            });
        }
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // Only the left button is handled. It closes the screen without setting a result, so the
        // caller receives RESULT_CANCELED.
        switch (component) {
            case LEFT:
                finish();
                break;
        }
    }
}
