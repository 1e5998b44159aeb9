/*
 * Requests several result tables for one label, with up to three extra JSON parameter arrays, and
 * hands them back as DataTable objects. execute() refuses an empty label, and the request runs in
 * doInThread. onTaskFinish parses the reply, turns the arrays "list0" through "list8" into tables,
 * and collects MsgList for onTaskSuccess. A failed reply or a parse error goes to onTaskFailed,
 * which shows an OK dialog.
 */
package com.hk.alsalia.comm;

import android.app.Activity;

import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.MainActivity;
import com.hk.alsalia.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取多个DataSet的异步类
 */
public abstract class TaskGetDataSetByDataSet extends TaskBase2 {

    String label;
    String[] paramArray;
    /**
     * These three arrays are forwarded unchanged, together with paramArray, to
     * UtilNet.getDataSetByDataSet.
     */
    JSONArray jsonParam0, jsonParam1, jsonParam2;//存放查询参数

    public TaskGetDataSetByDataSet(Activity act, String taskLabel, String[] params, JSONArray json0, JSONArray json1, JSONArray json2) {
        super(act);
        this.label = taskLabel;
        this.paramArray = params;
        this.jsonParam0 = json0;
        this.jsonParam1 = json1;
        this.jsonParam2 = json2;
    }

    public abstract void onTaskSuccess(DataTable[] list, boolean isAsk, String msg, ArrayList<String> msgList);

    public void onTaskFailed(String msg) {
        if (Util.isNull(msg)) {
            msg = activity.getString(R.string.base_getTaskFailed);
        }
        HKDialog1 dialog = new HKDialog1(activity, msg);
        dialog.show();
        MainActivity.playStop();
    }

    @Override
    public void execute() {
        // Without a label, the user gets a toast and no request is made.
        if (Util.isNull(label)) {
            toast(activity.getString(R.string.base_NOLabel));
            return;
        }
        String dtListLabel = null;
        if (Util.isNull(dtListLabel)) {
            // Goes through TaskBase2.execute, so the running-task guard and the loading dialog
            // apply.
            super.execute();
        } else {
            onTaskFinish(null);
        }
    }

    /**
     * Returns null when the key is missing (the exception is caught) or when the array has fewer
     * than two elements. For example, a one-element array gives null, while a two-element array
     * gives a DataTable.
     */
    DataTable createDataTable(JSONObject json, String tname) {
        try {
            JSONArray jarr = json.getJSONArray(tname);
            if (jarr != null && jarr.length() >= 2) {
                return new DataTable(jarr);
            } else {
                return null;
            }
        } catch (Exception ex) {
            System.out.println(activity.getString(R.string.base_toTableFailed)+ex.getMessage());
            return null;
        }
    }

    @Override
    protected String doInThread() {
        String result = UtilNet.getDataSetByDataSet(label, paramArray, jsonParam0, jsonParam1, jsonParam2);
        return result;
    }

    @Override
    protected void onTaskFinish(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (UtilNet.isNetWorkSuccess(json)) {
                // Always nine slots: index i holds the table from key "list" + i, or null. Callers
                // must null-check each entry.
                DataTable[] list = new DataTable[]{
                        createDataTable(json, "list0"),
                        createDataTable(json, "list1"),
                        createDataTable(json, "list2"),
                        createDataTable(json, "list3"),
                        createDataTable(json, "list4"),
                        createDataTable(json, "list5"),
                        createDataTable(json, "list6"),
                        createDataTable(json, "list7"),
                        createDataTable(json, "list8"),
                };

                // Stays null when MsgList is missing or empty. If reading an element fails, the
                // entries read so far are kept.
                ArrayList<String> msgList = null;
                try {
                    JSONArray jarr = json.getJSONArray("MsgList");
                    if (jarr != null && jarr.length() > 0) {
                        msgList = new ArrayList<String>();
                        try {
                            for (int i = 0; i < jarr.length(); i++) {
                                msgList.add(jarr.getString(i));
                            }
                        } catch (JSONException ex) {
                        }
                    }
                } catch (JSONException ex) {
                }
                onTaskSuccess(list, UtilNet.getIsAsk(json), UtilNet.getMsg(json), msgList);
            } else {
                // The server message is shown through onTaskFailed and also logged with the class
                // tag.
                onTaskFailed(UtilNet.getMsg(json));
                Comm.print("[TaskGetDataSetByDataSet]:" + UtilNet.getMsg(json));
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON is reported with a generic "parse failed" message
            // instead of the exception text.
            onTaskFailed(activity.getString(R.string.base_parseDataFailed));
            Comm.print(activity.getString(R.string.base_parseDataFailed) + e.getMessage());
        }
    }


}
