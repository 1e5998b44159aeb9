/*
 * Runs the e-commerce sowing screen as a two-page pager: a filter page (date range, bill-number
 * fragment, bill type) and a result list page. The select button sends the filters to the server
 * query EWMS_GetSowingBillList. A non-empty result is stored in dt, unlocks paging and switches to
 * the list page. Tapping a row, or scanning a PickBillNo that matches a loaded row, opens
 * EwsSingleSowingActivity with that bill number and its PickBillType. The filter state lives in
 * the shared fields BillTypeTag, mTimeBegin and mTimeEnd, and dt is only filled after a successful
 * query.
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
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class EwsSowingActivity extends BaseScan2Activity implements View.OnClickListener {
	CustomViewPager vPager;
	View vPageMain, vPageScan;

	TextView vBeginTime, vEndTime, vBillType, vBillNoMain;
	Button vSelect;
	EditText vBillNoScan;
	ListView vListView;

	Calendar mTimeBegin, mTimeEnd;

	/**
	 * Two-row choice table with columns statusId and status, built in onCreate and shown by the
	 * bill type popup.
	 */
	DataTable statuTable;
	/**
	 * SQL fragment passed as the fourth query parameter; an empty string means no type filter.
	 */
	String BillTypeTag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ews_sowing);

		vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);
		// The IDs "1" and "2" match the PickBillType codes the list adapter labels as its second
		// and third types.
		statuTable = CreateBusinessStatusTable("1", "2", new String[] { "单品", "多品" });

		ini();

		setTitle("电商播种");
	}

	void ini() {
		LayoutInflater lf = getLayoutInflater();
		lf = LayoutInflater.from(this);
		vPageMain = lf.inflate(R.layout.activity_ews_pickmain, null);
		vPageScan = lf.inflate(R.layout.activity_ews_pickscan, null);

		// Page 0 is the filter form and page 1 the bill list; swiping stays off until a query
		// returns rows, so the empty list page can't be reached.
		HKPagerAdapter adapter = new HKPagerAdapter(new View[] { vPageMain, vPageScan });
		vPager.setAdapter(adapter);
		vPager.setScrollable(false);

		iniMain();
		iniScan();

		// 时间范围
		mTimeBegin = Calendar.getInstance();
		// The default range runs from three days back to tomorrow, e.g. opened on the 10th it
		// shows the 7th to the 11th; only dates are shown, and times are added at query time.
		mTimeBegin.add(Calendar.DATE, -3);
		vBeginTime.setText(Util.timeFormatDateShort(mTimeBegin.getTime()));
		mTimeEnd = Calendar.getInstance();
		mTimeEnd.add(Calendar.DATE, 1);
		vEndTime.setText(Util.timeFormatDateShort(mTimeEnd.getTime()));
	}

	void iniMain() {
		vBeginTime = (TextView) vPageMain.findViewById(R.id.ews_singlepick_time_begin);
		vEndTime = (TextView) vPageMain.findViewById(R.id.ews_singlepick_time_end);
		vBillNoMain = (TextView) vPageMain.findViewById(R.id.ews_singlepick_billno);
		vBillType = (TextView) vPageMain.findViewById(R.id.ews_singlepick_billtype);

		vSelect = (Button) vPageMain.findViewById(R.id.ews_singlepick_select);
		vSelect.setOnClickListener(this);
		vBeginTime.setOnClickListener(this);
		vEndTime.setOnClickListener(this);
		vBillType.setOnClickListener(this);
	}

	void iniScan() {
		vBillNoScan = (EditText) vPageScan.findViewById(R.id.ews_pick_billno);
		// Registers the same field ID that onScanEnter switches on.
		readyScan(new EditText[] { vBillNoScan });

		vListView = (ListView) vPageScan.findViewById(R.id.ews_pick_listview);
		vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				// Row index i reads straight from dt, which holds because the adapter was built
				// from that same table.
				String BillNo = dt.getRows().get(i).get("PickBillNo");
				String PickUserID = dt.getRows().get(i).get("PickUserID");
				String PickPersonnelID = dt.getRows().get(i).get("PickPersonnelID");
				String _PickBillType = dt.getRows().get(i).get("PickBillType");
				gotoActivity(EwsSingleSowingActivity.class, new String[] { BillNo, _PickBillType });
			}
		});
	}

	// 单据列表
	DataTable dt;

	/**
	 * Builds the query filters from the form and runs the bill list query asynchronously.
	 */
	void getPickBillNoList(String code) {
		if (code == null)
			code = "";
		String tag = "";
		// A non-empty code becomes a LIKE filter on WaveBillNo with single quotes doubled, e.g.
		// A'1 becomes '%A''1%'.
		if (code.equalsIgnoreCase("") == false)
			tag = "AND a.WaveBillNo like '%" + code.replace("'", "''") + "%'";

		String BeginTime = vBeginTime.getText().toString();
		String EndTime = vEndTime.getText().toString();

		// Parameters are positional; the dates are padded to 00:00:00 and 23:59:59 so both end
		// days are fully included.
		TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(this, "EWMS_GetSowingBillList", new String[] {
				Comm.CompanyID, Comm.StockID, tag, BillTypeTag, Comm.UserID, getPersonnelID(), BeginTime + " 00:00:00", EndTime + " 23:59:59" },
				false) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {

				// Reached only when rows come back, so the list page opens only with data.
				vPager.setScrollable(true);
				vPager.setCurrentItem(1);

				// Replaced on each successful query; the row click and scan handlers both read it.
				dt = table;
				CommonTableAdapter adapter = new CommonTableAdapter(EwsSowingActivity.this, table, R.layout.m3_i_storer4check) {
					@Override
					public void convert(ViewHolder holder, DataRow item) {
						// Type code 0, 1 or 2 picks the label line; any other code sets no text in
						// the first column.
						String PickBillType = item.get("PickBillType");
						if (PickBillType.equalsIgnoreCase("0")) {
							holder.setText(R.id.item_column1, item.get("PickBillNo") + "\n\r" + item.get("WaveBillNo") + "\n\r" + item.get("Remark") + "\n\r类型：爆款");
						} else if (PickBillType.equalsIgnoreCase("1")) {
							holder.setText(R.id.item_column1, item.get("PickBillNo") + "\n\r" + item.get("WaveBillNo") + "\n\r" + item.get("Remark") + "\n\r类型：单品");
						} else if (PickBillType.equalsIgnoreCase("2")) {
							holder.setText(R.id.item_column1, item.get("PickBillNo") + "\n\r" + item.get("WaveBillNo") + "\n\r" + item.get("Remark") + "\n\r类型：多品");
						}

						holder.setText(R.id.item_column2, item.get("Qty"));
					}
				};
				vListView.setAdapter(adapter);
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg) {
				// On failure or an empty result the message is shown, the pager stays on the
				// filter page and dt keeps its earlier value.
				final HKDialog1 dialog = new HKDialog1(EwsSowingActivity.this, msg);
				dialog.show();
			}
		};
		task4BillNo.execute();
	}

	void showBillTyprSelect() {
		PopupSourceBillSortSelect select = new PopupSourceBillSortSelect(this, statuTable, new String[] { "status" }, new String[] { "" }, false) {

			@Override
			public void onSelect(DataRow dr) {
				// Reset before rebuilding, so an empty statusId clears the type filter.
				BillTypeTag = "";
				vBillType.setText(dr.get("status"));
				String statusID = dr.get("statusId");

				if (statusID.equalsIgnoreCase("")) {
					BillTypeTag = "";
				} else {
					BillTypeTag = "AND b.PickBillType = '" + statusID + "'";
				}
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

	/**
	 * Builds a two-row table pairing firstID with params[0] and secondID with params[1]; params
	 * needs at least two entries.
	 */
	public static DataTable CreateBusinessStatusTable(String firstID, String secondID, String[] params) {
		DataTable statusTable = new DataTable();
		String[] col = new String[] { "statusId", "status" };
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

		return statusTable;
	}

	/**
	 * The picked date is written into the shared Calendar, so the next dialog opens on it, and
	 * into the TextView the query reads its dates from.
	 */
	protected void showDateSelect(Context context, final TextView view, final Calendar c) {
		if (c == null)
			return;
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker v, int year, int monthOfYear, int dayOfMonth) {
				c.set(year, monthOfYear, dayOfMonth);
				view.setText(Util.timeFormatDateShort(c.getTime()));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	@Override
	protected void onScanEnter(int resID, String code) {
		switch (resID) {
		case R.id.ews_pick_billno: {

			// The scanned code is compared case-insensitively with each loaded PickBillNo; the
			// first match opens the detail screen, and no match shows a toast.
			for (int i = 0; i < dt.getRowsCount(); i++) {
				DataRow dr = dt.getRows().get(i);
				if (dr.get("PickBillNo").equalsIgnoreCase(code)) {
					gotoActivity(EwsSingleSowingActivity.class, new String[] { code, dr.get("PickBillType") });
					return;
				}
			}
			toast("没有查询到数据！");
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ews_singlepick_time_begin: {
			// Falls back to today if the calendar was never set.
			if (mTimeBegin == null)
				mTimeBegin = Calendar.getInstance();
			showDateSelect(this, vBeginTime, mTimeBegin);
		}
			break;
		case R.id.ews_singlepick_time_end: {
			if (mTimeEnd == null)
				mTimeEnd = Calendar.getInstance();
			showDateSelect(this, vEndTime, mTimeEnd);
		}
			break;
		case R.id.ews_singlepick_select: {
			// The bill number text is applied as the WaveBillNo filter.
			getPickBillNoList(getStr(vBillNoMain));
		}
			break;
		case R.id.ews_singlepick_billtype:
			showBillTyprSelect();
			break;
		default:
			break;
		}
	}

}
