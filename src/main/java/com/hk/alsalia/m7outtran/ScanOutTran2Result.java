/*
 * Shows outbound box result records for a chosen date range and status, and lets the user mark
 * rows and run a finish action. onCreate binds the views and calls ini, which sets default dates
 * and loads the status list. doSearch turns the status and dates into a filter string, stores it
 * in the static sql, and passes it to a labelled fetch task. The returned table gets an IsSelect
 * flag that long-click and select-all/cancel toggle. doOut runs the finish task and then searches
 * again.
 */
package com.hk.alsalia.m7outtran;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.SysStateDao;
import com.hk.alsalia.m3adapter.ScanOutTran2ResultAdapter;
import com.hk.alsalia.m3adapter.TaskList2Adapter;
import com.hk.alsalia.pojo.SysState;

import java.util.ArrayList;
import java.util.Calendar;

public class ScanOutTran2Result extends BaseActivity implements OnClickListener,OnItemLongClickListener{
	
	/**
	 * Holds the last filter fragment built by doSearch, shared at class level.
	 */
	public static String sql = "";
	String mTypeID;
	String mStatusID;
	/**
	 * The date pickers edit these Calendars in place, and doSearch reads them when it formats the
	 * range.
	 */
	Calendar mTimeBegin;
	Calendar mTimeEnd;
	
	TextView vTimeBegin;
	TextView vTimeEnd;
	TextView vStatus;
	
	ListView vList;
	ScanOutTran2ResultAdapter adapter;
	SysStateDao ssm;
	ArrayList<String> listStrStatus;
	/**
	 * Parallel to listStrStatus: the same index gives the display name and its StateId, and index
	 * 0 is the added "all" entry.
	 */
	ArrayList<SysState> listStatus;
	/**
	 * Null until the first successful search, which is why the select-all methods check it first.
	 */
	DataTable dtDetail;
	
