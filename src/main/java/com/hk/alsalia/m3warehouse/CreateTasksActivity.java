/*
 * Searches outbound bills for a task to create and hands the chosen one to the next screen. The
 * outbound stock defaults to the current stock, the inbound stock comes back from
 * SelectStocksActivity, and the date range defaults to three days ago through tomorrow. The search
 * button builds an SQL filter fragment and sends it with the company, stock and day bounds under
 * the CreateTask_GetTaskDetails label, then lists the rows returned. Tapping a row stores it in
 * drCurrentItem and opens CreateTaskReview2Activity; CreateTaskReviewActivity later reads that row
 * back through the static instance field.
 */
package com.hk.alsalia.m3warehouse;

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

import java.util.ArrayList;
import java.util.Calendar;

public class CreateTasksActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate so the review screens can read drCurrentItem from this screen.
	 */
	public static CreateTasksActivity instance;
	/**
	 * Sent as the "code" extra when opening SelectStocksActivity.
	 */
	public static String WMSSTOCK_CODE = "WMSSTOCK_CODE";
	public static String INSROCK_CODE = "INSROCK_CODE";
	TextView vOutStock, vBeginTime, vEndTime, vInStock;
	Calendar mTimeBegin;
	Calendar mTimeEnd;
	Button vbtn;
	ListView vListView;
	CommonTableAdapter adapter;
	EditText vNumber;
	DataTable dtDetail;//任务详情返回的数据
	String OutStockID, InStockID;//出库仓库ID，入库仓库ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		setContentView(R.layout.m3_create_task2);

		setTitle("创建出货作业");

		vOutStock = (TextView) findViewById(R.id.m3_create_task_outstock);//出库仓库
		vInStock = (TextView) findViewById(R.id.m3_create_task_instock);//入库仓库
		vBeginTime = (TextView) findViewById(R.id.m3_create_task_time_begin);//开始时间
		vEndTime = (TextView) findViewById(R.id.m3_create_task_time_end);//结束时间
		vNumber = (EditText) findViewById(R.id.m3_create_task_BillNo);//单号
		vbtn = (Button) findViewById(R.id.m3_create_task_btn);//搜索按钮
		vListView = (ListView) findViewById(R.id.m3_create_task_list);//列表信息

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
	 * Sets the default search window; if today is the 10th, begin shows the 7th and end shows the
	 * 11th.
	 */
	void ini()//初始化
	{

		mTimeBegin = Calendar.getInstance();//当前时间
		mTimeBegin.add(Calendar.DATE, -3);//开始时间为三天前
		vBeginTime.setText(Util.timeFormatDateShort(mTimeBegin.getTime()));//开始时间

		mTimeEnd = Calendar.getInstance();//当前时间
		mTimeEnd.add(Calendar.DATE, +1);//结束时间为明天
		vEndTime.setText(Util.timeFormatDateShort(mTimeEnd.getTime()));//结束时间
	}

	private void getTaskDetail()//获取任务明细
	{
		// Clears the previous result first, so a failed or empty search leaves no stale rows to
		// tap.
		dtDetail = null;
		adapter = null;
		vListView.setAdapter(null);

		if(isNull(OutStockID))
		{
			toast("出库仓库不能为空!");
		}
		else
		{

			// The filter is appended to the server query; single quotes in user input are doubled
			// so each value stays inside its SQL string.
			String filter = new String();
			if(isNull(InStockID))//无入库仓库限制
			{
				filter += "";
			}
			else//有入库仓库限制
			{
				// For InStockID A'1 this yields AND  a.InStockID = 'A''1' .
				filter = "AND  a.InStockID = '" + InStockID.replace("'", "''") + "' ";
			}

			if(isNull(vNumber))//无订单号限制
			{
				filter += "";
			}
			else//有订单号限制
			{
				// Bill numbers match by prefix, so SO12 also finds SO1234.
				filter += "AND a.BillNo LIKE '" + vNumber.getText().toString().replace("'", "''") + "%'";
			}

			String BeginTime = vBeginTime.getText().toString();
			String EndTime = vEndTime.getText().toString();
			// Dates are padded to whole days, so the range runs from midnight on the begin day to
			// the last second of the end day.
			TaskGetTableByLabel2 task = new TaskGetTableByLabel2(this, "CreateTask_GetTaskDetails", new String[]{getCompanyID(), OutStockID, filter, BeginTime + " 00:00:00", EndTime + " 23:59:59"})//公司ID，出库仓库ID，过滤字段，开始时间，结束时间
			{

				@Override
				protected void onTaskSuccessAndHaveData(DataTable dataTable, boolean hasMore, String doubleNumber, ArrayList<String> subTables) {

					System.out.println(">>>>>>>>>>>>>>:success");

					BaseActivity.playBeep();
					dtDetail = dataTable;
					adapter = new CommonTableAdapter(CreateTasksActivity.this, dtDetail, R.layout.m3_i_scan21) {

						@Override
						public void convert(ViewHolder h, DataRow item) {
							TextView tv1 = (TextView) h.getView(R.id.m3_i_scan21_code);
							tv1.setText(item.get("BillNo") + "\r\n" + item.get("ManualBillNo"));

							TextView tv2 = (TextView) h.getView(R.id.m3_i_scan21_qty);
							tv2.setText(item.get("Qty"));
						}
					};

					vListView.setAdapter(adapter);
				}
			};
			task.execute();
		}
	}

	/**
	 * Does nothing when c is null; the picker starts on c's date.
	 */
	protected void showDateSelect(Context context, final TextView view, final Calendar c) {

		if (c != null) {

			DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker v, int year, int monthOfYear, int dayOfMonth) {

					// Writes into the caller's Calendar, so mTimeBegin or mTimeEnd keeps the
					// chosen date; the picker's month is zero-based like Calendar.MONTH, so it
					// needs no shift.
					c.set(year, monthOfYear, dayOfMonth);
					view.setText(Util.timeFormatDateShort(c.getTime()));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
			dialog.show();
		}
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.m3_create_task_instock:

				Intent intent2 = new Intent();
				intent2.setClass(this, SelectStocksActivity.class);
				intent2.putExtra("code", INSROCK_CODE);
				// Request code 1 marks the result as the inbound stock in onActivityResult.
				startActivityForResult(intent2, 1);
				break;

			//开始时间
			case R.id.m3_create_task_time_begin:

				if (mTimeBegin == null) {
					mTimeBegin = Calendar.getInstance();
				}

				showDateSelect(this, vBeginTime, mTimeBegin);
				break;
			//结束时间
			case R.id.m3_create_task_time_end:

				if (mTimeEnd == null) {
					mTimeEnd = Calendar.getInstance();
				}

				showDateSelect(this, vEndTime, mTimeEnd);
				break;
			//查询明细
			case R.id.m3_create_task_btn:

				getTaskDetail();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//选择界面取消返回时没有数据
		if (data == null) {
			return;
		}

		switch (requestCode) {

			case 1:

				String StockName = data.getStringExtra("StockName");
				InStockID = data.getStringExtra("StockID");
				System.out.println("<<>>:" + StockName + "  " + InStockID);
				vInStock.setText(StockName);
				break;

			case 2:

				 // Request code 2 replaces the outbound stock that was set from getStockID in
				 // onCreate.
				 StockName = data.getStringExtra("StockName");
				OutStockID = data.getStringExtra("StockID");
				System.out.println("<<>>:" + StockName + "  " + OutStockID);
				vOutStock.setText(StockName);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		//选中item
		drCurrentItem = dtDetail.rows.get(position);

		//任务生成
		gotoActivity(CreateTaskReview2Activity.class);
	}

	/**
	 * The tapped bill row, read by CreateTaskReviewActivity through instance.
	 */
	public DataRow drCurrentItem;
}
