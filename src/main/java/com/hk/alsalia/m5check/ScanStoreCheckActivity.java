/*
 * Runs a stock-location count for one check bill, working against local DAO tables and server
 * label calls. The user picks a bill, getTaskDetail lists its locations, and scanning a location
 * code opens the scan page, where barcodes or RFID tags add up into dtDetail (the rows shown) and
 * scanList (tags and material IDs per barcode). Saving writes both to the local store and marks
 * the location finished. The submit button first preselects the finished, not yet uploaded
 * locations, then uploads each one with StorerCheck_Submit; export writes quoted text lines to a
 * file. master must be set by setBillNo before any location work, because every DAO and server
 * call reads master.BillNo.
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
import com.google.gson.reflect.TypeToken;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.RFIDActivity.RFIDCodeDetailActivity;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.HKPagerAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.CustomViewPager;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKSelectDialog;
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

/**
 * 货位盘点
 */
public class ScanStoreCheckActivity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    /**
     * When true, a barcode the server lookup could not verify is added only after the user
     * confirms it in barcodeCheckFailedSure; when false it is added at once.
     */
    boolean isCheckBarcode = true;
    /**
     * Pager with two pages, index 0 the location list and index 1 the scan page; swiping stays
     * locked until iniScanData opens a location.
     */
    CustomViewPager vPager;

    View vPageMain, vPageScan;
    TextView vBillNo, vSourceBillNo;

    EditText vScanStorer;
    ListView vListStore;
    Button btBack, btExport, btQueryResult, btSelectAll, btSubmit;

    TextView vStorerCode, vStorerQty, vSumQty;
    EditText vBarcode;
    ListView vListScan;
    Button btCancel;

    /**
     * Current check bill; null until a bill is chosen, and replaced entirely by setBillNo.
     */
    protected M3Bill master;
    /**
     * Locations of the bill assigned to the current person, rebuilt from the database by
     * getTaskDetail and kept ordered by Sort4M3StorerWithFin.
     */
    protected ArrayList<M3Storer> listStorer;
    /**
     * Scanned lines of the open location, one row per barcode with BarCode and Qty held as text,
     * newest first; cancelScan sets it to null, and backSure uses its state to decide whether
     * leaving needs a confirmation.
     */
    protected DataTable dtDetail;
    private MaterialStorerDao StorerDetailDao;
    private BarcodeDao barcodeDao;
    private CheckBillDetailDao billDetailDao;

    /**
     * Choices for the long-press dialog on a location; position 0 is the export action handled in
     * onItemClick.
     */
    String[] operate;//导出数据操作
    /**
     * Bills loaded by iniMainData, reused each time the bill picker is shown.
     */
    DataTable tableWithBillNo;
    /**
     * Location currently being scanned, set by createStorer on a list match or by the confirmation
     * inside CheckStorer for a new one.
     */
    protected M3Storer storer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_pager);
        vPager = (CustomViewPager) findViewById(R.id.m3_scan_viewpager);

        // ini must run before readyScan, because both EditTexts handed to it are looked up during
        // ini.
        ini();
        setTitle(getString(R.string.m5_ssc_title));
        readyScan(new EditText[]{vScanStorer, vBarcode});
    }

    //初始化页面
    void ini() {
        operate = new String[]{getString(R.string.m5_ssc_importDetail)};
        LayoutInflater inflater = getLayoutInflater();
        inflater = LayoutInflater.from(this);

        // The two pages are inflated without a parent; their order in the adapter array fixes
        // index 0 as the list and index 1 as the scan page, which every setCurrentItem call relies
        // on.
        vPageMain = inflater.inflate(R.layout.m3_store_check, null);
        vPageScan = inflater.inflate(R.layout.m3_store_check_scan, null);
        HKPagerAdapter m = new HKPagerAdapter(new View[]{vPageMain, vPageScan});
        vPager.setAdapter(m);
        vPager.setScrollable(false);
        barcodeDao = new BarcodeDao(this);
        billDetailDao = new CheckBillDetailDao(this);
        StorerDetailDao = new MaterialStorerDao(this);
        // Created empty so addCode and updateItemByMatInfo can loop over it before any location
        // has been opened.
        scanList = new ArrayList<>();

        iniMain();
        iniScan();
    }

    //主页面初始化
    void iniMain() {
        vBillNo = (TextView) vPageMain.findViewById(R.id.m3_store_check_BillNo);
        vSourceBillNo = (TextView) vPageMain.findViewById(R.id.m3_store_check_SourceBillNo);

        vScanStorer = (EditText) vPageMain.findViewById(R.id.m3_store_check_BarcodeInputA);
        vListStore = (ListView) vPageMain.findViewById(R.id.m3_store_check_list);
        btBack = (Button) vPageMain.findViewById(R.id.m3_store_check_back);
        btExport = (Button) vPageMain.findViewById(R.id.m3_store_check_export);
        btSelectAll = (Button) vPageMain.findViewById(R.id.m3_store_check_selectAll);
        btQueryResult = (Button) vPageMain.findViewById(R.id.m3_store_check_query);

        vSumQty = (TextView) vPageMain.findViewById(R.id.m3_store_check_sumQty);
        vBillNo.setOnClickListener(this);
        vSourceBillNo.setOnClickListener(this);

        //选中或取消选中库位
        vListStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the selection flag flips; list order is unchanged, and doSubmit later
                // uploads just the flagged locations.
                listStorer.get(position).isChecked = !listStorer.get(position).isChecked;
                adapterStore.notifyDataSetChanged();
            }
        });

        //长按导出单个库位信息
        vListStore.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken now, before the dialog opens, because the position refers to
                // the list order at the moment of the press.
                final M3Storer obj = listStorer.get(position);
                new HKSelectDialog(ScanStoreCheckActivity.this, operate) {

                    @Override
                    public void onItemClick(int pos, String value) {
                        switch (pos) {
                            case 0:// 导出数据
                                doExport4OneStorer(obj.StorerCode, obj.StorerID);
                                break;
                            default:
                                break;
                        }
                    }
                }.show();
                return true;
            }
        });

        iniMainData();
    }

    private void iniMainData() {
        // Coming from the task list, the bill number is taken from the static currentTask and the
        // static flag is reset, so a later start of this screen does not reuse it.
        if (TaskListActivity.isGoFromList) {
            //从任务列表跳转过来
            TaskListActivity.isGoFromList = false;
            master = new M3Bill();
            master.BillNo = TaskListActivity.currentTask.get("BillNo");
            vBillNo.setText(master.BillNo);
        }

        // Loads the locally stored bills for this company, stock and person; the "2" and "0"
        // arguments are passed to the DAO as they are.
        tableWithBillNo = new CheckBillMasterDao(this).GetBillNoList(Comm.CompanyID, Comm.StockID, app.user.PersonnelID, "2", "0");
        if (DataTable.isNull(tableWithBillNo)) {
            new HKDialog1(this, getString(R.string.m5_ssc_noTask)).show();
            return;
        }
        // Without a preselected bill the user must pick one; a preselected number must be among
        // the local bills, otherwise an error toast is shown and no location list is loaded.
        if (master == null || isNull(master.BillNo)) {
            showBillNoSelect();
        } else {
            DataRow row = tableWithBillNo.selectFrist("BillNo", master.BillNo);
            if (row == null) {
                toast(getString(R.string.m5_ssc_errorOperation));
                return;
            }
            setBillNo(row);
        }
    }

    /**
     * Rebuilds master from the chosen row, so values from a previously chosen bill are dropped,
     * then reloads the locations of the new bill.
     */
    private void setBillNo(DataRow row) {
        vPager.setScrollable(false);
        vBillNo.setText(row.get("BillNo"));
        master = new M3Bill();
        master.BillNo = row.get("BillNo");
        master.TaskType = row.get("ProjectType");
        master.SowingType = row.get("SowingType");
        master.CheckType = row.get("CheckType");

        // The old adapter is detached so the previous bill's locations are not shown while
        // getTaskDetail builds the new list.
        vListStore.setAdapter(null);

        master.SourceBillNo = row.get("SourceBillNo");
        master.SourceBillTypeID = row.get("SourceBillTypeID");
        vSourceBillNo.setText(master.SourceBillNo);

        getTaskDetail();
    }

    private void showBillNoSelect() {
        new PopupWaveBillSelect(this, tableWithBillNo) {

            @Override
            public void onSelect(DataRow row) {

                setBillNo(row);
            }
        }.show();
    }

    StoreCheckStorerAdapter adapterStore;

    //初始化主页
    void getTaskDetail() {
        // Direct DAO call returning the location rows for this bill and person; each row becomes
        // an M3Storer with a fresh unchecked selection.
        DataTable table = billDetailDao.getStorerList(Comm.CompanyID, master.BillNo, app.user.PersonnelID);

        listStorer = new ArrayList<>();
        for (DataRow row : table.rows) {
            M3Storer item = new M3Storer();
            item.StorerCode = row.get("StorerCode");
            item.StorerID = row.get("StorerID");
            item.ParentStorerCode = row.get("ParentStorerCode");
            // Flag is copied into Flage: doSubmit sets 2 after an upload and doSubmitCheck skips
            // 2, while a local save sets 1.
            item.Flage = row.getValueInt("Flag");
            item.IsFin = row.get("IsFin");
            item.QtyConfirm = row.getInt("Qty");
            // Any IsFin other than "1", including null, becomes "0", so the sorting, the finished
            // counter and doSubmit only have to compare against "1".
            if (!"1".equals(item.IsFin)) {
                item.IsFin = "0";
            }
            listStorer.add(item);
        }

        adapterStore = new StoreCheckStorerAdapter(this, listStorer);
        vListStore.setAdapter(adapterStore);
        // Sorting runs after the adapter is attached so its notify call redraws the list in sorted
        // order.
        sortListStorer(listStorer, adapterStore);
        updateSumQty();
    }

    //扫描页面初始化
    private void iniScan() {
        findScanView();
    }

    private void findScanView() {
        vStorerCode = (TextView) vPageScan.findViewById(R.id.m3_store_check_scan_StorerCode);
        vStorerQty = (TextView) vPageScan.findViewById(R.id.m3_store_check_scan_StorerQty);
        vBarcode = (EditText) vPageScan.findViewById(R.id.m3_store_check_scan_barcode);
        vListScan = (ListView) vPageScan.findViewById(R.id.m3_store_check_scan_list);
        btCancel = (Button) vPageScan.findViewById(R.id.m3_store_check_scan_cancel);
        btSubmit = (Button) vPageScan.findViewById(R.id.m3_store_check_scan_submit);
        // The WM0033 parameter is read again at every use; "1" turns the scan page into RFID mode,
        // starting here with the field's hint.
        String groundType = Comm.getERPSysParam("WM0033");//岗位类型
        if (groundType.equals("1")) {
            vBarcode.setHint(getResources().getString(R.string.m1_rece_RFID));
        }

        btCancel.setOnClickListener(this);
        btSubmit.setOnClickListener(this);

        // The activity itself handles taps on scan lines (RFID tag detail) and long presses
        // (quantity change).
        vListScan.setOnItemClickListener(this);//点击
        vListScan.setOnItemLongClickListener(this);//长按
    }

    CommonTableAdapter adapter;

    //将选中的库位设置到扫描页面并进入扫描页面
    void iniScanData() {
        // Precondition: a location must be chosen; otherwise a toast is shown and the main page
        // stays.
        if (storer == null) {
            toast(getString(R.string.m5_ssc_storerIsNull));
            return;
        }
        vPager.setCurrentItem(1, true);
        vPager.setScrollable(true);
        // scanList is rebuilt for this location so tag lists from another location are not carried
        // over.
        scanList = new ArrayList<>();

        // Loads the lines already saved for this bill and location, so reopening a finished
        // location shows its earlier count and further scans add to it.
        dtDetail = StorerDetailDao.getCheckDetail(Comm.CompanyID, master.BillNo, storer.StorerID);
        for (DataRow item : dtDetail.getRows()) {
            M3MatSize it = new M3MatSize();
            it.Barcode = item.get("BarCode");
            // Integer.valueOf throws NumberFormatException if the stored Qty is not integer text.
            it.Qty = Integer.valueOf(item.get("Qty"));
            String tagListSting = item.get("tagList");
            Gson gson = new Gson();
            // The tagList column holds a JSON array of RFIDCode, turned back into the list that
            // addCode checks for duplicate tags.
            ArrayList<RFIDCode> taglist = gson.fromJson(tagListSting, new TypeToken<ArrayList<RFIDCode>>() {
            }.getType());
            it.tagList = taglist;
            it.MaterialID = item.get("MaterialID");
            it.SizeID = item.get("SizeID");
            it.CardID = item.get("CardID");
            it.YearNo = item.get("YearNo");
            scanList.add(it);
        }
        // The adapter shows dtDetail's rows directly, so changes to dtDetail appear once
        // refreshStorerQty notifies it.
        adapter = new CommonTableAdapter(this, dtDetail, R.layout.m3_i_scan21) {
            @Override
            public void convert(ViewHolder helper, DataRow item) {
                helper.setText(R.id.m3_i_scan21_code, MaterialSize.getListShowStringFromDataRow(item));
                helper.setText(R.id.m3_i_scan21_qty, item.get("Qty"));
            }
        };
        vListScan.setAdapter(adapter);
        vStorerCode.setText(getString(R.string.m5_ssc_checkStorer) + storer.StorerCode);
        // Reset first, then refreshStorerQty recomputes the total from the loaded rows.
        vStorerQty.setText("0");
        vBarcode.setText("");
        vBarcode.requestFocus();
        refreshStorerQty();

        /** 获取物料/尺寸信息 */
        new TaskBase2(this) {

            DataTable dtMatSizeInfo;

            protected String doInThread() {
                // 获取库位明细的物料信息
                dtMatSizeInfo = StorerDetailDao.getCheckDetailExtends(Comm.CompanyID, master.BillNo, storer.StorerID);
                return "1";
            }

            protected void onTaskFinish(String result) {// 更新信息
                if (!DataTable.isNull(dtMatSizeInfo) && dtDetail != null) {
                    for (DataRow row : dtMatSizeInfo.rows) {
                        DataRow item = dtDetail.selectFrist("BarCode", row.get("BarCode"));
                        if (item != null)
                            updateItemByMatInfo(item, row);
                    }
                    refreshStorerQty();
                }
            }

        }.executeInBackground();


    }

    //刷新页面
    private int refreshStorerQty() {
        if (adapter != null) adapter.notifyDataSetChanged();
        int total = 0;
        if (DataTable.isNull(dtDetail)) {
            vStorerQty.setText(0 + "");
            return total;
        }
        for (DataRow row : dtDetail.getRows()) {
            total = total + row.getValueInt("Qty");
        }
        vStorerQty.setText(total + "");
        return total;
    }

    @Override
    protected void onScanEnter(int id, String code, int qty) {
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
     * qty is 1 for a scan, or a signed change from the long-press dialog; in RFID mode the tag is
     * checked and converted to a barcode first, then the barcode either updates its existing row
     * or goes through addNewBarcode1 as a new line.
     */
    protected void addCode(String code, int qty) {
        if (isNull(code)) return;
        String groundType = Comm.getERPSysParam("WM0033");//岗位类型 属于RFID还是条码
        String tagID = "";
        if (groundType.equals("1")) {//如果是RFID岗位
            // Tags shorter than 12 characters are rejected before any lookup.
            if (code.length() < 12) {
                toast(getStr(R.string.m1_rece_hasRFIDCode_Error));
                playError();
                return;
            }
            // A tag already recorded under any barcode of this location is rejected, so each tag
            // counts only once.
            for (M3MatSize matSize : scanList) {
                for (RFIDCode rfidCode : matSize.tagList) {
                    if (code.equals(rfidCode.getTagID())) {
                        toastLong(getStr(R.string.m1_rece_hasRFIDCode));
                        playError();
                        return;
                    }
                }
            }
            // The raw tag is kept for addToFrist; from here on, code holds the barcode that
            // formatBarCode derives from it.
            tagID = code;//RFID标签赋值
            code = Comm.formatBarCode(code); //转化成条码
        }
        String txtbarcode = code;
        // Existing rows match case-insensitively and take the signed change: Qty 5 with -2 gives
        // 3, while -6 gives -1 and is refused. A result of 0 still reaches addToFrist, which then
        // drops the row.
        for (DataRow item : dtDetail.getRows()) {
            if ((txtbarcode.equalsIgnoreCase(item.get("BarCode")))) {// 相同物料则数量累加
                int q = item.getInt("Qty") + qty;
                if (q < 0) {
                    toastLong(getString(R.string.m5_ssc_noQty));
                    playError();
                    return;
                }
                item.set("Qty", q + "");
                addToFrist(item, tagID);
                return;
            }
        }

        // Only codes not already in the list reach this check, so a new code of 3 characters or
        // fewer is refused while an existing row is still updated.
        if (isNull(txtbarcode) || txtbarcode.length() <= 3) {
            playError();
            toast(getString(R.string.base_barcodeError1));
            return;
        }
        // 添加
        addNewBarcode1(txtbarcode, qty, tagID);
    }

    // 扫描新条码
    private void addNewBarcode1(final String barcode, final int qty, final String tagID) {

        // 本地没有该条码时向服务器查询
        if (!barcodeDao.checkBarCode(barcode)) {
            new TaskGetTableByLabel2(this, "Base_GetMatSizeInfoByBarcode",
                    new String[]{barcode}) {

                @Override
                protected void onTaskSuccessAndHaveData(DataTable data,
                                                        boolean isOffline, String msg, ArrayList<String> ls) {
                    // The material info is stored locally before the line is added, and the line
                    // is added only if that store succeeds.
                    if (barcodeDao.saveMatSizeInfo(data)) {// 先把货品信息保存到条码管理表
                        addToFrist(barcode, qty, tagID);
                    }
                }

                @Override
                protected void onTaskFailOrNoData(boolean isNoData,
                                                  String msg, ArrayList<String> ls) {
                    if (isNoData) {
                        toast(getString(R.string.base_barcodeNotExiest));
                        BaseActivity.playError();
                    } else {
                        // 用户选择是否继续
                        barcodeCheckFailedSure(barcode, qty, tagID);

                    }
                }
            }.execute();
        } else {
            if(qty>0) {
                addToFrist(barcode, qty, tagID);
            }else{
                toastLong(getString(R.string.m5_ssc_noQty));
                playError();
                return;
            }
        }
    }

    /**
     * The new row is bound to dtDetail's table but is not yet in its rows; the overload below
     * inserts it.
     */
    private void addToFrist(String txtbarcode, int qty, String tagID) {
        DataRow item = new DataRow(dtDetail);
        item.set("BarCode", txtbarcode);
        item.set("Qty", qty + "");
        addToFrist(item, tagID);
    }

    //添加到列表首行
    private void addToFrist(DataRow item, String tagID) {
        M3MatSize m3MatSize = new M3MatSize();
        boolean hasCode = false;
        if (!tagID.equals("")) {//根据条码查询
            for (M3MatSize it : scanList) {
                if (it.Barcode.equals(item.get("BarCode"))) {//同一个条码不同一个RFID标签
                    hasCode = true;
                    m3MatSize = it;
                    break;
                }
            }
            if (hasCode) {
                m3MatSize.tagList.add(new RFIDCode(tagID));
            } else {
                m3MatSize.Barcode = item.get("BarCode");
                m3MatSize.tagList.add(new RFIDCode(tagID));
                scanList.add(m3MatSize);
            }
        }
        playBeep();
        // Removing first makes an existing row move to the top; a new row is not in the list, so
        // the remove has no effect on it.
        dtDetail.getRows().remove(item);// 先删除再插入到开头
        // A row whose Qty has dropped to 0 or below is not re-inserted, which is how a quantity
        // change to zero deletes the line.
        if (item.getInt("Qty") > 0) {
            dtDetail.getRows().add(0, item);
            vListScan.smoothScrollToPosition(0);
        }
        refreshStorerQty();
        // Cached info is used only when both MaterialCode and SizeName are present; otherwise
        // getMatDetail asks the server.
        if(isNull(item.get("MaterialCode"))) {
            // 查询条码是否保存有物料信息
            final String barCode = item.get("BarCode");
            DataTable tMatSizeInfo = barcodeDao.getMatInfoByBarCode(barCode);
            if (!DataTable.isNull(tMatSizeInfo)) {
                if (isNull(tMatSizeInfo.rows.get(0).get("MaterialCode")) || isNull(tMatSizeInfo.rows.get(0).get("SizeName"))) {
                    getMatDetail(item, barCode);
                } else {
                    updateItemByMatInfo(item, tMatSizeInfo.rows.get(0));
                    refreshStorerQty();
                }
            } else {
                getMatDetail(item, barCode);
            }
        }
    }
    // 获取物料信息
    private void getMatDetail(final DataRow item, final String barCode) {
        // Asks the server for the barcode's material info in the background; the row is updated
        // only after the info has been stored in the local barcode table.
        new TaskGetTableByLabel2(this, "Base_GetMatSizeInfoByBarcode",
                new String[]{barCode}) {

            @Override
            protected void onTaskSuccessAndHaveData(DataTable data,
                                                    boolean isOffline, String msg, ArrayList<String> ls) {
                if (barcodeDao.saveMatSizeInfo(data)) {// 先把货品信息保存到条码管理表
                    DataRow row = data.rows.get(0);

                    updateItemByMatInfo(item, row);
                    refreshStorerQty();
                }
            }

            @Override
            protected void onTaskFailOrNoData(boolean isNoData,
                                              String msg, ArrayList<String> ls) {
                // Only the no-data case is reported here; a failed call leaves the row without
                // material info.
                if (isNoData) {
                    toast(getString(R.string.m5_ssc_barcode) + barCode + getString(R.string.m5_ssc_noExiest));
                    BaseActivity.playError();
                }
            }
        }.executeInBackground();
    }
    // 更新物料信息
    private void updateItemByMatInfo(DataRow item, DataRow row) {
        if (item == null || row == null)
            return;
        String MaterialID = row.get("MaterialID");
        String MaterialCode = row.get("MaterialCode");
        String MaterialShortName = row.get("MaterialShortName");
        String SizeName = row.get("SizeName");
        item.set("MaterialID", MaterialID);
        item.set("MaterialCode", MaterialCode);
        item.set("MaterialShortName", MaterialShortName);
        item.set("SizeName", SizeName);
        for (M3MatSize matSize : scanList) {
            if (matSize.Barcode != null && matSize.Barcode.equals(item.get("BarCode")))
                if (matSize.MaterialID == null || matSize.MaterialID.equals("")) {
                    matSize.MaterialID = MaterialID;
                    matSize.SizeID = row.get("SizeID");
                    matSize.CardID = row.get("CardID");
                    matSize.YearNo = row.get("YearNo");
                }
        }
    }

    // 条码校验失败时，确认后仍然添加
    private void barcodeCheckFailedSure(final String barcode, final int qty, final String tagID) {
        // With the check on, the user must confirm adding an unverified barcode; OK adds the line,
        // and without OK nothing is added.
        if (isCheckBarcode) {
            final HKDialog2 hkDialog2 = new HKDialog2(this, getString(R.string.m5_ssc_barcode) + barcode + getString(R.string.m5_ssc_errorBarcode)) {

                @Override
                protected void onBtnOKClick() {
                    addToFrist(barcode, qty, tagID);
                }
            };
            playStop();
            hkDialog2.show();
        } else {
            addToFrist(barcode, qty, tagID);
        }
    }

    // 查找库位
    void createStorer(String code) {
        if (isNull(code)) {
            toast("Pleas Input Code!");
            return;
        }
        // After cancelScan dtDetail is null and this returns 0, so the refusal only happens while
        // unsaved scan lines are on screen.
        if (refreshStorerQty() > 0) {
            showDialogWithStopSound(getString(R.string.m5_ssc_saveFirst));
            return;
        }
        storer = null;
        // With no location list loaded, because no bill has been chosen, the scan is ignored.
        if (isNull(listStorer)) return;
        for (M3Storer it : listStorer) {
            if (it.StorerCode.equalsIgnoreCase(code)) {
                storer = it;
                break;
            }
        }
        if (storer == null) {
            CheckStorer(code);
        } else {
            playBeep();
            iniScanData();
        }
    }

    //检验库位是否合法
    String StorerID = "", StorerName = "";

    void CheckStorer(final String code) {
        // The server validates the code for this company, stock and bill and returns the location
        // ID in retValue; the user then confirms adding a location that was not on the bill.
        new TaskExcuteByLabel2(this, "WMS_CheckWmsStorer", new String[]{getCompanyID(), getStockID(), code, master.BillNo, master.SourceBillNo}) {
            @Override
            public void onTaskSuccess(boolean isAsk, String retValue, ArrayList<String> ls) {
                System.out.println("msg:" + retValue);
                StorerID = retValue;
                StorerName = code;
                //创建新的库位对象
                new HKDialog2(ScanStoreCheckActivity.this, getString(R.string.m5_ssc_storer) + code + getString(R.string.m5_ssc_errorStorer)) {

                    @Override
                    protected void onBtnOKClick() {
                        // A new location starts unfinished and becomes storer before addstorer,
                        // whose local insert reads storer.
                        M3Storer newStorer = new M3Storer();
                        newStorer.IsFin = "0";
                        newStorer.StorerCode = StorerName;
                        newStorer.StorerID = StorerID;
                        storer = newStorer;
                        addstorer(newStorer);
                    }
                }.show();
            }

            @Override
            public void onTaskFailed(String msg) {
                BaseActivity.playError();
                toast(msg);
                vScanStorer.requestFocus();
            }
        }.execute();
    }

    //添加库位
    public void addstorer(final M3Storer newStorer) {

        // Registers the location on the server first; only on success is it inserted locally,
        // added to the list, sorted, counted and opened for scanning. If the local insert fails,
        // only a toast is shown and the list stays as it was.
        new TaskExcuteByLabel2(this, "Wms_addStorerForCheck", new String[]{this.getCompanyID(), master.BillNo, master.SourceBillNo, newStorer.StorerID, newStorer.StorerCode, this.getPersonnelID()}) {
            @Override
            public void onTaskSuccess(boolean isAsk, String retValue, ArrayList<String> ls) {
                BaseActivity.playBeep();
                if (billDetailDao.insertStorer(Comm.CompanyID, master.BillNo, master.SourceBillNo, getPersonnelID(), storer)) {
                    listStorer.add(newStorer);
                    adapterStore.notifyDataSetInvalidated();
                    sortListStorer(listStorer, adapterStore);
                    updateSumQty();
                    iniScanData();
                } else
                    toast(getString(R.string.m5_ssc_addStorer));
            }

            public void onTaskFailed(String msg) {
                BaseActivity.playError();
                new HKDialog1(ScanStoreCheckActivity.this, msg) {
                    @Override
                    protected void btnOKClick() {
                        vScanStorer.requestFocus();
                    }
                }.show();
            }
        }.execute();
    }

    //库位列表排序
    public void sortListStorer(ArrayList<M3Storer> list, StoreCheckStorerAdapter adapter) {
        // Sorts the list in place with Sort4M3StorerWithFin, then redraws through the given
        // adapter.
        Collections.sort(list, new Sort4M3StorerWithFin());
        adapter.notifyDataSetChanged();
    }

    //清空当前库位的所有信息
    void showDialogClearStorerSure() {
        // After confirmation, deletes the location's saved lines locally (a negative result counts
        // as failure), sets its status back to unfinished, clears the lines on screen and
        // re-sorts; the scan page stays open.
        new HKDialog2(this, getString(R.string.m5_ssc_ensureDel)) {

            @Override
            protected void onBtnOKClick() {
                if (StorerDetailDao == null) {
                    toast("StorerDetailDao is null !003");
                } else if (master == null) {
                    toast("master is null !003");
                } else if (storer == null) {
                    toast("storer is null !003");
                } else {
                    if (StorerDetailDao.clearStorer(Comm.CompanyID, master.BillNo, storer.StorerID) < 0) {
                        BaseActivity.playError();
                        toast(getString(R.string.m5_ssc_errorDel));
                    } else {
                        billDetailDao.updateStorerStatu(Comm.CompanyID, master.BillNo, storer.StorerID, "2", "0");
                        dtDetail.getRows().clear();
                        storer.IsFin = "0";
                        vStorerQty.setText("0");
                        adapter.notifyDataSetChanged();
                        sortListStorer(listStorer, adapterStore);
                    }
                }
            }
        }.show();
    }

    //取消首页
    void cancelScan() {

        dtDetail = null;
        if (vListScan != null)
            vListScan.setAdapter(null);
        vPager.setCurrentItem(0, true);
        vPager.setScrollable(false);
        vScanStorer.requestFocus();

        getTaskDetail();
    }

    //返回提示
    void backSure() {
        if (vPager.getCurrentItem() == 0) {
            if (adapterStore != null && adapterStore.isAfterLongClick) {
                btSelectAll.setVisibility(View.GONE);
                btExport.setVisibility(View.GONE);
                btBack.setVisibility(View.VISIBLE);

                adapterStore.isAfterLongClick = false;
                adapterStore.notifyDataSetChanged();
                return;
            }
            if (DataTable.isNull(dtDetail)) {
                finish();
                return;
            }
            new HKDialog2(this, getString(R.string.m5_bosc_ensureCancel)) {

                @Override
                protected void onBtnOKClick() {
                    finish();
                }
            }.show();

        } else
            vPager.setCurrentItem(0);
    }


    //上传
    public void doSubmitCheck() {
        for (M3Storer it : listStorer) {
            if ("1".equals(it.IsFin) && it.Flage != 2)
                it.isChecked = true;
            else
                it.isChecked = false;
        }
        adapterStore.isAfterLongClick = true;
        btSelectAll.setVisibility(View.VISIBLE);
        btExport.setVisibility(View.VISIBLE);
        btBack.setVisibility(View.GONE);

        adapterStore.notifyDataSetChanged();
    }

    TaskSubmitTablesByLabel taskSubmit;

    //确定上传
    private void doSubmit() {

        for (final M3Storer storerItem : listStorer) {
            if (!storerItem.isChecked)
                continue;
            if (!storerItem.IsFin.equals("1"))
                continue;
            DataTable tableReceiveDetail = StorerDetailDao.getOneStorerDetailForExport(Comm.CompanyID, master.BillNo, storerItem.StorerID);
            if (DataTable.isNull(tableReceiveDetail)) {
                toast("没有明细也标记已提交！");
                billDetailDao.updateUploadStatu(Comm.CompanyID, master.BillNo, storerItem.StorerID);
                storerItem.isChecked = false;
                storerItem.Flage = 2;
                adapterStore.notifyDataSetChanged();
                continue;
            }

            // The upload takes one header row and one row per saved line, all as positional arrays
            // without keys, so the order of the put calls decides each value's slot.
            JSONArray masterJson = new JSONArray();
            JSONArray _master = new JSONArray();

            _master.put(Comm.CompanyID);
            _master.put(Comm.StockID);
            _master.put(master.BillNo);
            _master.put(app.user.UserID);
            _master.put(app.user.PersonnelID);
            _master.put(storerItem.StorerID);
            _master.put(storerItem.StorerCode);
            _master.put(master.SourceBillNo);
            _master.put(master.SourceBillTypeID);
            masterJson.put(_master);

            JSONArray detailJson = new JSONArray();
            for (DataRow row : tableReceiveDetail.getRows()) {
                JSONArray array = new JSONArray();
                array.put(row.get("Barcode"));
                array.put(row.get("Qty"));
                // tagList goes out as the stored JSON text, not as a nested array.
                array.put(row.get("tagList"));
                array.put(row.get("MaterialID"));
                array.put(row.get("SizeID"));
                array.put(row.get("CardID"));
                array.put(row.get("YearNo"));
                detailJson.put(array);
            }

            taskSubmit = new TaskSubmitTablesByLabel(this, "StorerCheck_Submit", masterJson, detailJson, null) {

                @Override
                public void onTaskOver(boolean isSuccess, boolean isAsk, String msg, ArrayList<String> ls) {
                    if (isSuccess) {
                        toast(getString(R.string.base_operatorSuccess));
                        billDetailDao.updateUploadStatu(Comm.CompanyID, master.BillNo, storerItem.StorerID);
                        storerItem.Flage = 2;
                        storerItem.isChecked = false;
                        adapterStore.notifyDataSetChanged();
                    } else {
                        showDialogWithErrorSound(msg);
                    }
                }

            };
            taskSubmit.execute();
        }
    }

    //导出数据
    private void doExport() {
        // The file is named with the bill number and a 14-digit timestamp, so each export writes a
        // new file covering all locations of the bill.
        if (isNull(listStorer)) {
            return;
        }

        String fileName;
        String exportTime = Util.timeFormat("yyyyMMddHHmmss");
        fileName = master.BillNo + "_" + exportTime;

        boolean isSuccess = UtilFile.saveDataToFile(fileName, getExportData());
        if (isSuccess) {
            toast(getString(R.string.m5_ssc_importSuccess));
        } else {
            showDialogWithErrorSound(getString(R.string.m5_ssc_importfailed));
        }
    }

    //获取导出数据
    private String getExportData() {
        // One header line, then one line per saved line of the whole bill, with the location and
        // barcode quoted and the Qty bare, e.g. "A01","12345",3. The header ends with \r\n and the
        // data lines with \n.
        StringBuilder sb = new StringBuilder();
        String head = getString(R.string.m5_ssc_head) + "\r\n";
        sb.append(head);
        DataTable table = StorerDetailDao.getCheckDetailForExport(Comm.CompanyID, master.BillNo);
        for (DataRow item : table.getRows()) {
            sb.append("\"");
            sb.append(item.get("StorerCode"));
            sb.append("\"" + "," + "\"");
            sb.append(item.get("Barcode"));
            sb.append("\",");
            sb.append(item.get("Qty"));
            sb.append("\n");
        }
        return sb.toString();
    }

    //单个库位导出数据
    private String getExportData4OneStorer(String StorerID) {
        StringBuilder sb = new StringBuilder();
        String head = getString(R.string.m5_ssc_head) + "\r\n";
        sb.append(head);
        //根据单据号和库位ID查询已扫描的所有条码
        DataTable table = StorerDetailDao.getOneStorerDetailForExport(Comm.CompanyID, master.BillNo, StorerID);
        for (DataRow item : table.getRows()) {
            sb.append("\"");
            sb.append(item.get("StorerCode"));
            sb.append("\"" + "," + "\"");
            sb.append(item.get("Barcode"));
            sb.append("\",");
            sb.append(item.get("Qty"));
            sb.append("\n");
        }
        return sb.toString();
    }


    private void doExport4OneStorer(String name, String StorerID) {

        if (isNull(listStorer)) {
            return;
        }
        // The name is bill number plus location code with no timestamp, so exporting the same
        // location again reuses the name.
        boolean isSuccess = UtilFile.saveDataToFile(master.BillNo + "_" + name, getExportData4OneStorer(StorerID));
        if (isSuccess) {
            toast(getString(R.string.m5_ssc_importSuccess));
        } else {
            showDialogWithErrorSound(getString(R.string.m5_ssc_importfailed));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.m3_store_check_BillNo:
                showBillNoSelect();
                break;
            case R.id.m3_store_check_back:
                backSure();
                break;
            case R.id.m3_store_check_export:
                doExport();
                break;
            case R.id.m3_store_check_scan_cancel:
                // With lines still on screen, two confirmations lead to clearing the location's
                // saved data; with none, the scan page simply closes.
                if (refreshStorerQty() > 0) {
                    new HKDialog2(this, getString(R.string.m5_ssc_ensureReScan)) {

                        @Override
                        protected void onBtnOKClick() {
                            showDialogClearStorerSure();
                        }
                    }.show();
                } else {
                    cancelScan();
                }
                break;

            case R.id.m3_store_check_scan_submit:
                // The confirmation shows the scanned total; saveData writes both the lines and
                // scanList, and on success the location becomes finished with Flage 1, which makes
                // doSubmitCheck preselect it, before cancelScan reloads the list.
                new HKDialog2(this, getString(R.string.m5_ssc_saveResult), getString(R.string.m5_ssc_scanAllQty) + getStr(vStorerQty)) {

                    @Override
                    protected void onBtnOKClick() {
                        if (StorerDetailDao == null) {
                            toast("StorerDetailDao is null!002");
                        } else if (master == null) {
                            toast("master is null!002");
                        } else if (storer == null) {
                            toast("storer is null!002");
                        } else {
                            if (StorerDetailDao.saveData(Comm.CompanyID, master.BillNo, storer.StorerID, dtDetail, scanList)) {
                                if (StorerDetailDao == null) {
                                    toast("StorerDetailDao is null !001");
                                } else if (master == null) {
                                    toast("master is null!001");
                                } else if (storer == null) {
                                    toast("storer is null!001");
                                } else {
                                    billDetailDao.updateStorerStatu(Comm.CompanyID, master.BillNo, storer.StorerID, "2", "1");
                                    storer.IsFin = "1";
                                    storer.Flage = 1;
                                    adapterStore.notifyDataSetChanged();
                                    updateSumQty();
                                    cancelScan();
                                }
                            } else {
                                BaseActivity.playError();
                                toast(getString(R.string.m5_ssc_reSave));
                            }
                        }
                    }
                }.show();

                break;

            case R.id.m3_store_check_selectAll:
                selectAll();
                break;
            case R.id.m3_store_check_submit:
                // The first press enters selection mode; a press while in selection mode uploads
                // the selected locations after a confirmation.
                if (adapterStore.isAfterLongClick) {
                    new HKDialog2(this, getString(R.string.m5_ssc_warm)) {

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

    /**
     * Shows finished locations out of all locations, plus the bill's total counted quantity from
     * the DAO; 3 of 8 finished and a sum of 120 show as 3/8 and 120, and an empty sum shows 0.
     */
    private void updateSumQty() {
        int count1 = 0;
        for (M3Storer item : listStorer) {
            if ("1".equalsIgnoreCase(item.IsFin))
                count1++;
        }
        String checkQty = StorerDetailDao.getCheckDetailSum(Comm.CompanyID, master.BillNo);
        if (isNull(checkQty))
            checkQty = "0";
        vSumQty.setText(getString(R.string.m5_ssc_storer1) + count1 + "/" + listStorer.size() + getString(R.string.m5_ssc_qty)
                + checkQty);
    }

    private void selectAll() {

        if (listStorer == null || listStorer.isEmpty()) return;
        // The first item decides the direction: if it is unchecked, all become checked, otherwise
        // all are cleared; [false, true] becomes all true.
        boolean isAll = !listStorer.get(0).isChecked;
        for (M3Storer item : listStorer)
            item.isChecked = isAll;
        adapterStore.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        String groundType = Comm.getERPSysParam("WM0033");//岗位类型 属于条码还是RFID
        if (groundType.equals("0")) {
            final DataRow item = dtDetail.rows.get(position);
            new HKDialogInputNumDiff(this, item.getInt("Qty")) {//数量差异窗口
                @Override
                protected void onBtnOKClick(int num) {
                    if (item.getInt("Qty") + num <= 0) {// 删除明细

                        new HKDialog2(ScanStoreCheckActivity.this, getString(R.string.m5_ssc_delSize)
                                + item.get("MaterialCode") + "/" + item.get("SizeName") + getString(R.string.m5_ssc_ma)) {

                            @Override
                            protected void onBtnOKClick() {
                                // The line is removed by the position captured at the long press,
                                // only on screen; the local store changes only when the scan page
                                // is saved.
                                dtDetail.rows.remove(position);
                                refreshStorerQty();
                            }
                        }.show();

                        return;
                    }
                    addCode(item.get("Barcode"), num);
                }
            }.show();
            return true;
        }
        return false;
    }

    /**
     * In RFID mode, one entry per barcode holding its tags and material IDs; saveData stores it
     * along with dtDetail.
     */
    ArrayList<M3MatSize> scanList; //当前条码RFID关联的List

    // 扫描返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backSure();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In RFID mode, opens the tag list of the tapped line's barcode; if no scanList entry
        // matches exactly, the row position itself is used as the index.
        String groundType = Comm.getERPSysParam("WM0033");//岗位类型
        if (groundType.equals("1")) {
            this.position = position;
            int index = position;
            for (M3MatSize it : scanList) {
                if (it.Barcode.equals(dtDetail.getRows().get(position).get("BarCode"))) {
                    index = scanList.indexOf(it);
                    break;
                }
            }
            Intent intent = new Intent(this, RFIDCodeDetailActivity.class);
            intent.putExtra("index", String.valueOf(index));
            intent.putExtra("tagList", scanList.get(index).tagList);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Row tapped last, kept for onActivityResult to update that row's Qty.
     */
    int position;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 returning result 1 counts: the edited tags replace the entry's list and
        // the tapped row's Qty becomes the tag count, so 4 remaining tags give Qty "4".
        if (requestCode == 1 && resultCode == 1) {
            ArrayList<RFIDCode> codelist = (ArrayList<RFIDCode>) data.getSerializableExtra("tagList");
            int index = Integer.parseInt(data.getStringExtra("index"));
            scanList.get(index).tagList = codelist;
            dtDetail.getRows().get(position).setValue("Qty", scanList.get(index).tagList.size() + "");
            refreshStorerQty();
        }

    }
}
