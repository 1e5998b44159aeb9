/*
 * Shows two values of each DataTable row, a storer code and a quantity, taken by the first two
 * names in the column array. The inflater is created once in the constructor and reused for each
 * new row view. Each bind also appends the first column's value to the static mDataRow list, which
 * all instances share.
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

import java.util.ArrayList;
import java.util.List;

public class StorerCodeQtyInfoAdapter extends BaseTableAdapter{

	String[] colums;
	LayoutInflater inflater ;

	public StorerCodeQtyInfoAdapter(Context context,DataTable table,String[] columns) {
		super(context, table);
		this.colums=columns; 
		inflater = LayoutInflater.from(context); 
	}


	@Override
	public View getView(int position, View view, ViewGroup viewGroup) { 
		final DataRow m=getItem(position);
		TextView13Holder holder;

		if (view == null) {
			holder = new TextView13Holder(); 
			view=inflater.inflate(R.layout.m3_storerqty_item, null);
			holder.v1 = (TextView) view.findViewById(R.id.m3_storer_code);
			holder.v2 = (TextView) view.findViewById(R.id.m3_storer_qty);
			view.setTag(holder);
		} else {
			holder = (TextView13Holder) view.getTag();
		}


		// The column array needs at least two names, or reading colums[1] throws
		// ArrayIndexOutOfBoundsException.
		holder.v1.setText(m.get(colums[0]));  
		holder.v2.setText(m.get(colums[1]) );
		
		// One value is appended per getView call, so rebinding the same row while scrolling adds
		// its code again.
		mDataRow.add(m.get(colums[0]));

		return view;
	}


	/**
	 * Static, so the list outlives any single adapter and collects values from every instance.
	 */
	public static List<String> mDataRow = new ArrayList<>();

}
