/*
 * Keeps a single checked button across several RadioGroup children, so they can be laid out like a
 * table. onMeasure registers each child group by id and makes this object its change listener.
 * onCheckedChanged then clears the previously checked group and forwards the event to the external
 * listener.
 */
package com.tt.travelandxiongan.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.RadioGroup;

public class TableRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    private int currId = 0;
    private int currCheckedGroupId = 0;
    private SparseArray<RadioGroup> radioGroups = new SparseArray<>(0);
    private RadioGroup.OnCheckedChangeListener listener;

    public TableRadioGroup(Context context) {
        super(context);
    }

    public TableRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This runs on every measure pass, so groups added later are registered then; groups
        // without an id get 0, 1, 2 in order.
        currId = 0;
        for (int j=0; j< this.getChildCount(); j++){

            if (getChildAt(j) instanceof RadioGroup ){
                RadioGroup group = (RadioGroup) getChildAt(j);
                if (group ==null ) return;

                if (group.getId() != NO_ID) {
                    radioGroups.put(group.getId(), group);
                } else {
                    group.setId(currId++);
                    radioGroups.put(group.getId(), group);
                }
                // The first registered group starts as the current one.
                if (radioGroups.size() == 1){
                    currCheckedGroupId = group.getId();
                }

                group.setOnCheckedChangeListener(this);
            }

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

        // clearCheck on the old group calls back with -1, and skipping that value keeps the clear
        // from recursing or replacing the current group.
        if (checkedId !=-1) {
            if (!group.equals(radioGroups.get(currCheckedGroupId))) {
                radioGroups.get(currCheckedGroupId).clearCheck();
            }
            currCheckedGroupId = group.getId();

            if (listener != null) {
                listener.onCheckedChanged(group, checkedId);
            }
        }
    }

    public OnCheckedChangeListener getListener() {
        return listener;
    }

    public void setListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

}
