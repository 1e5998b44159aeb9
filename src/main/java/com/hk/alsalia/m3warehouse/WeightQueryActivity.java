/*
 * Lets the user pick a wave bill number and a consignee, then loads that pair's weighing records,
 * header and totals from labelled server queries and deletes a record after a confirmed long
 * press. Public static fields hold the current selection, and onResume copies WeightDoActivity's
 * static values back in to restore it. Picking a consignee runs getConsigneeList,
 * showConsigneeList, setConsignee, then getWeightList. Editing the wave bill number clears the
 * consignee and the list, so a consignee must be chosen again.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKPopupSelectFromTable3;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetDataSetByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.WeightAdapter;

import java.util.ArrayList;

public class WeightQueryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
	TextView vWaveBillNo;
	TextView vConsignee;

	Button btDoWeight;
	Button btRefresh;

	ListView vList;
	TextView vFootCount;
	TextView vFootBoxSum;
	TextView vFootWeightSum;

	public static String _WaveBillNo;
	public static String ConsigneeID;
	public static String ConsigneeType;
	public static String ConsigneeName;
	public static String BillNo;
	public static String SourceBoxCount;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_weight_query);

		vWaveBillNo = (EditText) findViewById(R.id.m3_weight_query_WaveBillNo);
		vConsignee = (TextView) findViewById(R.id.m3_weight_query_Consignee);

		btDoWeight = (Button) findViewById(R.id.m3_weight_query_DoWeight);
		btRefresh = (Button) findViewById(R.id.m3_weight_query_Refresh);

		vList = (ListView) findViewById(R.id.m3_weight_query_list);
		vFootCount = (TextView) findViewById(R.id.m3_weight_query_listfoot_Count);
		vFootBoxSum = (TextView) findViewById(R.id.m3_weight_query_listfoot_BoxSum);
		vFootWeightSum = (TextView) findViewById(R.id.m3_weight_query_listfoot_WeightSum);

		vConsignee.setOnClickListener(this);

		btDoWeight.setOnClickListener(this);
		btRefresh.setOnClickListener(this);

		vList.setOnItemLongClickListener(this);

		// Cleared on each creation; onClick sets it from the input just before opening
		// WeightDoActivity.
		_WaveBillNo = "";

		vWaveBillNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit makes the selected consignee stale, so the ID, the label and the list
				// are dropped; getWeightList then refuses to run until a new consignee is chosen.
				vConsignee.setText("");
				ConsigneeID = "";
				adapter = null;
				vList.setAdapter(null);
			}

		});
		setTitle("称重查询");
	}

	@Override
	protected void onResume() {
		// Order matters here: setText on the wave bill fires afterTextChanged, which blanks
		// ConsigneeID and the label, so they must be assigned after it or they would be lost.
		if (!isNull(WeightDoActivity.WaveBillNo) && !isNull(WeightDoActivity.ConsigneeID)) {
			vWaveBillNo.setText(WeightDoActivity.WaveBillNo);
			ConsigneeID = WeightDoActivity.ConsigneeID;
			ConsigneeType = WeightDoActivity.ConsigneeType;
			ConsigneeName = WeightDoActivity.ConsigneeName;
			BillNo = WeightDoActivity.BillNo;
			SourceBoxCount = WeightDoActivity.SourceBoxCount;
			vConsignee.setText(ConsigneeName);
			getWeightList();
		}
		super.onResume();
	}

	void getConsigneeList() {

		if (isNull(vWaveBillNo)) {
			toast("波次号不能为空!");
			vWaveBillNo.requestFocus();
		} else {
			// Asks for the consignees of this company and wave bill; the popup opens from the
			// data-bearing success callback.
			TaskGetTableByLabel2 task4BillNo = new TaskGetTableByLabel2(this
					, "Weight_GetConsignee"
					, new String[] { Comm.CompanyID, getStr(vWaveBillNo) }, false) {

				@Override
				protected void onTaskSuccessAndHaveData(DataTable table //
						, boolean isAsk//
						, String msg, ArrayList<String> list) {
					showConsigneeList(table);
				}

			};
			task4BillNo.execute();
		}
	}

	private void getWeightList() {
		if (isNull(vWaveBillNo) || isNull(ConsigneeID) || isNull(ConsigneeType)) {
			showDialogOK("波次号,往来单位不能为空");
		} else {
			// Blanks BillNo, the list and the footer first, so an empty or failed reply leaves no
			// earlier consignee's records on screen.
			setWeightMain(null);
			setWeightList(null);
			setWeightListFoot(null);
			TaskGetDataSetByLabel task = new TaskGetDataSetByLabel(this//
					, "Weight_GetWeightList"//
					, new String[] { Comm.CompanyID, Comm.StockID//
					, getStr(vWaveBillNo), ConsigneeID, ConsigneeType }//
			) {

				@Override
				public void onTaskSuccess(DataTable[] ds//
						, boolean isAsk, String msg, ArrayList<String> msgList) {
					// Expects three tables: ds[0] is the header row giving BillNo, ds[1] the
					// detail rows, ds[2] a single totals row.
					if (DataTable.isNull(ds[0]) || DataTable.isNull(ds[1])) {
						toast("没有查询到称重明细!");
					} else {
						setWeightMain(ds[0].rows.get(0));
						setWeightList(ds[1]);
						setWeightListFoot(ds[2].rows.get(0));
					}
				}
			};
			task.execute();

		}
	}

	private void showConsigneeList(DataTable dt) {
		final HKPopupSelectFromTable3 popupMenu = new HKPopupSelectFromTable3(this, "选择波次", dt, "ConsigneeName",
				false) {

			@Override
			public void onSelect(DataRow dr) {
				setConsignee(dr);
			}

			@Override
			public void onRefresh() {
			}

			@Override
			public void onClear() {
			}

		};
		popupMenu.show();
	}

	private void setConsignee(DataRow dr) {
		ConsigneeID = dr.get("ConsigneeID");
		ConsigneeType = dr.get("ConsigneeType");
		ConsigneeName = dr.get("ConsigneeName");
		SourceBoxCount = dr.get("BoxCount");
		vConsignee.setText(ConsigneeName);
		getWeightList();
	}

	private void setWeightMain(DataRow dr) {
		if (dr == null) {
			BillNo = "";
		} else {
			BillNo = dr.get("BillNo");
		}
	}

	/**
	 * Rows behind the list; doDelete reads the row at a list position straight from here.
	 */
	DataTable tableWeightDetail;

	private void setWeightList(DataTable table) {

		tableWeightDetail = table;

		if (DataTable.isNull(table)) {
			vList.setAdapter(null);
		}

		adapter = new WeightAdapter(this, table);
		vList.setAdapter(adapter);
	}

	WeightAdapter adapter;

	private void setWeightListFoot(DataRow dr) {
		if (dr != null) {
			vFootCount.setText(dr.get("SeqCount"));
			vFootBoxSum.setText(dr.get("BoxSum"));
			// WeightSum is passed through Util.getRound2 before display, unlike the count and box
			// sum.
			vFootWeightSum.setText(Util.getRound2(dr.get("WeightSum")));
		} else {
			vFootCount.setText("");
			vFootBoxSum.setText("");
			vFootWeightSum.setText("");
		}
	}

	@Override
	public void finish() {
		ConsigneeID = "";
		ConsigneeType = "";
		ConsigneeName = "";
		BillNo = "";
		SourceBoxCount = "";
		super.finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_weight_query_Consignee:
			getConsigneeList();
			break;
		case R.id.m3_weight_query_DoWeight:

			// Saves the wave bill number before leaving; the finish() that follows clears the
			// consignee fields but not this one.
			_WaveBillNo = getStr(vWaveBillNo);

			gotoExistActivity(WeightDoActivity.class);
			finish();
			break;
		case R.id.m3_weight_query_Refresh:
			getWeightList();
			break;
		default:
			break;
		}
	}

	private void doDelete(int position) {
		// The row is captured as final so the task sends that row's BillNo and Sequence; the list
		// is reloaded afterwards, which rebuilds tableWeightDetail.
		final DataRow drDelete = tableWeightDetail.rows.get(position);
		TaskExcuteByLabel2 task = new TaskExcuteByLabel2(this//
				, "Weight_DeleteWeightDetail"//
				, new String[] { getCompanyID(), getUserID()//
				, drDelete.get("BillNo")//
				, drDelete.get("Sequence") }//
		) {

			@Override
			public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> msgList) {
				toast("删除了一条明细!");
				getWeightList();

			}
		};
		task.execute();

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// The delete only runs when the dialog's OK button is pressed.
		HKDialog2 dialog = new HKDialog2(this, "是否删除本条称重记录?") {

			@Override
			protected void onBtnOKClick() {
				doDelete(position);
			}

		};
		dialog.show();

		// Returns false, so the long click is not reported as consumed.
		return false;
	}
}
