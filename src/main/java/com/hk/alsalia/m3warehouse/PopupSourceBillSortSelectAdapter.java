/*
 * Turns DataTable rows into three-cell list items for PopupSourceBillSortSelect, one cell for each
 * entry of cNames, up to three. Rows whose IsFin value is "1" get a red background. A null table
 * is replaced by an empty one, giving a count of zero.
 */
package com.hk.alsalia.m3warehouse;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataColumn;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataRowCollection;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.TextViewHolder;

public class PopupSourceBillSortSelectAdapter extends BaseAdapter {
    Context context;
    DataTable table;
    DataColumn columns;
    DataRowCollection rows;
    String[] cNames;

    public PopupSourceBillSortSelectAdapter(Context context, DataTable table, String[] cNames) {
        super();

        this.context = context;
        this.cNames = cNames;

        if (table == null) {
            this.table = new DataTable();
        } else {
            this.table = table;
        }

        this.columns = this.table.getColumns();
        // This is the same row collection the dialog indexes when a row is tapped.
        this.rows = this.table.getRows();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public DataRow getItem(int i) {
        return rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (cNames == null || cNames.length <= 0) return null;

        DataRow r = getItem(i);
        TextViewHolder v;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_column3, null);
            v = new TextViewHolder();
            v.v1 = view.findViewById(R.id.item_column1);
            v.v2 = view.findViewById(R.id.item_column2);
            v.v3 = view.findViewById(R.id.item_column3);


            // Cell visibility depends only on cNames, which stays fixed for the adapter's life, so
            // setting it once at inflation holds for every reuse. For example, two names hide only
            // the third cell.
            if (cNames.length == 1) {
                v.v2.setVisibility(View.GONE);
                v.v3.setVisibility(View.GONE);
            } else if (cNames.length == 2) {
                v.v3.setVisibility(View.GONE);
            }


            view.setTag(v);
        } else {
            // A recycled view already carries its holder and its cell visibility.
            v = (TextViewHolder) view.getTag();
        }


        // Each used cell is filled on every bind, so a recycled view never keeps an earlier row's
        // text; names beyond the third are ignored.
        if (cNames.length >= 1) {
            v.v1.setText(r.get(cNames[0]));
        }

        if (cNames.length >= 2) {
            v.v2.setText(r.get(cNames[1]));
        }

        if (cNames.length >= 3) {
            v.v3.setText(r.get(cNames[2]));
        }

        // Both colours are set, so a reused view loses the red of an earlier finished row.
        if ("1".equals(r.get("IsFin"))) {
            view.setBackgroundColor(Color.RED);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        return view;
    }
}
