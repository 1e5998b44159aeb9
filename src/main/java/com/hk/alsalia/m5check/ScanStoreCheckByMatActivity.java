/*
 * Runs a stock count for one storage location at a time, checking scanned materials against a
 * condition taken from the chosen task and source bill. The main page loads task bills from the
 * server, lets the operator pick a bill and a source bill, and then lists the storage locations to
 * count. Scanning a location code opens the scan page, where barcodes are resolved through the
 * local barcode cache or the server and collected in listScan. Submit sends one row per scanned
 * material for the open location, marks it finished and returns to the main page. The pager's
 * scrollable flag doubles as the marker that a location is open, and master, storer, listScan and
 * MaterialCondition are shared by every step.
 */
package com.hk.alsalia.m5check;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.RFIDActivity.RFIDCodeDetailActivity;
import com.hk.alsalia.adapter.HKPagerAdapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.CustomViewPager;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.HKPopupSelectByLabel3;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.MatSizeBarcodeDao;
import com.hk.alsalia.m3adapter.ScanBaseAdapter;
import com.hk.alsalia.m3adapter.StoreCheckStorerAdapter;
import com.hk.alsalia.m3sort.Sort4M3StorerWithFin;
import com.hk.alsalia.m3warehouse.PopupWaveBillSelect;
import com.hk.alsalia.m3warehouse.ScanStorerByMatResultActivity;
import com.hk.alsalia.m3warehouse.TaskCheckCallProject;
import com.hk.alsalia.m3warehouse.TaskListActivity;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.M3Storer;
import com.hk.alsalia.pojo.MaterialSize;
import com.hk.alsalia.pojo.RFIDCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;

/**
 * 仓库盘点(源单:按事项普通物料盘点)
 *
 */
