/*
 * Lists the user's past invoice requests fetched from the server. onCreate registers the screen
 * with AppManager, colours the status bar, binds views and then posts to /mobile/getInvoice. On
 * success the callback either parses the returned list into InvoiceInfo objects and hands them to
 * an InvoiceItemAdapter on the ListView, or reveals the no-records text and image.
 */
package com.tt.travelandxiongan.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.AppManager;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.adapter.InvoiceItemAdapter;
import com.tt.travelandxiongan.module.InvoiceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InvoicerecordsActivity extends BaseActivity {
    private ImageView iv_invoicer;
    private ListView lv_invoicerecordes;
    private InvoiceItemAdapter invoiceItemAdapter;
    /**
     * Starts empty and is replaced, not appended to, when a response is parsed; the adapter only
     * ever receives the replaced list.
     */
    List<InvoiceInfo> invoiceList = new ArrayList<>();
    private TextView tv_invoicerecordsdate;
    private TextView tv_iteminvoicetype;
    private TextView tv_iteminvoicetaitouitem;
    private TextView tv_iteminvoicenoitem;
    private TextView tv_iteminvoiceshoujianrenitem;
    private TextView tv_iteminvoicedianhuaitem;
    private TextView tv_iteminvoiceemailitem;
    private TextView tv_iteminvoiceamountitem;
    private TextView tv_nojilu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoicerecords);
        AppManager.getAppManager().addActivity(this);
        // The status bar colour can only be set from Lollipop on. The translucent flag is cleared
        // and the system-bar background flag added because setStatusBarColor has no effect without
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle(getResources().getString(R.string.invoicerecords));
        initView();

        // The request is sent after initView so the callbacks find tv_nojilu, iv_invoicer and
        // lv_invoicerecordes already bound.
        getInvoice();
    }

    private void initView() {
        tv_nojilu = (TextView) findViewById(R.id.tv_nojilu);
        iv_invoicer = (ImageView) findViewById(R.id.iv_invoicer);
        lv_invoicerecordes = (ListView) findViewById(R.id.lv_invoicerecordes);
        tv_iteminvoicetype = (TextView) findViewById(R.id.tv_iteminvoicetype);
        tv_invoicerecordsdate = (TextView) findViewById(R.id.tv_invoicerecordsdate);
        tv_iteminvoicetaitouitem = (TextView) findViewById(R.id.tv_iteminvoicetaitouitem);
        tv_iteminvoicenoitem = (TextView) findViewById(R.id.tv_iteminvoicenoitem);
        tv_iteminvoiceshoujianrenitem = (TextView) findViewById(R.id.tv_iteminvoiceshoujianrenitem);
        tv_iteminvoicedianhuaitem = (TextView) findViewById(R.id.tv_iteminvoicedianhuaitem);
        tv_iteminvoiceemailitem = (TextView) findViewById(R.id.tv_iteminvoiceemailitem);
        tv_iteminvoiceamountitem = (TextView) findViewById(R.id.tv_iteminvoiceamountitem);
    }

    /**
     * Builds a new adapter on each call rather than updating an existing one, so the ListView
     * shows exactly the list passed in.
     */
    private void initAdapter(List<InvoiceInfo> invoices) {
        this.invoiceItemAdapter = new InvoiceItemAdapter(this, invoices);
        lv_invoicerecordes.setAdapter(invoiceItemAdapter);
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

    private void getInvoice() {
        String url = AppConstant.SERVER_URL + "/mobile/getInvoice";
        // Sent with no parameters; the tag "getInvoices" is passed through to VolleyRequestUtil
        // unchanged.
        final Map<String, String> params = new HashMap<>();

        VolleyRequestUtil.RequestPost(InvoicerecordsActivity.this, url, "getInvoices", params, new VolleyListenerInterface(InvoicerecordsActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // A non-zero errorCode falls through silently, so neither the list nor the
                    // empty-state views change.
                    if (result.getInt("errorCode") == 0) {
                        Log.d("getInvoice",result.toString());
                        String strInvoices = result.getJSONObject("data").get("tabInvoiceList").toString();
                        // An empty result is detected by comparing the serialized array text with
                        // "[]", so only a literally empty JSON array shows the empty-state text
                        // and image. Any other content is parsed by Gson into an ArrayList of
                        // InvoiceInfo through the TypeToken.
                        if (!"[]".equals(strInvoices)) {
                            invoiceList = new Gson().fromJson(strInvoices, new TypeToken<ArrayList<InvoiceInfo>>() {
                            }.getType());
                            initAdapter(invoiceList);
                        } else {
                            tv_nojilu.setVisibility(View.VISIBLE);
                            iv_invoicer.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // A missing "data" or "tabInvoiceList" key, or a Gson parse failure, ends here
                    // and leaves the screen blank.
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network errors are only logged; the user sees no message.
                Log.e("onErrorResponse", error.toString());
            }
        });
    }
}
