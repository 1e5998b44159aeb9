/*
 * Runs a two-page warehouse receiving screen: on the main page the user picks a wave bill (BillNo)
 * and, unless receiving by wave, a source bill; on the scan page box codes and item barcodes are
 * counted against the task detail loaded from the server. Choosing bills leads through server
 * checks to getTaskDetail, which rebuilds listScan and opens the scan page through iniScanData.
 * Each accepted scan adds to one M3MatSize line's Qty, moves that line to the top and refreshes
 * the running total. doSubmit posts every line with Qty above zero and reloads the detail on
 * success. master, listScan and isScanMat are shared by all of these steps, and drafts save or
 * replay listScan.
 */
package com.hk.alsalia.m1receipt;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.hk.alsalia.adapter.HKDataTableAdapter;
import com.hk.alsalia.adapter.HKPagerAdapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.CustomViewPager;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.HKPopupSelectByLabel3;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.MatSizeBarcodeDao;
import com.hk.alsalia.m3adapter.ScanBase3Adapter;
import com.hk.alsalia.m3sort.Sort4M3MatSizeWithBarcode;
import com.hk.alsalia.m3sort.Sort4M3MatSizeWithDiff;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.MaterialSize;
import com.hk.alsalia.m3warehouse.PopupWaveBillSelect;
import com.hk.alsalia.m3warehouse.TaskCheckCallProject;
import com.hk.alsalia.m3warehouse.TaskGetMatSizeByBarcode;
import com.hk.alsalia.m3warehouse.TaskListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;

