/*
 * Runs a two-page packing-review screen: the header page picks a wave bill and then a source bill
 * or customer, and the scan page counts scanned barcodes against each row's remaining quantity.
 * Control moves from iniMain through setBillNo, showSourceBillList and setSourceBillNo to
 * getTaskDetailCheck and getTaskDetail, which fills listScan and switches to the scan page. Scans
 * go through addCode, doSubmitTask sends the scanned rows with the box weight and then reloads,
 * and doFinishCheck with doFinish closes the task on the server. master, listScan, billModuleCode,
 * SourceOrCust, TypeOrStorer, SourceBillParamType and boxWeight are shared state, set in that
 * order, so every later server call carries the current selection. Menu actions save scanned
 * quantities as a draft and restore them onto a freshly loaded task.
 */
package com.hk.alsalia.m4out;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.HKPagerAdapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.CustomViewPager;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInput;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanBase3Adapter;
import com.hk.alsalia.m3sort.Sort4M3MatWithQty;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.m3warehouse.PopupSourceBillSortSelect;
import com.hk.alsalia.m3warehouse.PopupWaveBillSelect;
import com.hk.alsalia.m3warehouse.TaskCheckCallProject;
import com.hk.alsalia.m3warehouse.TaskCheckFinishProject;
import com.hk.alsalia.m3warehouse.TaskGetScanTaskSearchData;
import com.hk.alsalia.m3warehouse.TaskListActivity;
import com.hk.alsalia.m3warehouse.TaskSetFinishedTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * 复核装箱
 */
public class ScanBoxUpActivity extends BaseScanActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener {
    private static final int REQUEST_Weight = 1;
    /**
     * Static handle to the scale screen. finish and onDestroy close it and set it back to null.
     */
    public static WeightGetWeightFromBluetooth objGetWeightInstant = null;
    /**
     * Set true by showWeightInput when the scale screen opens. onResume reads it and clears it, so
     * a weight is taken only once per trip to the scale.
     */
    boolean isGetWeightIng = false;     //是否正在获取重量(使用蓝牙称)

    // 单据表头
    TextView vBillNo;
    TextView vSourceBillNoTitle;    // 来源单/往来单位
    TextView vSourceBillNo;
    TextView vInfo0;// v0是储位
    /**
     * vInfo0 to vInfo2 show the sowing storer, customer and contact of the chosen row. vInfo3
     * shows the box count built in getTaskDetail.
     */
    TextView vInfo1;
    TextView vInfo2;
    TextView vInfo3;

    // 翻页相关
    View vPageMain;
    View vPageScan;
    /**
     * Page 0 is the header page and page 1 is the scan page. addCode, backSure and the draft
     * actions use getCurrentItem to decide what they may do.
     */
    CustomViewPager vPager;

    Button btBack;
    Button btFinish;

    // 单据明细
    protected ArrayList<M3MatSize> listScan;
    /**
     * The adapter wraps listScan itself, so rows moved to the top by addCode show after
     * notifyDataSetChanged. In listScan, Qty is the local scanned count and QtyDiff is the
     * remaining quantity loaded from the server.
     */
    ScanBase3Adapter adapterScan;
    /**
     * Null until a wave bill is chosen in setBillNo. The personnel-group menu checks for null
     * before it reads BillNo.
     */
    protected M3Bill master;

    TextView vScanTitle;
    TextView vScanTitleQty;
    ListView vListScan;
    Button btInputWeight;
    Button btSubmit;

    /**
     * Wave bills the current user may work on. It is kept so that clicking the bill number reopens
     * the selection popup over the same rows.
     */
    DataTable tableWithBillNo;

    // 后台参数
    private String billModuleCode = "WMS_MaterialBoxUp";
    private String billModuleCode_Source = "WMS_MaterialBoxUp";
    private String billModuleCode_Cust = "WMS_MaterialBoxUp_Cust";
    // 后台参数: 按来源或往来单位
    //		（0：来源
    //			1：往来单位）
    String SourceBillParamType = "0";

    String SourceOrCust = "";       // 来源单or往来单位ID
    String TypeOrStorer = "";       // 来源单单据类型or往来单位播种仓位
    /**
     * Kept as a string, either typed or read from the scale, and sent unchanged as a column of
     * every submitted row.
     */
    String boxWeight = "0";

    /**
     * Already-packed box count plus one. It is set from the server message in getTaskDetail and
     * shown by getScanTitleMsg.
     */
    int currentBoxCount = 0;

    // 数据提交任务
    TaskSubmitTableByLabel taskSubmit;

    /**
     * The pager must be found before ini, because ini attaches its adapter and calls setScrollable
     * on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_pager);

        // 翻页控件
        vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);

        // Builds both pages and starts the wave bill query. Its result either opens the selection
        // popup or, when arriving from the task list, selects the bill directly.
        ini();

        setTitle(getStr(R.string.m3_scan_boxup));

        readyScan();
    }

    /**
     * 初始化
     */
    void ini() {
        getLayoutInflater();
        LayoutInflater lf = LayoutInflater.from(this);
        // Both pages are inflated without a parent. The pager adapter below attaches them.
        vPageMain = lf.inflate(R.layout.m3_scan_boxup_main, null);
        vPageScan = lf.inflate(R.layout.m3_scan_boxup_scan, null);

        // 视图和视图切换器
        HKPagerAdapter adapter = new HKPagerAdapter(new View[]{vPageMain, vPageScan});
        // Array order fixes the page indexes, 0 for the header and 1 for scanning, which the index
        // checks elsewhere rely on.
        vPager.setAdapter(adapter);

        // 禁止滑动翻页
        vPager.setScrollable(false);

        // 初始化
        iniMain();
        iniScan();
    }

