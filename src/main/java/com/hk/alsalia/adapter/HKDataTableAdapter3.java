/*
 * Shows up to three named columns of a DataTable in the three-column item layout, hiding the
 * columns that have no name. cNames stays fixed for the adapter's lifetime, so the visibility
 * chosen when a row view is first inflated is still right when that view is recycled. A null table
 * becomes an empty one, and rows is taken once in the constructor.
 */
package com.hk.alsalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataColumn;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataRowCollection;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;

public class HKDataTableAdapter3 extends  BaseAdapter {
	Context context;
	String[] cNames;
	DataTable table;
	DataColumn columns;
	DataRowCollection rows;
	public HKDataTableAdapter3(Context context,DataTable table,String[] cNames){
		this.context = context;
		this.cNames= cNames;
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
		// With no column names getView returns null before reading the row.
		if(cNames==null || cNames.length<=0) return null;
		
		DataRow row = getItem(position);
		TextViewHolder tv;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_column3, null);
			tv = new TextViewHolder();
			tv.v1 = (TextView) convertView.findViewById(R.id.item_column1);
			tv.v2 = (TextView) convertView.findViewById(R.id.item_column2);
			tv.v3 = (TextView) convertView.findViewById(R.id.item_column3);
			// For example, cNames {"A","B"} hides only the third column, and v1 and v2 then show
			// the row's A and B values; names past the third are ignored.
			if(cNames.length==1){
				tv.v2.setVisibility(View.GONE);
				tv.v3.setVisibility(View.GONE);
			}else if(cNames.length==2){
				tv.v3.setVisibility(View.GONE);
			}
			
			convertView.setTag(tv);
		} else {
			tv = (TextViewHolder) convertView.getTag();
		}
		// Each guard matches a visible column, so hidden TextViews are never written.
		if(cNames.length>=1){tv.v1.setText(row.get(cNames[0]));}
		if(cNames.length>=2){tv.v2.setText(row.get(cNames[1]));}
		if(cNames.length>=3){tv.v3.setText(row.get(cNames[2]));}
		
		return convertView;
	}
}
