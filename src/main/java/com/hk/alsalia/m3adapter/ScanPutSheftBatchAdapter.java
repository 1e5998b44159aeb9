/*
 * Feeds a list view from a DataTable, one table row per list row, showing the BoxCode value and
 * the Qty value through getValueIntStr. Positions map straight onto table.rows with no reordering.
 * Row views are recycled through a TextViewHolder stored as the view tag, so the two text views
 * are looked up only when a row is first inflated.
 */
package com.hk.alsalia.m3adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.TextViewHolder;

public class ScanPutSheftBatchAdapter extends BaseAdapter{  	
	protected Context context;
	@Override
	public int getCount() {
		return table.rows.size();
	}
	@Override
	public DataRow getItem(int position) { 
		return table.rows.get(position); 
	} 
	@Override
	public long getItemId(int position) {  
		return position;
	} 
	DataTable table;
	public ScanPutSheftBatchAdapter(Context context,DataTable table) { 
		this.context = context;
		// A null table is replaced by an empty DataTable so that getCount reads zero rows instead
		// of failing.
		if(table==null){
			this.table=new DataTable();			
		}
		else {
			this.table=table;
		}
	}   
 
	public View getView(int position, View view, ViewGroup viewGroup) { 
		final DataRow m=getItem(position);
		TextViewHolder holder;

		if (view == null) {
			LayoutInflater layoutInflater=LayoutInflater.from(context);
			view=layoutInflater.inflate(R.layout.m3_i_scan21, null);
		 	holder = new TextViewHolder();
			holder.v1 = (TextView) view.findViewById(R.id.m3_i_scan21_code);//箱码
			holder.v2 = (TextView) view.findViewById(R.id.m3_i_scan21_qty);//已输数量
		 	view.setTag(holder);
		} else {
			holder = (TextViewHolder) view.getTag();
		}
 
		
		
		// The newline before and after the box code leaves a blank line above and below it in the
		// text view.
		holder.v1.setText("\n"+ m.get("BoxCode") +"\n" );
		holder.v2.setText( m.getValueIntStr("Qty") );

		
		return view;
	}
	
}
