/*
 * Shows a predicted waiting time in whole minutes next to an info text, with its children inflated
 * from a layout in the constructor. setTime and setCurrentaddresstext only update those inflated
 * views, so they depend on initViews having run.
 */
package com.tt.travelandxiongan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tt.travelandxiongan.R;

//动态标识
public class DynamicHintView extends LinearLayout
{
    private TextView tvPredictTime;
    private TextView tvInfo;
    private TextView tvUnit;
    private View llTime;
    private View line;

    public DynamicHintView(Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context)
    {
        this.setOrientation(HORIZONTAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children here, so the findViewById
        // calls below search them.
        inflater.inflate(R.layout.dynamic_hint_view, this);
        llTime = findViewById(R.id.ll_waittime);
        line = findViewById(R.id.ll_line);
        tvPredictTime = (TextView) findViewById(R.id.tv_predict_time);
        tvInfo = (TextView) findViewById(R.id.tv_info);
        tvUnit = (TextView) findViewById(R.id.tv_predict_time_unit);
    }

    /**
     * Takes seconds: a negative value shows "--", anything under 60 shows "1", otherwise integer
     * division applies, so 125 gives "2"; the unit label is set in every case.
     */
    public void setTime(int time)
    {
        if(time<0){
            llTime.setVisibility(VISIBLE);
            line.setVisibility(VISIBLE);
            tvPredictTime.setText("--");
        }else {
            llTime.setVisibility(VISIBLE);
            line.setVisibility(VISIBLE);
            if (time<60){
                tvPredictTime.setText("1");
            }
            else {
                tvPredictTime.setText(String.valueOf(time/60));
            }

        }
        tvUnit.setText("分钟");
    }

    public void setCurrentaddresstext(String currentaddresstext)
    {
        // Null and empty input both clear the text.
        if(currentaddresstext==null||currentaddresstext.equals("")){
            tvInfo.setText("");
        }else
            tvInfo.setText(currentaddresstext);
    }
}
