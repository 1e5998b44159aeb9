/*
 * Drives a handheld screen that confirms either put-away or sowing for a wave bill; the static
 * setPutShelf flag picks the mode when the screen is created. The operator picks or derives a wave
 * bill, then scans box codes. Each box's item rows are fetched from the server into listScan (one
 * entry per item) and dtBox (one row per box with its total). The operator then scans a store
 * location: once the server accepts it, doSubmit(false) builds one 21-field JSON row per eligible
 * item and, after a confirm dialog, sends them through submitTask. master, listScan, dtBox and
 * ExpSowingStorerID are shared state that clearWaveBillNo resets together, as after a successful
 * submit.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanPutSheftBatchAdapter;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 播种上架/播种确认
 */
public class ScanSowPutShelfBatchActivity extends BaseScanActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
	// 设置模式上架或者播种确认
	public static boolean setPutShelf = true;

	ScanPutSheftBatchAdapter adapter;

	TextView vBillNo; // 波次号
	EditText vScanBoxCode;// 箱号
	TextView vScanSumQty;// 件数
	EditText vScanStore;// 储位
	TextView vIsCrossDocking; // 是否越库
	TextView vScanStoreTitle;

	Button btCancel;
	Button btSubmit;
	ListView vListScan;

	/**
	 * Every wave bill available to the user, loaded asynchronously in iniMainData; it stays null
	 * until that request returns data, and it is the list offered by showBillNoSelect.
	 */
	DataTable tableWithBillNo;// 当前人可用的波次号

	/**
	 * Null when no wave bill is active; getTaskDetail refuses box scans and
	 * CheckProjectBillIsExists sends nothing while it is null.
	 */
	protected M3Bill master;// 上架当前波次
	/**
	 * Item rows from every scanned box, each holding in Qty the quantity to submit; null only
	 * before the first bill is set, since setBillNo and clearWaveBillNo assign an empty list.
	 */
	protected ArrayList<M3MatSize> listScan;// 上架明细
	/**
	 * One row per scanned box (BoxCode, total Qty, BoxID) backing the list view; null while no
	 * bill is set, which getTaskDetail treats as having no bill.
	 */
	DataTable dtBox;
	/**
	 * Non-null while a submission is running; submitTask reuses it and its callback sets it back
	 * to null.
	 */
	TaskSubmitTableByLabel taskSubmit;// 提交任务

	/**
	 * Set by the focus listeners and read by onBarcodeRead to decide which field receives a
	 * hardware scan.
	 */
	int scanWhere = 1;// 1箱号 3储位

	/** 上架/播种确认单据模块 */
	private String billModuleCode = "Wms_PutShelfLog";
	/**
	 * Sent to the server as the operation when checking whether the wave bill allows this mode;
	 * changeMode switches it together with billModuleCode.
	 */
	private String BillTaskcode = "PutShelf";
	boolean isPutShelf = true; // true表示上架确认，false表示播种确认

	/**
	 * Target location for a single submit: filled from the first fetched detail row when empty,
	 * then replaced by the ID the server returns for a verified scanned location.
	 */
	String ExpSowingStorerID = "";// 当前箱子的预上架库位ID
	String ExpSowingStorerCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_putshelf_batch);

		vBillNo = (TextView) findViewById(R.id.m3_putshelf_BillNo); // 波次号
		vScanBoxCode = (EditText) findViewById(R.id.m3_putshelf_title);
		vScanSumQty = (TextView) findViewById(R.id.m3_putshelf_title_qty);// 总数
		vScanStore = (EditText) findViewById(R.id.m3_putshelf_Store);// 储位
		vIsCrossDocking = (TextView) findViewById(R.id.m3_putshelf_IsCrossDocking);// 是否越库
		vScanStoreTitle = (TextView) findViewById(R.id.m3_putshelf_Store_Title);
		btCancel = (Button) findViewById(R.id.m3_putshelf_cancel);
		btSubmit = (Button) findViewById(R.id.m3_putshelf_submit);
		vListScan = (ListView) findViewById(R.id.m3_putshelf_list);
		arr4Focus = new EditText[] { vScanBoxCode, vScanStore };

		vBillNo.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		vListScan.setOnItemLongClickListener(this);

		setTitle(getStr(R.string.m3_scan_PutShel));

		readyScan();

		vScanBoxCode.requestFocus();
		vScanBoxCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			// A newline marks a complete scan; the whole text is then selected so the next scan
			// replaces it.
			int enterIndex = s.toString().indexOf('\n');
			if (enterIndex >= 0) {
				String str = editableToBarcode(s);
				vScanBoxCode.setText(str);
				vScanBoxCode.setSelection(0, str.length());

				// With no bill chosen, the box code is first used to look up its wave bill;
				// otherwise its details are fetched for the current bill.
				if (isNull(vBillNo)) {
					getBillNoByBoxCode(str);
				} else {
					getTaskDetail();
				}
			}else if (enterIndex == 0) {
				vScanBoxCode.setText("");
			}
		}
		});
		vScanBoxCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				vScanBoxCode.setSelection(0, vScanBoxCode.length());
				scanWhere = 1;
			}
		}
		});

		vScanStore.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			int enterIndex = s.toString().indexOf('\n');
			// Here only a newline after at least one character submits the location; a leading
			// newline just clears the field.
			if (enterIndex > 0) {
				String str = editableToBarcode(s);
				vScanStore.setText(str);
				vScanStore.setSelection(0, str.length());
				checkStoreCode(str);

			}else if (enterIndex == 0) {
				vScanStore.setText("");
			}
		}
		});
		vScanStore.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				vScanStore.setSelection(0, vScanStore.length());
				scanWhere = 3;
			}
		}
		});

		iniMainData();
	}

	/**
	 * changeMode runs here, after onCreate has bound btSubmit and vScanStoreTitle, so the button
	 * and title texts are set as well.
	 */
	void iniMainData() {

		vBillNo.setEnabled(true);
		changeMode(setPutShelf);

		// A bill chosen in the task list is shown at once but is fully set only when the bill list
		// arrives and the matching row goes to setBillNo; if the user has no such bill, setBillNo
		// gets null and rejects it.
		if (TaskListActivity.isGoFromList) {
			TaskListActivity.isGoFromList = false;
			master = new M3Bill();
			master.BillNo = TaskListActivity.currentTask.get("BillNo");
			vBillNo.setText(master.BillNo);
		}


		// 请求该用户所有的波次号
		TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(this, "WMS_GetProjectBill", new String[] { Comm.CompanyID,
			billModuleCode, app.user.PersonnelID, Comm.StockID }, false) {
				@Override
				public void onTaskSuccessAndHaveData(DataTable table) {
				tableWithBillNo = table;
				if (master != null && !isNull(master.BillNo)) {
					DataRow dr = tableWithBillNo.selectFrist("BillNo", master.BillNo);
					setBillNo(dr);
				}
				
			}
		};
		task4BillNo.execute();

	}

	private void showBillNoSelect() {
		PopupWaveBillSelect select = new PopupWaveBillSelect(this, tableWithBillNo) {
			@Override
			public void onSelect(DataRow dr) {
			setBillNo(dr);
		}
		};
		select.show();
	}

	/**
	 * 设置当前波次并重置扫描明细，成功返回true
	 * @param dr 波次数据行
	 */
	private boolean setBillNo(DataRow dr) {
		boolean z = false;
		// Clearing first drops the boxes and items of a previous bill so they cannot be submitted
		// against the new one.
		if (!isNull(vBillNo)) {
			clearWaveBillNo();
		}

		if(dr == null){
			showDialogWithStopSound("当前波次不能做此操作!");
			vBillNo.setText("");
		}else{
			master = new M3Bill();
			master.BillNo = dr.get("BillNo");
			master.TaskType = dr.get("ProjectType");
			master.SowingType = dr.get("SowingType");
			master.PickType = dr.get("PickType");

			vBillNo.setText(master.BillNo);
			vScanSumQty.setText("0");
			// The cross-docking label is visible only when PickType is "2".
			if("2".equals(master.PickType)){
				vIsCrossDocking.setVisibility(View.VISIBLE);
			}else{
				vIsCrossDocking.setVisibility(View.GONE);
			}
			// 校验波次是否可以做当前操作，不可以则提示并清空
			CheckProjectBillIsExists();

			// The bill check is asynchronous, so these fresh containers are built now; if the
			// check later fails, its callback clears them again.
			listScan = new ArrayList<M3MatSize>();

			dtBox = new DataTable();
			dtBox.setColumns(new String[] { "BoxCode", "Qty","BoxID" });

			adapter = new ScanPutSheftBatchAdapter(this, dtBox);
			vListScan.setAdapter(adapter);
			z = true;
		}
		return z;
	}

	/**
	 * Resets all per-bill state; setting dtBox to null makes getTaskDetail refuse box scans until
	 * a new bill is set.
	 */
	void clearWaveBillNo() {
		master = null;
		vBillNo.setText("");
		vScanBoxCode.setText("");
		vScanStore.setText("");
		vScanBoxCode.requestFocus();
		vScanSumQty.setText("0");
		listScan = new ArrayList<M3MatSize>();
		vListScan.setAdapter(null);
		dtBox = null;

		ExpSowingStorerID = "";// 当前箱子的预上架库位ID
		ExpSowingStorerCode = "";
	}

	/**
	 * Besides the labels, switches billModuleCode (used for bill lists, location checks and
	 * drafts) and BillTaskcode; button texts change only once btSubmit is bound.
	 */
	void changeMode(boolean isPutShelf){
		this.isPutShelf = isPutShelf;
		if(isPutShelf){
			setTitle(getStr(R.string.m3_scan_PutShel));
			billModuleCode = "Wms_PutShelfLog";
			BillTaskcode = "PutShelf";
			if(btSubmit!=null){
				btSubmit.setText("上架确认");
				vScanStoreTitle.setText("实上储位");
			}
		}else{
			setTitle(getStr(R.string.m3_scan_SowBox));
			billModuleCode = "WMS_MaterialSowScan";
			BillTaskcode = "Sowing";
			if(btSubmit!=null){
				btSubmit.setText("播种确认");
				vScanStoreTitle.setText("实播储位");
			}
		}
	}

	/** 判断波次号是否可以上架 */
	public void CheckProjectBillIsExists() {
		// Only failure has an effect: it clears the bill and shows the server message, while
		// success keeps what setBillNo built.
		if (master != null) {
			TaskExcuteByLabel2 task = new TaskExcuteByLabel2(this, "WMS_CheckProjectBillIsExists",
				new String[] { getCompanyID(), getPersonnelID(), getStockID(), master.BillNo, BillTaskcode }) {
				@Override
				public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> fields) {}

				@Override
				public void onTaskFailed(String msg) {
				master = null;
				clearWaveBillNo();
				showDialogOK(msg);
			}
		};
		task.execute();
		}
	}

	private void getTaskDetail() {
		if (master == null || isNull(master.BillNo) || dtBox == null) {
			playStop();
			toast("波次号不能为空!");
			return;
		}

		if (isNull(vScanBoxCode)) {
			return;
		}
		String _BoxCode = getStr(vScanBoxCode);

		// 判断扫描列表里是否存在该箱号
		for (DataRow row : dtBox.rows) {
			if (_BoxCode.equalsIgnoreCase(row.get("BoxCode"))) {
				showDialogWithStopSound("箱号[" + _BoxCode + "]已经存在!");
				return;
			}
		}

		String label = "WMS_GetMaterialSowingData";

		// 请求所有待上架数据,匹配扫描的内容
		TaskGetTableByLabel2 task = new TaskGetTableByLabel2(this, label,
			new String[] { getCompanyID(), getPersonnelID(), master.BillNo, getStr(vScanBoxCode), getStockID(), "1" }, false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table, boolean isAsk, String msg, ArrayList<String> fields) {
				// _qty sums the remaining quantity of every row of this box; for example, rows
				// with DifQty 3 and 2 give a box row with Qty 5.
				int _qty = 0;

				String boxID = "";
 				for (DataRow dr : table.getRows()) {
					M3MatSize mat = new M3MatSize();
					
					mat.OperType = dr.get("OperType");                // 操作类型
					mat.OperateNode = dr.get("OperTypeName");         // 操作节点
					mat.WaveSequence = dr.get("WaveSequence");        // 波次序号
					mat.BoxSequence = dr.get("BoxSequence");          // 装箱序号
					mat.OldStorerID = dr.get("OldStorerID");          // 原始储位ID
					mat.ExpSowingStorerID = dr.get("ExpSowingStorerID");  // 预上架库位ID
					mat.ExpSowingStorerCode = dr.get("ExpSowingStorerCode");  // 预上架库位
					// The actual location starts equal to the expected one.
					mat.SowingStorerID = dr.get("ExpSowingStorerID");  // 预上架库位ID
					mat.SowingStorerCode = dr.get("ExpSowingStorerCode");  // 预上架库位
					mat.MaterialID = dr.get("MaterialID");            // 商品ID
					mat.MaterialCode = dr.get("MaterialCode");        // 商品编码
					mat.MaterialShortName = dr.get("MaterialShortName"); // 商品简称
					mat.UnitID = dr.get("UnitID");                       // 单位ID
					mat.SizeID = dr.get("SizeID");                     // 颜色尺码ID
					mat.SizeName = dr.get("SizeName");                 // 颜色尺码名称
					mat.Barcode = dr.get("BarCode");                   // 条码
					mat.BoxID = dr.get("BoxID");                    //  boxid
					mat.BoxCode = getStr(vScanBoxCode);        // 扫描的箱号
					mat.QtyAll = Util.toInt(dr.get("Qty"));         // 计划分配数量
					mat.SowBoxQty = Util.toInt(dr.get("SowBoxQty"));  // 实播数量
					mat.QtyDiff = Util.toInt(dr.get("DifQty"));     // 剩余需要推荐的数量
					// Each item starts at its full remaining quantity, so one box scan counts the
					// whole box.
					mat.Qty = mat.QtyDiff;
					// After the loop this holds the last row's BoxID, which goes on the box row
					// and is what deletion matches on.
					boxID = mat.BoxID;

					// Only the first row seen while no location is set decides the prefilled
					// location; later boxes keep it until it is cleared or replaced by a verified
					// scan.
					if(isNull(ExpSowingStorerID)){
						ExpSowingStorerID = mat.SowingStorerID;
						ExpSowingStorerCode = mat.SowingStorerCode;
					}

					_qty += mat.Qty;
					if(mat.QtyDiff>0 && !mat.OperTypeIsSow()){
					} 
					listScan.add(mat);
				}
				// A zero total means nothing remains for this box, so no box row is added and an
				// error sound plays.
				if(_qty>0){
					if(dtBox != null){
						dtBox.rows.add(new DataRow(dtBox, new String[]{ getStr(vScanBoxCode),""+_qty,boxID }));
						adapter.notifyDataSetChanged();
						refreshScanQty();
						// The expected location is prefilled only into an empty field, so a
						// location the operator already typed is kept.
						if(isNull(vScanStore)){
							vScanStore.setText(ExpSowingStorerCode);
						}
						BaseActivity.playBeep();
					}
					
				}else{
					toast("箱号已经上架!");
					BaseActivity.playError();
				}
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg, ArrayList<String> fields){
				super.onTaskFailOrNoData(isNoData, msg, fields);
			}
		};
		task.execute();
	}

	
	/**
	 * Hardware scans go into the field that last had focus, as recorded in scanWhere; that field's
	 * TextWatcher then handles the text.
	 */
	@Override
	protected void onBarcodeRead(String data) {
		// 如果焦点在箱号，就扫描到箱号；如果焦点在储位，就扫描到储位；都不在就无效扫描；
		if (scanWhere == 1) {
		vScanBoxCode.setText(data);
	}else if (scanWhere == 3) {
	vScanStore.setText(data);
}
}

	@Override
	protected void addCode(String data, int qty) {
	}

	public void getBillNoByBoxCode(String BoxCode) {
		if (isNull(BoxCode)) {
			playErrorSoundWithToast("箱号不能为空!");
			return;
		}

		// 根据箱号查询波次号
		TaskGetTableByLabel task = new TaskGetTableByLabel(this, "WMS_GetBillNoByBoxCode",
			new String[] { Comm.CompanyID, BoxCode, Comm.StockID }) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				System.out.println("*******************table.rows"+table.getRowsCount());

				// Only the first returned row is used, and details are fetched only if setBillNo
				// accepted the bill.
				if(setBillNo(table.rows.get(0))){
					getTaskDetail();
				}
		}
		@Override
		protected void onTaskFailOrNoData(boolean isNoData, String msg) {
			showDialogWithStopSound(msg);
		}
	};
	task.execute();
}

