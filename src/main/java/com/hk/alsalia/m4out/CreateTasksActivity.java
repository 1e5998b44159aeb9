/*
 * Lets the user choose an inbound stock, a date range and an optional bill-number prefix, then
 * lists the task details that the CreateTask_GetTaskDetails label returns for the current
 * out-stock. onCreate wires every view to this activity's handlers, takes the out-stock from
 * getStockID() and seeds the date range through ini(). onClick opens SelectStocksActivity or a
 * date picker, and onActivityResult stores the picked stock ID, which getTaskDetail folds into its
 * filter on the next query. When a listed row is tapped, it is stored in the public drCurrentItem
 * before CreateTaskReview2Activity opens, and the static instance exposes this screen.
 */
package com.hk.alsalia.m4out;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3warehouse.SelectStocksActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class CreateTasksActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Assigned in onCreate, giving static access to the current screen and so to its
	 * drCurrentItem.
	 */
	public static CreateTasksActivity instance;

	TextView vOutStock;
	TextView vInStock;
	TextView vBeginTime;
	TextView vEndTime;
	EditText vNumber;
	Button vbtn;
	ListView vListView;

	/**
	 * The date pickers edit these Calendars in place, but getTaskDetail reads the dates from the
	 * label text, not from these fields.
	 */
	Calendar mTimeBegin;
	Calendar mTimeEnd;
	/**
	 * InStockID stays null until a stock is picked; while isNull reports it empty, the inbound
	 * filter is left out of the query.
	 */
	String OutStockID;
	String InStockID;

	CommonTableAdapter adapter;
	DataTable dtDetail;
	public DataRow drCurrentItem;

	/**
	 * Passed as the "code" extra to SelectStocksActivity; this class only ever sends INSROCK_CODE.
	 */
	public static String INSROCK_CODE = "INSROCK_CODE", WMSSTOCK_CODE = "WMSSTOCK_CODE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.m3_create_task2);
		setTitle(getString(R.string.m4_cta_CreateOutTask));
		vOutStock = (TextView) findViewById(R.id.m3_create_task_outstock);
		vInStock = (TextView) findViewById(R.id.m3_create_task_instock);
		vBeginTime = (TextView) findViewById(R.id.m3_create_task_time_begin);
		vEndTime = (TextView) findViewById(R.id.m3_create_task_time_end);
		vNumber = (EditText) findViewById(R.id.m3_create_task_BillNo);
		vbtn = (Button) findViewById(R.id.m3_create_task_btn);
		vListView = (ListView) findViewById(R.id.m3_create_task_list);

		vOutStock.setOnClickListener(this);
		vInStock.setOnClickListener(this);
		vBeginTime.setOnClickListener(this);
		vEndTime.setOnClickListener(this);
		vbtn.setOnClickListener(this);
		vListView.setOnItemClickListener(this);

		OutStockID = getStockID();
		vOutStock.setText(Comm.StockName);

		ini();
	}

	/**
	 * Defaults the range to three days ago through tomorrow, so a screen opened on the 10th shows
	 * the 7th to the 11th.
	 */
	void ini() {
		mTimeBegin = Calendar.getInstance();
		mTimeBegin.add(Calendar.DATE, -3);
		vBeginTime.setText(Util.timeFormatDateShort(mTimeBegin.getTime()));

		mTimeEnd = Calendar.getInstance();
		mTimeEnd.add(Calendar.DATE, 1);
		vEndTime.setText(Util.timeFormatDateShort(mTimeEnd.getTime()));
	}

	private void getTaskDetail() {
		// Clearing the table, adapter and list first means a rejected or unsuccessful query leaves
		// an empty list, not the previous results.
		dtDetail = null;
		adapter = null;
		vListView.setAdapter(null);
		if (isNull(OutStockID)) {
			toast(getString(R.string.m4_cta_outStockIsNull));
			return;
		}

		// Each clause starts with AND because the fragment is appended to the server-side
		// statement; with no inbound stock and no bill number it stays empty.
		String where = new String();

		if (isNull(InStockID)) {
			where += where;
		} else {
			where += "AND  a.InStockID = '" + InStockID.replace("'", "''") + "' ";
		}

		// A typed bill number becomes a prefix match, so typing AB12 adds AND a.BillNo LIKE
		// 'AB12%'.
		if (isNull(vNumber)) {
			where += "";
		} else {
			// quotes in the typed bill number are doubled so they stay inside the SQL literal
			where += "AND a.BillNo LIKE '" + vNumber.getText().toString().replace("'", "''")
					+ "%'";

		}
		// The dates are widened to whole days, from 00:00:00 on the begin date to 23:59:59 on the
		// end date.
		String mBegin = vBeginTime.getText().toString();
		String mEnd = vEndTime.getText().toString();

		// Passes the company ID, out-stock ID, where fragment and the two time bounds, in that
		// order.
		new TaskGetTableByLabel2(CreateTasksActivity.this,
				"CreateTask_GetTaskDetails", new String[] { getCompanyID(),
						OutStockID, where, mBegin + " 00:00:00",
						mEnd + " 23:59:59" }) {

			// On success it beeps and keeps the table in dtDetail for onItemClick. Each row then
			// shows BillNo and ManualBillNo on two lines, with Qty beside them.
			@Override
			protected void onTaskSuccessAndHaveData(DataTable data,
					boolean isNetWorkTest, String err,
					ArrayList<String> listSystemSetting) {
				System.out.println(">>>>>>>>>>>>>>:success");
				BaseActivity.playBeep();
				dtDetail = data;

				adapter = new CommonTableAdapter(CreateTasksActivity.this,
						dtDetail, R.layout.m3_i_scan21) {
					@Override
					public void convert(ViewHolder holder, DataRow item) {
						((TextView) holder.getView(R.id.m3_i_scan21_code))
								.setText(item.get("BillNo") + "\r\n"
										+ item.get("ManualBillNo"));
						((TextView) holder.getView(R.id.m3_i_scan21_qty))
								.setText(item.get("Qty"));
					}
				};

				vListView.setAdapter(adapter);
			}
		}.execute();

	}

	/**
	 * Opens a picker preset to c's date. On confirmation it writes the chosen day into c and the
	 * formatted date into view. A null Calendar opens nothing.
	 */
	protected void showDateSelect(final Context context, final TextView view,
			final Calendar c) {
		if (c == null) {
			return;
		}
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker picker, int year,
					int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based like Calendar.MONTH, so it can be set without
				// adjustment.
				c.set(year, monthOfYear, dayOfMonth);
				view.setText(Util.timeFormatDateShort(c.getTime()));

			}

		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.m3_create_task_instock:
			intent = new Intent();
			intent.setClass(this, SelectStocksActivity.class);
			intent.putExtra("code", INSROCK_CODE);
			startActivityForResult(intent, 1);
			break;
		case R.id.m3_create_task_time_begin:
			// Without a Calendar, showDateSelect would return without showing a dialog.
			if (mTimeBegin == null) {
				mTimeBegin = Calendar.getInstance();
			}
			showDateSelect(this, vBeginTime, mTimeBegin);

			break;
		case R.id.m3_create_task_time_end:
			if (mTimeEnd == null) {
				mTimeEnd = Calendar.getInstance();
			}
			showDateSelect(this, vEndTime, mTimeEnd);

			break;
		case R.id.m3_create_task_btn:
			getTaskDetail();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 sets the inbound stock and code 2 the outbound one, each from the
		// StockName and StockID extras. The new ID only takes effect on the next query.
		switch (requestCode) {
		case 1:

			String StockName = data.getStringExtra("StockName");

			InStockID = data.getStringExtra("StockID");
			System.out.println("<<>>:" + StockName + "  " + InStockID);
			vInStock.setText(StockName);
			break;
		case 2:

			String StockName1 = data.getStringExtra("StockName");

			OutStockID = data.getStringExtra("StockID");
			System.out.println("<<>>:" + StockName1 + "  " + OutStockID);
			vOutStock.setText(StockName1);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes dtDetail.rows directly, which lines up because the adapter was built
		// from that same table.
		drCurrentItem = dtDetail.rows.get(position);
		gotoActivity(CreateTaskReview2Activity.class);
	}
}
