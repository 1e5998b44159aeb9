/*
 * Runs a two-page pick-and-pack screen. On the first page the user picks a pick bill from a popup,
 * enters a box code and an owner code, and sees the owners with their totals; on the second page
 * the user scans barcodes for the chosen owner into the chosen box. Server work goes through task
 * classes keyed by label strings, and their callbacks update shared fields such as master,
 * BoxCode, listMain, listMat and listScan. The expected order is bill selection (which fills
 * master and the parameter mode), then box code, then owner code, then item scans, then submit.
 * The finish buttons close the pick or box up the current box.
 */
package com.hk.alsalia.m4out;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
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
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.HKPagerAdapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.CustomViewPager;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKToastLarge;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTablesByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.m3adapter.ScanBase3Adapter;
import com.hk.alsalia.m3adapter.ScanPickStorerAdapter;
import com.hk.alsalia.m3sort.Sort4M3MatSizeWithBarcode;
import com.hk.alsalia.m3sort.Sort4M3MatSizeWithDiff;
import com.hk.alsalia.m3sort.Sort4M3Storer2;
import com.hk.alsalia.m3warehouse.PopupPickBillSortSelect;
import com.hk.alsalia.m3warehouse.TaskCheckCallProject;
import com.hk.alsalia.m3warehouse.TaskCheckFinishProject;
import com.hk.alsalia.m3warehouse.TaskGetScanTaskSearchData;
import com.hk.alsalia.m3warehouse.TaskListActivity;
import com.hk.alsalia.m3warehouse.TaskSetFinishedTask;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.M3Storer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;

/**
 * Implements the click and long-click listeners itself, so onClick and onItemLongClick route each
 * button and list row by view id.
 */
