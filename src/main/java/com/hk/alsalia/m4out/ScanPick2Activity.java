/*
 * Drives a warehouse picking screen for a wave bill: the operator picks a wave bill and, in
 * quick-pick mode, a source bill or vendor/customer, then scans turnover baskets and submits or
 * finishes the pick. Server lookups run as asynchronous tasks, and each success callback starts
 * the next step: bill list, source selection, permission check, then detail load into listMain,
 * listMat and listStorerQty. Scanning marks baskets as picked and copies each line's outstanding
 * quantity into its pick quantity. Submit sends those lines and reloads the detail. Finish is
 * refused while any scanned basket is still unsubmitted.
 */
package com.hk.alsalia.m4out;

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
import com.hk.alsalia.m3warehouse.PopupSourceBillSortSelect;
import com.hk.alsalia.m3warehouse.PopupWaveBillSelect;
import com.hk.alsalia.m3warehouse.TaskCheckCallProject;
import com.hk.alsalia.m3warehouse.TaskCheckFinishProject;
import com.hk.alsalia.m3warehouse.TaskGetScanTaskSearchData;
import com.hk.alsalia.m3warehouse.TaskListActivity;
import com.hk.alsalia.m3warehouse.TaskSetFinishedTask;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.M3Storer;
import com.hk.alsalia.pojo.MatStorer;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

/**
 * 正向流程—— 配货 - 拣货扫描人员筐号
 * 1、快速拣货，正向流程
 * 2、逐条登记拣货，正向流程
 */
public class ScanPick2Activity extends BaseScan2Activity implements View.OnClickListener {

	TextView vBillNo;
	TextView vSourceBillNo;
	TableRow vSourceBillNoRow;
	TextView vSourceBillNoTitle;
	TextView vTitleQty;
	EditText vScanStorer;
	ListView vListMain;

	Button btBack;
	Button btFinish;
	Button btSubmit;

	/**
	 * Current wave bill and its chosen source; it is null before a bill is selected and after
	 * clearAll, and the scan, finish and source paths check for that.
	 */
	protected M3Bill master;
	protected M3Storer storer;
	/**
	 * One entry per expected basket, built by getTaskDetail with totals summed from listMat; null
	 * means no detail is loaded, and addStorer, scanStorer and doSubmit refuse to act in that
	 * state.
	 */
	protected ArrayList<M3Storer> listMain;
	/**
	 * Material/size lines of the loaded detail, matched to baskets through ExpStorerID; addStorer
	 * fills Qty on these objects and doSubmit reads it.
	 */
	protected ArrayList<M3MatSize> listMat;
	/**
	 * Per-basket stock rows from the third detail table, used only by scanStorer to compare
	 * against the required quantities.
	 */
	protected ArrayList<MatStorer> listStorerQty = new ArrayList<>();
	ScanPick2StorerAdapter adapterMain;
	/**
	 * Wave bills kept after the CheckType filter, reused by the wave bill popup without another
	 * server call.
	 */
	DataTable tableWithBillNo;
	/**
	 * Non-null only while a submit is pending; the callback resets it so the next submit builds a
	 * fresh task around the new jsonArray4Submit.
	 */
	TaskSubmitTableByLabel taskSubmit;

	private JSONArray jsonArray4Submit;
	private String billModuleCode = "WMS_MaterialPick";      //业务模式，用来获取单据时的标示
	/**
	 * "0" filters by source bill and "1" by vendor/customer, set in setBillNo and passed to the
	 * check, finish and permission tasks.
	 */
	String SourceBillParamType = "0";
	String SourceOrCust = "";   // 来源单据号 或者 供应商ID
	String TypeOrStorer = "";   // 来源单据号类型  或者  播种筐ID

