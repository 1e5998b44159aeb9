/*
 * Downloads the material size barcode list and stores it in a local SQLite table through
 * MatSizeBarcodeDao. execute() starts a private AsyncTask unless one is already running. Its
 * doInBackground fetches the reply, reads totalCount and the row list, and builds one INSERT
 * statement per row. onPostExecute, on the UI thread, clears the table, runs the batch, and saves
 * a cache flag in UtilPre: 1 when rows were stored, 2 when totalCount exceeded 1000 but no rows
 * came back.
 */
package com.hk.alsalia.comm;

import android.app.Activity;
import android.os.AsyncTask;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.db.MatSizeBarcodeDao;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取缓存到本地的 材料规格条码信息
 */
public class TaskGetMatSizeCache extends TaskBase {

    public TaskGetMatSizeCache(Activity act) {
        super(act);
    }

    /**
     * Non-null while a download is running. It blocks a second start and is cleared on completion
     * or cancellation.
     */
    MyTask myTask;

    /**
     * 执行查询任务
     */
    public void execute() {
        // A second call while the task runs only shows a "loading" toast.
        if (myTask == null) {
            myTask = new MyTask();
            myTask.execute();
            showDialogLoading(true);
            toast(activity.getString(R.string.base_initMatSize));
        }else {
            toast(activity.getString(R.string.base_loadingTask));
        }
    }

    /**
     * Holds the raw server reply and is written by the background thread.
     */
    String result;

    /**
     * 通信异步类
     */
    private class MyTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set only when the server reports failure. onPostExecute uses it to decide which toast to
         * show.
         */
        String ErrorMsg = "";
        int totalCount;
        ArrayList<String> sqlList2;

        @Override
        protected Boolean doInBackground(Void... params) {

            // The UtilNet read timeout is raised to 50000 before this request.
            UtilNet.setReadDataOutTime(50000);
            result = UtilNet.getMatSizeBarcodeCache();

            sqlList2 = new ArrayList<String>();
            try {
                JSONObject json = new JSONObject(result);
                if (UtilNet.isNetWorkSuccess(json)) {
                    totalCount = json.getInt(Str.totalCount);
                    // Above 1000 rows, optJSONArray returns null for a missing list instead of
                    // throwing. For example, totalCount 1500 with no list skips the insert. At
                    // 1000 or fewer rows, a missing list throws JSONException, which is caught
                    // below.
                    JSONArray jsonArr = totalCount > 1000 ? json.optJSONArray(Str.list) : json.getJSONArray(Str.list);

                    System.out.println("TaskGetMatSizeCache:totalCount:" + totalCount);
                    System.out.println("TaskGetMatSizeCache:jsonArr:" + jsonArr);
                    if (totalCount > 1000 && jsonArr == null) {
                        //数据量太大，返回为空
                        System.out.println("TaskGetMatSizeCache:jsonArr is null");
                    } else {
                        DataTable dtMatSize = new DataTable(jsonArr);
                        if (!DataTable.isNull(dtMatSize)) {
                            // A single timestamp is written into the time column of every row from
                            // this download.
                            long time = new Date().getTime();
                            // Placeholders {0} to {8} are filled by Util.sqlCreate from the nine
                            // row values in the array order below, and time is appended as a
                            // literal.
                            String sql = "Insert Into " + MatSizeBarcodeDao.getTableName()
                                    + " (MaterialID,MaterialCode,MaterialName,CardID,CardName,YearNo,SizeID,SizeName,BarCode,time)"
                                    + " Values ({0},{1},{2},{3},{4},{5},{6},{7},{8}," + time + ")";
                            for (DataRow row : dtMatSize.getRows()) {
                                String rowSql = Util.sqlCreate(sql, new String[]{
                                        row.get("MaterialID"), row.get("MaterialCode"), row.get("MaterialName"), row.get("CardID"), row.get("CardName"), row.get("YearNo")
                                        , row.get("SizeID"), row.get("SizeName"), row.get("BarCode")
                                });
                                sqlList2.add(rowSql);
                            }
                        }
                    }
                } else {
                    ErrorMsg = UtilNet.getMsg(json);
                    Comm.print(activity.getString(R.string.base_getResFailed)+ErrorMsg);
                    // Returns early with ErrorMsg set, so sqlList2 stays empty and nothing is
                    // written.
                    return false;
                }
            } catch (JSONException e) {
                // A parse error leaves totalCount 0 and sqlList2 empty, so onPostExecute falls
                // through to the generic failure toast.
                totalCount = 0;//默认失败
                Comm.print(activity.getString(R.string.base_ThreadEeeor)+e.getMessage());
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            myTask = null;
            showDialogLoading(false);
            if (!Util.isNull(ErrorMsg)) {
                toast(ErrorMsg);
            }
            // The stored data is replaced only when at least one statement was built. The table is
            // cleared first and then filled in one batch, and the cache flag is set to 1.
            if (sqlList2 != null && sqlList2.size() > 0) {
                //材料规格条码,先清空，再插入
                MatSizeBarcodeDao matSizeDao = new MatSizeBarcodeDao(activity);
                matSizeDao.clearTable();
                matSizeDao.execSQLBatch(sqlList2);

                UtilPre.save(activity, UtilPre.Str.intMatSizeBarcodeCache, 1);//保存为缓存成功
                toast(activity.getString(R.string.base_initMatSizeSuccess));
            } else if (totalCount > 1000) {
                UtilPre.save(activity, UtilPre.Str.intMatSizeBarcodeCache, 2);//保存为缓存成功,但为空，后台不缓存
            } else {
                // With no rows and no server error, for example after a parse failure, the generic
                // failure toast is shown.
                if (!Util.isNull(ErrorMsg)) {
                    //错误信息已在上方提示
                } else {
                    toast(activity.getString(R.string.base_initMatSizeFailed));
                }
            }
        }

        protected void onCancelled() {
            // Cancellation frees the guard and hides the dialog without touching the database.
            myTask = null;
            showDialogLoading(false);
        }
    }

}