private void checkStoreCode(final String code) {
	// The location is checked only while scanned boxes hold a positive total.
	if (refreshScanQty() <= 0) {
		showDialogWithErrorSound("没有上架的数量!");
		return;
	}

	TaskExcuteByLabel task = new TaskExcuteByLabel(this, "WMS_SowPutSelf_CheckSowingStoreCode", new String[] { getCompanyID(),
		billModuleCode, code, getStockID() }) {
		@Override
		public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
		if (isOk) {
			// On success the server message carries the location ID, which becomes the
			// single-submit target before doSubmit(false) opens the confirm dialog.
			ExpSowingStorerID = msg;
			ExpSowingStorerCode = code;
			doSubmit(false);
			BaseActivity.playWin();
		}else{
			showDialogWithErrorSound(msg);
			ExpSowingStorerID = "";
			ExpSowingStorerCode = "";
			vScanStore.requestFocus();
		}
	}
};

task.execute();
}

private int refreshScanQty() {
	int qtyAll = 0;
	// An empty item list returns 0 without touching the label, so the label keeps its old value.
	if (isNull(listScan)) {
		return 0;
	} else {
		// The total comes from the box rows in dtBox, not from the listScan items.
		for (DataRow row : dtBox.rows) {
			qtyAll += row.getValueInt("Qty");
		}
		vScanSumQty.setText(qtyAll + "");
	}
	return qtyAll;
}

