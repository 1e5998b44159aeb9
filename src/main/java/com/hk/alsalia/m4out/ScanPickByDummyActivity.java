/*
 * Drives a two-page warehouse picking screen backed by server calls. On the main page the user
 * picks a wave bill, then a source bill or vendor/customer when PickType is "0", and the task
 * detail loads storers with their material lines. Scanning a storer code moves to the scan page,
 * where barcode scans add picked quantities to that storer's lines; submit posts them and finish
 * closes the task. The fields master, storer, listMain, listMat, listScan and the
 * SourceOrCust/TypeOrStorer/SourceBillParamType triple are shared across calls. The detail must
 * load before storer input, and a storer must be chosen before barcodes.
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
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.HKPagerAdapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.Config;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;

/**
 * Codes entered in the two scan inputs reach onScanEnter with the input's view id, and both pages
 * share one click and one long-click handler.
 */
public class ScanPickByDummyActivity extends BaseScan2Activity implements View.OnClickListener,AdapterView.OnItemLongClickListener {

	/**
	 * Page 0 is the main page and page 1 the scan page; swiping is enabled only while iniScanData
	 * shows the scan page.
	 */
	CustomViewPager vPager;
	View vPageMain, vPageScan;

	TextView vBillNo, vSourceBillNo, vSourceBillNoTitle;
	TextView vTitleCode, vTitleQty;

	EditText vStorerCode,vBarcode;
	Button btCancel, btSubmit,btBack,btFinish;

	ListView vListMain, vListScan;
	ScanPickStorerAdapter adapterMain;
	ScanBase3Adapter adapterScan;

	///////////data////////////////

	protected  M3Bill master;
	/**
	 * Storer being picked on the scan page: set by addStorer, and cleared when getTaskDetail
	 * reloads. iniScanData, the auto-submit test in addMat and the draft actions read it.
	 */
	protected  M3Storer storer;

	/**
	 * One entry per storer from table 0, with QtyAll and QtyDiff summed from listMat; null means
	 * no usable detail, and addStorer then rejects input.
	 */
	protected ArrayList<M3Storer> listMain;
	/**
	 * Every material line of the loaded task across all storers, from table 1.
	 */
	protected ArrayList<M3MatSize> listMat;
	/**
	 * The current storer's lines, holding the same objects as listMat, so Qty written here is also
	 * seen through listMat.
	 */
	protected ArrayList<M3MatSize> listScan;

