/*
 * Runs a two-page pick screen: the user picks a wave or bill, may narrow it to one source bill or
 * customer, then picks one SKU at a time by storer location. Page 0 lists every material row of
 * the loaded detail. A long click copies that material's rows into listScan and moves to page 1,
 * where a storer code must be scanned and locked before barcodes count. setBillNo and
 * setSourceBillNo set the shared fields SourceOrCust, TypeOrStorer, SourceBillParamType and
 * billModuleCode, which are then passed to the check, detail and finish tasks. Rows in listScan
 * are the same objects as in listMat, so scanned Qty shows on both pages until the detail is
 * reloaded after a submit.
 */
package com.hk.alsalia.m4out;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommViewHolder;
import com.hk.alsalia.adapter.CommonAdapter;
import com.hk.alsalia.adapter.HKPagerAdapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.CustomViewPager;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKToastLarge;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanPickStorerAdapter;
import com.hk.alsalia.m3sort.Sort4M3MatSizeWithExpStorerCode;
import com.hk.alsalia.m3sort.Sort4M3MatWithQty;
import com.hk.alsalia.m3warehouse.PopupSourceBillSortSelect;
import com.hk.alsalia.m3warehouse.PopupWaveBillSelect;
import com.hk.alsalia.m3warehouse.TaskCheckCallProject;
import com.hk.alsalia.m3warehouse.TaskCheckFinishProject;
import com.hk.alsalia.m3warehouse.TaskGetScanTaskSearchData;
import com.hk.alsalia.m3warehouse.TaskListActivity;
import com.hk.alsalia.m3warehouse.TaskSetFinishedTask;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.M3Storer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;

/**
 * 波次单按SKU拣货
 */
