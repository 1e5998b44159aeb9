/*
 * Builds the outbound-operations menu. Each TextView entry is enabled by a permission key, shown
 * or hidden by system settings, and routed to its scanning activity on click. onCreate hides or
 * shows the in-warehouse transfer entry from an ERP parameter, attaches listeners, then runs
 * setModuleRight and setVisiable and zeroes MainActivity.instance.bill3Count. Before any entry
 * opens, the click handler requires three cached lookup flags (system states, stock names and
 * personnel names). If one is unset, its download task starts and that tap goes nowhere; only a
 * later tap that finds all three set navigates.
 */
package com.hk.alsalia.m4out;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.MainActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKSelectDialog;
import com.hk.alsalia.comm.TaskGetPersonnalNameCache;
import com.hk.alsalia.comm.TaskGetStockNameCache;
import com.hk.alsalia.comm.TaskGetSysStateCache;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.m1receipt.ScanSowPutShelfActivity;
import com.hk.alsalia.m7outtran.ScanLoadCarTranActivity;
import com.hk.alsalia.m7outtran.ScanOutTran2Activity;
import com.hk.alsalia.m7outtran.ScanOutTranActivity;
import com.hk.alsalia.m7outtran.ScanOutTranByWaveActivity;

import java.util.ArrayList;

public class Main4Activity extends BaseActivity implements View.OnClickListener {
	/** 拣货 */
	TextView vPick;
	/** 盒拣货 */
	TextView vPackPick;
	/** sku 拣货 */
	TextView vSkuPick;
	/** 仓内调拨 */
	TextView vPickStorer;
	/** 生成任务 */
	TextView vCreateTask;
	/** 装箱 */
	TextView vBoxUp;
	/** 装车 */
	TextView vLoadCarTran;
	/** 出库打包*/
	TextView vOutTran;
	/**出库打包2*/
	TextView vOutTran2;
	/** 出库转运*/
	TextView vOutBoxTran;
	/** 播种 */
	TextView vSowScan;
	/** 播种 */
	TextView vSowMat;

	TextView vBoxSelect;
	TextView vTranStore;

	/**
	 * The ByDummy variants of picking and in-warehouse transfer open their own activities but
	 * share the WMS_MaterialPick key.
	 */
	TextView vPickByDummy;
	TextView vPickStorerByDummy;

