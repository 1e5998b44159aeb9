/*
 * Take-down screen for a storer location, in two scanning phases. First a storer code is scanned
 * into vScanTitle, and a newline-terminated entry triggers getDetailData, which loads that
 * storer's rows into listScan and sets isScanMat. After that, scanned barcodes go through addCode:
 * a barcode is resolved to one M3MatSize row, and the row's Qty grows while it stays within
 * QtyDiff. doSubmit sends the rows with a positive Qty to "WMS_UpdateStorerMove" after a
 * confirmation, then resets the screen and offers ScanStoreUpActivity. When ERP parameter WM0033
 * is "1" (RFID barcodes, per its comment), scans are checked against each row's tag lists, and
 * those lists can be edited in RFIDCodeDetailActivity.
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
import com.google.gson.reflect.TypeToken;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.RFIDActivity.RFIDCodeDetailActivity;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKPopupMenu;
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

/**
 * 下架
 */
public class ScanStoreDownActivity extends BaseScanActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener {

	EditText vScanTitle;
	TextView vScanTitleQty;
	ListView vListScan;

	Button btCancel, btSubmit, btRestart;

	/**
	 * Rows of the loaded storer. The row touched last is moved to the top, and onItemClick and
	 * onActivityResult address rows by their list position.
	 */
	protected ArrayList<M3MatSize> listScan;
	ScanBase21Adapter adapterScan;
	/**
	 * False while waiting for a storer scan, true once its detail has loaded. It decides where
	 * onBarcodeRead sends a barcode and whether doSubmit may proceed.
	 */
	boolean isScanMat = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_store_down);

		vScanTitle = (EditText) findViewById(R.id.m3_scan_store_down_title);
		vScanTitleQty = (TextView) findViewById(R.id.m3_scan_store_down_title_qty);
		vBarcode = (EditText) findViewById(R.id.m3_scan_store_down_barcode);
		vListScan = (ListView) findViewById(R.id.m3_scan_store_down_list);
		btCancel = (Button) findViewById(R.id.m3_scan_store_down_back);
		btSubmit = (Button) findViewById(R.id.m3_scan_store_down_submit);
		btRestart = (Button) findViewById(R.id.m3_scan_store_down_restart);

		arr4Focus = new EditText[] { vScanTitle, vBarcode };

		vListScan.setOnItemClickListener(this);
		vListScan.setOnItemLongClickListener(this);
		btCancel.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		btRestart.setOnClickListener(this);

		// A newline marks a complete scan; onBarcodeRead appends one. If text comes before it,
		// that text is cleaned, selected and used to fetch the storer detail. A bare leading
		// newline just clears the field.
		vScanTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();

				int index = str.indexOf('\n');
				if (index > 0) {
					str = editableToBarcode(s);
					vScanTitle.setText(str);
					// The whole text is selected so the next scan replaces it instead of appending
					// to it.
					vScanTitle.setSelection(0, str.length());
					getDetailData();
				} else if (index == 0) {
					vScanTitle.setText("");
				}
			}
		});

		vScanTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					vScanTitle.setSelection(0, vScanTitle.length()); 
				}
			}
		});
 
		if (Comm.getERPSysParam("WM0033").equals("1")) {//1 使用RFID 条形码
			vBarcode.setHint(getResources().getString(R.string.m1_rece_RFID));
		}
		
		listScan = new ArrayList<M3MatSize>();
		setTitle(getString(R.string.m2_off_goDownShelf));
		readyScan();
	}

	private void iniScanData() {
		if (listScan != null) {
			listScan.clear();
		}
		if (adapterScan != null) {
			adapterScan.notifyDataSetChanged();
		}
		adapterScan = null;
		vScanTitle.setText("");
		vScanTitle.setEnabled(true);
		vScanTitle.requestFocus();
		vScanTitleQty.setText("0");
		vBarcode.setText("");
		isScanMat=false;
	}

	/**
	 * Queries the storer detail with company, personnel, user, stock and the scanned storer code.
	 * Rows are only appended here; clearing listScan is left to iniScanData.
	 */
	private void getDetailData() {
		new TaskGetTableByLabel(this, "WMS_StoreDown_GetDetail", new String[] { Comm.CompanyID,
				getPersonnelID(), getUserID(), getStockID(), getStr(vScanTitle) }, false) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable dataTable) {
				for (DataRow row : dataTable.getRows()) {
					M3MatSize ms = new M3MatSize();

					ms.CompanyID = row.get("CompanyID");
					ms.OperType = row.get("OperType");
					ms.StorerID = row.get("StorerID");
					ms.Barcode = row.get("BarCode");

					ms.MaterialID = row.get("MaterialID");
					ms.MaterialCode = row.get("MaterialCode");
					ms.MaterialShortName = row.get("MaterialShortName");

					ms.SizeID = row.get("SizeID");
					ms.SizeName = row.get("SizeName");

					// The server's "Qty" column becomes QtyDiff, the ceiling for taking down,
					// while scanned amounts build up separately in Qty.
					ms.QtyDiff = Util.toInt(row.get("Qty"));
					
					// upList, the tags allowed on this storer, is parsed only in RFID mode and
					// only when the column is non-empty. A null parse result becomes an empty list
					// so the later loops in addCode can iterate it.
					if (Comm.getERPSysParam("WM0033").equals("1")&&row.get("upList").length()>0) {//1 使用RFID 条形码
						ms.upList = new Gson().fromJson(row.get("upList"), new TypeToken<ArrayList<RFIDCode>>(){}.getType());
						if(ms.upList==null){
							ms.upList =new ArrayList<RFIDCode>();
						}
					}
					listScan.add(ms);
				}

				adapterScan = new ScanBase21Adapter(ScanStoreDownActivity.this, listScan);
				vListScan.setAdapter(adapterScan);
				// Disabling the title locks the storer for this session; only iniScanData enables
				// it again. Setting isScanMat switches barcode routing to material scans.
				vScanTitle.setEnabled(false);
				vBarcode.setText("");
				vBarcode.requestFocus();
				playBeep();
				isScanMat=true;
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String errorMsg) {
				// On failure or no rows, focus returns to the title so the storer can be scanned
				// again.
				showDialogWithErrorSound(errorMsg);
				vScanTitle.requestFocus();
			}
		}.execute();
	}

	/**
	 * Before a storer has loaded, the barcode is written to the title with a trailing newline, and
	 * this fires the title's TextWatcher. Afterwards it goes into vBarcode.
	 */
	protected void onBarcodeRead(final String barcode) {
		if (isNull(barcode))
			return;
		if(!isScanMat){
			vScanTitle.setText(barcode + "\n");
			vBarcode.setText("");
			return;
		} 
		vBarcode.requestFocus();
		vBarcode.setText(barcode);
	}

	/**
	 * Rejects the scan when no storer rows are loaded. In RFID mode a scan must be at least 12
	 * characters long, must not already be counted in any row's tagList (an entry with an empty
	 * IsScan), and must appear in some row's upList. The raw value is kept as tagID and then
	 * converted with Comm.formatBarCode so it can be compared with row barcodes. Every row whose
	 * Barcode matches, ignoring case, is collected for the list overload.
	 */
	@Override
	protected void addCode(String barcode, int qty) {// qty 可以直接＝1
		System.out.println("data__:" + barcode + "   qty_" + qty);
		if (isNull(barcode)) {
			return;
		}
		if (listScan.size() == 0) {
			toast(getString(R.string.m2_off_haveNoMat));
			return;
		}
		String tagID="";
		if (Comm.getERPSysParam("WM0033").equals("1")) {//1 使用RFID 条形码
			//1.是否为RFID码
			if(barcode.length()<12){
				toast(getStr(R.string.m1_rece_hasRFIDCode_Error));
				playError();
				return ;
			}
			// Counts matches across the upList of every row. Only zero versus non-zero matters.
			int RFIDIndex = 0;
			for (M3MatSize ms1 : listScan) {
				for (RFIDCode rc : ms1.tagList) {
					if (barcode.equalsIgnoreCase(rc.getTagID()) && "".equals(rc.getIsScan())) {
						playError();
						return;
					}
				}
				for (RFIDCode rc : ms1.upList) {
					if (barcode.equalsIgnoreCase(rc.getTagID())) { //已经存在
						RFIDIndex++;
					}}}
			if (RFIDIndex == 0) { 
				toastLong(getStr(R.string.m1_rece_NoInRFIDCodeStorter));
				playError();
				return;
			}
			tagID=barcode;
			barcode=Comm.formatBarCode(barcode); //过滤标签
		}
		
		
		ArrayList<M3MatSize> listMS = new ArrayList<M3MatSize>();
		for (M3MatSize ms : listScan) {
			if (barcode.equalsIgnoreCase(ms.Barcode)) {
				listMS.add(ms);
			}
		} // endfor scan.size

		addCode(listMS, qty,tagID);
	}

	/**
	 * With no match, the scan is an error. With several matches, for example one material in sizes
	 * S and M, a popup lists "name[size]" labels whose positions match listMS, and the error sound
	 * prompts the operator to choose. With exactly one match, the row is used directly.
	 */
	void addCode(final ArrayList<M3MatSize> listMS, final int qty,final String tagID) {
		if (listMS == null || listMS.size() == 0) {
			playError();
			toast(getString(R.string.m2_off_storerHaveNoMat));
			return;
		} else if (listMS.size() > 1) {// 同材料，不同尺寸
			ArrayList<String> listStr = new ArrayList<String>();
			for (MaterialSize ms2 : listMS) {
				listStr.add(ms2.MaterialShortName + "[" + ms2.SizeName + "]");
			}
			new HKPopupMenu(this, listStr) {
				@Override
				public void onItemClick(int index) {
					addCode(listMS.get(index), qty,tagID);
					dismiss();
				}
			}.show();
			playError();
		} else { // 只有一个
			addCode(listMS.get(0), qty,tagID);
		}
	}

	/**
	 * Remaining stock is QtyDiff - Qty. Example: with QtyDiff 5 and Qty 3, a scan of 3 fails
	 * because 2 < 3, and the message shows the limit 5. Negative qty from the long-press dialog
	 * passes as long as Qty + qty stays at or above 0, so Qty 3 with qty -4 is rejected.
	 */
	void addCode(M3MatSize ms, int qty,String tagID) {

		if (ms == null) {
			toastLong(getString(R.string.base_barcodeError));
			playError();
			return;
		}
		if ((ms.QtyDiff - ms.Qty) <= 0 && qty > 0) {
			toastLong(getString(R.string.base_haveNoStock));
			playError();
			return;
		}
		if ((ms.QtyDiff - ms.Qty) < qty) {
			toastLong(getString(R.string.base_qtyCannotlg) + ms.QtyDiff);
			playError();
			return;
		}
		if ((ms.Qty + qty) < 0) {
			toastLong(getStr(R.string.m3_msg_QtyDeficiency));
			playError();
			return;
		}
		// tagID is non-empty only in RFID mode. Each accepted tag is put at the front of the row's
		// tagList.
		if(!tagID.equals("")){
			ms.tagList.add(0, new RFIDCode(tagID));
		}
		playBeep();
		ms.Qty += qty;
		ms.time = new Date().getTime();
		// The updated row moves to the top of the list and the list scrolls there, so the last
		// scan is visible.
		listScan.remove(ms);
		listScan.add(0, ms);
		vListScan.setSelection(0);
		
		refreshTitleQty(); 
		adapterScan.notifyDataSetChanged();
		
	}


	/**
	 * Sums Qty over all rows into the title counter. The returned total is what the back and
	 * restart paths use to decide whether to ask before discarding the scans.
	 */
	private int refreshTitleQty() {
		if (adapterScan != null)
			adapterScan.notifyDataSetChanged();
		int allQty = 0;
		if (listScan.size() != 0) {
			for (M3MatSize m3mat : listScan) {
				allQty += m3mat.Qty;
			}
		}
		vScanTitleQty.setText(allQty + "");
		return allQty;
	}

	/**
	 * Each row with a positive Qty becomes a positional JSON array of company, stock, personnel,
	 * user, operation type, storer, material id, code, name, size, quantity and an empty field.
	 * RFID mode appends the barcode and the tagList as JSON.
	 */
	private void doSubmit() {
		if (isNull(vScanTitle)) {
			showDialogWithStopSound(getString(R.string.m2_off_storerIsNull));
			return;
		}
		if (!isScanMat) {
			showDialogWithStopSound(getString(R.string.m2_off_noEnsureStorer));
			return;
		}
		
		JSONArray jsonArray4Submit = new JSONArray();
		JSONArray ja;
		int allQty = 0;
		for (M3MatSize m3mat : listScan) {
			if (m3mat.Qty <= 0)
				continue;
			ja = new JSONArray();
			ja.put(Comm.CompanyID);
			ja.put(getStockID());
			ja.put(getPersonnelID());
			ja.put(getUserID());

			ja.put(m3mat.OperType);

			ja.put(m3mat.StorerID);
			ja.put(m3mat.MaterialID);
			ja.put(m3mat.MaterialCode);
			ja.put(m3mat.MaterialShortName);

			ja.put(m3mat.SizeID);

			ja.put(m3mat.Qty);
			ja.put("");
			if (Comm.getERPSysParam("WM0033").equals("1")) {//1 使用RFID 条形码
				ja.put(m3mat.Barcode);
				ja.put(new Gson().toJson(m3mat.tagList));
			}
			allQty += m3mat.Qty;

			jsonArray4Submit.put(ja);
		}
		// Catches a session where nothing positive was scanned, since such rows were skipped
		// above.
		if (allQty <= 0) {
			showDialogWithStopSound(getString(R.string.m2_off_ShelfQtyIsZero));
			return;
		}
		 
		new HKDialog2(ScanStoreDownActivity.this, getString(R.string.m2_off_ShelfAllQty) + allQty) {
			@Override
			protected void onBtnOKClick() {

				// The task is created once per confirmation and set back to null when it finishes,
				// so a later confirmation builds a new task.
				if (taskSubmit == null) {

					taskSubmit = new TaskSubmitTableByLabel(ScanStoreDownActivity.this, "WMS_UpdateStorerMove",
							jsonArray4Submit) {
						@Override
						public void onTaskOver(boolean isSuccess, String errorMsg) {
							// On success the screen is reset first. The follow-up dialog then
							// closes this activity and opens the put-up screen only if the
							// operator confirms.
							if (isSuccess) { //成功
								iniScanData();
							new	HKDialog2(ScanStoreDownActivity.this, getString(R.string.m2_off_gotoShelf)) {
									@Override
									protected void onBtnOKClick() {
										finish();
										gotoActivity(ScanStoreUpActivity.class);
									};
								}.show();
							} else {
								showDialogOK(errorMsg);
							}
							taskSubmit = null;
						}
					};
				}
				taskSubmit.execute();
			}
		}.show();

	}

	/**
	 * Asks for confirmation before leaving only when some quantity has been scanned.
	 */
	private void backSure() {//返回按钮
		int allQty = refreshTitleQty();
		if (allQty > 0) {
			new HKDialog2(ScanStoreDownActivity.this, getString(R.string.m2_off_giveUpScanned)) {
				@Override
				protected void onBtnOKClick() {
					finish();
				};
			}.show();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_scan_store_down_back:
			backSure();
			break;
		// A restart with scanned quantities discards them only after confirmation; otherwise the
		// screen resets at once.
		case R.id.m3_scan_store_down_restart:
			int allQty1 = refreshTitleQty();
			if (allQty1 > 0) {
				new HKDialog2(ScanStoreDownActivity.this, getString(R.string.m2_off_giveUpScannedAndRescan)) {
					@Override
					protected void onBtnOKClick() {
						iniScanData();
					};
				}.show();
			} else {
				iniScanData();
			}
			break;
		case R.id.m3_scan_store_down_submit:
			doSubmit();
			break;
		default:
			break;
		}
	}

	TaskSubmitTableByLabel taskSubmit;

	/**
	 * Manual quantity entry is offered only when WM0033 is exactly "0". The entered amount goes
	 * back through addCode by barcode, so a barcode shared by several sizes brings up the size
	 * popup again.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (Comm.getERPSysParam("WM0033").equals("0")) {//0 没有使用RFID 条形码
			final M3MatSize mat = listScan.get(position);

			new HKDialogInputNumDiff(this, mat.Qty) {
				@Override
				protected void onBtnOKClick(int qty) {
					addCode(mat.Barcode, qty);
				}
			}.show();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With scanned quantities, the back key is consumed and the same confirmation as the back
		// button is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int allQty = refreshTitleQty();
			if (allQty > 0) {
				backSure();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * RFID mode only: opens the tag list of the tapped row. The position travels as a string extra
	 * and comes back in onActivityResult.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (Comm.getERPSysParam("WM0033").equals("1")) {//1 使用RFID 条形码
			Intent intent = new Intent(this, RFIDCodeDetailActivity.class);
			intent.putExtra("index",String.valueOf(position));
			intent.putExtra("tagList",listScan.get(position).tagList);
			startActivityForResult(intent,
					1);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request code and result code must be 1. The returned tag list replaces the row's
		// list, and Qty is recounted as the tags with an empty IsScan. For example, 3 tags with
		// one marked scanned give Qty 2.
		if (requestCode == 1
				&& resultCode == 1) {
			@SuppressWarnings("unchecked")
			ArrayList<RFIDCode> tagList = (ArrayList<RFIDCode>) data.getSerializableExtra("tagList");
			int index = Integer.parseInt(data.getStringExtra("index"));
			listScan.get(index).tagList=tagList;
			/***************更改标签列表Qty********/
			int qty=0;
			for (RFIDCode rc : tagList) {
				if(rc.getIsScan().equals("")){
					qty++;
				}
			}
			listScan.get(index).Qty=qty;
			refreshTitleQty();
			
		}
	}
}