public class ScanReceiptActivity extends BaseScanActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Passed to the bill-list and source-bill queries and used as the key for saving and loading
	 * drafts.
	 */
	public static String billModuleCode = "WMS_MaterialStyleRec";

	/**
	 * Page 0 is the main page and page 1 is the scan page, and getCurrentItem() == 0 is used
	 * throughout as the test for being on the main page.
	 */
	CustomViewPager vPager;
	View vPageMain; // 主页
	View vPageScan;

	TextView vBillNo;
	TextView vSourceBillNo;
	TextView vSourceBillNoTitle;
	TextView vInfo3;
	TextView vInfo1;
	TextView vInfo2;
	Button btBack;
	Button btResult;
	HKDataTableAdapter adapterMain;

	/**
	 * One line per material and size of the task. Qty is what has been scanned in this session,
	 * QtyAll is the ordered quantity, and QtyDiff is what remains to be received.
	 */
	protected ArrayList<M3MatSize> listScan;
	ScanBase3Adapter adapterScan;

	EditText vScanBoxCode;
	TextView vScanTitleQty;
	ListView vListScan;
	Button btBackToMain;
	Button btSubmit;
	Button btRestart;

	protected M3Bill master;
	/**
	 * When false, scans fill the box-code field. When true, the box has been accepted (or is
	 * created by the system) and scans count items.
	 */
	boolean isScanMat = false;
	/**
	 * Bills open to this user and stock, loaded by WMS_GetProjectBill. It feeds the wave-bill
	 * picker and is used to validate a BillNo handed over from the task list.
	 */
	DataTable tableWithBillNo;

	private MatSizeBarcodeDao msm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_pager);
		vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);
		ini();
		setTitle(getStr(R.string.m3_scan_Receipt));
		readyScan();
	}

	void ini() {
		getLayoutInflater();
		LayoutInflater lf = LayoutInflater.from(this);

		// The pages are handed to HKPagerAdapter in this order, which fixes main at index 0 and
		// scan at index 1.
		vPageMain = lf.inflate(R.layout.m3_receipt_main, null);
		vPageScan = lf.inflate(R.layout.m3_receipt_scan, null);
		HKPagerAdapter adapter = new HKPagerAdapter(new View[] { vPageMain, vPageScan });
		vPager.setAdapter(adapter);
		// Keeps the user off the scan page until iniScanData has loaded a task and turns scrolling
		// on.
		vPager.setScrollable(false);
		iniMain();
		iniScan();
	}

	void iniMain() {
		vBillNo = (TextView) vPageMain.findViewById(R.id.m3_receipt_main_BillNo);
		vSourceBillNo = (TextView) vPageMain.findViewById(R.id.m3_receipt_main_SourceBillNo);
		vSourceBillNoTitle = (TextView) vPageMain.findViewById(R.id.m3_receipt_main_SourceBillNo_title);
		vInfo3 = (TextView) vPageMain.findViewById(R.id.m3_receipt_main_sum_qty);
		vInfo1 = (TextView) vPageMain.findViewById(R.id.m3_receipt_main_info_);
		vInfo2 = (TextView) vPageMain.findViewById(R.id.m3_receipt_main_info_2);
		btBack = (Button) vPageMain.findViewById(R.id.m3_receipt_main_back);
		btResult = (Button) vPageMain.findViewById(R.id.m3_receipt_main_result);

		vBillNo.setOnClickListener(this);
		vSourceBillNo.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btResult.setOnClickListener(this);

		// Must run after the views are found, because it writes the bill number into vBillNo.
		iniMainData();
	}

	/**
	 * When opened from the task list, BillNo is taken from the shared task and the static flag is
	 * cleared so a later launch does not reuse it. The bill list is then loaded. A preset BillNo
	 * missing from that list stops with a toast, so no mode menu appears. A BillNo that is found
	 * fills master through setBillNo first. Without a preset, the mode choice follows directly.
	 */
	private void iniMainData() {
		master = new M3Bill();
		if (TaskListActivity.isGoFromList) {
			TaskListActivity.isGoFromList = false;
			master.BillNo = TaskListActivity.currentTask.get("BillNo");
			vBillNo.setText(master.BillNo);
		}

		TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(this,
				"WMS_GetProjectBill",
				new String[] { Comm.CompanyID, billModuleCode, app.user.PersonnelID, Comm.StockID }, false) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				tableWithBillNo = table;
				if (master != null && !isNull(master.BillNo)) {
					DataRow dr = tableWithBillNo.selectFrist("BillNo",
							master.BillNo);
					if (dr == null) {
						toast("当前波次不能做此操作！");
						return;
					} else {
						setBillNo(dr);
					}
				}
				showTypeSelectCheck();
			}
		};
		task4BillNo.execute();

	}

	/**
	 * With a BillNo, the mode menu appears only if WMS_Receipt_IsProBillType succeeds. Otherwise
	 * wave mode is switched off and the user has to receive by source bill. Without a BillNo, the
	 * menu shows at once.
	 */
	private void showTypeSelectCheck() {
		if (master != null && !isNull(master.BillNo)) {
			TaskExcuteByLabel check = new TaskExcuteByLabel(this,
					"WMS_Receipt_IsProBillType", new String[] { Comm.CompanyID,
							master.BillNo }) {

				@Override
				public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
					if (isOk) {
						showTypeSelectDo();
					} else {
						master.IsProjectBillRec = false;
					}
				}
			};
			check.execute();
		} else {
			showTypeSelectDo();
		}

	}

	/**
	 * Starts from source-bill mode. Position 0 keeps that default and does nothing else. Position
	 * 1 switches to receiving by wave, hides the source-bill fields and, when a BillNo is already
	 * set, loads the detail right away with the source-bill fields left empty.
	 */
	void showTypeSelectDo() {
		master.IsProjectBillRec = false;

		ArrayList<String> tmpList = new ArrayList<String>();
		tmpList.add("按来源单收货");
		tmpList.add("按波次收货");
		HKPopupMenu menu = new HKPopupMenu(this, tmpList) {

			@Override
			public void onItemClick(int position) {
				if (position == 1) {
					master.IsProjectBillRec = true;
					vSourceBillNo.setVisibility(View.GONE);
					vSourceBillNoTitle.setVisibility(View.GONE);
					if (master != null && !isNull(master.BillNo)) {
						getTaskDetail();
					}
				}
			}
		};
		menu.show();
		menu.setCanceledOnTouchOutside(false);

	}

	private void showBillNoSelect() {
		PopupWaveBillSelect select = new PopupWaveBillSelect(this,
				tableWithBillNo) {

			@Override
			public void onSelect(DataRow dr) {
				setBillNo(dr);

			}
		};
		select.show();
	}

	/**
	 * Copies the wave attributes from the picked row and clears any earlier source-bill choice. In
	 * wave mode, the bill type is checked again: detail loads on success, and on failure an error
	 * dialog is shown and nothing loads. In source-bill mode, the user must pick a source bill
	 * next.
	 */
	void setBillNo(DataRow dr) {
		// Locks the pager back to the main page, because the scan page still holds the previous
		// bill's listScan until new detail arrives.
		vPager.setScrollable(false);
		master.BillNo = dr.get("BillNo");
		master.CreateBoxType = dr.get("CreateBoxType");
		master.TaskType = dr.get("ProjectType");
		master.PickType = dr.get("PickType");
		master.Classify = dr.get("Classify");
		master.InRule = dr.get("InRule");
		master.CheckType = dr.get("CheckType");

		master.SourceBillNo = "";
		master.SourceBillTypeID = "";
		vBillNo.setText(master.BillNo);
		vSourceBillNo.setText("");

		if (master.IsProjectBillRec) {
			TaskExcuteByLabel check = new TaskExcuteByLabel(this,
					"WMS_Receipt_IsProBillType", new String[] { Comm.CompanyID,
							master.BillNo }) {

				@Override
				public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
					if (isOk) {
						getTaskDetail();
					} else {
						BaseActivity.playError();
						HKDialog1 dialog = new HKDialog1(ScanReceiptActivity.this, "当前来源单有其他单据类型,只有采购到货单才能按波次收货!");
						dialog.show();
					}
				}
			};
			check.execute();
		}

		vSourceBillNo.setText("");
		adapterMain = null;

	}

	private void showSourceBillNoSelect() {
		if (isNull(vBillNo)) {
			toast("需要先获取波次号.");
			return;
		}
		// The picker queries WMS_GetSourceBillNo using the bill number shown in vBillNo and lists
		// the source bill and partner columns. A selection fills master's source and partner
		// fields, shows the manual number and partner name, and then runs the pre-load check.
		HKPopupSelectByLabel3 selectSourceBillNo = new HKPopupSelectByLabel3(
				this, "WMS_GetSourceBillNo", new String[] { Comm.CompanyID,
						getStr(vBillNo), billModuleCode, app.user.PersonnelID,
						Comm.StockID }, new String[] { "SourceBillNo",
						"VendCustName" }, new String[] { "来源单", "往来单位" }, false) {
			@Override
			public void onSelect(DataRow dr) {
				master.SourceBillNo = dr.get("SourceBillNo");
				master.SourceBillTypeID = dr.get("SourceBillTypeID");
				master.VendCustID = dr.get("VendCustID");
				master.VendCustName = dr.get("VendCustName");
				master.ManualBillNo = dr.get("ManualBillNo");
				vSourceBillNo.setText(master.SourceBillNo);
				vInfo1.setText("手工单号:" + master.ManualBillNo);
				vInfo2.setText("往来单位:" + master.VendCustName);
				vInfo1.setVisibility(View.VISIBLE);
				vInfo2.setVisibility(View.VISIBLE);

				getTaskDetailCheck();
			}

		};
		selectSourceBillNo.show();
	}

	private void getTaskDetailCheck() {
		// The server check can refuse (stop-sound dialog with its message), ask (detail loads only
		// after the user confirms with OK), or pass (detail loads at once).
		TaskCheckCallProject taskCheck = new TaskCheckCallProject(this,
				app.user.PersonnelID, Comm.StockID, "0", master.BillNo,
				master.SourceBillNo, master.SourceBillTypeID, "1", "0") {

			@Override
			public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
				if (isOk) {
					if (isAsk) {
						HKDialog2 dialog = new HKDialog2(
								ScanReceiptActivity.this, msg) {
							@Override
							protected void onBtnOKClick() {
								getTaskDetail();
							}
						};
						dialog.show();
						BaseActivity.playStop();
					} else {
						getTaskDetail();
					}
				} else {
					showDialogWithStopSound(msg);
				}
			}
		};
		taskCheck.excute();
	}

	/**
	 * Rebuilds listScan from the server for the bill and source bill; in wave mode both source
	 * fields are empty strings because setBillNo cleared them. Any unsubmitted Qty is lost, which
	 * is why restart and a successful submit call this method. A message of "1" turns on the
	 * over-receipt handling in addCode.
	 */
	private void getTaskDetail() {
		String label = "WMS_ReceiptTaskDetail";
		TaskGetTableByLabel2 task = new TaskGetTableByLabel2(this, label,
				new String[] { Comm.CompanyID, master.BillNo,
						master.SourceBillNo, master.SourceBillTypeID }, false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table, boolean isAsk,
					String msg, ArrayList<String> list) {
				if ("1".equals(msg)) {
					master.ProInMoreRec = true;
				} else {
					master.ProInMoreRec = false;
				}

				listScan = new ArrayList<M3MatSize>();
				ArrayList<M3MatSize> listFinish = new ArrayList<M3MatSize>();
				for (DataRow dr : table.getRows()) {
					M3MatSize mat = new M3MatSize();
					mat.CompanyID = dr.get("CompanyID");
					mat.BillNo = dr.get("BillNo");
					mat.Sequence = dr.get("Sequence");
					mat.SourceBillNo = dr.get("SourceBillNo");
					mat.MaterialID = dr.get("MaterialID");
					mat.MaterialCode = dr.get("MaterialCode");
					mat.MaterialShortName = dr.get("MaterialShortName");
					mat.UnitID = dr.get("UnitID");
					mat.SizeID = dr.get("SizeID");
					mat.QtyAll = Util.toInt(dr.get("Qty"));
					mat.InQty = Util.toInt(dr.get("InQty"));
					// Example: Qty 10 with InQty 7 leaves QtyDiff 3. Qty 10 with InQty 12 gives
					// -2, and that line is filed as finished.
					mat.QtyDiff=mat.QtyAll-mat.InQty;
					mat.VendCustID = dr.get("VendCustID");
					mat.SourceBillNo = dr.get("SourceBillNo");
					mat.SourceBillTypeID = dr.get("SourceBillTypeID");
					mat.CreateType = dr.get("CreateType");
					mat.ReceiptStatus = dr.get("ReceiptStatus");
					mat.ExchangeObject = dr.get("ExchangeObject");
					mat.Barcode = dr.get("BarCode");
					mat.SizeName = dr.get("SizeName");
					if (mat.QtyDiff<=0)
						listFinish.add(mat);
					else
						listScan.add(mat);
				}
				// Finished lines are collected separately and appended so open lines come first.
				// iniScanData sorts the list again anyway.
				listScan.addAll(listFinish);
				iniScanData();
			}
		};
		task.execute();
	}

	/**
	 * Writes the server's running totals into vInfo3. The four-argument onTaskOver reads the
	 * quantity at index 2 and the box count at index 1 of msgList; the three-argument override is
	 * left empty. On failure vInfo3 keeps its old text.
	 */
	private void GetSumBoxQty() {
		TaskExcuteByLabel task = new TaskExcuteByLabel(this, "WMS_Receipt_GetSumBoxQty",
				new String[] { getCompanyID(), master.BillNo, master.SourceBillNo, master.SourceBillTypeID }) {
			@Override
			protected void onTaskOver(boolean isSuccess, boolean isAsk, String msg,
					ArrayList<String> msgList) {
				if (isSuccess) {
					String _Qty = msgList.get(2);
					String boxQty = msgList.get(1);
					String str = String.format("累计数量:%s, 累计箱数:%s ", _Qty,boxQty);
					vInfo3.setText(str);
				}
			}
			@Override
			public void onTaskOver(boolean isOk, boolean isAsk, String msg) {

			}
		};
		task.execute();

	}

	// region Sub2: 扫描
	void iniScan() {
		findScanView();
		msm = new MatSizeBarcodeDao(this);
	}

	void findScanView() {
		vScanBoxCode = (EditText) vPageScan.findViewById(R.id.m3_receipt_scan_title);
		vScanTitleQty = (TextView) vPageScan.findViewById(R.id.m3_receipt_scan_title_qty);
		vBarcode = (EditText) vPageScan.findViewById(R.id.m3_receipt_scan_barcode);
		vListScan = (ListView) vPageScan.findViewById(R.id.m3_receipt_scan_list);
		btBackToMain = (Button) vPageScan.findViewById(R.id.m3_receipt_scan_back);
		btSubmit = (Button) vPageScan.findViewById(R.id.m3_receipt_scan_submit);
		btRestart = (Button) vPageScan.findViewById(R.id.m3_receipt_scan_restart);

		// vBarcode and arr4Focus are inherited fields. The box field is listed before the barcode
		// field.
		arr4Focus = new EditText[] { vScanBoxCode, vBarcode };
		vListScan.setOnItemLongClickListener(this);

		btBackToMain.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		btRestart.setOnClickListener(this);

		vScanBoxCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// A scanner ends its input with a newline. When text comes before the newline, it is
			// converted, written back fully selected so the next scan replaces it, and checked by
			// addBox. A bare newline at index 0 just clears the field. Text without a newline
			// waits.
			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("afterTextChanged:" + s);
				int enterIndex = s.toString().indexOf('\n');
				if (enterIndex > 0) {
					String str = editableToBarcode(s);
					vScanBoxCode.setText(str);
					vScanBoxCode.setSelection(0, str.length());

					addBox(str);
				} else if (enterIndex == 0) {
					vScanBoxCode.setText(""); // clear textbox
				}
			}
		});

		// Coming back to the box field selects its text and switches scans back to box mode, so
		// the next scan replaces the box code.
		vScanBoxCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					vScanBoxCode.setSelection(0, vScanBoxCode.length());
					isScanMat = false;
				}
			}
		});

	}


	/**
	 * Opens the scan page and chooses the box mode from master. With system-created boxes, the box
	 * field is disabled and shows a placeholder, and scanning goes straight to items. Otherwise a
	 * box must be entered first. The toast sums the lines; for example, lines with QtyAll/QtyDiff
	 * of 10/3 and 5/5 show remaining 8, received 7, total 15 and SKU 2.
	 */
	void iniScanData() {
		vPager.setScrollable(true);
		vPager.setCurrentItem(1, true);

		if (master.isCreateBoxBySystem()) {
			isScanMat = true;
			vScanBoxCode.setEnabled(false);
			vScanBoxCode.setText("[系统自动产生箱号]");
			vBarcode.requestFocus();
		} else {
			isScanMat = false;
			vScanBoxCode.setEnabled(true);
			vScanBoxCode.setText("");
			vScanBoxCode.requestFocus();
		}

		vScanTitleQty.setText("0");
		vBarcode.setText("");

		sortScanList();

		adapterScan = new ScanBase3Adapter(this, listScan);
		vListScan.setAdapter(adapterScan);

	    int qtyALL=0;
		int qtyDiff=0;
		int qty = 0;
		for (M3MatSize obj : listScan){
			qtyALL+=obj.QtyAll;
			qtyDiff+=obj.QtyDiff;
			qty +=obj.Qty;
		}
		toast("剩余: "+qtyDiff+"\r\n已收: "+(qtyALL-qtyDiff)+"\r\n总数: "+qtyALL+"\r\nSKU: "+listScan.size());

		GetSumBoxQty();
	}

	/**
	 * Scans are ignored while on the main page. On the scan page in box mode, the scan goes into
	 * the box field and the item field is cleared; in item mode it is handed to the base class.
	 */
	@Override
	protected void onBarcodeRead(String data) {
		if (isNull(data))
			return;
		if (vPager.getCurrentItem() != 0) {
			if (!isScanMat) {
				vBarcode.setText("");
				vScanBoxCode.setText(data);
			} else {
				super.onBarcodeRead(data);
			}
		}
	}

	/**
	 * Does nothing when boxes are created by the system. A successful server check switches to
	 * item mode and disables the box field, which stays disabled until iniScanData runs again
	 * (after a submit or a restart). On failure the box field keeps focus and an error dialog is
	 * shown.
	 */
	void addBox(String code) {
		if (master.isCreateBoxBySystem()) {
			return;
		}

		if (isNull(code)) {
			toast("Pleas Input Code!");
			return;
		}

		TaskExcuteByLabel2 task = new TaskExcuteByLabel2(this,
				"WMS_Receipt_CheckBoxCodeIsExists", new String[] {
						getCompanyID(), getStockID(), "0", code }) {

			@Override
			public void onTaskSuccess(boolean isAsk, String msg,
									  ArrayList<String> msgList) {
				isScanMat = true;
				vScanBoxCode.setEnabled(false);
				vBarcode.requestFocus();
				BaseActivity.playBeep();
			}

			@Override
			public void onTaskFailed(String msg) {
				vScanBoxCode.requestFocus();
				showDialogWithErrorSound(msg);
			}

		};
		task.execute();
	}

	@Override
	protected void addCode(String data, int qty) {
		if (isNull(data) || qty == 0)
			return;

		// region 超收
		if (master.ProInMoreRec) {
			// In over-receipt mode, the first line with a matching barcode takes qty with no upper
			// limit. A barcode not on the task is only looked up on the server after the user
			// confirms.
			for (M3MatSize tmp : listScan) {
				if (data.equalsIgnoreCase(tmp.Barcode)) {
					addMatToListScan(tmp, qty);
					return;
				}
			}

			playStop();
			HKDialog2 dialog = new HKDialog2(this,
					"条码不在当前波次内,是否继续?") {
				@Override
				protected void onBtnOKClick() {
					addCodeVithNetCheck(data, qty);
				}
			};
			dialog.show();
			return;
		}
		// endregion

		// region 非超收
		M3MatSize objNow = null;
		// recCount counts lines with Qty above zero up to and including the line that stops the
		// loop. Reaching 200 aborts the scan before the barcode is even matched.
		int recCount = 0;
		for (M3MatSize tmp : listScan) {
			if (tmp.Qty > 0) {
				recCount++;
			}
			if (recCount >= 200) {
				showDialogWithStopSound("扫描失败! 已经达到记录数上线:200, 请先提交!");
				return;
			}
			// Several lines can share a barcode. The loop stops at the first one whose Qty + qty
			// stays within 0..QtyDiff, otherwise objNow ends up as the last match. Example: lines
			// with QtyDiff 2 (Qty 2) and 5 (Qty 0); scanning 1 skips the first (3 > 2) and credits
			// the second.
			if (data.equalsIgnoreCase(tmp.Barcode)) {
				objNow = tmp;
				if (tmp.Qty + qty >= 0 && objNow.Qty + qty <= objNow.QtyDiff) {
					break;
				} else {
					continue;
				}
			}
		}

		if (objNow == null) {
			showDialogWithErrorSound("条码不在本次任务中!");
			return;
		} else if(objNow.QtyDiff-objNow.Qty<qty){
			toastLong("数量不能大于:"+objNow.QtyDiff);
			playError();
			return;
		}
		else if (objNow.Qty + qty < 0) {
			toastLong(getStr(R.string.m3_msg_QtyDeficiency));
			playError();
			return;
		} else {
			objNow.Qty += qty;
			objNow.time = new Date().getTime();
			addToScanList(objNow);
			playBeep();
			return;
		}
		// endregion
	}

	/**
	 * Handles the server lookup. An empty result is an error, a single match is used directly, and
	 * several matches are offered in a menu labelled name[CardName]. The error sound plays while
	 * that menu is shown.
	 */
	void addCode(ArrayList<MaterialSize> listMS, final int qty) {
		if (isNull(listMS)) {
			playError();
			toast("条码不存在");
			return;
		} else if (listMS.size() > 1) {
			ArrayList<String> list = new ArrayList<String>();
			for (MaterialSize obj : listMS) {
				list.add(obj.MaterialShortName + "[" + obj.CardName + "]");
			}

			HKPopupMenu pop = new HKPopupMenu(this, list) {

				@Override
				public void onItemClick(int position) {
					M3MatSize objNow = new M3MatSize(listMS.get(position));
					addCode(objNow, qty);
					dismiss();
				}
			};
			pop.show();
			playError();
		} else {
			M3MatSize objNow = new M3MatSize(listMS.get(0));
			addCode(objNow, qty);
		}
	}

	/**
	 * A line matching both MaterialID and Barcode takes the quantity directly. If only the
	 * material is on the task, the user must confirm receiving a new size, which is marked
	 * Materialtype "1". If the material is absent, a message is shown and nothing is added.
	 */
	void addCode(final M3MatSize obj, final int qty) {
		boolean isFindMatAndSize = false;
		for (M3MatSize temp : listScan) {
			if (temp.MaterialID.equalsIgnoreCase(obj.MaterialID) && temp.Barcode.equalsIgnoreCase(obj.Barcode)) {
				isFindMatAndSize = true;
			}
		}

		if (!isFindMatAndSize) {
			boolean isFindMat = false;
			for (M3MatSize temp : listScan) {
				if (temp.MaterialID.equalsIgnoreCase(obj.MaterialID)) {
					isFindMat = true;
					String msg = String.format("当前波次不存在此货号[%s]尺码[%s]，是否收货？", obj.MaterialCode, obj.SizeName);

					HKDialog2 dialog = new HKDialog2(this, msg) {
						@Override
						protected void onBtnOKClick() {
							obj.Materialtype = "1";
							addMatToListScan(obj, qty);
						}

					};
					dialog.show();
					playError();
					break;// 找到一个即可,不再继续
				}
			}

			if (!isFindMat) {
				showDialogOK("当前来源单不存在此货号[" + obj.MaterialCode + "]");
				playError();
			}

			return;
		}

		addMatToListScan(obj, qty);
	}

	/**
	 * Applies qty to the line with the same barcode and material, with no upper limit but never
	 * below zero. When no line matches, the object itself is added as a new line with Qty = qty,
	 * but only in over-receipt mode.
	 */
	void addMatToListScan(M3MatSize obj, int qty) {
		for (M3MatSize tmp : listScan) {
			if (!obj.Barcode.equalsIgnoreCase(tmp.Barcode)
					|| !obj.MaterialID.equalsIgnoreCase(tmp.MaterialID)) {
				continue;
			}

			if (tmp.Qty + qty < 0) {
				toastLong(getStr(R.string.m3_msg_QtyDeficiency));
				playError();
			} else {
				tmp.Qty += qty;
				tmp.time = new Date().getTime();
				addToScanList(tmp);
				playBeep();
			}

			return;
		}

		if (master.ProInMoreRec) {
			obj.Qty = qty;
			obj.time = new Date().getTime();
			addToScanList(obj);
			playBeep();
		} else {
			showDialogWithErrorSound("条码不在本次任务中!");
		}
	}

	/**
	 * When the line is not already on top and is still open, the list is sorted first, and then
	 * the line is moved to index 0. Doing the move after the sort keeps the sort from undoing it.
	 * A new line (indexOf -1) is simply inserted at the top.
	 */
	private void addToScanList(M3MatSize objNow) {
		int indexOfScan = listScan.indexOf(objNow);
		if (indexOfScan != 0) {
			if (objNow.QtyDiff > objNow.Qty) {
				sortScanList();
			}
		}
		listScan.remove(objNow);
		listScan.add(0, objNow);
		vListScan.smoothScrollToPosition(0);
		refreshScanQty();
	}
	/**
	 * Collections.sort is stable, so the second sort by remaining quantity keeps barcode order
	 * within the open group and within the finished group.
	 */
	private void sortScanList() {
		if (!isNull(listScan)) {
			// 1.条码排序
			Sort4M3MatSizeWithBarcode sortBarcode = new Sort4M3MatSizeWithBarcode();
			Collections.sort(listScan, sortBarcode);
			// 2.未完成的排前面
			Sort4M3MatSizeWithDiff sort = new Sort4M3MatSizeWithDiff();
			Collections.sort(listScan, sort);
		}
	}

	/**
	 * Looks up the barcode on the server for this bill and passes any matches to addCode. A
	 * failure or an empty result plays the stop sound and shows a toast.
	 */
	void addCodeVithNetCheck(final String data, final int qty) {
		TaskGetMatSizeByBarcode task = new TaskGetMatSizeByBarcode(this,
				getCompanyID(), master.BillNo, data) {
			@Override
			public void onTaskSucess(ArrayList<MaterialSize> listMS) {
				addCode(listMS, qty);
			}

			@Override
			protected void onTaskFailOrNoData(boolean isSuccess, String msg) {
				BaseActivity.playStop();
				toast("条码不存在!");
			}
		};
		task.excute();
	}

	/**
	 * Sums Qty over listScan and writes the total to the title. It returns 0 before any adapter
	 * exists, and back, restart and drafts use the result to test for unsaved scans.
	 */
	private int refreshScanQty() {
		int qty = 0;
		if (adapterScan == null) {
			qty = 0;
		} else {
			adapterScan.notifyDataSetChanged();
			if (isNull(listScan)) {
				qty = 0;
			} else {
				for (M3MatSize obj : listScan) {
					qty += obj.Qty;
				}
			}
		}

		// 合计信息处理
		vScanTitleQty.setText("" + qty);

		return qty;
	}

	private void doSubmit() {
		if (isNull(listScan))
			return;
		// With system-created boxes the field holds the placeholder text, so only the manual case
		// needs a typed box code.
		if (!master.isCreateBoxBySystem() && isNull(getStr(vScanBoxCode))) {
			toast("箱号不能为空!");
			playStop();
			vScanBoxCode.requestFocus();
			return;
		}

		// Parses the total that refreshScanQty or iniScanData last wrote into the title.
		int numAll = Integer.parseInt(getStr(vScanTitleQty));
		if (numAll <= 0) {
			showDialogWithStopSound("没有扫描任何货品!");
			return;
		}

		JSONArray jsonArray4Submit = new JSONArray();

		int tmpQtyAll = 0;
		int QtyAll=0;
		// Each row is positional and its field order must match what WMS_Receipt_Save expects.
		// Lines with Qty of zero are left out.
		for (M3MatSize obj : listScan) {
			if (obj.Qty > 0) {
				tmpQtyAll += obj.Qty;
				QtyAll+=obj.QtyAll;
				JSONArray arr2 = new JSONArray();
				arr2.put(getCompanyID());
				arr2.put(master.BillNo);
				arr2.put(obj.MaterialID);
				arr2.put(obj.MaterialCode);
				arr2.put(obj.MaterialShortName);
				arr2.put(obj.SizeID);
				arr2.put(obj.Barcode);
				arr2.put(obj.SizeName);
				arr2.put(obj.UnitID);
				arr2.put(obj.Qty);
				arr2.put(0);
				arr2.put("");
				arr2.put(getStr(vScanBoxCode));
				arr2.put(obj.Materialtype);
				arr2.put(master.VendCustID);
				arr2.put(master.SourceBillNo);
				arr2.put(master.SourceBillTypeID);
				arr2.put("1");
				arr2.put(getStockID());
				arr2.put(getPersonnelID());
				arr2.put(getUserID());

				// 是否由系统创建箱
				arr2.put(master.isCreateBoxBySystem());
				// Checked for every row. A missing InRule aborts the whole submission before
				// anything is sent.
				if (isNull(master.InRule)) {
					showDialogWithErrorSound("InRule is null!");
					return;
				}
				arr2.put(master.InRule);

				jsonArray4Submit.put(arr2);
			}
		}

		if (jsonArray4Submit.length() <= 0) {
			toast("没有扫描任何条码.");
			return;
		}
		// Compares the ordered totals of the scanned lines with what was scanned. Example: QtyAll
		// 10 and 5 against scans of 10 and 3 gives a difference of 2, which adds a warning and the
		// stop sound.
		int QtyDiff=QtyAll-tmpQtyAll;
		String msg="收货合计总量为: "+tmpQtyAll;
		if(QtyDiff!=0){
			playStop();
			msg=msg+"\r\n收货合计差异为: "+QtyDiff;
			msg=msg+ "\r\n确定收货吗?";
		}

		HKDialog2 dialog = new HKDialog2(this,"收货确认",msg) {
			@Override
			protected void onBtnOKClick() {
				// A new task is built only when taskSubmit is null, and it is cleared once the
				// server answers. Success reloads the detail, which resets every Qty and the box
				// field.
				if (taskSubmit == null) {
					taskSubmit = new TaskSubmitTableByLabel(
							ScanReceiptActivity.this, "WMS_Receipt_Save",
							jsonArray4Submit) {
						@Override
						public void onTaskOver(boolean isOk, String msg) {
							if (isOk) {
								toast("提交成功!");
								getTaskDetail();
							} else {
								showDialogWithStopSound(msg);
							}

							taskSubmit = null;
						}
					};
				}

				taskSubmit.execute();
			}

		};
		dialog.show();

	}

	TaskSubmitTableByLabel taskSubmit;

	/**
	 * On the scan page this returns to the main page and keeps the scans. On the main page it
	 * closes the screen, asking for confirmation first if scans exist.
	 */
	void backSure() {
		if (vPager.getCurrentItem() == 0) {
			if (refreshScanQty() > 0) {
				HKDialog2 dialog = new HKDialog2(this, "确认取消本次扫描记录吗?") {
					@Override
					protected void onBtnOKClick() {
						finish();
					}
				};
				dialog.show();
			} else {
				finish();
			}
		} else {
			vPager.setCurrentItem(0, true);
		}
	}

	// endregion

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.m3_receipt_main_BillNo: {
			showBillNoSelect();

		}
			break;
		case R.id.m3_receipt_main_SourceBillNo: {
			showSourceBillNoSelect();

		}
			break;
		case R.id.m3_receipt_main_back:
			backSure();
			break;

		case R.id.m3_receipt_main_result: {
			if (master == null || isNull(master.BillNo)) {
				return;
			}
			// The result screen reads the bill number from this static field, so it must be set
			// before navigating.
			ScanReceiptResultActivity.billNo = master.BillNo;
			gotoActivity(ScanReceiptResultActivity.class);
		}
			break;
		case R.id.m3_receipt_scan_back:
			backSure();
			break;

		case R.id.m3_receipt_scan_submit:
			doSubmit();
			break;

		case R.id.m3_receipt_scan_restart:
			// With scans present, the user confirms and the detail is reloaded from the server,
			// discarding every Qty. With no scans, only the scan page is reset from the current
			// listScan.
			if (refreshScanQty() > 0) {
				HKDialog2 dialog = new HKDialog2(this, "确认取消本次扫描记录吗?") {
					@Override
					protected void onBtnOKClick() {
						getTaskDetail();
					}
				};
				dialog.show();
			} else {
				iniScanData();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The dialog starts from the row's current Qty. The entered value goes through addCode by
		// barcode, not straight onto the pressed row, so all of addCode's limits apply.
		final M3MatSize mat = listScan.get(position);
		HKDialogInputNumDiff dialog = new HKDialogInputNumDiff(this, mat.Qty) {

			@Override
			protected void onBtnOKClick(int val) {
				addCode(mat.Barcode, val);
			}
		};
		dialog.show();
		return true;
	}

	@Override
	protected void onResume() {
		if (adapterMain != null) {
			adapterMain.notifyDataSetChanged();
		}

		// The static flag is cleared before use, so a new barcode result from that screen is added
		// only once, as one unit.
		if (ScanReceiptNewBarcodeActivity.isSuccess) {
			ScanReceiptNewBarcodeActivity.isSuccess = false;
			addCode(ScanReceiptNewBarcodeActivity.newMat, 1);
		}

		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// Back is always handled here, so the system never closes the screen directly.
		case KeyEvent.KEYCODE_BACK:
			backSure();
			flag = true;
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.draft_lock, menu);
		menu.add(1, R.id.menu_OneKey_Receipt, 100, "一键收货");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {

		// Sets each unfinished line's Qty to its QtyDiff, for at most 100 lines per tap; for
		// example, Qty 1 with QtyDiff 4 becomes 4. Lines already at or above QtyDiff are left as
		// they are. Nothing happens before the detail has loaded.
		case R.id.menu_OneKey_Receipt:
			if (listScan == null || adapterScan == null) {
				break;
			}
			int tmpCount = 0;
			for (M3MatSize obj : listScan) {
                if(obj.Qty < obj.QtyDiff) {
                	obj.Qty = obj.QtyDiff;
					tmpCount++;
				}
				if(tmpCount>=100)break;	}
               adapterScan.notifyDataSetChanged();
               refreshScanQty();

			break;

		case R.id.menu_draft_get:
			draftGet();
			break;

		case R.id.menu_draft_save: {
			// Only works on the scan page with scans present. The box code is stored in master
			// first so the draft carries it, and the summary counts lines with Qty above zero.
			if (vPager.getCurrentItem() == 0) {
				return flag;
			}

			if (refreshScanQty() <= 0) {
				showDialogWithStopSound("当前没有扫描记录!");
				return flag;
			}

			// 保存草稿
			master.BoxCode = getStr(vScanBoxCode);
			if (draftSave(billModuleCode, master, listScan)) {
				StringBuffer sb = new StringBuffer();
				sb.append("保存草稿成功!");
				sb.append("\n波次号:" + master.BillNo);
				if (master.IsProjectBillRec) {
					sb.append("\n按波次收货");
				} else {
					sb.append("\n按来源单收货");
					sb.append("\n来源单号:" + master.SourceBillNo);
				}

				if (master.isCreateBoxBySystem()) {
					sb.append("\n系统产生箱号");
				} else {
					sb.append("\n箱号:" + master.BoxCode);
				}
				// 当前已经扫描
				int sizeCount = 0;
				int sizeSum = 0;
				for (M3MatSize mat : listScan) {
					if (mat.Qty > 0) {
						sizeCount++;
						sizeSum += mat.Qty;
					}
				}
				sb.append("\n货品尺码:" + sizeCount + "款");
				sb.append("\n货品尺码数量:" + sizeSum);

				showDialogWithWinSound(sb.toString());
			}
		}
			break;
		default:
			break;

		}
		// Reached by every case that breaks out; the early returns in the draft-save case skip it.
		flag = super.onOptionsItemSelected(item);
		return flag;
	}

	// region 草稿
	private void draftGet() {
		if (vPager.getCurrentItem() == 0) { // 当前在主界面
			return;
		}

		// 主数据验证
		master.BoxCode = getStr(vScanBoxCode);// 设置master的扫描箱号
		if (isNull(listScan)) {
			showDialogWithStopSound("没有货品明细,不能使用草稿!");
			return;
		}
		if (refreshScanQty() > 0) {
			showDialogWithStopSound("当前有扫描记录,不能从草稿恢复!");
			return;
		}

		M3Bill _bill = draftGetMaster(billModuleCode);
		if (_bill == null) {
			showDialogWithStopSound("获取草稿失败!");
			return;
		}
		if (!_bill.BillNo.equalsIgnoreCase(master.BillNo)
				|| !_bill.UserID.equalsIgnoreCase(getUserID())
				|| !_bill.SourceBillNo.equalsIgnoreCase(master.SourceBillNo)
				|| _bill.IsProjectBillRec != master.IsProjectBillRec
				|| !_bill.CreateBoxType.equalsIgnoreCase(master.CreateBoxType)
				|| !_bill.BoxCode.equalsIgnoreCase(master.BoxCode)
		) {
			showDialogWithStopSound("保存的草稿与当前单据不符合,不能从草稿加载!");
			return;
		}

		// 明细数据验证
		ArrayList<M3MatSize> _listScan = draftGetListScan(billModuleCode);
		if (isNull(_listScan)) {
			showDialogWithStopSound("获取草稿失败!");
			return;
		}
		// A different line count means the task detail has changed since the draft was saved.
		if (listScan.size() != _listScan.size()) {
			showDialogWithStopSound("保存的草稿明细与当前明细数据不符合,不能从草稿加载!");
			return;
		}

		// 执行数据恢复
		int sizeCount = 0;
		int sizeSum = 0;
		// Each saved line with Qty is replayed through addCode onto the first current line that is
		// still at zero and isEquals it, so the usual limits apply. The zero check keeps two saved
		// lines from landing on the same current line.
		for (M3MatSize _obj : _listScan) {
			if (_obj.Qty > 0) {
				// 查找到对应的明细处理
				for (M3MatSize obj : listScan) {
					if (obj.Qty == 0 && _obj.isEquals(obj)) {
						addCode(obj.Barcode, _obj.Qty);
						sizeCount++;
						sizeSum += _obj.Qty;
						break;
					}
				}
			}
		}

		// A total that differs from the saved sum means some replays were refused or landed on
		// another line. Quantities already replayed stay in listScan.
		if (refreshScanQty() != sizeSum) {
			showDialogWithStopSound("恢复异常!\n已经执行了恢复但数量有差异,请重新打开任务手动执行!防止数据错误!");
			return;
		}

		StringBuffer sb = new StringBuffer();
		sb.append("从草稿恢复成功!");
		sb.append("\n波次号:" + master.BillNo);
		if (master.IsProjectBillRec) {
			sb.append("\n按波次收货");
		} else {
			sb.append("\n按来源单收货");
			sb.append("\n来源单号:" + master.SourceBillNo);
		}

		if (master.isCreateBoxBySystem()) {
			sb.append("\n系统产生箱号");
		} else {
			sb.append("\n箱号:" + master.BoxCode);
		}

		sb.append("\n货品尺码:" + sizeCount + "款");
		sb.append("\n货品尺码数量:" + sizeSum);

		showDialogWithWinSound(sb.toString());
	}

	// endregion
}