	/**
	 * tvWaveNumber and vWeight get an empty permission key, and vWeight is also hidden unless
	 * Bluetooth is in use.
	 */
	TextView tvWaveNumber;
	TextView vWeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_main_tab_a_3);
		vCreateTask = (TextView) findViewById(R.id.m3_main_Create_Tasks);
		vPick = (TextView) findViewById(R.id.m3_main_Pick);
		vPickByDummy = (TextView) findViewById(R.id.m3_main_Pick_ByDummy);
		vPackPick = (TextView) findViewById(R.id.m3_main_PackPick);
		vSkuPick = (TextView) findViewById(R.id.m3_main_SkuPick);
		vPickStorer = (TextView) findViewById(R.id.m3_main_PickStorer);
		vPickStorerByDummy = (TextView) findViewById(R.id.m3_main_PickStorer_ByDummy);

		vBoxUp = (TextView) findViewById(R.id.m3_main_BoxUp);
		vOutTran = (TextView) findViewById(R.id.m3_main_OutTran);
		vOutTran2 = (TextView) findViewById(R.id.m3_main_OutTran2);
		vOutBoxTran = (TextView) findViewById(R.id.m3_main_OutBoxTran);
		vLoadCarTran = (TextView) findViewById(R.id.m3_main_LoadCarTran);

		vWeight = (TextView) findViewById(R.id.m3_main_Weight);
		vSowScan = (TextView) findViewById(R.id.m3_main_SowScan);
		vSowMat = (TextView) findViewById(R.id.m3_main_SowMat);

		vBoxSelect = (TextView) findViewById(R.id.m3_main_boxSelect);
		vTranStore = (TextView) findViewById(R.id.m3_main_Create_TranStore);
		tvWaveNumber = (TextView) findViewById(R.id.m3_main_CarTran_Wave);

		// 设置仓内调拨是否可见
		if (Comm.getERPSysParam("WM0008").equalsIgnoreCase("1")) {
			// The comparison ignores case, so "1" shows the entry and any other value hides it.
			vPickStorer.setVisibility(View.VISIBLE);
		} else {
			vPickStorer.setVisibility(View.GONE);
		}

		vCreateTask.setOnClickListener(this);
		vPick.setOnClickListener(this);
		vPackPick.setOnClickListener(this);
		vSkuPick.setOnClickListener(this);
		vPickStorer.setOnClickListener(this);
		vBoxUp.setOnClickListener(this);
		vLoadCarTran.setOnClickListener(this);
		vOutTran.setOnClickListener(this);
		vOutBoxTran.setOnClickListener(this);
		vSowScan.setOnClickListener(this);
		vSowMat.setOnClickListener(this);
		vWeight.setOnClickListener(this);
		vBoxSelect.setOnClickListener(this);
		vTranStore.setOnClickListener(this);
		vPickByDummy.setOnClickListener(this);
		vPickStorerByDummy.setOnClickListener(this);
		vOutTran2.setOnClickListener(this);
		tvWaveNumber.setOnClickListener(this);

		// Permissions are applied before visibility; setVisiable never touches vPickStorer, so the
		// parameter check above alone decides whether it is shown.
		setModuleRight();
		setVisiable();
		setTitle(getString(R.string.m4_m4a_OutTask));
		// MainActivity.instance must already exist here, since its bill3Count is zeroed each time
		// this menu is created.
		MainActivity.instance.bill3Count = 0;
	}

	private void setVisiable() {

		if (!Comm.isUseBluetooth) {
			vWeight.setVisibility(View.GONE);
		}
		// Both packing entries start hidden, then OutTranType decides: 0 shows both, 1 only
		// vOutTran, 2 only vOutBoxTran, and any other value neither.
		vOutTran.setVisibility(View.GONE);
		vOutBoxTran.setVisibility(View.GONE);
		if (Comm.OutTranType == 0) {
			vOutTran.setVisibility(View.VISIBLE);
			vOutBoxTran.setVisibility(View.VISIBLE);
		} else if (Comm.OutTranType == 1) {
			vOutTran.setVisibility(View.VISIBLE);
		} else if (Comm.OutTranType == 2) {
			vOutBoxTran.setVisibility(View.VISIBLE);

		}
		if (Comm.PickBySKU == 1) {
			vSkuPick.setVisibility(View.VISIBLE);
		} else {
			vSkuPick.setVisibility(View.GONE);
		}
		// Applied last, so it overrides OutTranType; for example, OutTranType 0 with
		// isOutBoxTran() false leaves only vOutTran visible.
		if (!Comm.isOutBoxTran()) {
			vOutBoxTran.setVisibility(View.GONE);
		}

	}

	// 设置权限
	private void setModuleRight() {

		// Several entries share WMS_MaterialPick, so that one key governs task creation, transfer
		// store and every pick variant except SKU picking.
		MainActivity.setTextViewEnabled(vCreateTask, "WMS_MaterialPick");
		MainActivity.setTextViewEnabled(vTranStore, "WMS_MaterialPick");
		MainActivity.setTextViewEnabled(vPickStorer, "WMS_MaterialPick");
		MainActivity.setTextViewEnabled(vPickStorerByDummy, "WMS_MaterialPick");
		MainActivity.setTextViewEnabled(vSkuPick, "WMS_MaterialPick2");
		MainActivity.setTextViewEnabled(vBoxUp, "WMS_MaterialBoxUp");

		MainActivity.setTextViewEnabled(vPick, "WMS_MaterialPick");
		MainActivity.setTextViewEnabled(vPickByDummy, "WMS_MaterialPick");
		MainActivity.setTextViewEnabled(vBoxSelect, "WMS_MaterialPick");
		MainActivity.setTextViewEnabled(vPackPick, "WMS_MaterialPick");

		MainActivity.setTextViewEnabled(vLoadCarTran, "WMS_LoadCarTran");
		MainActivity.setTextViewEnabled(vOutTran, "WMS_MaterialOutTran");
		MainActivity.setTextViewEnabled(vOutTran2, "WMS_MaterialOutTran");
		MainActivity.setTextViewEnabled(vOutBoxTran, "WMS_MaterialOutConfirmBox");
		MainActivity.setTextViewEnabled(vSowMat, "WMS_MaterialSowScan");
		MainActivity.setTextViewEnabled(vSowScan, "WMS_MaterialSowScan2");
		MainActivity.setTextViewEnabled(tvWaveNumber, "");
		MainActivity.setTextViewEnabled(vWeight, "");

	}

	/**
	 * Each checkAndGet helper reads a boolean flag through UtilPre. If the flag is false, it
	 * starts the matching cache task and returns false at once, without waiting for the task.
	 */
	private boolean checkAndGetSysStateCache() {
		boolean isSysStateCache = UtilPre.getBoolean(this, UtilPre.Str.isSysStateCache);
		if (!isSysStateCache) {
			new TaskGetSysStateCache(this).execute();
		}
		return isSysStateCache;
	}

	private boolean checkAndGetStockNameCache() {
		boolean isStockNameCache = UtilPre.getBoolean(this, UtilPre.Str.isStockNameCache);
		if (!isStockNameCache) {
			new TaskGetStockNameCache(this).execute();
		}
		return isStockNameCache;
	}

	private boolean checkAndGetPersonnelCache() {
		boolean isPersonnelNameCache = UtilPre.getBoolean(this, UtilPre.Str.isPersonnelNameCache);
		if (!isPersonnelNameCache) {
			new TaskGetPersonnalNameCache(this).execute();
		}
		return isPersonnelNameCache;
	}

	@Override
	public void onClick(View v) {

		// Early returns keep the order fixed: a missing system-state cache stops the tap before
		// the stock and personnel checks, so one click starts at most one download.
		if (!checkAndGetSysStateCache())
			return;
		if (!checkAndGetStockNameCache())
			return;
		if (!checkAndGetPersonnelCache())
			return;
		switch (v.getId()) {

		case R.id.m3_main_Create_Tasks:
			gotoActivity(CreateTasksActivity.class);
			break;
		case R.id.m3_main_Create_TranStore:
			gotoActivity(ScanBoxCreateOutWaveActivity.class);
			break;
		case R.id.m3_main_Pick:
			gotoActivity(ScanPickActivity.class);
			break;
		case R.id.m3_main_Pick_ByDummy:
			gotoActivity(ScanPickByDummyActivity.class);
			break;

		case R.id.m3_main_PackPick:
			gotoActivity(ScanPick4PackActivity.class);
			break;

		case R.id.m3_main_BoxUp:
			gotoActivity(ScanBoxUpActivity.class);
			break;

		case R.id.m3_main_LoadCarTran:
			gotoActivity(ScanLoadCarTranActivity.class);
			break;
		case R.id.m3_main_OutTran:
			gotoActivity(ScanOutTranActivity.class);
			break;
		case R.id.m3_main_OutBoxTran:
			gotoActivity(ScanOutTran2Activity.class);
			break;

		case R.id.m3_main_SkuPick:
			gotoActivity(ScanPick4SKUActivity.class);
			break;

		case R.id.m3_main_SowScan:

			// The static setPutShelf flag is reset to false before each launch, because a static
			// value would otherwise carry over from an earlier launch.
			ScanSowPutShelfActivity.setPutShelf = false;
			gotoActivity(ScanSowPutShelfActivity.class);
			break;

		case R.id.m3_main_SowMat:
			// Here the parameter must equal "1" exactly, case-sensitive, unlike the check in
			// onCreate. The first option passes mode "0" to ScanSowMatActivity and the second
			// passes "1", while a parameter other than "1" goes straight to mode "0".
			if (Comm.getERPSysParam("WM0033").equals("1")) {
				ArrayList<String> list = new ArrayList<>();
				list.add("单个扫描");
				list.add("批量扫描");
				new HKSelectDialog(this, "选择扫描方式", list) {
					@Override
					public void onItemClick(int index, String item) {
						// The choice is matched by its label text, so changing a label without
						// changing these comparisons makes that option do nothing.
						if (list.get(index).equals("单个扫描")) {
							gotoActivity(ScanSowMatActivity.class, new String[] { "0" });
						} else if (list.get(index).equals("批量扫描")) {
							gotoActivity(ScanSowMatActivity.class, new String[] { "1" });
						}
					}
				}.show();
			} else {
				gotoActivity(ScanSowMatActivity.class, new String[] { "0" });
			}
			break;

		case R.id.m3_main_Weight:
			gotoActivity(WeightDoActivity.class);
			break;

		case R.id.m3_main_boxSelect:
			gotoActivity(ScanPick4PackResultActivity.class);
			break;

		case R.id.m3_main_PickStorer:
			gotoActivity(ScanPick2Activity.class);
			break;
		case R.id.m3_main_PickStorer_ByDummy:
			gotoActivity(ScanPick2ByDummyActivity.class);
			break;
		case R.id.m3_main_OutTran2:
			gotoActivity(ScanOutTranByWaveActivity.class);
			break;
		case R.id.m3_main_CarTran_Wave:
			gotoActivity(WaveNumberTransActivity.class);
			break;

		// An unknown id does nothing, but only after all three cache checks have passed.
		default:
			break;
		}
	}
}
