/*
 * Base class for labelled server queries that hands a decoded DataTable to subclass hooks and can
 * keep responses in a local cache. The cache is keyed by label, a joined parameter string and
 * Comm.CompanyID. execute checks that cache first; on a hit it passes the stored JSON straight to
 * onTaskFinish, and on a miss it starts TaskBase2, whose doInThread fetches the response.
 * onTaskFinish decompresses network responses only, builds the table, warns when the server
 * truncated rows and calls both success hooks before caching the decompressed JSON. Server errors,
 * empty results and parse failures all go to onTaskFailOrNoData.
 */
package com.hk.alsalia.comm;

import android.app.Activity;

import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.db.SqlResultBufferDao;
import com.hk.alsalia.pojo.SqlResultBuffer;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询任务。子类需实现onTaskSuccessAndHaveData
 */
public abstract class TaskGetTableByLabel extends TaskBase2 {
	/**
	 * Query label sent to the server and used as the cache key; a blank label makes execute stop
	 * early.
	 */
	String label;
	protected String[] paramArray;	//参数数组：sql参数、存储过程参数
	
	/**
	 * Cache key form of paramArray; it stays "" without buffering or when paramArray is null.
	 */
	String paramStr = "";	// label对应的参数
	/**
	 * Set by execute before onTaskFinish runs; it skips decompression for cached text and keeps a
	 * cached result from being saved again.
	 */
	boolean isResultFromLocal = false;
	boolean isUseBuffer = false;
	/**
	 * Starts true; when false, network responses are parsed as plain JSON without Base64 decoding.
	 */
	boolean isCompress = true;
	/**
	 * Created only by the buffering constructor and null otherwise, which is why each use sits
	 * behind isUseBuffer.
	 */
	SqlResultBufferDao sm;
	//========================================================================================
	
	//不需要缓存
	public TaskGetTableByLabel(Activity activity, String label, String[] paramArray) {
		// With no buffering, sm stays null and paramStr stays "".
		super(activity);
		this.label = label;
		this.paramArray = paramArray;
		
		isUseBuffer = false;
	}
	//要求使用数据缓存
	public TaskGetTableByLabel(Activity activity, String label, String[] paramArray, boolean isUseBuffer) {
		super(activity);
		this.label = label;
		this.paramArray = paramArray;

		this.isUseBuffer = isUseBuffer;
		// With isUseBuffer false this behaves like the other constructor.
		if(isUseBuffer) {
			sm = new SqlResultBufferDao(activity);
			iniParamStr();
		}
	}
	//========================================================================================
	
	private void iniParamStr() {
		// Each parameter gets a trailing ",~," separator, e.g. {"A","B"} gives "A,~,B,~,"; a null
		// array and an empty array both give "", so they share one cache entry.
		paramStr = "";
		if(paramArray == null)
			return;
		StringBuffer sb = new StringBuffer();
		for(String s: paramArray) {
			sb.append(s);
			sb.append(",~,");
		}
		paramStr = sb.toString();
	}
	
	/**
	 * 启动任务
	 */
	@Override
	public void execute() {
		if(Util.isNull(label)) {
			toast(activity.getString(R.string.base_sqlIsNull));
			return;
		}
		
		String result = null;
		// The lookup uses the same label, paramStr and CompanyID as the save in onTaskFinish, so
		// parameters must match exactly to hit.
		if(isUseBuffer)
			result = sm.getResultByLabel(label, paramStr, Comm.CompanyID);	//参数要一致
		if(Util.isNull(result)) {
			isResultFromLocal = false;
			super.execute();
		} else {
			isResultFromLocal = true;
			// A cache hit runs onTaskFinish directly on the calling thread, with no network round
			// trip.
			this.onTaskFinish(result);
		}
	}
	
	/**
	 * 删除缓存后启动任务
	 */
	public void executeWithRefresh() {
		// Removing the entry forces the following execute to miss and fetch; without buffering
		// this is just execute.
		if(isUseBuffer)
			sm.deleteLabel(label, paramStr, Comm.CompanyID);
		execute();
	}
	
	/**
	 * 任务失败或无数据
	 * @param isNoData	是否无数据
	 * @param msg 失败原因
	 */
	protected void onTaskFailOrNoData(boolean isNoData, String msg) {
		// Real failures get a modal dialog with a default message; an empty result only gets a
		// toast.
		if(!isNoData) {
			if(Util.isNull(msg))
				msg = activity.getString(R.string.base_getTaskFailed);
			new HKDialog1(activity, msg).show();
		} else {
			if(Util.isNull(msg)) {
				toast(R.string.msg_QueryNoData);
			} else {
				toast(msg);
			}
		}
	}
	
	/**
	 * 任务成功且有数据
	 * @param table 数据
	 */
	public abstract void onTaskSuccessAndHaveData(DataTable table);
	