	/**
	 * Layout and views must exist before iniMainData, because its callback writes into vBillNo and
	 * the list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_pick2);
		findMainView();
		iniMainData();
		setTitle(getString(R.string.m4_sp2_pickHoleStorer));

		readyScan(vScanStorer);//设置EditText监听，手输代码后点Enter
	}

	public void findMainView() {

		vBillNo = (TextView) findViewById(R.id.m3_pick2_BillNo);
		vSourceBillNo = (TextView) findViewById(R.id.m3_pick2_SourceBillNo);
		vSourceBillNoRow = (TableRow) findViewById(R.id.m3_pick2_SourceBillNo_Row);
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
	 * 调用服务器查询可拣货的波次单
	 */
	void iniMainData() {
		new TaskGetTableByLabel(this, "WMS_GetProjectBill", new String[]{Comm.CompanyID, "WMS_MaterialPick", app.user.PersonnelID, Comm.StockID}, false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				// Walks backwards so that removing row i does not shift rows not yet visited; only
				// rows with CheckType 1 or 2 survive.
				int count = table.rows.size();
				for (int i = count - 1; i >= 0; i--) {
					DataRow r = table.rows.get(i);
					String s = r.get("CheckType");
					if ("1".equalsIgnoreCase(s) || "2".equalsIgnoreCase(s)) {
						continue;
					}
					table.rows.remove(i);
				}
				tableWithBillNo = table;
				// When opened from the task list, the bill is taken from the selected task instead
				// of a popup; if that task has no BillNo, nothing is selected and no popup is
				// shown.
				if (TaskListActivity.isGoFromList) {
					String billNo = TaskListActivity.currentTask.get("BillNo");
					if (isNull(billNo)) {
						return;
					}
					DataRow r = tableWithBillNo.selectFrist("BillNo", billNo);
					// A task whose bill was filtered out clears the list flag so later selections
					// fall back to the popup.
					if (r == null) {
						TaskListActivity.isGoFromList = false;
						toast(getString(R.string.m4_sbu_ErrorOperation));//选择的单据与筛选结果不符！
						return;
					}
					setBillNo(r);
				} else {
					showBillNoSelect();
				}
			}
		}.execute();
	}

	/**
	 * 选择波次单后返回
	 */
	private void setBillNo(DataRow r) {
		// Each wave selection replaces master with a new bill, so source fields from an earlier
		// selection do not carry over.
		master = new M3Bill();
		master.BillNo = r.get("BillNo");
		master.TaskType = r.get("ProjectType");
		master.SowingType = r.get("SowingType");
		master.PickType = r.get("PickType");
		master.CheckType = r.get("CheckType");

		vBillNo.setText(master.BillNo);
		vSourceBillNo.setText("");
		// Vendor/customer sowing switches both the label and the module code sent with the
		// source-bill and detail lookups.
		if (master.isSowByVendCust()) {
			vSourceBillNoTitle.setText(getString(R.string.m4_sbu_ByVend));
			SourceBillParamType = "1";
			billModuleCode = "WMS_MaterialPick_Cust";
		} else {
			vSourceBillNoTitle.setText(getString(R.string.m4_sbu_BySouceBill));
			SourceBillParamType = "0";
			billModuleCode = "WMS_MaterialPick";
		}
		// Any list from a previous bill is dropped at once so the operator cannot scan against
		// stale baskets while the new lookups run.
		listMain = null;
		adapterMain = null;
		vListMain.setAdapter(null);

		// PickType "0" needs a source choice before details load; any other type skips straight to
		// getTaskDetail.
		if (master.PickType.equals("0")) {  // 快速拣货 配货类型有来源单据、客户
			vSourceBillNoRow.setVisibility(View.VISIBLE);
			vSourceBillNo.setVisibility(View.VISIBLE);
			vSourceBillNoTitle.setVisibility(View.VISIBLE);

			if (TaskListActivity.isGoFromList) {// 查看打开方式，如果选择了任务刚返回的，直接选择任务
				showSourceBillNoSelect();
			}
		} else {
			// 逐条拣选 配货类型没有来源单据和客户
			SourceBillParamType = "0";
			// Per-item picking always runs as source-bill mode with no source filter, so
			// SourceOrCust and TypeOrStorer are cleared.
			SourceOrCust = "";
			TypeOrStorer = "";
			TaskListActivity.isGoFromList = false;
			master.SowingType = "0";
			billModuleCode = "WMS_MaterialPick";
			vSourceBillNoRow.setVisibility(View.GONE);
			getTaskDetail();
		}
	}

	/**
	 * 选择波次单
	 */
	private void showBillNoSelect() {
		new PopupWaveBillSelect(this, tableWithBillNo) {
			@Override
			public void onSelect(DataRow r) {
				setBillNo(r); //点击选择波次单后带回波次单据信息
			}
		}.show();
	}
	/**
	 *  选择来源单据或供应商，弹窗选择单据
	 */
	private void showSourceBillNoSelect() {
		// A source list only makes sense for a chosen wave, because the bill number is a lookup
		// argument.
		if (isNull(vBillNo)) {
			toast(getString(R.string.m4_sbu_getWaveFirst));
			return;
		}

		new TaskGetTableByLabel(this, "WMS_GetSourceBillNo", new String[]{

				getCompanyID(),
				getStr(vBillNo),
				billModuleCode,
				getPersonnelID(),
				getStockID()
		}) {

			@SuppressWarnings({"static-access"})
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {

				// The flag is cleared first, so every later tap on the source field opens the
				// popup; setSourceBillNo ignores a null row when the task's value is not in the
				// table.
				if (TaskListActivity.isGoFromList) {// 查看打开方式，如果选择了任务刚返回的，直接选择任务
					TaskListActivity.isGoFromList = false;
					if (master.isSowByVendCust()) {
						String vendCustName = TaskListActivity.currentTask.get("ExchangeObject");
						if (isNull(vendCustName)) {
							return;
						}
						DataRow r = table.selectFrist("VendCustName", vendCustName);
						setSourceBillNo(r);

					} else {
						String sourceBillNo = TaskListActivity.currentTask.get("SourceBillNo");
						if (isNull(sourceBillNo)) {
							return;
						}
						DataRow r = table.selectFrist("SourceBillNo", sourceBillNo);
						setSourceBillNo(r);
					}
				} else {// 手动选择单据
					popSourceBillNoSelect(table);
				}
			}

		}.execute();
	}

	/**
	 * 弹出来源单据或供应商选择
	 */
	private void popSourceBillNoSelect(DataTable table) {
		// Sorting by IsFin groups rows by their finished flag before they are shown; the columns
		// shown depend on the sowing mode.
		table.sortByColumn("IsFin");
		if (!master.isSowByVendCust()) {
			new PopupSourceBillSortSelect(this, table, new String[]{"SourceBillNo", "VendCustName"}, new String[]{getString(R.string.m4_sbu_souce), getString(R.string.base_vend)}, false) {

				@Override
				public void onSelect(DataRow r) {
					setSourceBillNo(r);
				}

				@Override
				public void onRefresh() {

				}

				@Override
				public void onClear() {

				}
			}.show();

		} else {
			new PopupSourceBillSortSelect(this, table, new String[]{"VendCustName", "SowingStorerCode"}, new String[]{getString(R.string.base_vend), getString(R.string.m4_sbu_sowingStorer1)}, false) {

				@Override
				public void onSelect(DataRow r) {
					setSourceBillNo(r);
				}

				@Override
				public void onRefresh() {

				}

				@Override
				public void onClear() {
				}
			}.show();

		}

	}

	/**
	 * 选择来源单据或供应商单据后返回
	 */
	private void setSourceBillNo(final DataRow r) {
		// Nothing changes if no row matched, so the previous selection and list stay as they were.
		if (r == null) {
			return;
		}

		master.VendCustID = r.get("VendCustID");
		master.VendCustName = r.get("VendCustName");
		master.SowingStorerID = r.get("SowingStorerID");
		master.SowingStorerCode = r.get("SowingStorerCode");
		master.SourceBillNo = r.get("SourceBillNo");
		master.SourceBillTypeID = r.get("SourceBillTypeID");
		master.IsFin = r.get("IsFin");

		// SourceOrCust and TypeOrStorer become the filter pair for all later server calls: vendor
		// ID plus sowing basket, or source bill number plus its type.
		if (master.isSowByVendCust()) {
			vSourceBillNo.setText(master.VendCustName);
			SourceOrCust = master.VendCustID;
			TypeOrStorer = master.SowingStorerID;
		} else {
			vSourceBillNo.setText(master.SourceBillNo);
			SourceOrCust = master.SourceBillNo;
			TypeOrStorer = master.SourceBillTypeID;

		}

		// The old list is cleared before the permission check, so a refused check leaves no
		// baskets to scan.
		listMain = null;
		vListMain.setAdapter(null);

		// 先检查任务是否允许执行
		getTaskDetailCheck();
		vScanStorer.requestFocus();
	}

	private void getTaskDetailCheck() {

		// 检查失败弹出错误消息，如果检查通过会直接执行下面的查询
		new TaskCheckCallProject(this, app.user.PersonnelID, Comm.StockID, "2", master.BillNo, SourceOrCust, TypeOrStorer, "1", SourceBillParamType) {

			@Override
			public void onTaskOver(boolean success, boolean isMessageType, String message) {
				// A successful check with a message still needs the operator's OK before details
				// load; a failed check only shows the message.
				if (success) {
					if (isMessageType) {
						playStop();
						new HKDialog2(ScanPick2Activity.this, message) {

							@Override
							protected void onBtnOKClick() {
								getTaskDetail();
							}
						}.show();
					} else {
						getTaskDetail();
					}
				} else {
					showDialogWithStopSound(message);
				}
			}
		}.excute();
	}

	/**
	 * 查看波次单信息
	 */
	private void getTaskDetail() {
		// Clearing first means that an empty or failed result leaves an empty list rather than the
		// previous one.
		listMain = null;
		vListMain.setAdapter(null);

		new TaskGetScanTaskSearchData(this, getCompanyID(), master.BillNo, billModuleCode, SourceOrCust, TypeOrStorer, getPersonnelID(), "", getStockID()) {

			@Override
			public void onTaskSuccess(DataTable[] tables, boolean isNoData, String message, ArrayList<String> msgList) {
				// tables[0] holds baskets, tables[1] material lines and tables[2] per-basket
				// stock; baskets are only kept when material lines exist too.
				if (!DataTable.isNull(tables[0])) {
					listMain = new ArrayList<M3Storer>();
					for (DataRow r : tables[0].getRows()) {
						M3Storer j = new M3Storer();
						j.StorerCode = r.get("ExpStorerCode");
						j.StorerID = r.get("ExpStorerID");
						j.IsFin = r.get("IsFin");
						j.ParentStorerCode = r.get("ParentStorerCode");
						// The sort key comes from BarCode or ParentStorerCode, depending on the
						// global PickBySKU setting.
						if (Comm.PickBySKU == 1) {
							j.StorerCodeSort = r.get("BarCode");
						} else {
							j.StorerCodeSort = r.get("ParentStorerCode");
						}
						j.IsPick = false;
						listMain.add(j);
					}
					if (!DataTable.isNull(tables[1])) {
						listMat = new ArrayList<M3MatSize>();
						for (DataRow r : tables[1].getRows()) {
							M3MatSize m = new M3MatSize();
							m.CompanyID = r.get("CompanyID");
							m.BillNo = r.get("BillNo");
							m.Sequence = r.get("Sequence");
							m.SourceBillNo = r.get("SourceBillNo");
							m.SourceBillTypeID = r.get("SourceBillTypeID");

							m.ExpStorerCode = r.get("ExpStorerCode");
							m.ExpStorerID = r.get("ExpStorerID");
							m.SowingStorerID = r.get("SowingStorerID");

							m.VendCustID = r.get("VendCustID");
							m.VendCustAddress = r.get("VendCustAddress");
							m.MaterialID = r.get("MaterialID");
							m.MaterialCode = r.get("MaterialCode");
							m.MaterialShortName = r.get("MaterialShortName");
							m.UnitID = r.get("UnitID");
							m.SizeID = r.get("SizeID");
							m.SizeName = r.get("SizeName");
							m.Barcode = r.get("BarCode");
							m.QtyAll = Util.toInt(r.get("Qty"));                  // 波次单总数
							m.QtyDiff = Util.toInt(r.get("DifQty"));        // 需拣货的数量
							m.PickedQty = Util.toInt(r.get("PickQty"));
							listMat.add(m);
							System.out.println("*****StorerQty*****" + r.get("StorerQty"));
						}

						// When tables[2] is empty, listStorerQty stays empty.
						listStorerQty = new ArrayList<MatStorer>();
						if (!DataTable.isNull(tables[2])) {
							for (DataRow r : tables[2].getRows()) {
								MatStorer matStorer = new MatStorer();
								matStorer.Sequence = r.get("Sequence");
								matStorer.MaterialID = r.get("MaterialID");
								matStorer.SizeID = r.get("SizeID");
								matStorer.StorerID = r.get("StorerID");
								matStorer.StorerQty = Util.toInt(r.get("StorerQty"));
								listStorerQty.add(matStorer);
							}
						}

						// Each basket sums the lines whose ExpStorerID matches, ignoring case; for
						// example, lines with Qty/DifQty of 5/3 and 2/2 give QtyAll 7 and QtyDiff
						// 5.
						for (M3Storer j : listMain) {
							for (M3MatSize size : listMat) {
								if (j.StorerID.equalsIgnoreCase(size.ExpStorerID)) {
									j.QtyAll += size.QtyAll;
									j.QtyDiff += size.QtyDiff;
								}
							}
						}
					} else {
						// Without material lines nothing can be picked, so the basket list is
						// discarded and the view stays empty.
						listMain = null;
						adapterMain = null;
						toast(getString(R.string.base_noQueryData));
						return;
					}
					sortListStorer(listMain);
					adapterMain = new ScanPick2StorerAdapter(ScanPick2Activity.this, listMain);
					vListMain.setAdapter(adapterMain);
					// A new list invalidates any basket picked earlier, and every IsPick flag
					// starts false.
					storer = null;
					return;
				} else {
					toast(getString(R.string.base_noQueryData));
					return;
				}

			}
		}.execute();
	}

	/**
	 * Finishing needs a selected wave and no scanned baskets waiting to be submitted; a scanned
	 * count of 1 blocks it with a prompt to submit first.
	 */
	private void doFinish() {
		if (master == null) {
			toast(getString(R.string.m4_sp2_waveBillIsNull));
			return;
		}
		if (isNull(vBillNo)) {
			toast(getString(R.string.m4_sbu_waveBillIsNull));
			return;
		}
		int scanQty = refreshScanQty();
		if (scanQty > 0) {
			showDialogWithStopSound(getString(R.string.m4_sp2_ensurePick));
			return;
		}

		// The finish check may return a warning that needs confirmation before doFinishTask, or an
		// error that stops it.
		new TaskCheckFinishProject(this, app.user.PersonnelID, Comm.StockID, master.TaskType, master.BillNo, SourceOrCust, TypeOrStorer, SourceBillParamType) {

			@Override
			public void onTaskOver(boolean success, boolean isMessageType, String message) {
				if (success) {
					if (isMessageType) {
						new HKDialog2(ScanPick2Activity.this, message) {

							@Override
							protected void onBtnOKClick() {
								doFinishTask();
							}
						}.show();
						playStop();
					} else {
						doFinishTask();
					}
				} else {
					new HKDialog1(ScanPick2Activity.this, message).show();
				}
			}
		}.excute();
	}

	private void doFinishTask() {
		new TaskSetFinishedTask(this, getPersonnelID(), getStockID(), "2", master.BillNo, SourceOrCust, TypeOrStorer, SourceBillParamType) {

			@Override
			public void onTaskOver(boolean success, boolean isMessageType, String message) {
				// Only a successful finish clears the screen; on failure the server message is
				// shown and the data stays.
				if (success) {
					toast(getString(R.string.base_operatorSuccess));
					clearAll();
				} else {
					toast(message);
				}
			}
		}.excute();
	}

	// 刷新扫描数
	private int refreshScanQty() {
		// The count of IsPick baskets is both shown in the header and used as the "unsubmitted
		// work" test by doFinish and backSure.
		int count = 0;
		if (listMain != null) {
			for (M3Storer j : listMain) {
				if (j.IsPick) {
					count++;
				}
			}
		}
		vTitleQty.setText(count + "");
		return count;
	}

	public void sortListStorer(ArrayList<M3Storer> list) {
		Collections.sort(list, new Sort4M3Storer5());
	}

	/**
	 * Marks one basket as picked without any quantity check; scanStorer calls it after verifying
	 * quantities, and onScanEnter calls it directly for CheckType "1".
	 */
	void addStorer(String scanStorer) {
		if (listMain == null) {
			String msg = getString(R.string.m4_sp2_noPickStorer);
			showDialogWithErrorSound(msg);
			return;
		} else {
			// Selecting the whole text lets the next scan overwrite it.
			vScanStorer.setText(scanStorer);
			vScanStorer.setSelection(0, scanStorer.length());
			if (!isNull(scanStorer)) {
				storer = null;
				// The first basket whose code matches ignoring case decides the outcome; if it is
				// finished or already picked the scan is rejected, and later duplicates are not
				// looked at.
				for (M3Storer j : listMain) {
					if (!j.StorerCode.equalsIgnoreCase(scanStorer)) {
						continue;
					}
					if ("1".equals(j.IsFin)) {     // 已完成
						showDialogWithErrorSound(getString(R.string.m4_sp2_pickOver));
						return;
					}
					if (j.IsPick) {    // 已经拣货过
						showDialogWithErrorSound(getString(R.string.m4_sp2_pickOver1));
						return;
					}
					storer = j;
					break;
				}
				if (storer == null) {  // 找不到拣货筐 没有该筐号或不在此波次单上
					toast(getString(R.string.m4_sp2_errorStorer));
					playError();
					vScanStorer.requestFocus();
					return;
				}
				// Sorting runs before the move below, so the scanned basket still ends at index 0.
				sortListStorer(listMain);

				storer.IsPick = true;

				// Pick quantity is set to the full outstanding quantity; lines with QtyDiff 0 or
				// less keep their Qty and are left out of submit when it is not positive.
				for (M3MatSize size : listMat) {
					if (size.ExpStorerID.equalsIgnoreCase(storer.StorerID) && size.QtyDiff > 0) {
						size.Qty = size.QtyDiff;   //  拣货数 = 需拣货数
					}
				}
				listMain.remove(storer);   // 刚扫描的筐移到首行
				listMain.add(0, storer);
				adapterMain.notifyDataSetChanged();
				playBeep();
				refreshScanQty();
			} else {
				toast("Pleas Input Code!");
				return;
			}
		}
	}

	/**
	 * Shared by the on-screen and hardware back buttons; leaving with scanned baskets needs
	 * confirmation because unsubmitted picks are lost.
	 */
	void backSure() {
		int scanQty = refreshScanQty();
		if (scanQty > 0) {
			new HKDialog2(this, getString(R.string.m4_sp2_ensureOut)) {

				@Override
				protected void onBtnOKClick() {
					finish();
				}
			}.show();
		} else {
			finish();
		}
	}

	private void doSubmit() {
		int storerCount = 0;
		int storerCountAll = 0;

		if (listMain == null) {
			toast(getString(R.string.base_noScanBarcode));
			return;
		}

		// storerCount counts picked baskets, and storerCountAll counts picked plus unfinished
		// ones; with A picked, B open and C finished, this gives 1 and 2.
		for (M3Storer j : listMain) {
			if (j.IsPick) { //选择或扫描的周转筐
				storerCount++;
			} else if ("1".equals(j.IsFin)) {
				continue;
			}
			storerCountAll++;
		}
		if (storerCount <= 0) {
			toast(getString(R.string.base_noScanBarcode));
			return;
		}

		// Rebuilt on every submit, so only lines with a positive Qty from the current scans are
		// sent.
		jsonArray4Submit = new JSONArray();

		for (M3MatSize size : listMat) {                  // 需要服务器提交的内容
			if (size.Qty <= 0) {
				continue;
			}
			// Each row is a positional array of 24 values, in which Qty and ExpStorerID appear
			// twice; reordering puts values into different slots of the submitted row.
			JSONArray js = new JSONArray();
			js.put(getCompanyID());
			js.put(getStockID());
			js.put(getPersonnelID());
			js.put(getUserID());

			js.put(size.BillNo);
			js.put(size.Sequence);
			js.put(size.SourceBillNo);
			js.put(size.SourceBillTypeID);
			js.put(size.ExpStorerID);
			js.put(size.SowingStorerID);

			js.put(size.VendCustID);
			js.put(size.VendCustAddress);
			js.put(size.MaterialID);
			js.put(size.MaterialCode);
			js.put(size.MaterialShortName);
			js.put(size.UnitID);

			js.put(size.SizeID);
			js.put(size.SizeName);
			js.put(size.Barcode);
			js.put(size.Qty);
			js.put(size.ExpStorerCode);
			js.put(size.ExpStorerID);
			js.put(size.Qty);
			js.put("");
			jsonArray4Submit.put(js);
		}
		String msg = String.format(getString(R.string.m4_sp2_pickQty), storerCountAll, storerCount);
		new HKDialog2(this, getString(R.string.m4_sp2_ensurePick1), msg) {
			@Override
			protected void onBtnOKClick() {
				// The task is created on first OK and captures this call's jsonArray4Submit.
				if (taskSubmit == null) {
					taskSubmit = new TaskSubmitTableByLabel(ScanPick2Activity.this, "WMS_MaterialPickTask_0", jsonArray4Submit) {

						@Override
						public void onTaskOver(boolean success, String errorMessage) {
							// Both outcomes reload detail, which rebuilds listMain and listMat
							// from the server and drops all local IsPick and Qty values.
							if (success) {
								toast(getString(R.string.m4_sp2_submitSuccess));
								getTaskDetail();
							} else {
								showDialogWithStopSound(errorMessage);
								getTaskDetail();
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
	 * Returns the screen to its state before any bill was chosen; master becomes null, so the scan
	 * and finish paths report that no bill is loaded.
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
		vListMain.setAdapter(adapterMain);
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
				// The on-screen back button shows the same unsubmitted-pick confirmation as the
				// hardware back key.
				backSure();
				break;
			case R.id.m3_pick2_finish:
				doFinish();
				break;
			case R.id.m3_pick2_submit:
				doSubmit();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		// Redraws rows in case the list objects changed while the screen was paused.
		if(adapterMain!=null) {
			adapterMain.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back is consumed here so backSure can ask for confirmation instead of the activity
			// closing at once.
			case KeyEvent.KEYCODE_BACK:
				backSure();
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.draft_lock, menu);
		return true;
	}

	@Override
	protected void onScanEnter(int viewId, String barcode, int msg) {
		switch (viewId) {
			case R.id.m3_pick2_BarcodeInputA: {// 周转筐
				// Wave bills only keep CheckType 1 or 2, so "1" scans mark baskets directly and
				// the rest go through the quantity check; with no bill, listMain is also null and
				// addStorer reports that no baskets are loaded.
				if (master == null || "1".equals(master.CheckType)) {
					addStorer(barcode);
				} else {
					scanStorer(barcode);
				}
				break;
			}
			default:
				return;
		}
	}

	/**
	 * Same basket lookup as addStorer, but an unknown code gets an error dialog; a found basket
	 * then has its required and stocked quantities compared before it is marked.
	 */
	private void scanStorer(final String scanStorer) {

		storer = null;
		if (listMain == null) {
			String msg = getString(R.string.m4_sp2_noPickStorer);
			showDialogWithErrorSound(msg);
			return;
		} else {
			for (M3Storer j : listMain) {
				if (!j.StorerCode.equalsIgnoreCase(scanStorer)) {
					continue;
				}
				if ("1".equals(j.IsFin)) {
					showDialogWithErrorSound(getString(R.string.m4_sp2_pickOver));//添加的周转筐已拣货结束！
					return;
				}
				if (j.IsPick) {
					showDialogWithErrorSound(getString(R.string.m4_sp2_pickOver1));//在此波次单的此筐口已扫描！
					return;
				}
				storer = j;
				break;
			}

			if (storer == null) {
				showDialogWithErrorSound(getString(R.string.m4_sp2_errorStorer1));//添加的周转筐在此波次单无需求！
				return;
			}

			// sizeList and storerList gather the rows of the scanned basket, and InputQty and
			// StorerQty are their totals of outstanding and stocked quantity.
			final ArrayList<M3MatSize> sizeList = new ArrayList<M3MatSize>();  // 当前周转筐
			final ArrayList<MatStorer> storerList = new ArrayList<MatStorer>();
			int InputQty = 0;   //  需提货的数量
			int StorerQty = 0;

			for (M3MatSize size : listMat) {
				if (size.ExpStorerID.equalsIgnoreCase(storer.StorerID)) {
					sizeList.add(size);
					InputQty += size.QtyDiff;
				}
			}

			for (MatStorer matStorer : listStorerQty) {
				if (matStorer.StorerID.equalsIgnoreCase(storer.StorerID)) {
					storerList.add(matStorer);
					StorerQty += matStorer.StorerQty;
				}
			}

			System.out.println("****InrputQty****" + InputQty + ",*****StorerQty****" + StorerQty);

			// Matching quantities mark the basket immediately; otherwise the operator must type
			// the required total to confirm.
			if (checkInv(sizeList, storerList, InputQty, StorerQty)) {
				addStorer(scanStorer);
			} else {
				BaseActivity.playStop();
				// A final copy is needed because the dialog's inner class reads it.
				final int inputQty = InputQty;
				new HKDialogInputText(ScanPick2Activity.this,
						getString(R.string.m4_sp2_pickQty1) + InputQty + "/" + StorerQty + ")", null, InputQty + "", 1) {
					@Override
					protected void onBtnOKClick(String text) {
					}

					@Override
					protected void onBtnOKClick() {
						// The comparison is exact text against the number, so input such as "05"
						// for 5 is rejected.
						if (vEdit.getText().toString().equalsIgnoreCase(String.valueOf(inputQty))) {
							addStorer(scanStorer);
							this.dismiss();
						} else {
							vEdit.requestFocus();
							toast(getString(R.string.m4_sp2_errorQty));//输入数量不符，请核对！
							BaseActivity.playError();
						}
					}

				}.show();
			}
		}
	}

	/**
	 * 检查当前筐的需求数量与改筐下各个商品筐的数量是否一样，
	 *
	 * @param sizeList      循环商品明细
	 * @param storerList    循环提供商品的每个周转筐明细
	 * @param InputQty      提货需求数量
	 * @param StorerQty     总可提货数量
	 */
	private boolean checkInv(ArrayList<M3MatSize> sizeList,
	                         ArrayList<MatStorer> storerList, int InputQty, int StorerQty) {
		// The totals must match first; for example, 5 required against 4 stocked fails at once.
		if (InputQty != StorerQty) {
			return false;
		}

		// With no stock rows for the basket, the quantities cannot be confirmed, even when both
		// totals are 0.
		if (storerList.isEmpty()) {
			return false;
		}

		// Each line needs a stock row with the same material and size whose StorerQty equals
		// QtyDiff; with totals of 5 on both sides, rows of 4 and 1 against needs of 3 and 2 still
		// fail.
		for (int i = 0; i < sizeList.size(); i++) {
			M3MatSize m = sizeList.get(i);
			boolean flag = false;
			for (int j = 0; j < storerList.size(); j++) {
				MatStorer s = storerList.get(j);
				// Only the first matching stock row is compared, and any later row with the same
				// material and size is ignored.
				if (s.MaterialID.equalsIgnoreCase(m.MaterialID) && s.SizeID.equalsIgnoreCase(m.SizeID)) {
					flag = true;
					if (s.StorerQty != m.QtyDiff) {
						return false;
					}
					break;
				}
			}
			if (!flag) {
				return false;
			}
		}
		// This is also reached when sizeList is empty but stock rows exist and both totals are 0.
		return true;
	}

}
