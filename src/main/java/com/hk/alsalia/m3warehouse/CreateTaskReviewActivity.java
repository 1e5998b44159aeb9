/*
 * Reviews one outbound bill before turning it into a shipping task. onCreate takes the bill header
 * from the row picked in CreateTasksActivity and the detail lines from CreateTaskReview2Activity's
 * taskTable, reaching both through their static instance fields, and copies the lines into
 * M3MatSize items. The finish button asks for confirmation, then postOutTask sends every item
 * under the CreateTask_CreateWaveBillOut label and opens CreateTaskFinishActivity when a bill
 * number comes back.
 */
package com.hk.alsalia.m3warehouse;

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

public class CreateTaskReviewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate so other screens can reach the most recently created review screen.
	 */
	public static CreateTaskReviewActivity instance;
	//明细数据集合
	List<M3MatSize> list = new ArrayList<M3MatSize>();
	TextView vBillNo,vBillNumber,vHandNumber,vUnit,vBillDate;
	Button vFinish;
	private TaskSubmitTableByLabel task;

	/**
	 * Header values copied from the selected row; BillNo is later replaced by the bill number the
	 * server returns.
	 */
	public String BillNo, BillTypeID, ManualBillNo, BillNumber, BillDate, SizeID,
	 StorerID,ExchangeObject, SowStorerID, MaterialID, Qty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.m3_reckon_storer2);

		setTitle("生成出货任务");

		instance = this;

		//初始化值
		DataRow dr = CreateTasksActivity.instance.drCurrentItem;

		// Both CreateTasksActivity and CreateTaskReview2Activity must still hold live instances
		// here; BillDate comes from the CheckDate column and BillNumber from Qty.
		BillNo = dr.get("BillNo");
		BillTypeID = dr.get("BillTypeID");
		ManualBillNo = dr.get("ManualBillNo");
		BillDate = dr.get("CheckDate");

		ExchangeObject = dr.get("ExchangeObject");
		BillNumber = dr.get("Qty");

		DataTable dt = CreateTaskReview2Activity.instance.taskTable;
		for (int i = 0; i < dt.getRowsCount(); i++) {
			DataRow dr1 = dt.getRows().get(i);
			M3MatSize m3 = new M3MatSize();
			m3.BillNo = BillNo;
			m3.SourceBillTypeID = BillTypeID;
			m3.MaterialID = dr1.get("MaterialID");
			m3.SizeID = dr1.get("SizeID");
			// StorerID is read by column position 5 rather than by name, so reordering taskTable's
			// columns changes the value sent.
			m3.StorerID = dr1.get(5);
			// Qty must be whole-number text; a value such as "3.0" makes Integer.valueOf throw
			// NumberFormatException.
			m3.Qty = Integer.valueOf(dr1.get("Qty"));
			m3.SowingStorerID = dr1.get("SowingStorerID");
			list.add(m3);
		}

		//获取控件
		vBillNo = (TextView) findViewById(R.id.m3_reckon_storer_billno);
		vBillNumber = (TextView) findViewById(R.id.m3_reckon_storer_billnumber);
		vHandNumber = (TextView) findViewById(R.id.m3_reckon_storer_handnumber);
		vUnit = (TextView) findViewById(R.id.m3_reckon_storer_unit);
		vBillDate = (TextView) findViewById(R.id.m3_reckon_storer_billdate);

		vFinish = (Button) findViewById(R.id.m3_reckon_storer_finish);

		//绑定事件
		vFinish.setOnClickListener(this);

		//设置值
		vBillNo.setText(BillNo);
		vHandNumber.setText(ManualBillNo);
		vUnit.setText(ExchangeObject);
		vBillDate.setText(BillDate);
		vBillNumber.setText(BillNumber);

	}

	/**
	 * 提交
	 */
	private void postOutTask() {

		// Each item becomes an inner array of eleven values at fixed positions: company, bill,
		// source type, material, size, storer, quantity, stock, user, operator and sowing storer;
		// reordering the put calls changes what each position means.
		JSONArray jsonArray4Submit = new JSONArray();

		for (M3MatSize obj : list) {
			JSONArray arr2 = new JSONArray();

			arr2.put(getCompanyID());//公司ID
			arr2.put(obj.BillNo);//单据编号
			arr2.put(obj.SourceBillTypeID);//来源单据类型
			arr2.put(obj.MaterialID);//商品ID
			arr2.put(obj.SizeID);//尺码ID
			arr2.put(obj.StorerID);//工单货主
			System.out.println(">>20170717:" + getCompanyID() + "/" + obj.StorerID + "/" + obj.SourceBillTypeID + "/" + obj.MaterialID + "/" + obj.SizeID + "/" + obj.Qty + "/" + getStockID() + "/" + obj.SowingStorerID + "/" + obj.BillNo + "/" + getUserID() + "/" + getPersonnelID());
			arr2.put(obj.Qty);//数量
			arr2.put(getStockID());//仓库ID
			arr2.put(getUserID());//用户ID
			arr2.put(getPersonnelID());//操作员
			arr2.put(obj.SowingStorerID);//播种墙货主
			jsonArray4Submit.put(arr2);

		}

		System.out.println(">>>>>>>>>>>>><<<<<" + jsonArray4Submit.toString());
		TaskSubmitTableByLabel task = new TaskSubmitTableByLabel(this, "CreateTask_CreateWaveBillOut", jsonArray4Submit) {
			@Override
			public void onTaskOver(boolean bSuccess, String err) {

				System.out.println(">>>>>>>>>>>>>..:success" + err);

				if (!bSuccess) {
					toast(err);
					return;
				}

				toast("任务生成成功!");

				// On success the err argument carries the new bill number.
				BillNo = err;

				// The finish screen opens and the win sound plays only when a non-empty bill
				// number came back; otherwise only the success toast shows.
				if(!CreateTaskReviewActivity.this.isNull(BillNo)) {

					CreateTaskReviewActivity.this.gotoActivity(CreateTaskFinishActivity.class);
					BaseActivity.playWin();
				}
			}
		};
		task.execute();
	}

	/**
	 * 事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.m3_reckon_storer_finish:

				// Submission happens only after the user confirms in the dialog.
				HKDialog2 dialog = new HKDialog2(this, "确认生成出货任务吗?") {

					@Override
					protected void onBtnOKClick() {
						postOutTask();
					}
				};
				dialog.show();
				break;
		}
	}
}
