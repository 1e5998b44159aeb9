/*
 * Shows stock check results as a list of M3MatSize items. Each row stacks the storer code, a
 * material code/short name/size line and the barcode in one text view, with the quantity in a
 * second. Positions read the list directly, or in reverse when isDesc is set by the three-argument
 * constructor. Row views are reused through a TextViewHolder held in the view tag.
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

public class StoreCheckResultAdapter extends BaseAdapter{  	
	Context context;
	ArrayList<M3MatSize> list;
	
	boolean isDesc=false;
	
	@Override
	public int getCount() {
		return list.size();
	}
    
	@Override
	public M3MatSize getItem(int position) { 
		// Reversed lookup: with 6 items, position 0 reads index 5 and position 5 reads index 0.
		if(isDesc)return list.get(getCount()-1-position);
		return list.get(position); 
	} 
	@Override
	public long getItemId(int position) {  
		return position;
	} 
	
	public StoreCheckResultAdapter(Context context,ArrayList<M3MatSize> list) { 
		this.context = context;
		// A null list is turned into an empty one, so the list view shows no rows.
		this.list=list==null?new ArrayList<M3MatSize>():list;
	}  
	public StoreCheckResultAdapter(Context context,ArrayList<M3MatSize> list,boolean isDesc) { 
		this.context = context;
		this.list=list==null?new ArrayList<M3MatSize>():list;
		this.isDesc=isDesc;
	}  
	
	public View getView(int position, View view, ViewGroup viewGroup) { 
		final M3MatSize m=getItem(position);
		TextViewHolder holder;

		if (view == null) {
			LayoutInflater layoutInflater=LayoutInflater.from(context);
			// The m3_i_store_check_result layout is bound through two text views, so only v1 and
			// v2 of the holder are set.
			view=layoutInflater.inflate(R.layout.m3_i_store_check_result, null);
		 	holder = new TextViewHolder();
			holder.v1 = (TextView) view.findViewById(R.id.m3_i_v1);
			holder.v2 = (TextView) view.findViewById(R.id.m3_i_v2);
		 	view.setTag(holder);
		} else {
			holder = (TextViewHolder) view.getTag();
		}
 
		
		
		// Values are joined with CRLF, so storer code, the material/name/size line and barcode
		// appear as three lines.
		holder.v1.setText(m.StorerCode +"\r\n" + m.MaterialCode + "/" + m.MaterialShortName + "/" + m.SizeName+ "\r\n" + m.Barcode  );
		// Appending an empty string makes the quantity a String before it is shown.
		holder.v2.setText( m.Qty +"" );

		
		return view;
	}
}
