/*
 * Looks up stock-check results for a storer code entered in the barcode field and lists each
 * matching material row. onCreate wires the field, list and query button, then ini prepares
 * scanning and creates the local MaterialStorerDao. Both a scan and the query button end in
 * addCode, which queries by company, the static BillNo and the field text. The results go into a
 * static list that feeds the adapter. BillNo is a public static, so it has to be set before a
 * query.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.MaterialStorerDao;
import com.hk.alsalia.m3adapter.StoreCheckResultAdapter;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

public class ScanStoreCheckResultActivity extends BaseScanActivity implements
		View.OnClickListener {

	ListView vList;
	Button btQuery;
	public static String BillNo, SourceBillNo;
	// take usefull values to an array list
	protected static ArrayList<M3MatSize> list;
	StoreCheckResultAdapter adapter;
	public MaterialStorerDao dao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.m3_store_check_result);

		vBarcode = (EditText) findViewById(R.id.m3_storer_check_result_storer);
		vList = (ListView) findViewById(R.id.m3_storer_check_result_list);

		btQuery = (Button) findViewById(R.id.m3_storer_check_result_query);
		btQuery.setOnClickListener(this);

		setTitle(getStr(R.string.m3_scan_StoreCheck) + ":" + "盘点结果查询");

		ini();
	}

	void ini() {
		readyScan();
		dao = new MaterialStorerDao(this);

	}

	/**
	 * The code and qty arguments are not used; the lookup always reads the field text, and an
	 * empty field returns before the beep.
	 */
	protected void addCode(String code, int qty) {

		if (isNull(vBarcode))
			return;
		playBeep();
		// 数据清零
		vList.setAdapter(null);

		if (list == null) {
			list = new ArrayList<M3MatSize>();
		} else {
			list.clear();
		}

		// to input the barcode transfer to the Storer code,staring search the
		// storer
		DataTable dt = dao.getMaterilStorer(Comm.CompanyID, BillNo,
				getStr(vBarcode));
		if (DataTable.isNull(dt)) {
			// no records
			toast("没有查询到数据");
		} else {
			for (DataRow dr : dt.getRows()) {

				M3MatSize m = new M3MatSize();

				m.StorerCode = dr.get("StorerCode");
				m.MaterialCode = dr.get("MaterialCode");
				m.MaterialShortName = dr.get("MaterialShortName");
				m.SizeName = dr.get("SizeName");
				m.Barcode = dr.get("BarCode");
				// Qty arrives as text and is converted with Util.toInt.
				m.Qty = Util.toInt(dr.get("Qty"));
				list.add(m);
				adapter = new StoreCheckResultAdapter(this, list);
				vList.setAdapter(adapter);
			}
		}

	}

	// 点击事件
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.m3_storer_check_result_query:
			// Passes an empty code and zero qty, relying on addCode reading the field itself.
			addCode("", 0);
			break;
		default:
			break;
		}
	}

}
