/*
 * Runs a wave-picking screen in which the operator chooses a wave bill, chooses a source bill or
 * vendor/customer when the wave needs one, loads the containers and material lines to pick, scans
 * containers to mark them picked, submits the picked quantities and finally finishes the task.
 * Control flows from onCreate to iniMainData, then setBillNo; for PickType "0" it goes on through
 * source selection and getTaskDetailCheck before getTaskDetail, and otherwise setBillNo calls
 * getTaskDetail directly. Scans go through onScanEnter to addStorer, or through scanStorer, which
 * checks stock with checkInv first. The fields master, listMain, listMat, listStorerQty,
 * SourceOrCust and TypeOrStorer are shared state that every server call and scan reads.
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
import com.hk.alsalia.m3warehouse.TaskGetScanTaskSearchData2;
import com.hk.alsalia.m3warehouse.TaskListActivity;
import com.hk.alsalia.m3warehouse.TaskSetFinishedTask;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.M3Storer;
import com.hk.alsalia.pojo.MatStorer;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class ScanPick2ByDummyActivity extends BaseScan2Activity implements View.OnClickListener {
	/**
	 * Null until a wave is chosen and again after clearAll; onScanEnter and doFinish refuse to
	 * work while it is null.
	 */
	protected M3Bill master;
	/**
	 * One entry per container from ds[0] of the detail query; null means nothing is loaded, which
	 * blocks scanning and submitting.
	 */
	protected ArrayList<M3Storer> listMain;
	/**
	 * Material lines from ds[1]; in this file only addStorer assigns Qty, and doSubmit sends only
	 * lines whose Qty is positive.
	 */
	protected ArrayList<M3MatSize> listMat;
	/**
	 * Per-container stock rows from ds[2], compared against listMat lines in checkInv; rebuilt on
	 * every load that has ds[1].
	 */
	protected ArrayList<MatStorer> listStorerQty = new ArrayList<MatStorer>();

	/**
	 * Container matched by the latest scan; cleared at the start of each scan and after each
	 * detail load.
	 */
	protected M3Storer storer;

	ScanPick2StorerAdapter adapterMain;
	/**
	 * Non-null while a submission is running; its callback resets it to null, and the confirm
	 * handler builds a new one only when it is null.
	 */
	TaskSubmitTableByLabel taskSubmit;
	/**
	 * Wave bills kept after filtering to CheckType 1, 2 or 5, reused each time the wave popup
	 * opens.
	 */
	DataTable tableWithBillNo;

	TextView vBillNo, vTitleQty, vSourceBillNo, vSourceBillNoTitle;
	TableRow vSourceBillNoRow;
	EditText vScanStorer;
	ListView vListMain;
	Button btBack, btFinish, btSubmit;
	/**
	 * Module code passed to the source-bill and detail queries; setBillNo switches it to the _Cust
	 * variant when sowing by vendor/customer.
	 */
	private String billModuleCode = "WMS_MaterialPick";
	/**
	 * Passed as the last argument of the check, finish-check and finish calls; setBillNo sets it
	 * to "1" for vendor/customer sowing.
	 */
	String SourceBillParamType = "0";// 波次单，非按供应商，订货人分波
	/**
	 * Identifies the chosen source: source bill number and type ID, or vendor/customer ID and
	 * sowing container ID; both stay empty when PickType is not "0".
	 */
	String SourceOrCust = "", TypeOrStorer = "";;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_pick2);
		// Views must be bound before iniMainData, because its callback and setBillNo write to
		// them.
		findMainView();
		iniMainData();

		setTitle(getString(R.string.m4_sp2_pickHoleStorer));
		readyScan(vScanStorer);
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

	void iniMainData() {
		// Query parameters are company, the fixed module code, personnel and stock.
		String[] params = { Comm.CompanyID, "WMS_MaterialPick2", app.user.PersonnelID, Comm.StockID };
		new TaskGetTableByLabel(this, "WMS_GetProjectBill", params, false) {
			public void onTaskSuccessAndHaveData(final DataTable table) {
				// Walks backward so removing row i does not shift rows still to be visited; e.g.
				// CheckTypes 1, 3, 2 become 1, 2.
				for (int i = table.rows.size() - 1; i >= 0; i--) {
					String checkType = table.rows.get(i).get("CheckType");
					if (!"1".equalsIgnoreCase(checkType) && !"2".equalsIgnoreCase(checkType) && !"5".equalsIgnoreCase(checkType)) {
						table.rows.remove(i);
					}
				}
				tableWithBillNo = table;
				// When opened from the task list, the wave is chosen from the task's BillNo; a
				// BillNo not in the filtered table gives an error toast, and a blank one does
				// nothing.
				if (TaskListActivity.isGoFromList) {
					String billNo = TaskListActivity.currentTask.get("BillNo");
					if (isNull(billNo) == false) {
						DataRow r = tableWithBillNo.selectFrist("BillNo", billNo);
						if (r != null) {
							setBillNo(r);
						} else
							toast(getString(R.string.m4_sbu_ErrorOperation));
					}
				} else {
					showBillNoSelect();
				}
			}

			;
		}.execute();
	}

	/**
	 * Resets everything tied to the previous wave, picks the sowing mode, then either waits for
	 * source selection (PickType "0") or loads details at once.
	 */
	private void setBillNo(DataRow r) {
		master = new M3Bill();
		master.BillNo = r.get("BillNo");
		master.TaskType = r.get("ProjectType");
		master.SowingType = r.get("SowingType");// 0 按源单拆波，1按分货人拆波
		master.PickType = r.get("PickType");
		master.CheckType = r.get("CheckType");
		vBillNo.setText(master.BillNo);
		// The old source belongs to the previous wave, so its text is cleared.
		vSourceBillNo.setText("");
		if (master.isSowByVendCust()) {
			vSourceBillNoTitle.setText(getString(R.string.m4_sbu_ByVend));
			SourceBillParamType = "1";
			billModuleCode = "WMS_MaterialPick_Cust";
		} else {
			vSourceBillNoTitle.setText(getString(R.string.m4_sbu_BySouceBill));
			SourceBillParamType = "0";
			billModuleCode = "WMS_MaterialPick";
		}
		// Dropping the list makes a scan made before the reload hit the listMain null check
		// instead of old containers.
		listMain = null;
		adapterMain = null;
		vListMain.setAdapter(null);
		if (master.PickType.equals("0")) {
			vSourceBillNoRow.setVisibility(View.VISIBLE);
			vSourceBillNo.setVisibility(View.VISIBLE);
			vSourceBillNoTitle.setVisibility(View.VISIBLE);
			// The source popup opens here only when coming from the task list; otherwise the
			// operator taps the source field.
			if (TaskListActivity.isGoFromList)
				showSourceBillNoSelect();
		} else {
			// Non-zero PickType forces source-bill mode with empty source parameters, so
			// getTaskDetail queries the whole wave.
			master.SowingType = "0";
			SourceOrCust = "";
			TypeOrStorer = "";
			SourceBillParamType = "0";
			billModuleCode = "WMS_MaterialPick";
			vSourceBillNoRow.setVisibility(View.GONE);
			getTaskDetail();
		}
	}

	private void showBillNoSelect() {

		new PopupWaveBillSelect(this, tableWithBillNo) {
			@Override
			public void onSelect(DataRow entity) {
				setBillNo(entity);
			}
		}.show();
	}

	private void showSourceBillNoSelect() {// 选择源单并且检查
		// The source query needs the wave number from vBillNo.
		if (isNull(vBillNo)) {
			toast(getString(R.string.m4_sbu_getWaveFirst));
			return;
		}
		TaskGetTableByLabel task = new TaskGetTableByLabel(this, "WMS_GetSourceBillNo", new String[] { getCompanyID(), getStr(vBillNo), billModuleCode,
				getPersonnelID(), getStockID() }) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				// The flag is cleared here so later taps open the popup; the task's ExchangeObject
				// or SourceBillNo selects the row, and setSourceBillNo ignores a null row when
				// nothing matches.
				if (TaskListActivity.isGoFromList) {
					TaskListActivity.isGoFromList = false;
					if (master.isSowByVendCust()) {
						String vendCust = TaskListActivity.currentTask.get("ExchangeObject");
						if (isNull(vendCust) == false) {
							DataRow r = table.selectFrist("VendCustName", vendCust);
							setSourceBillNo(r);
						}
					} else {
						String souceBill = TaskListActivity.currentTask.get("SourceBillNo");
						if (isNull(souceBill) == false) {
							DataRow r = table.selectFrist("SourceBillNo", souceBill);
							setSourceBillNo(r);
						}
					}
				} else {
					popSourceBillNoSelect(table);
				}
			}
		};
		task.execute();
	}

	private void popSourceBillNoSelect(DataTable table) {// 弹出源单选择列表
		// 将"未完工"的源单放在前面
		table.sortByColumn("IsFin");
		// Popup columns depend on mode: source bill and vendor, or vendor and sowing container;
		// clear and refresh do nothing.
		if (master.isSowByVendCust() == false) {
			new PopupSourceBillSortSelect(this, table, new String[] { "SourceBillNo", "VendCustName" }, new String[] { getString(R.string.m4_sbu_souce),
					getString(R.string.base_vend) }, false) {

				@Override
				public void onSelect(DataRow entity) {
					setSourceBillNo(entity);
				}

				@Override
				public void onClear() {
				}

				@Override
				public void onRefresh() {
				}
			}.show();
		} else {
			new PopupSourceBillSortSelect(this, table, new String[] { "VendCustName", "SowingStorerCode" }, new String[] { getString(R.string.base_vend),
					getString(R.string.m4_sbu_sowingStorer1) }, false) {

				@Override
				public void onSelect(DataRow entity) {
					setSourceBillNo(entity);
				}

				@Override
				public void onClear() {
				}

				@Override
				public void onRefresh() {
				}
			}.show();
		}
	}

	/**
	 * Copies the chosen row into master, derives SourceOrCust and TypeOrStorer from the sowing
	 * mode, then checks the source before loading details.
	 */
	private void setSourceBillNo(DataRow r) {
		if (r == null)
			return;
		master.VendCustID = r.get("VendCustID");
		master.VendCustName = r.get("VendCustName");
		master.SowingStorerID = r.get("SowingStorerID");
		master.SowingStorerCode = r.get("SowingStorerCode");
		master.SourceBillNo = r.get("SourceBillNo");
		master.SourceBillTypeID = r.get("SourceBillTypeID");
		master.IsFin = r.get("IsFin");

		if (master.isSowByVendCust()) {
			vSourceBillNo.setText(master.VendCustName);
			SourceOrCust = master.VendCustID;
			TypeOrStorer = master.SowingStorerID;
		} else {
			vSourceBillNo.setText(master.SourceBillNo);
			SourceOrCust = master.SourceBillNo;
			TypeOrStorer = master.SourceBillTypeID;
		}
		listMain = null;
		vListMain.setAdapter(null);
		getTaskDetailCheck();
		vScanStorer.requestFocus();
	}

	/**
	 * On success without confirmation details load at once; a confirmation loads them only after
	 * OK; on failure the message is shown and the list stays empty.
	 */
	private void getTaskDetailCheck() {// 检查源单调用情况
		new TaskCheckCallProject(this, app.user.PersonnelID, Comm.StockID, "2", master.BillNo, SourceOrCust, TypeOrStorer, "1", SourceBillParamType) {
			@Override
			public void onTaskOver(boolean success, boolean needConfirm, final String msg) {
				if (success) {
					if (needConfirm) {
						playStop();
						new HKDialog2(ScanPick2ByDummyActivity.this, msg) {
							@Override
							protected void onBtnOKClick() {
								getTaskDetail();
							}
						}.show();
					} else {
						getTaskDetail();
					}
				} else {
					showDialogWithStopSound(msg);
				}
			}
		}.excute();
	}

	/**
	 * ds[0] gives containers, ds[1] material lines and ds[2] container stock; the list is cleared
	 * first so a failed or empty load leaves nothing to scan.
	 */
	private void getTaskDetail() {
		listMain = null;
		vListMain.setAdapter(null);
		TaskGetScanTaskSearchData2 task = new TaskGetScanTaskSearchData2(this, getCompanyID(), master.BillNo, billModuleCode, SourceOrCust, TypeOrStorer,
				getPersonnelID(), "", getStockID()) {
			@Override
			public void onTaskSuccess(DataTable[] ds, boolean success, String errorCode, ArrayList<String> temp) {
				if (DataTable.isNull(ds[0]) == false) {
					listMain = new ArrayList<M3Storer>();
					for (DataRow r : ds[0].getRows()) {
						M3Storer m = new M3Storer();
						m.StorerCode = r.get("ExpStorerCode");
						m.StorerID = r.get("ExpStorerID");
						m.IsFin = r.get("IsFin");
						m.ParentStorerCode = r.get("ParentStorerCode");
						if (Comm.PickBySKU == 1)// 按条形码拣货
							m.StorerCodeSort = r.get("BarCode");
						else// 按母托盘排序
							m.StorerCodeSort = r.get("ParentStorerCode");
						// Every load resets picked marks, so containers scanned but not submitted
						// are unmarked after a reload.
						m.IsPick = false;
						listMain.add(m);
					}
					if (DataTable.isNull(ds[1]) == false) {
						listMat = new ArrayList<M3MatSize>();
						for (DataRow r : ds[1].getRows()) {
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
							m.QtyAll = Util.toInt(r.get("Qty"));
							m.QtyDiff = Util.toInt(r.get("DifQty"));
							m.PickedQty = Util.toInt(r.get("PickQty"));

							listMat.add(m);
							System.out.println("*****StorerQty*****" + r.get("StorerQty"));
						}

						// When ds[2] is empty, listStorerQty stays empty.
						listStorerQty = new ArrayList<MatStorer>();
						if (DataTable.isNull(ds[2]) == false) {
							for (DataRow r : ds[2].getRows()) {
								MatStorer m = new MatStorer();
								m.Sequence = r.get("Sequence");
								m.MaterialID = r.get("MaterialID");
								m.SizeID = r.get("SizeID");
								m.StorerID = r.get("StorerID");
								m.StorerQty = Util.toInt(r.get("StorerQty"));
								listStorerQty.add(m);
							}
						}
						// Container totals add up their lines on top of the values M3Storer starts
						// with; e.g. lines with QtyAll 5 and 3 and QtyDiff 2 and 3 add 8 and 5.
						for (M3Storer m : listMain) {
							for (M3MatSize mat : listMat) {
								if (m.StorerID.equalsIgnoreCase(mat.ExpStorerID)) {
									m.QtyAll += mat.QtyAll;
									m.QtyDiff += mat.QtyDiff;
								}
							}
						}

						sortListStorer(listMain);
						adapterMain = new ScanPick2StorerAdapter(ScanPick2ByDummyActivity.this, listMain);
						vListMain.setAdapter(adapterMain);
						storer = null;
					} else {
						listMain = null;
						toast(getString(R.string.base_noQueryData));
					}
				} else {
					toast(getString(R.string.base_noQueryData));
				}
			}
		};
		task.execute();
	}

	private void doFinish() {
		if (master == null) {
			toast(getString(R.string.m4_sp2_waveBillIsNull));
			return;
		}
		if (isNull(vBillNo)) {
			toast(getString(R.string.m4_sbu_waveBillIsNull));
			return;
		}
		// refreshScanQty counts containers marked picked since the last load; any such count means
		// unsubmitted picks.
		int m = refreshScanQty();
		if (m > 0)// 还有已拣未提交的胶框时不能完工
		{
			showDialogWithStopSound(getString(R.string.m4_sp2_ensurePick));
			return;
		}
		// The server check may ask for confirmation; only then, or when none is needed, is the
		// task actually finished.
		new TaskCheckFinishProject(this, app.user.PersonnelID, Comm.StockID, master.TaskType, master.BillNo, SourceOrCust, TypeOrStorer, SourceBillParamType) {
			@Override
			public void onTaskOver(boolean success, boolean needConfirm, final String msg) {
				if (success) {
					if (needConfirm) {
						new HKDialog2(ScanPick2ByDummyActivity.this, msg) {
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
					new HKDialog1(ScanPick2ByDummyActivity.this, msg).show();
				}
			}
		}.excute();
	}

	private void doFinishTask() {
		new TaskSetFinishedTask(this, getPersonnelID(), getStockID(), "2", master.BillNo, SourceOrCust, TypeOrStorer, SourceBillParamType) {
			@Override
			public void onTaskOver(boolean success, boolean needConfirm, String msg) {
				if (success) {
					toast(getString(R.string.base_operatorSuccess));
					// A finished task clears the whole screen, so a new wave must be chosen.
					clearAll();
				} else {
					toast(msg);
				}
			}
		}.excute();
	}

	/**
	 * Counts entries with IsPick set and shows the count in vTitleQty; returns 0 when listMain is
	 * null.
	 */
	private int refreshScanQty() {
		int m = 0;
		if (listMain != null) {
			for (M3Storer s : listMain) {
				if (s.IsPick)
					m++;
			}
		}
		vTitleQty.setText(m + "");
		return m;
	}

	public void sortListStorer(ArrayList<M3Storer> listStorer) {
		Sort4M3Storer5 com = new Sort4M3Storer5();
		Collections.sort(listStorer, com);
	}

	/**
	 * Marks the scanned container picked, sets each of its lines' Qty to QtyDiff when QtyDiff is
	 * positive, and moves it to the top; codes match ignoring case and the first match wins.
	 */
	void addStorer(String code) {
		if (listMain == null) {
			showDialogWithErrorSound(getString(R.string.m4_sp2_noPickStorer));
			return;// 请选择波次单！
		}
		// The code is echoed and selected so the next scan replaces it.
		vScanStorer.setText(code);
		vScanStorer.setSelection(0, code.length());
		if (isNull(code)) {
			toast("Pleas Input Code!");
			return;
		}
		storer = null;
		for (M3Storer s : listMain) {
			if (s.StorerCode.equalsIgnoreCase(code)) {
				if ("1".equals(s.IsFin)) {
					showDialogWithErrorSound(getString(R.string.m4_sp2_pickOver));// 已结束！
					return;
				}
				if (s.IsPick) {
					showDialogWithErrorSound(getString(R.string.m4_sp2_pickOver1));// 已拣选
					return;
				}
				storer = s;

				break;
			}
		}

		if (storer == null) {
			toast(getString(R.string.m4_sp2_errorStorer));
			playError();
			vScanStorer.requestFocus();
			return;// 跟货框不属本单
		}
		// Sorting happens before the move, so the picked container ends first and the rest keep
		// sort order.
		sortListStorer(listMain);
		storer.IsPick = true;
		// Lines with QtyDiff of zero or less get no Qty here, so doSubmit leaves them out.
		for (M3MatSize m : listMat) {
			if (m.ExpStorerID.equalsIgnoreCase(storer.StorerID)) {
				if (m.QtyDiff > 0)
					m.Qty = m.QtyDiff;
			}
		}
		listMain.remove(storer);
		listMain.add(0, storer);
		adapterMain.notifyDataSetChanged();
		playBeep();
		refreshScanQty();
	}

	void backSure() {
		// Leaving with picked but unsubmitted containers asks for confirmation first.
		int m = refreshScanQty();
		if (m > 0) {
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

	private JSONArray jsonArray4Submit;

	private void doSubmit() {
		if (listMain == null) {
			showDialogWithErrorSound(getString(R.string.m4_sp2_noPickStorer));
			return;
		}

		// n counts picked containers; n1 adds unpicked unfinished ones; e.g. one picked, one
		// unfinished and one finished give n=1, n1=2.
		int n1 = 0, n = 0;
		for (M3Storer m : listMain) {
			if (m.IsPick) {
				n++;
				n1++;
			} else if ("1".equals(m.IsFin) == false) {
				n1++;
			}
		}
		if (n <= 0) {
			toast(getString(R.string.base_noScanBarcode));
			return;
		}

		jsonArray4Submit = new JSONArray();
		// Each row is positional with 24 values, in which ExpStorerID and Qty each appear twice.
		for (M3MatSize s : listMat) {
			if (s.Qty <= 0)
				continue;
			JSONArray jArrayS = new JSONArray();
			jArrayS.put(getCompanyID());
			jArrayS.put(getStockID());
			jArrayS.put(getPersonnelID());
			jArrayS.put(getUserID());
			jArrayS.put(s.BillNo);
			jArrayS.put(s.Sequence);
			jArrayS.put(s.SourceBillNo);
			jArrayS.put(s.SourceBillTypeID);
			jArrayS.put(s.ExpStorerID);
			jArrayS.put(s.SowingStorerID);
			jArrayS.put(s.VendCustID);
			jArrayS.put(s.VendCustAddress);
			jArrayS.put(s.MaterialID);
			jArrayS.put(s.MaterialCode);
			jArrayS.put(s.MaterialShortName);
			jArrayS.put(s.UnitID);
			jArrayS.put(s.SizeID);
			jArrayS.put(s.SizeName);
			jArrayS.put(s.Barcode);
			jArrayS.put(s.Qty);
			jArrayS.put(s.ExpStorerCode);
			jArrayS.put(s.ExpStorerID);
			jArrayS.put(s.Qty);
			jArrayS.put("");
			jsonArray4Submit.put(jArrayS);
		}
		String msg = String.format("待拣胶框数量: %1$s ,实拣胶框数量: %2$s ", n1, n);
		new HKDialog2(this, getString(R.string.m4_sp2_ensurePick1), msg) {
			@Override
			protected void onBtnOKClick() {
				// Success and failure both reload details, which rebuilds listMat and resets all
				// picked marks.
				if (taskSubmit == null) {
					taskSubmit = new TaskSubmitTableByLabel(ScanPick2ByDummyActivity.this, "WMS_MaterialPickTask2", jsonArray4Submit) {
						@Override
						public void onTaskOver(boolean success, String msg) {
							if (success) {
								toast(getString(R.string.m4_sp2_submitSuccess));
								getTaskDetail();// 提交成功，重新获取数据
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
		}.show();

	}

	/**
	 * Called after a successful finish; master is still set then, so its SourceBillNo is cleared
	 * before the reference is dropped.
	 */
	private void clearAll() {// 清除所有
		vBillNo.setText("");
		vScanStorer.setText("");
		vSourceBillNo.setText("");
		master.SourceBillNo = "";
		master = null;
		storer = null;

		if (listMat != null)
			listMat.clear();
		if (listMain != null)
			listMain.clear();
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
		// Redraws the list with its current marks when the screen returns to the foreground.
		if (adapterMain != null) {
			adapterMain.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key goes through the same unsubmitted-pick confirmation as the back button.
		case KeyEvent.KEYCODE_BACK:
			backSure();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.draft_lock, menu);
		return true;
	}

	@Override
	protected void onScanEnter(int viewId, String code, int rule) {
		// Only the barcode field is handled; CheckType "1" marks containers directly, any other
		// type goes through the stock check in scanStorer.
		switch (viewId) {
		case R.id.m3_pick2_BarcodeInputA:
			if (master == null) {
				toast("波次号不能为空！");
				return;
			}
			if ("1".equals(master.CheckType)) {
				addStorer(code);
			} else {
				scanStorer(code);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Finds the container like addStorer, then sums its lines' QtyDiff into inputQty and its stock
	 * rows' StorerQty into storerQty; e.g. QtyDiff 4 and 2 give inputQty 6.
	 */
	private void scanStorer(final String code) {
		storer = null;
		if (listMain == null) {
			showDialogWithErrorSound(getString(R.string.m4_sp2_noPickStorer));
			return;// 请选择波次单！
		}

		for (M3Storer s : listMain) {
			if (s.StorerCode.equalsIgnoreCase(code)) {
				if ("1".equals(s.IsFin)) {
					showDialogWithErrorSound(getString(R.string.m4_sp2_pickOver));// 已结束！
					return;
				}
				if (s.IsPick) {
					showDialogWithErrorSound(getString(R.string.m4_sp2_pickOver1));// 已拣选
					return;
				}
				storer = s;
				break;
			}
		}

		if (storer == null) {
			showDialogWithErrorSound(getString(R.string.m4_sp2_errorStorer1));
			return;// 跟货框不属本单
		}

		ArrayList<M3MatSize> math = new ArrayList<>();
		ArrayList<MatStorer> stor = new ArrayList<>();

		int inputQty = 0;
		int storerQty = 0;
		for (M3MatSize m : listMat) {
			if (m.ExpStorerID.equalsIgnoreCase(storer.StorerID)) {
				math.add(m);
				inputQty += m.QtyDiff;
			}
		}
		for (MatStorer mat : listStorerQty) {
			if (mat.StorerID.equalsIgnoreCase(storer.StorerID)) {
				stor.add(mat);
				storerQty += mat.StorerQty;
			}
		}
		System.out.println("****InrputQty****" + inputQty + ",*****StorerQty****" + storerQty);
		// When the check fails, the operator must type the expected quantity to go on, so a
		// mismatch cannot pass with a bare scan.
		if (checkInv(math, stor, inputQty, storerQty) == false) {
			playStop();
			final int expectedQty = inputQty;
			new HKDialogInputText(this, getString(R.string.m4_sp2_pickQty1) + inputQty + "/" + storerQty + ")", null, inputQty + "", 1) {
				@Override
				protected void onBtnOKClick() {
					// The entry must equal inputQty exactly as text, so "06" is rejected where 6
					// is expected.
					if (vEdit.getText().toString().equalsIgnoreCase(String.valueOf(expectedQty))) {
						// addStorer repeats the lookup, then marks the container and sets its line
						// quantities.
						addStorer(code);
						dismiss();
					} else {
						vEdit.requestFocus();
						toast(getString(R.string.m4_sp2_errorQty));
						playError();
					}
				}

				@Override
				protected void onBtnOKClick(String label) {

				}
			}.show();
		} else
			addStorer(code);
	}

	/**
	 * Returns true only if the totals match, stock rows exist, and each line's first stock row
	 * with the same material and size has the same quantity; e.g. a line with QtyDiff 3 against a
	 * stock row of 2 fails at once, and a line with no such row fails too.
	 */
	private boolean checkInv(ArrayList<M3MatSize> math, ArrayList<MatStorer> stor, int inputQty, int storerQty) {
		if (inputQty != storerQty)
			return false;
		if (stor.isEmpty())
			return false;
		for (int i = 0; i < math.size(); i++) {// Loop M3MatSize List
			M3MatSize m = math.get(i);

			boolean isFind = false;
			for (int a = 0; a < stor.size(); a++) {
				MatStorer mat = stor.get(a);
				if (mat.MaterialID.equalsIgnoreCase(m.MaterialID) && mat.SizeID.equalsIgnoreCase(m.SizeID)) {
					if (mat.StorerQty == m.QtyDiff) {// 有一个匹配的托盘数量条件
						isFind = true;
						break;
					} else {
						return false;
					}
				}
			}
			if (!isFind)
				return false;
		}
		return true;
	}
}
