/*
 * Lists the inherited size entries in the scan21 row layout, like the scan21 adapter, but with a
 * second count line and a third row state. Each row shows a four-line description, the Qty/QtyDiff
 * count and a bracketed remaining-of-total count. It is coloured red, green or transparent.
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

public class ScanBase3Adapter extends ScanBaseAdapter {

    public ScanBase3Adapter(Context ctx, ArrayList<M3MatSize> data) {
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
        // With Qty 2, QtyDiff 5 and QtyAll 8, the count reads "2/5" above "(3/8)". The bracket
        // shows QtyAll minus QtyDiff against QtyAll.
        th.v2.setText(user.Qty + "/" + user.QtyDiff + "\r\n(" + (user.QtyAll - user.QtyDiff) + "/" + user.QtyAll + ")");
        // Checks run in order: equal counts give red, otherwise a positive Qty gives green,
        // otherwise transparent. So 5/5 is red even though Qty is positive.
        if(user.Qty==user.QtyDiff){
            v.setBackgroundColor(Color.RED);
        }else if(user.Qty>0){
            v.setBackgroundColor(Color.GREEN);
        }else{
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        return v;
    }

}
