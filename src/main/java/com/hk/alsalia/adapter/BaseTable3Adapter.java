/*
 * Binds each DataTable row to a three-column item layout, reading the values named by the first
 * three entries of the given column array. Counting and row lookup are inherited from
 * BaseTableAdapter, and recycled views keep their TextViewHolder in the view tag, so the three
 * lookups run only when a row is first inflated.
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

public class BaseTable3Adapter extends BaseTableAdapter {
	String[] columns;
	
	public BaseTable3Adapter(Context context, DataTable table,String[] showcolumns) {
		super(context, table);
		this.columns= showcolumns;
		// Fewer than three names is only logged; getView would then fail on the missing index.
		if(showcolumns.length<3){
			System.out.println("ERROR==========BaseTable3Adapter==showColumns.length<3");
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DataRow row = getItem(position);
		TextViewHolder tv;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_column3, null);
			tv = new TextViewHolder();
			tv.v1 = (TextView) convertView.findViewById(R.id.item_column1);
			tv.v2 = (TextView) convertView.findViewById(R.id.item_column2);
			tv.v3 = (TextView) convertView.findViewById(R.id.item_column3);
			convertView.setTag(tv);
		} else {
			tv = (TextViewHolder) convertView.getTag();
		}
		tv.v1.setText(row.get(columns[0]));
		tv.v2.setText(row.get(columns[1]));
		tv.v3.setText(row.get(columns[2]));
		return convertView;
	}

}
