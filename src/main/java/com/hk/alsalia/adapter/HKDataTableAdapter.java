/*
 * Shows one named column of a DataTable as a list, building each row's TextView in code instead of
 * inflating a layout. A null table becomes an empty one, and rows is fetched once in the
 * constructor and backs count, item and getView. Recycled views are cast straight back to
 * TextView, which holds because this adapter returns only TextViews.
 */
package com.hk.alsalia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataColumn;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataRowCollection;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Util;

public class HKDataTableAdapter extends  BaseAdapter {
	Context context;
	String columnName;
	DataTable table;
	DataColumn columns;
	DataRowCollection rows;
	public HKDataTableAdapter(Context context,DataTable table,String ColumnName){
		this.context = context;
		this.columnName= ColumnName;
		if(table==null){
			this.table = new DataTable();
		}else{
			this.table = table;
		}
		columns = this.table.getColumns();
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
		TextView tv;
		if (convertView == null) {
			tv = new TextView(context);
			// A padding of 12 goes through Util.dip2px and is applied to all four sides.
			int padding = Util.dip2px(context, 12);
			tv.setPadding(padding, padding, padding, padding);
			tv.setTextAppearance(context, R.style.Large);
			// Set after the text appearance, so black overrides whatever colour the Large style
			// carries.
			tv.setTextColor(Color.BLACK);
		} else {
			tv = (TextView) convertView;
		}
		DataRow row = getItem(position);
		
		// Styling is applied only to new views and recycled ones keep it, so only the text changes
		// here.
		tv.setText(row.get(this.columnName));
		return tv;
	}
}
