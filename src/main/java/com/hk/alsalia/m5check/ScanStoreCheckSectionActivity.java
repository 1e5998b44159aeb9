/*
 * Runs a stock check of one check bill, one storage location (storer) at a time, on a two-page
 * pager. The first page picks the bill, lists its storers and accepts a storer scan. The second
 * page collects barcode or RFID scans for the chosen storer into dtDetail, with scanList holding
 * the matching material ids and tags. Saving writes dtDetail to the local store and returns to the
 * first page. From there, checked storers can be exported to a CSV file or submitted to the
 * server. A bill must be set before a storer can be scanned. While DataTable.isNull(dtDetail) is
 * false, no other storer can be opened until the scan is saved or cleared.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.RFIDActivity.RFIDCodeDetailActivity;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.HKPagerAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.CustomViewPager;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.TaskBase2;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.TaskSubmitTablesByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.comm.UtilFile;
import com.hk.alsalia.db.BarcodeDao;
import com.hk.alsalia.db.CheckBillDetailDao;
import com.hk.alsalia.db.CheckBillMasterDao;
import com.hk.alsalia.db.MaterialStorerDao;
import com.hk.alsalia.m3adapter.StoreCheckStorerAdapter;
import com.hk.alsalia.m3sort.Sort4M3StorerWithFin;
import com.hk.alsalia.m3warehouse.PopupWaveBillSelect;
import com.hk.alsalia.m3warehouse.TaskListActivity;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.M3Storer;
import com.hk.alsalia.pojo.MaterialSize;
import com.hk.alsalia.pojo.RFIDCode;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class ScanStoreCheckSectionActivity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    /**
     * Static reference, assigned in onCreate, to the most recently created instance of this
     * activity.
     */
    public static ScanStoreCheckSectionActivity instance;

    private MaterialStorerDao StorerDetailDao;
    private CheckBillDetailDao billDetailDao;
    private BarcodeDao barcodeDao;
    /**
     * When true, the next onResume clears the flag and reloads the storer list once.
     */
    boolean isRefresh = false;
    /**
     * Controls what happens when the server lookup for an unknown barcode fails (not "no data").
     * When true the user must confirm in a dialog before the barcode is added; when false it is
     * added at once.
     */
    boolean isCheckBarcode = true;

    /**
     * master carries only BillNo here. storer is the location currently open on the scan page;
     * save, clear and detail loading all read it.
     */
    M3Bill master;
    M3Storer storer;

    TextView vTitle, vStorerCode, vStorerQty, vBillNo;
    EditText vScanStorer, vMoveStorer, vBarcodeScan;
    LinearLayout vMoveStorerContent;
    ListView vPickStorerList, vListScan;
    Button vFinish, vSelectAll, vSubmit, vExport;
    CustomViewPager vPager;
    View vPagePickStorer, vPageScan;

    /**
     * listStorer backs the first-page list and holds each storer's check box state. dtDetail holds
     * the scan rows of the open storer, newest first, and is null when no storer is open. scanList
     * keeps material ids and RFID tags per barcode; it is matched to dtDetail by barcode, not by
     * position.
     */
    ArrayList<M3Storer> listStorer;
    DataTable dtDetail;
    ArrayList<M3MatSize> scanList;
    StoreCheckStorerAdapter adapterStore;
    CommonTableAdapter adapter;
    TaskSubmitTablesByLabel taskSubmit;


    /**
     * Row of dtDetail whose tags were opened in the RFID detail screen; onActivityResult writes
     * the new count back to this row.
     */
    int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_pager);
        instance = this;
        ButterKnife.bind(this);
        ini();
    }

    /**
     * Builds the two pager pages and turns paging off, so the scan page is reached only through
     * initScanData.
     */
    public void ini() {
        vTitle.setText(this.getString(R.string.m5_menu_loopCheck));
        getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);
        vPagePickStorer = inflater.inflate(R.layout.m3_checkbystorer_storer, null);
        vPageScan = inflater.inflate(R.layout.m3_checkbystorer_scan, null);
        HKPagerAdapter adapter = new HKPagerAdapter(new View[]{vPagePickStorer, vPageScan});
        vPager.setAdapter(adapter);
        vPager.setScrollable(false);
        // The DAOs are created before initPickStorer, because that method calls getBillNo, which
        // can load the storer list through billDetailDao right away.
        billDetailDao = new CheckBillDetailDao(this);
        StorerDetailDao = new MaterialStorerDao(this);
        barcodeDao = new BarcodeDao(this);

        initPickStorer();
        initPickScan();
        // Registers the storer field, the move field and the barcode field with readyScan;
        // onScanEnter then routes each scan by the id of its field.
        readyScan(new EditText[]{vScanStorer, vMoveStorer, vBarcodeScan});
    }

    private void initPickStorer() {
        vBillNo = (TextView) vPagePickStorer.findViewById(R.id.m3_checkbystorer_storer_BillNo);
        vScanStorer = (EditText) vPagePickStorer.findViewById(R.id.m3_checkbystorer_storerscan);
        vMoveStorerContent = (LinearLayout) vPagePickStorer.findViewById(R.id.m3_checkbystorer_moveStorer_content);
        vMoveStorer = (EditText) vPagePickStorer.findViewById(R.id.m3_checkbystorer_moveStorer);
        vPickStorerList = (ListView) vPagePickStorer.findViewById(R.id.m3_checkbystorer_pickestorer_list);
        vFinish = (Button) vPagePickStorer.findViewById(R.id.m3_checkbystorer_storer_finish);
        vSelectAll = (Button) vPagePickStorer.findViewById(R.id.m3_checkbystorer_check_selectAll);
        vSubmit = (Button) vPagePickStorer.findViewById(R.id.m3_store_checkbystorer_submit);
        vExport = (Button) vPagePickStorer.findViewById(R.id.m3_store_checkbystorer_export);
        vBillNo.setOnClickListener(this);


        // Tapping a row flips its check box; export and submit act only on checked storers.
        vPickStorerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                listStorer.get(position).isChecked = !listStorer.get(position).isChecked;
                adapterStore.notifyDataSetChanged();
            }
        });

        // Loads or asks for the bill as soon as the first page exists, so the storer list is
        // filled before any scan.
        getBillNo();
    }

    void getBillNo() {
        // The flag is reset as soon as it is read, so only the first call after arriving from the
        // task list presets the bill from the current task; later calls (a tap on the bill) show the picker.
        boolean isGoFromList = TaskListActivity.isGoFromList;
        if (TaskListActivity.isGoFromList) {
            TaskListActivity.isGoFromList = false;
            master = new M3Bill();
            master.BillNo = TaskListActivity.currentTask.get("BillNo");
            vBillNo.setText(master.BillNo);
        }
        CheckBillMasterDao dao = new CheckBillMasterDao(this);
        // Gets the bills offered for this company, stock and person; the list is used both to
        // validate the preset bill and to fill the picker.
        DataTable dt = dao.GetBillNoList(Comm.CompanyID, Comm.StockID, getPersonnelID(), "", "2");

        // isGoFromList was read before the reset, so this branch runs only on the call that used
        // up the flag. If the task's bill is not in the list, the code shows an error and loads no
        // storers.
        if (isGoFromList && !isNull(master.BillNo)) {
            DataRow row = dt.selectFrist("BillNo", master.BillNo);
            if (isNull(row)) {
                toast(getString(R.string.m5_sscs_errorOperation));
                return;
            }
            setBillNo(row);
        } else {
            showBillNoSelect(dt);
        }
    }

    private void showBillNoSelect(DataTable dt) {
        new PopupWaveBillSelect(this, dt) {
            // Empties the old storer list on screen before the new bill's storers are loaded, so
            // rows from the previous bill are not shown.
            public void onSelect(DataRow row) {
                if (!isNull(listStorer)) {
                    listStorer.clear();
                    adapterStore.notifyDataSetChanged();
                }
                setBillNo(row);
            }
        }.show();
    }

    /**
     * Replaces master with the chosen bill, clears and focuses the storer field, and reloads the
     * storers. Any storer state from the previous bill is dropped.
     */
    void setBillNo(DataRow row) {
        master = new M3Bill();
        master.BillNo = row.get("BillNo");
        vBillNo.setText(master.BillNo);
        vScanStorer.setText("");
        vScanStorer.requestFocus();
        getPickStorerList();
    }


    void getPickStorerList() {
        // Stops with an error sound when isNull judges the bill view empty, so no list is built
        // without a bill.
        if (isNull(vBillNo)) {
            playErrorSoundWithToast(getString(R.string.m5_sscs_chooseWaveFirt));
            return;
        }
        // Queries by the bill number shown in vBillNo and rebuilds listStorer from scratch. A new
        // adapter is created each time, and earlier check marks are lost.
        DataTable dt = billDetailDao.getStorerList(Comm.CompanyID, getStr(vBillNo), getPersonnelID());
        listStorer = new ArrayList<M3Storer>();
        for (DataRow row : dt.rows) {
            M3Storer s = new M3Storer();
            s.StorerID = row.get("StorerID");
            s.StorerCode = row.get("StorerCode");
            s.ParentStorerCode = row.get("ParentStorerCode");
            s.Flage = row.getValueInt("Flag");
            s.IsFin = row.get("IsFin");
            s.QtyConfirm = row.getInt("Qty");
            // Normalises the finish flag to two values: "0" stays, any other value (for example
            // "2") becomes "1". Sorting and doSubmitCheck compare against "1".
            if (!s.IsFin.equals("0")) {
                s.IsFin = "1";
            }
            listStorer.add(s);
        }
        adapterStore = new StoreCheckStorerAdapter(this, listStorer);
        this.vPickStorerList.setAdapter(adapterStore);
        // Sorts after the adapter is attached so that the notify inside sortListStorer redraws the
        // sorted order.
        sortListStorer(listStorer, adapterStore);
    }

    /**
     * 第一次扫描，检测到库位码则跳转至扫码画面
     */
    private void scanStorer(String scanCode) {
        if (this.isNull(scanCode)) return;
        // A storer whose scans are still pending blocks opening another one. doSave and cancelScan
        // set dtDetail back to null.
        if (!DataTable.isNull(this.dtDetail)) {
            this.showDialogWithStopSound(this.getString(R.string.m5_submitFirst));
            return;
        }
        if (isNull(this.listStorer)) {
            this.playError();
            this.toast(this.getString(R.string.m5_noStorer));
            return;
        }

        //扫描的是地堆库位，转到从属库位扫描
        for (M3Storer storer : listStorer) {
            if (scanCode.equalsIgnoreCase(storer.ParentStorerCode)
                    && !storer.ParentStorerCode.equalsIgnoreCase(storer.StorerCode)) {
                playBeep();
                vMoveStorer.requestFocus();
                return;
            }
        }

        //检测存储码
        for (M3Storer storer : listStorer) {
            if (scanCode.equalsIgnoreCase(storer.StorerCode)) {
                // A storer without a parent, or that is its own parent, is opened directly. One whose
                // parent is a different location has to be reached through that ground location.
                if (isNull(storer.ParentStorerCode)
                        || storer.ParentStorerCode.equalsIgnoreCase(storer.StorerCode)) {
                    playBeep();
                    this.storer = storer;
                    this.initScanData(scanCode);
                    return;
                }
                if (!storer.ParentStorerCode.equalsIgnoreCase(storer.StorerCode)) {
                    toast(getString(R.string.m5_scanGroundStorer));
                    this.playStop();
                    return;
                }
            }
        }
        // Reached when the code matches neither a parent nor a storer of this bill.
        this.playError();
        this.toast(this.getString(R.string.m5_sscs_errorStorer));
    }

    /**
     * Second step of a ground-location scan: accepts only a storer whose parent equals the code
     * still held in vScanStorer. Example: G is in vScanStorer and A1 has parent G, so A1 opens. If
     * A1's parent were H, a dialog names H.
     */
    private void scanStorerMove(String scanCode) {
        // Without a ground code in the first field there is nothing to compare the parent against,
        // so focus goes back there.
        if (this.isNull(this.vScanStorer)) {
            this.vScanStorer.requestFocus();
            this.toast(this.getString(R.string.m5_sscs_inputFStorer));
            return;
        }
        if (isNull(scanCode)) return;
        if (!DataTable.isNull(this.dtDetail)) {
            this.showDialogWithStopSound(this.getString(R.string.m5_submitFirst));
            return;
        }
        if (isNull(this.listStorer)) {
            this.playError();
            this.toast(this.getString(R.string.m5_noStorer));
            return;
        }
        M3Storer storer;
        for (M3Storer m3Storer : listStorer) {
            storer = m3Storer;
            if (scanCode.equalsIgnoreCase(storer.StorerCode)) {
                if (storer.ParentStorerCode.equalsIgnoreCase(this.getStr(this.vScanStorer))) {
                    this.playBeep();
                    this.storer = storer;
                    this.initScanData(scanCode);
                    return;
                }
                if (isNull(storer.ParentStorerCode)) {
                    this.playStop();
                    this.toast(this.getString(R.string.m5_sscs_notInclude));
                    return;
                }

                // The storer belongs to a different ground location; the dialog shows which one.
                this.showDialogWithStopSound(this.getString(R.string.m5_sscs_wrongLoc) + storer.ParentStorerCode);

                return;
            }
        }
        this.playError();
        this.toast(this.getString(R.string.m5_sscs_errorStorer));
    }

    /**
     * 初始化扫描明细相关的控件
     */
    private void initPickScan() {
        vStorerCode = (TextView) vPageScan.findViewById(R.id.m3_checkbystorer_scan_StorerCode);
        vStorerQty = (TextView) vPageScan.findViewById(R.id.m3_checkbystorer_scan_Qty);
        vBarcodeScan = (EditText) vPageScan.findViewById(R.id.m3_checkbystorer_scan_barcode);
        vListScan = (ListView) vPageScan.findViewById(R.id.m3_checkbystorer_scan_list);

        String param = Comm.getERPSysParam("WM0033");
        // When system parameter WM0033 is "1", scans are handled as RFID tags, and the field hint
        // says so.
        if (param.equals("1")) {
            vBarcodeScan.setHint(getResources().getString(R.string.m1_rece_RFID));
        }

        vListScan.setOnItemLongClickListener(this);
        vListScan.setOnItemClickListener(this);
    }

    /**
     * 从库中获取数据进行初始化
     */
    private void initScanData(String scanCode) {
        // Paging on signals that a storer is open; the submit button refuses to run while
        // vPager.isScrollable() is true.
        vPager.setScrollable(true);
        vPager.setCurrentItem(1);
        vStorerCode.setText(getString(R.string.m5_sscs_storer) + scanCode);
        this.vBarcodeScan.setText("");
        this.vBarcodeScan.requestFocus();
        // scanList is rebuilt for each storer, so RFID tags from a previous storer never count as
        // duplicates here.
        scanList = new ArrayList<>();

        //读取该库位已保存的扫描明细
        this.dtDetail = StorerDetailDao.getCheckDetail(Comm.CompanyID, master.BillNo, storer.StorerID);
        for (DataRow row : this.dtDetail.getRows()) {
            M3MatSize size = new M3MatSize();
            size.Barcode = row.get("BarCode");
            size.Qty = Integer.valueOf(row.get("Qty"));

            String tagList = row.get("tagList");
            // Tags are stored per row as a JSON array and turned back into RFIDCode objects with
            // Gson.
            ArrayList<RFIDCode> tags = new Gson().fromJson(tagList, new TypeToken<ArrayList<RFIDCode>>() {
            }.getType());
            size.tagList = tags;
            size.MaterialID = row.get("MaterialID");
            size.SizeID = row.get("SizeID");
            size.CardID = row.get("CardID");
            size.YearNo = row.get("YearNo");
            scanList.add(size);
        }
        // The adapter is bound to dtDetail itself, so later edits to its rows show after
        // notifyDataSetChanged.
        adapter = new CommonTableAdapter(this, this.dtDetail, R.layout.m3_i_scan21) {
            @Override
            public void convert(ViewHolder holder, DataRow row) {
                holder.setText(R.id.m3_i_scan21_code, MaterialSize.getListShowStringFromDataRow(row));
                holder.setText(R.id.m3_i_scan21_qty, row.get("Qty"));
            }
        };
        vListScan.setAdapter(adapter);
        this.refreshStorerQty();

        // Extended material data is read off the UI thread. Each returned row is matched to a scan
        // row by BarCode and copied into it.
        new TaskBase2(this) {
            DataTable dtMatSizeInfo;

            @Override
            protected String doInThread() {
                dtMatSizeInfo = StorerDetailDao.getCheckDetailExtends(Comm.CompanyID, master.BillNo, storer.StorerID);
                return "1";
            }

            @Override
            protected void onTaskFinish(String result) {
                // Checks dtDetail again because the scan may have been closed (dtDetail set to
                // null) before the background read finished.
                if (!DataTable.isNull(dtMatSizeInfo) && dtDetail != null) {
                    for (DataRow row : dtMatSizeInfo.rows) {
                        DataRow mat = dtDetail.selectFrist("BarCode", row.get("BarCode"));
                        if (mat != null) {
                            updateItemByMatInfo(mat, row);
                        }
                    }
                    refreshStorerQty();
                }
            }
        }.executeInBackground();
    }

    /**
     * 刷新量的显示
     */
    private int refreshStorerQty() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        int qtyScan = 0;
        for (DataRow row : this.dtDetail.rows) {
            qtyScan += row.getValueInt("Qty");
        }
        this.vStorerQty.setText("" + qtyScan);
        return qtyScan;
    }

    /**
     * 排序集合
     *
     * @param list    需要排序的集合
     * @param adapter 需要刷新的适配器
     */
    public void sortListStorer(ArrayList<M3Storer> list, StoreCheckStorerAdapter adapter) {
        // Sort4M3StorerWithFin orders the list; the adapter is notified so the list redraws in the
        // new order.
        Collections.sort(list, new Sort4M3StorerWithFin());
        adapter.notifyDataSetChanged();
    }

    /**
     * 添加条码到扫描明细，先查询再添加
     */
    protected void addCode(String barcode, int qty) {
        if (isNull(barcode)) {
            return;
        }
        String rfid = "";
        String param = Comm.getERPSysParam("WM0033");
        if (param.equals("1")) {
            // In RFID mode, tags shorter than 12 characters are rejected. A tag already present in
            // any scanList entry is refused, so each physical tag counts once.
            if (barcode.length() < 12) {
                toast(getStr(R.string.m1_rece_hasRFIDCode_Error));
                playError();
                return;
            }
            //判断是否重复扫描
            for (M3MatSize size : scanList) {
                for (RFIDCode code : size.tagList) {
                    if (barcode.equals(code.getTagID())) {
                        toastLong(getStr(R.string.m1_rece_hasRFIDCode));
                        playError();
                        return;
                    }
                }
            }
            // The raw tag is kept in rfid for the tag list, while the barcode used for rows is
            // derived from it by Comm.formatBarCode.
            rfid = barcode;
            barcode = Comm.formatBarCode(barcode);
        }

        for (DataRow row : dtDetail.rows) {
            if (barcode.equalsIgnoreCase(row.get("BarCode"))) {
                // A change that would take the row below zero is refused. Example: Qty 1 with qty
                // -3 gives -2, so nothing changes.
                int qtyNow = row.getInt("Qty") + qty;
                if (qtyNow < 0) {
                    toastLong(getString(R.string.base_reduceFailed));
                    playError();
                    return;
                }
                row.set("Qty", qtyNow + "");
                // addToFrist moves the row to the top. If its Qty has become 0, it removes the row
                // without putting it back.
                addToFrist(row, rfid);
                return;
            }
        }

        //说明不在现在的扫描的范围里
        if (isNull(barcode) || barcode.length() <= 3) {
            playError();
            this.toast(this.getString(R.string.base_barcodeError1));
            return;
        }
        addNewBarcode1(barcode, qty, rfid);
    }

    /**
     * 扫描的时候如果在这里找不到，调用此方法从数据库中查找，查到后再添加
     */
    private void addNewBarcode1(String barcode, int qty, String rfid) {
        if (barcodeDao.checkBarCode(barcode)) {
            // A negative change has nothing to subtract from on a barcode that is not in the
            // table, so it is refused.
            if (qty > 0) {
                addToFrist(barcode, qty, rfid);
                return;
            }
            toastLong(getString(R.string.base_reduceFailed));
            playError();
            return;
        }

        //本地没有该条码，向服务器查询物料尺码信息
        new TaskGetTableByLabel2(this, "Base_GetMatSizeInfoByBarcode", new String[]{getCompanyID(), barcode}) {

            @Override
            protected void onTaskSuccessAndHaveData(DataTable dt, boolean isCache, String msg, final ArrayList<String> listLog) {
                boolean isOk = barcodeDao.saveMatSizeInfo(dt);
                if (isOk) {
                    addToFrist(barcode, qty, rfid);
                }
            }

            @Override
            protected void onTaskFailOrNoData(boolean isNoData, final String msg, final ArrayList<String> listLog) {
                if (isNoData) {
                    toast(getString(R.string.base_barcodeNotExiest));
                    playError();
                } else {
                    // A failed request (not an empty answer) may still be a valid barcode, so it
                    // is passed to the confirmation step.
                    barcodeCheckFailedSure(barcode, qty, rfid);
                }
            }
        }.execute();
    }

    /**
     * 添加到集合，如果已存在则追加数量，如果不存在则直接插入到第一条信息
     *
     * @param barcode 条码
     * @param qty     数量
     */
    private void addToFrist(String barcode, int qty, String rfid) {
        // Searches dtDetail again because this is also called from network and dialog callbacks,
        // after other scans may already have added the same barcode.
        for (DataRow row : this.dtDetail.rows) {
            if (barcode.equalsIgnoreCase(row.get("BarCode"))) {
                int qtyNow = row.getInt("Qty") + qty;
                if (qtyNow < 0) {
                    toastLong(getString(R.string.base_reduceFailed));
                    playError();
                    return;
                }
                row.set("Qty", qtyNow + "");
                addToFrist(row, rfid);
                return;
            }
        }
        // A new row gets only BarCode and Qty; the material columns are filled by the lookup at
        // the end of addToFrist(DataRow, String).
        DataRow row = new DataRow(this.dtDetail);
        row.set("BarCode", barcode);
        row.set("Qty", qty + "");
        addToFrist(row, rfid);
    }

    /**
     * 添加至最上方显示，需要提前将table对应的键赋值
     *
     * @param row 需要显示的条目
     */
    private void addToFrist(DataRow row, String rfid) {
        // Central step for every accepted change. It records the RFID tag, moves the row to the
        // top, refreshes the total and fetches missing material text.
        playBeep();
        M3MatSize size = new M3MatSize();

        // An empty rfid means barcode mode, and scanList is left alone. In RFID mode the tag goes
        // onto the barcode's existing entry, or onto a new entry when there is none.
        if (!rfid.equals("")) {
            //已有该条码则追加标签，否则新建一条
            boolean isHas = false;
            for (M3MatSize size1 : scanList) {
                if (size1.Barcode.equals(row.get("BarCode"))) {
                    size = size1;
                    isHas = true;
                    break;
                }
            }
            if (isHas) {
                size.tagList.add(new RFIDCode(rfid));
            } else {
                size.Barcode = row.get("BarCode");
                size.tagList.add(new RFIDCode(rfid));
                scanList.add(size);
            }
        }

        // The row is removed first and re-added at index 0 only when Qty is above 0. A kept row is
        // never listed twice, and a row reduced to 0 disappears.
        this.dtDetail.rows.remove(row);
        if (row.getInt("Qty") > 0) {
            this.dtDetail.rows.add(0, row);
            this.vListScan.smoothScrollToPosition(0);
        }
        refreshStorerQty();
        // Rows without MaterialCode use the local barcode table first. The server is asked only
        // when the local data is missing, or lacks a material code or size name.
        if (isNull(row.get("MaterialCode"))) {
            String barcode = row.get("BarCode");
            DataTable dtMatSizeInfo = barcodeDao.getMatInfoByBarCode(barcode);
            if (!DataTable.isNull(dtMatSizeInfo)) {
                if (isNull(dtMatSizeInfo.rows.get(0).get("MaterialCode"))
                        || isNull(dtMatSizeInfo.rows.get(0).get("SizeName"))) {
                    getMatDetail(row, barcode);
                } else {
                    updateItemByMatInfo(row, dtMatSizeInfo.rows.get(0));
                    refreshStorerQty();
                }
            } else {
                getMatDetail(row, barcode);
            }
        }
    }

    /**
     * Background server lookup for one barcode. On success it saves the info locally and fills the
     * row from the first returned record. A failed request without a "no data" result shows
     * nothing.
     */
    private void getMatDetail(final DataRow obj, final String barcode) {
        // 向服务器请求物料信息
        new TaskGetTableByLabel2(ScanStoreCheckSectionActivity.this, "Base_GetMatSizeInfoByBarcode",
                new String[]{getCompanyID(), barcode}) {
            @Override
            protected void onTaskSuccessAndHaveData(final DataTable dtMatSizeInfo, boolean isCache, String msg, ArrayList<String> listLog) {
                boolean isOk = barcodeDao.saveMatSizeInfo(dtMatSizeInfo);
                if (isOk) {
                    DataRow matDetail = dtMatSizeInfo.rows.get(0);
                    updateItemByMatInfo(obj, matDetail);
                    refreshStorerQty();
                }
            }

            @Override
            protected void onTaskFailOrNoData(boolean isNoData, final String msg, final ArrayList<String> listLog) {
                if (isNoData) {
                    toast(getString(R.string.m5_ssc_barcode) + barcode + getString(R.string.m5_ssc_noExiest));
                    playError();
                }
            }
        }.executeInBackground();
    }

    /**
     * Copies material id, code, short name and size name into the displayed row. Entries in
     * scanList are filled only when their MaterialID is empty, so ids loaded from saved detail are
     * kept.
     */
    private void updateItemByMatInfo(DataRow mat, DataRow matSizeInfo) {
        if (mat == null || matSizeInfo == null) {
            return;
        }
        String matID = matSizeInfo.get("MaterialID");
        String matCode = matSizeInfo.get("MaterialCode");
        String matShortName = matSizeInfo.get("MaterialShortName");
        String colorName = matSizeInfo.get("SizeName");
        mat.set("MaterialID", matID);
        mat.set("MaterialCode", matCode);
        mat.set("MaterialShortName", matShortName);
        mat.set("SizeName", colorName);
        //补全扫描列表中缺少物料信息的条目
        for (M3MatSize size : scanList) {
            if (size.Barcode != null && size.Barcode.equals(mat.get("BarCode"))) {
                if ((size.MaterialID == null || size.MaterialID.equals(""))) {
                    size.MaterialID = matID;
                    size.SizeID = matSizeInfo.get("SizeID");
                    size.CardID = matSizeInfo.get("CardID");
                    size.YearNo = matSizeInfo.get("YearNo");
                }
            }
        }

    }

    /**
     * 没查询到后添加到表
     */
    private void barcodeCheckFailedSure(final String barcode, final int qty, final String rfid) {
        // With checking on, an unverified barcode is added only after the user confirms.
        // Cancelling the dialog drops the scan.
        if (isCheckBarcode) {
            HKDialog2 dialog = new HKDialog2(this, getString(R.string.m5_ssc_barcode) + barcode
                    + getString(R.string.m5_ssc_errorBarcode)) {
                @Override
                protected void onBtnOKClick() {
                    addToFrist(barcode, qty, rfid);
                }
            };
            playStop();
            dialog.show();
        } else {
            addToFrist(barcode, qty, rfid);
        }
    }

    /**
     * Closes the scan page. Setting dtDetail to null allows another storer to be scanned, and
     * turning paging off lets submit run. The storer list is then reloaded from the database.
     */
    void cancelScan() {
        this.dtDetail = null;
        if (vListScan != null) {
            vListScan.setAdapter(null);
        }
        vPager.setCurrentItem(0, true);
        vPager.setScrollable(false);
        vScanStorer.requestFocus();
        getPickStorerList();
    }

    /**
     * 保存盘点结果事件，该操作需要弹出对话框，并更新表体与表头的数据
     */
    public void doSave() {
        new HKDialog2(this, getString(R.string.m5_ssc_saveResult),
                getString(R.string.m5_ssc_scanAllQty)
                        + this.getStr(this.vStorerQty)) {
            protected void onBtnOKClick() {
                boolean isOk = StorerDetailDao.saveData(Comm.CompanyID, master.BillNo,
                        storer.StorerID, dtDetail, scanList);
                if (isOk) {
                    billDetailDao.updateStorerStatu(Comm.CompanyID, master.BillNo,
                            storer.StorerID, "2", "1");
                    storer.IsFin = "1";
                    cancelScan();
                    return;
                }
                ScanStoreCheckSectionActivity.playError();
                ScanStoreCheckSectionActivity.this
                        .toast(getString(R.string.m5_sscs_saveFailed));
            }
        }.show();
    }

    /**
     * 获取导出的csv的数据
     *
     * @return
     */
    private String getExportData() {
        // Builds CSV text: a header line from resources ending in CRLF, then one line per saved
        // row such as "A1","123456",3 ending in LF. The rows come from the whole bill, whichever
        // storers are checked.
        StringBuilder info = new StringBuilder();
        //head
        info.append(getString(R.string.m5_ssc_head));
        info.append("\r\n");
        //body
        DataTable dt = StorerDetailDao.getCheckDetailForExport(Comm.CompanyID, master.BillNo);
        for (DataRow row : dt.rows) {
            info.append("\"");
            info.append(row.get("StorerCode"));
            info.append("\",\"");
            info.append(row.get("Barcode"));
            info.append("\",");
            info.append(row.get("Qty"));
            info.append("\n");
        }
        return info.toString();
    }

    /**
     * 执行文件导出操作
     */
    private void doExport() {
        // Requires at least one checked storer. It writes the file named after the bill plus a
        // yyMMddHH stamp, and on success clears every check mark.
        if (isNull(listStorer)) return;

        int count = 0;
        for (M3Storer obj : listStorer) {
            if (obj.isChecked) {
                count++;
            }
        }
        if (count <= 0) {
            toast(getString(R.string.m5_sscs_chooseOne));
            return;
        }

        String timeFlag = Util.timeFormat("yyMMddHH");
        String path = master.BillNo + "_" + timeFlag;
        if (UtilFile.saveDataToFile(path, getExportData())) {
            for (M3Storer obj : listStorer) {
                obj.isChecked = false;
            }
            adapterStore.notifyDataSetChanged();
            toast(getString(R.string.m5_ssc_importSuccess));
        } else {
            ScanStoreCheckSectionActivity.this.showDialogWithErrorSound(this
                    .getString(R.string.m5_ssc_importfailed));
        }
    }

    /**
     * Sends each checked storer separately. A storer with no saved rows is marked uploaded locally
     * without a server call, and its Flage is set to 2.
     */
    private void doSubmit() {
        for (final M3Storer obj : listStorer) {
            if (!obj.isChecked) continue;
            DataTable dt = StorerDetailDao.getOneStorerDetailForExport(Comm.CompanyID, master.BillNo, obj.StorerID);
            if (DataTable.isNull(dt)) {
                //直接更改完成状态
                billDetailDao.updateUploadStatu(Comm.CompanyID, master.BillNo, obj.StorerID);
                obj.isChecked = false;
                obj.Flage = 2;
                adapterStore.notifyDataSetChanged();
                continue;
            }

            // Header row for the StorerCheck_Submit call: company, stock, bill, user, personnel,
            // storer id and storer code, in that order.
            JSONArray arrayRowMaster = new JSONArray();
            JSONArray rowMaster = new JSONArray();
            rowMaster.put(Comm.CompanyID);
            rowMaster.put(Comm.StockID);
            rowMaster.put(master.BillNo);
            rowMaster.put(app.user.UserID);
            rowMaster.put(app.user.PersonnelID);
            rowMaster.put(obj.StorerID);
            rowMaster.put(obj.StorerCode);
            arrayRowMaster.put(rowMaster);

            JSONArray arrayDetail = new JSONArray();
            for (DataRow row : dt.rows) {
                // Each detail row carries barcode, quantity, the stored tag JSON, material id,
                // size id, CardID and YearNo.
                JSONArray rowDetail = new JSONArray();
                rowDetail.put(row.get("Barcode"));
                rowDetail.put(row.get("Qty"));
                rowDetail.put(row.get("tagList"));
                rowDetail.put(row.get("MaterialID"));
                rowDetail.put(row.get("SizeID"));
                rowDetail.put(row.get("CardID"));
                rowDetail.put(row.get("YearNo"));
                arrayDetail.put(rowDetail);
            }

            // One task runs per storer, and its callback updates the storer captured in obj. The
            // taskSubmit field keeps only the most recently started task.
            taskSubmit = new TaskSubmitTablesByLabel(this, "StorerCheck_Submit", arrayRowMaster,
                    arrayDetail, null) {
                @Override
                public void onTaskOver(boolean isSuccess, boolean isAsk, String msg,
                                       final ArrayList<String> listLog) {
                    if (isSuccess) {
                        toast(getString(R.string.base_operatorSuccess));
                        billDetailDao.updateUploadStatu(Comm.CompanyID, master.BillNo, obj.StorerID);
                        obj.Flage = 2;
                        obj.isChecked = false;
                        adapterStore.notifyDataSetChanged();
                    } else {
                        ScanStoreCheckSectionActivity.this.showDialogWithErrorSound(msg);
                    }
                }
            };
            this.taskSubmit.execute();
        }
    }

    /**
     * Deletes the saved rows of the open storer after confirmation and resets its finish flag. The
     * scan page stays open with an empty table so scanning can start over.
     */
    void showDialogClearStorerSure() {
        new HKDialog2(this, this.getString(R.string.m5_ssc_ensureDel)) {
            protected void onBtnOKClick() {
                int intRe = StorerDetailDao.clearStorer(Comm.CompanyID, master.BillNo,
                        storer.StorerID);
                if (intRe >= 0) {
                    billDetailDao.updateStorerStatu(Comm.CompanyID, master.BillNo,
                            storer.StorerID, "5", "0");
                    dtDetail.rows.clear();
                    storer.IsFin = "0";
                    vStorerQty.setText("0");// 清空条码数量
                    adapter.notifyDataSetChanged();
                    sortListStorer(listStorer, adapterStore);
                } else {
                    ScanStoreCheckSectionActivity.playError();
                    ScanStoreCheckSectionActivity.this.toast(getString(R.string.m5_ssc_errorDel));
                }
            }
        }.show();
    }

    /**
     * Back behaves in three ways. On the first page it leaves selection mode first, then exits,
     * asking first when scans are pending. On the scan page it only returns to the first page:
     * dtDetail and paging are left as they are, so the open scan stays pending.
     */
    void backSure() {
        if (vPager.getCurrentItem() == 0) {
            if (adapterStore != null && adapterStore.isAfterLongClick) {
                vExport.setVisibility(View.GONE);
                vSelectAll.setVisibility(View.GONE);
                vFinish.setVisibility(View.VISIBLE);
                adapterStore.isAfterLongClick = false;
                adapterStore.notifyDataSetChanged();
                return;
            }
            if (DataTable.isNull(this.dtDetail)) {
                this.finish();
            } else {
                new HKDialog2(this, this.getString(R.string.m5_bosc_ensureCancel)) {
                    protected void onBtnOKClick() {
                        finish();
                    }
                }.show();
            }
        } else {
            vPager.setCurrentItem(0);
        }
    }

    /**
     * 全选
     */
    private void selectAll() {
        if (listStorer.isEmpty()) return;
        boolean isAllCheck = !listStorer.get(0).isChecked;

        for (M3Storer obj : listStorer) {
            obj.isChecked = isAllCheck;
        }
        adapterStore.notifyDataSetChanged();
    }

    /**
     * 提交盘点前的准备
     */
    public void doSubmitCheck() {
        for (M3Storer storer : listStorer) {
            if ("1".equals(storer.IsFin)) {
                storer.isChecked = true;
            } else {
                storer.isChecked = false;
            }
        }
        adapterStore.isAfterLongClick = true;
        vFinish.setVisibility(View.GONE);
        vSelectAll.setVisibility(View.VISIBLE);
        vExport.setVisibility(View.VISIBLE);
        adapterStore.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so the list is rebuilt once per request.
        if (this.isRefresh) {
            this.isRefresh = false;
            this.getPickStorerList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_checkbystorer_scan_back:// 返回
                this.showDialogClearStorerSure();
                break;
            case R.id.m3_checkbystorer_scan_finish:// 完成
                this.doSave();
                break;

            case R.id.m3_checkbystorer_check_selectAll:// 全选
                selectAll();
                break;
            case R.id.m3_store_checkbystorer_export:// 导出
                doExport();
                break;
            case R.id.m3_checkbystorer_storer_BillNo:
                getBillNo();
                break;
            // 确认完成
            case R.id.m3_checkbystorer_storer_finish:
                // Finishing the whole check needs a chosen bill; both a missing master and an
                // empty BillNo are refused.
                if (master == null) {
                    toast(getString(R.string.m5_bosc_waveBillIsNull));
                    return;
                }

                if (isNull(master.BillNo)) {
                    toast(getString(R.string.m5_bosc_waveBillIsNull));
                    return;
                }
                new HKDialog2(this, getString(R.string.m5_sscs_ensureFinish)) {
                    @Override
                    protected void onBtnOKClick() {
                        // Calls the server procedure WMS_SubmitUpdateCheck with company, bill and
                        // personnel id. Only success gives feedback here.
                        new TaskExcuteByLabel2(ScanStoreCheckSectionActivity.this, "WMS_SubmitUpdateCheck",
                                new String[]{Comm.CompanyID, master.BillNo, getPersonnelID()}) {

                            @Override
                            public void onTaskSuccess(boolean isAsk, String msg, final ArrayList<String> listLog) {
                                // 盘点完成
                                playWin();

                                System.out.println("Msg:" + msg);
                                toast(getString(R.string.m5_sscs_finishSuccess));
                            }
                        }.execute();
                    }
                }.show();
                break;
            // 推送
            case R.id.m3_store_checkbystorer_submit:
                // Paging is on only while a storer is open, so unsaved scans must be saved before
                // anything is submitted.
                if (vPager.isScrollable()) {
                    showDialogWithStopSound(this
                            .getString(R.string.m5_sscs_saveFirst));
                    return;
                }
                if (adapterStore == null) {
                    toast(getString(R.string.m5_sscs_storerIsNull));
                    return;
                }
                if (adapterStore.isAfterLongClick) {
                    new HKDialog2(this, getString(R.string.m5_sscs_ensureSubmit)) {
                        @Override
                        protected void onBtnOKClick() {
                            doSubmit();
                        }
                    }.show();
                } else {
                    doSubmitCheck();
                }
                break;
        }
    }

    @Override
    protected void onScanEnter(int vID, String code, int scanIDNow) {
        // Routes each scan by the field it came from: storer, ground-location move, or barcode
        // with a quantity of 1.
        switch (vID) {
            case R.id.m3_checkbystorer_storerscan:
                this.scanStorer(code);
                break;
            case R.id.m3_checkbystorer_moveStorer:
                scanStorerMove(code);
                break;
            case R.id.m3_checkbystorer_scan_barcode:
                this.addCode(code, 1);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is always consumed here so that backSure can confirm or step back instead of
            // closing the activity at once.
            case KeyEvent.KEYCODE_BACK: {
                this.backSure();
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 此处弹出修改数字框，来判断是否需要删除该项，如果需要不删除则只修改该项的数量
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        if (Comm.getERPSysParam("WM0033").equals("0")) {
            final DataRow mat = this.dtDetail.rows.get(position);
            new HKDialogInputNumDiff(this, mat.getInt("Qty")) {
                @Override
                protected void onBtnOKClick(int NumDiff) {
                    if (mat.getInt("Qty") + NumDiff <= 0) {
                        new HKDialog2(ScanStoreCheckSectionActivity.this,
                                getString(R.string.m5_ssc_delSize) + mat.get("MaterialCode") + "/"
                                        + mat.get("SizeName") + getString(R.string.m5_ssc_ma)) {
                            protected void onBtnOKClick() {
                                // 移除数据
                                dtDetail.rows.remove(position);
                                // 刷新界面
                                refreshStorerQty();
                            }
                        }.show();
                    } else {
                        addCode(mat.get("Barcode"), NumDiff);
                    }
                }
            }.show();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // In RFID mode a tap opens the tag list of the tapped barcode. The row position is
        // remembered for the result.
        String param = Comm.getERPSysParam("WM0033");
        if (param.equals("1")) {
            this.position = position;

            // The scanList index is found by barcode. If no entry matches, the row position itself
            // is used as the index.
            int index = position;
            for (M3MatSize size : scanList) {
                if (size.Barcode.equals(dtDetail.getRows().get(position).get("BarCode"))) {
                    index = scanList.indexOf(size);
                    break;
                }
            }

            Intent intent = new Intent(this, RFIDCodeDetailActivity.class);
            intent.putExtra("index", String.valueOf(index));
            intent.putExtra("tagList", scanList.get(index).tagList);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from request 1 is applied. The returned tag list replaces the entry's
        // tags, and the row's Qty becomes the tag count, for example 4 tags give "4".
        if (requestCode == 1 && resultCode == 1) {
            ArrayList<RFIDCode> tagList = (ArrayList<RFIDCode>) data.getSerializableExtra("tagList");
            int index = Integer.parseInt(data.getStringExtra("index"));
            scanList.get(index).tagList = tagList;
            dtDetail.getRows().get(position).set("Qty", "" + scanList.get(index).tagList.size());
            refreshStorerQty();
        }
    }
}
