/*
 * Fills message rows: getView inflates item_message once per row view and caches its three
 * TextViews in a ViewHolder stored as the view's tag. On every call it then writes the title and
 * the content (a null shows as empty) and passes the creation time through formatTime.
 */
package com.tt.travelandxiongan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.module.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Binds MessageInfo rows (title, time, content) to item_message.
 */
public class MessageItemAdapter extends BaseAdapter {

    private List<MessageInfo> list;
    private Context context;

    public MessageItemAdapter(Context context, List<MessageInfo> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MessageInfo getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
            holder.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
            holder.tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_time);
            holder.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);
            // With the holder stored in the tag, reused rows skip findViewById, and the else
            // branch reads the holder back.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageInfo item = getItem(position);
        holder.tv_message_title.setText(item.getTitle() == null ? "" : item.getTitle());
        holder.tv_message_content.setText(item.getContent() == null ? "" : item.getContent());
        holder.tv_message_time.setText(formatTime(item.getCreate_time()));
        return convertView;
    }

    /**
     * 发送时间：毫秒时间戳显示为"yyyy-MM-dd HH:mm"，其他内容原样显示
     */
    private String formatTime(Object time) {
        if (time == null) {
            return "";
        }
        String text = time.toString();
        try {
            // A Number is used as is. Anything else must parse as a whole long, so "1500000000000"
            // is formatted, while "12.5" or "abc" throws and is returned unchanged.
            long millis = time instanceof Number ? ((Number) time).longValue() : Long.parseLong(text);
            // A new formatter is built per call and uses the device's default locale and time
            // zone, so the same millis can show a different clock time on a device in another
            // zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
        } catch (NumberFormatException e) {
            return text;
        }
    }

    class ViewHolder {
        TextView tv_message_title;
        TextView tv_message_time;
        TextView tv_message_content;
    }
}
