/*
 * Runs the hot-item picking screen for one wave bill: it loads the bill's detail rows from the
 * server into dt, and the operator scans a location and then item codes against them. Each barcode
 * scan raises PickQty on the row that matches both the barcode and the current StorerID; a row
 * that reaches its Qty is submitted on its own, and once every row is full the whole bill is
 * finished with scanList sent as JSON. A location must be confirmed by getStorerID before barcode
 * scans are accepted. ERP parameter WM0033 switches modes: at "1", scans are tag codes checked
 * against every tag list in scanList and editable in a detail screen; at "0", a long press allows
 * a typed quantity change.
 */
package com.hk.alsalia.m6ews;

import android.content.Intent;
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
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.RFIDActivity.RFIDCodeDetailActivity;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.RFIDCode;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * 爆款拣货
 */
public class EwsHotPick2Activity extends BaseScan2Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	/**
	 * Built from dt in getDetail, so its entries carry the same barcodes as the detail rows; each
	 * holds the tag codes scanned for that barcode and is what SubmitFinish serializes.
	 */
	ArrayList<com.hk.alsalia.pojo.M3MatSize> scanList;


	/**
	 * Row index of the last tapped item, kept so onActivityResult can adjust PickQty on that same
	 * detail row.
	 */
	int position;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(Comm.getERPSysParam("WM0033").equals("1")){//开启了此开关才允许进行此操作
			this.position=position;
			// 找不到对应条码时沿用点击的行号
			int httt=position;
			// addCode moves each scanned row to the top of dt, so the tapped row index need not
			// match scanList order; matching by barcode finds the right entry.
			for (com.hk.alsalia.pojo.M3MatSize msz : scanList) {
				if (msz.Barcode.equals(dt.getRows().get(position).get("BarCode"))) {
					 httt = scanList.indexOf(msz);
					break;
				}
			}
			Intent intent = new Intent(this, RFIDCodeDetailActivity.class);
			intent.putExtra("index",String.valueOf(httt));
			intent.putExtra("tagList", scanList.get(httt).tagList);
			// Request code 1 is matched in onActivityResult, and the detail screen must return the
			// same index string it receives.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the custom result code 1 is handled here, not RESULT_OK.
		if (requestCode == 1 && resultCode == 1) {
			ArrayList<RFIDCode> tList = (ArrayList<RFIDCode>) data.getSerializableExtra("tagList");
			int index = Integer.parseInt(data.getStringExtra("index"));
			int PickQty=Integer.valueOf(dt.getRows().get(position).get("PickQty"));
			int oldSize = scanList.get(index).tagList.size();
			scanList.get(index).tagList = tList;
			// PickQty drops by the number of tags removed: with PickQty 5, 5 old tags and 3
			// returned, it becomes 5 - (5 - 3) = 3; a longer returned list makes the difference
			// negative and raises PickQty, with no check against Qty.
			dt.getRows().get(position).set("PickQty",PickQty-(oldSize-tList.size()) + "");//更新明细上的拣货数量
			adapter.notifyDataSetInvalidated();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ews_hotpick2);

		// The launching intent must carry extras with param0, since getExtras() is dereferenced
		// directly.
		WaveBillNo = this.getIntent().getExtras().getString("param0");// 拣货单号

		initMain();// 初始化控件

		if (!isNull(WaveBillNo)) {
			vTitle.setText(this.getString(R.string.m6_ehp_billNo)
					+ WaveBillNo);
		}


		// These are the two fields whose scans arrive in onScanEnter, told apart by their view
		// IDs.
		this.readyScan(new EditText[] { vStorer, vBarCode });

		// StorerID is still empty here, so the first load returns rows for every location.
		getDetail();
	}

	EditText vStorer;
	EditText vBarCode;
	/**
	 * 订单号标题
	 */
	TextView vTitle;

	Button vCancel;
	Button vFinish;

	/**
	 * 拣货单号
	 */
	String WaveBillNo = "";
	/**
	 * StorerID
	 */
	String StorerID = "";

	/**
	 * 条码
	 */
	String BarCode = "";

	ListView vListView;

	DataTable dt;
	/**
	 * 适配器
	 */
	CommonTableAdapter adapter;

	void initMain() {
		vTitle = (TextView) findViewById(R.id.ews_billno_title);
		vStorer = (EditText) findViewById(R.id.ews_hotpick_storer);
		vBarCode = (EditText) findViewById(R.id.ews_hotpick_barcode);
		vListView = (ListView) findViewById(R.id.ews_hotpick_listview);
		vCancel = (Button) findViewById(R.id.ews_hotpick_cancel);
		vFinish = (Button) findViewById(R.id.ews_hotpick_finish);

		vCancel.setOnClickListener(this);
		vFinish.setOnClickListener(this);
		vListView.setOnItemClickListener(this);


		// Offered only when WM0033 is "0"; the dialog starts from the row's Qty, and the entered
		// number is passed to addCode as an amount added to PickQty, so addCode's range checks
		// apply to it.
		vListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(Comm.getERPSysParam("WM0033").equals("0")) {//关闭了此开关才可以进行此操作
					DataRow row = dt.rows.get(position);
					final String BarCode = row.get("BarCode");// 获取条码
					HKDialogInputNumDiff dig = new HKDialogInputNumDiff(EwsHotPick2Activity.this, Util.toInt(row.get("Qty"))) {
						@Override
						protected void onBtnOKClick(int newQty) {
							// A location is required because addCode matches rows on barcode and
							// StorerID together.
							if (StorerID == null || StorerID.equalsIgnoreCase("")) {
								toast(getString(R.string.m6_ehp_storerIsNull));
							} else {
								addCode(BarCode, newQty);
							}
						}
					};
					dig.show();
				}
				return false;
			}
		});

	}

	/**
	 * 获取订单详情
	 */
	void getDetail() {
		String storerStr = "";

		// 已选货位时只查询该货位的明细
		if (!StorerID.equalsIgnoreCase("")) {
			// The fourth query parameter is a condition fragment; an empty string means no
			// location filter.
			storerStr = "AND a.PickStorerID ='" + StorerID + "'";
		}
		TaskGetTableByLabel task = new TaskGetTableByLabel(this,
				"EWMS_GetHotBillDetailList", new String[] { Comm.CompanyID,
					Comm.StockID, WaveBillNo , storerStr}, false) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable dt) {
				EwsHotPick2Activity.this.dt = dt;
				// dt and scanList are replaced together so both describe the same loaded rows.
				scanList = M3MatSize.createList(dt);

				vTitle.setText(getString(R.string.m6_ehp_billNo)
						+ WaveBillNo
						+ "\r\n"
						+ getString(R.string.m6_ehp_barcode)
						+ EwsHotPick2Activity.this.dt.getRows().get(0).get("BarCode"));
				adapter = new CommonTableAdapter(EwsHotPick2Activity.this,
						dt , R.layout.m3_i_storer4check) {

					@Override
					public void convert(ViewHolder holder, DataRow row) {

						holder.setText(R.id.item_column1, row.get("StorerCode") + "\r\n"
								+ row.get("BarCode"));

						holder.setText(R.id.item_column2, row.get("PickQty")
								+ "/" + row.get("Qty"));

						// A fully picked row is shown red; the colour is set in both branches
						// because list item views are reused and would otherwise keep an old
						// colour.
						if (Util.toInt(row.get("PickQty")) == Util.toInt(row
								.get("Qty"))) {
							holder.getConvertView().setBackgroundColor(
									getResources().getColor(R.color.red));
						} else {
							holder.getConvertView().setBackgroundColor(
									getResources().getColor(R.color.white));
						}

					}
				};
				vListView.setAdapter(adapter);

			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg) {
				// With no detail rows there is nothing to pick, so confirming the message closes
				// the screen.
				HKDialog1 dig = new HKDialog1(EwsHotPick2Activity.this, msg) {
					@Override
					protected void btnOKClick() {
						finish();
					}
				};
				dig.show();
			}
		};
		task.execute();

	}

	/**
	 * 添加到扫描明细
	 */
	void addCode(String BarCode, int num) {

		String tagStr="";
		if (dt == null) {
			toast(getString(R.string.m6_ehp_pickDetailIsNull));
			return;
		}

		if (dt.getRowsCount() == 0) {
			toast(getString(R.string.m6_ehp_pickDetailIsNull));
			return;
		}

		if(Comm.getERPSysParam("WM0033").equals("1")){//开启了此开关才允许进行此操作
			String collectNum = BarCode;
			// In tag mode a code shorter than 12 characters is rejected; tagStr keeps the raw code
			// while collectNum becomes the barcode used to find the row.
			if(collectNum.length()<12){
				toast(getStr(R.string.m1_rece_hasRFIDCode_Error));
				playError();
				return;
			}else{
				tagStr = collectNum;
				collectNum = Comm.formatBarCode(collectNum);

				// A tag already stored under any barcode is refused, so the same tag is never
				// counted twice.
				for (com.hk.alsalia.pojo.M3MatSize msz : scanList) {//遍历已经扫描过的数据列表
					for (RFIDCode tag : msz.tagList) {
						if (tagStr.equals(tag.getTagID())) {//存在已录入
							toastLong(getStr(R.string.m1_rece_hasRFIDCode));
							playError();
							return;
						}
					}
				}
				BarCode = collectNum;
			}

		}

		// The first row matching barcode and current location, both case-insensitive, takes the
		// amount. Example: PickQty 3, Qty 5; num 1 gives 4 and is accepted, num 3 gives 6 and is
		// refused as over, and num -4 gives -1 and is refused.
		for (int i = 0; i < dt.getRowsCount(); i++) {
			DataRow dr = dt.getRows().get(i);
			if (dr.get("BarCode").equalsIgnoreCase(BarCode)
					&& dr.get("PickStorerID").equalsIgnoreCase(StorerID)) {
				System.out.println(getString(R.string.m6_ehp_scanLoc) + i);
				int scanNum = Util.toInt(dr.get("PickQty"));
				int requireNum = Util.toInt(dr.get("Qty"));
				scanNum += num;
				if (scanNum > requireNum) {
					toast(getString(R.string.base_outOfScanQty));
					return;
				} else if (scanNum < 0) {
					toast(getString(R.string.base_QtyIsZero));
					return;
				}

				playBeep();

				com.hk.alsalia.pojo.M3MatSize msz=new com.hk.alsalia.pojo.M3MatSize();
				if(!tagStr.equals("")){
					// The tag goes onto the scanList entry with the same barcode; if several
					// match, the last one wins.
					for(com.hk.alsalia.pojo.M3MatSize mss:scanList){
						if(mss.Barcode.equals(BarCode)){
							msz=mss;
						}
					}
					msz.tagList.add(new RFIDCode(tagStr));
				}
				// The field is set from the row (the parameter shadows it) because doSubmit sends
				// this field as the barcode.
				this.BarCode = dr.get("BarCode");
				System.out.println(getString(R.string.m6_ehp_scanQty)
						+ scanNum);
				dr.set("PickQty", scanNum + "");

				dt.rows.remove(dr);
				// Moving the row to position 0 keeps the last scanned row at the top of the list.
				dt.rows.add(0, dr);

				adapter.notifyDataSetInvalidated();

				if (scanNum == requireNum) {
					// 如果当行扫完,则提交到数据库,并更新UI
					doSubmit(dr);
				}
				return;
			}
		}

		// Reached only when no row matches both the barcode and the current location.
		playError();
		toast(getString(R.string.base_barcodeNotExiest));
	}

	/**
	 * 点击完成，确认完全扫描完毕
	 */
	void SubmitFinish() {
		// Each entry becomes [Barcode, StorerID, SizeID, MaterialID, CardID, YearNo]; the tag
		// lists are not included, and a null scanList sends an empty array.
		JSONArray rfids=new JSONArray();
		if(scanList!=null){
			for (com.hk.alsalia.pojo.M3MatSize m:scanList){
				JSONArray mc=new JSONArray();

				mc.put(m.Barcode);
				mc.put(m.StorerID);
				mc.put(m.SizeID);
				mc.put(m.MaterialID);
				mc.put(m.CardID);
				mc.put(m.YearNo);


				rfids.put(mc);
			}
		}
		TaskExcuteByLabel2 task = new TaskExcuteByLabel2(this,
				"EWS_FinishBillNo", new String[] { Comm.CompanyID,
					getStockID(), WaveBillNo, Comm.UserID,
				getPersonnelID(), rfids.toString()}) {

			@Override
			public void onTaskSuccess(boolean isAsk, String msg,
									  ArrayList<String> list) {
				// Success only shows a message; the screen stays open.
				toast(getString(R.string.m6_ehp_pickFinish));
			}

			@Override
			public void onTaskFailed(String msg) {
				HKDialog1 dig = new HKDialog1(EwsHotPick2Activity.this, msg) {
					@Override
					protected void btnOKClick() {
						dismiss();
					}
				};
				dig.show();
			}
		};
		task.execute();
	}

	/**
	 * 获取货位ID
	 */
	void getStorerID(String storeCode) {
		if (isNull(storeCode)) {
			toast(getString(R.string.m6_ehp_storerIsNull));
			return;
		}

		if (isNull(WaveBillNo)) {
			toast(getString(R.string.m6_ehp_pickBillNoIsNull));
			return;
		}

		TaskExcuteByLabel task = new TaskExcuteByLabel(this,
				"WMS_StoreDown_CheckStoreCodeGetStoreID", new String[] {
					getCompanyID(), getPersonnelID(), getStockID(), storeCode }) {

			@Override
			public void onTaskOver(boolean success, boolean isError, String msg) {
				if (success) {
					playBeep();
					// Disabling the location field sends later scans to the barcode field;
					// doSubmit re-enables it after a row is completed.
					vStorer.setEnabled(false);
					vBarCode.requestFocus();

					// On success the server's message text is the location ID used for row
					// matching and submission.
					StorerID = msg;
				} else {
					vStorer.requestFocus();
					toastLong(msg);
					playError();
				}
			}
		};
		task.execute();
	}

	/**
	 * 提交到数据库
	 */
	void doSubmit(final DataRow dr) {
		// BarCode here is the field set by the last addCode, not a value taken from dr.
		TaskExcuteByLabel2 task = new TaskExcuteByLabel2(this,
				"EWS_UpdateHotPickBillStatus", new String[] { Comm.CompanyID,
					WaveBillNo, StorerID, getStockID(), BarCode, Comm.UserID, getPersonnelID() }) {

			@Override
			public void onTaskSuccess(boolean isAsk, String msg,
									  ArrayList<String> list) {
				toast(getString(R.string.base_submitSuccess));
				playWin();
				System.out.println("*******************msg:" + msg);
				// Refocusing the location field after each completed row prompts the operator to
				// confirm the next location.
				vStorer.setEnabled(true);
				vStorer.requestFocus();
				adapter.notifyDataSetInvalidated();

				// The bill is finished automatically only when no row has PickQty below Qty.
				for (int index = 0; index < dt.getRowsCount(); index++) {
					DataRow row = dt.getRows().get(index);
					if (Util.toInt(row.get("Qty")) > Util.toInt(row
							.get("PickQty"))) {
						return;
					}
				}
				SubmitFinish();// 提交完成
			}

			@Override
			public void onTaskFailed(String msg) {
				super.onTaskFailed(msg);
				// The rollback subtracts one, the amount a single scan adds.
				dr.set("PickQty",
						(Util.toInt(dr.get("PickQty")) - 1) + "");
				adapter.notifyDataSetInvalidated();
			}
		};
		task.execute();
	}

	@Override
	protected void onScanEnter(int vid, String code, int lastActionCode) {
		switch (vid) {
			case R.id.ews_hotpick_storer:
				getStorerID(code);
				break;
			case R.id.ews_hotpick_barcode:
				if (StorerID == null || StorerID.equalsIgnoreCase("")) {
					toast(getString(R.string.m6_ehp_storerIsNull));
					return;
				}
				// Each barcode scan counts as one unit.
				addCode(code, 1);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			boolean isQtyEnough = true;
			// With dt still null the loop does not run and the screen closes without asking.
			for (int index = 0; dt != null && index < dt.rows.size(); index++) {
				DataRow row = dt.rows.get(index);
				int QtyPicked = Util.toInt(row.get("PickQty"));
				if (Util.toInt(row.get("Qty")) > QtyPicked) {
					isQtyEnough = false;
					break;
				}
			}
			if (isQtyEnough) {
				finish();
			} else {
				HKDialog2 dig2 = new HKDialog2(this,
						this.getString(R.string.m6_ehp_ensureARetire)) {
					@Override
					protected void onBtnOKClick() {
						finish();
					}
				};
				dig2.show();
			}
			// The back press is handled here and super is not called.
			return false;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ews_hotpick_cancel:
				boolean isQtyEnough = true;
				// Same completeness check as the back key: any short row leads to a confirmation
				// before closing.
				for (int index = 0; dt != null && index < dt.rows.size(); index++) {
					DataRow row = dt.rows.get(index);
					int QtyPicked = Util.toInt(row.get("PickQty"));
					if (Util.toInt(row.get("Qty")) > QtyPicked) {
						isQtyEnough = false;
						break;
					}
				}
				if (isQtyEnough) {
					finish();
				} else {
					HKDialog2 dig2 = new HKDialog2(this,
							this.getString(R.string.m6_ehp_ensureARetire)) {
						@Override
						protected void onBtnOKClick() {
							finish();
						}
					};
					dig2.show();
				}
				break;
			case R.id.ews_hotpick_finish:
				if (dt == null) {
					toast(getString(R.string.m6_ehp_pickDetailIsNull));
					return;
				}
				// Only rows of the current location must be complete here; rows of other locations
				// are not checked before the finish request.
				for (int index = 0; index < dt.rows.size(); index++) {
					DataRow row = dt.rows.get(index);
					if (row.get("PickStorerID").equalsIgnoreCase(StorerID)) {
						if (Util.toInt(row.get("Qty")) > Util.toInt(row
								.get("PickQty"))) {
							toast(this.getString(R.string.m6_ehp_noFinishing));
							return;
						}
					}
				}
				HKDialog2 dig3 = new HKDialog2(this,
						this.getString(R.string.m6_ehp_Finishing)) {
					@Override
					protected void onBtnOKClick() {
						SubmitFinish();
					}
				};
				dig3.show();
				break;
			default:
				break;
		}
	}
}
