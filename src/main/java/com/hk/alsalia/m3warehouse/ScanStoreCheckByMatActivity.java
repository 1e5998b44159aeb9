/*
 * Runs a two-page stock count by material condition: page one picks a bill and source bill and
 * lists storage locations, page two counts scanned goods for one location and submits them.
 * Scanner input arrives in onScanEnter; a location code goes to createStorer, which reuses a
 * listed location or validates it remotely and then calls iniScanData to open page two, while
 * barcodes go through the addCode overloads. The shared state is master, storer, listScan and
 * MaterialCondition, which the new-material check sends. A bill must be chosen before a source
 * bill, and the source bill before locations load. afterSubmit always returns to page one.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.hk.alsalia.m3adapter.ScanBaseAdapter;
import com.hk.alsalia.m3adapter.StoreCheckStorerAdapter;
import com.hk.alsalia.m3sort.Sort4M3StorerWithFin;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.M3Storer;
import com.hk.alsalia.pojo.MaterialSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;

public class ScanStoreCheckByMatActivity extends BaseScan2Activity  implements View.OnClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Index 0 is the main page and index 1 the scan page; the scrollable flag also marks a count
	 * in progress, which createStorer checks before switching locations.
	 */
	CustomViewPager vPager;
	View vPageMain, vPageScan;
	
	//Main
	TextView vBillNo, vSourceBillNo;
	EditText vStorer;
	ListView vListStore;
	
	/**
	 * Rows from WMS_GetProjectBill; null until that task succeeds, and showBillNoSelect does
	 * nothing while it is null.
	 */
	DataTable tableWithBillNo;
	/**
	 * Null until a bill row is chosen; setBillNo replaces it entirely, so source bill fields reset
	 * with it.
	 */
	M3Bill master;
	ArrayList<M3Storer> listStorer;
	StoreCheckStorerAdapter adapterStore;
	
	//Scan
	TextView vStorerCode, vStorerQty;	
	EditText vBarcode;
	ListView vListScan;
	Button   vSubmit;
	/**
	 * Counted rows for the current location, newest first; set to null by afterSubmit until
	 * iniScanData creates a fresh list.
	 */
	protected ArrayList<M3MatSize> listScan;
	ScanBaseAdapter adapterScan;
	M3Storer storer;
	private MatSizeBarcodeDao msm;
		/**
		 * MaterialCondition is filled from the second message entry of the location query and is
		 * sent with every check of a newly scanned material.
		 */
		String BillModuleCode = "WMS_MaterialConditionStoreCheck",checkBound="1",MaterialCondition="";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_pager);
        vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);
        setTitle("按货品条件盘点");
        // ini must run first because the EditTexts passed here are created while the pages are
        // inflated.
        ini();
        //只要是准备条码就调用这个.
        readyScan(new EditText[] { vStorer, vBarcode });
    }
	
	
	
	void ini() {
		getLayoutInflater();
		LayoutInflater lf = LayoutInflater.from(this);
		vPageMain = lf.inflate(R.layout.m3_store_checkbymat, null);
		vPageScan = lf.inflate(R.layout.m3_store_check_scan, null);
		
		HKPagerAdapter adapter = new HKPagerAdapter(new View[] { vPageMain, vPageScan });
		vPager.setAdapter(adapter);
		// Swiping is disabled; pages change only through setCurrentItem in iniScanData and
		// afterSubmit.
		vPager.setScrollable(false);
		
		iniMain();
		iniScan();
	}
	
	
	void iniMain(){
		vBillNo = (TextView) vPageMain.findViewById(R.id.m3_store_check_BillNo);
		vSourceBillNo = (TextView) vPageMain.findViewById(R.id.m3_store_check_SourceBillNo);
		vStorer = (EditText) vPageMain.findViewById(R.id.m3_store_check_BarcodeInputA);
		
		vListStore = (ListView) vPageMain.findViewById(R.id.m3_store_check_list);
		listStorer = new ArrayList<M3Storer>();
		adapterStore = new StoreCheckStorerAdapter(this, listStorer);
		vListStore.setAdapter(adapterStore);
		
		vBillNo.setOnClickListener(this);
		vSourceBillNo.setOnClickListener(this);
		
		iniMainData();
	}
	
	/**
	 * When opened from the task list, BillNo is preset and the flag is reset so a later open does
	 * not reuse it; the fetched bill list then decides whether the preset is kept or the picker
	 * opens.
	 */
	private void iniMainData(){
		if(TaskListActivity.isGoFromList==true)
		{
			TaskListActivity.isGoFromList=false;
			master = new M3Bill();
			master.BillNo=TaskListActivity.currentTask.get("BillNo");
			vBillNo.setText(master.BillNo);
		}
		TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(this, 
				"WMS_GetProjectBill",
				new String[] { Comm.CompanyID, BillModuleCode, getPersonnelID(), Comm.StockID }, false){
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				tableWithBillNo = table;
				if(master!=null && !isNull(master.BillNo))
				{
					// The preset master lacks TaskType and CheckType, so a matching row is needed
					// for setBillNo to fill them.
					DataRow dr=tableWithBillNo.selectFrist("BillNo", master.BillNo);
					if(dr==null){
						master = null;
						vBillNo.setText("");
						toast("当前波次不能做此操作！");
						showBillNoSelect();
					}else{
						setBillNo(dr);
					}
				}
				else{
					showBillNoSelect();
				}
			}
		};
		task4BillNo.execute();
	}	

	private void showBillNoSelect() {
		if (tableWithBillNo != null) {
			PopupWaveBillSelect select = new PopupWaveBillSelect(this, tableWithBillNo) {
				@Override
				public void onSelect(DataRow dr) {
					setBillNo(dr);
				}
			};
			select.show();
		}
	}
	
	private void showSourceBillNoSelect(){
		// The source bill query is keyed on the bill number, so nothing opens without one.
		if (isNull(vBillNo)) {
			toast("需要先获取波次号.");
		} else {
			HKPopupSelectByLabel3 selectSourceBillNo = new HKPopupSelectByLabel3(this, "WMS_GetSourceBillNo", new String[] { Comm.CompanyID,
					getStr(vBillNo), "WMS_MaterialStoreCheck", app.user.PersonnelID, Comm.StockID }, "SourceBillNo") {
				@Override
				public void onSelect(DataRow dr) {
					master.SourceBillNo = dr.get("SourceBillNo");
					master.SourceBillTypeID = dr.get("SourceBillTypeID");
					vSourceBillNo.setText(master.SourceBillNo);
					// Choosing a source bill starts the pre-check, which in turn loads the
					// location list.
					getTaskDetailCheck();
				}
			};
			selectSourceBillNo.show();
		}
	}
	
	/**
	 * Runs TaskCheckCallProject; on success it loads locations directly, or after the user
	 * confirms when the check returns a question; on failure it only shows the message.
	 */
	private void getTaskDetailCheck(){
		String SourceBillParamType="0";
		TaskCheckCallProject taskCheck = new TaskCheckCallProject(
				this, 
				getPersonnelID(), 
				getStockID(), 
				master.TaskType, 
				master.BillNo,
				master.SourceBillNo, 
				master.SourceBillTypeID,
				"1",//CallType
				SourceBillParamType) {
			@Override
			public void onTaskOver(boolean isOk, boolean isAsk,
					String msg) {
				if (isOk) {
					if (isAsk) {
						HKDialog2 dialog = new HKDialog2(ScanStoreCheckByMatActivity.this, msg) {
							@Override
							protected void onBtnOKClick() {
								getTaskDetail();
							}
						};
						dialog.show();
						playStop();
					} else {
						getTaskDetail();
					}
				} else {
					showDialogOK(msg);
				}
			}
		};
		taskCheck.excute();
	}
	
	/**
	 * Both callbacks read the material condition from the second message entry; a success with
	 * fewer than two entries is treated as a failure and leaves the location list untouched.
	 */
	void getTaskDetail() {
		TaskGetTableByLabel2 task = new TaskGetTableByLabel2(this, "WMS_StoreCheck_GetProjectCheckStorer",
				new String[] {
			getCompanyID(), master.BillNo, master.CheckType,checkBound, getPersonnelID(), master.SourceBillNo}) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table,
					boolean isAsk, String msg,
					ArrayList<String> msgList) {
				if(!isNull(msgList)&&msgList.size()>=2)
				{
				MaterialCondition=msgList.get(1);
				// Replacing rather than appending keeps a reload of the same source bill from
				// duplicating locations.
				listStorer.clear();
				for (DataRow dr : table.getRows()) {
					M3Storer obj = new M3Storer();
					obj.StorerCode = dr.get("StorerCode");
					obj.StorerID = dr.get("StorerID");
					obj.IsFin = dr.get("Flag");
					// Rows lacking a code or ID are dropped, so each listed location can be
					// matched by code and submitted with an ID.
					if (isNull(obj.StorerCode) || isNull(obj.StorerID)) {
						// j json出现空.
					} else {
						listStorer.add(obj);
					}
				}
				adapterStore.notifyDataSetChanged();
				}
				else
				{
					playError();
					toast("查询失败,请重新操作!");
				}
				
			}
			@Override
			protected void onTaskFailOrNoData(boolean isSuccess,
					String msg, ArrayList<String> list) {
				if(!isNull(list)&&list.size()>=2)
				{
				MaterialCondition=list.get(1);
				toast("查询不到数据!");
				}
			}
		};
		task.execute();
	}
	
	/**
	 * Clears everything tied to the previous bill: location list, source bill text and location
	 * label. The new master holds only BillNo, TaskType and CheckType until a source bill is
	 * picked.
	 */
	private void setBillNo(DataRow dr) {
		if (!isNull(listStorer)) {
			listStorer.clear();
			adapterStore.notifyDataSetChanged();
		}
		// Clearing the in-progress marker keeps createStorer from refusing the next location.
		vPager.setScrollable(false);
		vBillNo.setText(dr.get("BillNo"));
		vSourceBillNo.setText("");
		vStorerCode.setText("");
		
		master = new M3Bill();
		master.BillNo = dr.get("BillNo"); // 让用户去获取来源单号
		master.TaskType = dr.get("ProjectType");
		master.CheckType = dr.get("CheckType");
	}
	
	//=============================================
	void afterSubmit() {
		listScan.clear();
		// Runs while listScan is still an empty list, so the total label shows 0 before the list
		// is dropped.
		refreshStorerQty();
		listScan = null;
		if (vListScan != null)
			vListScan.setAdapter(null);
		vPager.setCurrentItem(0);
		vPager.setScrollable(false);
		vStorer.requestFocus();
		sortListStorer(listStorer, adapterStore);
	}
	
	/**
	 * Needs a bill and no unsaved count. A code already listed, matched ignoring case, is reused
	 * without a remote call; otherwise the remote check's message becomes the StorerID of a new
	 * location added as not finished.
	 */
	void createStorer(final String code) {
		if (isNull(code)) {
			toast("Please Input Code!");
			return;
		}else{
			if(master==null){
				toast("波次号不能为空!");
				return;
			}
			// Scrollable means page two holds a count that has not yet been submitted or
			// abandoned.
			if(vPager.isScrollable()){
				showDialogWithStopSound("请先保存当前盘点扫描结果!");
				return;
			}
			for (final M3Storer obj : listStorer) {
				if (code.equalsIgnoreCase(obj.StorerCode)) {
					storer = obj;
					playBeep();
					iniScanData();
					return;
				}
			}
			
			TaskExcuteByLabel task = new TaskExcuteByLabel(this, "WMS_StoreUp_CheckStoreCodeGetStoreID", 
					new String[] { getCompanyID(), getPersonnelID(), getStockID(), code }){
				@Override
				public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
					if(isOk) {
						storer = new M3Storer();
						storer.StorerCode = code;
						storer.StorerID = msg;
						storer.IsFin = "0";
						listStorer.add(storer);
						adapterStore.notifyDataSetChanged();
						playBeep();
						iniScanData();
					}else {
						showDialogWithErrorSound(msg);
					}
				}
			};
			task.execute();
		}
		
	}
	
	public void sortListStorer(ArrayList<M3Storer> listStorer, StoreCheckStorerAdapter adapter) {
		Sort4M3StorerWithFin sort = new Sort4M3StorerWithFin();
		Collections.sort(listStorer, sort);
		adapter.notifyDataSetChanged();
	}
	
	private void iniScan() {
		vStorerCode = (TextView) vPageScan.findViewById(R.id.m3_store_check_scan_StorerCode);
		vStorerQty = (TextView) vPageScan.findViewById(R.id.m3_store_check_scan_StorerQty);
		vBarcode = (EditText) vPageScan.findViewById(R.id.m3_store_check_scan_barcode);
		
		vListScan = (ListView) vPageScan.findViewById(R.id.m3_store_check_scan_list);
		vSubmit = (Button) vPageScan.findViewById(R.id.m3_store_check_scan_submit);
		vSubmit.setText("提交");
		vListScan.setOnItemLongClickListener(this);
		msm = new MatSizeBarcodeDao(this);
	}
	
	/**
	 * Opens page two with a new empty list for storer. For a location flagged finished it also
	 * asks whether to clear the stored count; declining calls afterSubmit, which goes back to page
	 * one.
	 */
	void iniScanData() {
		vPager.setCurrentItem(1);
		vPager.setScrollable(true);
		if ("1".equals(storer.IsFin)) {
			showDialogClearStorerAsk();
		}
		listScan = new ArrayList<M3MatSize>();
		adapterScan = new ScanBaseAdapter(this, listScan);
		vListScan.setAdapter(adapterScan);
		vStorerCode.setText("盘点储位:" + storer.StorerCode);
		vBarcode.setText("");
		vBarcode.requestFocus();
	}
	
	private void refreshStorerQty() {
		if (adapterScan != null)
			adapterScan.notifyDataSetChanged();
		int qty = 0;
		// The total is the plain sum of Qty, e.g. rows of 3 and 2 show 5.
		for (M3MatSize obj : listScan) {
			qty += obj.Qty;
		}
		vStorerQty.setText("" + qty);
	}
	
	/**
	 * Lookup order: rows already scanned, matched by barcode ignoring case when the cache names at
	 * most one material for the barcode, then the local barcode cache, then the server.
	 */
	protected void addCode(String data,final int qty) {
		if(isNull(data)){
			return;
		}
		ArrayList<MaterialSize> listMS = msm.getListByBarcode(data);
		for (M3MatSize tmp : listScan) {
			// When several cached materials share the barcode, a matching row may belong to
			// another material, so the picker is used instead of adding to that row.
			if (data.equalsIgnoreCase(tmp.Barcode) && (isNull(listMS) || listMS.size() == 1)) {
				addCode(tmp,qty);
				return;
			}
		}
		// 先查本地条码缓存,没有再从服务器获取
		if(isNull(listMS)){
			addCodeFromService(data,qty);
		}else{
			addCode(listMS,qty);
		}
	}
	
	/**
	 * An empty list means an unknown barcode. Several entries open a menu labelled name[card] for
	 * the user to choose. A single entry is used directly, and each choice is wrapped in a new
	 * M3MatSize before counting.
	 */
	void addCode(final ArrayList<MaterialSize> listMS,final int qty) {
		if (isNull(listMS)) {
			playError();
			toast("条码" + getStr(vBarcode) + "不存在");
		} else if (listMS.size() > 1) {
			ArrayList<String> list = new ArrayList<String>();
			for (MaterialSize obj : listMS) {
				list.add(obj.MaterialShortName + "[" + obj.CardName + "]");
			}
			HKPopupMenu pop = new HKPopupMenu(this, list) {
				@Override
				public void onItemClick(int position) {
					// position indexes listMS because the menu labels were built in the same
					// order.
					M3MatSize objNow = new M3MatSize(listMS.get(position));
					addCode(objNow,qty);
					dismiss();
				}
			};
			pop.show();
			playError();
		} else {
			M3MatSize objNow = new M3MatSize(listMS.get(0));
			addCode(objNow,qty);
		}
	}
	
	/**
	 * 
	 * @param obj 要增加数量的货品
	 * @param qty 增加的数量,可为负数
	 */
	void addCode(final M3MatSize obj, final int qty) {
		if (obj == null) {
			return;
		}
		for (M3MatSize tmp : listScan) {
			// Rows are keyed by barcode and MaterialID together, so one barcode shared by two
			// materials keeps two rows.
			if (obj.Barcode.equalsIgnoreCase(tmp.Barcode) && obj.MaterialID.equalsIgnoreCase(tmp.MaterialID)) {
				// A correction may lower a row but not below zero; Qty 2 with qty -3 would give -1
				// and is refused.
				if (tmp.Qty + qty < 0) {
					toastLong(getStr(R.string.m3_msg_QtyDeficiency));
					playError();
					return;
				}
				playBeep();
				tmp.Qty += qty;
				// Moving the updated row to the top keeps the latest scan visible at position 0.
				listScan.remove(tmp);
				listScan.add(0, tmp);
				vListScan.setSelection(0);
				refreshStorerQty();
				return;
			}
		}
		// A negative amount for a row that does not exist has nothing to subtract from.
		if (qty < 0) {
			// 这一步主要是避免一些异常值
			toastLong(getStr(R.string.m3_msg_QtyDeficiency));
			playError();
			return;
		}
		// Captures the list so that a reply arriving after listScan was replaced, by a submit or a
		// new location, is ignored instead of being added to the wrong count.
		final ArrayList<M3MatSize> scanList = listScan;
		// A new material is added only after it passes the check against MaterialCondition.
		TaskExcuteByLabel task = new TaskExcuteByLabel(this, "WMS_StoreCheck_CheckCheckMaterialCondition",
				new String[] { getCompanyID(), obj.MaterialID, MaterialCondition }) {
			@Override
			public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
				if (scanList != listScan) {
					return;
				}
				if (isOk) {
					playBeep();
					obj.Qty += qty;
					listScan.add(0, obj);
					refreshStorerQty();
				} else {
					playErrorSoundWithToast("货品不在本次盘点范围内!");
				}
			}
		};
		task.execute();
	}
	
	/**
	 * Fetches the barcode's materials for the current bill and writes each row into the local
	 * barcode cache with the current time. It then reads the cache back, so the result goes
	 * through the same list handling as a cached hit.
	 */
	void addCodeFromService(String data,final int qty) {
		TaskGetTableByLabel taskGetMatSize = new TaskGetTableByLabel(this, "WMS_GetMatSizeByBarcode", new String[] {
				getCompanyID(), master.BillNo, data }, false) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				long time = new Date().getTime();
				// Util.sqlCreate fills {0} to {7} from the row values in column order; the
				// timestamp is appended directly as a number.
				String sql1 = "Insert Into " + MatSizeBarcodeDao.getTableName()
						+ " (MaterialID,MaterialCode,MaterialName,CardID,CardName,SizeID,SizeName,Barcode,time) Values "
						+ "({0},{1},{2},{3},{4},{5},{6},{7}," + time + ")";
				for (DataRow row : table.getRows()) {
					String sql2 = Util.sqlCreate(
							sql1,
							new String[] { row.get("MaterialID"), row.get("MaterialCode"),
									row.get("MaterialShortName"), row.get("CardID"), row.get("CardName"),
									row.get("SizeID"), row.get("SizeName"), row.get("Barcode") });
					msm.execSQL(sql2);
				}
				ArrayList<MaterialSize> listMS = msm.getListByBarcode(data);
				addCode(listMS,qty);
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg) {
				playErrorSoundWithToast("条码" + getStr(vBarcode) + "不存在");
			}
		};
		taskGetMatSize.execute();
	}
	
	/**
	 * Confirming deletes the stored count remotely; cancelling calls afterSubmit, leaving this
	 * location and returning to page one.
	 */
	void showDialogClearStorerAsk() {
		HKDialog2 dialogClearStorerAsk = new HKDialog2(this, "当前储位已盘点,是否删除盘点记录进行重盘?") {
			@Override
			protected void onBtnOKClick() {
				showDialogClearStorerSure();
			}

			@Override
			public void onBtnCancelClick() {
				super.onBtnCancelClick();
				afterSubmit();
			}
		};
		dialogClearStorerAsk.show();
	}
	
	void showDialogClearStorerSure() {
		// Deletes the stored count for this location, bill and source bill; on success the
		// location is marked not finished and counting continues on page two.
		TaskExcuteByLabel2 task = new TaskExcuteByLabel2(this, "WMS_DelStorerMaterialCheck", new String[] { getCompanyID(),
				getStockID(), master.BillNo, master.SourceBillNo, storer.StorerID, getPersonnelID() }) {
			@Override
			public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> msgList) {
				storer.IsFin="0";
				adapterStore.notifyDataSetChanged();
				toast("删除储位盘点扫描结果成功!");
			}
		};
		task.execute();
	}
	
	/**
	 * On page two this abandons the count through afterSubmit without asking. On page one it
	 * finishes at once when isNull(listScan) holds, otherwise only after confirmation.
	 */
	void backSure() {
		
		if (vPager.getCurrentItem() == 0) {
			if (isNull(listScan)) {
				finish();
			} else {
				HKDialog2 dialog = new HKDialog2(this, "确认取消当前作业吗?") {
					@Override
					protected void onBtnOKClick() {
						finish();
					}
				};
				dialog.show();
			}
		} else {
			afterSubmit();
		}
	}
	
	TaskSubmitTableByLabel taskSubmit;
	/**
	 * Builds one JSON array per counted row in the fixed column order sent to
	 * StorerCheck_Submit4Mat. An empty count becomes a single zero-quantity row with blank
	 * material fields, so the submission still names the bill, source bill and location.
	 */
	private void doSubmit() {
		JSONArray jsonArray4Submit = new JSONArray();
		if (listScan==null||listScan.size()==0) {
			M3MatSize obj = new M3MatSize();
			obj.MaterialID = "";
			obj.MaterialCode = "";
			obj.MaterialShortName = "";
			obj.UnitID = "";
			obj.SizeID = "";
			obj.Barcode = "";
			obj.Qty = 0;
			listScan.add(obj);
		}
		for (M3MatSize obj : listScan) {
		// Column order: company, empty BillID, module code, stock, material fields, quantity, a
		// fixed "0", source bill, source type, personnel, location ID and code, bill, user, and an
		// empty last field.
		JSONArray arr2 = new JSONArray();
		arr2.put(Comm.CompanyID);//CompanyID
		arr2.put("");//BillID
		arr2.put("WMS_StoreCheckLog");//BillModuleCode
		
		arr2.put(Comm.StockID);//StockID
		arr2.put(obj.MaterialID);
		arr2.put(obj.MaterialCode);
		arr2.put(obj.MaterialShortName);
		arr2.put(obj.UnitID);
		arr2.put(obj.SizeID);
		arr2.put(obj.Barcode);
		arr2.put(obj.Qty);
		arr2.put("0");
		arr2.put(master.SourceBillNo);//SourceBillNo
		arr2.put(master.SourceBillTypeID);//SourceBillTypeID
		arr2.put(app.user.PersonnelID);//PersonnelID
		arr2.put(storer.StorerID);//StorerID
		arr2.put(storer.StorerCode);//StorerCode
		arr2.put(master.BillNo);//BillNo
		arr2.put(app.user.UserID);
		arr2.put("");
		jsonArray4Submit.put(arr2);
		}
		if (taskSubmit == null) {
			taskSubmit = new TaskSubmitTableByLabel(this, "StorerCheck_Submit4Mat", jsonArray4Submit) {
				@Override
				public void onTaskOver(boolean isOk, String msg) {
					if (isOk) {
						toast("操作成功!");
						// Marking the location finished before afterSubmit lets the re-sort see
						// it, and reopening it later brings up the clear prompt.
						storer.IsFin="1";
						afterSubmit();
					} else {
						toast(msg);
					}
					// Cleared on either outcome, so the next submit builds a task from the current
					// rows.
					taskSubmit = null;
				}
			};
		}
		taskSubmit.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_store_check_BillNo:
			showBillNoSelect();
			break;
		case R.id.m3_store_check_SourceBillNo:
			showSourceBillNoSelect();
			break;
		case R.id.m3_store_check_back:
			backSure();
			break;
		// scan
		case R.id.m3_store_check_scan_cancel:{
			HKDialog2 dailog = new HKDialog2(this, "确定对当前储位进行重盘吗?") {
				@Override
				protected void onBtnOKClick() {
					cancelScan();
				}
			};
			dailog.show();
			break;
		}
		case R.id.m3_store_check_scan_submit:{
			HKDialog2 dialog = new HKDialog2(this, "盘点保存确认", "盘点合计数量: " + getStr(vStorerQty)) {
				@Override
				protected void onBtnOKClick() {
					doSubmit();
				}

			};
			dialog.show();
			break;
		}
		case R.id.m3_store_check_query:
			if (master == null) {
				toast("波次号不能为空!");
				break;
			}
			if (isNull(master.BillNo)) {
				toast("波次号不能为空!");
				break;
			}
			if (isNull(master.SourceBillNo)) {
				toast("来源单号不能为空!");
				break;
			}
			// The results screen receives the bill and source bill numbers in that order, so both
			// are checked first.
			gotoActivity(ScanStorerByMatResultActivity.class, new String[] { master.BillNo, master.SourceBillNo });
			break;
		default:
			break;
		}
	}
	
	/**
	 * Empties the current count in place but stays on page two with the same list, so the recount
	 * continues on this location; stored server records are not touched.
	 */
	private void cancelScan() {
		if (!isNull(listScan)) {
			listScan.clear();
			refreshStorerQty();
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// The dialog returns a signed change. A result at or below zero, e.g. Qty 2 with change
		// -2, asks to delete the row; otherwise the change goes through the barcode lookup, which
		// may show the material picker.
		final M3MatSize fin = listScan.get(position);
		HKDialogInputNumDiff dialog = new HKDialogInputNumDiff(this, fin.Qty) {
			@Override
			protected void onBtnOKClick(int val) {
				if (fin.Qty + val <= 0) {
					HKDialog2 dialog2 = new HKDialog2(ScanStoreCheckByMatActivity.this, "确定删除尺码[" + fin.MaterialCode + "/"
							+ fin.SizeName + "]吗?") {
						@Override
						protected void onBtnOKClick() {
							listScan.remove(position);
							refreshStorerQty();
						}
					};
					dialog2.show();
				}else{
					addCode(fin.Barcode, val);
				}
			}
		};
		dialog.show();
		return true;
	}
	
	@Override
	protected void onScanEnter(int resID, String code) {
		switch (resID) {
		case R.id.m3_store_check_BarcodeInputA:
			createStorer(code);
			break;
		case R.id.m3_store_check_scan_barcode:
			addCode(code,1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed so it always goes through backSure and never closes the activity
		// directly.
		case KeyEvent.KEYCODE_BACK:
			backSure();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
