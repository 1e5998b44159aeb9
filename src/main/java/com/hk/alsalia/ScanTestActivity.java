/*
 * Test scanning screen that counts scanned barcodes. Scans reach onScanEnter from
 * BaseScan2Activity and go to addCode, which merges an entry by barcode ignoring case, moves it to
 * the top and updates the running total qtyAll. A long press edits an entry's quantity through a
 * difference dialog; a result of zero or less asks to confirm deleting it. The new-box button
 * resets the list after a confirmation, and export writes one "barcode,qty" line per entry to a
 * file. listScan, adapterScan and qtyAll are shared; the adapter holds the same list, so each
 * change must be followed by notifyDataSetChanged.
 */
package com.hk.alsalia;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.comm.UtilFile;

import java.util.ArrayList;

public class ScanTestActivity extends BaseScan2Activity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {
	TextView vBoxQty;
	EditText vBarcode;
	ListView vListScan;
	Button btFinish, btClear;

	ArrayList<Barcode> listScan;

	ScanTestAdapter adapterScan;

	static {
		// 测试用的用户ID
		Comm.UserID="test_user";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scantest);

		vBoxQty = (TextView) findViewById(R.id.ScanTest_title_qty);
		vBarcode = (EditText) findViewById(R.id.ScanTest_barcode);
		vListScan = (ListView) findViewById(R.id.ScanTest_list);
		btFinish = (Button) findViewById(R.id.ScanTest_finish);
		btClear = (Button) findViewById(R.id.ScanTest_newBox);

		// The button with the edit-box-code id acts as the export button.
		btExport = (Button) findViewById(R.id.ScanTest_editBoxCode);

		vListScan.setOnItemLongClickListener(this);
		btFinish.setOnClickListener(this);
		btClear.setOnClickListener(this);
		btExport.setOnClickListener(this);

