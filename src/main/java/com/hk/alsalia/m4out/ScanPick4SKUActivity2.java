/*
 * Runs a two-page pick-by-barcode screen: page one chooses a wave bill and, for PickType "0", a
 * source bill or vendor/customer, then loads and lists the pick lines; a long press on a line
 * opens page two, where scanned barcodes add to line quantities. Control runs iniMainData →
 * setBillNo, then either straight to getTaskDetail or through showSourceBillNoSelect →
 * setSourceBillNo → getTaskDetailCheck → getTaskDetail, which ends in setMatAdapter. The fields
 * master, billModuleCode, SourceOrCust, TypeOrStorer and SourceBillParamType must be set before
 * the detail query runs, because every query reads them. Scans go through onScanEnter → addcode →
 * updateText and change listMat in place. doSubmit totals the picked quantities and builds a row
 * per picked line.
 */
package com.hk.alsalia.m4out;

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
import com.hk.alsalia.m3warehouse.PopupSourceBillSortSelect;
import com.hk.alsalia.m3warehouse.PopupWaveBillSelect;
import com.hk.alsalia.m3warehouse.TaskCheckCallProject;
import com.hk.alsalia.m3warehouse.TaskGetScanTaskSearchData;
import com.hk.alsalia.m3warehouse.TaskListActivity;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.M3Storer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;

/**
 * Registers itself as click and long-click listener for the first page, and receives scanner input
 * through the base activity's onScanEnter.
 */
public class ScanPick4SKUActivity2 extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener
{
    /**
     * Current wave bill; recreated by setBillNo and completed by setSourceBillNo.
     */
    M3Bill master;


    /**
     * "1" when sowing by vendor/customer, otherwise "0"; passed as the last argument of the
     * project check.
     */
    String SourceBillParamType = "0";
    /**
     * Module code sent to the source-bill and detail queries: "WMS_MaterialPick_Cust" for
     * vendor/customer sowing, "WMS_MaterialPick" otherwise.
     */
    String billModuleCode = "";
    /**
     * SourceOrCust and TypeOrStorer start empty and are set only in setSourceBillNo:
     * vendor/customer ID with sowing storer ID, or source bill number with its type ID.
     */
    String SourceOrCust = "";
    String TypeOrStorer = "";


    /**
     * Comparator applied to listMat before the list is shown.
     */
    Sort4M3MatWithQty sort;
    /**
     * Pick lines from the second result table; shared by the list, scanning and submit, and nulled
     * whenever a new bill is chosen.
     */
    ArrayList<M3MatSize> listMat;

    /**
     * Redrawn when page one is reselected so quantities changed on the scan page appear.
     */
    CommonAdapter mAdapter;

    /**
     * Storers from the first result table, used only to copy ParentStorerCode onto pick lines.
     */
    ArrayList<M3Storer> listMain;
    ScanPickStorerAdapter adapterMain;


    /**
     * Page 0 is the bill list, page 1 the scan page; swiping is off until a line is long-pressed.
     */
    CustomViewPager vPager;
    /**
     * 第一页
     ***************************************************/
    View vPageMain;
    /**
     * 第二页
     ***************************************************/
    View vPageScan;

    /**
     * 第一页
     ***********************************************************************************************/
    TextView vBillNo;
    TextView vSourceBillNo;
    TextView vSourceBillNoTitle;
    ListView vListMain;
    Button vfinish;

    /**
     * 第二页
     **********************************************************************************************/
    TextView vBarcodeTV;
    EditText vBarcode;
    TextView vStorer;
    TextView vSize;
    TextView vMatName;
    TextView vNextStorer;
    TextView vPastBarcode;
    TextView vNumber;

    /**
     * listMat index of the last long-pressed line; updateText starts its search here once the
     * scanned barcode is finished.
     */
    int CurrentScan = 0;
    /**
     * Wave bill rows from WMS_GetProjectBill, used for both the task-list lookup and the selection
     * popup.
     */
    DataTable tableWithBillNo;


