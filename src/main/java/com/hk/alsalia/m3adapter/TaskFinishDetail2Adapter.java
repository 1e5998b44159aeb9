/*
 * Shows piecework detail rows in a seven-column layout, reading fixed field names rather than a
 * caller-supplied column list. The personnel ID is shown as a cached personnel name, FinishedQty
 * is converted by Util.toInt before display, and BegDate and EndDate go through
 * Util.timeFormatStr2NoSecond. The other three fields are shown exactly as stored.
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
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.IDNameCacheDao;

/**
 * 计件明细
 * 
 */
public class TaskFinishDetail2Adapter extends BaseTableAdapter {
	/**
	 * Created once per adapter and used on each getView to turn PersonnelID into a display name.
	 */
	IDNameCacheDao pcm;

	public TaskFinishDetail2Adapter(Context context, DataTable dt) {
		super(context, dt);
		pcm = new IDNameCacheDao(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
	
		DataRow row = getItem(position);
		TextViewHolder holder = null;

		// Inflate and look up the seven views only for a new row; recycled rows reuse the holder
		// kept in their tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.m3_i_task_finish_7, null);
			holder = new TextViewHolder();
			holder.v1 = (TextView) view.findViewById(R.id.item_column1);
			holder.v2 = (TextView) view.findViewById(R.id.item_column2);
			holder.v3 = (TextView) view.findViewById(R.id.item_column3);
			holder.v4 = (TextView) view.findViewById(R.id.item_column4);
			holder.v5 = (TextView) view.findViewById(R.id.item_column5);
			holder.v6 = (TextView) view.findViewById(R.id.item_column6);
			holder.v7 = (TextView) view.findViewById(R.id.item_column7);
			view.setTag(holder);
		} else
			holder = (TextViewHolder) view.getTag();

		holder.v1.setText(pcm.getPersonnelName(row.get("PersonnelID")));
		// Concatenating with "" turns the int from Util.toInt into text, because setText with an
		// int argument would be read as a string resource ID.
		holder.v2.setText(""+(Util.toInt(row.get("FinishedQty"))));
		// Views are filled out of order (v5 to v7 before v3 and v4); each setText targets its own
		// view, so the order has no effect.
		holder.v5.setText(row.get("ExchangeObject"));		
		holder.v6.setText(row.get("SourceBillNo"));		
		holder.v7.setText(row.get("SourceBillTypeID"));		
		holder.v3.setText(Util.timeFormatStr2NoSecond(row.get("BegDate")));
		holder.v4.setText(Util.timeFormatStr2NoSecond(row.get("EndDate")));

		return view;
	}
}
