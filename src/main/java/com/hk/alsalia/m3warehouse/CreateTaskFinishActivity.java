/*
 * Last step of creating a task: the screen shows the task number held by the
 * CreateTaskReviewActivity screen. Its finish button closes this screen together with three
 * earlier screens of the same flow.
 */
package com.hk.alsalia.m3warehouse;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk.alsalia.R;

/*
 * 新增任务-->完成
 * */
public class CreateTaskFinishActivity extends Activity implements
        View.OnClickListener {
    TextView vBillBo;
    Button vFinish;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.m3_create_task_finish);
        vBillBo=(TextView)findViewById(R.id.m3_create_task_BillNo);
        vFinish=(Button)findViewById(R.id.m3_create_task_finish);
        // Reads the static instance of CreateTaskReviewActivity, so that field must be non-null
        // when this screen is created, or this line throws.
        vBillBo.setText(CreateTaskReviewActivity.instance.BillNo);
        vFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m3_create_task_finish:
                CreateTaskFinishActivity.this.finish();
                // Each screen is closed through its static instance field. All three must be
                // non-null here, or the first null one throws and the later ones stay open.
                CreateTaskReview2Activity.instance.finish();
                CreateTaskReviewActivity.instance.finish();
                CreateTasksActivity.instance.finish();
                break;
        }
    }
}
