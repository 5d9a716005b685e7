/*
 * Binds one bill record into a list row: initView looks up the four text views once, and onBind
 * fills them for each item.
 */
package com.tt.travelandxiongan.viewholder;

import android.view.View;
import android.widget.TextView;

import com.lance.library.custom.CustomViewHolder;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.module.BillInfo;

public class HolderBill extends CustomViewHolder<BillInfo> implements View.OnClickListener
{
    public static final int TYPE=0;

    private TextView title;
    private TextView date;
    private TextView time;
    private TextView amount;

    /**
     * Holds the last bound record, replaced on every onBind.
     */
    private BillInfo currBean;

    public HolderBill(View itemView) {
        super(itemView);

    }
    @Override
    public void initView() {

        title = (TextView) itemView.findViewById(R.id.item_bill_list_title);
        date = (TextView) itemView.findViewById(R.id.item_bill_list_day);
        time = (TextView) itemView.findViewById(R.id.item_bill_list_time);
        amount = (TextView) itemView.findViewById(R.id.item_bill_list_amount);


    }

    @Override
    public void onBind(BillInfo data) {
        currBean = data;
        title.setText(data.getTitle());
        date.setText(data.getDate());
        time.setText(data.getTime());
        // Type 0 is shown with a plus sign and any other type with a minus, so type 0 with amount
        // 12 shows "+12".
        amount.setText((data.getType()==0?"+":"-")+data.getAmount());
    }

    @Override
    public void onClick(View v) {
        switch ((v.getId())) {
           default:
                break;
        }
    }
}
