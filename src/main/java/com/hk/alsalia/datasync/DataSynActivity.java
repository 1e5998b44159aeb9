/*
 * Lets the user choose which reference tables and pick-task bills to download, builds a
 * modification-time window for each checked one, and starts one background task per table. Each
 * table's last sync time is kept in an ID/name cache, shown on screen, and used as the default
 * start of its next window. The server's current time is fetched on create and, once known, caps
 * the end of the window. taskCount tracks running tasks, and every task reports back through
 * onDataSynOver, which saves the shared window end as that table's new last sync time.
 */
package com.hk.alsalia.datasync;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.BarcodeDao;
import com.hk.alsalia.db.CheckBillDetailDao;
import com.hk.alsalia.db.CheckBillMasterDao;
import com.hk.alsalia.db.IDNameCacheDao;
import com.hk.alsalia.db.MatInfoDao;
import com.hk.alsalia.db.PackageDao;
import com.hk.alsalia.db.SizeInfoDao;

import java.util.Calendar;
import java.util.Date;

public class DataSynActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Task labels, passed to each sync task and matched back, ignoring case, in onDataSynOver to
	 * tell which table finished.
	 */
	static final String label_mat = "Base_MatInfo";
	static final String label_size = "Base_SizeInfo";
	static final String label_barcode = "Base_MatSize";
	static final String label_BillCheckMaster = "Base_PickTaskBillNo";
	static final String label_BillCheckDetail = "Base_PickTaskSourceBill";

    static final String label_PackageBarcode = "Base_PackageBarCodeInfo";

	/**
	 * Cache keys under which each table's last successful window end is saved in onDataSynOver and
	 * read back in init.
	 */
	static final String LastSynTimeMat = "LastSynTimeMat";
	static final String LastSynTimeSize = "LastSynTimeSize";
	static final String LastSynTimeBarcode = "LastSynTimeBarcode";
	static final String LastSynTimeBillCheckMaster = "LastSynTimeBillCheckMaster";
	static final String LastSynTimeBillCheckDetail = "LastSynTimeBillCheckDetail";
    static final String LastSynTimePackageBarcode = "LastSynTimePackageBarcode";

    /**
     * Shown as the last sync time of a table that has no stored time, so its first download starts
     * from this text.
     */
    static String lastTimeStr = "2010-1-1";

	IDNameCacheDao cacheDao;

	/**
	 * Static copies of the cached times; init fills them, but dowmLoad reads the start times back
	 * from the text views.
	 */
	static String lastBarcodeSynTime;
	static String lastMatSynTime;
	static String lastSizeSynTime;
	static String lastBillCheckMasterSynTime;
	static String lastBillCheckDetailSynTime;

    static String lastPackageBarcodeSynTime;
	@BindView(R.id.datasyn_check_barcode) CheckBox vCheckBarCode;
	@BindView(R.id.datasyn_check_mat) CheckBox vCheckMat;
	@BindView(R.id.datasyn_check_size) CheckBox vCheckMatSize;
	@BindView(R.id.datasyn_check_check) CheckBox vCheckBillMaster;
	@BindView(R.id.datasyn_check_CheckDetail) CheckBox vCheckBillDetail;
    @BindView(R.id.datasyn_package_barcode) CheckBox vCheckPackageBarcode;

	@BindView(R.id.datasyn_check_period) CheckBox vPeriod;

	@BindView(R.id.datasyn_LastTime_barcode) TextView vLastTimeBarcode;
	@BindView(R.id.datasyn_LastTime_mat) TextView vLastTimeMat;
	@BindView(R.id.datasyn_LastTime_size) TextView vLastTimeSize;
	@BindView(R.id.datasyn_LastTime_check) TextView vLastTimeBillCheckMaster;
	@BindView(R.id.datasyn_LastTime_CheckDetail) TextView vLastTimeBillCheckDetail;
    @BindView(R.id.datasyn_LastTime_package_barcode) TextView vLastTimePackageBarcode;

	@BindView(R.id.datasyn_begin_time) TextView vBeginTime;
	@BindView(R.id.datasyn_end_time) TextView vEndTime;

	@BindView(R.id.datasyn_progress_barcode) ProgressBar vProgressBarCode;
	@BindView(R.id.datasyn_progress_mat) ProgressBar vProgressMat;
	@BindView(R.id.datasyn_progress_size) ProgressBar vProgressSize;
	@BindView(R.id.datasyn_progress_check) ProgressBar vProgressBillCheckMaster;
	@BindView(R.id.datasyn_progress_CheckDetail) ProgressBar vProgressBillCheckDetail;
    @BindView(R.id.datasyn_progress_package_barcode) ProgressBar vProgressPackageBarcode;

	@BindView(R.id.datasyn_bt_begin) Button vBeginDown;

	/**
	 * End of the current sync window, shared by every task started in one run; onDataSynOver
	 * stores this one value for whichever table succeeds.
	 */
	String synEndTime;
	/**
	 * Server clock text from Base_CurrentTime; stays null until that request succeeds.
	 */
	String serviceTime;

	/**
	 * Number of tasks still running; dowmLoad refuses to start while it is above zero, and
	 * onDataSynOver counts it down.
	 */
	int taskCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_datasync);
		ButterKnife.bind(this);
		init();

		// Runs in the background, so a download started before it answers falls back to the
		// device's end of day.
		getCurrentTimeFromServer();
	}

	private void init() {
		cacheDao = new IDNameCacheDao(this);

		vBeginTime.setText(Util.timeFormatDateShort(new Date()));
		vEndTime.setText(Util.timeFormatDateShort(new Date()));

		// When no time is stored for a key, the default start text is shown instead of a formatted
		// time.
		lastBarcodeSynTime = cacheDao.get(LastSynTimeBarcode);
		lastMatSynTime = cacheDao.get(LastSynTimeMat);
		lastSizeSynTime = cacheDao.get(LastSynTimeSize);
		lastBillCheckMasterSynTime = cacheDao.get(LastSynTimeBillCheckMaster);
		lastBillCheckDetailSynTime = cacheDao.get(LastSynTimeBillCheckDetail);
		lastPackageBarcodeSynTime =  cacheDao.get(LastSynTimePackageBarcode);

		if (!isNull(lastBarcodeSynTime))
			vLastTimeBarcode.setText(Util.timeFormat(lastBarcodeSynTime));
		else
			vLastTimeBarcode.setText(lastTimeStr);

		if (!isNull(lastMatSynTime))
			vLastTimeMat.setText(Util.timeFormat(lastMatSynTime));
		else
			vLastTimeMat.setText(lastTimeStr);

		if (!isNull(lastSizeSynTime))
			vLastTimeSize.setText(Util.timeFormat(lastSizeSynTime));
		else
			vLastTimeSize.setText(lastTimeStr);

		if (!isNull(lastBillCheckMasterSynTime))
			vLastTimeBillCheckMaster.setText(Util.timeFormat(lastBillCheckMasterSynTime));
		else
			vLastTimeBillCheckMaster.setText(lastTimeStr);

		if (!isNull(lastBillCheckDetailSynTime))
			vLastTimeBillCheckDetail.setText(Util.timeFormat(lastBillCheckDetailSynTime));
		else
			vLastTimeBillCheckDetail.setText(lastTimeStr);

        if (!isNull(lastPackageBarcodeSynTime))
            vLastTimePackageBarcode.setText(Util.timeFormat(lastPackageBarcodeSynTime));
        else
            vLastTimePackageBarcode.setText(lastTimeStr);

	}

	// 开始下载
	private void dowmLoad() {

		// A press while tasks run only shows a toast, so taskCount and the progress bars of
		// running tasks are not reset.
		if (taskCount > 0) {
			toast(getStr(R.string.base_downloading));//正在下载中，请等待...
			return;
		}



		// The window ends at the server time when known, else at the end of today on the device;
		// setSynEndTime may later move it to a chosen end date.
		if (!isNull(serviceTime))
			synEndTime = serviceTime;
		else
			synEndTime = Util.timeFormatDateEnd(new Date());

		// Each table's default start is the last sync time currently shown for it.
		String beginTime = getStr(vLastTimeBarcode);
		String matBeginTime = getStr(vLastTimeMat);
		String matSizeBeginTime = getStr(vLastTimeSize);
		String billCheckMasterTime = getStr(vLastTimeBillCheckMaster);
		String billCheckDetailTime = getStr(vLastTimeBillCheckDetail);

        String packageBarcodeBeginTime = getStr(vLastTimePackageBarcode);

		taskCount = 0;
		vProgressBarCode.setProgress(0);
		vProgressMat.setProgress(0);
		vProgressSize.setProgress(0);
		vProgressBillCheckMaster.setProgress(0);
		vProgressBillCheckDetail.setProgress(0);
        vProgressPackageBarcode.setProgress(0);

		// Barcode and material tasks send begin and end times as separate parameters instead of a
		// filter string.
		if (vCheckBarCode.isChecked()) {
			String barcodePeriod = getBarcodePeriod(beginTime);
			String endTime = getBarcodeEndTime();
			// An empty begin or end means a toast has already been shown, so the run stops here.
			if (isNull(barcodePeriod) || isNull(endTime))
				return;

			taskCount++;
			new TaskDataSyn4BarcodeActivity(this, label_barcode, vProgressBarCode, barcodePeriod, endTime) {
				BarcodeDao dao = new BarcodeDao(activity);
				@Override
				protected boolean saveData(DataTable data) {
					return dao.saveFromTable(data);
				}
			}.executeInBackground();

		}

		if (vCheckMat.isChecked()) {

			String barcodePeriod = getBarcodePeriod(matBeginTime);
			String endTime = getBarcodeEndTime();
			// Returning here leaves any task started above running, while the button text is not
			// switched to the syncing state.
			if (isNull(barcodePeriod) || isNull(endTime))
				return;
			// Rejects a window whose start text sorts after its end text.
			if ((barcodePeriod.compareTo(endTime)> 0 )) {

				toast(getStr(R.string.base_checkDate));
				return;
			}

			taskCount++;
			new TaskDataSyn4BarcodeActivity(this,label_mat,vProgressMat, barcodePeriod, endTime) {
				MatInfoDao dao =new MatInfoDao(activity);
				@Override
				protected boolean saveData(DataTable data) {
					return dao.saveFromTable(data);
				}
			}.executeInBackground();

		}



		if (vCheckMatSize.isChecked())//任务启动
		{
			// Size rows are filtered by modification time only, through setTimeFilter.
			String barcodePeriod = setTimeFilter(matSizeBeginTime);

			if (isNull(barcodePeriod))
				return;

			taskCount++;

			new TaskDataSynBaseActivity(this,label_size,vProgressSize, barcodePeriod) {
				SizeInfoDao dao =new SizeInfoDao(activity);
				@Override
				protected boolean saveData(DataTable data) {
					return dao.saveFromTable(data);
				}
			}.executeInBackground();

		}

		if (vCheckBillMaster.isChecked()) {
			// Bill tables add the current company and the logged-in user's PersonnelID on top of
			// the time filter.
			String barcodePeriod = setBillFilter(Comm.CompanyID, app.user.PersonnelID, billCheckMasterTime);

			if (isNull(barcodePeriod))

				return;
			taskCount++;

			new TaskDataSynBaseActivity(this,label_BillCheckMaster,vProgressBillCheckMaster, barcodePeriod) {
				CheckBillMasterDao dao =new CheckBillMasterDao(activity);
				@Override
				protected boolean saveData(DataTable data) {
					return dao.saveFromTable(data);
				}
			}.executeInBackground();

		}

		if (vCheckBillDetail.isChecked()) {
			String barcodePeriod = setBillFilter(Comm.CompanyID, app.user.PersonnelID, billCheckDetailTime);

			if (isNull(barcodePeriod))

				return;
			taskCount++;


			new TaskDataSynBaseActivity(this,label_BillCheckDetail,vProgressBillCheckDetail, barcodePeriod) {
				CheckBillDetailDao dao =new CheckBillDetailDao(activity);
				@Override
				protected boolean saveData(DataTable data) {
					return dao.saveFromTable(data);
				}
			}.executeInBackground();

		}

        if (vCheckPackageBarcode.isChecked()) {
            String timeFilter = setTimeFilter(packageBarcodeBeginTime);
            if (isNull(timeFilter))
                return;
            // Package barcodes are limited to the company and to rows with AllowUsed = 1 before
            // the time condition is appended.
            String barcodePeriod ="CompanyID = '" + getCompanyID()+ "' AND AllowUsed  = 1 AND " +
                    timeFilter;

            if (isNull(barcodePeriod))

                return;

            taskCount++;


            new TaskDataSynBaseActivity(this,label_PackageBarcode,vProgressPackageBarcode, barcodePeriod) {
                PackageDao dao =new PackageDao(activity);
                @Override
                protected boolean saveData(DataTable data) {
                    return dao.saveFromTable(data);
                }
            }.executeInBackground();

        }
		// Reached only when every checked table built its filter, so zero here means nothing was
		// checked.
		if (taskCount == 0) {
			toast(getStr(R.string.base_chooseData));//请选择下载对象
			return;
		}else
			vBeginDown.setText(getString(R.string.base_syncing));//同步中...

	}

	/**
	 * Prefixes the time filter with company and personnel conditions, giving CompanyID = 'C' And
	 * PersonnelID = 'P' And ModifyDTM >='T' for inputs C, P and T; returns null when the time
	 * filter fails.
	 */
	private String setBillFilter(String companyID, String personnelID, String billBeginTime ) {
		String barcodePeriod = setTimeFilter(billBeginTime);

		if (isNull(barcodePeriod))
			return null;
		return  " CompanyID = '"+companyID+
				"' And PersonnelID = '"+personnelID+
				"' And "+barcodePeriod;

	}



		/**
		 * Without the period box the filter is ModifyDTM >= time. With it, the picked dates
		 * replace that time: only a begin gives ModifyDTM >= begin, only an end gives ModifyDTM <=
		 * end plus 23:59:59, and both give the range, so begin D1 and end D2 yield ModifyDTM
		 * >='D1' AND ModifyDTM <='D2 23:59:59'. Returns an empty string after a toast when both
		 * dates are missing or the begin sorts after the end.
		 */
		private String setTimeFilter(String time) {
		//获取控件上的用户选择时间
		String beginTime = getStr(vBeginTime);
		String endTime = getStr(vEndTime);

		String filter = " ModifyDTM >='"+time+"' ";

		if (vPeriod.isChecked()) {
			if (isNull(endTime)) {
				if (isNull(beginTime)) {
					toast(getStr(R.string.base_syncdateIsNull));//请选择同步日期
					return "";
				}
				filter = " ModifyDTM >='"+beginTime+"' ";
			} else {
				// Extends the end date to the last second of that day so rows changed during it
				// are included.
				endTime = endTime + " 23:59:59";

				if (isNull(beginTime)) {
					filter = " ModifyDTM <='"+endTime+"' ";
				} else {
					if (beginTime.compareTo(endTime)> 0 ){

						toast(getStr(R.string.base_checkDate));
						return "";
					}
					filter = " ModifyDTM >='"+beginTime+"'  AND ModifyDTM <='"+endTime+"' ";
				}

				// An explicit end date also becomes the shared window end, capped at the server
				// time.
				setSynEndTime(Util.timeFormat(endTime));
			}
		}

		return filter;

	}

	/**
	 * With the period box checked the picked begin date replaces the last sync time; an empty pick
	 * gives an empty string after a toast.
	 */
	private String getBarcodePeriod(String beginTime) {
		if (vPeriod.isChecked()) {
			beginTime = getStr(vBeginTime);
			if (isNull(beginTime)) {
				toast(getStr(R.string.base_syncdateIsNull));
				return "";
			}

		}
		return beginTime;
	}

	/**
	 * Without the period box this returns the synEndTime that dowmLoad set just before, so it must
	 * be called after that assignment.
	 */
	private String getBarcodeEndTime() {
		if (vPeriod.isChecked()) {
			String endTime = getStr(vEndTime);
			if (isNull(endTime)) {
				toast(getStr(R.string.base_syncdateIsNull));
				return "";
			}
			endTime = endTime + " 23:59:59";
			setSynEndTime(endTime);
		}

		return synEndTime;
	}

	/**
	 * Keeps the window end no later than the server time by comparing the two strings; with no
	 * server time the given value stays.
	 */
	private void setSynEndTime(String endTime) {
		synEndTime = endTime;
		if (!isNull(serviceTime))
			if (synEndTime.compareTo(serviceTime) > 0)
				synEndTime = serviceTime;

	}

	/**
	 * On success the shared window end becomes that table's new start: it is shown, saved to the
	 * cache, and its box is unchecked so the next run skips the table. On failure an error dialog
	 * with sound is shown. Any exception while updating the screen or cache is ignored, and
	 * taskCount has already been lowered by then.
	 */
	public void onDataSynOver(boolean succ, String label, String errorInfo) {
		//返回这个方法就表示在此基类下的任何1个下载任务已经完成。每个任务会单独调用一次此回调方法
		taskCount--;
		try {
			if (succ) {

				if (label_barcode.equalsIgnoreCase(label)) {
					vLastTimeBarcode.setText(Util.timeFormat(synEndTime));
					vCheckBarCode.setChecked(false);
					cacheDao.save(LastSynTimeBarcode, synEndTime);

				} else if (label_mat.equalsIgnoreCase(label)) {

					vLastTimeMat.setText(Util.timeFormat(synEndTime));
					vCheckMat.setChecked(false);
					cacheDao.save(LastSynTimeMat, synEndTime);
				} else if (label_size.equalsIgnoreCase(label)) {
					vLastTimeSize.setText(Util.timeFormat(synEndTime));
					vCheckMatSize.setChecked(false);
					cacheDao.save(LastSynTimeSize, synEndTime);
				} else if (label_BillCheckMaster.equalsIgnoreCase(label)) {

					vLastTimeBillCheckMaster.setText(Util.timeFormat(synEndTime));
					vCheckBillMaster.setChecked(false);
					cacheDao.save(LastSynTimeBillCheckMaster, synEndTime);
				} else if (label_BillCheckDetail.equalsIgnoreCase(label)) {

					vLastTimeBillCheckDetail.setText(Util.timeFormat(synEndTime));
					vCheckBillDetail.setChecked(false);
					cacheDao.save(LastSynTimeBillCheckDetail, synEndTime);
				}
                else if (label_PackageBarcode.equalsIgnoreCase(label)) {

                    vLastTimePackageBarcode.setText(Util.timeFormat(synEndTime));
                    vCheckPackageBarcode.setChecked(false);
                    cacheDao.save(LastSynTimePackageBarcode, synEndTime);
                }

			} else {

				showDialogWithErrorSound(errorInfo);

			}

		}catch (Exception e){}

		// The success message appears only when the last task to finish succeeded; failures have
		// already shown their own dialogs.
		if (taskCount <= 0 && succ) {
			toast(getStr(R.string.base_syncSuccess));//同步成功
			vBeginDown.setText(getStr(R.string.base_syncSuccess));//同步成功
		}
	}




	/**
	 * Asks for confirmation before leaving while tasks run; otherwise closes at once.
	 */
	private void backSure() {
		if (taskCount > 0) {
			new HKDialog2(this,getStr(R.string.base_CancelDown)) {//取消下载
				@Override
				protected void onBtnOKClick() {
					DataSynActivity.this.finish();
				};
			}.show();
		} else
			finish();
	}


	/****************** 以下代码实现从服务器获取当前时间的代码 **************************/
	private void getCurrentTimeFromServer() {

		// Base_CurrentTime takes no parameters; on success its message is the server time text, on
		// failure the error shown in a dialog.
		new TaskExcuteByLabel(this, "Base_CurrentTime", new String[0]) {

			@Override
			public void onTaskOver(boolean succ, boolean canceled,  String msg) {
				if (succ) {
					serviceTime = msg;
				} else {
					new HKDialog1(DataSynActivity.this, msg).show();
				}
			}
		}.executeInBackground();

	}

	/*********************** 以下实现按后退键的处理的代码 **********************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				// Back is consumed so the confirmation in backSure runs instead of the default
				// close.
				backSure();
				return true;

		}
		return super.onKeyDown(keyCode, event);

	}


	/****************** 以下代码实现日期选择等 **************************/
	protected void showDateSelect(Context context, final TextView dateText, final Calendar date) {
		// No picker is shown without a calendar to hold the chosen date.
		if (date == null) {
			return;
		}

		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picker's month is zero-based, the same as Calendar.set expects.
				date.set(year, monthOfYear, dayOfMonth);
				dateText.setText(Util.timeFormatDateShort(date.getTime()));
			}

		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();

	}

	@Override
	public void onClick(View v) {
		System.out.println("onClick!");
		System.out.println("datasyn_bt_begin:" + R.id.datasyn_bt_begin+"  v.getId():" + v.getId());
		switch (v.getId()) {
			case R.id.datasyn_end_time:
				showDateSelect(this, vEndTime, Calendar.getInstance());

				// Picking either date switches on the period filter.
				vPeriod.setChecked(true);
				break;

			case R.id.datasyn_begin_time:
				showDateSelect(this, vBeginTime, Calendar.getInstance());

				vPeriod.setChecked(true);
				break;

			case R.id.datasyn_bt_begin:
				if (vPeriod.isChecked()) {
					String beginTime = getStr(vBeginTime);
					// Stops with a sound and a toast when the begin text equals the
					// base_syncBeginTime string.
					if (beginTime.equalsIgnoreCase( getStr(R.string.base_syncBeginTime))) {
						playStop();
						toast(getStr(R.string.base_setSyncBeginTime));//请设置一个同步起始日期!
						return;
					}
				}
				dowmLoad();//开始下载
				break;

			case R.id.datasyn_bt_back:
				backSure();

				break;
		}

	}

}
