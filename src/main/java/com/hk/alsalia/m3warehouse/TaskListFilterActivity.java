/*
 * Builds a filter screen for the task list, where the user picks a bill number, task type, status
 * and date range, and Query turns those choices into a SQL condition fragment in the static sql
 * field. It then flags TaskListActivity for refresh and returns to it. Type and status choices
 * come from SysStateDao lists loaded once in ini. The popup menus map a picked position back to
 * that entry's StateId in mTypeID or mStatusID. The date dialogs change the Calendar fields in
 * place, so each date label and its Calendar stay in step. The activity also registers itself as
 * TaskListActivity.filterActivity.
 */
package com.hk.alsalia.m3warehouse;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.SysStateDao;
import com.hk.alsalia.m3adapter.TaskList2Adapter;
import com.hk.alsalia.pojo.SysState;

import java.util.ArrayList;
import java.util.Calendar;

public class TaskListFilterActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Static so code outside this activity can read the last fragment built by doSearch; it stays
	 * empty until the first query.
	 */
	public static String sql = "";	
	EditText vBillNo;
	TextView vType;
	TextView vTimeBegin;
	TextView vTimeEnd;
	TextView vStatus;
	Button vSearch;
	Button btFinish;
	Button btStart;
	Button btInfo;
	/**
	 * StateId of the picked type or status; doSearch clears it when the matching label is empty.
	 */
	String mTypeID;
	String mStatusID;
	Calendar mTimeBegin;
	Calendar mTimeEnd;
	/**
	 * Kept index-aligned with listStatus, so a popup position picks the same entry in both lists.
	 */
	ArrayList<String> listStrStatus;
	ArrayList<String> listStrType;
	
	ArrayList<SysState> listStatus;
	ArrayList<SysState> listType;
	/**
	 * Both menus are built lazily on first tap and reused after that.
	 */
	HKPopupMenu statusMenu;
	HKPopupMenu typeMenu;	//弹出提示框
	SysStateDao ssm;
	public static boolean isGoFromList;
	public static DataRow currentTask = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_task_list_filter);		
		vBillNo = (EditText) this.findViewById(R.id.m3_task_list_filter_BillNo);
		vTimeBegin = (TextView) this.findViewById(R.id.m3_task_list_filter_time_begin);
		vTimeEnd = (TextView) this.findViewById(R.id.m3_task_list_filter_time_end);
		vStatus = (TextView) this.findViewById(R.id.m3_task_list_filter_status);
		vType = (TextView) this.findViewById(R.id.m3_task_list_filter_type);
		vSearch = (Button) this.findViewById(R.id.m3_task_list_filter_query);

		vTimeBegin.setOnClickListener(this);
		vTimeEnd.setOnClickListener(this);
		vStatus.setOnClickListener(this);
		vType.setOnClickListener(this);
		vSearch.setOnClickListener(this);

		setTitle(this.getString(R.string.net_List));
		ini();
		// Lets TaskListActivity reach this instance.
		TaskListActivity.filterActivity = this;
	}
	void ini() {
		mTimeBegin = Calendar.getInstance();
		// Default range runs from three days ago to tomorrow, e.g. opened on the 10th it shows the
		// 7th to the 11th.
		mTimeBegin.add(Calendar.DAY_OF_MONTH, -3);
		vTimeBegin.setText(Util.timeFormatDateShort(mTimeBegin.getTime()));
		
		mTimeEnd = Calendar.getInstance();
		mTimeEnd.add(Calendar.DAY_OF_MONTH, 1);
		vTimeEnd.setText(Util.timeFormatDateShort(mTimeEnd.getTime()));
		
		SysStateDao dao = new SysStateDao(this);

		listType = dao.getListByStateFixFlag("TaskType");
		listStrType = new ArrayList<String>();
		for(SysState sState:listType){
			listStrType.add(sState.CNStateName);
		}	
		
		listStatus = dao.getListByStateFixFlag("WmsTaskStatus");
		// Extra status at index 0 whose id "0,1" is a comma list, which works inside the "in
		// (...)" clause of getSqlFilterStr; setStatus(0) makes it the default.
		SysState temp = new SysState();
		temp.StateId = "0,1";
		temp.CNStateName = this.getString(R.string.m3_tlf_notStart);
		listStatus.add(0,temp);
		listStrStatus = new ArrayList<String>();
		for(SysState sState:listStatus){
			listStrStatus.add(sState.CNStateName);
		}
		
//////////初始化默认状态		
		setStatus(0);
		// Resets the adapter's selected row to none.
		TaskList2Adapter.currentPosition = -1;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_task_list_filter_query:
			// doSearch must run before navigating so sql already holds the new filter when the
			// list refreshes.
			doSearch();
			TaskListActivity.isNeedRefresh=true;
			gotoExistActivity(TaskListActivity.class);
			break;
		case R.id.m3_task_list_filter_status:
			showStatusSelect();
			break;
		case R.id.m3_task_list_filter_time_begin:
			// ini sets both calendars, so this only covers a null value.
			if (mTimeBegin == null) {
				mTimeBegin = Calendar.getInstance();
			}
			showDateSelect(this, vTimeBegin, mTimeBegin);
			break;
		case R.id.m3_task_list_filter_time_end:
			if (mTimeEnd == null) {
				mTimeEnd = Calendar.getInstance();
			}
			showDateSelect(this, vTimeEnd, mTimeEnd);
			break;
		case R.id.m3_task_list_filter_type:
			showTypeSelect();
			break;
		}
	}
	private void doSearch() {
		String billNo = getStr(vBillNo);
		String type = getStr(vType);
		String status = getStr(vStatus);
		String timeBegin = getStr(vTimeBegin);
		String timeEnd = getStr(vTimeEnd);
		// The label text only decides whether the bound is used; the value itself is rebuilt from
		// the Calendar by the begin and end formatters, not taken from the short display text.
		if (!isNull(timeBegin)) {
			timeBegin = Util.timeFormatDateBegin(mTimeBegin.getTime());
		}
		if (!isNull(timeEnd)) {
			timeEnd = Util.timeFormatDateEnd(mTimeEnd.getTime());
		}
		// An empty label drops any leftover id, so no type condition is added.
		if(isNull(type)){
			mTypeID="";
		}
		if(isNull(status)){
			mStatusID="";
		}
		sql = getSqlFilterStr( billNo, mTypeID, mStatusID, timeBegin, timeEnd);
	}

	/**
	 * Each non-empty argument adds one clause that starts with " And "; a type or status of "-1"
	 * is skipped, and with every argument empty the result is "". Example: bill "A1" and status
	 * "0,1" give " And A.BillNo like '%A1%'  And B.TaskStatus in (0,1) ".
	 */
	public static String getSqlFilterStr(String projectBillNo, String taskType,
			String taskStatus, String beginDate, String endDate) {
		StringBuffer sql = new StringBuffer();
		if (!Util.isNull(projectBillNo)) {
			// escape quotes in the user-entered bill number
			sql.append(" And A.BillNo like '%" + projectBillNo.replace("'", "''") + "%' ");
		}
		if (!Util.isNull(taskType) && !taskType.equals("-1")) {
			sql.append(" And B.TaskType = '" + taskType + "' ");
		}
		if (!Util.isNull(taskStatus) && !taskStatus.equals("-1")) {
			// Status goes in unquoted so a comma list of ids can sit inside the parentheses.
			sql.append(" And B.TaskStatus in (" + taskStatus + ") ");
		}
		if (!Util.isNull(beginDate)) {
			sql.append(" And A.ProjectDate >='" + beginDate + "' ");
		}
		if (!Util.isNull(endDate)) {
			sql.append(" And A.ProjectDate <='" + endDate + "' ");
		}
		return sql.toString();
	}
	
	private void showStatusSelect() {
		System.out.println(1);
		if (statusMenu == null) {
			System.out.println(2);
			statusMenu = new HKPopupMenu(this, listStrStatus) {
				@Override
				public void onItemClick(int pos) {
					setStatus(pos);
				}
			};
		}
		statusMenu.show();
	}
	
	/**
	 * pos indexes listStatus, which is also the list the popup shows; a position outside it
	 * throws.
	 */
	private void setStatus(int pos) {
			vStatus.setText(listStatus.get(pos).CNStateName);
			mStatusID=listStatus.get(pos).StateId;

	}	
	private void showTypeSelect() {
		if (typeMenu == null) {
			typeMenu = new HKPopupMenu(this, listStrType) {
				@Override
				public void onItemClick(int pos) {
					vType.setText(listType.get(pos).CNStateName);
					mTypeID=listType.get(pos).StateId;
				}
			};
		}
		typeMenu.show();
	}
	/**
	 * The dialog opens on c's current date; the listener changes that same Calendar, so the
	 * caller's field sees the new date. Returns without a dialog when c is null.
	 */
	protected void showDateSelect(Context context, final TextView view, final Calendar c) {
		if (c == null) {
			return;
		}
		DatePickerDialog dlg = new DatePickerDialog(context,new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker arg0, int year, int monthOfYear,int dayOfMonth) {
				// monthOfYear is zero-based like Calendar.MONTH; set(y, m, d) keeps the existing
				// time of day.
				c.set(year, monthOfYear, dayOfMonth);
				view.setText(Util.timeFormatDateShort(c.getTime()));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dlg.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		switch(keyCode){
		// Back goes to the existing task list and consumes the key instead of running the default
		// handling.
		case KeyEvent.KEYCODE_BACK:
			gotoExistActivity(TaskListActivity.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



}
