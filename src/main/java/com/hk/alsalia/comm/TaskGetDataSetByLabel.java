/*
 * Requests the result tables for one label and hands them back as DataTable objects, decompressing
 * the payload first. After the label check, execute() runs the TaskBase2 flow, and doInThread
 * calls UtilNet.getDataSetByLabel. onTaskFinish checks the success flag on the outer reply. It
 * then decodes the Base64 "CompressData" field, decompresses it, and parses it as a second JSON
 * object. That object supplies the tables "list0" through "list9", MsgList, IsAsk and Msg for
 * onTaskSuccess. Each failure path calls onTaskFailed with a distinct numeric suffix.
 */
package com.hk.alsalia.comm;

import android.app.Activity;

import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.MainActivity;
import com.hk.alsalia.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取DataSet的异步类
 */
public abstract class TaskGetDataSetByLabel extends TaskBase2 {

    String label;
    String[] paramArray;

    public TaskGetDataSetByLabel(Activity act, String taskLabel, String[] params) {
        super(act);
        this.label = taskLabel;
        this.paramArray = params;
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

    String paramStr = "";
    //调用带解压
    boolean isCompress = true;

    @Override
    public void execute() {
        // A missing label shows a toast and no request is made.
        if (Util.isNull(label)) {
            toast(activity.getString(R.string.base_sqlIsNull));
            return;
        }

        String dtListLabel = null;

        if (Util.isNull(dtListLabel)) {
            super.execute();
        } else {
            onTaskFinish(null);
        }
    }


    /**
     * 重新请求后台
     */
    public void excuteWithRefresh() {
        // Makes a fresh request through the same execute() path, including the label check and the
        // running-task guard.
        execute();
    }

    /**
     * Returns null when the key is absent or the array has fewer than two elements, so a
     * one-element array yields null.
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
            System.out.println(activity.getString(R.string.base_toTableFailed) + ex.getMessage());
            return null;
        }
    }

    @Override
    protected String doInThread() {
        return UtilNet.getDataSetByLabel(label, paramArray);
    }

    @Override
    protected void onTaskFinish(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (UtilNet.isNetWorkSuccess(json)) {

                // Starts as the outer reply and is replaced by the decompressed object when
                // isCompress is true. All later reads use json2.
                JSONObject json2 = json;
                //是否解压
                if (isCompress) {
                    String resultStr = json.optString("CompressData");
                    if (resultStr != null) {
                        System.out.println("resultLength:" + resultStr.length());
                    }
                    // Decodes the Base64 text to bytes, then decompresses them into JSON text
                    // through the Util helpers.
                    String GZipStr = Util.uncompressToString(Util.getBytesFromBase64(resultStr));
                    if (GZipStr != null) {
                        System.out.println("GZipStrLength:" + GZipStr.length());
                        System.out.println("GZipStr:" + GZipStr);
                    }

                    // Turns JSON nulls into empty strings before parsing; for example, {"a":null}
                    // becomes {"a":""}. If GZipStr is null, this line throws and the generic catch
                    // handles it with code 202.
                    String result2 = GZipStr.replaceAll(":null", ":\"\"");
                    json2 = new JSONObject(result2);
                }

                // Ten slots, list0 through list9. Index i is null when "list" + i is missing or
                // too short.
                DataTable[] list = new DataTable[]{
                        createDataTable(json2, "list0"),
                        createDataTable(json2, "list1"),
                        createDataTable(json2, "list2"),
                        createDataTable(json2, "list3"),
                        createDataTable(json2, "list4"),
                        createDataTable(json2, "list5"),
                        createDataTable(json2, "list6"),
                        createDataTable(json2, "list7"),
                        createDataTable(json2, "list8"),
                        createDataTable(json2, "list9"),
                };
                ArrayList<String> msgList = null;
                try {
                    // The message list is read from the decompressed object. It stays null when
                    // absent or empty, and keeps the entries read so far if one element fails.
                    JSONArray jarr = json2.getJSONArray("MsgList");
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
                // With compression on, IsAsk and Msg must be inside the decompressed payload, not
                // on the outer reply.
                onTaskSuccess(list, UtilNet.getIsAsk(json2), UtilNet.getMsg(json2), msgList);
            } else {
                // On failure, no decompression happens, and the message comes from the outer
                // reply.
                onTaskFailed(UtilNet.getMsg(json));
                Comm.print("[TaskGetDataSetByLabel]:" + UtilNet.getMsg(json));
            }
        } catch (JSONException e) {
            // The suffixes tell the failure paths apart: 002 for invalid JSON (outer or
            // decompressed), 102 for an IOException while decompressing, and 202 for any other
            // exception. The raw result is printed in each case.
            onTaskFailed(activity.getString(R.string.base_parseDataFailed) + "002");
            toast(activity.getString(R.string.base_parseDataFailed1) + e.toString());
            System.out.println(activity.getString(R.string.base_parseDataFailed1) + e.toString() + "\n result:" + result);
        } catch (IOException e2) {
            //解压缩错误
            onTaskFailed(activity.getString(R.string.base_parseDataFailed2) + "102");
            toast(activity.getString(R.string.base_parseDataFailed1) + e2.toString());
            System.out.println(activity.getString(R.string.base_parseDataFailed2) + "102:" + e2.toString() + "\n result:" + result);
        } catch (Exception e2) {
            onTaskFailed(activity.getString(R.string.base_parseDataFailed2) + "202");
            toast(activity.getString(R.string.base_parseDataFailed2) + "202:" + e2.toString());
            System.out.println(activity.getString(R.string.base_parseDataFailed2) + "202:" + e2.toString() + "\n result:" + result);
        }
    }


}
