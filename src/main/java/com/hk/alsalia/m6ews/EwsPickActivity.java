/*
 * Lets a picker find a pick bill and open the matching picking screen for it. There are two ways
 * to find a bill: filter a list on the first pager page, or scan a bill number on the second.
 * Select runs the EWMS_GetPickBill query with date, bill-number, remark and type filters, keeps
 * the rows in dt and shows them on the second page. Tapping a row or scanning a number may first
 * claim the bill through EWS_CheckPickBillStatus and then record the claimer in dt. After that it
 * starts EwsHotPick2Activity for type "0" and EwsSinglePickActivity for any other type.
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
import android.widget.EditText;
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
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3warehouse.PopupSourceBillSortSelect;

import java.util.ArrayList;
import java.util.Calendar;

public class EwsPickActivity extends BaseScan2Activity implements View.OnClickListener {
	TextView vBeginTime, vEndTime, vBillType;
	TextView vBillNoMain;
	EditText vRemark;
	EditText vBillNoScan;
	ListView vListView;
	Button vSelect;
	/**
	 * Rows from the last list query that returned data. The row click handler reads it by
	 * position, and both the click and scan handlers write the claimer fields back into it.
	 */
	DataTable dt;
	/**
	 * Lookup of type ids "0", "1" and "2" with their labels, shown by the type popup.
	 */
	DataTable statuTable;
	CommonTableAdapter madapter;
	Calendar mTimeBegin, mTimeEnd;
	CustomViewPager vPager;//滑动的控件
	View vPageMain, vPageScan; // 滑动的两个页面
	/**
	 * SQL fragment sent as its own query parameter; empty means no type filter.
	 */
	String BillTypeTag="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_pager);
		vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);
		// These ids are the PickBillType values that the adapter and the open-screen branches
		// compare against.
		statuTable = CreateBusinessStatusTable("0", "1", "2",
				new String[] {getString(R.string.m6_epa_hotMat), getString(R.string.m6_epa_oneMat),
						 getString(R.string.m6_epa_manyMat) });
		ini();
		setTitle(getString(R.string.m6_epa_title));
	}

	void ini() {
		LayoutInflater inflater = getLayoutInflater();
		inflater = LayoutInflater.from(this);
		vPageMain = inflater.inflate(R.layout.activity_ews_pickmain, null);
		vPageScan = inflater.inflate(R.layout.activity_ews_pickscan, null);
		HKPagerAdapter pageAdapter = new HKPagerAdapter(new View[] { vPageMain, vPageScan});
		vPager.setAdapter(pageAdapter);
		// Swiping stays off until a query returns data (see onTaskSuccessAndHaveData), so the
		// empty list page can't be reached.
		vPager.setScrollable(false);
		iniMain();
		iniScan();
		// Default range runs from three days before today to tomorrow; opened on the 10th it shows
		// the 7th to the 11th, with Calendar.add handling month rollover.
		mTimeBegin=Calendar.getInstance();
		mTimeBegin.add(Calendar.DAY_OF_MONTH,-3);
		vBeginTime.setText(Util.timeFormatDateShort(mTimeBegin.getTime()));
		mTimeEnd=Calendar.getInstance();
		mTimeEnd.add(Calendar.DAY_OF_MONTH,1);
		vEndTime.setText(Util.timeFormatDateShort(mTimeEnd.getTime()));
	}

	void iniMain() {
		vBeginTime = (TextView) vPageMain.findViewById(R.id.ews_singlepick_time_begin);
		vEndTime = (TextView) vPageMain.findViewById(R.id.ews_singlepick_time_end);
		vBillNoMain = (TextView) vPageMain.findViewById(R.id.ews_singlepick_billno);
		vRemark = (EditText) vPageMain.findViewById(R.id.ews_singlepick_remark);
		vBillType = (TextView) vPageMain.findViewById(R.id.ews_singlepick_billtype);
		vSelect = (Button) vPageMain.findViewById(R.id.ews_singlepick_select);
		vSelect.setOnClickListener(this);
		vBeginTime.setOnClickListener(this);
		vEndTime.setOnClickListener(this);
		vBillType.setOnClickListener(this);
	}

	void iniScan() {
		vBillNoScan = (EditText) vPageScan.findViewById(R.id.ews_pick_billno);
		// Registers the field so scans into it arrive at onScanEnter with its view id.
		readyScan(new EditText[] { vBillNoScan });
		vListView = (ListView) vPageScan.findViewById(R.id.ews_pick_listview);
		vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// position indexes dt directly because the adapter is built over the same table.
				final String BillNo = dt.getRows().get(position).get("PickBillNo");
				final String pickUserId = dt.getRows().get(position).get("PickUserID");
				final String pickPersonnelId = dt.getRows().get(position).get("PickPersonnelID");
				final String PickBillType=dt.getRows().get(position).get("PickBillType");
				// If the current user and personnel already hold the bill, it opens at once;
				// otherwise the user is asked to claim it first.
				if (pickUserId.equalsIgnoreCase(Comm.UserID) && pickPersonnelId.equalsIgnoreCase(getPersonnelID())) {
					if(PickBillType.equalsIgnoreCase("0")){
						gotoActivity(EwsHotPick2Activity.class, new String[] {BillNo,PickBillType});	
					}else{
						gotoActivity(EwsSinglePickActivity.class, new String[] {BillNo,PickBillType});
					}
				} else {
					HKDialog2 dlg = new HKDialog2(EwsPickActivity.this,getString(R.string.m6_epa_signBill)+BillNo
							+getString(R.string.m6_epa_billNo)) {
						@Override
						protected void onBtnOKClick() {
							System.out.println("\u4ed3\u5e93id:"+getStockID()+"  Comm.UserID:"+Comm.UserID+"  getPersonnelID:"+getPersonnelID());
							// Parameters are company, stock, bill number, user, personnel and bill
							// type, in that order.
							new TaskExcuteByLabel2(EwsPickActivity.this, "EWS_CheckPickBillStatus", new String[] {
									Comm.CompanyID, getStockID(), BillNo, Comm.UserID, getPersonnelID(),PickBillType}) {
								@Override
								public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> al) {
									// Writing the claimer into the local row makes a later tap on
									// it pass the ownership check and skip the dialog.
									DataRow a = dt.rows.get(position);
									a.set("PickUserID", Comm.UserID);
									a.set("PickPersonnelID", getPersonnelID());
									if(PickBillType.equalsIgnoreCase("0")){
										gotoActivity(EwsHotPick2Activity.class, new String[] {BillNo,PickBillType});	
									}else{
										gotoActivity(EwsSinglePickActivity.class, new String[] {BillNo,PickBillType});
									}
									
								}

								@Override
								public void onTaskFailed(String msg) {
									new HKDialog1(EwsPickActivity.this, msg).show();
								}
							}.execute();
						}
					};
					dlg.show();
				}
			}

		});
	}

	/** 根据过过滤条件获得单据 */
	void getPickBillNoList(String biiNo) {
		// A null bill number becomes empty, which adds no bill clause. Single quotes are doubled
		// so the value stays inside the SQL literal; for example, A'1 gives "AND b.PickBillNo like
		// '%A''1%'".
		biiNo=(biiNo==null)?"":biiNo;
		String where = "";
		if(!biiNo.equalsIgnoreCase("")){
			where = "AND b.PickBillNo like '%" + biiNo.replace("'", "''") + "%'";
		}
		// The remark filter is appended the same way only when the field has text.
		if (!isNull(vRemark))
			where += " AND a.Remark like '%" + getStr(vRemark).replace("'", "''") + "%'";
		String dat1 = vBeginTime.getText().toString();
		String dat2 = vEndTime.getText().toString();
		// Dates are read from the text views, not from the Calendars. The end date is made
		// inclusive by querying through 23:59:59 of that day.
		new TaskGetTableByLabel(this, "EWMS_GetPickBill", new String[] { Comm.CompanyID, Comm.StockID, where,BillTypeTag,Comm.UserID,getPersonnelID(),dat1+" 00:00:00",dat2+" 23:59:59"},false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable dt) {
				// Only a non-empty result opens the list page. The failure path leaves the page
				// and dt unchanged.
				vPager.setScrollable(true);
				vPager.setCurrentItem(1);
				EwsPickActivity.this.dt = dt;
				madapter = new CommonTableAdapter(EwsPickActivity.this, dt, R.layout.m3_i_storer4check) {
					@Override
					public void convert(ViewHolder viewHolder, DataRow item) {
						// Each row shows bill number, wave bill, remark and a type label joined by
						// "\n\r". A type other than 0, 1 or 2 sets no text on column 1.
						String billType=item.get("PickBillType");
						if(billType.equalsIgnoreCase("0")){
							viewHolder.setText(R.id.item_column1,item.get("PickBillNo") + "\n\r" + item.get("WaveBillNo") + "\n\r"
									+ item.get("Remark") + "\n\r" +getString(R.string.m6_epa_hotType));
						}else if(billType.equalsIgnoreCase("1")){
							viewHolder.setText(R.id.item_column1,item.get("PickBillNo") + "\n\r" + item.get("WaveBillNo") + "\n\r"
								+ item.get("Remark") + "\n\r" +getString(R.string.m6_epa_oneType));
						}else if(billType.equalsIgnoreCase("2")){
							viewHolder.setText(R.id.item_column1,item.get("PickBillNo") + "\n\r" + item.get("WaveBillNo") + "\n\r"
								+ item.get("Remark") + "\n\r" +getString(R.string.m6_epa_manyType));
						}
						// Column 2 shows the Qty field of the row.
						viewHolder.setText(R.id.item_column2, item.get("Qty"));
					}
				};
				vListView.setAdapter(madapter);
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg) {
				new HKDialog1(EwsPickActivity.this, msg).show();
			}
		}.execute();
	}

	/**
	 * A null calendar returns without a dialog. The dialog opens on tm's current date, and the
	 * chosen date is written back into tm, so mTimeBegin and mTimeEnd keep the last pick between
	 * openings.
	 */
	protected void showDateSelect(Context c, final TextView tv, final Calendar tm) {
		if (tm == null)
			return;
		new DatePickerDialog(c, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				tm.set(year, monthOfYear, dayOfMonth);
				tv.setText(Util.timeFormatDateShort(tm.getTime()));
			}
		}, tm.get(Calendar.YEAR), tm.get(Calendar.MONTH), tm.get(Calendar.DAY_OF_MONTH)).show();

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view ids registered in iniMain.
		switch (v.getId()) {
		case R.id.ews_singlepick_time_begin:
			if (mTimeBegin == null)
				mTimeBegin = Calendar.getInstance();
			showDateSelect(this, vBeginTime, mTimeBegin);
			break;
		case R.id.ews_singlepick_time_end:
			if (mTimeEnd == null)
				mTimeEnd = Calendar.getInstance();
			showDateSelect(this, vEndTime, mTimeEnd);
			break;
		case R.id.ews_singlepick_select:
			// The bill-number text from the first page becomes a partial-match filter.
			getPickBillNoList(getStr(vBillNoMain));
			break;
		case R.id.ews_singlepick_billtype:
			showBillTyprSelect();
			break;
		default:
			break;
		}
	}
	
	 void showBillTyprSelect() {
		new PopupSourceBillSortSelect(EwsPickActivity.this, statuTable, new String[] { "status" },
				new String[] { "" }, false) {

			@Override
			public void onSelect(DataRow dr) {
				// For the row with statusId "1" this builds "AND b.PickBillType = '1'"; an empty
				// id clears the filter.
				BillTypeTag="";
				vBillType.setText(dr.get("status"));
				String typeID=dr.get("statusId");
				if(typeID.equalsIgnoreCase("")){
					BillTypeTag="";
				}else{
					BillTypeTag="AND b.PickBillType = '"+typeID+"'";
				}
			}
			@Override
			public void onClear() {
			}
			@Override
			public void onRefresh() {
			
			}
		}.show();
	 }

					

	/**
	 * Builds a two-column table (statusId, status) with one row per id, paired with msg by index.
	 * msg therefore needs at least three entries, or indexing throws. A new list is made for each
	 * row.
	 */
	public static DataTable CreateBusinessStatusTable(String id1, String id2,String id3, String[] msg) {
		DataTable dt = new DataTable();
		dt.setColumns(new String[] { "statusId", "status" });
		ArrayList<String> r = new ArrayList<String>();
		r.add(id1);
		r.add(msg[0]);
		dt.addRow(new DataRow(dt, r));
		r = new ArrayList<String>();
		r.add(id2);
		r.add(msg[1]);
		dt.addRow(new DataRow(dt, r));
		r = new ArrayList<String>();
		r.add(id3);
		r.add(msg[2]);
		dt.addRow(new DataRow(dt, r));
		return dt;
	}
	
	 void scanBillNo(final String billNo){
			// Looks up the scanned bill and uses only the first returned row.
			new TaskGetTableByLabel(this, "EWMS_GetPickBillByBillNo", new String[] { Comm.CompanyID, Comm.StockID, billNo, Comm.UserID, getPersonnelID()},false){
				@Override
				public void onTaskSuccessAndHaveData(DataTable table) {
					String billStatus=table.getRows().get(0).get("PickBillStatus");
					final String PickbillType=table.getRows().get(0).get("PickBillType");
					final String PickbillNo=table.getRows().get(0).get("PickBillNo");
					// Status "0" goes through the confirm-and-claim path. Any other status opens
					// the picking screen directly.
					if(billStatus.equalsIgnoreCase("0")){
						HKDialog2 dlg = new HKDialog2(EwsPickActivity.this,getString(R.string.m6_epa_signBill)+PickbillNo
						+getString(R.string.m6_epa_billNo)) {
					@Override
					protected void onBtnOKClick() {
						
						System.out.println(getString(R.string.m6_epa_stockID)+getStockID()+"  Comm.UserID:"+Comm.UserID+"  getPersonnelID:"+getPersonnelID());
						new TaskExcuteByLabel2(EwsPickActivity.this, "EWS_CheckPickBillStatus", new String[] {
								Comm.CompanyID, getStockID(), PickbillNo, Comm.UserID, getPersonnelID(),PickbillType}) {
							@Override
							public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> al) {
								
								// Every row in dt with this bill number gets the current user and
								// personnel, so tapping it later in the list opens without asking
								// again.
								for(int i=0;i<EwsPickActivity.this.dt.getRowsCount();i++){
									if(EwsPickActivity.this.dt.getRows().get(i).get("PickBillNo").equalsIgnoreCase(PickbillNo)){
										DataRow a = EwsPickActivity.this.dt.getRows().get(i);
										a.set("PickUserID", Comm.UserID);
										a.set("PickPersonnelID", getPersonnelID());
									}
								}
								// The same type split as in the list click handler: "0" goes to
								// the hot pick screen.
								if(PickbillType.equalsIgnoreCase("0")){
									gotoActivity(EwsHotPick2Activity.class, new String[] {PickbillNo,PickbillType});	
								}else{
									gotoActivity(EwsSinglePickActivity.class, new String[] {PickbillNo,PickbillType});
								}
								
							}

							@Override
							public void onTaskFailed(String msg) {
								new HKDialog1(EwsPickActivity.this, msg).show();
							}
						}.execute();
					}
						};
						dlg.show();
					}else{
						if(PickbillType.equalsIgnoreCase("0")){
							gotoActivity(EwsHotPick2Activity.class, new String[] {PickbillNo,PickbillType});	
						}else{
							gotoActivity(EwsSinglePickActivity.class, new String[] {PickbillNo,PickbillType});
						}
					}
				}
				@Override
				protected void onTaskFailOrNoData(boolean isNoData, String msg) {
					// A lookup that fails or finds nothing only shows the message; the scan field
					// and the list stay as they were.
					new HKDialog1(EwsPickActivity.this, msg).show();
				}
			}.execute();
		}
	
	// 扫描输入
	@Override
	protected void onScanEnter(int vid, String scanStr, int lengthType) {
		// Only scans into the second page's bill-number field start a lookup.
		if (vid == R.id.ews_pick_billno) {
			scanBillNo(scanStr);
		}
	}

}
