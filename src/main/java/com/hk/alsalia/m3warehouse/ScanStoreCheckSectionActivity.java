/*
 * Runs a stock count for one bill, storer by storer, on a two-page pager. Page 0 picks the bill
 * and lists its storers, and a scanned storer code opens page 1 for that storer. On page 1,
 * barcode scans build up dtDetail, and the counts are either saved locally or cleared. Back on
 * page 0, finished storers can be exported to a CSV file or submitted to the server one storer at
 * a time. The shared state is master, storer, listStorer and dtDetail; a storer can only be opened
 * after a bill is loaded, and not while dtDetail still holds counts.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.HKPagerAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.CustomViewPager;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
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
import java.util.Iterator;

import org.json.JSONArray;

/**
 * Acts as its own click and long-click listener; scanned codes arrive through the onScanEnter
 * override, which dispatches on the id of the field that received them.
 */
public class ScanStoreCheckSectionActivity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
	@Bind(R.id.m3_scan_viewpager)
	CustomViewPager vPager;
	@Bind(R.id.header_title)
	TextView vTitle; // 标题

	private CheckBillDetailDao billDetailDao;
	private MaterialStorerDao StorerDetailDao;
	private BarcodeDao barcodeDao;

	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public static ScanStoreCheckSectionActivity instance;
	TextView vBillNo, vStorerCode, vStorerQty;
	LinearLayout vMoveStorerContent;
	EditText vScanStorer, vBarcodeScan, vMoveStorer;
	ListView vListScan, vPickStorerList;
	Button vFinish, vSelectAll;
	Button vSubmit, vExport;
	
	private View vPagePickStorer, vPageScan;

	TaskSubmitTablesByLabel taskSubmit;

	/**
	 * Count rows for the storer open on page 1, or null when no storer is open. While
	 * DataTable.isNull reports it as not empty, scanStorer and scanStorerMove refuse another
	 * storer. cancelScan resets it to null.
	 */
	DataTable dtDetail;
	CommonTableAdapter adapter;
	StoreCheckStorerAdapter adapterStore;
	/**
	 * The selected bill; setBillNo replaces it with a new object each time.
	 */
	M3Bill master;
	/**
	 * The storer whose counts are shown on page 1; it must be set before initScanData, which reads
	 * its StorerID.
	 */
	M3Storer storer;
	/**
	 * Rebuilt by getPickStorerList and shared with adapterStore, so any change to it must be
	 * followed by notifyDataSetChanged.
	 */
	ArrayList<M3Storer> listStorer;

	/**
	 * When true, onResume reloads the storer list once and resets the flag.
	 */
	boolean isRefresh = false;

	/**
	 * When true, a barcode whose server lookup fails must be confirmed in a dialog before it is
	 * added; when false it is added directly.
	 */
	boolean isCheckBarcode = true; // 扫码时是否需要检测条码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_pager);

		instance = this;
		ButterKnife.bind(this);

		// ini runs after ButterKnife.bind because it uses vTitle and vPager.
		ini();
	}

	public void ini() {
		vTitle.setText("循环盘点"); // 设置标题

		getLayoutInflater();
		LayoutInflater lf = LayoutInflater.from(this);
		vPagePickStorer = lf.inflate(R.layout.m3_checkbystorer_storer, null);
		vPageScan = lf.inflate(R.layout.m3_checkbystorer_scan, null);
		// Index 0 is the storer-picking page and index 1 the scanning page; initScanData,
		// cancelScan and backSure rely on these positions.
		HKPagerAdapter adapter = new HKPagerAdapter(new View[]
		{ vPagePickStorer, vPageScan });

		vPager.setAdapter(adapter);

		// Swiping stays off until a storer is opened. onClick also reads isScrollable as meaning a
		// scan page is still open.
		vPager.setScrollable(false);

		// The DAOs must exist before initPickStorer, because it calls getBillNo, which may load
		// the storer list at once.
		billDetailDao = new CheckBillDetailDao(this);
		StorerDetailDao = new MaterialStorerDao(this);
		barcodeDao = new BarcodeDao(this);

		// 初始化储位选择界面
		initPickStorer();

		// 初始化扫描界面
		initPickScan();

		// The three fields passed here are the ones whose ids onScanEnter dispatches on.
		readyScan(new EditText[]
		{ vScanStorer, vMoveStorer, vBarcodeScan });
	}

	/**
	 * 初始化储位选择界面
	 */
	private void initPickStorer() {
		vBillNo = (TextView) vPagePickStorer.findViewById(R.id.m3_checkbystorer_storer_BillNo);
		vScanStorer = (EditText) vPagePickStorer.findViewById(R.id.m3_checkbystorer_storerscan); // 扫描storer
		vMoveStorerContent = (LinearLayout) vPagePickStorer.findViewById(R.id.m3_checkbystorer_moveStorer_content);
		vMoveStorer = (EditText) vPagePickStorer.findViewById(R.id.m3_checkbystorer_moveStorer); // 子储位
		vPickStorerList = (ListView) vPagePickStorer.findViewById(R.id.m3_checkbystorer_pickestorer_list); // 显示储位明细
		vFinish = (Button) vPagePickStorer.findViewById(R.id.m3_checkbystorer_storer_finish);
		vSelectAll = (Button) vPagePickStorer.findViewById(R.id.m3_checkbystorer_check_selectAll); // 一键勾选
		vSubmit = (Button) vPagePickStorer.findViewById(R.id.m3_store_checkbystorer_submit); // 盘点完成后提交修改库存
		vExport = (Button) vPagePickStorer.findViewById(R.id.m3_store_checkbystorer_export); // 导出文件

		// Tapping the bill number reopens bill selection through onClick.
		vBillNo.setOnClickListener(this);

		vPickStorerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes listStorer directly, which works because the adapter was
				// built on this same list. The checked mark drives export and submit.
				M3Storer obj = listStorer.get(position);
				obj.isChecked = !obj.isChecked;
				adapterStore.notifyDataSetChanged();
			}
		});

		// Runs last, so every view on the page has already been looked up.
		getBillNo();
	}

	/** 选择波次 */
	void getBillNo() {
		// The flag is copied and then cleared, so the task handoff is used only once; later taps
		// on the bill number show the picker instead.
		boolean fromList = TaskListActivity.isGoFromList;
		if (TaskListActivity.isGoFromList) {
			TaskListActivity.isGoFromList = false;
			// 如果是点击任务过来的!
			master = new M3Bill();
			master.BillNo = TaskListActivity.currentTask.get("BillNo");
			vBillNo.setText(master.BillNo);
		}

		CheckBillMasterDao billMasterDao = new CheckBillMasterDao(this);
		DataTable table = billMasterDao.GetBillNoList(Comm.CompanyID, Comm.StockID, getPersonnelID(), "", "2");

		// fromList is tested first, so master is only read when it was just created above. A task
		// bill missing from the fetched list loads nothing, and no picker is shown either.
		if (fromList && !isNull(master.BillNo)) {
			DataRow dr = table.selectFrist("BillNo", master.BillNo);

			if (isNull(dr)) {
				toast("当前波次不能做此操作!");
			} else {
				setBillNo(dr);
			}
			return;
		}

		showBillNoSelect(table);

	}

	private void showBillNoSelect(DataTable table) {
		PopupWaveBillSelect select = new PopupWaveBillSelect(this, table) {
			@Override
			public void onSelect(DataRow dr) {
				// 清空之前的数据
				if (!isNull(listStorer)) {
					listStorer.clear();
					adapterStore.notifyDataSetChanged();
				}

				setBillNo(dr);
			}
		};
		select.show();
	}

	/**
	 * Replaces the bill, clears the storer field and reloads storers; any old master is discarded.
	 */
	void setBillNo(DataRow dr) {
		master = new M3Bill();
		master.BillNo = dr.get("BillNo");
		vBillNo.setText(master.BillNo);

		vScanStorer.setText("");
		vScanStorer.requestFocus();
		getPickStorerList(); // 再加载storerlist
	}

	/** 取出盘点储位列表 */
	void getPickStorerList() {
		// Guards the lookup below, which reads the bill number from vBillNo.
		if (isNull(vBillNo)) {
			playErrorSoundWithToast("请先选择波次!");
			return;
		}

		// 先获得列表
		DataTable detailTable = billDetailDao.getStorerList(Comm.CompanyID, getStr(vBillNo), getPersonnelID());

		// A fresh list and adapter are built on every call, so adapterStore and listStorer always
		// refer to the same list.
		listStorer = new ArrayList<>();
		for (DataRow dr : detailTable.rows) {
			M3Storer obj = new M3Storer();
			obj.StorerID = dr.get("StorerID");
			obj.StorerCode = dr.get("StorerCode");
			obj.ParentStorerCode = dr.get("ParentStorerCode");
			// The Flag column is kept in Flage; doSubmit sets it to 2 once a storer is uploaded.
			obj.Flage = dr.getValueInt("Flag");
			obj.IsFin = dr.get("IsFin");
			// Any IsFin other than "0" becomes "1" (for example "3" becomes "1"), so later checks
			// only compare with "1".
			if (!obj.IsFin.equals("0")) {
				obj.IsFin = "1";
			}
			listStorer.add(obj);
		}

		// The adapter is attached before sorting; sortListStorer then notifies it.
		adapterStore = new StoreCheckStorerAdapter(this, listStorer);
		vPickStorerList.setAdapter(adapterStore);

		// 排序
		sortListStorer(listStorer, adapterStore);
	}

	/**
	 * 扫描了储位之后的逻辑判定
	 * 
	 * @param StorerCode
	 *            储位编码
	 */
	private void scanStorer(String StorerCode) {
		// An empty scan is ignored without a sound.
		if (isNull(StorerCode)) {
			return;
		}

		// Counts of an open storer must first be saved, which nulls dtDetail, before another
		// storer can be opened.
		if (!DataTable.isNull(dtDetail)) {
			showDialogWithStopSound("请先提交当前的盘点结果");
			return;
		}

		if (!isNull(listStorer)) {
			// 首先判断一下当前是否是中间盘点层
			for (M3Storer obj : listStorer) {
				// This loop runs before matching. For storers A (parent A) and B (parent A),
				// scanning A hits B here, because B's parent differs from B's code. The scan stops
				// as a parent, and focus moves to the move field, so A itself is never opened from
				// this field while it has children.
				if (StorerCode.equalsIgnoreCase(obj.ParentStorerCode)) {
					if (!obj.ParentStorerCode.equalsIgnoreCase(obj.StorerCode)) {
						playBeep();
						vMoveStorer.requestFocus();
						return;
					}
				}
			}

			// 匹配储位
			for (M3Storer obj : listStorer) {
				// Only a matching storer with an empty parent code, or that is its own parent, opens
				// counting from this field. A child storer must be scanned through the move field
				// after its parent.
				if (StorerCode.equalsIgnoreCase(obj.StorerCode)) {
					// 是地面层!
					if (isNull(obj.ParentStorerCode) || obj.ParentStorerCode.equalsIgnoreCase(obj.StorerCode)) {
						playBeep();

						// Set before initScanData, which loads the counts by this storer's ID.
						storer = obj;

						initScanData(StorerCode);
						return;
					} else {
						if (!obj.ParentStorerCode.equalsIgnoreCase(obj.StorerCode)) {
							toast("请先扫描地面储位!");
							playStop();
							return;
						}
					}

				}
			}

			// Reached only when no storer in the list has this code.
			playError();
			toast("储位不存在!");
		} else {
			playError();
			toast("没有可以盘点的储位!");
		}
	}

	/**
	 * 扫描了搬移的储位之后的逻辑判定
	 * 
	 * @param StorerCode
	 *            搬移储位编码
	 */
	private void scanStorerMove(String StorerCode) {

		// A child storer needs the parent code in the storer field, because it is compared with
		// that text below.
		if (isNull(vScanStorer)) {
			vScanStorer.requestFocus();
			toast("请输入父储位");
			return;
		}

		if (isNull(StorerCode)) {
			return;
		}

		if (!DataTable.isNull(dtDetail)) {
			showDialogWithStopSound("请先提交当前的盘点结果");
			return;
		}

		if (!isNull(listStorer)) {
			// 匹配储位
			for (M3Storer obj : listStorer) {
				if (StorerCode.equalsIgnoreCase(obj.StorerCode)) {
					// Accepts the child only when its parent equals the storer field text,
					// ignoring case. For example, B with parent A is accepted when the field holds
					// "a".
					if (obj.ParentStorerCode.equalsIgnoreCase(getStr(vScanStorer))) {

						playBeep();

						storer = obj;

						initScanData(StorerCode);
						return;
					} else {
						// A storer with no parent code cannot be reached through the move field.
						if (isNull(obj.ParentStorerCode)) {
							playStop();
							toast("当前不包含此储位!");
							return;
						} else
						// 其他的!
						{
							// The storer belongs to a different parent, which the dialog names.
							showDialogWithStopSound("此胶框应该在: " + obj.ParentStorerCode);
							return;
						}
					}
				}
			}

			playError();
			toast("储位不存在!");
		} else {
			playError();
			toast("没有可以盘点的储位!");
		}
	}

	/**
	 * 初始化扫描界面
	 */
	private void initPickScan() {
		vStorerCode = (TextView) vPageScan.findViewById(R.id.m3_checkbystorer_scan_StorerCode);
		vStorerQty = (TextView) vPageScan.findViewById(R.id.m3_checkbystorer_scan_Qty);
		vBarcodeScan = (EditText) vPageScan.findViewById(R.id.m3_checkbystorer_scan_barcode);
		vListScan = (ListView) vPageScan.findViewById(R.id.m3_checkbystorer_scan_list);

		// A long press on a count row edits its quantity in onItemLongClick.
		vListScan.setOnItemLongClickListener(this);
	}

	private void initScanData(String StorerCode) {
		// Enables swiping and opens page 1; cancelScan reverses both.
		vPager.setScrollable(true);
		vPager.setCurrentItem(1);

		// 显示相关内容
		vStorerCode.setText("盘点储位 " + StorerCode);
		vBarcodeScan.setText("");
		vBarcodeScan.requestFocus();

		// 显示仓位相关内容
		dtDetail = StorerDetailDao.getCheckDetail(Comm.CompanyID, master.BillNo, storer.StorerID);
		// Rebuilt for each storer; a row shows the material and size text and the quantity.
		adapter = new CommonTableAdapter(ScanStoreCheckSectionActivity.this, dtDetail, R.layout.m3_i_scan21) {

			@Override
			public void convert(ViewHolder holder, DataRow item) {
				holder.setText(R.id.m3_i_scan21_code, MaterialSize.getListShowStringFromDataRow(item));
				holder.setText(R.id.m3_i_scan21_qty, item.get("Qty"));
			}
		};
		vListScan.setAdapter(adapter);
		// 刷新数量
		refreshStorerQty();

		// Only the lookup runs in doInThread. onTaskFinish then copies material details into rows
		// matched by BarCode, and the dtDetail null check covers cancelScan having cleared the
		// table meanwhile.
		TaskBase2 task = new TaskBase2(this) {
			DataTable dtMatSizeInfo;

			@Override
			protected String doInThread() {
				dtMatSizeInfo = StorerDetailDao.getCheckDetailExtends(Comm.CompanyID, master.BillNo,
						storer.StorerID);
				return "1";
			}

			@Override
			protected void onTaskFinish(String result) {
				if (!DataTable.isNull(dtMatSizeInfo) && dtDetail != null) {

					for (DataRow dr : dtMatSizeInfo.rows) {
						// Only the first row with that barcode is updated.
						DataRow item = dtDetail.selectFrist("BarCode", dr.get("BarCode"));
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

	/**
	 * Sums Qty over every row; rows of 3 and 2 show "5". dtDetail must not be null. The adapter is
	 * checked because it may not be set yet.
	 */
	private int refreshStorerQty() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		int qty = 0;
		for (DataRow row : dtDetail.rows) {
			qty += row.getValueInt("Qty");
		}
		vStorerQty.setText("" + qty);
		return qty;
	}

	/**
	 * Sorts the shared list in place with Sort4M3StorerWithFin and redraws. It is called after
	 * loading, cancelling and clearing, so finished-state changes show in the order.
	 */
	public void sortListStorer(ArrayList<M3Storer> listStorer, StoreCheckStorerAdapter adapter) {
		Sort4M3StorerWithFin sort = new Sort4M3StorerWithFin();
		Collections.sort(listStorer, sort);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 加入扫描到的条码 (不论条码是否存在于界面上,都由系统判定,以及相关的执行) 迭代加入,以条码为单位
	 * 
	 * @param code
	 *            条码
	 */
	protected void addCode(String code, int addQty) {
		// addQty is 1 for a scan, or the signed change entered after a long press.
		if (isNull(code)) {
			return;
		}

		// An existing row gets old quantity plus addQty. For example, 2 + (-3) = -1 is rejected,
		// while 2 + (-2) = 0 goes on to addToFrist, which drops the row.
		for (DataRow obj : dtDetail.rows) {
			if (code.equalsIgnoreCase(obj.get("BarCode"))) {
				int nowQty = obj.getInt("Qty") + addQty;
				if (nowQty < 0) {
					toastLong("数量不足,无法扣减!");
					playError();
					return;
				}
				obj.set("Qty", nowQty + "");

				addToFrist(obj);
				return;
			}
		}

		// Unknown codes of three characters or fewer are rejected before any lookup; "123" fails
		// and "1234" passes.
		if (isNull(code) || code.length() <= 3) {
			playError();
			toast("条码错误!");
			return;
		}
		addNewBarcode1(code, addQty);
	}

	/**
	 * 检验并加入新条码
	 * 
	 * @param barcode
	 * @param qty
	 */
	private void addNewBarcode1(final String barcode, final int qty) {
		// A barcode missing from the local table is looked up on the server, saved locally, and
		// then added.
		if (!barcodeDao.checkBarCode(barcode)) {
			TaskGetTableByLabel2 task = new TaskGetTableByLabel2(ScanStoreCheckSectionActivity.this,
					"Base_GetMatSizeInfoByBarcode", new String[]
					{ getCompanyID(), barcode }) {

				@Override
				protected void onTaskSuccessAndHaveData(DataTable table, boolean isAsk, String msg,
						ArrayList<String> arrayMsg) {
					if (barcodeDao.saveMatSizeInfo(table)) {
						addToFrist(barcode, qty);
					}
				}

				@Override
				protected void onTaskFailOrNoData(boolean isSuccess, String msg, ArrayList<String> arrayMsg) {
					// Success with no data means the barcode is unknown. A failed request instead
					// goes to barcodeCheckFailedSure, which may add it anyway.
					if (isSuccess) {
						toast("条码不存在");
						playError();
					} else {
						barcodeCheckFailedSure(barcode, qty);
					}

				}
			};

			task.execute();
		} else {
			// A barcode known locally must still have a positive quantity to start a new row.
			if (qty > 0) {
				addToFrist(barcode, qty);
			}else{
				toastLong("数量不足,无法扣减!");
				playError();
			}
			
		}
	}

	private void addToFrist(String barcode, int qty) {
		// The new row holds only BarCode and Qty; addToFrist fills in the material fields
		// afterwards.
		DataRow obj = new DataRow(dtDetail);
		obj.set("BarCode", barcode);
		obj.set("Qty", qty + "");

		addToFrist(obj);
	}

	private void addToFrist(DataRow obj) {
		playBeep();

		// Removing first keeps a single copy of an existing row. When the quantity is 0 the row is
		// not added back, which is how rows are deleted.
		dtDetail.rows.remove(obj);

		// 数量大于0时放到列表首位
		if (obj.getInt("Qty") > 0) {
			dtDetail.rows.add(0, obj);
			vListScan.smoothScrollToPosition(0);
		}

		refreshStorerQty();

		// 是否需要获得尺码信息
		if (isNull(obj.get("MaterialCode"))) {
			final String BarCode = obj.get("BarCode");
			DataTable dtMatSizeInfo = barcodeDao.getMatInfoByBarCode(BarCode);

			if (!DataTable.isNull(dtMatSizeInfo)) {
				DataRow dr = dtMatSizeInfo.rows.get(0);
				updateItemByMatInfo(obj, dr);
				refreshStorerQty();
			} else {
				TaskGetTableByLabel2 task = new TaskGetTableByLabel2(ScanStoreCheckSectionActivity.this,
						"Base_GetMatSizeInfoByBarcode", new String[]
						{ getCompanyID(), BarCode }) {

					@Override
					protected void onTaskSuccessAndHaveData(DataTable table, boolean isAsk, String msg,
							ArrayList<String> arrayMsg) {
						// The result is cached locally before the row is updated, so later scans
						// of this barcode find it in the cache.
						if (barcodeDao.saveMatSizeInfo(table)) {
							DataRow dr = table.rows.get(0);

							updateItemByMatInfo(obj, dr);

							refreshStorerQty();
						}
					}

					@Override
					protected void onTaskFailOrNoData(boolean isSuccess, String msg, ArrayList<String> arrayMsg) {
						// Only a successful empty answer is reported; after a failed request the
						// row stays without material details.
						if (isSuccess) {
							toast("条码[" + BarCode + "]不存在,请删除!");
							playError();
						}
					}
				};

				task.executeInBackground();
			}

		}
	}

	/* 用尺码信息更新barcode加入的条目 */
	private void updateItemByMatInfo(DataRow item, DataRow dr) {
		if (item == null || dr == null) {
			return;
		}

		// Copies the four material columns onto the count row; BarCode and Qty are left unchanged.
		String MaterialID = dr.get("MaterialID");
		String MaterialCode = dr.get("MaterialCode");
		String MaterialShortName = dr.get("MaterialShortName");
		String SizeName = dr.get("SizeName");

		item.set("MaterialID", MaterialID);
		item.set("MaterialCode", MaterialCode);
		item.set("MaterialShortName", MaterialShortName);
		item.set("SizeName", SizeName);

	}

	/** 条码检测失败,是否确定加上此条目? */
	private void barcodeCheckFailedSure(final String barcode, final int qty) {
		// Confirming adds the row with the scanned quantity; cancelling adds nothing.
		if (isCheckBarcode) {
			HKDialog2 dialog2 = new HKDialog2(ScanStoreCheckSectionActivity.this, "条码[" + barcode + "]检验失败,请确认条码,是否需要添加?") {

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

	/** 取消扫描 */
	void cancelScan() {
		// Nulling the table lets the storer scans accept a new storer again.
		dtDetail = null; // 清空data
		if (vListScan != null) {
			vListScan.setAdapter(null);
		}
		vPager.setCurrentItem(0, true);
		// Returns to page 0 and locks swiping, which the submit button reads as no scan being
		// open.
		vPager.setScrollable(false);
		vScanStorer.requestFocus();
		// Re-sorts because doSave may have just marked this storer finished.
		sortListStorer(listStorer, adapterStore); // 重新排序!
	}

	// ============================================================以下是扫描时候的内容=====================================================

	// ************************************数据操作*****************************

	/** 保存数据 */
	public void doSave() {
		// The confirmation shows the total from vStorerQty, so refreshStorerQty must have run
		// after the last change.
		HKDialog2 dialog2 = new HKDialog2(this, "盘点保存确认", "盘点合计数量:" + getStr(vStorerQty)) {

			@Override
			protected void onBtnOKClick() {
				// 进行数据存储
				boolean isSaved = StorerDetailDao.saveData(Comm.CompanyID, master.BillNo, storer.StorerID, dtDetail);

				if (isSaved) {
					// Records the storer as counted with "2" and "1", then marks it finished in
					// memory so doSubmitCheck preselects it.
					billDetailDao.updateStorerStatu(Comm.CompanyID, master.BillNo, storer.StorerID, "2", "1");
					storer.IsFin = "1"; // 已完成盘点
					cancelScan();
				} else {
					playError();
					toast("保存数据失败,请重新操作!");
				}

			}
		};
		dialog2.show();
	}

	/** 获得导出文件的内容 */
	private String getExportData() {
		StringBuilder builder = new StringBuilder();
		builder.append("储位,条码,数量\r\n");

		// Rows come from every storer of the bill, read by bill number only.
		DataTable listDetail = StorerDetailDao.getCheckDetailForExport(Comm.CompanyID, master.BillNo);

		for (DataRow row : listDetail.rows) {
			// Each line is "storer","barcode",qty, with the quantity unquoted. The header ends in
			// \r\n and data lines in \n.
			builder.append("\"").append(row.get("StorerCode"));
			builder.append("\",\"").append(row.get("Barcode"));
			builder.append("\",").append(row.get("Qty")).append("\n");
		}

		return builder.toString();
	}

	/** 导出文件 */
	private void doExport() {
		if (isNull(listStorer)) {
			return;
		}
		// Export needs at least one storer checked.
		int checkEdStorers = 0;
		for (M3Storer obj : listStorer) {
			if (obj.isChecked) {
				checkEdStorers++;
			}
		}
		if (checkEdStorers <= 0) {
			toast("请选择至少一个要导出的储位");
			return;
		}

		// The file is named bill number, underscore, yyMMddHH, so two exports in the same hour get
		// the same name.
		String now = Util.timeFormat("yyMMddHH");
		if (UtilFile.saveDataToFile(master.BillNo + "_" + now, getExportData())) {
			// After a successful export every check mark is cleared.
			for (M3Storer obj : listStorer) {
				obj.isChecked = false;
			}
			adapterStore.notifyDataSetChanged();

			toast("导出成功!");
		} else {
			showDialogWithErrorSound("导出失败,请重新操作!");
		}
	}

	/** 执行提交 */
	private void doSubmit() {
		for (M3Storer obj : listStorer) {
			// Only storers that are both checked and finished are submitted.
			if (obj.isChecked && obj.IsFin.equals("1")) {

				DataTable listDetail = StorerDetailDao.getOneStorerDetailForExport(Comm.CompanyID, master.BillNo,
						obj.StorerID);

				// A storer with no saved rows is marked uploaded locally without calling the
				// server.
				if (DataTable.isNull(listDetail)) {
					billDetailDao.updateUploadStatu(Comm.CompanyID, master.BillNo, obj.StorerID); // 没有数据盘点成已上传
					obj.isChecked = false;
					obj.Flage = 2;
					adapterStore.notifyDataSetChanged();
					continue;
				}

				// The master payload is one inner array of seven values in this fixed order. The
				// detail payload is a list of [Barcode, Qty] pairs.
				JSONArray arrSubmitMaster = new JSONArray();
				JSONArray arrMaster = new JSONArray();
				/* master 7个值 */
				arrMaster.put(Comm.CompanyID); // CompanyID
				arrMaster.put(Comm.StockID); // Stock
				arrMaster.put(master.BillNo); // BillNo
				arrMaster.put(app.user.UserID); // UserID
				arrMaster.put(app.user.PersonnelID); // PersonnelID
				arrMaster.put(obj.StorerID); // StorerID
				arrMaster.put(obj.StorerCode); // StorerCode
				arrSubmitMaster.put(arrMaster);

				JSONArray jsonArray4Submit = new JSONArray();

				for (DataRow objMat : listDetail.rows) {
					JSONArray arr2 = new JSONArray();
					arr2.put(objMat.get("Barcode"));
					arr2.put(objMat.get("Qty"));
					jsonArray4Submit.put(arr2);
				}

				// One submit task starts per storer; the field is overwritten on each pass, so it
				// keeps only the last task.
				taskSubmit = new TaskSubmitTablesByLabel(this, "StorerCheck_Submit", arrSubmitMaster, jsonArray4Submit,
						null) {

					@Override
					public void onTaskOver(boolean isOk, boolean isAsk, String msg, ArrayList<String> arrMsg) {
						// Only a successful submit marks the storer uploaded locally and unchecks
						// it.
						if (isOk) {
							toast("操作成功!");
							billDetailDao.updateUploadStatu(Comm.CompanyID, master.BillNo, obj.StorerID);
							obj.Flage = 2;
							obj.isChecked = false;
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

	/** 确认删除盘点记录 */
	void showDialogClearStorerSure() {
		HKDialog2 dialogClearStorerSure = new HKDialog2(ScanStoreCheckSectionActivity.this, "确定删除盘点记录吗?") {

			@Override
			protected void onBtnOKClick() {
				// A negative return from clearStorer means the delete failed, and nothing else
				// changes.
				int val = StorerDetailDao.clearStorer(Comm.CompanyID, master.BillNo, storer.StorerID);
				if (val < 0) {
					playError();
					toast("删除数据出错,请重新操作!");
				} else {
					// Marks the storer with "5" and "0", empties its rows, resets IsFin and the
					// total, and stays on page 1.
					billDetailDao.updateStorerStatu(Comm.CompanyID, master.BillNo, storer.StorerID, "5", "0");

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

	/** 确定返回 */
	void backSure() {
		// On page 0 a back press first leaves multi-select mode, then exits at once if no counts
		// are held, and otherwise asks for confirmation. On page 1 it only returns to page 0,
		// keeping dtDetail.
		if (vPager.getCurrentItem() == 0) {
			// 是否处于多选状态
			if (adapterStore != null && adapterStore.isAfterLongClick) {
				vExport.setVisibility(View.GONE);
				vSelectAll.setVisibility(View.GONE);
				vFinish.setVisibility(View.VISIBLE);
				adapterStore.isAfterLongClick = false;
				adapterStore.notifyDataSetChanged();
				return;
			}
			// 没有数据,就直接返回
			if (DataTable.isNull(dtDetail)) {
				finish();
				return;
			}

			HKDialog2 dialog = new HKDialog2(ScanStoreCheckSectionActivity.this, "确认取消当前作业吗?") {

				@Override
				protected void onBtnOKClick() {
					finish();
				}
			};
			dialog.show();
		} else {
			vPager.setCurrentItem(0);
		}
	}

	private void selectAll() {
		if (isNull(listStorer)) {
			return;
		}
		// The first storer decides the direction. If it is checked, all storers are unchecked;
		// otherwise all are checked, whatever the others were.
		boolean isChecked = true;
		if (listStorer.get(0).isChecked) {
			isChecked = false;
		}
		for (M3Storer obj : listStorer) {
			obj.isChecked = isChecked;
		}
		adapterStore.notifyDataSetChanged();
	}

	/**
	 * Enters multi-select mode with finished storers preselected. The next submit tap runs
	 * doSubmit after confirmation.
	 */
	public void doSubmitCheck() {
		for (M3Storer obj : listStorer) {
			if ("1".equals(obj.IsFin)) {
				obj.isChecked = true;
			} else {
				obj.isChecked = false;
			}
		}
		adapterStore.isAfterLongClick = true;
		vFinish.setVisibility(View.GONE);
		vSelectAll.setVisibility(View.VISIBLE);
		vExport.setVisibility(View.VISIBLE);
		adapterStore.notifyDataSetChanged();
	}

	// ============================================================以上是扫描时候的内容======================================================
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isRefresh) {
			isRefresh = false;
			getPickStorerList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_checkbystorer_storer_BillNo:
			getBillNo();
			break;
		case R.id.m3_checkbystorer_storer_finish:
			// Finishing the count needs a loaded bill; after confirmation it calls
			// WMS_SubmitUpdateCheck with company, bill and personnel.
			if (master == null) {
				toast("波次号不能为空");
				return;
			}
			if (isNull(master.BillNo)) {
				toast("波次号不能为空");
				return;
			}
			// 结束当前任务
			HKDialog2 dialog = new HKDialog2(this, "确定完成盘点吗？") {

				@Override
				protected void onBtnOKClick() {
					TaskExcuteByLabel2 task = new TaskExcuteByLabel2(ScanStoreCheckSectionActivity.this,
							"WMS_SubmitUpdateCheck", new String[]
							{ Comm.CompanyID, master.BillNo, getPersonnelID() }) {

						@Override
						public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> arrMsg) {
							playWin();
							System.out.println("Msg:" + msg);
							toast("该波次盘点完成成功！");
						}
					};
					task.execute();
				}
			};
			dialog.show();

			break;
		case R.id.m3_checkbystorer_check_selectAll:
			selectAll();
			break;
		case R.id.m3_store_checkbystorer_export:
			doExport();
			break;
		case R.id.m3_store_checkbystorer_submit:
			// isScrollable is true only between initScanData and cancelScan.
			if (vPager.isScrollable()) {
				showDialogWithStopSound("请先保存当前的盘点记录!");
				return;
			}

			if (adapterStore == null) {
				toast("储位不能为空！");
				return;
			}
			// 是否处于多选状态
			if (adapterStore.isAfterLongClick) {
				// 执行提交盘点操作！
				HKDialog2 dialog2 = new HKDialog2(this, "当前动作将会覆盖服务器的储位库存信息,确定提交吗？") {
					@Override
					protected void onBtnOKClick() {
						doSubmit();
					}
				};
				dialog2.show();
				return;
			}
			// The first submit tap only enters multi-select mode.
			doSubmitCheck();
			break;
		case R.id.m3_checkbystorer_scan_back:
			showDialogClearStorerSure();
			break;
		case R.id.m3_checkbystorer_scan_finish:
			doSave();
			break;
		default:
			break;
		}
	}

	/** 处理扫描的条码 */
	@Override
	protected void onScanEnter(int viewId, String code) {
		switch (viewId) {
		case R.id.m3_checkbystorer_scan_barcode:
			// Each scanned barcode counts as one.
			addCode(code, 1);
			break;
		case R.id.m3_checkbystorer_storerscan:
			scanStorer(code);
			break;
		case R.id.m3_checkbystorer_moveStorer:
			scanStorerMove(code);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// The back key is consumed and handled by backSure.
		case KeyEvent.KEYCODE_BACK:
			backSure();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// The position indexes dtDetail rows directly, which works because the list adapter is
		// built on dtDetail.
		final DataRow mat = dtDetail.rows.get(position);
		HKDialogInputNumDiff dialog = new HKDialogInputNumDiff(ScanStoreCheckSectionActivity.this,
				mat.getInt("Qty")) {

			@Override
			protected void onBtnOKClick(int num) {
				// The entered number is added to the current quantity. With 5, entering -5 gives 0
				// and asks to delete the row; entering -2 goes through addCode and leaves 3.
				if (mat.getInt("Qty") + num <= 0) {
					HKDialog2 dialog = new HKDialog2(ScanStoreCheckSectionActivity.this, "确定删除尺码["
							+ mat.get("MaterialCode") + "/" + mat.get("SizeName") + "]吗?") {
						@Override
						protected void onBtnOKClick() {
							// Removes the row by the position captured at the long press.
							dtDetail.rows.remove(position);
							refreshStorerQty();
						}
					};
					dialog.show();
				} else {
					addCode(mat.get("Barcode"), num);
				}

			}
		};
		dialog.show();
		// Returning true consumes the long click.
		return true;
	}
}
