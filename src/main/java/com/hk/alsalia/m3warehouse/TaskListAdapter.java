/*
 * Binds DataTable rows to five-column list items, reading column names from colums, and highlights
 * the row at currentPosition.
 */
package com.hk.alsalia.m3warehouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.BaseTableAdapter;
import com.hk.alsalia.m3adapter.TextView13Holder;

class TaskListAdapter extends BaseTableAdapter {
	/**
	 * Static, so every instance shares it; the constructor resets it to -1, which highlights no
	 * row.
	 */
	public static int currentPosition = -1;// 当前定位
	/**
	 * Needs at least seven names: indices 0 and 1 are shown directly, 2 holds a code, and 3 to 6
	 * form two count pairs.
	 */
	String[] colums;
	public TaskListAdapter(Context context, DataTable listData, String [] colums) {
		super(context,listData);
		this.colums = colums;
		this.currentPosition=-1;
	}	
	
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		DataRow dr = getItem(position);
		
		TextView13Holder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.m3_ews_task_list, null);
			holder = new TextView13Holder();
			holder.v1 = (TextView) view.findViewById(R.id.item_column1);
			holder.v2 = (TextView) view.findViewById(R.id.item_column2);
			holder.v3 = (TextView) view.findViewById(R.id.item_column3);
			holder.v4 = (TextView) view.findViewById(R.id.item_column4);
			holder.v5 = (TextView) view.findViewById(R.id.item_column5);
			view.setTag(holder);
		}else{
			holder = (TextView13Holder) view.getTag();
		}
		
		
		holder.v1.setText(dr.get(colums[0]));
		holder.v2.setText(dr.get(colums[1]));
		// "0" and "1" map to their own labels, compared case-insensitively; any other value,
		// including empty, shows the third label.
		if((dr.get(colums[2])).equalsIgnoreCase("0"))
			holder.v3.setText("爆款");
		else if((dr.get(colums[2])).equalsIgnoreCase("1"))
			holder.v3.setText("单件");
		else
			holder.v3.setText("多件");
		
		// The first number comes from colums[5] and the second from colums[3], so values 2 and 5
		// show "2/5".
		holder.v4.setText(dr.get(colums[5])+"/"+dr.get(colums[3]));
		holder.v5.setText(dr.get(colums[6])+"/"+dr.get(colums[4]));
		
		// The background is set in both branches because a recycled view keeps the background from
		// its previous row.
		if (position == currentPosition) {
			view.setBackgroundResource(R.color.list_bg_focus); 
		} else {
			view.setBackgroundResource(R.color.transparent); 
		}
		return view;

	}
}
