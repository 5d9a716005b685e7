/*
 * Binds invoice records to list rows, reusing each row through a ViewHolder stored in the view's
 * tag. For every row it hides the taxpayer-number line for type_flg "1" records whose number is
 * empty. It switches the type label, address label and address value between email and postal by
 * invoice_type_flg, and titles the row by billing_type. It also formats apply_time as a date and
 * prints the amount with a ¥ prefix and two decimals. A null field or unparsable number is caught
 * and printed, leaving the rest of that row unbound.
 */
package com.tt.travelandxiongan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.module.InvoiceInfo;
import com.zhy.autolayout.AutoRelativeLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InvoiceItemAdapter extends BaseAdapter {
	private List<InvoiceInfo> list;
	private Context context;
	/**
	 * "#.00" always prints two decimals but no leading zero: 12.5 gives "12.50", 0.5 gives ".50".
	 * One instance is shared by all rows.
	 */
	DecimalFormat df = new DecimalFormat("#.00");
	public InvoiceItemAdapter(Context context, List<InvoiceInfo> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public InvoiceInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
            if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_invoicerecords, null);
				holder.rl_nashuirenshibie = (AutoRelativeLayout) convertView
						.findViewById(R.id.rl_nashuirenshibie);//纳税人识别号
                holder.tv_iteminvoiceemail = (TextView) convertView
                        .findViewById(R.id.tv_iteminvoiceemail);//收件人地址邮箱地址
                holder.tv_iteminvoicetype = (TextView) convertView
                        .findViewById(R.id.tv_iteminvoicetype);//发票种类
                holder.tv_invoicerecordsdate = (TextView) convertView
                        .findViewById(R.id.tv_invoicerecordsdate);
				holder.tv_iteminvoicetaitouitem = (TextView) convertView
						.findViewById(R.id.tv_iteminvoicetaitouitem);
				holder.tv_iteminvoicenoitem = (TextView) convertView
						.findViewById(R.id.tv_iteminvoicenoitem);
				holder.tv_iteminvoiceshoujianrenitem = (TextView) convertView
						.findViewById(R.id.tv_iteminvoiceshoujianrenitem);
				holder.tv_iteminvoicedianhuaitem = (TextView) convertView
						.findViewById(R.id.tv_iteminvoicedianhuaitem);
                holder.tv_iteminvoiceemailitem = (TextView) convertView
                    .findViewById(R.id.tv_iteminvoiceemailitem);//邮寄地址
				holder.tv_iteminvoiceamountitem = (TextView) convertView
						.findViewById(R.id.tv_iteminvoiceamountitem);
				holder.tv_iteminvoicetitle = (TextView) convertView
						.findViewById(R.id.tv_iteminvoicetitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reset to VISIBLE first because a recycled row may have been hidden for an earlier
			// item. Only type_flg "1" with an empty taxpayer number hides it again.
			holder.rl_nashuirenshibie.setVisibility(View.VISIBLE);
			if(getItem(position).getType_flg().toString().equals("1")){
			    if (getItem(position).getTaxpayer_number().toString().equals("")){
                    holder.rl_nashuirenshibie.setVisibility(View.GONE);
                }
            }
            // Any value other than "0", including unknown ones, takes the paper branch with the
            // postal-address label and mail_address.
            if(getItem(position).getInvoice_type_flg().toString().equals("0")){//如果是电子发票就显示邮箱地址
                holder.tv_iteminvoicetype.setText(context.getResources().getString(R.string.receipt_elect));
                holder.tv_iteminvoiceemail.setText(context.getResources().getString(R.string.email_address));
                holder.tv_iteminvoiceemailitem.setText(getItem(position).getEmail_address());//邮寄邮箱地址
            }else {
                holder.tv_iteminvoicetype.setText(context.getResources().getString(R.string.receipt_paper));
                holder.tv_iteminvoiceemail.setText(context.getResources().getString(R.string.shoujiandizhi));
                holder.tv_iteminvoiceemailitem.setText(getItem(position).getMail_address());//邮寄邮箱地址
            }
            // A billing_type other than "0" or "1" leaves the title untouched, so a recycled row
            // keeps the previous item's title.
            if (getItem(position).getBilling_type().equals("0")){
                holder.tv_iteminvoicetitle.setText("专车发票");
            }else if (getItem(position).getBilling_type().equals("1")){
                holder.tv_iteminvoicetitle.setText("充值发票");
            }
			// With "yyy", SimpleDateFormat prints the full year, just as "yyyy" would. The
			// formatter is created per call in the device's default time zone.
			SimpleDateFormat sd = new SimpleDateFormat("yyy-MM-dd");
			// apply_time is read as epoch milliseconds. A non-numeric value throws
			// NumberFormatException, which the catch prints, and the title, taxpayer, addressee,
			// phone and amount fields then stay unset for this row.
			holder.tv_invoicerecordsdate
					.setText(sd.format(new Date(Long.parseLong(getItem(
							position).getApply_time().toString()))));
			holder.tv_iteminvoicetaitouitem.setText(getItem(position)
					.getTitle());
			holder.tv_iteminvoicenoitem.setText(getItem(position)
					.getTaxpayer_number());
			holder.tv_iteminvoiceshoujianrenitem.setText(getItem(position)
					.getAddressee());
			holder.tv_iteminvoicedianhuaitem.setText(getItem(position)
					.getContact_phone());
			// Example: invoice_amount "100" shows as "¥100.00". The amount must parse as a double,
			// or this row's amount stays unset.
			holder.tv_iteminvoiceamountitem.setText(
					"¥" + df.format(Double.parseDouble(getItem(position).getInvoice_amount().toString())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches the views found once per inflated row so that recycled rows are rebound without
	 * repeated findViewById calls.
	 */
	private class ViewHolder {
		private TextView tv_invoicerecordsdate;
		private TextView tv_iteminvoicetaitouitem;
		private TextView tv_iteminvoicenoitem;
		private TextView tv_iteminvoiceshoujianrenitem;
		private TextView tv_iteminvoicedianhuaitem;
        private TextView tv_iteminvoiceemailitem;
		private TextView tv_iteminvoiceamountitem;
		private TextView tv_iteminvoicetitle;
		private AutoRelativeLayout rl_nashuirenshibie;
		private TextView tv_iteminvoicetype,tv_iteminvoiceemail;
	}
}
