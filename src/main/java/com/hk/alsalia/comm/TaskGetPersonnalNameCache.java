/*
 * Downloads the personnel ID-to-name list from the server and replaces the personnel entries in
 * the local ID/name cache table with it. execute starts at most one MyTask at a time. In the
 * background, doInBackground fetches JSON for the label, decodes the "CompressData" field into a
 * DataTable and turns each row into an INSERT statement. onPostExecute then deletes the old
 * personnel rows on the UI thread, runs the batch and records in preferences that the cache is
 * initialised. The outer result field is shared with the task, and once it holds text, later
 * execute calls do nothing.
 */
package com.hk.alsalia.comm;

import android.app.Activity;
import android.os.AsyncTask;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.db.IDNameCacheDao;
import com.hk.alsalia.pojo.IDNameCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取【职员姓名缓存】 <br/><br/>
 * @see IDNameCacheDao
 * @see IDNameCache
 */
@SuppressWarnings("all")
public class TaskGetPersonnalNameCache extends TaskBase {
	/**
	 * Non-null while a download is running; both MyTask callbacks reset it, so it guards against
	 * starting a second concurrent run.
	 */
	MyTask myTask;
	public TaskGetPersonnalNameCache(Activity activity) {
		super(activity);
	}
	
	/**
	 * 开始执行任务
	 */
	public void execute() {
		// result is never cleared, so any text stored by an earlier fetch stops a new run for this
		// instance, whether or not that text parsed.
		if(Util.isNull(result)) {
			if (myTask == null) {
				myTask = new MyTask();
				myTask.execute();
				
				toast(activity.getString(R.string.base_initPersonal));

				showDialogLoading(true);
			}else {
				toast(activity.getString(R.string.base_loadingTask));
			}
		}
	}

	/**
	 * Raw response of the last fetch, written by the background task; because it lives on the
	 * outer instance it outlasts each MyTask and acts as the loaded flag checked in execute.
	 */
	String result;
	// 取得数据的任务
	private class MyTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * INSERT statements built in the background and consumed in onPostExecute; an empty list
		 * means the cache is left unchanged.
		 */
		ArrayList<String> sqlList2;
		@Override
		protected Boolean doInBackground(Void... params) {
			UtilNet.setReadDataOutTime(50000);
			result = UtilNet.getTableByLabel("WOS_PersonnelNameCache", null);	// 返回JSON
			
			DataTable table = null;
			// Created before the try so onPostExecute always sees a list, which stays empty when
			// the fetch or parse fails.
			sqlList2 = new ArrayList<String>();
			try {
				JSONObject jsonObj = new JSONObject(result);
				if(UtilNet.isNetWorkSuccess(jsonObj)) {
					final String resultString = jsonObj.optString("CompressData");
					if (resultString != null)
						System.out.println("resultLength:" + resultString.length());
					// CompressData holds Base64 text of compressed JSON; it is decoded to bytes
					// and then decompressed to a string.
					String GZipStr = Util.uncompressToString(Util.getBytesFromBase64(resultString));	//解析[BASE64字符串],解压为字符串
					if (GZipStr != null) {					
						System.out.println("GZipStrLength:" + GZipStr.length());
						System.out.println("GZipStr:" + GZipStr);
					}				
					// Turns JSON nulls into empty strings so row fields read as "" rather than
					// null, e.g. {"PersonnelName":null} becomes {"PersonnelName":""}.
					GZipStr = GZipStr.replaceAll(":null", ":\"\"");
					JSONObject json = new JSONObject(GZipStr);
					JSONArray arr = json.getJSONArray("list");
					table = new DataTable(arr);
				} else {
					String msg = UtilNet.getMsg(jsonObj);
					Comm.print(activity.getString(R.string.base_initBaseBufferError) + msg);
				}
			} catch (JSONException e) {
				// Any parse failure leaves table null, so control falls through to the isNull
				// check below and returns with an empty statement list.
				toast(activity.getString(R.string.base_parseDataFailed1) + e.toString());
				System.out.println(activity.getString(R.string.base_parseDataFailed1) + e.toString()
					+ "\n result:" + result);
			} catch (IOException e) {
				toast(activity.getString(R.string.base_parseDataFailed2) + "102:" + e.toString());
				System.out.println(activity.getString(R.string.base_parseDataFailed1) + e.toString()
					+ "\n result:" + result);
			} catch (Exception e) {
				toast(activity.getString(R.string.base_parseDataFailed2) + "202:" + e.toString());
				System.out.println(activity.getString(R.string.base_parseDataFailed2) + "202:" + e.toString()
						+ "\n result:" + result);
			}

			// Returns true for a null or empty table; onPostExecute ignores this flag and decides
			// success from sqlList2 alone.
			if(DataTable.isNull(table)) {
				Comm.print(activity.getString(R.string.base_checkPersonal));
				return true;
			}
			
			if(table != null && table.getRows().getSize() > 0) {
				long now = new Date().getTime();
				// One template serves every row: the type value and one shared timestamp are
				// fixed, and Util.sqlCreate fills {0} with the row's PersonnelID and {1} with its
				// PersonnelName.
				final String baseSql = "Insert Into " + IDNameCacheDao.getTableName() +" (type,strID,strName,time) Values ('"
						+ IDNameCache.CacheType.Personnel.name() + "',{0},{1},"
						+ now +")";
				for(DataRow r: table.getRows()) {
					final String sql0 = Util.sqlCreate(baseSql, new String[]{
							r.get("PersonnelID")
							,r.get("PersonnelName")
					});
					sqlList2.add(sql0);	//添加到“sql批量执行”列表中
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Clears the running-task guard and hides the loading dialog before the cache is
			// touched.
			myTask = null;
			showDialogLoading(false);
			
			if(sqlList2 != null && sqlList2.size() > 0) {
				IDNameCacheDao dao = new IDNameCacheDao(activity);
				
				// Old rows go first so entries removed on the server disappear locally; clearType
				// receives the same type name that the inserts write into the type column.
				dao.clearType(IDNameCache.CacheType.Personnel.name());	//[先全删除原来的数据，再加上全部的数据]
				dao.execSQLBatch(sqlList2);
				
				//设置已经初始化[PersonnelNameCache]
				UtilPre.save(activity, UtilPre.Str.isPersonnelNameCache, true);

				toast(activity.getString(R.string.base_initPersonalSuccess));
			} else {
				toast(activity.getString(R.string.base_initPersonalFailed));
			}
		}

		@Override
		protected void onCancelled() {
			// Cancellation resets the same guard and dialog, so the UI is not left blocked.
			myTask = null;
			showDialogLoading(false);
		}
	}
}
