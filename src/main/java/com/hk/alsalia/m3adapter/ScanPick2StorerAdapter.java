/*
 * Lists M3Storer entries in the storer4check layout: the parent code beside the storer code. When
 * Comm.PickBySKU is 1, a second line from StorerCodeSort follows the parent code. Picked entries
 * are green and finished ones red. The constructor replaces a null list with an empty one and then
 * calls ini. Lookup honours isDesc, and row views cache their two text views in a TextViewHolder
 * tag.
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
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.pojo.M3Storer;

import java.util.ArrayList;

public class ScanPick2StorerAdapter extends BaseAdapter {

    public static int currentPosition = -1;
    ArrayList<M3Storer> list;
    Context context;
    boolean isDesc = false;
    int taskID;

    public ScanPick2StorerAdapter(Context ctx, ArrayList<M3Storer> data) {
        context = ctx;
        list = data == null ? new ArrayList<>() : data;
        ini();
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public M3Storer getItem(int position) {
        // When isDesc is true, position 0 reads the last list entry, so with three entries
        // position 1 reads index 1.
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
        M3Storer user = getItem(position);
        TextViewHolder th;
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.m3_i_storer4check, null);
            th = new TextViewHolder();
            th.v1 = (TextView) v.findViewById(R.id.item_column1);
            th.v2 = (TextView) v.findViewById(R.id.item_column2);
            v.setTag(th);
        } else {
            th = (TextViewHolder) v.getTag();
        }
        // Comm.PickBySKU is a static value read on every bind, so a change to it shows once the
        // list redraws.
        if ( Comm.PickBySKU==1) {

            th.v1.setText(user.ParentStorerCode + "\r\n" + user.StorerCodeSort);
        } else {

            th.v1.setText(user.ParentStorerCode);
        }
        th.v2.setText(user.StorerCode);
        // Order matters here. The reset to transparent clears a recycled row's colour, green then
        // marks IsPick, and red is set last. So an entry that is both picked and has IsFin "1"
        // shows red.
        v.setBackgroundColor(Color.TRANSPARENT);
        if (user.IsPick) {
            v.setBackgroundColor(Color.GREEN);
        }
        if ("1".equals(user.IsFin)) {
            v.setBackgroundColor(Color.RED);
        }
        return v;
    }


    void ini() {
    }
}
