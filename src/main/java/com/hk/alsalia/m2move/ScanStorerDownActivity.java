/*
 * Collects storers to unload and sends them off in one batch. Each storer code entered in the code
 * field is checked for duplicates locally, then looked up on the server and validated before being
 * added as a row to dtMaster, which the list shows. Submit joins the collected IDs into one
 * quoted, comma-separated string, and after confirmation it sends that string to
 * "RemovableStorerDown", then clears the table on success. The row count is used both as the batch
 * size and as the signal to confirm before leaving.
 */
package com.hk.alsalia.m2move;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.BaseTable3Adapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;

import java.util.ArrayList;

/**卸货
 */
public class ScanStorerDownActivity extends BaseScan2Activity implements View.OnClickListener,AdapterView.OnItemLongClickListener {
	EditText vStorerCode;
	Button btCancel, btOK;
	ListView vListScan;
	
	/**
	 * Has four columns (StorerID, StorerCode, StorerName, ParentStorerCode). The list shows the
	 * last three, and StorerID is used only for submit.
	 */
	DataTable dtMaster;
	BaseTable3Adapter adapter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_storer_down);

		vStorerCode = findViewById(R.id.m3_scan_storer_down_StorerCode);
		vListScan =findViewById(R.id.m3_scan_storer_down_list);
	
		btCancel = findViewById(R.id.m3_scan_storer_down_back);
		btOK =  findViewById(R.id.m3_scan_storer_down_ok);
	
		vListScan.setOnItemLongClickListener(this);
	
		btCancel.setOnClickListener(this);
		btOK.setOnClickListener(this);
	
		//===========数据处理=================================================================================
		setTitle(getString(R.string.m2_ssd_StorerQuery));
		readyScan(new EditText[] { vStorerCode });

		iniScanData();
	}

	/**
	 * The table is created with its columns on first use and later only emptied. A new adapter is
	 * bound on every reset.
	 */
	private void iniScanData() {
		if (dtMaster != null)
			dtMaster.getRows().clear();
		else {
			dtMaster = new DataTable();
			dtMaster.setColumns( new String[] {"StorerID","StorerCode","StorerName","ParentStorerCode"});
		}
		adapter = new BaseTable3Adapter(this, dtMaster, new String[] {"StorerCode","StorerName","ParentStorerCode"});
		vListScan.setAdapter(adapter);
		vStorerCode.setText("");
		vStorerCode.requestFocus();
	
	}
	
	/**扫描单据：按下enter键
	 */
	private void getDetailData() {
		// An empty field is ignored. A code already in the table is rejected, ignoring case,
		// before any server call.
		String storerCode = getStr(vStorerCode);
		if (isNull(storerCode)) return;
		playBeep();	
		for (DataRow dr : dtMaster.getRows() )
		{
			if (storerCode.equalsIgnoreCase(dr.get("StorerCode")))
			{
				showDialogWithErrorSound(getString(R.string.m2_ssd_StorerCodeIsExiest));// 已存在
				return;
			}
		}
		new TaskGetTableByLabel(this, "StorerQueryByCode",new String[] { Comm.CompanyID, getUserID(), getStockID(),storerCode }, false) {
		@Override
		public void onTaskSuccessAndHaveData(DataTable dt) {
				// Only the first returned row is used.
				DataRow dr=dt.getRows().get(0);
				String storerID=dr.get("StorerID");
				String code=dr.get("StorerCode");
				String name=dr.get("StorerName");
				String parentCode=dr.get("ParentStorerCode");
				String  valid=dr.get("ExtentCode");
				// A row is accepted only if its ExtentCode is exactly "4" and it has a parent
				// code. Both failures show the same message built around the storer code.
				if(!"4".equals(valid))
				{
					showDialogWithErrorSound(getString(R.string.m2_ssd_storer01)+code+getString(R.string.m2_ssd_goShelf));
					return ;
					
				}
				if(isNull(parentCode))
				{
					showDialogWithErrorSound(getString(R.string.m2_ssd_storer01)+code+getString(R.string.m2_ssd_goShelf));
					return ;
				}

				// Values go in the column order set in iniScanData.
				dtMaster.addRow(new String[]{storerID,code,name,parentCode});
				adapter.notifyDataSetChanged();	
				}
		@Override
		protected void onTaskFailOrNoData(boolean isNoData, String errMsg) {
				// No rows shows the not-exist message (or the server's), and a failed call goes to the
				// base handler.
				if (isNoData==true) {
					if(isNull(errMsg))
					showDialogWithStopSound(getString(R.string.m2_ssd_StorerCodeIsNotExiest));
					else
					showDialogWithStopSound(errMsg);	
				} else
					super.onTaskFailOrNoData(isNoData, errMsg);
		}
	}.execute();
		
	}
	/**
	 * The count is the number of collected rows, not a quantity.
	 */
	private int refreshTitleQty() {
		return dtMaster.getRows().size();	
	}
	private void doSubmit() {
		// An empty table sends nothing.
		if (DataTable.isNull(dtMaster)) return;
		StringBuffer sb=new StringBuffer();
		for (DataRow dr : dtMaster.getRows())
		{
			// Each ID is prefixed with ",'" and closed with "'", and the leading comma is then
			// removed, so IDs 12 and 15 become "'12','15'".
			sb.append(",'");
			sb.append(dr.get("StorerID"));
			sb.append("'");
		}
		sb.deleteCharAt(0);
	final String storerIDList=sb.toString();//转换为 字符串	
	final String msg=getString(R.string.m2_ssd_shelfQty)+dtMaster.getRows().size();
		new HKDialog2(this, msg) {
			@Override
			protected void onBtnOKClick() {
						String[] inputParam = new String[] {getCompanyID(),getUserID(),getStockID(),storerIDList};
						new TaskExcuteByLabel2(ScanStorerDownActivity.this, "RemovableStorerDown", inputParam) {
							@Override
							public void onTaskSuccess(boolean isAsk,String errMsg,ArrayList<String> arg2) {
								// Only the success callback resets, so the collected rows stay on
								// screen when the call does not succeed.
								iniScanData();
							}
						}.execute();
			}
		}.show();
	}
	private void backSure() {
		if (refreshTitleQty() > 0)
			new HKDialog2(this, getString(R.string.m2_off_giveUpScanned)) {
				@Override
				protected void onBtnOKClick() {
					ScanStorerDownActivity.this.finish();
				}
			}.show();
		else
			ScanStorerDownActivity.this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_scan_storer_down_ok:
			doSubmit();
			break;
		case R.id.m3_scan_storer_down_back:
			backSure();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key with rows collected goes through the same confirmation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && refreshTitleQty() > 0) {
			backSure();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
		// Long clicks have no action here.
		return false;
	}

	/**
	 * Entry from the base scan handling. Only the storer code field triggers a lookup, which reads
	 * the field itself, so the barcode and qty arguments are not used.
	 */
	@Override
	protected void onScanEnter(int viewId, String barcode, int qty) {
		switch (viewId) {
		case R.id.m3_scan_storer_down_StorerCode:
			getDetailData();
			break;
		}	
	}

}
