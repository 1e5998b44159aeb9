/*
 * Lists M3MatSize items being moved between storers. Each row shows material code and size,
 * barcode and target storer code, and a Qty/QtyDiff count. getItem reverses positions when the
 * three-argument constructor sets isDesc. getView recycles rows through a TextViewHolder stored as
 * the view tag. A row turns red once its Qty equals its QtyDiff.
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
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

/*转移的商家的列表，显示 物料、尺码、条码、目标货主、数量*/		   
public class ScanStorerMvAdapter extends BaseAdapter{  	
	Context context;
	ArrayList<M3MatSize> list;
	
	boolean isDesc=false;
	
	@Override
	public int getCount() {
		return list.size();
	}
    
	@Override
	public M3MatSize getItem(int position) { 
		// Reversed mapping: with 4 items, position 1 reads index 2.
		if(isDesc)return list.get(getCount()-1-position);
		return list.get(position); 
	} 
	@Override
	public long getItemId(int position) {  
		return position;
	} 
	
	public ScanStorerMvAdapter(Context context,ArrayList<M3MatSize> list) { 
		this.context = context;
		// A null list is replaced by an empty one, so getCount returns 0.
		this.list=list==null?new ArrayList<M3MatSize>():list;
	}  
	public ScanStorerMvAdapter(Context context,ArrayList<M3MatSize> list,boolean isDesc) { 
		this.context = context;
		this.list=list==null?new ArrayList<M3MatSize>():list;
		this.isDesc=isDesc;
	}  
	
	public View getView(int position, View view, ViewGroup viewGroup) { 
		final M3MatSize m=getItem(position);
		TextViewHolder holder;

		if (view == null) {
			LayoutInflater layoutInflater=LayoutInflater.from(context);
			view=layoutInflater.inflate(R.layout.m3_i_scan, null);
		 	holder = new TextViewHolder();
			holder.v1 = (TextView) view.findViewById(R.id.m3_i_scan_code);
			holder.v2 = (TextView) view.findViewById(R.id.m3_i_scan_qty);
			holder.v3 = (TextView) view.findViewById(R.id.m3_i_scan_amount);
		 	view.setTag(holder);
		} else {
			holder = (TextViewHolder) view.getTag();
		}
 
		
		holder.v1.setText(m.MaterialCode +"\r\n" + m.SizeName );
		holder.v2.setText(m.Barcode +"\r\n" + m.ExpStorerCode );
		// With Qty 3 and QtyDiff 5 the row shows "3/5" and stays transparent. At "5/5" the check
		// below turns it red.
		holder.v3.setText(m.Qty+ "/"+m.QtyDiff  );

		
		// The transparent branch is needed because a recycled view keeps its last background
		// colour.
		if (m.Qty==m.QtyDiff){
			view.setBackgroundColor(Color.RED);
		}
		else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		return view;
	}
}