    /**
     * 初始化主对话框
     */
    void iniMain() {
        // Views are looked up before the query starts, so the result callback can write to them.
        findMainView();

        // 获取波次(需要按权限获取,有些波次当前用户无权限操作)
        TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(this, "WMS_GetProjectBill", new String[]{
                Comm.CompanyID, "WMS_MaterialBoxUp", app.user.PersonnelID, Comm.StockID}, false) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable table) {
                // Only reached when the query returned rows.
                tableWithBillNo = table;

                // 如果是从任务列表进入
                if (TaskListActivity.isGoFromList) {
                    // The task-list entry supplies the wave bill number. If it is empty, nothing
                    // is selected and no popup opens.
                    String billNo = TaskListActivity.currentTask.get("BillNo");
                    if (!ScanBoxUpActivity.this.isNull(billNo)) {
                        // selectFrist returns null when the entry's bill is not among the bills
                        // allowed for this user, which leads to the toast below.
                        DataRow dr = tableWithBillNo.selectFrist("BillNo", billNo);
                        if (dr == null) {
                            toast("当前波次不能做此操作！");
                        } else {
                            setBillNo(dr);
                        }
                    }
                } else {
                    // Outside the task-list path, the user picks the wave bill from the popup.
                    showBillNoSelect();
                }
            }
        };
        task4BillNo.execute();
    }

    /**
     * 查找主对话框视图
     */
    public void findMainView() {
        vBillNo = (TextView) vPageMain.findViewById(R.id.m3_boxup_main_BillNo);
        vSourceBillNo = (TextView) vPageMain.findViewById(R.id.m3_boxup_main_SourceBillNo);
        vSourceBillNoTitle = (TextView) vPageMain.findViewById(R.id.m3_boxup_main_SourceBillNo_title);
        vInfo0 = (TextView) vPageMain.findViewById(R.id.m3_boxup_main_info_0);
        vInfo1 = (TextView) vPageMain.findViewById(R.id.m3_boxup_main_info_1);
        vInfo2 = (TextView) vPageMain.findViewById(R.id.m3_boxup_main_info_2);
        vInfo3 = (TextView) vPageMain.findViewById(R.id.m3_boxup_main_info);
        btBack = (Button) vPageMain.findViewById(R.id.m3_boxup_main_back);
        btFinish = (Button) vPageMain.findViewById(R.id.m3_boxup_main_finish);

        vBillNo.setOnClickListener(this);
        vSourceBillNo.setOnClickListener(this);
        btBack.setOnClickListener(this);
        btFinish.setOnClickListener(this);
    }

    /**
     * 设置波次
     *
     * @param dr
     */
    private void setBillNo(DataRow dr) {
        // Swiping stays off until a task has been loaded for the new wave bill.
        vPager.setScrollable(false);

        // A fresh M3Bill replaces the earlier selection, so source and customer fields from a
        // previous choice are dropped.
        master = new M3Bill();
        master.BillNo = dr.get("BillNo");
        master.CreateBoxType = dr.get("CreateBoxType");

        // These columns come from the wave bill row. SowingType decides isSowByVendCust below.
        master.TaskType = dr.get("ProjectType");
        master.PickType = dr.get("PickType");
        master.Classify = dr.get("Classify");
        master.InRule = dr.get("InRule");
        master.CheckType = dr.get("CheckType");
        master.SowingType = dr.get("SowingType");

        // The sowing mode decides which module code and parameter type ("1" by customer, "0" by
        // source bill) the following server calls use.
        if (master.isSowByVendCust()) {
            vSourceBillNoTitle.setText("按往来单位");
            billModuleCode = billModuleCode_Cust;
            SourceBillParamType = "1";
        } else {
            vSourceBillNoTitle.setText("按来源单");
            billModuleCode = billModuleCode_Source;
            SourceBillParamType = "0";
        }

        // The source display and the info lines are cleared, so a new source or customer has to be
        // chosen for this wave.
        vBillNo.setText(master.BillNo);
        vSourceBillNo.setText("");

        vInfo0.setText("");
        vInfo1.setText("");
        vInfo2.setText("");
        vInfo3.setText("");

        // 如果是从任务列表进入
        if (TaskListActivity.isGoFromList) {
            // Arriving from the task list, the source list is queried at once and matched against
            // the task entry.
            showSourceBillList();
        }

    }

    /**
     * 查询，来源单或往来单位
     */
    private void showSourceBillList() {
        // Checks the text of the bill-number view, which setBillNo fills.
        if (isNull(vBillNo)) {
            toast("需要先获取波次号.");
            return;
        }
        // Parameters: company, wave bill number, module code for the current mode, personnel and
        // stock. The callback runs only when rows come back.
        TaskGetTableByLabel task = new TaskGetTableByLabel(this, "WMS_GetSourceBillNo", new String[]{
                Comm.CompanyID, getStr(vBillNo), billModuleCode, app.user.PersonnelID, Comm.StockID}) {

            @Override
            public void onTaskSuccessAndHaveData(DataTable table) {
                // 如果是从任务列表进入
                if (TaskListActivity.isGoFromList) {
                    // The flag is cleared on the first result, so later selections on this screen
                    // open the popup instead of reusing the task-list entry.
                    TaskListActivity.isGoFromList = false;
                    // The match column follows the mode. In customer mode the entry's
                    // ExchangeObject is matched against VendCustName, otherwise the entry's
                    // SourceBillNo against SourceBillNo.
                    if (master.isSowByVendCust()) {
                        // 按往来单位
                        String ExchangeObject = TaskListActivity.currentTask.get("ExchangeObject");
                        System.out.println("ExchangeObject:" + ExchangeObject);
                        // An empty task-list value selects nothing and leaves the header as
                        // setBillNo left it.
                        if (!ScanBoxUpActivity.this.isNull(ExchangeObject)) {
                            // If the task-list entry is not in the result, dr is null and
                            // setSourceBillNo only clears the display.
                            DataRow dr = table.selectFrist("VendCustName", ExchangeObject);
                            ScanBoxUpActivity.this.setSourceBillNo(dr);
                        }
                    } else {
                        // 按来源单单号
                        String SourceBillNo = TaskListActivity.currentTask.get("SourceBillNo");
                        System.out.println("SourceBillNo:" + SourceBillNo);
                        if (!ScanBoxUpActivity.this.isNull(SourceBillNo)) {
                            DataRow dr = table.selectFrist("SourceBillNo", SourceBillNo);
                            ScanBoxUpActivity.this.setSourceBillNo(dr);
                        }
                    }
                } else {
                    // Normal path: the user chooses from a popup whose columns depend on the mode.
                    ScanBoxUpActivity.this.popSourceBillNoSelect(table);
                }
            }
        };
        task.execute();
    }

    /**
     * 设置来源单或往来单位
     *
     * @param dr
     */
    private void setSourceBillNo(DataRow dr) {
        // Return to the header page and lock swiping until a task is loaded again.
        vPager.setCurrentItem(0, true);
        // Swiping stays locked, and only iniScanData turns it back on after a successful load.
        vPager.setScrollable(false);

        // Null comes from doFinish or from a task-list entry that was not found, and it clears the
        // header.
        if (dr == null) {
            vSourceBillNo.setText("");
            vInfo0.setText("");
            vInfo1.setText("");
            vInfo2.setText("");
            vInfo3.setText("");
        } else {
            // All columns are copied whatever the mode. Only the pair copied into SourceOrCust and
            // TypeOrStorer below depends on it.
            master.SourceBillNo = dr.get("SourceBillNo");
            master.SourceBillTypeID = dr.get("SourceBillTypeID");

            master.SowingStorerID = dr.get("SowingStorerID");
            master.SowingStorerCode = dr.get("SowingStorerCode");
            master.VendCustID = dr.get("VendCustID");
            master.VendCustName = dr.get("VendCustName");
            master.VendCustLinkMan = dr.get("VendCustLinkMan");
            master.IsFin = dr.get("IsFin");

            // SourceOrCust and TypeOrStorer hold the customer and sowing storer in customer mode,
            // or the source bill and its type otherwise. Every later check, load and finish call
            // sends them.
            if (master.isSowByVendCust()) {
                // 按往来单位
                vSourceBillNo.setText(master.VendCustName);
                SourceOrCust = master.VendCustID;
                TypeOrStorer = master.SowingStorerID;
                SourceBillParamType = "1";
            } else {
                // 按来源单单号
                vSourceBillNo.setText(master.SourceBillNo);
                SourceOrCust = master.SourceBillNo;
                TypeOrStorer = master.SourceBillTypeID;
                SourceBillParamType = "0";
            }

            // The info lines are filled the same way in both modes.
            vInfo0.setText("播种储位:" + master.SowingStorerCode);
            vInfo1.setText("往来单位:" + master.VendCustName);
            vInfo2.setText("联系人:" + master.VendCustLinkMan);
            vInfo0.setVisibility(View.VISIBLE);
            vInfo1.setVisibility(View.VISIBLE);
            vInfo2.setVisibility(View.VISIBLE);

            // The task is loaded only after the server confirms it may be taken. When the server
            // asks, loading waits for the user's confirmation.
            getTaskDetailCheck();
        }
    }

    /**
     * 单据号选择弹框
     */
    private void showBillNoSelect() {
        // The popup lists tableWithBillNo, and a choice runs setBillNo, which resets the source
        // selection.
        PopupWaveBillSelect select = new PopupWaveBillSelect(this, tableWithBillNo) {
            @Override
            public void onSelect(DataRow dr) {
                setBillNo(dr);
            }
        };
        // Also reached from a click on the bill number, so the wave can be changed at any time
        // from the header page.
        select.show();
    }

    /**
     * 来源单号选择弹框
     *
     * @param table 数据表
     */
    private void popSourceBillNoSelect(DataTable table) {
        // 按完成状态排序
        table.sortByColumn("IsFin");
        // Popup columns depend on the mode chosen in setBillNo.
        if (billModuleCode.equalsIgnoreCase(billModuleCode_Source)) {
            // 按来源
            PopupSourceBillSortSelect select = new PopupSourceBillSortSelect(this, table,
                    new String[]{"SourceBillNo", "VendCustName"},
                    new String[]{"来源单", "往来单位"}, false) {
                @Override
                public void onSelect(DataRow dr) {
                    setSourceBillNo(dr);

                }

                // Clear and refresh have no action on this screen, in both popup variants.
                @Override
                public void onClear() {
                }

                @Override
                public void onRefresh() {
                }
            };
            // The source-mode popup shows the source bill and the customer. The customer-mode
            // popup below shows the customer and the sowing storer.
            select.show();
        } else {
            // 按往来单位
            PopupSourceBillSortSelect select = new PopupSourceBillSortSelect(this, table,
                    new String[]{"VendCustName", "SowingStorerCode"},
                    new String[]{"往来单位", "播种储位"}, false) {
                @Override
                public void onSelect(DataRow dr) {
                    setSourceBillNo(dr);
                }

                @Override
                public void onClear() {
                }

                @Override
                public void onRefresh() {
                }
            };
            select.show();
        }
    }

    /**
     * 检查是否可以领取复核任务
     * 需要确认时弹出提示消息框
     */
    private void getTaskDetailCheck() {
        // The check carries personnel, stock, the fixed type value "5", the wave bill, the current
        // pair SourceOrCust and TypeOrStorer, a fixed "1" and the parameter type.
        TaskCheckCallProject taskCheck = new TaskCheckCallProject(this,
                this.app.user.PersonnelID,
                Comm.StockID,
                "5",
                master.BillNo,
                SourceOrCust,
                TypeOrStorer,
                "1",
                SourceBillParamType
        ) {
            @Override
            public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
                // Three outcomes: refused shows the message, allowed with a question waits for
                // confirmation, and allowed without one loads at once.
                if (isOk) {
                    // getTaskDetail runs only from the OK button, so cancelling leaves the
                    // previous list in place.
                    if (isAsk) {
                        HKDialog2 dialog = new HKDialog2(ScanBoxUpActivity.this, msg) {
                            @Override
                            protected void onBtnOKClick() {
                                getTaskDetail();
                            }
                        };
                        dialog.show();
                        // The stop sound marks that a confirmation is needed.
                        BaseActivity.playStop();
                    } else {
                        getTaskDetail();
                    }
                } else {
                    // The task is not loaded, and listScan keeps whatever it held before.
                    showDialogWithStopSound(msg);
                }
            }
        };
        // The method is spelled excute on this task class, unlike execute on the table tasks.
        taskCheck.excute();
    }

    /**
     * 获取复核任务
     * 包括扫描任务检索数据
     */
    private void getTaskDetail() {
        // Reset the weight on every reload so the next box does not reuse the weight of the
        // previous one.
        boxWeight = "0.0";
        // The weight button label is reset together with the value.
        btInputWeight.setText("录入重量");
        // Sends the same wave bill, module code and pair as the check above, so the rows loaded
        // match the task that was just allowed.
        TaskGetScanTaskSearchData task = new TaskGetScanTaskSearchData(this,
                getCompanyID(),
                master.BillNo,
                billModuleCode,
                SourceOrCust,                // 来源单ID或往来单位ID
                TypeOrStorer,                // 来源单据类型ID或播种仓位ID
                getStockID(),
                getUserID(),
                getStockID()) {
            @Override
            protected void onTaskSuccess(DataTable[] ds, boolean isAsk, String msg, ArrayList<String> msgList) {
                // listScan is replaced with new objects, so any previously scanned Qty is
                // discarded on reload.
                listScan = new ArrayList<M3MatSize>();
                M3MatSize mat;
                // Sum of DifQty over all rows. Zero means nothing remains to pack for this source
                // or customer.
                int sqlDiffAll = 0;

                // Only the first returned table is read. When it is null or empty, listScan stays
                // empty and no finish prompt appears.
                if (!DataTable.isNull(ds[0])) {
                    for (DataRow dr : ds[0].getRows()) {
                        mat = new M3MatSize();

                        mat.CompanyID = dr.get("CompanyID");
                        mat.BillNo = dr.get("WaveBillNo");
                        mat.MaterialID = dr.get("MaterialID");
                        mat.MaterialCode = dr.get("MaterialCode");
                        mat.MaterialShortName = dr.get("MaterialShortName");

                        mat.UnitID = dr.get("UnitID");
                        mat.SizeID = dr.get("SizeID");
                        mat.SizeName = dr.get("SizeName");
                        mat.BoxWeight = dr.get("BoxWeight");
                        mat.BoxSize = "";

                        // SowingQty becomes QtyAll and DifQty becomes QtyDiff, the remaining
                        // quantity that addCode checks scans against. Qty starts at its default.
                        mat.QtyAll = Util.toInt(dr.get("SowingQty"));
                        mat.QtyDiff = Util.toInt(dr.get("DifQty"));
                        mat.SowBoxQty = Util.toInt(dr.get("SowBoxQty"));

                        mat.VendCustID = dr.get("VendCustID");
                        mat.VendCustAddress = dr.get("VendCustAddress");
                        mat.SowingStorerID = dr.get("SowingStorerID");

                        mat.SourceBillNo = dr.get("SourceBillNo");
                        mat.SourceBillTypeID = dr.get("SourceBillTypeID");

                        mat.ReceiptStatus = dr.get("ReceiptStatus");
                        mat.ExchangeObject = dr.get("ExchangeObject");


                        mat.Barcode = dr.get("BarCode");
                        // The running total only feeds the all-packed check below.
                        sqlDiffAll += mat.QtyDiff;

                        listScan.add(mat);
                    }
                }

                // 返回的提示信息为已装箱数
                int overBoxCount = Util.toInt(msg);
                // For example, msg "3" gives overBoxCount 3 and currentBoxCount 4, and the text
                // reads 3 packed and box 4 in progress.
                currentBoxCount = overBoxCount + 1;
                String msgBoxCount = String.format("已装 %s 箱, 正在装 %s 箱", overBoxCount, currentBoxCount);


                // Shown on the header page too, so the count stays visible after going back.
                vInfo3.setText(msgBoxCount);

                // 扫描页面
                vScanTitle.setText(getScanTitleMsg());
                toast(msgBoxCount);
                // Switches to the scan page with a new adapter over the new list.
                iniScanData();

                // 差异数量为0, 提示单据完成
                if (sqlDiffAll == 0 && !ScanBoxUpActivity.this.isNull(listScan)
                        && !ScanBoxUpActivity.this.isNull(vSourceBillNo)) {
                    // Reached, for example, after a submit that packed every row: the reload
                    // returns DifQty 0 everywhere and the user is asked to finish.
                    BaseActivity.playWin();
                    HKDialog2 dailog = new HKDialog2(ScanBoxUpActivity.this, "当前任务货品已全部装箱,是否确认复核完成?") {
                        @Override
                        protected void onBtnOKClick() {
                            // doFinishCheck repeats its own checks before calling the server.
                            doFinishCheck();
                        }
                    };
                    dailog.show();
                }


            }
        };
        task.execute();
    }

    /**
     * 扫描页面初始化
     */
    void iniScan() {
        // Finds the views only. The data arrives later through iniScanData.
        findScanView();
    }

    void findScanView() {
        vScanTitle = (TextView) vPageScan.findViewById(R.id.m3_boxup_scan_title);
        vScanTitleQty = (TextView) vPageScan.findViewById(R.id.m3_boxup_scan_title_qty);
        vBarcode = (EditText) vPageScan.findViewById(R.id.m3_boxup_scan_barcode);
        vListScan = (ListView) vPageScan.findViewById(R.id.m3_boxup_scan_list);
        btInputWeight = (Button) vPageScan.findViewById(R.id.m3_boxup_scan_weight);
        btSubmit = (Button) vPageScan.findViewById(R.id.m3_boxup_scan_submit);

        // A long press opens the quantity dialog for that row.
        vListScan.setOnItemLongClickListener(this);

        btInputWeight.setOnClickListener(this);
        btSubmit.setOnClickListener(this);

        // The barcode field is the one focus target registered with the base class.
        arr4Focus = new EditText[]{vBarcode};
    }

    private void iniScanData() {
        // Swiping is enabled only once a task is loaded, so the scan page can't be reached without
        // data.
        vPager.setCurrentItem(1, true);
        vPager.setScrollable(true);

        // 列表
        Sort4M3MatWithQty sort = new Sort4M3MatWithQty();
        // Sort once on load. Later scans reorder the list by moving rows to the top.
        Collections.sort(listScan, sort);

        // A new adapter is made on every load, because listScan is a new object each time.
        adapterScan = new ScanBase3Adapter(this, listScan);
        vListScan.setAdapter(adapterScan);

        // The title is refreshed here as well, using the box count set just before this call.
        vScanTitle.setText(getScanTitleMsg());
        // Always zero at this point, because every loaded row has Qty at its default.
        vScanTitleQty.setText("0");
        vBarcode.setText("");
        // Focus goes to the barcode field, so the next scan lands there.
        vBarcode.requestFocus();
    }

    /**
     * For example, currentBoxCount 4 shows three packed and box four in progress, under the sowing
     * storer code.
     */
    String getScanTitleMsg() {
        // currentBoxCount is one more than the boxes already packed.
        return String.format("播种储位: %s \n已装  %s 箱, 正在装  %s 箱", master.SowingStorerCode, currentBoxCount - 1, currentBoxCount);
    }

    /**
     * 添加条码
     *
     * @param data
     * @param qty
     */
    @Override
    protected void addCode(String data, int qty) {
        // Entry point for scanner input, for the long-press dialog and for draft restore. qty may
        // be negative to lower a row.
        System.out.println("data__:" + data + "   qty_" + qty);
        // An empty scan is ignored without any sound.
        if (isNull(data)) {
            return;
        }
        // Page 0 is the header page. Scans are ignored there until a task has been loaded and the
        // pager has moved to page 1.
        if (vPager.getCurrentItem() == 0) {
            // This also covers the time before any task is loaded, because listScan is only filled
            // together with the move to page 1.
            return;
        }

        // 搜索本地条码,看是否有重复
        M3MatSize objNow = null;
        boolean isFind = false;
        // A barcode can appear on several rows. For a positive qty this takes the first row that
        // still has remaining quantity (QtyDiff - Qty > 0). For zero or a negative qty it takes
        // the first row with that barcode. isFind separates "barcode in task but every row done"
        // from "barcode not in task".
        for (M3MatSize obj : listScan) {
            // Barcodes are compared without regard to case.
            if (data.equalsIgnoreCase(obj.Barcode)) {
                isFind = true;
                // For example, with two rows of the same barcode where the first has nothing left
                // and the second has 2 left, a scan of 1 goes to the second row.
                if (obj.QtyDiff - obj.Qty > 0 || qty <= 0) {
                    objNow = obj;
                    break;
                }
            }
        }

        // 本地未找到该条码或者该货品尺码QtyDiff数量为0
        if (objNow == null) {
            // isFind true with no row chosen can only happen for a positive qty when every row
            // with that barcode has no remaining quantity.
            if (isFind) {
                toastLong(R.string.m3_msg_ThisMatSizeTaskOver);
            } else {
                toastLong("本次任务不包含该条码");
            }
            playError();
            return;
        }

        // 已经扫描过,并且已经完成
        if (objNow.QtyDiff - objNow.Qty <= 0 && qty > 0) {
            toastLong(R.string.m3_msg_ThisMatSizeTaskOver);
            playError();
            return;
        }

        // 数量超出差异数
        if (objNow.QtyDiff - objNow.Qty < qty) {
            // For example, a row with QtyDiff 5 and Qty 3 has 2 left, so qty 3 is refused and qty
            // 2 is accepted. The message shows QtyDiff, not what is left.
            toastLong(getStr(R.string.m3_msg_QtyNoMoreThan) + objNow.QtyDiff);
            playError();
            return;
        }

        // 数量为负数
        if (objNow.Qty + qty < 0) {
            // For example, a row with Qty 3 refuses qty -4, because the count would drop to -1,
            // and accepts qty -3.
            toastLong(getStr(R.string.m3_msg_QtyDeficiency));
            playError();
            return;
        }

        // 正常情况
        playBeep();
        // Only the local count changes. Nothing reaches the server until doSubmitTask.
        objNow.Qty += qty;
        // The row is stamped with the time of its latest change.
        objNow.time = new Date().getTime();

        // 放在listView的第一位
        listScan.remove(objNow);
        listScan.add(0, objNow);
        vListScan.setSelection(0);
        refreshScanQty();

        // 扫描总数大于0且剩余差异数为0时直接提交
        int _qty = 0;
        // The loop sums what is scanned and what is left over all rows. For example, rows with
        // QtyDiff 2 and 1, once scanned 2 and 1, give 3 and 0, which opens the submit confirmation
        // at once.
        int _qtyDif = 0;
        for (M3MatSize obj : listScan) {
            _qty += obj.Qty;
            _qtyDif += obj.QtyDiff - obj.Qty;
        }

        // The confirmation dialog still needs OK, so an auto-submit can be cancelled and scanning
        // can go on.
        if (_qty > 0 && _qtyDif == 0) {
            doSubmitTask();
        }
        // Refreshes the rows again after the possible submit step.
        adapterScan.notifyDataSetChanged();
    }

    /**
     * 刷新扫描数量
     *
     * @return 扫描数量
     */
    private int refreshScanQty() {
        // The adapter is null before the first load. The method is also used as a scanned-total
        // query by back, draft save and draft restore.
        if (adapterScan != null) {
            adapterScan.notifyDataSetChanged();
        }

        // Total of Qty over all rows, 0 for an empty or missing list.
        int qty = 0;
        if (isNull(listScan)) {
            qty = 0;
        } else {
            for (M3MatSize obj : listScan) {
                qty += obj.Qty;
            }
        }

        // The scan page header shows the running total.
        vScanTitleQty.setText("" + qty);
        return qty;
    }

    void backSure() {
        // On the scan page, Back returns to the header page. On the header page it leaves, asking
        // first if a scanned quantity would be lost.
        if (vPager.getCurrentItem() == 0) {
            // Nothing scanned means nothing to lose, so the screen closes without asking.
            if (refreshScanQty() <= 0) {
                finish();
            } else {
                HKDialog2 dialog = new HKDialog2(this, getStr(R.string.m3_msg_SureToCancelCurrentScan)) {
                    @Override
                    protected void onBtnOKClick() {
                        ScanBoxUpActivity.this.finish();
                    }
                };
                dialog.show();
            }
        } else {
            // From the scan page, Back only goes to the header page. The scanned rows stay in
            // memory.
            vPager.setCurrentItem(0, true);
        }
    }

    /**
     * 提交任务检查
     */
    private void doSubmitCheck() {
        // Manual submit from the button. The auto-submit in addCode skips this check and goes
        // straight to doSubmitTask.
        if (isNull(listScan)) {
            showDialogWithStopSound("没有扫描任何货品!");
        } else {
            // A list whose rows are all at zero is refused here, before the submit dialog is
            // built.
            int qty = 0;
            if (isNull(listScan)) {
                qty = 0;
            } else {
                for (M3MatSize obj : listScan) {
                    qty += obj.Qty;
                }
            }
            // 提交任务
            if (qty <= 0) {
                // Only a positive total reaches the submit confirmation.
                showDialogWithStopSound(getStr(R.string.m3_msg_NothingToBeScanned));
            } else {
                // 直接确认
                doSubmitTask();
            }
        }
    }

    /**
     * 重量录入
     */
    private void showWeightInput() {
        // 未使用蓝牙称, 手动录入箱重
        if (!Comm.isUseBluetooth) {
            // The dialog starts at "0.0". OK stores the typed text as boxWeight and also uses it
            // as the button label.
            HKDialogInput dialogInput = new HKDialogInput(this, "录入箱重(千克)", "0.0") {
                @Override
                protected void onBtnOKClick(String value) {
                    boxWeight = value;
                    btInputWeight.setText(value);
                }
            };
            dialogInput.show();
        } else {
            // 使用蓝牙称称重
            gotoActivity(WeightGetWeightFromBluetooth.class);
            // Set after starting the scale screen so onResume knows to read its weight on return.
            isGetWeightIng = true;
        }
    }

    // 单据提交任务
    private void doSubmitTask() {
        // Each row with a positive Qty becomes a JSON array of 21 values in the column order
        // listed below. For example, a row with QtyDiff 5 and Qty 3 is sent with Qty 3 and DifQty
        // 2.
        int qtyScan = 0;
        // The arrays are built once, before the dialog, so the OK button sends the quantities as
        // they were when this method ran.
        JSONArray jsonArray4Submit = new JSONArray();
        JSONArray arr2;

        // CompanyID,StockID,PersonnelID,UserID,BillNo,MaterialID,MaterialCode,MaterialShortName,
        // SizeID,Barcode,SizeName,UnitID,Qty,DifQty,
        // VendCustID,SourceBillNo,SourceBillTypeID,
        // VendCustAddress,SowingStorerID,BoxWeight,""
        for (M3MatSize obj : listScan) {
            // Rows with nothing scanned are not sent. If no row has Qty above zero, the dialog
            // below reports that nothing was scanned.
            if (obj.Qty > 0) {
                // User and location come first, then the wave bill, then the row's own fields.
                arr2 = new JSONArray();
                arr2.put(getCompanyID());
                arr2.put(getStockID());
                arr2.put(getPersonnelID());
                arr2.put(getUserID());

                // ********* Master *********
                arr2.put(master.BillNo);

                // ********* Detail *********
                arr2.put(obj.MaterialID);
                arr2.put(obj.MaterialCode);
                arr2.put(obj.MaterialShortName);

                arr2.put(obj.SizeID);
                arr2.put(obj.Barcode);
                arr2.put(obj.SizeName);

                arr2.put(obj.UnitID);

                // 扫描数量
                arr2.put(obj.Qty);
                // 差异数量
                arr2.put(obj.QtyDiff - obj.Qty);

                arr2.put(obj.VendCustID);
                arr2.put(obj.SourceBillNo);
                arr2.put(obj.SourceBillTypeID);

                arr2.put(obj.VendCustAddress);
                arr2.put(obj.SowingStorerID);
                // The same box weight goes into every row of this submit.
                arr2.put(boxWeight);
                // Empty value filling the last of the 21 columns.
                arr2.put("");

                // qtyScan sums the sent rows only, and the confirmation shows it next to the
                // weight.
                qtyScan += obj.Qty;
                jsonArray4Submit.put(arr2);
            }
        }

        // No row had a positive Qty, so no dialog opens and nothing is sent.
        if (jsonArray4Submit.length() <= 0) {
            showDialogWithStopSound(getStr(R.string.m3_msg_NothingToBeScanned));
        } else {
            playWin();
            // The confirmation shows the weight in kilograms and the total quantity about to be
            // sent.
            HKDialog2 dialog = new HKDialog2(this, "装箱确认", "装箱重量: " + boxWeight + "kg" + "\n装箱合计数量: " + qtyScan) {
                @Override
                protected void onBtnOKClick() {
                    // taskSubmit is cleared after each result, so the next confirmation builds a
                    // task around the rows of that submit.
                    if (taskSubmit == null) {
                        // The task is built with this call's module code and rows.
                        taskSubmit = new TaskSubmitTableByLabel(ScanBoxUpActivity.this, billModuleCode, jsonArray4Submit) {
                            @Override
                            public void onTaskOver(boolean isOk, String msg) {
                                // Success reloads the task, which replaces listScan, resets the
                                // weight and raises the box count from the server message.
                                if (isOk) {
                                    // 重新获取任务
                                    getTaskDetail();
                                } else {
                                    // On failure the local counts stay, so the same rows can be
                                    // submitted again.
                                    showDialogWithStopSound(msg);
                                }

                                taskSubmit = null;
                            }
                        };
                    }
                    taskSubmit.execute();
                }
            };
            dialog.show();
        }
    }

    /**
     * 完成前检查数量
     */
    private void doFinishCheck() {
        // With no rows loaded, the finish button does nothing.
        if (isNull(listScan)) {
            return;
        }

        // 来源单不能为空
        if (isNull(vSourceBillNo)) {
            // Checks the text shown for the chosen source or customer, which setSourceBillNo
            // clears for a null row.
            toast("来源单不能为空");
            return;
        }

        // 检查是否有未装箱完成的货品
        for (M3MatSize obj : listScan) {
            // Any row with Qty below QtyDiff blocks finishing. After a successful submit and
            // reload, QtyDiff is 0 on every row, so the check passes.
            if (obj.Qty < obj.QtyDiff) {
                showDialogOK(R.string.m3_msg_boxup_NoBoxUpOver_CanNotSubmit);
                return;
            }
        }

        // Uses the same fixed "5" and the same current pair as the check that allowed the task.
        TaskCheckFinishProject task = new TaskCheckFinishProject(this,
                getPersonnelID(),
                getStockID(),
                "5",
                master.BillNo,
                SourceOrCust,
                TypeOrStorer,
                SourceBillParamType) {
            @Override
            public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
                // isOk finishes directly. Otherwise isAsk lets the user confirm, and any other
                // failure only shows the message.
                if (isOk) {
                    doFinish();
                } else {
                    if (isAsk) {
                        HKDialog2 dialog = new HKDialog2(ScanBoxUpActivity.this, msg) {
                            @Override
                            protected void onBtnOKClick() {
                                doFinish();
                            }
                        };
                        dialog.show();
                        BaseActivity.playStop();
                    } else {
                        // Failure without a question only shows the message, and the task stays
                        // open.
                        toast(msg);
                    }

                }
            }
        };
        // The finish check always goes to the server, even when every local row is complete.
        task.excute();

    }

    /**
     * 单据处理完成
     */
    void doFinish() {
        // Closes the task on the server for the current wave, source or customer, and mode.
        TaskSetFinishedTask task = new TaskSetFinishedTask(this,
                getPersonnelID(),
                getStockID(),
                "5",
                master.BillNo,
                SourceOrCust,
                TypeOrStorer,
                SourceBillParamType) {
            @Override
            public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
                if (isOk) {
                    // The scan list stays in memory, but with the header reset a new source or
                    // customer must be chosen, which loads a new task.
                    toast(R.string.msg_OptionSuccess);
                    // After finishing, the header display is cleared so another source or customer
                    // must be chosen.
                    setSourceBillNo(null);
                } else {
                    // On failure the header and the list are left as they are.
                    toast(msg);
                }
            }
        };
        task.excute();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the header controls and the scan page buttons, told apart by view
        // id.
        switch (v.getId()) {
            case R.id.m3_boxup_main_BillNo:
                // 波次
                showBillNoSelect();
                break;
            case R.id.m3_boxup_main_SourceBillNo:
                // 来源单
                showSourceBillList();
                break;
            case R.id.m3_boxup_main_back:
                // The header back button closes at once and skips the unsaved-scan question that
                // the hardware Back key asks through backSure.
                finish();
                break;
            // Runs the local and server checks before finishing.
            case R.id.m3_boxup_main_finish:
                doFinishCheck();
                break;
            // Without the scale this only records the weight. With the scale, returning from the
            // scale screen opens the submit confirmation.
            case R.id.m3_boxup_scan_weight:
                showWeightInput();
                break;
            // Manual submit, checked by doSubmitCheck first.
            case R.id.m3_boxup_scan_submit:
                doSubmitCheck();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes listScan directly, because the adapter shows that list in the same
        // order.
        final M3MatSize mat = listScan.get(position);
        // The dialog value goes through addCode, so it is added to Qty under the same limits as a
        // scan; a negative value lowers it.
        HKDialogInputNumDiff dialog = new HKDialogInputNumDiff(this, mat.Qty) {
            @Override
            protected void onBtnOKClick(int val) {
                // The dialog value is a change to add, not a new total. For example, 2 on a row
                // with Qty 3 gives 5 if the remaining quantity allows it.
                ScanBoxUpActivity.this.addCode(mat.Barcode, val);
            }
        };
        dialog.show();
        // Returns false, so the long press is not reported as consumed.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over by backSure and consumed. Every other key goes to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backSure();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        // 如果正在获取重量(使用蓝牙称)
        if (isGetWeightIng) {
            // The flag is cleared first, so later resumes do not read the scale value again.
            isGetWeightIng = false;
            // 如果获取成功并且重量大于0
            if (WeightGetWeightFromBluetooth.weightSure > 0) {
                // Only a weight above zero is used. For example, a reading of 1.5 becomes "1.5"
                // and the submit confirmation opens at once.
                boxWeight = WeightGetWeightFromBluetooth.weightSure + "";
                toast("得到重量:" + boxWeight);
                // With the scale, the submit confirmation follows directly after weighing.
                doSubmitTask();
            }
        }
        // Runs after the weight handling.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 临时使用蓝牙称称重. 需要触发关闭事件
        if (objGetWeightInstant != null) {
            // The scale screen is closed with this one, so it does not stay open.
            objGetWeightInstant.finish();
            objGetWeightInstant = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // 临时使用蓝牙称称重. 需要触发关闭事件
        if (objGetWeightInstant != null) {
            // Done in finish as well as onDestroy. Setting the field to null keeps the second call
            // from closing it again.
            objGetWeightInstant.finish();
            objGetWeightInstant = null;
        }
        super.finish();
    }


    // region ========== 草稿保存和恢复 ========

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.draft_lock, menu);
        // Returning true shows the draft and lock menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled cases that end with break still fall through to the base class below. Only the
        // early returns skip it.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_SelPerGroup:
                // Choosing a personnel group needs a wave bill, so master must be set.
                if (master != null) {
                    selPersGroup(master.BillNo);
                } else {
                    showDialogWithStopSound("波次号不能为空!");
                }
                break;
            case R.id.menu_draft_get:
                // draftGet applies its own page, list and matching checks.
                draftGet();
                break;
            case R.id.menu_draft_save:
                // Drafts are saved only from the scan page and only when something has been
                // scanned.
                if (vPager.getCurrentItem() == 0) {
                    // On the header page the item is ignored.
                    return result;
                }
                // Nothing is saved while every row is at zero.
                if (refreshScanQty() <= 0) {
                    showDialogWithStopSound("当前没有扫描记录!");
                    return result;
                }

                // 保存草稿
                if (draftSave(billModuleCode, master, listScan)) {
                    // The summary appears only when draftSave reports success. A failed save shows
                    // nothing here.
                    StringBuffer sb = new StringBuffer();
                    sb.append("保存草稿成功!");
                    sb.append("\n波次号:" + master.BillNo);
                    if (master.isSowByVendCust()) {
                        sb.append("\n按往来单位:" + master.VendCustName);
                    } else {
                        sb.append("\n按来源单:" + master.SourceBillNo);
                    }
                    // Counts rows with a positive Qty and sums their quantities. For example, rows
                    // scanned 2, 0 and 3 give 2 rows and 5 pieces.
                    int sizeCount = 0;
                    int sizeSum = 0;
                    for (M3MatSize mat : listScan) {
                        if (mat.Qty > 0) {
                            sizeCount += 1;
                            sizeSum += mat.Qty;
                        }
                    }
                    sb.append("\n货品尺码:" + sizeCount + "款");
                    sb.append("\n货品尺码数量:" + sizeSum);

                    // The summary names the wave bill and, depending on the mode, the customer or
                    // the source bill.
                    showDialogWithWinSound(sb.toString());
                }
                break;
            default:
                break;
        }
        // 系统默认
        result = super.onOptionsItemSelected(item);
        // Reached for every case that ends with break, including the ones handled above.
        return result;
    }

    /**
     * 从草稿恢复数据
     */
    private void draftGet() {
        // Restore is allowed only on the scan page, with loaded rows and nothing scanned yet.
        if (vPager.getCurrentItem() == 0) {
            // The same page rule as draft save.
            return;
        }
        if (isNull(listScan)) {
            // A draft can only fill rows of a loaded task.
            showDialogWithStopSound("没有货品明细,不能使用草稿!");
            return;
        } else if (refreshScanQty() > 0) {
            showDialogWithStopSound("当前有扫描记录,不能从草稿恢复!");
            return;
        }

        // Drafts are read under the current module code, so a draft saved in the other mode is not
        // found here.
        M3Bill _bill = draftGetMaster(billModuleCode);
        // A missing stored header ends the restore, and the current list stays unchanged.
        if (_bill == null) {
            showDialogWithStopSound("获取草稿失败!");
            return;
        }
        // 波次号,用户,来源单号,往来单位,播种类型 都相等,单据可以恢复
        if (!_bill.BillNo.equalsIgnoreCase(master.BillNo)
                || !_bill.UserID.equalsIgnoreCase(getUserID())
                || !Util.equalsIgnoreCaseIgnoreNull(_bill.SourceBillNo, master.SourceBillNo)
                || !Util.equalsIgnoreCaseIgnoreNull(_bill.VendCustID, master.VendCustID)
                || !_bill.SowingType.equalsIgnoreCase(master.SowingType)) {
            // The wave bill, the user, the source bill, the customer and the sowing type must all
            // match. Source bill and customer are compared null-tolerantly, since only one of them
            // is set in each mode.
            showDialogWithStopSound("保存的草稿与当前单据不符合,不能从草稿加载!");
            return;
        }

        // 从草稿恢复
        ArrayList<M3MatSize> _listScan = draftGetListScan(billModuleCode);
        // A missing or empty list of stored rows ends the restore the same way as a missing
        // header.
        if (isNull(_listScan)) {
            showDialogWithStopSound("获取草稿失败!");
            return;
        }

        // 草稿明细条数需和当前明细条数相同
        if (listScan.size() != _listScan.size()) {
            // Matching row counts is a first check. The rows themselves are then paired through
            // isEquals.
            showDialogWithStopSound("保存的草稿明细与当前明细数据不符合,不能从草稿加载!");
            return;
        }

        // 草稿中扫描数量大于0的录入到当前数据
        int sizeCount = 0;
        // Counts and sums the restored rows for the summary and for the check after the loop.
        int sizeSum = 0;
        // Draft rows with zero Qty are skipped.
        for (M3MatSize _obj : _listScan) {
            if (_obj.Qty > 0) {
                // Each current row is filled at most once, and only from a draft row that isEquals
                // it. Rows still at zero are the only candidates, so a restore never adds on top
                // of a scanned quantity.
                for (M3MatSize obj : listScan) {
                    if (obj.Qty == 0) {
                        if (_obj.isEquals(obj)) {
                            // The break right after addCode is required: addCode removes and
                            // reinserts the row in listScan, and continuing this for-each would
                            // then throw ConcurrentModificationException. addCode applies the same
                            // limits as a scan and may auto-submit once the restored rows leave
                            // nothing remaining.
                            addCode(obj.Barcode, _obj.Qty);
                            sizeCount += 1;
                            sizeSum += _obj.Qty;
                            break;
                        }
                    }
                }
            }
        }

        // 异常数量处理
        if (refreshScanQty() != sizeSum) {
            // The sum differs when addCode refused a restored value, for example a draft quantity
            // above what is now left after a reload. Rows that were accepted keep their
            // quantities.
            showDialogWithStopSound("恢复异常!\n已经执行了恢复但数量有差异,请重新打开任务手动执行!防止数据错误!");
            return;
        }

        // 显示提示信息
        StringBuffer sb = new StringBuffer();
        // Reached only when every accepted restore adds up to the expected total.
        sb.append("从草稿恢复成功!");
        sb.append("\n波次号:" + master.BillNo);
        if (master.isSowByVendCust()) {
            sb.append("\n按往来单位:" + master.VendCustName);
        } else {
            sb.append("\n按来源单:" + master.SourceBillNo);
        }
        sb.append("\n货品尺码:" + sizeCount + "款");
        sb.append("\n货品尺码数量:" + sizeSum);

        // The success summary uses the same layout as the draft-save message.
        showDialogWithWinSound(sb.toString());

    }

    // endregion ========== 草稿保存和恢复 ========
}
