/*
 * Shows receipt scan results as a list of M3MatSize items. Each row gives material code and short
 * name, size and operate node, and the scanned quantity. The three-argument constructor can set
 * isDesc, which makes getItem translate each position so the last list element appears at the top.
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

public class ScanReceiptResultAdapter extends BaseAdapter{  	
	Context context;
	ArrayList<M3MatSize> list;
	
	boolean isDesc=false;
	
	@Override
	public int getCount() {
		return list.size();
	}
    
	@Override
	public M3MatSize getItem(int position) { 
		// Reversed lookup: with 3 items, position 0 reads index 2 and position 2 reads index 0.
		if(isDesc)return list.get(getCount()-1-position);
		return list.get(position); 
	} 
	@Override
	public long getItemId(int position) {  
		return position;
	} 
	
	public ScanReceiptResultAdapter(Context context,ArrayList<M3MatSize> list) { 
		this.context = context;
		// A null list is swapped for an empty one so the list view shows nothing instead of
		// throwing.
		this.list=list==null?new ArrayList<M3MatSize>():list;
	}  
	public ScanReceiptResultAdapter(Context context,ArrayList<M3MatSize> list,boolean isDesc) { 
		this.context = context;
		this.list=list==null?new ArrayList<M3MatSize>():list;
		this.isDesc=isDesc;
	}  
	
	public View getView(int position, View view, ViewGroup viewGroup) { 
		final M3MatSize m=getItem(position);
		TextViewHolder holder;

		// Only a new view is inflated and given a holder. A recycled view already carries its
		// holder in the tag, so the findViewById lookups run once per view, not once per bind.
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
 
		
		
		holder.v1.setText(m.MaterialCode +"\r\n" + m.MaterialShortName );
		holder.v2.setText(m.SizeName +"\r\n" + m.OperateNode  );
		// Appending an empty string makes the argument a String, so the text view is given text
		// rather than a number.
		holder.v3.setText( m.Qty +"" );

		
		return view;
	}
}