void backSure() {
	// listScan is null only before any bill was set, so the screen closes at once; otherwise
	// confirming zeroes every item's Qty before finishing.
	if(listScan==null){
		finish();
	}else{
		HKDialog2 dialog = new HKDialog2(this, "确认取消当前任务吗?") {
			@Override
			protected void onBtnOKClick() {
			for (M3MatSize _obj : listScan) {
				_obj.Qty = 0;
			}
			finish();
		}
		};
		dialog.show();
	}
}

private void doSubmit(final boolean isAll) {
	if (isNull(listScan)) {
		return;
	}

	// The all path sends every eligible row at its remaining quantity and per-row expected
	// location, and is refused while scanned boxes still hold a total; the single path sends only
	// rows with positive Qty to the verified location.
	if (isAll) {
		if (refreshScanQty() > 0) {
			showDialogOK("当前上架数量还没有确认!");
			return;
		}
	} else {
			// 单条确认，需要判断上架储位
		if (isNull(vScanStore) || isNull(ExpSowingStorerCode) || isNull(ExpSowingStorerID)) {
			if(isPutShelf){
				showDialogWithStopSound("实上储位不能为空!");
			}else{
				showDialogWithStopSound("实播储位不能为空!");
			}
			vScanStore.requestFocus();
			return;
		}
	}

	JSONArray jsonArray4Submit = new JSONArray();
	int tmpQtyAll = 0;
	int tmpQty = 0;
	JSONArray arr2 = null;
	for (M3MatSize obj : listScan) {
		// Rows with nothing remaining, or whose operation type does not match the current mode,
		// stay out of both the totals and the payload.
		if (obj.QtyDiff <= 0 || (isPutShelf && !obj.OperTypeIsPutShelf())|| (!isPutShelf && !obj.OperTypeIsSow())) {
			continue;
		} 
		// tmpQtyAll counts every eligible row before the Qty and location filters and becomes the
		// expected total in the dialog; in put-away mode, eligible rows with QtyDiff 4 and 3 where
		// only the first has Qty 4 give expected 7 and actual 4 on the single path.
		tmpQtyAll += obj.QtyDiff;
		if (obj.Qty <= 0 && !isAll) {
			continue;
		}

		// Fields are positional, as the numbered comments show, so inserting or moving one shifts
		// every later slot.
		arr2 = new JSONArray();
		arr2.put(Comm.CompanyID);             // 01、公司ID
		arr2.put(master.BillNo);              // 02、波次号
		arr2.put(obj.OperType);              // 03、操作类型
		arr2.put(obj.WaveSequence);           // 04、波次序号
		arr2.put(obj.OldStorerID);            // 05、原库位ID
		arr2.put(obj.ExpSowingStorerID);      // 06、预上架库位ID
		
		if (isAll) {
			// On the all path a row with no expected location is dropped before it reaches the
			// payload.
			if (isNull(obj.ExpSowingStorerID)) {
				continue;
			}
			arr2.put(obj.ExpSowingStorerID); // 07、目标库位ID
		} else {
			arr2.put(ExpSowingStorerID); // 07、目标库位ID
		}
		arr2.put(obj.MaterialID);           // 08、货品ID
		arr2.put(obj.MaterialCode);         // 09、货品编码
		arr2.put(obj.MaterialShortName);    // 10、货品名称
		arr2.put(obj.UnitID);               // 11、货品单位ID
		arr2.put(obj.SizeID);               // 12、颜色尺码ID
		arr2.put(obj.SizeName);             // 13、颜色尺码
		arr2.put(obj.Barcode);              // 14、商品条码
		arr2.put(obj.BoxID);                // 15、箱号ID
		arr2.put(obj.BoxSequence);          // 16、装箱序号
		if (isAll) {
			arr2.put(obj.QtyDiff);            // 17、实上架数量	
		} else {
			arr2.put(obj.Qty);                // 17、实上架数量	
		}
		arr2.put(obj.BoxCode);              // 18、扫描的箱号
		arr2.put(Comm.StockID);             // 19、仓库ID
		arr2.put(app.user.PersonnelID);      // 20、人员ID
		arr2.put(app.user.UserID);      // 21、用户ID

		jsonArray4Submit.put(arr2);
		tmpQty += obj.Qty;
	}

	// Rejects an empty payload, and on the single path also a zero actual total.
	if (jsonArray4Submit.length() <= 0 || (!isAll && tmpQty <= 0)) {
		showDialogWithStopSound("没有扫描任何货品!");
		return;
	}

	String title ="", msg ="";
	if (isAll) {
		if(isPutShelf){
			title = "上架确认";
			// On the all path expected and actual are the same total, since each row is sent at
			// its full remaining quantity.
			msg = String.format("预上数量:%s, 实上数量:%s", tmpQtyAll,tmpQtyAll);
		}else{
			title = "播种确认";
			msg = String.format("预播数量:%s, 实播数量:%s", tmpQtyAll,tmpQtyAll);
		}
		
	} else {
		if(isPutShelf){
			title = "上架确认";
			msg = String.format("预上数量:%s ,实上数量:%s \n实上储位:%s", tmpQtyAll, tmpQty, ExpSowingStorerCode);
		}else{
			title = "播种确认";
			msg = String.format("预播数量:%s ,实播数量:%s \n实播储位:%s", tmpQtyAll, tmpQty, ExpSowingStorerCode);
		}
	}
// 弹框提示数量,确认后提交

	HKDialog2 dialog = new HKDialog2(this, title, msg) {
		@Override
		protected void onBtnOKClick() {
	submitTask(jsonArray4Submit);
}
};
dialog.show();
}

