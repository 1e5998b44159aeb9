/*
 * Converts M3Bill and M3MatSize objects to and from the JSON field names used in server exchanges.
 * Bills map one object to one JSON object. Material lists map through mat2Json and json2Mat for
 * each element in order.
 */
package com.hk.alsalia.comm;

import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util4WOS {
	public static JSONObject bill2Json(M3Bill bill){
		JSONObject jo = new JSONObject();
		try {
			jo.put("BillNo", bill.BillNo);
			jo.put("UserID", bill.UserID);
			jo.put("SourceBillNo", bill.SourceBillNo);
			jo.put("IsProjectBillRec", bill.IsProjectBillRec);
			jo.put("CreateBoxType", bill.CreateBoxType);
			jo.put("ProInMoreRec", bill.ProInMoreRec);
			jo.put("BoxCode", bill.BoxCode);
			jo.put("SowingType", bill.SowingType);
			jo.put("StorerCode", bill.StorerCode);
			jo.put("VendCustID", bill.VendCustID);
		} catch (JSONException e) {
			// Any JSONException makes the whole result null instead of a partly filled object.
			jo = null;
		}
		return jo;
	}
	
	public static M3Bill json2Bill(JSONObject jsonObject){
		M3Bill bill = new M3Bill();
		// The opt readers never throw: a missing string field becomes "" and a missing boolean
		// becomes false.
		bill.BillNo = jsonObject.optString("BillNo");
		bill.UserID = jsonObject.optString("UserID");
		bill.SourceBillNo = jsonObject.optString("SourceBillNo");
		bill.IsProjectBillRec = jsonObject.optBoolean("IsProjectBillRec");
		bill.CreateBoxType = jsonObject.optString("CreateBoxType");
		bill.ProInMoreRec = jsonObject.optBoolean("ProInMoreRec");
		bill.BoxCode = jsonObject.optString("BoxCode");
		bill.SowingType = jsonObject.optString("SowingType");
		bill.StorerCode = jsonObject.optString("StorerCode");
		bill.VendCustID = jsonObject.optString("VendCustID");
		return bill;
	}
	public static JSONArray matList2JsonArray(ArrayList<M3MatSize> list){
		JSONArray ja = new JSONArray();
		try {
			for (M3MatSize mat : list) {
				ja.put(mat2Json(mat));
			}
		} catch (JSONException e) {
			// One failing element makes the whole array null.
			ja = null;
		}
		return ja;
	}
	/**
	 * Output keeps the input order, and its size equals ja.length().
	 */
	public static ArrayList<M3MatSize> jsonArray2MatList(JSONArray ja){
		ArrayList<M3MatSize> list = new ArrayList<M3MatSize>();
		int length = ja.length();
		for (int i = 0; i < length; i++) {
			list.add(json2Mat(ja.optJSONObject(i)));
		}
		return list;
	}
	public static JSONObject mat2Json(M3MatSize mat) throws JSONException{
		JSONObject jo = new JSONObject();
		jo.put("MaterialID", mat.MaterialID);
		jo.put("SizeID", mat.SizeID);
		jo.put("Qty", mat.Qty);
		// The JSON key is "BarCode" while the field is Barcode; json2Mat reads the same key back.
		jo.put("BarCode", mat.Barcode);
		return jo;
	}
	public static M3MatSize json2Mat(JSONObject jo) {
		String MaterialID,SizeID,BarCode;
		int Qty;
		MaterialID = jo.optString("MaterialID");
		SizeID = jo.optString("SizeID");
		BarCode = jo.optString("BarCode");
		// A missing or non-numeric Qty becomes 0.
		Qty = jo.optInt("Qty");
		M3MatSize mat = new M3MatSize();
		mat.MaterialID = MaterialID;
		mat.SizeID = SizeID;
		mat.Barcode = BarCode;
		mat.Qty = Qty;
		return mat;
	}
}
