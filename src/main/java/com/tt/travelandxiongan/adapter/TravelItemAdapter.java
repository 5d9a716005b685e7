/*
 * Binds trip orders to list rows. Each row shows a status label mapped from the integer order
 * status, the show time formatted as month, day, hour and minute, and the start and end points.
 * Rows are reused through a ViewHolder kept in the view tag. Any exception during binding is
 * dropped silently, so a row can come back partly filled.
 */
package com.tt.travelandxiongan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.module.OrderInfo;

import java.text.SimpleDateFormat;
import java.util.List;

public class TravelItemAdapter extends BaseAdapter {

    private List<OrderInfo> list;
    private Context context;

    public TravelItemAdapter(Context context, List<OrderInfo> list) {
        this.list = list;
        this.context = context;
        // Runs during construction, before any list view can have registered as an observer, so it
        // notifies no one.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public OrderInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an order when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_travel, null);
                holder.tv_order_state = (TextView) convertView
                        .findViewById(R.id.tv_order_state);
                holder.tv_order_time = (TextView) convertView
                        .findViewById(R.id.tv_order_time);
                holder.tv_startAddr = (TextView) convertView
                        .findViewById(R.id.tv_startAddr);
                holder.tv_endAddr = (TextView) convertView
                        .findViewById(R.id.tv_endAddr);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 行程状态，1待接单，2已接单，3行程中，4未支付，5已取消，6已完成,7预约失败，9待评价
            OrderInfo item = getItem(position);
            int status = item.getOrder_status();
            // Status 8, or any value outside 1–7 and 9, sets no label, so a recycled row keeps the
            // previous order's status text.
            if (status == 1) {
                holder.tv_order_state.setText("派单中");
            } else if (status == 2) {
                holder.tv_order_state.setText("已接单");
            } else if (status == 3) {
                holder.tv_order_state.setText("行程中");
            } else if (status == 4) {
                holder.tv_order_state.setText("未支付");
            } else if (status == 5) {
                holder.tv_order_state.setText("已取消");
            } else if (status == 6) {
                holder.tv_order_state.setText("已完成");
            } else if (status == 7) {
                holder.tv_order_state.setText("预约失败");
            } else if (status == 9) {
                holder.tv_order_state.setText("待评价");
            }
            // show_time is parsed with Long.valueOf as epoch milliseconds and passed as a Number,
            // which SimpleDateFormat.format accepts. A non-numeric value throws before the start
            // and end points are set.
            SimpleDateFormat sf = new SimpleDateFormat("MM月dd日 HH:mm");
            holder.tv_order_time.setText(sf.format(Long.valueOf(item.getShow_time())));
            holder.tv_startAddr.setText(item.getStart_poinit());
            holder.tv_endAddr.setText(item.getEnd_point());
        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * Holds the four TextViews found once per inflated row, reused on every later bind of that
     * row.
     */
    private class ViewHolder {
        private TextView tv_order_state;
        private TextView tv_order_time;
        private TextView tv_startAddr;
        private TextView tv_endAddr;

    }
}
