/*
 * Builds JSON request bodies for the server's endpoints, posts them and returns the raw reply
 * text. Most request methods start from createParamObject, which stamps the session fields held in
 * Comm, then add their own fields and hand the serialized object to UtilNetBase.post, or to
 * UtilNetBaseQuick.post for the label-based and URL-based calls. The request methods catch any
 * exception and turn it into a reply-shaped string with IsOK false and the exception text as Msg.
 * isNetWorkSuccess, getIsAsk, getMsg and getMsgList then read those same fields from a parsed
 * reply.
 */
package com.hk.alsalia.comm;

import android.content.Context;

import com.hk.alsalia.pojo.M1UpdateSizeRequest;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilNet {
	/**
	 * Writes a static field of UtilNetBase, so the new value applies to every later call that
	 * reads it, not only to calls from the current caller.
	 */
	public static void setReadDataOutTime(int timeoutSocket){
		UtilNetBase.timeoutSocketLong = timeoutSocket;
	}
	
	
	/**
	 * Builds the body by hand instead of through createParamObject, so no UserID or SessionKey is
	 * sent and CompanyID goes out as an empty string.
	 */
	public static String userLoginNoCompany(String userCode,
			String userPassword,String imei,String osType) {

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("APIKey", Comm.APIKey);
			jsonObject.put("CompanyID", "");
			jsonObject.put("UserCode", userCode);
			jsonObject.put("UserPassword", userPassword);
			jsonObject.put("IMEI", imei);
			jsonObject.put("OSType", osType);
			

			return UtilNetBase.post(Config.URLUserLogin,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}		
	}
	
	public static String userLoginWithCompanyID(String userCode,
			String userPassword,String companyID,String imei,String serviceIP,String osType
			, String clientVersion, Context context) {

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("APIKey", Comm.APIKey);
			jsonObject.put("CompanyID", companyID);
			jsonObject.put("UserCode", userCode);
			jsonObject.put("UserPassword", userPassword);
			jsonObject.put("IMEI", imei);
			jsonObject.put("ServiceIP", serviceIP);
			jsonObject.put("OSType", osType);
			jsonObject.put("ClientVersion", clientVersion);
			// Sends the country code of the device locale, not its language code; for a zh_CN
			// locale the value is "CN".
			jsonObject.put("Language", context.getResources().getConfiguration().locale.getCountry());
			

			return UtilNetBase.post(Config.URLUserLogin,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}		
	}
		
	public static String CheckCallProjectTask(String PersonnelID,
			String StockID,
			String TaskType,
			String ProjectBillNo,
			String SourceBillNo,
			String SourceBillTypeID,
			String calltype,
			String sourcebillparamtype) {
		try {
			JSONObject jsonObject = createParamObject();
			jsonObject.put("PersonnelID",            PersonnelID);          
			jsonObject.put("StockID",                StockID);             
			jsonObject.put("TaskType",               TaskType);             
			jsonObject.put("ProjectBillNo",          ProjectBillNo);        
			jsonObject.put("SourceBillNo",           SourceBillNo);         
			jsonObject.put("SourceBillTypeID",       SourceBillTypeID);    
			jsonObject.put("calltype",       calltype); 
			jsonObject.put("sourcebillparamtype",       sourcebillparamtype);
			

			return UtilNetBase.post(Config.URLCheckCallProjectTask,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}		
	}
	
	
	/**
	 * Sends the same fields as CheckCallProjectTask except calltype, to a different URL.
	 */
	public static String CheckFinishProjectTask(String PersonnelID,
			String StockID,
			String TaskType,
			String ProjectBillNo,
			String SourceBillNo,
			String SourceBillTypeID,
			String sourcebillparamtype) {
		try {
			JSONObject jsonObject = createParamObject();
			jsonObject.put("PersonnelID",            PersonnelID);          
			jsonObject.put("StockID",                StockID);             
			jsonObject.put("TaskType",               TaskType);             
			jsonObject.put("ProjectBillNo",          ProjectBillNo);        
			jsonObject.put("SourceBillNo",           SourceBillNo);         
			jsonObject.put("SourceBillTypeID",       SourceBillTypeID);    
			jsonObject.put("sourcebillparamtype",       sourcebillparamtype);
			

			return UtilNetBase.post(Config.URLCheckFinishProjectTask,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}		
	}
	
	/**
	 * TaskListStartTask, TaskListFinishTask and setFinishedTask send the identical body, the
	 * session fields plus "list", and differ only in the URL posted to.
	 */
	public static String TaskListStartTask(JSONArray listObj) {
		try {
			JSONObject jsonObject = createParamObject();
			jsonObject.put("list", listObj);	

			return UtilNetBase.post(Config.URLTaskListStartTask,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}		
	}
	
	public static String TaskListFinishTask(JSONArray listObj) {
		try {
			JSONObject jsonObject = createParamObject();
			jsonObject.put("list", listObj);	

			return UtilNetBase.post(Config.URLTaskListFinishTask,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}		
	}
	
	public static String setFinishedTask(JSONArray listObj) {
		try {
			JSONObject jsonObject = createParamObject();
			jsonObject.put("list", listObj);	

			return UtilNetBase.post(Config.URLSetFinishedTask,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}		
	}
	
	public static String getM1BillList(String pModuleCode,String pSqlFilter,int pIndexStart,int pIndexEnd) {
		try {
			JSONObject jsonObject = createParamObject();
			jsonObject.put("ModuleCode",	 pModuleCode);
			jsonObject.put("SqlFilter",	     pSqlFilter);	
			// The indexes go into the JSON as numbers, not strings.
			jsonObject.put("IndexStart",	 pIndexStart);	
			jsonObject.put("IndexEnd",	     pIndexEnd);	

			return UtilNetBase.post(Config.URLM1GetBillList,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}		
	}
	
	public static String getM1BillDetail(String pModuleCode,String pBillNo) {
		try {
			JSONObject jsonObject = createParamObject();
			jsonObject.put("ModuleCode",	 pModuleCode);
			jsonObject.put("BillNo",	     pBillNo);	

			return UtilNetBase.post(Config.URLM1GetDetailInfo,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}		
	}
	
	
	public static String updateM1SizeQty(String pModuleCode,ArrayList<M1UpdateSizeRequest> pList) {
		try {
			JSONObject jsonObject = createParamObject();
			jsonObject.put("ModuleCode",	 pModuleCode);
			
			// Each M1UpdateSizeRequest becomes one JSON object with six fields, in list order; a
			// null pList throws inside the loop, and the catch below returns that exception as an
			// error string.
			JSONArray listObj = new JSONArray();
			for(M1UpdateSizeRequest item:pList) {
				JSONObject itemJsonObject = new JSONObject();
				itemJsonObject.put("CompanyID",  item.CompanyID);
				itemJsonObject.put("BillNo",     item.BillNo);
				itemJsonObject.put("Sequence",   item.Sequence);
				itemJsonObject.put("MaterialID", item.MaterialID);
				itemJsonObject.put("SizeID",     item.SizeID);
				itemJsonObject.put("Qty",        item.Qty);
				listObj.put(itemJsonObject);	
			}					
			jsonObject.put("list",	listObj);	

			return UtilNetBase.post(Config.URLM1UpdateSizeQty,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}		
	}
	
	
	public static String excuteTaskByLabel( String label, JSONArray list) {
		try {
			JSONObject jsonObject = createParamObject();
			jsonObject.put("label", label);	
			jsonObject.put("list", list);
			// Posts through UtilNetBaseQuick instead of UtilNetBase.
			return UtilNetBaseQuick.post(Config.URLExcuteByLabel,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}		
	}
	
	public static String excuteTaskByUrl(String url,String[] list1Array) {
		try {
			JSONObject jsonObject = createParamObject();
			
			if (list1Array != null){
				JSONArray list1 = new JSONArray();
				for(String item:list1Array){
					list1.put(item);
				}				
				jsonObject.put("list", list1);
			}else{
				// org.json's put with a null value removes the key, so a null array leaves "list"
				// out of the body entirely.
				jsonObject.put("list", null);				
			}
			

			// The url argument is joined straight onto Config.URLServer with no separator added,
			// so it must carry whatever path separator the server address needs.
			return UtilNetBaseQuick.post(Config.URLServer + url,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}		
	}
	
	public static String submitTableByLabel(String label, JSONArray table1) {
		try {
			JSONObject jsonObject = createParamObject();
			jsonObject.put("label", label);				
			jsonObject.put("list", table1);
			return UtilNetBaseQuick.post(Config.URLSubmitTableByLabel,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}	
	}
	
	public static String submitTablesByLabel(String label, JSONArray table1,JSONArray table2,JSONArray table3) {
		try {
			JSONObject jsonObject = createParamObject();
			jsonObject.put("label", label);				
			// The parameter numbering is shifted by one: table1 is sent as "list0", table2 as
			// "list1" and table3 as "list2".
			jsonObject.put("list0", table1);
			jsonObject.put("list1", table2);
			jsonObject.put("list2", table3);
			return UtilNetBaseQuick.post(Config.URLSubmitTablesByLabel,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}	
	}
	
	public static String getDataSetByDataSet(String label,String[] list1Array,JSONArray table1,JSONArray table2,JSONArray table3) {
		try {
			JSONObject jsonObject = createParamObject();
			jsonObject.put("label",label);				
			
			if (list1Array != null){
				JSONArray list1 = new JSONArray();
				for(String item:list1Array){
					list1.put(item);
				}				
				jsonObject.put("list", list1);
			}else{
				jsonObject.put("list", null);				
			}
			
			
			// Same shift as the list fields: table1 goes out as "table0", and so on.
			jsonObject.put("table0", table1);
			jsonObject.put("table1", table2);
			jsonObject.put("table2", table3);
			return UtilNetBaseQuick.post(Config.URLGetDataSetByDataSet,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}	
	}
	
	public static String getTableByLabelQuick(String label,String[] list1Array) {
		try {
			JSONObject jsonObject = createParamObject();
			jsonObject.put("label", label);				
			
			if (list1Array != null){
				JSONArray list1 = new JSONArray();
				for(String item:list1Array){
					list1.put(item);
				}				
				jsonObject.put("list", list1);
			}else{
				jsonObject.put("list", null);				
			}

			return UtilNetBaseQuick.post(Config.URLGetTableByLabel,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}	
	}
	
	
	public static String getMatSizeBarcodeCache() {
		try {
			JSONObject jsonObject = createParamObject();
			// The body carries only the four session fields from createParamObject.
			return UtilNetBase.post(Config.URLGetMatSizeBarcodeCache,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}	
	}
	
	
	public static String getTableByLabel(String label,String[] listtype) {
		try {
			JSONObject jsonObject = createParamObject();
			jsonObject.put("label", label);				
			
			if (listtype != null){
				JSONArray list1 = new JSONArray();
				for(String item:listtype){
					list1.put(item);
				}				
				jsonObject.put("list", list1);
			}else{
				// Unlike the other label methods, a null listtype sends an empty "list" array
				// instead of omitting the key.
				jsonObject.put("list", new JSONArray());				
			}

			return UtilNetBase.post(Config.URLGetTableByLabel,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}	
	}
	
	public static String getDataSetByLabel(String tableName,String[] listtype) {
		try {
			JSONObject jsonObject = createParamObject();
			jsonObject.put("label",		tableName);				
			
			if (listtype != null){
				JSONArray list1 = new JSONArray();
				for(String item:listtype){
					list1.put(item);
				}				
				jsonObject.put("list", list1);
			}else{
				jsonObject.put("list", null);				
			}

			return UtilNetBase.post(Config.URLGetDataSetByLabel,
					jsonObject.toString());
		} catch (Exception ex) {
			return createError(ex);
		}	
	}
	
	public static String getWhenNotLoginedIn(String label, String[] list1) {
		try {
		
			// The JSONException that createParam can throw is caught here and returned as an error
			// string.
			return UtilNetBase.post(Config.URLGetWhenNotLoginedIn,
					createParam(label,list1));
		} catch (Exception ex) {
			return createError(ex);
		}		
	}
	
	
	/**
	 * Unlike the request methods, this lets JSONException reach the caller and returns the
	 * serialized body instead of posting it.
	 */
	public static String createParam(String label, String[] list1) throws JSONException{
		JSONObject jsonObject = createParamObject();
		jsonObject.put("label", label);				
		
		if (list1 != null){
			JSONArray list1_ = new JSONArray();
			for(String item:list1){
				list1_.put(item);
			}				
			jsonObject.put("list", list1_);
		}else{
			jsonObject.put("list", null);				
		}
		
		return jsonObject.toString();
	}

	/**
	 * The four Comm values are read at call time, so a body built before they are filled in
	 * carries whatever they held then; a null value is dropped by put rather than sent.
	 */
	public static JSONObject createParamObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("CompanyID", Comm.CompanyID);
		jsonObject.put("UserID", Comm.UserID);
		jsonObject.put("APIKey", Comm.APIKey);
		jsonObject.put("SessionKey", Comm.SessionKey);
		
		return jsonObject;		
	}

	/**
	 * optString turns a boolean true into "true" and a number 1 into "1", so IsOK as true, "TRUE"
	 * or 1 all count as success; a missing key gives "" and so false.
	 */
	public static boolean isNetWorkSuccess(JSONObject jsonObject) {
		String isOK = jsonObject.optString("IsOK");

		return isOK.equalsIgnoreCase("true") || isOK.equalsIgnoreCase("1");
	}

	/**
	 * A missing key gives false; optBoolean also accepts the strings "true" and "false".
	 */
	public static boolean getIsAsk(JSONObject jsonObject) {
		boolean isAsk = jsonObject.optBoolean("IsAsk");

		return isAsk;
	}

	/**
	 * Returns an empty string when the reply has no Msg.
	 */
	public static String getMsg(JSONObject jsonObject) {
		return jsonObject.optString("Msg");
	}
	
    /**
     * Returns null, not an empty list, when MsgList is missing, is not an array or is empty;
     * getJSONArray throws in the first two cases and the outer catch swallows it.
     */
    public static ArrayList<String> getMsgList(JSONObject jsonObject){
    	ArrayList<String> msgList = null;
		try {
			JSONArray msgListJA = jsonObject.getJSONArray("MsgList");
	    	if (msgListJA != null && msgListJA.length()>0){
	    		msgList = new ArrayList<String>();
	    		// stops at the first entry that cannot be read, keeping what was read so far
	    		try {
	    			for(int i = 0;i<msgListJA.length();i++){
						msgList.add(msgListJA.getString(i));
	    			}
				} catch (JSONException e) {						
				}
	    	}
		} catch (JSONException e) {			
		}

    	return msgList;

    }

	/**
	 * Object form of the same IsOK/Msg error shape that createError builds as text.
	 */
	public static JSONObject createErrorObj(String text) throws JSONException {
		JSONObject jsonErrorObject = new JSONObject();
		jsonErrorObject.put("IsOK", false);
		jsonErrorObject.put("Msg", text);

		return jsonErrorObject;
	}

	/**
	 * The text is inserted verbatim; createError("timeout") gives {"IsOK":false,"Msg":"timeout"}.
	 */
	public static String createError(String text) {
		StringBuffer sb = new StringBuffer();
		sb.append("{\"");
		sb.append("IsOK");
		sb.append("\":false,\"");
		sb.append("Msg");
		sb.append("\":\"");
		sb.append(text);
		sb.append("\"}");

		return sb.toString();
	}

	public static String createError(Exception ex) {
		StringBuffer sb = new StringBuffer();
		sb.append("{\"");
		sb.append("IsOK");
		sb.append("\":false,\"");
		sb.append("Msg");
		sb.append("\":\"");
		// Throwable.toString gives the class name followed by the message, so Msg reads like
		// "java.net.SocketTimeoutException: ...".
		sb.append(ex.toString());
		sb.append("\"}");

		return sb.toString();
	}

	/**
	 * Returns an empty string when the algorithm is unknown or hashing fails, so callers cannot
	 * tell a failure from a real result by type.
	 */
	private static String encryption(final String input, final String algorithm) {
		try {

			final MessageDigest mDigest = MessageDigest.getInstance(algorithm);
			mDigest.reset();
			mDigest.update(input.getBytes("utf-8"));
			final byte[] result = mDigest.digest();

			StringBuffer sb = new StringBuffer();
			for (int result_i = 0; result_i < result.length; result_i++) {
				// Masking with 0xff turns a signed byte into 0..255, so byte -1 becomes 255 and
				// prints "ff" instead of a negative hex string.
				final int highByte = 0xff & result[result_i];
				final String result_s = Integer.toHexString(highByte);
				// toHexString drops leading zeros; byte 10 gives "a", and the padding makes it
				// "0a" so every byte takes exactly two characters.
				if (result_s.length() == 1) {
					sb.append("0");
				}
				sb.append(result_s);
			}

			return sb.toString();

		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * The result is the 32-character lowercase hex form of the 16-byte MD5 digest of the UTF-8
	 * bytes.
	 */
	public static String toMD5(final String plainText) {
		return encryption(plainText, "MD5");
	}
}