private void submitTask(JSONArray jsonArray4Submit) {
	// A task is created only when none is running; its callback resets taskSubmit so the next
	// confirm builds a task with the new payload, and a success clears the whole bill.
	if (taskSubmit == null) {
		taskSubmit = new TaskSubmitTableByLabel(this, "WMS_MaterialSowTask", jsonArray4Submit) {
			@Override
			public void onTaskOver(boolean isOK, String msg) {
				if (isOK) {
						toast("提交成功");
						clearWaveBillNo();
					} else {
						showDialogWithStopSound(msg);
					}

					taskSubmit = null;
				}
			};
		}
		taskSubmit.execute();
}

// 设置面板监听
@Override
public void onClick(View v) {
	switch (v.getId()) {
		case R.id.m3_putshelf_BillNo:
			showBillNoSelect();
		break;
		case R.id.m3_putshelf_cancel:
			backSure();
		break;
		case R.id.m3_putshelf_submit_all:
			doSubmit(true);
		break;
		case R.id.m3_putshelf_submit:
			doSubmit(false);
		break;
	}

}

@Override
public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {


	// Deleting removes every item whose BoxID matches the box row's BoxID, then removes the box
	// row and recomputes the total.
	HKPopupMenu dialog = new HKPopupMenu(this, new String[] { "删除" }) {
		@Override
		public void onItemClick(int whereIndex) {
			String boxID = dtBox.rows.get(position).get("BoxID");

				// 移除dtbox   移除listscan
			for (int i = listScan.size()  - 1; i >= 0; i--) {
				M3MatSize _obj = listScan.get(i);
				if(_obj.BoxID.equalsIgnoreCase(boxID)){
					listScan.remove(i);
				}
			}

			dtBox.rows.remove(position);
			refreshScanQty();
			adapter.notifyDataSetChanged();
		}
	};
	dialog.show();

	// Returning false leaves the long press unconsumed.
	return false;
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean z; 
	switch (keyCode) {
		// The back key goes through the same confirmation as the cancel button.
		case KeyEvent.KEYCODE_BACK:
		backSure();
		z = true;
		break;
		default:
		z = super.onKeyDown(keyCode, event);
		break;
	}
	return z;
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.draft_lock, menu);
	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
		case R.id.menu_draft_get:
		draftGet();
		break;
		case R.id.menu_draft_save:
		// A draft is saved only with a positive scanned total; the box code is stored in master so
		// draftGet can match it later.
		int qty = refreshScanQty();
		if (qty <= 0) {
			showDialogWithStopSound("当前没有扫描记录!");
			return true;
				 } else {
				 	master.BoxCode = getStr(vScanBoxCode);
				 	if (draftSave(billModuleCode, master, listScan)) {
				 		StringBuffer sb = new StringBuffer();
				 		sb.append("保存草稿成功!");
				 		sb.append("\n波次号:" + master.BillNo);
				 		sb.append("\n箱号:" + master.BoxCode);
				 		int sizeCount = 0;
				 		int sizeSum = 0;
				 		// The summary counts only items with Qty above zero; Qty values 2, 0 and 3
				 		// give 2 kinds and 5 pieces.
				 		for (M3MatSize mat : listScan) {
				 			if (mat.Qty > 0) {
				 				sizeCount++;
				 				sizeSum += mat.Qty;
				 			}
				 		}
				 		sb.append("\n货品尺码:" + sizeCount + "款");
				 		sb.append("\n货品尺码数量:" + sizeSum);
				 		showDialogWithWinSound(sb.toString());
				 	}
				 }
				 break;
				}
				return super.onOptionsItemSelected(item);
			}

			private void draftGet() {
				// Restores only into an untouched task: a bill must be set, items must be loaded
				// and the scanned total must be zero.
				if (master == null) {
					showDialogWithStopSound("波次号不能为空!");
					return;
				}
				master.BoxCode = getStr(vScanBoxCode);
				if (isNull(listScan)) {
					showDialogWithStopSound("没有货品明细,不能使用草稿!");
					return;
				}
				int tmpQty = refreshScanQty();
				if (tmpQty > 0) {
					showDialogWithStopSound("当前有扫描记录,不能从草稿恢复!");
					return;
				}
				M3Bill _bill = draftGetMaster(billModuleCode);
				if (_bill == null) {
					showDialogWithStopSound("获取草稿失败!");
					return;
				} else {
					// The draft must match the bill number, user and box code, each compared
					// ignoring case.
					if (!_bill.BillNo.equalsIgnoreCase(master.BillNo) || !_bill.UserID.equalsIgnoreCase(getUserID())
						|| !_bill.BoxCode.equalsIgnoreCase(master.BoxCode)) {
						showDialogWithStopSound("保存的草稿与当前单据不符合,不能从草稿加载!");
					return;
				}

				ArrayList<M3MatSize> _listScan = draftGetListScan(billModuleCode);
				if (isNull(_listScan)) {
					showDialogWithStopSound("获取草稿失败!");
				} else {
					// The draft must also hold exactly as many items as the current list.
					if (listScan.size() != _listScan.size()) {
						showDialogWithStopSound("保存的草稿明细与当前明细数据不符合,不能从草稿加载!");
					} else {// 明细条数一致
						int sizeCount = 0;
						int sizeSum = 0;
						
						for (M3MatSize _obj : _listScan) {
							if (_obj.Qty > 0) {
								for (M3MatSize obj : listScan) {
									// Each saved item with Qty above zero is matched to the first
									// current item still at Qty 0 that isEquals it, so no current
									// item is filled twice; its quantity is passed to addCode.
									if (obj.Qty == 0 && _obj.isEquals(obj)) {
										addCode(obj.Barcode, _obj.Qty);
										sizeCount++;
										sizeSum += _obj.Qty;
										break;
									}
								}
							}
						}

						// The restore counts as good only if the recomputed total equals the sum
						// of the saved quantities; saved 2 and 3 require a total of 5.
						if (refreshScanQty() != sizeSum) {
							// 恢复后数量不一致
							showDialogWithStopSound("恢复异常!\n已经执行了恢复但数量有差异,请重新打开任务手动执行!防止数据错误!");
						} else {
							StringBuffer sb = new StringBuffer();
							sb.append("从草稿恢复成功!");
							sb.append("\n波次号:" + master.BillNo);
							sb.append("\n箱号:" + master.BoxCode);
							sb.append("\n货品尺码:" + sizeCount + "款");
							sb.append("\n货品尺码数量:" + sizeSum);
							showDialogWithWinSound(sb.toString());
						}
					}
				}
			}
		}
	}
