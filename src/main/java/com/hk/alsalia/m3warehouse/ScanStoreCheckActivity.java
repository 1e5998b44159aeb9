/*
 * Runs a whole-warehouse stock count on a handheld scanner, using a two-page pager: the main page
 * lists the storage locations of a chosen count bill, and the scan page tallies barcodes for one
 * location. Choosing a bill loads its locations from the local database. Scanning a location code
 * opens the scan page, where each scanned barcode updates an in-memory detail table that is saved
 * locally once confirmed. The fields master, storer, listStorer, dtDetail and the two adapters are
 * shared state: master must be set before locations load, and storer must be set before the scan
 * page opens. Finished locations can then be selected and submitted to the server one location at
 * a time, or exported as CSV text.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.HKPagerAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.CustomViewPager;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKSelectDialog;
import com.hk.alsalia.comm.TaskBase2;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.TaskSubmitTablesByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.comm.UtilFile;
import com.hk.alsalia.db.BarcodeDao;
import com.hk.alsalia.db.CheckBillDetailDao;
import com.hk.alsalia.db.CheckBillMasterDao;
import com.hk.alsalia.db.MaterialStorerDao;
import com.hk.alsalia.m3adapter.StoreCheckStorerAdapter;
import com.hk.alsalia.m3sort.Sort4M3StorerWithFin;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3Storer;
import com.hk.alsalia.pojo.MaterialSize;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class ScanStoreCheckActivity extends BaseScan2Activity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {
	private CheckBillDetailDao billDetailDao;
	private MaterialStorerDao StorerDetailDao;
	private BarcodeDao barcodeDao;
	/**
	 * When true, a barcode whose server lookup call fails is added only after the user confirms in
	 * a dialog; when false, it is added directly.
	 */
	boolean isCheckBarcode = true;
	/**
	 * Options for the long-press menu on the location list; index 0 runs the single-location
	 * export.
	 */
	String[] operate = { "导出明细" };
	ListView vListStore, vListScan;
	CustomViewPager vPager;
	EditText vScanStorer, vBarcode;
	Button btCancel, btSubmit, btBack, btSelectAll, btExport, btQueryResult;
	TextView vBillNo, vStorerCode, vStorerQty, vSourceBillNo, vSumQty;
	View vPageMain, vPageScan;
	/**
	 * Locations of the current bill, rebuilt by getTaskDetail and re-sorted after each change;
	 * isChecked marks which ones doSubmit will upload.
	 */
	protected ArrayList<M3Storer> listStorer;
	StoreCheckStorerAdapter adapterStore;
	CommonTableAdapter adapter;
	/**
	 * Current count bill; its BillNo and SourceBillNo key every DAO query and server call in this
	 * screen.
	 */
	protected M3Bill master;
	/**
	 * Location currently open on the scan page, set by createStorer or by the add confirmation in
	 * CheckStorer.
	 */
	protected M3Storer storer;
	/**
	 * Barcode and Qty rows for the open location; cancelScan sets it to null, which backSure then
	 * reads as no pending work.
	 */
	protected DataTable dtDetail;
	/**
	 * Hold the server-returned location id and the scanned code between the CheckStorer callback
	 * and its confirmation dialog.
	 */
	String StorerID = "";
	String StorerName = "";
	
	/**
	 * ini must run before readyScan, because vScanStorer and vBarcode are only assigned inside
	 * iniMain and iniScan; onScanEnter later dispatches on which of these two field ids received
	 * the code.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_pager);
		vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);
		ini();
		this.setTitle("整仓盘点");
		readyScan(new EditText[] { vScanStorer, vBarcode});
	}

	void ini() {
		getLayoutInflater();
		LayoutInflater lf = LayoutInflater.from(this);

		vPageMain = lf.inflate(R.layout.m3_store_check, null);
		vPageScan = lf.inflate(R.layout.m3_store_check_scan, null);
		HKPagerAdapter adapter = new HKPagerAdapter(new View[] { vPageMain,
				vPageScan });
		vPager.setAdapter(adapter);
		// Swiping stays disabled so the user cannot reach the scan page without a location;
		// iniScanData enables it.
		vPager.setScrollable(false);

		// The DAOs are created before iniMain because iniMainData goes straight on to
		// getTaskDetail and updateSumQty, which query them.
		barcodeDao = new BarcodeDao(this);
		billDetailDao = new CheckBillDetailDao(this);
		StorerDetailDao = new MaterialStorerDao(this);
		iniMain();
		iniScan();
	}

	void iniMain() {
		vBillNo = (TextView) vPageMain.findViewById(R.id.m3_store_check_BillNo);
		vSourceBillNo = (TextView) vPageMain.findViewById(R.id.m3_store_check_SourceBillNo);
		vScanStorer = (EditText) vPageMain.findViewById(R.id.m3_store_check_BarcodeInputA);
		vListStore = (ListView) vPageMain.findViewById(R.id.m3_store_check_list);
		btBack = (Button) vPageMain.findViewById(R.id.m3_store_check_back);
		btExport = (Button) vPageMain.findViewById(R.id.m3_store_check_export);
		btSelectAll = (Button) vPageMain.findViewById(R.id.m3_store_check_selectAll);
		btQueryResult = (Button) vPageMain.findViewById(R.id.m3_store_check_query);
		vSumQty = (TextView) vPageMain.findViewById(R.id.m3_store_check_sumQty);

		vBillNo.setOnClickListener(this);
		vSourceBillNo.setOnClickListener(this);

		vListStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A tap toggles selection only; doSubmit uploads just the checked, finished
				// locations.
				M3Storer obj = listStorer.get(position);
				obj.isChecked = !obj.isChecked;
				adapterStore.notifyDataSetChanged();
			}
		});

		vListStore.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				final M3Storer obj = listStorer.get(position);
				HKSelectDialog dialog = new HKSelectDialog(ScanStoreCheckActivity.this, operate) {
					@Override
					public void onItemClick(int position, String val) {
						switch (position) {
						case 0:
							doExport4OneStorer(obj.StorerCode, obj.StorerID);
							break;
						default:
							break;
						}
					}
				};
				dialog.show();
				// Returning true consumes the long press, so the tap handler does not also toggle
				// the row.
				return true;
			}
		});

		iniMainData();
	}

	/**
	 * Count bills available to this user for the current company and stock, filled by iniMainData
	 * and offered by the bill picker.
	 */
	DataTable tableWithBillNo;

	private void iniMainData() {
		// The static flag is reset as soon as it is read, so the preset bill number applies to
		// this launch only.
		if (TaskListActivity.isGoFromList) {
			TaskListActivity.isGoFromList = false;
			this.master = new M3Bill();
			master.BillNo = TaskListActivity.currentTask.get("BillNo");
			vBillNo.setText(master.BillNo);
		}

		CheckBillMasterDao billMasterDao = new CheckBillMasterDao(this);
		tableWithBillNo = billMasterDao.GetBillNoList(Comm.CompanyID,
				Comm.StockID, app.user.PersonnelID, "2", "0");
		if (DataTable.isNull(tableWithBillNo)) {
			HKDialog1 dialog1 = new HKDialog1(this, "没有获取到盘点任务,请重新同步数据");
			dialog1.show();
		} else {
			// With no preset bill the user must pick one; a preset bill is accepted only if it
			// appears in tableWithBillNo.
			if (master == null || isNull(master.BillNo)) {
				showBillNoSelect();
			} else {
				DataRow dr = tableWithBillNo.selectFrist("BillNo",
						master.BillNo);
				// If the preset bill is not in the list, the location list stays empty and only a
				// toast is shown.
				if (dr == null) {
					toast("当前波次不能做此操作！");
				} else {
					setBillNo(dr);
				}
			}
		}
	}

	/**
	 * Replaces master with a new bill built from the selected row, clears the old location list,
	 * then reloads locations through getTaskDetail; SourceBillTypeID is always reset to empty.
	 */
	private void setBillNo(DataRow dr) {
		this.vPager.setScrollable(false);
		vBillNo.setText(dr.get("BillNo"));
		master = new M3Bill();
		master.BillNo = dr.get("BillNo");
		master.TaskType = dr.get("ProjectType");
		master.SowingType = dr.get("SowingType");
		master.CheckType = dr.get("CheckType");
		vListStore.setAdapter(null);
		master.SourceBillNo = dr.get("SourceBillNo");
		master.SourceBillTypeID = "";
		vSourceBillNo.setText(master.SourceBillNo);
		getTaskDetail();
	}

	private void showBillNoSelect() {
		PopupWaveBillSelect select = new PopupWaveBillSelect(this,
				tableWithBillNo) {
			@Override
			public void onSelect(DataRow dr) {
				setBillNo(dr);
			}
		};
		select.show();
	}

	void getTaskDetail()

	{
		// Builds one M3Storer per local row for this bill and user.
		DataTable dt = billDetailDao.getStorerList(Comm.CompanyID,
				master.BillNo, app.user.PersonnelID);
		listStorer = new ArrayList<M3Storer>();
		for (DataRow dr : dt.rows) {
			M3Storer storer = new M3Storer();
			storer.StorerCode = dr.get("StorerCode");
			storer.StorerID = dr.get("StorerID");
			storer.ParentStorerCode = dr.get("ParentStorerCode");
			storer.Flage = dr.getValueInt("Flag");
			storer.IsFin = dr.get("IsFin");
			// Any IsFin other than "0" is normalised to "1"; for example, a stored "2" is treated
			// as finished by updateSumQty and doSubmit.
			if (!storer.IsFin.equals("0")) {
				storer.IsFin = "1";
			}
			listStorer.add(storer);
		}
		adapterStore = new StoreCheckStorerAdapter(ScanStoreCheckActivity.this,
				listStorer);
		vListStore.setAdapter(adapterStore);
		// Sorting happens after the adapter is set, because sortListStorer calls
		// notifyDataSetChanged on that adapter.
		sortListStorer(listStorer, adapterStore);
		updateSumQty();
		
	}

	/**
	 * Leaves the scan page without saving: it drops dtDetail, returns to page 0, locks swiping,
	 * focuses the location input and re-sorts so status changes show.
	 */
	void cancelScan() {
		this.dtDetail = null;
		if (this.vListScan != null) {
			this.vListScan.setAdapter(null);
		}
		this.vPager.setCurrentItem(0, true);
		this.vPager.setScrollable(false);
		this.vScanStorer.requestFocus();
		sortListStorer(listStorer, adapterStore);
	}

	// 获取存储位
	void createStorer(String code) {
		// Opens the scan page for a scanned location code. The code is matched against listStorer
		// without regard to case, and unknown codes go to the server check. If listStorer is
		// reported empty, the scan does nothing.
		if (isNull(code)) {
			this.toast("Pleas Input Code!");
		} else if (refreshStorerQty() > 0) {// 当前存储位有数据,禁止创建新的存储位
			showDialogWithStopSound("请先保存当前盘点扫描结果!");
		} else {
			this.storer = null;
			if (!isNull(this.listStorer)) {
				for (M3Storer obj : this.listStorer) {
					if (obj.StorerCode.equalsIgnoreCase(code)) {
						this.storer = obj;
						break;
					}
				}
				// 存位不存在盘点范围内
				if (this.storer == null) {
					CheckStorer(code);
					return;
				} else {
					playBeep();
					iniScanData();
				}
			}
		}
	}

	// 验证存位是否存在盘点范围内
	void CheckStorer(String StorerCode) {
		// Asks the server, via label WMS_CheckWmsStorer, whether the code is a valid location for
		// this bill. On success msg is taken as the location id, and after confirmation an
		// unfinished M3Storer is built and passed to addstorer. On failure an error sound and
		// toast are given and focus returns to the location input.
		TaskExcuteByLabel2 task = new TaskExcuteByLabel2(
				ScanStoreCheckActivity.this, "WMS_CheckWmsStorer", new String[] {
						getCompanyID(), getStockID(), StorerCode,
						master.BillNo, master.SourceBillNo }) {
			@Override
			public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> msgList) {
				System.out.println("msg:"+msg);
				StorerID = msg;
				StorerName = StorerCode;
				HKDialog2 dialog2 = new HKDialog2(
						ScanStoreCheckActivity.this,
						"储位[" + StorerCode + "]不在盘点范围内,请确认储位,是否需要添加?") {
					@Override
					protected void onBtnOKClick() {
						M3Storer obj = new M3Storer();
						obj.IsFin="0";
						obj.StorerCode=StorerName;
						obj.StorerID=StorerID;
						storer=obj;
						addstorer(obj);
					}
				};
				dialog2.show();
			}

			@Override
			public void onTaskFailed(String msg) {
				playError();
				ScanStoreCheckActivity.this.toast(msg);
				vScanStorer.requestFocus();
			}
		};
		task.execute();
	}

	/**
	 * Registers the location with the server first, then inserts it locally. Only after the local
	 * insert succeeds is it added to listStorer, the list re-sorted and summarised, and the scan
	 * page opened.
	 */
	public void addstorer(final M3Storer obj){
		TaskExcuteByLabel2 task = new TaskExcuteByLabel2(
				ScanStoreCheckActivity.this, "Wms_addStorerForCheck", new String[] {
						getCompanyID(), master.BillNo,master.SourceBillNo,obj.StorerID,obj.StorerCode,getPersonnelID() }) {
			@Override
			public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> msgList) {
				playBeep();
				// Passes the field storer rather than obj; CheckStorer sets storer to the same
				// object just before calling this method.
				boolean isTrue = billDetailDao.insertStorer(Comm.CompanyID,
						master.BillNo,master.SourceBillNo,getPersonnelID(), storer);
				if (isTrue) {
					listStorer.add(obj);
					adapterStore.notifyDataSetInvalidated();
					sortListStorer(listStorer, adapterStore);
					updateSumQty();
					iniScanData();
				} else {
					toast("储位添加失败，请重新操作！");
				}
			}
			@Override
			public void onTaskFailed(String msg) {
				playError();	
				HKDialog1 dialog1 = new HKDialog1(ScanStoreCheckActivity.this,msg) {
					@Override
					protected void btnOKClick() {
						vScanStorer.requestFocus();
					}
				};
				dialog1.show();
			}
		};
		task.execute();
	}
	
	
	// 对存位进行排序
	public void sortListStorer(ArrayList<M3Storer> listStorer,
			StoreCheckStorerAdapter adapter) {
		// Sorts the given list in place with Sort4M3StorerWithFin and refreshes the given adapter;
		// every caller passes listStorer and adapterStore.
		Sort4M3StorerWithFin sort = new Sort4M3StorerWithFin();
		Collections.sort(listStorer, sort);
		adapter.notifyDataSetChanged();
	}

	// ---------------------盘点扫码管理----------------------------
	private void iniScan() {
		findScanView();

	}

	/**
	 * Binds the scan page views; cancel and submit share onClick with the main page, and
	 * long-pressing a row goes to onItemLongClick.
	 */
	private void findScanView() {
		vStorerCode = (TextView) vPageScan
				.findViewById(R.id.m3_store_check_scan_StorerCode);
		vStorerQty = (TextView) vPageScan
				.findViewById(R.id.m3_store_check_scan_StorerQty);
		vBarcode = (EditText) vPageScan
				.findViewById(R.id.m3_store_check_scan_barcode);
		vListScan = (ListView) vPageScan
				.findViewById(R.id.m3_store_check_scan_list);
		btCancel = (Button) vPageScan
				.findViewById(R.id.m3_store_check_scan_cancel);
		btSubmit = (Button) vPageScan
				.findViewById(R.id.m3_store_check_scan_submit);

		btCancel.setOnClickListener(this);
		btSubmit.setOnClickListener(this);

		vListScan.setOnItemLongClickListener(this);
	}

	/**
	 * Requires storer. Switches to page 1 and loads this location's saved rows from the local
	 * database into dtDetail. The rows are shown at once, and material details are then fetched in
	 * the background and merged by BarCode.
	 */
	void iniScanData() {
		if(storer==null){
			toast("储位不能为空");
			return;
		}
		vPager.setCurrentItem(1, true);
		vPager.setScrollable(true);

		dtDetail = StorerDetailDao.getCheckDetail(Comm.CompanyID,master.BillNo,	storer.StorerID);
		adapter = new CommonTableAdapter(this, dtDetail, R.layout.m3_i_scan21) {
			@Override
			public void convert(ViewHolder holder, DataRow item) {
				holder.setText(R.id.m3_i_scan21_code,
						MaterialSize.getListShowStringFromDataRow(item));
				holder.setText(R.id.m3_i_scan21_qty, item.get("Qty"));
			}
		};

		vListScan.setAdapter(adapter);

		vStorerCode.setText("盘点储位:" + storer.StorerCode);
		// The label is cleared first, then refreshStorerQty replaces it with the real total of the
		// loaded rows.
		vStorerQty.setText("0");
		vBarcode.setText("");
		vBarcode.requestFocus();
		
		refreshStorerQty();
		
		// 先显示数据后，再拉取编码信息
		TaskBase2 task = new TaskBase2(this) {
			DataTable dtMatSizeInfo;
			@Override
			protected String doInThread() {
				dtMatSizeInfo = StorerDetailDao.getCheckDetailExtends(
						Comm.CompanyID, master.BillNo, storer.StorerID);
				return "1";
			}

			@Override
			protected void onTaskFinish(String result) {
				// dtDetail is checked because cancelScan may have set it to null before the
				// background query finished; in that case the merge is skipped.
				if (!DataTable.isNull(dtMatSizeInfo) && dtDetail != null) {
					for (DataRow dr : dtMatSizeInfo.rows) {
						// Only the first row with the same BarCode is updated; info rows with no
						// matching detail row are ignored.
						DataRow item = dtDetail.selectFrist("BarCode",dr.get("BarCode"));
						if (item != null) {
							updateItemByMatInfo(item, dr);
						}
					}
					refreshStorerQty();
				}
			}
		};
		task.executeInBackground();
	}

	// 查询总数
	private int refreshStorerQty() {
		// Sums Qty over dtDetail, shows the sum and refreshes the scan list. For example, rows
		// with Qty 3 and 2 display and return 5; a null or empty table gives 0.
		int qty = 0;
		if (DataTable.isNull(dtDetail)) {
			qty = 0;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			vStorerQty.setText("0");
		} else {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			for (DataRow row : dtDetail.rows) {
				qty += row.getValueInt("Qty");
			}
			vStorerQty.setText("" + qty);
		}
		return qty;
	}

	@Override
	protected void onScanEnter(int resID, String code) {
		switch (resID) {
		case R.id.m3_store_check_BarcodeInputA:
			createStorer(code);
			break;
		case R.id.m3_store_check_scan_barcode:
			addCode(code, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds qty, which may be negative, to the row with the same barcode, ignoring case. If the
	 * barcode is new, it must be longer than 3 characters and is handed to addNewBarcode1.
	 */
	protected void addCode(String data, int qty) {
		if (isNull(data)) {
			return;
		}
		// 条码已存在则只修改数量，不新增
		for (DataRow obj : dtDetail.rows) {
			if (data.equalsIgnoreCase(obj.get("BarCode"))) {
				int nowQty = obj.getInt("Qty") + qty;
				// A result below zero is rejected; for example, Qty 2 with qty -3 gives -1. A
				// result of exactly 0 passes, and addToFrist then drops the row.
				if (nowQty < 0) {
					toastLong("数量不足,无法扣减!");
					playError();
					return;
				} else {
					obj.set("Qty", nowQty + "");
					addToFrist(obj);
					return;
				}
			}
		}
		if (isNull(data) || data.length() <= 3) {
			playError();
			toast("条码错误!");
		} else {
			addNewBarcode1(data, qty);
		}
	}

	/**
	 * Barcodes already known locally are added at once, but only with a positive qty. Unknown
	 * barcodes are looked up on the server and stored locally first. If the server answers with no
	 * data, the barcode is reported as missing; if the call itself fails, the user is asked.
	 */
	private void addNewBarcode1(final String barcode, final int qty) {
		if (barcodeDao.checkBarCode(barcode)) {
			if (qty > 0) {
				addToFrist(barcode, qty);
			} else {
				toastLong("数量不足,无法扣减!");
				playError();
			}
		} else {
			TaskGetTableByLabel2 task = new TaskGetTableByLabel2(this,
					"Base_GetMatSizeInfoByBarcode", new String[] { getCompanyID(), barcode }) {
				@Override
				protected void onTaskSuccessAndHaveData(DataTable table,boolean isAsk, String msg, ArrayList<String> ids) {
					boolean isSave = barcodeDao.saveMatSizeInfo(table);
					// The row is added only after the fetched info has been saved locally.
					if (isSave) {
						addToFrist(barcode, qty);
					} 
				}

				@Override
				protected void onTaskFailOrNoData(boolean isTaskSuccess,String msg, ArrayList<String> msgList) {
					if (isTaskSuccess) {
						toast("条码不存在");
						playError();
					} else {
						barcodeCheckFailedSure(barcode, qty);
					}
				}
			};
			task.execute();
		}
	}

	/**
	 * 按条码添加
	 * @param barcode
	 * @param qty
	 */
	private void addToFrist(String barcode, int qty) {
		// Builds a row in dtDetail's schema holding just BarCode and Qty, then follows the same
		// path as an existing row.
		DataRow obj = new DataRow(dtDetail);
		obj.set("BarCode", barcode);
		obj.set("Qty", "" + qty);
		addToFrist(obj);
	}

	/**
	 * 按条码扫描添加到列表
	 * @param obj
	 */
	private void addToFrist(final DataRow obj) {
		// Beeps, then moves the row to the top when Qty is positive; otherwise the row stays
		// removed, so a count brought down to 0 disappears from the list.
		playBeep();
		
		// Removing first keeps an existing row from being listed twice when it is reinserted at
		// index 0.
		dtDetail.rows.remove(obj);
		if (obj.getInt("Qty") > 0) {
			dtDetail.rows.add(0, obj);
			vListScan.smoothScrollToPosition(0);
		}
		
		refreshStorerQty();
		
		// 没有款号尺码时补全
		if(isNull(obj.get("MaterialCode"))){
			final String BarCode = obj.get("BarCode");
			DataTable dtMatSizeInfo = barcodeDao.getMatInfoByBarCode(BarCode);
			if (DataTable.isNull(dtMatSizeInfo) || isNull(dtMatSizeInfo.rows.get(0).get("MaterialCode"))||isNull(dtMatSizeInfo.rows.get(0).get("SizeName"))) {
				TaskGetTableByLabel2 task = new TaskGetTableByLabel2(this, "Base_GetMatSizeInfoByBarcode",new String[] { getCompanyID(), BarCode }) {
					@Override
					protected void onTaskSuccessAndHaveData(DataTable table, boolean isAsk, String msg, ArrayList<String> msgList) {
						boolean isSave = barcodeDao.saveMatSizeInfo(table);
						if (isSave) {
							DataRow dr = table.rows.get(0);
							updateItemByMatInfo(obj, dr);
							refreshStorerQty();
						}
					}
					@Override
					protected void onTaskFailOrNoData(boolean isSuccess, String msg, ArrayList<String> list) {
						// Only a server answer with no data raises a warning; if the call itself
						// fails, the row stays without names.
						if (isSuccess) {
							toast("条码[" + BarCode + "]不存在,请删除!");
							playError();
						}
					}
				};
				task.executeInBackground();
			} else{//本地数据库有款号尺码
				DataRow dr = dtMatSizeInfo.rows.get(0);
				updateItemByMatInfo(obj,dr);
				refreshStorerQty();
			}
		}
	}

	/**
	 * 用物料信息更新明细行的编码、名称和尺码
	 * @param item
	 * @param matInfo
	 */
	private void updateItemByMatInfo(DataRow item, DataRow matInfo) {
		// Copies MaterialID, MaterialCode, MaterialShortName and SizeName onto the detail row; if
		// either argument is null, nothing happens.
		if (item != null && matInfo != null) {
			String MaterialID = matInfo.get("MaterialID");
			String MaterialCode = matInfo.get("MaterialCode");
			String MaterialShortName = matInfo.get("MaterialShortName");
			String SizeName = matInfo.get("SizeName");
			item.set("MaterialID", MaterialID);
			item.set("MaterialCode", MaterialCode);
			item.set("MaterialShortName", MaterialShortName);
			item.set("SizeName", SizeName);
		}
	}

	/**
	 * 条码检验失败时询问条码准确性
	 * @param barcode
	 * @param qty
	 */
	private void barcodeCheckFailedSure(final String barcode, final int qty) {
		// With isCheckBarcode set, plays the stop sound and adds the barcode only when the user
		// confirms; otherwise it adds the barcode straight away.
		if (isCheckBarcode) {
			HKDialog2 dialog2 = new HKDialog2(this, "条码[" + barcode
					+ "]检验失败,请确认条码,是否需要添加?") {
				@Override
				protected void onBtnOKClick() {
					addToFrist(barcode, qty);
				}
			};
			playStop();
			dialog2.show();
		} else {
			addToFrist(barcode, qty);
		}
	}

	/**
	 * 带确认重扫盘点弹出框
	 */
	void showDialogClearStorerSure() {
		// After confirmation, deletes this location's locally saved detail. A negative result
		// counts as an error. Otherwise the location is marked unfinished ("0") in the bill detail
		// table, the in-memory rows are cleared and the list is re-sorted, while the scan page
		// stays open for a recount.
		HKDialog2 dialogClearStorerSure=new HKDialog2(this,"确定删除盘点记录吗?") {
			@Override
			protected void onBtnOKClick() {
				int val = StorerDetailDao.clearStorer(Comm.CompanyID,master.BillNo, storer.StorerID);
				if (val < 0) {
					playError();
					ScanStoreCheckActivity.this.toast("删除数据出错,请重新操作!");
				} else {
					billDetailDao.updateStorerStatu(Comm.CompanyID,master.BillNo,master.SourceBillNo, storer.StorerID,	"0");
					
					dtDetail.rows.clear();
					storer.IsFin = "0";
					
					vStorerQty.setText("0");
					adapter.notifyDataSetChanged();
					sortListStorer(listStorer, adapterStore);
				}
			}
		};
		dialogClearStorerSure.show();
	}

	// ---------------------------------------------------------

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Back key is always routed to backSure and consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backSure();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * On the scan page, Back only returns to page 0 and keeps dtDetail, so a later Back on page 0
	 * asks before closing. On page 0 it first leaves submit mode if that is active; otherwise it
	 * finishes, asking first if dtDetail still has rows.
	 */
	void backSure() {
		if (vPager.getCurrentItem() == 0) {
			// 判断是否是长摁的提交状态，是改变状态和布局，否直接返回
			if (adapterStore != null && adapterStore.isAfterLongClick) {
				btSelectAll.setVisibility(View.GONE);
				btExport.setVisibility(View.GONE);
				btBack.setVisibility(View.VISIBLE);
				adapterStore.isAfterLongClick = false;
				adapterStore.notifyDataSetChanged();
			} else {
				if (DataTable.isNull(dtDetail)) {
					finish();
				} else {
					HKDialog2 dialog = new HKDialog2(this, "确认取消当前作业吗?") {
						@Override
						protected void onBtnOKClick() {
							finish();
						}
					};
					dialog.show();
				}
			}
		} else {
			vPager.setCurrentItem(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_store_check_submit:
			// The first press enters submit mode through doSubmitCheck; a press while already in
			// submit mode asks for confirmation and then uploads.
			if(adapterStore.isAfterLongClick){
				HKDialog2  dialog1 = new HKDialog2(this, "注意:必须确认提交储位已盘点完成,该动作将会覆盖服务器的储位库存信息,确定提交吗？") {
					@Override
					protected void onBtnOKClick() {
						doSubmit();
					}
				};
				dialog1.show();
			}else{
				doSubmitCheck();
			}
			break;

		case R.id.m3_store_check_selectAll:
			selectAll();
			break;

		case R.id.m3_store_check_export:
			doExport();
			break;

		case R.id.m3_store_check_back:
			backSure();
			break;

		case R.id.m3_store_check_BillNo:
			showBillNoSelect();
			break;

		case R.id.m3_store_check_scan_cancel:
			// With counted pieces present, two confirmations are needed before the local record is
			// cleared; with none, the page simply closes.
			if (refreshStorerQty() > 0) {
				HKDialog2 dailog = new HKDialog2(this, "确定删除盘点记录,重盘当前储位吗?") {
					@Override
					protected void onBtnOKClick() {
						showDialogClearStorerSure();
					}
				};
				dailog.show();
			} else {
				cancelScan();
			}
			break;

		case R.id.m3_store_check_scan_submit:// 盘点保存
			HKDialog2 dialog = new HKDialog2(ScanStoreCheckActivity.this,"盘点保存确认", "盘点合计数量: " + getStr(this.vStorerQty)) {
				@Override
				protected void onBtnOKClick() {
					// Writes dtDetail for this location to local storage. On success the location
					// is marked finished ("1") with Flage 1, the summary is updated and the scan
					// page closes.
					boolean isSuccess = StorerDetailDao.saveData(Comm.CompanyID,master.BillNo, storer.StorerID,	dtDetail);
					if (isSuccess) {
						billDetailDao.updateStorerStatu(Comm.CompanyID,master.BillNo,master.SourceBillNo, storer.StorerID,"1");
						storer.IsFin = "1";
						storer.Flage=1;
						adapterStore.notifyDataSetChanged();
						updateSumQty();
						cancelScan();
					} else {
						playError();
						ScanStoreCheckActivity.this.toast("数据保存失败,请重复保存操作!");
					}
				}
			};
			dialog.show();
			break;

		}
	}

	/**
	 * Counts locations with IsFin "1" against the total and adds the locally stored quantity sum;
	 * for example, 3 of 10 finished with a sum of 57 shows 3/10 and 57. A null sum is shown as 0.
	 */
	private void updateSumQty() {
		int finQty=0;
		for (M3Storer storer : listStorer) {
			if("1".equalsIgnoreCase(storer.IsFin)){
				finQty++;
			}
		}
		String sumQty = StorerDetailDao.getCheckDetailSum(Comm.CompanyID, master.BillNo);
		if(isNull(sumQty)){
			sumQty="0";
		}
		this.vSumQty.setText("储位: "+finQty+"/"+listStorer.size()+"  数量: "+sumQty);
	}

	// 进入待提交状态,选中已盘点且未上传的储位
	public void doSubmitCheck() {
		// Preselects locations that are finished and not yet uploaded (Flage 2 marks uploaded),
		// clears every other selection, and swaps the back button for select-all and export.
		for (M3Storer obj : listStorer) {
			if ("1".equals(obj.IsFin)&&obj.Flage!=2) {
				obj.isChecked = true;
			} else {
				obj.isChecked = false;
			}
		}
		adapterStore.isAfterLongClick = true;
		btSelectAll.setVisibility(View.VISIBLE);
		btExport.setVisibility(View.VISIBLE);
		btBack.setVisibility(View.GONE);
		adapterStore.notifyDataSetChanged();
	}

	// 组合提交
	TaskSubmitTablesByLabel taskSubmit;
	/**
	 * For each checked, finished location, reads its local detail. An empty detail is marked
	 * uploaded without a server call. Otherwise one StorerCheck_Submit task is started per
	 * location, with a header row (company, stock, bill, user, personnel, location id and code)
	 * and [Barcode, Qty] pairs. The field taskSubmit keeps only the most recently started task.
	 */
	private void doSubmit() {
		for (M3Storer obj : this.listStorer) {
			if (obj.isChecked && obj.IsFin.equals("1")) {// 储位是选中的和盘点完成
				final DataTable listDetail = StorerDetailDao.getOneStorerDetailForExport(Comm.CompanyID, master.BillNo,obj.StorerID);
				if (DataTable.isNull(listDetail)) {// 数据为空。默认组合提交完成,状态已提交
					 billDetailDao.updateUploadStatu(Comm.CompanyID,this.master.BillNo, obj.StorerID);
					obj.isChecked = false;
					obj.Flage=2;
					this.adapterStore.notifyDataSetChanged();
				} else {
					JSONArray arrSubmitMaster=new JSONArray();
					
					JSONArray arrMaster=new JSONArray();
					arrMaster.put(Comm.CompanyID);
					arrMaster.put(Comm.StockID);
					arrMaster.put(master.BillNo);
					arrMaster.put(app.user.UserID);
					arrMaster.put(app.user.PersonnelID);
					arrMaster.put(obj.StorerID);
					arrMaster.put(obj.StorerCode);
					arrSubmitMaster.put(arrMaster);
					
					JSONArray jsonArray4Submit = new JSONArray();
					for (DataRow objMat : listDetail.rows) {
						JSONArray arr2 = new JSONArray();
						arr2.put(objMat.get("Barcode"));
						arr2.put(objMat.get("Qty"));
						jsonArray4Submit.put(arr2);
					}
					taskSubmit = new TaskSubmitTablesByLabel(
							ScanStoreCheckActivity.this, "StorerCheck_Submit",
							arrSubmitMaster, jsonArray4Submit, null) {
						@Override
						public void onTaskOver(boolean isOk, boolean isAsk, String msg,	ArrayList<String> msgList) {
							if (isOk) {
								toast("操作成功!");
								// obj is this loop iteration's location, so each callback updates
								// its own location.
								billDetailDao.updateUploadStatu(Comm.CompanyID,master.BillNo, obj.StorerID);
								obj.Flage=2;
								obj.isChecked = false;// 上传完成
								adapterStore.notifyDataSetChanged();
							} else {
								showDialogWithErrorSound(msg);
							}
						}
					};
					taskSubmit.execute();
				}
			}
		}
	}
	
	/**
	 * Saves the whole bill's detail under the name BillNo_yyyyMMddHHmmss; nothing happens when
	 * listStorer is reported empty.
	 */
	private void doExport() {
		if (!isNull(listStorer)) {
			String now = Util.timeFormat("yyyyMMddHHmmss");
			boolean isTrue = UtilFile.saveDataToFile(master.BillNo + "_" + now, getExportData());
			if (isTrue) {
				toast("导出成功!");
			} else {
				showDialogWithErrorSound("导出失败,请重新操作!");
			}
		}
	}

	/**
	 * Builds CSV text with the location and barcode quoted and the quantity unquoted; for example,
	 * a row A01, 123456, 2 becomes "A01","123456",2. The header ends in \r\n, while data rows end
	 * in \n.
	 */
	private String getExportData() {
		StringBuilder builder = new StringBuilder();
		builder.append("储位,条码,数量\r\n");
		DataTable listDetail = StorerDetailDao.getCheckDetailForExport(Comm.CompanyID, master.BillNo);
		for (DataRow row : listDetail.rows) {
			builder.append("\"").append(row.get("StorerCode"));
			builder.append("\",\"").append(row.get("Barcode"));
			builder.append("\",").append(row.get("Qty")).append("\n");
		}
		return builder.toString();
	}

	/**
	 * 生成该储位本地数据的导出内容
	 * @param StorerID
	 * @return
	 */
	private String getExportData4OneStorer(String StorerID) {
		// Same CSV layout as getExportData, but it reads only one location, using the same query
		// doSubmit uses for upload.
		StringBuilder builder = new StringBuilder();
		builder.append("储位,条码,数量\r\n");
		DataTable listDetail = StorerDetailDao
				.getOneStorerDetailForExport(Comm.CompanyID, master.BillNo,
						StorerID);
		for (DataRow row : listDetail.rows) {
			builder.append("\"").append(row.get("StorerCode"));
			builder.append("\",\"").append(row.get("Barcode"));
			builder.append("\",").append(row.get("Qty")).append("\n");
		}
		return builder.toString();
	}

	/**
	 * 导出该存储位明细
	 * @param StorerCode
	 * @param StorerID
	 */
	private void doExport4OneStorer(String StorerCode, String StorerID) {
		// The file name is BillNo_StorerCode with no timestamp; like doExport, it does nothing
		// when listStorer is reported empty.
		if (!isNull(listStorer)) {
			boolean isTrue = UtilFile.saveDataToFile(master.BillNo + "_"
					+ StorerCode, getExportData4OneStorer(StorerID));
			if (isTrue) {
				toast("导出成功!");
			} else {
				showDialogWithErrorSound("导出失败,请重新操作!");
			}
		}
	}

	// 待提交状态下全选或取消全选储位
	private void selectAll() {
		// The toggle direction follows the first location only. If it is checked, all are cleared;
		// otherwise all are checked. For example, an unchecked first item with the rest checked
		// leaves every item checked.
		boolean isChecked = true;
		if (!listStorer.isEmpty() && listStorer.get(0).isChecked) {
			isChecked = false;
		}
		for (M3Storer obj : listStorer) {
			obj.isChecked = isChecked;
		}
		adapterStore.notifyDataSetChanged();
	}

	/**
	 * 盘点明细界面，长摁修改数量（正数则增加，负数则扣减）
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
		// Asks for a quantity change. If the current Qty plus the change is 0 or less, deleting
		// the row is confirmed instead; for example, Qty 3 with -3 prompts a delete, while -1 goes
		// through addCode and leaves 2.
		final DataRow mat = dtDetail.rows.get(position);
		HKDialogInputNumDiff dialog = new HKDialogInputNumDiff(this, mat.getInt("Qty")) {
			@Override
			protected void onBtnOKClick(int val) {
				if (mat.getInt("Qty") + val <= 0) {
					HKDialog2 dialog2 = new HKDialog2(
							ScanStoreCheckActivity.this, "确定删除尺码["
									+ mat.get("MaterialCode") + "/"
									+ mat.get("SizeName") + "]吗?") {
						@Override
						protected void onBtnOKClick() {
							// Removes by the position captured at the long press, not by barcode.
							dtDetail.rows.remove(position);
							refreshStorerQty();
						}
					};
					dialog2.show();
				} else {
					addCode(mat.get("Barcode"), val);
				}
			}
		};
		dialog.show();
		return true;
	}
}
