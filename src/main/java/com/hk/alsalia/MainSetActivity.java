/*
 * Settings screen that shows the app-wide options held in Comm's static fields and lets the user
 * change them. A click on a row goes through onClick to a handler that does one of three things:
 * it toggles a boolean, opens a popup menu built once and then reused, or opens a server-backed
 * list picker for the stock or the printer. Each handler then writes the new value into Comm, into
 * the matching UtilPre key and into the row's TextView, so the screen, the running app and the
 * saved preferences stay in step. Choosing a stock drops the cached printer picker, so the next
 * printer list is queried with the new StockID. The DAOs made in init serve only
 * clearDownloadData; the static clearSystemCache resets cache tables and their flags.
 */
package com.hk.alsalia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.HKPopupSelectByLabel3;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.db.BarcodeDao;
import com.hk.alsalia.db.CheckBillDetailDao;
import com.hk.alsalia.db.CheckBillMasterDao;
import com.hk.alsalia.db.IDNameCacheDao;
import com.hk.alsalia.db.MatInfoDao;
import com.hk.alsalia.db.MatSizeBarcodeDao;
import com.hk.alsalia.db.MaterialStorerDao;
import com.hk.alsalia.db.PackageDao;
import com.hk.alsalia.db.SizeInfoDao;
import com.hk.alsalia.db.SqlResultBufferDao;
import com.hk.alsalia.db.SysStateDao;
import com.hk.alsalia.m4out.WeightGetWeightFromBluetooth;

/**
 * 系统设置
 */
