/*
 * Lists the current user's pick tasks and runs claim, release and start actions on the selected
 * one. Each `onResume` reloads the list, using the filter clause and status held in static fields
 * of `EwsTaskFilterActivity`. Tapping a row stores its index in the static
 * `TaskListAdapter.currentPosition` and copies its bill number and type into `BillNo` and
 * `PickBillType`. The three action buttons each require a selection and send a labelled command
 * for that bill. Start checks the signing state first and opens the hot-pick screen for type "0"
 * or the single-pick screen for any other type, asking for confirmation when the bill is not yet
 * signed.
 */
package com.hk.alsalia.m6ews;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;

import java.util.ArrayList;

/**
 * 拣货作业列表
 */
public class EwsTaskActivity extends BaseActivity implements View.OnClickListener {

    ListView vListView;
    ImageButton vRefresh;
    ImageButton vFilter;
    Button vStart;
    Button vPersonnel;
    Button vCancel;
    DataTable dt;
    TaskListAdapter adapter;
    /**
     * Set true in `onCreate`; `onResume` prints it and reloads the list either way.
     */
    public static boolean isNeedRefresh = true;
    /**
     * The open filter screen, if any; the back key finishes it together with this screen.
     */
    public static EwsTaskFilterActivity filterActivity;
    /**
     * Bill type and number of the tapped row; only the row click sets them, and all three commands
     * send them.
     */
    String PickBillType;
    String BillNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ews_task);
        vListView = (ListView) findViewById(R.id.m3_task_list_list);
        vRefresh = (ImageButton) findViewById(R.id.m3_task_list_refresh);
        vFilter = (ImageButton) findViewById(R.id.m3_task_list_filter);
        vStart = (Button) findViewById(R.id.ews_task_start);
        vPersonnel = (Button) findViewById(R.id.ews_task_personnel);
        vCancel = (Button) findViewById(R.id.ews_task_cancel);
        vStart.setOnClickListener(this);
        vPersonnel.setOnClickListener(this);
        vCancel.setOnClickListener(this);
        vRefresh.setOnClickListener(this);
        vFilter.setOnClickListener(this);
        isNeedRefresh = true;
        //设置单击事件
        vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //取消上次的选中
                TaskListAdapter.currentPosition = position;
                adapter.notifyDataSetInvalidated();
                //更新单号信息
                DataRow row = dt.rows.get(TaskListAdapter.currentPosition);
                PickBillType = row.get("PickBillType");
                BillNo = row.get("PickBillNo");
            }
        });
    }

    /**
     * Queries tasks with the filter clause and status, turning the status into a string through `+
     * ""`. Success replaces `dt` and rebuilds the adapter over the listed columns. Failure or no
     * rows clears the list by setting a null adapter, while `dt` keeps its previous table.
     */
    void doSearch() {
        new TaskGetTableByLabel(this, "EWMS_selectMyTask"
                , new String[]{Comm.CompanyID, Comm.StockID, Comm.UserID, getPersonnelID(), EwsTaskFilterActivity.sql, EwsTaskFilterActivity.SqlStatus + ""}, false) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable dataTable) {
                dt = dataTable;
                adapter = new TaskListAdapter(EwsTaskActivity.this, dataTable
                        , new String[]{
                        "PickBillNo"
                        , "PickBeginTime"
                        , "PickBillType"
                        , "BillQty"
                        , "Qty"
                        , "ScanBillQty"
                        , "ScanQty"
                        , "PersonnelName"
                });
                vListView.setAdapter(adapter);
            }

            @Override
            protected void onTaskFailOrNoData(boolean isNoData, String message) {
                adapter = null;
                vListView.setAdapter(adapter);
            }
        }.execute();
    }

    //释放人员
    void CancelPersonnel() {
        // Releases the bill's assigned personnel; on success it shows a toast and reloads, and on
        // failure it shows the error through `showDialogWithStopSound`.
        new TaskExcuteByLabel2(this, "EWS_CancelPersonnel", new String[]{Comm.CompanyID, getStockID(), BillNo, getUserID(), getPersonnelID()}) {
            @Override
            public void onTaskSuccess(boolean isAsk, String sResult, ArrayList<String> arrValues) {
                toast(getString(R.string.m6_eta_cancelSuccess));
                doSearch();
            }

            @Override
            public void onTaskFailed(String errMessage) {
                showDialogWithStopSound(errMessage);
            }
        }.execute();
    }

    //认领人员
    void ClaimPersonnel() {
        // Claims the bill by sending the same status-check command that Start uses, including the
        // bill type, then reloads on success.
        new TaskExcuteByLabel2(this, "EWS_CheckPickBillStatus", new String[]{Comm.CompanyID, getStockID(), BillNo, Comm.UserID, getPersonnelID(), PickBillType}) {
            @Override
            public void onTaskSuccess(boolean isAsk, String sResult, ArrayList<String> arrValues) {
                toast(getString(R.string.m6_eca_signSuccess));
                doSearch();
            }

            @Override
            public void onTaskFailed(String errMessage) {
                new HKDialog1(EwsTaskActivity.this, errMessage).show();
            }
        }.execute();
    }

    //签名
    void CheckPersonnel() {
        // `isAsk` true means the command lets picking start right away. When it is false, the user
        // confirms in a dialog, the bill is claimed with `EWS_CheckPickBillStatus`, and the pick
        // screen opens only after that succeeds.
        new TaskExcuteByLabel2(this, "EWS_CheckPersonnel", new String[]{Comm.CompanyID, getStockID(), BillNo, getUserID(), getPersonnelID()}) {
            @Override
            public void onTaskSuccess(boolean isAsk, String sResult, ArrayList<String> arrValues) {
                if (isAsk) {
                    // Type "0" goes to `EwsHotPick2Activity` and every other type to
                    // `EwsSinglePickActivity`; the same rule is repeated after the confirmation
                    // path.
                    if (PickBillType.equalsIgnoreCase("0")) {
                        gotoActivity(EwsHotPick2Activity.class, new String[]{BillNo, PickBillType});
                    } else {
                        gotoActivity(EwsSinglePickActivity.class, new String[]{BillNo, PickBillType});
                    }
                } else {
                    String signMessage = getString(R.string.m6_epa_signBill) + BillNo + getString(R.string.m6_epa_billNo);
                    new HKDialog2(EwsTaskActivity.this, signMessage) {
                        @Override
                        protected void onBtnOKClick() {
                            new TaskExcuteByLabel2(EwsTaskActivity.this, "EWS_CheckPickBillStatus", new String[]{Comm.CompanyID, getStockID(), BillNo, Comm.UserID, getPersonnelID(), PickBillType}) {
                                @Override
                                public void onTaskSuccess(boolean isAsk, String sResult, ArrayList<String> arrValues) {
                                    if (PickBillType.equalsIgnoreCase("0")) {
                                        gotoActivity(EwsHotPick2Activity.class, new String[]{BillNo, PickBillType});
                                    } else {
                                        gotoActivity(EwsSinglePickActivity.class, new String[]{BillNo, PickBillType});
                                    }
                                }

                                @Override
                                public void onTaskFailed(String errMessage) {
                                    new HKDialog1(EwsTaskActivity.this, errMessage).show();
                                }
                            }.execute();
                        }
                    }.show();
                }
            }

            @Override
            public void onTaskFailed(String errMessage) {
                showDialogWithStopSound(errMessage);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_task_list_refresh:
                doSearch();
                break;
            case R.id.m3_task_list_filter:
                gotoExistActivity(EwsTaskFilterActivity.class);
                break;
            case R.id.ews_task_start:
                // A negative index means no row is selected, so the action is refused with a
                // toast; the Personnel and Cancel branches use the same guard.
                if (TaskListAdapter.currentPosition < 0) {
                    toast(getString(R.string.m6_eta_chooseTaskFirst));
                    return;
                }
                CheckPersonnel();
                break;
            case R.id.ews_task_personnel:
                if (TaskListAdapter.currentPosition < 0) {
                    toast(getString(R.string.m6_eta_chooseTaskFirst));
                    return;
                }
                ClaimPersonnel();
                break;
            case R.id.ews_task_cancel:
                if (TaskListAdapter.currentPosition < 0) {
                    toast(getString(R.string.m6_eta_chooseTaskFirst));
                    return;
                }
                CancelPersonnel();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("EwsTaskActivity.onResume-------------------------------" + isNeedRefresh);
        // Reloads on every resume, so coming back from the filter or pick screens refreshes the
        // list.
        doSearch();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back clears the static filter so the next visit starts unfiltered, finishes the
                // filter screen if one is open, then closes this screen and consumes the key.
                if (filterActivity != null) {
                    EwsTaskFilterActivity.sql = "";
                    EwsTaskFilterActivity.SqlStatus = 0;
                    filterActivity.finish();
                }
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
