/*
 * Feeds a ListView one TextView per DataTable row. Each row shows its ExpStorerCode value, on red
 * when IsFin is "1" and on white otherwise. The constructor replaces a null table with an empty
 * one and keeps the table's row and column collections. getCount and getView read rows by position
 * from that row collection.
 */
package com.hk.alsalia.m3adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataColumn;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataRowCollection;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Util;

public class PickStorerAdapter extends BaseAdapter {

    String columnName;
    DataRowCollection rows;
    DataColumn columns;
    Context context;
    DataTable table;

    public PickStorerAdapter(Context ctx, DataTable dt, String columnName) {
        context = ctx;
        this.columnName = columnName;
        // A null table becomes an empty DataTable, so getCount returns 0 instead of failing.
        if (dt == null) {
            table = new DataTable();
        } else {
            table = dt;
        }
        columns = table.getColumns();
        rows = table.getRows();

    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public DataRow getItem(int position) {

        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View v = convertView;
        TextView vl;
        // Builds the row view in code instead of inflating a layout. The padding on every side is
        // the value Util.dip2px returns for 12.
        if (v == null) {
            vl = new TextView(context);
            int tc = Util.dip2px(context, 12);
            vl.setPadding(tc, tc, tc, tc);
            vl.setTextAppearance(context, R.style.Large);
            vl.setTextColor(Color.BLACK);

            v = vl;
        } else {
            vl = (TextView) v;

        }
        vl.setText(getItem(position).get("ExpStorerCode"));
        // The background is set in both branches because a recycled view may still carry the red
        // of an earlier finished row.
        if ("1".equals(getItem(position).get("IsFin"))) {
            vl.setBackgroundColor(Color.RED);
        } else {
            vl.setBackgroundColor(Color.WHITE);
        }

        return v;
    }


}
