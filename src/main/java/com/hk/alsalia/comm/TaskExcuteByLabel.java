/*
 * Sends a task label with string parameters to the service through UtilNet and reports the JSON
 * reply through onTaskOver callbacks. The constructor packs the parameters into a JSON array.
 * doInThread runs the request off the UI thread, and onTaskFinish parses the reply on the UI
 * thread. The reply then goes to the abstract three-argument onTaskOver and to an optional
 * four-argument overload that also carries the message list.
 */
package com.hk.alsalia.comm;

import android.app.Activity;

import com.hk.alsalia.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行任意taskLabel并需要返回json异常处理的异步类
 */
public abstract class TaskExcuteByLabel extends TaskBase2 {
    String label;
    JSONArray jsonParam;

    public TaskExcuteByLabel(Activity act, String taskLabel, String[] params) {
        super(act);
        this.label = taskLabel;
        // Each parameter becomes one string element in order; for example, {"A","B"} becomes
        // ["A","B"]. A null array leaves jsonParam null, which is passed on as is.
        if (params != null) {
            JSONArray jsonarr = new JSONArray();
            for (String str : params) {
                jsonarr.put(str);
            }
            this.jsonParam = jsonarr;
        } else {
            this.jsonParam = null;
        }
    }

    @Override
    protected String doInThread() {
        return UtilNet.excuteTaskByLabel(label, jsonParam);
    }

    @Override
    protected void onTaskFinish(String result) {
        try {
            // A reply that is not a JSON object throws JSONException here, which leads to the
            // failure branch below.
            JSONObject json = new JSONObject(result);

            boolean isAsk = false;
            // A missing or non-boolean IsAsk is swallowed, so isAsk stays false.
            try {
                //isAsk可能为空，需try
                isAsk = json.getBoolean(Str.IsAsk);
            } catch (Exception ex) {
            }
            onTaskOver(UtilNet.isNetWorkSuccess(json), isAsk, UtilNet.getMsg(json));
            // Both callback forms are invoked for every reply, so a subclass can implement the
            // required one and optionally override this one to receive the message list.
            onTaskOver(UtilNet.isNetWorkSuccess(json), UtilNet.getIsAsk(json), UtilNet.getMsg(json), UtilNet.getMsgList(json));
        } catch (JSONException e) {
            // On parse failure, both callbacks receive isNetSuccess false, isAsk false and the
            // exception text, and the four-argument form receives a null list. A toast also shows
            // the error.
            onTaskOver(false, false, e.toString());
            onTaskOver(false, false, e.toString(), null);
            toast(activity.getString(R.string.base_getDataFailed) + e.toString());
            Comm.print(e.getMessage());
        }
    }

    public abstract void onTaskOver(boolean isNetSuccess, boolean isAsk, String content);

    /**
     * Left empty on purpose so that overriding it is optional.
     */
    protected void onTaskOver(boolean isNetSuccess, boolean isAsk, String content, ArrayList<String> msgList) {
    }
}
