/*
 * Calls UtilNet.CheckCallProjectTask with the stored parameters on a background thread and reports
 * the result to the subclass through onTaskOver. excute starts at most one MyTask at a time and
 * shows a loading dialog while it runs. onPostExecute parses the reply as JSON and passes on the
 * success flag, the optional IsAsk flag and the message. The constructor can blank the source bill
 * fields before storing them.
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

public abstract class TaskCheckCallProject extends TaskBase {
    MyTask myTask;
    String PersonnelID, StockID, TaskType, ProjectBillNo;
    String SourceBillNo;
    String SourceBillTypeID;
    String calltype;
    String sourcebillparamtype;

    public TaskCheckCallProject(Activity activity, String personnelID, String stockID, String taskType, String projectBillNo, String sourceBillNo, String sourceBillTypeID,String calltype,String sourcebillparamtype) {
        super(activity);
        PersonnelID = personnelID;
        StockID = stockID;
        TaskType = taskType;
        ProjectBillNo = projectBillNo;
        this.calltype = calltype;
        this.sourcebillparamtype = sourcebillparamtype;


        // When calltype is "0" and taskType is "0", "1" or "4", the source bill number and type ID
        // are stored as empty strings; any other combination keeps the values passed in. calltype
        // must not be null, and neither may taskType when calltype is "0", because equals is
        // called on them.
        if (calltype.equals("0")) {
            if (taskType.equals("0")) {
                sourceBillNo = "";
                sourceBillTypeID = "";
            }
            if (taskType.equals("1")) {
                sourceBillNo = "";
                sourceBillTypeID = "";
            }
            if (taskType.equals("4")) {
                sourceBillNo = "";
                sourceBillTypeID = "";
            }
        }
        SourceBillNo = sourceBillNo;
        SourceBillTypeID = sourceBillTypeID;

    }

    public void excute() {
        // myTask is non-null while a request runs, so a second call only shows a busy toast;
        // onPostExecute and onCancelled reset it.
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
            // The return value is always true; success is judged later from the JSON reply.
            result = UtilNet.CheckCallProjectTask(PersonnelID, StockID, TaskType, ProjectBillNo, SourceBillNo, SourceBillTypeID,calltype,sourcebillparamtype);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // With activity null, nothing below runs, including the reset of myTask and the hiding
            // of the dialog.
            if (activity == null) return;//如果页面销毁后,不做任何事
            myTask = null;
            showDialogLoading(false);
            try {
                JSONObject json = new JSONObject(result);
                boolean isNeedAsk = false;
                try {
                    // A missing or non-boolean IsAsk leaves isNeedAsk false.
                    isNeedAsk = json.getBoolean("IsAsk");
                } catch (Exception exe) {
                }
                onTaskOver(UtilNet.isNetWorkSuccess(json), isNeedAsk, UtilNet.getMsg(json));
            } catch (JSONException e) {
                // A reply that is not valid JSON is reported as a failure with the exception text,
                // and also shown as a toast.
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
