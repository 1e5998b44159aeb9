/*
 * Supplies a list view with one row per M3Storer for picking, showing the storer code and a
 * picked/total count. When a parent storer code is set, it comes before the storer code. Row views
 * are inflated once and then reused through a TextViewHolder kept in the view tag. When isDesc is
 * true, getItem reverses the order, and getView binds the flipped item. A row whose IsFin is "1"
 * is painted red.
 */
package com.hk.alsalia.m3adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.adapter.TextViewHolder;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.pojo.M3Storer;

import java.util.ArrayList;

/*拣货的货主列表 ，显示 货主，已拣数/总数*/
public class ScanPickStorerAdapter extends BaseAdapter{  		
	Context context;
	ArrayList<M3Storer> list;
	
	public static int currentPosition=-1;
	boolean isDesc=false;
	
	 int taskID;
	 
	@Override
	public int getCount() {
		return list.size();
	}
    
	@Override
	public M3Storer getItem(int position) { 
		// Maps a display position to the reversed index: with 5 items, position 0 reads index 4
		// and position 4 reads index 0.
		if(isDesc)return list.get(getCount()-1-position);
		return list.get(position); 
	} 
	@Override
	public long getItemId(int position) {  
		return position;
	} 
	
	public ScanPickStorerAdapter(Context context,ArrayList<M3Storer> list) { 
		this.context = context;
		// A null list is replaced by an empty one, so getCount returns 0 instead of throwing. A
		// non-null list is kept by reference, so later edits to it show after
		// notifyDataSetChanged.
		this.list=list==null?new ArrayList<M3Storer>():list;
		ini();
	} 
	public ScanPickStorerAdapter(Context context,ArrayList<M3Storer> list,boolean isDesc) { 
		this.context = context;
		this.list=list==null?new ArrayList<M3Storer>():list;
		this.isDesc=isDesc;
		ini();
	}
	
	void ini(){ 
	}    
   
	public View getView(int position, View view, ViewGroup viewGroup) { 
		final M3Storer m=getItem(position);
		TextViewHolder holder;

		if (view == null) {
			LayoutInflater layoutInflater=LayoutInflater.from(context);
			view=layoutInflater.inflate(R.layout.m3_i_storer4check, null);
		 	holder = new TextViewHolder();
			holder.v1 = (TextView) view.findViewById(R.id.item_column1);//货主
			holder.v2 = (TextView) view.findViewById(R.id.item_column2);//已拣数
						
		 	view.setTag(holder);
		} else {
			holder = (TextViewHolder) view.getTag();
		}
 
		
		if(Util.isNull(m.ParentStorerCode)){
			holder.v1.setText(m.StorerCode );
		}
		else {
			holder.v1.setText(m.ParentStorerCode +" - " +m.StorerCode );
		}
		 
		// The picked count is QtyAll minus QtyDiff: QtyAll 10 with QtyDiff 3 shows "7/10".
		holder.v2.setText( (m.QtyAll - m.QtyDiff) + "/"+m.QtyAll );

		
		// Both branches set a colour because a recycled view may still be red from an earlier
		// finished row.
		if ("1".equals(m.IsFin)){
			view.setBackgroundColor(Color.RED);
		}
		else {
			view.setBackgroundColor(Color.TRANSPARENT);
		} 
		
			
		return view;
	}
	
}