	/**
	 * Switched between the plain and the _Cust module by setBillNo; sent to the source bill query,
	 * the detail query and the draft store and load.
	 */
	private String billModuleCode="WMS_MaterialPick";
	/**
	 * Wave bills fetched once in iniMainData and reused each time the bill picker opens.
	 */
	DataTable tableWithBillNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.m3_scan_pager);

		vPager=findViewById(R.id.m3_scan_viewpager);

		// Must run before readyScan, because it inflates both pages and finds vStorerCode and
		// vBarcode that readyScan is given.
		ini();

		setTitle(getStr(R.string.m3_scan_Pick) + "（虚拟拣货）");

		readyScan(new EditText[]{vStorerCode,vBarcode});
	}

	/**
	 * Main view first: iniMainView inflates vPageScan, which iniScan then searches for its views.
	 */
	void ini(){

		iniMainView();

		iniScan();
	}

	void iniMainView(){

		getLayoutInflater();
		LayoutInflater inflater= LayoutInflater.from(this);

		vPageMain = inflater.inflate(R.layout.m3_pick_main,null);

		vPageScan=inflater.inflate(R.layout.m3_pick_scan,null);

		// The pager holds the main page at index 0 and the scan page at index 1; swiping is off so
		// the scan page is reachable only through a chosen storer.
		HKPagerAdapter adapter=new HKPagerAdapter(new View[]{vPageMain,vPageScan});
		vPager.setAdapter(adapter);
		vPager.setScrollable(false);

		findMainView();
		// The bill load starts after the views are found, because its callback writes to vBillNo
		// and the list.
		iniMainData();
	}

	public void findMainView(){

		vBillNo=vPageMain.findViewById(R.id.m3_pick_main_BillNo);
		vSourceBillNo=vPageMain.findViewById(R.id.m3_pick_main_SourceBillNo);
		vSourceBillNoTitle=vPageMain.findViewById(R.id.m3_pick_main_SourceBillNo_title);

		vStorerCode=vPageMain.findViewById(R.id.m3_pick_main_BarcodeInputA);
		vListMain =vPageMain.findViewById(R.id.m3_pick_main_list);

		btBack=vPageMain.findViewById(R.id.m3_pick_main_back);
		btFinish=vPageMain.findViewById(R.id.m3_pick_main_finish);

		vBillNo.setOnClickListener(this);
		vSourceBillNo.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btFinish.setOnClickListener(this);

		vListMain.setOnItemLongClickListener(this);
	}


	/**
	 * Loads wave bills with the fixed code "WMS_MaterialPick3". When opened from the task list,
	 * the bill named by the current task is selected directly; otherwise the picker opens. If the
	 * task carries no BillNo, neither happens.
	 */
	void iniMainData(){

		new TaskGetTableByLabel(this,"WMS_GetProjectBill",
				new String[]{Comm.CompanyID,"WMS_MaterialPick3",app.user.PersonnelID,Comm.StockID},false){

			@Override
			public void onTaskSuccessAndHaveData(DataTable data) {

				tableWithBillNo=data;

				if(TaskListActivity.isGoFromList){/////从待执行自动获取//////////

					String billFocus= TaskListActivity.currentTask.get("BillNo");

					if(!isNull(billFocus)){

						DataRow row = tableWithBillNo.selectFrist("BillNo",billFocus);

						// The task's bill is missing from the returned list, so an error is shown
						// and no bill is set.
						if(row==null){
							toast(getString(R.string.m4_sbu_ErrorOperation));
							return;
						}

						setBillNo(row);
					}

				}else{

					showBillNoSelect();
				}

			}

		}.execute();
	}

	/**
	 * Runs after a task is finished: drops the source selection and storer list so the next source
	 * must be chosen. Needs master to exist.
	 */
	private void clearSourceBillNo(){

		master.SourceBillNo="";

		vSourceBillNo.setText("");

		listMain = null;

		adapterMain = null;

		vListMain.setAdapter(null);
	}

	/**
	 * Zeroing Qty on listScan also discards those picks in listMat, since both lists share
	 * objects; the user then returns to the empty storer input.
	 */
	private void backToMainAndCancelScan() {

		for (M3MatSize mat : listScan) {
			mat.Qty=0;
		}

		/////////////back to main page///////////////

		vPager.setScrollable(false);
		vPager.setCurrentItem(0,true);

		vStorerCode.setText("");
		vStorerCode.requestFocus();
	}

	/**
	 * Starts a fresh master from the chosen row and clears any loaded storer list, so nothing from
	 * the previous bill survives.
	 */
	private void setBillNo(DataRow row) {

		vPager.setScrollable(false);

		master = new M3Bill();

		master.BillNo = row.get("BillNo");

		master.TaskType = row.get("ProjectType");

		master.SowingType=row.get("SowingType");
		master.PickType=row.get("PickType");


		vBillNo.setText(master.BillNo);

		vSourceBillNo.setText("");

		// Vendor/customer sowing uses parameter type "1" and the _Cust module; otherwise source
		// bill mode uses "0" and the plain module.
		if(master.isSowByVendCust()){

			vSourceBillNoTitle.setText(getString(R.string.m4_sbu_ByVend));

			SourceBillParamType="1";
			billModuleCode="WMS_MaterialPick_Cust";

		}else{
			vSourceBillNoTitle.setText(getString(R.string.m4_sbu_BySouceBill));

			SourceBillParamType="0";
			billModuleCode="WMS_MaterialPick";
		}

		//////////////////////////////

		listMain = null;

		adapterMain = null;

		vListMain.setAdapter(null);

		//////////////////////////////

		if(master.PickType.equals("0")){

			vSourceBillNo.setVisibility(View.VISIBLE);
			vSourceBillNoTitle.setVisibility(View.VISIBLE);

			if (TaskListActivity.isGoFromList) {/////从待执行自动获取//////////

				// From the task list the source query runs automatically and selects the task's
				// source; otherwise the user taps the source field.
				showSourceBillNoSelect();
			}
		}else{

			// Clears the source filters so an earlier selection cannot narrow the detail query,
			// and resets the mode to source bill.
			master.SowingType="0";
			SourceOrCust="";
			TypeOrStorer="";
			SourceBillParamType="0";
			billModuleCode="WMS_MaterialPick";

			vSourceBillNo.setVisibility(View.GONE);
			vSourceBillNoTitle.setVisibility(View.GONE);

			getTaskDetail();
		}

	}

	/**
	 * The picker works on the cached table; each selection goes through setBillNo.
	 */
	private void showBillNoSelect(){

		new PopupWaveBillSelect(this, tableWithBillNo) {

			@Override
			public void onSelect(DataRow row) {

				setBillNo(row);
			}

		}.show();
	}


	/**
	 * Requires a bill to be shown first. The query passes billModuleCode, so the returned list
	 * matches the vendor or source bill mode chosen in setBillNo.
	 */
	private void showSourceBillNoSelect() {

		if (isNull(vBillNo)) {

			toast(getString(R.string.m4_sbu_getWaveFirst));
			return;
		}

		//////////////////////////////

		new TaskGetTableByLabel(this, "WMS_GetSourceBillNo", new String[]{getCompanyID(),
				getStr(vBillNo),billModuleCode,getPersonnelID(),getStockID()}) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable data) {

				if (TaskListActivity.isGoFromList) {/////从待执行自动获取//////////

					// Cleared here so the automatic selection happens only once; later taps open
					// the popup instead.
					TaskListActivity.isGoFromList=false;

					if(master.isSowByVendCust()){

						String sourceBillFocus = TaskListActivity.currentTask.get("ExchangeObject");

						if (!isNull(sourceBillFocus)) {/////若指定则直接获取//////////

							// selectFrist may give null when no row matches; setSourceBillNo
							// ignores a null row.
							DataRow row = data.selectFrist("VendCustName",sourceBillFocus);

							setSourceBillNo(row);
						}
					}else{

						String sourceBillFocus = TaskListActivity.currentTask.get("SourceBillNo");

						if (!isNull(sourceBillFocus)) {/////若指定则直接获取//////////

							DataRow row = data.selectFrist("SourceBillNo", sourceBillFocus);

							setSourceBillNo(row);
						}
					}

				} else {

					popSourceBillNoSelect(data);
				}
			}

		}.execute();
	}

	/**
	 * Rows are sorted by IsFin before display. Source bill mode shows source bill and vendor
	 * columns; vendor mode shows vendor and sowing storer.
	 */
	private void popSourceBillNoSelect(DataTable data) {

		data.sortByColumn("IsFin");

		if(!master.isSowByVendCust()){

			new PopupSourceBillSortSelect(this,data,
					new String[]{"SourceBillNo","VendCustName"},
					new String[]{getString(R.string.m4_sbu_souce),getString(R.string.base_vend)},
					false) {

				@Override
				public void onSelect(DataRow row) {

					setSourceBillNo(row);
				}

				@Override
				public void onClear() {

				}

				@Override
				public void onRefresh() {

				}

			}.show();

		}else{

			new PopupSourceBillSortSelect(this,data,
					new String[]{"VendCustName","SowingStorerCode"},
					new String[]{getString(R.string.base_vend),getString(R.string.m4_sbu_sowingStorer1)},
					false) {

				@Override
				public void onSelect(DataRow row) {

					setSourceBillNo(row);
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
	 * Copies the row into master and sets the filter pair: vendor id with sowing storer id in
	 * vendor mode, or source bill number with its type id otherwise. The pair is sent by the
	 * check, detail, finish and submit calls. The list is then cleared and the server check runs
	 * before any detail loads.
	 */
	private void setSourceBillNo(DataRow row){

		if(row==null)return;

		vPager.setScrollable(false);

		master.VendCustID=row.get("VendCustID");
		master.VendCustName=row.get("VendCustName");

		master.SowingStorerID=row.get("SowingStorerID");
		master.SowingStorerCode=row.get("SowingStorerCode");

		master.SourceBillNo=row.get("SourceBillNo");
		master.SourceBillTypeID=row.get("SourceBillTypeID");
		master.IsFin=row.get("IsFin");


		if(master.isSowByVendCust()){

			vSourceBillNo.setText(master.VendCustName);
			SourceOrCust = master.VendCustID;
			TypeOrStorer=master.SowingStorerID;

		}else{

			vSourceBillNo.setText(master.SourceBillNo);
			SourceOrCust = master.SourceBillNo;
			TypeOrStorer=master.SourceBillTypeID;
		}

		//////////////////////////////

		listMain = null;
		vListMain.setAdapter(null);

		//////////////////////////////

		/////check/////
		getTaskDetailCheck();

		vStorerCode.requestFocus();
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////获取行SKU明细/////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	String SourceOrCust="";
	/**
	 * SourceOrCust and TypeOrStorer filter the task by source or vendor; SourceBillParamType is
	 * "1" in vendor mode and "0" otherwise.
	 */
	String TypeOrStorer="";
	String SourceBillParamType="0";

	/**
	 * A failed check shows the server message with a stop sound. A question needs confirmation
	 * before the detail loads, and a plain success loads it at once.
	 */
	private void getTaskDetailCheck(){

		new TaskCheckCallProject(this,app.user.PersonnelID,Comm.StockID,"2",
				master.BillNo,
				SourceOrCust,
				TypeOrStorer,
				"1",
				SourceBillParamType){
			@Override
			public void onTaskOver(boolean isSuccess, boolean hasAsk, String msg) {

				if(isSuccess){

					if(hasAsk){
						playStop();
						new HKDialog2(ScanPickByDummyActivity.this, msg){
							@Override
							protected void onBtnOKClick() {
								getTaskDetail();
							}
						}.show();
					}else {

						getTaskDetail();
					}

				}else{

					showDialogWithStopSound(msg);
				}
			}
		}.excute();
	}

	/**
	 * Server label for submit, chosen again in each doSubmit by the sowing mode.
	 */
	String label="WMS_MaterialPickTask3";

	/**
	 * Table 0 gives the storers and table 1 the material lines. If either table is empty, listMain
	 * ends null and a no-data toast is shown.
	 */
	private void getTaskDetail() {

		listMain = null;
		vListMain.setAdapter(null);

		new TaskGetScanTaskSearchData2(this, getCompanyID(),master.BillNo,billModuleCode,SourceOrCust,TypeOrStorer, getPersonnelID(),"",getStockID()) {

			@Override
			public void onTaskSuccess(DataTable[] tables,boolean hasFinishedOrder,String finishedOrderBillNo,ArrayList<String> billNoList) {

				System.out.println("ScanPickActivity.onTaskOver:"+master.BillNo+"  "+billModuleCode+"   "+SourceOrCust+"   "+TypeOrStorer);

				//////table0///////////////////
				if (!DataTable.isNull(tables[0])) {

					listMain = new ArrayList<>();

					for (DataRow row : tables[0].getRows()) {

						M3Storer storer = new M3Storer();

						storer.StorerID = row.get("ExpStorerID");
						storer.StorerCode = row.get("ExpStorerCode");
						storer.ParentStorerCode = row.get("ParentStorerCode");

						// StorerCodeSort takes the parent storer code when one is given, else the
						// storer's own code, and is used when the storer list is sorted.
						if (isNull(storer.ParentStorerCode)) {
							storer.StorerCodeSort = storer.StorerCode;
						} else {
							storer.StorerCodeSort = storer.ParentStorerCode;
						}

						storer.IsFin = row.get("IsFin");

						listMain.add(storer);
					}

					/////////table1/////////////////////

					if (!DataTable.isNull(tables[1])) {

						listMat = new ArrayList<>();

						for (DataRow row : tables[1].getRows()) {

							M3MatSize mat = new M3MatSize();

							mat.CompanyID=row.get("CompanyID");
							mat.BillNo=row.get("BillNo");
							mat.Sequence=row.get("Sequence");
							mat.SourceBillNo=row.get("SourceBillNo");
							mat.SourceBillTypeID=row.get("SourceBillTypeID");
							mat.ExpStorerCode=row.get("ExpStorerCode");
							mat.ExpStorerID=row.get("ExpStorerID");
							mat.SowingStorerID=row.get("SowingStorerID");
							mat.VendCustID=row.get("VendCustID");
							mat.VendCustAddress=row.get("VendCustAddress");

							mat.MaterialID=row.get("MaterialID");
							mat.MaterialCode=row.get("MaterialCode");
							mat.MaterialShortName=row.get("MaterialShortName");

							mat.UnitID=row.get("UnitID");
							mat.SizeID=row.get("SizeID");
							mat.SizeName=row.get("SizeName");
							mat.Barcode=row.get("BarCode");

							mat.QtyAll=Util.toInt(row.get("Qty"));
							mat.QtyDiff=Util.toInt(row.get("DifQty"));
							mat.PickedQty=Util.toInt(row.get("PickQty"));

							listMat.add(mat);
						}

						/////////////reset storer///////////////////

						for (M3Storer storer : listMain) {

							for (M3MatSize mat : listMat) {

								if (storer.StorerID.equalsIgnoreCase(mat.ExpStorerID)) {

									storer.QtyAll += mat.QtyAll;
									storer.QtyDiff += mat.QtyDiff;
								}
							}
						}

						/////////////////////////////////////

						sortListStorer(listMain);

						adapterMain = new ScanPickStorerAdapter(ScanPickByDummyActivity.this, listMain);
						vListMain.setAdapter(adapterMain);

						///////重置已选storer////////////

						storer=null;

						return;
					}
				}

				// Reached when a table is empty, including after listMain was built from table 0;
				// null makes addStorer refuse input.
				listMain = null;

				toast(getString(R.string.base_noQueryData));
			}
		}.execute();
	}



	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////提交///////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void doFinish() {

		// No bill has been chosen yet.
		if (master == null) {
			toast(getString(R.string.m4_sp2_waveBillIsNull));
			return;
		}

		if (isNull(vBillNo)) {

			toast(getString(R.string.m4_sbu_waveBillIsNull));
			return;
		}

		// The finish check uses the bill's TaskType. A question needs confirmation before
		// doFinishTask runs, and a failure shows the message in a plain dialog.
		new TaskCheckFinishProject(this, app.user.PersonnelID,Comm.StockID,master.TaskType,
				master.BillNo,
				SourceOrCust,
				TypeOrStorer,
				SourceBillParamType) {

			@Override
			public void onTaskOver(boolean isSuccess, boolean hasAsk, String msg) {

				if (isSuccess) {

					if(hasAsk){

						new HKDialog2(ScanPickByDummyActivity.this, msg){
							@Override
							protected void onBtnOKClick() {

								doFinishTask();
							}
						}.show();

						playStop();

					}else{

						///////////do finish/////////////////

						doFinishTask();
					}


				} else {

					new HKDialog1(ScanPickByDummyActivity.this, msg).show();
				}
			}
		}.excute();
	}

	/**
	 * Marks the task finished and, on success, clears the source selection and storer list.
	 */
	private void doFinishTask(){

		new TaskSetFinishedTask(this, getPersonnelID(), getStockID(), "2",
				master.BillNo,
				SourceOrCust,
				TypeOrStorer,
				SourceBillParamType) {

			@Override
			public void onTaskOver(boolean isSuccess, boolean hasAsk, String msg) {

				if (isSuccess) {

					toast(getString(R.string.base_operatorSuccess));

					clearSourceBillNo();

				} else {

					toast(msg);
				}

			}

		}.excute();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////scan///////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////////////

	void iniScan(){

		// Views of the scan page; vTitleQty shows the running total written by refreshScanQty.
		vTitleCode = vPageScan.findViewById(R.id.m3_pick_scan_title_code);
		vTitleQty = vPageScan.findViewById(R.id.m3_pick_scan_title_qty);

		vBarcode = vPageScan.findViewById(R.id.m3_pick_scan_barcode);

		btCancel=vPageScan.findViewById(R.id.m3_pick_scan_cancel);
		btSubmit=vPageScan.findViewById(R.id.m3_pick_scan_submit);

		vListScan = vPageScan.findViewById(R.id.m3_pick_scan_list);

		btCancel.setOnClickListener(this);
		btSubmit.setOnClickListener(this);

		vListScan.setOnItemLongClickListener(this);
	}

	/**
	 * Needs a storer from addStorer. Opens the scan page and fills listScan from listMat, which is
	 * non-null whenever listMain is.
	 */
	void iniScanData(){

		if(storer==null){

			toast(getString(R.string.m4_ctr_storerIsNull));
			return;
		}

		vPager.setScrollable(true);
		vPager.setCurrentItem(1,true);

		//////Title//////////////////////

		if(master.PickType.equals("0")){

			// Source-based picking also shows the sowing storer the goods go to.
			vTitleCode.setText(getString(R.string.m4_spa_storer)+storer.StorerCode+"\n"+
					getString(R.string.m4_spa_storer1)+master.SowingStorerCode);
		}else{

			vTitleCode.setText(getString(R.string.m4_spa_storer)+storer.StorerCode);
		}


		//////storer list///////////////

		listScan = new ArrayList<>();

		// Lines match the storer by ExpStorerCode, ignoring case.
		for (M3MatSize mat : listMat) {

			if (mat.ExpStorerCode.equalsIgnoreCase(storer.StorerCode)) {

				listScan.add(mat);
			}
		}

		//////////////////////

		adapterScan = new ScanBase3Adapter(this, listScan);
		// The adapter wraps listScan before sorting; sorting happens in place, and refreshScanQty
		// then notifies the adapter.
		vListScan.setAdapter(adapterScan);

		sortScanList();

		///////////////////////

		refreshScanQty();

		//////////////////////

		vBarcode.setText("");
		vBarcode.requestFocus();
	}

	/**
	 * Collections.sort is stable, so after the second pass lines with equal Diff keys keep the
	 * barcode order set by the first pass.
	 */
	private void sortScanList() {

		if (!isNull(listScan)) {

			/////////////////按照明细顺序//////////////
			Sort4M3MatSizeWithBarcode sort1 = new Sort4M3MatSizeWithBarcode();
			Collections.sort(listScan, sort1);

			/////////////////按照是否选择//////////////
			Sort4M3MatSizeWithDiff sort2 = new Sort4M3MatSizeWithDiff();
			Collections.sort(listScan, sort2);
		}
	}

	/**
	 * Sums Qty over listScan, shows it and refreshes the list; for Qty values 2, 0 and 3 it
	 * returns 5. Callers also use it as an "anything scanned" test.
	 */
	private int refreshScanQty() {

		int qty = 0;

		if (!isNull(listScan)) {

			for (M3MatSize mat : listScan) {

				qty += mat.Qty;
			}
		}

		vTitleQty.setText("" + qty);

		if (adapterScan != null) {

			adapterScan.notifyDataSetChanged();
		}

		return qty;
	}


	public void sortListStorer(ArrayList<M3Storer> list) {

		Collections.sort(list, new Sort4M3Storer2());
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onBarcodeRead(String barCode) {

		// Focus moves to the input of the visible page before the base class handles the code.
		if (vPager.getCurrentItem() == 0) {

			vStorerCode.requestFocus();

		} else {

			vBarcode.requestFocus();
		}

		super.onBarcodeRead(barCode);
	}

	/**
	 * Looks up the scanned code in listMain, ignoring case, and opens the scan page for the first
	 * match.
	 */
	void addStorer(String storerCode){

		if(listMain==null){
			showDialogWithErrorSound(getString(R.string.m4_sp2_noPickStorer));
			return;
		}

		// The code is echoed and selected, so the next scan replaces it.
		vStorerCode.setText(storerCode);
		vStorerCode.setSelection(0,storerCode.length());

		if(isNull(storerCode)){

			toast("Pleas Input Code!");
			return;
		}

		////////查询明细中是否存在///////////////

		storer=null;

		for(M3Storer mPickStorer:listMain){

			if(mPickStorer.StorerCode.equalsIgnoreCase(storerCode)){

				storer=mPickStorer;

				break;
			}
		}

		if(storer==null){

			toast(getString(R.string.m4_sp2_errorStorer));

			playError();

			vStorerCode.requestFocus();

			return;
		}

		// Beep on a valid storer, then the scan page opens for it.
		playBeep();

		/////////////////////////////

		iniScanData();
	}

	/**
	 * qty is a change to the line's Qty and may be negative when it comes from the long-press
	 * dialog; zero does nothing.
	 */
	protected void addMat(String barcode,int qty) {

		if(qty==0)return;

		if (isNull(barcode))return;

		if (isNull(listMain))return;

		if (isNull(listScan))return;

		////////////////////////////////////////////////////

		int eachQty=0;

		// Counts lines already picked. Once 200 lines have Qty above zero, every further change is
		// refused, even a reduction.
		for (M3MatSize mat : listScan) {

			if(mat.Qty>0){

				eachQty++;
			}

			if(eachQty>=200){

				showDialogWithStopSound(getString(R.string.m4_spa_outOfQty));
				return;
			}
		}

		////////////////////////////////////////////////////

		M3MatSize mat = null;

		for (M3MatSize eachMat : listScan) {

			if (barcode.equalsIgnoreCase(eachMat.Barcode)) {

				mat = eachMat;
				break;
			}
		}

		if (mat == null) {

			toastLong(getString(R.string.base_barcodeError));
			playError();
			return;
		}

		// Remaining is QtyDiff minus Qty; a positive scan on a line with nothing remaining is
		// over-picking.
		if (mat.QtyDiff - mat.Qty <= 0&&qty>0) {

			toastLong(getString(R.string.m4_sp2SKU_MatOver));
			playError();
			return;
		}

		// Example: QtyDiff 5, Qty 3, qty 3 leaves 2 remaining, which is less than 3, so the scan
		// is rejected.
		if (mat.QtyDiff - mat.Qty < qty) {

			toastLong(getString(R.string.base_qtyCannotlg)  + mat.QtyDiff);
			playError();
			return;
		}

		////////////////////////////////////////////////////

		int qty1=mat.Qty;

		// A negative change may not push Qty below zero: Qty 2 with qty -3 gives -1 and is
		// rejected.
		if(qty1+qty<0){

			toastLong(getStr(R.string.m3_msg_QtyDeficiency));
			playError();
			return;
		}

		playBeep();

		// Quick pick on a one-unit scan fills the line at once: with QtyDiff 6 and Qty 1 the large
		// toast shows 5 and Qty becomes 6.
		if(qty==1&&Comm.QuickPickType){//////only check  for one qty add

			HKToastLarge toast=new HKToastLarge(this,getString(R.string.m4_spa_pickQty),(mat.QtyDiff - mat.Qty)+"");
			toast.show();

			qty1=mat.QtyDiff;

		}else{

			qty1=qty1+qty;
		}

		mat.Qty = qty1;
		mat.time=new Date().getTime();

		////////////////////////////////////////////////////

		int index=listScan.indexOf(mat);

		listScan.remove(mat);
		listScan.add(0, mat);
		vListScan.smoothScrollToPosition(0);

		//////////////////////////////////

		if(index!=0&&mat.QtyDiff>mat.Qty){

			///////刷新列表，按照品号排序////////////

			sortScanList();
		}

		/////////////////////////////////

		int totalQty=refreshScanQty();

		// Without quick pick, reaching the storer's total QtyDiff opens the submit confirmation.
		// For example, a storer QtyDiff of 8 and scans totalling 8 trigger doSubmit.
		if(totalQty>=storer.QtyDiff&&!Comm.QuickPickType){

			doSubmit();
		}
		///////////////////////////

	}

	/**
	 * On the main page this closes the screen. On the scan page it goes back at once when nothing
	 * is scanned, and otherwise only after confirmation.
	 */
	void backSure(){

		if(vPager.getCurrentItem()==0){

			finish();
			return;
		}

		if(refreshScanQty()<=0){

			backToMainAndCancelScan();
			return;
		}

		new HKDialog2(this, getString(R.string.m4_spa_ensureCancel)){
			@Override
			protected void onBtnOKClick() {

				backToMainAndCancelScan();
			}
		}.show();
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////保存///////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////////

	private JSONArray jsonArray4Submit;

	/**
	 * Builds one 22-value array per picked line in a fixed positional order, so moving a put
	 * changes which value lands in each position.
	 */
	private void doSubmit(){

		jsonArray4Submit=new JSONArray();

		int totalQty=0;
		int totalDiff=0;

		for(M3MatSize mat:listScan){

			// totalDiff counts every line, picked or not; totalQty counts picked units. For
			// example, diffs 5 and 3 with 4 picked give the message values 8 and 4.
			totalDiff+=mat.QtyDiff;
			totalQty+=mat.Qty;

			if(mat.Qty<=0)continue;

			////////////为提交转json
			JSONArray jsonArray=new JSONArray();

			jsonArray.put(getCompanyID());
			jsonArray.put(getStockID());
			jsonArray.put(getPersonnelID());
			jsonArray.put(getUserID());

			jsonArray.put(mat.BillNo);
			jsonArray.put(mat.Sequence);
			jsonArray.put(mat.SourceBillNo);
			jsonArray.put(mat.SourceBillTypeID);

			jsonArray.put(mat.ExpStorerID);
			jsonArray.put(mat.SowingStorerID);	////////A->B 中的B///////
			jsonArray.put(mat.VendCustID);
			jsonArray.put(mat.VendCustAddress);

			jsonArray.put(mat.MaterialID);
			jsonArray.put(mat.MaterialCode);
			jsonArray.put(mat.MaterialShortName);

			jsonArray.put(mat.UnitID);
			jsonArray.put(mat.SizeID);
			jsonArray.put(mat.SizeName);
			jsonArray.put(mat.Barcode);

			jsonArray.put(mat.Qty);

			jsonArray.put(mat.ExpStorerCode);
			jsonArray.put("");

			jsonArray4Submit.put(jsonArray);
		}

		////////////////////////////////////////////////

		if(totalQty<=0){
			toast(getString(R.string.base_noScan1));
			return;
		}

		//////////////////////////////////////

		playWin();

		// The label is chosen again each time, so it follows the current sowing mode.
		label="WMS_MaterialPickTask3";

		if(master.isSowByVendCust()){

			label="WMS_MaterialPickTask3_Cust";
		}

		////////////////////////////////////////////

		String msgDetail= String.format(getString(R.string.m4_sp2_pickQty), totalDiff, totalQty);

		new HKDialog2(this,getString(R.string.m4_sp2_ensurePick1),
				msgDetail){

			@Override
			protected void onBtnOKClick() {

				// The task is kept until its result arrives and cleared then, so each submit
				// confirmed after a result builds a new task.
				if(taskSubmit ==null){

					taskSubmit =new TaskSubmitTableByLabel(ScanPickByDummyActivity.this,label,jsonArray4Submit){

						@Override
						public void onTaskOver(boolean isSuccess,String msg) {

							if(isSuccess){

								toast(getString(R.string.m4_sp2_submitSuccess));

								///////////////////////////////////////////

								getTaskDetail();

								////////////let user search next task///////////

								backToMainAndCancelScan();

							}else{

								showDialogWithStopSound(msg);
							}

							taskSubmit =null;
						}
					};
				}

				taskSubmit.execute();
			}
		}.show();

	}

	/**
	 * Pending submit task, set in the confirm dialog and set back to null in its result callback.
	 */
	TaskSubmitTableByLabel taskSubmit;

	@Override
	public void onClick(View v) {

		// Main page ids choose the bill or source, finish or leave; scan page ids cancel or
		// submit.
		switch (v.getId()) {

			case R.id.m3_pick_main_BillNo:

				showBillNoSelect();

				break;

			case R.id.m3_pick_main_SourceBillNo:

				showSourceBillNoSelect();

				break;

			case R.id.m3_pick_main_finish:

				doFinish();

				break;

			case R.id.m3_pick_main_back:

				finish();

				break;

			case R.id.m3_pick_scan_cancel:

				backSure();
				break;

			case R.id.m3_pick_scan_submit:

				doSubmit();
				break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		switch (parent.getId()) {

			case R.id.m3_pick_main_list:

				final M3Storer mStorer =listMain.get(position);

				// Long-pressing a storer writes its code and a newline into the storer input
				// instead of calling addStorer directly.
				vStorerCode.setText(mStorer.StorerCode+"\n");

				break;

			case R.id.m3_pick_scan_list:

				final M3MatSize mMat=listScan.get(position);

				// The dialog starts from the line's Qty; the number entered goes to addMat as a
				// change, so all of its checks apply.
				new HKDialogInputNumDiff(this,mMat.Qty){

					@Override
					protected void onBtnOKClick(int num) {

						addMat(mMat.Barcode,num);

					}
				}.show();

				break;

			default:

				// Long-presses on other lists are not handled.
				return false;
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

			// Back goes through backSure, so on the scan page it returns to the main page instead
			// of closing.
			case KeyEvent.KEYCODE_BACK:

				backSure();
				return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.draft_lock, menu);

		// Adds the quick-pick item after the draft menu entries.
		menu.add(0,R.id.menu_OneKey_Pick,100,getString(R.string.m4_spa_pickFast));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		int count;

		switch(id) {

			case R.id.menu_OneKey_Pick:

				// A zero setting disables quick pick.
				if(Config.OneKeyPick == 0){

					toast("不支持一键拣货！");
				}else{

					count=0;

					if(!isNull(listScan)){

						for(M3MatSize mat:listScan){

							// Fills each short line to QtyDiff, at most 100 lines per use, without
							// addMat's checks or auto-submit. With 150 short lines, one use fills
							// 100 and a second fills the rest.
							if(mat.Qty>=mat.QtyDiff)continue;

							mat.Qty=mat.QtyDiff;

							count++;

							if(count>=100)break;
						}
					}
					///////////////////////////////

					sortScanList();

					refreshScanQty();
				}

				break;

			case R.id.menu_draft_get:

				draftGet();

				break;

			case R.id.menu_draft_save:

				// Draft save works only on the scan page with something scanned. The storer code
				// is stored in master so the draft is tied to this storer.
				if (vPager.getCurrentItem() == 0) return true;

				if(refreshScanQty()<=0){

					showDialogWithStopSound(getString(R.string.base_haveNoScan));
					return true;
				}

				master.StorerCode=storer.StorerCode;

				if(draftSave(billModuleCode,master,listScan)){

					StringBuffer sb = new StringBuffer();

					sb.append(getString(R.string.m4_sbu_saveSuccess));

					/////////////////////////////////

					sb.append("\n"+getString(R.string.m4_sbu_waveBillNo1)+master.BillNo);

					if(master.isSowByVendCust()){

						sb.append("\n"+getString(R.string.m4_sbu_byVend)+master.VendCustName);

					}else{

						sb.append("\n"+getString(R.string.m4_sbu_bysouceBill)+master.SourceBillNo);
					}

					/////////////////////////////////

					int skuCount=0;
					int skuQtyAll=0;

					for(M3MatSize mat:listScan){

						if(mat.Qty>0){

							skuCount++;
							skuQtyAll+=mat.Qty;
						}
					}

					sb.append("\n"+getString(R.string.base_matAndSize)+skuCount+getString(R.string.m1_rece_kuan));
					sb.append("\n"+getString(R.string.m4_sbu_MatSizeQty) +skuQtyAll);

					////////////////////////////////////////////////////

					showDialogWithWinSound(sb.toString());

				}
				break;

		}

		// The result of super is returned even for items handled here.
		return super.onOptionsItemSelected(item);
	}


////////////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////draft save///////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////////////////////////////

	private void draftGet(){

		// Draft recovery works only on the scan page, with lines loaded and nothing scanned yet.
		if(vPager.getCurrentItem()==0)return;

		if(isNull(listScan)){

			showDialogWithStopSound(getString(R.string.m4_sbu_NoMatDetail));
			return;
		}

		if(refreshScanQty()>0){

			showDialogWithStopSound(getString(R.string.m4_sbu_recoverSuccess));
			return ;
		}

		////////////////////////////////////////////////////////////

		master.StorerCode=storer.StorerCode;

		// master.StorerCode is set just before, so the comparison below sees the current storer.
		M3Bill bill=draftGetMaster(billModuleCode);

		if(bill==null){

			showDialogWithStopSound(getString(R.string.m4_sbu_recoverSuccess1));
			return ;
		}

		/////////////////////////主表比较//////////////////////

		if(bill.BillNo.equalsIgnoreCase(master.BillNo)
				&&bill.UserID.equalsIgnoreCase(getUserID())
				&&Util.equalsIgnoreCaseIgnoreNull(bill.SourceBillNo,master.SourceBillNo)
				&&Util.equalsIgnoreCaseIgnoreNull(bill.VendCustID,master.VendCustID)
				&&bill.SowingType.equalsIgnoreCase(master.SowingType)
				&&bill.StorerCode.equalsIgnoreCase(master.StorerCode)){

		}else{
			showDialogWithStopSound(getString(R.string.m4_sbu_recoverfailed1));
			return;
		}

		////////////////////////////////////////////////////////////
		ArrayList<M3MatSize> list=draftGetListScan(billModuleCode);

		if(isNull(list)){
			showDialogWithStopSound(getString(R.string.m4_sbu_recoverSuccess1));
			return;
		}

		/////////////////////////////////

		if(listScan.size()!=list.size()){
			showDialogWithStopSound(getString(R.string.m4_sbu_recoverSuccess2));
			return;
		}

		/////////////////////////////////

		int skuCount=0;
		int skuQtyAll=0;

		// Each draft line with Qty above zero is replayed through addMat onto the first
		// still-empty matching line, so the usual limits apply and a total reaching the storer's
		// QtyDiff can trigger auto-submit.
		for(M3MatSize mat2:list){

			if(mat2.Qty>0){

				for(M3MatSize mat1:listScan){

					if(mat1.Qty!=0)continue;

					////////////////////////////////

					if(mat2.isEquals(mat1)) {

						addMat(mat1.Barcode,mat2.Qty);

						skuCount++;
						skuQtyAll+=mat2.Qty;

						break;
					}
				}
			}
		}

		///////////////////////////////
		int totalQty=refreshScanQty();

		// A mismatch means some draft lines found no empty match or were rejected by addMat.
		if(totalQty!=skuQtyAll){

			showDialogWithStopSound(getString(R.string.m4_sbu_qtyError));
			return;
		}

		//////////////////////////////////////

		StringBuffer sb = new StringBuffer();

		sb.append(getString(R.string.m4_sbu_recoverSuccess11));

		sb.append("\n"+getString(R.string.m4_sbu_waveBillNo1)+master.BillNo);

		if(master.isSowByVendCust()){

			sb.append("\n"+getString(R.string.m4_sbu_byVend)+master.VendCustName);

		}else{

			sb.append("\n"+getString(R.string.m4_sbu_bysouceBill)+master.SourceBillNo);
		}

		////////////////////////////////////////////////////

		sb.append("\n"+getString(R.string.base_matAndSize)+skuCount+getString(R.string.m1_rece_kuan));
		sb.append("\n"+getString(R.string.base_MatSizeQty)+skuQtyAll);

		////////////////////////////////////////////////////

		showDialogWithWinSound(sb.toString());

	}

	@Override
	protected void onScanEnter(int viewID,String barcode, int qty) {

		// The storer input goes to addStorer and the barcode input to addMat, with the quantity
		// supplied by the base class.
		switch(viewID){

			case R.id.m3_pick_main_BarcodeInputA:

				addStorer(barcode);

				break;

			case R.id.m3_pick_scan_barcode:

				addMat(barcode,qty);

				break;

		}
	}
}
