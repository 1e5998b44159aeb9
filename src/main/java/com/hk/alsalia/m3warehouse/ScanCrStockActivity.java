/*
 * Screen where the user scans several movable storage locations into a list, then scans one target
 * location to move them all onto. A scan in the first field looks the location up by code, rejects
 * duplicates and any location whose ExtentCode is not 4, and appends the rest to dtMaster. A scan
 * in the second field looks up the target, and only when its StorerKind is 2 does it ask for
 * confirmation and send the joined ID list through RemovableStorerUp. A successful submit clears
 * the list and returns focus to the first field. Leaving with a non-empty list asks for
 * confirmation first.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.BaseTable2Adapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;

import java.util.ArrayList;

/**
 * 货位上移
 */
public class ScanCrStockActivity extends BaseScanActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {
	EditText vStorerCode;
	EditText vUpStorer;
	ListView vListScan;
	Button btCancel;

	DataTable dtMaster;
	BaseTable2Adapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_cr_stock);

		vStorerCode = (EditText) findViewById(R.id.m3_scan_storer_up_StorerCode);
		vUpStorer = (EditText) findViewById(R.id.m3_scan_storer_up_UpStorer);
		vListScan = (ListView) findViewById(R.id.m3_scan_storer_up_list);
		btCancel = (Button) findViewById(R.id.m3_scan_storer_up_back);

		// Hands both scan fields to the arr4Focus array inherited from the base activity.
		arr4Focus = new EditText[] { vStorerCode, vUpStorer };
		vListScan.setOnItemLongClickListener(this);
		btCancel.setOnClickListener(this);

		vStorerCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				/* 检查是否有分隔符\n */
				int index = s.toString().indexOf('\n');
				// A scanner ends its input with a newline. A newline after real content means a
				// finished scan: the field is set to the value from editableToBarcode and fully
				// selected, then the lookup runs. A newline at position 0 is an empty scan, which
				// just clears the field.
				if (index > 0) {
					String barcode = editableToBarcode(s);
					vStorerCode.setText(barcode);
					vStorerCode.setSelection(0, barcode.length());
					getDetailData();

				} else if (index == 0) {
					vStorerCode.setText("");
				}
			}

		});

		vUpStorer.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				/* 检查是否有分隔符\n */
				int index = s.toString().indexOf('\n');
				// Same newline handling as the source field, but a finished scan here starts the
				// target check and submit instead of adding to the list.
				if (index > 0) {
					String barcode = editableToBarcode(s);
					vUpStorer.setText(barcode);
					vUpStorer.setSelection(0, barcode.length());
					submitCheck();

				} else if (index == 0) {
					vUpStorer.setText("");
				}
			}

		});

		// Selecting all text on focus lets the next scan replace the old value instead of
		// appending to it.
		vStorerCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					vStorerCode.setSelection(0, vStorerCode.length());
				}
			}
		});
		vUpStorer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					vUpStorer.setSelection(0, vUpStorer.length());
				}
			}
		});
		setTitle(getString(R.string.m3_tfd_crossStockAdjust));
		readyScan();
		iniScanData();
	}

	/**
	 * 初始化扫描列表
	 */
	private void iniScanData() {
		// On later calls the existing table is emptied rather than recreated, so its columns are
		// kept. A new adapter is still bound every time.
		if (dtMaster != null) {
			dtMaster.rows.clear();
		} else {
			dtMaster = new DataTable();
			// This column order must match the order of values passed to addRow in getDetailData.
			dtMaster.setColumns(new String[] { "StorerID", "StorerCode",
					"StorerName", "ParentStorerCode" });
		}

		adapter = new BaseTable2Adapter(this, dtMaster, new String[] {
				"StorerCode", "ParentStorerCode" });
		vListScan.setAdapter(adapter);

		vStorerCode.setText("");
		vStorerCode.requestFocus();
	}

	/*
	 * 获取指定货位的数据
	 */
	private void getDetailData() {
		final String v = this.getStr(vStorerCode);
		
		/*检查该货位是否已经扫描过*/
		for (DataRow row : dtMaster.rows) {
			if(v.equalsIgnoreCase(row.get("StorerCode"))){
				showDialogWithErrorSound(getString(R.string.m3_css_storer)+v+getString(R.string.m3_css_exiest));
				return;
			}
		}
		
		TaskGetTableByLabel task = new TaskGetTableByLabel(this,
				"StorerQueryByCode", new String[] { Comm.CompanyID, getUserID(),
						getStockID(), v }, false) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable dtOrder) {

				// Only the first returned row is used.
				DataRow row = dtOrder.rows.get(0);
				String storerID = row.get("StorerID");
				String storerCode = row.get("StorerCode");
				String storerName = row.get("StorerName");
				String parentStorerCode = row.get("ParentStorerCode");
				String storerKind = row.get("ExtentCode");
				
				// Only locations whose ExtentCode is 4 may join the list. Any other value,
				// including a missing one, gives an error and nothing is added.
				if(!"4".equals(storerKind)){
					showDialogWithErrorSound(getString(R.string.m3_css_storer)+storerCode+getString(R.string.m3_css_isNotMoveStorer));
					return;
				}
				dtMaster.addRow(new String[]{storerID,storerCode,storerName,parentStorerCode});
				adapter.notifyDataSetChanged();// 刷新适配器
			}

			@Override
			protected void onTaskFailOrNoData(boolean noData, String errMsg) {
				showDialogWithErrorSound(errMsg);// 查询不到时，包含回放错误语音
			}
		};
		task.execute();
	}

	/**
	 * Despite its name, this only returns the number of scanned rows. backSure and onKeyDown use
	 * it to decide whether leaving needs confirmation.
	 */
	private int refreshTitleQty() {
		int rowsQty = dtMaster.rows.size();
		return rowsQty;
	}

	private void submitCheck() {
		String v = this.getStr(vUpStorer);
		TaskGetTableByLabel task = new TaskGetTableByLabel(this,
				"StorerQueryByCode", new String[] { Comm.CompanyID, getUserID(),
						getStockID(), v }, false) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable dtOrder) {

				DataRow row = dtOrder.rows.get(0);
				String storerID = row.get("StorerID");
				String storerCode = row.get("StorerCode");
				// The target check reads StorerKind, while the source check in getDetailData reads
				// ExtentCode.
				String storerKind = row.get("StorerKind");
				
				// Only a target of kind 2 goes on to doSubmit. For any other kind a message is
				// shown and nothing is sent.
				if("2".equals(storerKind)){		//货位类型为上架库位
					doSubmit(storerID);
				}else{
					showDialogOK(getString(R.string.m3_css_connotshelves)+storerCode+"]!");
					return;
				}
			}

			@Override
			protected void onTaskFailOrNoData(boolean noData, String errMsg) {
				showDialogWithErrorSound(errMsg);// 查询不到时，包含回放错误语音
			}
		};
		task.execute();
	}

	
	
	
	/**
	 * 执行提交数据
	 */
	private void doSubmit(final String upStorerID) {
		
		if( this.isNull(vUpStorer)){
			showDialogWithStopSound(getString(R.string.m3_css_storerCannotNull));
			return;
		}
		
		// Returns without any message when DataTable.isNull reports the scanned table as empty.
		if (DataTable.isNull(dtMaster)) // 确认一定有扫描详情
		{
			return;
		}
		
		// 1.1 拼接STR:货位IdList
		StringBuffer sb = new StringBuffer();
		// Each ID is written as ,'id'. For IDs 12 and 15 this gives ,'12','15', and deleting the
		// first character leaves '12','15'. deleteCharAt(0) needs at least one row, because on an
		// empty buffer it throws.
		for (DataRow row : dtMaster.rows) {
			sb.append(",'");
			sb.append(row.get("StorerID"));
			sb.append("'");
		}
		sb.deleteCharAt(0);
		final String storerIDList = sb.toString();

		// The confirmation text shows the row count and the target location as it was typed.
		String s = getString(R.string.m3_css_qty)
				+ dtMaster.rows.size() + "\n"
				+ getString(R.string.m3_css_loc) + vUpStorer.getText();

		// Nothing is sent until the user confirms. The parameter array is built inside the OK
		// handler.
		new HKDialog2(this, s) {

			@Override
			protected void onBtnOKClick() {

				String[] paramValues = new String[] { getCompanyID(),
						getPersonnelID(), getStockID(), upStorerID, storerIDList };

				new TaskExcuteByLabel2(ScanCrStockActivity.this,
						"RemovableStorerUp", paramValues) {

					@Override
					public void onTaskSuccess(boolean isAsk,
							String retMessage, ArrayList<String> retData) {
						// Once the server accepts the move, the scanned list is cleared and focus
						// returns to the source field for the next batch.
						iniScanData();
					}
				}.execute();

			}

		}.show();
	}

	private void backSure() {
		// Closes at once when no rows are scanned. Otherwise the scanned rows are only dropped if
		// the user confirms.
		if (refreshTitleQty() > 0) {
			new HKDialog2(this, getString(R.string.m3_css_ensureGiveUp)) {
				@Override
				protected void onBtnOKClick() {
					finish();
				}
			}.show();
		} else {
			finish();
		}
	}

	/**
	 * This screen handles scans through the text watchers on its two fields, so the base-class
	 * hook has no body.
	 */
	@Override
	protected void addCode(String scanCode, int codeType) {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.m3_scan_storer_up_back:
			backSure();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With rows scanned, Back is consumed and goes through backSure's confirmation. Otherwise
		// it falls through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (refreshTitleQty() > 0) {
				backSure();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * 长按事件
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returning false leaves the long press unconsumed, and it has no effect here.
		return false;
	}
}
