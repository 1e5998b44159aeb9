/*
 * Runs a scan-driven stock move from an origin storage location to a destination location.
 * Scanning an origin code loads its rows through getDetail into listScan and then asks the server
 * for a pre-calculation (Calc) that rebuilds the list and sets isCalc. Barcode scans and
 * long-press edits raise each row's Qty toward its QtyDiff. A destination scan or the submit
 * button validates the code on the server (checkDesStorerCode), shows a confirmation (doSubmit),
 * sends the scanned rows (submitTask) and reloads the origin through iniMainData. listScan, isCalc
 * and the desStorer fields are shared by all these steps, so each server reply resets the parts of
 * them it replaces.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKPopupSelectByLabel3;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskGetDataSetByDataSet;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanStorerMvAdapter;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

/**
 * @描述：库存移动
 * 
 */
public class ScanStorerMvActivity extends BaseScan2Activity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {

	EditText vOriStorer;
	TextView vScanSumQty;
	EditText vBarcode;
	EditText vDesStorer;

	Button btCalc;
	Button btCancel;
	Button btSubmit;

	ListView vListScan;

	TaskGetDataSetByDataSet taskSubmit;

	/**
	 * Server-side ID of the validated origin location, taken from the reply message in getDetail;
	 * doSubmit refuses to run while it is empty.
	 */
	private String oriStorerID = "";
	/**
	 * In pre-calculated mode, the expected destination of the first row scanned since the list was
	 * last rebuilt; addCodeWhenCalc uses it to keep one batch to one destination.
	 */
	private String desStorerCode = "";
	private String desStorerID = "";
	/**
	 * Sub-area chosen in the popup and passed to the pre-calculation; empty until a sub-area is
	 * chosen.
	 */
	private String SubAreaID = "";
	/**
	 * Destination ID confirmed in the dialog, read when submitTask builds its parameters.
	 */
	private String submitDesStorerID = "";

	/**
	 * Set only once the server accepts an origin code in getDetail.
	 */
	public static String oriStorerCode = "";

	protected ArrayList<M3MatSize> listScan;
	ScanStorerMvAdapter adapterScan;

