/*
 * Lists M3Storer entries in the 3storercheck layout with three columns: code, name and a
 * completed/total count. A row turns red once IsFin is "1". When a parent storer code is present,
 * the first two columns join parent and child values with a dash. The two constructors differ only
 * in isDesc, which reverses the position-to-index mapping in getItem. Both replace a null list
 * with an empty one and then call ini.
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
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.pojo.M3Storer;

import java.util.ArrayList;

public class ScanPick3StorerAdapter extends BaseAdapter {

    public static int currentPosition = -1;
    ArrayList<M3Storer> list;
    Context context;
    boolean isDesc = false;
    int taskID;

    public ScanPick3StorerAdapter(Context ctx, ArrayList<M3Storer> data) {
        context = ctx;
        list = data == null ? new ArrayList<>() : data;
        ini();
    }

    public ScanPick3StorerAdapter(Context ctx, ArrayList<M3Storer> data, boolean isDesc) {
        context = ctx;
        list = data == null ? new ArrayList<>() : data;
        this.isDesc = isDesc;
        ini();
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public M3Storer getItem(int position) {
        if (isDesc) {
            // With four entries and isDesc true, position 0 reads index 3 and position 3 reads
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
        M3Storer user = getItem(position);
        TextViewHolder th;
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.m3_i_3storercheck, null);
            th = new TextViewHolder();
            th.v1 = (TextView) v.findViewById(R.id.item_column1);
            th.v2 = (TextView) v.findViewById(R.id.item_column2);
            th.v3 = (TextView) v.findViewById(R.id.item_column3);
            v.setTag(th);
        } else {
            th = (TextViewHolder) v.getTag();
        }
        // When Util.isNull reports no parent code, only the storer's own code and name appear.
        // Otherwise parent "A01" with storer "B02" shows "A01 - B02".
        if (Util.isNull(user.ParentStorerCode)) {
            th.v1.setText(user.StorerCode);
            th.v2.setText(user.StorerName);
        } else {
            th.v1.setText(user.ParentStorerCode + " - " + user.StorerCode);
            th.v2.setText(user.ParentStorerName + " - " + user.StorerName);
        }
        // The subtraction is evaluated before the string join, so QtyAll 10 with QtyDiff 4 shows
        // "6/10".
        th.v3.setText(user.QtyAll - user.QtyDiff + "/" + user.QtyAll);
        // The else branch resets to transparent so a recycled row from a finished entry does not
        // stay red.
        if ("1".equals(user.IsFin)) {
            v.setBackgroundColor(Color.RED);
        } else {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        return v;
    }

    void ini() {
    }
}
