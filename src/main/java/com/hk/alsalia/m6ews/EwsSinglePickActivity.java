/*
 * Drives a single-bill pick screen. It loads the bill's pick rows from the server into dt, shows
 * one row at a time as the current target, and counts scanned barcodes, or RFID tags when system
 * parameter WM0033 is "1", against each row's Qty. When WM0038 is "1", the operator must confirm
 * the storer code before barcode scans are accepted, and navigation prefers rows at the same
 * storer. A row that reaches its Qty through a scan is reported to the server at once, and the
 * cursor moves to the next unfinished row; when none remains, or on the Finish button, the bill is
 * closed on the server with a list built from scanList. dt and scanList share row indexes, and pos
 * holds the displayed row.
 */
package com.hk.alsalia.m6ews;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.RFIDCode;

import java.util.ArrayList;

import org.json.JSONArray;

public class EwsSinglePickActivity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView vTitle, vStorerCode, vSize, vMatName, vSowingNo;
	EditText vBarCode, vStror;
	Button vFinish, vNext;
	ListView vListView;
	DataTable dt;
	CommonTableAdapter adapter;
	/**
	 * StorerCode and BarCode start as empty strings because they are compared with
	 * equalsIgnoreCase before any row is shown; StorerCode, StorerID, SowingNo and BarCode mirror
	 * the row that iniDetail currently displays.
	 */
	String BillNo, StorerCode = "", StorerID, SowingNo, BarCode = "";// PickBillNo单号
	String PickBillType;
	/**
	 * Index in dt of the displayed row, and the start index for next and nextStorer; it drops to 0
	 * when no row is displayed or a search finds nothing, so the next search starts from the top.
	 */
	int pos = 0;
	/**
	 * First unfinished row at another storer, found by nextStorer and read later by its dialog's
	 * OK handler.
	 */
	int NumberOfLines = 0;
	/**
	 * One entry per dt row, added in dt order, so an index into dt is also an index here; in RFID
	 * mode each entry carries the tags already counted for that row.
	 */
	ArrayList<M3MatSize> scanList;
	/**
	 * Row last clicked in RFID mode, read back in onActivityResult.
	 */
	int position;

	/**
	 * Storer-confirm mode flag, replaced in onCreate by the ERP parameter; "1" turns the mode on.
	 */
	String WM0038 = "0";
	LinearLayout lay_storer;

	/**
	 * Reads the bill number and pick type from extras param0 and param1, loads the rows
	 * asynchronously, and registers both input fields with readyScan so scans arrive in
	 * onScanEnter; in storer mode the storer field is shown and focused first, otherwise it is
	 * hidden and the barcode field takes focus.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ews_pick2);
		Intent in = getIntent();
		Bundle extra = in.getExtras();
		BillNo = extra.getString("param0");
		PickBillType = extra.getString("param1");

		WM0038 = Comm.getERPSysParam("WM0038");

		ini();

		if (!isNull(BillNo)) {
			vTitle.setText(getString(R.string.m6_epa_pickBillNo) + BillNo);
		}
		getBillDetailList();

		readyScan(new EditText[] { vBarCode, vStror });

		if (WM0038.equalsIgnoreCase("1")) {
			lay_storer.setVisibility(View.VISIBLE);
			vStror.requestFocus();
			vNext.setText("下一个储位");
		} else {
			lay_storer.setVisibility(View.GONE);
			vBarCode.requestFocus();
		}

	}

	/**
	 * Binds views and listeners and creates the empty scanList; in RFID mode the barcode field
	 * hint changes to the RFID prompt.
	 */
	private void ini() {
		vTitle = (TextView) findViewById(R.id.ews_billno_title);
		vListView = (ListView) findViewById(R.id.ews_singlepick_listview);
		vStorerCode = (TextView) findViewById(R.id.ews_singlepick_storercode);
		vSize = (TextView) findViewById(R.id.ews_singlepick_size);
		vMatName = (TextView) findViewById(R.id.ews_singlepick_mat);
		vSowingNo = (TextView) findViewById(R.id.ews_singlepick_sowingno);

		vBarCode = (EditText) findViewById(R.id.ews_singlepick_barcode);
		vStror = (EditText) findViewById(R.id.ews_singlepick_storer);
		lay_storer = (LinearLayout) findViewById(R.id.lay_storer);
		vFinish = (Button) findViewById(R.id.ews_singlepick_finish);
		vNext = (Button) findViewById(R.id.ews_singlepick_next);
		String WM0033 = Comm.getERPSysParam("WM0033");
		if (WM0033.equalsIgnoreCase("1")) {
			vBarCode.setHint(getResources().getString(R.string.m1_rece_RFID));
		}
		vFinish.setOnClickListener(this);
		vNext.setOnClickListener(this);

		scanList = new ArrayList<M3MatSize>();

		vListView.setOnItemClickListener(this);

		vListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Outside RFID mode, a long press corrects a count by a signed difference: a negative
			// one goes to deleteCode for the pressed row, zero or positive to scanCode as if that
			// many units were scanned. Example: PickQty 3 and difference -2 give PickQty 1.
			// scanCode picks the first row matching barcode, displayed SowingNo and storer, which
			// need not be the pressed row.
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, final View arg1, int arg2, long arg3) {
				String WM0033 = Comm.getERPSysParam("WM0033");
				if (WM0033.equalsIgnoreCase("0")) {

					final DataRow dr = dt.getRows().get(arg2);
					final int pos = arg2;
					int QTY = Util.toInt(dr.get("Qty"));
					new HKDialogInputNumDiff(EwsSinglePickActivity.this, QTY) {
						@Override
						protected void onBtnOKClick(int diff) {
							if (diff < 0) {
								deleteCode(dr.get("BarCode"), diff, pos);
							} else {
								scanCode(dr.get("BarCode"), diff);
							}
						}
					}.show();
				}
				return false;
			}
		});

	}

	/**
	 * Fetches the bill rows with company, stock, bill number and pick type; a failure or empty
	 * result shows the message and closes the activity on OK.
	 */
	private void getBillDetailList() {
		if (isNull(BillNo)) {
			toast(getString(R.string.m6_epa_pickBillNoIsNull));
			return;
		}
		new TaskGetTableByLabel(this, "EWMS_GetBillDetailList",
				new String[] { Comm.CompanyID, Comm.StockID, BillNo, PickBillType },
				false) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable data) {
				dt = data;
				// finished stays true until the first row with PickQty below Qty is found; that
				// row becomes the displayed one and later unfinished rows do not replace it. Every
				// row, finished or not, still gets a scanList entry so indexes stay aligned with
				// dt.
				boolean finished = true;
				// 有未完成的拣货项才打开
				if (dt != null && dt.getRowsCount() > 0) {
					// 查找第一个未完成的任务项
					for (int i = 0; i < dt.getRowsCount(); i++) {
						int qtyRequired = Util.toInt(dt.getRows().get(i).get("Qty"));
						int qtyX = Util.toInt(dt.getRows().get(i).get("PickQty"));
						if (qtyRequired > qtyX && finished) {
							iniDetail(i);
							finished = false;
						}
						M3MatSize m = new M3MatSize();
						m.Barcode = dt.getRows().get(i).get("BarCode");
						m.StorerID = dt.getRows().get(i).get("StorerID");
						m.SizeID = dt.getRows().get(i).get("SizeID");
						m.MaterialID = dt.getRows().get(i).get("MaterialID");
						m.CardID = dt.getRows().get(i).get("CardID");
						m.YearNo = dt.getRows().get(i).get("YearNo");
						String WM0033 = Comm.getERPSysParam("WM0033");
						// In RFID mode the row's tagList JSON is parsed into RFIDCode objects; a
						// null result becomes an empty list so later loops over tagList and adds
						// to it work.
						if (WM0033.equalsIgnoreCase("1")) {
							Gson g = new Gson();
							m.tagList = g.fromJson(dt.getRows().get(i).get("tagList"),
									new TypeToken<ArrayList<RFIDCode>>() { }.getType());
							if (m.tagList == null) {
								m.tagList = new ArrayList<RFIDCode>();
							}
						}
						scanList.add(m);
					}
				}
				// With no unfinished row the operator is told the bill is done, and OK clears the
				// detail panel through an out-of-range index.
				if (finished) {// 都已完成
					String msg = getString(R.string.m6_epa_finished);
					new HKDialog1(EwsSinglePickActivity.this, msg) {
						@Override
						protected void btnOKClick() {
							iniDetail(dt.getRowsCount());
							dismiss();
						}
					}.show();
				}

				adapter = new CommonTableAdapter(EwsSinglePickActivity.this, dt,
						R.layout.m3_i_storer4check) {
					// Each item shows barcode, storer and sowing number on three lines plus
					// PickQty/Qty; rows with PickQty equal to Qty get the red background, others
					// white.
					@Override
					public void convert(ViewHolder helper, DataRow row) {
						helper.setText(R.id.item_column1,
								row.get("BarCode") + "\r\n" + row.get("StorerCode")
										+ "\r\n" + row.get("SowingNo"));
						helper.setText(R.id.item_column2,
								row.get("PickQty") + "/" + row.get("Qty"));
						if (Util.toInt(row.get("PickQty")) == Util
								.toInt(row.get("Qty"))) {
							helper.getConvertView().setBackgroundColor(
									getResources().getColor(R.color.red));
						} else {
							helper.getConvertView().setBackgroundColor(
									getResources().getColor(R.color.white));
						}
					}
				};

				vListView.setAdapter(adapter);

			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg) {
				new HKDialog1(EwsSinglePickActivity.this, msg) {
					@Override
					protected void btnOKClick() {
						finish();
					}
				}.show();
			}

		}.execute();
	}

	/**
	 * Shows row Pos as the current target and copies its storer, sowing number and barcode into
	 * the fields that scanCode and the navigation methods read. Any Pos past the last row clears
	 * those fields, the labels and the inputs and resets pos to 0; callers pass dt.getRowsCount()
	 * for that.
	 */
	void iniDetail(int Pos) {
		int count = dt.getRowsCount() - 1;
		if (Pos <= count) {
			DataRow dr = dt.getRows().get(Pos);

			// This comparison must run before StorerCode is overwritten below: when the new row
			// sits at a different storer in storer mode, both inputs are emptied and focus goes to
			// the storer field so the operator confirms the new storer.
			if (WM0038.equalsIgnoreCase("1")
					&& !StorerCode.equalsIgnoreCase(dr.get("StorerCode").toString())) {
				vBarCode.setText("");
				vStror.setText("");
				vStror.requestFocus();
				vStror.selectAll();
			}

			vStorerCode.setText(getString(R.string.m6_epa_pickStorer) + dr.get("StorerCode"));
			StorerCode = dr.get("StorerCode");
			vSize.setText(getString(R.string.m6_epa_size) + dr.get("SizeName"));
			vMatName.setText(getString(R.string.m6_epa_name) + dr.get("MaterialCode") + "  " + dr.get("BarCode"));
			vSowingNo.setText(dr.get("SowingNo"));
			StorerID = dr.get("StorerID");
			SowingNo = dr.get("SowingNo");
			BarCode = dr.get("BarCode");
			this.pos = Pos;
		} else {// 都已完成
			vStorerCode.setText(getString(R.string.m6_epa_pickStorer));
			StorerCode = "";
			vSize.setText(getString(R.string.m6_epa_size));
			vMatName.setText(getString(R.string.m6_epa_name));
			vSowingNo.setText("0");
			StorerID = "";
			SowingNo = "";
			BarCode = "";
			this.pos = 0;

			vStror.setText("");
			vStror.requestFocus();
			vBarCode.setText("");
		}
	}

	/**
	 * Applies a negative correction Qty to the row at pos. It refuses when the result would drop
	 * below zero (PickQty 1 with Qty -2) and leaves a row whose PickQty already equals Qty
	 * unchanged, showing the committed message.
	 */
	void deleteCode(String barCode, int Qty, int pos) {
		if (dt == null) {
			toast(getString(R.string.m6_epa_pickDetailIsNull));
			return;
		}
		if (dt.getRowsCount() == 0) {
			toast(getString(R.string.m6_epa_pickDetailIsNull));
			return;
		}
		DataRow dr = dt.getRows().get(pos);
		int QtyOld = Util.toInt(dr.get("PickQty"));
		int QtyNeed = Util.toInt(dr.get("Qty"));
		int QtyNew = QtyOld + Qty;
		if (QtyNew < 0) {
			toast(getString(R.string.base_QtyIsZero));
			return;
		}
		if (QtyOld == QtyNeed) {
			toast(getString(R.string.m6_epa_commited));
			return;
		}
		playBeep();
		// 声音
		dr.set("PickQty", "" + QtyNew);
		adapter.notifyDataSetInvalidated();

	}

	/**
	 * Counts Qty units of barCode against the first row that matches it and still needs units. In
	 * RFID mode the scanned value is a tag: values shorter than 12 characters or already present
	 * in any row's tagList are rejected, and the tag is converted with Comm.formatBarCode before
	 * matching.
	 */
	void scanCode(String barCode, int Qty) {
		if (dt == null) {
			toast(getString(R.string.m6_epa_pickDetailIsNull));
			return;
		}
		if (dt.getRowsCount() == 0) {
			toast(getString(R.string.m6_epa_pickDetailIsNull));
			return;
		}
		String WM0033 = Comm.getERPSysParam("WM0033");
		String tag = "";
		if (WM0033.equalsIgnoreCase("1")) {
			if (barCode.length() < 12) {
				toast(getStr(R.string.m1_rece_hasRFIDCode_Error));
				playError();
				return;
			}
			for (M3MatSize m : scanList) {

				for (RFIDCode r : m.tagList) {
					if (barCode.equalsIgnoreCase(r.getTagID())) {
						toastLong(getStr(R.string.m1_rece_hasRFIDCode));
						playError();
						return;
					}
				}
			}
			tag = barCode;
			barCode = Comm.formatBarCode(barCode);
		}
		// A row matches when its barcode equals the scan ignoring case, it still needs units, its
		// SowingNo equals the sowing number on screen, and in storer mode its storer is the
		// confirmed one. Example: Qty 5, PickQty 4 and a scan of 1 give 5, which is allowed and
		// completes the row; a repeat scan then fails unless another row matches.
		for (int i = 0; i < dt.getRowsCount(); i++) {// 全部

			DataRow dr = dt.getRows().get(i);
			if (dr.get("BarCode").equalsIgnoreCase(barCode)
					&& Util.toInt(dr.get("Qty")) - Util.toInt(dr.get("PickQty")) > 0
					&& getStr(vSowingNo).equalsIgnoreCase(dr.get("SowingNo"))
					&& (!WM0038.equalsIgnoreCase("1")
							|| StorerCode.equalsIgnoreCase(dr.get("StorerCode")))) {
				System.out.println(getString(R.string.m6_epa_scanLoc) + i);
				int QtyOld = Util.toInt(dr.get("PickQty"));
				int QtyNeed = Util.toInt(dr.get("Qty"));
				QtyOld = QtyOld + Qty;
				// The check uses the new total, so an increase that would overshoot Qty is
				// rejected without touching the row.
				if (QtyOld > QtyNeed) {
					toast(getString(R.string.base_outOfScanQty));
					return;
				}
				playBeep();
				// In storer mode the storer field is refilled with the current storer so the next
				// barcode scan passes the check in onScanEnter.
				if (WM0038.equalsIgnoreCase("1")) {
					vStror.setText(StorerCode);
					vBarCode.requestFocus();
					vBarCode.selectAll();// 全选
				}
				M3MatSize m = new M3MatSize();
				if (!tag.equalsIgnoreCase("")) {
					// Uses the scanList entry of the matched row to keep the new tag.
					m = scanList.get(i);
					m.tagList.add(new RFIDCode(tag));
				}

				// PickQty is updated locally before any server call, and the list is redrawn so
				// the row shows its new count.
				System.out.println(getString(R.string.m6_ehp_scanQty) + QtyOld);
				// 进行正在拣货的标识
				dr.set("PickQty", "" + QtyOld);
				adapter.notifyDataSetInvalidated();

				if (QtyOld >= QtyNeed) {// 拣货完成，提交到服务器，再跳转
					final int pos = i;
					new TaskExcuteByLabel2(this, "EWS_UpdatePickBillStatus", new String[] { Comm.CompanyID,
							dr.get("PickBillNo"), dr.get("OrderOutNo"), dr.get("PickStorerID"), barCode,
							getStockID(), Comm.UserID, getPersonnelID() }) {

						// isAsk false is handled as a refusal: the row's count goes back to 0, the
						// message is shown, and a message equal to the canceled or no-stock text
						// sets BillStatus 1 or 2, which the Finish summary adds up. In both cases
						// the cursor then moves on.
						@Override
						public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> messages) {
							if (!isAsk) {
								dr.set("PickQty", "0");
								adapter.notifyDataSetInvalidated();
								new HKDialog1(EwsSinglePickActivity.this, msg).show();
								if (msg.equalsIgnoreCase(getString(R.string.m6_epa_canceled))) {
									dr.set("BillStatus", "1");
								} else if (msg.equalsIgnoreCase(getString(R.string.m6_epa_noStock))) {
									dr.set("BillStatus", "2");
								}
							} else {
								BaseActivity.playWin();
							}
							// In storer mode, earlier rows at the same storer that still need
							// units come first, searched backwards from the completed row, so the
							// current storer is finished before moving.
							if (WM0038.equalsIgnoreCase("1")) {
								if (pos > 0) {
									// 找前一个同儲位
									for (int i = pos - 1; i >= 0; i--) {
										DataRow dr = dt.getRows().get(i);
										// 没做完
										if (StorerCode.equalsIgnoreCase(dr.get("StorerCode"))
												&& Util.toInt(dr.get("Qty"))
														- Util.toInt(dr.get("PickQty")) > 0) {
											iniDetail(i);// 找到下一单
											return;
										}
									}
								}
							}
							// 正常下一个
							if (pos + 1 > dt.getRowsCount() - 1) {
								// 跳到第一个未完成
								System.out.println(getString(R.string.m6_epa_updateBarcode));
								// When the completed row is the last one, the search starts from
								// row 0. Each finished row passed clears the panel through
								// iniDetail(dt.getRowsCount()), so if no unfinished row exists the
								// panel ends cleared.
								for (int i = 0; i < dt.getRowsCount(); i++) {
									DataRow dr = dt.getRows().get(i);
									// 没做完
									if (Util.toInt(dr.get("Qty")) - Util.toInt(dr.get("PickQty")) > 0) {
										iniDetail(i);// 找到下一单
										return;
									} else {
										iniDetail(dt.getRowsCount());
									}

								}
							} else {
								// 跳到下一个条码
								for (int i = pos + 1; i < dt.getRowsCount(); i++) {
									// Otherwise the search runs forward from the next row and then
									// wraps; example with 4 rows and pos 1: rows 2, 3, then 0.
									DataRow dr = dt.getRows().get(i);
									// 没做完
									if (Util.toInt(dr.get("Qty")) - Util.toInt(dr.get("PickQty")) > 0) {
										iniDetail(i);// 找到下一单
										return;
									} else {
										iniDetail(dt.getRowsCount());
									}

								}
								// Rows before this one are searched as well.
								for (int i = 0; i < pos; i++) {
									DataRow dr = dt.getRows().get(i);
									// 没做完
									if (Util.toInt(dr.get("Qty")) - Util.toInt(dr.get("PickQty")) > 0) {
										iniDetail(i);// 找到下一单
										return;
									}
								}
							}
							// Reached only when no row still needs units: the bill is closed on
							// the server with one array per scanList entry, but unlike
							// SubmitFinish the activity stays open.
							JSONArray jy = new JSONArray();
							for (M3MatSize m : scanList) {
								JSONArray j = new JSONArray();
								j.put(m.Barcode);
								j.put(m.StorerID);
								j.put(m.SizeID);
								j.put(m.MaterialID);
								j.put(m.CardID);
								j.put(m.YearNo);
								jy.put(j);
							}
							new TaskExcuteByLabel2(EwsSinglePickActivity.this,
									"EWS_FinishBillNo",
									new String[] { Comm.CompanyID, getStockID(), BillNo, Comm.UserID,
											getPersonnelID(), jy.toString() }) {
								@Override
								public void onTaskSuccess(boolean isAsk, String msg,
										ArrayList<String> messages) {
									toast(getString(R.string.m6_ehp_pickFinish));// 拣货完毕
								}

								@Override
								public void onTaskFailed(String msg) {
									new HKDialog1(EwsSinglePickActivity.this, msg) {
										@Override
										protected void btnOKClick() {
											dismiss();
										}
									}.show();
								}
							}.execute();
						}

						// A failed status update takes one unit back off the row, leaving it one
						// short so a further scan of that barcode can match it again; PickQty is
						// read again here rather than reused.
						@Override
						public void onTaskFailed(String msg) {
							dr.set("PickQty", "" + (Util.toInt(dr.get("PickQty")) - 1));
							adapter.notifyDataSetInvalidated();
							new HKDialog1(EwsSinglePickActivity.this, msg).show();
						}
					}.execute();
				}
				return;

			}
		}

		// Reached when no row matched, including scans of a fully picked barcode or of one
		// belonging to another storer or sowing number.
		playError();
		toast("条码不存在或条码已扫描完成或储位不需要扫描改条码!");
	}

	// 按条码查找
	void next(String barCode) {
		// Looks from pos onward for the first unfinished row whose barcode differs from the
		// current one, so rows carrying the current barcode are skipped. With nothing found pos
		// goes to 0, so the next press searches from the top.
		for (int i = pos; i < dt.getRowsCount(); i++) {
			DataRow dr = dt.getRows().get(i);
			int QtyNeed = Util.toInt(dr.get("Qty"));
			int QtyOld = Util.toInt(dr.get("PickQty"));
			if (!dr.get("BarCode").equalsIgnoreCase(barCode) && QtyNeed - QtyOld > 0) {
				iniDetail(i);
				return;
			}
		}
		// 执行到这说明没找到
		pos = 0;
		new HKDialog1(EwsSinglePickActivity.this, getString(R.string.m6_epa_noMat)) {
			@Override
			protected void btnOKClick() {
				dismiss();
			}
		}.show();
	}

	// 按儲位查找
	void nextStorer(String storerCode) {
		// position marks that the given storer still has unfinished rows from pos on; position1
		// and NumberOfLines record the first unfinished row at any other storer. Example: rows
		// from pos at A (open), A (done), B (open) with current A give position true and
		// NumberOfLines 2, so a dialog asks before switching; had A no open rows, row 2 would be
		// shown at once.
		boolean position = false;
		boolean position1 = false;
		NumberOfLines=0;
		for (int i = pos; i < dt.getRowsCount(); i++) {
			DataRow dr = dt.getRows().get(i);
			int QtyNeed = Util.toInt(dr.get("Qty"));
			int QtyOld = Util.toInt(dr.get("PickQty"));

			if (dr.get("StorerCode").equalsIgnoreCase(storerCode) && QtyNeed - QtyOld > 0) {
				position = true;
			}

			if (!dr.get("StorerCode").equalsIgnoreCase(storerCode) && QtyNeed - QtyOld > 0
					&& !position1) {
				position1 = true;
				NumberOfLines = i;
			}
		}

		if (position1) {// 查询到下一个
			HKDialog1 hKDialog1 = new HKDialog1(EwsSinglePickActivity.this, "储位尚未拣货完成,是否切换一下储位！") {
				@Override
				protected void btnOKClick() {
					iniDetail(NumberOfLines);
					dismiss();
				}
			};
			if (position) {
				hKDialog1.show();
				hKDialog1.setButtonVisible(2, true);
			} else {
				iniDetail(NumberOfLines);
			}
			return;
		}
		// 执行到这说明没找到
		pos = 0;
		// No other storer has open rows from pos on; pos is reset so the next press covers the
		// whole list.
		new HKDialog1(EwsSinglePickActivity.this,"已无下一个储位，再次点击从第一位开始！") {
			@Override
			protected void btnOKClick() {
				dismiss();
			}
		}.show();
	}

	/**
	 * Sends the bill-close request with one array per scanList entry holding Barcode, StorerID,
	 * SizeID, MaterialID, CardID and YearNo; tag lists are not included. Success closes the
	 * activity, while failure only shows the message.
	 */
	void SubmitFinish() {

		JSONArray jy = new JSONArray();
		for (M3MatSize m : scanList) {
			JSONArray j = new JSONArray();
			j.put(m.Barcode);
			j.put(m.StorerID);
			j.put(m.SizeID);
			j.put(m.MaterialID);
			j.put(m.CardID);
			j.put(m.YearNo);
			jy.put(j);
		}
		new TaskExcuteByLabel2(EwsSinglePickActivity.this, "EWS_FinishBillNo",
				new String[] { Comm.CompanyID, getStockID(), BillNo, Comm.UserID, getPersonnelID(), jy.toString() }) {
			@Override
			public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> messages) {
				toast(getString(R.string.m6_ehp_pickFinish));// 拣货完毕
				finish();
			}

			@Override
			public void onTaskFailed(String msg) {
				new HKDialog1(EwsSinglePickActivity.this, msg) {
					@Override
					protected void btnOKClick() {
						dismiss();
					}
				}.show();
			}
		}.execute();
	}

	/**
	 * Routes scans by the field that received them. A barcode scan in storer mode is refused until
	 * the storer field holds the current StorerCode (ignoring case), and each accepted scan counts
	 * one unit; a storer scan only checks the code and moves focus to the barcode field.
	 */
	@Override
	protected void onScanEnter(int viewID, String tagID, int antennaID) {
		switch (viewID) {
		case R.id.ews_singlepick_barcode:
			String st=vStror.getText().toString();
			if (WM0038.equalsIgnoreCase("1")&&(st.equalsIgnoreCase("")||!st.equalsIgnoreCase(StorerCode))) {
				playError();
				toast("储位不能为空或输入储位错误!");
				vStror.requestFocus();
				vStror.selectAll();
				return;
			}

			scanCode(tagID, 1);

			break;
		case R.id.ews_singlepick_storer:

			if (tagID.equalsIgnoreCase(StorerCode)) {
				playBeep();
				vBarCode.requestFocus();
				vBarCode.selectAll();
			} else {
				playError();
				toast("储位错误!");
			}

			break;

		default:
			break;
		}
	}


	/**
	 * Handles only the first back press event: with no rows loaded or every row at its Qty the
	 * activity closes, otherwise a confirm dialog asks before leaving. Every path returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (dt == null) {
				finish();
				return false;
			}
			// 检查是否全部拣货完成
			boolean a = true;
			for (DataRow dr : dt.rows) {
				int QtyX = Util.toInt(dr.get("PickQty"));
				if (Util.toInt(dr.get("Qty")) > QtyX) {
					a = false;
					break;
				}

			}
			if (a) {// 都完成了
				finish();
				return false;
			} else {
				new HKDialog2(this, getString(R.string.m6_ehp_ensureARetire)) {
					@Override
					protected void onBtnOKClick() {
						finish();
					}
				}.show();
				return false;
			}
		}
		return false;
	}

	/**
	 * Both buttons only toast until dt is loaded. Finish shows three totals before SubmitFinish:
	 * the Qty of rows with nothing left, and the Qty of rows marked BillStatus 1 or 2. Example:
	 * rows (Qty 3, PickQty 3) and (Qty 2, status 1, PickQty 0) give 3, 2 and 0. Next moves by
	 * storer in storer mode and by barcode otherwise.
	 */
	@Override
	public void onClick(View v) {
		if (dt == null) {
			toast(getString(R.string.m6_epa_pickDetailIsNull));
			return;
		}
		switch (v.getId()) {
		case R.id.ews_singlepick_finish:
			int finish = 0;
			int cancel = 0;
			int noStock = 0;
			for (int i = 0; i < dt.getRowsCount(); i++) {
				DataRow dr = dt.getRows().get(i);
				if (Util.toInt(dr.get("Qty")) - Util.toInt(dr.get("PickQty")) == 0) {
					finish = finish + Util.toInt(dr.get("Qty"));
				}
				if (dr.get("BillStatus").equalsIgnoreCase("1")) {
					cancel = cancel + Util.toInt(dr.get("Qty"));
				}
				if (dr.get("BillStatus").equalsIgnoreCase("2")) {
					noStock = noStock + Util.toInt(dr.get("Qty"));
				}
			}
			String msg = getString(R.string.m6_epa_pickQty) + finish + "\r\n" + getString(R.string.m6_epa_cancelQty) + cancel
					+ "\r\n" + getString(R.string.m6_epa_noStockQty) + noStock;
			new HKDialog2(EwsSinglePickActivity.this, msg) {
				@Override
				protected void onBtnOKClick() {
					SubmitFinish();
				}
			}.show();

			break;
		case R.id.ews_singlepick_next:
			if (WM0038.equalsIgnoreCase("1")) {
				nextStorer(StorerCode);
			} else {
				next(BarCode);
			}

			break;
		}

	}

	/**
	 * In RFID mode, opens the clicked row's tag list for editing with request code 1; the index
	 * travels as a string extra and comes back in the result.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String WM0033 = Comm.getERPSysParam("WM0033");
		if (WM0033.equalsIgnoreCase("1")) {
			this.position = position;

			// scanList follows the row order of dt, so the clicked row's entry has the same index.
			int index = position;
			Intent intent = new Intent(this, RFIDCodeDetailActivity.class);
			intent.putExtra("index", String.valueOf(index));
			intent.putExtra("tagList", scanList.get(index).tagList);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Result code 1 replaces the row's tags with the returned list and lowers PickQty by the
	 * number of tags removed. Example: PickQty 5 with 5 tags and 3 returned gives PickQty 3.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {
			ArrayList<RFIDCode> rfidList = (ArrayList<RFIDCode>) data.getSerializableExtra("tagList");
			int index = Integer.parseInt(data.getStringExtra("index"));

			int qty =Integer.valueOf( dt.getRows().get(position).get("PickQty"));
			int oldSize = scanList.get(index).tagList.size();

			// 如果条码扫描创建完成回来删除最小单位
			scanList.get(index).tagList = rfidList;

			dt.getRows().get(position).set("PickQty", (qty-(oldSize-rfidList.size()))+"");
			adapter.notifyDataSetInvalidated();
		}
	}
}
