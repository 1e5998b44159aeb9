/*
 * Lists task-execution summaries per bill and lets the user open one bill's detail. ini builds a
 * default date condition and stores it with the stock ids in TaskFinishInfoFilterActivity's static
 * fields, and doSearch reads those fields to query and fill the list. A first tap selects a row. A
 * second tap on the same row copies its bill number into static billNo, which
 * TaskFinishDetailActivity reads, and opens that screen once doPersonnelCacheIni reports the name
 * cache ready.
 */
package com.hk.alsalia.m3report;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.TaskGetPersonnalNameCache;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.db.SysStateDao;
import com.hk.alsalia.m3adapter.TaskFinishAdapter;

import java.util.Calendar;

/**
 * 执行情况查询界面
 */
public class TaskFinishInfoActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Starts true, so the first onResume runs doSearch again after the search started by ini; any
     * later true value makes the next resume reload with the current filter fields.
     */
    public static boolean isNeedRefresh = true;
    public static DataRow currentTask;
    TaskFinishAdapter adapter;
    ImageView btFilter;
    ListView vList;
    public static String billNo = "";
    public static String ProjectTypeList = "";
    public static TaskFinishInfoFilterActivity filterActivity;
    SysStateDao ssm;
    TaskGetPersonnalNameCache taskGetPersonnalCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_task_finish_list);
        vList = (ListView) findViewById(R.id.list);
        btFilter = (ImageView) findViewById(R.id.header_filter);
        btFilter.setOnClickListener(this);

        vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Selection is kept in TaskFinishAdapter's static currentPosition; the tap that
                // matches it opens the detail, and any other tap only moves the selection and
                // redraws the rows.
                if (TaskFinishAdapter.currentPosition == position) {
                    billNo = currentTask.get("BillNo");
                    ProjectTypeList = currentTask.get("ProjectTypeList");
                    // If a cache refresh is started instead, the detail does not open and the row
                    // must be tapped again.
                    if (!isNull(billNo))
                        if (doPersonnelCacheIni(true))
                            gotoActivity(TaskFinishDetailActivity.class);
                } else {
                    TaskFinishAdapter.currentPosition = position;
                    currentTask = adapter.getItem(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        setTitle(getString(R.string.m3_tfi_title));
        ini();
    }

    void ini() {
        currentTask = null;
        Calendar fromCal = Calendar.getInstance();
        // Default window runs from three days back to tomorrow; for example, on the 10th the lower
        // date is the 7th and the upper bound is built from the 11th by timeFormatDateEnd.
        fromCal.add(Calendar.DATE, -3);
        Calendar toCal = Calendar.getInstance();
        toCal.add(Calendar.DATE, 1);
        String from = Util.timeFormatDateShort(fromCal.getTime());
        String to = Util.timeFormatDateShort(toCal.getTime());
        // The condition is query text; each clause starts with And and compares A.ProjectDate to a
        // quoted date.
        StringBuffer billCon = new StringBuffer();
        if (!isNull(from))
            billCon.append(" And A.ProjectDate >='" + from + "' ");
        if (!isNull(to))
            billCon.append(" And A.ProjectDate <='"
                    + Util.timeFormatDateEnd(toCal.getTime()) + "' ");

        TaskFinishInfoFilterActivity.BillCon = billCon.toString();
        TaskFinishInfoFilterActivity.StockIDS = Comm.StockID;
        doSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedRefresh) {
            isNeedRefresh = false;
            doSearch();
        }
    }


    /**
     * Returns true only when called with true and the isPersonnelNameCache preference is already
     * set. Otherwise it shows a notice, starts TaskGetPersonnalNameCache and returns false, so a
     * call with false always starts a refresh.
     */
    private boolean doPersonnelCacheIni(boolean isAutoCallServer) {
        boolean flag = true;
        //isAutoCallServer 是否允许自动调用服务刷新
        if (isAutoCallServer)
            flag = !UtilPre.getBoolean(this, UtilPre.Str.isPersonnelNameCache);

        if (flag) {
            toast(getString(R.string.m3_tfi_initting));
            taskGetPersonnalCache = new TaskGetPersonnalNameCache(this);
            taskGetPersonnalCache.execute();
            return false;
        }
        return true;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_filter:
                gotoExistActivity(TaskFinishInfoFilterActivity.class);
                break;
        }
    }

    void doSearch() {
        // Clears the old rows first so the list is empty while the query runs.
        vList.setAdapter((android.widget.ListAdapter) null);
        String billCon = TaskFinishInfoFilterActivity.BillCon;
        String stockIDS = TaskFinishInfoFilterActivity.StockIDS;
        new TaskGetTableByLabel(this, "WMS_GetTaskMonitorInfo",
                new String[]{Comm.CompanyID, stockIDS, billCon}, false) {
            public void onTaskSuccessAndHaveData(DataTable dt) {
                adapter = new TaskFinishAdapter(TaskFinishInfoActivity.this,
                        dt, new String[]{"StockID", "BillNo", "ProjectType",
                        "TotalRate", "ProjectDate", "TaskQty",
                        "PersonCount", "RecRate", "PickRate", "SowingRate",
                        "UpShelfRate", "RecheckRate", "AdjustRate", });
                // The old selection does not apply to the new rows, so currentTask is dropped; the
                // cache check then loads personnel names if needed, and the toast shows the row
                // count.
                currentTask = null;
                vList.setAdapter(adapter);
                doPersonnelCacheIni(true);
                toast(dt.rows.size() + "");
            }
        }.execute();

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back also closes a filter screen still held in filterActivity, then this one,
                // and consumes the key.
                if (filterActivity != null)
                    filterActivity.finish();
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.base_cache_ini, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_base_cache_ini:
                // Passing false forces a cache refresh even when the preference says it is already
                // loaded.
                doPersonnelCacheIni(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
