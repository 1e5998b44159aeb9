/*
 * Lets a user scan a barcode to look up a record within a date range, confirm its storage location
 * and quantity, and submit it. A barcode scan calls ScanCode, whose query fills the shared fields
 * from the first returned row. Scanning the location, or pressing Finish, checks those fields
 * against the entered quantity and then runs an execute task. On success that task subtracts the
 * submitted quantity from Qty and resets the display. A barcode must therefore be looked up first:
 * an empty StorerCode blocks every submission.
 */
package com.hk.alsalia.m3warehouse;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInput;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 异常上架
 */
public class HandleExceptionActivity extends BaseScan2Activity implements View.OnClickListener{
	EditText vBarCode,
			 vStorer;
	TextView vStorerCode,
			 vSize,
			 vMaterialCode,
			 vNum;
	Button vFinish,
		   vCancel;
	TextView vBeginTime,
	         vEndTime;
	Calendar mTimeBegin,
	         mTimeEnd;

	/**
	 * These hold the first row of the last successful lookup and are shared by the scan path and
	 * the Finish path; an empty StorerCode means nothing valid is loaded.
	 */
	String StorerCode = "",  //库位
           SizeName = "",  //尺码
           MaterialCode = "",   //名称
           BarCode = "",    //条码
           UpQty = "";     //异常入库上架数量
	  /**
	   * Remaining quantity: submissions are refused when the entered quantity exceeds it, and it
	   * is reduced after each successful submission.
	   */
	  int Qty = 0;       //异常入库数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ews_handle_exception);
		ini();
		// The two fields whose ids onScanEnter switches on.
		readyScan(new EditText[]{vBarCode, vStorer});
	}
	private void ini(){
		vBarCode = (EditText)findViewById(R.id.ews_exception_barcode);
		vStorer = (EditText)findViewById(R.id.ews_exception_storer);
		vStorerCode = (TextView)findViewById(R.id.ews_exception_storercode);
		vSize = (TextView)findViewById(R.id.ews_exception_size);
		vMaterialCode =(TextView)findViewById(R.id.ews_exception_mat);
		vNum = (TextView)findViewById(R.id.ews_exception_num);
		vFinish = (Button)findViewById(R.id.ews_exception_finish);
		vCancel = (Button)findViewById(R.id.ews_exception_cancel);
		vBeginTime = (TextView)findViewById(R.id.ews_exception_time_begin);
		vEndTime = (TextView)findViewById(R.id.ews_exception_time_end);

		vFinish.setOnClickListener(this);
		vCancel.setOnClickListener(this);
		vBeginTime.setOnClickListener(this);
		vEndTime.setOnClickListener(this);
		// The quantity label opens an input dialog when tapped rather than being edited directly.
		vNum.setOnClickListener(this);

		//默认开始时间为当前倒推三天
		mTimeBegin = Calendar.getInstance();
		// For example, on day 10 of a month the begin label shows day 7 and the end label day 11.
		mTimeBegin.add(Calendar.DAY_OF_MONTH,-3);
		vBeginTime.setText(Util.timeFormatDateShort(mTimeBegin.getTime()));
		//默认结束时间为当前往后一天
		mTimeEnd = Calendar.getInstance();
		mTimeEnd.add(Calendar.DAY_OF_MONTH,+1);
		vEndTime.setText(Util.timeFormatDateShort(mTimeEnd.getTime()));
	}

	/**
	 * 扫描条码
	 * @param barCode
	 */
	 void ScanCode(final String barCode) {
		// The range is read from the label text rather than the calendars; appending 00:00:00 and
		// 23:59:59 makes both end days fully included.
		String BeginTime = vBeginTime.getText().toString();
		String EndTime = vEndTime.getText().toString();
		System.out.println(" "+Comm.CompanyID+"   "+Comm.StockID+"  "+barCode);
		TaskGetTableByLabel task4BillNo =new TaskGetTableByLabel(this,"EWMS_checkExceptionMat",new String[]{Comm.CompanyID,Comm.StockID,barCode,BeginTime+" 00:00:00",EndTime+" 23:59:59"},false){
			@Override
			public void onTaskSuccessAndHaveData(DataTable tb) {
				// Moving focus to the location field makes the next scan the location check.
				vStorer.requestFocus();
				BaseActivity.playBeep();
				// Only the first row is used; any further rows are ignored.
				StorerCode = tb.getRows().get(0).get("StorerCode");
				SizeName = tb.getRows().get(0).get("SizeName");
				MaterialCode = tb.getRows().get(0).get("MaterialCode");
				Qty = Util.toInt(tb.getRows().get(0).get("Qty"));
				UpQty = tb.getRows().get(0).get("UpQty");
				BarCode = barCode;

				vStorerCode.setText("上架储位："+StorerCode);
				vSize.setText("尺码："+SizeName);
				vMaterialCode.setText("名称："+MaterialCode+"  "+BarCode);
				toast("Qty:"+Qty);
			}
			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg) {
				// Clearing StorerCode makes onScanEnter and Finish reject location scans until a
				// new barcode lookup succeeds.
				vStorerCode.setText("上架储位：");
				vSize.setText("尺码：");
				vMaterialCode.setText("名称：");
				vNum.setText("1");
				StorerCode = ""; BarCode = ""; Qty = 0;
				HKDialog1 dialog = new HKDialog1(HandleExceptionActivity.this, "无法查询到数据！");
				dialog.show();
			}
		};
		task4BillNo.execute();
	}

	@Override
	protected void onScanEnter(int resID, String value) {
		switch (resID) {
			case R.id.ews_exception_barcode:
				ScanCode(value);
				break;
			case R.id.ews_exception_storer:
				// The checks run in order: a barcode must be loaded, then the location must match,
				// then the quantity must fit.
				if(isNull(StorerCode)){
					toast("请先扫条码！");
					return;
				}
				// The comparison ignores case, so a scanned "a01" matches a stored "A01".
				if(!value.equalsIgnoreCase(StorerCode)){
					toast("扫描储位与上架储位不一致！");
					return;
				}
				// With Qty 3, an entry of 3 passes and an entry of 5 is refused.
				if(Qty<Util.toInt(getStr(vNum))){
					toast("输入数量已超过异常货品数量！");
					return;
				}
				String BeginTime = vBeginTime.getText().toString();
				String EndTime = vEndTime.getText().toString();
				// The Finish path sends the same parameter list, in the same order.
				TaskExcuteByLabel2 task4BillNo =new TaskExcuteByLabel2(this, "EWMS_UpExceptionMat", new String[]{Comm.CompanyID,Comm.StockID,BarCode,StorerCode,getStr(vNum),BeginTime+" 00:00:00",EndTime+" 23:59:59",Comm.UserID,getPersonnelID()}) {
					@Override
					public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> dialogMsg) {
						vBarCode.requestFocus();
						BaseActivity.playWin();
						// The subtraction must come before vNum is reset to 1; for example, 5
						// minus 2 leaves 3, and the toast then reports 3 items not yet put away.
						Qty = Qty-Util.toInt(getStr(vNum));
						vNum.setText("1");
						vStorerCode.setText("上架储位：");
						vSize.setText("尺码：");
						vMaterialCode.setText("名称：");
						if(Qty<=0){
							toast("该货品已上架完成！");
						}else{
							toast("尚有" + Qty + "件货品未上架！");
						}

					}
				};
				task4BillNo.execute();
				break;
			default:
				break;
		}
	}

	/**
	 * The calendar passed in is changed in place, so the field keeps the chosen date and the next
	 * dialog opens on it.
	 */
	protected void showDateSelect(Context context, final TextView view, final Calendar c) {
		if (c == null){	//没有日期时不弹出选择框
			return;
		}
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
				// The picker and Calendar both count months from zero, so the month passes
				// straight through.
				c.set(year, monthOfYear, dayOfMonth);
				view.setText(Util.timeFormatDateShort(c.getTime()));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ews_exception_time_begin:
				// Recreates a missing calendar as today so the dialog always has a date to start
				// from.
				if (mTimeBegin == null) {
					mTimeBegin = Calendar.getInstance();
				}
				showDateSelect(this, vBeginTime, mTimeBegin);
				break;
			case R.id.ews_exception_time_end:
				if (mTimeEnd == null) {
					mTimeEnd = Calendar.getInstance();
				}
				showDateSelect(this, vEndTime, mTimeEnd);
				break;
			case R.id.ews_exception_num:   //上架数量
				// The dialog opens prefilled with the current quantity.
				new HKDialogInput(this, vNum.getText().toString()) {
					@Override
					protected void onBtnOKClick(String value) {
						vNum.setText(value);
					}
				}.show();
				break;
			case R.id.ews_exception_finish:  //完成
				// Finish repeats the scan checks but reads the location from the vStorer text, and
				// asks for confirmation before submitting.
				if(isNull(StorerCode)){
					toast("请先扫条码！");
					return;
				}
				if(!getStr(vStorer).equalsIgnoreCase(StorerCode)){
					toast("扫描储位与上架储位不一致！");
					return;
				}
				if(Qty<Util.toInt(getStr(vNum))){
					toast("输入数量已超过异常货品数量！");
					return;
				}
				HKDialog2 dialog = new HKDialog2(this,"是否进行上架操作？"){
					@Override
					protected void onBtnOKClick() {
						String BeginTime = vBeginTime.getText().toString();
						String EndTime = vEndTime.getText().toString();
						TaskExcuteByLabel2 task4BillNo =new TaskExcuteByLabel2(HandleExceptionActivity.this, "EWMS_UpExceptionMat", new String[]{Comm.CompanyID,Comm.StockID,BarCode,StorerCode,getStr(vNum),BeginTime+" 00:00:00",EndTime+" 23:59:59",Comm.UserID,getPersonnelID()}) {
						@Override
						public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> dialogMsg) {
							vBarCode.requestFocus();
							BaseActivity.playWin();
							// The same update as the scan path, except that no remaining-count
							// message is shown when items remain.
							Qty = Qty-Util.toInt(getStr(vNum));
							vNum.setText("1");
							vStorerCode.setText("上架储位：");
							vSize.setText("尺码：");
							vMaterialCode.setText("名称：");
							if(Qty<=0){
								toast("该货品已上架完成！");
							}

						}
					};
					task4BillNo.execute();
				}
			};
			dialog.show();
			break;
			case R.id.ews_exception_cancel:
				// Closing the screen requires confirmation.
				HKDialog2 dialog1 = new HKDialog2(this,"是否退出？"){
					@Override
					protected void onBtnOKClick() {
						finish();
					}
				};
				dialog1.show();
				break;
		}
	}
}
