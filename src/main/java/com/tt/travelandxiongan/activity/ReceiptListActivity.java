/*
 * Shows the invoice record list. onCreate sets the title and back button, colours the status bar
 * and attaches a ReceiptItemAdapter to the list view. The rows are built locally from four empty
 * maps, so the list shows four rows of whatever the adapter renders for a map with no entries. No
 * request is sent.
 */
package com.tt.travelandxiongan.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.adapter.ReceiptItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiptListActivity extends BaseActivity {

    private ListView listView;
    private ReceiptItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiptlist);

        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle("开票记录");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        listView = (ListView) findViewById(R.id.lv_receipts);

        // Each element becomes one row in the adapter. All four maps are empty, so every row gets
        // the same input.
        List<Map> data = new ArrayList<>();
        data.add(new HashMap());
        data.add(new HashMap());
        data.add(new HashMap());
        data.add(new HashMap());

        adapter = new ReceiptItemAdapter(this, data);
        listView.setAdapter(adapter);
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // Only LEFT is handled, and it closes the list.
        switch (component) {
            case LEFT:
                finish();
                break;
        }
    }
}
