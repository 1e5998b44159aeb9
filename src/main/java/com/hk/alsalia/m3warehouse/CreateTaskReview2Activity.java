/*
 * Works out the picking storer for the task row chosen on the CreateTasksActivity screen. The user
 * picks areas and zones from server lists, and the reckon button loads the task's goods lines for
 * those choices. A scanned storer is checked against the server, and the unify button writes that
 * storer into every line. The finish button needs every line's column at index 5 to hold a value
 * before it opens CreateTaskReviewActivity. Area and zone IDs are kept as quoted, comma-separated
 * strings that go straight into the detail query.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.SDStockSelectDialog;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.UtilPre;

import java.util.ArrayList;

/*
 * 计算拣货储位
 * */
public class CreateTaskReview2Activity extends BaseScan2Activity implements
        View.OnClickListener {
    /**
     * Set in onCreate; CreateTaskFinishActivity closes this screen through it.
     */
    public static CreateTaskReview2Activity instance;
    TextView vArea;
    TextView vZone;
    EditText vStorer;
    ListView vListView;
    Button vReckon;
    Button vUnify;
    Button vFinish;
    String[] StorerArr;
    String[] ZoneArr;
    DataTable StorerTable;
    String Storer = "";

    String[] AreaArr;
    DataTable ZoneTable;
    DataTable AreaTable;
    CommonTableAdapter adapter;
    DataTable taskTable;
    DataTable dtDetail;
    /**
     * Selected area IDs as quoted, comma-separated text, e.g. 'A1','B2'; empty when none is
     * chosen.
     */
    String StateIds = "";
    /**
     * Display names of the chosen areas, each followed by a semicolon.
     */
    String CNStateNames = "";
    /**
     * Chosen zone IDs, in the same quoted, comma-separated form as StateIds.
     */
    String SubAreaIDs = "";
    String SubAreaNames = "";

    public String StorerName;
    /**
     * Set from the server reply in CheckStorer or from a storer menu pick; the unify button
     * refuses while it is null or empty.
     */
    public String StorerID;
    public String ManualBillNo;  //手工单号
    public String BillDate;//盘点日期
    public String BillNo;// 任务号码
    public String BillTypeID;// 单别代码
    public String ExchangeObject;
    public String BillNumber;
    public String ExtentCodeList;//范围编号列表
    public String SubAreaIDList;// 分区ID列表

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.m3_reckon_storer);
        this.setTitle("计算拣货储位");
        instance = this;
        // Reads the chosen row through the static instance of CreateTasksActivity, which must be
        // non-null with drCurrentItem set before this screen opens.
        DataRow dr = CreateTasksActivity.instance.drCurrentItem;

        BillNo = dr.get("BillNo");
        BillTypeID = dr.get("BillTypeID");
        ManualBillNo = dr.get("ManualBillNo");
        BillDate = dr.get("CheckDate");
        ExchangeObject = dr.get("ExchangeObject");
        // BillNumber holds the row's Qty column.
        BillNumber = dr.get("Qty");


        vArea = (TextView) findViewById(R.id.m3_reckon_storer_area);
        vZone = (TextView) findViewById(R.id.m3_reckon_storer_zone);
        vStorer = (EditText) findViewById(R.id.m3_reckon_storer_storer);
        vListView = (ListView) findViewById(R.id.m3_reckon_storer_lv);
        vReckon = (Button) findViewById(R.id.m3_reckon_storer_reckon);
        vFinish = (Button) findViewById(R.id.m3_reckon_storer_finish);
        vUnify = (Button) findViewById(R.id.m3_reckon_storer_unify);
        vReckon.setOnClickListener(this);
        vFinish.setOnClickListener(this);
        vArea.setOnClickListener(this);
        vZone.setOnClickListener(this);
        vUnify.setOnClickListener(this);
        readyScan(new EditText[]{vStorer});


        // Restores the area choice saved by the area dialog, so the reckon check on vArea can pass
        // without opening the dialog again; zones have no such restore.
        StateIds = UtilPre.getString(this, UtilPre.Str.AreaIDs);
        CNStateNames = UtilPre.getString(this, UtilPre.Str.AreaNames);
        vArea.setText(CNStateNames);
    }

    /*
     * area
     */
    void showAreaSelectDo() {
        TaskGetTableByLabel2 task1 = new TaskGetTableByLabel2(this,
                "CreateTask_GetArea", null) {


            @Override
            protected void onTaskSuccessAndHaveData(DataTable dt, boolean isAsk, String info, ArrayList<String> al) {
                AreaArr = new String[dt.getRowsCount()];
                AreaTable = dt;
                // Strips the quotes and splits on commas to get bare IDs: 'A1','B2' becomes A1,B2
                // and then [A1, B2]. Each matching row is then marked IsSelect=1 and shows as
                // already chosen.
                String areaIds = StateIds.replace("'", "");
                String[] str_AreaIDs = areaIds.split(",");
                for (int i = 0; i < AreaTable.getRowsCount(); i++) {
                    for (int j = 0; j < str_AreaIDs.length; j++) {
                        if (AreaTable.getRows().get(i).get("StateId").equals(str_AreaIDs[j])) {
                            AreaTable.getRows().get(i).set("IsSelect", "1");
                        }
                    }
                }

                SDStockSelectDialog dialog = new SDStockSelectDialog(
                        CreateTaskReview2Activity.this, AreaTable, "CNStateName", false) {
                    @Override
                    public void onSure(DataTable dt) {
                        StateIds = "";
                        CNStateNames = "";
                        vArea.setText(CNStateNames);
                        // Rebuilds both strings from scratch out of the rows still marked
                        // IsSelect=1. With A1 (North) and B2 (South) ticked, StateIds becomes
                        // 'A1','B2', and CNStateNames becomes North;South;.
                        for (DataRow dr : dt.rows) {
                            //区域名称
                            if (dr.get("IsSelect").equalsIgnoreCase("1")) {
                                StateIds = StateIds + "'" + dr.get("StateId") + "',";
                                CNStateNames = CNStateNames + dr.get("CNStateName") + ";";
                            }
                        }
                        // Only the trailing comma is cut, and only when at least one area was
                        // chosen, giving 'A1','B2'. With none chosen, both strings stay empty and
                        // the reckon button will refuse.
                        if (!isNull(StateIds))
                            StateIds = StateIds.substring(0, StateIds.length() - 1);
                        System.out.println("StateId:" + StateIds);
                        System.out.println("CNStateName:" + CNStateNames);
                        vArea.setText(CNStateNames);
                        // Saved so the next onCreate shows the same area choice.
                        UtilPre.save(CreateTaskReview2Activity.this, UtilPre.Str.AreaIDs, StateIds);
                        UtilPre.save(CreateTaskReview2Activity.this, UtilPre.Str.AreaNames, CNStateNames);
                    }

                    @Override
                    public void onClear() {

                    }

                    @Override
                    public void onRefresh() {
                    }
                };
                dialog.show();
            }

        };
        task1.execute();
    }

    /*
     * ZoneName 获取分区
     */
    void showZoneSelectDo() {
        // Zones are fetched for the current company and stock.
        TaskGetTableByLabel2 task2 = new TaskGetTableByLabel2(this,
                "CreateTask_GetZone", new String[]{getCompanyID(), getStockID()}) {


            @Override
            protected void onTaskSuccessAndHaveData(DataTable dt, boolean isAsk, String info, ArrayList<String> al) {
                ZoneArr = new String[dt.getRowsCount()];
                ZoneTable = dt;
                SDStockSelectDialog dialog = new SDStockSelectDialog(
                        CreateTaskReview2Activity.this, ZoneTable, "SubAreaName", false) {
                    @Override
                    public void onSure(DataTable dt) {
                        // Built the same way as the area strings, but not saved to UtilPre, so the
                        // zone choice lasts only while this screen lives.
                        SubAreaIDs = "";
                        SubAreaNames = "";
                        vZone.setText(SubAreaNames);
                        for (DataRow dr : dt.rows) {
                            //分区名称
                            if (dr.get("IsSelect").equalsIgnoreCase("1")) {
                                SubAreaIDs = SubAreaIDs + "'" + dr.get("SubAreaID") + "',";
                                SubAreaNames = SubAreaNames + dr.get("SubAreaName") + ";";
                            }
                        }
                        if (!isNull(SubAreaIDs))
                            SubAreaIDs = SubAreaIDs.substring(0, SubAreaIDs.length() - 1);
                        System.out.println("SubAreaID:" + SubAreaIDs);
                        System.out.println("SubAreaName:" + SubAreaNames);
                        vZone.setText(SubAreaNames);
                    }

                    @Override
                    public void onClear() {

                    }

                    @Override
                    public void onRefresh() {
                    }
                };
                dialog.show();
            }

        };
        task2.execute();
    }

    /*
     * 获取储位
     */
    void showStorerSelectDo() {
        TaskGetTableByLabel2 task2 = new TaskGetTableByLabel2(this,
                "CreateTask_GetStorer", new String[]{getCompanyID(), getStockID()}) {


            @Override
            protected void onTaskSuccessAndHaveData(DataTable dt, boolean isAsk, String info, ArrayList<String> al) {
                StorerArr = new String[dt.getRowsCount()];
                StorerTable = dt;
                // Each menu entry reads code/name, and its position matches the row index used in
                // onItemClick.
                for (int i = 0; i < dt.getRowsCount(); ++i) {
                    DataRow dr = dt.rows.get(i);
                    StorerArr[i] = dr.get("StorerCode") + "/" + dr.get("StorerName");
                }
                HKPopupMenu Storermenu = new HKPopupMenu(
                        CreateTaskReview2Activity.this, StorerArr) {

                    @Override
                    public void onItemClick(int position) {
                        DataRow dr = StorerTable.rows.get(position);
                        StorerID = dr.get("StorerID");
                        System.out.println(">>>>>>>StorerID:" + dr.get("StorerID") + "  " + StorerID + ">>>>>>>StorerCode:" + dr.get("StorerName")
                                + StorerName);
                        // StorerName takes the StorerCode column, the same text put in vStorer,
                        // and the unify step shows this value on each line.
                        StorerName = dr.get("StorerCode");
                        vStorer.setText(dr.get("StorerCode"));
                    }
                };
                Storermenu.show();
                Storermenu.setCanceledOnTouchOutside(false);
            }

        };
        task2.execute();
    }

    /*
     * 校验储位
     */
    void CheckStorer(String StorerCode) {
        // Same label as the storer list, with the scanned code added as a third argument; on
        // success the reply's info text is taken as the storer ID.
        TaskExcuteByLabel2 task = new TaskExcuteByLabel2(
                this, "CreateTask_GetStorer", new String[]{getCompanyID(), getStockID(), StorerCode}) {

            @Override
            public void onTaskSuccess(boolean isAsk, String info,
                                      ArrayList<String> al) {
                BaseActivity.playBeep();
                System.out.println("msg:" + info);

                StorerID = info;
                // StorerName comes from the field text, not from the reply.
                StorerName = getStr(vStorer);

            }

            @Override
            public void onTaskFailed(String info) {
                BaseActivity.playError();
                CreateTaskReview2Activity.this.toast("储位不存在！");
                // The field and StorerID are both cleared.
                StorerID = "";
                vStorer.setText("");

            }

        };
        task.execute();
    }


    /**
     * 获取任务单据清单表
     */
    private void getTaskDetail() {
        // Cleared before the request so the unify and finish buttons refuse until a new result is
        // stored; if no result with data arrives, taskTable stays null.
        taskTable = null;
        vListView.setAdapter(null);
        // Sends company, stock, the quoted area and zone ID lists, the task number and the bill
        // type.
        TaskGetTableByLabel2 task2 = new TaskGetTableByLabel2(
                this, "CreateTask_GetOutBillSize",
                new String[]{getCompanyID(), getStockID(), StateIds, SubAreaIDs, BillNo, BillTypeID}) {


            @Override
            protected void onTaskSuccessAndHaveData(DataTable dt, boolean isAsk, String info, ArrayList<String> al) {

                CreateTaskReview2Activity.this.taskTable = dt;
                BaseActivity.playBeep();
                adapter = new CommonTableAdapter(CreateTaskReview2Activity.this, taskTable, R.layout.m3_i_scan21) {

                    @Override
                    public void convert(ViewHolder holder, DataRow item) {

                        TextView tv1 = holder.getView(R.id.m3_i_scan21_code);
                        TextView tv2 = holder.getView(R.id.m3_i_scan21_qty);
                        tv1.setText(item.get("BillNo") + "\r\n" + item.get("MaterialID")
                                + "\r\n" + item.get("SizeID"));
                        // Shows the column at index 5, the same column the finish button requires
                        // to be non-empty on every line.
                        tv2.setText(item.get("Qty") + "\r\n" + item.get(5));

                    }
                };
                vListView.setAdapter(adapter);


            }

        };
        task2.execute();
    }

    @Override
    protected void onScanEnter(int id, String code) {
        switch (id) {
            // A scan into the storer field is checked against the server rather than picked from a
            // list.
            case R.id.m3_reckon_storer_storer:
                CheckStorer(code);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_reckon_storer_area:
                showAreaSelectDo();
                break;

            case R.id.m3_reckon_storer_zone:
                showZoneSelectDo();
                break;

            case R.id.m3_reckon_storer_reckon:
                // Both checks read the text views. The area text can come from saved preferences,
                // while the zone text is set only after a zone choice in this session.
                if (isNull(vArea)) {
                    toast("区域类型不能为空");
                    return;
                }
                if (isNull(vZone)) {
                    toast("分区不能为空");
                    return;
                }

                getTaskDetail();
                break;
            case R.id.m3_reckon_storer_unify:
                if (taskTable == null) {
                    toast("货品明细不能为空");
                    return;
                }

                if (this.StorerID == null || StorerID.equalsIgnoreCase("")) {
                    toast("储位不能为空！");
                    return;
                }
                // Every line gets the same StorerID, so one storer is applied to the whole task.
                for (int i = 0; i < taskTable.getRowsCount(); ++i) {
                    DataRow dr = taskTable.getRows().get(i);
                    System.out.println("StorerID:" + StorerID);
                    dr.setValue("StorerID", StorerID);
                }
                // A new adapter is built so the list redraws with the storer shown.
                adapter = new CommonTableAdapter(this, taskTable, R.layout.m3_i_scan21) {

                    @Override
                    public void convert(ViewHolder holder, DataRow item) {

                        TextView tv1 = holder.getView(R.id.m3_i_scan21_code);
                        TextView tv2 = holder.getView(R.id.m3_i_scan21_qty);
                        tv1.setText(item.get("BillNo") + "\r\n" + item.get("MaterialID")
                                + "\r\n" + item.get("SizeID"));
                        // Every line shows the StorerName field, not a value read from the row.
                        tv2.setText(item.get("Qty") + "\r\n" + StorerName);
                        System.out.println(">>>>>>>StorerID:" + item.get("StorerID"));

                    }
                };
                vListView.setAdapter(adapter);
                break;

            case R.id.m3_reckon_storer_finish:
                if (taskTable == null) {
                    toast("货品明细不能为空");
                    return;
                }

                // Any line whose index-5 column is empty stops the finish with a toast; the local
                // StorerID here shadows the field of the same name.
                for (int i = 0; i < taskTable.getRowsCount(); ++i) {
                    String StorerID = taskTable.getRows().get(i).get(5);
                    System.out.println(">>>>>20170717:" + StorerID);
                    if (isNull(StorerID)) {
                        toast("储位不能为空");
                        return;
                    }

                }


                // Reached only when every line passed the check above.
                gotoActivity(CreateTaskReviewActivity.class);



        }
    }
}
