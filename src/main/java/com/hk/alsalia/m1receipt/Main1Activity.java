/*
 * Shows a menu of warehouse operations as tappable text views and launches the matching scanning
 * activity when one is tapped. The operations cover receipt, put-shelf, picking, box-up, transfer,
 * sowing, stock checks and weighing. onCreate binds every view and registers this activity as
 * their shared click listener. It then calls setModuleRight to enable entries whose permission
 * codes appear in MainActivity.listBrowse, and setVisiable to hide entries according to Comm
 * settings. Each tap first requires three cached lookups flagged in UtilPre preferences; if one is
 * missing, a background fetch task starts and the tap does nothing.
 */
package com.hk.alsalia.m1receipt;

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
import com.hk.alsalia.m3warehouse.ScanCrStockActivity;
import com.hk.alsalia.m3warehouse.ScanReceiptByBillActivity;
import com.hk.alsalia.m3warehouse.ScanSowPutShelfBatchActivity;
import com.hk.alsalia.m3warehouse.TaskListActivity;
import com.hk.alsalia.m4out.CreateTasksActivity;
import com.hk.alsalia.m4out.ScanBoxUpActivity;
import com.hk.alsalia.m4out.ScanPick2Activity;
import com.hk.alsalia.m4out.ScanPick4SKUActivity;
import com.hk.alsalia.m4out.ScanPickActivity;
import com.hk.alsalia.m4out.ScanSowMatActivity;
import com.hk.alsalia.m4out.WeightDoActivity;
import com.hk.alsalia.m5check.BigOrSmallCheckActivity;
import com.hk.alsalia.m5check.ScanStoreCheckActivity;
import com.hk.alsalia.m5check.ScanStoreCheckByMatActivity;
import com.hk.alsalia.m5check.ScanStoreCheckSectionActivity;
import com.hk.alsalia.m6ews.EwsPickActivity;
import com.hk.alsalia.m7outtran.ScanLoadCarTranActivity;
import com.hk.alsalia.m7outtran.ScanOutTran2Activity;
import com.hk.alsalia.m7outtran.ScanOutTranActivity;

public class Main1Activity extends BaseActivity implements View.OnClickListener {

	TaskGetSysStateCache taskGetSysState;
	TaskGetStockNameCache taskGetStockNameCache;

