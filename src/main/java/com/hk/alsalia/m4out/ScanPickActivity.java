/*
 * Runs a two-page warehouse picking flow. Page 0 picks a wave bill, and a source bill or trading
 * partner when PickType is "0", then loads pick locations (listMain) and material lines (listMat)
 * from the server. Scanning a location opens page 1, which lists that location's lines (listScan);
 * barcode scans add to each line's Qty until doSubmit sends them and reloads the task. The fields
 * master, SourceOrCust, TypeOrStorer, SourceBillParamType and billModuleCode are set by setBillNo
 * and setSourceBillNo, and every later server task reads them. The usual call order is
 * iniMainData, setBillNo, setSourceBillNo, getTaskDetail, addStorer, iniScanData, addMat and
 * doSubmit; drafts and one-key pick come from the options menu.
 */
package com.hk.alsalia.m4out;

import android.os.Bundle;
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
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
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
import com.hk.alsalia.m3adapter.ScanBase3Adapter;
import com.hk.alsalia.m3adapter.ScanPickStorerAdapter;
import com.hk.alsalia.m3sort.Sort4M3MatSizeWithBarcode;
import com.hk.alsalia.m3sort.Sort4M3MatSizeWithDiff;
import com.hk.alsalia.m3sort.Sort4M3Storer2;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.M3Storer;
import com.hk.alsalia.m3warehouse.PopupSourceBillSortSelect;
import com.hk.alsalia.m3warehouse.PopupWaveBillSelect;
import com.hk.alsalia.m3warehouse.TaskCheckCallProject;
import com.hk.alsalia.m3warehouse.TaskCheckFinishProject;
import com.hk.alsalia.m3warehouse.TaskGetScanTaskSearchData;
import com.hk.alsalia.m3warehouse.TaskListActivity;
import com.hk.alsalia.m3warehouse.TaskSetFinishedTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;

/**
 * 拣货
 * */
