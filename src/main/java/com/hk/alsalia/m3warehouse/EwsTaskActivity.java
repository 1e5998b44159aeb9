/*
 * Lists the current user's e-commerce tasks: on create and on each refresh click it runs the
 * server query EWMS_selectMyTask with company, stock, user and personnel IDs. When rows come back
 * it binds them to the list through TaskListAdapter with the seven named columns.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.TaskGetTableByLabel;

public class EwsTaskActivity extends BaseActivity implements View.OnClickListener {
	ListView vListView;
	ImageButton vRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ews_task);

		vListView = (ListView) findViewById(R.id.m3_task_list_list);
		vRefresh = (ImageButton) findViewById(R.id.m3_task_list_refresh);

		vRefresh.setOnClickListener(this);

		getTaskDetail();
	}

	

	void getTaskDetail() {
		TaskGetTableByLabel task = new TaskGetTableByLabel(this, "EWMS_selectMyTask", new String[] { Comm.CompanyID, Comm.StockID, Comm.UserID,
				getPersonnelID() }, false) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				// Only this success path sets an adapter, so a refresh that returns no rows leaves
				// the earlier list on screen; the column names must match the query's result
				// fields.
				TaskListAdapter adapter = new TaskListAdapter(EwsTaskActivity.this, table, new String[] { "PickBillNo", "PickBeginTime", "PickBillType", "BillQty", "Qty", "ScanBillQty", "ScanQty"});
				vListView.setAdapter(adapter);
			}
		};
		task.execute();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.m3_task_list_refresh: {
			getTaskDetail();
		}
			break;

		default:
			break;
		}
	}

}
