/*
 * An Android screen that lets a warehouse user filter box-handover results by date range and
 * outbound status, load the matching rows from the server, mark rows, and run a finishing command.
 * onCreate wires the views and calls ini, which sets the default dates and status. doSearch turns
 * the chosen filters into an extra SQL clause with getSqlFilterStr and passes it, with the stock
 * id, to a labelled server query. The returned table becomes dtDetail and feeds the list adapter.
 * Row selection lives in an IsSelect column added to that table, and doOut re-runs the search when
 * its command finishes.
 */
package com.hk.alsalia.m3warehouse;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class ScanOutTran2Result extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_out_tran2_result);
		vTimeBegin = (TextView) findViewById(R.id.m3_scan_out_tran2_result_time_begin);
		vTimeEnd = (TextView) findViewById(R.id.m3_scan_out_tran2_result_time_end);
		vStatus = (TextView) findViewById(R.id.m3_scan_out_tran2_result_status);
		vList = (ListView) findViewById(R.id.m3_scan_out_tran2_result_list);

		vTimeBegin.setOnClickListener(this);
		vTimeEnd.setOnClickListener(this);
		vStatus.setOnClickListener(this);
		vList.setOnItemLongClickListener(this);

		setTitle("按箱交接结果");
		ini();
	}

	/**
	 * The default range runs from yesterday to tomorrow, by adding -1 and +1 days to now. Both
	 * Calendars are kept as fields so the date pickers and doSearch read and change the same
	 * values.
	 */
	void ini() {
		mTimeBegin = Calendar.getInstance();
		mTimeBegin.add(Calendar.DAY_OF_MONTH, -1);
		vTimeBegin.setText(Util.timeFormatDateShort(mTimeBegin.getTime()));

		mTimeEnd = Calendar.getInstance();
		mTimeEnd.add(Calendar.DAY_OF_MONTH, 1);
		vTimeEnd.setText(Util.timeFormatDateShort(mTimeEnd.getTime()));

		SysStateDao ssm = new SysStateDao(this);
		listStatus = ssm.getListByStateFixFlag("WMS_OutStatus");
		SysState noFinishListStatus = new SysState();
		// StateId "-1" matches none of the values that getSqlFilterStr tests ("2", "1", "0"), so
		// choosing 全部 adds no status clause.
		noFinishListStatus.StateId = "-1";
		noFinishListStatus.CNStateName = "全部";
		listStatus.add(0, noFinishListStatus);

		listStrStatus = new ArrayList<String>();
		for (SysState obj : listStatus) {
			listStrStatus.add(obj.CNStateName);
		}

		// Position 2 is the second state from the DAO, because index 0 is the inserted 全部 entry.
		// listStatus must be filled before this call.
		setStatus(2);
		TaskList2Adapter.currentPosition = -1;// 首个显示标记
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_scan_out_tran2_result_time_begin:
			if (null == mTimeBegin)
				mTimeBegin = Calendar.getInstance();
			showDateSelect(ScanOutTran2Result.this, vTimeBegin, mTimeBegin);
			break;

		case R.id.m3_scan_out_tran2_result_time_end:
			if (null == mTimeEnd)
				mTimeEnd = Calendar.getInstance();
			showDateSelect(ScanOutTran2Result.this, vTimeEnd, mTimeEnd);
			break;

		case R.id.m3_scan_out_tran2_result_status:
			showStatusSelect();
			break;

		case R.id.m3_scan_out_tran2_result_query:// 查询
			doSearch();
			break;

		case R.id.m3_scan_out_tran2_result_back:
			finish();
			break;

		case R.id.m3_scan_out_tran2_result_AllSelect: // 全选择
			selectAllSelect();
			break;

		case R.id.m3_scan_out_tran2_result_AllCancel: // 全不选
			selectAllCancel();
			break;

		case R.id.m3_scan_out_tran2_result_out:
			doOut();
			break;

		default:
			break;
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// position indexes dtDetail.rows directly, so the list must show rows in table order. A
		// long press toggles IsSelect, but a row can only be switched on when its NewSourceBillNo
		// is non-empty.
		DataRow dr = dtDetail.rows.get(position);
		if (dr.get("IsSelect").equals("1")) { // 取消选择
			dr.setValue("IsSelect", "0");
		} else {
			if (!isNull(dr.get("NewSourceBillNo")))
				// 选择，仅当出货单号不为空时才能选
				dr.setValue("IsSelect", "1");
		}
		adapter.notifyDataSetChanged();
		return true;
	}

	private void selectAllCancel() {
		if (dtDetail == null)
			return;
		for (DataRow row : dtDetail.rows) {
			row.setValue("IsSelect", "0");
		}
		adapter.notifyDataSetChanged();
	}

	private void selectAllSelect() {
		if (dtDetail == null)
			return;
		for (DataRow dr : dtDetail.rows) {
			if (!isNull(dr.get("NewSourceBillNo")))
				dr.setValue("IsSelect", "1");
		}
		adapter.notifyDataSetChanged();
	}

	private void doSearch() {// 查询并显示结果

		String status = getStr(vStatus);
		String timeBegin = getStr(vTimeBegin);
		String timeEnd = getStr(vTimeEnd);

		// The labels only show whether a date is set. When one is, the query uses the stored
		// Calendar formatted as the start or end of that day, not the label text.
		if (!isNull(timeBegin))
			timeBegin = Util.timeFormatDateBegin(mTimeBegin.getTime());
		if (!isNull(timeEnd))
			timeEnd = Util.timeFormatDateEnd(mTimeEnd.getTime());
		// An empty status label clears mStatusID, so no status clause is added.
		if (isNull(status))
			mStatusID = "";

		sql = ScanOutTran2Result.getSqlFilterStr(mTypeID, mStatusID, timeBegin,
				timeEnd);

		doSearchTask(sql);
	}

	private void doSearchTask(String andSql) {

		vList.setAdapter(null);

		TaskGetTableByLabel task = new TaskGetTableByLabel(this,
				"OutBoxConfrim_Result_Get", new String[] { getStockID(),
						andSql }) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable dt) {
				// The IsSelect column is added with "0" in every row before the table is shown,
				// because the long-press handler and the select-all and select-none methods read
				// and write it.
				dt.addColumn("IsSelect", "0");
				dtDetail = dt;
				adapter = new ScanOutTran2ResultAdapter(
						ScanOutTran2Result.this, dt);
				vList.setAdapter(adapter);
				toast("记录数:" + dtDetail.rows.size());
			}

		};
		
		task.execute();
	}

	/**
	 * Holds the last filter clause built by doSearch.
	 */
	public static String sql = "";

	/**
	 * Example: status "1", a begin date and no end date give " And b.BoxID > ''  AND
	 * isnull(b.NewSourceBillNo,'') = ''  And A.ModifyDTM >='<begin>' ". Status "0" appends 1=2, so
	 * no rows come back, and any other status adds nothing. The date strings are placed into the
	 * clause text as given.
	 */
	public static String getSqlFilterStr(String mTypeID, String mStatusID, String timeBegin,
			String timeEnd) {
		StringBuffer sb = new StringBuffer();

		if (!Util.isNull(mStatusID)) {
			if (mStatusID.equals("2")) {
				sb.append(" And b.BoxID > ''  AND b.NewSourceBillNo > '' ");// 出货单号不为空
			} else if (mStatusID.equals("1")) {
				sb.append(" And b.BoxID > ''  AND isnull(b.NewSourceBillNo,'') = '' ");// 出货单号为空
			} else if (mStatusID.equals("0")) {
				sb.append(" And 1=2 ");
			}
		}

		if (!Util.isNull(timeBegin)) {
			sb.append(" And A.ModifyDTM >='" + timeBegin + "' ");
		}
		if (!Util.isNull(timeEnd)) {
			sb.append(" And A.ModifyDTM <='" + timeEnd + "' ");
		}
		return sb.toString();
	}

	/**
	 * Sends the company and stock ids. On success it shows the returned message when isAsk is
	 * true, otherwise a success dialog, then calls doSearch to reload the list.
	 */
	private void doOut() {
		TaskExcuteByLabel2 task = new TaskExcuteByLabel2(this,
				"OutBoxConfrim_Result_FinishFailed", new String[] {
						getCompanyID(), getStockID() }) {
			public void onTaskSuccess(boolean isAsk, String msg,
					ArrayList<String> msgList) {
				if (isAsk) {
					showDialogWithStopSound(msg);
				} else {
					showDialogOK("执行成功!");
				}
				doSearch();
			}
		};
		task.execute();
	}

	private void showStatusSelect() {
		System.out.println(1);
		// The menu is built once and then reused. Its positions match listStatus indices because
		// listStrStatus was filled in the same order.
		if (statusMenu == null) {
			System.out.println(2);
			statusMenu = new HKPopupMenu(this, listStrStatus) {
				public void onItemClick(int position) {
					setStatus(position);
				}
			};
		}
		statusMenu.show();
	}

	private void setStatus(int position) {
		vStatus.setText(listStatus.get(position).CNStateName);
		mStatusID = listStatus.get(position).StateId;

	}

	/**
	 * The dialog opens on c's current date. On confirm it changes the passed Calendar in place, so
	 * the caller's mTimeBegin or mTimeEnd is updated, and it writes the short date to the view. A
	 * null Calendar shows no dialog.
	 */
	public static void showDateSelect(Context context, final TextView view,
			final Calendar c) {// 传入view及calendar
		if (null == c)
			return;
		DatePickerDialog dialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker v, int year,
							int monthOfYear, int dayOfMonth) {
						c.set(year, monthOfYear, dayOfMonth);
						view.setText(Util.timeFormatDateShort(c.getTime()));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
						.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	TextView vTimeBegin, vTimeEnd, vStatus;// 时间,状态
	ListView vList;
	ScanOutTran2ResultAdapter adapter;
	Calendar mTimeBegin, mTimeEnd;

	SysStateDao ssm;
	ArrayList<SysState> listStatus;
	ArrayList<String> listStrStatus;
	String mTypeID, mStatusID;

	/**
	 * dtDetail stays null until the first query returns data, which is why the select-all and
	 * select-none methods return early.
	 */
	DataTable dtDetail;
	HKPopupMenu statusMenu;
}
