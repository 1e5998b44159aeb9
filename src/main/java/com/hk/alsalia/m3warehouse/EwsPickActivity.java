/*
 * Lets a user find warehouse pick bills and open one for picking, through a two-page pager. The
 * first page collects filters (date range, bill number, remark, bill type), and Select runs the
 * EWMS_GetPickBill query, stores the result in dt and moves to the second page, which lists the
 * bills and also accepts a scanned bill number. Tapping a row or scanning a number either opens
 * picking at once or first asks to claim the bill through EWS_CheckPickBillStatus. Type "0" opens
 * EwsHotPick2Activity and any other type opens EwsSinglePickActivity. BillTypeTag, the two date
 * labels and dt are the state shared between the filter page, the query and the list callbacks.
 */
package com.hk.alsalia.m3warehouse;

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

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 拣货
 */
public class EwsPickActivity extends BaseScan2Activity implements View.OnClickListener {

	/**
	 * Holds the filter page at index 0 and the list page at index 1; swiping stays off until a
	 * query returns rows.
	 */
	CustomViewPager vPager;
	View vPageMain;
	View vPageScan;

	TextView vBeginTime;
	TextView vEndTime;
	TextView vBillNoMain;
	EditText vRemark;
	TextView vBillType;
	/**
	 * Two-column table (statusId, status) that feeds the bill-type picker.
	 */
	DataTable statuTable;
	Button vSelect;

	/**
	 * SQL fragment added to the list query for the chosen bill type; an empty string means no type
	 * filter.
	 */
	String BillTypeTag = "";

	/**
	 * These back the date labels and pre-fill the date picker, but the query reads the label text
	 * rather than these calendars.
	 */
	Calendar mTimeBegin;
	Calendar mTimeEnd;

	EditText vBillNoScan;
	ListView vListView;

