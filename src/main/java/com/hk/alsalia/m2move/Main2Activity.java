/*
 * Menu screen for store and storer adjustment: each entry is a text view that opens a scanning
 * activity. onCreate binds the views and registers this activity as their click listener. It then
 * enables or disables each entry through MainActivity.setTextViewEnabled with a permission key,
 * and hides the three storer up/down entries when Comm.isUseMoveStorer() is false. onClick
 * navigates only when three cache flags stored through UtilPre are all set. When one is missing,
 * its loading task is started and that tap does nothing, so the user has to tap again.
 */
package com.hk.alsalia.m2move;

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

public class Main2Activity extends BaseActivity implements View.OnClickListener {

	/**
	 * Store-level entries; the next line holds the storer-level entries. Every one of them is
	 * bound in onCreate and routed in onClick by view id.
	 */
	TextView vStoreDown, vStoreUp, vStoreSizeMove, vStoreInvMove, vStoreInvQuery;
	TextView vStorerUp, vStorerUp4RFID,vStorerDown,vMoveStorerQuery,
			vStorerMvCalc,vStorerMove;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_main_tab_b_2);

		vStoreDown = (TextView) findViewById(R.id.m3_main_tab_b_store_down);
		vStoreUp = (TextView) findViewById(R.id.m3_main_tab_b_store_up);
		vStoreSizeMove = (TextView) findViewById(R.id.m3_main_tab_b_store_size_move);
		vStoreInvMove = (TextView) findViewById(R.id.m3_main_tab_b_store_ivn_move);
		vStoreInvQuery = (TextView) findViewById(R.id.m3_main_tab_b_store_ivn_query);

		vStorerUp = (TextView) findViewById(R.id.m3_main_tab_b_storer_up);
		vStorerUp4RFID = (TextView) findViewById(R.id.m3_main_tab_b_storer_up_RFID);
		vStorerDown = (TextView) findViewById(R.id.m3_main_tab_b_storer_down);
		vMoveStorerQuery = (TextView) findViewById(R.id.m3_main_tab_b_storer_query);
		vStorerMvCalc = (TextView) findViewById(R.id.m3_main_tab_b_storer_MvCalc);// 货架物料移库计算
		vStorerMove = (TextView) findViewById(R.id.m3_main_tab_b_store_move);// 货架与货位移库

		vStoreDown.setOnClickListener(this);
		vStoreUp.setOnClickListener(this);
		vStoreSizeMove.setOnClickListener(this);
		vStoreInvMove.setOnClickListener(this);
		vStoreInvQuery.setOnClickListener(this);

		vStorerUp.setOnClickListener(this);
		vStorerUp4RFID.setOnClickListener(this);
		vStorerDown.setOnClickListener(this);
		vMoveStorerQuery.setOnClickListener(this);
		vStorerMvCalc.setOnClickListener(this);
		vStorerMove.setOnClickListener(this);
		// Rights are applied before visibility, so a view hidden by setVisiable still carries its
		// permission state if it is shown again.
		setModuleRight();
		setVisiable();
		setTitle(getString(R.string.m2_menu_storerAdjust));
	}
	/**
	 * Several entries share one permission key: the move calculation and both storer-up entries
	 * (plain and RFID) all use "WMS_StorerUp", so one right controls all three.
	 */
	private void setModuleRight(){
		MainActivity.setTextViewEnabled(vStoreDown, "Wms_StoreMoveDwLog");
		MainActivity.setTextViewEnabled(vStoreUp, "Wms_StoreMoveUpLog");
		MainActivity.setTextViewEnabled(vStoreSizeMove, "Wms_StoreMoveSize");
		MainActivity.setTextViewEnabled(vStoreInvMove, "Wms_StoreMoveInv");
		MainActivity.setTextViewEnabled(vStoreInvQuery, "WMS_LookUpStorerQty");

		MainActivity.setTextViewEnabled(vStorerMvCalc, "WMS_StorerUp");

		MainActivity.setTextViewEnabled(vStorerUp, "WMS_StorerUp");
		MainActivity.setTextViewEnabled(vStorerUp4RFID, "WMS_StorerUp");
		MainActivity.setTextViewEnabled(vStorerDown, "WMS_StorerDown");
		MainActivity.setTextViewEnabled(vMoveStorerQuery, "");
		MainActivity.setTextViewEnabled(vStorerMove, "");
	}
	/**
	 * GONE removes the three storer entries from the layout rather than just hiding them. Their
	 * click listeners stay attached.
	 */
	private void setVisiable(){
		if(! Comm.isUseMoveStorer()){
			vStorerUp.setVisibility(View.GONE);
			vStorerUp4RFID.setVisibility(View.GONE);
			vStorerDown.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		// The && chain short-circuits. If the system-state cache is missing, only its task starts
		// and the stock and personnel checks are not run on that tap. For example, with nothing
		// cached, the first tap loads system state and a later tap moves on to the stock names.
		if(checkAndGetSysStateCache()&&checkAndGetStockNameCache()&&checkAndGetPersonnelCache()){
		switch (v.getId()) {
		case R.id.m3_main_tab_b_store_size_move:
			gotoActivity(ScanStoreSizeMoveActivity.class);
			break;
		case R.id.m3_main_tab_b_store_ivn_move:
			gotoActivity(ScanStoreInvMoveActivity.class);
			break;
		case R.id.m3_main_tab_b_store_ivn_query:
			gotoActivity(ScanStoreInvQueryActivity.class);
			break;
		case R.id.m3_main_tab_b_storer_up:
			gotoActivity(ScanStorerUpActivity.class);
			break;
		case R.id.m3_main_tab_b_storer_up_RFID:
			gotoActivity(ScanStorerUp4RFIDActivity.class);
			break;
		case R.id.m3_main_tab_b_storer_down:
			gotoActivity(ScanStorerDownActivity.class);
			break;
		case R.id.m3_main_tab_b_storer_query:
			gotoActivity(ScanStorerDownActivity.class);
			break;
		case R.id.m3_main_tab_b_storer_MvCalc:// 货位物料
			gotoActivity(ScanStorerMvActivity.class);
			break;
		case R.id.m3_main_tab_b_store_up:
			 gotoActivity(ScanStoreUpActivity.class); 
			break;
		case R.id.m3_main_tab_b_store_down:
			 gotoActivity(ScanStoreDownActivity.class); 
			break;
		case R.id.m3_main_tab_b_store_move:// 货位库存移库
			gotoActivity(StorerMoveActivity.class);
			break;
		}
		}
	}
	
	/**
	 * Returns the flag read from UtilPre. When it is false, the loading task is started without
	 * waiting for it, so this call still returns false and the current click is dropped.
	 */
	private boolean checkAndGetSysStateCache() {
		boolean isExsit = UtilPre.getBoolean(this, UtilPre.Str.isSysStateCache);
		if (!isExsit) {
			new TaskGetSysStateCache(this).execute();// 获得系统state
		}
		return isExsit;
	}

	private boolean checkAndGetStockNameCache() {
		boolean isExsit = UtilPre.getBoolean(this, UtilPre.Str.isStockNameCache);
		if (!isExsit) {
			new TaskGetStockNameCache(this).execute();
		}
		return isExsit;
	}

	private boolean checkAndGetPersonnelCache() {
		boolean isExsit = UtilPre.getBoolean(this, UtilPre.Str.isPersonnelNameCache);
		if (!isExsit) {
			new TaskGetPersonnalNameCache(this).execute();
		}
		return isExsit;
	}
	TaskGetSysStateCache taskGetSysState;
	TaskGetStockNameCache taskGetStockNameCache;
	
}
