/*
 * Lets the user pick a date range, a bill-number fragment and a completion status, and turns them
 * into an SQL condition fragment for the EWS task list. onCreate registers this instance in
 * EwsTaskActivity.filterActivity and fills defaults through ini. Date taps change mTimeBegin and
 * mTimeEnd in place. The query button runs doSearch, then returns to EwsTaskActivity with its
 * refresh flag set. The status and the built condition live in static fields, so they outlive this
 * screen.
 */
package com.hk.alsalia.m6ews;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class EwsTaskFilterActivity extends BaseActivity implements View.OnClickListener {
	TextView vBeginTime, vEndTime, vStatus;
	EditText vBillNo;
	Button vQuery;
	Calendar mTimeBegin, mTimeEnd;
	/**
	 * Static, so the last chosen status survives a new instance of this screen; ini restores its
	 * label through setStatus, and the value doubles as the index into listStrStatus.
	 */
	static public int SqlStatus = 0;// 搜寻状态 0:未完成 1:已完成 2:全部

	/**
	 * Condition fragment last built by doSearch; empty until the first query.
	 */
	static public String sql = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ews_task_filter);

		vBeginTime = (TextView) findViewById(R.id.m3_task_list_filter_time_begin);
		vEndTime = (TextView) findViewById(R.id.m3_task_list_filter_time_end);
		vBillNo = (EditText) findViewById(R.id.m3_task_list_filter_BillNo);
		vQuery = (Button) findViewById(R.id.m3_task_list_filter_query);
		vStatus = (TextView) findViewById(R.id.m3_task_list_filter_status);

		vQuery.setOnClickListener(this);
		vBeginTime.setOnClickListener(this);
		vStatus.setOnClickListener(this);
		vEndTime.setOnClickListener(this);

		EwsTaskActivity.filterActivity = this;
		ini();
	}

	/**
	 * Defaults the range to three days before now through one day after now, keeping the time of
	 * day: on day 10 it shows day 7 to day 11, and add() rolls over month ends. Labels go in the
	 * 0, 1, 2 order used by setStatus and the popup positions.
	 */
	void ini() {
		mTimeBegin = Calendar.getInstance();
		mTimeBegin.add(Calendar.DAY_OF_MONTH, -3);
		vBeginTime.setText(Util.timeFormatDateShort(mTimeBegin.getTime()));

		mTimeEnd = Calendar.getInstance();
		mTimeEnd.add(Calendar.DAY_OF_MONTH, +1);
		vEndTime.setText(Util.timeFormatDateShort(mTimeEnd.getTime()));

		listStrStatus = new ArrayList<String>();
		listStrStatus.add(getStr(R.string.m6_Ewsother_undone));
		listStrStatus.add(getStr(R.string.m6_Ewsother_completed));
		listStrStatus.add(getStr(R.string.m6_Ewsother_All));
		setStatus(SqlStatus);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_task_list_filter_status:
			showStatusSelect();
			break;
		case R.id.m3_task_list_filter_query:
			// doSearch runs first so sql already holds the new condition when the refresh flag is
			// raised and the list screen is brought back.
			doSearch();
			EwsTaskActivity.isNeedRefresh = true;
			gotoExistActivity(EwsTaskActivity.class);
			break;
		case R.id.m3_task_list_filter_time_begin:
			if (mTimeBegin == null) {
				mTimeBegin = Calendar.getInstance();
			}
			showDateSelect(this, vBeginTime, mTimeBegin);
			break;
		case R.id.m3_task_list_filter_time_end:
			if (mTimeEnd == null)
				mTimeEnd = Calendar.getInstance();
			showDateSelect(this, vEndTime, mTimeEnd);
			break;
		}
	}

	/* ********************************************状态 */
	HKPopupMenu statusMenu;
	ArrayList<String> listStrStatus;

	private void showStatusSelect() {
		System.out.println(1);
		// Built once and reused; a chosen position goes straight to setStatus.
		if (statusMenu == null) {
			System.out.println(2);
			statusMenu = new HKPopupMenu(this, listStrStatus) {
				@Override
				public void onItemClick(int position) {
					setStatus(position);
				}
			};
		}
		statusMenu.show();
	}

	private void setStatus(int status) {
		// A value outside 0 to 2 leaves both the label and SqlStatus unchanged.
		switch (status) {
		case 0:
			vStatus.setText(getStr(R.string.m6_Ewsother_undone));
			SqlStatus = 0;
			break;
		case 1:
			vStatus.setText(getStr(R.string.m6_Ewsother_completed));
			SqlStatus = 1;
			break;
		case 2:
			vStatus.setText(getStr(R.string.m6_Ewsother_All));
			SqlStatus = 2;
			break;
		}
	}

	/**
	 * The shown date texts only decide whether a date bound is used at all; the bound itself is
	 * formatted from the calendar.
	 */
	private void doSearch() {
		String billNo = getStr(vBillNo);
		String beginTime = getStr(vBeginTime);
		String endTime = getStr(vEndTime);
		if (!isNull(beginTime)) {
			beginTime = Util.timeFormatDateBegin(mTimeBegin.getTime());
		}
		if (!isNull(endTime)) {
			endTime = Util.timeFormatDateEnd(mTimeEnd.getTime());
		}
		sql = getSqlFilterStr(billNo, beginTime, endTime);
	}

	/**
	 * Every clause starts with " And ", so the result belongs after an existing condition, and
	 * inputs that Util.isNull accepts add nothing. Bill number O'B yields " And A.PickBillNo like
	 * '%O''B%' ".
	 */
	public static String getSqlFilterStr(String billNo, String beginTime,
			String endTime) {
		StringBuffer sql = new StringBuffer();
		if (!Util.isNull(billNo)) {
			// 单引号转义
			sql.append(" And A.PickBillNo like '%" + billNo.replace("'", "''")
					+ "%' ");
		}
		if (!Util.isNull(beginTime)) {
			sql.append(" And A.ModifyDTM >='" + beginTime
					+ "' ");
		}
		if (!Util.isNull(endTime)) {
			sql.append(" And A.ModifyDTM <='" + endTime
					+ "' ");
		}

		return sql.toString();
	}

	/** 显示日期选择 */
	protected void showDateSelect(Context context, final TextView view,
			final Calendar c) {
		// The pick is written into the caller's Calendar itself, which is how doSearch later sees
		// it; set() keeps the time of day, and months are zero-based in both DatePicker and
		// Calendar.
		if (c == null)
			return;
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view2, int year, int monthOfYear,
					int dayOfMonth) {
				c.set(year, monthOfYear, dayOfMonth);
				view.setText(Util.timeFormatDateShort(c.getTime()));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and returns to the task list screen instead of closing this one; other
		// keys keep default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoExistActivity(EwsTaskActivity.class);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
