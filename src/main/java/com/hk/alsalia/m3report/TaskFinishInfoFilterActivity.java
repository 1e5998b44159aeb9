/*
 * Builds a filter for finished-task records. The user sets a bill number, a date range, a type, a
 * status and a stock, and the query button turns these into a SQL condition string. onCreate wires
 * the views, presets the range from three days back to one day ahead, and takes the stock from
 * Comm; ini then loads the type and status choices through SysStateDao. Picker callbacks write
 * each chosen id into mTypeID, mStatusID or mStockID and its label into the view. doSearch reads
 * both, writes the result into the static BillCon and StockIDS, and control then returns to
 * TaskFinishInfoActivity.
 */
package com.hk.alsalia.m3report;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.HKPopupSelectByLabel3;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.SysStateDao;
import com.hk.alsalia.pojo.SysState;

import java.util.ArrayList;
import java.util.Calendar;

public class TaskFinishInfoFilterActivity extends BaseActivity implements
        View.OnClickListener {
    EditText vBillNo;

    TextView vTimeBegin;
    TextView vTimeEnd;
    TextView vStatus;
    TextView vType;
    TextView vStock;
    Button vSearch;

    HKPopupMenu typeMenu;
    HKPopupSelectByLabel3 selectStock;
    HKPopupMenu statusMenu;

    Button btStart;
    Button btFinish;
    Button btInfo;

    Calendar mTimeBegin;
    Calendar mTimeEnd;

    /**
     * Ids of the current picks. Type and status stay null until a popup item is chosen, and
     * doSearch adds a clause only when both the id and the view text are set.
     */
    String mTypeID;
    String mStatusID;
    String mStockID;


    /**
     * Parallel lists: listStrType holds the display names of listType in the same order, so one
     * popup position indexes both. The status pair works the same way.
     */
    ArrayList<SysState> listType;
    ArrayList<String> listStrType;
    ArrayList<SysState> listStatus;
    ArrayList<String> listStrStatus;

    /**
     * Static, so the conditions outlive this screen. BillCon stays empty until doSearch runs, and
     * StockIDS then receives mStockID.
     */
    public static String BillCon = "";
    public static String StockIDS = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_task_finish_filter);
        vBillNo = (EditText) this
                .findViewById(R.id.m3_task_finish_filter_BillNo);

        vTimeBegin = (TextView) this.findViewById(R.id.m3_task_finish_filter_time_begin);
        vTimeEnd = (TextView) this.findViewById(R.id.m3_task_finish_filter_time_end);
        vStatus = (TextView) this.findViewById(R.id.m3_task_finish_filter_status);
        vType = (TextView) this.findViewById(R.id.m3_task_finish_filter_type);
        vStock = (TextView) this.findViewById(R.id.m3_task_finish_filter_stock);

        vSearch = (Button) this.findViewById(R.id.m3_task_finish_filter_query);

        vTimeBegin.setOnClickListener(this);
        vTimeEnd.setOnClickListener(this);
        vStatus.setOnClickListener(this);
        vType.setOnClickListener(this);
        vStock.setOnClickListener(this);

        vSearch.setOnClickListener(this);

        // Default range runs from three days before now to one day after, so a record dated today
        // falls inside it.
        mTimeBegin = Calendar.getInstance();
        mTimeBegin.add(Calendar.DAY_OF_MONTH, -3);
        vTimeBegin.setText(Util.timeFormatDateShort(mTimeBegin.getTime()));

        mTimeEnd = Calendar.getInstance();
        mTimeEnd.add(Calendar.DAY_OF_MONTH, 1);
        vTimeEnd.setText(Util.timeFormatDateShort(mTimeEnd.getTime()));

        // The stock starts as the one held in Comm, so StockIDS carries it even if the stock
        // picker is never opened.
        mStockID = Comm.StockID;
        vStock.setText(Comm.StockName);

        this.setTitle(getString(R.string.m3_tfif_title));
        ini();
        // Stores this instance in a static field of TaskFinishInfoActivity.
        TaskFinishInfoActivity.filterActivity=this;
    }

    /**
     * Must run before any popup opens, because the menus are built from listStrType and
     * listStrStatus. The string argument selects which state group is read.
     */
    void ini() {
        SysStateDao dao = new SysStateDao(this);
        listType = dao.getListByStateFixFlag("ProjectType");
        listStatus = dao.getListByStateFixFlag("WmsTaskStatus");
        listStrType = new ArrayList<String>();
        listStrStatus = new ArrayList<String>();
        for (SysState row : listType) {
            listStrType.add(row.CNStateName);
        }

        for (SysState row : listStatus) {
            listStrStatus.add(row.CNStateName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // BillCon and StockIDS are written first; only then is isNeedRefresh set and the
            // existing TaskFinishInfoActivity brought back.
            case R.id.m3_task_finish_filter_query:
                doSearch();
                TaskFinishInfoActivity.isNeedRefresh = true;
                gotoExistActivity(TaskFinishInfoActivity.class);
                break;
            case R.id.m3_task_finish_filter_status:
                showStatusSelect();
                break;
            case R.id.m3_task_finish_filter_stock:
                showStockSelect();
                break;
            case R.id.m3_task_finish_filter_time_begin:
                // showDateSelect returns without a dialog for a null calendar, so one set to now
                // is created here.
                if (mTimeBegin == null) {
                    mTimeBegin = Calendar.getInstance();
                }
                showDateSelect(this, vTimeBegin, mTimeBegin);
                break;
            case R.id.m3_task_finish_filter_time_end:
                if (mTimeEnd == null) {
                    mTimeEnd = Calendar.getInstance();
                }
                showDateSelect(this, vTimeEnd, mTimeEnd);
                break;
            case R.id.m3_task_finish_filter_type:
                showTypeSelect();
                break;
        }
    }

    void doSearch() {
        String strBillNo = this.getStr(vBillNo);
        String strType = this.getStr(vType);
        String strStatus = this.getStr(vStatus);
        String strBeginTime = this.getStr(vTimeBegin);
        String strEndTime = this.getStr(vTimeEnd);

        // Every clause starts with And, so the result is meant to follow an existing condition;
        // with nothing filled in it stays empty. Example: bill number AB alone gives " And
        // A.BillNo like '%AB%' ".
        StringBuffer ConStr = new StringBuffer();

        if (!isNull(strBillNo)) {
            // single quotes are doubled so the input stays inside the literal
            ConStr.append(" And A.BillNo like '%" + strBillNo.replace("'", "''") + "%' ");
        }

        // A type clause needs both a label in the view and a chosen id other than "-1". The status
        // clause below follows the same rule against B.TaskStatus.
        if (!isNull(strType) && !isNull(mTypeID) && !mTypeID.equals("-1")) {
            ConStr.append(" And A.ProjectType = '" + mTypeID
                    + "' ");
        }

        if (!isNull(strStatus) && !isNull(mStatusID) && !mStatusID.equals("-1")) {
            ConStr.append(" And B.TaskStatus = '" + mStatusID
                    + "' ");
        }

        // The begin bound uses the text shown in the view, which onCreate and showDateSelect write
        // with Util.timeFormatDateShort.
        if (!isNull(strBeginTime)) {
            ConStr.append(" And A.ProjectDate >='" + strBeginTime
                    + "' ");
        }

        // Here the view text only serves as a presence check. The value comes from mTimeEnd
        // through Util.timeFormatDateEnd.
        if (!isNull(strEndTime)) {
            ConStr.append(" And A.ProjectDate <='"
                    + Util.timeFormatDateEnd(mTimeEnd.getTime())
                    + "' ");
        }
        // Both statics are overwritten on every search, so an empty filter clears an earlier
        // BillCon.
        BillCon = ConStr.toString();
        StockIDS = mStockID;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back returns to TaskFinishInfoActivity without calling doSearch, so BillCon and
            // StockIDS keep their previous values and isNeedRefresh is not set.
            case KeyEvent.KEYCODE_BACK:
                gotoExistActivity(TaskFinishInfoActivity.class);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * 选择状态
     */
    private void showStatusSelect() {
        // Built once on first use and then reused. onItemClick maps the clicked position back into
        // listStatus to get the id.
        if (statusMenu == null) {
            statusMenu = new HKPopupMenu(this, listStrStatus) {
                @Override
                public void onItemClick(int position) {
                    vStatus.setText(listStatus.get(position).CNStateName);
                    mStatusID = listStatus.get(position).StateId;
                }
            };
        }

        statusMenu.show();
    }

    /**
     * 选择类型
     */
    private void showTypeSelect() {
        // Same lazy build as the status menu, over listStrType and listType.
        if (typeMenu == null) {
            typeMenu = new HKPopupMenu(this, listStrType) {
                @Override
                public void onItemClick(int position) {
                    vType.setText(listType.get(position).CNStateName);
                    mTypeID = listType.get(position).StateId;
                }
            };
        }
        typeMenu.show();
    }

    /**
     * 选择仓库
     */
    private void showStockSelect() {
        // WMS_GetStockList is passed to HKPopupSelectByLabel3 together with the StockName column.
        // onSelect copies StockID and StockName from the picked DataRow.
        if (selectStock == null) {
            String sql = "WMS_GetStockList";
            selectStock = new HKPopupSelectByLabel3(this, sql, null, "StockName") {
                @Override
                public void onSelect(DataRow dr) {
                    mStockID = dr.get("StockID");
                    vStock.setText(dr.get("StockName"));
                }
            };
        }
        selectStock.show();
    }

    /**
     * 日期
     */
    protected void showDateSelect(Context context, final TextView v,
                                  final Calendar c) {
        if (c == null)
            return;
        // The dialog opens on the calendar's current date. Calendar.MONTH and the dialog's
        // monthOfYear are both zero-based, so they pass through unchanged.
        DatePickerDialog dpd = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Changes the passed calendar in place; it is mTimeBegin or mTimeEnd
                        // itself, so doSearch sees the pick. set keeps the existing time of day.
                        c.set(year, monthOfYear, dayOfMonth);
                        v.setText(Util.timeFormatDateShort(c.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        dpd.show();
    }
}