    /**********************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_pager);
        vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);
        // Must run before readyScan, since vBarcode is assigned inside iniScan.
        ini();
        this.setTitle(getString(R.string.m4_sp2SKU_title));

        // Registers the barcode field so its scans reach onScanEnter with its resource ID.
        readyScan(new EditText[]{vBarcode});

        vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int arg0)
            {
                // Returning to the list page redraws rows so scanned quantities and red marking
                // are current.
                if (arg0 == 0)
                    mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }
        });
    }

    /**
     * 初始化2页面view
     *********************************************************************************************/
    void ini()
    {
        LayoutInflater inflater = this.getLayoutInflater();
        inflater = LayoutInflater.from(this);
        vPageMain = inflater.inflate(R.layout.m3_skupick_main, null);
        vPageScan = inflater.inflate(R.layout.m3_skupick_scan2, null);
        // Page order matters: onItemLongClick switches to index 1 for the scan view.
        HKPagerAdapter hkPagerAdapter = new HKPagerAdapter(new View[]{vPageMain, vPageScan});
        vPager.setAdapter(hkPagerAdapter);
        vPager.setScrollable(false);
        // 第一页
        iniMain();
        // 第二页
        iniScan();
    }

    public void iniMain()
    {
        vBillNo = (TextView) vPageMain.findViewById(R.id.m3_skupick_main_BillNo);
        vSourceBillNo = (TextView) vPageMain.findViewById(R.id.m3_skupick_main_SourceBillNo);
        vSourceBillNoTitle = (TextView) vPageMain.findViewById(R.id.m3_skupick_main_SourceBillNo_title);
        vListMain = (ListView) vPageMain.findViewById(R.id.m3_skupick_main_list);
        vfinish = (Button) vPageMain.findViewById(R.id.m3_skupick_main_finish);

        // Created before iniMainData so setMatAdapter always has a comparator.
        sort = new Sort4M3MatWithQty();

        vBillNo.setOnClickListener(this);
        vSourceBillNo.setOnClickListener(this);
        vfinish.setOnClickListener(this);
        vListMain.setOnItemLongClickListener(this);
        // Starts loading wave bills only after every listener is attached.
        iniMainData();
    }

