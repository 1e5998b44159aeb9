/*
 * Shows which materials are in a box of the wave bill held in the static billNo, and can delete
 * that box's scan result. onCreate starts one data-set task that stores the box table and the
 * material table. Until that task returns, addCode ignores every scan. Each scan looks up the box
 * by its BoxCode, collects the material rows with the matching BoxID into the static list, and
 * shows them in vList. The delete button only works once list is filled; after confirmation it
 * runs a delete task and then reloads both tables.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetDataSetByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanReceiptResultAdapter;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

public class ScanReceiptResultActivity extends BaseScanActivity implements
        View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_receipt_result);
		
		vBarcode = (EditText) findViewById(R.id.m3_receipt_result_box);
		vList = (ListView) findViewById(R.id.m3_receipt_result_list);
		
		btBack = (Button) findViewById(R.id.m3_receipt_result_back);
		btDelete = (Button) findViewById(R.id.m3_receipt_result_delete);
		
		vBarcode.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btDelete.setOnClickListener(this);
		
		setTitle(getStr(R.string.m3_scan_Receipt));
		
		// billNo is a static that other code must set before this screen opens; when it is empty
		// nothing is loaded, so every later scan stops at addCode's first check.
		if(isNull(billNo)) {
			toast("波次号不能为空");
		}else {
			getPrintData();
		}
		
		readyScan();
	}
	
	private void getPrintData() {
		// ds[0] becomes boxTable and ds[1] becomes matTable; the last four parameters are sent as
		// empty strings.
		TaskGetDataSetByLabel task = new TaskGetDataSetByLabel(this, "WMS_GetPrintBoxLabelData",
				new String[]{ getCompanyID(), billNo, 
				ScanReceiptActivity.billModuleCode, "", "", "", "" }) {
			 public void onTaskSuccess(DataTable[] ds, boolean isAsk, String msg,ArrayList<String> msgList) {
				 boxTable = ds[0];
				 matTable = ds[1];
				 if(!DataTable.isNull(boxTable)) {
				 }
			 };
		};
		task.execute();
	}
	
	private DataTable boxTable;
	private DataTable matTable;
	
	Button btBack;
	Button btDelete;
	
	ListView vList;
	ScanReceiptResultAdapter adapter;

	public static String billNo;
	public static String boxID;

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.m3_receipt_result_back:{
			finish();
			break;
		}
		case R.id.m3_receipt_result_delete:{
			// Delete does nothing until a scan has built list.
			if(isNull(list)) return;
			HKDialog2 dialog = new HKDialog2(this, "确认删除扫描结果吗?") {
				@Override
				protected void onBtnOKClick() {
					doDelete();
				}
			};
			dialog.show();
			break;
		}
		}
	}
	
	private void doDelete() {
		// The box code sent is whatever vBarcode holds when the user confirms.
		TaskExcuteByLabel2 task = new TaskExcuteByLabel2(this, "WMS_Receipt_DeleteBoxResult",
				new String[]{ getCompanyID(),billNo,getStr(vBarcode),getPersonnelID(),getUserID() }
			) {
			public void onTaskSuccess(boolean isAsk, String msg,ArrayList<String> msgList) {
				toast("操作成功");
				vBarcode.setText("");
				// Both tables are reloaded and the shown list is cleared, so the next scan is
				// matched against fresh data.
				getPrintData();
				list = null;
				vList.setAdapter(null);
			};
		};
		task.execute();
	}
	
	@Override
	protected void addCode(String code, int qty) {
		// A scan that arrives before getPrintData's task has stored boxTable is dropped without
		// any sound.
		if(DataTable.isNull(boxTable)) return;
		
		// The old result is cleared first, so a failed lookup leaves nothing shown and Delete
		// stays inert.
		list = null;
		vList.setAdapter(null);
		
		String BoxID = "";
		// The loop does not break, so if several rows match the code (ignoring case), the BoxID of
		// the last one is used.
		for(DataRow obj:boxTable.getRows()) {
			if(code.equalsIgnoreCase(obj.get("BoxCode")))
				BoxID = obj.get("BoxID");
		}
		
		if(isNull(BoxID)) {
			playError();
			toast("没有查询到明细!");
			return;
		}
		
		list = new ArrayList<M3MatSize>();
		
		for(DataRow obj:matTable.getRows()) {
			// Each material row whose BoxID matches, ignoring case, becomes one M3MatSize; Qty is
			// parsed with Util.toInt.
			if(BoxID.equalsIgnoreCase(obj.get("BoxID"))){
				M3MatSize mat = new M3MatSize();
				mat.MaterialID = obj.get("MaterialID");
				mat.MaterialCode = obj.get("MaterialCode");
				mat.MaterialShortName = obj.get("MaterialShortName");
				mat.OperateNode = obj.get("OperateNode");
				mat.SizeID = obj.get("SizeID");
				mat.SizeName = obj.get("SizeName");
				mat.Qty = Util.toInt(obj.get("Qty"));
				list.add(mat);
			}
		}
		// The success beep plays even when the box has no material rows.
		playBeep();
		if(list.size() <= 0){
			toast("没有货品!");
		}else {
			adapter = new ScanReceiptResultAdapter(this, list);
			vList.setAdapter(adapter);
		}
	}
	
	/**
	 * Static, so onClick can gate Delete on it; it keeps its value across instances of this
	 * activity.
	 */
	protected static ArrayList<M3MatSize> list;

	
}