public class MainSetActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in init and used only by clearDownloadData to delete their tables.
	 */
	IDNameCacheDao cacheDao;
	BarcodeDao barcodeDao;
	MatInfoDao matInfoDao;
	MatSizeBarcodeDao matSizeDao;
	CheckBillMasterDao checkBillMasterDao;
	CheckBillDetailDao checkBillDetailDao;
	PackageDao packageDao;
	MaterialStorerDao materialStorerDao;
	SizeInfoDao sizeInfoDao;

	LinearLayout vStockSelect, vPrintSelect;
	HKPopupSelectByLabel3 selectStock, selectPrinter;

	LinearLayout vUseBluetoothSelect, vPickBySKUSelect, vPickTypeSelect, vOutTranBoxSelect;

	TextView vLoginMode, vStock, vPrinter, vClearDownloadData, vHide, vPickType, vOutTranBox, vUseBluetooth;
	TextView vPickBySKU, vAbout, vBluetooth, vClearCache;

	/**
	 * Array positions are the stored values: the index of arrUseType is Comm.PickBySKU (0 is not
	 * used, 1 is in use), and the index of arrOutTran is Comm.OutTranType (0 to 2).
	 * refreshSettingViews indexes these arrays directly with the Comm values, so those values must
	 * stay in these ranges.
	 */
	String[] arrUseType, arrOutTran;
	// 是否使用
	HKPopupMenu selectUseType, selectOutTranType;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);

		// The label arrays must be filled before refreshSettingViews runs, because it reads them.
		arrUseType = new String[] { getString(R.string.setting_noUse),
				getString(R.string.setting_inUse), };

		arrOutTran = new String[] { getString(R.string.setting_all),
				getString(R.string.setting_TransferByBill),
				getString(R.string.setting_TransferByBox) };


		vPickTypeSelect = (LinearLayout) findViewById(R.id.set_PickType_Select);
		vPickBySKUSelect = (LinearLayout) findViewById(R.id.set_PickBySKU_Select);
		vOutTranBoxSelect = (LinearLayout) findViewById(R.id.set_OutTranBox_Select);
		vUseBluetoothSelect = (LinearLayout) findViewById(R.id.set_UseBluetooth_Select);
		vStockSelect = (LinearLayout) findViewById(R.id.set_stock_select);
		vPrintSelect = (LinearLayout) findViewById(R.id.set_printer_select);
		vStock = (TextView) findViewById(R.id.set_stock);
		vPickType = (TextView) findViewById(R.id.set_PickType);
		vPickBySKU = (TextView) findViewById(R.id.set_PickBySKU);
		vOutTranBox = (TextView) findViewById(R.id.set_OutTranBox);
		vUseBluetooth = (TextView) findViewById(R.id.set_UseBluetooth);
		vClearDownloadData = (TextView) findViewById(R.id.set_ClearDownLoadCache);
		vClearCache = (TextView) findViewById(R.id.set_clearCache);
		vBluetooth = (TextView) findViewById(R.id.set_Bluetooth);
		vAbout = (TextView) findViewById(R.id.set_about);
		vPrinter = (TextView) findViewById(R.id.set_printer);

		vHide = (TextView) findViewById(R.id.set_hide);

		vStockSelect.setOnClickListener(this);
		vPrintSelect.setOnClickListener(this);
		vPickTypeSelect.setOnClickListener(this);
		vPickBySKUSelect.setOnClickListener(this);
		vOutTranBoxSelect.setOnClickListener(this);
		vUseBluetoothSelect.setOnClickListener(this);
		vClearDownloadData.setOnClickListener(this);
		vClearCache.setOnClickListener(this);
		vBluetooth.setOnClickListener(this);
		vAbout.setOnClickListener(this);
		vHide.setOnClickListener(this);
		setTitle(getString(R.string.main_systemSetting));
		// Fills every row from Comm except the printer, which is set below from the saved
		// preferences.
		refreshSettingViews();
		// The DAOs are created here, so clearDownloadData depends on onCreate having finished.
		init(this);

		// The saved PrintPointID decides whether a printer is shown; when it is empty the label
		// stays blank even if a PrintPointCode is stored.
		if (UtilPre.getString(this, UtilPre.Str.PrintPointID).equalsIgnoreCase("")) {
			vPrinter.setText("");
		} else {
			vPrinter.setText(UtilPre.getString(this, UtilPre.Str.PrintPointCode));

		}

	}

	private void refreshSettingViews() {
		
		vStock.setText(Comm.StockName);
		vOutTranBox.setText(arrOutTran[Comm.OutTranType]);
		vPickBySKU.setText(arrUseType[Comm.PickBySKU]);
		if (Comm.QuickPickType) {
			vPickType.setText(getString(R.string.setting_inUse));
		} else
			vPickType.setText(getString(R.string.setting_noUse));

		if (Comm.isUseBluetooth) {
			vUseBluetooth.setText(getString(R.string.setting_inUse));
		} else
			vUseBluetooth.setText(getString(R.string.setting_noUse));
	}

	public void init(Activity context) {
		matSizeDao = new MatSizeBarcodeDao(context);
		matInfoDao = new MatInfoDao(context);
		sizeInfoDao = new SizeInfoDao(context);
		barcodeDao = new BarcodeDao(context);
		checkBillMasterDao = new CheckBillMasterDao(context);
		checkBillDetailDao = new CheckBillDetailDao(context);
		materialStorerDao = new MaterialStorerDao(context);
		packageDao = new PackageDao(context);
		cacheDao = new IDNameCacheDao(context);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; an id with no case is ignored.
		switch (v.getId()) {
		case R.id.set_stock_select:
			showStockSelect();
			break;
		case R.id.set_printer_select:
			showPrinterSelect();
			break;
			
		case R.id.set_PickType_Select:
			changePickType();
			break;
		case R.id.set_PickBySKU_Select:
			changePickBySKU();
			break;
		case R.id.set_OutTranBox_Select:
			showOutTranTypeSelect();
			break;
		case R.id.set_UseBluetooth_Select:
			changeUseBlutooth();
			break;
		case R.id.set_ClearDownLoadCache:
			clearDownloadData();
			break;
		case R.id.set_clearCache:
			clearCache();
			break;
		case R.id.set_Bluetooth:
			gotoActivity(WeightGetWeightFromBluetooth.class);
			break;
		case R.id.set_about:
			gotoActivity(AboutActivity.class);
			break;
		}
	}

	/**
	 * The menu is built on first use and then reused. The position picked is saved as is: choosing
	 * the second entry stores 1 in Comm.PickBySKU and under the PickBySKU key, and shows
	 * arrUseType[1].
	 */
	private void changePickBySKU() {
		if (selectUseType == null) {
			selectUseType = new HKPopupMenu(this, arrUseType) {
				public void onItemClick(int pos) {
					Comm.PickBySKU = pos;
					UtilPre.save(MainSetActivity.this,UtilPre.Str.PickBySKU, pos);
					vPickBySKU.setText(arrUseType[pos]);

				}
			};
		}
		selectUseType.show();
	}

	private void changePickType() {

		// The flag is flipped first, so the label and the saved value both reflect the new state;
		// each click alternates between in use and not used.
		Comm.QuickPickType = !Comm.QuickPickType;

		if (Comm.QuickPickType) {
			vPickType.setText(getString(R.string.setting_inUse));
		} else
			vPickType.setText(getString(R.string.setting_noUse));

		UtilPre.save(this,UtilPre.Str.PickType, Comm.QuickPickType);

	}

	/**
	 * Works like the pick-by-SKU menu but with three entries; for example, position 2 saves 2 as
	 * OutTranType and shows the transfer-by-box label.
	 */
	private void showOutTranTypeSelect() {

		if (selectOutTranType == null) {

			selectOutTranType = new HKPopupMenu(this, arrOutTran) {
				@Override
				public void onItemClick(int position) {
					UtilPre.save(MainSetActivity.this, UtilPre.Str.OutTranType, position);
					
					Comm.OutTranType = position;
					vOutTranBox.setText(arrOutTran[position]);

				}
			};
		}
		selectOutTranType.show();
	}

	private void changeUseBlutooth() {
		// A toggle like changePickType: it flips Comm.isUseBluetooth, relabels the row and saves
		// the new value.
		Comm.isUseBluetooth = !Comm.isUseBluetooth;
		if (Comm.isUseBluetooth) {
			vUseBluetooth.setText(getString(R.string.setting_inUse));
		} else
			vUseBluetooth.setText(getString(R.string.setting_noUse));

		UtilPre.save(this, UtilPre.Str.UseBluetooth, Comm.isUseBluetooth);

	}

	private void showStockSelect() {

		if (selectStock == null) {
			// Server list picker: the query is WMS_GetStockList with no parameters, and rows are
			// labelled by their StockName column. It is built once and reused.
			selectStock = new HKPopupSelectByLabel3(this,
					"WMS_GetStockList",
					null,
					"StockName",
					true
			) {
				public void onSelect(DataRow row) {
					// A null row clears the stock, setting both the ID and the name to empty
					// strings.
					if (row == null) {
						Comm.StockID = "";
						Comm.StockName = "";
					} else {
						Comm.StockID = row.get("StockID");
						Comm.StockName = row.get("StockName");
					}
					vStock.setText(Comm.StockName);

					// Dropping the printer picker forces it to be rebuilt with the new StockID on
					// its next open; the printer already chosen stays in Comm and the preferences.
					selectPrinter = null;
					UtilPre.save(MainSetActivity.this,UtilPre.Str.StockID,Comm.StockID);
					UtilPre.save(MainSetActivity.this, UtilPre.Str.StockName,Comm.StockName);
		
				}
			};
		}
		selectStock.show();
	}
	
	

	private void showPrinterSelect() {

		// A printer can only be chosen for a stock; a null or empty StockID stops here with a
		// toast asking the user to pick a stock first.
		if (Comm.StockID == null)// 避免空指针
		{
			
			toast( "请先选择仓库");
			return;
		}

		if (Comm.StockID.equalsIgnoreCase("")) {
			
			toast(  "请先选择仓库");
			return;
		}
		if (selectPrinter == null) {
			// The parameter array holds the company and StockID of the moment this popup is first
			// built. Later opens reuse the same popup until the stock changes.
			selectPrinter = new HKPopupSelectByLabel3(this,
					"WMS_GetPrinterList",
					new String[] { getCompanyID(), Comm.StockID },
					"PrintPointCode",
					true
			) {
				
				public void onSelect(DataRow row) {

					// A null row clears the printer, setting both the ID and the code to empty
					// strings.
					if (row == null) {
						Comm.PrintPointID = "";
						Comm.PrintPointCode = "";
					} else {
						Comm.PrintPointID = row.get("PrintPointID");
						Comm.PrintPointCode = row
								.get("PrintPointCode");
					}
					vPrinter.setText(Comm.PrintPointCode);

					// Both keys are saved: onCreate decides from PrintPointID whether to show
					// PrintPointCode.
					UtilPre.save(MainSetActivity.this, UtilPre.Str.PrintPointID, Comm.PrintPointID);
					UtilPre.save(MainSetActivity.this,UtilPre.Str. PrintPointCode,Comm.PrintPointCode);
					
				}
			};
		}
		selectPrinter.show();
	}


	/**
	 * 清空初始化下载的数据包
	 */
	public boolean clearDownloadData() {
		// The deletes run in sequence. The first exception stops the rest, is printed and yields
		// false; tables deleted before it stay deleted. onClick ignores the result.
		try {
			matSizeDao.delete();

			matInfoDao.delete();
			sizeInfoDao.delete();
			barcodeDao.delete();

			checkBillMasterDao.delete();
			checkBillDetailDao.delete();

			materialStorerDao.delete();
			packageDao.delete();

			// Runs only after every table delete above has succeeded.
			cacheDao.clearSyncTimeALL();
			return true;

		} catch (Exception ex) {
			System.out.println("------clearDownloadData-----------"
					+ ex.toString());
			return false;
		}
	}

	/**
	 * 清空本地的缓存表
	 */
	private void clearCache() {
		// Clears the cache tables and then confirms to the user with the "clear finished" string.
		clearSystemCache(this);
		showDialogOK(getString(R.string.setting_clearfinsh));
	}

	/**
	 * 清空系统缓存
	 */
	public static void clearSystemCache(Context context) {
		// Static, so it can be called with any Context and no screen. Each cache table is cleared
		// together with its preference flag or counter, so the flag never claims a cache that is
		// gone; the personnel and stock name flags are only reset here.
		new SqlResultBufferDao(context).clearTable();

		UtilPre.save(context,UtilPre.Str.intMatSizeBarcodeCache, 0);
		new MatSizeBarcodeDao(context).clearTable();

		UtilPre.save(context,UtilPre.Str.isPersonnelNameCache, false);
		UtilPre.save(context,UtilPre.Str.isStockNameCache, false);

		UtilPre.save(context,UtilPre.Str.isSysStateCache, false);
		new SysStateDao(context).clearTable();

	}

}
