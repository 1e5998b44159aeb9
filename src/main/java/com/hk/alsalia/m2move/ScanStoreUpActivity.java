/*
 * Drives putting goods up onto a store. The operator scans a store code, and the server checks it
 * and returns a store ID. Barcodes or RFID tags are then counted against pending rows loaded from
 * the server, and each row's count is capped at its server quantity. The rows with a positive
 * count are submitted after a confirmation, and the screen then resets. The flag isScanMat is
 * shared by the scan routing, the counting and the submit, and the parameter WM0033 being "1"
 * switches the screen to RFID mode (tag checks, tag lists, tag detail view).
 */
package com.hk.alsalia.m2move;

import android.content.Intent;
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

import com.google.gson.Gson;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.RFIDActivity.RFIDCodeDetailActivity;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanBase21Adapter;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.MaterialSize;
import com.hk.alsalia.pojo.RFIDCode;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

/**上货
 */
public class ScanStoreUpActivity extends BaseScanActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	/**
	 * Kept while a submit is pending so repeated OK taps reuse one task; onTaskOver sets it back
	 * to null whether the submit succeeds or fails.
	 */
	TaskSubmitTableByLabel taskSubmit;
	
	EditText vScanTitle;
	TextView vScanTitleQty;
	Button btCancel, btSubmit, btRestart;
	ListView vListScan;

	/**
	 * Empty until enterScanTitle succeeds; it then holds the store ID returned by the server and
	 * is written into every submitted row.
	 */
	private String storeID="";
	/**
	 * False until the store code is accepted. It decides whether onBarcodeRead fills the title or
	 * the barcode field, and doSubmit refuses to run while it is false.
	 */
	boolean isScanMat=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_store_up);

		vScanTitle = findViewById(R.id.m3_scan_store_down_title);
		vScanTitleQty = findViewById(R.id.m3_scan_store_down_title_qty);
		vBarcode = findViewById(R.id.m3_scan_store_down_barcode);
		vListScan = findViewById(R.id.m3_scan_store_down_list);

		btCancel = findViewById(R.id.m3_scan_store_down_back);
		btSubmit =  findViewById(R.id.m3_scan_store_down_submit);
		btRestart =  findViewById(R.id.m3_scan_store_down_restart);

		arr4Focus = new EditText[] { vScanTitle, vBarcode };

		vListScan.setOnItemClickListener(this);
		vListScan.setOnItemLongClickListener(this);

	
		btCancel.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		btRestart.setOnClickListener(this);

		vScanTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// A scan reaches the title with a trailing newline (onBarcodeRead appends one).
				// Text before the newline (index > 0) is taken as a full code and checked, a lone
				// newline (index 0) is cleared, and text with no newline (-1) is left alone.
				int index = s.toString().indexOf('\n');
				if (index > 0) {
					String barcode = editableToBarcode(s);
					vScanTitle.setText(barcode);
					// Selecting the whole code lets the next scan or typed input replace it rather
					// than append to it.
					vScanTitle.setSelection(0, barcode.length());

					enterScanTitle();
				} else if (index == 0) {
					vScanTitle.setText("");
				}
			}
		});
		vScanTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					vScanTitle.setSelection(0, vScanTitle.length());
			}
		});
		// 启用RFID时 显示RFID提示
		if (Comm.getERPSysParam("WM0033").equals("1")) {
			vBarcode.setHint(getResources().getString(R.string.m1_rece_RFID));
		}
		//===========数据处理=================================================================================
		listScan = new ArrayList<M3MatSize>();
		setTitle(getString(R.string.m2_ssu1_title));

		iniScanData();
		readyScan();
	}

	/**
	 * Resets the screen to its starting state and reloads the pending rows. It runs at startup, on
	 * restart and after a successful submit, and it is the only place that re-enables the title
	 * field.
	 */
	private void iniScanData() {
		if (listScan != null)
			listScan.clear();
		if (adapterScan != null)
			adapterScan.notifyDataSetChanged();
		// The adapter stays null until getDetailData receives rows and builds a new one.
		adapterScan = null;
		vScanTitle.setText("");
		vScanTitle.setEnabled(true);
		vScanTitle.requestFocus();
		vScanTitleQty.setText("0");
		vBarcode.setText("");
		isScanMat = false;
		getDetailData();
	}
	
	/**扫描托盘：按下enter键
	 */
	private void enterScanTitle() {
		// The store code is checked on the server together with the company, personnel and stock
		// IDs. On success the task's message carries the store ID, not an error text.
		String storeCode = getStr(vScanTitle);
		
				
		new TaskExcuteByLabel(this, "WMS_StoreUp_CheckStoreCodeGetStoreID",new String[] {getCompanyID(),getPersonnelID(), getStockID(), storeCode})
		{
		@Override
			public void onTaskOver(boolean isSuccessed, boolean debug,String errMsg) {
		if(isSuccessed)
		{
			storeID=errMsg;			
			isScanMat=true;
			// Locking the title stops the store from changing while goods are counted against
			// storeID.
			vScanTitle.setEnabled(false);
			vBarcode.requestFocus();	
			BaseActivity.playBeep();
		}
		else{
			vScanTitle.requestFocus();
			showDialogWithErrorSound(errMsg);
		}
		}
	}.execute();
		
	}
	
	/**
	 * Loads the pending put-up rows for this person, stock and user. Each row becomes an M3MatSize
	 * whose QtyDiff is the server's "Qty" column. No data and a failure both end in the same
	 * no-material toast.
	 */
	private void getDetailData() {
		new TaskGetTableByLabel(this, "WMS_StoreUp_GetDetail",new String[] { Comm.CompanyID,getPersonnelID(),getStockID(), getUserID()}, false) {
		@Override
		public void onTaskSuccessAndHaveData(DataTable dt) {
		for (DataRow dr : dt.getRows()) {
			M3MatSize ms = new M3MatSize();			

			ms.CompanyID=dr.get("CompanyID");
			ms.OperType=dr.get("OperType");
			ms.Barcode=dr.get("BarCode");
			ms.MaterialID = dr.get("MaterialID");
			ms.MaterialCode = dr.get("MaterialCode");
			ms.MaterialShortName = dr.get("MaterialShortName");
			ms.SizeID = dr.get("SizeID");
			ms.SizeName = dr.get("SizeName");
			// QtyDiff is the upper limit that addCode enforces on the scanned Qty of this row.
			ms.QtyDiff=Util.toInt(dr.get("Qty"));
			listScan.add(ms);
	}
				adapterScan = new ScanBase21Adapter(ScanStoreUpActivity.this,listScan);
				
				vListScan.setAdapter(adapterScan);

				vScanTitle.setText("");
				vScanTitle.requestFocus();
				}
		@Override
		protected void onTaskFailOrNoData(boolean isNoData, String errMsg) {
				vScanTitle.requestFocus();
				toast(getString(R.string.m2_ssu1_noMat));
		}
	}.execute();
	}

	@Override
	protected void onBarcodeRead(String barcode) {
		if (isNull(barcode))
			return;

		if (!isScanMat) {// 推车 未扫描时
			// The appended newline makes the title's TextWatcher see a complete scan and call
			// enterScanTitle.
			vScanTitle.setText(barcode + "\n");
			vBarcode.setText("");

		} else {// 物料码
			vBarcode.requestFocus();
			vBarcode.setText(barcode);
		}
	}

	/** 增加条码.
	 */
	@Override
	protected void addCode(String barcode, int qty) {
		// Zero quantities and empty codes are dropped before any matching.
		if (qty == 0)
			return;
		if (isNull(barcode))
			return;
		String RFIDCode = "";
		// 判断是否扫描RFID
		if (Comm.getERPSysParam("WM0033").equals("1")) {
			// 判断是否是RFID编码
			if (barcode.length() < 12) {
				toast(getStr(R.string.m1_rece_hasRFIDCode_Error));
				playError();
				return;
			}
			// 判断是否已经扫了次码
			for (M3MatSize data : listScan) { // 判断当前productCode 是否已经扫描过
				for (RFIDCode rc : data.tagList) {
					String tagID = rc.getTagID();
					if (barcode.equals(tagID)) {
						toastLong(getStr(R.string.m1_rece_hasRFIDCode));
						playError();
						return;
					}
				}
			}
			// 扫描的是RFID 截取字符上传
			RFIDCode = barcode;
			barcode = Comm.formatBarCode(RFIDCode);
		}
		// Matching ignores case and can return several rows, because more than one row may share a
		// barcode.
		ArrayList<M3MatSize> listMS = new ArrayList<M3MatSize>();
		for (M3MatSize MS : listScan)
			if (barcode.equalsIgnoreCase(MS.Barcode))
				listMS.add(MS);
		addCode(listMS, qty, RFIDCode);
	}

	/**
	 * Chooses the row for a scan. No match gives the not-exist error, one match is counted
	 * directly, and several matches open a popup of "name[size]" entries so the user picks one.
	 * The error sound on the popup marks the ambiguity.
	 */
	void addCode(final ArrayList<M3MatSize> listMS, final int qty, final String RFIDCode) {
		if (listMS != null && listMS.size() > 0) {
			if (listMS.size() > 1) {
				final ArrayList<String> lstName = new ArrayList<String>();
				for (MaterialSize ms : listMS)
					lstName.add(ms.MaterialShortName + "[" + ms.SizeName + "]");
				new HKPopupMenu(ScanStoreUpActivity.this, lstName) {
					@Override
					public void onItemClick(int position) {
						addCode(listMS.get(position), qty, RFIDCode);
						dismiss();
					}
				}.show();
				playError();
			} else {
				addCode(listMS.get(0), qty, RFIDCode);
			}
		} else {
			playError();
			toast(getString(R.string.base_barcodeNotExiest));
		}
	}
	
	/** 增加数量.批量增加 qty！=0  扫描增加qty==1
	 */
	void addCode(M3MatSize ms, int qty, String RFIDCode) {
		// A null row means the chosen barcode has no row to count against.
		if (qty == 0)
			return;
		if (ms == null) {
			toastLong(getString(R.string.base_barcodeError));
			playError();
			return;
		}
		// Caps the count at the server quantity. With QtyDiff 10 and Qty 8, qty 3 gives 10 - 8 = 2
		// < 3 and is rejected, while qty 2 brings Qty to exactly 10.
		if (ms.QtyDiff - ms.Qty < qty) {
			toastLong(getString(R.string.base_qtyCannotlg) + ms.QtyDiff);
			playError();
			return;
		}
		// A negative qty (from the long-click dialog) may lower the count but not below zero. With
		// Qty 2, qty -3 gives -1 and is rejected.
		if ((ms.Qty + qty) < 0) {
			toastLong(getStr(R.string.m3_msg_QtyDeficiency));
			playError();
			return;
		} else {
			// 判断是否需要对比RFID编码
			if (!RFIDCode.equals("")) {
				// The newest tag goes first in the row's tag list.
				ms.tagList.add(0, new RFIDCode(RFIDCode));
			}
			playBeep();
			ms.Qty += qty;
			ms.time = new Date().getTime();
		}
		// The touched row moves to position 0, and the list scrolls there so the last change is
		// visible.
		listScan.remove(ms);
		listScan.add(0, ms);

		vListScan.setSelection(0);// 显示到列表最上
		refreshTitleQty();
		// 刷新
		adapterScan.notifyDataSetChanged();
	}
	
	/**
	 * Sums Qty over all rows, shows the total and returns it. Callers treat a total above zero as
	 * unsaved work that needs a confirmation before it is discarded.
	 */
	private int refreshTitleQty() {
		if (adapterScan != null)
			adapterScan.notifyDataSetChanged();

		int amount = 0;
		if (listScan.size() != 0)
			for (M3MatSize ms : listScan)
				amount += ms.Qty;

		vScanTitleQty.setText("" + amount);
		return amount;
	}
	protected ArrayList<M3MatSize> listScan;
	ScanBase21Adapter adapterScan;
	 /**
	  * A submit needs a non-empty title and an accepted store. Each row with Qty > 0 becomes one
	  * inner array in the order listed below, with an empty 12th entry. In RFID mode the barcode
	  * and the Gson JSON of its tag list are appended, giving 14 entries. Entries carry no names,
	  * so their position identifies each value.
	  */
	 private void doSubmit() {
		 if(isNull(vScanTitle)){
			 showDialogWithStopSound(getString(R.string.m2_off_storerIsNull));
				return ;

		 }
		 if(!isScanMat){
			 showDialogWithStopSound(getString(R.string.m2_off_noEnsureStorer));
				return ;

		 }

		 int Qty=0;
		 final JSONArray jsonArray4Submit = new JSONArray();

		for (M3MatSize ms : listScan) {
			if(ms.Qty<=0) continue;
			
			JSONArray jsonArray = new JSONArray();//CompanyID,StockID,	PersonnelID,UserID，OperType,	StoreID,MaterialID,	MaterialCode,	MaterialShortName,SizeID,Qty
			jsonArray.put(Comm.CompanyID);
			jsonArray.put(getStockID());
			jsonArray.put(getPersonnelID());
			jsonArray.put(getUserID());
			jsonArray.put(ms.OperType);
			jsonArray.put(storeID);
			jsonArray.put(ms.MaterialID);
			jsonArray.put(ms.MaterialCode);
			jsonArray.put(ms.MaterialShortName);
			jsonArray.put(ms.SizeID);
			jsonArray.put(ms.Qty);
			jsonArray.put("");
			//判断是否扫描RFID注入条码
			if (Comm.getERPSysParam("WM0033").equals("1")) {
				jsonArray.put(ms.Barcode);
				Gson gson = new Gson();
				String RFIDCodes = gson.toJson(ms.tagList);
				jsonArray.put(RFIDCodes);
			}
			Qty+=ms.Qty;
			jsonArray4Submit.put(jsonArray);
		}

		// A zero total means every row was skipped, so there is nothing to send.
		if(Qty<=0)
		{
			showDialogWithStopSound(getString(R.string.m2_ssu1_shelfIsZero));
			return;

		}
		final int amout=Qty;
		new HKDialog2(ScanStoreUpActivity.this, getString(R.string.m2_ssu1_allqty)+amout) {
					@Override
					protected void onBtnOKClick() {
						if (taskSubmit == null) {
							taskSubmit = new TaskSubmitTableByLabel(ScanStoreUpActivity.this, "WMS_UpdateStorerMove",jsonArray4Submit) {
								@Override
								public void onTaskOver(boolean isSuccessed,String errMsg) {
								if(isSuccessed)
								{toast(getString(R.string.base_submitSuccess));
									// A successful submit clears the list and reloads the rows
									// still pending from the server.
									iniScanData();
								}
									else
								showDialogOK(errMsg);
								taskSubmit = null;
								}
							};
						}
						taskSubmit.execute();
					}
				}.show();
	}

	/**
	 * Closing asks for a confirmation only when some quantity has been scanned.
	 */
	private void backSure() {
		if (refreshTitleQty() > 0)
			new HKDialog2(this, getString(R.string.m2_off_giveUpScanned)) {
				@Override
				protected void onBtnOKClick() {
					ScanStoreUpActivity.this.finish();
				}
			}.show();
		else
			ScanStoreUpActivity.this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_scan_store_down_submit:
			doSubmit();
			break;
		case R.id.m3_scan_store_down_back:
			backSure();
			break;
		case R.id.m3_scan_store_down_restart:
			// Restarting discards the counts, so it asks first when the total is above zero.
			if (refreshTitleQty() > 0) {
				new HKDialog2(this, getString(R.string.m2_off_giveUpScannedAndRescan)) {
					@Override
					protected void onBtnOKClick() {
						iniScanData();
					}
				}.show();
			} else
				iniScanData();
			break;
		}
	}

	/** 调整数量. */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
		// Only in non-RFID mode. The number entered starts from the row's Qty and is passed to
		// addCode(barcode, qty), so it is added to Qty and goes through the same matching, cap and
		// below-zero checks. A barcode shared by several rows brings the row-choice popup up
		// again.
		if (Comm.getERPSysParam("WM0033").equals("0")) { // 仅未启用RFID可以更改
			final M3MatSize ms = listScan.get(pos);
			new HKDialogInputNumDiff(ScanStoreUpActivity.this, ms.Qty) {
				@Override
				protected void onBtnOKClick(int qty) {
					addCode(ms.Barcode, qty);
				}
				
			}.show();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && refreshTitleQty() > 0) {
			backSure();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/** 点击条码调整为修改数量 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only in RFID mode. The position goes as a string and the row's tag list as a
		// Serializable extra, under request code 1, which onActivityResult checks.
		if (Comm.getERPSysParam("WM0033").equals("1")) {// 仅启用RFID可以查看
			Intent intent = new Intent(ScanStoreUpActivity.this, RFIDCodeDetailActivity.class);
			intent.putExtra("index", String.valueOf(position));
			intent.putExtra("tagList", listScan.get(position).tagList);
			startActivityForResult(intent, 1);
		}
	}

	/** 修改数据 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 is the detail screen's own success code. The returned index is parsed back
		// from a string, that row's tag list is replaced, and its Qty is recounted from the new
		// list.
		if (requestCode == 1 && resultCode == 1) {
			ArrayList<RFIDCode> newTagList = (ArrayList<RFIDCode>) data.getSerializableExtra("tagList");
			int index = Integer.parseInt(data.getStringExtra("index"));
			listScan.get(index).tagList = newTagList;

			// 获取修改后的数量
			int Qty = 0;
			for (RFIDCode rc : newTagList) {
				// Only tags whose getIsScan() is the empty string are counted, so with 5 tags of
				// which 2 have a non-empty value, Qty becomes 3.
				if (rc.getIsScan().equals(""))
					Qty = Qty + 1;
			}
			listScan.get(index).Qty = Qty;

			refreshTitleQty();
		}
	}
}
