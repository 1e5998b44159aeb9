/*
 * Runs a replenishment take-down screen for the bill number passed in the intent. The operator
 * picks sub-areas and presses the calculate button to load task lines. Next they scan an
 * out-storage location and then scan barcodes to raise each line's picked count. Zone selection
 * fills SubAreaIDs, which getTaskDetail sends to the server, and scanOutStorer fills OutStorerID,
 * which doSubmit requires. taskTable and adapter are shared by the scan, display and submit paths
 * and stay null until a detail load succeeds. Submitting sends only the row at
 * CommonTableAdapter.currentPosition and then reloads the lines.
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
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.SDStockSelectDialog;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.TaskSubmitTablesByLabel;
import com.hk.alsalia.comm.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class EwsMakeDownActivity extends BaseScan2Activity implements View.OnClickListener {

	String OutStorerID = "";
	String OutStorerCode = "";

	/**
	 * Fixed bill type, sent as the last parameter of EWS_GetReplenishDetail.
	 */
	String BillTypeID = "Ews_Replenish";
	/**
	 * Holds a quoted, comma-separated list built in onSure, such as "'5','7'". It stays empty
	 * until a zone is confirmed and is passed to the server unchanged.
	 */
	String SubAreaIDs = "";
	String SubAreaNames = "";

	EditText vZone;
	EditText vOutStorer;
	EditText vBarCode;
	ListView vListView;

	Button vReckon;
	Button vDown;

	DataTable taskTable;
	CommonTableAdapter adapter;
	DataTable ZoneTable;

	String BillNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ews_makedown);

		// The bill number comes from the "param0" extra, so the launching intent must carry
		// extras.
		BillNo = getIntent().getExtras().getString("param0");

		vZone = (EditText) findViewById(R.id.ews_makedown_zone);
		vBarCode = (EditText) findViewById(R.id.ews_makedown_barcode);
		vOutStorer = (EditText) findViewById(R.id.ews_makedown_outStorer);
		vListView = (ListView) findViewById(R.id.ews_makedown_listview);
		vReckon = (Button) findViewById(R.id.ews_makedown_reckon);
		vDown = (Button) findViewById(R.id.ews_makedown_down);

		vZone.setOnClickListener(this);
		vReckon.setOnClickListener(this);
		vDown.setOnClickListener(this);

		// Registers the barcode and storer fields so that scans from them reach onScanEnter with
		// the field's id.
		readyScan(new EditText[] { vBarCode, vOutStorer });
	}

	/**
	 * Matches the first row whose BarCode equals the scan, ignoring case, and adds qty to its
	 * PickQty. If no row matches, a barcode error toast is shown.
	 */
	void scanBarCode(String barCode, int qty) {
		if (taskTable == null) {
			toast("明细不能为空！");
			return;
		}
		for (int i = 0; i < taskTable.getRowsCount(); i++) {
			DataRow row = taskTable.rows.get(i);
			if (row.get("BarCode").equalsIgnoreCase(barCode)) {

				// currentPosition is static, so this selection is shared by every
				// CommonTableAdapter. It is set before the quantity check, so a rejected over-pick
				// still selects the row that doSubmit will send.
				CommonTableAdapter.currentPosition = i;

				// 获取已拣数量
				int PickQty = Util.toInt(row.get("PickQty"));
				// 获取任务数量
				int TaskQty = Util.toInt(row.get("Qty"));
				// For example, PickQty 5, Qty 5 and qty 1 give 6 > 5, so the scan is refused and
				// the row is left unchanged.
				if (PickQty + qty > TaskQty) {
					showDialogWithStopSound("已拣数量不能超过任务数量！");
					return;
				}
				playBeep();
				// The count is stored back as text. For example, PickQty "3" with qty 1 becomes
				// "4". The count may not exceed Qty.
				row.set("PickQty", (PickQty + qty) + "");
				adapter.notifyDataSetInvalidated(); // 重现显示COMMONTABLEADAPTER数据
				return;
			}
		}
		toast(getString(R.string.base_barcodeError));
	}

	// 扫描下架储位
	void scanOutStorer(String storerCode) {
		// A storer can only be scanned after the lines have been loaded.
		if (taskTable == null) {
			toast("货品明细不能为空，请点击计算按钮！");
			return;
		}
		new TaskGetTableByLabel(this, "StorerQueryByCode", new String[] { Comm.CompanyID, getUserID(), getStockID(), storerCode }, false) {

			@Override
			protected void onTaskFailOrNoData(boolean isNoData,
					String taskInfo) {
				// Any failure clears the storer, so doSubmit's empty check blocks submission. A
				// dialog appears only in the no-data case, showing the server text if there is any
				// and a default message otherwise.
				OutStorerID = "";
				OutStorerCode = "";
				if (isNoData) {
					if (isNull(taskInfo))
						showDialogWithStopSound(getString(R.string.m6_emd_errorStorerCode));
					else
						showDialogWithStopSound(taskInfo);
				}
			}

			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				playBeep();
				vBarCode.requestFocus();
				// Only the first returned row is used.
				DataRow row = table.rows.get(0);
				// The storer is kept before the kind check. A kind other than "2" raises a
				// dialog and clears the storer again.
				OutStorerID = row.get("StorerID");
				OutStorerCode = row.get("StorerCode");
				String StorerKind = row.get("StorerKind");
				String extentcode = row.get("extentcode");
				// StorerKind == 2
				if (!"2".equals(StorerKind)) {
					OutStorerID = "";
					OutStorerCode = "";
					showDialogWithStopSound(getString(R.string.m6_emd_errorStorer));
				}
			}
		}.execute();
	}

	// 计算
	private void getTaskDetail() {
		// On success the table and adapter are replaced with new instances. currentPosition is not
		// reset here, so the previously selected index stays selected after a reload.
		new TaskGetTableByLabel2(this, "EWS_GetReplenishDetail", new String[] { getCompanyID(), getStockID(), SubAreaIDs, BillNo, BillTypeID }) {
			@Override
			protected void onTaskSuccessAndHaveData(DataTable table, boolean paramBoolean, String paramString, ArrayList<String> paramList) {
				taskTable = table;
				// Adds an empty DownStorer column to each loaded row.
				taskTable.addColumn("DownStorer");
				vOutStorer.requestFocus();
				playBeep();

				// Each item shows material, size, barcode and storer code, with the quantity as
				// picked/task, for example "3/10". The row at currentPosition is highlighted.
				adapter = new CommonTableAdapter(EwsMakeDownActivity.this, taskTable, R.layout.m3_i_scan21) {
					@Override
					public void convert(ViewHolder holder, DataRow row) {
						TextView vCode = (TextView) holder.getView(R.id.m3_i_scan21_code);
						TextView vQty = (TextView) holder.getView(R.id.m3_i_scan21_qty);
						vCode.setText(row.get("MaterialCode") + "\r\n" + row.get("SizeName") + "\r\n" + row.get("BarCode") + "\r\n" + row.get("StorerCode"));
						// 已拣数量待下架数
						vQty.setText(row.get("PickQty") + "/" + row.get("Qty"));

						if (holder.getPosition() == currentPosition)
							holder.getConvertView().setBackgroundResource(R.color.list_bg_focus);
						else
							holder.getConvertView().setBackgroundResource(R.color.transparent);
					}
				};
				vListView.setAdapter(adapter);
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String paramString, ArrayList<String> paramList) {
				// The list view, taskTable and adapter are cleared.
				vListView.setAdapter(null);
				taskTable = null;
				adapter = null;
				new HKDialog1(EwsMakeDownActivity.this, getString(R.string.m6_eca_nodate)).show();
			}
		}.execute();
	}

	@Override
	protected void onScanEnter(int viewId, String barcode, int isSoftInput) {
		// Scans from any field other than these two are ignored.
		switch (viewId) {
			case R.id.ews_makedown_barcode:
				scanBarCode(barcode, 1);
				break;
			case R.id.ews_makedown_outStorer:
				scanOutStorer(barcode);
				break;
		}
	}

	void showZoneSelectDo() {
		// Fetches the zone list and opens a multi-select dialog over the SubAreaName column.
		new TaskGetTableByLabel2(this, "CreateTask_GetZone", new String[] { getCompanyID(), getStockID() }) {

			@Override
			protected void onTaskSuccessAndHaveData(DataTable table, boolean paramBoolean, String paramString, ArrayList<String> paramList) {
				ZoneTable = table;
				new SDStockSelectDialog(EwsMakeDownActivity.this, ZoneTable, "SubAreaName", false) {

					@Override
					public void onClear() {

					}

					@Override
					public void onRefresh() {
					}

					@Override
					public void onSure(DataTable stauts) {
						// Resets both strings before rebuilding, so a second confirmation replaces
						// the earlier selection instead of appending to it.
						SubAreaIDs = "";
						SubAreaNames = "";
						vZone.setText(SubAreaNames);
						for (DataRow row : stauts.rows) {
							if (row.get("IsSelect").equalsIgnoreCase("1")) {
								// For example, selected rows A (ID 1) and B (ID 2) build
								// "'1','2'," and "A;B;".
								SubAreaIDs = SubAreaIDs + "'" + row.get("SubAreaID") + "',";
								SubAreaNames = SubAreaNames + row.get("SubAreaName") + ";";
							}
						}

						if (!isNull(SubAreaIDs)) {
							// Only the trailing comma is dropped, giving "'1','2'". The names keep
							// their trailing semicolon.
							SubAreaIDs = SubAreaIDs.substring(0, SubAreaIDs.length() - 1);
						}
						System.out.println("SubAreaID:" + SubAreaIDs);
						System.out.println("SubAreaName:" + SubAreaNames);
						vZone.setText(SubAreaNames);
					}
				}.show();
			}
		}.execute();
	}

	// 下架
	void doSubmit() {
		// Checks run in order: a storer must be set, details must be loaded, and a row must be
		// selected.
		if (OutStorerID.equalsIgnoreCase("")) {
			toast(getString(R.string.m6_emd_outStorerIsNull));
			return;
		}
		if (adapter == null)
			return;

		// A negative currentPosition means no row has been chosen by a barcode scan.
		if (CommonTableAdapter.currentPosition < 0) {
			// 未选择明细,没有选中列表
			toast(getString(R.string.m6_emd_qtyIsZero));
			return;
		}

		// material,size,qty
		JSONArray details = new JSONArray();
		// Sends only this one row with its current PickQty.
		DataRow row = taskTable.rows.get(CommonTableAdapter.currentPosition);

		JSONArray detail = new JSONArray();
		detail.put(row.get("MaterialID"));
		detail.put(row.get("SizeID"));
		detail.put(row.get("PickQty"));
		details.put(detail);

		// Header field order is company, stock, out-storer, personnel, user and bill number.
		JSONArray header = new JSONArray();
		JSONArray headerRow = new JSONArray();
		headerRow.put(Comm.CompanyID);
		headerRow.put(getStockID());
		headerRow.put(OutStorerID);
		headerRow.put(getPersonnelID());
		headerRow.put(getUserID());
		headerRow.put(BillNo);
		header.put(headerRow);
		new TaskSubmitTablesByLabel(this, "EWS_SubmitDowndata", details, header, null) {
			@Override
			public void onTaskOver(boolean isExecuteTaskSuccess, boolean isAsk, String message, ArrayList<String> barcodeList) {
				// On success the lines are reloaded so counts come from the server. OutStorerID is
				// kept for the next submit.
				if (isExecuteTaskSuccess) {
					playWin();
					toast(getString(R.string.m6_emd_outShelfSuccess));
					// 重新获取明细
					getTaskDetail();
				} else {
					showDialogWithStopSound(message);
				}
			}
		}.execute();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ews_makedown_reckon:
				getTaskDetail();
				break;
			case R.id.ews_makedown_zone:
				showZoneSelectDo();
				break;
			case R.id.ews_makedown_down:
				doSubmit();
				break;
		}
	}

}
