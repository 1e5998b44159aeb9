/*
 * Shows weighing records in the three-column item_column3 layout, one DataRow per row: RowNumber
 * and BoxCount as stored, and Weight passed to Arith.round with 2 and shown as the string form of
 * the result.
 */
package com.hk.alsalia.m3adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.BaseTableAdapter;
import com.hk.alsalia.adapter.TextViewHolder;
import com.hk.alsalia.comm.Arith;

/**
 * 获取称重信息明细
 * 
 */
public class WeightAdapter extends BaseTableAdapter {

	/**
	 * Field names are fixed in getView, so only a DataTable is needed and no column list is taken.
	 */
	public WeightAdapter(Context context, DataTable dt) {
		super(context, dt);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
	
		DataRow row = getItem(position);
		TextViewHolder holder = null;
	
		// A new view gets its holder stored in the tag; a recycled view reuses it, skipping the
		// findViewById lookups.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_column3, null);
			holder = new TextViewHolder();
			holder.v1 = (TextView) view.findViewById(R.id.item_column1);
			holder.v2 = (TextView) view.findViewById(R.id.item_column2);
			holder.v3 = (TextView) view.findViewById(R.id.item_column3);
			view.setTag(holder);
		} else
			holder = (TextViewHolder) view.getTag();

		holder.v1.setText(row.get("RowNumber"));
		holder.v2.setText(row.get("BoxCount"));
		// toString is called on what Arith.round returns, so the displayed text is the string form
		// of that result.
		holder.v3.setText(Arith.round(row.get("Weight"), 2).toString());
		return view;
	}

}
