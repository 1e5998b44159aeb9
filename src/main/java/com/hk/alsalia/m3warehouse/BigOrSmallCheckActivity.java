/*
 * Runs a two-page warehouse stock count. On the first page the user picks a wave bill and then a
 * source bill from server lookups, which loads the task's storage locations marked counted or not.
 * Scanning a location validates it and moves to the second page, where barcode scans add up
 * quantities per material size. Submitting sends those rows to the server and returns to the first
 * page. Progress is carried in `master` and `listScan`, and each step needs the one before it:
 * wave bill, then source bill, then location, then barcodes.
 */
package com.hk.alsalia.m3warehouse;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.HKPopupSelectByLabel3;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.MatSizeBarcodeDao;
import com.hk.alsalia.m3adapter.ScanBaseAdapter;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.MaterialSize;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Scanner input arrives through onScanEnter, keyed by the id of whichever EditText registered in
 * readyScan took the code.
 */
public class BigOrSmallCheckActivity extends BaseScan2Activity implements View.OnClickListener {
	/**
	 * Filled step by step: BillNo from the wave bill popup, SourceBillNo and SourceBillTypeID from
	 * the source popup, and StorerID and StorerCode once a location passes the server check.
	 */
	M3Bill master;
	EditText vStorerCode, vBarcode;
	Button vBack, vCancel, vSubmit, vQuery;
	TextView vBillNo, vSourceBillNo;
	ListView vListView, vListScan;
	CommonTableAdapter mAdapter;
	/**
	 * storerTable holds the chosen task's location rows, each with StorerCode and Qty. It stays
	 * null until a source bill is chosen, which is why createStorer refuses locations before that.
	 */
	DataTable storerTable, tableWithBillNo;

	DataRow storer;
	/**
	 * Created on entering the scan page and set to null by afterSubmit, so code that iterates it
	 * assumes the scan page is active.
	 */
	protected ArrayList<M3MatSize> listScan;
	private MatSizeBarcodeDao msm;
	ScanBaseAdapter adapterScan;

	/**
	 * Non-null only while a submission is running; its callback clears it so the next submit
	 * builds a fresh task.
	 */
	TaskSubmitTableByLabel taskSubmit;