	HKPopupMenu statusMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_out_tran2_result);
		vTimeBegin = (TextView)findViewById(R.id.m3_scan_out_tran2_result_time_begin);
		vTimeEnd = (TextView)findViewById(R.id.m3_scan_out_tran2_result_time_end);
		vStatus = (TextView)findViewById(R.id.m3_scan_out_tran2_result_status);
		vList= (ListView) findViewById(R.id.m3_scan_out_tran2_result_list);
		
		vTimeBegin.setOnClickListener(this);
		vTimeEnd.setOnClickListener(this);
		vStatus.setOnClickListener(this);
		vList.setOnItemLongClickListener(this);
			
		setTitle(getString(R.string.m7_ot2r_resultByBox));
		ini();
	}
	//初始化
	void ini()
	{
		//默认前一天
		mTimeBegin=Calendar.getInstance();
		// The default range runs from yesterday to tomorrow; for example, on the 10th the range is
		// the 9th to the 11th.
		mTimeBegin.add(mTimeBegin.DAY_OF_MONTH, -1);// 减一天
		vTimeBegin.setText(Util.timeFormatDateShort(mTimeBegin.getTime()));
		
		//默认后一天
		mTimeEnd=Calendar.getInstance();
		mTimeEnd.add(mTimeEnd.DAY_OF_MONTH, 1);// 加一天
		vTimeEnd.setText(Util.timeFormatDateShort(mTimeEnd.getTime()));
		
		//单据状态
		listStatus=new SysStateDao(this).getListByStateFixFlag("WMS_OutStatus");
		SysState e = new SysState();
		e.StateId = "-1";
		e.CNStateName = this.getString(R.string.base_all);
		// Inserting at 0 shifts the loaded states by one, so a popup position equals its
		// listStatus index.
		listStatus.add(0, e);
		
		listStrStatus=new ArrayList<String>();
		for(SysState state:listStatus)
		{
			listStrStatus.add(state.CNStateName);
		}
		// Picks index 2, the second loaded state after the "all" entry.
		setStatus(2);
		TaskList2Adapter.currentPosition = -1;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_scan_out_tran2_result_time_begin:
			if(mTimeBegin==null)mTimeBegin=Calendar.getInstance();
			showDateSelect(this,vTimeBegin,mTimeBegin);
			break;
		case R.id.m3_scan_out_tran2_result_time_end:
			if(mTimeEnd==null)mTimeEnd = Calendar.getInstance();
			showDateSelect(this,vTimeEnd,mTimeEnd);
			break;
		case R.id.m3_scan_out_tran2_result_status:
			showStatusSelect();
			break;
		case R.id.m3_scan_out_tran2_result_query:
			doSearch();
			break;
		case R.id.m3_scan_out_tran2_result_out:
			doOut();
			break;
		case R.id.m3_scan_out_tran2_result_AllSelect:
			selectAllSelect();
			break;
		case R.id.m3_scan_out_tran2_result_AllCancel:
			selectAllCancel();
			break;
		case R.id.m3_scan_out_tran2_result_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// The adapter is built over dtDetail, so the list position indexes its rows directly.
		DataRow lastClick = dtDetail.rows.get(position);

		if (lastClick.get("IsSelect").equals("1")) {
			lastClick.setValue("IsSelect", "0");
		} else {
			// Only rows with a NewSourceBillNo can be selected, but any selected row can be
			// deselected.
			if (!isNull(lastClick.get("NewSourceBillNo")))
				lastClick.setValue("IsSelect", "1");
		}
		adapter.notifyDataSetChanged();
		return true;
	}
	// 取消全部点击
	private void selectAllCancel() {
		if (dtDetail == null)
			return;

		for (DataRow row : dtDetail.rows) {
			row.setValue("IsSelect", "0");
		}
		adapter.notifyDataSetChanged();
	}
	// 选择全部点击
	private void selectAllSelect() {
		if (dtDetail == null)
			return;
		for (DataRow row : dtDetail.rows) {
			if (!isNull(row.get("NewSourceBillNo")))
				row.setValue("IsSelect", "1");
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * 单据查询
	 */
	private void doSearch()
	{
		String status=getStr(vStatus);
		String timeBegin=getStr(vTimeBegin);
		String timeEnd=getStr(vTimeEnd);
		// The view text only decides whether a bound is used; the value itself comes from the
		// Calendar, formatted as the start or end of that day.
		if(!isNull(timeBegin))timeBegin=Util.timeFormatDateBegin(mTimeBegin.getTime());
		if(!isNull(timeEnd))timeEnd=Util.timeFormatDateEnd(mTimeEnd.getTime());
		// Clearing mStatusID makes getSqlFilterStr add no status clause.
		if (isNull(status)) mStatusID="";
		
		sql=getSqlFilterStr(mTypeID,mStatusID,timeBegin,timeEnd);
		doSearchTask(sql);
	}
	/**
	 * 出货单查询
	 */
	private void doSearchTask(String sql)
	{
		// Clears the list while the task runs.
		vList.setAdapter(null);
		new TaskGetTableByLabel(this, "OutBoxConfrim_Result_Get",
				new String[] { getStockID(), sql }) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable dt) {
				// Every row starts unselected with "0", before the adapter reads the table.
				dt.addColumn("IsSelect", "0");
				dtDetail = dt;
				adapter = new ScanOutTran2ResultAdapter(ScanOutTran2Result.this, dt);
				vList.setAdapter(adapter);
				
				toast(getString(R.string.m7_clct_recordQty) + dtDetail.rows.size());
			}
			
		}.execute();
	}
	/**
	 * Builds a fragment of " And" clauses from the status and dates. Status "2" requires a box and
	 * a new bill number, "1" requires a box with an empty bill number, and "0" matches nothing
	 * through 1=2. Any other status, such as "-1" for all, adds no clause. With status "-1" and
	 * both dates empty, the result is "".
	 */
	public static String getSqlFilterStr(String typeID, String status, String timeBegin, String timeEnd) {
		StringBuffer sb = new StringBuffer();
		if (!Util.isNull(status)) {
			if (status.equals("2")) {
				sb.append(" And b.BoxID > ''  AND b.NewSourceBillNo > '' ");
			} 
			else if (status.equals("1")) {
				sb.append(" And b.BoxID > ''  AND isnull(b.NewSourceBillNo,'') = '' ");
			}else if (status.equals("0")) {
				sb.append(" And 1=2 ");
			}
		}
		if (!Util.isNull(timeBegin)) {
			sb.append(" And A.ModifyDTM >='"+timeBegin+"' ");
		}
		if (!Util.isNull(timeEnd)) {
			sb.append(" And A.ModifyDTM <='"+timeEnd+"' ");
		}
		return sb.toString();
	}
	
	private void doOut()
	{
		new TaskExcuteByLabel2(this,"OutBoxConfrim_Result_FinishFailed",
				new String[]{getCompanyID(), getStockID()})
		{
			@Override
			public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> dests) {
				// When isAsk is true, the server message is shown with a stop sound; otherwise a
				// success dialog appears. Either way, the list is then searched again.
				if (isAsk) {
					showDialogWithStopSound(msg);
				}
				else{
					showDialogOK(getString(R.string.m7_clct_execSuccess));
				}
				doSearch();
			}
		}.execute();
	}
	/**
	 * 状态选择
	 */
	private void showStatusSelect()
	{
		System.out.println(1);
		// The menu is built once and reused, and a click passes its position straight to
		// setStatus.
		if(statusMenu==null){
			System.out.println(2);
			statusMenu=new HKPopupMenu(this,listStrStatus)
			{
				@Override
				public void onItemClick(int position)
				{
					setStatus(position);
				}
			};
		}
		statusMenu.show();
	}
	
	private void setStatus(int index) {
		vStatus.setText(listStatus.get(index).CNStateName);
		mStatusID = listStatus.get(index).StateId;
	}
	/**
	 *显示日期选择 
	 */
	public static void showDateSelect(Context context,final TextView vTime,final Calendar c)
	{
		// Does nothing on a null Calendar, so onClick creates one first.
		if(c==null)return;
		DatePickerDialog d=new DatePickerDialog(context, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Mutates the passed Calendar, so the caller's field holds the picked date without
				// being reassigned.
				c.set(year, monthOfYear, dayOfMonth);
				vTime.setText(Util.timeFormatDateShort(c.getTime()));
			}
		}
		,c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DATE));
		d.show();
	}
}
