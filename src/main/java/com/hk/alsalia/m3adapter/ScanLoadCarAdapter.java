/*
 * Lists DataTable rows in the scan21 row layout as two three-line blocks. The left block holds box
 * code, source bill number and bill type. The right block holds wave bill number, exchange object
 * and quantity. It reads the table's rows field directly for count and lookup. Each row view is
 * inflated once and its text views are cached in a TextViewHolder tag.
 */
package com.hk.alsalia.m3adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.TextViewHolder;

public class ScanLoadCarAdapter extends BaseAdapter {

    DataTable table;
    protected Context context;

    public ScanLoadCarAdapter(Context ctx, DataTable dt) {
        context = ctx;
        // A null table becomes an empty DataTable, so the list shows no rows instead of failing in
        // getCount.
        if (dt == null) {
            table = new DataTable();
        } else {
            table = dt;
        }

    }

    @Override
    public int getCount() {
        return table.rows.size();
    }

    @Override
    public DataRow getItem(int position) {
        return table.rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataRow user = getItem(position);
        TextViewHolder th;
        View v = convertView;
        // Inflation and holder setup happen only when no recycled view is offered.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.m3_i_scan21, null);
            th = new TextViewHolder();
            th.v1 = (TextView) v.findViewById(R.id.m3_i_scan21_code);
            th.v2 = (TextView) v.findViewById(R.id.m3_i_scan21_qty);

            v.setTag(th);
        } else {
            th = (TextViewHolder) v.getTag();
        }
        th.v1.setText(user.get("BoxCode") + "\n" + user.get("SourceBillNo") + "\n" + user.get("BillTypeName"));
        // Qty goes through getValueIntStr rather than get, unlike the other five columns.
        th.v2.setText(user.get("WaveBillNo") + "\n" + user.get("ExchangeObject") + "\n" + user.getValueIntStr("Qty"));
        return v;
    }

}
