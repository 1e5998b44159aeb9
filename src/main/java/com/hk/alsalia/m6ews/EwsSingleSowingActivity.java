/*
 * Drives a sowing screen where picked goods for one pick bill are scanned and counted against each
 * detail row's required quantity. On start it loads the bill's rows from the server, sets every
 * PickQty to 0 and then copies in the quantities and RFID tags already saved on the device. Each
 * barcode or tag scan calls addCode, which adds to the first matching row that still needs items,
 * moves that row to the top and writes it through SaveData. When system parameter WM0033 is "1",
 * codes are RFID tags, and the tags recorded per row are kept in scanList. A tag detail screen or
 * a bulk reader screen can then change these counts.
 */
package com.hk.alsalia.m6ews;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.RFIDActivity.RFIDCodeDetailActivity;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.EwsSingleSowingDao;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.RFIDCode;
import com.quaneFen.rfid.activity.InventoryListItem;
import com.quaneFen.rfid.activity.rruMainActivity;

import java.util.ArrayList;

public class EwsSingleSowingActivity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Time in milliseconds of the last handled scan; 0 until the first scan. onScanEnter reads it
	 * to enforce the one-second gap.
	 */
	long time = 0;
	Button vClear, vFinish, BtnRfid;
	EditText vBarCode;
	TextView vTitle, vStorerCode, vSize, vMatName, vSowingNo;
	ListView vListView;
	/**
	 * Bill detail rows. The list adapter shows this same table, so reordering its rows reorders
	 * the list.
	 */
	DataTable dt;
	/**
	 * Index that iniDetail last showed in the header; it is reset to 0 when the index is out of
	 * range.
	 */
	int pos = 0;
	String SowingNo;
	String BarCode;
	CommonTableAdapter adapter;
	EwsSingleSowingDao ess;
	String BillNo;
	String PickBillType;
	String StorerID;
	/**
	 * One entry per detail row, built in server order, holding that row's barcode and its recorded
	 * RFID tags. Later reordering of dt does not change this order.
	 */
	ArrayList<M3MatSize> scanList;
	/**
	 * dt row index tapped in onItemClick; onActivityResult reads it when the tag detail screen
	 * returns.
	 */
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ews_single_sowing);
		// param0 is the pick bill number and param1 the pick bill type; both are sent to the
		// server query.
		Bundle b = getIntent().getExtras();
		BillNo = b.getString("param0");
		PickBillType = b.getString("param1");
		ini();
		vTitle.setText(getString(R.string.m6_ess_pickBillNo) + BillNo);
		getBillDetailList();
		readyScan(vBarCode);
	}

	private void ini() {
		vTitle = (TextView) findViewById(R.id.ews_billno_title);
		vListView = (ListView) findViewById(R.id.ews_singlepick_listview);
		vStorerCode = (TextView) findViewById(R.id.ews_singlepick_storercode);
		vSize = (TextView) findViewById(R.id.ews_singlepick_size);
		vMatName = (TextView) findViewById(R.id.ews_singlepick_mat);
		vSowingNo = (TextView) findViewById(R.id.ews_singlepick_sowingno);
		vBarCode = (EditText) findViewById(R.id.ews_singlepick_barcode);
		vFinish = (Button) findViewById(R.id.ews_singlepick_finish);
		BtnRfid = (Button) findViewById(R.id.m3_boxup_rfid);
		// WM0033 = "1" switches the screen to RFID tag scanning
		if (Comm.getERPSysParam("WM0033").equals("1")) {
			vBarCode.setHint(getResources().getString(R.string.m1_rece_RFID));
		}
		ess = new EwsSingleSowingDao(this);
		vClear = (Button) findViewById(R.id.ews_singlepick_clear);
		scanList = new ArrayList<>();
		vFinish.setOnClickListener(this);
		playVoice("", this);
		vListView.setOnItemClickListener(this);
		// A long press works only in barcode mode (WM0033 "0"). It opens a dialog seeded with the
		// row's Qty and passes the entered quantity change to longClick. It passes the row's
		// barcode as well, so longClick can check that the row has not moved.
		vListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				if (Comm.getERPSysParam("WM0033").equals("0")) {
					final DataRow dr = dt.getRows().get(position);
					HKDialogInputNumDiff hd = new HKDialogInputNumDiff(EwsSingleSowingActivity.this, Util.toInt(dr.get("Qty"))) {

						@Override
						protected void onBtnOKClick(int newQty) {
							longClick(dr.get("BarCode"), newQty, position);
						}
					};
					hd.show();
				}
				return false;
			}
		});
		// In RFID mode a button opens the reader screen. The dialog asks whether to clear first:
		// OK uses request 2, which rebuilds all counts from the read tags. Cancel uses request 3,
		// which only adds tags not yet recorded.
		if (Comm.getERPSysParam("WM0033").equals("1")) {
			BtnRfid.setVisibility(View.VISIBLE);
			BtnRfid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new HKDialog1(EwsSingleSowingActivity.this, "是否清空？") {
						@Override
						protected void btnOKClick() {
							super.btnOKClick();
							gotoActivityForResult(rruMainActivity.class, 2);
						}

						@Override
						public void onBtnCancelClick() {
							super.onBtnCancelClick();
							gotoActivityForResult(rruMainActivity.class, 3);
						}
					}.show();
				}
			});

		}

	}

	private void getBillDetailList() {
		if (isNull(BillNo)) {
			toast(getString(R.string.m6_epa_pickBillNoIsNull));
			return;
		}
		// Queries the bill detail rows using company, stock, bill number and bill type; the final
		// false is passed through to the task unchanged.
		new TaskGetTableByLabel(EwsSingleSowingActivity.this, "EWMS_GetSowBillDetailList", new String[] { Comm.CompanyID, Comm.StockID, BillNo, PickBillType }, false) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable dt) {
				EwsSingleSowingActivity.this.dt = dt;
				// initDataTable and getDataTable both change the table in place and return it.
				// Server PickQty is therefore replaced by 0 and then by any locally saved PickQty
				// and tagList.
				EwsSingleSowingActivity.this.dt = getDataTable(initDataTable(EwsSingleSowingActivity.this.dt));
				if (EwsSingleSowingActivity.this.dt != null && EwsSingleSowingActivity.this.dt.getRowsCount() > 0) {
					for (int i = 0; i < EwsSingleSowingActivity.this.dt.getRows().size(); i++) {
						M3MatSize item = new M3MatSize();
						item.BillNo = EwsSingleSowingActivity.this.dt.getRows().get(i).get("WaveBillNo");
						item.Barcode = EwsSingleSowingActivity.this.dt.getRows().get(i).get("BarCode");
						item.SourceBillNo = EwsSingleSowingActivity.this.dt.getRows().get(i).get("OrderBillNo");
						item.SourceBillTypeID = EwsSingleSowingActivity.this.dt.getRows().get(i).get("OrderType");
						item.StorerID = EwsSingleSowingActivity.this.dt.getRows().get(i).get("PickStorerID");
						item.SizeID = EwsSingleSowingActivity.this.dt.getRows().get(i).get("SizeID");
						item.MaterialID = EwsSingleSowingActivity.this.dt.getRows().get(i).get("MaterialID");
						item.CardID = EwsSingleSowingActivity.this.dt.getRows().get(i).get("CardID");
						item.YearNo = EwsSingleSowingActivity.this.dt.getRows().get(i).get("YearNo");
						if (Comm.getERPSysParam("WM0033").equals("1")) {
							// The tagList column holds a JSON array of RFIDCode. A missing or
							// empty value becomes an empty list, so addCode and onItemClick can
							// iterate it.
							item.tagList = new Gson().fromJson(EwsSingleSowingActivity.this.dt.getRows().get(i).get("tagList"), new TypeToken<ArrayList<RFIDCode>>() {}.getType());
							if (item.tagList == null) {
								item.tagList = new ArrayList<>();
							}
						}
						scanList.add(item);
					}
				}
				// Column 1 shows barcode, storer code and sowing number on separate lines; column
				// 2 shows picked/required, for example "2/5".
				adapter = new CommonTableAdapter(EwsSingleSowingActivity.this, dt, R.layout.m3_i_storer4check) {

					@Override
					public void convert(ViewHolder holder, DataRow row) {
						holder.setText(R.id.item_column1, row.get("BarCode") + "\r\n" + row.get("StorerCode") + "\r\n" + row.get("SowingNo"));
						holder.setText(R.id.item_column2, row.get("PickQty") + "/" + row.get("Qty"));
					}

				};
				vListView.setAdapter(adapter);
			};

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String errorMsg) {
				// On failure or an empty result, the error is shown and the screen closes when the
				// user confirms.
				new HKDialog1(EwsSingleSowingActivity.this, errorMsg) {
					@Override
					protected void btnOKClick() {
						finish();
					};
				}.show();
			};
		}.execute();

	}

	/**
	 * The row is read from the field dt, so callers pass dt itself. Example: index 3 becomes row
	 * 0, and the old rows 0 to 2 move down to 1 to 3.
	 */
	DataTable moveToFirst(DataTable table, int index) {
		DataRow r = dt.getRows().get(index);
		table.getRows().remove(index);
		table.getRows().add(0, r);
		return table;
	}

	// true on the first scan or when the last scan was more than a second ago
	boolean checkError(long l) {
		long l1 = System.currentTimeMillis();
		if (time == 0) {
			return true;
		}
		if (l1 - l > 1000)
			return true;
		else
			return false;
	}

	/**
	 * Shows row p's storer, size, material and sowing number in the header and remembers its keys.
	 * Any index past the end clears the header and the title.
	 */
	void iniDetail(int p) {
		if (p < dt.getRowsCount()) {
			DataRow row = dt.getRows().get(p);
			vStorerCode.setText(getString(R.string.m6_epa_pickStorer) + row.get("StorerCode"));
			vSize.setText(getString(R.string.m6_epa_size) + row.get("SizeName"));
			vMatName.setText(getString(R.string.m6_epa_name) + row.get("MaterialCode") + "  " + row.get("BarCode"));
			vSowingNo.setText(row.get("SowingNo"));
			StorerID = row.get("StorerID");
			SowingNo = row.get("SowingNo");
			BarCode = row.get("BarCode");
			pos = p;
		} else {
			vStorerCode.setText(getString(R.string.m6_epa_pickStorer));
			vSize.setText(getString(R.string.m6_epa_size));
			vMatName.setText(getString(R.string.m6_epa_name));
			vSowingNo.setText("0");
			StorerID = "";
			SowingNo = "";
			BarCode = "";
			pos = 0;
			vTitle.setText("");
		}

	}

	/**
	 * Applies a manual quantity change to row p. It only proceeds if the row at p still has the
	 * same barcode, because scans move rows to the top.
	 */
	void longClick(String code, int newQty, int p) {
		if (dt == null) {
			toast(getString(R.string.m6_epa_pickDetailIsNull));
			return;
		}
		if (dt.getRowsCount() == 0) {
			toast(getString(R.string.m6_epa_pickDetailIsNull));
			return;
		}
		DataRow r = dt.getRows().get(p);
		if (r.get("BarCode").equalsIgnoreCase(code)) {
			if (Util.toInt(r.get("Qty")) - Util.toInt(r.get("PickQty")) < 0) {
				toast(getString(R.string.base_barcodeNotExiest));
			} else {
				iniDetail(p);
				playVoice(r.get("SowingNo"), this);
				int pickQty = Util.toInt(r.get("PickQty"));
				int totalQty = Util.toInt(r.get("Qty"));
				// Example with Qty 5 and PickQty 3: a change of +3 gives 6 and is refused; -4
				// gives -1 and is refused; +2 gives 5, which is stored and saved. In every case
				// the row moves to the top.
				if (pickQty + newQty > totalQty) {
					toast(getString(R.string.base_outOfScanQty));
					dt = moveToFirst(dt, p);
					adapter.notifyDataSetInvalidated();
				} else if (pickQty + newQty < 0) {
					toast(getString(R.string.base_QtyIsZero));
					adapter.notifyDataSetInvalidated();
					dt = moveToFirst(dt, p);
				} else {
					pickQty += newQty;
					r.set("PickQty", pickQty + "");
					dt = moveToFirst(dt, p);
					SaveData(pickQty + "", r.get("CompanyID"), r.get("PickBillNo"), r.get("PickStorerID"), r.get("WaveBillNo"), r.get("OrderOutNo"), r.get("StockID"), r.get("SowingNo"), r.get("BarCode"), "");//保存拣货数据
					adapter.notifyDataSetInvalidated();
				}
			}
		} else {
			toast(getString(R.string.base_barcodeNotExiest));
		}
	}

	/**
	 * Adds newQty to the first row whose barcode matches code, ignoring case, and that still has
	 * Qty above PickQty. Fully picked rows are skipped, so a barcode listed on several rows fills
	 * them one after another.
	 */
	void addCode(String code, int newQty) {
		if (dt == null) {
			toast(getString(R.string.m6_epa_pickDetailIsNull));
			return;
		}
		if (dt.getRowsCount() == 0) {
			toast(getString(R.string.m6_epa_pickDetailIsNull));
			return;
		}
		String category = "";
		if (Comm.getERPSysParam("WM0033").equals("1")) {
			// RFID tags shorter than 12 characters are rejected before any lookup.
			if (code.length() < 12) {
				toast(getStr(R.string.m1_rece_hasRFIDCode_Error));
				playError();
				return;
			}
			// A tag already recorded on any row is refused, so the same tag cannot be counted
			// twice.
			for (M3MatSize m : scanList) {
				for (RFIDCode i : m.tagList) {
					if (code.equals(i.getTagID())) {
						toastLong(getStr(R.string.m1_rece_hasRFIDCode));
						playError();
						return;
					}
				}
			}
			// category keeps the raw tag; code becomes the barcode derived from it and is used to
			// match rows.
			category = code;
			code = Comm.formatBarCode(code);
		}
		for (int i = 0; i < dt.getRowsCount(); i++) {
			DataRow r = dt.getRows().get(i);
			if (r.get("BarCode").equalsIgnoreCase(code)) {
				if (Util.toInt(r.get("Qty")) - Util.toInt(r.get("PickQty")) > 0) {
					int p = i;
					iniDetail(p);
					playVoice(r.get("SowingNo"), this);
					int pickQty = Util.toInt(r.get("PickQty"));
					int totalQty = Util.toInt(r.get("Qty"));
					if (pickQty + newQty > totalQty) {
						toast(getString(R.string.base_outOfScanQty));
						dt = moveToFirst(dt, p);
						adapter.notifyDataSetInvalidated();
					} else if (pickQty + newQty < 0) {
						toast(getString(R.string.base_QtyIsZero));
						dt = moveToFirst(dt, p);
						adapter.notifyDataSetInvalidated();
					} else {
						pickQty += newQty;
						M3MatSize item = new M3MatSize();
						// In RFID mode the tag is appended to the first scanList entry whose
						// Barcode equals the derived code. That list is what gets saved as JSON
						// with the row.
						if (!category.equals("")) {
							for (M3MatSize m : scanList) {
								if (m.Barcode.equals(code)) {
									item = m;
									break;
								}
							}
							item.tagList.add(new RFIDCode(category));
						}
						playBeep();
						r.set("PickQty", pickQty + "");
						dt = moveToFirst(dt, p);
						SaveData(pickQty + "", r.get("CompanyID"), r.get("PickBillNo"), r.get("PickStorerID"), r.get("WaveBillNo"), r.get("OrderOutNo"), r.get("StockID"), r.get("SowingNo"), r.get("BarCode"), new Gson().toJson(item.tagList));//保存拣货数据
						adapter.notifyDataSetInvalidated();
					}
					return;
				}
			}
		}
		// Reached only when no row matched with remaining quantity, including barcodes whose rows
		// are all complete.
		playError();
		toast(getString(R.string.base_barcodeNotExiest));
	}

	/**
	 * Upserts one row's progress in the local store: it looks the row up by its eight key fields,
	 * then updates it if found and inserts it otherwise. PickQty is the new total, not a delta.
	 */
	public void SaveData(String PickQty, String CompanyID, String PickBillNo, String StorerID, String WaveBillNo, String OrderOutNo, String StockID, String SowingNo, String BarCode, String tagList) {
		DataTable dt4 = new DataTable();
		dt4 = ess.getData(CompanyID, PickBillNo, StorerID, WaveBillNo, OrderOutNo, StockID, SowingNo, BarCode);
		Log.e("dt4==null?:", dt4 != null && dt.getRowsCount() > 0 ? "" + true : "" + false);
		Log.e("myDataTable", "**" + coutDataTable(dt4));
		if (dt4 != null && dt4.getRowsCount() > 0) {
			Log.e("begin", "begin!!");
			ess.doUpdate(PickQty, StorerID, SowingNo, BarCode, CompanyID, PickBillNo, WaveBillNo, OrderOutNo, StockID, tagList);
		} else {
			ess.doInsert(PickQty, StorerID, SowingNo, BarCode, CompanyID, PickBillNo, WaveBillNo, OrderOutNo, StockID, tagList);
		}

	}

	/**
	 * Overlays saved progress onto server rows. A server row's PickStorerID is compared with the
	 * stored StorerID; the other seven keys are compared by the same name. Rows with no stored
	 * match keep the PickQty set earlier, and if several stored rows match, the last one wins.
	 */
	public DataTable getDataTable(DataTable dt4) {
		DataTable myDataTable = new DataTable();
		myDataTable = ess.getAll();
		int i = 0, k = 0;
		for (i = 0; i < dt4.getRows().getSize(); i++) {
			for (k = 0; k < myDataTable.getRows().getSize(); k++) {
				if (myDataTable.getRows().get(k).get("CompanyID").equals(dt4.getRows().get(i).get("CompanyID")) && myDataTable.getRows().get(k).get("PickBillNo").equals(dt4.getRows().get(i).get("PickBillNo")) && myDataTable.getRows().get(k).get("StorerID").equals(dt4.getRows().get(i).get("PickStorerID")) && myDataTable.getRows().get(k).get("WaveBillNo").equals(dt4.getRows().get(i).get("WaveBillNo")) && myDataTable.getRows().get(k).get("SowingNo").equals(dt4.getRows().get(i).get("SowingNo")) && myDataTable.getRows().get(k).get("OrderOutNo").equals(dt4.getRows().get(i).get("OrderOutNo")) && myDataTable.getRows().get(k).get("StockID").equals(dt4.getRows().get(i).get("StockID")) && myDataTable.getRows().get(k).get("BarCode").equals(dt4.getRows().get(i).get("BarCode"))) {
					dt4.getRows().get(i).set("PickQty", myDataTable.getRows().get(k).get("PickQty"));
					dt4.getRows().get(i).set("tagList", myDataTable.getRows().get(k).get("tagList"));
				}
			}

		}

		return dt4;

	}

	/**
	 * Joins every row's toString into one string for logging.
	 */
	public String coutDataTable(DataTable dt) {
		String str = "";
		for (int i = 0; i < dt.getRows().getSize(); i++) {
			str += dt.getRows().get(i).toString();
		}
		return str;
	}

	@Override
	protected void onScanEnter(int requestCode, String barCode, final int callType) {
		// Only scans from the barcode field are counted, each as one item. Example: a scan at 5000
		// ms after one at 4600 ms is within 1000 ms, so it is rejected and the timer restarts.
		if (checkError(time)) {
			if (requestCode == R.id.ews_singlepick_barcode) {
				addCode(barCode, 1);
				time = System.currentTimeMillis();
			}
		} else {
			toast(getString(R.string.m6_epa_intvelTime));
			time = System.currentTimeMillis();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the back key is pressed with any row still short of its Qty, the screen asks for
		// confirmation before closing; otherwise it closes at once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (dt == null) {
				finish();
				return false;
			}
			for (int i = 0; i < dt.getRows().getSize(); i++) {
				DataRow r = dt.getRows().get(i);
				if (Util.toInt(r.get("Qty")) - Util.toInt(r.get("PickQty")) > 0) {
					new HKDialog2(this, getString(R.string.m6_ehp_ensureARetire)) {
						@Override
						protected void onBtnOKClick() {
							finish();
						}

					}.show();
					return false;
				}
			}
			finish();
		}
		return false;
	}

	/**
	 * Sets every row's PickQty to "0" so that only locally saved progress counts.
	 */
	DataTable initDataTable(DataTable dt) {
		for (int i = 0; i < dt.getRows().getSize(); i++) {
			dt.getRows().get(i).set("PickQty", "0");
		}
		return dt;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.ews_singlepick_clear:
				new HKDialog2(this, getString(R.string.m6_ess_clearData)) {

					@Override
					protected void onBtnOKClick() {
						if (dt != null && !dt.getValue(0, 0).equals("")) {
							ess.doDelete("" + dt.getRows().get(0).get("CompanyID"), "" + dt.getRows().get(0).get("StockID"), "" + dt.getRows().get(0).get("WaveBillNo"));
							getBillDetailList();
						}

					}
				}.show();
				break;
			// Finishing is allowed only when every row has PickQty at least Qty; otherwise a toast
			// is shown and the screen stays open.
			case R.id.ews_singlepick_finish:
				if (dt == null) {
					toast(getString(R.string.m6_epa_pickDetailIsNull));
					return;
				}
				for (int i = 0; i < dt.getRowsCount(); i++) {
					DataRow r = dt.getRows().get(i);
					if (Util.toInt(r.get("Qty")) - Util.toInt(r.get("PickQty")) > 0) {
						toast(getString(R.string.m6_ess_sowNofinish));
						return;
					}
				}
				toast(getString(R.string.m6_ess_sowfinish));
				finish();
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				// The tag detail screen returns the tags that remain for scanList entry index.
				// PickQty drops by the number removed: with 5 tags before and 3 returned, PickQty
				// falls by 2.
				if (resultCode == 1) {
					ArrayList<RFIDCode> lst = (ArrayList<RFIDCode>) data.getSerializableExtra("tagList");
					int index = Integer.parseInt(data.getStringExtra("index"));
					int qty = Integer.valueOf(dt.getRows().get(position).get("PickQty"));
					qty -= (scanList.get(index).tagList.size() - lst.size());
					scanList.get(index).tagList = lst;
					dt.getRows().get(position).set("PickQty", "" + qty);
					DataRow row = dt.getRows().get(position);
					SaveData(qty + "", row.get("CompanyID"), row.get("PickBillNo"), row.get("PickStorerID"), row.get("WaveBillNo"), row.get("OrderOutNo"), row.get("StockID"), row.get("SowingNo"), row.get("BarCode"), new Gson().toJson(lst));//保存拣货数据
					adapter.notifyDataSetInvalidated();
				}
				break;
			case 2:
				// Request 2: every row is reset to 0 and saved, all recorded tags are cleared, and
				// then each tag from the reader's data_read JSON is scanned again through addCode.
				if (resultCode == RESULT_OK) {
					for (DataRow r : dt.getRows()) {
						r.set("PickQty", "0");
						SaveData("0", r.get("CompanyID"), r.get("PickBillNo"), r.get("PickStorerID"), r.get("WaveBillNo"), r.get("OrderOutNo"), r.get("StockID"), r.get("SowingNo"), r.get("BarCode"), "");//保存拣货数据
					}
					for (M3MatSize m : scanList) {
						m.tagList.clear();
					}
					ArrayList<InventoryListItem> list = new Gson().fromJson(data.getStringExtra("data_read"), new TypeToken<ArrayList<InventoryListItem>>() {}.getType());
					for (InventoryListItem i : list) {
						addCode(i.getTagID(), 1);
					}
				}
				break;
			case 3:
				if (resultCode == RESULT_OK) {
					// Request 3 first collects every recorded tag, then passes only the reader
					// tags not in that set to addCode.
					ArrayList<String> lst = new ArrayList<>();
					for (M3MatSize m : scanList) {
						if(m.tagList.size()>0){
							for (RFIDCode r : m.tagList) {
								lst.add(r.getTagID());
							}
						}
					}
					ArrayList<InventoryListItem> list = new Gson().fromJson(data.getStringExtra("data_read"), new TypeToken<ArrayList<InventoryListItem>>() {}.getType());
					for (InventoryListItem i : list) {
						if (!lst.contains(i.getTagID())) {
							addCode(i.getTagID(), 1);
						}
					}
				}
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In RFID mode only, finds the scanList entry with the tapped row's barcode (falling back
		// to the same index) and opens its tag list for editing with request 1.
		if (Comm.getERPSysParam("WM0033").equals("1")) {
			this.position = position;
			int index = position;
			for (M3MatSize m : scanList) {
				if (m.Barcode.equals(dt.getRows().get(position).get("BarCode"))) {
					index = scanList.indexOf(m);
					break;
				}
			}
			Intent intent = new Intent(this, RFIDCodeDetailActivity.class);
			intent.putExtra("index", String.valueOf(index));
			intent.putExtra("tagList", scanList.get(index).tagList);
			startActivityForResult(intent, 1);
		}
	}

}
