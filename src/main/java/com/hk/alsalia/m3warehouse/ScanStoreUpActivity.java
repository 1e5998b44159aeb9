/*
 * Runs a put-away scan session. On start it loads the items waiting to be put away for this user
 * and stock into listScan, which an adapter shows. The user then scans a storage location, and a
 * server label call checks it. Only after that check passes are item barcodes accepted. Each
 * accepted barcode adds to the matching item's Qty, capped by its pending QtyDiff, and moves that
 * item to the top of the list. Submit sends one JSON row per item with a positive Qty after the
 * user confirms, and a successful submit resets the session through iniScanData. The isScanMat
 * flag enforces this order.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanBase21Adapter;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class ScanStoreUpActivity extends BaseScanActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Set from the message of a successful location check in getStoreID, then sent as StorerID in
	 * every submitted row.
	 */
	private String storeID = "";// 存储上架储位 ID

	EditText vScanTitle;// 储位
	TextView vScanTitleQty;// 扫描数量
	ListView vListScan;// 扫描列表
	Button btCancel;// 取消
	Button btSubmit;// 提交
	Button btRestart;// 重来

	ScanBase21Adapter adapterScan;// 适配
	protected ArrayList<M3MatSize> listScan;
	TaskSubmitTableByLabel taskSubmit;
	/**
	 * False until the location check succeeds. It decides where onBarcodeRead routes scans and
	 * whether doSubmit proceeds, and iniScanData sets it back to false.
	 */
	boolean isScanMat = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_store_up);

		vScanTitle = (EditText) findViewById(R.id.m3_scan_store_down_title);
		vScanTitleQty = (TextView) findViewById(R.id.m3_scan_store_down_title_qty);
		vBarcode = (EditText) findViewById(R.id.m3_scan_store_down_barcode);
		vListScan = (ListView) findViewById(R.id.m3_scan_store_down_list);
		btCancel = (Button) findViewById(R.id.m3_scan_store_down_back);
		btSubmit = (Button) findViewById(R.id.m3_scan_store_down_submit);
		btRestart = (Button) findViewById(R.id.m3_scan_store_down_restart);

		arr4Focus = new EditText[] { vScanTitle, vBarcode };

		vListScan.setOnItemLongClickListener(this);
		btCancel.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		btRestart.setOnClickListener(this);

		vScanTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {// 文本改变 //有可能是手动录入
				// onBarcodeRead appends a newline to location scans, so an index above 0 means a
				// complete code sits before the newline. That code is cleaned, selected so the
				// next scan overwrites it, and checked. A bare leading newline just clears the
				// field, and text without a newline waits.
				int enterIndex = s.toString().indexOf('\n');
				if (enterIndex > 0) {// 扫描结束，校验储位
					String str = ScanStoreUpActivity.this.editableToBarcode(s);
					vScanTitle.setText(str);
					vScanTitle.setSelection(0, str.length());
					ScanStoreUpActivity.this.getStoreID();
				} else if (enterIndex == 0) {
					vScanTitle.setText("");
				}
			}
		});
		vScanTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					vScanTitle.setSelection(0, vScanTitle.length());
				}
			}
		});

		setTitle("储位调整:上架");

		iniScanData();
		readyScan();
	}

	/**
	 * Clears the old list and notifies before dropping the references, so an attached adapter
	 * shows empty until getDetailData installs a new one. If that query returns no data, listScan
	 * stays null, so addCode ignores scans and submit finds nothing.
	 */
	private void iniScanData() {

		if (listScan != null)
			listScan.clear();
		if (adapterScan != null)
			adapterScan.notifyDataSetChanged();
		listScan = null;
		adapterScan = null;

		vScanTitle.setText("");
		vScanTitle.setEnabled(true);
		vScanTitle.requestFocus();
		vScanTitleQty.setText("0");
		vBarcode.setText("");// 重来

		isScanMat = false;

		getDetailData();
	}

	private void getStoreID() {
		// On success the returned message is the location's ID. Disabling the field locks the
		// location for the rest of the session, and focus moves on to item barcodes.
		TaskExcuteByLabel task = new TaskExcuteByLabel(this, "WMS_StoreUp_CheckStoreCodeGetStoreID", new String[] {
				getCompanyID(), getPersonnelID(), getStockID(), getStr(vScanTitle) }) {
			@Override
			public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
				if (isOk) {
					storeID = msg;
					isScanMat = true;
					vScanTitle.setEnabled(false);
					vBarcode.requestFocus();
					BaseActivity.playBeep();
				} else {
					vScanTitle.requestFocus();
					ScanStoreUpActivity.this.showDialogWithErrorSound(msg);
				}
			}
		};
		task.execute();
	}

	private void getDetailData() {
		// The server's Qty column becomes QtyDiff, the amount still to put away. Qty, the amount
		// scanned in this session, is not set here.
		TaskGetTableByLabel task = new TaskGetTableByLabel(this, "WMS_StoreUp_GetDetail", new String[] { Comm.CompanyID, getPersonnelID(), getStockID(), getUserID() }, false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				listScan = new ArrayList<>();
				for (DataRow dr : table.getRows()) {
					M3MatSize mat = new M3MatSize();
					mat.CompanyID = dr.get("CompanyID");
					mat.OperType = dr.get("OperType");
					mat.Barcode = dr.get("BarCode");
					mat.MaterialID = dr.get("MaterialID");
					mat.MaterialCode = dr.get("MaterialCode");
					mat.MaterialShortName = dr.get("MaterialShortName");
					mat.SizeID = dr.get("SizeID");
					mat.SizeName = dr.get("SizeName");
					mat.QtyDiff = Util.toInt(dr.get("Qty"));
					listScan.add(mat);
				}
				adapterScan = new ScanBase21Adapter(ScanStoreUpActivity.this, listScan);
				vListScan.setAdapter(adapterScan);
				vScanTitle.setText("");
				vScanTitle.requestFocus();
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg) {
				vScanTitle.requestFocus();
				toast("没有要上架的货品!");
			}

		};
		task.execute();
	}

	@Override
	protected void onBarcodeRead(String data) {// 扫到条码
		if (isNull(data))
			return;

		// Before the location is confirmed, a scan goes to the location field with a newline so
		// its watcher runs the check. After that, scans go to the barcode field instead.
		if (!isScanMat) {
			vScanTitle.setText(data + "\n");
			vBarcode.setText("");
		} else {
			vBarcode.requestFocus();
			vBarcode.setText(data);
		}
	}

	@Override
	protected void addCode(String data, int qty) {// 提交扫到的条码数量
		if (qty == 0)// 数量为0
			return;
		if (isNull(data))
			return;
		if (isNull(listScan)) {// 上架列表为空
			return;
		}

		// Matching ignores case. One barcode can fit several items, for example different sizes,
		// so every match is collected.
		ArrayList<M3MatSize> listFilter = new ArrayList<>();// 符合条码的货品
		for (Object item : listScan) {
			M3MatSize obj = (M3MatSize) item;
			if (data.equalsIgnoreCase(obj.Barcode)) {// 条码相符的货品
				listFilter.add(obj);
			}
		}
		addCode(listFilter, qty);
	}

	void addCode(final ArrayList<M3MatSize> listMS, final int qty) {// 更新扫描数量,多个货品时弹出选择
		if (listMS == null || listMS.size() <= 0) {
			playError();
			toast("条码不存在");
			return;
		} else if (listMS.size() > 1) {
			ArrayList<String> list = new ArrayList<String>();
			for (M3MatSize obj : listMS) {
				list.add(obj.MaterialShortName + "[" + obj.SizeName + "]");
			}
			HKPopupMenu pop = new HKPopupMenu(this, list) {
				@Override
				public void onItemClick(int position) {
					ScanStoreUpActivity.this.addCode(listMS.get(position), qty);
					dismiss();
				}
			};
			pop.show();
			playError();
			return;
		}

		addCode(listMS.get(0), qty);
	}

	void addCode(M3MatSize objNow, final int qty) {// 更新扫描数量
		if (qty == 0)// 数量为0
			return;
		if (objNow == null) {// 没有找到条码对应货品
			toastLong("条码错误!");
			playError();
			return;
		}
		// With QtyDiff 10 and Qty 8, adding 3 fails because 10-8=2<3, while adding 2 gives 10. A
		// negative qty always passes this check and is caught below: Qty 2 with qty -3 would reach
		// -1, so it is rejected.
		if (objNow.QtyDiff - objNow.Qty < qty) {// 不能大于待上架数量!
			toastLong("数量不能大于:" + (objNow.QtyDiff));
			playError();
			return;
		}
		if (objNow.Qty + qty < 0) {
			toastLong(getStr(R.string.m3_msg_QtyDeficiency));
			playError();
			return;
		}

		playBeep();
		objNow.Qty += qty;
		objNow.time = new Date().getTime();
		// Moving the item to the front keeps the latest change on top, and setSelection(0) scrolls
		// it into view.
		listScan.remove(objNow);
		listScan.add(0, objNow);
		vListScan.setSelection(0);

		refreshTitleQty();
		adapterScan.notifyDataSetChanged();
	}

	/**
	 * Sums the scanned Qty of all items and shows the total. The back and restart paths use a
	 * return value above 0 to decide whether to ask before discarding.
	 */
	private int refreshTitleQty() {
		if (adapterScan != null)
			adapterScan.notifyDataSetChanged();
		int qty = 0;
		if (isNull(listScan)) {
			qty = 0;
		} else {
			for (Object item : listScan) {
				M3MatSize po = (M3MatSize) item;
				qty += po.Qty;
			}
		}
		vScanTitleQty.setText("" + qty);
		return qty;
	}

	private void doSubmit() {// 提交
		if (isNull(vScanTitle)) {
			showDialogWithStopSound("储位不能为空!");
			return;
		}
		// Without a confirmed location, storeID is not set, so the rows could not be submitted.
		if (!isScanMat) {
			showDialogWithStopSound("储位没有确认!");
			return;
		}

		// Each row holds 12 values in the positional order noted beside them, which the
		// WMS_UpdateStorerMove label receives. Keep that order. Items with a Qty of 0 or less are
		// left out.
		final JSONArray jsonArray4Submit = new JSONArray();
		int qtyALL = 0;
		if (listScan != null) {
			for (Object obj : listScan) {
				M3MatSize mat = (M3MatSize) obj;
				if (mat.Qty > 0) {
					JSONArray arr2 = new JSONArray();
					arr2.put(Comm.CompanyID);// @CompanyID
					arr2.put(getStockID());// @StockID
					arr2.put(getPersonnelID());// @PersonnelID
					arr2.put(getUserID());// @UserID
					arr2.put(mat.OperType);// @OperType
					arr2.put(storeID);// @StorerID
					arr2.put(mat.MaterialID);// @MaterialID
					arr2.put(mat.MaterialCode);// @MaterialCode
					arr2.put(mat.MaterialShortName);// @MaterialName
					arr2.put(mat.SizeID);// @SizeID
					arr2.put(mat.Qty);// @Qty
					arr2.put("");// @MOID
					qtyALL += mat.Qty;
					jsonArray4Submit.put(arr2);
				}
			}
		}
		if (qtyALL <= 0) {
			showDialogWithStopSound("上架数据量不能为0!");
			return;
		}

		HKDialog2 dialog = new HKDialog2(this, "上架合计数量:" + qtyALL) {
			@Override
			protected void onBtnOKClick() {
				// The field holds the running submit task and is cleared in onTaskOver whether the
				// submit succeeds or fails.
				if (taskSubmit == null)
					taskSubmit = new TaskSubmitTableByLabel(ScanStoreUpActivity.this, "WMS_UpdateStorerMove", jsonArray4Submit) {
						@Override
						public void onTaskOver(boolean isOk, String msg) {
							if (isOk) {
								toast("提交成功");
								ScanStoreUpActivity.this.iniScanData();
							} else {
								showDialogOK(msg);
							}
							taskSubmit = null;
						}
					};
				taskSubmit.execute();
			}
		};
		dialog.show();
	}

	private void backSure() {
		if (refreshTitleQty() > 0) {
			HKDialog2 dialog = new HKDialog2(this, "确定放弃当前扫描结果吗?") {
				@Override
				protected void onBtnOKClick() {
					ScanStoreUpActivity.this.finish();
				}
			};
			dialog.show();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_scan_store_down_back:// 取消
			backSure();
			break;
		case R.id.m3_scan_store_down_submit:// 完成
			doSubmit();
			break;
		case R.id.m3_scan_store_down_restart:// 取消只是从新开始;
			if (refreshTitleQty() > 0) {
				HKDialog2 dialog = new HKDialog2(this, "确定放弃本次扫描,重新开始吗?") {
					@Override
					protected void onBtnOKClick() {
						ScanStoreUpActivity.this.iniScanData();
					}
				};
				dialog.show();
			} else
				iniScanData();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes listScan directly, which matches because the adapter was built on
		// this same list.
		final M3MatSize mat = listScan.get(position);
		// The dialog starts from the current Qty, and the value it returns is added as a change
		// to the pressed item.
		HKDialogInputNumDiff dialog = new HKDialogInputNumDiff(this, mat.Qty) {
			@Override
			protected void onBtnOKClick(int val) {
				ScanStoreUpActivity.this.addCode(mat, val);
			}
		};
		dialog.show();
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键点击事件
			// With scanned quantity present, back opens the confirm dialog and consumes the key.
			// Otherwise it falls through to the default handling.
			if (refreshTitleQty() > 0) {
				backSure();
				return true;
			}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