public class ScanStoreCheckByMatActivity extends BaseScan2Activity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    /**
     * Holds the main page at index 0 and the scan page at index 1. Its scrollable flag is set only
     * while a storage location is open for scanning, and createStorer refuses a new location while
     * it is set.
     */
    CustomViewPager vPager;
    // ViewPager ------
    View vPageMain, vPageScan;
    // vPageMain ------
    TextView vBillNo, vSourceBillNo;
    EditText vStorer;
    ListView vListStore;
    // vPageScan ------
    TextView vStorerCode, vStorerQty;
    EditText vBarcode;
    ListView vListScan;
    Button vSubmit;
    // other ------
    String BillModuleCode = "WMS_MaterialConditionStoreCheck";
    /**
     * Passed as the fourth argument of WMS_StoreCheck_GetProjectCheckStorer.
     */
    String checkBound = "1";
    /**
     * Filled from the second return value of the storer query and sent with every new material to
     * WMS_StoreCheck_CheckCheckMaterialCondition. It stays empty until a source bill has been
     * loaded.
     */
    String MaterialCondition = "";
    ScanBaseAdapter adapterScan;

    /**
     * Bills returned by WMS_GetProjectBill; null until that task returns rows, so showBillNoSelect
     * does nothing before then.
     */
    DataTable tableWithBillNo;
    /**
     * Current bill; setBillNo replaces it with a fresh object, which drops any source bill chosen
     * earlier.
     */
    M3Bill master;
    /**
     * Storage location open on the scan page; submit and the clear-and-recount request both use
     * its StorerID.
     */
    M3Storer storer;
    /**
     * Backing list of adapterStore, so every change must be followed by notifyDataSetChanged.
     */
    ArrayList<M3Storer> listStorer;
    StoreCheckStorerAdapter adapterStore;
    /**
     * Kept while a submission runs and cleared when it ends, so the next submit builds a new task
     * from the current rows.
     */
    TaskSubmitTableByLabel taskSubmit;

    /**
     * 扫描明细
     */
    protected ArrayList<M3MatSize> listScan;
    /**
     * Local barcode cache: addCode reads it first and addCodeFromService fills it from the server.
     */
    private MatSizeBarcodeDao msm;

    /**
     * ini must run before readyScan because it creates vStorer and vBarcode, the two fields handed
     * to the scanner.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_pager);
        vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);
        setTitle(getString(R.string.m5_sscbm_title));
        ini();
        readyScan(new EditText[]{vStorer, vBarcode});
    }

    // ViewPager ------
    void ini() {
        getLayoutInflater();
        LayoutInflater lf = LayoutInflater.from(this);
        vPageMain = lf.inflate(R.layout.m3_store_checkbymat, null);
        vPageScan = lf.inflate(R.layout.m3_store_check_scan, null);

        // The order of this array fixes the page indexes that setCurrentItem(0) and
        // setCurrentItem(1) rely on.
        View[] listview = new View[]{vPageMain, vPageScan};
        HKPagerAdapter adapter = new HKPagerAdapter(listview);
        vPager.setAdapter(adapter); // 绑定适配器
        vPager.setScrollable(false); // 设置禁止滑动
        listScan = new ArrayList<M3MatSize>();

        // iniMain starts the bill query, and its callback reaches setBillNo, which writes
        // vStorerCode from iniScan; both must have run before any bill is set.
        iniMain();
        iniScan();
    }

    // vPageMain ------
    void iniMain() {
        vBillNo = (TextView) vPageMain.findViewById(R.id.m3_store_check_BillNo);
        vSourceBillNo = (TextView) vPageMain.findViewById(R.id.m3_store_check_SourceBillNo);
        vStorer = (EditText) vPageMain.findViewById(R.id.m3_store_check_BarcodeInputA);
        vListStore = (ListView) vPageMain.findViewById(R.id.m3_store_check_list);
        listStorer = new ArrayList<M3Storer>();
        adapterStore = new StoreCheckStorerAdapter(this, listStorer);
        vListStore.setAdapter(adapterStore);
        vBillNo.setOnClickListener(this);
        vSourceBillNo.setOnClickListener(this);
        iniMainData();
    }

    private void iniMainData() {
        // Static hand-off flag from the task list, reset here so a later open of this screen does
        // not reuse the same task.
        if (TaskListActivity.isGoFromList) {
            TaskListActivity.isGoFromList = false;
            master = new M3Bill();
            master.BillNo = TaskListActivity.currentTask.get("BillNo");
            vBillNo.setText(master.BillNo);
        }

        // The last argument false is passed to the task as given; the result table is kept for the
        // bill picker.
        new TaskGetTableByLabel(this, "WMS_GetProjectBill", new String[]{Comm.CompanyID, BillModuleCode,
                getPersonnelID(), Comm.StockID}, false) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable t) {
                ScanStoreCheckByMatActivity.this.tableWithBillNo = t;
                // With no preset bill the operator must choose one. A preset bill missing from the
                // returned table is an error; it is cleared and the operator must choose one.
                if (master == null || isNull(master.BillNo)) {
                    showBillNoSelect();
                    return;
                }
                // Looks up the preset bill number in the returned table to get its ProjectType and
                // CheckType.
                DataRow r = tableWithBillNo.selectFrist("BillNo", master.BillNo);
                if (r == null) {
                    master = null;
                    vBillNo.setText("");
                    toast(getString(R.string.m5_ssc_errorOperation));
                    showBillNoSelect();
                    return;
                }
                setBillNo(r);
            }
        }.execute();
    }

    private void showBillNoSelect() {
        // Returns silently while the bill query has not yet returned data.
        if (tableWithBillNo == null) {
            return;
        }

        new PopupWaveBillSelect(this, tableWithBillNo) {
            @Override
            public void onSelect(DataRow r) {
                setBillNo(r);

            }
        }.show();
    }

    private void showSourceBillNoSelect() {
        if (isNull(vBillNo)) {
            toast(getString(R.string.m5_bosc_getWaveBillNoFirst));
            return;
        }
        // Lists source bills for the displayed bill under the module code WMS_MaterialStoreCheck,
        // using the SourceBillNo column as the label.
        new HKPopupSelectByLabel3(this, "WMS_GetSourceBillNo", new String[]{Comm.CompanyID, getStr(vBillNo),
                "WMS_MaterialStoreCheck", app.user.PersonnelID, Comm.StockID}, "SourceBillNo") {

            @Override
            public void onSelect(DataRow r) {
                // getTaskDetailCheck and doSubmit read these source bill fields from master.
                master.SourceBillNo = r.get("SourceBillNo");
                master.SourceBillTypeID = r.get("SourceBillTypeID");
                vSourceBillNo.setText(master.SourceBillNo);
                getTaskDetailCheck();// 判断源单是否有事项
            }

        }.show();
    }

    /**
     * 获取该物料明细是否有产品带入事项
     */
    private void getTaskDetailCheck() {
        // On success, a positive isSearchBillNo first shows errMsg in a confirmation dialog and
        // loads storers only after OK; otherwise storers load at once. On failure only the message
        // is shown.
        new TaskCheckCallProject(this, getPersonnelID(), getStockID(), master.TaskType, master.BillNo,
                master.SourceBillNo, master.SourceBillTypeID, "1", "0") {
            @Override
            public void onTaskOver(boolean isSuccess, boolean isSearchBillNo, String errMsg) {
                if (isSuccess) {
                    if (isSearchBillNo) {
                        new HKDialog2(ScanStoreCheckByMatActivity.this, errMsg) {
                            @Override
                            protected void onBtnOKClick() {
                                getTaskDetail();
                            }
                        }.show();
                        playStop();
                    } else {
                        getTaskDetail();
                    }
                } else {
                    showDialogOK(errMsg);
                }
            }
        }.excute();
    }

    /**
     * 获取盘点储位
     */
    void getTaskDetail() {
        // Asks for the locations to count for this bill, check type and source bill; the second
        // return value carries the material condition.
        new TaskGetTableByLabel2(this, "WMS_StoreCheck_GetProjectCheckStorer", new String[]{getCompanyID(),
                master.BillNo, master.CheckType, checkBound, getPersonnelID(), master.SourceBillNo}) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable tmp, boolean hasError, String errorMsg,
                                                 ArrayList<String> returnValues) {
                // 返回值第二项为物料条件
                if (isNull(returnValues) || returnValues.size() < 2) {
                    playError();
                    toast(getString(R.string.m5_sscbm_reQuery));
                    return;
                }
                MaterialCondition = returnValues.get(1);
                listStorer.clear();
                // Rows lacking a code or an ID are skipped. Flag becomes IsFin, and a value of "1"
                // makes iniScanData offer a recount.
                for (DataRow r : tmp.getRows()) {
                    M3Storer e = new M3Storer();
                    e.StorerCode = r.get("StorerCode");
                    e.StorerID = r.get("StorerID");
                    e.IsFin = r.get("Flag");
                    if (!isNull(e.StorerCode) && !isNull(e.StorerID)) {
                        listStorer.add(e);
                    }
                }
                adapterStore.notifyDataSetChanged();
            }

            // On failure or no rows, the condition is still taken when present, and the list from
            // the previous query stays shown.
            @Override
            protected void onTaskFailOrNoData(boolean isNoData, String errorMsg, ArrayList<String> returnValues) {
                // 获取是否按物料条件核查
                if (isNull(returnValues) || returnValues.size() < 2) {
                    return;
                }

                MaterialCondition = returnValues.get(1);
                toast(getString(R.string.base_getNoData));
            }

        }.execute();
    }

    /**
     * Choosing a bill clears the location list, the source bill field and the location label, and
     * builds a new master, so a source bill must be chosen again before locations can load.
     */
    private void setBillNo(DataRow r) {
        if (!isNull(listStorer)) {
            listStorer.clear();
            adapterStore.notifyDataSetChanged();
        }

        // Closes any open location, so createStorer accepts a new location code.
        vPager.setScrollable(false);
        vBillNo.setText(r.get("BillNo"));
        vSourceBillNo.setText("");// 选完任务号要清空明细
        vStorerCode.setText("");

        master = new M3Bill();
        master.BillNo = r.get("BillNo");
        master.TaskType = r.get("ProjectType");
        master.CheckType = r.get("CheckType");
    }

    // vPageScan ------
    void afterSubmit() {
        // Shared exit from the scan page after a submit, after Back on the scan page, and after
        // declining a recount: it drops the rows unsent, detaches the scan list, returns to page 0
        // and re-sorts the locations.
        listScan.clear();
        refreshStorerQty();
        if (vListScan != null) {
            vListScan.setAdapter(null);
        }

        vPager.setCurrentItem(0);
        vPager.setScrollable(false);
        vStorer.requestFocus();
        sortListStorer(listStorer, adapterStore);
    }

    /**
     * Called for codes scanned on the main page. A bill must be set and no location may be open.
     * Known codes match case-insensitively without a server call; unknown codes are checked by the
     * server first.
     */
    void createStorer(String code) {
        if (isNull(code)) {
            toast("Please Input Code!");
            return;
        }
        if (master == null) {
            toast(getString(R.string.m5_bosc_waveBillIsNull));
            return;
        }
        // Scrollable means a location is still open on the scan page with rows not yet submitted
        // or abandoned.
        if (vPager.isScrollable()) {
            showDialogWithStopSound(getString(R.string.m5_ssc_saveFirst));
            return;
        }

        for (M3Storer e : listStorer) {
            if (code.equalsIgnoreCase(e.StorerCode)) {
                storer = e;
                playBeep();
                iniScanData();
                return;
            }
        }

        // Asks the server whether this code is a location in the current stock.
        new TaskExcuteByLabel(this, "WMS_StoreUp_CheckStoreCodeGetStoreID", new String[]{getCompanyID(),
                getPersonnelID(), getStockID(), code}) {
            @Override
            public void onTaskOver(boolean isSuccess, boolean isCancel, String errMsg) {
                if (isSuccess) {
                    storer = new M3Storer();
                    storer.StorerCode = code;
                    // On success the task's message field carries the location ID, and the new
                    // location starts as not finished.
                    storer.StorerID = errMsg;
                    storer.IsFin = "0";

                    listStorer.add(storer);
                    adapterStore.notifyDataSetChanged();
                    playBeep();
                    iniScanData();
                } else {
                    showDialogWithErrorSound(errMsg);
                }
            }
        }.execute();
    }

    /**
     * Sorts the list in place with Sort4M3StorerWithFin and refreshes the adapter so the rows show
     * the new order.
     */
    public void sortListStorer(ArrayList<M3Storer> listAll, StoreCheckStorerAdapter adapter) {
        Sort4M3StorerWithFin comparator = new Sort4M3StorerWithFin();
        Collections.sort(listAll, comparator);
        adapter.notifyDataSetChanged();
    }

    private void iniScan() {
        vStorerCode = (TextView) vPageScan.findViewById(R.id.m3_store_check_scan_StorerCode);
        vStorerQty = (TextView) vPageScan.findViewById(R.id.m3_store_check_scan_StorerQty);
        vBarcode = (EditText) vPageScan.findViewById(R.id.m3_store_check_scan_barcode);
        vListScan = (ListView) vPageScan.findViewById(R.id.m3_store_check_scan_list);
        vSubmit = (Button) vPageScan.findViewById(R.id.m3_store_check_scan_submit);
        vSubmit.setText(getString(R.string.base_submit));
        // When system parameter WM0033 is "1", scanning works on RFID tags: addCode enforces
        // length and duplicate checks, submit adds the tag data, and a tap opens the tag detail.
        if (Comm.getERPSysParam("WM0033").equals("1")) {
            vBarcode.setHint(getResources().getString(R.string.m1_rece_RFID));
        }
        vListScan.setOnItemLongClickListener(this);
        vListScan.setOnItemClickListener(this);
        msm = new MatSizeBarcodeDao(this);
    }

    /**
     * Switches to the scan page and marks the location open before anything else, so even a
     * declined recount has to leave through afterSubmit.
     */
    void iniScanData() {
        vPager.setCurrentItem(1);
        vPager.setScrollable(true);

        // A location already counted asks whether to recount; Cancel returns to the main page
        // through afterSubmit.
        if ("1".equals(storer.IsFin)) {
            showDialogClearStorerAsk();
        }

        // A new adapter wraps the same listScan each time a location opens.
        adapterScan = new ScanBaseAdapter(this, listScan);
        vListScan.setAdapter(adapterScan);
        vStorerCode.setText(getString(R.string.m5_ssc_checkStorer) + storer.StorerCode);
        vBarcode.setText("");
        vBarcode.requestFocus();
    }

    /**
     * Example: rows with Qty 3 and 2 show "5" as the location total.
     */
    private void refreshStorerQty() {
        if (adapterScan != null) {
            adapterScan.notifyDataSetChanged();
        }
        int qty = 0;
        for (M3MatSize o : listScan) {
            qty += o.Qty;
        }
        vStorerQty.setText("" + qty);
    }


    /**
     * count is 1 for a scanner read, or the signed difference entered on a long press.
     */
    protected void addCode(String Barcode, int count) {
        if (isNull(Barcode)) {
            return;
        }
        String rfid = "";
        String barcode = Barcode;
        if (Comm.getERPSysParam("WM0033").equals("1")) {
            // In RFID mode, reads shorter than 12 characters are rejected before any lookup.
            if (barcode.length() < 12) {
                toast(getStr(R.string.m1_rece_hasRFIDCode_Error));
                playError();
                return;
            }
            /**
             * 判断是否重复
             * **/
            for (M3MatSize d : listScan) {
                for (RFIDCode r : d.tagList) {
                    if (barcode.equals(r.getTagID())) {
                        toastLong(getStr(R.string.m1_rece_hasRFIDCode));
                        playError();
                        return;
                    }
                }
            }
            // Keeps the raw read as the tag ID and looks the material up by the formatted barcode.
            rfid = barcode;
            barcode = Comm.formatBarCode(barcode);
        }

        // Lookup order: a row already in the scan list when the cache names at most one material
        // for the barcode, then the local barcode cache, then the server.
        final ArrayList<MaterialSize> listMS = msm.getListByBarcode(barcode);
        for (M3MatSize e : listScan) {
            // An existing row is reused when the cache is empty or names one material for this
            // barcode.
            if (barcode.equalsIgnoreCase(e.Barcode) && (isNull(listMS) || listMS.size() == 1)) {
                addCode(e, count, rfid);
                return;
            }
        }

        // An empty cache result goes to the server, which fills the cache and then calls back into
        // addCode with the list.
        if (isNull(listMS)) {
            addCodeFromService(barcode, count, rfid);
        } else {
            addCode(listMS, count, rfid);
        }
    }

    /**
     * One material is added directly. Several build a picker labelled "ShortName[CardName]" and
     * sound an error to prompt a choice, and the chosen one is then added.
     */
    void addCode(ArrayList<MaterialSize> listMS, int qty, String rfid) {
        if (isNull(listMS)) {
            playError();
            // The message shows the text in vBarcode, not the looked-up barcode.
            toast(getString(R.string.base_barcode) + getStr(vBarcode) + getString(R.string.base_notExiest));
            return;
        }

        if (listMS.size() > 1) {
            ArrayList<String> labels = new ArrayList<String>();
            for (MaterialSize e : listMS) {
                labels.add(e.MaterialShortName + "[" + e.CardName + "]");
            }

            new HKPopupMenu(ScanStoreCheckByMatActivity.this, labels) {
                @Override
                public void onItemClick(int pos) {
                    final M3MatSize dataHK = new M3MatSize(listMS.get(pos));
                    addCode(dataHK, qty, rfid);
                    dismiss();
                }
            }.show();

            playError();
        } else {
            addCode(new M3MatSize(listMS.get(0)), qty, rfid);
        }
    }

    /**
     * 普通物料扫码
     *
     * @param mat mat
     * @param qty qty
     */
    void addCode(final M3MatSize mat, final int qty, final String rfid) {
        // Rows match on both Barcode and MaterialID, ignoring case. Example: a row at 2 with qty
        // -3 would give -1 and is refused; with -2 it becomes 0 and stays in the list.
        if (mat == null) {
            return;
        }
        for (M3MatSize e : listScan) {
            if (mat.Barcode.equalsIgnoreCase(e.Barcode) && mat.MaterialID.equalsIgnoreCase(e.MaterialID)) {
                if (e.Qty + qty < 0) {
                    toastLong(getStr(R.string.m3_msg_QtyDeficiency));
                    playError();
                    return;
                }

                playBeep();
                e.Qty = e.Qty + qty;
                if (rfid != null && !rfid.equals("")) {
                    e.tagList.add(0, new RFIDCode(rfid));
                }
                // Moves the updated row to the top and scrolls to it, so the last scan is always
                // visible.
                listScan.remove(e);
                listScan.add(0, e);
                vListScan.setSelection(0);
                refreshStorerQty();
                return;
            }
        }

        // 数量减少
        if (qty < 0) {
            toastLong(getStr(R.string.m3_msg_QtyDeficiency));
            playError();
            return;
        }

        // 校验物料条件
        new TaskExcuteByLabel(this, "WMS_StoreCheck_CheckCheckMaterialCondition",
                new String[]{getCompanyID(), mat.MaterialID, MaterialCondition}) {
            @Override
            public void onTaskOver(boolean isSuccess, boolean isCancel, String errMsg) {
                if (isSuccess) {
                    if (rfid != null && !rfid.equals("")) {
                        mat.tagList.add(0, new RFIDCode(rfid));
                    }

                    playBeep();
                    mat.Qty = mat.Qty + qty;
                    listScan.add(0, mat);
                    refreshStorerQty();
                } else {
                    playErrorSoundWithToast(getString(R.string.m5_sscbm_errorMat));
                }
            }
        }.execute();
    }

    /**
     * Fetches the materials for the barcode within the current bill, stores each one in the local
     * cache with the current time, and then reads the cache back, so the picker and row building
     * use one source.
     */
    void addCodeFromService(String barcode, final int qty, final String rfid) {
        new TaskGetTableByLabel(this, "WMS_GetMatSizeByBarcode", new String[]{getCompanyID(), master.BillNo, barcode},
                false) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable t) {
                long now = (new Date()).getTime();
                // Placeholders {0} to {8} are filled by Util.sqlCreate in the order of the array
                // below.
                String sql = "Insert Into " + MatSizeBarcodeDao.getTableName()
                        + " (MaterialID,MaterialCode,MaterialName,CardID,CardName,YearNo,SizeID,SizeName,Barcode,time) Values ({0},{1},{2},{3},{4},{5},{6},{7},{8},"
                        + now + ")";
                String sql2;

                for (DataRow r : t.getRows()) {
                    sql2 = Util.sqlCreate(sql, new String[]{
                            r.get("MaterialID"), r.get("MaterialCode"), r.get("MaterialShortName"),
                            r.get("CardID"), r.get("CardName"), r.get("YearNo"), r.get("SizeID"),
                            r.get("SizeName"), r.get("Barcode")});
                    msm.execSQL(sql2);
                }

                ArrayList<MaterialSize> listMS = msm.getListByBarcode(barcode);
                addCode(listMS, qty, rfid);
            }

            @Override
            protected void onTaskFailOrNoData(boolean isNoData, String errorMsg) {
                // No rows or a failure both report the barcode shown in vBarcode as not existing.
                playErrorSoundWithToast(getString(R.string.base_barcode) + getStr(vBarcode)
                        + getString(R.string.base_notExiest));
            }
        }.execute();
    }

    /**
     * 提示是否要再重新盘点
     */
    void showDialogClearStorerAsk() {
        new HKDialog2(this, getString(R.string.m5_sscbm_ensureRescan)) {
            @Override
            protected void onBtnOKClick() {
                showDialogClearStorerSure();
            }

            @Override
            public void onBtnCancelClick() {
                super.onBtnCancelClick();
                afterSubmit();
            }
        }.show();
    }

    /**
     * On success the location is marked not finished, and the operator stays on the scan page to
     * count it again.
     */
    void showDialogClearStorerSure() {
        new TaskExcuteByLabel2(this, "WMS_DelStorerMaterialCheck", new String[]{
                getCompanyID(), getStockID(), master.BillNo, master.SourceBillNo, storer.StorerID, getPersonnelID()
        }) {
            @Override
            public void onTaskSuccess(boolean isAsk, String errorMsg, ArrayList<String> returnValues) {
                storer.IsFin = "0";
                adapterStore.notifyDataSetChanged();
                toast(getString(R.string.m5_bosc_delSuccess));
            }
        }.execute();
    }

    // ------------------------------------------------------------
    // ------------------------------------------------------------
    // ------------------------------------------------------------

    void backSure() {
        // On the main page, leaving asks for confirmation only when scanned rows remain. On the
        // scan page, Back discards the rows through afterSubmit without sending them.
        if (vPager.getCurrentItem() == 0) {
            if (isNull(listScan)) {
                finish();
            } else {
                new HKDialog2(this, getString(R.string.m5_bosc_ensureCancel)) {
                    @Override
                    protected void onBtnOKClick() {
                        finish();
                    }
                }.show();
            }
        } else {
            afterSubmit();
        }
    }

    /**
     * Builds one JSON row per scanned material. With nothing scanned, one row with empty material
     * fields and quantity 0 is sent, so the request still names the location and bills.
     */
    private void doSubmit() {
        JSONArray a = new JSONArray();
        ArrayList<M3MatSize> rows = listScan;
        if (listScan == null || listScan.size() == 0) {
            // 未扫描时提交一条空行
            M3MatSize e = new M3MatSize();
            e.MaterialID = "";
            e.MaterialCode = "";
            e.MaterialShortName = "";
            e.UnitID = "";
            e.SizeID = "";
            e.Barcode = "";
            e.Qty = 0;
            rows = new ArrayList<M3MatSize>();
            rows.add(e);
        }
        for (M3MatSize e : rows) {
            // Field positions follow the index comments; RFID mode appends the tag list as JSON at
            // 20, CardID at 21 and YearNo at 22.
            JSONArray b = new JSONArray();
            b.put(Comm.CompanyID);// 0
            b.put("");// 1
            b.put("WMS_StoreCheckLog");// 2
            b.put(Comm.StockID);// 3
            b.put(e.MaterialID);// 4
            b.put(e.MaterialCode);// 5
            b.put(e.MaterialShortName);// 6
            b.put(e.UnitID);// 7
            b.put(e.SizeID);// 8
            b.put(e.Barcode);// 9
            b.put(e.Qty);// 10
            b.put("0");// 11
            b.put(master.SourceBillNo);// 12
            b.put(master.SourceBillTypeID);// 13
            b.put(app.user.PersonnelID);// 14
            b.put(storer.StorerID);// 15
            b.put(storer.StorerCode);// 16
            b.put(master.BillNo);// 17
            b.put(app.user.UserID);// 18
            b.put("");// 19
            // rfid
            if (Comm.getERPSysParam("WM0033").equals("1")) {
                String json = new Gson().toJson(e.tagList);
                b.put(json);//TagID
                b.put(e.CardID);
                b.put(e.YearNo);
            }
            a.put(b);
        }

        // A new task is built only when none is held; onTaskOver clears it.
        if (taskSubmit == null) {
            taskSubmit = new TaskSubmitTableByLabel(this, "StorerCheck_Submit4Mat", a) {
                @Override
                public void onTaskOver(boolean isSuccess, String errMsg) {
                    // Success marks the location finished and goes back to the main page; failure
                    // keeps the rows so they can be submitted again.
                    if (isSuccess) {
                        toast(getString(R.string.base_operatorSuccess));
                        storer.IsFin = "1";
                        afterSubmit();
                    } else {
                        toast(errMsg);
                    }
                    taskSubmit = null;
                }
            };
        }
        taskSubmit.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_store_check_back:
                backSure();
                break;
            // Opening the results needs both a bill and a source bill, and it passes them in that
            // order.
            case R.id.m3_store_check_query:
                if (master == null) {
                    toast(getString(R.string.m5_bosc_waveBillIsNull));
                } else {
                    if (isNull(master.BillNo)) {
                        toast(getString(R.string.m5_bosc_waveBillIsNull));
                    } else if (isNull(master.SourceBillNo)) {
                        toast(getString(R.string.m5_bosc_souceBillBillIsNull));
                    } else {
                        gotoActivity(ScanStorerByMatResultActivity.class, new String[]{master.BillNo,
                                master.SourceBillNo});
                    }
                }
                break;
            case R.id.m3_store_check_scan_cancel:
                new HKDialog2(this, getString(R.string.m5_bosc_ensureReCheck)) {
                    @Override
                    protected void onBtnOKClick() {
                        cancelScan();
                    }
                }.show();
                break;
            case R.id.m3_store_check_scan_submit:
                // The confirmation shows the current total taken from vStorerQty.
                new HKDialog2(this, getString(R.string.m5_bosc_ensureSave), getString(R.string.m5_bosc_CheckQty)
                        + getStr(vStorerQty)) {
                    @Override
                    protected void onBtnOKClick() {
                        doSubmit();
                    }
                }.show();
                break;
            case R.id.m3_store_check_BillNo:
                showBillNoSelect();
                break;
            case R.id.m3_store_check_SourceBillNo:
                showSourceBillNoSelect();
                break;
        }
    }

    /**
     * Clears the rows but keeps the location open on the scan page.
     */
    private void cancelScan() {
        if (!isNull(listScan)) {
            listScan.clear();
            refreshStorerQty();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> ad, View v, final int pos, long arg3) {
        // Quantity editing is offered only when WM0033 is "0". Example: a row at 5 with an entry
        // of -2 goes through addCode(barcode, -2) and becomes 3; an entry of -5 or less asks to
        // delete the row instead.
        if (Comm.getERPSysParam("WM0033").equals("0")) {
            final M3MatSize mat = listScan.get(pos);
            new HKDialogInputNumDiff(this, mat.Qty) {
                @Override
                protected void onBtnOKClick(final int num) {
                    if (mat.Qty + num <= 0) {
                        new HKDialog2(ScanStoreCheckByMatActivity.this, getString(R.string.m5_ssc_delSize)
                                + mat.MaterialCode + "/" + mat.SizeName + getString(R.string.m5_ssc_ma)) {
                            @Override
                            protected void onBtnOKClick() {
                                listScan.remove(pos);
                                refreshStorerQty();
                            }
                        }.show();
                    } else {
                        addCode(mat.Barcode, num);
                    }
                }
            }.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onScanEnter(int id, String code, int len) {// （ID ， 条码， 条码长度）返回
        switch (id) {
            case R.id.m3_store_check_BarcodeInputA:
                createStorer(code);
                break;
            case R.id.m3_store_check_scan_barcode:
                addCode(code, 1);
                break;
        }
    }

    /**
     * The hardware Back key goes through backSure, so unsent rows are never silently lost on the
     * main page.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backSure();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the row position as a string with its tag list and expects request code 1 back.
        if (Comm.getERPSysParam("WM0033").equals("1")) {
            Intent intent = new Intent(this, RFIDCodeDetailActivity.class);
            intent.putExtra("index", String.valueOf(position));
            intent.putExtra("tagList", listScan.get(position).tagList);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Result code 1 replaces the row's tags, and Qty becomes the number of tags whose
                // getIsScan() is "". Example: four tags with one non-empty flag give Qty 3.
                if (resultCode == 1) {
                    @SuppressWarnings("unchecked")
                    ArrayList<RFIDCode> tagList = (ArrayList<RFIDCode>) data.getSerializableExtra("tagList");
                    String s = data.getStringExtra("index");
                    // The position comes back as the string that onItemClick sent.
                    int index = Integer.parseInt(s);
                    listScan.get(index).tagList = tagList;
                    int i = 0;
                    for (RFIDCode r : tagList) {
                        if (r.getIsScan().equals("")) {
                            i += 1;
                        }
                    }
                    listScan.get(index).Qty = i;
                    refreshStorerQty();
                }
                break;
        }
    }
}
