/*
 * Calls UtilNet.CheckFinishProjectTask with the stored parameters on a background thread and
 * passes the parsed reply to the subclass through onTaskOver. The constructor stores its arguments
 * unchanged. excute lets only one MyTask run at a time behind a loading dialog, and onPostExecute
 * reads the success flag, the optional IsAsk flag and the message from the JSON.
 */
package com.hk.alsalia.m3warehouse;

import android.app.Activity;
import android.os.AsyncTask;

import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.TaskBase;
import com.hk.alsalia.comm.UtilNet;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaskCheckFinishProject extends TaskBase {
    MyTask myTask;
    String PersonnelID, StockID, TaskType, ProjectBillNo, SourceBillNo, SourceBillTypeID;
    String sourcebillparamtype;

    public TaskCheckFinishProject(Activity activity, String personnelID, String stockID, String taskType, String projectBillNo, String sourceBillNo, String sourceBillTypeID,String sourcebillparamtype) {
        super(activity);
        PersonnelID = personnelID;
        StockID = stockID;
        TaskType = taskType;
        ProjectBillNo = projectBillNo;
        SourceBillNo = sourceBillNo;
        SourceBillTypeID = sourceBillTypeID;
        this.sourcebillparamtype = sourcebillparamtype;
    }

    public void excute() {
        // While myTask is set, a repeated call only shows a busy toast; onPostExecute and
        // onCancelled set it back to null.
        if (myTask == null) {
            showDialogLoading(true);
            myTask = new MyTask();
            myTask.execute();
        } else {
            toast(R.string.msg_TaskIsWorking);
        }
    }

    /**
     * 任务完成时发生的事情
     *
     * @param isAsk 是否要询问
     */
    public abstract void onTaskOver(boolean success, boolean isAsk, String msg);

    private class MyTask extends AsyncTask<Void, Void, Boolean> {

        String result;

        @Override
        protected Boolean doInBackground(Void... arg0) {
            result = UtilNet.CheckFinishProjectTask(PersonnelID, StockID, TaskType, ProjectBillNo, SourceBillNo, SourceBillTypeID,sourcebillparamtype);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // With activity null the callback returns at once, leaving myTask set and the dialog
            // state unchanged.
            if (activity == null) return;//如果页面销毁后,不做任何事
            myTask = null;
            showDialogLoading(false);
            try {
                JSONObject json = new JSONObject(result);
                boolean isNeedAsk = false;
                try {
                    // IsAsk is optional: if it is absent or not boolean, false is reported.
                    isNeedAsk = json.getBoolean("IsAsk");
                } catch (Exception exe) {
                }
                onTaskOver(UtilNet.isNetWorkSuccess(json), isNeedAsk, UtilNet.getMsg(json));
            } catch (JSONException e) {
                // A reply that does not parse as JSON is reported as a failure carrying the
                // exception text.
                onTaskOver(false, false, e.toString());
                toast(activity.getString(R.string.base_getDataFailed) + e.toString());
                Comm.print(e.getMessage());
            }
        }

        @Override
        protected void onCancelled() {
            myTask = null;
            showDialogLoading(false);
        }

    }

}
