/*
 * Builds the EWS menu screen. onCreate binds five entries and enables all of them only when
 * MainActivity.listBrowse contains WMS_MaterialPick. A tap first checks three cached-data flags in
 * preferences, starting the loading task for the first missing one and dropping the tap. Otherwise
 * it opens the screen for the tapped view id.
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

// EWS模式的拣货、播种、异常处理、任务管理入口，点击按钮启动相应的Activity
public class Main6Activity extends BaseActivity implements View.OnClickListener {

	TextView vEwsPick;
	TextView vEwsHotPick;
	TextView vEwsSow;
	TextView vException;
	TextView vTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the views are looked up in it.
		setContentView(R.layout.m3_main_tab_a_6);
		
		vEwsPick = (TextView)findViewById(R.id.m3_main_ewsPick);
		vEwsHotPick = (TextView)findViewById(R.id.m3_main_ewsHotPick);
		vEwsSow = (TextView)findViewById(R.id.m3_main_ewsSow);
		vException = (TextView)findViewById(R.id.m3_main_exception);
		vTask = (TextView)findViewById(R.id.m3_main_task);
		
		// The five entries share this activity as their listener, and onClick separates them by
		// view id.
		vEwsPick.setOnClickListener(this);
		vEwsHotPick.setOnClickListener(this);
		vEwsSow.setOnClickListener(this);
		vException.setOnClickListener(this);
		vTask.setOnClickListener(this);
		
		setModuleRight();
	}
	
	
	/**
	 * All five entries depend on one right. Without WMS_MaterialPick none is enabled here, and
	 * each keeps the state the layout gave it.
	 */
	private void setModuleRight(){
		if(MainActivity.listBrowse.contains("WMS_MaterialPick")){
			setTextViewEnabled(vEwsPick, true);
			setTextViewEnabled(vEwsHotPick, true);
			setTextViewEnabled(vEwsSow, true);
			setTextViewEnabled(vException, true);
			setTextViewEnabled(vTask, true);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Checks run in order and stop at the first false flag, so one tap starts at most one
		// loading task. A later tap proceeds only once every flag reads true.
		if (!checkAndGetSysStateCache()) return;
		if (!checkAndGetStockNameCache()) return;
		if (!checkAndGetPersonnelCache()) return;
		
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
			default:
				break;
		}
	}
	
	/**
	 * Returns the system-state flag as read. When it is false it starts a new
	 * TaskGetSysStateCache, one per tap.
	 */
	private boolean checkAndGetSysStateCache()
	{
		boolean isCache = UtilPre.getBoolean(this, UtilPre.Str.isSysStateCache);
		
		if (!isCache) {
			TaskGetSysStateCache taskGetSysState = new TaskGetSysStateCache(this);
			taskGetSysState.execute();
		}
		
		return isCache;
	}

	/**
	 * Same as above for the stock-name flag.
	 */
	private boolean checkAndGetStockNameCache()
	{
		boolean isCache = UtilPre.getBoolean(this, UtilPre.Str.isStockNameCache);
		
		if (!isCache) {
			TaskGetStockNameCache taskGetStockNameCache = new TaskGetStockNameCache(this);
			taskGetStockNameCache.execute();
		}
		
		return isCache;
	}
	
	/**
	 * Same as above for the personnel-name flag.
	 */
	private boolean checkAndGetPersonnelCache()
	{
		boolean isCache = UtilPre.getBoolean(this, UtilPre.Str.isPersonnelNameCache);
		
		if (!isCache) {
			TaskGetPersonnalNameCache taskGetPersonnalCache = new TaskGetPersonnalNameCache(this);
			taskGetPersonnalCache.execute();
		}
		
		return isCache;
	}
	
	/**
	 * Text turns black (0,0,0) when enabled and light grey (220,220,220) when disabled.
	 */
	public void setTextViewEnabled(TextView v,boolean b){
        v.setEnabled(b);
        if(b){
            v.setTextColor(Color.rgb(0, 0, 0));
        }else{
            v.setTextColor(Color.rgb(220,220,220));     
        }
    }
}