	/**
	 * True only after a pre-calculation result has replaced the list; getDetail clears it before
	 * loading new rows.
	 */
	boolean isCalc = false;// 记录是否点击过预计算

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.m3_scan_storer_mv);

		vOriStorer = (EditText) findViewById(R.id.m3_storer_mv_OriStorer);
		vScanSumQty = (TextView) findViewById(R.id.m3_storer_mv_title_qty);
		vBarcode = (EditText) findViewById(R.id.m3_storer_mv_barcode);
		vDesStorer = (EditText) findViewById(R.id.m3_storer_mv_DesStorer);

		btCalc = (Button) findViewById(R.id.m3_storer_mv_calc);
		btCancel = (Button) findViewById(R.id.m3_storer_mv_cancel);
		btSubmit = (Button) findViewById(R.id.m3_storer_mv_submit);

		vListScan = (ListView) findViewById(R.id.m3_storer_mv_list);

		btCalc.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		vListScan.setOnItemLongClickListener(this);

		readyScan(new EditText[] { vBarcode, vOriStorer, vDesStorer });
		vOriStorer.requestFocus();

		iniMainData();
		this.setTitle("储位库存上架");
	}

	void iniMainData() {

		desStorerID = "";
		desStorerCode = "";
		oriStorerID = "";
		vBarcode.setText("");
		vDesStorer.setText("");

		// The list is emptied here, so scans are rejected until getDetail's reply rebuilds it;
		// when the origin field still holds a code (for example after a submit), that location is
		// reloaded.
		listScan = new ArrayList();
		vListScan.setAdapter(null);

		if (!isNull(vOriStorer)) {
			getDetail(getStr(vOriStorer));
		}
	}

	void iniScanData() {
		desStorerID = "";
		desStorerCode = "";

		adapterScan = new ScanStorerMvAdapter(this, listScan);
		vListScan.setAdapter(adapterScan);
		this.refreshScanQty();

		vBarcode.requestFocus();
	}

	private void getDetail(final String _StorerCode) {

		// listScan stays null while the request runs, so addCode rejects scans with the no-goods
		// message instead of touching stale rows.
		listScan = null;
		vListScan.setAdapter(null);

		TaskGetTableByLabel2 task = new TaskGetTableByLabel2(this,
				"WMS_GetStorerMvData", new String[] { getCompanyID(),
						getPersonnelID(), getUserID(), getStockID(),
						_StorerCode }) {

			protected void onTaskSuccessAndHaveData(DataTable table,
					boolean isAsk, String msg, ArrayList<String> nullFields) {

				isCalc = false;
				// An empty reply message means the code was rejected; otherwise the message
				// carries the origin ID.
				if (isNull(msg)) {
					showDialogWithStopSound("储位代码[" + _StorerCode + "]无效!");
				} else {
					oriStorerID = msg;
					oriStorerCode = _StorerCode;
					iniScanList(table);

					// Every successful load runs a pre-calculation, whose reply rebuilds the list
					// again and turns on isCalc.
					Calc();
				}
			}

		};
		task.execute();
	}

	private void iniScanList(DataTable table) {
		// Sorting by expected destination groups rows that go to the same location, which
		// addCodeWhenCalc relies on when it fixes one destination per batch.
		table.sortByColumn("ExpStorerCode");

		listScan = new ArrayList();
		for (DataRow dr : table.getRows()) {
			M3MatSize mat = new M3MatSize();

			mat.OperType = dr.get("OperType");
			mat.StorerID = dr.get("StorerID");
			mat.ExpStorerID = dr.get("ExpStorerID");
			if (dr.get("ExpStorerCode") == null) {
				mat.ExpStorerCode = "";
			} else {
				mat.ExpStorerCode = dr.get("ExpStorerCode");
			}
			mat.Barcode = dr.get("BarCode");
			mat.MaterialID = dr.get("MaterialID");
			mat.MaterialID = dr.get("MaterialID");
			mat.MaterialCode = dr.get("MaterialCode");
			mat.MaterialShortName = dr.get("MaterialShortName");
			mat.SizeID = dr.get("SizeID");
			mat.SizeName = dr.get("SizeName");
			// Qty is the amount already counted and QtyDiff the target, so the room left is
			// QtyDiff - Qty; for example a row with ConfirmQty 2 and Qty 5 can take 3 more.
			mat.Qty = Util.toInt(dr.get("ConfirmQty"));
			mat.QtyDiff = Util.toInt(dr.get("Qty"));

			listScan.add(mat);
		}

		iniScanData();
	}

	/**
	 * Validates one scan or adjustment of qty against the first row with room for this barcode,
	 * then applies it through the plain or pre-calculated path.
	 */
	private void addCode(String data, int qty) {

		if (isNull(vOriStorer)) {
			toast("从储位不能为空!");
			return;
		}

		if (listScan == null || listScan.size() == 0) {
			toast("没有需要上架的货品!");
			return;
		}

		System.out.println("data__:" + data + "   qty_" + qty);
		if (isNull(data))
			return;

		M3MatSize objNow = null;
		boolean isFind = false;

		// 找符合差异数量>0且未达到满数的货，否则视为过账，提示无此条码或唯一差异数量>0且未达到满数的货
		for (M3MatSize obj : listScan) {
			if (!data.equalsIgnoreCase(obj.Barcode)) {
				continue;
			}
			isFind = true;
			// For a positive scan, rows with this barcode and no room left (QtyDiff - Qty <= 0)
			// are skipped so a later row with the same barcode can take it. A negative qty takes
			// the first matching row. isFind separates "barcode in task but full" from "barcode
			// not in task".
			if (obj.QtyDiff - obj.Qty <= 0 && qty > 0) {
				continue;
			}
			objNow = obj;
			break;
		}

		if (objNow == null) {
			if (isFind) {
				toastLong(R.string.m3_msg_ThisMatSizeTaskOver);
			} else {
				toastLong("本次任务不包含该条码");
			}
			playError();
			return;
		}

		// 此时对应的差异数量>0且未达到满数,否则报未达到满数
		if (objNow.QtyDiff - objNow.Qty <= 0 && qty > 0) {
			toastLong(R.string.m3_msg_ThisMatSizeTaskOver);
			playError();
			return;
		};
		// 输入数量>0,则判断差异数量>本次单据中输入数量,否则不能超原本(confirmQty)数量

		if (objNow.QtyDiff - objNow.Qty < qty) {
			toastLong(getStr(R.string.m3_msg_QtyNoMoreThan) + objNow.QtyDiff);
			playError();
			return;
		}

		// A negative qty may not take the count below zero: Qty 1 with qty -2 gives -1 and is
		// rejected.
		if (objNow.Qty + qty < 0) {
			toastLong(getStr(R.string.m3_msg_QtyDeficiency));
			playError();
			return;
		}

		if (isCalc) {
			addCodeWhenCalc(objNow, qty);
		} else {
			addCode(objNow, qty);
		}
	}

	/**
	 * Applies an already checked change, moves the row to the top of the list with a time stamp,
	 * and refreshes the total and the view.
	 */
	private void addCode(M3MatSize objNow, int qty) {
		playBeep();
		objNow.Qty += qty;
		objNow.time = new Date().getTime();

		listScan.remove(objNow);
		listScan.add(0, objNow);
		vListScan.setSelection(0);

		refreshScanQty();

		// 全上且有上架量时跳转确定实上储位（不对应预上）
		int _qty = 0;
		int _qtyDif = 0;

		for (M3MatSize obj : listScan) {
			_qty += obj.Qty;
			_qtyDif += obj.QtyDiff - obj.Qty;
		}
		if (_qty > 0 && _qtyDif == 0) {
			vDesStorer.requestFocus();
		}

		adapterScan.notifyDataSetChanged();
	}

	/**
	 * The first row added after a reset fixes the expected destination, and rows expecting any
	 * other location are refused until that batch is submitted or the list is rebuilt.
	 */
	private void addCodeWhenCalc(M3MatSize objNow, int qty) {
		String _storerID = objNow.ExpStorerID;

		if (isNull(desStorerID)) {
			desStorerID = _storerID;
			desStorerCode = objNow.ExpStorerCode;
			vDesStorer.setHint(desStorerCode);
		}

		if (!desStorerID.equalsIgnoreCase(_storerID)) {
			showDialogWithStopSound("上一储位还没上架完成,请先上架上一储位!");
			return;
		}

		addCode(objNow, qty);
	}

	/**
	 * Needs a counted total above zero, then asks the server to check the destination code; a
	 * successful reply's message is the destination ID passed on to doSubmit.
	 */
	private void checkDesStorerCode() {

		final String code = getStr(vDesStorer);
		if (refreshScanQty() <= 0) {
			showDialogWithErrorSound("没有上架的数量!");
			return;
		}

		TaskExcuteByLabel task = new TaskExcuteByLabel(this,
				"WMS_StoreUp_CheckStoreCodeGetStoreID", new String[] {
						getCompanyID(), getPersonnelID(), getStockID(), code }) {

			@Override
			public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
				if (isOk) {
					doSubmit(msg, code);
				} else {
					showDialogWithErrorSound(msg);
					// A rejected code also clears the expected destination, so the next scan in
					// pre-calculated mode fixes it again.
					desStorerID = "";
					desStorerCode = "";

					vOriStorer.requestFocus();
				}
			}
		};
		task.execute();
	}

	private int refreshScanQty() {
		int _qty = 0;
		if (listScan != null) {
			for (M3MatSize obj : listScan) {
				_qty += obj.Qty;
			}
		}
		vScanSumQty.setText("" + _qty);
		return _qty;
	}

	/**
	 * Each submitted row holds material ID, material code, size ID, size name and counted Qty, and
	 * only rows with QtyDiff and Qty both above zero are included. For example, rows (QtyDiff 5,
	 * Qty 3) and (2, 0) send one row and show 7 expected against 3 actual.
	 */
	private void doSubmit(final String resultID, final String resultCode) {
		if (isNull(listScan)) {
			return;
		}

		if (isNull(vDesStorer) || isNull(resultCode) || isNull(resultID)) {
			showDialogWithStopSound("实上储位没有确认!");
			vDesStorer.requestFocus();
			return;
		}

		if (isNull(oriStorerID)) {
			showDialogWithStopSound("原储位没有确认!");
			vOriStorer.requestFocus();
			return;
		}

		final JSONArray jsonArray4Submit = new JSONArray();
		String dialogTitle;
		String msg;
		int tmpQtyAll = 0;
		int tmpQty = 0;

		for (M3MatSize obj : listScan) {

			if (obj.QtyDiff <= 0) {
				continue;
			}

			tmpQtyAll += obj.QtyDiff;
			if (obj.Qty > 0) {

				JSONArray arr2 = new JSONArray();
				arr2.put(obj.MaterialID);
				arr2.put(obj.MaterialCode);
				arr2.put(obj.SizeID);
				arr2.put(obj.SizeName);
				arr2.put(obj.Qty);
				jsonArray4Submit.put(arr2);
				tmpQty += obj.Qty;
			}
		}

		if (jsonArray4Submit.length() <= 0 || tmpQty <= 0) {
			showDialogWithStopSound("没有扫描任何货品!");
			return;
		}

		dialogTitle = "上架确认";
		msg = String.format("预上数量:%s ,实上数量:%s \n实上储位:%s", tmpQtyAll, tmpQty,
				resultCode);

		// When the confirmed code differs from the expected one, or no expected one was fixed
		// outside pre-calculated mode, both locations are shown and the stop sound plays.
		if (!desStorerCode.equalsIgnoreCase(resultCode)) {
			msg = String.format("预上数量:%s ,实上数量:%s \n预上储位:%s ,实上储位:%s",
					tmpQtyAll, tmpQty, desStorerCode, resultCode);
			playStop();
		} else {
			playWin();
		}

		HKDialog2 dialog = new HKDialog2(this, dialogTitle, msg) {
			@Override
			protected void onBtnOKClick() {
				submitDesStorerID = resultID;
				submitTask(jsonArray4Submit);
			}
		};
		dialog.show();

	}

	/**
	 * The task is built once with the IDs current at that moment and reused while it exists;
	 * clearing it on success or failure makes the next submit build a new one.
	 */
	private void submitTask(JSONArray jsonArray4Submit) {
		if (taskSubmit == null) {
			taskSubmit = new TaskGetDataSetByDataSet(this,
					"spWMS_Inv_StorerMove2", new String[] { getCompanyID(),
							this.getStockID(), oriStorerID, submitDesStorerID, "7",
							getPersonnelID(), getUserID(), "", },
					jsonArray4Submit, null, null) {

				@Override
				public void onTaskSuccess(DataTable[] ds, boolean isAsk,
						String msg, ArrayList<String> nullFields) {
					taskSubmit = null;
					listScan = null;// 刷新界面
					vListScan.setAdapter(null);

					toast("提交成功");
					iniMainData();
				}

				@Override
				public void onTaskFailed(String message) {
					super.onTaskFailed(message);
					taskSubmit = null;// 刷新任务
				}
			};
		}

		taskSubmit.execute();
	}

	// 预计算
	private void Calc() {
		JSONArray jsonArray4Submit = new JSONArray();
		for (M3MatSize obj : listScan) {
			if (obj.QtyDiff <= 0) {
				continue;
			}
			JSONArray arr2 = new JSONArray();
			arr2.put(obj.MaterialID);
			arr2.put(obj.SizeID);
			arr2.put(obj.QtyDiff);
			jsonArray4Submit.put(arr2);
		}

		TaskGetDataSetByDataSet task = new TaskGetDataSetByDataSet(this,
				"StroerMv_Calculate_Putshelf", new String[] { getCompanyID(),
						this.getStockID(), SubAreaID, "" }, jsonArray4Submit,
				null, null) {

			@Override
			public void onTaskSuccess(DataTable[] ds, boolean isAsk,
					String msg, ArrayList<String> nullFields) {
				if (ds != null && ds.length > 0) {
					isCalc = true;
					iniScanList(ds[0]);
				}
			}
		};

		task.execute();
	}

	/**
	 * Without a loaded list the screen closes at once; otherwise the user confirms, and every Qty
	 * is reset to zero before closing.
	 */
	void backSure() {
		if (listScan == null) {
			finish();
			return;
		}

		HKDialog2 dialog = new HKDialog2(this, "确认取消当前任务吗?") {
			@Override
			protected void onBtnOKClick() {

				// 清除单据
				for (M3MatSize obj : listScan) {
					obj.Qty = 0;
				}
				finish();
			}
		};
		dialog.show();
	}

	private void showSubAreaList() {
		HKPopupSelectByLabel3 uppopByPassWay;
		uppopByPassWay = new HKPopupSelectByLabel3(this, "WMS_GetUpSubArea",
				new String[] { Comm.StockID }, new String[] { "SubAreaCode" },
				new String[] { "上架分区" }, true) {
			@Override
			public void showSelect() {
				// Appends an extra row holding the label and an empty string before the list is
				// shown.
				table.rows.add(new DataRow(table, new String[] { "全选", "" }));
				super.showSelect();
			}

			@Override
			public void onSelect(DataRow dr) {
				if (dr != null) {
					SubAreaID = dr.get("SubAreaID");
					Calc();
				}
			}
		};
		uppopByPassWay.show();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.m3_storer_mv_calc:// 预计算

			// Pre-calculation needs a loaded list, which only exists after an origin has been
			// accepted.
			if (isNull(listScan)) {
				playStop();
				toast("从储位不能为空!");
				return;
			}
			showSubAreaList();
			break;
		case R.id.m3_storer_mv_cancel:
			backSure();
			break;

		case R.id.m3_storer_mv_submit:// 提交上架
			checkDesStorerCode();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final M3MatSize mat = listScan.get(position);
		// The dialog starts from the current Qty. The entered value is added to the clicked row
		// itself, even when other rows share its barcode, so it may be negative and is checked
		// like a scan.
		HKDialogInputNumDiff dialog = new HKDialogInputNumDiff(this, mat.Qty) {
			@Override
			protected void onBtnOKClick(int val) {
				if (mat.QtyDiff - mat.Qty <= 0 && val > 0) {
					ScanStorerMvActivity.this.toastLong(R.string.m3_msg_ThisMatSizeTaskOver);
					ScanStorerMvActivity.this.playError();
					return;
				}
				if (mat.QtyDiff - mat.Qty < val) {
					ScanStorerMvActivity.this.toastLong(ScanStorerMvActivity.this.getStr(R.string.m3_msg_QtyNoMoreThan) + mat.QtyDiff);
					ScanStorerMvActivity.this.playError();
					return;
				}
				if (mat.Qty + val < 0) {
					ScanStorerMvActivity.this.toastLong(ScanStorerMvActivity.this.getStr(R.string.m3_msg_QtyDeficiency));
					ScanStorerMvActivity.this.playError();
					return;
				}
				if (isCalc) {
					addCodeWhenCalc(mat, val);
				} else {
					ScanStorerMvActivity.this.addCode(mat, val);
				}
			}
		};
		dialog.show();
		// Returning false leaves the long click unconsumed, so the list still gets its normal item
		// handling.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 后退键
			// Back goes through the same confirmation as the cancel button instead of closing
			// directly.
			backSure();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onScanEnter(int resID, String code) {
		switch (resID) {
		case R.id.m3_storer_mv_barcode:
			// Each barcode scan counts one unit.
			addCode(code, 1);
			break;
		case R.id.m3_storer_mv_OriStorer:
			playBeep();
			// Scanning an origin reloads from the server and discards any counts not yet
			// submitted.
			getDetail(code);
			break;
		case R.id.m3_storer_mv_DesStorer:
			playBeep();
			checkDesStorerCode();
			break;
		default:
			break;
		}
	}

}
