/*
 * Confirms a down (off-shelf) pick for one bill by scanning. It receives the planned rows as JSON
 * and the bill number through the bundle. The user scans a storer code and then barcodes within
 * that storer; each barcode raises the matching row's PickQty up to its Qty. OK sends every row's
 * picked quantity to "EWS_SubmitDowndata". On success it closes this screen and any open
 * EwsDownReckonActivity.
 */
package com.hk.alsalia.m6ews;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskSubmitTablesByLabel;
import com.hk.alsalia.comm.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class EwsDownCofirmAcitivity extends BaseScan2Activity implements View.OnClickListener {

	// 扫描模式
	Button vOk, vBack;
	ListView listview;
	EditText vStorer, vBarCode;

	/**
	 * Rows built from the bundle JSON. PickQty is updated in place by scans and then read by
	 * doSubmit.
	 */
	DataTable table;
	CommonTableAdapter adapter;
	String BillNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_confirm);
		listview = (ListView) findViewById(R.id.listview);
		vStorer = (EditText) findViewById(R.id.Storer);
		vBarCode = (EditText) findViewById(R.id.barcode);
		vBack = (Button) findViewById(R.id.back);
		vOk = (Button) findViewById(R.id.ok);

		vBack.setOnClickListener(this);
		vOk.setOnClickListener(this);

		// Both fields are registered for scanning, and scans arrive in onScanEnter keyed by the
		// field id.
		readyScan(new EditText[] { vStorer, vBarCode });
		// Bundle parameter 0 holds the detail rows as a JSON array, and parameter 1 holds the bill
		// number.
		String str = getBundleParam(0);
		BillNo = getBundleParam(1);
		// If parsing fails the exception is dropped and table stays null, which addStorerCode,
		// addBarCode and doSubmit check for.
		try {
			JSONArray json = new JSONArray(str);

			table = new DataTable(json);
			// With no rows the dialog's OK button closes the screen.
			if (table.getRowsCount() <= 0) {
				new HKDialog2(this, "明细为空，请重新计算") {
					@Override
					protected void onBtnOKClick() {
						EwsDownCofirmAcitivity.this.finish();
					}

					@Override
					public void onBtnCancelClick() {
					}
				}.show();
			}
			changeList();
		} catch (Exception ex) {

		}

	}

	void changeList() {
		adapter = new CommonTableAdapter(this, table, R.layout.m3_i_scan21) {
			@Override
			public void convert(ViewHolder helper, DataRow item) {
				TextView v1 = (TextView) helper.getView(R.id.m3_i_scan21_code);
				TextView v2 = (TextView) helper.getView(R.id.m3_i_scan21_qty);
				v1.setText(item.get("MaterialCode") + "\r\n" + item.get("SizeName") + "\r\n" + item.get("BarCode") + "\r\n"
						+ item.get("StorerCode"));
				// Shows picked and required quantities, for example "3/5".
				v2.setText(item.get("PickQty") + "/" + item.get("Qty"));
				if (helper.getPosition() == currentPosition) {
					helper.getConvertView().setBackgroundResource(R.color.list_bg_focus);
				} else {
					helper.getConvertView().setBackgroundResource(R.color.transparent);
				}
			}
		};
		listview.setAdapter(adapter);
	}

	/**
	 * Accepts a storer code only if some row has it. It then keeps the code and moves focus to the
	 * barcode field. Otherwise it clears both fields and refocuses the storer field.
	 */
	void addStorerCode(String id) {
		if (null == this.table) {
			toast("明细不能为空！");
			return;
		}
		if (this.table.getRowsCount() <= 0) {
			toast("明细不能为空！");
			return;
		}
		boolean found = false;
		for (int i = 0; i < this.table.getRowsCount(); i++) {
			if (this.table.getRows().get(i).get("StorerCode").equalsIgnoreCase(id)) {
				found = true;
				break;
			}
		}

		if (!found) {
			toast("未找到相应的储位！");
			playError();
			vStorer.setText("");
			vBarCode.setText("");
			vStorer.requestFocus();
			return;
		}

		playBeep();
		vStorer.setText(id);
		vBarCode.setText("");
		vBarCode.requestFocus();
	}

	/**
	 * Matches a row by barcode and by the storer code currently in vStorer, so the storer must be
	 * scanned first. Only the first matching row is changed.
	 */
	void addBarCode(String id, int qty) {
		if (null == this.table) {
			toast("明细不能为空！");
			return;
		}
		for (int i = 0; i < this.table.getRowsCount(); i++) {
			DataRow row = this.table.rows.get(i);
			if (row.get("BarCode").equalsIgnoreCase(id) && row.get("StorerCode").equalsIgnoreCase(getStr(vStorer))) {
				adapter.currentPosition = i;
				int pickQty = Util.toInt(row.get("PickQty"));
				int Qty = Util.toInt(row.get("Qty"));
				// For example, with PickQty 3, Qty 4 and qty 2, the total of 5 is over 4, so the
				// scan is rejected and nothing changes.
				if (pickQty + qty > Qty) {
					toast("拣货数量超出需求数量！");
					playError();
					adapter.notifyDataSetInvalidated();
					return;
				}
				playBeep();
				row.set("PickQty", (pickQty + qty) + "");
				adapter.notifyDataSetInvalidated();
				return;
			}
		}
		toast(getString(R.string.base_barcodeError));
		return;
	}

	void doSubmit() {
		if (null == this.table) {
			return;
		}
		if (this.table.getRowsCount() <= 0) {
			return;
		}

		JSONArray data = new JSONArray();
		for (int i = 0; i < this.table.getRowsCount(); i++) {
			DataRow row = this.table.rows.get(i);
			// Each detail entry is [MaterialID, SizeID, PickQty, StorerID], sent for every row
			// including unpicked ones.
			JSONArray temp = new JSONArray();
			temp.put(row.get("MaterialID"));
			temp.put(row.get("SizeID"));
			temp.put(row.get("PickQty"));
			temp.put(row.get("StorerID"));
			data.put(temp);
		}

		JSONArray strings = new JSONArray();
		// One header entry: company, stock, personnel, user and bill number.
		JSONArray temp = new JSONArray();
		temp.put(Comm.CompanyID);
		temp.put(getStockID());
		temp.put(getPersonnelID());
		temp.put(getUserID());
		temp.put(BillNo);
		strings.put(temp);

		new TaskSubmitTablesByLabel(this, "EWS_SubmitDowndata", data, strings, null) {
			@Override
			public void onTaskOver(boolean isSuccess, boolean isAsk, String errorInfo, ArrayList<String> strSend) {
				if (isSuccess) {
					EwsDownCofirmAcitivity.this.toast(EwsDownCofirmAcitivity.this.getString(R.string.m6_emd_outShelfSuccess));
					// Clearing table and the list stops further scans or resubmits while the
					// dialog is open.
					table = null;
					vStorer.setText("");
					vBarCode.setText("");
					adapter = null;
					listview.setAdapter(adapter);
					new HKDialog2(EwsDownCofirmAcitivity.this, "下架成功") {
						@Override
						protected void onBtnOKClick() {
							// Also closes the reckon screen that opened this one, when it is still
							// alive.
							EwsDownCofirmAcitivity.this.finish();
							if (EwsDownReckonActivity.instance != null)
								EwsDownReckonActivity.instance.finish();
						}
					}.show();
				} else {
					EwsDownCofirmAcitivity.this.showDialogWithStopSound(errorInfo);
				}
			}
		}.execute();
	}

	@Override
	protected void onScanEnter(int id, String str, int strLength) {
		switch (id) {
		case R.id.Storer:
			addStorerCode(str);
			break;
		case R.id.barcode:
			// The third scan argument is passed on as the quantity to add.
			addBarCode(str, strLength);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			doSubmit();
			break;
		}

	}

}
