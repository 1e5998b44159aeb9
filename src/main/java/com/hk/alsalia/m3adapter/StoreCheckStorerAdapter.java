/*
 * Shows storers in a stock check list with their confirmed quantity, a status colour and a
 * checkbox for multi-select. The public isAfterLongClick flag decides whether the checkbox is
 * shown on every row, and each M3Storer's isChecked drives its own checkbox. Callers therefore
 * change those values and refresh the list. Rows appear reversed when isDesc is set. Views are
 * recycled through a TextViewHolder holding the two text views and the checkbox.
 */
package com.hk.alsalia.m3adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.adapter.TextViewHolder;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.pojo.M3Storer;

import java.util.ArrayList;

/*盘点的货主列表 ，显示 货主，已盘点数*/
public class StoreCheckStorerAdapter extends BaseAdapter{  	
	Context context;
	ArrayList<M3Storer> list;
	
	public static int currentPosition=-1;
	/**
	 * When true, getView shows every row's checkbox. When false, the checkboxes are set to GONE so
	 * they take no space.
	 */
	public boolean isAfterLongClick=false;
	boolean isDesc=false;
	
	 int taskID;
	 
	@Override
	public int getCount() {
		return list.size();
	}
    
	@Override
	public M3Storer getItem(int position) { 
		// Reversed lookup: with 3 storers, position 0 reads index 2.
		if(isDesc)return list.get(getCount()-1-position);
		return list.get(position); 
	} 
	@Override
	public long getItemId(int position) {  
		return position;
	} 
	
	public StoreCheckStorerAdapter(Context context,ArrayList<M3Storer> list) { 
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0.
		this.list=list==null?new ArrayList<M3Storer>():list;
		ini();
	} 
	public StoreCheckStorerAdapter(Context context,ArrayList<M3Storer> list,boolean isDesc) { 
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
			holder.v1 = (TextView) view.findViewById(R.id.item_column1);
			holder.v2 = (TextView) view.findViewById(R.id.item_column2);
			holder.c1 = (CheckBox) view.findViewById(R.id.item_check);
			
		 	view.setTag(holder);
		} else {
			holder = (TextViewHolder) view.getTag();
		}
 
		
		// When a parent storer code is set, it is shown first, as "parent - storer".
		if(!Util.isNull(m.ParentStorerCode)){
			holder.v1.setText(m.ParentStorerCode +" - "+ m.StorerCode);
		}
		else {
			holder.v1.setText(m.StorerCode );
		}
		
		// A finished storer is red, or green when its Flage is 2. An unfinished one is white.
		// Every branch sets a colour, so a recycled view never keeps an earlier row's colour.
		if ("1".equals(m.IsFin)){
			holder.v2.setText(context.getString(R.string.adapter_overScan));//已完成
			view.setBackgroundColor(Color.RED);
			if (m.Flage == 2) {
				view.setBackgroundColor(Color.GREEN); // 完成货主单的颜色
			}
		}
		else {
			holder.v2.setText(context.getString(R.string.adapter_notScan)); //未盘点
			view.setBackgroundColor(Color.WHITE);
		} 
		
		holder.v2.setText(m.QtyConfirm+"" );
			
		// The checkbox state is copied from the item on each bind, so a recycled row never keeps
		// another storer's tick.
		if(m.isChecked){
			holder.c1.setChecked(true);
		}
		else {
			holder.c1.setChecked(false);
		}
		
		// Visibility is likewise reset on each bind, so all rows follow the current value of
		// isAfterLongClick.
		if(isAfterLongClick){
			holder.c1.setVisibility(View.VISIBLE);
		}
		else {
			holder.c1.setVisibility(View.GONE);
		}
		
			
		return view;
	}
}
