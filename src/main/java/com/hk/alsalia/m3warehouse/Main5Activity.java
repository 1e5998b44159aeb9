/*
 * Builds the stock-check menu screen. onCreate binds five entries, hides the cross-stock and
 * big/small entries, and enables those allowed by MainActivity.listBrowse. onClick runs three
 * cached-data checks in order and opens the screen matching the tapped id only if all three flags
 * are already set.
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

// 盘点作业
public class Main5Activity extends BaseActivity implements View.OnClickListener {

	TextView vStockCheck;
	TextView vStorerCheck;
	TextView vCrStock;
	TextView vMatCheck;
	TextView vBsCheck;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the findViewById lookups that follow.
		setContentView(R.layout.m3_main_tab_a_5);
		
		vStockCheck = (TextView)findViewById(R.id.m3_main_StoreCheck);
		vStorerCheck = (TextView)findViewById(R.id.m3_main_CheckByStorer);
		vCrStock = (TextView)findViewById(R.id.m3_main_CrStock);
		vMatCheck = (TextView)findViewById(R.id.m3_main_MatCheck);
		vBsCheck = (TextView)findViewById(R.id.m3_main_BsCheck);
		
		vStockCheck.setOnClickListener(this);
		vStorerCheck.setOnClickListener(this);
		vMatCheck.setOnClickListener(this);
		vCrStock.setVisibility(View.GONE);
		vBsCheck.setOnClickListener(this);
		// This entry gets a listener but is then hidden with GONE, so it takes no space and cannot
		// be tapped while hidden.
		vBsCheck.setVisibility(View.GONE);
		
		setModuleRight();
		
		setTitle("盘点");
	}
	

	/**
	 * Three entries hang on the single right WMS_MaterialStoreCheck, so they are enabled together
	 * or not at all. vBsCheck is enabled with no right check. Nothing here disables an entry.
	 */
	private void setModuleRight(){
		if(MainActivity.listBrowse.contains("WMS_MaterialStoreCheck")){
			setTextViewEnabled(vStockCheck, true);
		}
		if(MainActivity.listBrowse.contains("WMS_MaterialStoreCheck")){
			setTextViewEnabled(vStorerCheck, true);
		}
		if(MainActivity.listBrowse.contains("WMS_MaterialStoreCheck")){
			setTextViewEnabled(vMatCheck, true);
		}
		setTextViewEnabled(vBsCheck, true);
	}
	
	@Override
	public void onClick(View v) {
		// Each check stops the tap at the first false flag and starts only that flag's loading
		// task. The switch runs only on a tap made once all three flags read true.
		if (!checkAndGetSysStateCache()) return;
		if (!checkAndGetStockNameCache()) return;
		if (!checkAndGetPersonnelCache()) return;
		
		switch (v.getId()) {
			case R.id.m3_main_StoreCheck:
				gotoActivity(ScanStoreCheckActivity.class);
				break;
			case R.id.m3_main_CheckByStorer:
				gotoActivity(ScanStoreCheckSectionActivity.class);
				break;
			case R.id.m3_main_CrStock:
				gotoActivity(ScanCrStockActivity.class);
				break;
			case R.id.m3_main_MatCheck:
				gotoActivity(ScanStoreCheckByMatActivity.class);
				break;
			case R.id.m3_main_BsCheck:
				gotoActivity(BigOrSmallCheckActivity.class);
				break;
			default:
				break;
		}
	}
	/**
	 * Returns the stored flag. When it is false it also starts a new TaskGetSysStateCache, once
	 * per tap.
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
	 * Same as above for the stock-name flag and TaskGetStockNameCache.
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
	 * Same as above for the personnel-name flag and TaskGetPersonnalNameCache.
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
	 * Black text (0,0,0) marks an enabled entry and light grey (220,220,220) a disabled one.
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
