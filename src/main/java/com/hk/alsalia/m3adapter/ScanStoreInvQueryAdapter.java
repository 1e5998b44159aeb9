/*
 * Renders inventory query results for M3MatSize items on top of ScanBaseAdapter, which provides
 * the context field and getItem used here. Each row puts size, material code, barcode and short
 * name in one text view, stacked on CRLF lines. Another text view holds the quantity figures and
 * storer codes.
 */
package com.hk.alsalia.m3adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.adapter.TextViewHolder;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

public class ScanStoreInvQueryAdapter extends ScanBaseAdapter{ 
	
	

	public ScanStoreInvQueryAdapter(Context context,ArrayList<M3MatSize> list) { 
		super(context, list);
	}  
	
	public View getView(int position, View view, ViewGroup viewGroup) { 
		final M3MatSize m=getItem(position);
		TextViewHolder holder;

		if (view == null) {
			LayoutInflater layoutInflater=LayoutInflater.from(context);
			// The m3_i_scan21 layout provides two text views, so only v1 and v2 of the holder are
			// filled.
			view=layoutInflater.inflate(R.layout.m3_i_scan21, null);
		 	holder = new TextViewHolder();
			holder.v1 = (TextView) view.findViewById(R.id.m3_i_scan21_code);
			holder.v2 = (TextView) view.findViewById(R.id.m3_i_scan21_qty);
		 	view.setTag(holder);
		} else {
			holder = (TextViewHolder) view.getTag();
		}
 
		
		
		holder.v1.setText(m.SizeName +"\r\n" + m.MaterialCode + "\r\n" + m.Barcode + "\r\n" + m.MaterialShortName );
		String desStr;
		// The parent storer line is added only when one is set. Qty 4, UsedQty 1 and StorerCode A
		// with no parent show "4/1" then "A". With parent P, a third line "(P)" follows.
		if(Util.isNull(m.ParentStorerCode)){
			desStr = m.Qty + "/"+ m.UsedQty   + "\r\n" +m.StorerCode   ;
		}
		else{
			// Qty/UsedQty \r\n StorerCode \r\n(ParentStorerCode)
			desStr = m.Qty + "/"+ m.UsedQty   + "\r\n" + m.StorerCode  + "\r\n("+m.ParentStorerCode+")";
		}
		holder.v2.setText( desStr );

		
		return view;
	}
}
