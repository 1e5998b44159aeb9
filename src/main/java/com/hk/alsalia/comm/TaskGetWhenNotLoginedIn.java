package com.hk.alsalia.comm;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未登录时取DataSet的异步类（如上传异常、提交建议）
 * Same reply handling as TaskGetDataSetByLabel, but posted to GetWhenNotLoginedIn.
 */
public abstract class TaskGetWhenNotLoginedIn extends TaskGetDataSetByLabel {

    // 服务器返回的原文，失败时交给onTaskFailed(JSONObject, String)
    private String resultStr;

    public TaskGetWhenNotLoginedIn(Activity act, String taskLabel, String[] params) {
        super(act, taskLabel, params);
    }

    @Override
    protected String doInThread() {
        return UtilNet.getWhenNotLoginedIn(label, paramArray);
    }

    @Override
    protected void onTaskFinish(String result) {
        resultStr = result;
        super.onTaskFinish(result);
    }

    @Override
    public void onTaskFailed(String msg) {
        JSONObject json = null;
        try {
            if (resultStr != null) {
                json = new JSONObject(resultStr);
            }
        } catch (JSONException e) {
        }
        onTaskFailed(json, msg);
    }

    /**
     * json is the server reply, null when it could not be read. By default shows msg in a dialog,
     * as TaskGetDataSetByLabel does.
     */
    public void onTaskFailed(JSONObject json, String msg) {
        super.onTaskFailed(msg);
    }
}
