/*
 * Shows what a pick-for-pack lookup returns: the text in the scan field is sent with the company
 * and stock IDs to the "Wms_ScanPickBoxSelectByPack" label, and each returned row becomes an
 * M3MatSize in a list shown through StoreCheckResultAdapter. A scan and the query button both go
 * through addCode, which reads the field rather than its code argument.
 */
package com.hk.alsalia.m4out;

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
 * 拣货单
 * 装箱查询
 *
 */
public class ScanPick4PackResultActivity extends BaseScanActivity implements View.OnClickListener {

	/**
	 * Static, so every instance of this screen shares it; ini replaces it with a new list on each
	 * create.
	 */
	protected static ArrayList<M3MatSize> list;   //用于放输入的箱子容器

	ListView vList;// 控件声明
	StoreCheckResultAdapter adapter;
	public String BillNo;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_box_result);
		//--------------初始化控件
		vBarcode = (EditText) findViewById(R.id.m3_storer_check_result_storer); // 扫描输入框
		vList = (ListView) findViewById(R.id.m3_storer_check_result_list); // 扫描箱号结果表
		setTitle("装箱拣货：箱号查询");
		ini();
	}

	//用于获取传参数及数据初始化
	void ini() {
		Bundle extras = getIntent().getExtras(); //获取传递过来的参数
		if (extras != null) {
			// The bill number comes from the "param0" extra when the screen is opened with extras.
			BillNo = extras.getString("param0");
		}
		list = new ArrayList<>();
		readyScan();
	}


	@Override
	protected void addCode(String code, int tagIndex) {
		// When isNull reports the scan field empty, nothing is cleared or queried and earlier
		// results stay on screen.
		if (isNull(vBarcode))
			return;

		// Old rows are cleared and the view notified before the query, so a lookup with no data
		// leaves an empty list rather than the previous results.
		list.clear(); //刷新数据
		if (adapter != null)
			adapter.notifyDataSetChanged();
		playBeep();
		new TaskGetTableByLabel(this, "Wms_ScanPickBoxSelectByPack",
				new String[]{getCompanyID(), getStockID(), getStr(vBarcode)},false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable dt) {
				if (DataTable.isNull(dt)) {
					toast(getString(R.string.base_noQueryData));
				} else {
					for (DataRow dr : dt.getRows()) {
						M3MatSize m = new M3MatSize();
						m.StorerCode = dr.get("StorerCode");
						m.MaterialCode = dr.get("MaterialCode");
						m.MaterialShortName = dr.get("MaterialShortName");
						m.SizeName = dr.get("SizeName");
						m.Barcode = dr.get("Barcode");
						m.Qty = Util.toInt(dr.get("Qty"));
						list.add(m);
					}

					// A new adapter is set for each lookup that returns rows.
					adapter = new StoreCheckResultAdapter(
							ScanPick4PackResultActivity.this, list);
					vList.setAdapter(adapter);
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.m3_storer_check_result_query:
				// Passes an empty code because addCode takes the value from vBarcode anyway.
				addCode("", 0);
				break;

		}
	}
}