    void iniScan()
    {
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
     * 获取主任务明细
     */
    void iniMainData()
    {
        // Query arguments: company, module "WMS_MaterialPick", personnel, stock.
        new TaskGetTableByLabel(this, "WMS_GetProjectBill", new String[]{Comm.CompanyID, "WMS_MaterialPick", app.user.PersonnelID, Comm.StockID}, false)
        {
            @Override
            public void onTaskSuccessAndHaveData(DataTable mainTable)
            {

                tableWithBillNo = mainTable;

                // Coming from the task list, the bill is resolved from
                // TaskListActivity.currentTask; otherwise the user picks it from a popup.
                if (TaskListActivity.isGoFromList)
                {
                    String BillNo = TaskListActivity.currentTask.get("BillNo");
                    // An empty BillNo from the task list leaves the screen with no bill selected.
                    if (!isNull(BillNo))
                    {
                        DataRow findRow = tableWithBillNo.selectFrist("BillNo", BillNo);
                        // A bill missing from the loaded table is reported and nothing is
                        // selected.
                        if (findRow == null)
                        {
                            toast(getString(R.string.m4_sbu_ErrorOperation));
                            return;
                        }

                        setBillNo(findRow);
                    }

                }
                else
                {
                    showBillNoSelect();

                }

            }
        }.execute();
    }

    private void setBillNo(DataRow findRow)
    {
        // Swiping is disabled again, so after changing bills the user must long-press a line to
        // reach the scan page.
        vPager.setScrollable(false);
        // A fresh M3Bill drops source-bill and vendor fields left from any previous selection.
        master = new M3Bill();
        master.BillNo = findRow.get("BillNo");
        master.TaskType = findRow.get("ProjectType");
        master.SowingType = findRow.get("SowingType");
        master.PickType = findRow.get("PickType");
        vBillNo.setText(master.BillNo);
        vSourceBillNo.setText("");

        if (master.isSowByVendCust())
        {
            vSourceBillNoTitle.setText(getString(R.string.m4_sbu_ByVend));
            SourceBillParamType = "1";
            billModuleCode = "WMS_MaterialPick_Cust";
        }
        else
        {
            vSourceBillNoTitle.setText(getString(R.string.m4_sbu_BySouceBill));
            SourceBillParamType = "0";
            billModuleCode = "WMS_MaterialPick";
        }

        // Old lines are cleared at once so stale rows can't be shown, scanned or submitted while
        // the new bill loads.
        listMain = null;
        listMat = null;
        adapterMain = null;
        vListMain.setAdapter(null);


        // PickType "0" needs a source bill or vendor/customer before details load; from the task
        // list the selection starts automatically, otherwise the user taps the source field.
        if (master.PickType.equals("0"))
        {
            vSourceBillNo.setVisibility(View.VISIBLE);
            vSourceBillNoTitle.setVisibility(View.VISIBLE);

            if (TaskListActivity.isGoFromList)
                showSourceBillNoSelect();
        }
        else
        {
            // Other pick types load the whole wave: vendor mode and module code are forced back to
            // the source-bill values set above, and the source row is hidden.
            master.SowingType = "0";
            SourceBillParamType = "0";
            billModuleCode = "WMS_MaterialPick";
            vSourceBillNo.setVisibility(View.GONE);
            vSourceBillNoTitle.setVisibility(View.GONE);
            getTaskDetail();
        }

    }

    /**
     * 获取数据
     */
    private void getTaskDetail()
    {
        listMain = null;
        vListMain.setAdapter(null);
        // Arguments: company, bill, module code, SourceOrCust, TypeOrStorer, personnel, an empty
        // string, stock.
        new TaskGetScanTaskSearchData(this, getCompanyID(), master.BillNo, billModuleCode, SourceOrCust,
                TypeOrStorer, getPersonnelID(), "", getStockID())
        {

            @Override
            public void onTaskSuccess(DataTable[] result, boolean isSuccess, String strExc, ArrayList<String> values)
            {
                // result[0] holds storers and result[1] pick lines; an empty first table leaves
                // both lists null.
                if (!DataTable.isNull(result[0]))
                {
                    listMain = new ArrayList<M3Storer>();
                    M3Storer storer;
                    for (DataRow row : result[0].getRows())
                    {
                        storer = new M3Storer();
                        storer.StorerID = row.get("ExpStorerID");
                        storer.StorerCode = row.get("ExpStorerCode");
                        storer.ParentStorerCode = row.get("ParentStorerCode");
                        // Storers sort by their parent code when they have one, otherwise by their
                        // own code.
                        if (isNull(storer.ParentStorerCode))
                        {
                            storer.StorerCodeSort = storer.StorerCode;
                        }
                        else
                        {
                            storer.StorerCodeSort = storer.ParentStorerCode;
                        }

                        storer.IsFin = row.get("IsFin");
                        listMain.add(storer);
                    }

                    // Storers without lines leave listMat null, so scans and submit return early.
                    if (DataTable.isNull(result[1]))
                    {
                        toast(getString(R.string.base_noQueryData));
                        return;
                    }

                    listMat = new ArrayList<M3MatSize>();
                    M3MatSize matSize;
                    for (DataRow row : result[1].getRows())
                    {

                        matSize = new M3MatSize();

                        matSize.CompanyID = row.get("CompanyID");
                        matSize.BillNo = row.get("BillNo");
                        matSize.Sequence = row.get("Sequence");
                        matSize.SourceBillNo = row.get("SourceBillNo");
                        matSize.SourceBillTypeID = row.get("SourceBillTypeID");
                        matSize.ExpStorerCode = row.get("ExpStorerCode");
                        matSize.ExpStorerID = row.get("ExpStorerID");
                        matSize.SowingStorerID = row.get("SowingStorerID");
                        matSize.VendCustID = row.get("VendCustID");
                        matSize.VendCustAddress = row.get("VendCustAddress");
                        matSize.MaterialID = row.get("MaterialID");
                        matSize.MaterialCode = row.get("MaterialCode");
                        matSize.MaterialShortName = row.get("MaterialShortName");
                        matSize.UnitID = row.get("UnitID");
                        matSize.SizeID = row.get("SizeID");
                        matSize.SizeName = row.get("SizeName");
                        matSize.Barcode = row.get("BarCode");
                        // The server's Qty becomes QtyAll and DifQty becomes QtyDiff, the limit
                        // scanning checks against; the scanned count Qty is not read from the row.
                        matSize.QtyAll = Util.toInt(row.get("Qty"));
                        matSize.QtyDiff = Util.toInt(row.get("DifQty"));
                        matSize.PickedQty = Util.toInt(row.get("PickQty"));

                        listMat.add(matSize);
                    }

                    // 获取对应的storercode
                    for (M3MatSize mat : listMat)
                    {
                        for (M3Storer store : listMain)
                        {
                            if (mat.ExpStorerID.equalsIgnoreCase(store.StorerID))
                            {
                                mat.ParentStorerCode = store.ParentStorerCode;
                            }
                        }
                    }

                    // Called only after both tables are parsed and parent codes attached.
                    setMatAdapter();
                }
                else
                {
                    toast(getString(R.string.base_noQueryData));
                }
            }
        }.execute();
    }

    public void setMatAdapter()
    {
        ArrayList<M3MatSize> codeList = listMat;
        if (codeList == null)
        {
            return;
        }
        // Sorts listMat itself (same reference), so list positions equal listMat indexes, which
        // onItemLongClick relies on.
        Collections.sort(codeList, sort);
        mAdapter = new CommonAdapter<M3MatSize>(this, codeList, R.layout.m3_i_scan21)
        {
            @Override
            public void convert(CommViewHolder helper, M3MatSize item)
            {
                helper.setText(R.id.m3_i_scan21_code, item.getListShowString());
                // Example: Qty 2, QtyAll 5, storer "A01" with parent "A" shows "2/5", then "A01",
                // then "(A)" on separate lines.
                String StorerCode = "";
                if (isNull(item.ParentStorerCode))
                    StorerCode = item.ExpStorerCode;
                else
                    StorerCode = item.ExpStorerCode + "\r\n(" + item.ParentStorerCode + ")";

                helper.setText(R.id.m3_i_scan21_qty, item.Qty + "/" + item.QtyAll + "\r\n" + StorerCode);
                // 已扫完红色
                if (item.Qty == item.QtyDiff)
                {
                    helper.setBackGroundColor(Color.RED);
                }
                else
                {
                    // 未扫完 透明
                    helper.setBackGroundColor(0);
                }
            }
        };
        vListMain.setAdapter(mAdapter);
    }

    /***************************************************************************************************************************************/

    /**
     * 选择波次单
     */
    private void showBillNoSelect()
    {
        // The chosen row goes through setBillNo, which resets all lines for the new bill.
        new PopupWaveBillSelect(this, tableWithBillNo)
        {
            @Override
            public void onSelect(DataRow selectRow)
            {
                setBillNo(selectRow);
            }

        }.show();
    }

    /**
     * 2.选择源单
     */
    private void showSourceBillNoSelect()
    {
        // A wave bill must be displayed before source bills can be queried.
        if (isNull(vBillNo))
        {
            toast(getString(R.string.m4_sbu_getWaveFirst));
            return;
        }

        // Arguments: company, displayed bill number, module code, personnel, stock.
        new TaskGetTableByLabel(this, "WMS_GetSourceBillNo", new String[]{getCompanyID(),
                getStr(vBillNo),
                billModuleCode,
                getPersonnelID(),
                getStockID()})
        {

            @Override
            public void onTaskSuccessAndHaveData(DataTable result)
            {

                // Clearing the flag consumes the task-list entry once; later taps and bill changes
                // use the popups.
                if (TaskListActivity.isGoFromList)
                {
                    TaskListActivity.isGoFromList = false;
                    if (master.isSowByVendCust())
                    {
                        String VendCustName = TaskListActivity.currentTask.get("ExchangeObject");
                        if (!isNull(VendCustName))
                        {
                            // Vendor mode matches the task's ExchangeObject against VendCustName;
                            // a miss yields null, which setSourceBillNo ignores.
                            DataRow findRow = result.selectFrist("VendCustName", VendCustName);
                            setSourceBillNo(findRow);
                        }
                    }
                    else
                    {
                        String SourceBillNo = TaskListActivity.currentTask.get("SourceBillNo");
                        if (!isNull(SourceBillNo))
                        {
                            DataRow findRow = result.selectFrist("SourceBillNo", SourceBillNo);
                            setSourceBillNo(findRow);
                        }
                    }

                }
                else
                {

                    popSourceBillNoSelect(result);

                }
            }
        }.execute();
    }

    private void popSourceBillNoSelect(DataTable result)
    {
        // Rows are ordered by IsFin before the popup shows them.
        result.sortByColumn("IsFin");

        // The two popups differ only in the column shown and its title; clear and refresh do
        // nothing in both.
        if (!master.isSowByVendCust())
        {
            new PopupSourceBillSortSelect(this, result, new String[]{"SourceBillNo"}, new String[]{getString(R.string.m4_sbu_souce)},
                    false)
            {

                @Override
                public void onSelect(DataRow selectRow)
                {
                    setSourceBillNo(selectRow);
                }

                @Override
                public void onClear()
                {
                }

                @Override
                public void onRefresh()
                {
                }
            }.show();
        }
        else
        {
            new PopupSourceBillSortSelect(this, result, new String[]{"VendCustName"}, new String[]{getString(R.string.base_vend)},
                    false)
            {

                @Override
                public void onSelect(DataRow selectRow)
                {
                    setSourceBillNo(selectRow);
                }

                @Override
                public void onClear()
                {
                }

                @Override
                public void onRefresh()
                {
                }
            }.show();
        }
    }

    private void setSourceBillNo(DataRow selectRow)
    {
        // A null row, such as a failed task-list match, leaves the current selection and lines
        // untouched.
        if (selectRow == null)
            return;

        master.VendCustID = selectRow.get("VendCustID");
        master.VendCustName = selectRow.get("VendCustName");
        master.SowingStorerID = selectRow.get("SowingStorerID");
        master.SowingStorerCode = selectRow.get("SowingStorerCode");
        master.SourceBillNo = selectRow.get("SourceBillNo");
        master.SourceBillTypeID = selectRow.get("SourceBillTypeID");
        master.IsFin = selectRow.get("IsFin");

        // Picks the filter pair the detail query and project check will send.
        if (master.isSowByVendCust())
        {
            vSourceBillNo.setText(master.VendCustName);
            SourceOrCust = master.VendCustID;
            TypeOrStorer = master.SowingStorerID;
        }
        else
        {
            vSourceBillNo.setText(master.SourceBillNo);
            SourceOrCust = master.SourceBillNo;
            TypeOrStorer = master.SourceBillTypeID;
        }

        // The project check must pass before details are loaded.
        getTaskDetailCheck();
    }

    private void getTaskDetailCheck()
    {
        // Arguments: personnel, stock, "2", bill, SourceOrCust, TypeOrStorer, "1",
        // SourceBillParamType.
        new TaskCheckCallProject(this, app.user.PersonnelID,
                Comm.StockID, "2", master.BillNo, SourceOrCust, TypeOrStorer, "1", SourceBillParamType)
        {
            @Override
            public void onTaskOver(boolean isSuccess, boolean isShow, String msg)
            {
                // Three outcomes: success with a message waits for OK before loading; success
                // without one loads at once; failure shows the message and loads nothing.
                if (isSuccess)
                {
                    if (isShow)
                    {
                        BaseActivity.playStop();
                        new HKDialog2(ScanPick4SKUActivity2.this, msg)
                        {
                            @Override
                            protected void onBtnOKClick()
                            {
                                getTaskDetail();
                            }
                        }.show();
                    }
                    else
                        getTaskDetail();
                }
                else
                {
                    showDialogWithStopSound(msg);
                }
            }
        }.excute();
    }

    /****************************************************************************************************************************************/

    /**
     * 设置扫描界面的数据
     */
    private void iniScanData(M3MatSize mat)
    {
        // Fills the scan page from the long-pressed line; the counter shows "0" whatever the
        // line's Qty already is.
        vBarcodeTV.setText(getString(R.string.m4_sp4SKU_barcode) + mat.Barcode);
        vStorer.setText(getString(R.string.m4_sp4SKU_pickStorer) + mat.ExpStorerCode);
        vSize.setText(getString(R.string.m4_sp4SKU_size) + mat.SizeName);
        vMatName.setText(getString(R.string.m4_sp4SKU_name) + mat.MaterialShortName);
        vNumber.setText("0");
        // Hides the next-storer and previous-barcode views, which nothing else here makes visible.
        vNextStorer.setVisibility(View.GONE);
        vPastBarcode.setVisibility(View.GONE);
    }

    /**
     * 扫描条码，累加拣货数量
     */
    private void addcode(String barcode, int number)
    {
        if (isNull(barcode))
        {
            toast(getString(R.string.base_barcodeIsNull));
            return;
        }

        // No loaded lines means the scan is dropped silently.
        if (isNull(listMat))
            return;


        // A zero amount only beeps and changes nothing.
        if (number == 0)
        {
            playBeep();
            return;
        }

        boolean isFind = false;
        M3MatSize mat = null;
        int PickedAll = 0;
        int DiffAll = 0;

        // Totals every line sharing the barcode, ignoring case; lines with QtyDiff 3 and 2 and Qty
        // 3 and 0 give DiffAll 5, PickedAll 3.
        for (M3MatSize m : listMat)
        {
            if (barcode.equalsIgnoreCase(m.Barcode))
            {
                DiffAll += m.QtyDiff;
                PickedAll += m.Qty;
                isFind = true;
            }
        }

        if (!isFind)
        {
            toastLong(getString(R.string.base_barcodeError));
            playError();
            return;
        }


        // Takes the first line, in sorted order, that still has room; in the example above, the
        // second line.
        for (M3MatSize m : listMat)
        {
            if (barcode.equalsIgnoreCase(m.Barcode) && (m.QtyDiff - m.Qty > 0))
            {
                mat = m;
                break;
            }
        }


        // Once every line of this barcode is full, a positive scan is rejected; if any room
        // remains, some line has a positive remainder, so mat was found.
        if (DiffAll - PickedAll <= 0 && number > 0)
        {
            toastLong(getString(R.string.m4_sp2SKU_MatOver));
            playError();
            return;
        }

        // Only the chosen line's room counts: remaining 2 with number 3 is rejected even if
        // another line of the barcode has space.
        if ((mat.QtyDiff - mat.Qty) < number)
        {
            toastLong("getString(R.string.base_qtyCannotlg)" + (mat.QtyDiff));
            playError();
            return;
        }

        // 超扣
        if (mat.Qty + number < 0)
        {
            toastLong(getStr(R.string.m3_msg_QtyDeficiency));
            playError();
            return;
        }

		/*
         * 2.更新现物界面的数据
		 */
        playBeep();

        // Quick-pick mode turns a single scan into filling the line: QtyDiff 5, Qty 1 shows 4 in
        // the large toast and sets Qty to 5.
        if (number == 1 && Comm.QuickPickType)
        {
            new HKToastLarge(this,
                    getString(R.string.m4_sp2_pickQty1),
                    (mat.QtyDiff - mat.Qty) + "").show();
            mat.Qty = mat.QtyDiff;
        }
        else
        {
            mat.Qty += number;
        }

        //当前时间
        mat.time = new Date().getTime();
        // Reports and shows the line's new total before updateText moves the page on.
        toast(getString(R.string.m4_sp4SKU_scanned) + mat.Qty);
        vNumber.setText(mat.Qty + "");
        updateText(barcode);
    }


    private void updateText(String barcode)
    {
        // Totals are recomputed because addcode has just changed one line's Qty.
        int PickedAll = 0;
        int DiffAll = 0;

        for (M3MatSize m : listMat)
        {
            if (barcode.equalsIgnoreCase(m.Barcode))
            {
                DiffAll += m.QtyDiff;
                PickedAll += m.Qty;
            }
        }

        // Placeholder shown when no line has room left anywhere.
        M3MatSize mat = new M3MatSize();

        // While the barcode still has room, the page stays on its first open line.
        if (DiffAll - PickedAll > 0)
        {
            for (M3MatSize m : listMat)
            {
                if (barcode.equalsIgnoreCase(m.Barcode) && (m.QtyDiff - m.Qty > 0))
                {
                    mat = m;
                    break;
                }
            }
        }
        else
        {

            for (int i = CurrentScan; i < listMat.size(); i++)
            {
                if ((listMat.get(i).QtyDiff - listMat.get(i).Qty) > 0)
                {
                    mat = listMat.get(i);
                    break;
                }
                else
                {
                    if ((i == listMat.size() - 1) && (CurrentScan != 0))
                        for (int p = 0; p < listMat.size(); p++)
                        {
                            if ((listMat.get(p).QtyDiff - listMat.get(p).Qty) > 0)
                            {
                                mat = listMat.get(p);
                                i = listMat.size();
                                break;
                            }
                        }
                }

            }
        }

        vBarcodeTV.setText(getString(R.string.m4_sp4SKU_barcode) + mat.Barcode);
        vStorer.setText(getString(R.string.m4_sp4SKU_pickStorer) + mat.ExpStorerCode);
        vSize.setText(getString(R.string.m4_sp4SKU_size) + mat.SizeName);
        vMatName.setText(getString(R.string.m4_sp4SKU_name) + mat.MaterialShortName);
    }

    // 提交
    private void doSubmit()
    {
        if (isNull(listMat))
        {
            return;
        }

        // ScanAll counts every line's Qty, including lines skipped below.
        int ScanAll = 0;
        JSONArray array = new JSONArray();
        for (M3MatSize mat : listMat)
        {
            ScanAll += mat.Qty;

            // Lines with nothing picked get no row.
            if (mat.Qty <= 0)
                continue;


            JSONArray ja = new JSONArray();

            // Each row has 22 values in fixed order: company, stock, personnel, user, bill and
            // line fields, Qty, storer code, then an empty string.
            ja.put(getCompanyID()); // 1.CompanyID
            ja.put(getStockID());
            ja.put(getPersonnelID());
            ja.put(getUserID());
            ja.put(mat.BillNo);
            ja.put(mat.Sequence);
            ja.put(mat.SourceBillNo);
            ja.put(mat.SourceBillTypeID);
            ja.put(mat.ExpStorerID);
            ja.put(mat.SowingStorerID);

            ja.put(mat.VendCustID);
            ja.put(mat.VendCustAddress);
            ja.put(mat.MaterialID);
            ja.put(mat.MaterialCode);
            ja.put(mat.MaterialShortName);
            ja.put(mat.UnitID);
            ja.put(mat.SizeID);
            ja.put(mat.SizeName);
            ja.put(mat.Barcode);
            ja.put(mat.Qty);

            ja.put(mat.ExpStorerCode);
            ja.put("");

            array.put(ja);
        }

        // Nothing scanned at all stops with a message.
        if (ScanAll <= 0)
        {
            toast(getString(R.string.base_noScan1));
            return;
        }

        toast(getString(R.string.m4_sp4SKU_Allscanned) + ScanAll + getString(R.string.m4_sp4SKU_MatQty));
    }

    @Override
    protected void onScanEnter(int resID, String barcode, int type)
    {
        // Only the scan-page field is handled; each scan counts as one unit.
        if (resID == R.id.m3_scan2_barcode)
        {
            addcode(barcode, 1);
        }
    }


    /**
     * Main
     */
    @Override
    public void onClick(View v)
    {
        // Dispatches the three clickable views of the first page.
        switch (v.getId())
        {
            case R.id.m3_skupick_main_BillNo:
                showBillNoSelect();// 选择波次单
                break;
            case R.id.m3_skupick_main_SourceBillNo:
                showSourceBillNoSelect();
                break;
            case R.id.m3_skupick_main_finish:
                doSubmit();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent.getId() == R.id.m3_skupick_main_list)
        {
            // Swiping is enabled here, the only place it is turned on.
            vPager.setScrollable(true);
            vPager.setCurrentItem(1);
            // position indexes listMat directly because the adapter wraps the sorted listMat
            // itself.
            CurrentScan = position;
            iniScanData(listMat.get(position));
        }
        // Returns false, so the long click is reported as not consumed.
        return false;
    }
}
