/*
 * Shows DataTable result rows in the scan_out_tran2_result layout, one text view per column: box
 * code, out status name, out time, personnel name and source bill number. Row lookup, count and
 * context come from BaseTableAdapter. This class inflates each row, caches its five text views in
 * a TextViewHolder tag, and colours rows red when their IsSelect value is "1".
 */
package com.hk.alsalia.m3adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.BaseTableAdapter;
import com.hk.alsalia.adapter.TextViewHolder;

public class ScanOutTran2ResultAdapter extends BaseTableAdapter {

    public ScanOutTran2ResultAdapter(Context ctx, DataTable dt) {
        super(ctx, dt);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataRow user = getItem(position);
        TextViewHolder th;
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.m3_i_scan_out_tran2_result, null);
            th = new TextViewHolder();
            th.v1 = (TextView) v.findViewById(R.id.m3_i_scan_out_tran2_result_BoxCode);
            th.v2 = (TextView) v.findViewById(R.id.m3_i_scan_out_tran2_result_OutStatus);
            th.v3 = (TextView) v.findViewById(R.id.m3_i_scan_out_tran2_result_OutTime);
            th.v4 = (TextView) v.findViewById(R.id.m3_i_scan_out_tran2_result_PersonnelName);
            th.v5= (TextView) v.findViewById(R.id.m3_i_scan_out_tran2_result_SourceBillNo);

            // The tag keeps the five lookups from repeating when the list reuses this view.
            v.setTag(th);
        } else {
            th = (TextViewHolder) v.getTag();
        }
        th.v1.setText(user.get("BoxCode"));
        th.v2.setText(user.get("OutStatusName"));
        th.v3.setText(user.get("OutTime"));
        th.v4.setText(user.get("PersonnelName"));
        th.v5.setText(user.get("SourceBillNo"));
        // The else branch resets to transparent because a recycled view may still carry the red of
        // a selected row. Only the text "1" marks a row as selected.
        if(user.get("IsSelect").equals("1")){
            v.setBackgroundColor(Color.RED);
        }else{
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        return v;
    }

}
