/*
 * Adapts a DataTable's rows to two-column list items, using an empty table in place of null so
 * that getCount returns 0. Each row shows BillNo, with Remark in parentheses when isNull says it
 * is present, and PersonnelName cut to 12 characters plus "..." when longer. The row position
 * doubles as the item ID.
 */
package com.hk.alsalia.m4out;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataRowCollection;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.TextViewHolder;
import com.hk.alsalia.comm.Util;

public class PopupWaveBillToReviewSelectAdapter extends BaseAdapter {

	Context context;
	DataTable table;
	DataRowCollection rows;

	public PopupWaveBillToReviewSelectAdapter(Context context, DataTable table) {
		this.context = context;
		if (table == null) {
			this.table = new DataTable();
		} else {
			this.table = table;
		}
		this.rows = this.table.getRows();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public DataRow getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DataRow item = getItem(position);

		TextViewHolder holder;
		// A view is inflated only when none is recycled; its two TextViews are kept in a
		// TextViewHolder tag for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_column4, null);
			holder = new TextViewHolder();
			holder.v1 = (TextView) convertView.findViewById(R.id.item_column1);
			holder.v2 = (TextView) convertView.findViewById(R.id.item_column2);
			convertView.setTag(holder);
		} else {
			holder = (TextViewHolder) convertView.getTag();
		}
		if (!Util.isNull(item.get("Remark"))) {
			holder.v1.setText(item.get("BillNo") + "(" + item.get("Remark")+")");
		} else {
			holder.v1.setText(item.get("BillNo"));
		}
		// A 15-character name shows its first 12 characters followed by "...", while a name of
		// exactly 12 stays whole.
		String name = item.get("PersonnelName").length() > 12 ? item
				.get("PersonnelName").substring(0, 12) + "..." : item
				.get("PersonnelName");
		holder.v2.setText(name);

		return convertView;
	}
}
