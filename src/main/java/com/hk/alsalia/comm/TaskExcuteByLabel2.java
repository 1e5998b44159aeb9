/*
 * Runs a labelled task on the service and splits the JSON reply into success and failure
 * callbacks. The parameters are packed into a JSON array. The request runs in doInThread and the
 * reply is parsed in onTaskFinish. A successful reply goes to the abstract onTaskSuccess. A failed
 * or unparsable reply goes to onTaskFailed, whose default shows an OK dialog and calls
 * MainActivity.playStop().
 */
package com.hk.alsalia.comm;

import android.app.Activity;

import com.hk.alsalia.MainActivity;
import com.hk.alsalia.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行任意taskLabel并能返回json异常处理的异步类
 */
public abstract class TaskExcuteByLabel2 extends TaskBase2 {
    String label;
    JSONArray jsonParam;

    public TaskExcuteByLabel2(Activity act, String taskLabel, String[] params) {
        super(act);
        label = taskLabel;
        // A null params array results in a null jsonParam; otherwise each string becomes one array
        // element, in order.
        if (params != null) {
            JSONArray jsonarr = new JSONArray();
            for (String str : params) {
                jsonarr.put(str);
            }
            jsonParam = jsonarr;
        } else {
            jsonParam = null;
        }
    }

    /**
     * 任务执行成功
     */
    public abstract void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> msgList);

    /**
     * 任务执行失败
     */
    public void onTaskFailed(String msg) {
        // An empty server message is replaced by the generic "operation failed" text, so the
        // dialog never opens blank.
        if (Util.isNull(msg)) {
            msg = activity.getString(R.string.base_operatorFailed);
        }
        HKDialog1 dialog = new HKDialog1(activity, msg);
        dialog.show();
        MainActivity.playStop();
    }

    @Override
    protected String doInThread() {
        return UtilNet.excuteTaskByLabel(label, jsonParam);
    }

    @Override
    protected void onTaskFinish(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // The success flag decides the branch. Only the success path gets IsAsk and the
            // message list.
            if (UtilNet.isNetWorkSuccess(json)) {
                onTaskSuccess(UtilNet.getIsAsk(json), UtilNet.getMsg(json), UtilNet.getMsgList(json));
            } else {
                onTaskFailed(UtilNet.getMsg(json));
            }
        } catch (JSONException e) {
            // Parse errors reuse the failure path, with the exception text as the dialog message.
            onTaskFailed(e.toString());
            Comm.print(e.getMessage());
        }
    }

}
