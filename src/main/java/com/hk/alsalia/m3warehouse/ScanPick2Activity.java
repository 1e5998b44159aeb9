/*
 * Runs whole-storer picking for a wave. On start it loads the wave list and keeps only rows with
 * CheckType 1 or 2. A wave is chosen from a popup, or taken from the current task when opened from
 * the task list. PickType "0" waves then need a source bill or trading unit. The storer and
 * material details are then loaded. Scanning a storer marks it picked and sets its material
 * quantities; submit sends those rows, and finish closes the task. Every step reads the shared
 * master, filter strings and lists, so wave, source, detail, scan and submit must run in that
 * order.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputText;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanPick2StorerAdapter;
import com.hk.alsalia.m3sort.Sort4M3Storer5;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.M3Storer;
import com.hk.alsalia.pojo.MatStorer;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class ScanPick2Activity extends BaseScan2Activity implements View.OnClickListener {

	/**
	 * Current wave plus chosen source; null until setBillNo runs and again after clearAll, which
	 * doFinish checks.
	 */
	protected M3Bill master;
	/**
	 * Storer matched by the latest scan, set in addStorer or scanStorer and cleared on each detail
	 * load.
	 */
	protected M3Storer storer;

	/**
	 * Material rows from the detail query; Qty is filled from QtyDiff on scan and decides which
	 * rows doSubmit sends.
	 */
	protected ArrayList<M3MatSize> listMat;
	/**
	 * Storers to pick; null means no details are loaded, and scan handlers reject input in that
	 * state.
	 */
	protected ArrayList<M3Storer> listMain;
	
	/**
	 * Stock quantity per storer, material and size, used only by the quantity check in scanStorer.
	 */
	protected ArrayList<MatStorer> listStorerQty = new ArrayList<MatStorer>();

	ScanPick2StorerAdapter adapterMain;

	/**
	 * Wave rows left after the CheckType filter, reused by every wave popup.
	 */
	DataTable tableWithBillNo;
	
	// ================= View =================
	TextView vBillNo, vSourceBillNo, vSourceBillNoTitle, vTitleQty;
	TableRow vSourceBillNoRow;
	
	EditText vScanStorer;
	ListView vListMain;
	Button btBack, btFinish, btSubmit;
	/**
	 * Module code sent with source and detail queries; switches to the _Cust variant when sowing
	 * by trading unit.
	 */
	private String billModuleCode = "WMS_MaterialPick";
	/**
	 * "1" means the source is a trading unit, "0" a source bill; passed to the check and finish
	 * tasks.
	 */
	String SourceBillParamType = "0";
	/**
	 * Filter pair for queries: source bill number and type ID, or trading unit ID and sowing
	 * storer ID; both empty when PickType is not "0".
	 */
	String SourceOrCust = "",TypeOrStorer = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_pick2);
		// Views must be bound before iniMainData, because its callback writes to them.
		findMainView();
		iniMainData();

		setTitle("整储位拣货");
		// Scans entered in the storer field come back through onScanEnter with this field's ID.
		readyScan(vScanStorer);
	}

	public void findMainView() {
		vBillNo = (TextView) findViewById(R.id.m3_pick2_BillNo);
		vSourceBillNo = (TextView) findViewById(R.id.m3_pick2_SourceBillNo);
		
		vSourceBillNoRow = (TableRow) findViewById(R.id.m3_pick2_SourceBillNo_Row) ;
		vSourceBillNoTitle = (TextView) findViewById(R.id.m3_pick2_SourceBillNo_title);
		vTitleQty = (TextView) findViewById(R.id.m3_pick2_title_qty);

		vScanStorer = (EditText) findViewById(R.id.m3_pick2_BarcodeInputA);

		vListMain = (ListView) findViewById(R.id.m3_pick2_list);

		btBack = (Button) findViewById(R.id.m3_pick2_back);
		btFinish = (Button) findViewById(R.id.m3_pick2_finish);
		btSubmit = (Button) findViewById(R.id.m3_pick2_submit);

		vBillNo.setOnClickListener(this);
		vSourceBillNo.setOnClickListener(this);

		btBack.setOnClickListener(this);
		btFinish.setOnClickListener(this);
		btSubmit.setOnClickListener(this);

	}

	/**
	 * Fetches waves asynchronously; everything else waits on the callback, which either
	 * auto-selects the task's wave or opens the picker.
	 */
	void iniMainData() {
		TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(this,
				"WMS_GetProjectBill", new String[] { Comm.CompanyID, "WMS_MaterialPick",
				app.user.PersonnelID, Comm.StockID }, false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				// Runs backwards so removing a row does not skip the next one; rows with CheckType
				// "1","3","2" leave "1" and "2".
				for (int i = table.rows.size() - 1; i >= 0; i--) {
					String CheckType = table.rows.get(i).get("CheckType");
					if (!"1".equalsIgnoreCase(CheckType)
							&& !"2".equalsIgnoreCase(CheckType) ) {
						table.rows.remove(i);
					}
				}
				tableWithBillNo = table;
				
				// When opened from the task list, the wave is picked from the current task instead
				// of from a popup. If that BillNo is not in the filtered table, the task-list flag
				// is cleared, a toast is shown and no wave is set.
				if (TaskListActivity.isGoFromList) {
					String BillNo = TaskListActivity.currentTask
							.get("BillNo");
					if (!isNull(BillNo)) {
						DataRow dr = tableWithBillNo.selectFrist(
								"BillNo", BillNo);
						if (dr == null) {
							TaskListActivity.isGoFromList = false;
							toast("当前波次不能做此操作！");
						} else {
							setBillNo(dr);
						}
					}

				} else {
					showBillNoSelect();
				}
			}
		};
		task4BillNo.execute();
	}
	
	/**
	 * Builds a fresh master from the wave row, so any source chosen for an earlier wave is
	 * dropped.
	 */
	private void setBillNo(DataRow dr){
		master = new M3Bill();
		master.BillNo = dr.get("BillNo");
		master.TaskType = dr.get("ProjectType");
		master.SowingType = dr.get("SowingType");
		master.PickType = dr.get("PickType");
		master.CheckType = dr.get("CheckType");

		vBillNo.setText(master.BillNo);
		vSourceBillNo.setText("");
		
		// Sowing type decides the label, parameter type and module code for the source step.
		if (master.isSowByVendCust()) {
			vSourceBillNoTitle.setText("按往来单位");
			SourceBillParamType = "1";
			billModuleCode = "WMS_MaterialPick_Cust";
		}else {
			vSourceBillNoTitle.setText("按来源单");
			SourceBillParamType = "0";
			billModuleCode = "WMS_MaterialPick";
		}
		
		// Clears the old wave's storers so scans cannot match the previous list while new details
		// load.
		listMain = null;
		adapterMain = null;
		vListMain.setAdapter(null);
		// With PickType "0", a source bill or trading unit must be chosen before details load.
		// Otherwise sowing mode is forced back to by-source-bill, the source filter is cleared and
		// details load at once.
		if (master.PickType.equals("0")) {
			vSourceBillNoRow.setVisibility(View.VISIBLE);
			vSourceBillNo.setVisibility(View.VISIBLE);
			vSourceBillNoTitle.setVisibility(View.VISIBLE);
			// Only the task-list path opens the source step automatically; otherwise the user taps
			// the source field.
			if (TaskListActivity.isGoFromList) {
				showSourceBillNoSelect();
			}
		}else{
			// Non-zero PickType forces sowing by source bill with empty filters and clears the
			// task-list flag.
			master.SowingType="0";
			SourceBillParamType="0";
			SourceOrCust = "";
			TypeOrStorer = "";
			TaskListActivity.isGoFromList = false;
			billModuleCode = "WMS_MaterialPick";
			vSourceBillNoRow.setVisibility(View.GONE);
			getTaskDetail();
		}
	}
	
	private void showBillNoSelect(){
		PopupWaveBillSelect select = new PopupWaveBillSelect(this,
				tableWithBillNo) {

			@Override
			public void onSelect(DataRow dr) {
				setBillNo(dr);
			}
		};
		select.show();
	}

	private void showSourceBillNoSelect() {
		// Stops the source query from running before a wave is shown.
		if (isNull(vBillNo)) {
			toast("需要先获取波次号.");
		} else {
			TaskGetTableByLabel task = new TaskGetTableByLabel(this, "WMS_GetSourceBillNo", getCompanyID(),
					getStr(vBillNo) ,billModuleCode, 
					getPersonnelID(), getStockID()) {
				@Override
				public void onTaskSuccessAndHaveData(DataTable table) {
					if (TaskListActivity.isGoFromList) {
						// The task-list flag is reset here, so later taps on the source field
						// open the picker instead of auto-selecting.
						TaskListActivity.isGoFromList = false;
						// Trading units are matched by name against the task's ExchangeObject; no
						// match gives null, which setSourceBillNo ignores.
						if (master.isSowByVendCust()) {
							String ExchangeObject = TaskListActivity.currentTask
									.get("ExchangeObject");
							if (!isNull(ExchangeObject)) {
								DataRow dr = table.selectFrist(
										"VendCustName", ExchangeObject);
								setSourceBillNo(dr);
							}	
						}else{
							String SourceBillNo = TaskListActivity.currentTask
									.get("SourceBillNo");
							if (!isNull(SourceBillNo)) {
								DataRow dr = table.selectFrist(
										"SourceBillNo", SourceBillNo);
								setSourceBillNo(dr);
							}
						}
						

					} else {
						popSourceBillNoSelect(table);
					}
				}
			};
			task.execute();
		}
	}
	
	private void popSourceBillNoSelect(DataTable table){
		// Rows are sorted by IsFin before display; the popup shows source bill plus trading unit,
		// or trading unit plus sowing storer, by mode.
		table.sortByColumn("IsFin");
		if (!master.isSowByVendCust()) {
			PopupSourceBillSortSelect select = new PopupSourceBillSortSelect(this,
					table, new String[] { "SourceBillNo","VendCustName" }, new String[] { "来源单","往来单位" },false) {

				@Override
				public void onSelect(DataRow dr) {
					setSourceBillNo(dr);
				}

				@Override
				public void onRefresh(){
					
				}

				@Override
				public void onClear() {
				}
			};
			select.show();
		}else{
			PopupSourceBillSortSelect select = new PopupSourceBillSortSelect(this,
					table, new String[] { "VendCustName","SowingStorerCode" }, new String[] { "往来单位","播种储位" },false) {

				@Override
				public void onSelect(DataRow dr) {
					setSourceBillNo(dr);
				}

				@Override
				public void onRefresh(){
					
				}

				@Override
				public void onClear() {
				}
			};
			select.show();
		}
		
		
	}
	
	/**
	 * Copies every source column into master, then picks the filter pair for the mode and starts
	 * the server check before loading.
	 */
	private void setSourceBillNo(DataRow dr){
		if (dr != null) {
			master.VendCustID = dr.get("VendCustID");
			master.VendCustName = dr.get("VendCustName");
			
			master.SowingStorerID = dr.get("SowingStorerID");
			master.SowingStorerCode = dr.get("SowingStorerCode");
			
			master.SourceBillNo = dr.get("SourceBillNo");
			master.SourceBillTypeID = dr.get("SourceBillTypeID");
			
			master.IsFin = dr.get("IsFin");

			if (master.isSowByVendCust()) {
				vSourceBillNo.setText(master.VendCustName);
				SourceOrCust = master.VendCustID ;
				TypeOrStorer = master.SowingStorerID;
			}else{
				vSourceBillNo.setText(master.SourceBillNo);
				SourceOrCust = master.SourceBillNo;
				TypeOrStorer = master.SourceBillTypeID;
			}

			// Empties the list now so the old source's storers cannot be scanned during the check.
			listMain = null;
			vListMain.setAdapter(null);

			getTaskDetailCheck();

			vScanStorer.requestFocus();
		}
	}
	
	/**
	 * Runs the server's call check; OK loads details at once, OK with a question loads only after
	 * confirmation, and failure shows the message without loading.
	 */
	private void getTaskDetailCheck(){
		TaskCheckCallProject taskCheck = new TaskCheckCallProject(this,
				app.user.PersonnelID, Comm.StockID, "2", master.BillNo, SourceOrCust,
				TypeOrStorer, "1",SourceBillParamType) {

			@Override
			public void onTaskOver(boolean isOk, boolean isAsk,
								   String msg) {
				if (isOk) {
					if (isAsk) {
						playStop();
						HKDialog2 dialog = new HKDialog2(
								ScanPick2Activity.this, msg) {

							@Override
							protected void onBtnOKClick() {
								getTaskDetail();
							}
						};
						dialog.show();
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
	 * Loads three result tables and rebuilds listMain, listMat and listStorerQty; each reload
	 * resets every storer's IsPick.
	 */
	private void getTaskDetail() {
		listMain = null;
		vListMain.setAdapter(null);
		TaskGetScanTaskSearchData task = new TaskGetScanTaskSearchData(this, getCompanyID(),
				master.BillNo,billModuleCode, SourceOrCust, TypeOrStorer,
				getPersonnelID(), "", getStockID()) {

			@Override
			public void onTaskSuccess(DataTable[] ds, boolean isAsk,
									  String msg, ArrayList<String> msgList) {
				// ds[0] holds the storers, ds[1] the material rows and ds[2] the stock per storer.
				// If ds[1] is empty, listMain is dropped again and the no-data toast is shown.
				if (!DataTable.isNull(ds[0])) {					
					listMain = new ArrayList<M3Storer>();
					for (DataRow dr : ds[0].getRows()) {
						M3Storer storer = new M3Storer();
						storer.StorerCode = dr.get("ExpStorerCode");
						storer.StorerID = dr.get("ExpStorerID");
						storer.IsFin = dr.get("IsFin");

						storer.ParentStorerCode = dr.get("ParentStorerCode");
						// With PickBySKU set, storers sort by finished-goods barcode instead of
						// parent storer code.
						if (Comm.PickBySKU==1) {
							storer.StorerCodeSort = dr.get("BarCode"); // 按SKU启用之后排序以成品条码排序
						}else{
							storer.StorerCodeSort = dr.get("ParentStorerCode");
						}
						storer.IsPick = false;
						listMain.add(storer);								
					}
					if (!DataTable.isNull(ds[1])) {
						listMat = new ArrayList<M3MatSize>();
						for (DataRow dr : ds[1].getRows()) {
							M3MatSize mat = new M3MatSize();
							mat.CompanyID = dr.get("CompanyID");
							mat.BillNo = dr.get("BillNo");
							mat.Sequence = dr.get("Sequence");
							mat.SourceBillNo = dr.get("SourceBillNo");
							mat.SourceBillTypeID = dr.get("SourceBillTypeID");
							mat.ExpStorerCode = dr.get("ExpStorerCode");
							mat.ExpStorerID = dr.get("ExpStorerID");
							mat.SowingStorerID = dr.get("SowingStorerID");
							mat.VendCustID = dr.get("VendCustID");
							mat.VendCustAddress = dr.get("VendCustAddress");
							mat.MaterialID = dr.get("MaterialID");
							mat.MaterialCode = dr.get("MaterialCode");
							mat.MaterialShortName = dr.get("MaterialShortName");
							mat.UnitID = dr.get("UnitID");
							mat.SizeID = dr.get("SizeID");
							mat.SizeName = dr.get("SizeName");
							mat.Barcode = dr.get("BarCode");
							mat.QtyAll = Util.toInt(dr.get("Qty"));
							mat.QtyDiff = Util.toInt(dr.get("DifQty"));
							mat.PickedQty = Util.toInt(dr.get("PickQty"));
							listMat.add(mat);
							
							System.out.println("*****StorerQty*****"+dr.get("StorerQty"));
						}
						
						listStorerQty = new ArrayList<MatStorer>();
						if (!DataTable.isNull(ds[2])){
							// listStorerQty is replaced on every load; it stays empty when ds[2]
							// has no rows.
							for (DataRow dr : ds[2].getRows()) {
								MatStorer ms = new MatStorer();
								ms.Sequence = dr.get("Sequence");
								ms.MaterialID = dr.get("MaterialID");
								ms.SizeID = dr.get("SizeID");
								ms.StorerID = dr.get("StorerID");
								ms.StorerQty = Util.toInt(dr.get("StorerQty"));
								listStorerQty.add(ms);
							}
						}
						
						// Adds each material row's totals to its storer by ExpStorerID; rows with
						// QtyAll 5 and 3 and QtyDiff 2 and 3 add 8 and 5.
						for (M3Storer st : listMain) {
							for (M3MatSize mat : listMat) {
								if (st.StorerID.equalsIgnoreCase(mat.ExpStorerID)) {
									st.QtyAll = st.QtyAll + mat.QtyAll;
									st.QtyDiff = st.QtyDiff + mat.QtyDiff;
								}
							}
						}

						// Sorted before the adapter is attached so the list shows in sorted order.
						sortListStorer(listMain);
						adapterMain = new ScanPick2StorerAdapter(
								ScanPick2Activity.this, listMain);
						vListMain.setAdapter(adapterMain);
						storer = null;

					} else {
						listMain = null;
						toast("没有查询到数据!");
					}
				} else {
					toast("没有查询到数据!");
				}
			}
		};
		task.execute();
	}

	/**
	 * Finishing needs a wave, and no picked-but-unsubmitted storers remain.
	 */
	private void doFinish() {
		if (master == null) {
			toast("波次号和来源单(往来单位)不能为空!");
		} else if (isNull(vBillNo)) {
			toast("波次号不能为空!");
		} else {
			// IsPick is set by scans and cleared when details reload after submit, so a positive
			// count means scans are still pending.
			int finCount = refreshScanQty();
			if (finCount > 0) {
				showDialogWithStopSound("请先确认拣货!");
			} else {
				TaskCheckFinishProject taskCheck = new TaskCheckFinishProject(
						this, app.user.PersonnelID, Comm.StockID,
						master.TaskType, master.BillNo, SourceOrCust,
						TypeOrStorer,SourceBillParamType) {
					@Override
					public void onTaskOver(boolean isOk, boolean isAsk,
										   String msg) {
						if (isOk) {
							if (isAsk) {
								// OK with a question asks first; otherwise the task is closed at
								// once, and failure only shows the message.
								HKDialog2 dialog = new HKDialog2(
										ScanPick2Activity.this, msg) {
									@Override
									protected void onBtnOKClick() {
										doFinishTask();
									}
								};
								dialog.show();
								playStop();
							} else {
								doFinishTask();
							}
						} else {
							new HKDialog1(ScanPick2Activity.this, msg).show();
						}
					}
				};
				taskCheck.excute();
			}
		}
	}

	/**
	 * Closes the task on the server; on success clearAll forces a new wave selection.
	 */
	private void doFinishTask() {
		TaskSetFinishedTask task = new TaskSetFinishedTask(this,
				getPersonnelID(), getStockID(), "2", master.BillNo, SourceOrCust,
				TypeOrStorer,SourceBillParamType) {
			@Override
			public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
				if (isOk) {
					toast("操作成功!");
					clearAll();
				} else {
					toast(msg);
				}
			}
		};
		task.excute();
	}

	/**
	 * Counts storers scanned this session, shows the count in the title and returns it for the
	 * submit, finish and back checks.
	 */
	private int refreshScanQty() {
		int tmpPickStorerQty = 0;
		if (listMain != null) {
			for (M3Storer obj : listMain) {
				if (obj.IsPick) {
					tmpPickStorerQty++;
				}
			}
		}
		vTitleQty.setText("" + tmpPickStorerQty);
		return tmpPickStorerQty;
	}
	
	/**
	 * Sorts in place with Sort4M3Storer5; callers reuse the same list for the adapter.
	 */
	public void sortListStorer(ArrayList<M3Storer> listStorer){
		Sort4M3Storer5 sort = new Sort4M3Storer5();
        Collections.sort(listStorer, sort);
	}

	/**
	 * Marks a scanned storer as picked without a quantity check; scanStorer calls it after its own
	 * check passes.
	 */
	void addStorer(String c) {
		if (listMain == null) {
			showDialogWithErrorSound("待拣储位列表为空!");
		} else {
			vScanStorer.setText(c);
			// Selects the text so the next scan replaces it.
			vScanStorer.setSelection(0, c.length());
			if (!isNull(c)) {
				storer = null;
				for (M3Storer obj : listMain) {
					if (obj.StorerCode.equalsIgnoreCase(c)) {
						// A storer the server marks finished (IsFin "1") and one already scanned
						// here are both rejected.
						if ("1".equals(obj.IsFin)) {
							showDialogWithErrorSound("当前储位已经拣货完成!!");
							return;
						} else if (obj.IsPick) {
							showDialogWithErrorSound("当前储位已经拣货完成!");
							return;
						}
						storer = obj;
						break;
					}
				}
				if (storer == null) {
					toast("储位不在本次拣货范围内");
					playError();
					vScanStorer.requestFocus();
				} else {
					// After sorting, the scanned storer is moved to index 0 so it shows at the
					// top.
					sortListStorer(listMain);
					storer.IsPick = true;
					// Only rows with QtyDiff above zero get Qty; other rows keep Qty unchanged and
					// are not sent unless it is already positive.
					for (M3MatSize obj : listMat) {
						if (obj.ExpStorerID.equalsIgnoreCase(storer.StorerID)) {
							if (obj.QtyDiff > 0) {
								obj.Qty = obj.QtyDiff;
							}
						}
					}
					listMain.remove(storer);
					listMain.add(0, storer);
					adapterMain.notifyDataSetChanged();
					playBeep();
					refreshScanQty();
				}
			} else {
				toast("Pleas Input Code!");
			}
		}
	}

	/**
	 * Asks before leaving only while scans are pending; otherwise it closes at once.
	 */
	void backSure() {
		if (refreshScanQty() > 0) {
			HKDialog2 dialog = new HKDialog2(this, "作业进行中,确定退出吗?") {
				@Override
				protected void onBtnOKClick() {
					finish();
				}
			};
			dialog.show();
		} else {
			finish();
		}
	}

	/**
	 * Built in doSubmit and read by the submit task when the dialog is confirmed.
	 */
	private JSONArray jsonArray4Submit;

	/**
	 * Non-null while a submit is pending; set back to null in onTaskOver.
	 */
	TaskSubmitTableByLabel taskSubmit;

	
	private void doSubmit() {
		int tmpPickStorerQty = 0;
		// Expected count is picked storers plus unpicked ones not finished: 1 picked, 1 finished
		// and 2 open give 3 expected and 1 picked.
		int tmpExpStorerQty = 0;
		if (listMain != null) {
			for (M3Storer obj : listMain) {
				if (obj.IsPick) {
					tmpPickStorerQty++;
					tmpExpStorerQty++;
				} else {
					if (!"1".equals(obj.IsFin)) {
						tmpExpStorerQty++;
					}
				}
			}
		}
		if (tmpPickStorerQty <= 0) {
			toast("没有扫描任何条码");
		} else {
			jsonArray4Submit = new JSONArray();
			for (M3MatSize obj : listMat) {
				if (obj.Qty > 0) {
					// Each row is positional, so the order of puts is the row format; Qty and
					// ExpStorerID each appear twice.
					JSONArray arr2 = new JSONArray();

					arr2.put(getCompanyID());
					arr2.put(getStockID());
					arr2.put(getPersonnelID());
					arr2.put(getUserID());

					arr2.put(obj.BillNo);
					arr2.put(obj.Sequence);
					arr2.put(obj.SourceBillNo);
					arr2.put(obj.SourceBillTypeID);
					arr2.put(obj.ExpStorerID);
					arr2.put(obj.SowingStorerID);
					arr2.put(obj.VendCustID);
					arr2.put(obj.VendCustAddress);
					arr2.put(obj.MaterialID);
					arr2.put(obj.MaterialCode);
					arr2.put(obj.MaterialShortName);
					arr2.put(obj.UnitID);
					arr2.put(obj.SizeID);
					arr2.put(obj.SizeName);
					arr2.put(obj.Barcode);
					arr2.put(obj.Qty);
					arr2.put(obj.ExpStorerCode);
					arr2.put(obj.ExpStorerID);
					System.out.println("****ExpStorerID****"+obj.ExpStorerID+"****ExpStorerCode****"+obj.ExpStorerCode+"****SowingStorerID****"+obj.SowingStorerID+"****Qty****"+obj.Qty);
					arr2.put(obj.Qty);
					jsonArray4Submit.put(arr2);
				}
			}
			// The confirmation shows both counts; nothing is sent until OK.
			String msg = String.format("待拣数量: %s ,实拣数量: %s ", tmpExpStorerQty,
					tmpPickStorerQty);
			HKDialog2 dialog = new HKDialog2(this, "拣货确认", msg) {
				@Override
				protected void onBtnOKClick() {
					if (taskSubmit == null) {
						taskSubmit = new TaskSubmitTableByLabel(
								ScanPick2Activity.this,
								"WMS_MaterialPickTask2", jsonArray4Submit) {

							@Override
							public void onTaskOver(boolean isOk, String msg) {
								if (isOk) {
									toast("扫描结果提交成功");
									// Details reload after success or failure so the list matches
									// the server and scan flags reset.
									getTaskDetail();
								} else {
									showDialogWithStopSound(msg);
									getTaskDetail();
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
	}

	/**
	 * Resets the screen after finishing; master and the lists become null, so the next step must
	 * be picking a wave.
	 */
	private void clearAll() {
		vBillNo.setText("");
		vScanStorer.setText("");
		vSourceBillNo.setText("");
		master.SourceBillNo = "";

		master = null;
		storer = null;

		if (listMat != null) {
			listMat.clear();
		}
		if (listMain != null) {
			listMain.clear();
		}

		listMain = null;

		adapterMain = null;
		vListMain.setAdapter(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_pick2_BillNo:
			showBillNoSelect();
			break;
		case R.id.m3_pick2_SourceBillNo:
			showSourceBillNoSelect();
			break;
		case R.id.m3_pick2_back:
			// The on-screen back button gets the same confirmation as the hardware back key,
			// through backSure.
			backSure();
			break;
		case R.id.m3_pick2_submit:
			doSubmit();
			break;
		case R.id.m3_pick2_finish:
			doFinish();
			break;
		}
	}

	@Override
	protected void onResume() {
		// Redraws list rows when returning to the screen, because row objects may have changed.
		if (adapterMain != null) {
			adapterMain.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// The hardware back key goes through the same confirmation as the back button.
		case KeyEvent.KEYCODE_BACK:
			backSure();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.draft_lock, menu);
		return true;
	}

	@Override
	protected void onScanEnter(int resID, String c) {
		switch (resID) {
		case R.id.m3_pick2_BarcodeInputA: // scan storer
			// Waves with CheckType "1" skip the quantity check; others go through scanStorer.
			if (master != null && "1".equals(master.CheckType)) {
				addStorer(c);
			} else {
				scanStorer(c);
			}
			
			break;
		}
	}
	
	/**
	 * Checks the scanned storer against its stock before calling addStorer; on a mismatch the user
	 * must type the expected quantity.
	 */
	private void scanStorer(final String c) {
		storer = null;
		if (listMain != null) {
			for (M3Storer obj : listMain) {
				if (obj.StorerCode.equalsIgnoreCase(c)) {
					if ("1".equals(obj.IsFin)) {
						showDialogWithErrorSound("当前储位已经拣货完成!!");
						return;
					} else if (obj.IsPick) {
						showDialogWithErrorSound("当前储位已经拣货完成!");
						return;
					}
					storer = obj;
					break;
				}
			}
			
			if (storer == null) {
				showDialogWithErrorSound("请输入正确的储位");
				return;
			}
			
			// Final so the dialog's inner class can read the counts and lists.
			final ArrayList<M3MatSize> listMatCurrent = new ArrayList<M3MatSize>();
			final ArrayList<MatStorer> listStorerCurrent = new ArrayList<MatStorer>();
			final int IntputQty ;
			int StorerQty = 0;
			int tmpIntputQty = 0;
			// IntputQty ends up as the sum of QtyDiff over the material rows for this storer, while
			// StorerQty sums every stock row for it.
			for (M3MatSize obj : listMat) {
				if (obj.ExpStorerID.equalsIgnoreCase(storer.StorerID)) {
					listMatCurrent.add(obj);
					tmpIntputQty += obj.QtyDiff;
				}
			}
			for (MatStorer obj : listStorerQty) {
				if (obj.StorerID.equalsIgnoreCase(storer.StorerID)) {
					listStorerCurrent.add(obj);
					StorerQty += obj.StorerQty;
				}
			}
			
			IntputQty = tmpIntputQty;
			System.out.println("****InrputQty****"+IntputQty+",*****StorerQty****"+StorerQty);
			if (!checkInv(listMatCurrent,listStorerCurrent,IntputQty,StorerQty)) {
				playStop();
				// Title shows expected over stock, e.g. (5/4), and the field is prefilled with the
				// expected value.
				HKDialogInputText dialog = new HKDialogInputText(this, "拣货数量"+"("+IntputQty+"/"+StorerQty+")",null,
						""+IntputQty,1) {
							
							@Override
							protected void onBtnOKClick(String val) {
								
							}
							
							@Override
							protected void onBtnOKClick() {
								String val = vEdit.getText().toString();
								// Compared as text, so only the exact number (for example "5", not
								// "05") is accepted.
								if (val.equalsIgnoreCase(String.valueOf(IntputQty))) {
									addStorer(c);
									dismiss();
								}else{
									vEdit.requestFocus();
									toast("请输入正确的拣货数量");
									playError();
								}
								
								
							}
					};
					dialog.show();
					return;
			}else{
				addStorer(c);
			}
			
		}else{
			showDialogWithErrorSound("待拣储位列表为空!");
		}
		
		
	}
	
    /**
     * True only when totals match, stock rows exist and each material row has a stock row with the
     * same material and size whose StorerQty equals QtyDiff. Only the first such row counts. Rows
     * 3 and 2 against stock 3 and 2 pass; against stock 4 and 1 they fail at the first row.
     */
    private boolean checkInv(ArrayList<M3MatSize> listMatize,
                             ArrayList<MatStorer> listStorer,
                             int IntputQty,
                             int StorerQty){
    	boolean result = false;
		if (IntputQty == StorerQty && !listStorer.isEmpty()) {
			for (int i = 0; i < listMatize.size(); i++) {
				M3MatSize matSize = listMatize.get(i);
				boolean isFindMat = false;
				for (int j = 0; j < listStorer.size(); j++) {
					MatStorer ms = listStorer.get(j);
					if (ms.MaterialID.equalsIgnoreCase(matSize.MaterialID) && ms.SizeID.equalsIgnoreCase(matSize.SizeID)) {
						isFindMat = true;
						if (ms.StorerQty != matSize.QtyDiff) {
							return result;
						}
						break;
					}
				}
				if (!isFindMat) {
					return result;
				}
			}
			
		}else{
			return result;
		}
		
		return true;
	}

}
