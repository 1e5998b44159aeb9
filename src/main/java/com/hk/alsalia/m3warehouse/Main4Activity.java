/*
 * Builds the outbound-work menu screen. onCreate binds eleven text entries. It shows or hides some
 * of them from settings held in Comm, and enables the ones whose right names appear in
 * MainActivity.listBrowse. Every tap goes through onClick, which first checks three cached-data
 * flags in preferences. The first missing flag starts its loading task and drops the tap;
 * otherwise the tapped view's id picks the screen to open.
 */
package com.hk.alsalia.m3warehouse;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.MainActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.TaskGetPersonnalNameCache;
import com.hk.alsalia.comm.TaskGetStockNameCache;
import com.hk.alsalia.comm.TaskGetSysStateCache;
import com.hk.alsalia.comm.UtilPre;

// 出货作业
public class Main4Activity extends BaseActivity implements View.OnClickListener {

	TextView vPick;
	TextView vSkuPick;
	TextView vPickStorer;
	TextView vCreateTask;
	TextView vBoxUp;
	TextView vOutTran;
	TextView vOutBoxTran;
	TextView vLoadCarTran;
	TextView vWeight;
	TextView vSowScan;
	TextView vSowMat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout has to be set before the findViewById calls below, because they look up views
		// inside it.
		setContentView(R.layout.m3_main_tab_a_3);
		
		vCreateTask = (TextView)findViewById(R.id.m3_main_Create_Tasks);
		vPick = (TextView)findViewById(R.id.m3_main_Pick);
		vSkuPick = (TextView)findViewById(R.id.m3_main_SkuPick);
		vPickStorer = (TextView)findViewById(R.id.m3_main_PickStorer);
		vBoxUp = (TextView)findViewById(R.id.m3_main_BoxUp);
		vOutTran = (TextView)findViewById(R.id.m3_main_OutTran);
		vOutBoxTran = (TextView)findViewById(R.id.m3_main_OutBoxTran);
		vLoadCarTran = (TextView)findViewById(R.id.m3_main_LoadCarTran);
		vWeight = (TextView)findViewById(R.id.m3_main_Weight);
		vSowScan = (TextView)findViewById(R.id.m3_main_SowScan);
		vSowMat = (TextView)findViewById(R.id.m3_main_SowMat);
		// The store-picker entry shows only when ERP parameter WM0008 equals "1", compared
		// ignoring case. Any other value hides it with GONE, so it also takes no space.
		if(Comm.getERPSysParam("WM0008").equalsIgnoreCase("1")){
			vPickStorer.setVisibility(View.VISIBLE);
		}else{
			vPickStorer.setVisibility(View.GONE);
		}
		
		// All eleven entries share this activity as their listener, and onClick tells them apart
		// by view id.
		vCreateTask.setOnClickListener(this);
		vPick.setOnClickListener(this);
		vSkuPick.setOnClickListener(this);
		vPickStorer.setOnClickListener(this);
		vBoxUp.setOnClickListener(this);
		vLoadCarTran.setOnClickListener(this);
		vOutTran.setOnClickListener(this);
		vOutBoxTran.setOnClickListener(this);
		vSowScan.setOnClickListener(this);
		vSowMat.setOnClickListener(this);
		vWeight.setOnClickListener(this);
		
		// Rights are applied before visibility, but the two set separate view properties, so an
		// entry can end up enabled yet hidden.
		setModuleRight();
		setVisiable();
		
