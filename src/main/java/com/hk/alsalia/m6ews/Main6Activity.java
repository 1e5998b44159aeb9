/*
 * Menu screen for the EWS module. Six entries are bound, and each is enabled or disabled by the
 * same WMS_MaterialPick right. A tap opens the chosen screen only when the system state, stock
 * name and personnel caches are all present. Each cache check starts a background fetch when its
 * flag is missing and returns false, so that tap does nothing.
 */
package com.hk.alsalia.m6ews;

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

public class Main6Activity extends BaseActivity implements View.OnClickListener {

	TextView vEwsPick, vEwsHotPick, vEwsSow, vException, vTask, vMakeUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_main_tab_a_6);
		vEwsPick = (TextView) findViewById(R.id.m3_main_ewsPick);
		vEwsHotPick = (TextView) findViewById(R.id.m3_main_ewsHotPick);
		vEwsSow = (TextView) findViewById(R.id.m3_main_ewsSow);
		vException = (TextView) findViewById(R.id.m3_main_exception);
		vTask = (TextView) findViewById(R.id.m3_main_task);
		vMakeUp = (TextView) findViewById(R.id.m3_main_makeup);
		vEwsPick.setOnClickListener(this);
		vEwsHotPick.setOnClickListener(this);
		vEwsSow.setOnClickListener(this);
		vException.setOnClickListener(this);
		vTask.setOnClickListener(this);
		vMakeUp.setOnClickListener(this);
		setModuleRight();
	}

	/**
	 * All six entries hang on one right, so they are enabled or disabled together.
	 */
	private void setModuleRight() {
		MainActivity.setTextViewEnabled(vEwsPick, "WMS_MaterialPick");
		MainActivity.setTextViewEnabled(vEwsHotPick, "WMS_MaterialPick");
		MainActivity.setTextViewEnabled(vEwsSow, "WMS_MaterialPick");
		MainActivity.setTextViewEnabled(vException, "WMS_MaterialPick");
		MainActivity.setTextViewEnabled(vTask, "WMS_MaterialPick");
		MainActivity.setTextViewEnabled(vMakeUp, "WMS_MaterialPick");
	}

	@Override
	public void onClick(View v) {
		// The && chain stops at the first missing cache, so one tap starts at most one fetch, and
		// the later checks are not reached until the earlier flag is set.
		if (checkAndGetSysStateCache() && checkAndGetStockNameCache()
				&& checkAndGetPersonnelCache()) {
			switch (v.getId()) {
			case R.id.m3_main_ewsPick:
				gotoActivity(EwsPickActivity.class);
				break;
			case R.id.m3_main_ewsSow:
				gotoActivity(EwsSowingActivity.class);
				break;
			case R.id.m3_main_exception:
				gotoActivity(HandleExceptionActivity.class);
				break;
			case R.id.m3_main_task:
				gotoActivity(EwsTaskActivity.class);
				break;
			case R.id.m3_main_makeup:
				gotoActivity(EwsClaimActivity.class);
				break;
			}
		}
	}

	/**
	 * 若没缓存当前系统状态则重新获取
	 * 
	 * @return 原来已有缓存返回true，之前缺失则返回false
	 */
	private boolean checkAndGetSysStateCache() {
		boolean exist = UtilPre.getBoolean(this,
				UtilPre.Str.isSysStateCache);
		if (!exist) {
			new TaskGetSysStateCache(this).execute();
		}
		return exist;
	}

	/**
	 * This follows the same pattern as checkAndGetSysStateCache, for the stock name flag: it
	 * returns the stored flag and starts a fetch only when the flag is false.
	 */
	private boolean checkAndGetStockNameCache() {
		boolean exist = UtilPre.getBoolean(this,
				UtilPre.Str.isStockNameCache);
		if (!exist) {
			new TaskGetStockNameCache(this).execute();
		}
		return exist;
	}

	/**
	 * This follows the same pattern for the personnel name flag; a false return keeps onClick from
	 * opening any screen.
	 */
	private boolean checkAndGetPersonnelCache() {
		boolean exist = UtilPre.getBoolean(this,
				UtilPre.Str.isPersonnelNameCache);
		if (!exist) {
			new TaskGetPersonnalNameCache(this).execute();
		}
		return exist;
	}
}
