/*
 * Lets the user pick a date range and three optional codes, then hands them to
 * StorerCodeInfoActivity through public static fields. onCreate seeds both date fields, registers
 * itself as StorerCodeInfoActivity.filterOBJ and wires the clicks. Tapping a date opens a picker
 * that edits the matching Calendar in place. On query, doSearch copies the current inputs into the
 * statics, the refresh flag is raised and the existing list screen is brought back, so the statics
 * are filled before that screen is shown.
 */
package com.hk.alsalia.m3warehouse;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Util;

import java.util.Calendar;

public class StorerCodeInfoFilterActivity extends BaseActivity implements
		View.OnClickListener {

	TextView vTimeBegin;
	TextView vTimeEnd;
	EditText vOldStorerCode;
	EditText vNewStorerCode;
	EditText vMatSizeCode;
	Button btquery;

	/**
	 * These are static, so StorerCodeInfoActivity can read the filter without an Intent, and the
	 * values stay in place until the next query overwrites them.
	 */
	public static String mBeginTime = "";
	public static String mEndTime = "";
	public static String StockID = "";
	public static String mOldStorerCode = "";
	public static String mNewStorerCode = "";
	public static String matSizeCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storercode_filter);
		vTimeBegin = (TextView) findViewById(R.id.storercode_filter_time_begin);
		vTimeEnd = (TextView) findViewById(R.id.storercode_filter_time_end);
		btquery = (Button) findViewById(R.id.strercode_filter_query);
		vOldStorerCode = (EditText) findViewById(R.id.old_storer_code);
		vNewStorerCode = (EditText) findViewById(R.id.new_storer_code);
		vMatSizeCode = (EditText) findViewById(R.id.mat_sizecode);
		btquery.setOnClickListener(this);
		vTimeBegin.setOnClickListener(this);
		vTimeEnd.setOnClickListener(this);
		// The default range runs from three days before today to one day after. With today as day
		// 10, the fields show day 7 and day 11, and Calendar.add rolls across month ends.
		beginTime = Calendar.getInstance();
		beginTime.add(Calendar.DAY_OF_MONTH, -3);
		vTimeBegin.setText(Util.timeFormatDateShort(beginTime.getTime()));
		endTime = Calendar.getInstance();
		endTime.add(Calendar.DAY_OF_MONTH, 1);
		vTimeEnd.setText(Util.timeFormatDateShort(endTime.getTime()));
		StorerCodeInfoActivity.filterOBJ = this;
	}

	Calendar beginTime;
	Calendar endTime;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.storercode_filter_time_begin:
			if (beginTime == null) {
				beginTime = Calendar.getInstance();
			}
			showDateSelect(this, vTimeBegin, beginTime);
			break;
		case R.id.storercode_filter_time_end:
			if (endTime == null) {
				endTime = Calendar.getInstance();
			}
			showDateSelect(this, vTimeEnd, endTime);
			break;
		case R.id.strercode_filter_query:
			doSearch();
			// The flag is set before returning so the list screen knows to reload with the new
			// filter.
			StorerCodeInfoActivity.isNeedRefresh = true;
			gotoExistActivity(StorerCodeInfoActivity.class);
		default:
			break;
		}
	}

	private void doSearch() {
		String timeBegin = getStr(vTimeBegin);
		String timeEnd = getStr(vTimeEnd);
		String tempOldStorerCode = getStr(vOldStorerCode);
		String tempNewStorerCode = getStr(vNewStorerCode);
		String tempMatSizeCode = getStr(vMatSizeCode);
		// The codes are reset to empty on every search so that a cleared field drops out of the
		// filter. The dates are only rewritten when their text is present.
		mOldStorerCode = "";
		mNewStorerCode = "";
		matSizeCode = "";
		if (!isNull(timeBegin)) {
			// The date is formatted from the Calendar rather than from the displayed text.
			mBeginTime = Util.timeFormatDateBegin(beginTime.getTime());
		}
		if (!isNull(timeEnd)) {
			mEndTime = Util.timeFormatDateEnd(endTime.getTime());
		}
		if (!isNull(tempOldStorerCode)) {
			mOldStorerCode = vOldStorerCode.getText().toString();
		}
		if (!isNull(tempNewStorerCode)) {
			mNewStorerCode = vNewStorerCode.getText().toString();
		}
		if (!isNull(tempMatSizeCode)) {
			matSizeCode = vMatSizeCode.getText().toString();
		}
	}

	protected void showDateSelect(Context context, final TextView view,
			final Calendar c) {
		if (c != null) {
			DatePickerDialog p = new DatePickerDialog(context,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker v, int year,
								int monthOfYear, int dayOfMonth) {
							// The picker's month is zero-based like Calendar.MONTH, so it is
							// stored unchanged. The caller's Calendar is updated in place, which
							// is how doSearch later sees the chosen date.
							c.set(year, monthOfYear, dayOfMonth);
							view.setText(Util.timeFormatDateShort(c.getTime()));
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			p.show();
		}
	}
}
