/*
 * Holds the server base address, the endpoint addresses built from it, quick-mode switches, item
 * type codes, a page length and error code strings. Endpoint fields are null until iniURL runs,
 * and they are built by concatenation once, so iniURL must be called again after URLServer
 * changes.
 */
package com.hk.alsalia.comm;

public class Config {
	public static String URLServer="http://server.example:80";
	
	/**
	 * No values here; each of these is filled only by iniURL.
	 */
	public static String URLTaskListStartTask,URLTaskListFinishTask;
	public static String URLCheckCallProjectTask,URLCheckFinishProjectTask,URLSetFinishedTask;
	public static String URLUserLogin,URLM1GetBillList,URLGetWhenNotLoginedIn,URLM1GetDetailInfo,URLM1UpdateSizeQty,URLServerApk,URLGetMatSizeBarcodeCache,URLSubmitTableByLabel,URLSubmitTablesByLabel,URLExcuteByLabel,URLGetTableByLabel,URLGetDataSetByLabel,URLGetDataSetByDataSet;
	
	public static int OneKeyPick=0;//是否快捷模式
	public static int OneKeyReceipt=0;//是否快捷模式
	
	/**
	 * Item type codes are strings, "1" and "0", so compare them with equals.
	 */
	public static class ItemType{
		public static String card = "1";
		public static String meat = "0";
	}
	
	
	/**
	 * Each address is URLServer plus a fixed path, so URLUserLogin becomes URLServer +
	 * "/api/WMS/UserLogin".
	 */
	public static void iniURL(){
		URLServerApk=URLServer+"/res/app/HKWOS.apk";
		URLUserLogin=URLServer+"/api/WMS/UserLogin";
		URLSubmitTableByLabel=URLServer+"/api/WMS/SubmitTableByLabel";
		URLSubmitTablesByLabel=URLServer+"/api/WMS/SubmitTablesByLabel";
		URLExcuteByLabel=URLServer+"/api/WMS/ExcuteByLabel";
		URLGetTableByLabel=URLServer+"/api/WMS/GetTableByLabel";
		URLGetDataSetByLabel=URLServer+"/api/WMS/GetDataSetByLabel";
		URLGetWhenNotLoginedIn=URLServer+"/api/WMS/GetWhenNotLoginedIn";
		URLGetDataSetByDataSet=URLServer+"/api/WMS/GetDataSetByDataSet";
		// These three endpoints use the /api/InvMove path, unlike the /api/WMS ones around them.
		URLM1GetDetailInfo=URLServer+"/api/InvMove/GetDetailInfo";
		URLM1UpdateSizeQty=URLServer+"/api/InvMove/UpdateMoveQty";
		URLM1GetBillList=URLServer+"/api/InvMove/GetBillList";
		URLGetMatSizeBarcodeCache=URLServer+"/api/WMS/GetMatSizeBarcodeCache";
		
		URLCheckCallProjectTask=URLServer+"/api/WMS/CheckCallProjectTask";
		URLCheckFinishProjectTask=URLServer+"/api/WMS/CheckFinishProjectTask";
		URLSetFinishedTask=URLServer+"/api/WMS/SetFinishedTask";
		URLTaskListFinishTask=URLServer+"/api/WMS/TaskListFinishTask";
		URLTaskListStartTask=URLServer+"/api/WMS/TaskListStartTask";
	}
	
	public static String UPDATE_SAVENAME="HKWOS.apk";//保存到本地的名字
	
    /**
     * 分页长度
     */
    public final static int PageCount = 10;
 
    public static final String Error_NetParams="NetParamsError";
    public static final String Error_Client="ClientError";
    public static final String Error_Request="RequestError";
    public static final String Error_JsonException="JSONException";
    /**
     * Success is the string "0" while the error codes are names, so results are compared as
     * strings.
     */
    public static final String Error_Success="0";
    
}
