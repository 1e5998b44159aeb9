/*
 * Lets a user look up claimable bills, claim or release one, and open the down or up reckon screen
 * for a bill they hold. The main page collects a claimant filter, a bill status and a date range.
 * getTaskDetail sends these to the "EWS_GetClaimBill" label and fills the list on the second pager
 * page. Tapping a row stores its BillNo, which the claim, cancel, down and up buttons all require.
 * Claim and cancel reload the list when they succeed, and down and up first pass checkSigner.
 */
package com.hk.alsalia.m6ews;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.HKPagerAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.CustomViewPager;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3warehouse.PopupSourceBillSortSelect;

import java.util.ArrayList;
import java.util.Calendar;

public class EwsClaimActivity extends BaseScan2Activity implements View.OnClickListener {

	//主界面
	TextView vPersonnel, vStatus, vBeginTime, vEndTime;
	Button vSelect;
	View vPageMain, vPageScan;
	CustomViewPager	vPager;
	/**
	 * Ids chosen in the two popups, read by getTaskDetail. An empty statusId1, or "2", adds no
	 * claimant filter, and an empty statusId2 adds no status filter.
	 */
	String statusId1 = "", statusId2 = "";
	
	/**
	 * Only the date part is used: the text views are read at query time, and the Calendars seed
	 * the next date dialog.
	 */
	Calendar mTimeBegin, mTimeEnd;
	/**
	 * Rows for the two popups, each holding a statusId and a status column.
	 */
	DataTable BusinessStatuTable, StatuTable;
	
	//扫描界面
	ListView vListView;
	CommonTableAdapter madapter;
	DataTable dt;
	Button vClaim, vCancel, vDown, vUp;
	/**
	 * BillNo of the tapped row. Empty means nothing is selected, and each scan-page button refuses
	 * to act in that case.
	 */
	String BillNo = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_pager);
		vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);
		// Ids "0", "1" and "2" are paired by index with the localized labels, and the chosen id
		// feeds the filter in getTaskDetail.
		BusinessStatuTable = CreateBusinessStatusTable(new String[] { "0", "1", "2" },
				new String[] { getString(R.string.m6_eca_self), getString(R.string.m6_eca_selfAndNoSign), getString(R.string.m6_eca_all) });
		StatuTable = CreateBusinessStatusTable(new String[] { "0", "1", "2" }, new String[] { getString(R.string.m6_eca_nosign), 
				getString(R.string.m6_eca_signMat), getString(R.string.m6_eca_matOver) });
		ini();
		setTitle(getString(R.string.m6_eca_title));
	}

	void ini() {
		getLayoutInflater();
		LayoutInflater l = LayoutInflater.from(this);
		vPageMain = l.inflate(R.layout.activity_ews_makemain, null);
		vPageScan = l.inflate(R.layout.activity_ews_makescan, null);
		// Page 0 holds the query form and page 1 holds the result list; a successful query
		// switches to page 1.
		HKPagerAdapter adapter = new HKPagerAdapter(new View[] { vPageMain, vPageScan });
		vPager.setAdapter(adapter);
		vPager.setScrollable(true);
		iniMain();
		iniScan();
		
		// The default range runs from three days ago to tomorrow, so if today is the 10th the
		// range is the 7th to the 11th.
		mTimeBegin = Calendar.getInstance();
		mTimeBegin.add(Calendar.DAY_OF_MONTH, -3);
		vBeginTime.setText(Util.timeFormatDateShort(mTimeBegin.getTime()));
		
		mTimeEnd = Calendar.getInstance();
		mTimeEnd.add(Calendar.DAY_OF_MONTH, +1);
		vEndTime.setText(Util.timeFormatDateShort(mTimeEnd.getTime()));
	}
	
	void iniMain(){
		vPersonnel = (TextView) vPageMain.findViewById(R.id.ews_makemain_personnel);
		vStatus = (TextView) vPageMain.findViewById(R.id.ews_makemain_status);
		vBeginTime = (TextView) vPageMain.findViewById(R.id.ews_makemain_begin);
		vEndTime = (TextView) vPageMain.findViewById(R.id.ews_makemain_end);
		vSelect = (Button) vPageMain.findViewById(R.id.ews_makemain_select);
		
		vPersonnel.setOnClickListener(this);
		vStatus.setOnClickListener(this);
		vBeginTime.setOnClickListener(this);
		vEndTime.setOnClickListener(this);
		vSelect.setOnClickListener(this);
		
	}
	
	void iniScan(){
		vListView = (ListView) vPageScan.findViewById(R.id.ews_makeup_listview);
		vClaim = (Button) vPageScan.findViewById(R.id.ews_makescan_personnel);
		vCancel = (Button) vPageScan.findViewById(R.id.ews_makescan_cancel);
		vDown = (Button) vPageScan.findViewById(R.id.ews_makescan_down);
		vUp = (Button) vPageScan.findViewById(R.id.ews_makescan_up);
		
		vClaim.setOnClickListener(this);
		vDown.setOnClickListener(this);
		vUp.setOnClickListener(this);
		vCancel.setOnClickListener(this);
		
		// Besides recording BillNo, the click sets the adapter's currentPosition, and invalidating
		// the adapter redraws the rows so convert highlights the chosen one.
		vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int currentPosition, long arg3) {
				BillNo = dt.rows.get(currentPosition).get("BillNo");
				madapter.currentPosition = currentPosition;
				madapter.notifyDataSetInvalidated();
			}
		});
		
	}
	
	/**
	 * Builds one row per index i from statusId[i] and status[i], so status must have at least as
	 * many entries as statusId.
	 */
	public static DataTable CreateBusinessStatusTable(String[] statusId, String[] status) {
		DataTable dt = new DataTable();
		dt.setColumns(new String[] { "statusId", "status" });
		for (int i = 0; i < statusId.length; i++) {
			ArrayList<String> values = new ArrayList<String>();
			values.add(statusId[i]);
			values.add(status[i]);
			DataRow row = new DataRow(dt, values);
			dt.addRow(row);
		}
		return dt;
	}
	
