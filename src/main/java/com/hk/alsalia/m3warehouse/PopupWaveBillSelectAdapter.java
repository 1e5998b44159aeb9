/*
 * Feeds the rows of a DataTable to a list view, showing each row as one line of text built from
 * its BillNo and, when it has one, its Remark in parentheses. The constructor swaps a null table
 * for an empty one, so getCount, getItem and getView can read the row collection without null
 * checks.
 */
package com.hk.alsalia.m3warehouse;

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

public class PopupWaveBillSelectAdapter extends BaseAdapter {
	Context context;
	DataTable table;
	DataRowCollection rows;

	public PopupWaveBillSelectAdapter(Context context, DataTable dataTable) {
		this.context = context;
		if (dataTable == null) {
			this.table = new DataTable();
		} else {
			this.table = dataTable;
		}
		// The row collection is fetched once here, and the count, item and view methods all read
		// from it.
		rows = this.table.getRows();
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
		DataRow row = getItem(position);
		TextViewHolder holder;
		// Only a freshly inflated view builds the holder and hides the second and third columns.
		// Recycled views reuse the holder stored in their tag, so those columns stay hidden.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_column3, null);
			holder = new TextViewHolder();
			holder.v1 = (TextView) convertView.findViewById(R.id.item_column1);
			holder.v2 = (TextView) convertView.findViewById(R.id.item_column2);
			holder.v3 = (TextView) convertView.findViewById(R.id.item_column3);
			holder.v2.setVisibility(View.GONE);
			holder.v3.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (TextViewHolder) convertView.getTag();

		}
		// Example: BillNo W001 with Remark urgent shows as W001(urgent). When Util.isNull reports
		// the Remark as empty, only W001 is shown.
		if (!Util.isNull(row.get("Remark"))) {
			holder.v1.setText(row.get("BillNo") + "(" + row.get("Remark")
					+ ")");
		}else {
			holder.v1.setText(row.get("BillNo"));
		}
		return convertView;
	}

}
