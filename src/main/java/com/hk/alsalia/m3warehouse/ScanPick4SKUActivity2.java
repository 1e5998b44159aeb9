/*
 * Runs a two-page barcode picking screen. The main page picks a wave bill, either from the server
 * list or from the task handed over by TaskListActivity, then optionally a source bill or trading
 * partner, and loads the bill's storers and item rows. The scan page counts scanned barcodes
 * against each row's outstanding quantity. Control runs iniMainData → setBillNo → either
 * showSourceBillNoSelect → setSourceBillNo → getTaskDetailCheck → getTaskDetail, or straight to
 * getTaskDetail, then setMatAdapter. The shared state is master, listMat, SourceOrCust,
 * TypeOrStorer and CurrentScan; addcode edits the listMat rows in place, and doSubmit totals them.
 */
package com.hk.alsalia.m3warehouse;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommViewHolder;
import com.hk.alsalia.adapter.CommonAdapter;
import com.hk.alsalia.adapter.HKPagerAdapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.CustomViewPager;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKToastLarge;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanPickStorerAdapter;
import com.hk.alsalia.m3sort.Sort4M3MatWithQty;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.M3Storer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;

/**
 * 按条码拣货
 */
public class ScanPick4SKUActivity2 extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Set in setBillNo from master.isSowByVendCust(), forced back to "0" when PickType is not "0",
     * and sent as the last argument of TaskCheckCallProject.
     */
    String SourceBillParamType = "0";//存储传到后台是按来源单据(0)还是按往来单位(1)
    /**
     * Also sent to WMS_GetSourceBillNo and TaskGetScanTaskSearchData, so the source list and the
     * detail come from the same module.
     */
    String billModuleCode = "";//按来源单位或往来单位的加载来源单号接口传的ModuleCode
    /**
     * Assigned only in setSourceBillNo, so it is empty until a source row has been chosen.
     */
    String SourceOrCust = "";//存储按来源单据的时候是SourceBillNo，按往来单位的时候是VendCustID
    String TypeOrStorer = "";//存储按来源单据的时候是SourceBillTypeID，按往来单位的时候是SowingStorerID

    //主页面
    View vPageMain;
    TextView vBillNo;
    TextView vSourceBillNo;
    TextView vSourceBillNoTitle;
    ListView vListMain;
    Button vfinish;
    /**
     * Orders listMat before it is shown, so list positions equal listMat indices, which
     * onItemLongClick and CurrentScan rely on.
     */
    Sort4M3MatWithQty sort;

    M3Bill master;
    /**
     * Wave bills returned by WMS_GetProjectBill, kept so the bill popup and the task-list lookup
     * can reuse them without asking the server again.
     */
    DataTable tableWithBillNo;
    /**
     * Storer rows of the current bill; they are used only to copy ParentStorerCode onto the item
     * rows.
     */
    ArrayList<M3Storer> listMain;
    ScanPickStorerAdapter adapterMain;
    /**
     * Item rows of the current bill; the list adapter, addcode, updateText and doSubmit all share
     * these same objects, so scan counts show on the main page without copying.
     */
    ArrayList<M3MatSize> listMat;
    CommonAdapter mAdapter;

    //扫描页面
    View vPageScan;
    TextView vBarcodeTV;
    TextView vStorer;
    TextView vSize;
    TextView vMatName;
    TextView vNextStorer;
    TextView vPastBarcode;
    EditText vBarcode;
    TextView vNumber;

    //总页面
    CustomViewPager vPager;

    /**
     * Index in listMat of the row last long-pressed; updateText starts its search for the next
     * unfinished row here.
     */
    int CurrentScan = 0;//当前扫描行是第几行，默认是0

    /**
     * Inflates both pages into the pager and wires them; iniMain also starts the asynchronous bill
     * load, and vPager must already be set by onCreate.
     */
    void ini() {
        LayoutInflater lf = getLayoutInflater();
        lf = LayoutInflater.from(this);
        vPageMain = lf.inflate(R.layout.m3_skupick_main, null);
        vPageScan = lf.inflate(R.layout.m3_skupick_scan2, null);

        HKPagerAdapter adapter = new HKPagerAdapter(new View[]{vPageMain, vPageScan});
        vPager.setAdapter(adapter);
        // Swiping stays off until a row is long-pressed, so the scan page can only be reached with
        // a chosen row.
        vPager.setScrollable(false);
        iniMain();
        iniScan();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_pager);
        vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);
        ini();
        setTitle("按条码拣货");
        // Must follow ini(), because vBarcode is only assigned in iniScan.
        readyScan(vBarcode);
        vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Returning to the main page redraws the list, so quantities changed in place by
                // addcode become visible.
                if (position == 0) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void iniMain() {
        vBillNo = (TextView) vPageMain.findViewById(R.id.m3_skupick_main_BillNo);
        vSourceBillNo = (TextView) vPageMain.findViewById(R.id.m3_skupick_main_SourceBillNo);
        vSourceBillNoTitle = (TextView) vPageMain.findViewById(R.id.m3_skupick_main_SourceBillNo_title);
        vListMain = (ListView) vPageMain.findViewById(R.id.m3_skupick_main_list);
        vfinish = (Button) vPageMain.findViewById(R.id.m3_skupick_main_finish);
        sort = new Sort4M3MatWithQty();
        vBillNo.setOnClickListener(this);
        vSourceBillNo.setOnClickListener(this);
        vfinish.setOnClickListener(this);
        vListMain.setOnItemLongClickListener(this);
        // Starts the server request; the rest of the main-page setup happens in its callback.
        iniMainData();
    }

    void iniScan() {
        vBarcode = (EditText) vPageScan.findViewById(R.id.m3_scan2_barcode);
        vStorer = (TextView) vPageScan.findViewById(R.id.m3_scan2_storer);
        vSize = (TextView) vPageScan.findViewById(R.id.m3_scan2_size);
        vMatName = (TextView) vPageScan.findViewById(R.id.m3_scan2_name);
        vNextStorer = (TextView) vPageScan.findViewById(R.id.m3_scan2_next_storer);
        vPastBarcode = (TextView) vPageScan.findViewById(R.id.m3_scan2_past_barcode);
        vBarcodeTV = (TextView) vPageScan.findViewById(R.id.m3_scan2_barcode_tv);
        vNumber = (TextView) vPageScan.findViewById(R.id.m3_scan2_num);
    }

    /**
     * Asks for the wave bills open to this company, user and stock under WMS_MaterialPick; on
     * success it either matches the bill carried over from the task list or lets the user choose
     * one.
     */
    void iniMainData() {
        //获取可操作的波次号
        TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(this, "WMS_GetProjectBill", new String[]{Comm.CompanyID, "WMS_MaterialPick", app.user.PersonnelID, Comm.StockID}, false) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable table) {
                tableWithBillNo = table;
                if (TaskListActivity.isGoFromList) {
                    String billNo = TaskListActivity.currentTask.get("BillNo");
                    if (!isNull(billNo)) {
                        // A bill number from the task list that is absent from the returned table
                        // only raises a toast, and nothing is loaded.
                        DataRow dr = tableWithBillNo.selectFrist("BillNo", billNo);
                        if (dr == null) {
                            toast("当前波次不能做此操作！");
                        } else {
                            setBillNo(dr);
                        }
                    }
                } else {
                    showBillNoSelect();
                }
            }
        };
        task4BillNo.execute();
    }

    /**
     * Rebuilds master from the chosen bill row and selects a mode. Example: PickType "0" with
     * sowing by trading partner gives the title 按往来单位, param type "1" and module
     * WMS_MaterialPick_Cust, and a source must be chosen before detail loads. Any other PickType
     * forces SowingType and param type to "0", hides the source fields and loads the detail at
     * once.
     */
    private void setBillNo(DataRow dr) {
        vPager.setScrollable(false);
        //得到波次号
        master = new M3Bill();
        master.BillNo = dr.get("BillNo");
        master.TaskType = dr.get("ProjectType");
        master.SowingType = dr.get("SowingType");
        master.PickType = dr.get("PickType");//拣货方式：按客户，按来源单据等
        vBillNo.setText(master.BillNo);
        vSourceBillNo.setText("");
        if (master.isSowByVendCust()) {
            vSourceBillNoTitle.setText("按往来单位");
            SourceBillParamType = "1";
            billModuleCode = "WMS_MaterialPick_Cust";
        } else {
            vSourceBillNoTitle.setText("按来源单");
            SourceBillParamType = "0";
            billModuleCode = "WMS_MaterialPick";
        }

        // The previous bill's rows are dropped, so later scans cannot count against them.
        listMain = null;
        listMat = null;
        adapterMain = null;
        vListMain.setAdapter(null);
        if (master.PickType.equals("0")) {//按来源单据拣货
            vSourceBillNo.setVisibility(View.VISIBLE);
            vSourceBillNoTitle.setVisibility(View.VISIBLE);
            // When coming from the task list the source is chosen automatically; otherwise the
            // user taps vSourceBillNo.
            if (TaskListActivity.isGoFromList) {
                showSourceBillNoSelect();
            }
        } else {//按条码拣货
            // Barcode mode overrides the sowing settings chosen just above.
            master.SowingType = "0";
            SourceBillParamType = "0";
            billModuleCode = "WMS_MaterialPick";
            vSourceBillNo.setVisibility(View.GONE);
            vSourceBillNoTitle.setVisibility(View.GONE);
            getTaskDetail();
        }
    }

    //获取波次明细
    private void getTaskDetail() {
        listMain = null;
        vListMain.setAdapter(null);
        TaskGetScanTaskSearchData task = new TaskGetScanTaskSearchData(this, getCompanyID(), master.BillNo, billModuleCode, SourceOrCust, TypeOrStorer, getPersonnelID(), "", getStockID()) {
            @Override
            public void onTaskSuccess(DataTable[] ds, boolean isAsk, String msg, ArrayList<String> msgList) {
                if (!DataTable.isNull(ds[0])) {
                    listMain = new ArrayList<M3Storer>();
                    for (DataRow dr : ds[0].getRows()) {
                        M3Storer storer = new M3Storer();
                        storer.StorerID = dr.get("ExpStorerID");
                        storer.StorerCode = dr.get("ExpStorerCode");
                        storer.ParentStorerCode = dr.get("ParentStorerCode");
                        // Without a parent code the storer sorts by its own code, so child
                        // locations group under their parent.
                        if (isNull(storer.ParentStorerCode)) {
                            storer.StorerCodeSort = storer.StorerCode;
                        } else {
                            storer.StorerCodeSort = storer.ParentStorerCode;
                        }
                        storer.IsFin = dr.get("IsFin");
                        listMain.add(storer);
                    }
                    if (!DataTable.isNull(ds[1])) {
                        listMat = new ArrayList<M3MatSize>();
                        for (DataRow dr : ds[1].getRows()) {
                            M3MatSize mat = new M3MatSize();
                            mat.CompanyID = dr.get("CompanyID");
                            mat.BillNo = dr.get("BillNo");
                            mat.Sequence = dr.get("Sequence");
                            mat.SourceBillNo = dr.get("SourceBillNo");
                            mat.SourceBillTypeID = dr.get("SourceBillTypeID");
                            mat.ExpStorerCode = dr.get("ExpStorerCode");
                            mat.ExpStorerID = dr.get("ExpStorerID");
                            mat.SowingStorerID = dr.get("SowingStorerID");
                            mat.VendCustID = dr.get("VendCustID");
                            mat.VendCustAddress = dr.get("VendCustAddress");
                            mat.MaterialID = dr.get("MaterialID");
                            mat.MaterialCode = dr.get("MaterialCode");
                            mat.MaterialShortName = dr.get("MaterialShortName");
                            mat.UnitID = dr.get("UnitID");
                            mat.SizeID = dr.get("SizeID");
                            mat.SizeName = dr.get("SizeName");
                            mat.Barcode = dr.get("BarCode");
                            mat.QtyAll = Util.toInt(dr.get("Qty"));
                            mat.QtyDiff = Util.toInt(dr.get("DifQty"));
                            mat.PickedQty = Util.toInt(dr.get("PickQty"));
                            listMat.add(mat);
                        }
                        // Copies the parent code onto each item by matching ExpStorerID
                        // case-insensitively; when several storers share an ID, the last match
                        // wins.
                        for (M3MatSize mat : listMat) {
                            for (M3Storer st : listMain) {
                                if (mat.ExpStorerID.equalsIgnoreCase(st.StorerID)) {
                                    mat.ParentStorerCode = st.ParentStorerCode;
                                }
                            }
                        }
                        setMatAdapter();
                    } else {
                        toast("没有查询到数据!");
                    }
                } else {
                    toast("没有查询到数据!");
                }
            }
        };
        task.execute();
    }

    //设置商品明细适配器
    public void setMatAdapter() {
        if (listMat != null) {
            Collections.sort(listMat, sort);
            mAdapter = new CommonAdapter<M3MatSize>(this, listMat, R.layout.m3_i_scan21) {
                @Override
                public void convert(CommViewHolder holder, final M3MatSize item) {
                    holder.setText(R.id.m3_i_scan21_code, item.getListShowString());
                    String storerMsg;
                    if (isNull(item.ParentStorerCode)) {
                        storerMsg = item.ExpStorerCode;
                    } else {
                        storerMsg = item.ExpStorerCode + "\r\n(" + item.ParentStorerCode + ")";
                    }
                    holder.setText(R.id.m3_i_scan21_qty, item.Qty + "/" + item.QtyAll + "\r\n" + storerMsg);
                    if (item.Qty == item.QtyDiff) {
                        holder.setBackGroundColor(Color.RED);
                    } else {
                        holder.setBackGroundColor(Color.TRANSPARENT);
                    }
                }
            };
            vListMain.setAdapter(mAdapter);
        }
    }

    //选择波次号
    private void showBillNoSelect() {
        PopupWaveBillSelect select = new PopupWaveBillSelect(this, tableWithBillNo) {
            @Override
            public void onSelect(DataRow dr) {
                setBillNo(dr);
            }
        };
        select.show();
    }

    //选择货源单
    private void showSourceBillNoSelect() {
        if (isNull(vBillNo)) {
            toast("需要先获取波次号.");
            return;
        }
        TaskGetTableByLabel task = new TaskGetTableByLabel(this, "WMS_GetSourceBillNo", new String[]{getCompanyID(), getStr(vBillNo), billModuleCode, getPersonnelID(), getStockID()}) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable table) {
                if (TaskListActivity.isGoFromList) {
                    // Cleared before matching, so only the first load is automatic and later taps
                    // open the popup.
                    TaskListActivity.isGoFromList = false;
                    if (master.isSowByVendCust()) {
                        String ExchangeObject = TaskListActivity.currentTask.get("ExchangeObject");
                        if (!isNull(ExchangeObject)) {
                            DataRow dr = table.selectFrist("VendCustName", ExchangeObject);
                            // selectFrist may find nothing; setSourceBillNo ignores a null row, so
                            // nothing loads in that case.
                            setSourceBillNo(dr);
                        }
                    } else {
                        String SourceBillNo = TaskListActivity.currentTask.get("SourceBillNo");
                        if (!isNull(SourceBillNo)) {
                            DataRow dr = table.selectFrist("SourceBillNo", SourceBillNo);
                            setSourceBillNo(dr);
                        }
                    }
                } else {
                    popSourceBillNoSelect(table);
                }
            }
        };
        task.execute();
    }

    /**
     * Sorts by IsFin so rows group by that flag, then lists either source bill numbers or
     * trading-partner names, depending on the sowing mode; clear and refresh do nothing.
     */
    private void popSourceBillNoSelect(DataTable table) {
        table.sortByColumn("IsFin");
        if (!master.isSowByVendCust()) {
            PopupSourceBillSortSelect select = new PopupSourceBillSortSelect(ScanPick4SKUActivity2.this, table, new String[]{"SourceBillNo"},
                    new String[]{"来源单"}, false) {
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
        } else {
            PopupSourceBillSortSelect select = new PopupSourceBillSortSelect(ScanPick4SKUActivity2.this, table, new String[]{"VendCustName"},
                    new String[]{"往来单位"}, false) {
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
     * Copies both the source-bill and partner fields, then uses the pair that fits the mode as the
     * detail query keys before the server check. A null row is ignored.
     */
    private void setSourceBillNo(DataRow dr) {
        if (dr != null) {
            master.VendCustID = dr.get("VendCustID");
            master.VendCustName = dr.get("VendCustName");
            master.SowingStorerID = dr.get("SowingStorerID");
            master.SowingStorerCode = dr.get("SowingStorerCode");
            master.SourceBillNo = dr.get("SourceBillNo");
            master.SourceBillTypeID = dr.get("SourceBillTypeID");
            master.IsFin = dr.get("IsFin");
            if (master.isSowByVendCust()) {
                vSourceBillNo.setText(master.VendCustName);
                SourceOrCust = master.VendCustID;
                TypeOrStorer = master.SowingStorerID;
            } else {
                vSourceBillNo.setText(master.SourceBillNo);
                SourceOrCust = master.SourceBillNo;
                TypeOrStorer = master.SourceBillTypeID;
            }
            getTaskDetailCheck();
        }
    }

    /**
     * Runs the server check before loading. On success it loads directly or after the user
     * confirms the returned message; on failure it shows the message with the stop sound.
     */
    private void getTaskDetailCheck() {
        TaskCheckCallProject taskCheck = new TaskCheckCallProject(ScanPick4SKUActivity2.this, app.user.PersonnelID, Comm.StockID, "2", master.BillNo, SourceOrCust, TypeOrStorer, "1", SourceBillParamType) {
            @Override
            public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
                if (isOk) {
                    if (isAsk) {
                        BaseActivity.playStop();
                        HKDialog2 dialog = new HKDialog2(ScanPick4SKUActivity2.this, msg) {
                            @Override
                            protected void onBtnOKClick() {
                                getTaskDetail();
                            }
                        };
                        dialog.show();
                    } else {
                        getTaskDetail();
                    }
                } else {
                    showDialogWithStopSound(msg);
                }
            }
        };
        taskCheck.excute();
    }

    //初始化扫描页面数据
    private void iniScanData(M3MatSize obj) {
        vBarcodeTV.setText("条码：" + obj.Barcode);
        vStorer.setText("拣货储位：" + obj.ExpStorerCode);
        vSize.setText("尺码：" + obj.SizeName);
        vMatName.setText("名称：" + obj.MaterialShortName);
        vNumber.setText("0");
        vNextStorer.setVisibility(View.GONE);
        vPastBarcode.setVisibility(View.GONE);
    }

    /**
     * Checks the scan in order: empty code, no rows, zero quantity, unknown barcode, barcode
     * finished, row limit, then negative total. Example: one barcode on two rows with QtyDiff 2
     * and 3 and Qty 2 and 1 leaves 2 outstanding, so the second row is chosen and one scan brings
     * it to 2.
     */
    private void addcode(String code, int Qty) {
        if (isNull(code)) {
            toast("条码不能为空");
            return;
        }
        if (isNull(listMat)) {
            return;
        }
        // A zero quantity only beeps and changes nothing.
        if (Qty == 0) {
            playBeep();
            return;
        }
        M3MatSize objNow = null;
        int QtyDiffSum = 0;
        int QtySum = 0;
        boolean isTrue = false;
        // Sums over every row with this barcode, since the same barcode can appear at several
        // storers.
        for (M3MatSize obj : listMat) {
            if (code.equalsIgnoreCase(obj.Barcode)) {
                QtyDiffSum = QtyDiffSum + obj.QtyDiff;
                QtySum = QtySum + obj.Qty;
                isTrue = true;
            }
        }
        if (!isTrue) {//当此条码不在明细中时
            toastLong("条码错误!");
            playError();
            return;
        }
        // Takes the first row, in sorted list order, that still has quantity left.
        for (M3MatSize obj : listMat) {
            if (code.equalsIgnoreCase(obj.Barcode) && obj.QtyDiff - obj.Qty > 0) {
                objNow = obj;
                break;
            }
        }
        // For a positive quantity, all rows of the barcode have reached their QtyDiff, so the scan
        // is refused.
        if ((QtyDiffSum - QtySum) <= 0 && Qty > 0) {
            toastLong("当前货号尺码已经完成!");
            playError();
            return;
        }
        // The message shows the row's full QtyDiff, not the remaining amount.
        if (objNow.QtyDiff - objNow.Qty < Qty) {
            toastLong("数量不能大于:" + (objNow.QtyDiff));
            playError();
            return;
        }
        if (objNow.Qty + Qty < 0) {
            toastLong(getStr(R.string.m3_msg_QtyDeficiency));
            playError();
            return;
        }
        playBeep();
        // In quick-pick mode a single scan fills the row's whole remainder, and the large toast
        // shows how much was added.
        if (Qty == 1 && Comm.QuickPickType == true) {
            HKToastLarge tip = new HKToastLarge(ScanPick4SKUActivity2.this, "拣货数量", "" + (objNow.QtyDiff - objNow.Qty));
            tip.show();
            objNow.Qty = objNow.QtyDiff;
        } else {
            objNow.Qty = objNow.Qty + Qty;
        }
        // Records when the row was last changed.
        objNow.time = new Date().getTime();
        toast("已扫描的数量：" + objNow.Qty);
        vNumber.setText(objNow.Qty + "");
        updateText(code);
    }

    /**
     * Moves the scan page to the next target. It stays on the same barcode while any row of it has
     * quantity left; otherwise it searches from CurrentScan to the end, then from the start. If
     * nothing is left, objNext stays a fresh M3MatSize and the labels show its defaults.
     */
    private void updateText(String code) {
        int QtyDiffSum = 0;
        int QtySum = 0;
        for (M3MatSize obj : listMat) {
            if (code.equalsIgnoreCase(obj.Barcode)) {
                QtyDiffSum = QtyDiffSum + obj.QtyDiff;
                QtySum = QtySum + obj.Qty;
            }
        }
        M3MatSize objNext = new M3MatSize();
        // Stays on this barcode, choosing the same first-unfinished row that addcode would fill
        // next.
        if ((QtyDiffSum - QtySum) > 0) {
            for (M3MatSize obj : listMat) {
                if (code.equalsIgnoreCase(obj.Barcode) && obj.QtyDiff - obj.Qty > 0) {
                    objNext = obj;
                    break;
                }
            }
        } else {//当前条码已经扫描完成
            outer:
            for (int i = CurrentScan; i < listMat.size(); i++) {
                if (listMat.get(i).QtyDiff - listMat.get(i).Qty > 0) {
                    objNext = listMat.get(i);
                    break;
                }
                // Wraps to the start only when the search did not begin at 0, because from 0 the
                // whole list was already checked. Example: four rows with CurrentScan 2, rows 2
                // and 3 done and row 0 open, so row 0 is shown.
                if (i == (listMat.size() - 1)) {
                    if (CurrentScan != 0) {
                        //从头查找未完成的行
                        for (int j = 0; j < listMat.size(); j++) {
                            if ((listMat.get(j).QtyDiff - listMat.get(j).Qty > 0)) {
                                i = j;
                                objNext = listMat.get(i);
                                break outer;
                            }
                        }
                    }
                }
            }
        }
        // Updates the target text only; the counter vNumber keeps the count just set by addcode.
        vBarcodeTV.setText("条码：" + objNext.Barcode);
        vStorer.setText("拣货储位：" + objNext.ExpStorerCode);
        vSize.setText("尺码：" + objNext.SizeName);
        vMatName.setText("名称：" + objNext.MaterialShortName);
    }

    /**
     * Totals the scanned quantity over all rows, and packs each row with Qty > 0 into a 21-value
     * array in a fixed column order, so the order of these put calls defines the positions.
     */
    private void doSubmit() {
        if (isNull(listMat)) {
            return;
        }
        JSONArray jsonArray4Submit = new JSONArray();
        int tmpQtyAll = 0;
        for (M3MatSize obj : listMat) {
            tmpQtyAll += obj.Qty;
            if (obj.Qty > 0) {
                JSONArray arr2 = new JSONArray();
                arr2.put(getCompanyID());
                arr2.put(getStockID());
                arr2.put(getPersonnelID());
                arr2.put(getUserID());
                arr2.put(obj.BillNo);
                arr2.put(obj.Sequence);
                arr2.put(obj.SourceBillNo);
                arr2.put(obj.SourceBillTypeID);
                arr2.put(obj.ExpStorerID);
                arr2.put(obj.SowingStorerID);
                arr2.put(obj.VendCustID);
                arr2.put(obj.VendCustAddress);
                arr2.put(obj.MaterialID);
                arr2.put(obj.MaterialCode);
                arr2.put(obj.MaterialShortName);
                arr2.put(obj.UnitID);
                arr2.put(obj.SizeID);
                arr2.put(obj.SizeName);
                arr2.put(obj.Barcode);
                arr2.put(obj.Qty);
                arr2.put(obj.ExpStorerCode);
                jsonArray4Submit.put(arr2);
            }
        }
        // The total covers every row; for example, rows scanned 2 and 3 report 5 items.
        if (tmpQtyAll <= 0) {
            toast("没有扫描任何条码.");
        } else {
            toast("共扫描了" + tmpQtyAll + "件货品");
        }
    }

    /**
     * Routes the main page's bill field, source field and finish button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m3_skupick_main_BillNo:
                showBillNoSelect();
                break;
            case R.id.m3_skupick_main_SourceBillNo:
                showSourceBillNoSelect();
                break;
            case R.id.m3_skupick_main_finish:
                doSubmit();
                break;
        }
    }

    /**
     * Enables swiping and opens the scan page on the pressed row; i is a valid listMat index
     * because the adapter is built from the sorted listMat. Returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        M3MatSize obj;
        switch (adapterView.getId()) {
            case R.id.m3_skupick_main_list:
                vPager.setScrollable(true);
                vPager.setCurrentItem(1);
                CurrentScan = i;
                obj = listMat.get(i);
                iniScanData(obj);
                break;
        }
        return false;
    }

    /**
     * Each scan in the barcode field counts as exactly one unit.
     */
    @Override
    protected void onScanEnter(int resID, String code) {
        switch (resID) {
            case R.id.m3_scan2_barcode:
                addcode(code, 1);
                break;
        }
    }
}
