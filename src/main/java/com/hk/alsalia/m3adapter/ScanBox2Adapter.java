/*
 * Lists M3Box entries in the scan_out_tran row layout. Each row shows the box code and a yes or no
 * string for whether the box is out; out boxes are red. It keeps its own list, optional reversed
 * order and holder caching instead of sharing a base class. The middle text view is hidden on
 * every bind.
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
import com.hk.alsalia.pojo.M3Box;

import java.util.ArrayList;

public class ScanBox2Adapter extends BaseAdapter {

    ArrayList<M3Box> list;
    Context context;
    /**
     * When true, position 0 reads the last list entry. With four boxes, position 1 reads index 2.
     */
    boolean isDesc = false;

    public ScanBox2Adapter(Context ctx, ArrayList<M3Box> data) {
        context = ctx;
        list = data == null ? new ArrayList<>() : data;
    }

    public ScanBox2Adapter(Context ctx, ArrayList<M3Box> data, boolean isDesc) {
        context = ctx;
        // A null list becomes an empty one, so the adapter reports zero rows.
        list = data == null ? new ArrayList<>() : data;
        this.isDesc = isDesc;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public M3Box getItem(int position) {
        if (isDesc) {
            return list.get(getCount() - 1 - position);
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        M3Box user = getItem(position);
        TextViewHolder th;
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.m3_i_scan_out_tran, null);
            th = new TextViewHolder();
            th.v1 = (TextView) v.findViewById(R.id.m3_i_scan_out_tran_code);
            th.v2 = (TextView) v.findViewById(R.id.m3_i_scan_out_tran_mat);
            th.v3 = (TextView) v.findViewById(R.id.m3_i_scan_out_tran_amount);

            // The three text views are cached in the tag so recycled rows skip the lookups.
            v.setTag(th);
        } else {
            th = (TextViewHolder) v.getTag();
        }
        th.v1.setText(user.BoxCode);
        // Hiding runs on every bind, not only at inflation, so it also holds for recycled views.
        th.v2.setVisibility(View.GONE);
        // Text and background are both set in each branch so a recycled row from an out box does
        // not stay red or keep "yes".
        if (user.isOut) {
            th.v3.setText(context.getString(R.string.adapter_yes));
            v.setBackgroundColor(Color.RED);
        } else {
            th.v3.setText(context.getString(R.string.adapter_no));
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        return v;
    }

}
