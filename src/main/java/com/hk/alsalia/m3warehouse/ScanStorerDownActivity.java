/*
 * Collects movable storage locations to take down. Each code finished in the single scan field
 * goes through onScanEnter to getDetailData. That method rejects codes already collected, looks
 * the code up on the server, and appends a row only if the location is movable and still has a
 * parent. dtMaster holds these rows and feeds the list adapter. Submit joins their StorerIDs into
 * one quoted, comma-separated string and sends it after confirmation, and success clears the
 * table.
 */
package com.hk.alsalia.m3warehouse;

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

public class ScanStorerDownActivity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

	EditText vStorerCode;// 储位代码
	ListView vListScan;// 扫描列表
	Button btCancel;// 取消
	Button btOK;// 提交

	/**
	 * Created once and then reused. Its column order is fixed in iniScanData, and addRow depends
	 * on that order.
	 */
	DataTable dtMaster;// 结果集
	BaseTable3Adapter adapter;// 适配

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_storer_down);

		vStorerCode = (EditText) findViewById(R.id.m3_scan_storer_down_StorerCode);
		vListScan = (ListView) findViewById(R.id.m3_scan_storer_down_list);
		btCancel = (Button) findViewById(R.id.m3_scan_storer_down_back);
		btOK = (Button) findViewById(R.id.m3_scan_storer_down_ok);

		vListScan.setOnItemLongClickListener(this);
		btCancel.setOnClickListener(this);
		btOK.setOnClickListener(this);

		setTitle("储位调整:移动储位下架");

		readyScan(new EditText[] { vStorerCode });

		iniScanData();
	}

	private void iniScanData() {

		// Rows are cleared while the table itself is kept, and a fresh adapter is bound on each
		// reset.
		if (dtMaster != null)
			dtMaster.rows.clear();
		else {
			dtMaster = new DataTable();
			dtMaster.setColumns(new String[] { "StorerID", "StorerCode", "StorerName", "ParentStorerCode" });
		}
		adapter = new BaseTable3Adapter(this, dtMaster, new String[] { "StorerCode", "StorerName", "ParentStorerCode" });
		vListScan.setAdapter(adapter);
		vStorerCode.setText("");
		vStorerCode.requestFocus();
	}

	private void getDetailData() {
		String storerCode = getStr(vStorerCode);
		if (isNull(storerCode))
			return;
		// The beep plays before the duplicate check and the lookup, so a scan is acknowledged even
		// when it is then rejected.
		playBeep();
		for (DataRow dr : dtMaster.getRows()) {
			if (storerCode.equalsIgnoreCase(dr.get("StorerCode"))) {
				showDialogWithErrorSound("储位代码已经存在!");
				return;
			}
		}
		TaskGetTableByLabel task = new TaskGetTableByLabel(this, "StorerQueryByCode", new String[] { Comm.CompanyID, getUserID(), getStockID(), storerCode }, false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				// StorerID StorerCode StorerName ParentStorerCode ExtentCode
				DataRow drStorer = table.getRows().get(0);
				String storerID = drStorer.get("StorerID");
				String storerCode = drStorer.get("StorerCode");
				String storerName = drStorer.get("StorerName");
				String parentStorerCode = drStorer.get("ParentStorerCode");
				String extentCode = drStorer.get("ExtentCode");// 4、移动储位
				// Only the first returned row is used. An empty ParentStorerCode means the
				// location has already been taken down.
				if (!"4".equals(extentCode))
					ScanStorerDownActivity.this.showDialogWithErrorSound("储位[" + storerCode + "]不是移动储位!");
				else if (ScanStorerDownActivity.this.isNull(parentStorerCode))
					ScanStorerDownActivity.this.showDialogWithErrorSound("储位[" + storerCode + "]已经下架!");
				else {
					// The values follow the column order set in iniScanData.
					dtMaster.addRow(new String[] { storerID, storerCode, storerName,
							parentStorerCode });
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg) {
				// If the call itself failed, the base handler shows its dialog.
				if (isNoData) {
					if (ScanStorerDownActivity.this.isNull(msg))
						ScanStorerDownActivity.this.showDialogWithStopSound("储位代码不存在");
					else
						ScanStorerDownActivity.this.showDialogWithStopSound(msg);
				} else
					super.onTaskFailOrNoData(isNoData, msg);
			}
		};
		task.execute();
	}

	private int refreshTitleQty() {
		// Counts the collected locations, and back handling uses this count to decide whether to
		// confirm.
		return dtMaster.getRows().size();
	}

	private void doSubmit() {// 提交
		// deleteCharAt(0) below needs at least one appended ID, or it throws
		// StringIndexOutOfBoundsException.
		if (DataTable.isNull(dtMaster))
			return;
		final StringBuffer _storerIDList = new StringBuffer();
		for (DataRow dr : dtMaster.getRows()) {
			// For IDs 12 and 15 the buffer becomes ",'12','15'", and removing the leading comma
			// gives "'12','15'".
			_storerIDList.append(",'").append(dr.get("StorerID")).append("'");
		}
		_storerIDList.deleteCharAt(0);

		String storerIDList = _storerIDList.toString();
		String msg = "下架数量:" + dtMaster.getRows().size();
		HKDialog2 dialog = new HKDialog2(this, msg) {
			@Override
			protected void onBtnOKClick() {
				TaskExcuteByLabel2 task = new TaskExcuteByLabel2(ScanStorerDownActivity.this, "RemovableStorerDown", new String[] { ScanStorerDownActivity.this.getCompanyID(), ScanStorerDownActivity.this.getUserID(), ScanStorerDownActivity.this.getStockID(), storerIDList }) {
					@Override
					public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> msgList) {
						// Only success clears the collected rows. No failure path is handled here.
						ScanStorerDownActivity.this.iniScanData();
					}
				};
				task.execute();
			}
		};
		dialog.show();
	}

	private void backSure() {
		if (refreshTitleQty() > 0) {
			HKDialog2 dialog = new HKDialog2(this, "确定放弃当前扫描结果吗?") {
				@Override
				protected void onBtnOKClick() {
					ScanStorerDownActivity.this.finish();
				}
			};
			dialog.show();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_scan_storer_down_back:// 取消
			backSure();
			break;
		case R.id.m3_scan_storer_down_ok:// 完成
			doSubmit();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press has no action in this screen.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键点击事件
			if (refreshTitleQty() > 0) {
				backSure();
				return true;
			}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onScanEnter(int resID, String code) {
		// Only the storage code field is handled, and each completed entry in it triggers one
		// lookup.
		switch (resID) {
		case R.id.m3_scan_storer_down_StorerCode:
			getDetailData();
			break;
		}
	}

}
