/*
 * Runs a put-away screen for the bill number passed in the intent, loading task lines as soon as
 * the screen opens. The operator scans a storage location, which must be of kind "2" and pass a
 * server sub-area check. They then scan barcodes to raise each line's UpQty. StorerID is committed
 * only after both checks pass and is required by doSubmit. Submit sends every row with a positive
 * UpQty under one header and then reloads the lines.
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
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTablesByLabel;
import com.hk.alsalia.comm.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class EwsMakeUpActivity extends BaseScan2Activity implements View.OnClickListener {

	DataTable taskTable;
	CommonTableAdapter adapter;

	String BillNo = "";

	String StorerID = "";
	String StorerCode = "";
	EditText vStorer;
	EditText vBarCode;
	Button vCancel;
	Button vUp;
	ListView vListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ews_makeup);
		// The bill number comes from the "param0" extra, so the launching intent must carry
		// extras.
		BillNo = getIntent().getExtras().getString("param0");

		vListView = (ListView) findViewById(R.id.ews_makeup_listview);
		vCancel = (Button) findViewById(R.id.ews_makeup_cancel);
		vUp = (Button) findViewById(R.id.ews_makeup_up);
		vStorer = (EditText) findViewById(R.id.ews_makeup_Storer);
		vBarCode = (EditText) findViewById(R.id.ews_makeup_barcode);

		vCancel.setOnClickListener(this);
		vUp.setOnClickListener(this);

		readyScan(new EditText[] { vStorer, vBarCode });
		// Lines are requested right away rather than from a button.
		getTaskDetail();
	}

	void getTaskDetail() {
		// Only the success callback is overridden here, so taskTable and adapter change only when
		// a load returns data.
		new TaskGetTableByLabel(this, "EWS_GetUpData", new String[] { Comm.CompanyID, BillNo }) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				taskTable = table;

				adapter = new CommonTableAdapter(EwsMakeUpActivity.this, taskTable, R.layout.m3_i_scan21) {
					@Override
					public void convert(ViewHolder holder, DataRow row) {
						TextView vCode = (TextView) holder.getView(R.id.m3_i_scan21_code);
						TextView vQty = (TextView) holder.getView(R.id.m3_i_scan21_qty);
						// Each item shows material, size and barcode, with the quantity as
						// put-away/task, for example "2/6".
						vCode.setText(row.get("MaterialCode") + "\r\n" + row.get("SizeName") + "\r\n" + row.get("BarCode") + "\r\n");
						// 已上架数量/待上架数
						vQty.setText(row.get("UpQty") + "/" + row.get("Qty"));

						if (holder.getPosition() == currentPosition)
							holder.getConvertView().setBackgroundResource(R.color.list_bg_focus);
						else
							holder.getConvertView().setBackgroundResource(R.color.transparent);
					}
				};
				vListView.setAdapter(adapter);
			}
		}.execute();
	}

	/**
	 * Matches the first row whose BarCode equals the scan, ignoring case. Unlike the take-down
	 * screen, it does not change the selected row.
	 */
	void addcode(String barCode, int qty) {
		if (taskTable == null) {
			toast("明细不能为空！");
			return;
		}
		for (int i = 0; i < taskTable.getRowsCount(); i++) {
			DataRow row = taskTable.rows.get(i);
			if (row.get("BarCode").equalsIgnoreCase(barCode)) {
				// 获取已上架数量
				int UpQty = Util.toInt(row.get("UpQty"));
				// 获取任务数量
				int TaskQty = Util.toInt(row.get("Qty"));
				// For example, UpQty 4, Qty 4 and qty 1 give 5 > 4, so the scan is refused and the
				// row is left unchanged.
				if (UpQty + qty > TaskQty) {
					showDialogWithStopSound("已上架数量不能超过任务数量！");
					return;
				}
				playBeep();
				// For example, UpQty "2" with qty 1 becomes "3". The count may not exceed Qty.
				row.set("UpQty", (UpQty + qty) + "");
				adapter.notifyDataSetInvalidated(); // 重现显示COMMONTABLEADAPTER数据
				return;
			}
		}

		toast(getString(R.string.base_barcodeError));
	}

	void addStorer(String storerCode) {
		// There is no taskTable check here, so a location can be accepted before the lines have
		// loaded.
		new TaskGetTableByLabel(this, "StorerQueryByCode", new String[] { Comm.CompanyID, getUserID(), getStockID(), storerCode }, false) {

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String taskInfo) {
				// A failed lookup clears the storer, so doSubmit blocks until a valid location is
				// scanned.
				StorerID = "";
				StorerCode = "";
				if (isNoData) {
					if (isNull(taskInfo))
						showDialogWithStopSound(getString(R.string.m6_emd_errorStorerCode));
					else
						showDialogWithStopSound(taskInfo);
				}
			}

			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				DataRow row = table.rows.get(0);
				// Copied into finals for the inner callback. StorerID keeps its previous value
				// until the sub-area check answers.
				final String tStorerID = row.get("StorerID");
				final String tStorerCode = row.get("StorerCode");
				String SubAreaID = row.get("SubAreaID");
				String StorerKind = row.get("StorerKind");
				String extentcode = row.get("extentcode");
				// StorerKind == 2
				if ("2".equals(StorerKind)) {
					// 判断是否可以上架
					new TaskExcuteByLabel2(EwsMakeUpActivity.this, "EWS_ChecktorerSubArea", new String[] {Comm.CompanyID, SubAreaID}) {
						@Override
						public void onTaskSuccess(boolean isAsk, String message, ArrayList<String> barcodeList) {
							playBeep();
							StorerID = tStorerID ;
							StorerCode = tStorerCode;
							vBarCode.requestFocus();
						}

						@Override
						public void onTaskFailed(String errorInfo) {
							toast(errorInfo);
							StorerID = "";
							StorerCode = "";
						}
					}.execute();

				} else {
					// A wrong kind shows a dialog but does not clear StorerID, so a previously
					// accepted location stays set.
					showDialogWithStopSound(getString(R.string.m6_emd_errorStorer));
				}
			}
		}.execute();
	}

	// 上架
	void doSubmit() {
		// doSubmit requires an adapter, a non-empty StorerID and at least one loaded row before
		// anything is sent.
		if (adapter == null)
			return;
		if (StorerID == null) {
			toast("储位不能为空！");
			return;
		}
		if (StorerID.equalsIgnoreCase("")) {
			toast("储位不能为空！");
			return;
		}
		if (taskTable == null)
			return;
		if (taskTable.getRowsCount() <= 0) {
			toast("上架数据不能为空！");
			return;
		}
		JSONArray details = new JSONArray();
		for (int i = 0; i < taskTable.getRowsCount(); i++) {
			DataRow row = taskTable.rows.get(i);
			// Rows with a zero UpQty are skipped. If no row has a count, an empty detail array is
			// still submitted.
			if (row.getInt("UpQty") > 0) {
				JSONArray detail = new JSONArray();
				detail.put(row.get("MaterialID"));
				detail.put(row.get("SizeID"));
				detail.put(row.get("UpQty"));
				details.put(detail);
			}
		}

		JSONArray header = new JSONArray();
		JSONArray headerRow = new JSONArray();
		// Header field order is company, stock, storer, personnel, user and bill number, matching
		// the take-down submit.
		headerRow.put(Comm.CompanyID);
		headerRow.put(getStockID());
		headerRow.put(StorerID);
		headerRow.put(getPersonnelID());
		headerRow.put(getUserID());
		headerRow.put(BillNo);
		header.put(headerRow);
		new TaskSubmitTablesByLabel(this, "EWS_SubmitUpdata", details, header, null) {

			@Override
			public void onTaskOver(boolean isExecuteTaskSuccess, boolean isAsk, String message, ArrayList<String> barcodeList) {
				// On success the lines are reloaded from the server. StorerID is kept for further
				// put-aways.
				if (isExecuteTaskSuccess) {
					playWin();
					toast("success");
					getTaskDetail();

				} else {
					showDialogWithStopSound(message);
				}
			}
		}.execute();
	}

	@Override
	protected void onScanEnter(int viewId, String barcode, int scanType) {
		switch (viewId) {
		case R.id.ews_makeup_barcode:
			addcode(barcode, 1);
			break;
		case R.id.ews_makeup_Storer:
			addStorer(barcode);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.ews_makeup_cancel:
			// Cancel closes the screen without submitting.
			this.finish();
			break;
		case R.id.ews_makeup_up:
			doSubmit();
			break;
		}

	}

}
