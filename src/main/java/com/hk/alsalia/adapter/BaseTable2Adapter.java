/*
 * Binds each row of a DataTable to a two-column item layout, taking the values from the first two
 * column names passed in. Counting and row lookup come from BaseTableAdapter, and getView reuses a
 * recycled row view and its TextViewHolder tag instead of inflating again.
 */
package com.hk.alsalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;

public class BaseTable2Adapter extends BaseTableAdapter {
	String[] columns;
	
	public BaseTable2Adapter(Context context, DataTable table,String[] showcolumns) {
		super(context, table);
		this.columns= showcolumns;
		// A shorter array is only logged, not rejected; getView still reads columns[1] and would
		// throw ArrayIndexOutOfBoundsException.
		if(showcolumns.length<2){
			System.out.println("ERROR==========BaseTable3Adapter==showColumns.length<3");
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DataRow row = getItem(position);
		TextViewHolder tv;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_column2, null);
			tv = new TextViewHolder();
			tv.v1 = (TextView) convertView.findViewById(R.id.item_column1);
			tv.v2 = (TextView) convertView.findViewById(R.id.item_column2);
			convertView.setTag(tv);
		} else {
			tv = (TextViewHolder) convertView.getTag();
		}
		tv.v1.setText(row.get(columns[0]));
		tv.v2.setText(row.get(columns[1]));
		return convertView;
	}
	
}
