/*
 * Shows inventoried RFID tags as list rows, decoding each tag's UID into text, splitting it into
 * three display fields and adding a read count. The list given to the constructor is also the
 * ArrayAdapter's backing list. add, clear, getItem, getCount and getView all lock on the adapter,
 * so another thread can append tags while the UI thread draws. add and clear replace the
 * ArrayAdapter versions without calling them, so callers must call notifyDataSetChanged themselves
 * for the list to redraw.
 */
package com.quaneFen.rfid.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.quaneFen.rfid.ClassItem;
import com.quaneFen.rfid.InventoryViewHolder;

import java.util.ArrayList;

public class rruModifiedInventoryAdapter extends ArrayAdapter<ClassItem> {
    /**
     * Same list object as the one passed to super, shared with the caller that fills it.
     */
    private ArrayList<ClassItem> searchItemsList = new ArrayList<ClassItem>();
    private Context context;
    private Filter filter;

    public rruModifiedInventoryAdapter(Context context, int textViewResourceId, ArrayList<ClassItem> ItemsList) {
        super(context, textViewResourceId, ItemsList);
        this.searchItemsList = ItemsList;
        this.context = context;
    }

    /*
     * 添加锁，多线程下同步修改列表
     */

    public synchronized void add(ClassItem item) {
        // A null list makes add and clear no-ops and makes getCount return 0, so getView is never
        // asked for rows.
        if (searchItemsList != null) {
            searchItemsList.add(item);
        }
    }

    /*
     * 添加锁，多线程下同步修改列表
     */
    public synchronized void clear() {
        if (searchItemsList != null) {
            searchItemsList.clear();
        }
    }

    public synchronized ClassItem getItem(int position) {
        if (searchItemsList != null) {
            return searchItemsList.get(position);
        } else
            return null;
    }

    public synchronized int getCount() {
        if (searchItemsList != null) {
            return searchItemsList.size();
        } else
            return 0;
    }

    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        InventoryViewHolder viewHolder = null;
        ClassItem selectedItem;
        // Looked up before the null check on view, so the new-row and recycled-row paths bind the
        // same item.
        selectedItem = searchItemsList.get(position);
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.inventory_list_item, null);

            /*
              New ViewHolder
             */
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.text_wrap);
            TextView tagcode = (TextView) view.findViewById(R.id.tagcode);
            TextView tagdata = (TextView) view.findViewById(R.id.tagData);
            TextView tag_lsnumber = (TextView) view.findViewById(R.id.tag_lsnumber);
            TextView countUnread = (TextView) view.findViewById(R.id.tagCount);
            TextView memoryBankTitle = (TextView) view.findViewById(R.id.memoryBankTitle);
            TextView memoryBankData = (TextView) view.findViewById(R.id.memoryBankData);
            TextView pc = (TextView) view.findViewById(R.id.pc);
            TextView rssi = (TextView) view.findViewById(R.id.rssi);
            TextView phase = (TextView) view.findViewById(R.id.phase);
            TextView channel = (TextView) view.findViewById(R.id.channel);

            viewHolder = new InventoryViewHolder(linearLayout, tagcode, tagdata, tag_lsnumber, countUnread, memoryBankTitle,
                    memoryBankData, pc, rssi, phase, channel);
            // Stores the layout's original tagcode colours on the TextView, so a row once painted
            // red as an error gets them back when it is reused for a valid tag.
            tagcode.setTag(tagcode.getTextColors());
        } else {
            viewHolder = (InventoryViewHolder) view.getTag();
        }


            // The UID goes through Comm.hexStringToString and NUL characters are removed, so zero
            // padding does not count toward the length test below.
            String TagCode = Comm.hexStringToString(selectedItem.getUID()).replace("\0", "");
            // With more than 11 characters the text splits into all but the last 11, then 6, then
            // the last 5; a 20-character code gives characters 0–8, 9–14 and 15–19, and a
            // 12-character code gives 1, 6 and 5.
            if (TagCode.length() > 11 && Comm.isLetterDigit(TagCode)) {
                viewHolder.getTagcode().setText(TagCode.substring(0, TagCode.length() - 11));
                viewHolder.getTextView().setText(TagCode.substring(TagCode.length() - 11, TagCode.length() - 5));
                viewHolder.getTag_lsnumber().setText(TagCode.substring(TagCode.length() - 5));
                viewHolder.getTagcode().setTextColor((ColorStateList) viewHolder.getTagcode().getTag());
            } else {
                // Codes of 11 or fewer characters, or codes failing Comm.isLetterDigit, show the
                // fixed error label in red and clear the other two fields.
                viewHolder.getTagcode().setText(TagCode);
                viewHolder.getTextView().setText("");
                viewHolder.getTagcode().setText("错误标签");
                viewHolder.getTagcode().setTextColor(Color.RED);
                viewHolder.getTag_lsnumber().setText("");
            }

        viewHolder.getCountView().setText(selectedItem.getCount()+"");
        // Setting the tag on every call also covers freshly inflated rows, which the else branch
        // above can only read back once it is stored here.
        view.setTag(viewHolder);
        return view;
    }

}
