/*
 * Renders navigation drawer rows from a list of DrawerListContent.DrawerItem, putting each item's
 * content text and icon resource into a drawer_list_item layout. Rows are inflated only when the
 * ListView has no recycled view to hand over.
 */
package com.quaneFen.rfid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.quaneFen.rfid.DrawerListContent;

import java.util.List;

public class DrawerListAdapter extends ArrayAdapter {
    Context mContext;
    List<DrawerListContent.DrawerItem> mData = null;

    public DrawerListAdapter(Context context, int layoutResourceId, List<DrawerListContent.DrawerItem> data){
        super(context, layoutResourceId, data);
        mContext = context;
        mData = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem = convertView;

        if(listItem == null){
            LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with attachToRoot false lets the layout's own layout params apply
            // without adding the row to the list here.
            listItem = layoutInflater.inflate(R.layout.drawer_list_item,parent,false);
        }

        // Text and icon are set on every call, for new and recycled rows alike, so no state from
        // an earlier position carries over; no holder is kept, so both views are looked up each
        // time.
        DrawerListContent.DrawerItem drawerItem = mData.get(position);
        TextView textView = (TextView) listItem.findViewById(R.id.drawerItemName);
        textView.setText(drawerItem.content);

        ImageView imageView = (ImageView) listItem.findViewById(R.id.drawerIcon);
        imageView.setImageResource(drawerItem.icon);
        return  listItem;
    }
}