//	  时间选择
	protected void showDateSelect(Context ctx, final TextView textView, final Calendar calendar) {
		// When calendar is null no dialog is shown.
		if (calendar == null){
			return;
		}	
		new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Writing into the shared Calendar makes the next dialog open on this date, and
				// the text set here is what getTaskDetail sends.
				calendar.set(year, monthOfYear, dayOfMonth);
				textView.setText(Util.timeFormatDateShort(calendar.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	//认领人员
	void showPersonnelSelect(){
		// The popup lists the status column. Choosing a row sets the label and statusId1, while
		// clear and refresh do nothing.
		new PopupSourceBillSortSelect(EwsClaimActivity.this, BusinessStatuTable, new String[] { "status" }, new String[] { "" },
				false) {
			@Override
			public void onSelect(DataRow r) {
				vPersonnel.setText(r.get("status"));
				statusId1 = r.get("statusId");
			}

			@Override
			public void onClear() {
			}

			@Override
			public void onRefresh() {
			}
		}.show();
	}
	
	//单据状态
	void showBillStatusSelect() {
		// Works the same way as the claimant popup but fills vStatus and statusId2.
		new PopupSourceBillSortSelect(EwsClaimActivity.this, StatuTable, new String[] { "status" }, new String[] { "" },
				false) {
			@Override
			public void onSelect(DataRow r) {
				vStatus.setText(r.get("status"));
				statusId2 = r.get("statusId");
			}

			@Override
			public void onClear() {
			}

			@Override
			public void onRefresh() {
			}
		}.show();
	}
	
	//单据明细
	void getTaskDetail(){
		// Builds an extra condition string for the server query. With "0" the claimant must be
		// this user and personnel. With "1" it may also be empty, which means unclaimed. Any other
		// value leaves the condition empty.
		String filter = "", beginTime = "", endTime = "";
		if(statusId1.equalsIgnoreCase("0")){
			filter = "AND a.SignUserID = '"+ getUserID() +"' and a.SignPersonnelID = '"+ getPersonnelID() +"'";
		}else if(statusId1.equalsIgnoreCase("1")){
			filter = "AND a.SignUserID in ('"+ getUserID() + "', '') and a.SignPersonnelID in ('"+ getPersonnelID() +"', '')";
		}
		
		if(!statusId2.equalsIgnoreCase("")){
			// For example, statusId2 "1" appends " AND a.SignStatus = 1".
			filter += " AND a.SignStatus = " + statusId2;
		}
		
		beginTime = vBeginTime.getText().toString();
		endTime = vEndTime.getText().toString();
		
		// The query runs from the start of beginTime's day to the last second of endTime's day,
		// scoped to the company and stock.
		new TaskGetTableByLabel(this, "EWS_GetClaimBill", new String[]{Comm.CompanyID, Comm.StockID, beginTime + " 00:00:00", 
				endTime + " 23:59:59", filter}, false) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				// A new result set has no selected row, so BillNo is cleared before the list is
				// replaced.
				BillNo = "";
				vPager.setScrollable(true);
				vPager.setCurrentItem(1);
				dt = table;
				madapter = new CommonTableAdapter(EwsClaimActivity.this, dt, R.layout.m3_i_storer4check) {
					@Override
					public void convert(ViewHolder helper, DataRow item) {
						// Rows whose SignStatus is not 0, 1 or 2 get no first-column text.
						if(item.get("SignStatus").equalsIgnoreCase("0")){
							helper.setText(R.id.item_column1, item.get("BillNo") + "\r\n" + 
									EwsClaimActivity.this.getString(R.string.m6_eca_noMat) + "\r\n" + item.get("PersonnelName"));
						}else if(item.get("SignStatus").equalsIgnoreCase("1")){
							helper.setText(R.id.item_column1, item.get("BillNo") + "\r\n" + 
									EwsClaimActivity.this.getString(R.string.m6_eca_signMat) + "\r\n" + item.get("PersonnelName"));
						}else if(item.get("SignStatus").equalsIgnoreCase("2")){
							helper.setText(R.id.item_column1, item.get("BillNo") + "\r\n" + 
									EwsClaimActivity.this.getString(R.string.m6_eca_matOver) + "\r\n" + item.get("PersonnelName"));
						}
						
						helper.setText(R.id.item_column2, item.get("Qty"));

						// currentPosition is the adapter field set by the row click listener.
						if (helper.getPosition() == currentPosition) {
							helper.getConvertView().setBackgroundResource(R.color.list_bg_focus);
						} else {
							helper.getConvertView().setBackgroundResource(R.color.transparent);
						}
					}
				};
				vListView.setAdapter(madapter);
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg) {
				toast(EwsClaimActivity.this.getString(R.string.m6_eca_nodate));
				// With no data the old list is detached and the selection is cleared, so stale
				// bills cannot be acted on.
				BillNo = "";
				if(madapter != null){
					vListView.setAdapter(null);
				}
			}
		}.execute();
	}
	
	//认领单据
	void SignClaimBill(){
		// Claims BillNo for the current user and personnel. On success the list is reloaded so the
		// new claimant shows, and on failure the server's message is shown in a dialog.
		new TaskExcuteByLabel2(this, "EWS_SignClaimBill", new String[] { 
				Comm.CompanyID, getStockID(), BillNo, getUserID(), getPersonnelID() }) {
			@Override
			public void onTaskSuccess(boolean isAsk, String errorInfo, ArrayList<String> strSend) {
				EwsClaimActivity.this.toast(EwsClaimActivity.this.getString(R.string.m6_eca_signSuccess));
				EwsClaimActivity.this.getTaskDetail();
			}
			@Override
			public void onTaskFailed(String errorInfo) {
				EwsClaimActivity.this.showDialogWithStopSound(errorInfo);
			}
		}.execute();
	}
	
	/**
	 * Scans dt for the selected BillNo. If both sign fields are empty it asks the user to claim
	 * the bill first and returns false. It returns true only when the row's signer matches
	 * Comm.UserID and getPersonnelID. Any other signer, or no matching row, gives the "taken by
	 * someone else" toast and false.
	 */
	private boolean checkSigner(){
		boolean flag = false;
		
		for(int i = 0; i < dt.getRowsCount(); i++){
			DataRow r = dt.rows.get(i);
			if(BillNo.equalsIgnoreCase(r.get("BillNo"))){
				if("".equalsIgnoreCase(r.get("SignUserID")) && "".equalsIgnoreCase(r.get("SignPersonnelID"))){
					toast("请先认领单据！");
					return false;
				}
				
				if(Comm.UserID.equalsIgnoreCase(r.get("SignUserID")) && getPersonnelID().equalsIgnoreCase(r.get("SignPersonnelID"))){
					flag = true;
				}
				break;
			}
		}
		if(!flag){
			toast("该单已被别人领取，不能继续操作！");
		}
		return flag;
	}
	
	//取消领取
	void CancelPersonnel(){
		// Releases the claim on BillNo and then reloads the list in the same way as SignClaimBill.
		new TaskExcuteByLabel2(this, "EWS_ClaimCancelPersonnel", new String[] { 
				Comm.CompanyID, getStockID(), BillNo, getUserID(), getPersonnelID() }) {
			@Override
			public void onTaskSuccess(boolean isAsk, String errorInfo, ArrayList<String> strSend) {
				EwsClaimActivity.this.toast(EwsClaimActivity.this.getString(R.string.m6_eta_cancelSuccess));
				EwsClaimActivity.this.getTaskDetail();
			}
			@Override
			public void onTaskFailed(String errorInfo) {
				EwsClaimActivity.this.showDialogWithStopSound(errorInfo);
			}
		}.execute();
	}
	
	@Override
	protected void onScanEnter(int id, String str, int strLength) {
		
	}
	@Override
	public void onClick(View v) {
		// The claim and cancel buttons need only a selected bill. Down and up also need
		// checkSigner before the reckon activity is opened with BillNo.
		switch (v.getId())
		{
			case R.id.ews_makemain_begin:
				if(mTimeBegin == null){
					mTimeBegin = Calendar.getInstance();
				}
				showDateSelect(EwsClaimActivity.this, vBeginTime, mTimeBegin);
				break;
				
			case R.id.ews_makemain_end:
				if(mTimeEnd == null){
					mTimeEnd = Calendar.getInstance();
				}
				showDateSelect(EwsClaimActivity.this, vEndTime, mTimeEnd);
				break;
				
			case R.id.ews_makemain_personnel:
				showPersonnelSelect();
				break;
				
			case R.id.ews_makemain_select:
				getTaskDetail();
				break;
			case R.id.ews_makemain_status:
				showBillStatusSelect();
				break;
			case R.id.ews_makescan_cancel:
				if(BillNo.equalsIgnoreCase("")){
					toast(getString(R.string.m6_eca_chooseBillNo));
					return;
				}
				CancelPersonnel();
				break;
				
			case R.id.ews_makescan_down:
				if(BillNo.equalsIgnoreCase("")){
					toast(getString(R.string.m6_eca_chooseBillNo));
					return;
				}
				if(checkSigner()){
					gotoActivity(EwsDownReckonActivity.class, new String[]{BillNo});
				}
				break;
				
			case R.id.ews_makescan_personnel:
				if(BillNo.equalsIgnoreCase("")){
					toast(getString(R.string.m6_eca_chooseBillNo));
					return;
				}
				SignClaimBill();
				break;
				
			case R.id.ews_makescan_up:
				if(BillNo.equalsIgnoreCase("")){
					toast(getString(R.string.m6_eca_chooseBillNo));
					return;
				}
				if(checkSigner()){
					gotoActivity(EwsUpReckonActivity.class, new String[]{BillNo});
				}
				break;
		}
	}
	
}
