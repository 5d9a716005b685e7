/*
 * Binds a list of coupon records to list rows, shaping each price by coupon type. getView reuses a
 * row through a ViewHolder kept in the view's tag, then sets the title and body text and builds a
 * SpannableString for the price. The integer part of the amount gets textSizestyle. The ¥ sign or
 * 折 suffix and the fractional part get textSizestyle3. Types "1" and "2" prefix ¥, and type "0"
 * appends 折.
 */
package com.tt.travelandxiongan.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.module.CouponsInfo;

import java.util.List;

public class CouponItemAdapter extends BaseAdapter {
    /**
     * Kept as passed in, not copied, so changes the caller makes to this list are seen by getCount
     * and getItem on their next call.
     */
    private	List<CouponsInfo> list;
    private Context context;


    public CouponItemAdapter(Context context, List<CouponsInfo> list) {
        this.list = list;
        this.context = context;

    }
    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not stay with a coupon if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            // A row is inflated only when the list view offers no recycled one. Otherwise the
            // holder saved in the tag is reused, so binding below must overwrite any text a
            // previous coupon left.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView= LayoutInflater.from(context).inflate(R.layout.item_coupon,null);
                holder.title = (TextView) convertView.findViewById(R.id.tv_takecar);
                holder.context = (TextView) convertView.findViewById(R.id.tv_takecar_time);
                holder.price = (TextView) convertView.findViewById(R.id.tv_couponprice);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // holder.context is the TextView found at tv_takecar_time, not a Context, and it
            // receives the coupon's text body.
            holder.context.setText(list.get(position).getContext());
            String price;
            price = list.get(position).getPrice();
            holder.title.setText(list.get(position).getTitle());
            // Type is compared as a string. Any value other than "1", "0" or "2" sets no price
            // text, so a recycled row keeps the previous coupon's price. A null type throws, and
            // the catch below absorbs it, leaving the price unset.
            if(list.get(position).getCouponstype().equals("1")){
                price = "¥" + price;
                // Without a '.', num is the end and the whole amount gets the large style. Example:
                // "10.50" becomes "¥10.50" with num = 3. The spans then cover "¥" [0,1), "10" [1,3)
                // and ".50" [3,6).
                int num =  price.indexOf( "." ) < 0 ? price.length() : price.indexOf( "." );
                SpannableString styledText = new SpannableString(price);
                // The ¥ sign at [0,1) gets textSizestyle3, the same smaller style as the
                // fractional part.
                styledText.setSpan(new TextAppearanceSpan(context, R.style.textSizestyle3), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置textview的样式
                holder.price.setText(styledText, TextView.BufferType.SPANNABLE);
                styledText.setSpan(new TextAppearanceSpan(context, R.style.textSizestyle), 1, num, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置textview的样式
                styledText.setSpan(new TextAppearanceSpan(context, R.style.textSizestyle3), num, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置textview的样式
                holder.price.setText(styledText, TextView.BufferType.SPANNABLE);
                holder.price.setText(styledText);
            }else if(list.get(position).getCouponstype().equals("0")){
                price = price + "折";
                // Example: "8.5" becomes "8.5折" with num = 1. "8" [0,1) gets textSizestyle and
                // ".5折" [1,4) gets textSizestyle3. Without a '.', num is the position of 折.
                int num =  price.indexOf( "." ) < 0 ? price.length() - 1 : price.indexOf( "." );
                SpannableString styledText = new SpannableString(price);
                styledText.setSpan(new TextAppearanceSpan(context, R.style.textSizestyle), 0, num, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置textview的样式
                holder.price.setText(styledText, TextView.BufferType.SPANNABLE);
                styledText.setSpan(new TextAppearanceSpan(context, R.style.textSizestyle3), num, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置textview的样式
                holder.price.setText(styledText, TextView.BufferType.SPANNABLE);
                holder.price.setText(styledText);
            }
            else if(list.get(position).getCouponstype().equals("2")){
                price = "¥" + price;
                int num =  price.indexOf( "." ) < 0 ? price.length() : price.indexOf( "." );
                SpannableString styledText = new SpannableString(price);
                styledText.setSpan(new TextAppearanceSpan(context, R.style.textSizestyle3), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置textview的样式
                holder.price.setText(styledText, TextView.BufferType.SPANNABLE);
                styledText.setSpan(new TextAppearanceSpan(context, R.style.textSizestyle), 1, num, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置textview的样式
                styledText.setSpan(new TextAppearanceSpan(context, R.style.textSizestyle3), num, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置textview的样式
                holder.price.setText(styledText, TextView.BufferType.SPANNABLE);
                holder.price.setText(styledText);
            }
        }
         catch (Exception e) {
        }
        // Any exception during binding is dropped, and the row is returned with whatever was set
        // before it.
        return convertView;
    }

    /**
     * Caches the TextViews looked up once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    private class ViewHolder {
        private TextView context;
        private String couponstype;
        private TextView price;
        private TextView title;
    }


}