	/**
	 * One view per menu entry, each looked up in onCreate from the m3_main_tab_a_2 layout; all
	 * except vCrStock get this activity as click listener.
	 */
	TextView vReceipt, vReceiptByBill, vPick, vPutShelf, vPutShelfBatch, vBoxUp;
	TextView vPickStorer, vMatCheck, vSkuPick;
	TextView vLoadCarTran, vOutTran, vOutBoxTran, vSowMat, vSowScan, vCreateTask;
	TextView vCrStock, vWeight,vBsCheck,vStockCheck,vStorerCheck;

			

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_main_tab_a_2);
		vReceipt = (TextView) findViewById(R.id.m3_main_Receipt);
		vReceiptByBill = (TextView) findViewById(R.id.m3_main_ReceiptByBill);
		vPick = (TextView) findViewById(R.id.m3_main_Pick);
		vPickStorer = (TextView) findViewById(R.id.m3_main_PickStorer);

		// The storer-pick entry stays only when ERP parameter WM0008 equals "1", ignoring case;
		// any other value hides it, though it is still bound and given a listener below.
		String PickByStorer = Comm.getERPSysParam("WM0008");
		if (!PickByStorer.equalsIgnoreCase("1"))
			vPickStorer.setVisibility(View.GONE);

		vPutShelf = (TextView) findViewById(R.id.m3_main_PutShelf);
		vPutShelfBatch = (TextView) findViewById(R.id.m3_main_PutShelf_batch);
		vBoxUp = (TextView) findViewById(R.id.m3_main_BoxUp);
		vLoadCarTran = (TextView) findViewById(R.id.m3_main_LoadCarTran);
		vOutTran = (TextView) findViewById(R.id.m3_main_OutTran);
		vOutBoxTran = (TextView) findViewById(R.id.m3_main_OutBoxTran);
		vCreateTask = (TextView) findViewById(R.id.m3_main_Create_Tasks);
		vSkuPick = (TextView) findViewById(R.id.m3_main_SkuPick);

		vSowScan = (TextView) findViewById(R.id.m3_main_SowScan);
		vSowMat = (TextView) findViewById(R.id.m3_main_SowMat);
		vStockCheck = (TextView)findViewById(R.id.m3_main_StoreCheck);
		vStorerCheck = (TextView)findViewById(R.id.m3_main_CheckByStorer);
		vMatCheck = (TextView) findViewById(R.id.m3_main_MatCheck);

		vCrStock = (TextView) findViewById(R.id.m3_main_CrStock);
		vWeight = (TextView) findViewById(R.id.m3_main_Weight);

		vBsCheck = (TextView)findViewById(R.id.m3_main_BsCheck);
		

		vCreateTask.setOnClickListener(this);

		vReceipt.setOnClickListener(this);
		vReceiptByBill.setOnClickListener(this);
		vPick.setOnClickListener(this);
		vSkuPick.setOnClickListener(this);
		vPickStorer.setOnClickListener(this);

		vStockCheck.setOnClickListener(this);
		vStorerCheck.setOnClickListener(this);
		vMatCheck.setOnClickListener(this);

		vPutShelf.setOnClickListener(this);
		vPutShelfBatch.setOnClickListener(this);
		vBoxUp.setOnClickListener(this);
		vLoadCarTran.setOnClickListener(this);
		vOutTran.setOnClickListener(this);
		vOutBoxTran.setOnClickListener(this);

		vSowScan.setOnClickListener(this);
		vSowMat.setOnClickListener(this);

		// The cross-stock entry is always hidden, whatever permissions the user has.
		vCrStock.setVisibility(View.GONE);

		vWeight.setOnClickListener(this);

		vBsCheck.setOnClickListener(this);

		// Permission enabling runs before the visibility rules and the two are independent, so an
		// entry can end up enabled but hidden.
		setModuleRight();
		setVisiable();
		
		this.setTitle("收货作业");
	}

	private void setVisiable() {

		// The weighing entry is shown only when Comm.isUseBluetooth is set.
		if (!Comm.isUseBluetooth) {
			vWeight.setVisibility(View.GONE);
		}

		// Both transfer entries start hidden and Comm.OutTranType reveals at most one: 1 shows the
		// item transfer, 2 shows the box transfer, and 0 or any other value keeps both hidden.
		vOutTran.setVisibility(View.GONE);
		vOutBoxTran.setVisibility(View.GONE);
		if (Comm.OutTranType != 0) {
			if (Comm.OutTranType == 1) {
				vOutTran.setVisibility(View.VISIBLE);
			} else if (Comm.OutTranType == 2) {
				vOutBoxTran.setVisibility(View.VISIBLE);
			}
		}

		// SKU picking is visible only when Comm.PickBySKU is exactly 1; any other value hides it.
		if (Comm.PickBySKU == 1) {
			vSkuPick.setVisibility(View.VISIBLE);
		} else {
			vSkuPick.setVisibility(View.GONE);
		}

		// Applied last so it overrides OutTranType: with OutTranType 2 but isOutBoxTran() false,
		// the box transfer entry ends up hidden.
		if (!Comm.isOutBoxTran()) {
			vOutBoxTran.setVisibility(View.GONE);
		}

	}

	/**
	 * Enables each entry whose permission code is in MainActivity.listBrowse, and never disables
	 * anything. Without permission, an entry keeps whatever enabled state it already had.
	 */
	private void setModuleRight() {
		// Both receipt entries share one code, and so do the two put-shelf entries, the storer and
		// SKU pick entries, and the three stock checks.
		if (MainActivity.listBrowse.contains("WMS_MaterialStyleRec")) {
			setTextViewEnabled(vReceipt, true);
		}
		if (MainActivity.listBrowse.contains("WMS_MaterialStyleRec")) {
			setTextViewEnabled(vReceiptByBill, true);
		}

		if (MainActivity.listBrowse.contains("WMS_MaterialPick")) {
			setTextViewEnabled(vPick, true);
		}

		if (MainActivity.listBrowse.contains("WMS_MaterialPick2")) {
			setTextViewEnabled(vPickStorer, true);
		}

		if (MainActivity.listBrowse.contains("WMS_MaterialPick2")) {
			setTextViewEnabled(vSkuPick, true);
		}

		if (MainActivity.listBrowse.contains("WMS_MaterialStoreCheck"))
			setTextViewEnabled(vStockCheck, true);
		
		if (MainActivity.listBrowse.contains("WMS_MaterialStoreCheck"))
			setTextViewEnabled(vStorerCheck, true);
		
		if (MainActivity.listBrowse.contains("WMS_MaterialStoreCheck")) {
			setTextViewEnabled(vMatCheck, true);
		}

		if (MainActivity.listBrowse.contains("Wms_PutShelfLog")) {
			setTextViewEnabled(vPutShelf, true);
		}
		if (MainActivity.listBrowse.contains("Wms_PutShelfLog")) {
			setTextViewEnabled(vPutShelfBatch, true);
		}

		if (MainActivity.listBrowse.contains("WMS_MaterialBoxUp")) {
			setTextViewEnabled(vBoxUp, true);
		}

		if (MainActivity.listBrowse.contains("WMS_LoadCarTran")) {
			setTextViewEnabled(vLoadCarTran, true);
		}

		if (MainActivity.listBrowse.contains("WMS_MaterialOutTran")) {
			setTextViewEnabled(vOutTran, true);
		}

		if (MainActivity.listBrowse.contains("WMS_MaterialOutConfirmBox")) {
			setTextViewEnabled(vOutBoxTran, true);
		}

		if (MainActivity.listBrowse.contains("WMS_MaterialSowScan")) {
			setTextViewEnabled(vSowMat, true);
		}

		if (MainActivity.listBrowse.contains("WMS_MaterialSowScan2")) {
			setTextViewEnabled(vSowScan, true);
		}

		// Weighing, task creation and the big/small check are enabled with no permission check.
		setTextViewEnabled(vWeight, true);
		setTextViewEnabled(vCreateTask, true);
		
		setTextViewEnabled(vBsCheck, true);
	}

	@Override
	public void onClick(View v) {

		// Because && short-circuits, the checks run in order and stop at the first missing cache.
		// With no system-state cache, only that task starts, and the stock-name and personnel
		// checks wait for a later tap. The switch runs only when all three flags are true.
		if (checkAndGetSysStateCache() && checkAndGetStockNameCache()
				&& checkAndGetPersonnelCache())
			switch (v.getId()) {
			case R.id.m3_main_TaskList:
				gotoActivity(TaskListActivity.class);
				break;
			case R.id.m3_main_Receipt:
				gotoActivity(ScanReceiptActivity.class);
				break;
			case R.id.m3_main_ReceiptByBill:
				gotoActivity(ScanReceiptByBillActivity.class);
				break;
			case R.id.m3_main_PutShelf:
				// ScanSowPutShelfActivity serves both put-shelf and sow scanning through this
				// static flag, which is set true here and false for sow scan. It must be assigned
				// before each launch, or the previous mode carries over.
				ScanSowPutShelfActivity.setPutShelf = true;
				gotoActivity(ScanSowPutShelfActivity.class);
				break;
			case R.id.m3_main_PutShelf_batch:
				ScanSowPutShelfBatchActivity.setPutShelf = true;
				gotoActivity(ScanSowPutShelfBatchActivity.class);
				break;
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
				ScanSowPutShelfActivity.setPutShelf = false;
				gotoActivity(ScanSowPutShelfActivity.class);
				break;

			case R.id.m3_main_SowMat:
				// Uses the array form of gotoActivity to pass the single string "0" to the sowing
				// activity.
				gotoActivity(ScanSowMatActivity.class, new String[] { "0" });
				break;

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
			case R.id.m3_main_ewsPick:
				gotoActivity(EwsPickActivity.class);
				break;
			}
	}

	/**
	 * 读取并检查SysStateCache，未缓存则启动任务获取
	 */
	private boolean checkAndGetSysStateCache() {
		// Reads the preference flag; when false it starts a new fetch task and returns false at
		// once without waiting, so each tap while the flag stays false starts another task.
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
		// Same pattern as the system-state check, for the stock-name cache flag and its fetch
		// task.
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
		// Same pattern again, for the personnel-name cache flag.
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
		// Enabled views get black text and disabled ones light grey RGB(220,220,220); in this
		// activity it is only ever called with true.
		v.setEnabled(enabled);
		if (enabled) {
			v.setTextColor(Color.BLACK);
		} else {
			v.setTextColor(Color.rgb(220, 220, 220));
		}
	}

}
