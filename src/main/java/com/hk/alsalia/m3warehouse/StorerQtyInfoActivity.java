/*
 * Sub-storage lookup: a scanned or entered storage code queries its child locations, lists them
 * with their quantities and shows the summed quantity. A scan entry on the code field drives
 * initData. Tapping a row puts that row's code in the static storerCode and opens
 * ScanStoreInvQueryActivity.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.m3adapter.StorerCodeQtyInfoAdapter;

public class StorerQtyInfoActivity extends BaseScan2Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	EditText vQueryStorerCode;
	Button vBack;
	ListView listview;
	StorerCodeQtyInfoAdapter mAdapter;

	TextView vShowStorerCount;

	/**
	 * Holds the code of the last tapped row; because it is static, it outlives this screen.
	 */
	public static String storerCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_storerqty_info);
		vQueryStorerCode = (EditText) findViewById(R.id.m3_query_storercode);
		vBack = (Button) findViewById(R.id.m3_storer_qty_info_back);
		listview = (ListView) findViewById(R.id.m3_storercode_qty_list);
		vShowStorerCount = (TextView) findViewById(R.id.m3_query_count);
		listview.setOnItemClickListener(this);
		vBack.setOnClickListener(this);
		setTitle("子储位查询");
		readyScan(new EditText[] { vQueryStorerCode });
	}

	private void initData() {
		if (!isNull(vQueryStorerCode)) {
			// The old list is removed before querying so it does not stay visible during the new
			// lookup.
			listview.setAdapter(null);
			playBeep();
			TaskGetTableByLabel dataTable = new TaskGetTableByLabel(this,
					"GetSonStorerInfo", new String[] { getCompanyID(),
							getStockID(), getStr(vQueryStorerCode) }) {
				@Override
				public void onTaskSuccessAndHaveData(DataTable table) {
					mAdapter = new StorerCodeQtyInfoAdapter(
							StorerQtyInfoActivity.this, table, new String[]{ "StorerCode", "qty" });
					listview.setAdapter(mAdapter);
					
					// Sums the qty column over every row; for example, rows of 3 and 5 show 8. The
					// field is reset afterwards so the next query starts from zero.
					for(int i = 0; i< table.getRowsCount();i ++){
						totalCount += Integer.valueOf(table.getValue(i,"qty"));
					}
					vShowStorerCount.setText(totalCount + "");
					totalCount = 0;
					toast(table.rows.size() + "");
				}
			};
			dataTable.execute();
		}
	}

	int totalCount;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_storer_qty_info_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onScanEnter(int resID, String code) {
		switch (resID) {
		case R.id.m3_query_storercode:
			initData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the code from the adapter's static mDataRow by list position; an empty code opens
		// nothing.
		storerCode = StorerCodeQtyInfoAdapter.mDataRow.get(position);
		if (!"".equals(storerCode)) {
			gotoActivity(ScanStoreInvQueryActivity.class);
		}
	}
}
