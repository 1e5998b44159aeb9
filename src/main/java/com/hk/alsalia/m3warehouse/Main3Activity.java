/*
 * Shows the statistics report menu titled "统计报表", with four entries: task completion, storer code
 * info, storer quantity info and data sync. A single permission code, WMS_MgPersGuide, enables all
 * four at once. Each tap must pass the three UtilPre cache checks used by the other menus. If a
 * cache flag is missing, its fetch task starts and the tap is dropped; otherwise the tapped view
 * id selects the activity to launch.
 */
package com.hk.alsalia.m3warehouse;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.MainActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.TaskGetPersonnalNameCache;
import com.hk.alsalia.comm.TaskGetStockNameCache;
import com.hk.alsalia.comm.TaskGetSysStateCache;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.datasync.DataSynActivity;

public class Main3Activity extends BaseActivity implements View.OnClickListener {

	TaskGetSysStateCache taskGetSysState;
	TaskGetStockNameCache taskGetStockNameCache;

	TextView vTaskFinishInfo, vStorerCodeInfo, vStorerQtyInfo, vDataSync;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_main_tab_c);

		vTaskFinishInfo = (TextView) findViewById(R.id.m3_main_TaskFinishInfo);
		vStorerCodeInfo = (TextView) findViewById(R.id.m3_main_StorerCodeInfo);
		vStorerQtyInfo = (TextView) findViewById(R.id.m3_main_StroerQtyInfo);
		vDataSync = (TextView) findViewById(R.id.m3_main_DataSync);

		vTaskFinishInfo.setOnClickListener(this);
		vStorerCodeInfo.setOnClickListener(this);
		vStorerQtyInfo.setOnClickListener(this);
		vDataSync.setOnClickListener(this);

		setModuleRight();
		
		this.setTitle("统计报表");

	}

	/**
	 * It is all or nothing: without WMS_MgPersGuide no entry is enabled here. With it, all four
	 * are enabled, data sync included.
	 */
	private void setModuleRight() {

		if (MainActivity.listBrowse.contains("WMS_MgPersGuide")) {

			setTextViewEnabled(vTaskFinishInfo, true);
			setTextViewEnabled(vStorerCodeInfo, true);
			setTextViewEnabled(vStorerQtyInfo, true);
			setTextViewEnabled(vDataSync, true);
		}

	}

	@Override
	public void onClick(View v) {

		// Short-circuit order means only the first missing cache's task starts on a given tap. The
		// switch runs only once the system-state, stock-name and personnel flags are all true.
		if (checkAndGetSysStateCache() && checkAndGetStockNameCache()
				&& checkAndGetPersonnelCache()) {
			switch (v.getId()) {
			case R.id.m3_main_TaskFinishInfo:
				gotoActivity(TaskFinishInfoActivity.class);
				break;
			case R.id.m3_main_StorerCodeInfo:
				gotoActivity(StorerCodeInfoActivity.class);
				break;
			case R.id.m3_main_StroerQtyInfo:
				gotoActivity(StorerQtyInfoActivity.class);
				break;
			case R.id.m3_main_DataSync:
				gotoActivity(DataSynActivity.class);
				break;
			}
		}
	}

	/**
	 * 读取并检查SysStateCache，未缓存则启动任务获取
	 */
	private boolean checkAndGetSysStateCache() {
		// When the flag is false, this starts a new fetch task and returns false immediately, so
		// the current tap launches nothing.
		boolean isCache = UtilPre.getBoolean(this, UtilPre.Str.isSysStateCache);
		if (!isCache) {
			TaskGetSysStateCache taskGetSysState = new TaskGetSysStateCache(this);
			taskGetSysState.execute();
		}
		return isCache;
	}

	/**
	 * 检查StockNameCache是否已缓存，未缓存则启动任务获取
	 */
	private boolean checkAndGetStockNameCache() {
		// Same check-and-fetch pattern for the stock-name cache.
		boolean isCache = UtilPre.getBoolean(this,
				UtilPre.Str.isStockNameCache);
		if (!isCache) {
			TaskGetStockNameCache taskGetStockNameCache = new TaskGetStockNameCache(this);
			taskGetStockNameCache.execute();
		}
		return isCache;
	}

	/**
	 * 检查PersonnalCache是否已缓存，未缓存则启动任务获取
	 */
	private boolean checkAndGetPersonnelCache() {
		// Same check-and-fetch pattern for the personnel-name cache.
		boolean isCache = UtilPre.getBoolean(this,
				UtilPre.Str.isPersonnelNameCache);
		if (!isCache) {
			TaskGetPersonnalNameCache taskGetPersonnalCache = new TaskGetPersonnalNameCache(this);
			taskGetPersonnalCache.execute();
		}
		return isCache;
	}

	/**
	 * 设置textview可用/不可用，显示不同颜色区分
	 */
	public void setTextViewEnabled(TextView v, boolean enabled) {
		// Pairs the enabled state with black text, or light grey RGB(220,220,220) when disabled;
		// this activity only passes true.
		v.setEnabled(enabled);
		if (enabled) {
			v.setTextColor(Color.BLACK);
		} else {
			v.setTextColor(Color.rgb(220, 220, 220));
		}
	}

}
