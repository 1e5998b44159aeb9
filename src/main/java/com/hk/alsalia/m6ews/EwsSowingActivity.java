/*
 * Lets the user search sowing bills and open the sowing screen for one bill. It uses two pages in
 * a pager that cannot be swiped. On the first page the user sets a date range, a wave bill number
 * fragment and a pick-type filter, then presses Select. A labelled server query fills `dt`, and
 * the view moves to the second page, where tapping a row or scanning a matching pick bill number
 * opens `EwsSingleSowingActivity` with that bill number and type. State shared across handlers:
 * `dt` (last result), `BillTypeTag` (filter chosen in the popup) and the two Calendars behind the
 * date labels.
 */
package com.hk.alsalia.m6ews;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.HKPagerAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.CustomViewPager;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3warehouse.PopupSourceBillSortSelect;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 播种管理查询页面
 */
public class EwsSowingActivity extends BaseScan2Activity implements View.OnClickListener {
    /**
     * Holds the main page (index 0) and the scan page (index 1); swiping stays disabled until a
     * query returns rows.
     */
    CustomViewPager vPager;
    View vPageMain, vPageScan;
    ListView vListView;
    TextView vBeginTime;
    TextView vEndTime;
    TextView vBillNoMain;
    TextView vBillType;
    EditText vBillNoScan;
    Button vSelect;
    //时间选择器
    Calendar mTimeBegin;
    Calendar mTimeEnd;
    /**
     * Table from the last successful query; row clicks and scans index into it, and it stays null
     * until a query first returns rows.
     */
    DataTable dt;
    /**
     * Two-row choice table (`statusId`, `status`) that the pick-type popup shows.
     */
    DataTable statuTable;

