/*
 * Lists M3MatSize items being put on shelf. Each row shows size, material code and barcode in one
 * column, operate node and expected sowing storer code in another, and the quantity figures in a
 * third. The constructor leaves isDesc false, so getItem returns items in list order. A row turns
 * red when its Qty equals its QtyDiff.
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

public class ScanPutShelfAdapter extends BaseAdapter{  	
	Context context;
	ArrayList<M3MatSize> list;
	
	boolean isDesc=false;
	
	@Override
	public int getCount() {
		return list.size();
	}
    
	@Override
	public M3MatSize getItem(int position) { 
		if(isDesc)return list.get(getCount()-1-position);
		return list.get(position); 
	} 
	@Override
	public long getItemId(int position) {  
		return position;
	} 
	
	public ScanPutShelfAdapter(Context context,ArrayList<M3MatSize> list) { 
		this.context = context;
		// A null list becomes an empty one so getCount returns 0. Otherwise the caller's list is
		// used directly, not copied.
		this.list=list==null?new ArrayList<M3MatSize>():list;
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
 
		
		
		// The values are joined with CRLF so each one shows on its own line inside a single text
		// view.
		holder.v1.setText(m.SizeName +"\r\n" + m.MaterialCode +"\r\n" + m.Barcode   );
		holder.v2.setText(m.OperateNode +"\r\n" + m.ExpSowingStorerCode );
		// The top line is Qty/QtyDiff and the bracketed line is done/total: Qty 2, QtyDiff 5 and
		// QtyAll 8 show "2/5" over "(3/8)".
		holder.v3.setText(m.Qty + "/"+m.QtyDiff +"\r\n(" + (m.QtyAll - m.QtyDiff) + "/" + m.QtyAll+")");

		
		// Red marks a row whose Qty has reached QtyDiff. The transparent branch clears a colour
		// left on a recycled view.
		if (m.Qty==m.QtyDiff){
			view.setBackgroundColor(Color.RED);
		}
		else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		return view;
	}
}
