/*
 * Sends one "set finished" request on a background thread and reports the outcome through the
 * abstract onTaskOver. excute starts a TaskFinish AsyncTask and shows the loading dialog, but only
 * when none is running; otherwise it shows a busy toast. In the background the bill and task
 * values are packed into a JSONArray and sent with UtilNet.setFinishedTask. onPostExecute parses
 * the reply and turns it into a call to onTaskOver.
 */
package com.hk.alsalia.m3warehouse;

import android.app.Activity;
import android.os.AsyncTask;

import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.TaskBase;
import com.hk.alsalia.comm.UtilNet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class TaskSetFinishedTask extends TaskBase {
	TaskFinish taskFinish;
	String PersonnelID;
	String StockID;
	String TaskType;
	String ProjectBillNo;
	String SourceBillNo;
	String SourceBillTypeID;
	String sourcebillparamtype;
	public TaskSetFinishedTask(Activity activity, String PersonnelID, String StockID, String TaskType, String ProjectBillNo, String SourceBillNo, String SourceBillTypeID, String sourcebillparamtype) {
		super(activity);
		this.PersonnelID = PersonnelID;
		this.StockID = StockID;
		this.TaskType = TaskType;
		this.ProjectBillNo = ProjectBillNo;
		this.SourceBillNo = SourceBillNo;
		this.SourceBillTypeID = SourceBillTypeID;
		this.sourcebillparamtype = sourcebillparamtype;
	}
	
	/**
	 * In every call shown, isStop is false; msg is the server message or the parse error text.
	 */
	public abstract void onTaskOver(boolean isSuc, boolean isStop, String msg);
	  

	public void excute() {
		// A non-null taskFinish works as the busy flag; it is cleared in onPostExecute and
		// onCancelled.
		if (taskFinish == null) {
			showDialogLoading(true);
			taskFinish = new TaskFinish();
			taskFinish.execute();
		}else {
	    	toast(R.string.msg_TaskIsWorking);
		}
	}

	
	private class TaskFinish extends AsyncTask<Void, Void, Boolean> {
		String jsonStr = "";
		@Override
		protected Boolean doInBackground(Void... params) {
			// The server reads these values by position, so their order matters.
			JSONArray jarray = new JSONArray();
			jarray.put(Comm.CompanyID);
			jarray.put(ProjectBillNo);
			jarray.put(SourceBillNo);
			jarray.put(SourceBillTypeID);
			jarray.put(PersonnelID);
			jarray.put(TaskType);
			jsonStr = UtilNet.setFinishedTask(jarray);
			// Always returns true; success is judged later from jsonStr.
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			// Cleared before the callbacks so onTaskOver can start a new run.
			taskFinish = null;
			showDialogLoading(false);
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				if (UtilNet.isNetWorkSuccess(jobj)) {
					onTaskOver(true, false, UtilNet.getMsg(jobj));
				} else {
					String msg = UtilNet.getMsg(jobj);
					onTaskOver(false, false, msg);
				}
			} catch (JSONException e) {
				onTaskOver(false, false, e.getMessage());
				toast(activity.getString(R.string.base_parseDataError));
				Comm.print(e.getMessage());
			}
		}
		@Override
		protected void onCancelled() {
			taskFinish = null;
			showDialogLoading(false);
		}
	}
}
