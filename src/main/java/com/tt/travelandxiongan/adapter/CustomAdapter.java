/*
 * Backs a RecyclerView of bills: onCreateViewHolder inflates item_bill_list into a HolderBill and
 * calls initView, and onBindViewHolder hands the BillInfo at each position to onBind. The adapter
 * owns the list, so callers page data in with addData and reset it with clearData.
 */
package com.tt.travelandxiongan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.module.BillInfo;
import com.tt.travelandxiongan.viewholder.HolderBill;

import java.util.ArrayList;
import java.util.List;

/**
 * Bill list adapter: one HolderBill row (item_bill_list) per BillInfo. addData appends a page,
 * clearData empties the list.
 */
public class CustomAdapter extends RecyclerView.Adapter<HolderBill> {

    private List<BillInfo> list = new ArrayList<>();

    @Override
    public HolderBill onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bill_list, parent, false);
        HolderBill holder = new HolderBill(view);
        // initView runs once per created holder, and a recycled holder gets only onBind again.
        holder.initView();
        return holder;
    }

    @Override
    public void onBindViewHolder(HolderBill holder, int position) {
        holder.onBind(list.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return HolderBill.TYPE;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void addData(List<BillInfo> data) {
        // A null or empty page is ignored, so it triggers no refresh.
        if (data != null && !data.isEmpty()) {
            list.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        list.clear();
        notifyDataSetChanged();
    }
}
