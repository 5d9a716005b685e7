/*
 * Shows the user's coupons fetched from the server and, in selection mode, returns the tapped
 * coupon with prices worked out against the order total. The launching intent must carry an
 * "mtype" extra that picks the mode: "1" loads today's usable coupons and makes rows clickable,
 * and "0" loads all coupons for display only. onCreate only binds views and listeners; the request
 * runs in onResume, so the list is fetched again each time the screen comes back. Replies are
 * parsed in initData into CouponsInfo rows and passed to setData, which installs a fresh adapter
 * and keeps the list the click handler reads.
 */
package com.tt.travelandxiongan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.adapter.CouponItemAdapter;
import com.tt.travelandxiongan.application.LocationApplication;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.module.CouponsInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
优惠券页面类
 */
public class CouponsActivity extends Activity {
    private LayoutInflater inflater;
    private TextView header_left_btn;//头部左侧按钮
    private TextView header_right_btn;//头部右侧按钮
    private ListView lv_coupons;//显示优惠券列表数据的listView控件变量
    private CouponItemAdapter adapter;//自定义的优惠券适配器变量
    /**
     * Same list the adapter shows, indexed by row position in the click handler; null until the
     * first reply is parsed.
     */
    private List<CouponsInfo> list;//实体类变量，用于装载优惠券信息数据
    /**
     * Holds the type of the last row parsed; it is read only inside initData's loop.
     */
    private String coupontype;//优惠券类型变量
    private String URL_PATH;//请求优惠券数据地址变量
    private String mtype;   //判断是从订单页侧滑过来的，还是从个人中心侧滑过来的
    private String pricesum;//订单总价
    /**
     * Passed to setResult. The value 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, so the
     * caller must compare against 1.
     */
    private int RESULT_CODE = 1;//标示符变量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);//动态加载布局文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        initView();
    }

    /**
     * 加载数据与布局的绑定，以及对应点击事件的设置
     */
    private void initView() {
        //获取从上一个页面传递来的参数，用户区分优惠券的类型
        mtype = getIntent().getExtras().get("mtype").toString();

        header_left_btn = (TextView) findViewById(R.id.header_left_btn);
        header_right_btn = (TextView) findViewById(R.id.header_right_btn);
        inflater = LayoutInflater.from(this);
        lv_coupons = (ListView) findViewById(R.id.lv_coupons);
        //设置对应点击监听事件
        header_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        //点击头部右侧按钮，跳转到优惠券规则页面
        header_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponsActivity.this, CouponRuleActivity.class);
                startActivity(intent);
            }
        });

        // Only mode "1" makes items clickable and returns a result. Mode "0" shows the list with
        // no selection.
        if (mtype.equals("1")) {
            //加载今日用券
            URL_PATH = "/mobile/getTodayCoupon";//今日用券地址
            // In this mode the caller must pass "pricesum" as a numeric string; it is parsed again
            // on every tap.
            pricesum = getIntent().getExtras().get("pricesum").toString(); //代表订单页面的总金额数
            lv_coupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The result always carries the coupon id and type; the discount value goes in
                    // "zhekou" only for discount coupons.
                    Intent intent = new Intent();
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("coupon_type", list.get(position).getCouponstype());

                    double youhuisum;//优惠总金额
                    String price;//代金券的钱数
                    String price2;//订单页总金额数
                    DecimalFormat df = new DecimalFormat("######0.0");//定义显示的数字的格式
                    // Both start as the coupon's face value: a cash amount, or, for a discount
                    // coupon, a value on a ten-point scale that the branch below converts.
                    price = list.get(position).getPrice();
                    price2 = list.get(position).getPrice();
                    // For a discount coupon the value is on a ten-point scale. With discount 8 and
                    // total 50: discountRate = 0.8 and price = 50 - 40 = "10.0", so youhuisum = 40.0.
                    // For a cash coupon of 5 on a total of 50, youhuisum = 45.0.
                    if (list.get(position).getCouponstype().equals("0")) {
                        //0代表点击的是，折扣券
                        intent.putExtra("zhekou", price);
                        double discountRate = 0.1 * Double.parseDouble(price.trim());
                        price = String.valueOf(df.format(Double.parseDouble(pricesum) - Double.parseDouble(pricesum) * discountRate));
                        price2 = price;
                    }
                    // The difference is rounded to one decimal place by df and parsed back to a
                    // double, giving the order total minus the deduction.
                    youhuisum = Double.parseDouble(df.format(Double.parseDouble(pricesum) - Double.parseDouble(price)));
                    // Clamping covers a coupon worth more than the order. A cash coupon of 60 on a
                    // total of 50 gives -10, so youhuisum becomes 0 and price2 becomes the total
                    // "50", while price keeps "60".
                    if (youhuisum <= 0) {
                        //若总金额数小于，或则等于0，表示优惠总额为0，
                        youhuisum = 0;
                        price2 = pricesum;
                    }

                    // price is the deduction before clamping and price2 is the deduction after it;
                    // the caller gets both, plus youhuisum as a string.
                    intent.putExtra("price", price);
                    intent.putExtra("price2", price2);
                    intent.putExtra("youhuisum", String.valueOf(youhuisum));
                    // The result is set before finish() so that it is delivered to the caller.
                    setResult(RESULT_CODE, intent);

                    finish();

                }


            });

        } else if (mtype.equals("0")) {
            //加载所有优惠券
            URL_PATH = "/mobile/getAllCoupon";
        }

    }


    //oncreate 方法已经执行结束，或者经历onResume 生命周期的时候执行此方法

    @Override
    protected void onResume() {
        super.onResume();
        initDatas();//从后台请求到数据，并绑定到对应的适配器中
    }

    /**
     * 从服务器端，读取出来对应的数据，转换成json字符
     */
    private void initDatas() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", LocationApplication.uid);
        // URL_PATH is chosen in initView from mtype, so initView must run before this first
        // request, which onCreate guarantees.
        VolleyRequestUtil.RequestPost(CouponsActivity.this, AppConstant.SERVER_URL + URL_PATH, "", params, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());
                try {
                    if (result.getInt("errorCode") == 0) {

                        JSONArray jsonArray = result.getJSONObject("data").getJSONArray("tabCouponList");
                        // The raw array is also kept in the shared AppConstant.coupons, where
                        // other code can read it.
                        AppConstant.coupons = jsonArray;
                        initData(AppConstant.coupons);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A failed request leaves the current list as it is.
            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /**
     * 方法用于初始化数据在页面的显示
     *
     * @param jsonArray 代表服务器接口请求到的json字符数据
     */
    private void initData(JSONArray jsonArray) {
        Map<String, String> from = new HashMap<String, String>();
        from.put("uid", LocationApplication.uid);
        try {
            JSONObject couponJson;
            CouponsInfo couponsInfo;
            // A local list, built fresh for each reply and swapped in by setData, so rows from an
            // earlier load never mix with the new ones.
            List<CouponsInfo> list = new ArrayList<CouponsInfo>();
            SimpleDateFormat sd = new SimpleDateFormat("yyy-MM-dd");
            for (int i = 0; i < jsonArray.length(); i++) {
                couponsInfo = new CouponsInfo();
                couponJson = (JSONObject) jsonArray.get(i);
                // coupon_type selects the title and the field that holds the value: "0" reads
                // discount, while "1" and "2" read free_voucher; any other type leaves the title
                // and price unset.
                coupontype = couponJson.get("coupon_type").toString();
                couponsInfo.setCouponstype(coupontype);
                couponsInfo.setId(couponJson.get("id").toString());
                if (coupontype.equals("0")) {
                    couponsInfo.setTitle("折扣券");
                    couponsInfo.setPrice(couponJson.get("discount").toString());
                } else if (coupontype.equals("1")) {
                    couponsInfo.setTitle("现金券");
                    couponsInfo.setPrice(couponJson.get("free_voucher").toString());
                } else if (coupontype.equals("2")) {
                    couponsInfo.setTitle("新人券");
                    couponsInfo.setPrice(couponJson.get("free_voucher").toString());
                }
                // The start and end times are epoch milliseconds. If any row fails to parse, the
                // whole loop aborts and setData is never reached, so the previous list stays on
                // screen and is still the one a tap picks from.
                Date startDate = new Date(Long.parseLong(couponJson.get("start_time").toString()));
                Date endDate = new Date(Long.parseLong(couponJson.get("end_time").toString()));
                // The validity text joins the formatted start and end dates into one line.
                couponsInfo.setContext("有效期" + sd.format(startDate) + "至" + sd.format(endDate));

                list.add(couponsInfo);
            }
            setData(list);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 用于初始化数据在页面的展现
     *
     * @param list 代表从json字符串转化写成的数组数据
     */
    private void setData(List<CouponsInfo> list) {
        // The field is replaced before the adapter, so taps always index into the list currently
        // on screen.
        this.list = list;
        // A new adapter is built and set on every load rather than updating the old one.
        adapter = new CouponItemAdapter(this, list);
        lv_coupons.setAdapter(adapter);
    }

}
