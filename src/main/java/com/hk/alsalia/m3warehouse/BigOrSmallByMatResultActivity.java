/*
 * Looks up the result of a big/small warehouse stock count for the storer typed or scanned into
 * the barcode field, and lists the rows that come back. The task number and count header number
 * arrive as intent extras param0 and param1. They are sent with every query, along with company,
 * personnel and the field text. A scan on that field and a tap on the query button both run the
 * same query.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.StoreCheckResultAdapter;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

/**
 *  大小仓盘点:盘点结果查询
 *
 */
public class BigOrSmallByMatResultActivity extends BaseScan2Activity implements View.OnClickListener {

	ListView vList;
	/**
	 * Static, so there is one list for the class. ini swaps in a fresh empty list each time the
	 * screen is created, and the query code clears and refills that list in place.
	 */
	protected static ArrayList<M3MatSize> list;

	Button vQuery;
	EditText vBarcode;
	StoreCheckResultAdapter adapter;
	public String BillNo;// 任务号
	public String SourceBillNo;// 盘点抬头单号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.m3_store_check_result);

		vBarcode = (EditText) findViewById(R.id.m3_storer_check_result_storer);
		vList = (ListView) findViewById(R.id.m3_storer_check_result_list);

		vQuery = (Button) findViewById(R.id.m3_storer_check_result_query);
		vQuery.setOnClickListener(this);

		readyScan(new EditText[]{vBarcode});
		setTitle("大小仓盘点:盘点结果查询");
		ini();

	}

	void ini() {

		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			BillNo = b.getString("param0");
			SourceBillNo = b.getString("param1");
		}

		list = new ArrayList<M3MatSize>();
	}

	/**
	 * The request is built from the text of vBarcode, not from code, so the query button passing
	 * an empty string still searches by what the field holds.
	 */
	private void addcode(String code, int qty) {
		// When isNull(vBarcode) holds, no request goes out and the list is left as it was.
		if (isNull(vBarcode)) {
			return;
		}
		// Cleared before the request, and the adapter is told, so the earlier rows go at once and a
		// new result replaces them instead of adding to them.
		list.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		playBeep();
		// WMS_QueryCheckMatDetail gets five strings in this order: company, task number, count
		// header number, personnel and the field text.
		TaskGetTableByLabel task = new TaskGetTableByLabel(this,
				"WMS_QueryCheckMatDetail", new String[] {
						this.getCompanyID(), this.BillNo, this.SourceBillNo,
						this.getPersonnelID(), this.getStr(vBarcode)
				}, false) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable dt) {
				// On an empty table the user gets a toast, and the list stays empty from the clear
				// made at request time.
				if (DataTable.isNull(dt)) {
					this.toast("没有查询到数据");
				} else {
					// Cleared again so the list holds only this reply's rows, even if another
					// reply landed after the clear made when the request went out.
					list.clear();
					for (DataRow dr : dt.getRows()) {

						M3MatSize size = new M3MatSize();
						size.StorerCode = dr.get("StorerCode");
						size.MaterialCode = dr.get("MaterialCode");
						size.MaterialShortName = dr.get("MaterialShortName");
						size.SizeName = dr.get("SizeName");
						size.Barcode = dr.get("Barcode");
						size.Qty = Util.toInt(dr.get("Qty"));
						list.add(size);
					}
					// A new adapter is made for every reply, each over the same list object.
					adapter = new StoreCheckResultAdapter(
							BigOrSmallByMatResultActivity.this, list);
					vList.setAdapter(adapter);
				}
			}
		};
		task.execute();
	}

	@Override
	protected void onScanEnter(int id, String code) {
		switch (id) {
		case R.id.m3_storer_check_result_storer:
			addcode(code, 0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.m3_storer_check_result_query:// 查询
			this.addcode("", 0);
			break;

		default:
			break;
		}

	}

}
