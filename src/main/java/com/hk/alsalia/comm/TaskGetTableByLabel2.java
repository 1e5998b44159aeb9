/*
 * Loads a table from the server by label and parameter list, with an optional local result buffer
 * keyed by label, joined parameter string and Comm.CompanyID. execute first checks the label, then
 * tries the buffer. A stored hit goes straight into onTaskFinish. A miss goes to
 * TaskBase2.execute, with doInThread supplying the network fetch. onTaskFinish checks the status,
 * decompresses network replies, builds a DataTable and buffers fresh results, then calls either
 * onTaskSuccessAndHaveData or onTaskFailOrNoData.
 */
package com.hk.alsalia.comm;

import android.app.Activity;

import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.MainActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.db.SqlResultBufferDao;
import com.hk.alsalia.pojo.SqlResultBuffer;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaskGetTableByLabel2 extends TaskBase2{
	String label;
	String[] paramArray;
	/**
	 * Buffer key part built by iniParamStr; it stays empty unless the buffering constructor is
	 * used.
	 */
	String paramStr ="";
	/**
	 * Set by execute before onTaskFinish runs, so that method knows stored JSON is already
	 * decompressed and must not be saved again.
	 */
	boolean isResultFromLocal = false;
	boolean isUseBuffer = false;
	SqlResultBufferDao sqlResultBufferDao;
	/**
	 * When true, a network reply is expected to carry its real payload in the base64
	 * "CompressData" field.
	 */
	boolean isCompress = true;
	
	public TaskGetTableByLabel2(Activity activity, String label, String[] paramArray) {
		super(activity);
		this.label = label;
		this.paramArray = paramArray;
		this.isUseBuffer = false;
	}
	
	public TaskGetTableByLabel2(Activity activity, 
			String label, String[] paramArray,boolean isUseBuffer) {
		super(activity);
		this.label = label;
		this.paramArray = paramArray;
		this.isUseBuffer = isUseBuffer;
		if(isUseBuffer){
			sqlResultBufferDao = new SqlResultBufferDao(activity);
			iniParamStr();
		}
	}

	/**
	 * Joins the parameters with ",~," after each one, e.g. {"A","B"} gives "A,~,B,~,"; a null or
	 * empty array both give "", so they share one buffer key.
	 */
	private void iniParamStr(){
		paramStr="";
		if(paramArray == null) return;
		StringBuffer sb = new StringBuffer();
		for (String param : paramArray) {
			sb.append(param);
			sb.append(",~,");
		}
		paramStr = sb.toString();
	}
	
	@Override
	public void execute() {
		// An empty label stops the task with a toast before any buffer lookup or network call.
		if(Util.isNull(label)){
			toast(activity.getString(R.string.base_sqlIsNull));
			return;
		}
		String resultFromLoacl = null;
		// Only the buffering constructor creates sqlResultBufferDao, so the lookup is guarded by
		// isUseBuffer.
		if(isUseBuffer) resultFromLoacl = sqlResultBufferDao.getResultByLabel(
				label, paramStr,Comm.CompanyID);
		if(Util.isNull(resultFromLoacl)){
			isResultFromLocal = false;
			super.execute();
		}else{
			isResultFromLocal = true;
			onTaskFinish(resultFromLoacl);
		}	
	}
	/**
	 * Drops the buffered entry for this key so the following execute misses and fetches again;
	 * this needs the buffering constructor.
	 */
	public void excuteWithRefresh(){
		sqlResultBufferDao.deleteLabel(label, paramStr,Comm.CompanyID);
		execute();
	}

	/**
	 * On failure it shows a dialog (default text if msg is empty) and calls MainActivity.playStop;
	 * on success with no rows it only toasts msg or the no-data string.
	 */
	protected void onTaskFailOrNoData(boolean isTaskSuccess,String msg,ArrayList<String> msgList){
		if(!isTaskSuccess){
			if(Util.isNull(msg)) msg = activity.getString(R.string.base_getTaskFailed);
			new HKDialog1(activity, msg).show();
			MainActivity.playStop();
		}else{
			if(Util.isNull(msg)) toast(R.string.msg_QueryNoData); else toast(msg);
		}
	}

	@Override
	protected String doInThread(){
		return UtilNet.getTableByLabel(label,paramArray);
	}

	@Override
	protected void onTaskFinish(String resultAsJsonWithCompress){
		String resultAsJson = resultAsJsonWithCompress;
		JSONObject jo0;
		boolean isTaskSuccess;
		String msg;
		ArrayList<String> msgList;
		boolean isAsk;
		DataTable dt;
		try {
			jo0 = new JSONObject(resultAsJson);
			isTaskSuccess = UtilNet.isNetWorkSuccess(jo0);
			// The status is read from the outer object, before any decompression.
			if(!isTaskSuccess){
				onTaskFailOrNoData(false, UtilNet.getMsg(jo0), UtilNet.getMsgList(jo0));
				return;
			}
			if(isCompress && !isResultFromLocal){
				String resultAsCompress = jo0.optString("CompressData");
				if(resultAsCompress != null) System.out.println("resultLength:"+resultAsCompress.length());
				// Base64 text is turned into bytes, then uncompressed into the inner JSON string.
				String GZipStr = Util.uncompressToString(Util.getBytesFromBase64(resultAsCompress));
				if(GZipStr != null) {
					System.out.println("GZipStrLength:"+GZipStr.length());
					System.out.println("GZipStr:"+GZipStr);
				}
				// Every ":null" becomes an empty string, e.g. {"a":null} becomes {"a":""};
				// resultAsJson is replaced so the buffer stores this filtered inner JSON.
				String resultAsJsonDecompress = GZipStr.replaceAll(":null",":\"\"");//再做一次过滤牺牲一些性能
				resultAsJson = resultAsJsonDecompress;//过滤后的结果
				jo0 = new JSONObject(resultAsJsonDecompress);
			}
			// msg, msgList, isAsk and "list" come from the inner object for network replies, or
			// from the stored JSON for buffer hits.
			msg = UtilNet.getMsg(jo0);
			msgList = UtilNet.getMsgList(jo0);
			isAsk = UtilNet.getIsAsk(jo0);
			JSONArray ja = jo0.optJSONArray("list");
			// A missing "list" and a table without rows both count as a successful task with no
			// data.
			if(ja == null){
				onTaskFailOrNoData(true, msg, msgList);
				return;
			}
			dt = new DataTable(ja);
			if(!dt.haveData()){
				onTaskFailOrNoData(true, msg,msgList);
				return;
			}
			//write resultAsJson and sqlStr to buffer
			if(!isResultFromLocal){
				if(isUseBuffer){
					SqlResultBuffer sqlResultBuffer = new SqlResultBuffer();
					sqlResultBuffer.sqlStr = label;
					sqlResultBuffer.paramStr=paramStr;
					sqlResultBuffer.CompanyID=Comm.CompanyID;
					sqlResultBuffer.resultAsJson=resultAsJson;
					sqlResultBufferDao.save(sqlResultBuffer);
				}
			}
		}catch (JSONException e) {
			// Each parse error path reports the raw text and returns, so onTaskSuccessAndHaveData
			// is never reached.
			onTaskFailOrNoData(false, "数据解析失败!\n"+resultAsJson, null);
			toast("2131624096"+e.toString());
			System.out.println("解析数据失败:"+e.toString()+"\n result:"+resultAsJson);
			return;
		}catch (IOException e) {   
			onTaskFailOrNoData(false, "数据解析失败!102\n"+resultAsJson, null);
			toast("2131624096"+e.toString());
			System.out.println("解析数据失败102:"+e.toString()+"\n result:"+resultAsJson); 
			return;
		} catch (Exception e) { 
			onTaskFailOrNoData(false, "数据解析失败!202\n"+resultAsJson, null);
			toast("2131624096"+e.toString());
			System.out.println("解析数据失败202:"+e.toString()+"\n result:"+resultAsJson); 
			return;
		} 
		onTaskSuccessAndHaveData(dt,isAsk,msg, msgList);
	}
	/**
	 * Called only when the task succeeded and the result has data.
	 * @param dt
	 * @param isAsk
	 * @param msg
	 * @param msgList
	 */
	protected abstract void onTaskSuccessAndHaveData(DataTable dt, boolean isAsk, String msg,ArrayList<String> msgList);
}
