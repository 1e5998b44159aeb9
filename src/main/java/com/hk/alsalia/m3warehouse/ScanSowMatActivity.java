/*
 * Drives material sowing for one wave bill. The bill comes either from TaskListActivity or from a
 * picker filled by WMS_GetProjectBill. The first barcode scan loads that barcode's sowing rows.
 * The last row with a positive DifQty becomes currentMat, and the same scan counts as one piece.
 * Further scans raise currentMat.Qty until it equals QtyDiff, which opens a confirm dialog.
 * Confirming submits the scanned rows as a JSON table together with the chosen store ID. While the
 * store field has focus, scanner input goes into that field, and a trailing newline triggers a
 * server check of the store code. master, listScan, currentMat, storeCode, storeID and isScanStore
 * form the shared scan state, and iniScanData resets all of it except master.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanPutShelfAdapter;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

import org.json.JSONArray;

public class ScanSowMatActivity extends BaseScanActivity implements
        View.OnClickListener,AdapterView.OnItemLongClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_sow_mat);
		
		vBillNo = (TextView) findViewById(R.id.m3_scan_sow_mat_BillNo);
		vScanStore = (EditText) findViewById(R.id.m3_scan_sow_mat_Store);
		vBarcode = (EditText) findViewById(R.id.m3_scan_sow_mat_barcode);
		vListScan = (ListView) findViewById(R.id.m3_scan_sow_mat_list);
		
		btBack = (Button) findViewById(R.id.m3_scan_sow_mat_back);
		btSubmit = (Button) findViewById(R.id.m3_scan_sow_mat_submit);
		btCancel = (Button) findViewById(R.id.m3_scan_sow_mat_cancel);
		
		arr4Focus = new EditText[] { vScanStore,vBarcode };
		
		vBillNo.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		vListScan.setOnItemLongClickListener(this);
		
		setTitle(getStr(R.string.m3_scan_SowMat));
		
		
		iniMainData();
		readyScan();
		
		vScanStore.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {	}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	}
			@Override
			public void afterTextChanged(Editable s) {
				// Scanned text ends with a newline: an index above 0 means a code followed by
				// Enter, and an index of 0 means the field held only the newline, so it is
				// cleared.
				int enterIndex = s.toString().indexOf('\n');
				if(enterIndex > 0){
					String str = editableToBarcode(s);
					vScanStore.setText(str);
					// The whole code is selected so the next scan overwrites it rather than
					// appending.
					vScanStore.setSelection(0, str.length());
					checkStoreCode();
				}else if(enterIndex == 0) {
					vScanStore.setText("");
				}
			}
		});
		// isScanStore follows focus, which is how onBarcodeRead decides whether scanner data
		// belongs in the store field.
		vScanStore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					vScanStore.setSelection(0, vScanStore.length());
					isScanStore = true;
				}else {
					isScanStore = false;
				}
			}
		});
		vBarcode.requestFocus();
	}
	
	ListView vListScan;
	Button btBack,btSubmit,btCancel;
	TextView vBillNo;
	EditText vScanStore;
	
	/**
	 * Null means no row is left to sow, or no list is loaded.
	 */
	M3MatSize currentMat = null;//当前播种明细
	/**
	 * storeCode and storeID hold the last accepted store; they come from checkStoreCode or from
	 * currentMat's expected sowing store.
	 */
	String storeCode = "";
	String storeID = "";
	protected M3Bill master;
	TaskSubmitTableByLabel taskSubmit;
	boolean isScanStore = false;//扫描内容写入储位框
	
	void iniMainData() {
		// The flag is cleared at once, so a later open of this screen falls back to the bill
		// picker.
		if(TaskListActivity.isGoFromList) {
			TaskListActivity.isGoFromList = false;
			master = new M3Bill();
			master.BillNo = TaskListActivity.currentTask.get("BillNo");
			vBillNo.setText(master.BillNo);
		}
		TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(this, "WMS_GetProjectBill", 
				new String[]{ getCompanyID(),"WMS_MaterialSowScan",      				//公司     	任务类型
							  getPersonnelID(),getStockID()},false) {					//人员ID		仓库ID
			public void onTaskSuccessAndHaveData(DataTable table) {
				tableWithBillNo = table;
				// With no preset bill the user must pick one; a preset bill is accepted only if it
				// appears in the returned list.
				if(master == null||isNull(master.BillNo)){
					showBillNoSelect();
				}else{
					DataRow dr = tableWithBillNo.selectFrist("BillNo", master.BillNo);
					if(dr == null){
						toast("当前波次不能做此操作！");
					}else{
						setBillNo(dr);//设置波次号
					}
				}
			};
		};
		task4BillNo.execute();
		// This runs before the task returns; setBillNo resets the scan state again once a bill is
		// chosen.
		iniScanData();
	}
	private void iniScanData() {
		listScan = null;
		vListScan.setAdapter(null);
		vBarcode.setText("");
		vScanStore.setText("");
		vBarcode.requestFocus();
		currentMat = null;
		storeCode = "";
		storeID = "";
		isScanStore = false;
	}
	DataTable tableWithBillNo;
	private void setBillNo(DataRow dr) {
		vBillNo.setText(dr.get("BillNo"));
		// master is rebuilt from the row, so any earlier bill data is dropped.
		master = new M3Bill();
		master.BillNo = dr.get("BillNo");
		master.TaskType = dr.get("ProjectType");
		master.PickType = dr.get("PickType");
		master.CreateBoxType = dr.get("CreateBoxType");
		master.Classify = dr.get("Classify");
		master.InRule = dr.get("InRule");
		iniScanData();
	}
	private void showBillNoSelect() {
		PopupWaveBillSelect select = new PopupWaveBillSelect(this,tableWithBillNo) {
			public void onSelect(DataRow dr) {
				setBillNo(dr);
			}
		};
		select.show();
	}
	
	private void checkStoreCode(){
		final String _StorerCode = getStr(vScanStore);
		if(isNull(_StorerCode)) return;
		// The store check needs currentMat's material and size, so it is refused until a barcode
		// has loaded the list.
		if(isNull(listScan)){
			toast("请先扫描货品!");
			playError();
			vScanStore.setText("");
			vBarcode.requestFocus();
			return;
		}
		TaskExcuteByLabel task = new TaskExcuteByLabel(this, "WMS_Sow_CheckSowingStoreCode", 
				new String[]{ getCompanyID(),getStockID(),                 	//公司     	仓库ID
						currentMat.MaterialID,currentMat.SizeID,_StorerCode}) {	//物料规格ID实际库位
			@Override
			public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
				if(isOk){
					// On success the server's message is taken as the store ID.
					storeID = msg;
					storeCode = _StorerCode;
					isScanStore = false;
					vBarcode.requestFocus();
					BaseActivity.playBeep();
				}else {
					showDialogWithErrorSound(msg);
					BaseActivity.playError();
					// On failure the field returns to the last accepted store code.
					vScanStore.setText(storeCode);
				}
			}
		};
		task.execute();
	}
	
	private void getMatSizeList(String barcode){
		// Scans before a bill is chosen do nothing.
		if(master == null) return;
		
		listScan = null;
		vListScan.setAdapter(null);
		
		String label = "WMS_GetMaterialSowingData";
		
		TaskGetTableByLabel task = new TaskGetTableByLabel(this, label,
			new String[]{ getCompanyID(), getPersonnelID(), master.BillNo, barcode,
				      	  getStockID(),"0" },false) {
					
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				listScan = new ArrayList<M3MatSize>();
				for (DataRow dr : table.getRows()) {
					M3MatSize mat = new M3MatSize();
					mat.OperType = dr.get("OperType");
					mat.OperateNode = dr.get("OperTypeName");
					mat.WaveSequence = dr.get("WaveSequence");
					mat.BoxSequence= dr.get("BoxSequence");//boxSequence
					mat.OldStorerID = dr.get("OldStorerID");//oldStorerID
					mat.ExpSowingStorerID = dr.get("ExpSowingStorerID");//playStorerID
					// The actual sowing store starts out equal to the expected one.
					mat.SowingStorerID = dr.get("ExpSowingStorerID");//playStorerID
					mat.SowingStorerCode = dr.get("ExpSowingStorerCode");//playStorerCode
					mat.ExpSowingStorerCode = dr.get("ExpSowingStorerCode");//playStorerCode
					mat.MaterialID = dr.get("MaterialID");//materialID
					mat.MaterialCode = dr.get("MaterialCode");
					mat.MaterialShortName = dr.get("MaterialShortName");
					mat.UnitID = dr.get("UnitID");
					mat.SizeID = dr.get("SizeID");
					mat.SizeName = dr.get("SizeName");
					mat.Barcode = dr.get("BarCode");
					mat.QtyAll = Util.toInt(dr.get("Qty"));
					mat.SowBoxQty = Util.toInt(dr.get("SowBoxQty")); //sowBoxQty
					mat.QtyDiff = Util.toInt(dr.get("DifQty"));
					// The loop keeps going, so currentMat ends as the last row with a positive
					// difference; for diffs 2, 0 and 3 it is the third row.
					if(mat.QtyDiff > 0) {
						currentMat = mat;
					}
					listScan.add(mat);
				}
				
				adapterScan = new ScanPutShelfAdapter(
						ScanSowMatActivity.this, listScan);
				vListScan.setAdapter(adapterScan);
				// Now that listScan is set, addCode counts this same scan as one piece instead of
				// loading again.
				addCode(barcode,1);
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg) {
				// The message shows vBarcode's text rather than the barcode parameter.
				showDialogWithErrorSound("货品条码[" + getStr(vBarcode) + "]没有需要播种的!");
			}
		};
		task.execute();
	}
	
	protected ArrayList<M3MatSize> listScan;
	ScanPutShelfAdapter adapterScan;
	
	@Override
	protected void onBarcodeRead(String data) {
		if(isScanStore) {
			vScanStore.setText(data);
		}else {
			super.onBarcodeRead(data);
		}
	}
	@Override
	protected void addCode(String data, int qty) {
		if(isNull(data)) {
			playError();
			return;
		}
		if(master == null||isNull(master.BillNo)){
			playError();
			return;
		}
		// The first scan on a fresh list only loads rows; addCode is re-entered from the load
		// task.
		if(isNull(listScan)){
			getMatSizeList(data);
			return;
		}
		if(currentMat == null){
			showDialogWithErrorSound("当前货号尺码已经完成!");
			// Clearing listScan makes the next scan reload the rows from the server.
			listScan = null;
			return;
		}
		// Only currentMat's barcode is accepted, so one material and size is sown at a time.
		if(!data.equalsIgnoreCase(currentMat.Barcode)){
			showDialogWithErrorSound("上一货号还没有播种,需要先将上一货号播种!");
			return;
		}
		// qty can be negative when it comes from the long-click dialog. With Qty 3 and QtyDiff 5,
		// adding 3 gives 6 and is rejected here, and adding -4 gives -1 and is rejected below.
		if((currentMat.Qty + qty) > currentMat.QtyDiff) {
			toast("数量不能大于" + currentMat.QtyDiff);
			playError();
			return;
		}
		if((currentMat.Qty + qty) < 0) {
			toastLong(getStr(R.string.m3_msg_QtyDeficiency));
			playError();
			return;
		}
		currentMat.Qty += qty;

		// When the store field is reported empty, the row's expected sowing store is filled in and
		// used as the default.
		if(isNull(this.vScanStore)) {
			storeCode = currentMat.ExpSowingStorerCode;
			storeID = currentMat.SowingStorerID;
			vScanStore.setText(storeCode);
		}
		
		playBeep();
		adapterScan.notifyDataSetChanged();
		// Reaching the full difference opens the submit confirmation without a button press.
		if(currentMat.Qty == currentMat.QtyDiff){
			playWin();
			doSubmitBefore();
		}
	}
	
	void doSubmitBefore() {
		// Submitting needs both text in the store field and a store ID, whether checked or
		// defaulted.
		if(isNull(this.vScanStore)||isNull(storeID)) {
			toast("实上储位不能为空!");
			vScanStore.requestFocus();
			return;
		}
		final HKDialog2 dialog = new HKDialog2(this, "播种确认",
				"播种数量:" + currentMat.Qty + "\n实播储位:" + storeCode) 
		{	
			@Override
			protected void onBtnOKClick() {
				doSubmit();
			}
		};
		dialog.show();
	}
	
	private void doSubmit() {
		JSONArray jsonArray4Submit = new JSONArray();
		for (M3MatSize obj : listScan) {
			// Only rows that still have a difference and a counted quantity are sent.
			if(obj.QtyDiff <=0 || obj.Qty <= 0 ) continue;
			JSONArray arr2 = new JSONArray();
			arr2.put(Comm.CompanyID);		 	//[1]公司
			arr2.put(master.BillNo);			//[2]提货单号
			arr2.put(obj.OperType);   			//[3]作业类别
			arr2.put(obj.WaveSequence);   		//[4]波次
			arr2.put(obj.OldStorerID); //[5]旧委托商ID
			arr2.put(obj.ExpSowingStorerID); //[6]安排播种委托商ID
			// The one confirmed store ID is sent for every row.
			arr2.put(storeID); //[7]实际委托商ID
			arr2.put(obj.MaterialID); //[8]物料ID
		    arr2.put(obj.MaterialCode); //[9]物料编号
		    arr2.put(obj.MaterialShortName); //[10]物料名称  
		    arr2.put(obj.UnitID); //[11]单位ID  
		    arr2.put(obj.SizeID); //[12]规格ID
		    arr2.put(obj.SizeName); //[13]规格编号 
		    arr2.put(obj.Barcode); //[14]交易明细码
		    arr2.put(""); //[15]箱号
		    arr2.put(obj.BoxSequence);//[16]箱序
		    arr2.put(obj.Qty);//[17]数量
		    arr2.put("");//[18]主箱ID
		    arr2.put(Comm.StockID); //[19]仓库ID
			// The last two columns carry the personnel ID and the user ID.
			arr2.put(app.user.PersonnelID);		
			arr2.put(app.user.UserID);		
			jsonArray4Submit.put(arr2);
		}
		if(jsonArray4Submit.length()<=0){
			toast("没有扫描任何条码.");
			return;
		}
		
		// taskSubmit is cleared in onTaskOver, so the next submit builds a new task with the
		// current rows.
		if(taskSubmit == null) {
			taskSubmit = new TaskSubmitTableByLabel(this, "WMS_MaterialSowTask", jsonArray4Submit) {
				public void onTaskOver(boolean isOk, String msg) {
					if(isOk){
						toast("提交成功");
						// A successful submit resets the scan state, so the next scan reloads the
						// remaining rows.
						iniScanData();
					} else {
						showDialogWithErrorSound(msg);
					}
					taskSubmit = null;
				};
			};
		}
		taskSubmit.execute();
	}
	
	private void backSure(){
		// Back only asks for confirmation when a list is loaded.
		if(isNull(listScan)){
			finish();
		}else{
			HKDialog2 dialog = new HKDialog2(this,"确定放弃当前扫描结果吗?") {
				@Override
				protected void onBtnOKClick() {
					finish();
				}
			};
			dialog.show();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.m3_scan_sow_mat_BillNo:
			showBillNoSelect();
			break;
		case R.id.m3_scan_sow_mat_back:
			backSure();
			break;
		case R.id.m3_scan_sow_mat_submit:
			if(listScan != null){
				doSubmitBefore();
			}
			break;
		case R.id.m3_scan_sow_mat_cancel:
			iniScanData();
			break;
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The value entered in the dialog is passed to addCode as a quantity change using the
		// row's barcode, so it is accepted only for currentMat's row.
		final M3MatSize mat = listScan.get(position);
		HKDialogInputNumDiff dialog = new HKDialogInputNumDiff(this, mat.Qty) {
			@Override
			protected void onBtnOKClick(int val) {
				addCode(mat.Barcode, val);
			}
		};
		dialog.show();
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// The back key asks for confirmation only when currentMat already has a counted
				// quantity; otherwise the default handling runs.
				if (currentMat != null && currentMat.Qty > 0) {
					backSure();
				} else {
					flag = super.onKeyDown(keyCode, event);
				}
				break;
			}
			default:
				flag = super.onKeyDown(keyCode, event);
				break;
		}
		return flag;
	}
	
}