public class ScanPick4PackActivity extends BaseScan2Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set and the pager found before ini(), because ini() attaches both
		// inflated pages to vPager and wires their views; iniMainData() then starts the bill load.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_pager);
		vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);
		ini();
		setTitle(getString(R.string.m4_sp4p_title));
		iniMainData();
		
		vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				if(1 == index){
					vTvBoxcode.setText(BoxCode);
				}
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
	}

	// 主界面
	View vPageMain;
	View vPageScan;
	/**
	 * Built in showBillNoSelect from the selected popup row; most actions stop with a toast when
	 * it is null or has an empty BillNo.
	 */
	protected M3Bill master;
	CustomViewPager vPager;
	TextView vPickBillNo, vWaveBillNo, vExtendObject,vSourceBillno;// 拣货单，波次单，往来单位
	Button vFinshPick, vChangeBox, vFinsih; 										// 完成拣货
	EditText vBoxCode, vStorerCode;
	ListView vListMain;
	/**
	 * Rebuilt by each doSubmit and read by the submit task that its confirmation dialog creates.
	 */
	private JSONArray jsonArray4Submit;
	/**
	 * Switched in showBillNoSelect between WMS_MaterialPick and WMS_MaterialPick_Cust according to
	 * the sowing mode, and passed to the check, search and box-up requests.
	 */
	private String billModuleCode = "WMS_MaterialPick";// 单据模块编码

	/**
	 * Marks the task finished with task type "2". Only if that succeeds does it run
	 * WMS_FinishBoxUp for the current bill, owner and box, and the isAsk flag of that reply picks
	 * which completion dialog appears.
	 */
	private void doFinishTask() {
		new TaskSetFinishedTask(this, getPersonnelID(), getStockID(), "2", master.BillNo, SourceOrCust, TypeOrStorer, SourceBillParamType) {
			public void onTaskOver(boolean success, boolean finished,String message){
				if(success){//完成了 开始下一步
					
					String[] param = {getCompanyID(),master.BillNo,master.SowingStorerID,BoxCode,getPersonnelID()};
					new TaskExcuteByLabel2(ScanPick4PackActivity.this, "WMS_FinishBoxUp",param){
						@Override
						public void onTaskSuccess(boolean isAsk,String message,ArrayList<String> list){
							if(isAsk)
								new HKDialog1(ScanPick4PackActivity.this,"已完成拣货").show();
							else 
								new HKDialog1(ScanPick4PackActivity.this,"已完成拣货,尚有箱号没装箱").show();
						}
					}.execute();
				}
				else{
					toast(message);
				}
			}
		}.excute();
	}

	/**
	 * Sends the finish request as eleven positional values, so reordering them changes which value
	 * each position carries for the WMS_FinishPickAndBoxUp label.
	 */
	private void FinishPickAndBoxUp(){
		String storercode = master.SowingStorerID;
		new TaskExcuteByLabel2(this, "WMS_FinishPickAndBoxUp", new String[]{Comm.CompanyID,master.BillNo,SourceOrCust,TypeOrStorer,getPersonnelID(),
				"2",storercode,BoxCode,getUserID(), getStockID(),SourceBillParamType}){
			public void onTaskSuccess(boolean isAsk, String message, ArrayList<String> list) {
				ScanPick4PackActivity.this.toast(message);
				if(isAsk){
					// When the finish reply sets isAsk, the box is cleared and the storer list is dropped
					// from the view.
					BoxCode = "";
					vBoxCode.setText(BoxCode);
					vBoxCode.requestFocus();
					vBoxCode.setEnabled(true);
					adapterMain = null;
					vListMain.setAdapter(adapterMain);
					
				}
			}
			public void onTaskFailed(String message) {
				toast(message) ;
			}
		}.execute();
	}
	
	/**
	 * Asks WMS_checkBoxUp1 about the bill first. When isAsk is true it finishes at once; otherwise
	 * FinishPickAndBoxUp runs only after the user confirms the dialog.
	 */
	private void doFinish() {
		if(master == null){
			toast(getString(R.string.m4_sp2_waveBillIsNull));
			return;
		}
		if(isNull(master.BillNo)){
			toast( getString(R.string.m4_sbu_waveBillIsNull) );
			return;
		}
		
		new TaskExcuteByLabel2(this, "WMS_checkBoxUp1", new String[]{getCompanyID(),master.BillNo,billModuleCode,SourceOrCust,TypeOrStorer,getPersonnelID(),getStockID()}){
			public void onTaskSuccess(boolean isAsk, String message, ArrayList<String> list) {
				if(isAsk){
					FinishPickAndBoxUp();
				}else{
					new HKDialog2(ScanPick4PackActivity.this, "当前拣货单还有货品未拣货,是否继续完成拣货？"){
						@Override
						protected void onBtnOKClick() {
							FinishPickAndBoxUp();
						}
					}.show();
				}
			}
		}.execute();
	}
	
	/**
	 * Looks up the box through WMS_CheckBoxData and clears BoxCode so a new box can be scanned,
	 * unless the row for this wave bill reports IsFlag "false".
	 */
	private void changeBox() {
		if(isNull(BoxCode)) return;
		
		new TaskGetTableByLabel(this, "WMS_CheckBoxData", 
				new String[]{getCompanyID(),getStockID(),BoxCode,master.BillNo,master.SowingStorerID,getPersonnelID()}){
			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String message){
				playBeep();
				BoxCode = "";
				vBoxCode.setText(BoxCode);
				vBoxCode.requestFocus();
				vBoxCode.setEnabled(true);
			}
			@Override
			public void onTaskSuccessAndHaveData(DataTable table){
				// Stays empty when no row matches the bill, and an empty value falls to the else
				// branch, so an unmatched box is released; with several matching rows the last one
				// wins.
				String isFlag = "";
				
				for(DataRow row : table.getRows()){
					if(master.BillNo.equalsIgnoreCase(row.get("WaveBillNo"))){
						isFlag = row.get("IsFlag");
					}
				}
				
				if(isFlag.equalsIgnoreCase("false")){
					ScanPick4PackActivity.this.toast("箱号已有货品,不允许换箱！");
				}else{
					playBeep();
					BoxCode = "";
					vBoxCode.setText(BoxCode);
					vBoxCode.requestFocus();
					vBoxCode.setEnabled(true);
				}
			}
		}.execute();
		
	}

	/** 完成并上传箱号 */
	private void finish_doSubmitBoxCode(){
		if(master == null){
			toast(getString(R.string.m4_sp2_waveBillIsNull));
			return;
		}
		if(isNull(master.BillNo)){
			toast( getString(R.string.m4_sbu_waveBillIsNull) );
			return;
		}

		System.out.println("ScanPick4PackActivity.doFinish:"+master.TaskType+" "+master.BillNo+"  "+SourceOrCust+"   "+TypeOrStorer+"   "+SourceBillParamType);
		//当前往来单位是否拣货完成
		new TaskCheckFinishProject(this, app.user.PersonnelID, Comm.StockID, master.TaskType, master.BillNo, SourceOrCust, TypeOrStorer, SourceBillParamType) {
			@Override
			public void onTaskOver(boolean success, boolean finished,String message){
				if(success){//完成了 开始下一步
					new TaskSetFinishedTask(ScanPick4PackActivity.this, getPersonnelID(), getStockID(), "2", master.BillNo, SourceOrCust, TypeOrStorer, SourceBillParamType) {
						public void onTaskOver(boolean success, boolean finished,String message){
							if(success){
								doSubmitBoxCode();
							}else{
								toast(message);
							}
						}
					}.excute();
				}
				else{
					doSubmitBoxCode();
				}
			}
		}.excute();
	}
	
	/**
	 * Packs sixteen positional values into one row of jsonArray1. After the user confirms, it
	 * sends that row with an empty second array under WMS_PackPick_MaterialBoxUp.
	 */
	private void doSubmitBoxCode() {
		if(master == null){
			toast(getString(R.string.m4_sp4p_pickBillNoIsNull));
			return;
		}
		if(isNull(master.BillNo)){
			toast( getString(R.string.m4_sp4p_pickBillNoIsNull) );
			return;
		}
		if(isNull(BoxCode)){
			toast( getString(R.string.m4_sp4p_boxNoIsNull1) );
			return;
		}

		JSONArray jsonArray1 = new JSONArray();
		JSONArray array = new JSONArray();

		array.put(getCompanyID());
		array.put(master.BillNo);
		array.put(master.SowingStorerCode);
		array.put(BoxCode);
		// Positions five and six always carry an empty string and "0"; keep them so the later
		// values stay at their positions.
		array.put("");
		array.put("0");
		array.put(billModuleCode);
		array.put(SourceOrCust);
		array.put(TypeOrStorer);
		array.put(master.TaskType);
		array.put(getStockID());
		array.put(getPersonnelID());
		array.put(Comm.UserID);
		array.put(master.SowingStorerID);
		// 定位打单关联打印机
		array.put(UtilPre.get(this, UtilPre.Str.PrintPointID));
		array.put(UtilPre.get(this, UtilPre.Str.PrintPointCode));
		jsonArray1.put(array);
		
		JSONArray jsonArray2 = new JSONArray();
		
		new HKDialog2(this, getString(R.string.m4_sp4p_ensureDoBox)){
			@Override
			protected void onBtnOKClick() {
				// A task is built only when none is held; onTaskOver clears the field, so after a
				// reply the next confirmation builds a new one.
				if(taskSubmitBox == null){
					taskSubmitBox = new TaskSubmitTablesByLabel(ScanPick4PackActivity.this, "WMS_PackPick_MaterialBoxUp", jsonArray1, jsonArray2, null){
						@Override
						public void onTaskOver(boolean success, boolean isAsk,String message,ArrayList<String> list){
							if(success){
								playWin();
								
								ScanPick4PackActivity.this.toast( getString(R.string.m4_sp4p_boxSuccess) );
								// On success the box field is cleared and reopened, so the next
								// box code can be scanned straight away.
								vBoxCode.setText("");
								BoxCode = "";
								vBoxCode.setEnabled(true);
								vBoxCode.requestFocus();
							}
							else{
								showDialogWithStopSound(message);
							}
							taskSubmitBox = null;
						}
					};
				}
				taskSubmitBox.execute();
			}
		}.show();
	}

	private void ini() {
		LayoutInflater inflater = getLayoutInflater().from(this);
		vPageMain = inflater.inflate(R.layout.m3_packpick_main, null);
		vPageScan = inflater.inflate(R.layout.m3_packpick_scan, null);
		// Both pages are inflated once and held by the pager; scrolling is off, so page changes
		// come from code such as addStorerCode and backToMainAndCancelScan.
		HKPagerAdapter adapterPager = new HKPagerAdapter(new View[] { vPageMain, vPageScan });
		vPager.setAdapter(adapterPager);
		vPager.setScrollable(false);
		Mainini();
		Scanini();
		// readyScan gets the three scan fields, so onScanEnter can tell them apart by view id.
		readyScan(new EditText[] { vBoxCode, vBarCode, vStorerCode });// 定义待扫描控件
	}

	private void Mainini() {
		// Only the bill number label and the three buttons get this activity as click listener;
		// the two EditTexts are handled through readyScan.
		vPickBillNo = (TextView) vPageMain.findViewById(R.id.m3_packpick_main_BillNo);
		vBoxCode = (EditText) vPageMain.findViewById(R.id.m3_packpick_main_boxcode);
		vStorerCode = (EditText) vPageMain.findViewById(R.id.m3_packpick_main_storercode);
		vWaveBillNo = (TextView) vPageMain.findViewById(R.id.m3_packpick_main_WaveBillNo);
		vExtendObject = (TextView) vPageMain.findViewById(R.id.m3_packpick_main_ExtendObject);
		vSourceBillno = (TextView) vPageMain.findViewById(R.id.m3_packpick_main_sourcebillno);
		vListMain = (ListView) vPageMain.findViewById(R.id.m3_skupick_main_list);
		vFinshPick = (Button) vPageMain.findViewById(R.id.m3_packpick_main_finishpick);
		vChangeBox = (Button) vPageMain.findViewById(R.id.m3_packpick_main_changebox);
		vFinsih = (Button) vPageMain.findViewById(R.id.m3_packpick_main_finish);

		vPickBillNo.setOnClickListener(this);
		vFinshPick.setOnClickListener(this);
		vChangeBox.setOnClickListener(this);
		vFinsih.setOnClickListener(this);
	}

	TextView vTvBoxcode, vTvStorercode;
	EditText vBarCode;
	ListView vListScan;

	private void Scanini() {
		// Long-pressing a row of the scan list opens the manual count dialog in onItemLongClick.
		vTvBoxcode = (TextView) vPageScan.findViewById(R.id.m3_packpick_scan_boxcode);
		vTvStorercode = (TextView) vPageScan.findViewById(R.id.m3_packpick_scan_storercode);
		vBarCode = (EditText) vPageScan.findViewById(R.id.m3_packpick_scan_barcode);
		vListScan = (ListView) vPageScan.findViewById(R.id.m3_packpick_scan_listview);
		vScanBack = (Button) vPageScan.findViewById(R.id.m3_packpick_scan_back);
		vScanNext = (Button) vPageScan.findViewById(R.id.m3_packpick_scan_next);

		vScanBack.setOnClickListener(this);
		vScanNext.setOnClickListener(this);
		vListScan.setOnItemLongClickListener(this);
	}

	
	private void showBillNoSelect() {
		// Does nothing until iniMainData has stored tableWithBillNo. Choosing a row rebuilds
		// master from it, fills the labels and box field, picks the parameter mode, then checks
		// the project before loading owners.
		if(tableWithBillNo == null) return;
		new PopupPickBillSortSelect(this, tableWithBillNo, new String[]{"PickBillNo", "VendCustName"},
				new String[]{getString(R.string.m4_sp4p_billAndVend)}, false) {
			@Override
			public void onSelect(DataRow row) {
				vPager.setScrollable(false);
				vPickBillNo.setText( row.get("PickBillNo") );
				vWaveBillNo.setText(getString(R.string.m4_sp4p_billNo) + row.get("PickBillNo") );
				vExtendObject.setText(getString(R.string.m4_sp4p_vend) + row.get("VendCustName"));

				System.out.println("ScanPick4PackActivity.onSelect:"+BoxCode);
				BoxCode = row.get("BoxCode");
				vBoxCode.setText(BoxCode);
				// A row that already carries a box code locks the box field and jumps to the owner
				// field; without one the user has to scan a box first.
				if(isNull(BoxCode)){
					vBoxCode.setEnabled(true);
					vBoxCode.requestFocus();
				}else{
					vBoxCode.setEnabled(false);
					vStorerCode.requestFocus();
				}
				
				master = new M3Bill();
				master.BillNo = row.get("BillNo");
				master.TaskType = row.get("ProjectType");
				master.SowingType = row.get("SowingType");
				master.VendCustID = row.get("VendCustID");
				master.SowingStorerID = row.get("SowingStorerID");
				master.SowingStorerCode = row.get("SowingStorerCode");
				master.SourceBillNo = row.get("SourceBillNo");
				master.SourceBillTypeID = row.get("SourceBillTypeID");
				if(!isNull(master.SourceBillNo)){
					vSourceBillno.setVisibility(android.view.View.VISIBLE);
					vSourceBillno.setText("来源单号："+row.get("SourceBillNo"));
				}else{
					vSourceBillno.setVisibility(android.view.View.GONE);
				}
				// The mode decides what later requests receive. By customer, SourceOrCust and
				// TypeOrStorer carry the customer ID and the sowing owner ID; by source bill, they
				// carry the source bill number and the bill type.
				if(master.isSowByVendCust()){
					SourceOrCust = master.VendCustID;
					TypeOrStorer = master.SowingStorerID;
					SourceBillParamType = "1";
					billModuleCode = "WMS_MaterialPick_Cust";
				}else{
					SourceOrCust = master.SourceBillNo;
					TypeOrStorer = master.SourceBillTypeID;
					SourceBillParamType = "0";
					billModuleCode = "WMS_MaterialPick";
				}
				
				String companyid = app.user.PersonnelID;
				String stockid = Comm.StockID;
				String TaskType = "2";
				String iotype = "1";
				String BillNo = master.BillNo;
				// These locals copy the fields just set, so the task gets this row's values; they
				// shadow the fields of the same names.
				String SourceOrCust = ScanPick4PackActivity.this.SourceOrCust;
				String TypeOrStorer = ScanPick4PackActivity.this.TypeOrStorer;
				String SourceBillParamType = ScanPick4PackActivity.this.SourceBillParamType;
				new TaskCheckCallProject(ScanPick4PackActivity.this, companyid, stockid, TaskType, BillNo, SourceOrCust, TypeOrStorer, iotype, SourceBillParamType ) {
					@Override
					public void onTaskOver(boolean success, boolean finished,String message) {
						// A successful check that reports the customer finished asks before
						// loading owners; a failed check stops with a dialog and loads nothing.
						if(success){
							if(finished){
								playStop();
								new HKDialog2(ScanPick4PackActivity.this,"当前往来单位已经拣货完成,是否继续拣货?"){
									@Override
									protected void onBtnOKClick() {
										getStorerDetail();
									}
								}.show();
							}
							else{
								getStorerDetail();
							}
						}else{
							showDialogWithStopSound("当前往来单位已经拣货完成");
						}
					}
				}.excute();
			}
			@Override
			public void onClear() {
			}
			@Override
			public void onRefresh() {
			}
		}.show();
	}
	ScanPickStorerAdapter adapterMain;
	String BoxCode;// 当前箱号

	String SourceOrCust = "";// 参数需要用到的来源单号或者往来单位
	String TypeOrStorer = ""; // 参数需要用到的单据类型或者货主id  当按往来单位打包配货的时SourceOrCust= 往来单位ID，TypeOrStorer= 货主ID
	String SourceBillParamType = "0";   // 0  按来源单打包配货，1  按往来单位打包配货
	private void getStorerDetail() {
		// Loads two tables for the current bill and mode: tables[0] becomes listMain with one
		// M3Storer per owner, and tables[1] becomes listMat with one M3MatSize per bill line. Both
		// lists are built anew on each call, so totals from an earlier load are not carried over.
		System.out.println("111111ScanPick4PackActivity.GetStorerDetail:"+master.BillNo+"  "+billModuleCode+"   "+SourceOrCust+"  "+TypeOrStorer);
		new TaskGetScanTaskSearchData(this, getCompanyID(), master.BillNo, 
				billModuleCode, SourceOrCust, TypeOrStorer, getPersonnelID(), "",getStockID()) {

			@Override
			public void onTaskSuccess(DataTable[] tables,boolean success, String message,ArrayList<String> list) {
				if (DataTable.isNull(tables[0])) {
					toast(getString(R.string.base_noQueryData));
					return;
				}
				listMain = new ArrayList<>();
				for (DataRow row : tables[0].getRows()) {
					M3Storer item = new M3Storer();
					item.StorerID = row.get("ExpStorerID");
					item.StorerCode = row.get("ExpStorerCode");
					item.ParentStorerCode = row.get("ParentStorerCode");
					if(isNull(item.ParentStorerCode)){
						item.StorerCodeSort = item.StorerCode;
					}else{
						item.StorerCodeSort = item.ParentStorerCode;
					}
					item.IsFin = row.get("IsFin");
					listMain.add(item);
				}
				
				// An empty line table returns before the adapter is rebuilt, so vListMain keeps
				// its earlier adapter while listMain already holds the new owners.
				if (DataTable.isNull(tables[1])) {
					toast(getString(R.string.base_noQueryData));
					return;
				}
				listMat = new ArrayList<>();
				for (DataRow row : tables[1].getRows()) {
					M3MatSize item = new M3MatSize();
					item.CompanyID = row.get("CompanyID");
					item.BillNo = row.get("BillNo");
					item.Sequence = row.get("Sequence");
					item.SourceBillNo = row.get("SourceBillNo");
					item.SourceBillTypeID = row.get("SourceBillTypeID");
					item.ExpStorerCode = row.get("ExpStorerCode");
					item.ExpStorerID = row.get("ExpStorerID");
					item.SowingStorerID = row.get("SowingStorerID");
					item.VendCustID = row.get("VendCustID");
					item.VendCustAddress = row.get("VendCustAddress");
					item.MaterialID = row.get("MaterialID");
					item.MaterialCode = row.get("MaterialCode");
					item.MaterialShortName = row.get("MaterialShortName");
					item.UnitID = row.get("UnitID");
					item.SizeID = row.get("SizeID");
					item.SizeName = row.get("SizeName");
					item.Barcode = row.get("BarCode");
					item.QtyAll = Util.toInt(row.get("Qty"));
					// QtyDiff, read from DifQty, is the cap that addMat enforces on the scanned
					// Qty of the line.
					item.QtyDiff =  Util.toInt( row.get("DifQty"));
					item.PickedQty = Util.toInt( row.get("PickQty"));
					listMat.add(item);
				}
				// Each owner's QtyAll and QtyDiff are summed from the lines whose ExpStorerID
				// matches its StorerID, ignoring case; for example, lines with differences of 4
				// and 6 give that owner a QtyDiff of 10.
				for (M3Storer m3Fromsize : listMain) {
					for (M3MatSize size : listMat) {
						if(m3Fromsize.StorerID.equalsIgnoreCase(size.ExpStorerID)){
							m3Fromsize.QtyAll += size.QtyAll;
							m3Fromsize.QtyDiff += size.QtyDiff;
						}
					}
				}
				playBeep();
				sortListStorer(listMain);
				adapterMain = new ScanPickStorerAdapter(ScanPick4PackActivity.this, listMain);
				vListMain.setAdapter(adapterMain);
			}
		}.execute();
	}

	private void CheckBoxPrefix(final String BoxCodeEnter) {
		// Checks a scanned box code before it becomes BoxCode. It needs a bill, at most 20
		// characters and at least one owner in listMain with IsFin "0"; then the project is
		// checked and WMS_CheckBoxPrefix must accept the code. A 21-character code stops at the
		// length check without any request.
		if(master == null){
			toast(getString(R.string.m4_sp4p_pickBillNoIsNull));
			return;
		}
		if(isNull(master.BillNo)){
			toast(getString(R.string.m4_sp4p_pickBillNoIsNull));
			return;
		}
		if (BoxCodeEnter.length() > 20) {
			toast("箱号长度不能超过20！");
			return;
		}
		boolean isnochekc = false;
		for(int i = 0;i<listMain.size();i++){
			if(listMain.get(i).IsFin.equalsIgnoreCase("0")){
				isnochekc = true; break;
			}
		}
		if(!isnochekc){
			toast( getString(R.string.m4_sp4p_pickOver));
			return;
		}
		
		//先验证当前往来单位是否已经复核完成
		String companyid = app.user.PersonnelID;
		String stockid = Comm.StockID;
		String TaskType = "2";
		String iotype = "1";
		String BillNo = master.BillNo;
		new TaskCheckCallProject(this, companyid, stockid, TaskType, BillNo, SourceOrCust, TypeOrStorer, iotype, SourceBillParamType) {
			@Override
			public void onTaskOver(boolean success, boolean finished,String message) {
				if(success){//没有复核完成
					String[] param = new String[] { getCompanyID(), getStockID(), "3", BoxCodeEnter, master.BillNo,
							master.SowingStorerID, getPersonnelID() };
					//验证箱号是否合法
					new TaskExcuteByLabel2(ScanPick4PackActivity.this, "WMS_CheckBoxPrefix", param) {
						public void onTaskSuccess(boolean isAsk, String message, ArrayList<String> list) {
							playBeep();
							// BoxCode is set only here, after the server accepts it; the field is
							// locked and storer is cleared, so an owner has to be scanned for this
							// box.
							BoxCode = BoxCodeEnter;
							vBoxCode.setEnabled(false);
							vStorerCode.requestFocus();
							vStorerCode.setText("");
							storer = null;
						}
						
						public void onTaskFailed(String message) {
							super.onTaskFailed(message);
						}
					}.execute();
				}else{
					showDialogWithStopSound("当前往来单位已经复核完成");
				}
			}
		}.excute();
	}

	ArrayList<M3Storer> listMain = new ArrayList<>();// 主页列表
	ArrayList<M3MatSize> listMat = new ArrayList<>();// 单据货品明细

	public void sortListStorer(ArrayList<M3Storer> listMain2) {
		Collections.sort(listMain2, new Sort4M3Storer2());
	}

	DataTable tableWithBillNo;// 拣货单
	void iniMainData() {
		// Loads the open pick projects into tableWithBillNo. When the screen was opened from the
		// task list, it only checks that the list's BillNo is still in that table and warns if
		// not; otherwise it shows the selection popup. The bill number label calls this again to
		// reselect.
		new TaskGetTableByLabel(this, "WMS_GetProjectData", new String[]{Comm.CompanyID,"WMS_MaterialPick",app.user.PersonnelID,Comm.StockID}, false){
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				tableWithBillNo = table;
				if(TaskListActivity.isGoFromList){// 重后任务列表进入,提前传入了 得到波次单后直接得到
					String billNo = TaskListActivity.currentTask.get("BillNo");
					if(!isNull(billNo)){
						DataRow row = tableWithBillNo.selectFrist("BillNo", billNo);// 列表传入App的检索结果
						// null here means the chosen bill is no longer in the loaded table.
						if(row == null){
							toast( getString(R.string.m4_sbu_ErrorOperation) );// 之前选择了一个,后来这个波次单已经被处理掉了
							return;
						}
					}
				}else{					
					showBillNoSelect();
				}
			}
		}.execute();
		
	}

	/**
	 * Set by addStorerCode to the listMain entry that matched the scanned code, and read by addMat
	 * for the owner's QtyDiff target.
	 */
	protected M3Storer storer;
	Button vScanBack, vScanNext; // 回退取消,完成箱并进入下一箱

	private void addStorerCode(String storerCode) {
		// A box is needed first. The owner code must equal a listMain StorerCode, ignoring case,
		// and the first match is used; then the pager is unlocked and moved to the scan page, and
		// iniScanData filters listMat to that owner.
		if(isNull(BoxCode)){
			toast(getString(R.string.m4_sp4p_boxNoIsNull));
			return;
		}
		
		boolean isnotin = true;
		for (int i = 0; i < listMain.size(); i++) {
			if(storerCode.equalsIgnoreCase(listMain.get(i).StorerCode)){
				isnotin = false;
				storer = listMain.get(i);
				break;
			}
		}
		if(isnotin){//非单据中的
			toast(getString(R.string.m4_sp4p_storerNotInSize));
			return;
		}
		
		vPager.setScrollable(true);
		vPager.setCurrentItem(1);
		vTvBoxcode.setText(BoxCode);
		vTvStorercode.setText(storerCode);
		vBarCode.requestFocus();
		iniScanData(storer.StorerCode);
	}

	protected void addMat(final String barcode, int count) {
		// Applies count to the matching line of listScan, where a negative count takes items back.
		// The checks run in order: a non-zero count and present lists, fewer than 200 lines
		// already holding quantity, a known barcode, room left for a positive count, a count
		// within what is left, and no drop below zero.
		if (count == 0)
			return;
		if (isNull(barcode))
			return;
		if (isNull(listMain))
			return;
		if (isNull(listScan))
			return;
		// allcount counts lines with Qty above zero; reaching 200 blocks every further scan, even
		// on a line that is already counted.
		int allcount = 0;
		for (M3MatSize size : listScan) {
			if(size.Qty>0) allcount ++ ;
			if (allcount >= 200) {
				showDialogWithStopSound(getString(R.string.m4_spa_outOfQty));
				return;
			}
		}

		M3MatSize size = null;

		for (int i = 0; i < listScan.size(); i++) {
			size = listScan.get(i);
			if (barcode.equalsIgnoreCase(size.Barcode)) {// 扫描条码在货品档案中
				break;
			}else{
				size = null;
			}
		}

		if (size == null) {
			toastLong(getString(R.string.base_barcodeError1));
			playError();
			return;
		}

		// Example: QtyDiff 5 and Qty 3 leave 2. A count of 4 fails the next check, while a count
		// of -4 passes both and is stopped at Qty + count = -1.
		if ((size.QtyDiff - size.Qty <= 0) && count > 0) {
			toastLong(getString(R.string.m4_sp2SKU_MatOver));
			playError();
			return;
		}

		if (size.QtyDiff - size.Qty < count) {
			toastLong(getString(R.string.base_qtyCannotlg) + size.QtyDiff);
			playError();
			return;
		}
		if (size.Qty + count < 0) {
			toastLong(getStr(R.string.m3_msg_QtyDeficiency));
			playError();
			return;
		}

		playBeep();
		// Example of the quick-pick branch: with QtyDiff 5 and Qty 3 the large toast shows 2 and
		// Qty becomes 5.
		if (count == 1 && Comm.QuickPickType ) // 单独一个时直接成差异数量，大于1时由输入框输入进来
		{
			new HKToastLarge(this, getString(R.string.m4_spa_pickQty),size.QtyDiff - size.Qty+"").show();
			size.Qty = size.QtyDiff;
		} else {
			size.Qty += count;
		}
		size.time = new Date().getTime();
		// The line moves to the top and the list scrolls there, so the last scanned item stays
		// visible.
		int oldposition = listScan.indexOf(size);
		listScan.remove(size);
		listScan.add(0, size);
		vListScan.smoothScrollToPosition(0);

		adapterScan.notifyDataSetInvalidated();
		if(oldposition == 0 || size.QtyDiff <= size.Qty){//已在位置首位或者数量为差异分配数量
		}else{
			sortScanList();
		}
		// Without quick pick, the owner's scans are submitted automatically once their total
		// reaches the owner's QtyDiff from getStorerDetail, for example scans of 4 and 6 against a
		// QtyDiff of 10.
		if(refreshScanQty() >= storer.QtyDiff  && !Comm.QuickPickType){//已拣完 自动提交
			checkSubmitNext();
		}
	}
	private void checkSubmitNext() {
		//强制连续扫描需要验证小车箱是否合法
		new TaskGetTableByLabel(this, "WMS_CheckBoxData", 
				new String[]{getCompanyID(),getStockID(),BoxCode,master.BillNo,master.SowingStorerID,getPersonnelID()}){
			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String message){
				doSubmit();
			}
			@Override
			public void onTaskSuccessAndHaveData(DataTable table){
				String isFlag = "";
				
				for(DataRow row : table.getRows()){
					if(master.BillNo.equalsIgnoreCase(row.get("WaveBillNo"))){
						isFlag = row.get("IsFlag");
					}
				}
				
				if(isFlag.equalsIgnoreCase("false")){
					doSubmit();
				}else{
					ScanPick4PackActivity.this.toast("箱号已有货品!");
				}
			}
		}.execute();
	}

	private void doSubmit() {
		// Builds one 22-value record for each scanned line with Qty above zero, while allAdvice
		// sums QtyDiff over all of the owner's lines, so the dialog shows the expected total next
		// to the picked total. Nothing is sent when the picked total is zero.
		if(isNull(BoxCode)){
			toast("箱号不能为空！");
			return;
		}
		jsonArray4Submit = new JSONArray();

		int allqty = 0;
		int allAdvice = 0;
		for (M3MatSize size : listScan) {
			allAdvice+=size.QtyDiff;
			allqty+=size.Qty;
			System.out.println("ScanPick4PackActivity.doSubmit:"+size.QtyDiff+" "+size.Qty);
			if (size.Qty <= 0)
				continue;

			JSONArray record = new JSONArray();
			record.put(getCompanyID());
			record.put(getStockID());
			record.put(getPersonnelID());
			record.put(getUserID());
			record.put(size.BillNo);
			record.put(size.Sequence);
			record.put(size.SourceBillNo);// 来源单号
			record.put(size.SourceBillTypeID);// 单据类型
			record.put(size.ExpStorerID);
			record.put(size.SowingStorerID);
			record.put(size.VendCustID);
			record.put(size.VendCustAddress);
			record.put(size.MaterialID);
			record.put(size.MaterialCode);
			record.put(size.MaterialShortName);
			record.put(size.UnitID);
			record.put(size.SizeID);
			record.put(size.SizeName);
			record.put(size.Barcode);// 扫描条码
			record.put(size.Qty);// 数量
			record.put(size.ExpStorerCode);
			record.put(BoxCode);
			jsonArray4Submit.put(record);
		}
		
		if (allqty <= 0) {
			toast(getString(R.string.base_noScanBarcode));
			return;
		}
		// The label follows the sowing mode chosen in showBillNoSelect and is a field, so the
		// dialog's task can read it.
		label = "WMS_MaterialPickTask";
		if(master.isSowByVendCust()){
			label = "WMS_MaterialPickTask_Cust";
		}
		playWin();
		String msg0 = String.format(getString(R.string.m4_sp2_pickQty),allAdvice, allqty);
		new HKDialog2(ScanPick4PackActivity.this, getString(R.string.m4_sp2_ensurePick1), msg0) {
			@Override
			protected void onBtnOKClick() {
				// A task is built only when none is held; onTaskOver clears the field again after
				// each reply.
				if (taskSubmit == null) {
					taskSubmit = new TaskSubmitTableByLabel(ScanPick4PackActivity.this, label, jsonArray4Submit) {
						public void onTaskOver(boolean success,String message) {
							if(success){
								toast(getString(R.string.m4_sp2_submitSuccess));
								
								// After a successful submit the owners and lines are reloaded and
								// the scan page is left, so the totals and IsFin come from the
								// server rather than from local counts.
								getStorerDetail();
								backToMainAndCancelScan();
							}
							else{
								showDialogWithStopSound( message );
							}
							taskSubmit = null;
						};
					};
				}
				taskSubmit.execute();
			};
		}.show();
	}

	TaskSubmitTableByLabel taskSubmit;
	String label = "WMS_MaterialPickTask";
	TaskSubmitTablesByLabel taskSubmitBox;
	private void backToMainAndCancelScan() { // 清空当前拣货记录
		// listScan holds the same M3MatSize objects that iniScanData took from listMat, so zeroing
		// Qty here also clears those lines in listMat.
		for (M3MatSize size : listScan) {
			size.Qty = 0;
		}
		vPager.setScrollable(false);
		vPager.setCurrentItem(0, true);
		vStorerCode.setText("");
		vStorerCode.requestFocus();
	}

	ScanBase3Adapter adapterScan;
	ArrayList<M3MatSize> listScan;

	/**
	 * Sums Qty over listScan and refreshes the scan adapter as a side step; callers use the sum to
	 * decide auto-submit and whether backing out needs confirmation.
	 */
	private int refreshScanQty() {

		int qty = 0;
		if (!isNull(listScan)) {
			for (M3MatSize size : listScan) {
				qty = qty + size.Qty;
			}
		}
		if (adapterScan != null) {
			adapterScan.notifyDataSetChanged();
		}
		return qty;
	}

	private void iniScanData(String storerCode) {
		// Fills listScan with the listMat lines whose ExpStorerCode matches, ignoring case, and
		// gives the scan list a new adapter over it.
		listScan = new ArrayList<>();
		for (M3MatSize size : listMat) {
			if (size.ExpStorerCode.equalsIgnoreCase(storerCode)) {
				listScan.add(size);
			}
		}
		adapterScan = new ScanBase3Adapter(this, listScan);
		vListScan.setAdapter(adapterScan);
		sortScanList();
	}
	private void sortScanList() {
		// Collections.sort is stable, so sorting by barcode first and then by the difference
		// sorter makes the difference order the main key and keeps barcode order among ties.
		if (!isNull(listScan)) {
			Sort4M3MatSizeWithBarcode sort = new Sort4M3MatSizeWithBarcode();
			Collections.sort(listScan, sort);
			Sort4M3MatSizeWithDiff sort2 = new Sort4M3MatSizeWithDiff();
			Collections.sort(listScan, sort2);
		}
	}
	void backSure() {
		// On the main page, back closes the activity. On the scan page it leaves at once when
		// nothing is counted, and otherwise only after the user confirms discarding the counts.
		if (vPager.getCurrentItem() == 0) {
			finish();
		} else { // 判断当前往来单位是否有拣货记录
			if(refreshScanQty() <= 0){
				backToMainAndCancelScan();
				return;
			}
			new HKDialog2(this, "确认取消当前扫描记录吗?") {
				@Override
				protected void onBtnOKClick() {
					backToMainAndCancelScan();
				}
			}.show();
		}
	}
	
	@Override
	protected void onScanEnter(int resID, String barcode, int count) {
		// Routes each scan by the field that received it: a box code to CheckBoxPrefix, an owner
		// code to addStorerCode, and an item barcode to addMat with the count passed in.
		switch (resID) {
		case R.id.m3_packpick_main_boxcode:
			CheckBoxPrefix(barcode);
			break;
		case R.id.m3_packpick_main_storercode:
			addStorerCode(barcode);
			break;
		case R.id.m3_packpick_scan_barcode:
			System.out.println("ScanPick4PackActivity.onScanEnter"+barcode);
			addMat(barcode, count);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so from the scan page it returns to the main page instead of
		// closing the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backSure();
			return true;
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog starts from the row's current Qty, and the number it returns goes to addMat
		// as a count, so the same limits as a scan apply.
		final M3MatSize mat = listScan.get(position);
		new HKDialogInputNumDiff(this, mat.Qty) {
			protected void onBtnOKClick(int countEnter) {
				addMat(mat.Barcode, countEnter);
			}
		}.show();
		return true;
	}

	@Override
	public void onClick(View view) {
		// The bill number label reloads the bill list, and the scan page's next button runs the
		// box check before submitting.
		switch (view.getId()) {
		case R.id.m3_packpick_main_BillNo:
			iniMainData();
			break;
		case R.id.m3_packpick_scan_next:
			checkSubmitNext();
			break;
		case R.id.m3_packpick_scan_back:
			backSure();
			break;
		case R.id.m3_packpick_main_finish:
			finish_doSubmitBoxCode();
			break;
		case R.id.m3_packpick_main_finishpick:// 完成拣货
			doFinish();
			break;
		case R.id.m3_packpick_main_changebox:
			changeBox();
			break;
		}
	}
}