	CommonTableAdapter madapter;
	/**
	 * Result of the last successful list query; the adapter is built on this same table, so a list
	 * position indexes straight into its rows.
	 */
	DataTable dt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.m3_scan_pager);
		vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);
		// Codes "0", "1" and "2" are the same PickBillType values that later pick the target
		// screen.
		statuTable = CreateBusinessStatusTable("0", "1", "2", new String[] { "爆款", "单品", "多品" });

		ini();
		setTitle("电商拣货");
	}

	void ini() {
		@SuppressWarnings("unused")
		LayoutInflater lif = this.getLayoutInflater();
		LayoutInflater lf = LayoutInflater.from(this);
		vPageMain = lf.inflate(R.layout.activity_ews_pickmain, null);
		vPageScan = lf.inflate(R.layout.activity_ews_pickscan, null);
		HKPagerAdapter adapter = new HKPagerAdapter(new View[] { vPageMain, vPageScan });
		vPager.setAdapter(adapter);
		vPager.setScrollable(false);
		iniMain();
		iniScan();
		mTimeBegin = Calendar.getInstance();
		// Example: when today is the 10th, the labels show the 7th and the 11th, and the query
		// spans 7th 00:00:00 to 11th 23:59:59.
		mTimeBegin.add(Calendar.DATE, -3);// 默认查询前3天的单据
		vBeginTime.setText(Util.timeFormatDateShort(mTimeBegin.getTime()));

		mTimeEnd = Calendar.getInstance();
		mTimeEnd.add(Calendar.DATE, +1);// 默认查询到明天
		vEndTime.setText(Util.timeFormatDateShort(mTimeEnd.getTime()));
	}

	void iniMain() {
		vBeginTime = (TextView) vPageMain.findViewById(R.id.ews_singlepick_time_begin);
		vEndTime = (TextView) vPageMain.findViewById(R.id.ews_singlepick_time_end);
		vBillNoMain = (TextView) vPageMain.findViewById(R.id.ews_singlepick_billno);// 单号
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
		// Registers the bill-number field so a completed scan reaches onScanEnter with this
		// field's id.
		readyScan(new EditText[] { vBillNoScan });
		vListView = (ListView) vPageScan.findViewById(R.id.ews_pick_listview);
		vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int i, long id) {
				final String WaveBillNo = dt.getRows().get(i).get("WaveBillNo");
				final String BillNo = dt.getRows().get(i).get("PickBillNo");
				final String _UserID = dt.getRows().get(i).get("PickUserID");
				final String _PersonnelID = dt.getRows().get(i).get("PickPersonnelID");
				final String PickBillType = dt.getRows().get(i).get("PickBillType");
				// 如果当前的操作人员和操作用户和列表中的相同就直接去拣货
				if (_UserID.equalsIgnoreCase(Comm.UserID) && _PersonnelID.equalsIgnoreCase(getPersonnelID())) {
					if (PickBillType.equalsIgnoreCase("0")) {
						gotoActivity(EwsHotPick2Activity.class, new String[] { BillNo, PickBillType });
					} else {
						gotoActivity(EwsSinglePickActivity.class, new String[] { BillNo, PickBillType });
					}
				} else {
					// 否则先认领，然后再去拣货
					HKDialog2 dailog2 = new HKDialog2(EwsPickActivity.this, "是否认领单号为" + BillNo + "的拣货工单？") {
						@Override
						protected void onBtnOKClick() {
							System.out.println("仓库id:" + getStockID() + "  Comm.UserID:" + Comm.UserID + "  getPersonnelID:"
									+ getPersonnelID());
							// Parameters are sent in this order: company, stock, wave bill, pick
							// bill, user, personnel, pick type.
							TaskExcuteByLabel2 task = new TaskExcuteByLabel2(EwsPickActivity.this, "EWS_CheckPickBillStatus", new String[] {
									Comm.CompanyID, getStockID(), WaveBillNo, BillNo, Comm.UserID, getPersonnelID(), PickBillType }) {
								@Override
								public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> msgList) {

									// 首先更新列表信息
									DataRow dr = dt.rows.get(i);
									dr.set("PickUserID", Comm.UserID);
									dr.set("PickPersonnelID", getPersonnelID());
									if (PickBillType.equalsIgnoreCase("0")) {
										gotoActivity(EwsHotPick2Activity.class, new String[] { BillNo, PickBillType });
									} else {
										gotoActivity(EwsSinglePickActivity.class, new String[] { BillNo, PickBillType });
									}
								}

								@Override
								public void onTaskFailed(String msg) {
									HKDialog1 dialog = new HKDialog1(EwsPickActivity.this, msg);
									dialog.show();
								}
							};

							task.execute();
						}

					};
					dailog2.show();

				}
			}
		});
	}

	/**
	 * Builds optional WHERE fragments from the bill number and remark, then runs the list query; a
	 * null code counts as empty, so no bill filter is added.
	 */
	void getPickBillNoList(String code) {
		if (code == null) {
			code = "";
		}
		String tag = "";
		if (!code.equalsIgnoreCase("")) {
			// Single quotes are doubled inside the literal; for example, code ab'c gives "AND
			// b.PickBillNo like '%ab''c%'".
			tag = "AND b.PickBillNo like '%" + code.replace("'", "''") + "%'";
		}

		if (!isNull(vRemark)) {
			// Leading space is needed because this fragment may follow the bill-number fragment.
			tag = tag + " AND a.Remark like '%" + getStr(vRemark).replace("'", "''") + "%'";
		}

		final String BeginTime = vBeginTime.getText().toString();
		final String EndTime = vEndTime.getText().toString();
		TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(EwsPickActivity.this, "EWMS_GetPickBill", new String[] { Comm.CompanyID,
				Comm.StockID, tag, BillTypeTag, Comm.UserID, getPersonnelID(), BeginTime + " 00:00:00", EndTime + " 23:59:59" }, false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {

				// Only a query that returns rows unlocks the pager and shows the list; on failure
				// or no data a message dialog appears and the filter page stays.
				vPager.setScrollable(true);
				vPager.setCurrentItem(1);
				dt = table;
				madapter = new CommonTableAdapter(EwsPickActivity.this, table, R.layout.m3_i_storer4check) {
					@Override
					public void convert(ViewHolder holder, DataRow item) {

						String PickBillType = item.get("PickBillType");
						// Column 1 shows pick bill, wave bill, remark and a type label on separate
						// lines; a type outside "0" to "2" leaves column 1 unset.
						if (PickBillType.equalsIgnoreCase("0")) {
							holder.setText(
									R.id.item_column1,
									item.get("PickBillNo") + "\n\r" + item.get("WaveBillNo") + "\n\r" + item.get("Remark") + "\n\r类型：爆款");
						} else if (PickBillType.equalsIgnoreCase("1")) {
							holder.setText(
									R.id.item_column1,
									item.get("PickBillNo") + "\n\r" + item.get("WaveBillNo") + "\n\r" + item.get("Remark") + "\n\r类型：单品");
						} else if (PickBillType.equalsIgnoreCase("2")) {
							holder.setText(
									R.id.item_column1,
									item.get("PickBillNo") + "\n\r" + item.get("WaveBillNo") + "\n\r" + item.get("Remark") + "\n\r类型：多品");
						}

						holder.setText(R.id.item_column2, item.get("Qty"));
					}
				};
				vListView.setAdapter(madapter);
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg) {
				HKDialog1 dialog = new HKDialog1(EwsPickActivity.this, msg);
				dialog.show();
			}
		};
		task4BillNo.execute();

	}

	/**
	 * 日期控件
	 * 
	 * @param context
	 * @param view
	 * @param c
	 */
	protected void showDateSelect(Context context, final TextView view, final Calendar c) {
		// Without a calendar no dialog opens; the picker starts on the calendar's current date.
		if (c != null) {
			DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
					// Only the date fields change, and the label is rewritten from the same
					// calendar so both stay in step.
					c.set(year, monthOfYear, dayOfMonth);
					view.setText(Util.timeFormatDateShort(c.getTime()));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
	}

	/**
	 * Selecting a row updates the type label and rebuilds BillTypeTag; the new tag takes effect
	 * only at the next Select.
	 */
	void showBillTyprSelect() {
		PopupSourceBillSortSelect select = new PopupSourceBillSortSelect(this, statuTable, new String[] { "status" }, new String[] { "" },
				false) {
			@Override
			public void onSelect(DataRow dr) {
				BillTypeTag = "";
				vBillType.setText(dr.get("status"));
				String statusID = dr.get("statusId");
				if (statusID.equalsIgnoreCase("")) {
					BillTypeTag = "";
				} else {
					// Example: statusId "1" gives "AND b.PickBillType = '1'".
					BillTypeTag = "AND b.PickBillType = '" + statusID + "'";
				}
			}

			@Override
			public void onClear() {
			}

			@Override
			public void onRefresh() {
			}
		};
		select.show();
	}

	/**
	 * Pairs each ID with params at the same position, one row per pair, in order; params needs at
	 * least three entries.
	 */
	public static DataTable CreateBusinessStatusTable(String firstID, String secondID, String thirdID, String[] params) {
		DataTable statusTable = new DataTable();
		String[] col = { "statusId", "status" };
		statusTable.setColumns(col);

		ArrayList<String> list1 = new ArrayList<String>();
		list1.add(firstID);
		list1.add(params[0]);
		DataRow row1 = new DataRow(statusTable, list1);
		statusTable.addRow(row1);

		ArrayList<String> list2 = new ArrayList<String>();
		list2.add(secondID);
		list2.add(params[1]);
		DataRow row2 = new DataRow(statusTable, list2);
		statusTable.addRow(row2);

		ArrayList<String> list3 = new ArrayList<String>();
		list3.add(thirdID);
		list3.add(params[2]);
		DataRow row3 = new DataRow(statusTable, list3);
		statusTable.addRow(row3);
		return statusTable;
	}

	/**
	 * Looks up one bill by its scanned number for the current user; only the first returned row is
	 * used.
	 */
	void scanBillNo(final String code) {
		TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(EwsPickActivity.this, "EWMS_GetPickBillByBillNo", new String[] { Comm.CompanyID,
				Comm.StockID, code, Comm.UserID, getPersonnelID() }, false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {

				final String PickBillStatus = table.getRows().get(0).get("PickBillStatus");
				final String PickBillType = table.getRows().get(0).get("PickBillType");
				final String PickBillNo = table.getRows().get(0).get("PickBillNo");
				final String WaveBillNo1 = table.getRows().get(0).get("WaveBillNo");
				// 状态为0时需要先认领
				if (PickBillStatus.equalsIgnoreCase("0")) {
					HKDialog2 dailog2 = new HKDialog2(EwsPickActivity.this, "是否认领单号为" + PickBillNo + "的拣货工单？") {
						@Override
						protected void onBtnOKClick() {
							System.out.println("仓库id:" + getStockID() + "  Comm.UserID:" + Comm.UserID + "  getPersonnelID:" + getPersonnelID());
							TaskExcuteByLabel2 task = new TaskExcuteByLabel2(EwsPickActivity.this, "EWS_CheckPickBillStatus", new String[] {
									Comm.CompanyID, getStockID(), WaveBillNo1, PickBillNo, Comm.UserID, getPersonnelID(), PickBillType }) {
								@Override
								public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> msgList) {

									// Updates every listed row with this bill number, so the list
									// shows the new owner after the claim.
									for (int i = 0; i < dt.getRowsCount(); i++) {
										if (dt.getRows().get(i).get("PickBillNo").equalsIgnoreCase(PickBillNo)) {
											// 首先更新列表信息
											DataRow dr = dt.getRows().get(i);
											dr.set("PickUserID", Comm.UserID);
											dr.set("PickPersonnelID", getPersonnelID());
										}

									}
									// Same routing as a list tap: type "0" opens hot picking, any
									// other type opens single picking.
									if (PickBillType.equalsIgnoreCase("0")) {
										gotoActivity(EwsHotPick2Activity.class, new String[] { PickBillNo, PickBillType });
									} else {
										gotoActivity(EwsSinglePickActivity.class, new String[] { PickBillNo, PickBillType });
									}
								}

								@Override
								public void onTaskFailed(String msg) {
									HKDialog1 dialog = new HKDialog1(EwsPickActivity.this, msg);
									dialog.show();
								}
							};
							task.execute();
						}

					};
					dailog2.show();
				} else {
					// 直接去拣货
					if (PickBillType.equalsIgnoreCase("0")) {
						gotoActivity(EwsHotPick2Activity.class, new String[] { PickBillNo, PickBillType });
					} else {
						gotoActivity(EwsSinglePickActivity.class, new String[] { PickBillNo, PickBillType });
					}
				}
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg) {
				HKDialog1 dialog = new HKDialog1(EwsPickActivity.this, msg);
				dialog.show();
			}
		};
		task4BillNo.execute();
	}

	@Override
	protected void onScanEnter(int resID, String code) {
		// Only the bill-number scan field is handled; other ids are ignored.
		switch (resID) {
		case R.id.ews_pick_billno:
			scanBillNo(code);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ews_singlepick_billtype:
			showBillTyprSelect();
			break;
		case R.id.ews_singlepick_time_begin:
			// 起始时间
			if (mTimeBegin == null)
				mTimeBegin = Calendar.getInstance();
			showDateSelect(this, vBeginTime, mTimeBegin);
			break;
		case R.id.ews_singlepick_time_end:
			// 结束时间
			if (mTimeEnd == null)
				mTimeEnd = Calendar.getInstance();
			showDateSelect(this, vEndTime, mTimeEnd);
			break;
		case R.id.ews_singlepick_select:
			// Uses the bill-number field on the filter page as a partial-match filter; an empty
			// field lists all bills in the range.
			getPickBillNoList(getStr(vBillNoMain));
			break;
		}

	}

}
