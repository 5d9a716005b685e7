/*
 * Shows invoice records: getView reuses rows through a ViewHolder tag and fills the title, amount
 * and time through valueOf, which turns each map value into text.
 */
package com.tt.travelandxiongan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tt.travelandxiongan.R;

import java.util.List;
import java.util.Map;

/**
 * Invoice record rows of the older receipt screens: each map's "company_title", "invoice_amount"
 * and "apply_time" go to item_receipt; a missing value shows "--".
 */
public class ReceiptItemAdapter extends BaseAdapter {

    private List<Map> list;
    private Context context;

    public ReceiptItemAdapter(Context context, List<Map> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must be non-null: unlike valueOf, nothing here guards against null.
        return list.size();
    }

    @Override
    public Map getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_receipt, parent, false);
            holder.tv_receipt_title = (TextView) convertView.findViewById(R.id.tv_receipt_title);
            holder.tv_receipt_amount = (TextView) convertView.findViewById(R.id.tv_receipt_amount);
            holder.tv_receipt_time = (TextView) convertView.findViewById(R.id.tv_receipt_time);
            // The holder is stored in the row view's tag, so reused views skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Map values may be of any type and are shown through toString, so a double amount appears
        // in Java's default form, e.g. 100.0.
        Map item = getItem(position);
        holder.tv_receipt_title.setText(valueOf(item, "company_title"));
        holder.tv_receipt_amount.setText(valueOf(item, "invoice_amount"));
        holder.tv_receipt_time.setText(valueOf(item, "apply_time"));
        return convertView;
    }

    /**
     * Returns "--" for a null map, a missing or null key, or a value whose text is empty;
     * otherwise it returns the value's toString, e.g. 12.5 shows as "12.5".
     */
    private String valueOf(Map item, String key) {
        Object value = item == null ? null : item.get(key);
        return value == null || value.toString().isEmpty() ? "--" : value.toString();
    }

    class ViewHolder {
        TextView tv_receipt_title;
        TextView tv_receipt_amount;
        TextView tv_receipt_time;
    }
}
