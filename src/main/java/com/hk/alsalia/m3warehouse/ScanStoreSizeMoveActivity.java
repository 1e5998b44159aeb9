/*
 * Moves stock between two storage locations size by size: the operator scans a source location,
 * then item barcodes, then a target location. Location codes are checked by server tasks that
 * return the location ID. Barcodes are resolved from a local barcode table, or else fetched from
 * the server and cached, and the source stock for that material and size then caps the quantity.
 * Scanned lines live in listMat, which the list adapter shares. A valid target scan with a
 * positive total starts submission, which sends one JSON row per line after a confirmation dialog.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.MatSizeBarcodeDao;
import com.hk.alsalia.m3adapter.ScanBase21Adapter;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.MaterialSize;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class ScanStoreSizeMoveActivity extends BaseScan2Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	ScanBase21Adapter adapterScan;
	TextView vInfoMat;
	TextView vInfoMatSize;
	TextView vInfoStoreOut;
	TextView vInfoStoreIn;
	EditText vStoreOut;
	CheckBox vLock;
	EditText vBarcode;
	EditText vStoreIn;
	Button btSubmit;
	Button btRestart;
	Button btCancel;
	ListView vList;
	TaskSubmitTableByLabel taskSubmit;

	/**
	 * Server-returned location IDs; an empty value means that location has not been accepted yet,
	 * and addCode and doSubmit check this.
	 */
	private String storeOutID = "";
	private String storeInID = "";

	/**
	 * Set to 1 once the source location is accepted and back to 0 on reset.
	 */
	int currentScanAt = 0;
	/**
	 * Scanned lines, each holding Qty picked and QtyDiff, the stock available at the source; it
	 * backs adapterScan, so every change needs notifyDataSetChanged.
	 */
	protected ArrayList<M3MatSize> listMat;

	private MatSizeBarcodeDao msm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_store_size_move);

		vStoreOut = (EditText) findViewById(R.id.m3_scan_store_size_move_store_out);
		vLock = (CheckBox) findViewById(R.id.m3_scan_store_size_move_lock);

		vBarcode = (EditText) findViewById(R.id.m3_scan_store_size_move_barcode);
		vStoreIn = (EditText) findViewById(R.id.m3_scan_store_size_move_store_in);

		vInfoStoreOut = (TextView) findViewById(R.id.m3_scan_store_size_move_info_store_out);
		vInfoStoreIn = (TextView) findViewById(R.id.m3_scan_store_size_move_info_store_in);

		vInfoMat = (TextView) findViewById(R.id.m3_scan_store_size_move_info);
		vInfoMatSize = (TextView) findViewById(R.id.m3_scan_store_size_move_info2);

		vList = (ListView) findViewById(R.id.m3_scan_store_size_move_list);

		btCancel = (Button) findViewById(R.id.m3_scan_store_size_move_back);
		btSubmit = (Button) findViewById(R.id.m3_scan_store_size_move_submit);
		btRestart = (Button) findViewById(R.id.m3_scan_store_size_move_restart);

		btCancel.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		btRestart.setOnClickListener(this);

		setTitle("储位调整:多尺码调整");

		iniScanData();
		// The three entry fields are handed over in source, barcode, target order; onScanEnter
		// receives the entered code keyed by these field ids.
		readyScan(new EditText[] { vStoreOut, vBarcode, vStoreIn });
	}

	/**
	 * Resets to a fresh scan with a new list and adapter; when the lock box is ticked the source
	 * location and its ID are kept, so more items can be moved from the same place.
	 */
	private void iniScanData() {
		storeInID = "";
		vStoreIn.setText("");
		vBarcode.setText("");
		vInfoStoreIn.setText("");
		vInfoMat.setText("");
		vInfoMatSize.setText("");

		if (vLock.isChecked()) {
			vBarcode.requestFocus();
		} else {
			storeOutID = "";
			vStoreOut.setText("");
			vInfoStoreOut.setText("");
			vStoreOut.requestFocus();
		}
		currentScanAt = 0;

		listMat = new ArrayList<M3MatSize>();
		adapterScan = new ScanBase21Adapter(this, listMat);
		vList.setAdapter(adapterScan);
		vList.setOnItemLongClickListener(this);

		msm = new MatSizeBarcodeDao(this);
	}

	/**
	 * On success msg carries the source location ID; existing lines are cleared because their
	 * QtyDiff was read for the previous source.
	 */
	private void getStoreOutID() {
		TaskExcuteByLabel task = new TaskExcuteByLabel(this, "WMS_StoreDown_CheckStoreCodeGetStoreID",
				new String[] { getCompanyID(), getPersonnelID(), getStockID(), getStr(vStoreOut) }) {
			@Override
			public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
				if (isOk) {
					storeOutID = msg;
					currentScanAt = 1;
					vBarcode.requestFocus();
					vInfoStoreOut.setText("转出储位:" + getStr(vStoreOut));
					vInfoMat.setText("");
					vInfoMatSize.setText("");

					listMat.clear();
					adapterScan.notifyDataSetChanged();

					BaseActivity.playBeep();
				} else {
					vStoreOut.requestFocus();

					toastLong(msg);
					BaseActivity.playError();
				}
			}
		};
		task.execute();
	}

	/**
	 * On success, submission starts at once if the lines total more than zero; on failure the ID
	 * is emptied so doSubmit rejects it.
	 */
	private void getStoreInID() {
		TaskExcuteByLabel task = new TaskExcuteByLabel(this, "WMS_StoreUp_CheckStoreCodeGetStoreID",
				new String[] { getCompanyID(), getPersonnelID(), getStockID(), getStr(vStoreIn) }) {
			@Override
			public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
				if (isOk) {
					storeInID = msg;
					vInfoStoreIn.setText("转入储位:" + getStr(vStoreIn));
					BaseActivity.playBeep();
					if (refreshTitleQty() > 0)
						doSubmit();
				} else {
					storeInID = "";
					vStoreIn.requestFocus();

					toastLong(msg);
					BaseActivity.playError();
				}
			}
		};
		task.execute();
	}

	/**
	 * qty may be negative when it comes from the long-click dialog; a barcode already in the list
	 * only changes that line, anything else is resolved and checked against stock.
	 */
	protected void addCode(String data, int qty) {
		if (isNull(vStoreOut) || isNull(storeOutID)) {
			playError();
			toast("需要先扫描储位!");
			return;
		}

		for (M3MatSize mat : listMat) {
			if (mat.Barcode.equalsIgnoreCase(data)) {
				// Example: Qty 3, QtyDiff 5, adding 3 gives 6 > 5, so it is refused and the
				// message shows 2 still allowed.
				if (mat.Qty + qty > mat.QtyDiff) {
					showDialogWithStopSound("添加数量不能超过:" + (mat.QtyDiff - mat.Qty));
					return;
				}

				mat.Qty += qty;
				listMat.remove(mat);

				// Fully picked lines sink to the end, partly picked ones rise to the top, so open
				// work stays visible after the scroll to position 0.
				if (mat.Qty == mat.QtyDiff) {
					listMat.add(listMat.size(), mat);
				} else
					listMat.add(0, mat);

				vList.smoothScrollToPosition(0);
				adapterScan.notifyDataSetChanged();
				playBeep();
				// A decrease that leaves 0 or less removes the line, e.g. Qty 2 plus -2.
				if (mat.Qty <= 0) {
					listMat.remove(mat);
					adapterScan.notifyDataSetChanged();
				}
				return;
			}
		}

		// Local barcode table first; only an unknown barcode costs a server round trip.
		ArrayList<MaterialSize> listMS = msm.getListByBarcode(data);
		if (listMS != null && listMS.size() > 0) {
			addCode(listMS, qty);
		} else
			addCodeVithNetCheck(data, qty);
	}

	/**
	 * Several matches open a popup to choose the material and card, and the error sound draws
	 * attention to the choice; each path goes through queryMatInv.
	 */
	void addCode(ArrayList<MaterialSize> listMS, final int qty) {
		if (listMS != null && listMS.size() > 0) {
			if (listMS.size() > 1) {// 条码多个
				ArrayList<String> list = new ArrayList<String>();
				for (MaterialSize obj : listMS) {
					list.add(obj.MaterialShortName + "[" + obj.CardName + "]");
				}

				HKPopupMenu pop = new HKPopupMenu(this, list) {
					@Override
					public void onItemClick(int position) {
						M3MatSize objNow = new M3MatSize(listMS.get(position));

						queryMatInv(objNow, qty);
					}
				};
				pop.show();
				playError();
			} else {// 条码唯一
				M3MatSize objNow = new M3MatSize(listMS.get(0));
				queryMatInv(objNow, qty);
			}
		} else {
			playError();
			toast("货品条码不存在");
		}
	}

	void addCodeVithNetCheck(String data, final int qty) {
		TaskGetTableByLabel taskGetMatSize = new TaskGetTableByLabel(this, "WMS_GetMatSizeByBarcode",
				new String[] { getCompanyID(), "", data }, false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				// One timestamp is stamped on every row inserted from this response.
				long time = new Date().getTime();
				String sql1 = "Insert Into "
						+ MatSizeBarcodeDao.getTableName()
						+ " (MaterialID,MaterialCode,MaterialName,CardID,CardName,SizeID,SizeName,Barcode,time) Values ({0},{1},{2},{3},{4},{5},{6},{7},"
						+ time + ")";

				String sql2;
				for (DataRow row : table.getRows()) {
					sql2 = Util.sqlCreate(
							sql1,
							new String[] { row.get("MaterialID"), row.get("MaterialCode"),
									row.get("MaterialShortName"), row.get("CardID"), row.get("CardName"),
									row.get("SizeID"), row.get("SizeName"), row.get("Barcode") });
					msm.execSQL(sql2);
				}

				// Rows are re-read from the local table so fetched barcodes follow the same path
				// as cached ones.
				ArrayList<MaterialSize> listMS = msm.getListByBarcode(data);
				ScanStoreSizeMoveActivity.this.addCode(listMS, qty);
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg) {
				BaseActivity.playError();
				toast("条码不存在");
			}
		};

		taskGetMatSize.execute();
	}

	/**
	 * Asks for the stock of this material and size at storeOutID; msg is parsed into QtyDiff, and
	 * the line is added at the top only if that stock covers qty.
	 */
	private void queryMatInv(final M3MatSize objNow, final int qty) {
		String info = String.format("货品:%s,%s,%s", objNow.MaterialCode, objNow.MaterialShortName,
				objNow.SizeName, objNow.Barcode);

		vInfoMat.setText(info);

		TaskExcuteByLabel task = new TaskExcuteByLabel(this, "WMS_GetStorerQty", new String[] {
				getCompanyID(), storeOutID, getStockID(), objNow.MaterialID, objNow.SizeID }) {
			@Override
			public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
				if (isOk) {
					BaseActivity.playBeep();

					objNow.QtyDiff = Util.toInt(msg);

					if (objNow.QtyDiff < qty) {
						ScanStoreSizeMoveActivity.this.showDialogWithErrorSound("库存数量不足!");
					} else {
						objNow.Qty = qty;
						listMat.add(0, objNow);
						adapterScan.notifyDataSetChanged();
					}
				} else {
					toastLong(msg);
					BaseActivity.playError();
				}
			}
		};
		task.execute();
	}

	/**
	 * Checks run in order: source, target, distinct locations, a non-empty list, then a positive
	 * total from refreshTitleQty.
	 */
	private void doSubmit() {
		if (isNull(storeOutID)) {
			showDialogWithStopSound("转出储位不能为空!");
			vStoreOut.requestFocus();
			return;
		}

		if (isNull(storeInID)) {
			showDialogWithStopSound("转入储位不能为空!");
			vStoreIn.requestFocus();
			return;
		}

		if (storeOutID.equalsIgnoreCase(storeInID)) {
			showDialogWithStopSound("转出储位与转入储位不能相同!");
			return;
		}

		if (isNull(listMat)) {
			showDialogWithStopSound("没有扫描到货品!");
			return;
		}

		if (refreshTitleQty() <= 0) {
			showDialogWithStopSound(" 没有调整数量!");
			return;
		}
		final JSONArray jsonArray4Submit = new JSONArray();
		int tmpQty = 0;

		JSONArray arr2;
		// Each row lists company, stock, personnel, user, a fixed code, source ID, material
		// fields, size, quantity and target ID, in the order WMS_UpdateStorerMove reads them.
		for (M3MatSize mat : listMat) {
			arr2 = new JSONArray();
			arr2.put(Comm.CompanyID);
			arr2.put(getStockID());
			arr2.put(getPersonnelID());

			arr2.put(getUserID());
			arr2.put("3");
			arr2.put(storeOutID);
			arr2.put(mat.MaterialID);
			arr2.put(mat.MaterialCode);
			arr2.put(mat.MaterialShortName);
			arr2.put(mat.SizeID);
			arr2.put(mat.Qty);

			arr2.put(storeInID);

			jsonArray4Submit.put(arr2);

			// Running total shown in the confirmation dialog, e.g. lines of 2 and 3 show 5.
			tmpQty += mat.Qty;
		}

		if (jsonArray4Submit.length() <= 0) {
			toast("没有扫描任何条码.");
			return;
		}

		HKDialog2 dialog = new HKDialog2(this, "合计调整数量:" + tmpQty) {
			@Override
			protected void onBtnOKClick() {
				// The task holds this call's array and is set back to null when it finishes, so a
				// later confirmation builds a new one with current data.
				if (taskSubmit == null) {
					taskSubmit = new TaskSubmitTableByLabel(ScanStoreSizeMoveActivity.this,
							"WMS_UpdateStorerMove", jsonArray4Submit) {
						@Override
						public void onTaskOver(boolean isOk, String msg) {
							if (isOk) {
								toast("提交成功");

								// After success the screen restarts, keeping the source location
								// when the lock box is ticked.
								iniScanData();
							} else {
								showDialogOK(msg);
							}
							taskSubmit = null;
						}
					};
				}

				taskSubmit.execute();
			}
		};
		dialog.show();
	}

	/**
	 * With all three fields empty nothing can be lost, so the screen closes without asking.
	 */
	private void backSure() {
		if (isNull(vStoreOut) && isNull(vStoreIn) && isNull(vBarcode)) {
			finish();
			return;
		}

		HKDialog2 dialog = new HKDialog2(this, "确定放弃当前扫描结果吗?") {
			@Override
			protected void onBtnOKClick() {
				ScanStoreSizeMoveActivity.this.finish();
			}
		};
		dialog.show();
	}

	/**
	 * Sums Qty over all lines, e.g. 2 and 3 give 5; getStoreInID and doSubmit use it to decide
	 * whether anything can be moved.
	 */
	private int refreshTitleQty() {
		int qtyAll = 0;
		for (M3MatSize mat : listMat) {
			qtyAll += mat.Qty;
		}
		return qtyAll;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_scan_store_size_move_back:
			backSure();
			break;
		case R.id.m3_scan_store_size_move_submit:
			doSubmit();
			break;
		case R.id.m3_scan_store_size_move_restart:
			// Confirmation is asked only when there are lines to lose.
			if (isNull(listMat)) {
				iniScanData();
			} else {
				HKDialog2 dialog = new HKDialog2(this, "确定放弃本次扫描,重新开始吗?") {
					@Override
					protected void onBtnOKClick() {
						iniScanData();
					}
				};
				dialog.show();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed and routed through the same confirmation as the back button.
		case KeyEvent.KEYCODE_BACK:
			backSure();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onScanEnter(int resID, String code) {
		switch (resID) {
		// A new source invalidates the barcode and target entries, so both are cleared along with
		// the target ID before the check runs.
		case R.id.m3_scan_store_size_move_store_out:
			vBarcode.setText("");
			vStoreIn.setText("");
			storeInID = "";
			getStoreOutID();
			vBarcode.requestFocus();
			break;
		case R.id.m3_scan_store_size_move_barcode:
			// Each barcode scan adds one unit.
			addCode(code, 1);
			break;
		case R.id.m3_scan_store_size_move_store_in:
			getStoreInID();
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog starts from the line's current Qty; its value goes through addCode as a
		// change, so it is capped by QtyDiff and removes the line when the result is zero or less.
		final M3MatSize mat = listMat.get(position);
		HKDialogInputNumDiff dialog = new HKDialogInputNumDiff(this, mat.Qty) {
			@Override
			protected void onBtnOKClick(int val) {
				ScanStoreSizeMoveActivity.this.addCode(mat.Barcode, val);
			}
		};
		dialog.show();

		// Returning false leaves the long click unconsumed.
		return false;
	}
}
