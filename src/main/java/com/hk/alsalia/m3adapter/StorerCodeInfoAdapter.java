/*
 * Displays DataTable rows by writing each value named in the column array into the matching child
 * of the storerinfo_item LinearLayout, in order. BaseTableAdapter provides the context and
 * getItem. The child text views are cached once per inflated view in TextView13Holder.textViewArr
 * and reused on later binds.
 */
package com.hk.alsalia.m3adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.BaseTableAdapter;

public class StorerCodeInfoAdapter extends BaseTableAdapter {


	public StorerCodeInfoAdapter(Context context,DataTable table, String[] columns) {	 
		super(context,table); 
		// The column array decides both which DataRow values are shown and how many children of
		// the row layout are filled.
		this.colums=columns;
	}

	String[] colums;

	/**
	 * Holds the container of the most recently inflated row. It is read only while that row's
	 * children are being cached.
	 */
	LinearLayout list_item;

	public View getView(int position, View view, ViewGroup viewGroup) { 
		final DataRow m=getItem(position);
		TextView13Holder holder;

		if (view == null) {
			LayoutInflater layoutInflater=LayoutInflater.from(context);
			view=layoutInflater.inflate(R.layout.m3_storercode_item, null);

			list_item = (LinearLayout) view.findViewById(R.id.storerinfo_item);

			holder = new TextView13Holder();
			// At most 40 children are cached: with 45 columns only the first 40 are bound, and
			// with 3 columns only children 0 to 2 are.
			int count = colums.length<=40?colums.length: 40;//大于40个也取40
			for (int i = 0; i < count; i++) {
				holder.textViewArr[i] = (TextView) list_item.getChildAt(i);
			}
			view.setTag(holder);
		} else {
			holder = (TextView13Holder) view.getTag();
		}


		// The same 40 cap as during caching, so binding never reads a slot that was not filled.
		for (int i = 0; i < Math.min(colums.length, 40); i++) {
			TextView textView = holder.textViewArr[i];
			textView.setText(m.get(colums[i]));
			// Only slots up to colums.length (at most 40) are made visible. Later children keep whatever
			// visibility they had.
			textView.setVisibility(View.VISIBLE);

		}


		return view;
	}

}
