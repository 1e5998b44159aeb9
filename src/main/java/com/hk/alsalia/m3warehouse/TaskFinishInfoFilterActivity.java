/*
 * Collects task-completion search criteria (bill number, project type, task status, date range and
 * stock) and turns them into an SQL condition fragment. onCreate wires the clicks, sets the
 * default dates and the stock from Comm, loads the type and status lists through ini, and
 * registers itself on TaskFinishInfoActivity.filterActivity. Each popup or date dialog updates
 * both the visible label and the matching member. The query button runs doSearch, which leaves the
 * fragment in BillCon and the stock in StockIDS, then sets TaskFinishInfoActivity.isNeedRefresh
 * and returns to that activity.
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
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.HKPopupSelectByLabel3;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.SysStateDao;
import com.hk.alsalia.pojo.SysState;

import java.util.ArrayList;
import java.util.Calendar;

public class TaskFinishInfoFilterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so the value outlives this activity; in this class only doSearch writes it, and it
	 * stays empty until a search runs.
	 */
	public static String StockIDS = "";//仓库ID
	/**
	 * Each clause starts with " And ", so the fragment can follow an existing condition directly;
	 * it is empty when no criterion applies.
	 */
	public static String BillCon = ""; //过滤条件
	EditText vBillNo;
	TextView vTimeBegin;
	TextView vTimeEnd;
	TextView vStatus;
	TextView vType;
	TextView vStock;
	Button vSearch;
	Button btFinish;
	Button btStart;
	Button btInfo;
	HKPopupMenu typeMenu;// 类型菜单
	HKPopupMenu statusMenu;//状态菜单
	HKPopupSelectByLabel3 selectStock;
	ArrayList<SysState> listType;
	ArrayList<SysState> listStatus;
	ArrayList<String> listStrType;
	ArrayList<String> listStrStatus;
	Calendar mTimeBegin;//查询开始时间
	Calendar mTimeEnd;//查询结束时间
	/**
	 * Stays null until a type is picked, and doSearch then adds no type clause.
	 */
	String mTypeID;//查询类型ID
	String mStatusID;//查询状态ID
	String mStockID;//查询仓库ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_task_finish_filter);
		
		 vBillNo = (EditText)findViewById(R.id.m3_task_finish_filter_BillNo);
		vTimeBegin = (TextView)findViewById(R.id.m3_task_finish_filter_time_begin);
		vTimeEnd = (TextView)findViewById(R.id.m3_task_finish_filter_time_end);
		vStatus = (TextView)findViewById(R.id.m3_task_finish_filter_status);
		vType = (TextView)findViewById(R.id.m3_task_finish_filter_type);
		vStock = (TextView) findViewById(R.id.m3_task_finish_filter_stock);
		vSearch = (Button)findViewById(R.id.m3_task_finish_filter_query);

		vTimeBegin.setOnClickListener(this);
		vTimeEnd.setOnClickListener(this);
		vStatus.setOnClickListener(this);
		vType.setOnClickListener(this);
		vStock.setOnClickListener(this);
		vSearch.setOnClickListener(this);		
		
		mTimeBegin = Calendar.getInstance();
		// Calendar.add rolls across month ends, so starting on the 2nd gives a date in the
		// previous month.
		mTimeBegin.add(Calendar.DAY_OF_MONTH, -3);//初始化前端日期,当前日向前推3天
		vTimeBegin.setText( Util.timeFormatDateShort(mTimeBegin.getTime()));
		mTimeEnd = Calendar.getInstance();
		mTimeEnd.add(Calendar.DAY_OF_MONTH, 1);//初始化前端日期,当前日向后推1天
		vTimeEnd.setText( Util.timeFormatDateShort(mTimeEnd.getTime()));
		
		// The stock defaults to the global current stock until the user picks another in
		// showStockSelect.
		mStockID = Comm.StockID;
		vStock.setText(Comm.StockName);
		
		setTitle("任务完成情况过滤");
		ini();
		TaskFinishInfoActivity.filterActivity=this;
	}
	
	/**
	 * The label lists are built in the same order as the SysState lists, so a popup position
	 * indexes both; this must run before any menu is shown, which onCreate ensures.
	 */
	void ini(){
		SysStateDao ssm = new SysStateDao(this);
		listType = ssm.getListByStateFixFlag("ProjectType");
		listStatus = ssm.getListByStateFixFlag("WmsTaskStatus");
		
		listStrType = new ArrayList<String>();
		listStrStatus = new ArrayList<String>();
		for(SysState obj : listType){
			listStrType.add(obj.CNStateName);
		}
		for(SysState obj : listStatus){
			listStrStatus.add(obj.CNStateName);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.m3_task_finish_filter_type:
			showTypeSelect();
			break;
		case R.id.m3_task_finish_filter_status:
			showStatusSelect();
			break;
		case R.id.m3_task_finish_filter_time_begin:
			// Guards showDateSelect, which shows nothing for a null Calendar.
			if(mTimeBegin == null)
				mTimeBegin = Calendar.getInstance();
			showDateSelect(this, vTimeBegin, mTimeBegin);
			break;
		case R.id.m3_task_finish_filter_time_end:
			if(mTimeEnd == null)
				mTimeEnd = Calendar.getInstance();
			showDateSelect(this, vTimeEnd, mTimeEnd);
			break;
		case R.id.m3_task_finish_filter_stock:
			showStockSelect();
			break;
		case R.id.m3_task_finish_filter_query:
			doSearch();
			// Set after doSearch so that a refresh sees the new BillCon and StockIDS.
			TaskFinishInfoActivity.isNeedRefresh = true;
			gotoExistActivity(TaskFinishInfoActivity.class);
			break;
		}
	}
	
	/**
	 * The displayed texts decide whether a criterion applies, but the type, status and stock
	 * values come from the stored IDs.
	 */
	void doSearch(){
		String billNo = getStr(vBillNo);
		String type = getStr(vType);
		String status = getStr(vStatus);
		String timeBegin = getStr(vTimeBegin);
		String timeEnd = getStr(vTimeEnd);
		
		StringBuffer sb = new StringBuffer();
		if(!isNull(billNo))//查询单号,单引号转义
			sb.append(" And A.BillNo like '%" + billNo.replace("'", "''") + "%' ");
		// Needs both a label and an ID; an entry whose StateId is "-1" adds no clause.
		if(!isNull(type) && !isNull(mTypeID) && !mTypeID.equals("-1"))//查询类型
			sb.append(" And A.ProjectType = '" + mTypeID + "' ");
		if(!isNull(status) && !isNull(mStatusID) && !mStatusID.equals("-1"))//查询状态
			sb.append(" And B.TaskStatus = '" + mStatusID + "' ");
		// The begin bound uses the displayed short-format text as it is, while the end bound is
		// formatted from mTimeEnd by Util.timeFormatDateEnd.
		if(!isNull(timeBegin))//查询开始时间
			sb.append(" And A.ProjectDate >='" + timeBegin + "' ");
		if(!isNull(timeEnd))//查询结束时间
			sb.append(" And A.ProjectDate <='" + Util.timeFormatDateEnd(mTimeEnd.getTime()) + "' ");

		BillCon= sb.toString();
		// Copied on every search, even when no other criterion is set.
		StockIDS = mStockID;
	}
	
	private void showStatusSelect(){
		// Created once on first use and reused afterwards, keeping the label list it was built
		// with.
		if(statusMenu == null){
			statusMenu = new HKPopupMenu(this, listStrStatus) {
				
				@Override
				public void onItemClick(int position) {
					// The position maps into listStatus because listStrStatus mirrors its order.
					vStatus.setText(listStatus.get(position).CNStateName);
					mStatusID = listStatus.get(position).StateId;
				}
			};
		}
		statusMenu.show();
	}
	
	private void showTypeSelect(){
		if(typeMenu == null){
			typeMenu = new HKPopupMenu(this, listStrType) {
				
				@Override
				public void onItemClick(int position) {
					vType.setText(listType.get(position).CNStateName);
					mTypeID = listType.get(position).StateId;
				}
			};
		}
		typeMenu.show();
	}
	
	private void showStockSelect(){
		if(selectStock == null){
			// Lists rows from WMS_GetStockList labelled by StockName; a selection stores that
			// row's StockID.
			selectStock = new HKPopupSelectByLabel3(this, "WMS_GetStockList", null, "StockName") {
				@Override
				public void onSelect(DataRow dr) {
					mStockID = dr.get("StockID");
					vStock.setText(dr.get("StockName"));
				}				
			};
		}
		selectStock.show();
	}
	
	/**
	 * Changes the Calendar in place, so the caller's mTimeBegin or mTimeEnd changes with it; a
	 * null Calendar shows no dialog.
	 */
	protected void showDateSelect(Context context, final TextView view, final Calendar c){
		if(c != null){
			DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker v, int year, int monthOfYear,int dayOfMonth) {
					// Months are zero-based in both the DatePicker callback and Calendar, so the
					// value passes through unchanged.
					c.set(year, monthOfYear, dayOfMonth);
					view.setText( Util.timeFormatDateShort(c.getTime()));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back returns without running doSearch, so BillCon keeps its previous value; returning
		// true consumes the key.
		case KeyEvent.KEYCODE_BACK:
			gotoExistActivity(TaskFinishInfoActivity.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
