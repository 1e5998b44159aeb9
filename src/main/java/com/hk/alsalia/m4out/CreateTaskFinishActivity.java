/*
 * Shows the bill number of the task just created, and its Finish button closes this screen
 * together with the three earlier screens of the flow, each through its static instance field.
 */
package com.hk.alsalia.m4out;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk.alsalia.R;

public class CreateTaskFinishActivity extends Activity implements View.OnClickListener {
	
	TextView vBillBo;
	Button vFinish;
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_create_task_finish);
		vBillBo = (TextView) this.findViewById(R.id.m3_create_task_BillNo);
		vFinish = (Button) this.findViewById(R.id.m3_create_task_finish);
		
		// CreateTaskReviewActivity.instance must already be set when this screen opens.
		vBillBo.setText(CreateTaskReviewActivity.instance.BillNo);
		vFinish.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_create_task_finish:
			CreateTaskFinishActivity.this.finish();
			// Each static instance must be non-null here, or the chain stops with an exception.
			CreateTaskReview2Activity.instance.finish();
			CreateTaskReviewActivity.instance.finish();
			CreateTasksActivity.instance.finish();
			break;

		default:
			break;
		}
	}
	
}
