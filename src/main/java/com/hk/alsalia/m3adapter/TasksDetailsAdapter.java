/*
 * Adapts an ArrayList of M3MatSize directly, without a DataTable, and shows each item's BillNo and
 * Qty in a two-column row. Count, item and ID all come straight from the list, so the list index
 * is both the position and the item ID.
 */
package com.hk.alsalia.m3adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.adapter.TextViewHolder;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

public class TasksDetailsAdapter  extends BaseAdapter
{
	Context context;
	ArrayList<M3MatSize> list;

	public TasksDetailsAdapter(Context context, ArrayList<M3MatSize> list) {
		super();
		this.context = context;
		// A null list is replaced by an empty one, so getCount returns 0 and no null checks are
		// needed later.
		this.list = list==null?new ArrayList<M3MatSize>():list;
	}

	@Override 
	public int getCount() {
		return list.size();
	}

	@Override
	public M3MatSize getItem(int position) {
		return list.get(position);
	}

	@Override 
	public long getItemId(int position) {
		// The position itself is the ID, so IDs follow list order and are not stable if the list
		// is reordered.
		return position;
	} 


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		M3MatSize m = getItem(position);
		TextViewHolder holder;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.m3_i_storer4check, null);
			holder = new TextViewHolder();
			holder.v1 = (TextView) convertView.findViewById(R.id.item_column1);
			holder.v2 = (TextView)convertView.findViewById(R.id.item_column2);
			convertView.setTag(holder);	
		}else{
			holder = (TextViewHolder) convertView.getTag();
		}
		holder.v1.setText(m.BillNo);
		// Qty is turned into text by concatenation, so setText receives a string and not a number
		// it would treat as a resource ID.
		holder.v2.setText(""+m.Qty);
		
		return convertView;
	}

}
