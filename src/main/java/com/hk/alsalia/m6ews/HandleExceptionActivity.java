/*
 * Puts exception stock back onto shelves. A scanned barcode (or, in tag mode, a tag code) is
 * looked up with EWMS_checkExceptionMat over the chosen date range, and the first returned row
 * fills the shared item fields: storer, size, material and Qty. Scanning the matching storer, or
 * pressing finish, sends EWMS_UpExceptionMat with the count in vNum and the tag list as JSON. A
 * barcode must be found first, because both submit paths check StorerCode before anything else.
 * When system parameter WM0033 is "1", the count follows the tag list, which can also be edited in
 * RFIDCodeDetailActivity. Each successful put-back lowers Qty and resets the count and the tag
 * list.
 */
package com.hk.alsalia.m6ews;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.RFIDActivity.RFIDCodeDetailActivity;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInput;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.pojo.RFIDCode;

import java.util.ArrayList;
import java.util.Calendar;

public class HandleExceptionActivity extends BaseScan2Activity implements
		View.OnClickListener {

	EditText vBarCode, vStorer;
	TextView vStorerCode, vSize, vMaterialCode, vBeginTime, vEndTime;
	Button vFinish, vCancel;
	TextView vNum;
	/**
	 * These calendars sit behind the two date labels; the picker writes the chosen day back into
	 * them, so reopening a picker starts from the last chosen day.
	 */
	Calendar mTimeBegin, mTimeEnd;

	// 获取数据
	String StorerID = "", StorerCode = "", SizeName = "", MaterialCode = "",
			BarCode = "", MaterialID = "", SizeID = "", CardID = "",
			YearNo = "";
	/**
	 * Quantity left to put away for the found item; a put-back is refused while the count in vNum
	 * is larger than it.
	 */
	int Qty = 0;
	String UpQty = "";

	/**
	 * RFID tags scanned since the last put-back, newest first. The list is sent as JSON with every
	 * put-away request, and in RFID mode its size is the count shown in vNum.
	 */
	ArrayList<RFIDCode> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ews_handle_exception);
		ini();
		// The barcode and storer fields are handed to the scan base class, and onScanEnter handles
		// exactly these two view ids.
		readyScan(new EditText[] { vBarCode, vStorer });
	}

	private void ini() {
		list = new ArrayList<>();
		vBarCode = (EditText) findViewById(R.id.ews_exception_barcode);
		vStorer = (EditText) findViewById(R.id.ews_exception_storer);
		vStorerCode = (TextView) findViewById(R.id.ews_exception_storercode);
		vSize = (TextView) findViewById(R.id.ews_exception_size);
		vMaterialCode = (TextView) findViewById(R.id.ews_exception_mat);

		vNum = (TextView) findViewById(R.id.ews_exception_num);

		vFinish = (Button) findViewById(R.id.ews_exception_finish);
		vCancel = (Button) findViewById(R.id.ews_exception_cancel);

		vBeginTime = (TextView) findViewById(R.id.ews_exception_time_begin);
		vEndTime = (TextView) findViewById(R.id.ews_exception_time_end);

		// In tag mode (WM0033 is "1") the count label is disabled, as the count follows the tag
		// list; otherwise it stays enabled for hand entry.
		if (Comm.getERPSysParam("WM0033").equals("1")) {
			vNum.setEnabled(false);
		} else {
			vNum.setEnabled(true);
		}

		vFinish.setOnClickListener(this);
		vCancel.setOnClickListener(this);
		vBeginTime.setOnClickListener(this);
		vEndTime.setOnClickListener(this);
		vNum.setOnClickListener(this);
		// 开始日期默认去近三天
		mTimeBegin = Calendar.getInstance();
		mTimeBegin.add(Calendar.DATE, -3);
		vBeginTime.setText(Util.timeFormatDateShort(mTimeBegin.getTime()));
		// 结束日期默认为明天
		mTimeEnd = Calendar.getInstance();
		mTimeEnd.add(Calendar.DATE, 1);
		vEndTime.setText(Util.timeFormatDateShort(mTimeEnd.getTime()));

	}

	/**
	 * The lookup reply arrives asynchronously, so the item fields and the tag list change only in
	 * the callbacks, not by the time this method returns.
	 */
	void ScanCode(String code) {
		String barCode = "";
		String tagID = "";//电子标签的id
		if (Comm.getERPSysParam("WM0033").equals("1")) {
			// In tag mode a code shorter than 12 characters is refused, and so is a tag already in
			// the list, so it is not counted twice; an accepted code is turned into a barcode by
			// Comm.formatBarCode, and the raw code is kept as the tag ID.
			if (code.length() < 12) {
				toast(getStr(R.string.m1_rece_hasRFIDCode_Error));
				playError();
				return;
			} else {
				for (RFIDCode tag : list) {
					if (code.equals(tag.getTagID())) {
						toastLong(getStr(R.string.m1_rece_hasRFIDCode));
						playError();
						return;
					}
				}
				barCode = Comm.formatBarCode(code);
				tagID = code;
			}
		} else {
			barCode = code;
		}

		String beginTime = vBeginTime.getText().toString();
		String endTime = vEndTime.getText().toString();
		System.out.println(" " + Comm.CompanyID + "   " + Comm.StockID + "  "
				+ barCode);
		final String finalCode = barCode;
		final String finalTagID = tagID;
		// The query covers whole days, from 00:00:00 on the begin date to 23:59:59 on the end
		// date; the dates are read from the label text.
		new TaskGetTableByLabel(HandleExceptionActivity.this,
				"EWMS_checkExceptionMat", new String[] { Comm.CompanyID,
						Comm.StockID, barCode, beginTime + " 00:00:00",
						endTime + " 23:59:59" }, false) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable result) {
				vStorer.requestFocus();
				BaseActivity.playBeep();
				// Only the first returned row is used; any further rows are ignored.
				StorerID = result.getRows().get(0).get("StorerID");
				StorerCode = result.getRows().get(0).get("StorerCode");
				SizeID = result.getRows().get(0).get("SizeID");
				SizeName = result.getRows().get(0).get("SizeName");
				MaterialID = result.getRows().get(0).get("MaterialID");
				MaterialCode = result.getRows().get(0).get("MaterialCode");
				CardID = result.getRows().get(0).get("CardID");
				YearNo = result.getRows().get(0).get("YearNo");
				Qty = Util.toInt(result.getRows().get(0).get("Qty"));
				UpQty = result.getRows().get(0).get("UpQty");
				BarCode = finalCode;
				// The tag is added only after a successful lookup, at the front of the list, and
				// the count shows the new list size; a failed lookup leaves the list untouched.
				if (!finalTagID.equals("")) {
					list.add(0, new RFIDCode(finalTagID));
					vNum.setText(list.size() + "");
				}
				vStorerCode.setText(getString(R.string.m6_eta_shelfStorer)
						+ StorerCode);
				vSize.setText(getString(R.string.m6_epa_size) + SizeName);
				vMaterialCode.setText(getString(R.string.m6_epa_name)
						+ MaterialCode + "  " + BarCode);
				HandleExceptionActivity.this.toast("Qty:" + Qty);

			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String message) {
				vStorerCode.setText(getString(R.string.m6_eta_shelfStorer1));
				vSize.setText(getString(R.string.m6_epa_size));
				vMaterialCode.setText(getString(R.string.m6_epa_name));
				// In tag mode the count keeps the list size and the earlier item fields stay set;
				// otherwise the count goes back to 1 and StorerCode, BarCode and Qty are cleared,
				// so a storer scan is refused until a new barcode is found.
				vNum.setText(Comm.getERPSysParam("WM0033").equals("1") ? list.size() + "" : "1");
				if (!Comm.getERPSysParam("WM0033").equals("1")) {
					StorerCode = ""; BarCode = ""; Qty = 0;
				}
				new HKDialog1(HandleExceptionActivity.this,
						getString(R.string.m6_eca_nodate)).show();
			}

		}.execute();
	}

	@Override
	protected void onScanEnter(int viewId, String code, int isHandleInput) {
		switch (viewId) {
		case R.id.ews_exception_barcode:
			ScanCode(code);
			break;
		// A storer scan submits without a confirmation dialog. The checks run in order: an item
		// must be found, the scanned storer must match StorerCode ignoring case, and the count may
		// not exceed Qty (for example, Qty 3 with count 4 is refused).
		case R.id.ews_exception_storer:
			if (isNull(StorerCode)) {
				toast(getString(R.string.m6_eta_scanBarcodeFirst));
			} else if (!code.equalsIgnoreCase(StorerCode)) {
				toast(getString(R.string.m6_eta_differStorer));
			} else if (Qty < Util.toInt(getStr(vNum))) {
				toast(getString(R.string.m6_eta_outOfQty));
			} else {
				String beginTime = vBeginTime.getText().toString();
				String endTime = vEndTime.getText().toString();
				// This sends the same parameter array as the finish button, with the tag list
				// serialized by Gson as the last entry.
				new TaskExcuteByLabel2(
						HandleExceptionActivity.this,
						"EWMS_UpExceptionMat",
						new String[] { Comm.CompanyID, Comm.StockID, BarCode,
								StorerCode, getStr(vNum),
								beginTime + " 00:00:00", endTime + " 23:59:59",
								Comm.UserID, getPersonnelID(), MaterialID,
								SizeID, CardID, YearNo, StorerID,
								new Gson().toJson(list) }) {

					@Override
					public void onTaskSuccess(boolean isAsk, String message,
							ArrayList<String> list) {
						vBarCode.requestFocus();
						BaseActivity.playWin();
						// The submitted count is taken off the local Qty and the count resets to 1
						// (0 in RFID mode, as the tag list is emptied) for the next scan, e.g. Qty 5
						// with count 2 leaves 3.
						Qty = Qty - Util.toInt(getStr(vNum));
						vNum.setText(Comm.getERPSysParam("WM0033").equals("1") ? "0" : "1");
						HandleExceptionActivity.this.list.clear(); // the tags put back leave the tag list
						vStorerCode
								.setText(getString(R.string.m6_eta_shelfStorer1));
						vSize.setText(getString(R.string.m6_epa_size));
						vMaterialCode.setText(getString(R.string.m6_epa_name));
						// Qty at or below zero counts as fully shelved; otherwise the remaining
						// amount is shown, e.g. "3" after putting 2 of 5.
						if (Qty <= 0) {
							toast(getString(R.string.m6_eta_shelfed));
						} else {
							toast(getString(R.string.m6_eta_have) + Qty
									+ getString(R.string.m6_eta_leftMat));
						}
					}
				}.execute();

			}
			break;
		}
	}

	// 显示时间选择对话框
	protected void showDateSelect(Context context, final TextView vTextView,
			final Calendar cal) {
		// Without a calendar there is nothing to seed the picker with, so nothing is shown.
		if (cal == null)
			return;
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker picker, int year, int monthOfYear,
					int dayOfMonth) {
				// The picked day is written into the shared calendar, and the label is updated
				// too, because the label text is what both requests read.
				cal.set(year, monthOfYear, dayOfMonth);
				vTextView.setText(Util.timeFormatDateShort(cal.getTime()));
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finish compares the text in vStorer with StorerCode, then asks for confirmation before
		// sending the same put-back as a storer scan.
		case R.id.ews_exception_finish:
			if (isNull(StorerCode)) {
				toast(getString(R.string.m6_eta_scanBarcodeFirst));
			} else if (!getStr(vStorer).equalsIgnoreCase(StorerCode)) {
				toast(getString(R.string.m6_eta_differStorer));
			} else if (Qty < Util.toInt(getStr(vNum))) {
				toast(getString(R.string.m6_eta_outOfQty));
			} else {
				new HKDialog2(HandleExceptionActivity.this,
						getString(R.string.m6_eta_ensureGoShelf)) {

					@Override
					protected void onBtnOKClick() {
						String beginTime = vBeginTime.getText().toString();
						String endTime = vEndTime.getText().toString();
						new TaskExcuteByLabel2(
								HandleExceptionActivity.this,
								"EWMS_UpExceptionMat",
								new String[] { Comm.CompanyID, Comm.StockID,
										BarCode, StorerCode, getStr(vNum),
										beginTime + " 00:00:00",
										endTime + " 23:59:59", Comm.UserID,
										getPersonnelID(), MaterialID, SizeID,
										CardID, YearNo, StorerID,
										new Gson().toJson(list) }) {

							@Override
							public void onTaskSuccess(boolean isAsk,
									String message, ArrayList<String> list) {
								vBarCode.requestFocus();
								BaseActivity.playWin();
								Qty = Qty - Util.toInt(getStr(vNum));
								vNum.setText(Comm.getERPSysParam("WM0033").equals("1") ? "0" : "1");
								HandleExceptionActivity.this.list.clear(); // the tags put back leave the tag list
								vStorerCode
										.setText(getString(R.string.m6_eta_shelfStorer1));
								vSize.setText(getString(R.string.m6_epa_size));
								vMaterialCode
										.setText(getString(R.string.m6_epa_name));
								// Unlike the storer-scan path, this path shows a message only when
								// the item is fully shelved.
								if (Qty <= 0) {
									toast(getString(R.string.m6_eta_shelfed));
								}
							}

						}.execute();
					}
				}.show();
			}
			break;
		// Leaving the screen asks for confirmation first.
		case R.id.ews_exception_cancel:
			new HKDialog2(HandleExceptionActivity.this,

					getString(R.string.m6_eta_ensureRetire)) {

				@Override
				protected void onBtnOKClick() {
					HandleExceptionActivity.this.finish();
				}
			}.show();
			break;
		case R.id.ews_exception_num:
			// The hand-entry dialog opens only when WM0033 is "0"; any other value opens the tag
			// list screen with the current list, using request code 1.
			if (Comm.getERPSysParam("WM0033").equals("0")) {
				new HKDialogInput(HandleExceptionActivity.this,
						vNum.getText().toString()) {

					@Override
					protected void onBtnOKClick(String item) {
						vNum.setText(item);
					}
				}.show();
			} else {
				Intent intent = new Intent(this, RFIDCodeDetailActivity.class);
				intent.putExtra("index", "");
				intent.putExtra("tagList", list);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.ews_exception_time_begin:
			// A calendar is created when missing, so the picker always has a starting day.
			if (mTimeBegin == null) {
				mTimeBegin = Calendar.getInstance();
			}
			showDateSelect(HandleExceptionActivity.this, vBeginTime, mTimeBegin);
			break;
		case R.id.ews_exception_time_end:
			if (mTimeEnd == null) {
				mTimeEnd = Calendar.getInstance();
			}
			showDateSelect(HandleExceptionActivity.this, vEndTime, mTimeEnd);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The tag screen's result code 1 brings back the edited list, which replaces the local
		// list and sets the count to its size; any other result leaves both unchanged.
		if (requestCode == 1 && resultCode == 1) {
			list = (ArrayList<RFIDCode>) data.getSerializableExtra("tagList");
			vNum.setText(list.size() + "");
		}
	}
}
