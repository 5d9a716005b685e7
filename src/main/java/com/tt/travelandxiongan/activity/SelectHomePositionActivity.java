/*
 * Lets the user pick a home or company address in the current city, either from a per-user list
 * saved in shared preferences or from live suggestion-search results shown while typing. initView
 * loads the saved list from JSON and shows it, then wires a text watcher that requests
 * suggestions. onGetSuggestionResult swaps in the filtered results. The field suggest points at
 * the list currently on screen, so the click handler can read the tapped entry by position. A tap
 * on an entry in the current city adds it to the saved list if its key is new, sets it as the
 * result, and posts it to the server; the success reply closes the screen.
 */
package com.tt.travelandxiongan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.adapter.PositionItemAdapter;
import com.tt.travelandxiongan.application.LocationApplication;
import com.tt.travelandxiongan.config.AppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself as the suggestion-search listener; onClick is empty and only satisfies the
 * click-listener interface.
 */
public class SelectHomePositionActivity extends BaseActivity implements View.OnClickListener,OnGetSuggestionResultListener{

    private ListView listView;
    //城市
    private TextView select_city;
    //输入框
    private EditText etInput;

    // 建议搜索模块
    private SuggestionSearch mSuggestionSearch = null;

    /**
     * Holds whichever list the list view is showing: the saved list or the latest filtered
     * suggestions. Item clicks index into it, so it must be replaced together with the adapter.
     */
    private List<SuggestionResult.SuggestionInfo> suggest;

    private PositionItemAdapter adapter;

    //选择的点的类型:1为设置家庭住址,2为设置公司地址
    private int selecttype;

