/*
 * Shows three fields of each DataRow, named by the caller's showColumns array, as plain text in
 * the three-column item_column3 layout. No value is translated or formatted, and only the first
 * three names are read, so any extra entries are ignored.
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

public class TaskFinishDetail5Adapter extends BaseTableAdapter {
	String[] columns;

	public TaskFinishDetail5Adapter(Context context, DataTable dt, String[] showColumns) {
		super(context, dt);
		this.columns = showColumns;

		// Only logs; with fewer than three names, getView still indexes columns[0] to columns[2]
		// for each row.
		if (columns.length < 3)
			System.out
					.println("ERROR==========BaseTable3Adapter==showColumns.length<3");
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
	
		DataRow row = getItem(position);
		TextViewHolder holder = null;
	
		// The holder is built once per new view and stored in its tag, so recycled views skip the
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

		// row.get is called with each configured field name and its text is shown unchanged.
		holder.v1.setText(row.get(columns[0]));
		holder.v2.setText(row.get(columns[1]));
		holder.v3.setText(row.get(columns[2]));
		return view;
	}

}
