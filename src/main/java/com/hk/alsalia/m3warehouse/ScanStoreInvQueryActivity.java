/*
 * Shows stock held per store location, filtered by location code, material code or both, with a
 * row count and a total quantity. A query runs when a scan is entered in either field, when the
 * material picker returns a code, or on open if StorerQtyInfoActivity.storerCode is set. finish
 * clears that shared static code so a later opening does not repeat the automatic query.
 */
package com.hk.alsalia.m3warehouse;

import android.content.Intent;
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
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanStoreInvQueryAdapter;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

/**
 * 储位库存查询
 */
public class ScanStoreInvQueryActivity extends BaseScan2Activity implements View.OnClickListener {
	EditText vStoreCode,vMatCode;
	ListView vListScan;//形号汇总数据列表
	Button btCancel;
	TextView vTotalQty;
	
	ScanStoreInvQueryAdapter adapterScan;
	protected ArrayList<M3MatSize> listScan;//扫描归档数据列表
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_store_inv_query);
		
		vStoreCode=(EditText)findViewById(R.id.m3_scan_store_inv_query_store);
		vMatCode=(EditText)findViewById(R.id.m3_scan_store_inv_query_mate_code);
		vListScan=(ListView)findViewById(R.id.m3_scan_store_inv_query_list);
		
		btCancel = (Button) findViewById(R.id.m3_scan_store_inv_query_back);
		vTotalQty=(TextView)findViewById(R.id.m3_scan_store_inv_query_sumQty);

		btCancel.setOnClickListener(this);
		
		setTitle("储位库存查询");
		iniScanData();
		readyScan(new EditText[]{vStoreCode,vMatCode});
		// When another screen has left a location code in the static field, it is filled in and
		// queried straight away.
		if (StorerQtyInfoActivity.storerCode != null && !StorerQtyInfoActivity.storerCode.isEmpty()) {
			vStoreCode.setText(StorerQtyInfoActivity.storerCode);
			getListMat();
		}

	}

	/**
	 * 初始化扫描信息
	 */
	private void iniScanData() {
		if(listScan!=null)listScan.clear();
		listScan=null;
		adapterScan=null;
		vListScan.setAdapter(null);
		
		vStoreCode.setText("");
		vStoreCode.requestFocus();
		vMatCode.setText("");
		
	}
	
	/**
	 * 获取储位库存列表
	 */
	private void getListMat() {
		// At least one of the two fields must hold text. With both empty nothing is sent and no
		// message is shown.
		if(!isNull(vStoreCode)||!isNull(vMatCode))
		{
			playBeep();
			TaskGetTableByLabel2 task = new TaskGetTableByLabel2(this, "WMS_GetStorerQty", new String[] {
					Comm.CompanyID, getStockID(),getStr(vStoreCode),getStr(vMatCode)},false) {

				@Override
				protected void onTaskSuccessAndHaveData(DataTable table, boolean isAsk, String msg,
						ArrayList<String> list) {
					listScan = new ArrayList<M3MatSize>();
					// totalQty sums StorerQty across rows and skuQty counts rows. Rows with 5 and
					// 7 display "条码数量: 2  总数量: 12".
					int totalQty =0;
					for (DataRow dr : table.getRows()) {
						M3MatSize mat = new M3MatSize();

						// StorerCode,CompanyID,OperType,Barcode,SizeID,Qty
						mat.StorerID=dr.get("StorerID");
						mat.StorerCode = dr.get("StorerCode");
						mat.ParentStorerCode=dr.get("ParentStorerCode");
						mat.CompanyID = dr.get("CompanyID");
						mat.OperType=dr.get("OperType");
						mat.Barcode = dr.get("BarCode");
						mat.MaterialID=dr.get("MaterialID");
						mat.MaterialCode=dr.get("MaterialCode");
						mat.MaterialShortName=dr.get("MaterialShortName");
						mat.SizeID = dr.get("SizeID");
						mat.SizeName = dr.get("SizeName");
						mat.Qty=Util.toInt(dr.get("StorerQty"));
						mat.UsedQty=Util.toInt(dr.get("UsedQty"));

						totalQty+=mat.Qty;
						listScan.add(mat);
					}
					adapterScan = new ScanStoreInvQueryAdapter(ScanStoreInvQueryActivity.this, listScan);
					vListScan.setAdapter(adapterScan);
					int skuQty=listScan.size();
					vTotalQty.setText("条码数量: " + skuQty+"  总数量: "+totalQty);
				}

				@Override
				protected void onTaskFailOrNoData(boolean isSuccess, String msg,ArrayList<String> list) {
					// On failure or no data the list and the total line are cleared, so rows from
					// an earlier query do not stay on screen.
					listScan = null;
					vListScan.setAdapter(null);
					super.onTaskFailOrNoData(isSuccess, msg,list);
					vTotalQty.setText("条码数量: "+0+" 总数量: "+0);
				}

			};
			task.execute();
		}
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, and RESULT_OK is expected to bring a BarCode extra that
		// replaces the material filter before the query runs again.
		switch (resultCode) {
		case RESULT_OK:
			String barcode = data.getStringExtra("BarCode");
			vMatCode.setText(barcode);
			getListMat();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_scan_store_inv_query_mate_check:
			// Request code 0 launches the material picker, and its result returns through
			// onActivityResult.
			gotoActivityForResult(MaterialCodeActivity.class, 0);
			break;
		case R.id.m3_scan_store_inv_query_back:
			finish();			
			break;
		default:
			break;
		}
	}
	public void finish() {
		super.finish();
		// Clearing the shared code keeps the next opening of this screen from querying
		// automatically.
		StorerQtyInfoActivity.storerCode = "";

	}
	@Override
	protected void onScanEnter(int resID, String scanData) {
		// Enter in either field runs one query that uses the current values of both fields.
		switch (resID) {
		case R.id.m3_scan_store_inv_query_store:
		case R.id.m3_scan_store_inv_query_mate_code:
			getListMat();
			break;

		default:
			break;
		}
	}
	

}