    //保存的地点列表
    private List<SuggestionResult.SuggestionInfo> ordinaryLocs;
    /**
     * Stores the saved list as JSON under "locs" plus the logged-in username, which keeps a
     * separate list for each user.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_homeposition);
        //始终隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Runs after setContentView because it looks up views from that layout.
        initView();
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            //清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //由窗口绘制系统栏背景,此行代码放在FLAG_TRANSLUCENT_STATUS后面
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // The search instance is created in initView during onCreate, so it exists here and is
        // released before the activity goes away.
        mSuggestionSearch.destroy();
        super.onDestroy();
    }



    @Override
    public void onClick(View v) {
    }
    /**
     * Only the left title-bar button is handled, and it closes the screen without setting a
     * result.
     */
    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component) {
            case LEFT:
                finish();
                break;
            default:
        }
    }


    private void initView() {
        setNavBtn(R.mipmap.returnjiantou, 0);
        listView = findViewById(R.id.lv_positions);
        select_city = findViewById(R.id.select_city);
        select_city.setText(AppConstant.CURRENT_CITY);
        etInput = findViewById(R.id.et_input_addr);
        // Defaults to 1 (home) when the caller passes no extra. Any value other than 1 or 2 keeps
        // the layout's title and hint, and a later tap sends nothing to the server.
        selecttype = getIntent().getIntExtra("selecttype", 1);
        //根据标识决定标题和内容
        if (selecttype == 1) {
            setTitle(getResources().getString(R.string.edit_homeaddress));
            etInput.setHint(getResources().getText(R.string.input_homeaddress));
        } else if (selecttype == 2) {
            setTitle(getResources().getString(R.string.edit_comepanyaddress));
            etInput.setHint(getResources().getText(R.string.input_companyaddress));
        }
        sp = getSharedPreferences("sp_locs", MODE_PRIVATE);
        String s = sp.getString("locs" + LocationApplication.username, null);
        // A missing or empty stored string starts an empty list rather than parsing it.
        if (s == null || s.isEmpty())
            ordinaryLocs = new ArrayList<>();
        else {
            Gson gson = new Gson();
            // A TypeToken is needed because the element type of a generic list is erased at
            // runtime, and Gson must know it to build SuggestionInfo objects.
            java.lang.reflect.Type type = new TypeToken<ArrayList<SuggestionResult.SuggestionInfo>>() {
            }.getType();
            ordinaryLocs = gson.fromJson(s, type);
        }
        // Both fields refer to the same list object at start, so the saved list is what clicks
        // index until a search result arrives.
        suggest=ordinaryLocs;
        adapter = new PositionItemAdapter(this, ordinaryLocs,selecttype);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // 初始化建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the input sends no request and shows the saved list again.
                if (s.length() > 0) {
                    // 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
                    mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(s.toString()).city(AppConstant.CURRENT_CITY).citylimit(true));
                } else {
                    // Points suggest back at the saved list together with the new adapter, so a
                    // later tap reads the same entry that is shown.
                    suggest = ordinaryLocs;
                    adapter = new PositionItemAdapter(SelectHomePositionActivity.this, ordinaryLocs, selecttype);
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Built by joining the pieces with no separator. For example, city "A", district
                // "B" and key "C" give "ABC", and mainaddress would be "AB".
                String address=suggest.get(position).city+suggest.get(position).district+suggest.get(position).key;
                String mainaddress=suggest.get(position).city+suggest.get(position).district;
                // Only checks whether the current city's name occurs anywhere in the joined text;
                // otherwise a toast is shown and nothing is returned or saved.
                if(address.indexOf(AppConstant.CURRENT_CITY)==-1){
                    ShowToast("已选城市尚未开通天津出行专车服务,敬请期待~");
                }else {
                    double latitude=suggest.get(position).pt.latitude;
                    double longitude=suggest.get(position).pt.longitude;
                    intent.putExtra("position", address);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    //判断是否曾经添加过
                    boolean flg=false;
                    // Entries are matched by key alone, so two places with the same key but
                    // different coordinates count as one. The loop keeps scanning after a match,
                    // which does not change the outcome.
                    for(SuggestionResult.SuggestionInfo suggestionInfo:ordinaryLocs){
                        if(suggestionInfo.key.equals(suggest.get(position).key))
                            flg=true;
                    }
                    if(!flg){
                        ordinaryLocs.add(suggest.get(position));
                        adapter.notifyDataSetChanged();
                        Gson gson = new Gson();
                        String json = gson.toJson(ordinaryLocs);
                        // commit writes synchronously, so the list is on disk before the request
                        // below starts.
                        sp.edit().putString("locs" + LocationApplication.username, json).commit();
                    }
                    // The result is set before the request, so the caller receives it whenever
                    // finish runs, which happens only when the server call succeeds.
                    setResult(RESULT_OK, intent);
                    if(selecttype==1){
                        setPassengerUserHome(mainaddress,address,String.valueOf(latitude),String.valueOf(longitude));
                    }else if(selecttype==2){
                        setPassengerUserCompany(mainaddress,address,String.valueOf(latitude),String.valueOf(longitude));
                    }
                    // Hides the keyboard after a valid pick; the screen stays open until the
                    // server replies.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        // A null reply or one with no list is ignored, which leaves the previous list on screen.
        if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
            return;
        }
        suggest = new ArrayList<>();
        for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
            // Entries without a key or coordinates are dropped because the click handler reads
            // both key and pt and would fail on them.
            if (info.key != null && info.pt!=null) {
                suggest.add(info);
            }
        }
        adapter = new PositionItemAdapter(this,suggest,selecttype);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * 设置家庭住址
     */
    private void setPassengerUserHome(String mainAddress,String detailAddress,String latitude,String longitude){
        // Coordinates arrive as strings made with String.valueOf, so the server receives plain
        // decimal text for all four fields.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mainAddress", mainAddress);
        map.put("detailAddress", detailAddress);
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        // On success the screen closes and the result set earlier is delivered. On failure only a
        // toast is shown, so the user can tap an entry again to retry.
        VolleyRequestUtil.AddRequestPost(SelectHomePositionActivity.this,
                AppConstant.SERVER_URL + "/mobile/setPassengerUserHome", "", map,//服务器地址
                new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.i("homesuccess",result.toString());
                        finish();
                    }
                    @Override
                    public void onMyError(VolleyError error) {
                        ShowToast("当前网络不可用，请检查网络连接");
                    }
                }
        );
    }

    /**
     * 设置公司地址
     */
    private void setPassengerUserCompany(String mainAddress,String detailAddress,String latitude,String longitude){
        // Builds the same four fields as the home request and differs only in the endpoint.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mainAddress", mainAddress);
        map.put("detailAddress", detailAddress);
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        // Handles success and failure the same way as the home request: close the screen on
        // success, or show a toast and stay on failure.
        VolleyRequestUtil.AddRequestPost(SelectHomePositionActivity.this,
                AppConstant.SERVER_URL + "/mobile/setPassengerUserCompany", "", map,//服务器地址
                new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.i("companysuccess",result.toString());
                        finish();
                    }
                    @Override
                    public void onMyError(VolleyError error) {
                        ShowToast("当前网络不可用，请检查网络连接");
                    }
                }
        );
    }
}
