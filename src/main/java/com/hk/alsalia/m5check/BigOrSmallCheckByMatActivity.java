/*
 * Runs a two-page stock count for one warehouse. On the first page the user picks a count bill, or
 * arrives with one from the task list. The first source bill for it is fetched and checked with
 * the server, then the storers to count are listed. Scanning a storer code opens the second page,
 * where barcodes (or RFID tags when WM0033 is "1") are resolved through the local barcode table or
 * the server and added to listScan. Submitting sends one JSON row per scanned line for the open
 * storer, marks it finished and returns to the first page. The scan steps read master and
 * MaterialCondition, which the bill steps fill in, so they expect a bill to be chosen first.
 */
package com.hk.alsalia.m5check;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.RFIDActivity.RFIDCodeDetailActivity;
import com.hk.alsalia.adapter.HKPagerAdapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.CustomViewPager;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKPopupMenu;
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
import com.hk.alsalia.m3warehouse.PopupWaveBillSelect;
import com.hk.alsalia.m3warehouse.TaskCheckCallProject;
import com.hk.alsalia.m3warehouse.TaskListActivity;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.M3Storer;
import com.hk.alsalia.pojo.MaterialSize;
import com.hk.alsalia.pojo.RFIDCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;

/**
 * 大小仓库存盘
 */
public class BigOrSmallCheckByMatActivity extends BaseScan2Activity implements View.OnClickListener,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener{

	/**
	 * Module code sent to WMS_GetProjectBill, which decides which bills the picker offers.
	 */
	String BillModuleCode="WMS_MaterialConditionStoreCheckByBig";
	String checkBound="0";
	/**
	 * Filled from output parameter index 1 of the detail query and sent with each new material to
	 * WMS_StoreCheck_CheckCheckMaterialCondition; it stays empty until that query returns.
	 */
	String MaterialCondition="";
	
	//UI
	View vPageMain,vPageScan;
	/**
	 * Page 0 is the storer list and page 1 is the scan page; the scrollable flag is true only
	 * while a storer is open, and createStorer refuses a new storer while it is set.
	 */
	CustomViewPager vPager;
	TextView vBillNo,vSourceBillNo,vStorerCode,vStorerQty;
	EditText vStorer,vBarcode;
	Button vSubmit;
	ListView vListStore,vListScan;
	TableRow vLayout;
	
	//Main
	DataTable tableWithBillNo;//大小仓盘点单据
	M3Bill master;
	ArrayList<M3Storer> listStorer;
	StoreCheckStorerAdapter adapterStore;

	//Scan
	int sum=0;//总数量
	/**
	 * The storer being counted; it is set from the list, from the server lookup in createStorer,
	 * or by addstorer.
	 */
	M3Storer storer;//盘点的储位
	ScanBaseAdapter adapterScan;
	/**
	 * Scanned lines for the open storer, newest at index 0; it is cleared by afterSubmit and
	 * cancelScan.
	 */
	protected ArrayList<M3MatSize> listScan;
    /**
     * Local barcode table, filled from the server by addCodeFromService and read before the server
     * is asked.
     */
    private MatSizeBarcodeDao msm;
	
