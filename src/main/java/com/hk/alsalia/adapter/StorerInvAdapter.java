/*
 * Shows inventory entries for one storer at a time: the full list stays in mList, and only entries
 * copied into currentList by filterByCode are displayed. currentList starts empty, so nothing
 * shows until filterByCode has been called. Each row shows the storer code and its quantity run
 * through Util.toInt.
 */
package com.hk.alsalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.pojo.M3StorerInv;

import java.util.ArrayList;

public class StorerInvAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	ArrayList<M3StorerInv> mList;
	ArrayList<M3StorerInv> currentList;
	
	public StorerInvAdapter(Context context, ArrayList<M3StorerInv> dataList) {
		mInflater = LayoutInflater.from(context);
		mList = dataList;
		currentList= new ArrayList<M3StorerInv>();
	}
	
	/**
	 * Clears and rebuilds currentList on each call, so results never accumulate. Matching ignores
	 * case, so "ab1" selects entries coded "AB1". A null code matches nothing, while an entry with
	 * a null StorerCode would throw.
	 */
	public void filterByCode(String code){
		currentList.clear();
		for (M3StorerInv m : mList) {
			if (m.StorerCode.equalsIgnoreCase(code )) {
				currentList.add(m);
			}
		}
		// Redraws the bound list view from the rebuilt subset.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return currentList.size();
	}

	@Override
	public M3StorerInv getItem(int position) {
		return currentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		M3StorerInv row = getItem(position);
		TextViewHolder tv;
		if (convertView == null) {
			tv = new TextViewHolder();
			convertView = mInflater.inflate(R.layout.item_column2, null);
			tv.v1 = (TextView) convertView.findViewById(R.id.item_column1);
			tv.v2 = (TextView) convertView.findViewById(R.id.item_column2);
			convertView.setTag(tv);
		} else {
			tv = (TextViewHolder) convertView.getTag();
		}
		tv.v1.setText(row.StorerCode);
		tv.v2.setText("" + Util.toInt(row.StorerQty));
		return convertView;
	}
}
