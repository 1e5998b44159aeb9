/*
 * Shows the header of the bill selected in CreateTasksActivity and turns each detail row of
 * CreateTaskReview2Activity.instance.taskTable into an M3MatSize. After the user confirms, it
 * submits all of them in one call to "CreateTask_CreateWaveBillOut". A success that returns a
 * non-empty bill number opens the finish screen, and a failure shows the server message.
 */
package com.hk.alsalia.m4out;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CreateTaskReviewActivity extends BaseActivity implements
		View.OnClickListener {

	TextView vBillNo;
	TextView vBillNumber;
	TextView vHandNumber;
	TextView vUnit;
	TextView vBillDate;
	Button vFinish;

	private TaskSubmitTableByLabel task;
	public String BillTypeID, BillNo, BillDate, ExchangeObject, Qty,
			BillNumber, ManualBillNo, SowStorerID, StorerID, MaterialID,
			SizeID;
	List<M3MatSize> list = new ArrayList<M3MatSize>();

	public static CreateTaskReviewActivity instance;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.m3_reckon_storer2);
		setTitle(getString(R.string.m4_cta_CreateTask));

		instance = this;

		DataRow dr = CreateTasksActivity.instance.drCurrentItem;
		BillNo = dr.get("BillNo");
		BillTypeID = dr.get("BillTypeID");
		ManualBillNo = dr.get("ManualBillNo");
		BillDate = dr.get("CheckDate");
		ExchangeObject = dr.get("ExchangeObject");
		BillNumber = dr.get("Qty");

		// Requires the previous screen's instance and taskTable to still exist when this screen
		// opens.
		DataTable billDetailTable = CreateTaskReview2Activity.instance.taskTable;
		for (int i = 0; i < billDetailTable.getRowsCount(); i++) {
			DataRow c = billDetailTable.getRows().get(i);
			M3MatSize m3 = new M3MatSize();
			m3.BillNo = BillNo;
			m3.SourceBillTypeID = BillTypeID;
			m3.MaterialID = c.get("MaterialID");
			m3.SizeID = c.get("SizeID");
			// Reads the storer by position, from the same column index 5 that the previous screen
			// checked before opening this one.
			m3.StorerID = c.get(5);
			// Qty must be an integer string, or Integer.valueOf throws and onCreate fails.
			m3.Qty = Integer.valueOf(c.get("Qty"));
			m3.SowingStorerID = c.get("SowingStorerID");

			list.add(m3);
		}

		vBillNo = (TextView) findViewById(R.id.m3_reckon_storer_billno);
		vBillNumber = (TextView) findViewById(R.id.m3_reckon_storer_billnumber);
		vHandNumber = (TextView) findViewById(R.id.m3_reckon_storer_handnumber);
		vUnit = (TextView) findViewById(R.id.m3_reckon_storer_unit);
		vBillDate = (TextView) findViewById(R.id.m3_reckon_storer_billdate);
		vFinish = (Button) findViewById(R.id.m3_reckon_storer_finish);

		vFinish.setOnClickListener(this);

		vBillNo.setText(BillNo);
		vHandNumber.setText(ManualBillNo);
		vUnit.setText(ExchangeObject);
		vBillDate.setText(BillDate);
		vBillNumber.setText(BillNumber);

	}

	private void postOutTask() {

		// One inner array per row, with eleven values in fixed order: company, bill, source bill
		// type, material, size, storer, quantity, stock, user, personnel and sowing storer.
		// Reorder them only together with the receiving label.
		JSONArray ja = new JSONArray();
		for (M3MatSize m3 : list) {
			JSONArray j = new JSONArray();
			j.put(getCompanyID());
			j.put(m3.BillNo);
			j.put(m3.SourceBillTypeID);
			j.put(m3.MaterialID);
			j.put(m3.SizeID);
			j.put(m3.StorerID);

			System.out.println(">>20170717:" + getCompanyID() + "/"
					+ m3.StorerID + "/" + m3.SourceBillTypeID + "/"
					+ m3.MaterialID + "/" + m3.SizeID + "/" + m3.Qty + "/"
					+ getStockID() + "/" + m3.SowingStorerID + "/" + m3.BillNo
					+ "/" + getUserID() + "/" + getPersonnelID());

			j.put(m3.Qty);
			j.put(getStockID());
			j.put(getUserID());
			j.put(getPersonnelID());
			j.put(m3.SowingStorerID);
			ja.put(j);
		}

		task = new TaskSubmitTableByLabel(this, "CreateTask_CreateWaveBillOut",
				ja) {
			@Override
			public void onTaskOver(boolean hasSuccess, String result) {
				if (hasSuccess) {
					toast(getString(R.string.m4_ctr_createTaskSucess));
					// The returned result replaces BillNo; an empty result shows the success toast
					// but stays on this screen.
					BillNo = result;
					if (!isNull(BillNo)) {
						gotoActivity(CreateTaskFinishActivity.class);
						BaseActivity.playWin();
					}
				} else {
					showDialogWithStopSound(result);
				}
			}

		};
		task.execute();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_reckon_storer_finish:
			// Submission happens only after the user confirms in this dialog.
			new HKDialog2(CreateTaskReviewActivity.this,
					getString(R.string.m4_ctr_ensureCreateTask)) {

				@Override
				protected void onBtnOKClick() {

					postOutTask();
				}
			}.show();

			break;

		}
	}

}
