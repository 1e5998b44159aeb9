/*
 * Downloads one labelled table from the server a page at a time, saves each page in the
 * background, and requests the next page until the total row count the server reported is covered.
 * Before each run, beforeExecute rebuilds the request parameters from pageIndex, pageSize and
 * filter. A successful fetch records the total in dataCount and starts TaskTableSave, which calls
 * the subclass's saveData off the UI thread. onTableSaveOver then either increments pageIndex and
 * calls executeInBackground again, or updates the progress bar and reports the outcome for the
 * label to DataSynActivity.onDataSynOver.
 */
package com.hk.alsalia.datasync;

import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;

import java.util.ArrayList;

/**
 * 取出数据之后，保存之前的“通用”处理
 */
public abstract class TaskDataSynBaseActivity extends TaskGetTableByLabel {
    String label = "";
    String filter = "";
    int pageIndex = 1;
    int pageSize = 6000;
    int dataCount = 0;
    ProgressBar vProgressBar;
    DataSynActivity instanceDataSyn;

    public TaskDataSynBaseActivity(DataSynActivity activity, String label,
                                   ProgressBar vProgressBar, String filter) {
        // Starts with an empty parameter array, because beforeExecute replaces paramArray before
        // every execution.
        super(activity, label, new String[] { });
        instanceDataSyn = activity;
        this.vProgressBar = vProgressBar;
        this.filter = filter;
        this.label = label;
        // Replaces the 6000 default, so the page size the server uses always comes from
        // Comm.pageSize.
        pageSize = Comm.pageSize;
    }

    @Override
    protected void beforeExecute() {
        // Rebuilt on every run so a page request sends the pageIndex incremented in
        // onTableSaveOver; the order is page index, page size, filter.
        paramArray = new String[] { "" + pageIndex, "" + pageSize, filter };
        super.beforeExecute();
    }

    @Override
    protected void onTaskSuccessAndHaveData(DataTable dt, boolean isSuccess, String msg, ArrayList<String> list) {
        // The first extra value from the server is the total row count for all pages, which
        // onTableSaveOver compares with pageIndex * pageSize.
        dataCount = Util.toInt(list.get(0));
        // 保存（异步）
        new TaskTableSave().execute(dt);
    }
    @Override
    public void onTaskSuccessAndHaveData(DataTable dt) { }

    /** 保存数据 */
    protected abstract boolean saveData(DataTable dt);

    private class TaskTableSave extends AsyncTask<DataTable, Integer, Boolean> {
        String msg = "";
        @Override
        protected Boolean doInBackground(DataTable... params) {
            try {
                // Runs on a background thread; an exception becomes a false result, and its
                // message is kept for the toast in onPostExecute.
                return saveData(params[0]);
            } catch (Exception e) {
                msg = e.getMessage();
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the UI thread, so the progress bar and the next page request
            // are driven from there.
            onTableSaveOver(result);
            if (!result) {
                String msg2 = activity.getString(R.string.sync_saveDataFailed) + "003:" + msg;
                Toast.makeText(activity, msg2, Toast.LENGTH_LONG).show();
            }
        }
    }

    /** 表保存结束之后 */
    private void onTableSaveOver(boolean result) {
        if (result) {// 保存成功
            vProgressBar.setMax(dataCount);
            // Example with dataCount 13000 and pageSize 6000: 13000 > 6000 fetches page 2, 13000 >
            // 12000 fetches page 3, and 13000 > 18000 is false, so the sync ends.
            if (dataCount > (pageIndex * pageSize)) {// 服务器没有取完
                pageIndex++;
                vProgressBar.setProgress(pageIndex * pageSize);
                executeInBackground();
            } else {
                vProgressBar.setProgress(dataCount);
                instanceDataSyn.onDataSynOver(true, label, "");
            }
        } else {// 保存失败
            // On a save failure the bar shows 0 of 1, and the label is reported as failed with the
            // message.
            vProgressBar.setMax(1);
            vProgressBar.setProgress(0);
            String msg = activity.getString(R.string.sync_saveDataFailed) + "003";
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            instanceDataSyn.onDataSynOver(false, label, msg);
        }
    }

    /**
     * 失败或空，完成数据同步的工作
     * @param msg 错误信息
     * @param isNoData  任务成功但没有数据（false 为任务失败）
     */
    @Override
    protected void onTaskFailOrNoData(boolean isNoData, String msg) {
        // No data is treated as a finished, successful sync, so the bar shows 1 of 1.
        if (isNoData) {// 任务执行没有问题，但是，没有数据的情况
            vProgressBar.setMax(1);
            vProgressBar.setProgress(1);
            instanceDataSyn.onDataSynOver(true, label, "");
        } else {
            Toast.makeText(activity, activity.getString(R.string.sync_getDataFailed) + msg, Toast.LENGTH_LONG).show();
            instanceDataSyn.onDataSynOver(false, label, msg);
        }
    }
}