		setTitle("出货作业");
	}
	
	/**
	 * Both transfer entries are hidden first, then OutTranType reopens them: 0 shows both, 1 only
	 * the plain transfer, 2 only the box transfer. Any other value leaves both hidden. The
	 * weighing entry is hidden when Bluetooth is not in use.
	 */
	private void setVisiable(){
		if(!Comm.isUseBluetooth)	vWeight.setVisibility(View.GONE);
		vOutTran.setVisibility(View.GONE);
		vOutBoxTran.setVisibility(View.GONE);
		if(Comm.OutTranType == 0){
			vOutTran.setVisibility(View.VISIBLE);
			vOutBoxTran.setVisibility(View.VISIBLE);
		}else if(Comm.OutTranType == 1){
			vOutTran.setVisibility(View.VISIBLE);
		}else if(Comm.OutTranType == 2){
			vOutBoxTran.setVisibility(View.VISIBLE);
		}
		
		// SKU picking shows only when PickBySKU is exactly 1; every other value hides it.
		if(Comm.PickBySKU == 1){
			vSkuPick.setVisibility(View.VISIBLE);
		}else{
			vSkuPick.setVisibility(View.GONE);
		}
		// This runs last, so it overrides the type choice above. For example, with OutTranType 0
		// and isOutBoxTran() false, only the plain transfer entry stays visible.
		if(!Comm.isOutBoxTran()) vOutBoxTran.setVisibility(View.GONE);
	}

	/**
	 * Enables each entry whose right name is in listBrowse. Nothing here disables, so an entry
	 * without its right keeps whatever state the layout gave it. vWeight and vCreateTask are
	 * enabled with no right check.
	 */
	private void setModuleRight(){
		if(MainActivity.listBrowse.contains("WMS_MaterialPick2")){
			setTextViewEnabled(vPickStorer, true);
		}
		// The SKU-pick entry is gated on the same right name as the store-picker entry, so the two
		// turn on together.
		if(MainActivity.listBrowse.contains("WMS_MaterialPick2")){
			setTextViewEnabled(vSkuPick, true);
		}
		if(MainActivity.listBrowse.contains("WMS_MaterialBoxUp")){
			setTextViewEnabled(vBoxUp, true);
		}
		if(MainActivity.listBrowse.contains("WMS_MaterialPick")){
			setTextViewEnabled(vPick, true);
		}
		if(MainActivity.listBrowse.contains("WMS_LoadCarTran")){
			setTextViewEnabled(vLoadCarTran, true);
		}
		if(MainActivity.listBrowse.contains("WMS_MaterialOutTran")){
			setTextViewEnabled(vOutTran, true);
		}
		if(MainActivity.listBrowse.contains("WMS_MaterialOutConfirmBox")){
			setTextViewEnabled(vOutBoxTran, true);
		}
		if(MainActivity.listBrowse.contains("WMS_MaterialSowScan")){
			setTextViewEnabled(vSowMat, true);
		}
		if(MainActivity.listBrowse.contains("WMS_MaterialSowScan2")){
			setTextViewEnabled(vSowScan, true);
		}
		setTextViewEnabled(vWeight, true);
		setTextViewEnabled(vCreateTask, true);

	}

	/**
	 * Returns the preference flag as read. When the flag is false it also starts a
	 * TaskGetSysStateCache and the caller stops, so each tap made while the flag is false starts
	 * another task.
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
	 * Same pattern as the system-state check, using the stock-name flag and TaskGetStockNameCache.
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
	 * Same pattern again, using the personnel-name flag and TaskGetPersonnalNameCache.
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
	 * Enabled entries get black text (0,0,0) and disabled ones light grey (220,220,220), so the
	 * look matches whether the entry reacts to clicks.
	 */
	public void setTextViewEnabled(TextView v,boolean b){
        v.setEnabled(b);
        if(b){
            v.setTextColor(Color.rgb(0, 0, 0));
        }else{
            v.setTextColor(Color.rgb(220,220,220));     
        }
    }

	@Override
	public void onClick(View view) {
		// The checks run in order and stop at the first false, so at most one loading task starts
		// per tap. For example, when system state is missing, the stock-name and personnel flags
		// are not read at all.
		if (!checkAndGetSysStateCache()) return;
		if (!checkAndGetStockNameCache()) return;
		if (!checkAndGetPersonnelCache()) return;
		
		switch (view.getId()) {
			case R.id.m3_main_Create_Tasks:
				gotoActivity(CreateTasksActivity.class);
				break;
			case R.id.m3_main_Pick:
				gotoActivity(ScanPickActivity.class);
				break;
			case R.id.m3_main_SkuPick:
				gotoActivity(ScanPick4SKUActivity.class);
				break;
			case R.id.m3_main_PickStorer:
				gotoActivity(ScanPick2Activity.class);
				break;
			case R.id.m3_main_BoxUp:
				gotoActivity(ScanBoxUpActivity.class);
				break;
			case R.id.m3_main_OutTran:
				gotoActivity(ScanOutTranActivity.class);
				break;
			case R.id.m3_main_OutBoxTran:
				gotoActivity(ScanOutTran2Activity.class);
				break;
			case R.id.m3_main_LoadCarTran:
				gotoActivity(ScanLoadCarTranActivity.class);
				break;
			case R.id.m3_main_Weight:
				gotoActivity(WeightDoActivity.class);
				break;
			case R.id.m3_main_SowScan:
				// This static flag is set false before the screen starts so the opened screen sees
				// it. Being shared static state, it stays false afterwards until other code
				// changes it.
				ScanSowPutShelfActivity.setPutShelf = false;
				gotoActivity(ScanSowPutShelfActivity.class);
				break;
			case R.id.m3_main_SowMat:
				gotoActivity(ScanSowMatActivity.class);
				break;
			case R.id.m3_main_StoreCheck:
				gotoActivity(ScanStoreCheckActivity.class);
				break;
			case R.id.m3_main_CheckByStorer:
				gotoActivity(ScanStoreCheckSectionActivity.class);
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

}