    //数据
	TaskSubmitTableByLabel taskSubmit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_pager);
		vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);//不能左右滑动
		setTitle(getString(R.string.m5_sscbm_title));
		ini();
        // onScanEnter below routes entries from these two fields by their view ids: storer codes
        // go to createStorer and barcodes go to addCode.
        readyScan(vStorer,vBarcode);
	}
	
	void ini(){
		LayoutInflater inflater = getLayoutInflater();
		inflater = LayoutInflater.from(this);
		vPageMain = inflater.inflate(R.layout.m3_store_checkbymat, null);
		vPageScan = inflater.inflate(R.layout.m3_store_check_scan, null);
		
		HKPagerAdapter adapterPager=new HKPagerAdapter(new View[] { vPageMain,vPageScan });
		vPager.setAdapter(adapterPager);
		// Stays off until iniScanData opens a storer, so the user cannot swipe to the scan page
		// without one.
		vPager.setScrollable(false);
		
		iniMain();
		iniScan();
	}

	void iniMain() {
		vBillNo = (TextView) vPageMain.findViewById(R.id.m3_store_check_BillNo);
		vSourceBillNo=(TextView)vPageMain.findViewById(R.id.m3_store_check_SourceBillNo);
		vStorer = (EditText) vPageMain.findViewById(R.id.m3_store_check_BarcodeInputA);
		vListStore = (ListView) vPageMain.findViewById(R.id.m3_store_check_list);
		vLayout=(TableRow)vPageMain.findViewById(R.id.layout_sourcebillno);
		
		listStorer = new ArrayList<M3Storer>();
		adapterStore = new StoreCheckStorerAdapter(this, listStorer);
		vListStore.setAdapter(adapterStore);
		
		vBillNo.setOnClickListener(this);
		vSourceBillNo.setOnClickListener(this);

		// 8 is View.GONE, so the source bill row is hidden.
		vLayout.setVisibility(8);
		
		// Created here so refreshStorerQty, backSure and the scan page never see a null list.
		listScan = new ArrayList<M3MatSize>();
		
		iniMainData();
	}

	private void iniMainData() {
		// The flag is cleared at once so a later opening of this screen does not reuse the task
		// list's bill.
		if (TaskListActivity.isGoFromList) {
			TaskListActivity.isGoFromList = false;
			master=new M3Bill();
			master.BillNo=TaskListActivity.currentTask.get("BillNo");
			vBillNo.setText(master.BillNo);
		}
		
		new TaskGetTableByLabel(this, "WMS_GetProjectBill", new String[] { Comm.CompanyID, BillModuleCode,getPersonnelID(), Comm.StockID },false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				tableWithBillNo=table;
				// A preset bill must be among the returned rows; if it is, setBillNo starts the
				// chain, otherwise the user gets an error toast and nothing loads. Without a
				// preset bill the picker opens.
				if(master!=null && !isNull(master.BillNo)){
					DataRow r =tableWithBillNo.selectFrist("BillNo", master.BillNo);
					if(r==null){
						toast(getString(R.string.m5_ssc_errorOperation));
						return;
					}
					setBillNo(r);
				}else{
					showBillNoSelect();
				}
			}
		}.execute();
	}

	/**
	 * 显示单据
	 */
	private void showBillNoSelect() {
		if(tableWithBillNo==null){
			return;
		}
		new PopupWaveBillSelect(this, tableWithBillNo) {
			@Override
			public void onSelect(DataRow r) {
				setBillNo(r);
			}

		}.show();
	}

	/**
	 * 显示来源单号，仅显示符合条件的第一个
	 */
	private void showSourceBillNoSelect(){
		if(isNull(vBillNo)){
			toast(getString(R.string.m5_bosc_getWaveBillNoFirst));
			return;
		}
		//获取通知单号对应的第一个来源单号
		new TaskGetTableByLabel(this, "WMS_GetSourceBillNo", new String[] {
				Comm.CompanyID, getStr(vBillNo), "WMS_MaterialStoreCheckByBig",
				app.user.PersonnelID, Comm.StockID }) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				// Only the first returned row is used, as the Javadoc says.
				DataRow row = table.rows.get(0);
				master.SourceBillNo = row.get("SourceBillNo");
				master.SourceBillTypeID = row.get("SourceBillTypeID");
				vSourceBillNo.setText(master.SourceBillNo);
				//send message  to WMS
				getTaskDetailCheck();

			}
		}.execute();
	}

	/**
	 * Checks the task with the server before loading the detail.
	 */
	private void getTaskDetailCheck() {
		new TaskCheckCallProject(this, getPersonnelID(), getStockID(),
				master.TaskType, master.BillNo, master.SourceBillNo,
				master.SourceBillTypeID, "1", "0") {

			@Override
			public void onTaskOver(boolean isSuccess, boolean needConfirm,
					String msg) {
				// If the server asks for confirmation, its message is shown with the sound stopped
				// and the detail loads only after OK. Plain success loads it at once, and failure
				// shows the message.
				if (isSuccess) {
					if (needConfirm) {
						new HKDialog2(BigOrSmallCheckByMatActivity.this, msg) {
							@Override
							protected void onBtnOKClick() {
								getTaskDetail();
							}
						}.show();

						playStop();
					} else {
						getTaskDetail();
					}
				} else {
					showDialogOK(msg);
				}
			}

		}.excute();
	}

	/**
	 * Query the information in detail.
	 */
	void getTaskDetail() {
		new TaskGetTableByLabel2(this,  "WMS_StoreCheck_GetProjectCheckStorerByBig", new String[] { getCompanyID(),master.BillNo,master.CheckType,checkBound,getPersonnelID(),master.SourceBillNo }) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table, boolean isBoundMaterialCondition, String message, ArrayList<String> outputParam) {
				// Needs at least two output parameters. Each row's Flag becomes IsFin and its Qty
				// becomes QtyConfirm, and rows lacking StorerCode or StorerID are skipped. With
				// fewer parameters the list stays empty and an error sound asks for a re-query.
				if(!isNull(outputParam) && outputParam.size()>=2){
					MaterialCondition=outputParam.get(1);
					for (DataRow r : table.getRows()) {
						M3Storer s = new M3Storer();
						s.StorerCode = r.get("StorerCode");
						s.StorerID = r.get("StorerID");
						s.IsFin = r.get("Flag");
						s.QtyConfirm = r.getInt("Qty");
						if (!isNull(s.StorerCode)&& !isNull(s.StorerID)) {
							listStorer.add(s);
						}
					}
					adapterStore.notifyDataSetChanged();
				}else{
					BaseActivity.playError();
					toast(getString(R.string.m5_sscbm_reQuery));
				}
			}
			@Override
			protected void onTaskFailOrNoData(boolean isSuccess,String message,ArrayList<String> outputParam) {
				// Even with no rows, MaterialCondition is taken from the output so material checks
				// can still run.
				if(!isNull(outputParam) && outputParam.size()>=2){
					MaterialCondition=outputParam.get(1);
					toast(getString(R.string.base_getNoData));
				}
			}
		}.execute();
	}
	
	/**
	 * Clears the storer list and the source bill fields, then replaces master. This starts the
	 * chain of source bill lookup, task check and detail load.
	 */
	private void setBillNo(DataRow r) {
		if (!isNull(listStorer)) {
			listStorer.clear();
			adapterStore.notifyDataSetChanged();
		}
		vPager.setScrollable(false);
		vBillNo.setText(r.get("BillNo"));
		vSourceBillNo.setText("");
		vStorerCode.setText("");

		master = new M3Bill();
		master.BillNo = r.get("BillNo");
		master.TaskType = r.get("ProjectType");
		master.CheckType=r.get("CheckType");//盘点类别
		
		showSourceBillNoSelect();
	}

	/**
	 * Shared path out of the scan page, used after a submit, by the back action, and when a rescan
	 * is declined. It drops the scanned lines and re-sorts the storer list, since a submit changes
	 * IsFin.
	 */
	void afterSubmit() {
		listScan.clear();
		refreshStorerQty();
		if (vListScan != null) {
			// Detaches the old adapter; iniScanData attaches a new one for the next storer.
			vListScan.setAdapter(null);
		}

		vPager.setCurrentItem(0);
		vPager.setScrollable(false);
		vStorer.requestFocus();
		sortListStorer(listStorer, adapterStore);
	}
	
	/**
	 * 根据条码创建储位
	 * 
	 * @param StorerCode
	 *            储位码
	 */
	void createStorer(final String StorerCode) {
		if (isNull(StorerCode)) {
			toast("Please Input Code!");
			return;
		}

		//已有没完成的储位,需要完成提交后进行扫储位
		if (vPager.isScrollable()) {
			showDialogWithStopSound(getString(R.string.m5_ssc_saveFirst));
			return;
		}

		//储位筛选，当前储位则直接启用
		for (M3Storer s : listStorer) {
			if (StorerCode.equalsIgnoreCase(s.StorerCode)) {
				storer = s;
				playBeep();
				iniScanData();
				return;
			}
		}

		//查询储位是否存在，不存在于列表之中
		new TaskExcuteByLabel(this, "WMS_StoreUp_CheckStoreCodeGetStoreID",
				new String[] { getCompanyID(), getPersonnelID(), getStockID(),
						StorerCode }) {
			@Override
			public void onTaskOver(boolean isSuccess, boolean needConfirm,
					String msg) {
				// On success msg carries the StorerID. The storer is added to the bill through
				// addstorer only after the user confirms, and then as unfinished.
				if (isSuccess) {
					storer = new M3Storer();
					storer.StorerCode = StorerCode;
					storer.StorerID = msg;

					new HKDialog2(BigOrSmallCheckByMatActivity.this, getString(R.string.m5_ssc_storer)+ StorerCode + getString(R.string.m5_ssc_errorStorer)) {
						@Override
						protected void onBtnOKClick() {
							//确定提交储位信息时，提交列表中未有的储位信息
							M3Storer storers = new M3Storer();
							storers.IsFin = "0";
							storers.StorerCode=storer.StorerCode;
							storers.StorerID=storer.StorerID;
							addstorer(storers);
						}
					}.show();
				} else {
					showDialogWithErrorSound(msg);
				}
			}
		}.execute();

	}


	/**
	 * Adds the storer to the check task when it is not in the list.
	 */
	public void addstorer(final M3Storer s) {

		// Registers the storer on the bill with the server. Only on success is it added to the
		// list and opened for scanning; on failure focus returns to the storer field.
		new TaskExcuteByLabel2(this,  "Wms_addStorerForCheckByBig", new String[] { getCompanyID(), master.BillNo,master.SourceBillNo,
		s.StorerID,s.StorerCode,getPersonnelID() }) {
			@Override
			public void onTaskSuccess(boolean isAsk, String message,ArrayList<String> outPuts) {
				storer = s;
				listStorer.add(s);
	    		adapterStore.notifyDataSetChanged();
	    		playBeep();
	    		iniScanData();
			}
			
			@Override
			public void onTaskFailed(String message) {
				playError();
				new HKDialog1(BigOrSmallCheckByMatActivity.this, message) {
					@Override
					protected void btnOKClick() {
						vStorer.requestFocus();
					}
				}.show();
			}
			
		}.execute();
	}

	
	//sort 
	/**
	 * Sort list by the storer model.
	 * @param list
	 * @param adapter
	 */
	public void sortListStorer(ArrayList<M3Storer> list, StoreCheckStorerAdapter adapter) {
		Collections.sort(list, new Sort4M3StorerWithFin());
		adapter.notifyDataSetChanged();
	}

	private void iniScan() {
		vStorerCode = (TextView) vPageScan.findViewById(R.id.m3_store_check_scan_StorerCode);
		vStorerQty = (TextView) vPageScan.findViewById(R.id.m3_store_check_scan_StorerQty);
		vBarcode = (EditText) vPageScan.findViewById(R.id.m3_store_check_scan_barcode);
		vListScan = (ListView) vPageScan.findViewById(R.id.m3_store_check_scan_list);
		vSubmit = (Button) vPageScan.findViewById(R.id.m3_store_check_scan_submit);
		vSubmit.setText(getString(R.string.base_submit));

		// When WM0033 is "1", the barcode field expects RFID tags.
		if(Comm.getERPSysParam("WM0033").equals("1")){
			vBarcode.setHint(getResources().getString(R.string.m1_rece_RFID));
		}

		vListScan.setOnItemLongClickListener(this);
		vListScan.setOnItemClickListener(this);
		msm = new MatSizeBarcodeDao(this);
	}
	
 /**
  * Showing the scan page.
  */
	void iniScanData() {
		// Page 1 and scrollable together mark the storer as open. For a finished storer the rescan
		// question appears over the scan page: OK clears its server result, Cancel leaves through
		// afterSubmit.
		vPager.setCurrentItem(1);
		vPager.setScrollable(true);

		if ("1".equals(storer.IsFin)) {
			showDialogClearStorerAsk();
		}
		adapterScan = new ScanBaseAdapter(this, listScan);
		vListScan.setAdapter(adapterScan);
		vStorerCode.setText(getString(R.string.m5_ssc_checkStorer)+ storer.StorerCode);
		vBarcode.setText("");
		vBarcode.requestFocus();
	}


	/**
	 * Total shown on the scan page; for example, lines of 3 and 2 display "5".
	 */
	private void refreshStorerQty() {
		if(adapterScan!=null){
			adapterScan.notifyDataSetChanged();
		}
		int s=0;
		for(M3MatSize ms:listScan){
			s+=ms.Qty;
		}
		vStorerQty.setText(s+"");
	}
	
	
	/**
	 * qty is 1 for a scan, or the signed difference entered on a long click.
	 */
	protected void addCode(String barcode, int qty) {
		if (isNull(barcode)) {
			return;
		}
		String RFIDCode="";

		//When system parameter WM0033 is 1, check the RFID code
		if(Comm.getERPSysParam("WM0033").equals("1")){
			// In RFID mode, tags shorter than 12 characters are rejected, and so is a tag already
			// in any line's tagList. The raw tag is then kept as RFIDCode, and Comm.formatBarCode
			// turns it into the barcode used for lookup.
			if (barcode.length() < 12) {
				toast(getStr(R.string.m1_rece_hasRFIDCode_Error));
				playError();
				return;
			}
			// Check whether the RFID code was already scanned
			for(M3MatSize m : listScan){
				boolean flag = false;
				for (RFIDCode rc : m.tagList) {
					String str = rc.getTagID();
					if(barcode.equals(str)){
						toastLong(getStr(R.string.m1_rece_hasRFIDCode));
						playError();
						flag = true;
						break;
					}
				}
				if(flag){
					return;
				}
			}

			RFIDCode=barcode;
			barcode=Comm.formatBarCode(barcode);
		}
		// Lookup order is the current scan lines when the local barcode table names at most one
		// material for the barcode, then the local barcode table, then the server.
		ArrayList<MaterialSize> listMS = msm.getListByBarcode(barcode);
		for (M3MatSize ms : listScan) {
			// With two or more local materials for the barcode, the existing line is skipped so
			// the user picks the material from the menu.
			if (barcode.equalsIgnoreCase(ms.Barcode) && (isNull(listMS) || listMS.size() == 1)) {
				addCode(ms, qty,RFIDCode);
				return;
			}
		}

		if (isNull(listMS)) {
			addCodeFromService(barcode, qty,RFIDCode);
		} else {
			addCode(listMS, qty,RFIDCode);
		}
	}
	  /**
     * 通过条码在本地找到物料，并添加到列表
     * @param listMS
     * @param qty
     */
	void addCode(ArrayList<MaterialSize> listMS, final int qty,final String tagID) {
		// No match means the barcode is unknown. Several matches open a menu of "short name[card
		// name]" with the error sound, and the picked entry is added. One match is added directly.
		if (isNull(listMS)) {
			playError();
			toast(getString(R.string.base_barcode) + getStr(vBarcode) + getString(R.string.base_notExiest));
			return;
		}
		if (listMS.size() > 1) {
			ArrayList<String> menu = new ArrayList<String>();
			for (MaterialSize ms : listMS) {
				menu.add(ms.MaterialShortName + "[" + ms.CardName + "]");
			}

			new HKPopupMenu(this, menu) {
				@Override
				public void onItemClick(int postion) {
					M3MatSize mms = new M3MatSize(listMS.get(postion));
					addCode(mms, qty,tagID);
					dismiss();
				}

			}.show();
			playError();
		} else {
			M3MatSize ms = new M3MatSize(listMS.get(0));
			addCode(ms, qty,tagID);
		}
	}
	
    /**
     * 物料再盘点界面增加物料明细：物料，卡别，年份，规格，条码，Tag
     * @param ms
     * @param qty
     */
	void addCode(final M3MatSize ms, int qty, final String tagID) {
		// A line matches on both Barcode and MaterialID, ignoring case. Its total may not drop
		// below zero: a line of 2 with qty -3 would give -1 and is rejected.
		if (ms == null) {
			return;
		}
		for (M3MatSize matSize : listScan) {
			if (ms.Barcode.equalsIgnoreCase(matSize.Barcode) &&
					ms.MaterialID.equalsIgnoreCase(matSize.MaterialID)
					) {
				if (matSize.Qty + qty < 0) {
					toastLong(getStr(R.string.m3_msg_QtyDeficiency));
					playError();
					return;
				}

				// An empty tagID means the entry is not an RFID tag, so no tag is recorded.
				if(!tagID.equals("")){
					RFIDCode rfc = new RFIDCode(tagID);
					matSize.tagList.add(0, rfc);
				}

				playBeep();
				matSize.Qty += qty;
				// The line is moved to the top, and selection 0 scrolls to it.
				listScan.remove(matSize);
				listScan.add(0, matSize);
				vListScan.setSelection(0);
				refreshStorerQty();
				return;
			}
		}

		//填数验证
		if (qty < 0) {
			toastLong(getStr(R.string.m3_msg_QtyDeficiency));
			playError();
			return;
		}

		new TaskExcuteByLabel(this, "WMS_StoreCheck_CheckCheckMaterialCondition", new String[] {
				getCompanyID(), ms.MaterialID, MaterialCondition }) {
			@Override
			public void onTaskOver(boolean isSuccess, boolean needConfirm,String msg) {
				if (isSuccess) {

					if(!tagID.equals("")){
						RFIDCode rfc = new RFIDCode(tagID);
						ms.tagList.add(0, rfc);
					}

					playBeep();
					ms.Qty += qty;
					listScan.add(0, ms);
					refreshStorerQty();
				} else {
					playErrorSoundWithToast(getString(R.string.m5_sscbm_errorMat));
				}
			}
		}.execute();
	}

    /**
     * 新增物料信息：查询物料信息是否存在，新物料存储至本地
     * @param barcode
     * @param qty
     */
	void addCodeFromService(final String barcode, final int qty,final String tagID) {
		
		// Caches every returned row in the local table with the current time, then rereads by
		// barcode so the result goes through the same addCode path as a local hit. The nine values
		// fill placeholders {0} to {8} in column order.
		new TaskGetTableByLabel(this, "WMS_GetMatSizeByBarcode", new String[] { getCompanyID(), master.BillNo, barcode }, false) {
					@Override
					public void onTaskSuccessAndHaveData(DataTable table) {
						long time = new Date().getTime();
						String sql = "Insert Into " + MatSizeBarcodeDao.getTableName()
								+ " (MaterialID,MaterialCode,MaterialName,CardID,CardName,YearNo,SizeID,SizeName,Barcode,time)"
								+ " Values ({0},{1},{2},{3},{4},{5},{6},{7},{8},"+ time + ")";
						for (DataRow r : table.getRows()) {
							String insertSql = Util.sqlCreate(sql, new String[] { r.get("MaterialID"), r.get("MaterialCode"), r.get("MaterialShortName"),
									r.get("CardID"), r.get("CardName"), r.get("YearNo"), r.get("SizeID"), r.get("SizeName"), r.get("Barcode") });
							msm.execSQL(insertSql);
						}
						ArrayList<MaterialSize> listMS = msm.getListByBarcode(barcode);
						addCode(listMS, qty,tagID);
					}
					
					@Override
					protected void onTaskFailOrNoData(boolean isNoData, String message) {
						playErrorSoundWithToast(getString(R.string.base_barcode) + getStr(vBarcode) + getString(R.string.base_notExiest));
					}
				}.execute();
	}

	
	/**
	 * Asks whether the finished storer should be scanned again.
	 */
	void showDialogClearStorerAsk() {
		new HKDialog2(this, getString(R.string.m5_sscbm_ensureRescan)) {
			@Override
			protected void onBtnOKClick() {
				showDialogClearStorerSure();

			}

			@Override
			public void onBtnCancelClick() {
				super.onBtnCancelClick();
				afterSubmit();
			}
		}.show();
	}

	void showDialogClearStorerSure(){
		// Deletes this storer's stored count on the server; on success it is marked unfinished so
		// the list shows it open again.
		new TaskExcuteByLabel2(this,  "WMS_DelStorerMaterialCheck", new String[] { getCompanyID(), getStockID(),master.BillNo, master.SourceBillNo,
				storer.StorerID,getPersonnelID()}) {
			@Override
			public void onTaskSuccess(boolean isAsk, String message,ArrayList<String> outPuts) {
				storer.IsFin = "0";
				adapterStore.notifyDataSetChanged();
				toast(getString(R.string.m5_bosc_delSuccess));
			}

		}.execute();
	}
	/**
	 * On the main page it leaves at once when nothing is scanned and asks first otherwise. On the
	 * scan page it returns to the main page and drops the scanned lines.
	 */
	void backSure() {
		if (vPager.getCurrentItem() == 0) {
			if (listScan.size() == 0) {
				finish();
			} else {
				new HKDialog2(BigOrSmallCheckByMatActivity.this,getString(R.string.m5_bosc_ensureCancel)) {

					@Override
					protected void onBtnOKClick() {
						finish();
					}

				}.show();
			}
		} else {
			afterSubmit();
		}
	}

	/**
	 * 盘点提交确认
	 */
	@SuppressWarnings("deprecation")
	private void doSubmit() {
		JSONArray tt = new JSONArray();
		ArrayList<M3MatSize> rows = listScan;

		// With nothing scanned, one placeholder row with empty IDs and Qty 0 is sent, so the
		// storer and bill fields still reach the server.
		if (listScan == null || listScan.size() == 0) {
			M3MatSize ms = new M3MatSize();
			ms.MaterialID = "";
			ms.MaterialCode = "";
			ms.MaterialShortName = "";
			ms.UnitID = "";
			ms.SizeID = "";
			ms.Barcode = "";
			ms.Qty = 0;
			rows = new ArrayList<M3MatSize>();
			rows.add(ms);
		}

		sum = 0;
		// Column order is fixed. In RFID mode each row gets three more columns: the tag list as
		// JSON, CardID and YearNo. sum adds the quantities, so lines of 3 and 2 give 5.
		for (M3MatSize ms : rows) {
			JSONArray t = new JSONArray();
			t.put(Comm.CompanyID);//公司ID
			t.put("");//公司代码
			t.put("WMS_StoreCheckLog");
			t.put(Comm.StockID);//仓库ID
			t.put(ms.MaterialID);//物料ID
			t.put(ms.MaterialCode);//物料代码
			t.put(ms.MaterialShortName);//物料名称
			t.put(ms.UnitID);//计量单位ID
			t.put(ms.SizeID);//规格ID
			t.put(ms.Barcode);//条码
			t.put(ms.Qty);//盘点调整数量
			sum += ms.Qty;
			t.put("0");//FixAdjust
			t.put(master.SourceBillNo);//盘点计划号
			t.put(master.SourceBillTypeID);//盘点计划类型
			t.put(app.user.PersonnelID);//用户的PersonnelID
			t.put(storer.StorerID);//储位ID
			t.put(storer.StorerCode);//储位代码
			t.put(master.BillNo);//盘点通知单
			t.put(app.user.UserID);//用户UserID
			t.put("");//备注
			if(Comm.getERPSysParam("WM0033").equals("1")){
					t.put(new Gson().toJson(ms.tagList));
					t.put(ms.CardID);//卡别编码
					t.put(ms.YearNo);//盘点批号
			}
			tt.put(t);
		}
		
		// Because the callback sets taskSubmit back to null, each later submit builds a new task
		// around that submit's tt.
		if (taskSubmit == null) {
			taskSubmit = new TaskSubmitTableByLabel(this,"StorerCheck_Submit4MatByBig", tt) {
				@Override
				public void onTaskOver(boolean isSuccess, String msg) {
					if (isSuccess) {
						toast(getString(R.string.base_operatorSuccess));
						// Marks the storer finished and records the submitted total before going
						// back to the list.
						storer.IsFin = "1";
						storer.QtyConfirm = sum;
						afterSubmit();
					} else {
						new HKDialog2(BigOrSmallCheckByMatActivity.this, msg) {
							@Override
							protected void onBtnOKClick() {
							}
						}.show();
					}
					taskSubmit = null;
				}
			};
		}
		taskSubmit.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_store_check_back:
			backSure();
			break;
		case R.id.m3_store_check_BillNo:
			showBillNoSelect();
			break;
		case R.id.m3_store_check_query:
		{
			// The result screen needs both the bill and its source bill number.
			if(master==null){
				toast(getString(R.string.m5_bosc_waveBillIsNull));
				return;
			}else if(isNull(master.BillNo)){
				toast(getString(R.string.m5_bosc_waveBillIsNull));
				return;
			}else if(isNull(master.SourceBillNo)){
				toast(getString(R.string.m5_bosc_souceBillBillIsNull));
				return;
			}
			gotoActivity(BigOrSmallResultByMatActivity.class, new String[]{master.BillNo,master.SourceBillNo});
			break;
		}
		case R.id.m3_store_check_scan_submit:
			// The confirmation shows the current total taken from vStorerQty.
			new HKDialog2(BigOrSmallCheckByMatActivity.this,getString(R.string.m5_bosc_ensureSave),getString(R.string.m5_bosc_CheckQty)+getStr(vStorerQty)) {
				@Override
				protected void onBtnOKClick() {
					doSubmit();
				}
			}.show();
			break;
		case R.id.m3_store_check_scan_cancel:
			new HKDialog2(BigOrSmallCheckByMatActivity.this,getString(R.string.m5_bosc_ensureReCheck)) {
				@Override
				protected void onBtnOKClick() {
					cancelScan();
				}
			}.show();
			break;
		}

	}

	/*
	* 清空扫描的物料，重新盘点
	*/
	private void cancelScan() {
		// Clears only the scanned lines; the storer stays open for a new count.
		if (listScan.size() != 0) {
			listScan.clear();
			refreshStorerQty();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// Editing quantities by hand is allowed only outside RFID mode. For a line of 5, a
		// difference of -2 leaves 3 through addCode, while -5 gives 0 and asks to delete the line.
		if(Comm.getERPSysParam("WM0033").equals("0")){
					final M3MatSize ms = listScan.get(position);
					new HKDialogInputNumDiff(BigOrSmallCheckByMatActivity.this, ms.Qty) {
						
						@Override
						protected void onBtnOKClick(int diffQty) {
							if (ms.Qty + diffQty <= 0) {
								new HKDialog2(BigOrSmallCheckByMatActivity.this, getString(R.string.m5_ssc_delSize) + ms.MaterialCode+ "/" + ms.SizeName + getString(R.string.m5_ssc_ma)) {
									@Override
									protected void onBtnOKClick() {
										listScan.remove(position);
										refreshStorerQty();
									}
								}.show();
							} else {
								// Goes back through the barcode lookup, so a line shared by
								// several materials opens the menu again.
								addCode(ms.Barcode, diffQty);
							}
						}
					}.show();
			return true;
		}else{
			return false;
		}
	}

	
	@Override
	protected void onScanEnter(int id, String scanString, int codeLenght) {
		switch (id) {
		case R.id.m3_store_check_BarcodeInputA:
			createStorer(scanString);
			break;
		case R.id.m3_store_check_scan_barcode:
			addCode(scanString, 1);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backSure();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	//点击查看条码明细
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(Comm.getERPSysParam("WM0033").equals("1")){
			Intent intent = new Intent(this,RFIDCodeDetailActivity.class);
			intent.putExtra("index", String.valueOf(position));
			intent.putExtra("tagList", listScan.get(position).tagList);
			startActivityForResult(intent, 1);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 replaces the line's tags and recounts Qty as the tags whose getIsScan is
		// empty; for example, 4 tags with one of them marked give Qty 3.
		if(requestCode == 1 && resultCode == 1){
			ArrayList<RFIDCode> tagList = (ArrayList<RFIDCode>) data.getSerializableExtra("tagList");
			int index = Integer.parseInt(data.getStringExtra("index"));
			listScan.get(index).tagList = tagList;
			int qty = 0;
			for(RFIDCode rc : tagList){
				if(rc.getIsScan().equals("")){
					qty++;
				}
			}
			listScan.get(index).Qty=qty;
			refreshStorerQty();
		}
	}

}
