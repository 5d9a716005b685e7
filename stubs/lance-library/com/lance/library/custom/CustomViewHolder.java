// Stand-in for com.lance.library.custom.CustomViewHolder (lance library): a RecyclerView view holder that
// finds its views in initView(), called from the constructor, and shows an item in onBind(T).
package com.lance.library.custom;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class CustomViewHolder<T> extends RecyclerView.ViewHolder {

    public CustomViewHolder(View itemView) {
        super(itemView);
        initView();
    }

    /** Finds the row's views in itemView; called once, from the constructor. */
    public abstract void initView();

    /** Shows one item in the row. */
    public abstract void onBind(T data);
}
