/*
 * Lists warehouse tasks for the current user and stock and lets the user select a row, start it,
 * finish it, view its details or open a filter screen. onCreate calls ini, which writes a default
 * filter into TaskListFilterActivity.sql. onResume then runs doSearch while isNeedRefresh is set.
 * The selection lives in the static currentTask together with TaskList2Adapter.currentPosition.
 * Starting runs an optional confirm, then beforeStart's server check, doStart and TaskStart, and
 * finally goWork, which opens a scan screen chosen by TaskType. Finishing runs doFinish's check,
 * doFinish2's confirm and TaskFinish, then searches again.
 */
package com.hk.alsalia.m3warehouse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.MainActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInfo;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.comm.UtilNet;
import com.hk.alsalia.db.SysStateDao;
import com.hk.alsalia.m1receipt.ScanReceiptActivity;
import com.hk.alsalia.m1receipt.ScanSowPutShelfActivity;
import com.hk.alsalia.m3adapter.TaskList2Adapter;
import com.hk.alsalia.m4out.ScanBoxUpActivity;
import com.hk.alsalia.m4out.ScanPickActivity;
import com.hk.alsalia.m4out.ScanSowMatActivity;
import com.hk.alsalia.m5check.ScanStoreCheckActivity;
import com.hk.alsalia.m5check.ScanStoreCheckSectionActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//任务管理
public class TaskListActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	ImageButton btFilter, btRefresh;
	Button btStart, btFinish, btInfo;
	public static String billNo = "";
	ListView vList;

	SysStateDao ssm;

	/**
	 * The selected row, static and shared with other classes; null means nothing is selected, and
	 * start, finish and info all return early in that case.
	 */
	public static DataRow currentTask;
	/**
	 * Read and cleared in onResume, so a query runs on the next resume only while this is true;
	 * ini sets it for the first display.
	 */
	public static boolean isNeedRefresh = true;
	/**
	 * Set true by goWork just before leaving for a scan screen and reset on every resume of this
	 * screen.
	 */
	public static boolean isGoFromList = false;
	/**
	 * Snapshot of the filter used by the last search; TaskStart sends this same string to the
	 * server.
	 */
	String filterSQL = "";
	/**
	 * Closed together with this screen when Back is pressed, if it is set.
	 */
	public static TaskListFilterActivity filterActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_task_list);

		vList = (ListView) findViewById(R.id.m3_task_list_list);
		btFilter = (ImageButton) findViewById(R.id.m3_task_list_filter);
		btRefresh = (ImageButton) findViewById(R.id.m3_task_list_refresh);
		btStart = (Button) findViewById(R.id.m3_task_list_start);
		btFinish = (Button) findViewById(R.id.m3_task_list_finish);
		btInfo = (Button) findViewById(R.id.m3_task_list_info);

		btFilter.setOnClickListener(this);
		btRefresh.setOnClickListener(this);
		btStart.setOnClickListener(this);
		btFinish.setOnClickListener(this);
		btInfo.setOnClickListener(this);
		// The index and the row are stored together, and notifyDataSetChanged redraws the rows
		// against the new currentPosition.
		vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long id) {
				TaskList2Adapter.currentPosition = position;
				currentTask = adapter.getItem(position);
				adapter.notifyDataSetChanged();
			}
		});
		vList.setOnScrollListener(this);
		ini();
	}

	/**
	 * Resets the selection and builds the default filter window from three days before now to one
	 * day after now. For example, on the 10th the range runs from the 7th to the 11th, with
	 * statuses "0,1".
	 */
	void ini() {
		isNeedRefresh = true;
		ssm = new SysStateDao(this);
		// -1 pairs with a null currentTask to mean no selection.
		TaskList2Adapter.currentPosition = -1;
		currentTask = null;
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -3);
		String bt = Util.timeFormatDateBegin(c.getTime());
		c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		String et = Util.timeFormatDateEnd(c.getTime());
		TaskListFilterActivity.sql = TaskListFilterActivity.getSqlFilterStr("", "", "0,1", bt, et);
		MainActivity.instance.billCount = 0;
		Log.e("nodata",""+MainActivity.instance.billCount);
	}

	/**
	 * isNeedRefresh is cleared before searching, so later resumes reuse the loaded list unless the
	 * flag is set true again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isGoFromList = false;
		if (isNeedRefresh) {
			isNeedRefresh = false;
			doSearch();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.m3_task_list_refresh:
				doSearch();
				break;
			case R.id.m3_task_list_start:
				if (currentTask == null) {
					return;
				}
				// Only a task whose status is "0" asks for confirmation first; any other status
				// goes straight to the server check.
				if ("0".equals(currentTask.get("TaskStatus"))) {
					// 给出确认窗口
					new HKDialog2(this, getString(R.string.net_record)) {

						@Override
						protected void onBtnOKClick() {
							beforeStart();
						}
					}.show();
				} else {
					beforeStart();
				}
				break;
			case R.id.m3_task_list_finish:
				doFinish();
				break;
			case R.id.m3_task_list_info:
				if (currentTask == null) {
					return;
				}
				new HKDialogInfo(TaskListActivity.this, iniBillInfo(currentTask)).show();
				break;
			case R.id.m3_task_list_filter:
				gotoExistActivity(TaskListFilterActivity.class);
				break;
		}
	}

	/**
	 * Clears the list before querying so old rows are not shown while the request runs. The query
	 * uses the current TaskListFilterActivity.sql, so a filter changed on the filter screen
	 * applies here.
	 */
	void doSearch() {
		vList.setAdapter(null);
		filterSQL = TaskListFilterActivity.sql;
		new TaskGetTableByLabel(this, "WMS_GetTaskListInfo", new String[]{Comm.CompanyID, app.user.PersonnelID,
				filterSQL, Comm.StockID}, false) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable dt) {
				// Sorted by BillNo descending and then by TaskStatus, so status is the primary
				// order; if the sort keeps equal rows in place, rows within one status stay in
				// descending BillNo.
				dt.sortByColumnDesc("BillNo");
				dt.sortByColumn("TaskStatus");
				adapter = new TaskList2Adapter(TaskListActivity.this, dt, new String[]{"TaskType", "BillNo", "TaskStatus", "SourceBillNo", "ExchangeObject", "PersonList"});
				// A new adapter means the old selected row no longer belongs to the list, so the
				// selection is dropped.
				currentTask = null;
				vList.setAdapter(adapter);
			}
		}.execute();
	}

	TaskList2Adapter adapter;


	/**
	 * 完成
	 */
	private void doFinish() {
		if (isNull(currentTask)) {
			return;
		}

		new TaskCheckFinishProject(this, getPersonnelID(), getStockID(), currentTask.get("TaskType"),
				currentTask.get("BillNo"), currentTask.get("SourceBillNo"), currentTask.get("SourceBillTypeID"), "0") {

			@Override
			public void onTaskOver(boolean isSuccess, boolean isNeedConfirm, String message) {
				if (isSuccess) {
					if (isNeedConfirm) {
						new HKDialog2(TaskListActivity.this, message) {
							@Override
							protected void onBtnOKClick() {
								doFinish2();
							}
						}.show();
						playStop();
					} else {
						doFinish2();
					}
				} else {
					new HKDialog1(TaskListActivity.this, message).show();
				}
			}
		}.excute();
	}

	/**
	 * Second, local confirmation before the finish request. The taskFinish guard allows only one
	 * finish request at a time; the field is cleared again in onPostExecute or onCancelled.
	 */
	private void doFinish2() {
		if (currentTask == null) {
			return;
		}

		String msg = getString(R.string.m3_tla_ensureFinish);
		new HKDialog2(TaskListActivity.this, msg) {

			@Override
			protected void onBtnOKClick() {
				if (taskFinish == null) {
					taskFinish = new TaskFinish();
					showDialogLoading(true);
					taskFinish.execute(new Void[0]);
				} else {
					showDialogLoading(true);
					toast(R.string.msg_TaskIsWorking);
				}
			}
		}.show();
	}

	/**
	 * Same single-request guard as doFinish2, using taskStart.
	 */
	private void doStart() {
		if (currentTask == null) {
			return;
		}

		if (taskStart == null) {
			taskStart = new TaskStart();
			showDialogLoading(true);
			taskStart.execute(new Void[0]);
		} else {
			toast(R.string.msg_TaskIsWorking);
		}
	}

	/**
	 * Marks the row as status "1" locally without querying again, then opens a screen chosen by
	 * TaskType: "0" opens receipt, "2" opens pick, "4" opens put-shelf with setPutShelf true, "5"
	 * opens box-up, and "11" opens the section check when checkType is "2" or the plain check
	 * otherwise. Type "3" navigates only after an extra server call returns.
	 */
	private void goWork() {
		String taskType = currentTask.get("TaskType");
		String sowingtype = currentTask.get("checkType");
		currentTask.setValue("TaskStatus", "1");
		adapter.notifyDataSetChanged();
		isGoFromList = true;
		if ("3".equals(taskType)) {
			new TaskExcuteByLabel(this, "WMS_Sow_GetSowingType",
					new String[]{getCompanyID(), currentTask.get("BillNo")}) {
				@Override
				public void onTaskOver(boolean isSuccess, boolean isNeedConfirm, String result) {
					if (isSuccess) {
						// The server's sowing type chooses the screen: "3" lets the user pick
						// box-number or material sowing, "1" goes to material sowing, and any
						// other value goes to put-shelf with setPutShelf false.
						if ("3".equals(result)) {
							String[] titles = new String[]{getString(R.string.m3_tla_sowingByBoxNo), getString(R.string.m3_tla_sowingByMatNo)};
							new HKPopupMenu(TaskListActivity.this, titles) {
								@Override
								public void onItemClick(int position) {
									switch (position) {
										case 0:
											ScanSowPutShelfActivity.setPutShelf = false;
											gotoActivity(ScanSowPutShelfActivity.class);
											break;
										case 1:
											gotoActivity(ScanSowMatActivity.class, new String[] { "0" });
											break;
									}
								}
							}.show();
						} else if ("1".equals(result)) {
							gotoActivity(ScanSowMatActivity.class, new String[] { "0" });
						} else {
							ScanSowPutShelfActivity.setPutShelf = false;
							gotoActivity(ScanSowPutShelfActivity.class);
						}
					} else {
						toastLong(result);
					}
				}
			}.execute();
		}
		if ("0".equals(taskType)) {
			gotoActivity(ScanReceiptActivity.class);
		}
		if ("1".equals(taskType)) {

		}
		if ("2".equals(taskType)) {
			gotoActivity(ScanPickActivity.class);
		}
		if ("4".equals(taskType)) {
			ScanSowPutShelfActivity.setPutShelf = true;
			gotoActivity(ScanSowPutShelfActivity.class);
		}
		if ("5".equals(taskType)) {
			gotoActivity(ScanBoxUpActivity.class);
		}
		if ("11".equals(taskType)) {
			if ("2".equals(sowingtype)) {
				gotoActivity(ScanStoreCheckSectionActivity.class);
			} else {
				gotoActivity(ScanStoreCheckActivity.class);
			}
		}
		if ("13".equals(taskType)) {

		}
	}

	/**
	 * Non-null while a start request is running.
	 */
	TaskStart taskStart;

	/**
	 * Server check before starting, with two "0" flags. currentTask is checked again in the
	 * callback because the selection may have been cleared, for example by a new search, while the
	 * check was running.
	 */
	private void beforeStart() {
		if (isNull(currentTask)) {
			return;
		}

		new TaskCheckCallProject(this, app.user.PersonnelID, Comm.StockID, currentTask.get("TaskType"),
				currentTask.get("BillNo"), currentTask.get("SourceBillNo"), currentTask.get("SourceBillTypeID"), "0", "0") {

			@Override
			public void onTaskOver(boolean isSuccess, boolean isNeedConfirm, String message) {
				if (isSuccess) {
					if (currentTask == null) {
						return;
					}
					if (isNeedConfirm) {
						new HKDialog2(TaskListActivity.this, message) {
							@Override
							protected void onBtnOKClick() {
								doStart();
							}
						}.show();
						playStop();
					} else {
						doStart();
					}
				} else {
					new HKDialog1(TaskListActivity.this, message).show();
				}
			}
		}.excute();
	}


	/**
	 * Sends nine values in a fixed order: company, BillNo, person, RowIndex, SourceBillNo,
	 * TaskType, SourceBillTypeID, filter and stock. currentTask is read on the background thread,
	 * so it must stay set until the request has been built. The raw response is parsed later on
	 * the UI thread.
	 */
	public class TaskStart extends AsyncTask<Void, Void, Boolean> {
		String result = "";

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONArray jr = new JSONArray();
			jr.put(getCompanyID());
			jr.put(currentTask.get("BillNo"));
			jr.put(getPersonnelID());
			jr.put(currentTask.get("RowIndex"));
			jr.put(currentTask.get("SourceBillNo"));
			jr.put(currentTask.get("TaskType"));
			jr.put(currentTask.get("SourceBillTypeID"));
			jr.put(filterSQL);
			jr.put(getStockID());
			result = UtilNet.TaskListStartTask(jr);
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared before parsing so a later start is possible even if the response is not
			// valid JSON.
			taskStart = null;
			showDialogLoading(false);
			try {
				JSONObject obj = new JSONObject(result);
				if (UtilNet.isNetWorkSuccess(obj)) {
					goWork();
				} else {
					result = UtilNet.getMsg(obj);
					showDialogWithStopSound(result);
				}
			} catch (JSONException e) {
				toast(getString(R.string.base_parseDataError));
				Comm.print(e.getMessage());
			}
		}

		@Override
		protected void onCancelled() {
			taskStart = null;
			showDialogLoading(false);
		}
	}

	TaskFinish taskFinish;

	/**
	 * Sends company, BillNo, person and RowIndex. On success it shows a toast and runs doSearch
	 * again, so the finished task's new state comes from the server.
	 */
	public class TaskFinish extends AsyncTask<Void, Void, Boolean> {
		String result = "";

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONArray jr = new JSONArray();
			jr.put(getCompanyID());
			jr.put(currentTask.get("BillNo"));
			jr.put(getPersonnelID());
			jr.put(currentTask.get("RowIndex"));
			result = UtilNet.TaskListFinishTask(jr);
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			taskFinish = null;
			showDialogLoading(false);
			try {
				JSONObject obj = new JSONObject(result);
				if (UtilNet.isNetWorkSuccess(obj)) {

					toast(getString(R.string.base_operatorSuccess));
					doSearch();
				} else {
					result = UtilNet.getMsg(obj);
					showDialogWithStopSound(result);
				}
			} catch (JSONException e) {
				toast(getString(R.string.base_parseDataError));
				Comm.print(e.getMessage());
			}
		}

		@Override
		protected void onCancelled() {
			taskFinish = null;
			showDialogLoading(false);
		}
	}

	/**
	 * Fills the detail view from the row. TaskType and TaskStatus codes are turned into names
	 * through the "TaskType" and "WmsTaskStatus" entries in SysStateDao, and the stock shown is
	 * the global Comm.StockName rather than a column of the row.
	 */
	View iniBillInfo(DataRow dr) {
		View v = LayoutInflater.from(this).inflate(R.layout.m3_billinfo, null);
		setBillInfoValue(v, R.id.m3_task_list_bill_info_BillNo, dr.get("BillNo"));
		setBillInfoValue(v, R.id.m3_task_list_bill_info_Stock, Comm.StockName);
		setBillInfoValue(v, R.id.m3_task_list_bill_info_TaskType, ssm.getName("TaskType", dr.get("TaskType")));
		setBillInfoValue(v, R.id.m3_task_list_bill_info_TaskStatus, ssm.getName("WmsTaskStatus", dr.get("TaskStatus")));
		setBillInfoValue(v, R.id.m3_task_list_bill_info_ProjectDate, dr.get("ProjectDate"));
		setBillInfoValue(v, R.id.m3_task_list_bill_info_SourceBillNo, dr.get("SourceBillNo"));
		setBillInfoValue(v, R.id.m3_task_list_bill_info_ManualBillNos, dr.get("ManualBillNos"));
		setBillInfoValue(v, R.id.m3_task_list_bill_info_ExchangeObject, dr.get("ExchangeObject"));
		setBillInfoValue(v, R.id.m3_task_list_bill_info_PersonList, dr.get("PersonList"));
		setBillInfoValue(v, R.id.m3_task_list_bill_info_TaskQty, dr.get("TaskQty"));

		TableRow tr = (TableRow) v.findViewById(R.id.m3_task_list_bill_info_title_SourceQty);
		// The SourceQty row appears only when the value is non-empty; otherwise it is removed from
		// the layout with GONE.
		if (!dr.get("SourceQty").equalsIgnoreCase("")) {
			tr.setVisibility(View.VISIBLE);
			setBillInfoValue(v, R.id.m3_task_list_bill_info_SourceQty, dr.get("SourceQty"));
		} else {
			tr.setVisibility(View.GONE);
		}

		setBillInfoValue(v, R.id.m3_task_list_bill_info_FinishedQty, dr.get("FinishedQty"));
		setBillInfoValue(v, R.id.m3_task_list_bill_info_SelfFinQty, dr.get("SelfFinQty"));
		setBillInfoValue(v, R.id.m3_task_list_bill_info_BegDate, dr.get("BegDate"));
		setBillInfoValue(v, R.id.m3_task_list_bill_info_EndDate, dr.get("EndDate"));
		return v;
	}

	/**
	 * resId must name a TextView inside v.
	 */
	private void setBillInfoValue(View v, int resId, String value) {
		TextView vIDInfo = (TextView) v.findViewById(resId);
		vIDInfo.setText(value);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also finishes an open filter screen and consumes the key, so the default handling
		// does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (filterActivity != null) {
				filterActivity.finish();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a position toast on every scroll callback. The expression adds first and then joins
	 * strings, so last visible index 9 of 40 rows shows "10/40".
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		int lastitem = vList.getLastVisiblePosition();
		toast(lastitem + 1 + "/" + totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
