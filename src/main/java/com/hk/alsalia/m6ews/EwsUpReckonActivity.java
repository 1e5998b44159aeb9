/*
 * Prepares replenishment put-away detail for one bill. The user picks sub-areas, and the reckon
 * button loads the bill's detail rows for them into taskTable. Scanning a storer code fills
 * OutStorerID and OutStorerCode, but only for storer kind "2". Unify writes that storer into every
 * row. Next passes the table as JSON, with the bill number, to EwsDownCofirmAcitivity. Scanning,
 * unify and next all refuse to work until a detail table has loaded.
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
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.SDStockSelectDialog;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel2;

import java.util.ArrayList;

public class EwsUpReckonActivity extends BaseScan2Activity implements
		View.OnClickListener {
	String BillNo;
	String OutStorerID = "", OutStorerCode = "";
	EditText vZone, vOutStorer;
	ListView vListView;
	Button vReckon, vNext, vUnify;
	DataTable taskTable, ZoneTable;
	CommonTableAdapter adapter;
	String BillTypeID = "Ews_Replenish";

	/**
	 * Quoted, comma-separated ID list such as 'A1','B2', passed whole as one query parameter;
	 * empty means no zone chosen.
	 */
	String SubAreaIDs = "";
	String SubAreaNames = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_reckon);
		instance = this;

		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras holding the bill number under param0.
		BillNo = bundle.getString("param0");

		vZone = (EditText) findViewById(R.id.ews_makedown_zone);
		vOutStorer = (EditText) findViewById(R.id.ews_makedown_outStorer);
		vListView = (ListView) findViewById(R.id.ews_makedown_listview);
		vReckon = (Button) findViewById(R.id.ews_makedown_reckon);
		vNext = (Button) findViewById(R.id.ews_makedown_next);
		vUnify = (Button) findViewById(R.id.ews_makedown_unify);

		vZone.setOnClickListener(this);
		vReckon.setOnClickListener(this);
		vNext.setOnClickListener(this);
		vUnify.setOnClickListener(this);

		// Registers the storer field as scan input; scans arrive in onScanEnter keyed by the
		// field's id.
		readyScan(new EditText[] { vOutStorer });
	}

	static EwsUpReckonActivity instance;

	@Override
	protected void onDestroy() {
		// Cleared only if still this object, so an older instance being destroyed cannot wipe a
		// newer one's registration.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	void scanOutStorer(String code) {
		// A storer scan is refused until reckon has loaded the detail rows.
		if (taskTable == null) {
			toast("货品明细不能为空，请点击计算按钮！");
			return;
		}
		new TaskGetTableByLabel(this, "StorerQueryByCode", new String[] {
				Comm.CompanyID, getUserID(), getStockID(), code }, false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				BaseActivity.playBeep();
				DataRow row0 = table.rows.get(0);

				OutStorerID = row0.get("StorerID");
				OutStorerCode = row0.get("StorerCode");
				String storerKind = row0.get("StorerKind");
				row0.get("extentcode");
				// Any kind other than "2" is rejected and both storer fields are blanked, so unify
				// keeps refusing.
				if (!"2".equals(storerKind)) {
					OutStorerID = "";
					OutStorerCode = "";
					showDialogWithStopSound(getString(R.string.m6_emd_errorStorer));
				}
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData,
					String failMsg) {
				// Any failure blanks the storer; a dialog appears here only when no row came back,
				// showing the server message if there is one.
				OutStorerID = "";
				OutStorerCode = "";
				if (isNoData) {
					if (isNull(failMsg)) {
						showDialogWithStopSound(getString(R.string.m6_emd_errorStorerCode));
					} else {
						showDialogWithStopSound(failMsg);
					}
				}
			}
		}.execute();

	}

	private void getTaskDetail() {
		new TaskGetTableByLabel2(this, "EWS_GetReplenishUpDetail",
				new String[] { getCompanyID(), getStockID(), SubAreaIDs,
						BillNo, BillTypeID }) {
			@Override
			protected void onTaskSuccessAndHaveData(DataTable table,
					boolean haveFailMessage, String failMsg,
					ArrayList<String> msg) {
				taskTable = table;
				// The extra column is added to every loaded row before the adapter is built.
				taskTable.addColumn("DownStorer");
				vOutStorer.requestFocus();
				BaseActivity.playBeep();

				adapter = new CommonTableAdapter(EwsUpReckonActivity.this,
						taskTable, R.layout.m3_i_scan21) {

					@Override
					public void convert(ViewHolder helper, DataRow item) {
						TextView vMatCode = (TextView) helper
								.getView(R.id.m3_i_scan21_code);
						TextView vQty = (TextView) helper.getView(R.id.m3_i_scan21_qty);
						vMatCode.setText(item.get("MaterialCode") + "\r\n"
								+ item.get("SizeName") + "\r\n"
								+ item.get("BarCode") + "\r\n"
								+ item.get("ExpStorerCode"));
						vQty.setText(item.get("ConfirmQty") + "/"
								+ item.get("Qty"));

						// focus
						if (helper.getPosition() == currentPosition) {// 更换背景色
							helper.getConvertView().setBackgroundResource(
									R.color.list_bg_focus);
						} else {
							helper.getConvertView()
									.setBackgroundResource(
											R.color.transparent);
						}
					}
				};
				vListView.setAdapter(adapter);
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String failMsg,
					ArrayList<String> msg) {
				// Clearing the table on failure makes scan, unify and next refuse until a later
				// reckon succeeds.
				taskTable = null;
				vListView.setAdapter(null);
				new HKDialog1(EwsUpReckonActivity.this, failMsg).show();
			}
		}.execute();
	}

	@Override
	protected void onScanEnter(int rId, String code, int length) {
		switch (rId) {
		case R.id.ews_makedown_outStorer:// 调出储位
			scanOutStorer(code);
			break;
		}
	}

	void showZoneSelectDo() {
		new TaskGetTableByLabel2(this, "CreateTask_GetZone", new String[] {
				getCompanyID(), getStockID() }) {
			@Override
			protected void onTaskSuccessAndHaveData(DataTable table,
					boolean haveFailMessage, String failMsg,
					ArrayList<String> msg) {
				ZoneTable = table;

				new SDStockSelectDialog(EwsUpReckonActivity.this, ZoneTable,
						"SubAreaName", false) {
					@Override
					public void onSure(DataTable dt) {

						// Both lists are rebuilt from scratch on each confirm. Rows whose IsSelect
						// is "1" are appended: IDs A1 and B2 with names N1 and N2 give 'A1','B2',
						// after the trailing comma is cut, and N1;N2; with its semicolon kept.
						SubAreaIDs = "";
						SubAreaNames = "";

						vZone.setText(SubAreaNames);

						for (DataRow dr : dt.rows) {
							if (dr.get("IsSelect").equalsIgnoreCase("1")) {
								SubAreaIDs += "'" + dr.get("SubAreaID") + "',";
								SubAreaNames += dr.get("SubAreaName") + ";";
							}
						}
						if (!isNull(SubAreaIDs)) {
							SubAreaIDs = SubAreaIDs.substring(0, SubAreaIDs
									.length() - 1); // 去掉最后一个,
						}
						System.out.println("SubAreaID:" + SubAreaIDs);
						System.out.println("SubAreaName:" + SubAreaNames);
						vZone.setText(SubAreaNames);
					}

					@Override
					public void onClear() {
					}

					@Override
					public void onRefresh() {
					}
				}.show();
			}
		}.execute();
	}

	void unifyStorer() {
		// Needs both a non-empty scanned storer and at least one detail row.
		if (OutStorerID == null) {
			toast("储位不能为空！");
			return;
		} else if (OutStorerID.equalsIgnoreCase("")) {
			toast("储位不能为空！");
			return;
		}
		if (taskTable == null) {
			toast("明细不能为空！");
			return;
		}
		if (taskTable.getRowsCount() <= 0) {
			toast("明细不能为空！");
			return;
		}

		// Overwrites StorerID and StorerCode on every row, replacing whatever each row held
		// before.
		for (int i = 0; i < taskTable.getRowsCount(); i++) {
			DataRow row = taskTable.getRows().get(i);
			row.set("StorerID", OutStorerID);
			row.set("StorerCode", OutStorerCode);
		}

		adapter = new CommonTableAdapter(EwsUpReckonActivity.this, taskTable,
				R.layout.m3_i_scan21) {

			@Override
			public void convert(ViewHolder helper, DataRow item) {
				TextView vMatCode = (TextView) helper.getView(R.id.m3_i_scan21_code);
				TextView vQty = (TextView) helper.getView(R.id.m3_i_scan21_qty);
				// The fourth line now shows the unified StorerCode rather than ExpStorerCode, and
				// the quantity reads PickQty over Qty.
				vMatCode.setText(item.get("MaterialCode") + "\r\n"
						+ item.get("SizeName") + "\r\n" + item.get("BarCode")
						+ "\r\n" + item.get("StorerCode"));
				vQty.setText(item.get("PickQty") + "/" + item.get("Qty"));

				// focus
				if (helper.getPosition() == currentPosition) {// 更换背景色
					helper.getConvertView().setBackgroundResource(
							R.color.list_bg_focus);
				} else {
					helper.getConvertView().setBackgroundResource(
							R.color.transparent);
				}
			}
		};
		vListView.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ews_makedown_zone:
			showZoneSelectDo();
			break;
		case R.id.ews_makedown_reckon:
			getTaskDetail();
			break;
		case R.id.ews_makedown_next:

			if (taskTable == null) {
				toast("明细不能为空！");
				return;
			}

			if (taskTable.getRowsCount() <= 0) {
				toast("明细不能为空！");
				return;
			}

			// The table goes as JSON text (the + "" forces a String) in position 0, with the bill
			// number after it.
			gotoActivity(EwsDownCofirmAcitivity.class, new String[] {
					taskTable.toJson() + "", BillNo });

			break;
		case R.id.ews_makedown_unify:
			unifyStorer();
			break;
		}
	}
}