public class ScanPick4SKUActivity extends BaseScan2Activity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Sent as the last argument of the check, finish and set-finished tasks. setBillNo sets "1"
     * when the bill sows by vendor/customer and "0" otherwise, and bill picks force it back to
     * "0".
     */
    String SourceBillParamType = "0";  // 0-按来源单 1-按对方单位

    /**
     * Module code for the source-bill query and the detail query: "WMS_MaterialPick_Cust" for
     * vendor/customer sowing, "WMS_MaterialPick" otherwise.
     */
    String billModuleCode = "";
    /**
     * Key of the chosen source: the VendCustID under vendor/customer sowing, else the
     * SourceBillNo. It is empty for bill picks and after a finish.
     */
    String SourceOrCust = "";
    /**
     * Paired with SourceOrCust: the SowingStorerID under vendor/customer sowing, else the
     * SourceBillTypeID.
     */
    String TypeOrStorer = "";

    /**
     * Pager with the main page at index 0 and the scan page at index 1; swiping is turned on only
     * while a SKU is being scanned.
     */
    CustomViewPager vPager;

    // ------------- main ---------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.m3_scan_pager);

        vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);

        ini();

        setTitle(getString(R.string.m4_sp2SKU_title));

        // readyScan receives the storer and barcode fields bound by iniScan, so ini must run
        // before this line or null fields would be passed.
        readyScan(new EditText[]{vStorerCode, vBarcode});

        vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Page 1 with the storer field disabled means a storer is already locked, so focus
                // goes straight to the barcode input.
                if (1 == position && !vStorerCode.isEnabled()) {
                    vBarcode.requestFocus();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
    }

    void ini() {
        getLayoutInflater();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Both pages are inflated without a parent and handed to the pager adapter in this order,
        // which puts the main page at position 0 and the scan page at position 1.
        vPageMain = layoutInflater.inflate(R.layout.m3_skupick_main, null);
        vPageScan = layoutInflater.inflate(R.layout.m3_skupick_scan, null);

        HKPagerAdapter pagerAdapter = new HKPagerAdapter(new View[]{vPageMain, vPageScan});
        vPager.setAdapter(pagerAdapter);
        // Scrolling stays off until iniScanData turns it on, so the user cannot swipe to the scan
        // page before choosing a material.
        vPager.setScrollable(false);

        iniMain();
        iniScan();
    }

    // ------------- main ---------------------
    View vPageMain;
    ListView vListMain;

    TextView vBillNo;
    TextView vSourceBillNo;
    TextView vSourceBillNoTitle;

    /**
     * Every material row of the loaded detail, shown on page 0 and rebuilt by getTaskDetail.
     */
    ArrayList<M3MatSize> listMat;
    /**
     * Storer rows from the first detail table, used to copy ParentStorerCode onto the listMat
     * entries.
     */
    ArrayList<M3Storer> listMain;
    ScanPickStorerAdapter adapterMain;

    M3Bill master;
    /**
     * Comparator used to order listMat before it is bound to the main list.
     */
    Sort4M3MatWithQty sort;

    public void iniMain() {
        vBillNo = (TextView) vPageMain.findViewById(R.id.m3_skupick_main_BillNo);
        vSourceBillNo = (TextView) vPageMain.findViewById(R.id.m3_skupick_main_SourceBillNo);

        vSourceBillNoTitle = (TextView) vPageMain.findViewById(R.id.m3_skupick_main_SourceBillNo_title);

        vListMain = (ListView) vPageMain.findViewById(R.id.m3_skupick_main_list);

        sort = new Sort4M3MatWithQty();

        vBillNo.setOnClickListener(this);

        vSourceBillNo.setOnClickListener(this);

        // The scan list registers the same listener, and onItemLongClick tells the two lists apart
        // by the parent's id.
        vListMain.setOnItemLongClickListener(this);

        iniMainData();
    }

    /**
     * Bill rows from WMS_GetProjectBill, kept so the bill popup can be reopened by tapping the
     * bill number.
     */
    DataTable tableWithBillNo;

    void iniMainData() {
        // The query is fixed to the WMS_MaterialPick module for the current person and stock,
        // whatever sowing type is chosen later.
        new TaskGetTableByLabel(this, "WMS_GetProjectBill", new String[]{Comm.CompanyID,
                "WMS_MaterialPick", app.user.PersonnelID, Comm.StockID}, false) {

            @Override
            public void onTaskSuccessAndHaveData(DataTable result) {
                tableWithBillNo = result;

                // When the screen is opened from the task list, the bill is chosen from the
                // current task. If that bill number is missing from the result, an error toast
                // shows and no bill is set. An empty task bill number does nothing.
                if (TaskListActivity.isGoFromList) {
                    String billno = TaskListActivity.currentTask.get("BillNo");
                    if (!isNull(billno)) {
                        DataRow dataRow = tableWithBillNo.selectFrist("BillNo", billno);
                        if (dataRow == null) {
                            toast(getString(R.string.m4_sbu_ErrorOperation));
                            return;
                        }

                        setBillNo(dataRow);
                    }
                } else {
                    // Otherwise the user chooses the bill from a popup.
                    showBillNoSelect();
                }

            }

        }.execute();
    }

    private void showBillNoSelect() {

        new PopupWaveBillSelect(this, tableWithBillNo) {

            @Override
            public void onSelect(DataRow drow) {
                setBillNo(drow);
            }

        }.show();
    }

    /**
     * Resets the screen for a newly chosen bill row: builds a fresh master and clears the source
     * display and the storer list. PickType then decides whether a source step follows or the
     * detail loads at once.
     */
    private void setBillNo(DataRow drow) {

        // Locks the pager so the scan page of the previous bill cannot be reached while the new
        // bill loads.
        vPager.setScrollable(false);

        master = new M3Bill();
        master.BillNo = drow.get("BillNo");
        master.TaskType = drow.get("ProjectType");
        master.SowingType = drow.get("SowingType");
        master.PickType = drow.get("PickType");

        vBillNo.setText(master.BillNo);
        vSourceBillNo.setText("");

        // Vendor/customer sowing changes both the caption and the query module, so the later
        // source popup lists VendCustName instead of SourceBillNo.
        if (master.isSowByVendCust()) {  // 拣货单按对方单位播种
            vSourceBillNoTitle.setText(getString(R.string.m4_sbu_ByVend));
            SourceBillParamType = "1";
            billModuleCode = "WMS_MaterialPick_Cust";
        } else {
            vSourceBillNoTitle.setText(getString(R.string.m4_sbu_BySouceBill));
            SourceBillParamType = "0";
            billModuleCode = "WMS_MaterialPick";
        }

        // Only the storer list and the main list view are cleared here; listMat keeps its rows
        // until getTaskDetail replaces it.
        listMain = null;
        adapterMain = null;
        vListMain.setAdapter(null);

        // "0" is a wave pick, which needs a source bill or customer before the detail can load.
        if (master.PickType.equals("0")) {  // 0-波次拣货 1-单据拣货
            vSourceBillNo.setVisibility(View.VISIBLE);
            vSourceBillNoTitle.setVisibility(View.VISIBLE);

            // From the task list, the source is matched automatically; otherwise the user taps the
            // source field to choose one.
            if (TaskListActivity.isGoFromList) {
                showSourceBillNoSelect();
            }
        } else {
            // Bill pick has no source or customer step. The sowing type and module are forced back
            // to the by-source-bill values, and detail loads at once with empty
            // SourceOrCust/TypeOrStorer.
            master.SowingType = "0";  //  单据拣货，不按对方单位摆放。直接按波次单摆放
            SourceOrCust = "";
            TypeOrStorer = "";
            SourceBillParamType = "0";
            billModuleCode = "WMS_MaterialPick";

            vSourceBillNo.setVisibility(View.GONE);
            vSourceBillNoTitle.setVisibility(View.GONE);

            getTaskDetail();
        }

    }

    /**
     * Loads the sources of the current bill, then either matches the task list's entry or shows a
     * popup. The bill number text is sent, so a bill must be chosen first.
     */
    private void showSourceBillNoSelect() {

        if (isNull(vBillNo)) {
            toast(getString(R.string.m4_sbu_getWaveFirst));
            return;
        }

        // 选择来源单号

        new TaskGetTableByLabel(this, "WMS_GetSourceBillNo",
                new String[]{getCompanyID(), getStr(vBillNo),
                        billModuleCode, getPersonnelID(), getStockID()}) {

            @Override
            public void onTaskSuccessAndHaveData(DataTable t) {

                if (TaskListActivity.isGoFromList) { // 从明细跳进扫描界面，自动打开对应来源
                    TaskListActivity.isGoFromList = false; // 防止返回扫描界面再进下去，造成操作错误

                    // The match key follows the sowing type: the task's ExchangeObject is matched
                    // against VendCustName, or its SourceBillNo against SourceBillNo. No match
                    // gives a null row, which setSourceBillNo ignores.
                    if (master.isSowByVendCust()) {
                        String cust = TaskListActivity.currentTask.get("ExchangeObject");
                        if (!isNull(cust)) {
                            DataRow dataRow = t.selectFrist("VendCustName", cust);
                            setSourceBillNo(dataRow);
                        }
                    } else {
                        String billNo = TaskListActivity.currentTask.get("SourceBillNo");
                        if (!isNull(billNo)) {
                            DataRow dataRow = t.selectFrist("SourceBillNo", billNo);
                            setSourceBillNo(dataRow);
                        }
                    }
                } else {
                    popSourceBillNoSelect(t);
                }
            }
        }.execute();
    }

    private void popSourceBillNoSelect(DataTable t) {

        // Rows are sorted by IsFin before the popup opens, so finished and unfinished sources are
        // grouped.
        t.sortByColumn("IsFin");

        if (!master.isSowByVendCust()) {
            // The popup shows only the source bill number column; its clear and refresh hooks do
            // nothing.
            new PopupSourceBillSortSelect(this, t, new String[]{"SourceBillNo"}
                    , new String[]{getString(R.string.m4_sbu_souce)}, false) {

                @Override
                public void onSelect(DataRow drow) {
                    setSourceBillNo(drow);
                }

                @Override
                public void onClear() {

                }

                @Override
                public void onRefresh() {

                }
            }.show();
        } else {

            // Same popup, over the vendor/customer name column.
            new PopupSourceBillSortSelect(this, t, new String[]{"VendCustName"}
                    , new String[]{getString(R.string.base_vend)}, false) {

                @Override
                public void onSelect(DataRow drow) {
                    setSourceBillNo(drow);
                }

                @Override
                public void onClear() {

                }

                @Override
                public void onRefresh() {

                }
            }.show();
        }

    }

    /**
     * Copies the chosen source into master and derives the SourceOrCust/TypeOrStorer pair from the
     * sowing type. It then runs the server check before any detail loads.
     */
    private void setSourceBillNo(DataRow dataRow) {
        if (dataRow == null) return;

        master.VendCustID = dataRow.get("VendCustID");
        master.VendCustName = dataRow.get("VendCustName");

        master.SowingStorerID = dataRow.get("SowingStorerID");
        master.SowingStorerCode = dataRow.get("SowingStorerCode");

        // 来源单号
        master.SourceBillNo = dataRow.get("SourceBillNo");
        master.SourceBillTypeID = dataRow.get("SourceBillTypeID");
        master.IsFin = dataRow.get("IsFin");

        if (master.isSowByVendCust()) { // 出库单已按对方单位分配摆放
            vSourceBillNo.setText(master.VendCustName);
            // For example, a customer row with VendCustID C1 and SowingStorerID S1 gives the pair
            // (C1, S1); a source bill row gives (SourceBillNo, SourceBillTypeID).
            SourceOrCust = master.VendCustID;
            TypeOrStorer = master.SowingStorerID;
        } else {
            vSourceBillNo.setText(master.SourceBillNo);
            SourceOrCust = master.SourceBillNo;
            TypeOrStorer = master.SourceBillTypeID;
        }

        getTaskDetailCheck();  // 进行检验
    }

    /**
     * Runs the server check for the bill and source. Success with a message asks for confirmation
     * first, success without one loads the detail directly, and failure shows the message with the
     * sound stopped.
     */
    private void getTaskDetailCheck() {
        new TaskCheckCallProject(this, app.user.PersonnelID, Comm.StockID, "2", master.BillNo,
                SourceOrCust, TypeOrStorer, "1", SourceBillParamType) {
            @Override
            public void onTaskOver(boolean success, boolean isShowConfirm, String msg) {

                if (success) {
                    if (isShowConfirm) {
                        // Stops any playing sound before the confirm dialog; the detail loads only
                        // after OK.
                        playStop();
                        new HKDialog2(ScanPick4SKUActivity.this, msg) {

                            @Override
                            protected void onBtnOKClick() {
                                getTaskDetail();
                            }
                        }.show();
                    } else {
                        getTaskDetail();
                    }
                } else {
                    showDialogWithStopSound(msg);
                }
            }
        }.excute();
    }

    /**
     * Reloads the detail of the current bill and source: result[0] becomes listMain, result[1]
     * becomes listMat, and the main list is rebound.
     */
    private void getTaskDetail() {
        // Clearing first leaves the main list empty if the query returns no rows.
        listMain = null;
        vListMain.setAdapter(null);

        new TaskGetScanTaskSearchData(this, getCompanyID(), master.BillNo,
                billModuleCode, SourceOrCust, TypeOrStorer, getPersonnelID(), "",
                getStockID()) {

            @Override
            public void onTaskSuccess(DataTable[] result, boolean success, String msg, ArrayList<String> arrayList1) {
                if (!DataTable.isNull(result[0])) {
                    listMain = new ArrayList<>();

                    for (DataRow dataRow : result[0].getRows()) {
                        M3Storer m3Storer = new M3Storer();

                        m3Storer.StorerID = dataRow.get("ExpStorerID");
                        m3Storer.StorerCode = dataRow.get("ExpStorerCode");
                        m3Storer.ParentStorerCode = dataRow.get("ParentStorerCode");

                        // Rows under a parent storer sort by the parent code, others by their own
                        // code.
                        if (isNull(m3Storer.ParentStorerCode)) {
                            m3Storer.StorerCodeSort = m3Storer.StorerCode;
                        } else {
                            m3Storer.StorerCodeSort = m3Storer.ParentStorerCode;
                        }

                        m3Storer.IsFin = dataRow.get("IsFin");

                        listMain.add(m3Storer);

                    }

                    if (!DataTable.isNull(result[1])) {

                        listMat = new ArrayList<>();

                        for (DataRow dataRow : result[1].getRows()) {

                            M3MatSize matSize = new M3MatSize();

                            matSize.CompanyID = dataRow.get("CompanyID");    //	公司
                            matSize.BillNo = dataRow.get("BillNo");         //	拣货单号
                            matSize.Sequence = dataRow.get("Sequence");    // 序列

                            matSize.SourceBillNo = dataRow.get("SourceBillNo");             //	来源单号
                            matSize.SourceBillTypeID = dataRow.get("SourceBillTypeID");    // 来源单类型

                            matSize.ExpStorerCode = dataRow.get("ExpStorerCode");
                            matSize.ExpStorerID = dataRow.get("ExpStorerID");

                            matSize.SowingStorerID = dataRow.get("SowingStorerID"); // 波播货主
                            matSize.VendCustID = dataRow.get("VendCustID"); // 供应商/客户

                            matSize.VendCustAddress = dataRow.get("VendCustAddress");  // 收货地址

                            matSize.MaterialID = dataRow.get("MaterialID");        // 商品
                            matSize.MaterialCode = dataRow.get("MaterialCode");
                            matSize.MaterialShortName = dataRow.get("MaterialShortName");

                            matSize.UnitID = dataRow.get("UnitID"); // 基本单位

                            matSize.SizeID = dataRow.get("SizeID");
                            matSize.SizeName = dataRow.get("SizeName");
                            matSize.Barcode = dataRow.get("BarCode");

                            // The server's Qty, DifQty and PickQty go to QtyAll, QtyDiff and
                            // PickedQty. The row's Qty, the count scanned on this device, is not
                            // set here.
                            matSize.QtyAll = Util.toInt(dataRow.get("Qty"));
                            matSize.QtyDiff = Util.toInt(dataRow.get("DifQty"));
                            matSize.PickedQty = Util.toInt(dataRow.get("PickQty"));

                            listMat.add(matSize);

                        }

                        // 同步parentstorercode
                        for (M3MatSize matSize : listMat) {
                            // Each material row takes ParentStorerCode from the storer row with
                            // the same ExpStorerID, compared without case. If several storer rows
                            // match, the last one wins.
                            for (M3Storer m3Storer : listMain) {
                                if (matSize.ExpStorerID.equalsIgnoreCase(m3Storer.StorerID)) {  // 目前以storerid为准，（暂无code，如有问题，以code为准）
                                    matSize.ParentStorerCode = m3Storer.ParentStorerCode;
                                }
                            }
                        }

                        setMatAdapter();

                    } else {
                        // Storers without any material rows count as no data.
                        toast(getString(R.string.base_noQueryData));
                    }

                } else {
                    toast(getString(R.string.base_noQueryData));
                }
            }
        }.execute();
    }

    CommonAdapter mAdapter;

    /**
     * Sorts listMat in place and binds it to the main list. Sorting in place matters because
     * onItemLongClick looks up listMat by list position.
     */
    public void setMatAdapter() {
        if (listMat == null) return;

        Collections.sort(listMat, sort);

        mAdapter = new CommonAdapter<M3MatSize>(this, listMat, R.layout.m3_i_scan21) {
            @Override
            public void convert(CommViewHolder holder, M3MatSize matSize) {
                holder.setText(R.id.m3_i_scan21_code, matSize.getListShowString());

                String storercode = isNull(matSize.ParentStorerCode) ? matSize.ExpStorerCode :
                        matSize.ExpStorerCode + "\r\n(" + matSize.ParentStorerCode + ")";

                // The subtraction runs before the string concatenation, so QtyAll 10 and DifQty 4
                // show "6/10". The storer code follows on the next line, with any parent code in
                // brackets.
                holder.setText(R.id.m3_i_scan21_qty, matSize.QtyAll - matSize.QtyDiff + "/"
                        + matSize.QtyAll + "\r\n" + storercode);
                // A row turns red once its scanned Qty equals QtyDiff; addMat does not raise Qty
                // past QtyDiff.
                if (matSize.Qty == matSize.QtyDiff) {
                    holder.setBackGroundColor(Color.RED);
                } else {
                    holder.setBackGroundColor(Color.TRANSPARENT);
                }
            }
        };

        vListMain.setAdapter(mAdapter);
    }


    /**
     * Finishes the current bill and source after two guards and a server check; if the check
     * returns a confirm message, it must be accepted before doFinishTask runs.
     */
    private void doFinish() { // 刷新拣货单状态
        if (isNull(vBillNo)) {
            playErrorSoundWithToast(getString(R.string.m4_sbu_waveBillIsNull));
            return;
        }

        if (master == null) {
            playErrorSoundWithToast(getString(R.string.m4_sp2_waveBillIsNull));
            return;
        }

        // This check uses the bill's TaskType, while the set-finished call passes a fixed "2".
        new TaskCheckFinishProject(this, app.user.PersonnelID, Comm.StockID,
                master.TaskType, master.BillNo, SourceOrCust, TypeOrStorer, SourceBillParamType) {
            @Override
            public void onTaskOver(boolean success, boolean isShowConfirm, String msg) {

                if (success) {
                    if (isShowConfirm) {
                        new HKDialog2(ScanPick4SKUActivity.this, msg) {

                            @Override
                            protected void onBtnOKClick() {
                                doFinishTask();
                            }
                        }.show();
                        // playStop runs after show, so the sound stops while the dialog is open.
                        playStop();
                    } else {
                        doFinishTask();
                    }
                } else {
                    new HKDialog1(ScanPick4SKUActivity.this, msg).show();
                }
            }
        }.excute();
    }

    private void doFinishTask() {
        // On success only the source is cleared, so the same bill stays loaded and another source
        // can be chosen.
        new TaskSetFinishedTask(this, getPersonnelID(), getStockID(), "2",
                master.BillNo, SourceOrCust, TypeOrStorer, SourceBillParamType) {

            @Override
            public void onTaskOver(boolean success, boolean goMain, String msg) {

                if (success) {
                    toast(getString(R.string.base_operatorSuccess));

                    clearSourceBillNo();

                } else {
                    toast(msg);
                }

            }
        }.excute();
    }

    /**
     * Resets the source keys and the main list but keeps master and the bill number.
     */
    private void clearSourceBillNo() {
        SourceOrCust = "";
        TypeOrStorer = "";

        vSourceBillNo.setText("");

        listMain = null;
        adapterMain = null;
        vListMain.setAdapter(null);
    }


    // -------------- scan ----------------------

    View vPageScan;

    EditText vBarcode;
    EditText vStorerCode;

    TextView vTitleMatCode;
    TextView vMatQty;

    ListView vListScan;

    CommonAdapter adapterScan;

    /**
     * The material whose long click opened page 1; cancleScanStorer reuses it to rebuild listScan.
     */
    M3MatSize matSize;

    /**
     * Rows of listMat that share this material's code. They are the same objects, so Qty written
     * here is also Qty in listMat.
     */
    protected ArrayList<M3MatSize> listScan;

    void iniScan() {
        vTitleMatCode = (TextView) vPageScan.findViewById(R.id.m3_skupick_scan_Mat_MatCode);

        vMatQty = (TextView) vPageScan.findViewById(R.id.m3_skupick_scan_Mat_Qty);

        vBarcode = (EditText) vPageScan.findViewById(R.id.m3_skupick_scan_barcode);
        vStorerCode = (EditText) vPageScan.findViewById(R.id.m3_skupick_scan_storercode);

        vListScan = (ListView) vPageScan.findViewById(R.id.m3_skupick_scan_list);

        vListScan.setOnItemLongClickListener(this);

    }

    /**
     * Opens page 1 for one material: empties the previous scan rows, resets the inputs, unlocks
     * the storer field and builds the new listScan.
     */
    void iniScanData(final M3MatSize matSize) {

        if (matSize == null) {
            toast(getString(R.string.m4_sp2SKU_scanMatIsNull));
            return;
        }

        // Clearing removes rows from listScan only; their Qty stays on the listMat objects.
        if (!isNull(listScan)) {
            listScan.clear();
            refreshTitleQty();
        }
        playBeep();

        this.matSize = matSize;

        vPager.setScrollable(true);
        vPager.setCurrentItem(1);

        vTitleMatCode.setText(getString(R.string.m4_sp2SKU_mat) + matSize.MaterialCode);

        vStorerCode.setText("");
        vBarcode.setText("");

        // An enabled storer field means no storer is locked yet; getScanStorer disables it once a
        // scanned code matches.
        vStorerCode.setEnabled(true);
        vStorerCode.requestFocus();

        getStorerByMatInfoTask(matSize);
    }

    /**
     * Notifies the scan adapter and writes the sum of Qty over listScan into vMatQty; for example,
     * rows with 2 and 3 give "5". Submit and back read this text with Integer.parseInt.
     */
    private void refreshTitleQty() {
        if (adapterScan != null) {
            adapterScan.notifyDataSetChanged();
        }

        int totalQty = 0;
        for (M3MatSize mat : listScan) {
            totalQty += mat.Qty;
        }
        vMatQty.setText(totalQty + "");
    }

    /**
     * Builds listScan from listMat by material code, compared without case, so every size and
     * storer of that material is included. It then binds the scan adapter.
     */
    public void getStorerByMatInfoTask(M3MatSize matSize) {

        if (matSize == null) {
            playErrorSoundWithToast(getString(R.string.m4_sp2SKU_matIsNull));
            return;
        }

        listScan = new ArrayList<>();

        for (M3MatSize mat : listMat) {

            if (mat.MaterialCode.equalsIgnoreCase(matSize.MaterialCode)) {
                listScan.add(mat);
            }
        }

        // 按storerCode排序
        Sort4M3MatSizeWithExpStorerCode storer_sort = new Sort4M3MatSizeWithExpStorerCode();
        // Collections.sort is stable, so the quantity sort that follows decides the order, and
        // rows it treats as equal keep the storer code order from this sort.
        Collections.sort(listScan, storer_sort);

        Sort4M3MatWithQty matWithQty = new Sort4M3MatWithQty();
        Collections.sort(listScan, matWithQty);

        adapterScan = new CommonAdapter<M3MatSize>(this, listScan, R.layout.m3_i_scan21) {

            @Override
            public void convert(CommViewHolder holder, M3MatSize matSize) {
                holder.setText(R.id.m3_i_scan21_code, matSize.getListShowString());

                String storercode = isNull(matSize.ParentStorerCode) ? matSize.ExpStorerCode :
                        matSize.ExpStorerCode + "\r\n(" + matSize.ParentStorerCode + ")";
                // Shows the scanned count over QtyDiff, e.g. 2 scanned of 5 gives "2/5", then the
                // storer code as on page 0.
                holder.setText(R.id.m3_i_scan21_qty, matSize.Qty + "/"
                        + matSize.QtyDiff + "\r\n" + storercode);
                if (matSize.Qty == matSize.QtyDiff) {
                    holder.setBackGroundColor(Color.RED);
                } else {
                    holder.setBackGroundColor(Color.TRANSPARENT);
                }

            }
        };

        vListScan.setAdapter(adapterScan);
    }


    /**
     * Accepts a storer only if some row of listScan has that ExpStorerCode, ignoring case. The
     * code stays in the field, and addMat matches rows against it.
     */
    public void getScanStorer(String storercode) {

        for (M3MatSize mat : listScan) {
            if (storercode.equalsIgnoreCase(mat.ExpStorerCode)) {
                playBeep();
                // Disabling the field is the lock flag tested by addMat, submit, cancel, the
                // long-click dialog and the page listener.
                vStorerCode.setEnabled(false);
                vBarcode.requestFocus();
                return;
            }
        }

        playErrorSoundWithToast(getString(R.string.m4_sp2SKU_errorStorer));
    }

    /**
     * Adds qty to the row that matches the locked storer and the barcode, after range checks on
     * the remaining amount QtyDiff - Qty. It then moves the row and refreshes the total. Scans
     * pass 1; the long-click dialog passes its number.
     */
    public void addMat(String code, int qty) {

        if (isNull(code)) return;
        if (isNull(listScan)) return;

        // A zero amount only beeps and changes nothing.
        if (qty == 0) {
            playBeep();
            return;
        }

        if (!isNull(vStorerCode) && !vStorerCode.isEnabled()) {  // 检测有没有选择仓位

            M3MatSize mat = null;
            // Only the first row with the same storer code and barcode is used.
            for (M3MatSize m_mat : listScan) {
                if (getStr(vStorerCode).equalsIgnoreCase(m_mat.ExpStorerCode) &&
                        code.equalsIgnoreCase(m_mat.Barcode)) {
                    mat = m_mat;
                    break;
                }
            }

            if (mat == null) {
                toastLong(getString(R.string.base_barcodeError1));
                playError();
                return;
            }

            // With QtyDiff 5 and Qty 5, any positive amount is refused here because the row is
            // already complete.
            if (mat.QtyDiff - mat.Qty <= 0 && qty > 0) {
                toastLong(getString(R.string.m4_sp2SKU_MatOver));
                playError();
                return;
            }

            // With QtyDiff 5 and Qty 3 the remainder is 2, so an amount of 3 is refused and the
            // message shows QtyDiff.
            if ((mat.QtyDiff - mat.Qty) < qty) {
                toastLong(getString(R.string.base_qtyCannotlg) + mat.QtyDiff);
                playError();
                return;
            }

            // A negative amount may lower Qty but not below zero: Qty 3 with -4 is refused, while
            // -3 gives 0.
            if (mat.Qty + qty < 0) {
                toastLong(getStr(R.string.m3_msg_QtyDeficiency));
                playError();
                return;
            }

            playBeep();

            // In quick pick mode a single scan fills the whole remainder: with QtyDiff 5 and Qty
            // 0, a large "5" shows and Qty becomes 5.
            if (qty == 1 && Comm.QuickPickType) {
                new HKToastLarge(this, getString(R.string.m4_sp2_pickQty1),
                        (mat.QtyDiff - mat.Qty) + "").show();

                mat.Qty = mat.QtyDiff;
            } else {
                mat.Qty += qty;
            }

            mat.time = new Date().getTime();

            // 仓位-拣货信息分开， 维护listScan 的顺序
            listScan.remove(mat);

            // Removing and re-adding keeps the latest row on top and moves finished rows to the
            // bottom. The list scrolls to index 0 so the last scan stays visible.
            if (mat.Qty == mat.QtyDiff) { // 拣完了，排到最后一条
                listScan.add(listScan.size(), mat);
            } else {  // 刚拣，排到第一条
                listScan.add(0, mat);
            }
            vListScan.smoothScrollToPosition(0);

            refreshTitleQty();

        } else { // 扫描商品之前必需扫描仓位
            showDialogWithStopSound(getString(R.string.m4_sp2SKU_scanStorerFirst));
        }
    }

    /**
     * Leaves the scan page when no storer is locked or nothing is counted. Otherwise it unlocks
     * the storer, rebuilds listScan and zeroes Qty on all its rows, discarding this material's
     * counts.
     */
    public void cancleScanStorer() {

        if (vStorerCode.isEnabled() || "0".equals(getStr(vMatQty))) {
            vPager.setCurrentItem(0);
            vPager.setScrollable(false);
            return;
        }

        vStorerCode.setEnabled(true);
        vStorerCode.setText("");
        vBarcode.setText("");
        vStorerCode.requestFocus();

        getStorerByMatInfoTask(matSize);

        // Zeroing goes through the shared row objects, so the page 0 list loses these counts too.
        for (M3MatSize mat : listScan) {
            mat.Qty = 0;
        }
        refreshTitleQty();
    }

    // ------------ submit ------------------

    TaskSubmitTableByLabel taskSubmit = null;
    /**
     * Rows of the last submit, one positional array per counted scan row.
     */
    JSONArray jsonArray4Submit = null; //上传扫描数据

    /**
     * Submit label, switched to the _Cust variant for vendor/customer sowing.
     */
    String label = "WMS_MaterialPickTask";

    /**
     * Builds one array for each row with Qty above zero and sends them under the label for the
     * sowing type. On success the detail is reloaded and the screen returns to page 0.
     */
    private void doSubmit() {

        if (isNull(listScan)) return;

        jsonArray4Submit = new JSONArray();
        int submitQty = 0;

        for (M3MatSize matSize : listScan) {

            // The total is summed before the skip, so rows at zero add nothing and are not sent; a
            // total of zero stops the submit.
            submitQty += matSize.Qty;
            if (matSize.Qty <= 0) {
                continue;
            }

            // Each row holds 22 values with no keys, so position alone identifies each value:
            // context IDs, bill and sequence, source and storer fields, material and size,
            // Barcode, Qty, ExpStorerCode and an empty last value.
            JSONArray jsonObject = new JSONArray();

            jsonObject.put(getCompanyID()); //当前公司
            jsonObject.put(getStockID());       // 仓库
            jsonObject.put(getPersonnelID());         // 当前人
            jsonObject.put(getUserID());        // 当前用户

            jsonObject.put(matSize.BillNo);
            jsonObject.put(matSize.Sequence);

            jsonObject.put(matSize.SourceBillNo);
            jsonObject.put(matSize.SourceBillTypeID);
            jsonObject.put(matSize.ExpStorerID);
            jsonObject.put(matSize.SowingStorerID);
            jsonObject.put(matSize.VendCustID);
            jsonObject.put(matSize.VendCustAddress);
            jsonObject.put(matSize.MaterialID);
            jsonObject.put(matSize.MaterialCode);
            jsonObject.put(matSize.MaterialShortName);
            jsonObject.put(matSize.UnitID);
            jsonObject.put(matSize.SizeID);
            jsonObject.put(matSize.SizeName);
            jsonObject.put(matSize.Barcode);
            jsonObject.put(matSize.Qty);
            jsonObject.put(matSize.ExpStorerCode);
            jsonObject.put("");

            jsonArray4Submit.put(jsonObject);

        }

        if (submitQty <= 0) {
            toast(getString(R.string.base_noScan1));
            return;
        }

        label = "WMS_MaterialPickTask";
        if (master.isSowByVendCust()) {
            label = "WMS_MaterialPickTask_Cust";
        }

        taskSubmit = new TaskSubmitTableByLabel(this, label, jsonArray4Submit) {

            @Override
            public void onTaskOver(boolean success, String msg) {
                if (success) {
                    toast(getString(R.string.m4_sp2_submitSuccess));

                    // getTaskDetail replaces listMat with new rows, so the counts just submitted
                    // are not kept on this device.
                    getTaskDetail();
                    backToMainAndCancelScan();

                } else {
                    showDialogWithStopSound(msg);
                }
                // Cleared once the task reports, whether it succeeded or failed.
                taskSubmit = null;
            }
        };
        taskSubmit.execute();
    }

    /**
     * Empties listScan and the shown total, then returns to page 0 with swiping off.
     */
    private void backToMainAndCancelScan() {
        if (!isNull(listScan)) {
            listScan.clear();
            refreshTitleQty();
        }
        vPager.setCurrentItem(0);
        vPager.setScrollable(false);
    }

    // ------------ Back ---------------------
    void backSure() {

        // On page 0, Back leaves the screen, asking first if counted pieces remain. On page 1 it
        // returns to page 0, asking first and discarding the counts if any remain.
        if (vPager.getCurrentItem() == 0) {

            if (Integer.parseInt(getStr(vMatQty)) > 0) {

                new HKDialog2(this, getString(R.string.m4_sp2SKU_ensureGiveUp)) {

                    @Override
                    protected void onBtnOKClick() {
                        finish();
                    }
                }.show();

            } else {
                this.finish();
            }
        } else {

            if (Integer.parseInt(getStr(vMatQty)) > 0) {

                new HKDialog2(this, getString(R.string.m4_sp2SKU_ensureGiveUpscan)) {

                    @Override
                    protected void onBtnOKClick() {

                        // Giving up clears the rows' Qty values and resets the displayed total.
                        for (M3MatSize mat : listScan) {
                            mat.Qty = 0;
                        }
                        vMatQty.setText("0");

                        vPager.setCurrentItem(0);
                        vPager.setScrollable(false);
                    }
                }.show();
            } else {
                vPager.setCurrentItem(0);
                vPager.setScrollable(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles taps on the main page's bill, source, back and finish views and on the scan
        // page's cancel and submit views.
        switch (v.getId()) {

            case R.id.m3_skupick_main_back:
                finish();
                break;
            case R.id.m3_skupick_main_finish:
                doFinish();
                break;

            case R.id.m3_skupick_main_BillNo:
                showBillNoSelect();
                break;
            case R.id.m3_skupick_main_SourceBillNo:
                showSourceBillNoSelect();
                break;

            case R.id.m3_skupick_scan_cancel:

                cancleScanStorer();
                break;
            case R.id.m3_skupick_scan_submit:

                // Submit needs a locked storer and a positive total, then asks for confirmation
                // showing the storer code.
                if (isNull(vStorerCode) || vStorerCode.isEnabled()) {
                    playStop();
                    toast(getString(R.string.m4_sp2SKU_scanStorerFirst));
                } else {

                    if (Integer.parseInt(getStr(vMatQty)) <= 0) {
                        playErrorSoundWithToast(getString(R.string.m4_sp2SKU_submitQtyIsZero));
                        break;
                    }

                    new HKDialog2(ScanPick4SKUActivity.this, getString(R.string.m4_sp2SKU_submitStorer) +
                            getStr(vStorerCode) + getString(R.string.m4_sp2SKU_ensureSubmit)) {

                        @Override
                        protected void onBtnOKClick() {
                            doSubmit();
                        }
                    }.show();
                }
                break;
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Both lists share this handler: a long click on the main list opens page 1 for that row,
        // and one on the scan list asks for an amount for that row.
        switch (parent.getId()) {

            case R.id.m3_skupick_main_list:
                // position indexes listMat directly, the list the main adapter was built on.
                iniScanData(listMat.get(position));
                break;

            case R.id.m3_skupick_scan_list:

                final M3MatSize mat = listScan.get(position);

                // The dialog is given the row's current Qty; the number it returns goes to addMat
                // as an amount to add.
                new HKDialogInputNumDiff(this, mat.Qty) {

                    @Override
                    protected void onBtnOKClick(int num) {

                        // With a storer locked, only rows at that storer may change; with none
                        // locked, addMat shows the scan-storer-first dialog.
                        if (!vStorerCode.isEnabled()) {
                            if (!getStr(vStorerCode).equalsIgnoreCase(mat.ExpStorerCode)) {
                                playError();
                                toast(getString(R.string.m4_sp2SKU_operationError));
                                return;
                            }
                        }

                        addMat(mat.Barcode, num);
                    }
                }.show();

                break;
            default:
                break;
        }

        // Returning false reports the long click as not consumed.
        return false;
    }

    @Override
    protected void onResume() {
        if (adapterMain != null) adapterMain.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is routed to backSure and consumed, so the default back handling does not
            // finish the activity.
            case KeyEvent.KEYCODE_BACK:
                backSure();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onScanEnter(int v, String code, int soundType) {

        // Dispatches by input field: a barcode adds one piece, and a storer code tries to lock the
        // storer.
        switch (v) {
            case R.id.m3_skupick_scan_barcode:
                addMat(code, 1);
                break;
            case R.id.m3_skupick_scan_storercode:
                getScanStorer(code);
                break;
            default:
                break;

        }
    }

}
