/*
 * Shows the account balance and a paged bill list in an XRecyclerView. Each page is fetched with a
 * POST that carries a page size of 20 and, after the first page, the time stamp the server
 * returned last, which acts as a cursor; the results are appended to the adapter. Pull-to-refresh
 * clears the cursor and the list, then fetches page one again, while load-more simply fetches the
 * next page. Load-more is switched off once the server reports the last page.
 */
package com.tt.travelandxiongan.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lance.library.xrecyclerview.XRecyclerView;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.adapter.CustomAdapter;
import com.tt.travelandxiongan.module.BillInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillListActivity extends BasicActivity implements XRecyclerView.LoadingListener {
    private final int DEFAULT_PAGE_NUM = 20;
    private TextView acountBalance;
    private CustomAdapter adapter;
    /**
     * Cursor for the next page; null or empty means start from the first page.
     */
    private String timeStamp;
    /**
     * Last-page flag taken from the server reply; 1 means there are no more pages.
     */
    private int isLeaf = 1;
    private XRecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_list);
        initView();
        requestBillList();
    }

    private void initView() {
        setTitle("账单明细");
        adapter = new CustomAdapter();
        acountBalance = (TextView) findViewById(R.id.activity_bill_list_total);
        recyclerView = (XRecyclerView) findViewById(R.id.activity_bill_list_rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
    }

    @Override
    protected void onLeftBtnOnClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onRightBtnOnClick(View view) {

    }

    @Override
    public void onRefresh() {
        //刷新加载
        refresh();
    }

    @Override
    public void onLoadMore() {
        //上拉加载
        loadMore();
    }

    private void loadMore() {
        requestBillList();
    }

    private void requestBillList() {
        Map<String, String> params = new HashMap<>();
        params.put("page_limit", String.valueOf(DEFAULT_PAGE_NUM));
        // Example: the first call sends only page_limit=20. If the reply carries timeStampe T, the
        // next load-more also sends lastTime=T.
        if (!TextUtils.isEmpty(timeStamp)) {
            params.put("lastTime", timeStamp);
        }
        VolleyRequestUtil.AddRequestPost(this, AppConstant.SERVER_URL + "/mobile/accountDetail",
                "requestBillList", params, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorCode = result.getInt("errorCode");
                    // A non-zero error code shows nothing and leaves the list and balance as they
                    // were, though the finally block still stops the spinners.
                    if (errorCode == 0) {
                        List<BillInfo> dataList = new ArrayList<>(0);
                        JSONObject data = result.getJSONObject("data");
                        acountBalance.setText(String.format("%.2f",data.getDouble("account_banlance")));
                        JSONArray array = data.getJSONArray("tabAccountDetail");
                        isLeaf = data.getInt("isLastPage");    //是否是最后一页
                        timeStamp = data.getString("timeStampe");

                        for (int i = 0; i < array.length(); i++) {
                            BillInfo bean = new BillInfo(array.getJSONObject(i), 0);
                            dataList.add(bean);
                        }
                        // Load-more stays on unless this page is marked last: isLastPage 0 keeps
                        // it enabled and 1 disables it.
                        recyclerView.setLoadingMoreEnabled(isLeaf != 1);
                        adapter.addData(dataList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BillListActivity.this, "当前网络环境不好，请稍后重试", Toast.LENGTH_SHORT).show();

                } finally {
                    // Both indicators are ended on every outcome, since the same request serves
                    // refresh and load-more and either may be running.
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }
        });
    }

    private void reset() {
        timeStamp = null;
        isLeaf = 0;
        // The list is emptied before the request is sent, so a failed refresh leaves it blank.
        adapter.clearData();
    }

    private void refresh() {
        //刷新重置默认参数、清空列表、添加数据
        reset();
        requestBillList();
    }
}
