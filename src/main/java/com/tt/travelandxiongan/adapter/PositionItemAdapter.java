/*
 * Lists map search suggestions: getView reuses rows through a ViewHolder tag and colours the dot
 * from the type fixed at construction. It shows the suggestion key as the name and the city
 * followed by the district as the address. getCount treats a null list as empty.
 */
package com.tt.travelandxiongan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.tt.travelandxiongan.R;

import java.util.List;

/**
 * Binds place suggestions (the key, then city and district) to item_position. type 0 is a start
 * point (green dot); the other types (end point, home, company) get an orange dot.
 */
public class PositionItemAdapter extends BaseAdapter {

    private List<SuggestionResult.SuggestionInfo> list;
    private Context context;
    private int type;

    public PositionItemAdapter(Context context, List<SuggestionResult.SuggestionInfo> list, int type) {
        this.list = list;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public SuggestionResult.SuggestionInfo getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_position, parent, false);
            holder.tv_position_dot = (TextView) convertView.findViewById(R.id.tv_position_dot);
            holder.tv_position_name = (TextView) convertView.findViewById(R.id.tv_position_name);
            holder.tv_position_addr = (TextView) convertView.findViewById(R.id.tv_position_addr);
            // The holder is stored in the row view's tag, so reused views skip the three
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SuggestionResult.SuggestionInfo item = getItem(position);
        // The colour depends only on the adapter's type, so every row in one list shares it.
        holder.tv_position_dot.setTextColor(type == 0 ? Color.parseColor("#4CAF50") : Color.parseColor("#FF8800"));
        holder.tv_position_name.setText(item.key == null ? "" : item.key);
        // A missing part becomes an empty string, so a suggestion without a district shows just
        // the city. The two parts are joined with no separator, e.g. "天津市" plus "和平区" gives
        // "天津市和平区".
        String district = item.district == null ? "" : item.district;
        String city = item.city == null ? "" : item.city;
        holder.tv_position_addr.setText(city + district);
        return convertView;
    }

    class ViewHolder {
        TextView tv_position_dot;
        TextView tv_position_name;
        TextView tv_position_addr;
    }
}
