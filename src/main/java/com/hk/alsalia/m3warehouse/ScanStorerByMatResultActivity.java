/*
 * Screen that queries stock-check results for one storage location under the bill numbers passed
 * in by the launching activity. ini reads BillNo and SourceBillNo from the param0 and param1
 * extras. addCode, which the query button also calls, clears the current results, beeps and runs
 * WMS_QueryStorerCheckResult with the value in vBarcode. Returned rows are turned into M3MatSize
 * items in the static list and shown through a new StoreCheckResultAdapter.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.StoreCheckResultAdapter;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

/**
 * 盘点结果查询
 *
 */
public class ScanStorerByMatResultActivity extends BaseScanActivity implements
		View.OnClickListener {
	StoreCheckResultAdapter adapter;
	ListView vList;
	/**
	 * Static, so every instance of this activity shares it. ini replaces it with a new list each
	 * time the screen is created.
	 */
	protected static ArrayList<M3MatSize> list;

	public String BillNo, SourceBillNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_store_check_result);

		vBarcode = (EditText) findViewById(R.id.m3_storer_check_result_storer);
		vList = (ListView) findViewById(R.id.m3_storer_check_result_list);
		setTitle(getStr(R.string.m3_scan_StoreCheck) + getString(R.string.m3_ssbr_StorerName));
		ini();
	}

	void ini() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			BillNo = extras.getString("param0");
			SourceBillNo = extras.getString("param1");
		}
		list = new ArrayList<M3MatSize>();
		readyScan();
	}

	@Override
	protected void addCode(String scanCode, int codeType) {

		// Does nothing when the location field is empty, so the query button needs a scanned code
		// first. The scanCode argument itself is never read.
		if (this.isNull(vBarcode)) {
			return;
		}
		// Old results are cleared and the adapter is notified at once, so stale rows disappear
		// while the query runs.
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		playBeep();
		TaskGetTableByLabel task = new TaskGetTableByLabel(this,
				"WMS_QueryStorerCheckResult",
				new String[] { getCompanyID(), getPersonnelID(), BillNo,
						SourceBillNo, getStr(vBarcode) }, false) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable dtReturn) {
				// Even in the have-data callback, an empty result only shows a toast and leaves
				// the list cleared.
				if (DataTable.isNull(dtReturn)) {
					toast(getString(R.string.base_noQueryData));
					return;
				}
				list.clear();
				for (DataRow row : dtReturn.getRows()) {
					M3MatSize m = new M3MatSize();
					m.StorerCode = row.get("StorerCode");
					m.MaterialCode = row.get("MaterialCode");
					m.MaterialShortName = row.get("MaterialShortName");
					m.SizeName = row.get("SizeName");
					m.Barcode = row.get("Barcode");
					m.Qty = Util.toInt(row.get("Qty"));

					list.add(m);
				}
				// A new adapter is bound after every query, wrapping the same static list.
				adapter = new StoreCheckResultAdapter(
						ScanStorerByMatResultActivity.this, list);
				vList.setAdapter(adapter);

			}
		};
		task.execute();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.m3_storer_check_result_query:
			addCode("", 0);
			break;

		default:
			break;
		}
	}
	
 
}
