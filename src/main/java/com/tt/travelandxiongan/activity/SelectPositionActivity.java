/*
 * Lets the user choose a location and returns it to the calling activity as "position", "latitude"
 * and "longitude" extras with RESULT_OK. The list first shows the user's earlier picks, stored per
 * user in SharedPreferences as Gson JSON. Typing asks the Baidu suggestion search for matches in
 * the current city, and the results replace the list. The field suggest always points at the list
 * on screen, so item clicks index the right one. Saved home and company addresses are fetched from
 * the server on every resume; a filled row returns its address directly, and a row still showing
 * its placeholder opens SelectHomePositionActivity.
 */
package com.tt.travelandxiongan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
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
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SelectPositionActivity extends SideBaseActivity implements View.OnClickListener, OnGetSuggestionResultListener {

    private AutoRelativeLayout rl_selectposition;
    private AutoRelativeLayout rl_selectpositioncompany;

    private ImageView write_homeaddress;
    private ImageView write_companyaddress;
    private TextView select_city;
    private Button btn_cancel;
    private EditText etInput;
    private ListView listView;
    private PositionItemAdapter adapter;
    private TextView header_title;
    private TextView header_left_btn;
    private TextView header_right_btn;
    private TextView select_homevalue;
    private TextView select_companyvalue;

    /**
     * Read from the "type" extra with a default of 0. Value 0 swaps in the pickup hint and title,
     * 1 sets the destination hint, and any other value keeps the layout hint and the
     * select_getoffsite title. It is also handed to every PositionItemAdapter built here.
     */
    private int type;
    private final int REQUEST_CODE_START = 1234;
    private final int REQUEST_CODE_END = 1235;

    private final int REQUEST_HOME= 4321;
    private final int REQUEST_COMPANY= 5321;

    /**
     * Preferences file "sp_locs"; the history sits under the key "locs" plus the current username,
     * so each user has a separate list.
     */
    private SharedPreferences sp;
    /**
     * The home and company fields stay null until getPassengerUserInfo receives a matching object
     * from the server.
     */
    private LatLng homeLatlng;
    private String homeposition;
    private LatLng companyLatlng;
    private String companyposition;

    /**
     * History of picked locations, loaded once in onCreate, appended on item click and saved back
     * as a whole JSON array.
     */
    List<SuggestionResult.SuggestionInfo> ordinaryLocs;

    /**
     * The list the ListView currently shows. The item click handler indexes it by position, so it
     * must be reassigned whenever a new adapter is set.
     */
    List<SuggestionResult.SuggestionInfo> suggest;

    private SuggestionSearch mSuggestionSearch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectposition_sidebar);
        etInput = (EditText) findViewById(R.id.et_input_addr);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();

        WindowManager.LayoutParams p = getWindow().getAttributes();
        // A factor of 1.0 sizes the window to the full display; Gravity.RIGHT then anchors it to
        // the right edge.
        p.height = (int) (d.getHeight() * 1.0);
        p.width = (int) (d.getWidth() * 1.0);
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.RIGHT);

        rl_selectposition = (AutoRelativeLayout) findViewById(R.id.rl_selectposition);
        rl_selectposition.setOnClickListener(this);

        rl_selectpositioncompany = (AutoRelativeLayout) findViewById(R.id.rl_selectpositioncompany);
        rl_selectpositioncompany.setOnClickListener(this);

        write_companyaddress = (ImageView) findViewById(R.id.write_companyaddress);
        write_companyaddress.setOnClickListener(this);

        write_homeaddress = (ImageView) findViewById(R.id.write_homeaddress);
        write_homeaddress.setOnClickListener(this);

        select_homevalue = (TextView) findViewById(R.id.select_homevalue);
        select_companyvalue = (TextView) findViewById(R.id.select_companyvalue);

        select_city = (TextView) findViewById(R.id.select_city);
        select_city.setText(AppConstant.CURRENT_CITY);

        header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(getResources().getString(R.string.select_getoffsite));

        header_left_btn = (TextView) findViewById(R.id.header_left_btn);
        header_left_btn.setOnClickListener(this);

        header_right_btn = (TextView) findViewById(R.id.header_right_btn);
        header_right_btn.setVisibility(View.GONE);

        header_left_btn.setBackgroundResource(R.mipmap.returnjiantou);

        listView = (ListView) findViewById(R.id.lv_positions);
        type = getIntent().getIntExtra("type", 0);

        // The title was set to the drop-off text just above; only type 0 replaces it with the
        // pickup text.
        if (type == 0) {
            etInput.setHint(getResources().getText(R.string.where_are_u));
            header_title.setText(getResources().getString(R.string.select_getonsite));
        } else if (type == 1) {
            etInput.setHint(getResources().getText(R.string.where_to_go));
        }

        sp = getSharedPreferences("sp_locs", Context.MODE_PRIVATE);
        String tmpLocs = sp.getString("locs" + LocationApplication.username, null);

        if (tmpLocs != null && !tmpLocs.isEmpty()) {
            // The anonymous TypeToken keeps the generic element type, so Gson builds
            // SuggestionInfo objects rather than generic maps.
            ordinaryLocs = new Gson().fromJson(tmpLocs, new TypeToken<ArrayList<SuggestionResult.SuggestionInfo>>() {
            }.getType());
        } else {
            ordinaryLocs = new ArrayList<>();
        }

        // Both fields start as the same list object, so a click on a history row reads straight
        // from the history.
        suggest = ordinaryLocs;
        adapter = new PositionItemAdapter(this, ordinaryLocs, type);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        //初始化建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        // Suggestion responses arrive asynchronously in onGetSuggestionResult, which rebuilds the
        // list.
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Each change that leaves text sends a new request, and citylimit(true) keeps
                // matches inside AppConstant.CURRENT_CITY. Clearing the field shows the history
                // again at once, without waiting for the network.
                if (cs.length() > 0) {
                    mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(cs.toString()).city(AppConstant.CURRENT_CITY).citylimit(true));
                } else {
                    suggest = ordinaryLocs;
                    adapter = new PositionItemAdapter(SelectPositionActivity.this, ordinaryLocs, type);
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
                // The returned label joins city, district and key with no separator; for example
                // "A", "B" and "C" give "ABC".
                String address = suggest.get(position).city + suggest.get(position).district + suggest.get(position).key;
                intent.putExtra("position", address);
                intent.putExtra("latitude", suggest.get(position).pt.latitude);
                intent.putExtra("longitude", suggest.get(position).pt.longitude);
                boolean flg = false;
                // Duplicates are detected by key alone, so a suggestion whose key is already in
                // the history is not stored again, even if its coordinates differ.
                for (SuggestionResult.SuggestionInfo item : ordinaryLocs) {
                    if (item.key.equals(suggest.get(position).key)) {
                        flg = true;
                    }
                }
                if (!flg) {
                    ordinaryLocs.add(suggest.get(position));
                    // commit() writes synchronously, so the history is saved before finish()
                    // closes the screen.
                    sp.edit().putString("locs" + LocationApplication.username, new Gson().toJson(ordinaryLocs)).commit();
                }
                setResult(RESULT_OK, intent);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden from the clicked view's window before the activity
                // finishes.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                finish();
            }
        });

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //侧滑菜单
        initWindow();
        initBase(this);
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the home and company rows refresh after returning from
        // SelectHomePositionActivity.
        getPassengerUserInfo();
    }

    @Override
    protected void onDestroy() {
        // The suggestion search is released before the activity is torn down.
        mSuggestionSearch.destroy();
        super.onDestroy();
    }

    private void getPassengerUserInfo() {

        VolleyRequestUtil.AddRequestPost(this, AppConstant.SERVER_URL + "/mobile/getPassengerUserInfo", "",
                new HashMap<String, String>(), new VolleyListenerInterface(this) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.i("resultsuccess", result.toString());
                        try {
                            // getJSONObject("data") throws if data is missing, and the catch below
                            // handles it. optJSONObject returns null for an absent home, which
                            // leaves the row text and fields unchanged. The coordinates arrive as
                            // strings, and a non-numeric value throws. Because a single try covers
                            // both blocks, a failure in the home part also skips the company part.
                            JSONObject homeJson = result.getJSONObject("data").optJSONObject("home");
                            if(homeJson!=null){
                                homeLatlng = new LatLng(Double.parseDouble(homeJson.getString("latitude")) ,Double.parseDouble( homeJson.getString("longitude")));
                                homeposition =homeJson.getString("detailAddress");
                                select_homevalue.setText(homeposition);
                            }
                            JSONObject companyJson = result.getJSONObject("data").optJSONObject("company");
                            if(companyJson!=null){
                                companyLatlng = new LatLng(Double.parseDouble(companyJson.getString("latitude")) ,Double.parseDouble(  companyJson.getString("longitude")));
                                companyposition =companyJson.getString("detailAddress");
                                select_companyvalue.setText(companyposition);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        ShowToast("当前网络不可用，请检查网络连接");
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_btn:
                finish();
                break;

            case R.id.write_homeaddress:
                Intent intent = new Intent(SelectPositionActivity.this, SelectHomePositionActivity.class);
                intent.putExtra("selecttype", 1);
                startActivityForResult(intent, REQUEST_COMPANY);
                break;
            case R.id.rl_selectposition:

                // The row still shows the placeholder text when no home address has been loaded;
                // in that case SelectHomePositionActivity opens with selecttype 1. Otherwise the
                // stored home address and coordinates are returned, which depends on
                // getPassengerUserInfo having set homeLatlng when it replaced the text.
                if(select_homevalue.getText().toString().equals(getResources().getString(R.string.setting_homeaddress))){
                    Intent intent1 = new Intent(SelectPositionActivity.this, SelectHomePositionActivity.class);
                    intent1.putExtra("selecttype", 1);
                    startActivityForResult(intent1, REQUEST_HOME);
                }else {
                    Intent it = new Intent();

                    it.putExtra("position", homeposition);
                    it.putExtra("latitude", homeLatlng.latitude);
                    it.putExtra("longitude", homeLatlng.longitude);
                    boolean flg = false;
                    if (!flg) {
                        sp.edit().putString("locs" + LocationApplication.username, new Gson().toJson(ordinaryLocs)).commit();
                    }
                    setResult(RESULT_OK, it);
                    finish();
                }
                break;

            case R.id.write_companyaddress:
                Intent intent2 = new Intent(SelectPositionActivity.this, SelectHomePositionActivity.class);
                intent2.putExtra("selecttype", 2);
                startActivityForResult(intent2, REQUEST_COMPANY);
                break;

            case R.id.rl_selectpositioncompany:
                // Same choice for the company row: the placeholder text opens the picker with
                // selecttype 2, and any other text returns the stored company address.
                if(select_companyvalue.getText().toString().equals(getResources().getString(R.string.setting_companyaddress))){
                    Intent intent1 = new Intent(SelectPositionActivity.this, SelectHomePositionActivity.class);
                    intent1.putExtra("selecttype", 2);
                    startActivityForResult(intent1, REQUEST_COMPANY);
                }else {
                    Intent it = new Intent();
                    it.putExtra("position", companyposition);
                    it.putExtra("latitude", companyLatlng.latitude);
                    it.putExtra("longitude", companyLatlng.longitude);
                    boolean flg = false;
                    if (!flg) {
                        sp.edit().putString("locs" + LocationApplication.username, new Gson().toJson(ordinaryLocs)).commit();
                    }
                    setResult(RESULT_OK, it);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A null response or one with no suggestion list keeps whatever list is already on screen.
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
        suggest = new ArrayList<SuggestionResult.SuggestionInfo>();
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            // Entries lacking a key or a point are dropped, because the item click handler reads
            // key and pt.latitude/longitude from every row.
            if (info.key != null && info.pt != null) {
                suggest.add(info);
            }
        }

        // suggest and the adapter are replaced together, so click positions keep matching the rows
        // shown.
        adapter = new PositionItemAdapter(this, suggest, type);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back closes an open side drawer first and consumes the key. Any exception from the
            // drawer check is only logged, and the key then falls through to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void geocode(String addr) {
        GeoCoder geoCoder = GeoCoder.newInstance();
        GeoCodeOption option = new GeoCodeOption();
        option.city(AppConstant.CURRENT_CITY);
        option.address(addr);
        geoCoder.geocode(option);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(
                    ReverseGeoCodeResult reverseGeoCodeResult) {

            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                geoCodeResult.getLocation();
            }
        });
    }

    private void revers(LatLng point) {
        GeoCoder geoCoder = GeoCoder.newInstance();
        ReverseGeoCodeOption op = new ReverseGeoCodeOption();
        op.location(point);
        geoCoder.reverseGeoCode(op);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(
                    ReverseGeoCodeResult reverseGeoCodeResult) {
                reverseGeoCodeResult.getAddress();
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }
        });
    }

}
