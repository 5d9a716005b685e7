/*
 * Lists the user's trip orders and opens a detail screen chosen by each order's status. Orders are
 * reloaded from the getAllOrder endpoint on every onResume and filtered to statuses below 7 or
 * equal to 9 before a fresh adapter is bound. A broadcast receiver is registered in onCreate and
 * unregistered in onDestroy. When a message of type ORDER_PR_MISS arrives, it triggers the same
 * reload. The scroll position saved when an item is tapped is restored after the next reload, so
 * returning from a detail screen keeps the list where it was.
 */
package com.tt.travelandxiongan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.adapter.TravelItemAdapter;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.module.OrderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.dalvinex.module.MsgType;

public class TravelListActivity extends BaseActivity {

    private ListView listView;
    /**
     * Both the adapter and the click handler use this list. It is cleared and refilled on each
     * successful reload, so click positions index the filtered orders.
     */
    private List<OrderInfo> orderList = new ArrayList<>();
    private TravelItemAdapter adapter;
    private PassengerReceiver receiver;
    /**
     * index and top hold the first visible row and its pixel offset; they are saved on an item
     * click and applied again in initAdapter.
     */
    private int index;
    private int top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travellist);
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle(getText(R.string.my_travels));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //21表示5.0   设置状态栏颜色
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        listView = (ListView) findViewById(R.id.lv_travels);


        // The receiver stays registered from onCreate to onDestroy, so a broadcast can start a
        // reload while this screen is in the background.
        receiver = new PassengerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstant.MAIN_RECEIVER);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading in onResume rather than in onCreate picks up status changes made on the review
        // or trip screen after returning from it.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void initData() {
        Map<String, String> map = new HashMap<>();
        VolleyRequestUtil.RequestPost(TravelListActivity.this, AppConstant.SERVER_URL + "/mobile/getAllOrder", "", map, new VolleyListenerInterface(TravelListActivity.this) {

            public void onMySuccess(JSONObject result) {
                try {
                    // A non-zero errorCode leaves the previous list and adapter as they were.
                    if (result.getInt("errorCode") == 0) {
                        Object object = result.getJSONObject("data").get("orderList");
                        orderList.clear();
                        // An empty JSON array skips Gson but still reaches initAdapter, so the
                        // cleared list shows no rows.
                        if (!"[]".equals(object.toString())) {
                            Gson gson = new Gson();
                            List<OrderInfo> list = gson.fromJson(object.toString(), new TypeToken<ArrayList<OrderInfo>>() {
                            }.getType());
                            for (OrderInfo item : list) {
                                // Example: for statuses 2, 7 and 9, the orders with 2 and 9 are
                                // kept; 7, 8 and anything above 9 are dropped.
                                if (item.getOrder_status() < 7 || item.getOrder_status() == 9) {
                                    orderList.add(item);
                                }
                            }
                        }
                        initAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onMyError(VolleyError error) {
            }
        });
    }

    private void initAdapter() {
        // Each reload builds a new adapter over the same list and binds the click listener again.
        adapter = new TravelItemAdapter(this, orderList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Status 6 or 9 opens ReviewActivity, and any other status up to
                // AppConstant.TRAVEL_END opens OnTravelActivity. Anything else leaves intent null,
                // and the tap does nothing.
                if (orderList.get(position).getOrder_status() == 6 || orderList.get(position).getOrder_status() == 9) {
                    intent = new Intent(TravelListActivity.this, ReviewActivity.class);
                } else if (orderList.get(position).getOrder_status() <= AppConstant.TRAVEL_END) {
                    intent = new Intent(TravelListActivity.this, OnTravelActivity.class);
                }
                if (intent != null) {
                    // The first visible position and the top offset of child 0 are saved here, so
                    // the initAdapter call that follows onResume on return can scroll back to
                    // them.
                    index = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    top = (v == null) ? 0 : v.getTop();

                    intent.putExtra("orderId", orderList.get(position).getOrder_id());
                    startActivity(intent);
                }

            }
        });
        // If the reloaded list is shorter than before, index is clamped to the last row; for
        // example, a saved index of 8 with 5 orders becomes 4.
        index = index >= orderList.size() ? orderList.size() - 1 : index;
        // Restoring is skipped when both values are still 0, as on the first load, so the list
        // simply starts at the top.
        if (index != 0 || top != 0) {
            listView.setSelectionFromTop(index, top);
        }
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component) {
            case RIGHT:
                break;
            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }

    class PassengerReceiver extends BroadcastReceiver {

        private static final String TAG = "PassengerReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries a MsgType under the "type" extra; only ORDER_PR_MISS causes a
            // reload, and other types are ignored.
            MsgType type = (MsgType) intent.getExtras().get("type");
            switch (type) {
                case ORDER_PR_MISS:
                    initData();
                    break;
            }
        }
    }
}