public class ScanPickActivity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
	
	// ==============================================
	DataTable tableWithBillNo;
	TextView vBillNo;// 波次号
	TextView vSourceBillNoTitle;// 来源单标题
	TextView vSourceBillNo;// 来源单号
	EditText vStorerCode;// 储位输入
	ListView vListMain;
	Button btBack;// 返回
	Button btFinish;
	/**
	 * Null until setBillNo runs; doFinish checks for null, but the other handlers read it without
	 * a check.
	 */
	protected M3Bill master;//单头
	/**
	 * Null means no task detail is loaded; addStorer refuses location scans in that state.
	 */
	protected ArrayList<M3Storer> listMain;
	/**
	 * Every material line of the loaded task; iniScanData filters it by location code to build
	 * listScan.
	 */
	protected ArrayList<M3MatSize> listMat;
	/**
	 * Location being scanned on page 1; getTaskDetail resets it to null, so a new location scan is
	 * needed after each reload.
	 */
	protected M3Storer storer;
	// ==============================================
	TextView vTitleCode;// 存放信息
	TextView vTitleQty;// 扫描数量
	EditText vBarcode;// 扫描输入
	Button btCancel;// 取消
	Button btSubmit;// 提交
	ListView vListScan;
	ScanPickStorerAdapter adapterMain;
	ScanBase3Adapter adapterScan;
	/**
	 * Holds the same M3MatSize objects as listMat, so Qty changes made here also show in listMat.
	 */
	protected ArrayList<M3MatSize> listScan;
	View vPageMain;// 主页
	View vPageScan;// 扫描页面
	CustomViewPager vPager;// 页面集合

    // ==============================
    private JSONArray jsonArray4Submit;
    /**
     * Created when the submit dialog is confirmed and set back to null when the task reports back.
     */
    TaskSubmitTableByLabel taskSubmit;
    /**
     * setBillNo switches this between the by-source-bill and by-partner module codes; the detail
     * query, source lookup and drafts use it.
     */
    private String billModuleCode = "WMS_MaterialPick";//按来源单
    String SourceBillParamType = "0";//来源单类型:0来源单据,1往来单位
    String SourceOrCust = "";//来源单号 或者往来单位ID
    String TypeOrStorer = "";//来源单据类型ID 或者播种储位ID
    /**
     * Submit label; doSubmit chooses it again before each submit, based on the sowing type.
     */
    String label = "WMS_MaterialPickTask";

    // ==================================
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById and ini can find the pager and page views.
		setContentView(R.layout.m3_scan_pager);
		vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);
		ini();
		setTitle(getStr(R.string.m3_scan_Pick));
		// Runs after ini because vStorerCode and vBarcode are only assigned inside iniMain and
		// iniScan.
		readyScan(new EditText[]{vStorerCode, vBarcode});
	}
	
	// ____________初始化页面数据____________
	//初始化
	void ini() {
		getLayoutInflater();
		vPageMain = LayoutInflater.from(this).inflate(R.layout.m3_pick_main, null);
		vPageScan = LayoutInflater.from(this).inflate(R.layout.m3_pick_scan, null);
		// Page index 0 is the main page and 1 is the scan page; getCurrentItem checks elsewhere
		// depend on this order.
		HKPagerAdapter adapter = new HKPagerAdapter(new View[]{vPageMain, vPageScan});
		vPager.setAdapter(adapter);
		vPager.setScrollable(false);//禁止手指滑动
		// Finds the main-page views before the bill query starts, because the query callback
		// writes into them.
		iniMain();
		iniScan();
	}
	
	void iniMain() {
		findMainView();
		iniMainData();
	}
	
	public void findMainView() {
		vBillNo = vPageMain.findViewById(R.id.m3_pick_main_BillNo);
		vSourceBillNo = vPageMain.findViewById(R.id.m3_pick_main_SourceBillNo);
		vSourceBillNoTitle = vPageMain.findViewById(R.id.m3_pick_main_SourceBillNo_title);
		vStorerCode = vPageMain.findViewById(R.id.m3_pick_main_BarcodeInputA);
		vListMain = vPageMain.findViewById(R.id.m3_pick_main_list);
		btBack = vPageMain.findViewById(R.id.m3_pick_main_back);
		btFinish = vPageMain.findViewById(R.id.m3_pick_main_finish);
		
		// Tapping the bill or source field opens its selector again through onClick.
		vBillNo.setOnClickListener(this);
		vSourceBillNo.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btFinish.setOnClickListener(this);
		vListMain.setOnItemLongClickListener(this);
	}
	
	/**
	 * 初始化扫描查询按波次
	 */
	void iniMainData() {
		// Asks the server for the user's wave bills for this company and stock; the callback runs
		// only when rows come back.
		final TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(this, "WMS_GetProjectBill",
				new String[]{Comm.CompanyID, "WMS_MaterialPick", app.user.PersonnelID, Comm.StockID}, false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				tableWithBillNo = table;
				//从领取列表进行调用
				if (TaskListActivity.isGoFromList) {
					String billNo = TaskListActivity.currentTask.get("BillNo");
					// An empty BillNo on the task-list row does nothing, and the user has to tap
					// the bill field.
					if (!ScanPickActivity.this.isNull(billNo)) {
						DataRow dr = tableWithBillNo.selectFrist("BillNo", billNo);
						if (dr == null) {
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
	 * 清除Source的条目
	 */
	private void clearSourceBillNo() {
		// Keeps master.BillNo so another source can be chosen for the same wave; SourceOrCust and
		// TypeOrStorer keep their old values until the next setSourceBillNo.
		master.SourceBillNo = "";
		vSourceBillNo.setText("");
		listMain = null;
		adapterMain = null;
		vListMain.setAdapter(null);
	}
	
	/**
	 * 清空扫描数量并返回主页
	 */
	private void backToMainAndCancelScan() {
		// Clearing Qty here also clears the shared listMat objects, so the discarded scans do not
		// come back when the location is scanned again.
		for (M3MatSize obj : listScan) {
			obj.Qty = 0;
		}
		vPager.setScrollable(false);
		vPager.setCurrentItem(0, true);
		vStorerCode.setText("");// 储位清空
		vStorerCode.requestFocus();
	}
	
	/**
	 * 从BillNo列表中进行选择
	 *
	 * @param dr 获取网络查询的
	 */
	private void setBillNo(DataRow dr) {
		vPager.setScrollable(false);//禁止手指滑动
		// A fresh M3Bill drops the source, partner and location fields left over from an earlier
		// selection.
		master = new M3Bill();
		master.BillNo = dr.get("BillNo");//BillNo主单号ID
		master.TaskType = dr.get("ProjectType");//工作类型
		master.SowingType = dr.get("SowingType");//播种类型0来源单对应一个或多个储位1往来单位对应一个或多个储位
		master.PickType = dr.get("PickType");//拣货类型:0来源单单独拣货1波次运输单同时拣货
		//设置
		vBillNo.setText(master.BillNo);// 设置波次
		vSourceBillNo.setText("");// 清空来源单
		// The title text, SourceBillParamType and billModuleCode follow the sowing type;
		// SourceBillParamType "1" means by partner, "0" by source bill.
		if (master.isSowByVendCust()) {// 播种类型0来源单对应一个或多个储位1往来单位对应一个或多个储位
			vSourceBillNoTitle.setText("按往来单位");
			SourceBillParamType = "1";
			billModuleCode = "WMS_MaterialPick_Cust";
		} else {
			vSourceBillNoTitle.setText("按来源单");
			SourceBillParamType = "0";
			billModuleCode = "WMS_MaterialPick";
		}
		//清空原始数据
		listMain = null;
		adapterMain = null;
		vListMain.setAdapter(null);
		// PickType "0" needs a source or partner before loading, and the next step is
		// setSourceBillNo. Any other value resets the source parameters to wave-level defaults,
		// hides the source field and loads the detail directly, without getTaskDetailCheck.
		if (master.PickType.equals("0")) {
			vSourceBillNo.setVisibility(View.VISIBLE);
			vSourceBillNoTitle.setVisibility(View.VISIBLE);
			// The source selector opens on its own only for the task-list path; otherwise the user
			// taps the source field.
			if (TaskListActivity.isGoFromList) {//判断是否在进行列表中进行查询的标识
				showSourceBillNoSelect();
			}
		} else {
			master.SowingType = "0";
			SourceOrCust = "";
			TypeOrStorer = "";
			SourceBillParamType = "0";
			billModuleCode = "WMS_MaterialPick";
			vSourceBillNo.setVisibility(View.GONE);
			vSourceBillNoTitle.setVisibility(View.GONE);
			getTaskDetail();
		}
	}
	
	/**
	 * 弹出BillNo 进行选择
	 */
	private void showBillNoSelect() {
		PopupWaveBillSelect select = new PopupWaveBillSelect(this, tableWithBillNo) {
			@Override
			public void onSelect(DataRow dr) {
				setBillNo(dr);
			}
		};
		select.show();
	}
	
	/**
	 * 按来源单进行选择
	 */
	private void showSourceBillNoSelect() {
		// Needs a wave bill on screen, because the lookup sends the displayed bill number.
		if (isNull(vBillNo)) {
			toast("需要先获取波次号.");
		} else {
			TaskGetTableByLabel task = new TaskGetTableByLabel(this, "WMS_GetSourceBillNo",
					new String[]{getCompanyID(), getStr(vBillNo), billModuleCode, getPersonnelID(), getStockID()}) {
				@Override
				public void onTaskSuccessAndHaveData(DataTable table) {
					// The task-list flag is cleared here, so later taps on the source field show
					// the popup instead of matching automatically.
					if (TaskListActivity.isGoFromList) {
						TaskListActivity.isGoFromList = false;
						if (master.isSowByVendCust()) {// 判断是否按往来单位领用
							String ExchangeObject = TaskListActivity.currentTask.get("ExchangeObject");// 往来单位
							if (!ScanPickActivity.this.isNull(ExchangeObject)) {
								// selectFrist may find no row; setSourceBillNo ignores null, so no
								// source gets set.
								DataRow dr = table.selectFrist("VendCustName", ExchangeObject);
								setSourceBillNo(dr);// 选择直接跳出则终止方法无法执行
							}
						} else {
							//从领用列表过来进行扫描
							String SourceBillNo = TaskListActivity.currentTask.get("SourceBillNo");// 来源单号
							if (!ScanPickActivity.this.isNull(SourceBillNo)) {
								DataRow dr = table.selectFrist("SourceBillNo", SourceBillNo);
								setSourceBillNo(dr);// 选择直接跳出则终止方法无法执行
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
	 * 选择单号
	 *
	 * @param table
	 */
	private void popSourceBillNoSelect(DataTable table) {
		// 下拉框初始化
		table.sortByColumn("IsFin");// 按完成和未完成排序
		// Source-bill mode shows source bill and partner columns; partner mode shows partner and
		// sowing location.
		if (!master.isSowByVendCust()) {// 是否按往来单位领用
			PopupSourceBillSortSelect select = new PopupSourceBillSortSelect(this, table,
					new String[]{"SourceBillNo", "VendCustName"}, new String[]{"来源单", "往来单位"}, false) {
				
				@Override
				public void onSelect(DataRow dr) {
					setSourceBillNo(dr);
				}
				
				// Refresh and clear actions are deliberately empty for this popup.
				public void onRefresh() {
				}
				
				public void onClear() {
				}
			};
			select.show();
		} else {
			PopupSourceBillSortSelect select = new PopupSourceBillSortSelect(this, table,
					new String[]{"VendCustName", "SowingStorerCode"}, new String[]{"往来单位", "播种储位"}, false) {
				
				public void onSelect(DataRow dr) {
					setSourceBillNo(dr);
				}
				
				public void onRefresh() {
				}
				
				public void onClear() {
				}
			};
			select.show();
		}
	}
	
	/**
	 * 设置来源单号
	 *
	 * @param dr
	 */
	private void setSourceBillNo(DataRow dr) {
		// A null row from a failed match leaves the current selection unchanged.
		if (dr != null) {
			vPager.setScrollable(false);
			master.VendCustID = dr.get("VendCustID");
			master.VendCustName = dr.get("VendCustName");
			master.SowingStorerID = dr.get("SowingStorerID");
			master.SowingStorerCode = dr.get("SowingStorerCode");
			master.SourceBillNo = dr.get("SourceBillNo");
			master.SourceBillTypeID = dr.get("SourceBillTypeID");// SourceBillTypeID来源单类型
			master.IsFin = dr.get("IsFin");
			// ----------------------------------------------
			if (master.isSowByVendCust()) {// 是否按往来单位
				vSourceBillNo.setText(master.VendCustName);
				SourceOrCust = master.VendCustID;
				TypeOrStorer = master.SowingStorerID;
			} else {
				vSourceBillNo.setText(master.SourceBillNo);
				SourceOrCust = master.SourceBillNo;
				TypeOrStorer = master.SourceBillTypeID;
			}
			//清除原始数据
			listMain = null;
			vListMain.setAdapter(null);
			// Checks the task on the server before loading the detail lines.
			getTaskDetailCheck();
			vStorerCode.requestFocus();//储位获取焦点
		}
	}
	
	/**
	 * 网络检查是否是当前任务并且进行
	 */
	private void getTaskDetailCheck() {
		// On success it loads the detail; when the server asks (isAsk) it loads only after the
		// user confirms. On failure it shows the message and loads nothing.
		TaskCheckCallProject taskCheck = new TaskCheckCallProject(this, app.user.PersonnelID, Comm.StockID, "2",
				master.BillNo, SourceOrCust, TypeOrStorer, "1", SourceBillParamType) {
			@Override
			public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
				if (isOk) {
					if (isAsk) {
						BaseActivity.playStop();
						HKDialog2 dialog = new HKDialog2(ScanPickActivity.this, msg) {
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
					ScanPickActivity.this.showDialogWithStopSound(msg);
				}
			}
		};
		taskCheck.excute();
	}
	
	/**
	 * 查询扫描任务
	 */
	private void getTaskDetail() {
		// Clears the list before querying, so a failed or empty result leaves nothing from the
		// previous task on screen.
		listMain = null;
		vListMain.setAdapter(null);
		TaskGetScanTaskSearchData task = new TaskGetScanTaskSearchData(this, getCompanyID(), master.BillNo, billModuleCode,
				SourceOrCust, TypeOrStorer, getPersonnelID(), "", getStockID()) {
			@Override
			public void onTaskSuccess(DataTable[] ds, boolean isAsk, String msg, ArrayList<String> msgList) {
				// ds[0] holds the pick locations and ds[1] holds the material lines; both must
				// have rows or the list stays null.
				if (!DataTable.isNull(ds[0])) {
					listMain = new ArrayList<M3Storer>();
					for (DataRow dr : ds[0].getRows()) {
						M3Storer storer = new M3Storer();
						storer.StorerID = dr.get("ExpStorerID");
						storer.StorerCode = dr.get("ExpStorerCode");
						storer.ParentStorerCode = dr.get("ParentStorerCode");
						// StorerCodeSort takes the parent location code when there is one, so
						// child locations share their parent's sort key.
						if (ScanPickActivity.this.isNull(storer.ParentStorerCode)) {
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
							// Qty is the planned total, DifQty the quantity still to pick, and
							// PickQty the quantity already picked.
							mat.QtyAll = Util.toInt(dr.get("Qty"));
							mat.QtyDiff = Util.toInt(dr.get("DifQty"));
							mat.PickedQty = Util.toInt(dr.get("PickQty"));
							listMat.add(mat);
						}
						//按储位汇总数量
						for (M3Storer st : listMain) {
							for (M3MatSize mat : listMat) {
								if (st.StorerID.equalsIgnoreCase(mat.ExpStorerID)) {
									st.QtyAll += mat.QtyAll;
									st.QtyDiff += mat.QtyDiff;
								}
							}
						}
						sortListStorer(listMain);// 排序
						adapterMain = new ScanPickStorerAdapter(ScanPickActivity.this, listMain);
						vListMain.setAdapter(adapterMain);
						storer = null;
					} else {
						// Material lines are missing, so listMain is nulled and addStorer reports
						// an empty list.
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
	 * 完成
	 *
	 */
	private void doFinish() {
		// Needs a loaded bill and a visible wave number before asking the server to finish it.
		if (master == null) {
			toast("波次号和来源单(往来单位)不能为空!");
		} else if (isNull(vBillNo)) {
			toast("波次号不能为空!");
		} else {
			// Asks the server whether the task can be finished. On isAsk it confirms with a dialog
			// first; on failure it only shows the message.
			TaskCheckFinishProject taskCheck = new TaskCheckFinishProject(this, app.user.PersonnelID, Comm.StockID, master.TaskType, master.BillNo, SourceOrCust, TypeOrStorer, SourceBillParamType) {
				@Override
				public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
					if (isOk) {
						if (isAsk) {
							HKDialog2 dialog = new HKDialog2(ScanPickActivity.this, msg) {
								@Override
								protected void onBtnOKClick() {
									doFinishTask();
								}
							};
							dialog.show();
							BaseActivity.playStop();
						} else {
							doFinishTask();
						}
					} else {
						new HKDialog1(ScanPickActivity.this, msg).show();
					}
				}
			};
			taskCheck.excute();
		}
	}
	
	/**
	 * finish 完成 领用
	 */
	private void doFinishTask() {
		// On success it clears the source selection, which empties the location list for the next
		// source.
		TaskSetFinishedTask task = new TaskSetFinishedTask(this, getPersonnelID(), getStockID(), "2", master.BillNo, SourceOrCust, TypeOrStorer, SourceBillParamType) {
			@Override
			public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
				if (isOk) {
					toast("操作成功!");
					clearSourceBillNo();
				} else {
					toast(msg);
				}
			}
		};
		task.excute();
	}


	// ________________Page 扫描________________
	void iniScan() {
		vTitleCode = vPageScan.findViewById(R.id.m3_pick_scan_title_code);
		vTitleQty = vPageScan.findViewById(R.id.m3_pick_scan_title_qty);
		vBarcode = vPageScan.findViewById(R.id.m3_pick_scan_barcode);
		btCancel = vPageScan.findViewById(R.id.m3_pick_scan_cancel);
		btSubmit = vPageScan.findViewById(R.id.m3_pick_scan_submit);
		vListScan = vPageScan.findViewById(R.id.m3_pick_scan_list);
		btCancel.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		vListScan.setOnItemLongClickListener(this);
	}
	
	void iniScanData() {
		// Opening the scan page needs a matched location, which addStorer sets.
		if (storer == null) {
			toast("储位不能为空");
		} else {
			// Swiping is allowed only on the scan page; returning to the main page turns it off
			// again.
			vPager.setScrollable(true);
			vPager.setCurrentItem(1, true);
			//显示移库信息
			if (master.PickType.equals("0")) {
				vTitleCode.setText("拣货储位:" + storer.StorerCode + "\n拣货存放储位:" + master.SowingStorerCode);
			} else {
				vTitleCode.setText("拣货储位:" + storer.StorerCode);
			}
			// Lines belong to the location when ExpStorerCode matches its code, ignoring case.
			listScan = new ArrayList<M3MatSize>();
			for (M3MatSize obj : listMat) {
				if (obj.ExpStorerCode.equalsIgnoreCase(storer.StorerCode)) {
					listScan.add(obj);
				}
			}
			// The adapter is attached before sorting; sortScanList reorders the same list in place
			// and refreshScanQty then notifies the adapter.
			adapterScan = new ScanBase3Adapter(this, listScan);
			vListScan.setAdapter(adapterScan);
			sortScanList();
			refreshScanQty();// 数量
			vBarcode.setText("");
			vBarcode.requestFocus();// 条码输入框
		}
	}
	
	/**
	 * 排序
	 * */
	private void sortScanList() {
		// Collections.sort is stable, so lines that tie under the QtyDiff comparator keep the
		// barcode order from the first sort.
		if (!isNull(listScan)) {
			Sort4M3MatSizeWithBarcode sortBarcode = new Sort4M3MatSizeWithBarcode();
			Collections.sort(listScan, sortBarcode);
			Sort4M3MatSizeWithDiff sort = new Sort4M3MatSizeWithDiff();
			Collections.sort(listScan, sort);
		}
	}
	
	/**
	 * 刷新数量
	 *
	 * @return
	 */
	private int refreshScanQty() {
		// Totals Qty over listScan, shows it and refreshes the list; callers also use the returned
		// value to test for pending scans, and it is 0 when the list is empty.
		int qty = 0;
		if (isNull(listScan)) {
			qty = 0;
		} else {
			for (M3MatSize obj : listScan) {
				qty += obj.Qty;
			}
		}
		vTitleQty.setText("" + qty);
		if (adapterScan != null) {
			adapterScan.notifyDataSetChanged();
		}
		return qty;
	}
	
	/**
	 * 储位排序
	 * */
	public void sortListStorer(ArrayList<M3Storer> listStorer) {
		Sort4M3Storer2 sort = new Sort4M3Storer2();
		Collections.sort(listStorer, sort);
	}
	
	// === 条码事件 ===
	@Override
	protected void onBarcodeRead(String data) {
		// Focuses the input field of the visible page before passing the data to the base class.
		if (vPager.getCurrentItem() == 0) {
			vStorerCode.requestFocus();//寻找焦点
		} else {
			vBarcode.requestFocus();
		}
		super.onBarcodeRead(data);
	}

    // ================================================Main扫描储位
	void addStorer(String code) {
		if (listMain == null) {
			showDialogWithErrorSound("待拣储位列表为空!");
		} else {
			vStorerCode.setText(code);
			// Selects the whole code so the next scan or typed value replaces it.
			vStorerCode.setSelection(0, code.length());
			if (!isNull(code)) {
				storer = null;
				for (M3Storer obj : listMain) {
					// Takes the first location whose code matches, ignoring case.
					if (obj.StorerCode.equalsIgnoreCase(code)) {
						storer = obj;
						break;
					}
				}
				if (storer == null) {
					toast("储位不在本次拣货范围内");
					playError();
					vStorerCode.requestFocus();
				} else {
					playBeep();
					iniScanData();
				}
			} else {
				toast("Pleas Input Code!");
			}
		}
	}

    // ==========================Scan扫描Barcode
    protected void addMat(String data, int qty) {
        // qty may be negative when it comes from the long-press dialog, which lowers a line's
        // count; zero, an empty code or an empty list does nothing.
        if (qty == 0) {
            return;
        }
        if (isNull(data)) {
            // 没有条码
            return;
        }
        if (isNull(listMain)) {
            return;
        }
        if (isNull(listScan)) {
            return;
        }
        // Counts lines that already have a quantity and rejects the scan once 200 or more do, so
        // one submit holds at most 200 rows.
        int pickCount = 0;
        for (M3MatSize obj : listScan) {
            if (obj.Qty > 0) {
                pickCount++;
            }
            if (pickCount >= 200) {
                showDialogWithStopSound("扫描失败! " + "已经达到记录数上线:200, " + "请先提交!");
                return;
            }
        }

        M3MatSize objNow = null;
        for (M3MatSize obj : listScan) {
            if (data.equalsIgnoreCase(obj.Barcode)) {
                objNow = obj;
                break;
            }
        }
        if (objNow == null) {
            toastLong("条码错误!");
            playError();
        } else {
            // Remaining is QtyDiff minus Qty. With QtyDiff 5 and Qty 3, adding 3 fails (2 < 3) and
            // adding 2 brings Qty to 5. With Qty 3, adding -4 fails because Qty would drop below
            // 0.
            if (objNow.QtyDiff - objNow.Qty <= 0 && qty > 0) {
                toastLong("当前货号尺码已经完成!");
                playError();
                return;
            }
            if (objNow.QtyDiff - objNow.Qty < qty) {
                toastLong("数量不能大于:" + objNow.QtyDiff);
                playError();
                return;
            }
            if (objNow.Qty + qty < 0) {
                toastLong(getStr(R.string.m3_msg_QtyDeficiency));
                playError();
                return;
            }
            playBeep();
            // In quick-pick mode one scan fills the line to QtyDiff and shows the amount added in
            // a large toast.
            if (qty == 1 && Comm.QuickPickType) {// 快速扫描
                HKToastLarge tip = new HKToastLarge(this, "拣货数量", "" + (objNow.QtyDiff - objNow.Qty));
                tip.show();
                objNow.Qty = objNow.QtyDiff;
            } else {
                objNow.Qty += qty;
            }
            objNow.time = new Date().getTime();//扫描时间
            // Moves the scanned line to the top of the list.
            int indexOfScan = listScan.indexOf(objNow);// 原来的顺序
            listScan.remove(objNow);//移除
            listScan.add(0, objNow);//重新建立到集合的第一条数据
            vListScan.smoothScrollToPosition(0);
            // A line that was already first, or is now complete, stays on top; any other line
            // still short of QtyDiff is sorted back into place.
            if (indexOfScan != 0) {
                // 记录在指定位置则不进行排序
                if (objNow.QtyDiff > objNow.Qty) {
                    // 没有完成的记录排在前面
                    sortScanList();//排序
                }
            }
            int scanedQty = refreshScanQty();
            // Submits automatically once the scanned total reaches the location's outstanding
            // total, but only when quick-pick mode is off.
            if(scanedQty >= storer.QtyDiff){
            	 if (!Comm.QuickPickType) {
                	 doSubmit();
                }
            }
        }
    }

	// _ _ _ _ _ onBack Key _ _ _ _ _
	void backSure() {
		// On the main page, back closes the activity. On the scan page it returns directly when
		// nothing is scanned, and otherwise asks before discarding the scans.
		if (vPager.getCurrentItem() == 0) {
			finish();
		} else {
			if (refreshScanQty() <= 0) {
				backToMainAndCancelScan();
			} else {
				HKDialog2 dialog = new HKDialog2(this, "确认取消当前扫描记录吗?") {
					@Override
					protected void onBtnOKClick() {
						backToMainAndCancelScan();
					}
				};
				dialog.show();
			}
		}
	}
	
	// _ _ _ _ _ 提交 _ _ _ _ _
	private void doSubmit() {
		// Builds one row per line with Qty > 0; the server label relies on the column order.
		// Company, stock, personnel and user come first, and Qty and location code come last.
		jsonArray4Submit = new JSONArray();
		int tmpQtyAll = 0;
		int tmpQtyDiffAll = 0;//待拣数量
		for (M3MatSize obj : listScan) {
			tmpQtyDiffAll += obj.QtyDiff;
			tmpQtyAll += obj.Qty;
			if (obj.Qty > 0) {
				JSONArray arr2 = new JSONArray();
				arr2.put(getCompanyID());// 0
				arr2.put(getStockID());// 1
				arr2.put(getPersonnelID());// 2
				arr2.put(getUserID());// 3
				arr2.put(obj.BillNo);
				arr2.put(obj.Sequence);
				arr2.put(obj.SourceBillNo);// 来源单号
				arr2.put(obj.SourceBillTypeID);// 来源单类型ID
				arr2.put(obj.ExpStorerID);// 拣货储位
				arr2.put(obj.SowingStorerID);// 存放储位
				arr2.put(obj.VendCustID);// 往来单位ID
				arr2.put(obj.VendCustAddress);
				arr2.put(obj.MaterialID);// 物料ID
				arr2.put(obj.MaterialCode);// 物料货号
				arr2.put(obj.MaterialShortName);
				arr2.put(obj.UnitID);
				arr2.put(obj.SizeID);// 物料尺码
				arr2.put(obj.SizeName);
				arr2.put(obj.Barcode);
				arr2.put(obj.Qty);
				arr2.put(obj.ExpStorerCode);
				jsonArray4Submit.put(arr2);
			}
		}
		// Rejects an empty submit before any dialog opens.
		if (tmpQtyAll <= 0) {
			toast("没有扫描任何条码.");
		} else {
			label = "WMS_MaterialPickTask";
			if (master.isSowByVendCust()) {
				label = "WMS_MaterialPickTask_Cust";
			}
			playWin();
			// Shows outstanding against scanned totals, e.g. lines with QtyDiff 8 and 3 scanned
			// show 8 and 3.
			String msg = String.format("待拣数量: %s ,实拣数量: %s ", tmpQtyDiffAll, tmpQtyAll);
			HKDialog2 dialog = new HKDialog2(this, "拣货确认", msg) {
				@Override
				protected void onBtnOKClick() {
					if (taskSubmit == null) {
						taskSubmit = new TaskSubmitTableByLabel(ScanPickActivity.this, label, jsonArray4Submit) {
							
							@Override
							public void onTaskOver(boolean isOk, String msg) {
								if (isOk) {
									toast("扫描结果提交成功");
									// After a successful submit it reloads the task so the
									// remaining quantities come from the server, then clears the
									// scans and returns to the main page.
									getTaskDetail();
									backToMainAndCancelScan();
								} else {
									ScanPickActivity.this.showDialogWithStopSound(msg);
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.m3_pick_main_BillNo:
				showBillNoSelect();
				break;
			case R.id.m3_pick_main_SourceBillNo:
				showSourceBillNoSelect();
				break;
			case R.id.m3_pick_main_back:
				finish();
				break;
			case R.id.m3_pick_main_finish:
				doFinish();
				break;
			case R.id.m3_pick_scan_cancel:
				backSure();
				break;
			case R.id.m3_pick_scan_submit:
				doSubmit();
				break;
			default:
				break;
		}
	}
	
	// _ _ _ _ _ 列表长按 _ _ _ _ _
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.m3_pick_main_list:
				// Long-pressing a location puts its code plus a newline into the location field.
				M3Storer storer = listMain.get(position);
				vStorerCode.setText(storer.StorerCode + "\n");
				break;
			case R.id.m3_pick_scan_list:
				final M3MatSize mat = listScan.get(position);
				// The dialog starts from the line's current Qty; the entered value goes through
				// addMat as an amount to add, so all the scan limits apply.
				HKDialogInputNumDiff dialog = new HKDialogInputNumDiff(this, mat.Qty) {
					@Override
					protected void onBtnOKClick(int val) {
						addMat(mat.Barcode, val);
					}
				};
				dialog.show();
				break;
			default:
				// Long presses on any other list are not handled.
				return false;
		}
		return true;
	}	
	// ==================================OnKey=========================================================
			// _ _ _ _ _ KEY _ _ _ _ _
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						// The back key always goes through backSure, so scans are never dropped
						// without confirmation.
						backSure();
						return true;
				}
				return super.onKeyDown(keyCode, event);
			}
			
			// ___________Menu_______________
			@Override
			public boolean onCreateOptionsMenu(Menu menu) {
				getMenuInflater().inflate(R.menu.draft_lock, menu);
				// Menu: 一键拣货
				menu.add(0, R.id.menu_OneKey_Pick, 100, "一键拣货");
				return true;
			}
			
			// _ _ _ _ _ Click _ _ _ _ _
			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.menu_draft_get:
						draftGet();
						break;
					case R.id.menu_draft_save:
						// Drafts can be saved only on the scan page and only when something has
						// been scanned.
						if (vPager.getCurrentItem() != 0) {
							if (refreshScanQty() <= 0) {
								showDialogWithStopSound("当前没有扫描记录!");
								return true;
							} else {
								// Stores the current location on the bill, so draftGet can match
								// the draft to the same location.
								master.StorerCode = storer.StorerCode;
								//billModuleCode单据类型

								if (draftSave(billModuleCode, master, listScan)) {
									StringBuffer sb = new StringBuffer();
									sb.append("保存草稿成功!");
									sb.append("\n波次号:" + master.BillNo);
									if (master.isSowByVendCust()) {
										sb.append("\n按往来单位:" + master.VendCustName);
									} else {
										sb.append("\n按来源单:" + master.SourceBillNo);
									}
									int sizeCount = 0;
									int sizeSum = 0;

									// Counts lines with a quantity and their total for the success
									// message.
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
						} else {
							return true;
						}
						break;
					case R.id.menu_OneKey_Pick:
						// Fills up to 100 unfinished lines to QtyDiff. It skips addMat, so the
						// 200-line limit and auto-submit do not apply here.
						int tmpCount = 0;
						if (listScan != null) {
							for (M3MatSize obj : listScan) {
								if (obj.Qty < obj.QtyDiff) {
									obj.Qty = obj.QtyDiff;
									tmpCount++;
									if (tmpCount >= 100) {
										break;
									}
								}
							}
						}
						sortScanList();
						refreshScanQty();// 数量
						break;
					default:
						break;
				}
				// Every item, even a handled one, also goes to the base class.
				return super.onOptionsItemSelected(item);
			}
			
			private void draftGet() {
				// Restoring needs the scan page, loaded lines and no pending scans, so the draft
				// does not mix with new counts.
				if (vPager.getCurrentItem() != 0) {
					if (isNull(listScan)) {
						showDialogWithStopSound("没有货品明细,不能使用草稿!");
					} else {
						if (refreshScanQty() > 0) {
							showDialogWithStopSound("当前有扫描记录,不能从草稿恢复!");
						} else {
							master.StorerCode = storer.StorerCode;
							M3Bill _bill = draftGetMaster(billModuleCode);// 搜索-------------------
							if (_bill == null) {
								showDialogWithStopSound("获取草稿失败!");
							} else {
								// The draft must match the wave, user, source bill, partner,
								// sowing type and location; source and partner use the
								// null-tolerant comparison.
								if (_bill.BillNo.equalsIgnoreCase(master.BillNo)
								&& _bill.UserID.equalsIgnoreCase(getUserID())
								&& Util.equalsIgnoreCaseIgnoreNull(_bill.SourceBillNo, master.SourceBillNo)
								&& Util.equalsIgnoreCaseIgnoreNull(_bill.VendCustID, master.VendCustID)
								&& _bill.SowingType.equalsIgnoreCase(master.SowingType)
								&& _bill.StorerCode.equalsIgnoreCase(master.StorerCode)) {
									ArrayList<M3MatSize> _listScan = draftGetListScan(billModuleCode);// 搜索---------------------
									if (isNull(_listScan)) {
										showDialogWithStopSound("获取草稿失败!");
									} else {
										// The draft and the current location must have the same
										// number of lines.
										if (listScan.size() != _listScan.size()) {//条目数量不一致
											showDialogWithStopSound("保存的草稿明细与当前明细数据不符合,不能从草稿加载!");
										} else {
											int sizeCount = 0;
											int sizeSum = 0;
											// Each saved line with a quantity is replayed through
											// addMat onto the first matching line still at zero,
											// so all scan limits apply. When quick-pick is off,
											// reaching the location total can start doSubmit in
											// the middle of the restore.
											for (M3MatSize _obj : _listScan) {
												if (_obj.Qty > 0) {
													for (M3MatSize obj : listScan) {
														if (obj.Qty == 0) {
															if (_obj.isEquals(obj)) {
																addMat(obj.Barcode, _obj.Qty);
																sizeCount++;
																sizeSum += _obj.Qty;
																break;
															}
														}
													}
												}
											}
											// A total that differs from the replayed sum means
											// addMat rejected part of the draft.
											if (refreshScanQty() != sizeSum) {
												showDialogWithStopSound("恢复异常!\n已经执行了恢复但数量有差异,请重新打开任务手动执行!防止数据错误!");
											} else {
												StringBuffer sb = new StringBuffer();
												sb.append("从草稿恢复成功!");
												sb.append("\n波次号:" + master.BillNo);
												if (master.isSowByVendCust()) {
													sb.append("\n按往来单位:" + master.VendCustName);
												} else {
													sb.append("\n按来源单:" + master.SourceBillNo);
												}
												sb.append("\n货品尺码:" + sizeCount + "款");
												sb.append("\n货品尺码数量:" + sizeSum);
												showDialogWithWinSound(sb.toString());
											}
										}
									}
								} else {
									showDialogWithStopSound("保存的草稿与当前单据不符合,不能从草稿加载!");
								}
							}
						}
					}
				}
			}
			
			@Override
			protected void onScanEnter(int resID, String code, int ruleNum) {
				// Routes Enter from the location field to addStorer and from the barcode field to
				// addMat with one unit.
				switch (resID) {
					case R.id.m3_pick_main_BarcodeInputA:
						addStorer(code);
						break;
					case R.id.m3_pick_scan_barcode:
						addMat(code, 1);
						break;
					default:
						break;
				}
			}
			
		}
