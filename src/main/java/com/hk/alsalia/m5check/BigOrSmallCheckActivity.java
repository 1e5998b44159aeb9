/*
 * Runs a per-storer stock check for one bill on a two-page pager: page 0 lists the bill's storers
 * with a summary, and page 1 scans barcodes (or RFID tags) for the storer now open. Picking a bill
 * in setBillNo loads listStorer. Scanning a storer code opens it into `storer`, `dtDetail` and
 * `scanList`. Each scan goes through addCode and addToFrist, which keep those three objects
 * consistent. Saving writes the open storer locally and marks it finished. The main submit button
 * first selects the finished, not-yet-uploaded storers and then uploads each of them, and export
 * writes the local results to text files.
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
import android.widget.TableRow;
import android.widget.TextView;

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
 * The activity is itself the click listener for its buttons and the item click and long-click
 * listener for the scan list. The storer list on the main page uses separate anonymous listeners
 * set in iniMain.
 */
public class BigOrSmallCheckActivity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    private BarcodeDao barcodeDao;
    String[] operate;
    /**
     * While true, a barcode whose server lookup fails for a reason other than "no data" is added
     * only after the user confirms it. When false, such a barcode is added without asking.
     */
    boolean isCheckBarcode = true;

    /**
     * Holds the bills offered to the current user, loaded in iniMainData. It feeds the bill picker
     * and is where a preselected bill number is looked up.
     */
    DataTable tableWithBillNo;
    private CheckBillDetailDao billDetailDao;
    private MaterialStorerDao StorerDetailDao;
    View vPageMain, vPageScan;
    Button btBack, btExport;
    Button btSubmit;
    Button btSelectAll;
    Button btQueryResult;
    Button btCancel;
    TextView vBillNo;
    TextView vSourceBillNo;
    TableRow vLayout;
    EditText vScanStorer;
    ListView vListStore;
    TextView vSumQty;
    protected M3Bill master;
    CommonTableAdapter adapter;
    StoreCheckStorerAdapter adapterStore;
    /**
     * Holds the rows of the storer open on the scan page, one per barcode with a string Qty. The
     * row changed most recently sits at index 0. cancelScan sets it to null, which is how the rest
     * of the activity tells that no storer is open.
     */
    protected DataTable dtDetail;
    /**
     * Holds the storers of the current bill, rebuilt from the database by getTaskDetail. Each
     * entry carries its finished flag IsFin, its upload state Flage and its selection state
     * isChecked.
     */
    protected ArrayList<M3Storer> listStorer;
    /**
     * Points to the storer whose scan page is open. createStorer sets it from listStorer, and the
     * confirm dialog in CheckStorer sets it to a newly built storer.
     */
    protected M3Storer storer;
    /**
     * Carries the server's answer from CheckStorer's task into the later confirm dialog, together
     * with StorerName, which is simply the scanned code.
     */
    String StorerID = "";
    String StorerName = "";

    TextView vStorerCode;
    TextView vStorerQty;
    EditText vBarcode;
    ListView vListScan;
    CustomViewPager vPager;

    /**
     * Keeps one entry per barcode holding its RFID tags and material, size, card and year IDs; it
     * is saved together with dtDetail. Its order need not match dtDetail, so lookups between the
     * two always go by barcode.
     */
    ArrayList<M3MatSize> scanList;
    /**
     * Remembers the scan-list row tapped in RFID mode, so onActivityResult can write the returned
     * tag count back into that dtDetail row.
     */
    int position;

    /**
     * Each upload in doSubmit overwrites this field, so only the most recently started submit task
     * is kept here.
     */
    TaskSubmitTablesByLabel taskSubmit;

    // ----------------------------------------------------------------------------
    // 初始化
    // ----------------------------------------------------------------------------
    // 继承基类初始化
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // readyScan is given both inputs, the storer code on the main page and the barcode on the
        // scan page. onScanEnter then tells them apart by view id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_pager);
        vPager = findViewById(R.id.m3_scan_viewpager);
        ini();
        setTitle(getString(R.string.m5_ssc_title));
        readyScan(new EditText[]{vScanStorer, vBarcode});
    }

    /**
     * Builds both pager pages and wires them up. Page 1 stays unreachable by swiping until a
     * storer is opened.
     */
    void ini() {
        operate = new String[]{getString(R.string.m5_ssc_importDetail)};
        getLayoutInflater();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        vPageMain = layoutInflater.inflate(R.layout.m3_store_check, null);
        vPageScan = layoutInflater.inflate(R.layout.m3_store_check_scan, null);
        HKPagerAdapter pagerAdapter = new HKPagerAdapter(new View[]{vPageMain, vPageScan});
        vPager.setAdapter(pagerAdapter);
        vPager.setScrollable(false);

        // The DAOs must exist before iniMain runs, because iniMainData can go straight on to
        // getTaskDetail and updateSumQty, which use billDetailDao and StorerDetailDao.
        barcodeDao = new BarcodeDao(this);
        billDetailDao = new CheckBillDetailDao(this);
        StorerDetailDao = new MaterialStorerDao(this);

        iniMain();
        iniScan();
    }

    void iniMain() {
        vBillNo = vPageMain.findViewById(R.id.m3_store_check_BillNo);
        vSourceBillNo = vPageMain.findViewById(R.id.m3_store_check_SourceBillNo);
        vScanStorer = vPageMain.findViewById(R.id.m3_store_check_BarcodeInputA);
        vListStore = vPageMain.findViewById(R.id.m3_store_check_list);
        btBack = vPageMain.findViewById(R.id.m3_store_check_back);
        btExport = vPageMain.findViewById(R.id.m3_store_check_export);
        btSelectAll = vPageMain.findViewById(R.id.m3_store_check_selectAll);
        btQueryResult = vPageMain.findViewById(R.id.m3_store_check_query);
        vSumQty = vPageMain.findViewById(R.id.m3_store_check_sumQty);
        vLayout = vPageMain.findViewById(R.id.layout_sourcebillno);
        vBillNo.setOnClickListener(this);
        vSourceBillNo.setOnClickListener(this);
        // Hides the source bill row. vSourceBillNo is still filled in setBillNo, but it is not
        // visible.
        vLayout.setVisibility(View.GONE);

        vListStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // A tap toggles the storer's selection. doSubmit reads this flag to decide which
                // storers to upload.
                listStorer.get(position).isChecked = !listStorer.get(position).isChecked;
                adapterStore.notifyDataSetChanged();
            }
        });

        vListStore.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                final M3Storer obj = listStorer.get(position);
                // A long press offers a single operation, operate[0], which exports only this
                // storer's results to a file.
                new HKSelectDialog(BigOrSmallCheckActivity.this, operate) {
                    @Override
                    public void onItemClick(int index, String msg) {
                        if (index == 0)
                            doExport4OneStorer(obj.StorerCode, obj.StorerID);
                    }
                }.show();
                return true;
            }
        });

        iniMainData();
    }

    /**
     * Starts with a bill chosen on the task list when there is one. The static flag is cleared at
     * once so a later launch does not reuse that bill. The bill must also be in tableWithBillNo:
     * with no bills a dialog is shown, with no preselected bill the picker opens, and an unknown
     * preselected bill only raises a toast.
     */
    private void iniMainData() {
        if (TaskListActivity.isGoFromList) {
            TaskListActivity.isGoFromList = false;
            master = new M3Bill();
            master.BillNo = TaskListActivity.currentTask.get("BillNo");
            vBillNo.setText(master.BillNo);
        }
        tableWithBillNo = new CheckBillMasterDao(this).GetBillNoList(Comm.CompanyID, Comm.StockID, app.user.PersonnelID, "2", "12");
        if (DataTable.isNull(tableWithBillNo)) {
            new HKDialog1(this, getString(R.string.m5_ssc_noTask)).show();
            return;
        }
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
     * Replaces master with a fresh bill built from the picked row, so nothing from a previous bill
     * carries over. SourceBillTypeID is reset to empty. The storer list is detached before
     * getTaskDetail rebuilds it for the new bill.
     */
    private void setBillNo(DataRow row) {
        vPager.setScrollable(false);
        vBillNo.setText(row.get("BillNo"));
        master = new M3Bill();
        master.BillNo = row.get("BillNo");
        master.TaskType = row.get("ProjectType");
        master.SowingType = row.get("SowingType");
        master.CheckType = row.get("CheckType");
        vListStore.setAdapter(null);

        master.SourceBillNo = row.get("SourceBillNo");
        master.SourceBillTypeID = "";

        vSourceBillNo.setText(master.SourceBillNo);
        getTaskDetail();
    }

    private void showBillNoSelect() {
        new PopupWaveBillSelect(BigOrSmallCheckActivity.this, tableWithBillNo) {
            @Override
            public void onSelect(DataRow row) {
                setBillNo(row);
            }
        }.show();

    }

    /**
     * Rebuilds listStorer from the database for the bill and user, then attaches a new adapter,
     * sorts the list and refreshes the summary.
     */
    void getTaskDetail() {
        DataTable tableStorer = billDetailDao.getStorerList(Comm.CompanyID, master.BillNo, app.user.PersonnelID);

        listStorer = new ArrayList<>();
        for (DataRow row : tableStorer.rows) {
            M3Storer m3Storer = new M3Storer();
            m3Storer.StorerCode = row.get("StorerCode");
            m3Storer.StorerID = row.get("StorerID");
            m3Storer.ParentStorerCode = row.get("ParentStorerCode");
            m3Storer.Flage = row.getValueInt("Flag");
            m3Storer.IsFin = row.get("IsFin");
            m3Storer.QtyConfirm = row.getInt("Qty");
            // Any IsFin other than exactly "1", null included, becomes "0". The later equals("1")
            // checks, such as the one in doSubmit, therefore never see null.
            if (!"1".equals(m3Storer.IsFin))
                m3Storer.IsFin = "0";
            listStorer.add(m3Storer);
        }
        adapterStore = new StoreCheckStorerAdapter(this, listStorer);
        vListStore.setAdapter(adapterStore);
        sortListStorer(listStorer, adapterStore);
        updateSumQty();
    }

    /**
     * Leaves the scan page without saving. Setting dtDetail to null lets backSure finish without a
     * prompt and makes createStorer's unsaved-scan check pass. Reloading with getTaskDetail shows
     * the stored finished and upload states, but it also resets every checkbox.
     */
    void cancelScan() {
        dtDetail = null;

        if (vListScan != null)
            vListScan.setAdapter(null);
        vPager.setCurrentItem(0, true);
        vPager.setScrollable(false);
        vScanStorer.requestFocus();
        getTaskDetail();
    }

    /**
     * Opens the scanned storer code. It refuses while the open storer still holds a quantity above
     * zero, because those scans would be lost. The match against listStorer ignores case, so "a01"
     * opens "A01". An unknown code goes to the server check. When isNull(listStorer) holds, the
     * method returns with storer left null and no server check runs.
     */
    void createStorer(String StorerCode) {
        if (isNull(StorerCode)) {
            toast("Pleas Input Code!");
            return;
        }
        if (refreshStorerQty() > 0) {
            showDialogWithStopSound(getString(R.string.m5_ssc_saveFirst));
            return;
        }
        storer = null;
        if (isNull(listStorer))
            return;
        for (M3Storer obj : listStorer) {
            if (obj.StorerCode.equalsIgnoreCase(StorerCode)) {
                storer = obj;
                break;
            }
        }

        if (storer == null) {
            CheckStorer(StorerCode);
        } else {
            playBeep();
            iniScanData();
        }
    }

    /**
     * Asks the server whether the code is a valid storer for this bill and source bill. The
     * success message is taken as that storer's ID. The user must then confirm adding a storer
     * that is not on the bill before addstorer is called. On failure the error is shown and focus
     * goes back to the storer input.
     */
    void CheckStorer(final String StorerCode) {
        new TaskExcuteByLabel2(this, "WMS_CheckWmsStorer", new String[]{getCompanyID(), getStockID(), StorerCode, master.BillNo,
                master.SourceBillNo}) {

            @Override
            public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> others) {
                System.out.println("msg:" + msg);
                StorerID = msg;
                StorerName = StorerCode;
                new HKDialog2(BigOrSmallCheckActivity.this, getString(R.string.m5_ssc_storer) + StorerCode + getString(R.string.m5_ssc_errorStorer)) {
                    @Override
                    protected void onBtnOKClick() {
                        M3Storer m3Storer = new M3Storer();
                        m3Storer.IsFin = "0";
                        m3Storer.StorerCode = StorerName;
                        m3Storer.StorerID = StorerID;
                        storer = m3Storer;
                        addstorer(m3Storer);
                    }
                }.show();
            }

            @Override
            public void onTaskFailed(String msg) {
                playError();
                toast(msg);
                vScanStorer.requestFocus();
            }
        }.execute();
    }

    /**
     * Registers the storer on the server first and then inserts it locally. insertStorer receives
     * `storer`, which the confirm dialog has just set to this same obj. Only when the local insert
     * succeeds is the storer added to the list, the list re-sorted and the summary updated, after
     * which its scan page opens through iniScanData.
     */
    public void addstorer(final M3Storer obj) {
        new TaskExcuteByLabel2(BigOrSmallCheckActivity.this, "Wms_addStorerForCheckByBig", new String[]{getCompanyID(),
                master.BillNo, master.SourceBillNo, obj.StorerID, obj.StorerCode, getPersonnelID()}) {

            @Override
            public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> others) {
                playBeep();
                if (billDetailDao.insertStorer(Comm.CompanyID, master.BillNo, master.SourceBillNo, getPersonnelID(), storer)) {
                    listStorer.add(obj);
                    adapterStore.notifyDataSetInvalidated();
                    sortListStorer(listStorer, adapterStore);
                    updateSumQty();
                    iniScanData();
                } else {
                    toast(getString(R.string.m5_ssc_addStorer));
                }
            }

            @Override
            public void onTaskFailed(String msg) {
                playError();
                new HKDialog1(BigOrSmallCheckActivity.this, msg) {
                    @Override
                    protected void btnOKClick() {
                        vScanStorer.requestFocus();
                    }
                }.show();
            }
        }.execute();

    }

    /**
     * Sorts the list in place with Sort4M3StorerWithFin and then redraws it. Both callers pass
     * listStorer and adapterStore.
     */
    public void sortListStorer(ArrayList<M3Storer> list, StoreCheckStorerAdapter adapter) {
        Collections.sort(list, new Sort4M3StorerWithFin());
        adapter.notifyDataSetChanged();
    }

    private void iniScan() {
        findScanView();
    }

    private void findScanView() {
        vStorerCode = vPageScan.findViewById(R.id.m3_store_check_scan_StorerCode);
        vStorerQty = vPageScan.findViewById(R.id.m3_store_check_scan_StorerQty);
        vBarcode = vPageScan.findViewById(R.id.m3_store_check_scan_barcode);
        vListScan = vPageScan.findViewById(R.id.m3_store_check_scan_list);
        btCancel = vPageScan.findViewById(R.id.m3_store_check_scan_cancel);
        btSubmit = vPageScan.findViewById(R.id.m3_store_check_scan_submit);
        // When system parameter WM0033 is "1", the barcode box prompts for RFID input. The same
        // parameter decides how addCode, onItemClick and onItemLongClick behave.
        String RFID = Comm.getERPSysParam("WM0033");//是否扫描RFID
        if (RFID.equals("1")) {
            vBarcode.setHint(getResources().getString(R.string.m1_rece_RFID));
        }
        btCancel.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        // Long click edits quantities and only works in non-RFID mode. Plain click opens the tag
        // list and only works in RFID mode.
        vListScan.setOnItemLongClickListener(this);
        vListScan.setOnItemClickListener(this);
    }

    /**
     * Needs `storer` to be set. It switches to page 1, loads the storer's saved detail into
     * dtDetail and rebuilds scanList from it. The tagList column is read as Gson JSON of RFIDCode
     * objects. The Qty column must hold integer text, because Integer.valueOf throws on anything
     * else.
     */
    void iniScanData() {
        if (storer == null) {
            toast(getString(R.string.m5_ssc_storerIsNull));
            return;
        }
        vPager.setCurrentItem(1, true);
        vPager.setScrollable(true);
        scanList = new ArrayList<>();

        dtDetail = StorerDetailDao.getCheckDetail(Comm.CompanyID, master.BillNo, storer.StorerID);
        ArrayList<String> detailColumnList = new ArrayList<>();
        detailColumnList.add("BarCode");
        detailColumnList.add("Qty");
        detailColumnList.add("tagList");
        for (DataRow dataRow : dtDetail.getRows()) {
            M3MatSize m3MatSize = new M3MatSize();
            m3MatSize.Barcode = dataRow.get(detailColumnList.get(0));
            m3MatSize.Qty = Integer.valueOf(dataRow.get(detailColumnList.get(1)));
            String gsonStr = dataRow.get("tagList");
            Gson gson = new Gson();
            ArrayList<RFIDCode> list = gson.fromJson(gsonStr, new TypeToken<ArrayList<RFIDCode>>() {}.getType());
            m3MatSize.tagList = list;
            m3MatSize.MaterialID = dataRow.get("MaterialID");
            m3MatSize.SizeID = dataRow.get("SizeID");
            m3MatSize.CardID = dataRow.get("CardID");
            m3MatSize.YearNo = dataRow.get("YearNo");
            scanList.add(m3MatSize);
        }

        adapter = new CommonTableAdapter(this, dtDetail, R.layout.m3_i_scan21) {
            @Override
            public void convert(ViewHolder helper, DataRow row) {
                helper.setText(R.id.m3_i_scan21_code, MaterialSize.getListShowStringFromDataRow(row));
                helper.setText(R.id.m3_i_scan21_qty, row.get("Qty"));
            }
        };
        vListScan.setAdapter(adapter);
        vStorerCode.setText(getString(R.string.m5_ssc_checkStorer) + storer.StorerCode);
        // The label is reset first and then recomputed from the loaded rows by refreshStorerQty.
        vStorerQty.setText("0");
        vBarcode.setText("");
        vBarcode.requestFocus();
        refreshStorerQty();

        // Extended material data is fetched off the UI thread. When the fetch finishes, each
        // result is matched to a dtDetail row by BarCode and fills in its material fields. Results
        // whose barcode has no row are ignored, and the totals are redrawn after the merge.
        new TaskBase2(this) {
            DataTable dtMatSizeInfo;

            @Override
            protected String doInThread() {
                dtMatSizeInfo = StorerDetailDao.getCheckDetailExtends(Comm.CompanyID, master.BillNo, storer.StorerID);
                return "1";
            }

            @Override
            protected void onTaskFinish(String result) {
                if (!DataTable.isNull(dtMatSizeInfo)) {
                    for (DataRow dataRow : dtMatSizeInfo.rows) {
                        DataRow itemRow;
                        itemRow = dtDetail.selectFrist("BarCode", dataRow.get("BarCode"));
                        if (itemRow != null)
                            updateItemByMatInfo(itemRow, dataRow);
                    }
                    refreshStorerQty();
                }
            }
        }.executeInBackground();
	}

    /**
     * Sums the Qty column of dtDetail, shows the total and returns it; a null or empty table gives
     * 0. For example, rows with Qty 3 and 2 show "5" and return 5. Callers use a result above zero
     * to mean there are unsaved scans.
     */
    private int refreshStorerQty() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        int qty = 0;
        if (DataTable.isNull(dtDetail)) {
            vStorerQty.setText(qty + "");
            return qty;
        }

        for (DataRow row : dtDetail.rows) {
            qty += row.getValueInt("Qty");
        }
        vStorerQty.setText(qty + "");
        return qty;
    }


    @Override
    protected void onScanEnter(int resid, String code, int keyCode) {
        switch (resid) {
            case R.id.m3_store_check_BarcodeInputA:
                createStorer(code);
                break;
            case R.id.m3_store_check_scan_barcode:
                addCode(code, 1);
                break;
        }
    }

    /**
     * modButton is the amount added to the quantity, and it may be negative. In RFID mode the tag
     * must be at least 12 characters and must not already be recorded in any scanList entry. The
     * raw tag is kept and converted to its barcode. An existing row, matched ignoring case, gets
     * the new quantity: for example, Qty 2 with -2 gives 0 and the row is dropped, while -3 is
     * refused. Unknown codes must be longer than 3 characters to be looked up.
     */
    protected void addCode(String Mat, int modButton) {
        if (isNull(Mat))
            return;

        String tagCode = "";
        if (Comm.getERPSysParam("WM0033").equals("1")) {//判断是否扫描RFID
            if (Mat.length() < 12) {
                toast(getStr(R.string.m1_rece_hasRFIDCode_Error));
                playError();
                return;
            }
            for (M3MatSize size : scanList) {
                for (RFIDCode tagCode1 : size.tagList) {
                    if (Mat.equals(tagCode1.getTagID())) {
                        toastLong(getStr(R.string.m1_rece_hasRFIDCode));
                        playError();
                        return;
                    }
                }
            }
            tagCode = Mat;
            Mat = Comm.formatBarCode(Mat);
        }
        for (final DataRow row : dtDetail.rows) {
            if (Mat.equalsIgnoreCase(row.get("BarCode"))) {
                int qty = row.getInt("Qty") + modButton;
                if (qty < 0) {
                    toastLong(getString(R.string.m5_ssc_noQty));
                    playError();
                    return;
                }
                row.set("Qty", qty + "");
                addToFrist(row, tagCode);
                return;
            }
        }

        if (!isNull(Mat) && Mat.length() > 3) {
            addNewBarcode1(Mat, modButton, tagCode);
        } else {
            playError();
            toast(getString(R.string.base_barcodeError1));
        }
    }

    /**
     * If the barcode is not in the local barcode store, it is fetched from the server and saved,
     * and then added. "No data" is reported as an unknown barcode, and any other failure goes to
     * barcodeCheckFailedSure. A barcode already known locally is added only with a positive
     * amount, so a negative change for a barcode not in the list is refused.
     */
    private void addNewBarcode1(final String BarCode, final int Qty, final String tagCode) {
        if (!barcodeDao.checkBarCode(BarCode)) {
            new TaskGetTableByLabel2(this, "Base_GetMatSizeInfoByBarcode", new String[]{BarCode}) {
                @Override
                protected void onTaskSuccessAndHaveData(DataTable table, boolean failed, String msg, ArrayList<String> others) {
                    if (barcodeDao.saveMatSizeInfo(table))
                        addToFrist(BarCode, Qty, tagCode);
                }

                @Override
                protected void onTaskFailOrNoData(boolean isNoData, String msg, ArrayList<String> others) {
                    if (isNoData) {
                        toast(getString(R.string.base_barcodeNotExiest));
                        playError();

                    } else {
                        barcodeCheckFailedSure(BarCode, Qty, tagCode);
                    }
                }
            }.execute();
        } else {
            if (Qty > 0)
                addToFrist(BarCode, Qty, tagCode);
            else {
                toastLong(getString(R.string.m5_ssc_noQty));
                playError();
            }
        }

    }

    /**
     * Builds a new row with the dtDetail schema, holding the barcode and the amount as its
     * quantity, and passes it on to the row overload.
     */
    private void addToFrist(String BarCode, int qty, String tagCode) {
        DataRow newrow = new DataRow(dtDetail);
        newrow.set("BarCode", BarCode);
        newrow.set("Qty", qty + "");
        addToFrist(newrow, tagCode);
    }

    /**
     * Records the RFID tag, if there is one, on the scanList entry for this barcode, creating the
     * entry when none exists. The row is then moved to the top, or dropped when its quantity is
     * not above zero. Removing it first means an existing row moves rather than appearing twice.
     * Rows still lacking MaterialCode are filled from the local cache when it has both
     * MaterialCode and SizeName, and fetched from the server otherwise.
     */
    private void addToFrist(DataRow row, String tagCode) {
        M3MatSize size = new M3MatSize();
        // In non-RFID mode tagCode is "", so scanList is left alone here.
        if (!tagCode.equals("")) {
            int index = 0;
            for (M3MatSize m3MatSize : scanList) {
                if (m3MatSize.Barcode.equals(row.get("BarCode"))) {
                    index = 1;
                    size = m3MatSize;
                    break;
                }
            }
            if (index > 0) {
                size.tagList.add(new RFIDCode(tagCode));
            } else {
                size.Barcode = row.get("BarCode");
                size.tagList.add(new RFIDCode(tagCode));
                scanList.add(size);
            }
        }
        playBeep();
        dtDetail.rows.remove(row);
        if (row.getInt("Qty") > 0) {
            dtDetail.rows.add(0, row);
            vListScan.smoothScrollToPosition(0);
        }
        refreshStorerQty();
        if (isNull(row.get("MaterialCode"))) {

            final String mat = row.get("BarCode");

            DataTable dt = barcodeDao.getMatInfoByBarCode(mat);
            if (!DataTable.isNull(dt)) {
                if (isNull(dt.rows.get(0).get("MaterialCode")) || isNull(dt.rows.get(0).get("SizeName")))
                    getMatDetail(row, mat);
                else {
                    updateItemByMatInfo(row, dt.rows.get(0));
                    refreshStorerQty();
                }
            } else {
                getMatDetail(row, mat);
            }
        }
    }

    /**
     * Fetches material data for one barcode in the background, caches it, then updates the row and
     * the totals. "No data" raises a toast naming the barcode, and other failures are silent. The
     * row stays in the list either way.
     */
    private void getMatDetail(final DataRow obj, final String BarCode) {
        new TaskGetTableByLabel2(this, "Base_GetMatSizeInfoByBarcode", new String[]{BarCode}) {
            @Override
            protected void onTaskSuccessAndHaveData(DataTable table, boolean failed, String msg, ArrayList<String> others) {
                if (barcodeDao.saveMatSizeInfo(table)) {
                    DataRow row = table.rows.get(0);
                    updateItemByMatInfo(obj, row);
                    refreshStorerQty();
                }
            }

            @Override
            protected void onTaskFailOrNoData(boolean isNoData, String msg, ArrayList<String> others) {
                if (isNoData) {
                    toast(getString(R.string.m5_ssc_barcode) + BarCode + getString(R.string.m5_ssc_noExiest));
                    playError();
                }
            }
        }.executeInBackground();
    }

    /**
     * Copies the four display fields into the row. It also fills the IDs of scanList entries with
     * the same barcode, but only where MaterialID is still empty, so IDs loaded from saved detail
     * are never replaced.
     */
    private void updateItemByMatInfo(DataRow obj, DataRow matInfo) {
        if (obj == null || matInfo == null)
            return;
        String materialID = matInfo.get("MaterialID");
        String materialCode = matInfo.get("MaterialCode");
        String MaterialShortName = matInfo.get("MaterialShortName");
        String sizeName = matInfo.get("SizeName");

        obj.set("MaterialID", materialID);
        obj.set("MaterialCode", materialCode);
        obj.set("MaterialShortName", MaterialShortName);
        obj.set("SizeName", sizeName);

        for (M3MatSize size : scanList) {
            if (size.Barcode != null && size.Barcode.equals(obj.get("BarCode"))) {
                if(size.MaterialID == null || size.MaterialID.equals("")) {
                    size.MaterialID = materialID;
                    size.SizeID = matInfo.get("SizeID");
                    size.CardID = matInfo.get("CardID");
                    size.YearNo = matInfo.get("YearNo");
                }
            }
        }
    }

    /**
     * Reached when the server lookup failed for a reason other than "no data". Unless
     * isCheckBarcode is off, the scan sound is stopped and the barcode is added only after the
     * user accepts it.
     */
    private void barcodeCheckFailedSure(final String BarCode, final int Qty, final String tagCode) {

        if (isCheckBarcode) {
            HKDialog2 dialog = new HKDialog2(this, getString(R.string.m5_ssc_barcode) + BarCode + getString(R.string.m5_ssc_errorBarcode)) {
                @Override
                protected void onBtnOKClick() {
                    addToFrist(BarCode, Qty, tagCode);
                }
            };

            playStop();
            dialog.show();
        } else {
            addToFrist(BarCode, Qty, tagCode);
        }

    }

    /**
     * Deletes the open storer's saved detail. A negative result from clearStorer counts as
     * failure. On success the storer is marked unfinished, through the same status call that
     * saving makes with "1" as its last argument, and the scanned rows are emptied while the scan
     * page stays open for rescanning.
     */
    void showDialogClearStorerSure() {
        new HKDialog2(this, getString(R.string.m5_ssc_ensureDel)) {
            @Override
            protected void onBtnOKClick() {
                if (StorerDetailDao.clearStorer(Comm.CompanyID, master.BillNo, storer.StorerID) < 0) {
                    playError();
                    toast(getString(R.string.m5_ssc_errorDel));
                } else {
                    billDetailDao.updateStorerStatu(Comm.CompanyID, master.BillNo, storer.StorerID, "2", "0");
                    dtDetail.rows.clear();
                    storer.IsFin = "0";
                    vStorerQty.setText("0");
                    adapter.notifyDataSetChanged();
                    sortListStorer(listStorer, adapterStore);
                }
            }
        }.show();
    }

    /**
     * Back on the main page first leaves selection mode if it is active. Otherwise it finishes at
     * once when dtDetail is empty, or after a confirm when it is not. Back on the scan page only
     * returns to the main page and keeps dtDetail. Because of that, the next back press asks for a
     * confirm, and opening another storer is blocked until this one is saved or cancelled.
     */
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
            } else {
                new HKDialog2(this, getString(R.string.m5_bosc_ensureCancel)) {
                    @Override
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
     * Enters selection mode, which the first press of the main submit button triggers. Only
     * storers that are finished (IsFin "1") and not yet uploaded (Flage not 2) are preselected.
     * The user can then change the selection before pressing submit again.
     */
    public void doSubmitCheck() {

        for (M3Storer obj : listStorer) {
            if ("1".equals(obj.IsFin) && obj.Flage != 2)
                obj.isChecked = true;
            else
                obj.isChecked = false;

        }
        adapterStore.isAfterLongClick = true;
        btSelectAll.setVisibility(View.VISIBLE);
        btExport.setVisibility(View.VISIBLE);
        btBack.setVisibility(View.GONE);
        adapterStore.notifyDataSetChanged();
    }

    /**
     * Uploads each storer that is checked and finished, one task per storer. The tasks are started
     * inside the loop without waiting for one another. A storer with no local detail is marked
     * uploaded without calling the server. A successful upload sets Flage to 2 and clears the
     * checkbox, and a failure shows the message and leaves the storer selected.
     */
    private void doSubmit() {
        for (final M3Storer obj : listStorer) {
            if (obj.isChecked && obj.IsFin.equals("1")) {// 表示此商户盘点完成，分别上传每个商户盘点数据
                DataTable dataTable = StorerDetailDao.getOneStorerDetailForExport(Comm.CompanyID, master.BillNo, obj.StorerID);
                if (DataTable.isNull(dataTable)) {
                    billDetailDao.updateUploadStatu(Comm.CompanyID, master.BillNo, obj.StorerID);
                    obj.isChecked = false;
                    obj.Flage = 2;
                    adapterStore.notifyDataSetChanged();
                } else {

                    // The header is one row of seven values: company, stock, bill, user,
                    // personnel, storer ID and storer code. Each detail row sends seven columns,
                    // with tagList passed on as the stored JSON text.
                    JSONArray tableHeader = new JSONArray();
                    JSONArray itemHeader = new JSONArray();
                    itemHeader.put(Comm.CompanyID);
                    itemHeader.put(Comm.StockID);
                    itemHeader.put(master.BillNo);
                    itemHeader.put(app.user.UserID);
                    itemHeader.put(app.user.PersonnelID);
                    itemHeader.put(obj.StorerID);
                    itemHeader.put(obj.StorerCode);
                    tableHeader.put(itemHeader);

                    JSONArray tableDetail = new JSONArray();
                    for (DataRow row : dataTable.rows) {
                        JSONArray itemDetail = new JSONArray();
                        itemDetail.put(row.get("Barcode"));
                        itemDetail.put(row.get("Qty"));
                        itemDetail.put(row.get("tagList"));
                        itemDetail.put(row.get("MaterialID"));
                        itemDetail.put(row.get("SizeID"));
                        itemDetail.put(row.get("CardID"));
                        itemDetail.put(row.get("YearNo"));
                        tableDetail.put(itemDetail);
                    }

                    taskSubmit = new TaskSubmitTablesByLabel(this, "StorerCheckByBig_Submit", tableHeader, tableDetail, null) {
                        @Override
                        public void onTaskOver(boolean isTaskSuccess, boolean isAsk, String msg, ArrayList<String> others) {
                            if (isTaskSuccess) {
                                toast(getString(R.string.base_operatorSuccess));
                                billDetailDao.updateUploadStatu(Comm.CompanyID, master.BillNo, obj.StorerID);
                                obj.Flage = 2;
                                obj.isChecked = false;
                                adapterStore.notifyDataSetChanged();
                            } else {
                                showDialogWithErrorSound(msg);
                            }
                        }
                    };
                    taskSubmit.execute();
                }
            }
        }
    }

    /**
     * Writes the whole bill's results to a file named after the bill, an underscore and a 14-digit
     * timestamp, so each export gets a new name. Nothing is written when isNull(listStorer) holds.
     */
    private void doExport() {
        if (isNull(listStorer))
            return;
        String dateTime = Util.timeFormat("yyyyMMddHHmmss");
        if (UtilFile.saveDataToFile(master.BillNo + "_" + dateTime, getExportData()))
            toast(getString(R.string.m5_ssc_importSuccess));
        else
            showDialogWithErrorSound(getString(R.string.m5_ssc_importfailed));

    }

    /**
     * Produces a header line from resources ending in CRLF, then one LF-ended line per row. For
     * example, storer A1, barcode 123 and quantity 4 give "A1","123",4. Only the two text fields
     * are quoted.
     */
    private String getExportData() {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.m5_ssc_head) + "\r\n");
        DataTable data = StorerDetailDao.getCheckDetailForExport(Comm.CompanyID, master.BillNo);
        for (DataRow row : data.rows) {
            sb.append("\"");
            sb.append(row.get("StorerCode"));
            sb.append("\",");
            sb.append("\"");
            sb.append(row.get("Barcode"));
            sb.append("\",");
            sb.append(row.get("Qty"));
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Uses the same format as getExportData, limited to one storer's rows.
     */
    private String getExportData4OneStorer(String StorerID) {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.m5_ssc_head) + "\r\n");
        DataTable data = StorerDetailDao.getOneStorerDetailForExport(Comm.CompanyID, master.BillNo, StorerID);
        for (DataRow row : data.rows) {
            sb.append("\"");
            sb.append(row.get("StorerCode"));
            sb.append("\",");
            sb.append("\"");
            sb.append(row.get("Barcode"));
            sb.append("\",");
            sb.append(row.get("Qty"));
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * The file is named after the bill and the storer code with no timestamp, so exporting the
     * same storer again uses the same name.
     */
    private void doExport4OneStorer(String StorerCode, String StorerID) {
        if (isNull(listStorer))
            return;
        if (UtilFile.saveDataToFile(master.BillNo + "_" + StorerCode, getExportData4OneStorer(StorerID)))
            toast(getString(R.string.m5_ssc_importSuccess));
        else
            showDialogWithErrorSound(getString(R.string.m5_ssc_importfailed));
    }

    @Override
    public void onClick(View v) {
        // Only the ids matched below do anything. A click on vSourceBillNo, for example, has no
        // matching case.
        switch (v.getId()) {
            case R.id.m3_store_check_back:
                backSure();
                break;

            case R.id.m3_store_check_export:
                doExport();
                break;
            case R.id.m3_store_check_BillNo:
                showBillNoSelect();
                break;
            case R.id.m3_store_check_scan_cancel:
                // Cancelling with scanned quantity asks twice, once to rescan and once to delete,
                // and then clears the saved detail while staying on the page. With nothing scanned
                // it simply returns to the main page.
                if (refreshStorerQty() > 0) {
                    new HKDialog2(this, getString(R.string.m5_ssc_ensureReScan)) {
                        @Override
                        protected void onBtnOKClick() {
                            showDialogClearStorerSure();
                        }
                    }.show();
                } else
                    cancelScan();
                break;
            case R.id.m3_store_check_scan_submit:

                // The confirm shows the current total from vStorerQty. On OK both dtDetail and
                // scanList are saved for the open storer.
                new HKDialog2(this, getString(R.string.m5_ssc_saveResult), getString(R.string.m5_ssc_scanAllQty) + getStr(vStorerQty)) {
                    @Override
                    protected void onBtnOKClick() {
                        if (StorerDetailDao.saveData(Comm.CompanyID, master.BillNo, storer.StorerID, dtDetail, scanList)) {
                            billDetailDao.updateStorerStatu(Comm.CompanyID, master.BillNo, storer.StorerID, "2", "1");
                            storer.IsFin = "1";
                            // A Flage of 1 marks the storer as saved locally but not uploaded.
                            // Once uploaded, doSubmit sets it to 2.
                            storer.Flage = 1;
                            adapterStore.notifyDataSetChanged();
                            updateSumQty();
                            cancelScan();
                        } else {
                            playError();
                            toast(getString(R.string.m5_ssc_reSave));
                        }

                    }
                }.show();
                break;
            case R.id.m3_store_check_selectAll:
                selectAll();
                break;
            case R.id.m3_store_check_submit:
                // The first press enters selection mode through doSubmitCheck. A press while in
                // selection mode asks for confirmation and then uploads.
                if (adapterStore.isAfterLongClick) {
                    new HKDialog2(this, getString(R.string.m5_ssc_warm)) {
                        @Override
                        protected void onBtnOKClick() {
                            doSubmit();
                        }
                    }.show();
                } else
                    doSubmitCheck();
                break;
        }
    }

    /**
     * Shows finished storers out of all storers, then the bill's total quantity from the database,
     * with "0" used when the sum is empty. For example, 3 of 5 finished with a sum of "120" shows
     * the storer label, 3/5, the quantity label and 120.
     */
    private void updateSumQty() {
        int finqty = 0;
        for (M3Storer obj : listStorer)
            if ("1".equalsIgnoreCase(obj.IsFin))
                finqty++;

        String sumQty = StorerDetailDao.getCheckDetailSum(Comm.CompanyID, master.BillNo);
        if (isNull(sumQty))
            sumQty = "0";
        vSumQty.setText(getString(R.string.m5_ssc_storer1) + finqty + "/" + listStorer.size() + getString(R.string.m5_ssc_qty) + sumQty);
    }

    /**
     * Toggles every storer to the opposite of the first one's state. An empty list is left as it is.
     */
    private void selectAll() {
        if (isNull(listStorer)) return;
        boolean ischeck = !listStorer.get(0).isChecked;
        for (M3Storer m3Storer : listStorer)
            m3Storer.isChecked = ischeck;
        adapterStore.notifyDataSetChanged();
    }

    /**
     * Works only when WM0033 is "0"; otherwise it returns false and leaves the event unconsumed.
     * The dialog returns a change to the quantity. If the new quantity would be zero or less, the
     * row is removed after a confirm; for example, Qty 5 with -5 asks to delete. Otherwise the
     * change goes through addCode; for example, -2 leaves 3 and moves the row to the top.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long id) {
        String RFID = Comm.getERPSysParam("WM0033");//是否扫描RFID
        if (RFID.equals("0")) {
            final DataRow row = dtDetail.rows.get(position);
            new HKDialogInputNumDiff(BigOrSmallCheckActivity.this, row.getInt("Qty")) {
                @Override
                protected void onBtnOKClick(int NumDiff) {
                    if (row.getInt("Qty") + NumDiff <= 0) {
                        new HKDialog2(BigOrSmallCheckActivity.this, getString(R.string.m5_ssc_delSize) + row.get("MaterialCode") + "/"
                                + row.get("SizeName") + getString(R.string.m5_ssc_ma)) {
                            @Override
                            protected void onBtnOKClick() {
                                // Removes the row from dtDetail only; the matching scanList entry
                                // is not touched.
                                dtDetail.rows.remove(position);
                                refreshStorerQty();
                            }
                        }.show();
                    } else {
                        addCode(row.get("Barcode"), NumDiff);
                    }
                }
            }.show();
            return true;

        }
        return false;


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backSure();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        String RFID = Comm.getERPSysParam("WM0033");//是否扫描RFID
        if (RFID.equals("1")) {
            int intent_index = i;
            position = i;
            //由于分商家盘点扫描的商品数量和顺序可能会与scanList中不一样，所以只能重新遍历一遍scanList集合
            for (M3MatSize size : scanList) {
                if (size.Barcode.equals(dtDetail.getRows().get(i).get("BarCode"))) {
                    intent_index = scanList.indexOf(size);
                    break;
                }
            }
            Intent intent = new Intent(BigOrSmallCheckActivity.this, RFIDCodeDetailActivity.class);
            intent.putExtra("index", String.valueOf(intent_index));
            intent.putExtra("tagList", scanList.get(intent_index).tagList);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            ArrayList<RFIDCode> deletedTagList = (ArrayList<RFIDCode>) data.getSerializableExtra("tagList");
            int index = Integer.parseInt(data.getStringExtra("index"));
            scanList.get(index).tagList = deletedTagList;
            dtDetail.getRows().get(position).set("Qty", "" + scanList.get(index).tagList.size());
            refreshStorerQty();
        }
    }
}
