/*
 * Lists task-monitoring rows for the current stock and a date window, then opens the detail screen
 * for the chosen bill. The filter condition and stock IDs live in static fields of
 * TaskFinishInfoFilterActivity; ini fills them with a default date range before the first search.
 * doSearch reads those fields each time it runs. Tapping a row once selects it; tapping the same
 * row again stores its BillNo and ProjectTypeList statically and opens TaskFinishDetailActivity.
 * That screen opens only once the personnel-name cache flag is set.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.TaskGetPersonnalNameCache;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.db.SysStateDao;
import com.hk.alsalia.m3adapter.TaskFinishAdapter;

import java.util.Calendar;

public class TaskFinishInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds the selected row, reset to null on each new search.
	 */
	public static DataRow currentTask;
	ListView vList;
	ImageView btFilter;
	public static TaskFinishInfoFilterActivity filterActivity;
	/**
	 * TaskFinishDetailActivity reads this to build its own query.
	 */
	public static String billNo="";
	public static String ProjectTypeList="";
	TaskFinishAdapter adapter;
	/**
	 * Public and static, so any code can request a fresh search on the next onResume.
	 */
	public static boolean isNeedRefresh=true;
	SysStateDao ssm;
	TaskGetPersonnalNameCache taskGetPersonnalCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_task_finish_list);
		vList=(ListView) findViewById(R.id.list);
		
	
		btFilter=(ImageView) findViewById(R.id.header_filter);
		btFilter.setOnClickListener(this);
		vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A tap on a row that is not selected only selects it and redraws. A second tap on
				// the same row uses currentTask, which the first tap set.
				if(adapter.currentPosition==position){
					billNo=currentTask.get("BillNo");
					ProjectTypeList=currentTask.get("ProjectTypeList");
					if(!isNull(billNo)){
						// If the cache flag is false, the cache load starts and navigation is
						// skipped, so the user must tap again after it finishes.
						if(doPersonnelCacheIni(true)){
							gotoActivity(TaskFinishDetailActivity.class);
						}
					}
				}else{
					adapter.currentPosition=position;
					currentTask=adapter.getItem(position);
					adapter.notifyDataSetChanged();
				}
				
			}
		});
		setTitle("任务完成情况");
		ini();
	}
	void ini(){
		currentTask=null;
		Calendar mTimeBegin = Calendar.getInstance();
		// The default window runs from three days back to one day ahead. For example, if today is
		// day N, rows dated N-3 through the end of N+1 are included.
		mTimeBegin.add(Calendar.DAY_OF_MONTH, -3);
		Calendar mTimeEnd = Calendar.getInstance();
		mTimeEnd.add(Calendar.DAY_OF_MONTH, 1);
		String timeBegin = Util.timeFormatDateShort(mTimeBegin.getTime());
		String timeEnd = Util.timeFormatDateShort(mTimeEnd.getTime());
		StringBuffer sb=new StringBuffer();
		if (!isNull(timeBegin)) {
			// Each condition is a text fragment that starts with And and quotes the formatted
			// date.
			sb.append(" And A.ProjectDate >='" + timeBegin + "' ");
		}
		if (!isNull(timeEnd)) {
			// The isNull check is on timeEnd, but the bound written uses timeFormatDateEnd of the
			// same day.
			sb.append(" And A.ProjectDate <='" +Util.timeFormatDateEnd(mTimeEnd.getTime()) + "' ");
		}
		TaskFinishInfoFilterActivity.BillCon=sb.toString();
		TaskFinishInfoFilterActivity.StockIDS=Comm.StockID;
		doSearch();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isNeedRefresh){
			isNeedRefresh=false;
			doSearch();
		}
	}
	/**
	 * With isCheck false, the stored flag is ignored and a reload always starts, returning false.
	 * The menu item uses this to force a refresh.
	 */
	private boolean doPersonnelCacheIni(boolean isCheck) {
		boolean isCache = false;
		if (isCheck) {
			isCache = UtilPre.getBoolean(this, UtilPre.Str.isPersonnelNameCache);
		}
		if (!isCache) {
			toast("正在初始化基础资料,请稍后...");
			taskGetPersonnalCache = new TaskGetPersonnalNameCache(this);
			taskGetPersonnalCache.execute();
		}
		return isCache;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_filter:
			
			gotoExistActivity(TaskFinishInfoFilterActivity.class);
			break;
		default:
			break;
		}
		
	}
	
	void doSearch(){
		// Clearing the adapter first removes the old rows while the new query runs.
		vList.setAdapter(null);
		String billCon=TaskFinishInfoFilterActivity.BillCon;
		String stockIDs=TaskFinishInfoFilterActivity.StockIDS;
		TaskGetTableByLabel taskSearch=new TaskGetTableByLabel(this,"WMS_GetTaskMonitorInfo",new String[]{Comm.CompanyID,stockIDs,billCon},false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				// These column names tell TaskFinishAdapter which fields of each row to use.
				adapter=new TaskFinishAdapter(TaskFinishInfoActivity.this,table,new String[]{"StockID","BillNo","ProjectType","TotalRate","ProjectDate","TaskQty","PersonCount","RecRate","PickRate","SowingRate","UpShelfRate","RecheckRate","AdjustRate"});
				currentTask=null;
				vList.setAdapter(adapter);
				doPersonnelCacheIni(true);
				// Shows the number of rows returned.
				toast(""+ table.rows.size());
				
			}
		};
		taskSearch.execute();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// The filter activity is reached through a static reference, so it is finished here as
        	// well as this screen.
        	if(filterActivity!=null){
        		filterActivity.finish();
    		}
			finish();
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.base_cache_ini, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.menu_base_cache_ini:
			doPersonnelCacheIni(false);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
