/*
 * Sends one JSON array to the server under a label and reduces the reply to a success flag and
 * message. doInThread does the submit. onTaskFinish parses the reply and always ends in
 * onTaskOver.
 */
package com.hk.alsalia.comm;

import android.app.Activity;

import com.hk.alsalia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaskSubmitTableByLabel extends TaskBase2 {

	String label;
	JSONArray jsonParam;
    public TaskSubmitTableByLabel(Activity activity, String label,JSONArray jsonParam) {
		super(activity);
		this.label = label;
		this.jsonParam = jsonParam;
	}
    
    @Override
    protected String doInThread(){
		return UtilNet.submitTableByLabel(label,jsonParam);
	}
	@Override
    protected void onTaskFinish(String resultPre){
		JSONObject jb;
		try {
			// An unparsable reply still reaches onTaskOver, as false with the exception text, and
			// also shows a toast.
			jb = new JSONObject(resultPre);
			onTaskOver(UtilNet.isNetWorkSuccess(jb),UtilNet.getMsg(jb));
		}catch (JSONException e) {
			onTaskOver(false, e.toString());
			toast(activity.getString(R.string.base_parseDataFailed1)+e.toString());
			Comm.print(e.getMessage());
		}
		
				
	}
	public abstract void onTaskOver(boolean isSuccess,String msg);

}
