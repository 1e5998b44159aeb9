/*
 * Sends up to three JSON arrays to the server under one label in a single call. The reply's
 * status, ask flag, message and message list go to the subclass through onTaskOver.
 */
package com.hk.alsalia.comm;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaskSubmitTablesByLabel extends TaskBase2 {
	String label;
	JSONArray jsonParam0;
	JSONArray jsonParam1;
	JSONArray jsonParam2;
	public TaskSubmitTablesByLabel(Activity activity, String label,
			JSONArray jsonParam0, JSONArray jsonParam1, JSONArray jsonParam2){
		super(activity);
		this.label = label;
		this.jsonParam0 = jsonParam0;
		this.jsonParam1 = jsonParam1;
		this.jsonParam2 = jsonParam2;
	}
	
	@Override
	protected String doInThread() {
		return UtilNet.submitTablesByLabel(label, jsonParam0,jsonParam1,jsonParam2);
	}

	@Override
	protected void onTaskFinish(String resultAsJsonWithCompress) {
		JSONObject jb;
		try {
			// All four values are read from the top-level reply object, and no decompression is
			// done.
			jb = new JSONObject(resultAsJsonWithCompress);
			onTaskOver(UtilNet.isNetWorkSuccess(jb),UtilNet.getIsAsk(jb),UtilNet.getMsg(jb),UtilNet.getMsgList(jb));
		}catch (JSONException e) {
			// If parsing fails, onTaskOver is still called, with failure, no ask, the exception
			// text and a null list.
			onTaskOver(false, false,e.toString(),null);
			Comm.print(e.getMessage());
		}
	}

	public abstract void onTaskOver(boolean isTaskSuccess, boolean isAsk,String msg, ArrayList<String> msgList);
}
