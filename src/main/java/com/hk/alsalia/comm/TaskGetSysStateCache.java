/*
 * Loads the WMS_SysState table from the server and replaces the local SysState table with its
 * rows. TaskBase2 drives the run: execute shows a notice and delegates to it, doInThread supplies
 * the raw JSON response, and onTaskFinish receives that text. createDataTable unpacks the
 * compressed "list" array into a DataTable, returning null on any failure. The local table is
 * cleared and refilled, and the preference flag set, only when at least one row arrived.
 */
package com.hk.alsalia.comm;

import android.app.Activity;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.db.SysStateDao;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetSysStateCache extends TaskBase2 {

	public TaskGetSysStateCache(Activity activity) {
		super(activity);
	}

	@Override
	public void execute() {
		toast(activity.getString(R.string.base_initSysRes));
		super.execute();
	}

	@Override
	protected String doInThread() {
		// Passes an empty parameter array rather than null.
		return UtilNet.getTableByLabel("WMS_SysState", new String[0]);
	}

	@Override
	protected void onTaskFinish(String resultJson) {
		// A null table from createDataTable, caused by any network or parse failure, takes the
		// failure branch.
		DataTable table = createDataTable(resultJson);
		if(table != null && table.getRows().getSize() > 0) {	//如果有数据
			//创建保存的sql
			ArrayList<String> sqlList = new ArrayList<String>();
			// The three placeholders are filled in order from each row's StateFixFlag, StateId and
			// CNStateName.
			final String baseSql = "Insert Into " + SysStateDao.getTableName() +" (StateFixFlag,StateId,CNStateName) Values ({0},{1},{2})";
			for(DataRow r: table.getRows()) {
				final String sql0 = Util.sqlCreate(baseSql, new String[]{
						 r.get("StateFixFlag")
						,r.get("StateId")
						,r.get("CNStateName")
				});
				sqlList.add(sql0);	//添加到“sql批量执行”列表中
				
			}
			
			//清空表
			SysStateDao dao = new SysStateDao(activity);
			// The whole table is wiped before the insert, but only once rows are in hand, so a
			// failed download keeps the previous data.
			dao.clearTable();
			dao.execSQLBatch(sqlList);	//将数据插入数据库
			
			toast(activity.getString(R.string.base_initSysSccess));
			// The flag is set only after the batch has run.
			UtilPre.save(activity, UtilPre.Str.isSysStateCache, true);
		} else {
			toast(activity.getString(R.string.base_initSysFailed));
		}
	}
	
	// 由Json字符串创建DataTable
	private DataTable createDataTable(String json) {
		// Every exception is caught and reported here, so callers see failure only as a null
		// return.
		try {
			JSONObject jsonObj = new JSONObject(json);
			if(UtilNet.isNetWorkSuccess(jsonObj)) {
				final String resultString = jsonObj.optString("CompressData");
				if (resultString != null)
					System.out.println("resultLength:" + resultString.length());
				String GZipStr = Util.uncompressToString(Util.getBytesFromBase64(resultString));	//解析[BASE64字符串],解压为字符串
				if (GZipStr != null) {					
					System.out.println("GZipStrLength:" + GZipStr.length());
					System.out.println("GZipStr:" + GZipStr);
				}				
				// Replaces JSON nulls with empty strings so row values read as "".
				GZipStr = GZipStr.replaceAll(":null", ":\"\"");
				JSONObject jsonObj2 = new JSONObject(GZipStr);
				JSONArray jsonArray = jsonObj2.getJSONArray("list");
				return new DataTable(jsonArray);
			} else {
				String msg = UtilNet.getMsg(jsonObj);
				// Unlike the log line below it, this also shows the server's message to the user.
				toast(msg);
				Comm.print(activity.getString(R.string.base_parseDataFailed1) + "[createDataTable]:" + msg);
			}
		}  catch(JSONException e) {
			toast(activity.getString(R.string.base_parseDataFailed1) + e.toString());
			System.out.println(activity.getString(R.string.base_parseDataFailed1) + e.toString()
				+ "\n result:" + json);
		} catch (IOException e) {
			toast(activity.getString(R.string.base_parseDataFailed2) + "102:" + e.toString());
			System.out.println(activity.getString(R.string.base_parseDataFailed2) + "102:" + e.toString()
					+ "\n result:" + json);
		} catch (Exception e) {
			toast(activity.getString(R.string.base_parseDataFailed2) + "202:" + e.toString());
			System.out.println(activity.getString(R.string.base_parseDataFailed2) + "202:" + e.toString()
					+ "\n result:" + json);
		}
		return null;
	}
}
