/*
 * Keeps one checked index over the reason list. Each row's click listener flips that index and
 * redraws the whole list, which also clears the previous row's checkbox. Callers load the list
 * with setData and read the choice with getChecked.
 */
package com.tt.travelandxiongan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tt.travelandxiongan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cancel reasons ({"number", "content"} maps) as a single-choice list: tapping a row checks it
 * (and unchecks the previous one), tapping the checked row unchecks it. getChecked gives the
 * checked map, or null when none is checked.
 */
public class ReasonItemAdapter extends BaseAdapter {

    private List<Map> list = new ArrayList<>();
    private int checkedPosition = -1;

    public void setData(List<Map> data) {
        // A null list becomes an empty one, so getCount and getChecked stay usable. The index is
        // reset because an index from the old list would point at an unrelated reason in the new
        // one.
        list = data == null ? new ArrayList<Map>() : data;
        checkedPosition = -1;
        notifyDataSetChanged();
    }

    public Map getChecked() {
        // -1 means nothing is checked; the upper bound keeps a list that shrank behind the
        // adapter's back from throwing.
        if (checkedPosition >= 0 && checkedPosition < list.size()) {
            return list.get(checkedPosition);
        }
        return null;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reason, parent, false);
            holder.tv_reason_content = (TextView) convertView.findViewById(R.id.tv_reason_content);
            holder.cb_reason = (CheckBox) convertView.findViewById(R.id.cb_reason);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Object content = getItem(position).get("content");
        holder.tv_reason_content.setText(content == null ? "" : content.toString());
        holder.cb_reason.setChecked(position == checkedPosition);
        // The listener is recreated on every bind, so a recycled row reports its current position,
        // not the one it was built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the choice: with row 2 checked, tapping row 2 gives -1 and tapping row 4
                // gives 4.
                checkedPosition = checkedPosition == position ? -1 : position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_reason_content;
        CheckBox cb_reason;
    }
}
