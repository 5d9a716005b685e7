/*
 * Shows the passenger's messages in a ListView. onCreate sets up the title bar and status bar
 * colour, binds lv_messages and posts to /mobile/getAllPassengerMessage. On success the
 * "messageList" array is parsed into MessageInfo objects and bound through a MessageItemAdapter.
 * Tapping the back arrow in the title bar finishes the screen.
 */
package com.tt.travelandxiongan.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.adapter.MessageItemAdapter;
import com.tt.travelandxiongan.module.MessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageListActivity extends BaseActivity {
    private MessageItemAdapter adapter;
    private ListView listView;
    /**
     * Replaced by the parsed list on success. initAdapter reads this field, so the field must be
     * assigned before initAdapter runs.
     */
    List<MessageInfo> msgList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagelist);
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle("消息");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // listView must be bound before initData, because the success callback gives it an
        // adapter.
        listView = (ListView) findViewById(R.id.lv_messages);
        initData();

    }

    private void initData() {
        String url = AppConstant.SERVER_URL + "/mobile/getAllPassengerMessage";
        final Map<String, String> params = new HashMap<>();

        // Sent with an empty parameter map and an empty tag.
        VolleyRequestUtil.RequestPost(MessageListActivity.this, url, "", params, new VolleyListenerInterface(MessageListActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // A non-zero errorCode is ignored without any feedback to the user.
                    if (result.getInt("errorCode") == 0) {
                        String strMessages = result.getJSONObject("data").get("messageList").toString();
                        // This screen has no empty state: an empty "[]" array leaves the ListView
                        // without an adapter, so it shows nothing.
                        if (!"[]".equals(strMessages)) {
                            msgList = new Gson().fromJson(strMessages, new TypeToken<ArrayList<MessageInfo>>() {
                            }.getType());
                            initAdapter();
                        }
                    }
                } catch (Exception e) {
                    // Failed JSON key lookups and Gson errors are caught here and only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network errors are only logged.
                Log.e("onErrorResponse", error.toString());
            }
        });
    }

    /**
     * Each call creates a fresh adapter over the current msgList.
     */
    private void initAdapter() {
        this.adapter = new MessageItemAdapter(MessageListActivity.this, msgList);
        listView.setAdapter(adapter);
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
