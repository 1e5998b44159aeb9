/*
 * Filter form for the storer-code list, with two date labels that open date pickers and three text
 * fields for codes. Each picked date is written into a Calendar field that the picker edits in
 * place. On query, doSearch copies the form into public static fields, which
 * StorerCodeInfoActivity reads in initData. The query click then sets that activity's refresh flag
 * and returns to it. onCreate registers this instance as StorerCodeInfoActivity.filterOBJ.
 */
package com.hk.alsalia.m3report;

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

public class StorerCodeInfoFilterActivity extends BaseActivity implements View.OnClickListener {
	public static String StockID = "";
	/**
	 * These statics outlive the activity, so every later list load reuses the last search until a
	 * new query overwrites them.
	 */
	public static String mBeginTime = "";
	public static String mEndTime = "";
	public static String mOldStorerCode = "";
	public static String mNewStorerCode = "";
	public static String matSizeCode = "";
	TextView vTimeBegin, vTimeEnd;
	Calendar beginTime, endTime;

	EditText vOldStorerCode,vNewStorerCode,vMatSizeCode;
	Button btquery;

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

		// Same default window as the list's reSetSearchTime: three days back to one day ahead.
		beginTime = Calendar.getInstance();
		beginTime.add(Calendar.DAY_OF_MONTH, -3);
		vTimeBegin.setText(Util.timeFormatDateShort(beginTime.getTime()));

		endTime = Calendar.getInstance();
		endTime.add(Calendar.DAY_OF_MONTH, 1);
		vTimeEnd.setText(Util.timeFormatDateShort(endTime.getTime()));
        StorerCodeInfoActivity.filterOBJ = this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.storercode_filter_time_begin:
			if (beginTime == null)
				beginTime = Calendar.getInstance();
			showDateSelect(StorerCodeInfoFilterActivity.this, vTimeBegin, beginTime);
			break;
		case R.id.storercode_filter_time_end:
			if (endTime == null)
				endTime = Calendar.getInstance();
			showDateSelect(StorerCodeInfoFilterActivity.this, vTimeEnd, endTime);
			break;
		case R.id.strercode_filter_query:
			// doSearch must run before the flag is set and the list resumes, so that its onResume
			// reads the updated statics.
			doSearch();
			StorerCodeInfoActivity.isNeedRefresh = true;
			gotoExistActivity(StorerCodeInfoActivity.class);
			break;
		}
	}

	private void doSearch() {
		String strBegin = getStr(vTimeBegin);
		String strEnd = getStr(vTimeEnd);
		String oldStorerCode = getStr(vOldStorerCode);
		String newStorerCode = getStr(vNewStorerCode);
		String matsizeCode =getStr(vMatSizeCode);
	
		// The code fields are cleared first, so a field emptied since the last search does not
		// keep its old value. The dates are not cleared, so an empty date label leaves the
		// previous mBeginTime or mEndTime in place.
		mOldStorerCode = ""; mNewStorerCode = ""; matSizeCode ="";
		
		// The time is taken from the Calendar, not from the label text: the begin date from the
		// start of its day, the end date to the end of its day.
		if (!isNull(strBegin))
			mBeginTime =Util.timeFormatDateBegin(beginTime.getTime());
		if (!isNull(strEnd))
			mEndTime = Util.timeFormatDateEnd(endTime.getTime());
		if(!isNull(oldStorerCode))
			mOldStorerCode = vOldStorerCode.getText().toString();
		if(!isNull(newStorerCode))
			mNewStorerCode = vNewStorerCode.getText().toString();
		if(!isNull(matsizeCode))
			matSizeCode =vMatSizeCode.getText().toString();
	}

	/**
	 * The picker opens at the Calendar's current date. onDateSet edits that same Calendar object,
	 * which is the field later read by doSearch, and refreshes the label.
	 */
	protected void showDateSelect(Context context, final TextView view, final Calendar c) {
		if (c == null)
			return;
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int dayOfMonth) {
				// DatePicker months are zero-based like Calendar's, so the values pass straight
				// through.
				c.set(year, month, dayOfMonth);
				view.setText(Util.timeFormatDateShort(c.getTime()));
			}
		};

		new DatePickerDialog(context, listener, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}
