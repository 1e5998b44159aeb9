/*
 * Binds each DataRow of a DataTable to a thirteen-column list row, where the caller's colums array
 * names the row field feeding each TextView in order. The first field goes through the ID/name
 * cache as a Stock entry and the third through SysStateDao under "ProjectType", so these columns
 * show names, not stored codes. Seven fields go through Util.numericStringFormat2Digits2 and one
 * through Util.timeFormatStr2Short. The static currentPosition picks the highlighted row; every
 * new adapter resets it to -1, so no row is highlighted until a caller sets it.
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
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.IDNameCacheDao;
import com.hk.alsalia.db.SysStateDao;
import com.hk.alsalia.pojo.IDNameCache;

public class TaskFinishAdapter extends BaseTableAdapter {
	/**
	 * Static, so it is shared by all instances and read on each getView; a caller changing the
	 * selection must set it and then refresh the list.
	 */
	public static int currentPosition = -1;
	String[] colums;
	SysStateDao ssm;
	IDNameCacheDao incm;


	public TaskFinishAdapter(Context context, DataTable dt, String[] colums) {
		super(context, dt);
		this.colums = colums;
		currentPosition = -1;

		// This check only logs and does not stop construction, while getView reads colums[0]
		// through colums[12] for every row.
		if (colums.length < 13)
			System.out
					.println("ERROR==========TaskListAdapter==showColumns.length<13");

		ssm = new SysStateDao(context);		
		incm = new IDNameCacheDao(context);

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DataRow row = (DataRow) getItem(position);
		TextView13Holder holder;
		// A recycled row already carries its holder in the tag, so the thirteen findViewById
		// lookups run only when a row view is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.m3_i_task_finish, null);
			holder = new TextView13Holder();
			holder.v1 = (TextView) convertView.findViewById(R.id.item_column1);
			holder.v2 = (TextView) convertView.findViewById(R.id.item_column2);
			holder.v3 = (TextView) convertView.findViewById(R.id.item_column3);
			holder.v4 = (TextView) convertView.findViewById(R.id.item_column4);
			holder.v5 = (TextView) convertView.findViewById(R.id.item_column5);
			holder.v6 = (TextView) convertView.findViewById(R.id.item_column6);
			
			holder.v7 = (TextView) convertView.findViewById(R.id.item_column7);
			holder.v8 = (TextView) convertView.findViewById(R.id.item_column8);
			holder.v9 = (TextView) convertView.findViewById(R.id.item_column9);
			holder.v10 = (TextView) convertView.findViewById(R.id.item_column10);
			holder.v11 = (TextView) convertView.findViewById(R.id.item_column11);
			holder.v12 = (TextView) convertView.findViewById(R.id.item_column12);
			holder.v13 = (TextView) convertView.findViewById(R.id.item_column13);

			convertView.setTag(holder);
		} else {
			holder = (TextView13Holder) convertView.getTag();
		}

		// colums[0] holds a stock ID, shown as the cached name of that stock.
		holder.v1.setText(incm.getName(IDNameCache.CacheType.Stock.name(), row.get(colums[0])));	
		holder.v2.setText(row.get(colums[1]));	
		holder.v3.setText(ssm.getName("ProjectType", row.get(colums[2])));		
		holder.v4.setText(Util.numericStringFormat2Digits2(row.get(colums[3])));		
		holder.v5.setText(Util.timeFormatStr2Short(row.get(colums[4])));
		holder.v6.setText(row.get(colums[5]));
		holder.v7.setText(row.get(colums[6]));
		holder.v8.setText(Util.numericStringFormat2Digits2(row.get(colums[7])));
		holder.v9.setText(Util.numericStringFormat2Digits2(row.get(colums[8])));
		holder.v10.setText(Util.numericStringFormat2Digits2(row.get(colums[9])));		
		holder.v11.setText(Util.numericStringFormat2Digits2(row.get(colums[10])));		
		holder.v12.setText(Util.numericStringFormat2Digits2(row.get(colums[11])));	
		holder.v13.setText(Util.numericStringFormat2Digits2(row.get(colums[12])));		

		// Both branches set a background, because a recycled view may still carry the highlight
		// from the row it showed before.
		if (position == currentPosition)
			convertView.setBackgroundResource(R.color.list_bg_focus);
		else
			convertView.setBackgroundResource(R.color.transparent);

		return convertView;

	}


}