		// The list and adapter must exist before scanning is enabled, since onScanEnter adds to
		// them.
		iniNewBox();
		readyScan(new EditText[] { vBarcode });
		readySound();

	}

	/**
	 * Running total: addCode adjusts it step by step, and refreshTitleQty recomputes it from the
	 * list.
	 */
	int qtyAll = 0;

	void iniNewBox() {
		vBarcode.setText("");
		vBarcode.requestFocus();
		// A new list and a new adapter replace the old ones instead of clearing them, so the
		// ListView shows the empty list right away.
		listScan = new ArrayList<Barcode>();
		adapterScan = new ScanTestAdapter(this, listScan);
		vListScan.setAdapter(adapterScan);
		refreshTitleQty();
	}

	private void addCode(String code, int qty) {
		// Blank codes are ignored. qty may be negative when it comes from the long-press
		// difference dialog.
		if (isNull(code))
			return;
		Barcode mat = null;
		// The match ignores case and keeps the first spelling: scanning "abc" and then "ABC" gives
		// one row "abc" with qty 2, moved to position 0.
		for (Barcode bc : listScan) {
			if (code.equalsIgnoreCase(bc.barcode)) {
				mat = bc;
				break;
			}
		}
		if (mat == null) {
			// A new entry starts at 0, so the addition below leaves it holding the scanned amount.
			mat = new Barcode(code, 0);
		} else
			listScan.remove(mat);

		mat.qty += qty;
		qtyAll += qty;
		listScan.add(0, mat);
		adapterScan.notifyDataSetChanged();
		vBoxQty.setText("" + qtyAll);
	}

	// 返回总数量
	private int refreshTitleQty() {
		// Recomputes the total from scratch, which is needed after a removal because addCode only
		// ever adds to the total.
		qtyAll = 0;
		if (!isNull(listScan)) {
			for (Barcode t : listScan)
				qtyAll += t.qty;
		}
		if (adapterScan != null)
			adapterScan.notifyDataSetChanged();
		vBoxQty.setText("" + qtyAll);
		return qtyAll;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		releaseSound();

		super.onDestroy();
	}

	/**
	 * Row holder. qty is an Integer, so += unboxes and reboxes the value.
	 */
	private class Barcode {
		public String barcode = "";
		public Integer qty = 0;

		public Barcode(String barcode, Integer qty) {
			this.barcode = barcode;
			this.qty = qty;
		}
	}

	/** 条码集合的适配器 */
	private class ScanTestAdapter extends BaseAdapter {
		Context context;
		ArrayList<Barcode> list;

		public ScanTestAdapter(Context context, ArrayList<Barcode> list) {
			this.context = context;
			// A null list is replaced by a new empty one that the activity does not hold.
			this.list = ((list == null) ? (new ArrayList<Barcode>()) : list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Barcode getItem(int position) {
			return list.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Barcode mat = getItem(position);

			// Inflates only when there is no view to recycle; a recycled row is refilled below.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_barcode, null);

			}

			TextView vCode = (TextView) convertView
					.findViewById(R.id.item_code_code);
			TextView vAmount = (TextView) convertView
					.findViewById(R.id.item_code_amount);

			vCode.setText(mat.barcode);
			vAmount.setText(mat.qty + "");

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	// button
	Button btExport;
	boolean isSaveAll = false;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The barcode is put in the input field and fully selected, and the dialog is given the
		// current qty. For example, with qty 3 a difference of -3 gives 0 and asks to confirm
		// deletion, while a difference of -1 goes to addCode, leaving 2, moving the row to the top
		// and lowering the total by 1.
		final Barcode mat = listScan.get(position);
		vBarcode.setText(mat.barcode);
		vBarcode.requestFocus();
		vBarcode.setSelection(0, mat.barcode.length());

		// 弹出数量输入框
		new HKDialogInputNumDiff(ScanTestActivity.this, mat.qty) {
			protected void onBtnOKClick(int diff) {
				if (mat.qty + diff <= 0) {// 数量为0,或者小于0,就删除记录

					playStop();

					String msg = ScanTestActivity.this.getString(R.string.base_ensureDel);
					HKDialog2 dialog = new HKDialog2(ScanTestActivity.this,
							msg) {
						protected void onBtnOKClick() {
							// 确认删除
							listScan.remove(position);
							refreshTitleQty();
						}
					};
					dialog.show();
					return;
				}

				// 修改数量
				addCode(mat.barcode, diff);
			}
		}.show();

		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ScanTest_newBox:
			String msg = getString(R.string.base_newScan);
			HKDialog2 dialog = new HKDialog2(ScanTestActivity.this, msg) {
				protected void onBtnOKClick() {
					iniNewBox();
				}
			};
			dialog.show();
			break;

		case R.id.ScanTest_finish:
			finish();
			break;
		case R.id.ScanTest_editBoxCode:
			exportCurrentTask();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While vLock is visible the back key is swallowed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (vLock != null) {
				if(vLock.getVisibility()==View.VISIBLE)
					return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onScanEnter(int whichEdit, String code, int type) {

		// Only scans into the barcode field count; each one adds 1 and beeps.
		if (whichEdit == R.id.ScanTest_barcode) {
			addCode(code, 1);
			playBeep();
			return;
		}
	}

	private void exportCurrentTask() {
		// Writes one "barcode,qty\r\n" line per entry in list order, with the most recently
		// changed entry first.
		StringBuffer sb = new StringBuffer();

		for (Barcode t : listScan) {
			sb.append(t.barcode).append(",").append(t.qty).append("\r\n");
		}

		// The file name is "WOSTest_" followed by the current time as yyMMddHHmmss; the success
		// message shows it under hk/ with a .txt ending.
		String saveName = "WOSTest" + "_" + Util.timeFormat("yyMMddHHmmss");

		boolean result = UtilFile.saveDataToFile(saveName, sb.toString());

		if (result) {
			showDialogOK(getStr(R.string.msg_export_sucess) + "\n hk/"
					+ saveName + ".txt");
		} else {
			showDialogOK(R.string.msg_export_failure);
		}
	}
}