	/**
	 * 任务成功且有数据
	 * @param table 数据
	 * @param isAsk 是否询问
	 * @param msg 信息
	 * @param msgList 多信息
	 */
	protected void onTaskSuccessAndHaveData(DataTable table, boolean isAsk, String msg, ArrayList<String> msgList) {
	}

	@Override
	protected String doInThread() {
		return UtilNet.getTableByLabel(label, paramArray);
	}

	@Override
	protected void onTaskFinish(String resultAsJson) {
		try {
			JSONObject jsonObj = new JSONObject(resultAsJson);
			if(UtilNet.isNetWorkSuccess(jsonObj)) {
				
				// Cached text was stored after decompression, so only fresh network responses are
				// decoded here.
				if(isCompress && !isResultFromLocal){
					//对json字符串进行解码
					final String resultString = jsonObj.optString("CompressData");
					if (resultString != null)
						System.out.println("resultLength:" + resultString.length());
					String GZipStr = Util.uncompressToString(Util.getBytesFromBase64(resultString));
					if (GZipStr != null) {					
						System.out.println("GZipStrLength:" + GZipStr.length());
						System.out.println("GZipStr:" + GZipStr);
					}				
					GZipStr = GZipStr.replaceAll(":null", ":\"\"");	//将null值替换为空字符串
					// Reassigned so the decompressed text is what gets cached and what appears in
					// later error messages.
					resultAsJson = GZipStr;
					
					jsonObj = new JSONObject(GZipStr);
				}
				
				// A missing "list" throws JSONException and ends in the failure dialog.
				JSONArray arr = jsonObj.getJSONArray("list");
				DataTable table = new DataTable(arr);
				// 数据是否还有值
				if (!table.haveData()) {
					// Empty results are reported as no data and are never cached.
					onTaskFailOrNoData(true, UtilNet.getMsg(jsonObj));
					return;
				} else {	//有数据
					try {
						// A missing IsCut key throws and is swallowed, so the warning is skipped;
						// when set, the message shows the rows received over the server message,
						// e.g. "500/" followed by that message.
						boolean isCut = jsonObj.getBoolean("IsCut");	// 是否截取：数据超出行数限制，只返回了部分数据，需提示
						if(isCut) {
							String sysMsg = UtilNet.getMsg(jsonObj);
							String msg = activity.getString(R.string.base_dataToLarge) + "\n"
									+ activity.getString(R.string.base_dataJustShow)
									+ table.getRows().getSize() + "/" + sysMsg
									+ "\n"
									+ activity.getString(R.string.base_reduceData);
							
							showDialogOK(msg);
						}
					} catch (Exception e) {
					}
					
					// Both hooks run in order, the abstract one first.
					this.onTaskSuccessAndHaveData(table);
					this.onTaskSuccessAndHaveData(table, UtilNet.getIsAsk(jsonObj), UtilNet.getMsg(jsonObj), UtilNet.getMsgList(jsonObj));
					
					// Only network results are saved, which stops a cache hit from writing itself
					// back.
					if(!isResultFromLocal && isUseBuffer) {	//没有缓存，且需要缓存，则保存到数据库
						SqlResultBuffer buffer = new SqlResultBuffer();
						buffer.sqlStr = label;
						buffer.paramStr = paramStr;
						buffer.CompanyID = Comm.CompanyID;
						buffer.resultAsJson = resultAsJson;
						sm.save(buffer);	//保存到数据库
					}

					return;
					}
				} else {	//服务器端返回其他错误信息
					// The server reported an error in the outer JSON, checked before any
					// decompression.
					String msg = UtilNet.getMsg(jsonObj);
					Comm.print("[TaskGetTableByLabel]:" + msg);
					onTaskFailOrNoData(false, msg);
					return;
				}
		} catch (JSONException e) {
			// Each parse failure shows the dialog with the raw text, then a toast and a log line.
			onTaskFailOrNoData(false, activity.getString(R.string.base_parseDataFailed) + "\n" + resultAsJson);	//无数据或服务器端错误
			
			toast(activity.getString(R.string.base_parseDataFailed1) + e.toString());
			System.out.println(activity.getString(R.string.base_parseDataFailed1) + e.toString()
				+ "\n result:" + resultAsJson);
		} catch (IOException e) {
			onTaskFailOrNoData(false, activity.getString(R.string.base_parseDataFailed2) + "!102\n" + resultAsJson);	//无数据或服务器端错误

			toast(activity.getString(R.string.base_parseDataFailed2) + "102:" + e.toString());
			System.out.println(activity.getString(R.string.base_parseDataFailed2) + "102:" + e.toString()
					+ "\n result:" + resultAsJson);
		} catch (Exception e) {
			onTaskFailOrNoData(false, activity.getString(R.string.base_parseDataFailed2) + "!202\n" + resultAsJson);	//无数据或服务器端错误

			toast(activity.getString(R.string.base_parseDataFailed2) + "202:" + e.toString());
			System.out.println(activity.getString(R.string.base_parseDataFailed2) + "202:" + e.toString()
					+ "\n result:" + resultAsJson);
		}
	}
	
}
