/*
 * Binds a list of BarCodeSum entries from rruInventoryFragment to the rows of a dialog list, each
 * row showing a bar code and its count. The list is held by reference, so the row count and texts
 * follow whatever the fragment's list holds when the view redraws. getView builds new rows with
 * dialog_listview_item through the fragment's activity and reuses recycled rows through a
 * ViewHolder kept in the view tag.
 */
package com.quaneFen.rfid.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.quaneFen.rfid.activity.rruInventoryFragment;
import com.quaneFen.rfid.activity.rruInventoryFragment.BarCodeSum;

import java.util.ArrayList;

public class DialogListAdapter extends BaseAdapter {
    /**
     * Used only to reach the activity whose LayoutInflater builds new rows, so getView needs the
     * fragment to be attached to an activity.
     */
    private rruInventoryFragment rruInventoryFragment;
    private ArrayList<BarCodeSum> list;

    public DialogListAdapter(rruInventoryFragment rruInventoryFragment, ArrayList<BarCodeSum> list) {
        this.rruInventoryFragment = rruInventoryFragment;
        this.list = list;
    }

    /**
     * Caches the two TextViews found once per inflated row, so recycled rows skip findViewById.
     */
    public class ViewHolder {
        private TextView barCode;
        private TextView count;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(rruInventoryFragment.getActivity()).inflate(R.layout.dialog_listview_item, null);

            holder.barCode = (TextView) convertView.findViewById(R.id.barCode);
            holder.count = (TextView) convertView.findViewById(R.id.count);

            convertView.setTag(holder);              //绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag();    //取出ViewHolder对象
        }

        // Both fields are rewritten on every call, since a recycled row still shows the previous
        // entry's text.
        holder.barCode.setText(list.get(position).getBarCode());
        holder.count.setText(String.valueOf(list.get(position).getCount()));
        return convertView;
    }
}
