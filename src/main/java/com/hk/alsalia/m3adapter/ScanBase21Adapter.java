/*
 * Shows each size entry from the inherited list in the shared scan21 row layout. A row has a
 * four-line description and a Qty/QtyDiff count, and turns red where the two counts match. Count,
 * item lookup and the optional reversed order come from ScanBaseAdapter.
 */
package com.hk.alsalia.m3adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.adapter.TextViewHolder;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

public class ScanBase21Adapter extends ScanBaseAdapter {

    public ScanBase21Adapter(Context ctx, ArrayList<M3MatSize> data) {
        super(ctx, data);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        M3MatSize user = getItem(position);
        TextViewHolder th;
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.m3_i_scan21, null);
            th = new TextViewHolder();
            th.v1 = (TextView) v.findViewById(R.id.m3_i_scan21_code);
            th.v2 = (TextView) v.findViewById(R.id.m3_i_scan21_qty);

            v.setTag(th);
        } else {
            th = (TextViewHolder) v.getTag();
        }
        th.v1.setText(user.SizeName + "\r\n" + user.MaterialCode + "\r\n" + user.Barcode + "\r\n" + user.MaterialShortName);
        th.v2.setText(user.Qty + "/" + user.QtyDiff);
        // For example, Qty 5 with QtyDiff 5 shows "5/5" on red. Qty 3 shows "3/5", and the
        // background resets to transparent so a recycled red row does not keep its colour.
        if(user.Qty==user.QtyDiff){
            v.setBackgroundColor(Color.RED);
        }else{
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        return v;
    }

}