    /**
     * SQL fragment sent as a query parameter; empty means no pick-type filter.
     */
    String BillTypeTag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ews_sowing);
        vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);
        //单据状态
        statuTable = CreateBusinessStatusTable("1", "2"
                , new String[]{getString(R.string.m6_epa_oneMat), getString(R.string.m6_epa_manyMat)});
        // Must run after `vPager` is looked up, because it sets the pager's adapter.
        ini();
        setTitle(getString(R.string.m6_esa_title));
    }

    /**
     * Inflates both pages into the pager, wires their views, then sets the default range from
     * three days ago to tomorrow; run on the 10th, the labels show the 7th and the 11th.
     */
    void ini() {
        getLayoutInflater();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        vPageMain = layoutInflater.inflate(R.layout.activity_ews_pickmain, null);
        vPageScan = layoutInflater.inflate(R.layout.activity_ews_pickscan, null);
        HKPagerAdapter pagerAdapter = new HKPagerAdapter(new View[]{vPageMain, vPageScan});
        vPager.setAdapter(pagerAdapter);
        vPager.setScrollable(false);
        // Must run before the date labels are filled below, because it assigns `vBeginTime` and
        // `vEndTime`.
        iniMain();
        iniScan();
        mTimeBegin = Calendar.getInstance();
        mTimeBegin.add(Calendar.DAY_OF_MONTH, -3);
        vBeginTime.setText(Util.timeFormatDateShort(mTimeBegin.getTime()));
        mTimeEnd = Calendar.getInstance();
        mTimeEnd.add(Calendar.DAY_OF_MONTH, 1);
        vEndTime.setText(Util.timeFormatDateShort(mTimeEnd.getTime()));

    }

    void iniMain() {
        vBeginTime = (TextView) vPageMain.findViewById(R.id.ews_singlepick_time_begin);
        vEndTime = (TextView) vPageMain.findViewById(R.id.ews_singlepick_time_end);
        vBillNoMain = (TextView) vPageMain.findViewById(R.id.ews_singlepick_billno);
        vBillType = (TextView) vPageMain.findViewById(R.id.ews_singlepick_billtype);
        vSelect = (Button) vPageMain.findViewById(R.id.ews_singlepick_select);
        vSelect.setOnClickListener(this);
        vBeginTime.setOnClickListener(this);
        vEndTime.setOnClickListener(this);
        vBillType.setOnClickListener(this);
    }

    /**
     * Registers the bill-number field with `readyScan` so scanner input reaches `onScanEnter` with
     * this field's id.
     */
    void iniScan() {
        vBillNoScan = (EditText) vPageScan.findViewById(R.id.ews_pick_billno);
        EditText[] arrEditText = {vBillNoScan};
        readyScan(arrEditText);
        vListView = (ListView) vPageScan.findViewById(R.id.ews_pick_listview);
        vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // `position` indexes `dt` directly because the adapter was built from the same
                // table.
                String BillNo = dt.getRows().get(position).get("PickBillNo");
                String PickUserID = dt.getRows().get(position).get("PickUserID");
                String PickPersonnelID = dt.getRows().get(position).get("PickPersonnelID");
                String PickBillType = dt.getRows().get(position).get("PickBillType");
                gotoActivity(EwsSingleSowingActivity.class, new String[]{BillNo, PickBillType});
            }
        });
    }

    /**
     * Builds the query parameters from the current filters; a null or empty fragment adds no
     * bill-number condition. Single quotes are doubled, so "A'1" becomes "AND a.WaveBillNo like
     * '%A''1%'". The end date gets 23:59:59 so the whole end day is included.
     */
    void getPickBillNoList(String strBillNo) {
        if (strBillNo == null) {
            strBillNo = "";
        }
        String subAnd = "";
        if (!strBillNo.equalsIgnoreCase("")) {
            subAnd = "AND a.WaveBillNo like '%" + strBillNo.replace("'", "''") + "%'";
        }
        String begin = vBeginTime.getText().toString();
        String end = vEndTime.getText().toString();
        new TaskGetTableByLabel(this, "EWMS_GetSowingBillList"
                , new String[]{Comm.CompanyID, Comm.StockID, subAnd, BillTypeTag, Comm.UserID, getPersonnelID(), begin + " 00:00:00", end + " 23:59:59"}, false) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable dataTable) {
                // Only a result with rows unlocks swiping and moves to the scan page.
                vPager.setScrollable(true);
                vPager.setCurrentItem(1);
                dt = dataTable;
                CommonTableAdapter adapter = new CommonTableAdapter(EwsSowingActivity.this, dataTable, R.layout.m3_i_storer4check) {
                    @Override
                    public void convert(ViewHolder viewHolder, DataRow row) {
                        // Types "0", "1" and "2" each append a different type label after bill
                        // number, wave number and remark; any other value leaves the first column
                        // unset.
                        String picktype = row.get("PickBillType");
                        if (picktype.equalsIgnoreCase("0")) {
                            viewHolder.setText(R.id.item_column1, row.get("PickBillNo") + "\n\r" + row.get("WaveBillNo") + "\n\r" + row.get("Remark") + "\n\r" + getString(R.string.m6_epa_hotType));
                        } else if (picktype.equalsIgnoreCase("1")) {
                            viewHolder.setText(R.id.item_column1, row.get("PickBillNo") + "\n\r" + row.get("WaveBillNo") + "\n\r" + row.get("Remark") + "\n\r" + getString(R.string.m6_epa_oneType));
                        } else if (picktype.equalsIgnoreCase("2")) {
                            viewHolder.setText(R.id.item_column1, row.get("PickBillNo") + "\n\r" + row.get("WaveBillNo") + "\n\r" + row.get("Remark") + "\n\r" + getString(R.string.m6_epa_manyType));
                        }
                        viewHolder.setText(R.id.item_column2, row.get("Qty"));
                    }
                };
                vListView.setAdapter(adapter);
            }

            @Override
            protected void onTaskFailOrNoData(boolean isNoData, String message) {
                // On failure or no rows the message is shown and the page and `dt` stay as they
                // were.
                new HKDialog1(EwsSowingActivity.this, message).show();
            }
        }.execute();
    }

    /**
     * Shows the `status` column of `statuTable` in a popup; picking a row updates the label and
     * `BillTypeTag`.
     */
    void showBillTyprSelect() {
        final PopupSourceBillSortSelect popupSourceBillSortSelect = new PopupSourceBillSortSelect(this, statuTable
                , new String[]{"status"}, new String[]{""}, false) {
            @Override
            public void onSelect(DataRow dataRow) {
                BillTypeTag = "";
                vBillType.setText(dataRow.get("status"));
                String ID = dataRow.get("statusId");
                // An empty id clears the filter; otherwise id "2" gives "AND b.PickBillType =
                // '2'".
                if (ID.equalsIgnoreCase("")) {
                    BillTypeTag = "";
                } else {
                    BillTypeTag = "AND b.PickBillType = '" + ID + "'";
                }
            }

            @Override
            public void onClear() {
            }

            @Override
            public void onRefresh() {
            }
        };
        popupSourceBillSortSelect.show();
    }

    //单据状态
    public static DataTable CreateBusinessStatusTable(String ID1, String ID2, String[] typename) {
        DataTable table = new DataTable();
        table.setColumns(new String[]{"statusId", "status"});

        ArrayList<String> value0 = new ArrayList<>();
        value0.add(ID1);
        value0.add(typename[0]);
        DataRow row0 = new DataRow(table, value0);
        table.addRow(row0);

        ArrayList<String> value1 = new ArrayList<>();
        value1.add(ID2);
        value1.add(typename[1]);
        DataRow row1 = new DataRow(table, value1);
        table.addRow(row1);

        return table;
    }

    /**
     * Opens a date dialog on the calendar's current date. A chosen date is written into that same
     * Calendar and its label; the query later reads the label text, not the Calendar. With a null
     * calendar nothing happens.
     */
    protected void showDateSelect(Context context, final TextView textView, final Calendar calendar) {
        if (calendar == null) {
            return;
        }
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker's month is zero-based like `Calendar.MONTH`, so it is passed through
                // unchanged.
                calendar.set(year, month, day);
                textView.setText(Util.timeFormatDateShort(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected void onScanEnter(int viewId, String content, int position) {
        //扫描领料单号
        if (viewId == R.id.ews_pick_billno) {
            // Linear, case-insensitive search of the scanned text against `PickBillNo`; the first
            // match opens the sowing screen and stops, and no match shows a toast.
            for (int i = 0; i < dt.getRowsCount(); i++) {
                DataRow row = dt.getRows().get(i);
                String BillNo = row.get("PickBillNo");
                if (BillNo.equalsIgnoreCase(content)) {
                    String PickBillType = row.get("PickBillType");
                    gotoActivity(EwsSingleSowingActivity.class, new String[]{content, PickBillType});
                    return;
                }
            }
            toast(getString(R.string.base_noQueryData));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ews_singlepick_time_begin:
                // Recreates the Calendar if absent; `ini` normally sets it to the default range.
                if (mTimeBegin == null) {
                    mTimeBegin = Calendar.getInstance();
                }
                showDateSelect(this, vBeginTime, mTimeBegin);
                break;
            case R.id.ews_singlepick_time_end:
                if (mTimeEnd == null) {
                    mTimeEnd = Calendar.getInstance();
                }
                showDateSelect(this, vEndTime, mTimeEnd);
                break;
            case R.id.ews_singlepick_billtype:
                showBillTyprSelect();
                break;
            case R.id.ews_singlepick_select:
                // The query uses the bill-number field on the main page, not the scan field.
                getPickBillNoList(getStr(vBillNoMain));
                break;
        }
    }
}
