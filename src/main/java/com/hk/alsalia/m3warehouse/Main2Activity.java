/*
 * Shows the location adjustment menu titled "储位调整" and launches a scanning activity for the tapped
 * entry. Entries are enabled by permission codes in MainActivity.listBrowse. The storer up/down
 * entries are hidden when Comm.isUseMoveStorer() is false. Taps pass the same three UtilPre cache
 * checks as the receipt menu: a missing flag starts a background fetch task and the tap is
 * ignored. Once all three are cached, onClick maps the tapped view id to an activity.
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

public class Main2Activity extends BaseActivity implements View.OnClickListener {

	TaskGetSysStateCache taskGetSysState;
	TaskGetStockNameCache taskGetStockNameCache;

	/**
	 * The Store views cover location down/up, size move, inventory move and inventory query; the
	 * Storer views cover storer up/down, RFID up, query, move calculation and move. All eleven get
	 * this activity as listener.
	 */
	TextView vStoreDown, vStoreUp, vStoreInvMove, vStoreSizeMove,
			vStoreInvQuery;
	TextView vStorerUp, vStorerUp4RFID, vStorerDown, vMoveStorerQuery,vStorerMvCalc,vStorerMove;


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
		
		vStorerMvCalc = (TextView)findViewById(R.id.m3_main_tab_b_storer_MvCalc);

		vStorerMove = (TextView)findViewById(R.id.m3_main_tab_b_store_move);
		
		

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


		// Enabling runs before hiding, and hiding wins on screen: an entry hidden by setVisiable
		// stays hidden even if it was enabled.
		setModuleRight();

		setVisiable();
		
		this.setTitle("储位调整");

	}

	private void setModuleRight() {

		if (MainActivity.listBrowse.contains("Wms_StoreMoveDwLog"))
			setTextViewEnabled(vStoreDown, true);
		if (MainActivity.listBrowse.contains("Wms_StoreMoveUpLog"))
			setTextViewEnabled(vStoreUp, true);
		if (MainActivity.listBrowse.contains("Wms_StoreMoveSize"))
			setTextViewEnabled(vStoreSizeMove, true);
		if (MainActivity.listBrowse.contains("Wms_StoreMoveInv"))
			setTextViewEnabled(vStoreInvMove, true);
		if (MainActivity.listBrowse.contains("WMS_LookUpStorerQty"))
			setTextViewEnabled(vStoreInvQuery, true);

		// One code, WMS_StorerUp, unlocks three entries together: move calculation, storer up and
		// RFID storer up.
		if (MainActivity.listBrowse.contains("WMS_StorerUp")) {
			setTextViewEnabled(vStorerMvCalc, true);
			setTextViewEnabled(vStorerUp, true);
			setTextViewEnabled(vStorerUp4RFID, true);
		}

		if (MainActivity.listBrowse.contains("WMS_StorerDown"))
			setTextViewEnabled(vStorerDown, true);

		// The storer query and storer move entries are enabled for every user, with no permission
		// check.
		setTextViewEnabled(vMoveStorerQuery, true);
		setTextViewEnabled(vStorerMove, true);

	}

	private void setVisiable() {

		// With WMS_StorerUp granted but isUseMoveStorer() false, storer up and RFID up are enabled
		// yet hidden. The move calculation entry stays visible.
		if (!Comm.isUseMoveStorer()) {
			vStorerUp.setVisibility(View.GONE);
			vStorerUp4RFID.setVisibility(View.GONE);
			vStorerDown.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {

		// The checks stop at the first missing cache, since && short-circuits, so filling all
		// three can take up to three taps. No activity starts until every flag is true.
		if (checkAndGetSysStateCache() && checkAndGetStockNameCache()
				&& checkAndGetPersonnelCache())
			switch (v.getId()) {

			case R.id.m3_main_tab_b_store_down:
				gotoActivity(ScanStoreDownActivity.class);
				break;
			case R.id.m3_main_tab_b_store_up:
				gotoActivity(ScanStoreUpActivity.class);
				break;
			case R.id.m3_main_tab_b_store_ivn_move:
				gotoActivity(ScanStoreInvMoveActivity.class);
				break;

			case R.id.m3_main_tab_b_storer_MvCalc:
				gotoActivity(ScanStorerMvActivity.class);
				break;

			case R.id.m3_main_tab_b_store_size_move:
				gotoActivity(ScanStoreSizeMoveActivity.class);
				break;
			case R.id.m3_main_tab_b_store_move:
				gotoActivity(StorerMoveActivity.class);
				break;
			case R.id.m3_main_tab_b_store_ivn_query:
				gotoActivity(ScanStoreInvQueryActivity.class);
				break;

			case R.id.m3_main_tab_b_storer_up:
				gotoActivity(ScanStorerUpActivity.class);
				break;

			case R.id.m3_main_tab_b_storer_down:
				gotoActivity(ScanStorerDownActivity.class);
				break;

			case R.id.m3_main_tab_b_storer_query:
				gotoActivity(ScanStorerDownActivity.class);
				break;

			case R.id.m3_main_tab_b_storer_up_RFID:
				gotoActivity(ScanStorerUp4RFIDActivity.class);
				break;

			}

	}

	/**
	 * 读取并检查SysStateCache，未缓存则启动任务获取
	 */
	private boolean checkAndGetSysStateCache() {
		// Returns false at once when the flag is unset, after starting a fetch task; nothing waits
		// for that task, so repeated taps start repeated tasks.
		boolean isCache = UtilPre.getBoolean(this,
				UtilPre.Str.isSysStateCache);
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
		// Same pattern for the stock-name cache flag.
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
		// Same pattern for the personnel-name cache flag.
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
		// Black text for enabled and light grey RGB(220,220,220) for disabled; every call here
		// passes true.
		v.setEnabled(enabled);
		if (enabled) {
			v.setTextColor(Color.BLACK);
		} else {
			v.setTextColor(Color.rgb(220, 220, 220));
		}
	}

}
