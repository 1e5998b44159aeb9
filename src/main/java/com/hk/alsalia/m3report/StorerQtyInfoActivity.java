/*
 * Looks up the child storers of a scanned or typed storer code and shows each one with its
 * quantity, plus a total. Scan or enter in the query field reaches onScanEnter, which calls
 * initData. initData runs the "GetSonStorerInfo" label with company, stock and code, fills the
 * list, and sums the qty column. Tapping a row stores its code in the static storerCode before
 * opening ScanStoreInvQueryActivity.
 */
package com.hk.alsalia.m3report;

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
import com.hk.alsalia.m2move.ScanStoreInvQueryActivity;
import com.hk.alsalia.m3adapter.StorerCodeQtyInfoAdapter;

public class StorerQtyInfoActivity extends BaseScan2Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	ListView listview;
	EditText vQueryStorerCode;
	Button vBack;
	StorerCodeQtyInfoAdapter mAdapter;
	TextView vShowStorerCount;
	//储存StorerVIew 点击进入的StorerCode
	public static String storerCode;
	int totalCount;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_storerqty_info);

		vQueryStorerCode = (EditText) findViewById(R.id.m3_query_storercode);
		vBack = (Button) findViewById(R.id.m3_storer_qty_info_back);
		listview = (ListView) findViewById(R.id.m3_storercode_qty_list);
		vShowStorerCount = (TextView) findViewById(R.id.m3_query_count);

		listview.setOnItemClickListener(this);
		vBack.setOnClickListener(this);
		setTitle(getString(R.string.m3_sqi_title));
		
		readyScan(new EditText[]{vQueryStorerCode});
	}

	private void initData() {

		// When isNull reports the field empty, nothing is cleared or fetched, so the previous
		// result stays on screen.
		if (isNull(vQueryStorerCode))
			return;

		listview.setAdapter(null);
		playBeep();
		
		
		new TaskGetTableByLabel(this, "GetSonStorerInfo", new String[]{getCompanyID(),
				getStockID(), getStr(vQueryStorerCode)}) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable t) {
				mAdapter = new StorerCodeQtyInfoAdapter(StorerQtyInfoActivity.this, t, new String[]{"StorerCode", "qty"});
				listview.setAdapter(mAdapter);
				
				for(int i=0; i< t.getRowsCount(); i++){
					// Each qty is parsed as an integer, so a non-numeric value throws
					// NumberFormatException. For example, rows with qty 5 and 7 show 12.
					totalCount += Integer.valueOf(t.getValue(i, "qty"));
				}
				vShowStorerCount.setText(totalCount+"");
				// totalCount is a field, so it is reset after display; without this, the next
				// query's total would build on this one.
				totalCount = 0 ;
				
				toast(t.rows.size() + "");
			}
		}.execute();
	}

	public void onClick(View v) {

		if (v.getId() == R.id.m3_storer_qty_info_back) {
			finish();
		}

	}
	
	@Override
	protected void onScanEnter(int viewId, String scanStr, int length) {
		if (viewId == R.id.m3_query_storercode) {
			initData();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is read from the adapter by list position. An empty code does not open the next
		// screen.
		storerCode = mAdapter.getItem(position).get("StorerCode");
		if (!"".equals(storerCode)) {
			gotoActivity(ScanStoreInvQueryActivity.class);
		}
	}
}