	View vPageMain, vPageScan;
	TextView vStorerText, vStorerQty;
	CustomViewPager vPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_pager);
		vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);
		this.setTitle("大小仓盘点");
		// ini must run first, because it assigns vStorerCode and vBarcode, which readyScan
		// registers.
		ini();
		readyScan(new EditText[] { vStorerCode, vBarcode });
	}

	/**
	 * Both pages are inflated once and given to the pager. Swiping is disabled so the scan page is
	 * reached only through a validated location.
	 */
	void ini() {
		getLayoutInflater();
		LayoutInflater lf = LayoutInflater.from(this);

		vPageMain = lf.inflate(R.layout.m3_store_checkbymat, null);
		vPageScan = lf.inflate(R.layout.m3_store_check_scan, null);

		View[] viewList = { vPageMain, vPageScan };
		HKPagerAdapter adapter = new HKPagerAdapter(viewList);
		vPager.setAdapter(adapter);
		vPager.setScrollable(false);

		this.iniMain();
		this.iniScan();

	}

	void iniMain() {
		master = new M3Bill();

		vBillNo = (TextView) vPageMain.findViewById(R.id.m3_store_check_BillNo);
		vSourceBillNo = (TextView) vPageMain.findViewById(R.id.m3_store_check_SourceBillNo);

		vListView = (ListView) vPageMain.findViewById(R.id.m3_store_check_list);
		vStorerCode = (EditText) vPageMain.findViewById(R.id.m3_store_check_BarcodeInputA);
		vBack = (Button) vPageMain.findViewById(R.id.m3_store_check_back);
		vQuery = (Button) vPageMain.findViewById(R.id.m3_store_check_query);

		vBillNo.setOnClickListener(this);
		vSourceBillNo.setOnClickListener(this);
		vBack.setOnClickListener(this);
		vQuery.setOnClickListener(this);
	}

	void iniScan() {
		vBarcode = (EditText) vPageScan.findViewById(R.id.m3_store_check_scan_barcode);
		vListScan = (ListView) vPageScan.findViewById(R.id.m3_store_check_scan_list);
		vCancel = (Button) vPageScan.findViewById(R.id.m3_store_check_scan_cancel);
		vStorerText = (TextView) vPageScan.findViewById(R.id.m3_store_check_scan_StorerCode);
		vStorerQty = (TextView) vPageScan.findViewById(R.id.m3_store_check_scan_StorerQty);
		vSubmit = (Button) vPageScan.findViewById(R.id.m3_store_check_scan_submit);

		vCancel.setOnClickListener(this);
		vSubmit.setOnClickListener(this);

		msm = new MatSizeBarcodeDao(this);
	}

	/**
	 * Asks for wave bills by company, check-task type, current user and stock. The callback fires
	 * only when rows come back, so an empty result opens no popup.
	 */
	private void iniMainData() {
		TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(this, "WMS_GetPickTaskCheckData", new String[] { Comm.CompanyID, "WMS_MaterialStoreCheck2", getPersonnelID(), Comm.StockID },
				false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				tableWithBillNo = table;
				showBillNoSelect();
			}

		};
		task4BillNo.execute();
	}

	private void showBillNoSelect() {
		if (tableWithBillNo != null) {
			PopupWaveBillSelect select = new PopupWaveBillSelect(this, tableWithBillNo) {
				@Override
				public void onSelect(DataRow dr) {
					setBillNo(dr);
				}
			};
			select.show();
		}
	}

	private void showSourceBillNoSelect() {
		// Source bills are looked up per wave bill, so the wave bill text must already be set.
		if (isNull(vBillNo)) {
			toast("需要先获取波次号.");
			return;
		}

		HKPopupSelectByLabel3 selectSourceBillNo = new HKPopupSelectByLabel3(this, "WMS_GetCheckSourceBillNo", new String[] { Comm.CompanyID, this.getStr(vBillNo), "WMS_MaterialStoreCheck2",
				getPersonnelID(), Comm.StockID }, "SourceBillNo") {
			@Override
			public void onSelect(DataRow dr) {
				// Keeps both the number and the type, because doSubmit sends them on every row.
				vSourceBillNo.setText(dr.get("SourceBillNo"));
				master.SourceBillNo = dr.get("SourceBillNo");
				master.SourceBillTypeID = dr.get("SourceBillTypeID");
				getTaskDetailCheck();
			}
		};
		selectSourceBillNo.show();
	}

	/**
	 * Loads the task's locations for the current wave bill and user. It is called again after a
	 * submit and after a deletion, so the counted/uncounted colours are refreshed.
	 */
	private void getTaskDetailCheck() {
		TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(this, "WMS_GetCheckTaskDetail", new String[] { Comm.CompanyID, this.getStr(vBillNo), getPersonnelID() }, false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				storerTable = table;

				mAdapter = new CommonTableAdapter(BigOrSmallCheckActivity.this, table, R.layout.m3_i_storer4check) {

					@Override
					public void convert(ViewHolder holder, DataRow item) {
						holder.setText(R.id.item_column1, item.get("StorerCOde"));
						// A row with an empty Qty shows white as not yet counted; any other value
						// shows red as counted.
						if (item.get("Qty").equalsIgnoreCase("") || item.get("Qty") == null) {
							holder.getConvertView().setBackgroundColor(Color.WHITE);
							holder.setText(R.id.item_column2, "未盘");
						} else {
							holder.getConvertView().setBackgroundColor(Color.RED);
							holder.setText(R.id.item_column2, "已盘");
						}

					}
				};
				vListView.setAdapter(mAdapter);
			}

		};
		task4BillNo.execute();
	}

	private void setBillNo(DataRow dr) {
		vBillNo.setText(dr.get("BillNo"));
		master.BillNo = dr.get("BillNo");
	}

	void iniScanData() {
		vPager.setCurrentItem(1);
		vPager.setScrollable(true);

		vStorerText.setText("盘点储位:" + getStr(vStorerCode));
		vBarcode.setText("");
		vBarcode.requestFocus();

		listScan = new ArrayList<M3MatSize>();
		adapterScan = new ScanBaseAdapter(this, listScan);
		vListScan.setAdapter(adapterScan);

	}

	/**
	 * Checks the input first, then the loaded location list, then the server. Only after all three
	 * pass does it record the location and open the scan page.
	 */
	void createStorer(String code) {
		if (isNull(code)) {
			toast("请输入储位");
		} else if (storerTable == null) {
			toast("需要先选择来源单号.");
		} else {
			boolean isCheck = false;
			// Matching ignores case. The loop keeps going after a hit, but the result is the same.
			for (DataRow row1 : storerTable.rows) {
				if (row1.get("StorerCode").equalsIgnoreCase(code)) {
					isCheck = true;
				}
			}

			if (!isCheck) {
				this.toast("该储位不属于盘点范围！");
				return;
			} else {
				// On success the server returns the location's internal id in msg, and that id is
				// stored as master.StorerID.
				TaskExcuteByLabel task = new TaskExcuteByLabel(BigOrSmallCheckActivity.this, "WMS_StoreUp_CheckStoreCodeGetStoreID", new String[] { getCompanyID(), getPersonnelID(),
						getStockID(), code }) {

					@Override
					public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
						if (isOk) {
							System.out.println("master.StorerID:" + msg + ".master.StorerCode:" + code);
							master.StorerID = msg;
							master.StorerCode = code;
							BaseActivity.playBeep();

							// The page switches first. If the location's row already has a Qty,
							// the user is then asked whether to delete the earlier count and
							// recount.
							iniScanData();
							for (DataRow dr : storerTable.rows) {
								if (code.equalsIgnoreCase(dr.get("StorerCode"))) {
									if (!dr.get("Qty").equalsIgnoreCase("") && dr.get("Qty") != null) {
										showDialogClearStorerAsk();
									}
								}
							}
						} else {
							showDialogWithErrorSound(msg);
						}
					}
				};
				task.execute();

			}
		}
	}

	/**
	 * Looks in three places, in order: the current scan list, the local barcode cache, then the
	 * server. For example, scanning the same barcode twice adds 1 to the existing row without any
	 * lookup.
	 */
	void addcodeFromService(String code, int Qty) {
		if (isNull(code)) {
			return;
		}

		// 先核对是否已经扫了
		for (M3MatSize tmp : listScan) {
			if (code.equalsIgnoreCase(tmp.Barcode)) {
				addCode(tmp, Qty);
				return;
			}
		}

		// 从本地读取条码信息
		ArrayList<MaterialSize> listMS = msm.getListByBarcode(code);

		if (isNull(listMS)) {
			// 本地没有，从服务器中读取
			System.out.println("扫描箱号：从服务器获取数据");
			codeFromService(code, Qty);
		} else {
			System.out.println("扫描箱号：从本地获取数据");
			addcode(listMS, Qty);
		}
		return;
	}

	/**
	 * Server rows are inserted into the local table with the current time, so the next scan of
	 * this barcode is found locally. The rows are then read back from the cache and handed to
	 * addcode.
	 */
	void codeFromService(String data, int qty) {

		// 从服务器获取条码信息并保存到本地
		TaskGetTableByLabel taskGetMatSize = new TaskGetTableByLabel(this, "WMS_GetMatSizeByBarcode", new String[] { getCompanyID(), getStr(vBillNo), data }, false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				long time = new Date().getTime();
				// Util.sqlCreate fills placeholders {0} to {7} in the order of the array below, so
				// that order must match the column list.
				String sql1 = "Insert Into " + MatSizeBarcodeDao.getTableName()
						+ " (MaterialID,MaterialCode,MaterialName,CardID,CardName,SizeID,SizeName,Barcode,time) Values ({0},{1},{2},{3},{4},{5},{6},{7}," + time + ")";

				for (DataRow row : table.getRows()) {
					String sql2 = Util.sqlCreate(sql1, new String[] { row.get("MaterialID"), row.get("MaterialCode"), row.get("MaterialShortName"), row.get("CardID"),
							row.get("CardName"), row.get("SizeID"), row.get("SizeName"), row.get("Barcode") });
					msm.execSQL(sql2);
				}

				ArrayList<MaterialSize> listMS = msm.getListByBarcode(data);

				addcode(listMS, qty);
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg) {
				// The message uses the current text of the barcode field, not the data argument.
				playErrorSoundWithToast("条码" + getStr(vBarcode) + "不存在");
			}
		};
		taskGetMatSize.execute();
	}

	/**
	 * Turns cache rows into one scanned item. No rows plays an error sound, one row is added
	 * directly, and several rows ask the user to choose.
	 */
	private void addcode(ArrayList<MaterialSize> listMS, int Qty) {
		if (isNull(listMS)) {
			playError();
			toast("条码" + this.getStr(vBarcode) + "不存在");
		} else if (listMS.size() > 1) {
			// 如果有多条记录，弹窗选择
			ArrayList<String> list = new ArrayList<String>();
			for (MaterialSize obj : listMS) {
				list.add(obj.MaterialShortName + "[" + obj.CardName + "]");
			}
			// Labels are built in the same order as listMS, so the tapped position indexes
			// straight back into it. The error sound plays as an alert that a choice is needed.
			HKPopupMenu pop = new HKPopupMenu(this, list) {
				@Override
				public void onItemClick(int position) {
					M3MatSize objNow = new M3MatSize(listMS.get(position));
					addCode(objNow, Qty);
					dismiss();
				}
			};
			pop.show();
			playError();
		} else {
			// 如果只有一条记录，直接获取并刷新列表
			M3MatSize objNow = new M3MatSize(listMS.get(0));
			addCode(objNow, Qty);
		}
	}

	/**
	 * An existing row counts as the same item only if both the barcode and the MaterialID match;
	 * its quantity is then merged and any total below zero is refused. For example, an existing
	 * Qty of 2 with qty -3 gives -1, so the row is left unchanged.
	 */
	private void addCode(M3MatSize obj, int qty) {
		if (obj != null) {
			for (M3MatSize tmp : listScan) {
				// 如果找到了，累加数量
				if (obj.Barcode.equalsIgnoreCase(tmp.Barcode) && obj.MaterialID.equalsIgnoreCase(tmp.MaterialID)) {
					if (tmp.Qty + qty < 0) {
						toastLong(this.getStr(R.string.m3_msg_QtyDeficiency));
						playError();
						return;
					}
					playBeep();
					tmp.Qty += qty;
					// The row is moved to index 0 so the most recently scanned item shows at the
					// top.
					listScan.remove(tmp);
					listScan.add(0, tmp);
					vListScan.setSelection(0);
					adapterScan.notifyDataSetInvalidated();
					refreshStorerQty();
					return;
				}
			}

			// A new item cannot start with a negative quantity, because there is no count to take
			// it from.
			if (qty < 0) {
				toastLong(this.getStr(R.string.m3_msg_QtyDeficiency));
				playError();
				return;
			}

			// 此时没找到，在最前端插入一条记录
			System.out.println("扫描箱号：增加一行数据");

			// qty is added to whatever Qty the new object already carries rather than replacing
			// it.
			obj.Qty += qty;
			listScan.add(0, obj);
			refreshStorerQty();
		}

	}

	// 询问是否删除当前储位的盘点记录进行重盘
	void showDialogClearStorerAsk() {
		HKDialog2 dialogClearStorerAsk = new HKDialog2(this, "当前储位已盘点,是否删除盘点记录进行重盘?") {
			@Override
			protected void onBtnOKClick() {

				TaskExcuteByLabel2 task = new TaskExcuteByLabel2(BigOrSmallCheckActivity.this, "WMS_DeleteCheckTaskDetail", new String[] { getCompanyID(), getStockID(), master.BillNo,
						master.StorerID, getPersonnelID() }) {

					@Override
					public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> msgList) {
						mAdapter.notifyDataSetChanged();
						getTaskDetailCheck();
						toast("删除储位盘点扫描结果成功!");

					}

				};
				task.execute();
			}

			@Override
			public void onBtnCancelClick() {
				super.onBtnCancelClick();
				afterSubmit();
			}
		};
		dialogClearStorerAsk.show();

	}

	/**
	 * Builds one JSON array per scanned row. An empty list sends a single blank row with Qty 0, so
	 * a location with nothing on it can still be recorded as counted.
	 */
	private void doSubmit() {
		// 如果没有数据，允许继续提交，用于空心单据
		JSONArray jsonArray4Submit = new JSONArray();
		if (listScan == null || listScan.size() == 0) {
			M3MatSize obj = new M3MatSize();
			obj.MaterialID = "";
			obj.MaterialCode = "";
			obj.MaterialShortName = "";
			obj.UnitID = "";
			obj.SizeID = "";
			obj.Barcode = "";
			obj.Qty = 0;
			listScan.add(obj);
		}
		// Each row carries the bill header values followed by the item fields. Values are
		// positional in arr2, so their order must not change.
		for (M3MatSize obj : listScan) {
			JSONArray arr2 = new JSONArray();
			arr2.put(Comm.CompanyID);
			arr2.put(master.BillNo);
			arr2.put("Wms_PickTaskStockCheckLog");
			arr2.put(master.SourceBillNo);
			arr2.put(master.SourceBillTypeID);
			arr2.put(obj.MaterialID);
			arr2.put(obj.SizeID);
			arr2.put(obj.Barcode);
			arr2.put(obj.Qty);
			arr2.put(master.StorerID);
			arr2.put(master.StorerCode);
			arr2.put(app.user.PersonnelID);
			jsonArray4Submit.put(arr2);
		}

		// A task is built only when no submission is pending; the callback clears the field
		// afterwards.
		if (taskSubmit == null) {
			taskSubmit = new TaskSubmitTableByLabel(this, "WMS_SaveCheckTaskDetail", jsonArray4Submit) {
				@Override
				public void onTaskOver(boolean isOk, String msg) {
					if (isOk) {
						toast("操作成功!");
						// 重新读取数据
						afterSubmit();
						getTaskDetailCheck();
					} else
						showDialogWithErrorSound(msg);
					taskSubmit = null;
				}
			};
		}
		taskSubmit.execute();
	}

	@Override
	protected void onScanEnter(int resID, String code) {
		switch (resID) {
		case R.id.m3_store_check_BarcodeInputA: // 储位
			createStorer(code);
			break;

		case R.id.m3_store_check_scan_barcode: // 箱号
			addcodeFromService(code, 1);
			break;
		}
	}

	/**
	 * Clears the counts on the device only and stays on the scan page; nothing is sent to the
	 * server.
	 */
	private void cancelScan() {
		if (!isNull(listScan)) {
			listScan.clear();
			refreshStorerQty();
		}
	}

	/**
	 * Shows the sum of all row quantities; for example, rows of 3 and 2 show 5. The submit dialog
	 * reads this text as its total.
	 */
	private void refreshStorerQty() {
		if (adapterScan != null)
			adapterScan.notifyDataSetChanged();
		int qty = 0;
		for (M3MatSize obj : listScan) {
			qty += obj.Qty;
		}
		vStorerQty.setText("" + qty);
	}

	// 退出前做个提醒
	void backSure() {
		if (vPager.getCurrentItem() == 0) {
			if (isNull(listScan)) {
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
		} else {
			afterSubmit(); // 返回首页
		}
	}

	/**
	 * Expects listScan to be non-null, since it clears it before setting it to null. It then
	 * detaches the list adapter and locks the pager back on the first page.
	 */
	private void afterSubmit() {
		listScan.clear();
		refreshStorerQty();
		listScan = null;
		if (vListScan != null)
			vListScan.setAdapter(null);
		vPager.setCurrentItem(0); // 从第二页返回第一页
		vPager.setScrollable(false);
		vStorerCode.requestFocus();
	}

	// 响应back键进行确认
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed, so it always goes through backSure instead of closing the
		// screen directly.
		case KeyEvent.KEYCODE_BACK:
			backSure();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.m3_store_check_BillNo:
			iniMainData();
			break;
		case R.id.m3_store_check_SourceBillNo:
			showSourceBillNoSelect();
			break;
		case R.id.m3_store_check_back:
			finish();
			break;
		case R.id.m3_store_check_scan_cancel: {
			// 重盘
			HKDialog2 dailog = new HKDialog2(this, "确定对当前储位进行重盘吗?") {

				@Override
				protected void onBtnOKClick() {
					cancelScan();
				}
			};
			dailog.show();
		}
			break;
		case R.id.m3_store_check_scan_submit: {
			// 保存按钮
			HKDialog2 dialog = new HKDialog2(BigOrSmallCheckActivity.this, "盘点保存确认", "盘点合计数量: " + this.getStr(vStorerQty)) {

				@Override
				protected void onBtnOKClick() {
					// 盘点保存
					doSubmit();

				}

			};
			dialog.show();
		}
			break;

		// The result screen needs both the wave bill and the source bill, and they are passed to
		// it in that order.
		case R.id.m3_store_check_query:

			if (master == null) {
				toast("波次号不能为空!");
				break;
			}
			if (isNull(master.BillNo)) {
				toast("波次号不能为空!");
				break;
			}
			if (isNull(master.SourceBillNo)) {
				toast("来源单号不能为空!");
				break;
			}
			gotoActivity(BigOrSmallByMatResultActivity.class, new String[] { master.BillNo, master.SourceBillNo });
			break;
		}
	}

	/**
	 * Posts a fixed XML delivery-order body as UTF-8 to a fixed endpoint and prints the response.
	 * Failures are only logged, never shown to the user.
	 */
	class httpThread implements Runnable {
		@Override
		public void run() {
			
			String xml2 = "<request>\n" +
					"    <deliveryOrder>\n" +
					"        <orderType>JYCK</orderType>\n" +
					"        <warehouseCode>bb</warehouseCode>\n" +
					"        <logisticsCode>0816</logisticsCode>\n" +
					"        <logisticsName>物流:</logisticsName>\n" +
					"        <deliveryOrderCode>20171206209520</deliveryOrderCode>\n" +
					"        <sourcePlatformCode>TB</sourcePlatformCode>\n" +
					"        <placeOrderTime>2017-10-20 13:28:59</placeOrderTime>\n" +
					"        <operateTime>2017-10-20 13:29:00</operateTime>\n" +
					"        <shopNick>淘宝店</shopNick>\n" +
					"        <remark />\n" +
					"        <createTime>2017-11-27 16:10:15</createTime>\n" +
					"        <invoiceFlag>N</invoiceFlag>\n" +
					"        <receiverInfo>\n" +
					"            <mobile>1314</mobile>\n" +
					"            <province>广东省</province>\n" +
					"            <city>广州市</city>\n" +
					"            <detailAddress>示例大道1号示例公司10000000000958913</detailAddress>\n" +
					"            <name>张三</name>\n" +
					"        </receiverInfo>\n" +
					"        <senderInfo>\n" +
					"            <mobile />\n" +
					"            <province>广东省</province>\n" +
					"            <city>广州市</city>\n" +
					"            <detailAddress>示例路2号</detailAddress>\n" +
					"            <name>李四</name>\n" +
					"        </senderInfo>\n" +
					"        <invoices />\n" +
					"    </deliveryOrder>\n" +
					"    <orderLines>\n" +
					"        <orderLine>\n" +
					"            <itemCode>GD062602-2170</itemCode>\n" +
					"            <itemId>EDI01</itemId>\n" +
					"            <planQty>1</planQty>\n" +
					"            <ownerCode>XGYC001C</ownerCode>\n" +
					"            <orderLineNo>1</orderLineNo>\n" +
					"            <itemName>GD062602-2170</itemName>\n" +
					"            <actualPrice>0</actualPrice>\n" +
					"        </orderLine>\n" +
					"        <orderLine>\n" +
					"            <itemCode>GD062602-2175</itemCode>\n" +
					"            <itemId>EDI02</itemId>\n" +
					"            <planQty>1</planQty>\n" +
					"            <ownerCode>XGYC001C</ownerCode>\n" +
					"            <orderLineNo>2</orderLineNo>\n" +
					"            <itemName>GD062602-2175</itemName>\n" +
					"            <actualPrice>0</actualPrice>\n" +
					"        </orderLine>\n" +
					"    </orderLines>\n" +
					"</request>";
			
			try {
				// 创建httpPost
				URI uri = new URI("http://192.168.8.214:80/api/EWS/ExcuteCreateOutBill?method=taobao.qimen.deliveryorder.create&format=xml&app_key=1&v=2.0&sign=A9ECEFA8FCB137D4730B49ACA3C26FB4&sign_method=md5&timestamp=2017-10-11+11%3A50%3A07&customerId=1");

				HttpPost request = new HttpPost(uri);
				// 设置头文件
				request.setHeader("charset", "UTF-8");
				request.setHeader("Accept", "application/xml");
				request.setHeader("Content-Type", "application/xml; charset=utf-8");

				StringEntity se = new StringEntity(xml2.toString(), "UTF-8");
				request.setEntity(se);

				// 运行请求
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(request);

				int state = response.getStatusLine().getStatusCode();
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");

				System.out.println("--result--"+result);

				// 状态0200与0500处理
				if (state != 200) {
					if (state == 500) {
						String reason = result.replaceAll("\"", "");
						System.out.println("操作失败(500):\r\n" + reason);
					} else {
						System.out.println("发生未知错误(700):" + state + "");
					}
					return;
				}
			} catch (ConnectTimeoutException e) {
				System.out.println("连接服务超时! (001)");
			} catch (SocketTimeoutException e) {
				System.out.println("接收数据超时! (002)");
			} catch (HttpHostConnectException e) {
				System.out.println("网络不通或服务没有开启! (003)");
				return;
			} catch (Exception e) {
				System.out.println("出现未知异常(006):httpPost:" + e.toString());
				return;
			}
		}
	};

}
