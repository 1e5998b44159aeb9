/*
 * A list adapter over an ArrayList of M3MatSize; subclasses reuse its counting and lookup and
 * override how rows are drawn. Each row view inflates the scan21 layout once and caches its two
 * text views in a TextViewHolder stored as the view's tag. That row is filled with a four-line
 * description and the Qty.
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

public class ScanBaseAdapter extends BaseAdapter {

    ArrayList<M3MatSize> list;
    Context context;
    /**
     * When true, getItem serves positions from the end of the list, so the last list entry appears
     * at position 0.
     */
    boolean isDesc = false;

    public ScanBaseAdapter(Context ctx, ArrayList<M3MatSize> data) {
        context = ctx;
        // A null list is replaced by an empty one, so getCount is 0. A non-null list is kept by
        // reference, so the caller's changes show after notifyDataSetChanged.
        list = data == null ? new ArrayList<>() : data;
    }

    public ScanBaseAdapter(Context ctx, ArrayList<M3MatSize> data, boolean isDesc) {
        context = ctx;
        list = data == null ? new ArrayList<>() : data;
        this.isDesc = isDesc;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public M3MatSize getItem(int position) {
        if (isDesc) {
            // With three items and isDesc set, position 0 maps to index 2 and position 2 maps to
            // index 0.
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
        M3MatSize user = getItem(position);
        TextViewHolder th;
        View v = convertView;
        // The holder is created only for freshly inflated views. Recycled views hand it back from
        // their tag, so findViewById is not repeated.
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
        // Appending an empty string turns the quantity into text before it reaches setText.
        th.v2.setText(user.Qty + "");
        return v;
    }

}
