/*
 * Runs a two-page barcode picking screen. The first page picks a wave bill and, when its PickType
 * is "0", a source bill or trading unit, then loads the material lines to pick. The second page
 * picks one material code by storage location and barcode. The steps run in order iniMainData,
 * setBillNo, showSourceBillNoSelect, setSourceBillNo, getTaskDetailCheck, getTaskDetail, mostly
 * from task callbacks or popup selections. listScan holds the same M3MatSize objects as listMat,
 * so Qty written by addMat shows on both pages. doSubmit sends every scanned line whose Qty is
 * above zero, then reloads the detail.
 */
package com.hk.alsalia.m3warehouse;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommViewHolder;
import com.hk.alsalia.adapter.CommonAdapter;
import com.hk.alsalia.adapter.HKPagerAdapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.CustomViewPager;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKToastLarge;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanPickStorerAdapter;
import com.hk.alsalia.m3sort.Sort4M3MatSizeWithExpStorerCode;
import com.hk.alsalia.m3sort.Sort4M3MatWithQty;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.M3Storer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;

/**
 * Serves as the click listener for the wave and source fields and as the long-click listener for
 * both lists, telling the sources apart by view id.
 */
public class ScanPick4SKUActivity extends BaseScan2Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Swiping is turned off except while a material is selected, so the scan page is reached only
	 * through iniScanData.
	 */
	CustomViewPager vPager;
	View vPageMain;
	TextView vBillNo, vSourceBillNo;
	TextView vSourceBillNoTitle;
	ListView vListMain;
	CommonAdapter mAdapter;
	/**
	 * Holds the wave rows from WMS_GetProjectBill, so showBillNoSelect can reopen the popup
	 * without querying again.
	 */
	DataTable tableWithBillNo;
	ScanPickStorerAdapter adapterMain;
	// --------------------------------------------------
	View vPageScan;
	TextView vTitleMatCode, vMatQty;
	EditText vBarcode, vStorerCode;
	ListView vListScan;
	CommonAdapter adapterScan;
	// --------------------------------------------------
	M3Bill master;
	/**
	 * Holds every detail line of the current wave. After setMatAdapter sorts it, its positions
	 * match the main list rows, and onItemLongClick relies on that to fetch the chosen line by
	 * position.
	 */
	ArrayList<M3MatSize> listMat;
	ArrayList<M3Storer> listMain;
	/**
	 * Holds the listMat objects whose MaterialCode matches the selected line, not copies of them,
	 * so Qty changes here also change the main page.
	 */
	protected ArrayList<M3MatSize> listScan;
	/**
	 * Keeps the line chosen on the main page, so cancleScanStorer can rebuild listScan for the
	 * same material code.
	 */
	M3MatSize matSize;
	String SourceBillParamType = "0";// 0按来源单号,1按往来单位
	String billModuleCode = "";// 按来源单号:WMS_MaterialPick;按往来单位(客户):WMS_MaterialPick_Cust
	String SourceOrCust = "";// SourceBillNo/VendCustID
	String TypeOrStorer = "";// SourceBillTypeID/SowingStorerID
	/**
	 * Sorts listMat before it is shown; getStorerByMatInfoTask builds its own comparator instead.
	 */
	Sort4M3MatWithQty sort;
	String label = "WMS_MaterialPickTask";// 默认按来源单
	/**
	 * Points to the running submit task and is set back to null in its callback.
	 */
	TaskSubmitTableByLabel taskSubmit = null;
	JSONArray jsonArray4Submit = null;
	// --------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_pager);
		vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);
		// ini must run before readyScan, because iniScan assigns vStorerCode and vBarcode, and
		// readyScan would otherwise receive nulls.
		ini();

		setTitle("按条码拣货");
		// Registers the storage-location and barcode fields; onScanEnter handles scans from
		// exactly these two field ids.
		readyScan(new EditText[] { vStorerCode, vBarcode });

		vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// When the scan page appears with the location already locked, focus moves to the
				// barcode field, so the next scan counts as a pick.
				if (1 == position && !vStorerCode.isEnabled()) {
					vBarcode.requestFocus();
				}
			}
		});
	}

	void ini() {
		LayoutInflater lf = getLayoutInflater();
		lf = LayoutInflater.from(this);

		vPageMain = lf.inflate(R.layout.m3_skupick_main, null);
		vPageScan = lf.inflate(R.layout.m3_skupick_scan, null);

		HKPagerAdapter pagerAdapter = new HKPagerAdapter(new View[] { vPageMain,
				vPageScan });

		vPager.setAdapter(pagerAdapter);
		// Paging stays locked until iniScanData unlocks it.
		vPager.setScrollable(false);

		iniMain();
		// iniMain starts the wave query, so the views from iniMain and iniScan are assigned before
		// any callback uses them.
		iniScan();
	}

	// --------------------------------------------------Main
	public void iniMain() {
		vBillNo = (TextView) vPageMain.findViewById(R.id.m3_skupick_main_BillNo);
		vSourceBillNo = (TextView) vPageMain
				.findViewById(R.id.m3_skupick_main_SourceBillNo);
		vSourceBillNoTitle = (TextView) vPageMain
				.findViewById(R.id.m3_skupick_main_SourceBillNo_title);
		vListMain = (ListView) vPageMain.findViewById(R.id.m3_skupick_main_list);
		sort = new Sort4M3MatWithQty();

		vBillNo.setOnClickListener(this);
		vSourceBillNo.setOnClickListener(this);

		vListMain.setOnItemLongClickListener(this);
		iniMainData();
	}

	void iniMainData() {
		// Fetches the waves of the pick module for this company, user and stock. Its success
		// callback either selects a wave itself or opens the wave popup.
		TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(this,
				"WMS_GetProjectBill", new String[] { Comm.CompanyID,
						"WMS_MaterialPick", app.user.PersonnelID, Comm.StockID },
				false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				tableWithBillNo = table;
				// When opened from the task list, the task's BillNo is looked up among the fetched
				// waves instead of asking the user. A BillNo missing from the table gives a toast
				// and leaves no wave selected.
				if (TaskListActivity.isGoFromList) {
					// 从任务列表传值
					String billNo = TaskListActivity.currentTask.get("BillNo");
					if (!isNull(billNo)) {
						DataRow dr = tableWithBillNo.selectFrist("BillNo", billNo);
						if (dr == null) {
							toast("当前波次不能做此操作！");
						} else {
							setBillNo(dr);
						}
					}
				} else {
					// 不是从任务列表进入,手动选择波次
					showBillNoSelect();
				}
			}
		};
		task4BillNo.execute();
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
	 * 选择到波次号后设置到主表,且设置相关变量
	 * 
	 * @param dr
	 */
	private void setBillNo(DataRow dr) {
		// Locks paging again, because a new wave replaces the lines that any open scan page was
		// built from.
		vPager.setScrollable(false);
		master = new M3Bill();
		master.BillNo = dr.get("BillNo");
		master.TaskType = dr.get("ProjectType");
		master.SowingType = dr.get("SowingType");
		master.PickType = dr.get("PickType");
		vBillNo.setText(master.BillNo);

		vSourceBillNo.setText("");

		// Sowing by trading unit switches the caption and the module code to the customer variant.
		// Both later queries and doSubmit depend on this choice.
		if (master.isSowByVendCust()) {
			vSourceBillNoTitle.setText("按往来单位");
			SourceBillParamType = "1";
			billModuleCode = "WMS_MaterialPick_Cust";
		} else {
			vSourceBillNoTitle.setText("按来源单");
			SourceBillParamType = "0";
			billModuleCode = "WMS_MaterialPick";
		}

		// Clears the previous wave's storage list and the main list adapter. The main list is
		// empty until getTaskDetail fills it again.
		listMain = null;
		adapterMain = null;
		vListMain.setAdapter(null);
		// PickType为0时需要选择来源单
		if (master.PickType.equals("0")) {
			vSourceBillNo.setVisibility(View.VISIBLE);
			vSourceBillNoTitle.setVisibility(View.VISIBLE);
			if (TaskListActivity.isGoFromList) {
				showSourceBillNoSelect();
			}
		} else {
			// Other pick types skip the source selection. SowingType and the parameters are reset
			// to the source-bill values, and the detail loads at once.
			master.SowingType = "0";
			SourceBillParamType = "0";
			billModuleCode = "WMS_MaterialPick";

			vSourceBillNo.setVisibility(View.GONE);
			vSourceBillNoTitle.setVisibility(View.GONE);
			getTaskDetail();
		}

	}

	private void showSourceBillNoSelect() {
		// The source query needs the wave number shown in vBillNo, so nothing is queried until a
		// wave has been chosen.
		if (isNull(vBillNo)) {
			toast("需要先获取波次号.");
		} else {

			TaskGetTableByLabel task = new TaskGetTableByLabel(this,
					"WMS_GetSourceBillNo", new String[] { getCompanyID(),
							getStr(vBillNo), billModuleCode, getPersonnelID(),
							getStockID() }) {
				@Override
				public void onTaskSuccessAndHaveData(DataTable table) {
					// 从任务列表跳转过来时清除跳转标识,并自动选择任务对应的来源单/往来单位
					if (TaskListActivity.isGoFromList) {
						// Clearing the flag here makes every later tap on the source field open
						// the popup instead of auto-selecting.
						TaskListActivity.isGoFromList = false;
						// 如果按往来单位则需要获取表中对应的单位(表中这一列的列名是"VendCustName")
						if (master.isSowByVendCust()) {
							// 从任务列表传值
							String ExchangeObject = TaskListActivity.currentTask
									.get("ExchangeObject");
							if (!isNull(ExchangeObject)) {
								// The task supplies a trading-unit name, so the row is matched on
								// VendCustName. When no row matches, setSourceBillNo receives null
								// and does nothing.
								DataRow dr = table.selectFrist("VendCustName",
										ExchangeObject);
								setSourceBillNo(dr);
							}
						} else {
							String SourceBillNo = TaskListActivity.currentTask
									.get("SourceBillNo");
							if (!isNull(SourceBillNo)) {
								DataRow dr = table.selectFrist("SourceBillNo",
										SourceBillNo);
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

	/**
	 * 查询到来源单号后的选择界面
	 * 
	 * @param table
	 */
	private void popSourceBillNoSelect(DataTable table) {
		// Sorts the rows on IsFin before the popup shows them.
		table.sortByColumn("IsFin");
		if (!master.isSowByVendCust()) {
			// 按来源单
			PopupSourceBillSortSelect select = new PopupSourceBillSortSelect(
					this, table, new String[] { "SourceBillNo" },
					new String[] { "来源单" }, false) {
				@Override
				public void onSelect(DataRow dr) {
					setSourceBillNo(dr);

				}

				@Override
				public void onRefresh() {

				}

				@Override
				public void onClear() {

				}
			};
			select.show();
		} else {
			// 按往来单位
			PopupSourceBillSortSelect select = new PopupSourceBillSortSelect(
					this, table, new String[] { "VendCustName" },
					new String[] { "往来单位" }, false) {
				@Override
				public void onSelect(DataRow dr) {
					setSourceBillNo(dr);

				}

				@Override
				public void onRefresh() {

				}

				@Override
				public void onClear() {

				}
			};
			select.show();
		}
	}

	/**
	 * 选择来源单/往来单位后的操作
	 * 
	 * @param dr
	 */
	private void setSourceBillNo(DataRow dr) {
		// A null row, for example from an unmatched task-list value, is ignored, and the previous
		// selection stays in place.
		if (dr != null) {
			master.VendCustID = dr.get("VendCustID");
			master.VendCustName = dr.get("VendCustName");
			master.SowingStorerID = dr.get("SowingStorerID");
			master.SowingStorerCode = dr.get("SowingStorerCode");
			master.SourceBillNo = dr.get("SourceBillNo");
			master.SourceBillTypeID = dr.get("SourceBillTypeID");
			master.IsFin = dr.get("IsFin");

			// SourceOrCust and TypeOrStorer carry the key pair used by the check, detail, finish
			// and submit calls. For a trading unit this is VendCustID with SowingStorerID; for a
			// source bill it is SourceBillNo with SourceBillTypeID.
			if (master.isSowByVendCust()) {
				vSourceBillNo.setText(master.VendCustName);
				SourceOrCust = master.VendCustID;
				TypeOrStorer = master.SowingStorerID;
			} else {
				vSourceBillNo.setText(master.SourceBillNo);
				SourceOrCust = master.SourceBillNo;
				TypeOrStorer = master.SourceBillTypeID;
			}
			getTaskDetailCheck();
		}
	}

	private void getTaskDetailCheck() {
		// Asks the server whether this wave and source can be picked now. If isOk is true, the
		// detail loads, after a confirmation when isAsk is true. Otherwise the message is shown
		// and loading stops.
		TaskCheckCallProject taskCheck = new TaskCheckCallProject(this,
				app.user.PersonnelID, Comm.StockID, "2", master.BillNo,
				SourceOrCust, TypeOrStorer, "1", SourceBillParamType) {

			@Override
			public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
				if (isOk) {
					if (isAsk) {
						playStop();
						HKDialog2 dialog = new HKDialog2(
								ScanPick4SKUActivity.this, msg) {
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

	private void getTaskDetail() {
		listMain = null;
		vListMain.setAdapter(null);

		// Result table 0 lists the storage locations and table 1 lists the material lines. The
		// main list is shown only when both tables are present.
		TaskGetScanTaskSearchData task = new TaskGetScanTaskSearchData(
				ScanPick4SKUActivity.this,
				getCompanyID(),
				master.BillNo,
				billModuleCode,
				SourceOrCust,
				TypeOrStorer,
				getPersonnelID(), "",
				getStockID()) {

			@Override
			public void onTaskSuccess(DataTable[] ds, boolean isAsk, String msg,
					ArrayList<String> msgList) {
				if (!DataTable.isNull(ds[0])) {
					listMain = new ArrayList<M3Storer>();
					for (DataRow dr : ds[0].getRows()) {
						M3Storer storer = new M3Storer();
						storer.StorerID = dr.get("ExpStorerID");
						storer.StorerCode = dr.get("ExpStorerCode");
						storer.ParentStorerCode = dr.get("ParentStorerCode");
						// StorerCodeSort uses the parent location code when there is one,
						// otherwise the location's own code. For example, a location with parent
						// code P1 sorts as P1.
						if (isNull(storer.ParentStorerCode)) {
							storer.StorerCodeSort = storer.StorerCode;
						} else {
							storer.StorerCodeSort = storer.ParentStorerCode;
						}
						storer.IsFin = dr.get("IsFin");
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
						}

						// 往明细中添加对应的上游储位
						for (M3MatSize mat : listMat) {
							for (M3Storer st : listMain) {
								if (mat.ExpStorerID.equalsIgnoreCase(st.StorerID)) {
									mat.ParentStorerCode = st.ParentStorerCode;
								}
							}
						}
						setMatAdapter();
					} else {
						toast("没有查询到数据!");
					}
				} else {
					toast("没有查询到数据!");
				}
			}
		};
		task.execute();
	}

	public void setMatAdapter() {
		if (listMat != null) {
			// Sorts listMat itself, so list positions and onItemLongClick positions stay the same
			// until the next sort.
			Collections.sort(listMat, sort);
			mAdapter = new CommonAdapter<M3MatSize>(this, listMat,
					R.layout.m3_i_scan21) {
				@Override
				public void convert(CommViewHolder holder, M3MatSize item) {
					holder.setText(R.id.m3_i_scan21_code, item.getListShowString());
					String storerMsg;
					if (isNull(item.ParentStorerCode)) {
						storerMsg = item.ExpStorerCode;
					} else {
						storerMsg = item.ExpStorerCode + "\r\n(" + item.ParentStorerCode
								+ ")";
					}
					
					// Shows the done amount as QtyAll minus QtyDiff over QtyAll; for example
					// QtyAll 10 and QtyDiff 4 show "6/10". The location follows on a new line,
					// with the parent code in brackets.
					holder.setText(R.id.m3_i_scan21_qty, (item.QtyAll - item.QtyDiff)
									+ "/" + item.QtyAll + "\r\n" + storerMsg);
					// A line turns red once its scanned Qty reaches QtyDiff. For example, Qty 4
					// with QtyDiff 4 is red, while Qty 3 with QtyDiff 4 stays transparent.
					if (item.Qty == item.QtyDiff) {
						holder.setBackGroundColor(Color.RED);
					} else {
						holder.setBackGroundColor(Color.TRANSPARENT);
					}
				}
			};
			vListMain.setAdapter(mAdapter);
		}
	}

	private void doFinish() {
		// Finishing needs a wave number on screen and a built master.
		if (isNull(vBillNo)) {
			playErrorSoundWithToast("波次号不能为空!");
		} else if (master == null) {
			playErrorSoundWithToast("波次号和来源单(往来单位)不能为空!");
		} else {
			// Asks the server whether the wave and source can be closed. If isAsk is true, the
			// user must confirm before doFinishTask runs; a failure is shown in a plain dialog.
			TaskCheckFinishProject taskCheck = new TaskCheckFinishProject(this,
					app.user.PersonnelID, Comm.StockID, master.TaskType,
					master.BillNo, SourceOrCust, TypeOrStorer, SourceBillParamType) {

				@Override
				public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
					if (isOk) {
						if (isAsk) {
							HKDialog2 dialog = new HKDialog2(
									ScanPick4SKUActivity.this, msg) {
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
						HKDialog1 dialog = new HKDialog1(
								ScanPick4SKUActivity.this, msg);
						dialog.show();
					}
				}
			};
			taskCheck.excute();
		}
	}

	private void doFinishTask() {
		TaskSetFinishedTask task = new TaskSetFinishedTask(this,
				getPersonnelID(), getStockID(), "2", master.BillNo,
				SourceOrCust, TypeOrStorer, SourceBillParamType) {

			@Override
			public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
				if (isOk) {
					toast("操作成功!");
					// On success only the source selection and the main list are cleared. The wave
					// in master stays, so another source can be chosen at once.
					clearSourceBillNo();
				} else {
					toast(msg);
				}
			}
		};
		task.excute();
	}

	private void clearSourceBillNo() {
		SourceOrCust = "";
		TypeOrStorer = "";
		vSourceBillNo.setText("");
		listMain = null;
		adapterMain = null;
		vListMain.setAdapter(null);
	}

	// --------------------------------------------------Scan
	void iniScan() {
		vTitleMatCode = (TextView) vPageScan
				.findViewById(R.id.m3_skupick_scan_Mat_MatCode);
		vMatQty = (TextView) vPageScan.findViewById(R.id.m3_skupick_scan_Mat_Qty);
		vBarcode = (EditText) vPageScan.findViewById(R.id.m3_skupick_scan_barcode);
		vStorerCode = (EditText) vPageScan
				.findViewById(R.id.m3_skupick_scan_storercode);
		vListScan = (ListView) vPageScan.findViewById(R.id.m3_skupick_scan_list);

		// The scan list's long click lets the user type an amount for one line, handled in
		// onItemLongClick.
		vListScan.setOnItemLongClickListener(this);
	}

	void iniScanData(M3MatSize obj) {
		if (obj == null) {
			toast("扫描的货品不能为空!");
		} else {
			// Empties the previous scan list before a new material is loaded. Clearing the list
			// does not reset the Qty on the shared line objects.
			if (!isNull(listScan)) {
				listScan.clear();
				refreshTitleQty();
			}
			playBeep();
			this.matSize = obj;
			// Unlocks paging and moves to the scan page. The location field is emptied and
			// focused, because a location has to be scanned before any barcode counts.
			vPager.setScrollable(true);
			vPager.setCurrentItem(1);
			vTitleMatCode.setText("货号:" + obj.MaterialCode);
			vStorerCode.setText("");
			vBarcode.setText("");
			vStorerCode.setEnabled(true);
			vStorerCode.requestFocus();
			getStorerByMatInfoTask(obj);
		}
	}

	private void refreshTitleQty() {
		if (adapterScan != null) {
			adapterScan.notifyDataSetChanged();
		}
		int Qty = 0;
		// Adds the scanned Qty over listScan to give the total shown on the scan page. submit,
		// backSure and cancleScanStorer later parse this total back from the text.
		for (M3MatSize obj : listScan) {
			Qty += obj.Qty;
		}
		vMatQty.setText(Qty + "");
	}

	// 每次扫描货号后需要获取选定货号对应儲位
	public void getStorerByMatInfoTask(M3MatSize obj) {
		if (obj == null) {
			playErrorSoundWithToast("扫描的货号不能为空!");
		} else {
			// Gathers every line of the same material code, which can span several locations and
			// sizes, from listMat, case-insensitively.
			listScan = new ArrayList<M3MatSize>();
			for (M3MatSize tmpobj : listMat) {
				if (tmpobj.MaterialCode.equalsIgnoreCase(obj.MaterialCode)) {
					listScan.add(tmpobj);
				}
			}
			Sort4M3MatSizeWithExpStorerCode sort1 = new Sort4M3MatSizeWithExpStorerCode();
			Collections.sort(listScan, sort1);
			// Collections.sort is stable. Lines that the second comparator ranks equal therefore
			// stay in the location-code order set by the first sort.
			Sort4M3MatWithQty sort = new Sort4M3MatWithQty();
			Collections.sort(listScan, sort);
			adapterScan = new CommonAdapter<M3MatSize>(ScanPick4SKUActivity.this,
					listScan, R.layout.m3_i_scan21) {
				@Override
				public void convert(CommViewHolder holder, M3MatSize item) {
					holder.setText(R.id.m3_i_scan21_code, item.getListShowString());
					String storerMsg;
					if (isNull(item.ParentStorerCode)) {
						storerMsg = item.ExpStorerCode;
					} else {
						storerMsg = item.ExpStorerCode + "\r\n("
								+ item.ParentStorerCode + ")";
					}
					// Shows scanned Qty over QtyDiff for each line; for example, 2 of 5 still owed
					// shows "2/5".
					holder.setText(R.id.m3_i_scan21_qty, item.Qty + "/" + item.QtyDiff
									+ "\r\n" + storerMsg);
					if (item.Qty == item.QtyDiff) {
						holder.setBackGroundColor(Color.RED);
					} else {
						holder.setBackGroundColor(Color.TRANSPARENT);
					}
				}
			};
			vListScan.setAdapter(adapterScan);
		}
	}

	public void getScanStorer(String ExpStorerCode) {
		boolean isExsit = false;
		// A location is accepted only when some line of the current material takes from it. A
		// match disables the location field, which is the lock that addMat and submit check for.
		for (M3MatSize obj : listScan) {
			if (ExpStorerCode.equalsIgnoreCase(obj.ExpStorerCode)) {
				isExsit = true;
				break;
			}
		}
		if (isExsit) {
			playBeep();
			vStorerCode.setEnabled(false);
			vBarcode.requestFocus();
		} else {
			playErrorSoundWithToast("扫描储位不在当前波次,请检查后重新扫描!");
		}
	}

	public void addMat(String data, int Qty) {
		// Both a barcode and a loaded scan list are required; otherwise the call returns without a
		// sound.
		if (!isNull(data) && !isNull(listScan)) {
			// A zero amount, for example from the input dialog, only beeps and changes nothing.
			if (Qty == 0) {
				playBeep();
			} else {
				// Counts only after the location is locked, and only the line with that location
				// and that barcode, both compared without regard to case.
				if (!isNull(vStorerCode) && !vStorerCode.isEnabled()) {

					M3MatSize objNow = null;
					for (M3MatSize obj : listScan) {
						if (getStr(vStorerCode).equalsIgnoreCase(obj.ExpStorerCode)
								&& data.equalsIgnoreCase(obj.Barcode)) {
							objNow = obj;
							break;
						}
					}
					if (objNow == null) {
						toastLong("条码错误!");
						playError();
					} else if (objNow.QtyDiff - objNow.Qty <= 0 && Qty > 0) {
						toastLong("当前货号尺码已经完成!");
						playError();
					} else if (objNow.QtyDiff - objNow.Qty < Qty) {
						toastLong("数量不能大于:" + objNow.QtyDiff);
						playError();
					} else if (objNow.Qty + Qty < 0) {
						toastLong(getStr(R.string.m3_msg_QtyDeficiency));
						playError();
					} else {
						playBeep();
						// With quick pick on, a single scan fills the line. For example, with
						// QtyDiff 5 and Qty 3 the toast shows 2 and Qty becomes 5.
						if (Qty == 1 && Comm.QuickPickType) {
							// 快速拣货开启时,扫一次直接拣满剩余数量并提示该数量
							HKToastLarge tip = new HKToastLarge(this,"拣货数量","" + (objNow.QtyDiff - objNow.Qty));
							tip.show();
							objNow.Qty = objNow.QtyDiff;
						} else {
							objNow.Qty += Qty;
						}
						objNow.time = new Date().getTime();
						// Moves the changed line to the top, or to the bottom once it is complete,
						// then scrolls to the top, so open work stays visible.
						listScan.remove(objNow);
						// 判断修改后的objNow.Qty是否等于数量差QtyDiff,若相等说明拣货完成,应该移动到表尾部
						if (objNow.Qty == objNow.QtyDiff) {
							listScan.add(listScan.size(), objNow);
						} else {
							listScan.add(0, objNow);
						}
						vListScan.smoothScrollToPosition(0);
						refreshTitleQty();
					}
				} else {
					showDialogWithStopSound("请先扫描储位!");
				}
			}
		}
	}

	public void cancleScanStorer() {
		// If the location is not locked yet, or nothing has been scanned, cancel returns to the
		// main page. Otherwise it only unlocks the location and discards this material's scans.
		if (vStorerCode.isEnabled() || "0".equals(getStr(vMatQty))) {
			vPager.setCurrentItem(0);
			vPager.setScrollable(false);
		} else {
			vStorerCode.setEnabled(true);
			vStorerCode.setText("");
			vBarcode.setText("");
			vStorerCode.requestFocus();
			// The rebuilt listScan holds the same shared objects, so setting their Qty to zero
			// also clears the amounts on the main page.
			getStorerByMatInfoTask(matSize);
			for (M3MatSize obj : listScan) {
				obj.Qty = 0;
			}
			refreshTitleQty();
		}
	}

	private void doSubmit() {
		if (!isNull(listScan)) {
			// Builds a fresh array on each submit, with one positional row per scanned line. The
			// order of the put calls sets the column order, so adding or moving a value shifts
			// every value after it.
			jsonArray4Submit = new JSONArray();
			int tmpQtyAll = 0;
			for (M3MatSize obj : listScan) {
				tmpQtyAll += obj.Qty;
				// Lines with no scanned Qty are left out. If the total is zero, nothing is sent.
				if (obj.Qty > 0) {
					JSONArray arr2 = new JSONArray();
					arr2.put(getCompanyID());
					arr2.put(getStockID());
					arr2.put(getPersonnelID());// OprPersonID
					arr2.put(getUserID());// CreateUserID
					arr2.put(obj.BillNo);// BillNo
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
					arr2.put(obj.Barcode);// BarCode
					arr2.put(obj.Qty);// Qty
					arr2.put(obj.ExpStorerCode);
					jsonArray4Submit.put(arr2);
				}
			}
			if (tmpQtyAll <= 0) {
				toast("没有扫描任何条码.");
			} else {
				// The label follows the sowing mode: the customer variant when sowing by trading
				// unit, otherwise the default.
				label = "WMS_MaterialPickTask";
				if (master.isSowByVendCust()) {
					label = "WMS_MaterialPickTask_Cust";
				}
				
				taskSubmit = new TaskSubmitTableByLabel(this, label, jsonArray4Submit) {
					@Override
					public void onTaskOver(boolean isOk, String msg) {
						if (isOk) {
							toast("扫描结果提交成功");
							// Reloads the detail so the main page shows the server's new remaining
							// amounts, then leaves the scan page.
							getTaskDetail();// 提交拣货数据后重新从服务器读取明细
							backToMainAndCancelScan();
						} else {
							showDialogWithStopSound(msg);
						}
						taskSubmit = null;
					}
				};
				taskSubmit.execute();
			}
		}
	}

	/**
	 * 后退到储位界面并且撤销之前的扫描动作
	 */
	private void backToMainAndCancelScan() {
		// Empties listScan and resets the shown total to 0, then returns to the main page with
		// paging locked.
		if (!isNull(listScan)) {
			listScan.clear();
			refreshTitleQty();
		}
		vPager.setCurrentItem(0);
		vPager.setScrollable(false);
	}

	void backSure() {
		if (vPager.getCurrentItem() == 0) {
			// On the main page the shown total decides whether leaving the screen needs a
			// confirmation. It can still be above zero when a submit has not finished or has
			// failed.
			if (Integer.parseInt(getStr(vMatQty)) > 0) {
				HKDialog2 dialog2 = new HKDialog2(this, "确定放弃当前的拣货作业吗?") {
					@Override
					protected void onBtnOKClick() {
						finish();
					}
				};
				dialog2.show();
			} else {
				finish();
			}
		} else {
			if (Integer.parseInt(getStr(vMatQty)) > 0) {
				HKDialog2 dialog2 = new HKDialog2(this, "确定放弃当前扫描操作吗?") {
					@Override
					protected void onBtnOKClick() {
						// Zeroes the scanned Qty values on the lines, which are shared with
						// listMat, and the displayed total.
						for (M3MatSize obj : listScan) {
							obj.Qty = 0;
						}
						refreshTitleQty();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						vPager.setCurrentItem(0);
						vPager.setScrollable(false);
					}
				};
				dialog2.show();
			} else {
				vPager.setCurrentItem(0);
				vPager.setScrollable(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Handles taps on the wave and source fields and on the back, finish, cancel and submit
		// buttons of both pages.
		switch (v.getId()) {
			case R.id.m3_skupick_main_BillNo:
				showBillNoSelect();
				break;
			case R.id.m3_skupick_main_SourceBillNo:
				showSourceBillNoSelect();
				break;
			case R.id.m3_skupick_main_back:
				finish();
				break;
			case R.id.m3_skupick_main_finish:
				doFinish();
				break;
			case R.id.m3_skupick_scan_cancel:
				cancleScanStorer();
				break;
			case R.id.m3_skupick_scan_submit:
				// Submitting needs a locked location and a total above zero. The confirmation
				// names the location being submitted.
				if (!isNull(vStorerCode) && !vStorerCode.isEnabled()) {
					if (Integer.parseInt(getStr(vMatQty)) <= 0) {
						playErrorSoundWithToast("提交数量不能为0!");
					} else {
						HKDialog2 dialog2 = new HKDialog2(this, "当前提交的储位为["
								+ getStr(vStorerCode) + "],确定提交吗?") {
							@Override
							protected void onBtnOKClick() {
								doSubmit();
							}
						};
						dialog2.show();
					}
				} else {
					playStop();
					toast("请先扫描储位!");
				}
				break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.m3_skupick_main_list:
			// 在上游储位界面,点击明细选择货号
			M3MatSize matSize = listMat.get(position);
			iniScanData(matSize);
			break;
		case R.id.m3_skupick_scan_list:
			// 在拣货界面
			final M3MatSize mat = listScan.get(position);
			// The amount typed in the dialog goes to addMat as an amount to add, so the same range
			// checks apply as for a scan.
			HKDialogInputNumDiff dialog = new HKDialogInputNumDiff(this,mat.Qty) {
				@Override
				protected void onBtnOKClick(int val) {
					// 已扫描储位时,只能修改当前储位的明细
					if (!vStorerCode.isEnabled() && !getStr(vStorerCode).equalsIgnoreCase(mat.ExpStorerCode)) {
						playError();
						toast("操作的不是当前扫描储位!");
					} else {
						addMat(mat.Barcode, val);
					}
				}
				
			};
			dialog.show();
			break;
		}
		// Returning false leaves the long click unconsumed.
		return false;
	}

	@Override
	protected void onResume() {
		// Refreshes adapterMain, if one is set, before the rest of the resume runs.
		if (adapterMain != null) {
			adapterMain.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back goes through backSure, and returning true stops the default handling from
			// closing the screen without confirmation.
			case KeyEvent.KEYCODE_BACK:
				backSure();
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onScanEnter(int resID, String code) {
		// Routes each scan by the field it came from: a location scan goes to getScanStorer, and a
		// barcode counts as one piece through addMat.
		switch (resID) {
			case R.id.m3_skupick_scan_storercode:
				getScanStorer(code);
				break;
			case R.id.m3_skupick_scan_barcode:
				addMat(code, 1);
				break;
		}
	}

}
