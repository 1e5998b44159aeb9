/*
 * Lets an operator pick a bill, scan a material barcode, count scanned units against the open
 * quantity of one pending row, confirm a storage code, and submit the counts to the server. The
 * bill comes either from the task list through static fields on TaskListActivity, or from a
 * selection popup fed by the bill table loaded in iniMainData. The first barcode scan fills
 * listScan through getMatSizeList and picks currentMat; later scans go through addCode, which only
 * counts against currentMat. When WM0033 is "1", RFID tags are tracked per row in tagList and
 * submitted with the rows; they are read one at a time or in bulk through rruMainActivity.
 * iniScanData resets all scan state after a cancel, a bill change or a successful submit.
 */
package com.hk.alsalia.m4out;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.RFIDActivity.RFIDCodeDetailActivity;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanPutShelfAdapter;
import com.hk.alsalia.m3warehouse.PopupWaveBillSelect;
import com.hk.alsalia.m3warehouse.TaskListActivity;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.RFIDCode;
import com.quaneFen.rfid.activity.InventoryListItem;
import com.quaneFen.rfid.activity.rruMainActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class ScanSowMatActivity extends BaseScanActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * 主单，是从波次列表跳转过来，还是在界面上手动选
     */
    protected M3Bill master;
    /**
     * Bill rows from WMS_GetProjectBill. They are kept so the bill popup can be reopened by
     * tapping the bill number, and so a bill passed in from the task list can be looked up.
     */
    DataTable tableWithBillNo;
    protected ArrayList<M3MatSize> listScan;
    ScanPutShelfAdapter adapterScan;
    TextView vBillNo;
    /**
     * Row that scans are counted against. getMatSizeList sets it to the last loaded row with a
     * positive QtyDiff. Null means there is no such row, which addCode treats as everything being
     * done.
     */
    M3MatSize currentMat = null;
    EditText vScanStore;

    ListView vListScan;
    Button btBack, btSubmit, btCancel, btnRfid;

    /**
     * storeCode is the last storage code the server accepted, or the row's expected code when it
     * was filled in automatically. storeID is the matching id, and doSubmit sends it for every
     * row.
     */
    String storeCode = "", storeID = "";
    String optType = "0";// 操作类型：0时扫描条码直接计数，1时可长按修改数量
    /**
     * True while the storage field has focus. onBarcodeRead uses it to send hardware scans to that
     * field instead of the barcode field.
     */
    boolean isScanStore = false;

    /**
     * Sent as the last parameter both when loading rows and in each submitted row.
     */
    private String TaskType = "3";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_sow_mat);
        // Read before the RFID visibility check below, which depends on it.
        this.optType = getBundleParam(0);
        vBillNo = (TextView) this.findViewById(R.id.m3_scan_sow_mat_BillNo);
        vScanStore = (EditText) this.findViewById(R.id.m3_scan_sow_mat_Store);
        vBarcode = (EditText) this.findViewById(R.id.m3_scan_sow_mat_barcode);

        vListScan = (ListView) this.findViewById(R.id.m3_scan_sow_mat_list);

        btBack = (Button) this.findViewById(R.id.m3_scan_sow_mat_back);
        btSubmit = (Button) this.findViewById(R.id.m3_scan_sow_mat_submit);
        btCancel = (Button) this.findViewById(R.id.m3_scan_sow_mat_cancel);
        btnRfid = (Button) this.findViewById(R.id.m3_boxup_rfid);
        // 根据系统参数显示RFID模块的相关控件
        if (Comm.getERPSysParam("WM0033").equals("1")) {
            // Visibility is only set when WM0033 is "1", so otherwise the button keeps its layout
            // visibility. With optType "0" it is hidden, and with any other value it is shown.
            if (optType.equals("0")) {
                btnRfid.setVisibility(View.GONE);
            } else {
                btnRfid.setVisibility(View.VISIBLE);
            }
        }

        btnRfid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 2 is handled in onActivityResult, where the returned tag list
                // replaces all counts.
                gotoActivityForResult(rruMainActivity.class, 2);
            }
        });

        arr4Focus = new EditText[]{vScanStore, vBarcode};
        vBillNo.setOnClickListener(this);
        btBack.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        btCancel.setOnClickListener(this);

        vListScan.setOnItemClickListener(this);
        vListScan.setOnItemLongClickListener(this);
        listScan = new ArrayList<M3MatSize>();
        setTitle(getStr(R.string.m3_scan_SowMat));

        // iniMainData starts an async load, and readyScan runs without waiting for it.
        iniMainData();
        readyScan();
        // 储位输入框以换行结束时校验储位码
        vScanStore.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable e) {
                // A newline after some text marks a finished scan. The text is passed through
                // editableToBarcode, written back and fully selected so the next scan replaces it,
                // then checked. A field that starts with a newline is just cleared.
                int n = e.toString().indexOf('\n');
                if (n > 0) {
                    String st = editableToBarcode(e);
                    vScanStore.setText(st);
                    vScanStore.setSelection(0, st.length());
                    checkStoreCode();
                } else if (n == 0) {
                    vScanStore.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        vScanStore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Selecting everything lets a new scan overwrite the old code. The flag routes
                    // hardware scans here.
                    vScanStore.setSelection(0, vScanStore.length());
                    isScanStore = true;
                } else {
                    isScanStore = false;
                }
            }
        });
        // Focus starts on the barcode field, so isScanStore stays false until the storage field is
        // focused.
        vBarcode.requestFocus();
    }

    /**
     * 从波次列表跳转过来时，获取出波次单号的基本信息
     */
    void iniMainData() {
        // 是否是从列表跳转过来的
        if (TaskListActivity.isGoFromList) {
            // The static flag is consumed once. A later entry that does not come from the list
            // therefore ends in the popup instead.
            TaskListActivity.isGoFromList = false;
            master = new M3Bill();
            master.BillNo = TaskListActivity.currentTask.get("BillNo");
            vBillNo.setText(master.BillNo);
        }
        // The bill table is always loaded. With no bill preset the popup is shown. Otherwise the
        // preset bill must appear in the table, and its row fills the remaining master fields.
        new TaskGetTableByLabel(this, "WMS_GetProjectBill", new String[]{getCompanyID(), "WMS_MaterialSowScan",
                getPersonnelID(), getStockID()}, false) {

            public void onTaskSuccessAndHaveData(DataTable table) {
                tableWithBillNo = table;
                if (master == null || isNull(master.BillNo)) {
                    showBillNoSelect();
                } else {
                    DataRow fristRow = tableWithBillNo.selectFrist("BillNo", master.BillNo);
                    if (fristRow == null) {
                        toast(getString(R.string.m4_sbu_ErrorOperation));
                    } else {
                        setBillNo(fristRow);
                    }
                }
            }
        }.execute();
        // Runs right away, before the async load above finishes.
        iniScanData();
    }

    /**
     * Clears every piece of per-scan state but keeps master, so the same bill can be scanned
     * again.
     */
    private void iniScanData() {
        listScan.clear();
        vListScan.setAdapter(null);
        vBarcode.setText("");
        vScanStore.setText("");
        vBarcode.requestFocus();
        currentMat = null;
        storeCode = "";
        storeID = "";
        isScanStore = false;
    }

    /**
     * Rebuilds master from the selected row and drops any scans made for the previous bill.
     */
    private void setBillNo(DataRow row) {
        vBillNo.setText(row.get("BillNo"));
        master = new M3Bill();
        master.BillNo = row.get("BillNo");
        master.TaskType = row.get("ProjectType");
        master.PickType = row.get("PickType");
        master.CreateBoxType = row.get("CreateBoxType");
        master.Classify = row.get("Classify");
        master.InRule = row.get("InRule");
        iniScanData();
    }

    private void showBillNoSelect() {
        new PopupWaveBillSelect(this, tableWithBillNo) {
            public void onSelect(DataRow r) {
                setBillNo(r);
            }
        }.show();
    }

    /**
     * Needs a current row, because the server checks the code against that row's material and
     * size. On success the server message is taken as the storage id and focus returns to the
     * barcode field. On failure the field goes back to the last accepted code.
     */
    private void checkStoreCode() {
        final String storerCode = getStr(vScanStore);
        if (isNull(storerCode)) {
            return;
        }
        if (listScan.size() == 0 || currentMat == null) {
            toast(getString(R.string.m4_ssm_scanMatFirst));
            playError();
            vScanStore.setText("");
            vBarcode.requestFocus();
            return;
        }
        new TaskExcuteByLabel(this, "WMS_Sow_CheckSowingStoreCode", new String[]{getCompanyID(), getStockID(),
                currentMat.MaterialID, currentMat.SizeID, storerCode}) {
            public void onTaskOver(boolean success, boolean msgType, String message) {
                if (success) {
                    storeID = message;
                    storeCode = storerCode;
                    isScanStore = false;
                    vBarcode.requestFocus();
                    playBeep();
                } else {
                    showDialogWithErrorSound(message);
                    playError();
                    vScanStore.setText(storeCode);
                }

            }
        }.execute();
    }

    /**
     * Loads every pending row of the bill for the scanned barcode, replacing listScan. The loop
     * overwrites currentMat, so the last row with QtyDiff above 0 wins: rows with QtyDiff 0, 3 and
     * 2 make the third row current.
     */
    private void getMatSizeList(final String matCode) {
        if (master == null) {
            return;
        }
        listScan.clear();
        vListScan.setAdapter(null);
        new TaskGetTableByLabel(this, "WMS_GetMaterialSowingData", new String[]{getCompanyID(), getPersonnelID(),
                master.BillNo, matCode, getStockID(), "0", TaskType}, false) {

            @Override
            public void onTaskSuccessAndHaveData(DataTable table) {
                M3MatSize m;
                for (DataRow r : table.getRows()) {
                    m = new M3MatSize();
                    m.OperType = r.get("OperType");
                    m.OperateNode = r.get("OperTypeName");
                    m.WaveSequence = r.get("WaveSequence");
                    m.BoxSequence = r.get("BoxSequence");
                    m.OldStorerID = r.get("OldStorerID");

                    m.ExpSowingStorerID = r.get("ExpSowingStorerID");
                    // The chosen storage starts as the expected one, with both id and code taken
                    // from the expected columns.
                    m.SowingStorerID = r.get("ExpSowingStorerID");
                    m.SowingStorerCode = r.get("ExpSowingStorerCode");
                    m.ExpSowingStorerCode = r.get("ExpSowingStorerCode");



                    m.MaterialID = r.get("MaterialID");
                    m.MaterialCode = r.get("MaterialCode");
                    m.MaterialShortName = r.get("MaterialShortName");
                    m.UnitID = r.get("UnitID");
                    m.SizeID = r.get("SizeID");
                    m.SizeName = r.get("SizeName");
                    m.Barcode = r.get("BarCode");
                    m.QtyAll = Util.toInt(r.get("Qty"));
                    m.SowBoxQty = Util.toInt(r.get("SowBoxQty"));
                    m.QtyDiff = Util.toInt(r.get("DifQty"));
                    // rfid
                    if (Comm.getERPSysParam("WM0033").equals("1") && r.get("tagList").length() > 0) {
                        // Tags are parsed from the row's JSON only when RFID is on and the column
                        // is non-empty. A null parse result becomes an empty list.
                        Gson gson = new Gson();
                        m.tagList = gson.fromJson(r.get("tagList"), new TypeToken<ArrayList<RFIDCode>>() {
                        }.getType());
                        if (m.tagList == null) {
                            m.tagList = new ArrayList<>();
                        }
                    }
                    if (m.QtyDiff > 0) {
                        currentMat = m;
                    }
                    listScan.add(m);
                }
                adapterScan = new ScanPutShelfAdapter(ScanSowMatActivity.this, listScan);
                vListScan.setAdapter(adapterScan);
                // optType为0时，直接将本次扫描的条码计入
                if (optType.equals("0")) {
                    // Counts the barcode that triggered the load once. listScan is filled by now,
                    // so addCode takes its normal path.
                    addCode(matCode, 1);
                }
            }

            @Override
            protected void onTaskFailOrNoData(boolean isNoData, String message) {
                // Also shown when the server returns no rows. That leaves listScan empty, so the
                // next scan tries the load again.
                showDialogWithErrorSound(getString(R.string.m4_ssm_MatBarcode) + getStr(vBarcode)
                        + getString(R.string.m4_ssm_noSowing));
            }
        }.execute();

    }

    @Override
    protected void onBarcodeRead(String barcode) {
        // While the storage field has focus, scans go there, and its text watcher decides when to
        // validate.
        if (isScanStore) {
            vScanStore.setText(barcode);
        } else {
            super.onBarcodeRead(barcode);
        }
    }

    /**
     * Both scans and manual changes come through here: qtyAdd is 1 for a scan and a signed
     * difference from the long-press dialog. The order is bill check, list load on the first scan,
     * RFID checks, then current-row checks.
     */
    @Override
    protected void addCode(String barCode, int qtyAdd) {
        if (isNull(barCode)) {
            playError();
            return;
        }
        if (master == null || isNull(master.BillNo)) {
            playError();
            return;
        }
        // An empty list means this is the first scan for the bill, so the barcode loads the rows
        // instead of being counted.
        if (listScan.size() == 0) {
            getMatSizeList(barCode);
            return;
        }

        //rfid标签
        String tagID = "";
        if (Comm.getERPSysParam("WM0033").equals("1")) {
            // Codes under 12 characters are rejected, and a tag already in any row's list is
            // refused, so one tag is counted at most once. The raw code is kept as tagID, and the
            // formatted value is what gets compared with the row barcode.
            if (barCode.length() < 12) {
                toast(getStr(R.string.m1_rece_hasRFIDCode_Error));
                playError();
                return;
            }
            for (M3MatSize m3MatSize : listScan) {
                for (RFIDCode r : m3MatSize.tagList) {
                    if (barCode.equals(r.getTagID())) {
                        toastLong(getStr(R.string.m1_rece_hasRFIDCode));
                        playError();
                        return;
                    }
                }
            }
            // 格式化条码
            tagID = barCode;
            barCode = Comm.formatBarCode(barCode);
        }

        // No row has open quantity, so the list is dropped and the next scan loads fresh rows.
        if (currentMat == null) {
            showDialogWithErrorSound(getString(R.string.m4_sp2SKU_MatOver));
            listScan.clear();
            vListScan.setAdapter(null);
            return;
        }
        // Only the current row can be counted. A different barcode is refused even if it belongs
        // to another loaded row.
        if (!barCode.equalsIgnoreCase(currentMat.Barcode)) {
            showDialogWithErrorSound(getString(R.string.m4_ssm_SowingLastFirst));
            return;
        } else if (currentMat.Qty + qtyAdd > currentMat.QtyDiff) {
            // Keeps 0 ≤ Qty ≤ QtyDiff. With QtyDiff 5 and Qty 4, adding 1 gives 5 and passes,
            // while adding 2 gives 6 and is refused. With Qty 1, a change of -2 gives -1 and is
            // refused.
            toast(getString(R.string.base_qtyCannotlg1) + currentMat.QtyDiff);
            playError();
            return;
        } else if (currentMat.Qty + qtyAdd < 0) {
            toastLong(getStr(R.string.m3_msg_QtyDeficiency));
            playError();
            return;
        } else {
            // tagID is non-empty only on the RFID path. New tags go to the front of the list.
            if (!tagID.equals("")) {
                currentMat.tagList.add(0, new RFIDCode(tagID));
            }
            currentMat.Qty += qtyAdd;
            // The first counted unit fills an empty storage field with the row's expected code and
            // id. A storage scan is then only needed to change it.
            if (isNull(vScanStore)) {
                storeCode = currentMat.ExpSowingStorerCode;
                storeID = currentMat.SowingStorerID;
                vScanStore.setText(storeCode);
            }
            playBeep();
            adapterScan.notifyDataSetChanged();
            // Reaching the open quantity opens the submit confirmation without a button press.
            if (currentMat.Qty == currentMat.QtyDiff) {
                playWin();
                doSubmitBefore();
            }

        }
    }

    /**
     * Both the field text and storeID must be set. The dialog shows the current row's quantity and
     * the store code, and only OK submits.
     */
    void doSubmitBefore() {
        if (isNull(vScanStore) || isNull(storeID)) {
            toast(getString(R.string.m4_ssm_storerIsnull));
            vScanStore.requestFocus();
        } else {
            new HKDialog2(this, getString(R.string.m4_ssm_ensureSowing), getString(R.string.m4_ssm_ensureSowingQty)
                    + (currentMat.Qty) + "\n" + getString(R.string.m4_ssm_sureSowingstorer) + storeCode) {
                protected void onBtnOKClick() {
                    doSubmit();
                }
            }.show();
        }
    }

    /**
     * Holds the running submit. It is cleared in onTaskOver.
     */
    TaskSubmitTableByLabel taskSubmit;

    /**
     * Builds one positional JSON array per row with QtyDiff and Qty both above 0. Values are
     * placed by position, so their order and the blank placeholders must stay as they are. Every
     * row carries the same storeID.
     */
    private void doSubmit() {
        JSONArray subArr = new JSONArray();
        for (M3MatSize m3MatSize : listScan
                ) {
            if (m3MatSize.QtyDiff > 0 && m3MatSize.Qty > 0) {
                JSONArray subRuleArr = new JSONArray();
                subRuleArr.put(Comm.CompanyID);
                subRuleArr.put(master.BillNo);
                subRuleArr.put(m3MatSize.OperType);
                subRuleArr.put(m3MatSize.WaveSequence);
                subRuleArr.put(m3MatSize.OldStorerID);
                subRuleArr.put(m3MatSize.ExpSowingStorerID);
                subRuleArr.put(storeID);
                subRuleArr.put(m3MatSize.MaterialID);
                subRuleArr.put(m3MatSize.MaterialCode);
                subRuleArr.put(m3MatSize.MaterialShortName);
                subRuleArr.put(m3MatSize.UnitID);
                subRuleArr.put(m3MatSize.SizeID);
                subRuleArr.put(m3MatSize.SizeName);
                subRuleArr.put(m3MatSize.Barcode);
                subRuleArr.put("");
                subRuleArr.put(m3MatSize.BoxSequence);
                subRuleArr.put(m3MatSize.Qty);
                subRuleArr.put("");
                subRuleArr.put(Comm.StockID);
                subRuleArr.put(app.user.PersonnelID);
                subRuleArr.put(app.user.UserID);
                // This column exists only when RFID is on, which makes each array one item longer.
                // Only tags with an empty IsScan are sent, as JSON, or an empty string if there
                // are none.
                if (Comm.getERPSysParam("WM0033").equals("1")) {
                    ArrayList<RFIDCode> tagList = new ArrayList<>();
                    for (RFIDCode r : m3MatSize.tagList) {
                        if (r.getIsScan().equals("")) {
                            tagList.add(r);
                        }
                    }
                    if (tagList.size() > 0) {
                        Gson gson = new Gson();
                        String result = gson.toJson(tagList);
                        subRuleArr.put(result);
                    } else {
                        subRuleArr.put("");
                    }
                }
                subRuleArr.put("false");
                subRuleArr.put(TaskType);
                subArr.put(subRuleArr);
            }
        }
        // Nothing counted, so nothing is sent.
        if (subArr.length() <= 0) {
            toast(getString(R.string.base_noScan1));
            return;
        }
        if (taskSubmit == null) {
            taskSubmit = new TaskSubmitTableByLabel(this, "WMS_MaterialSowTask", subArr) {
                @Override
                public void onTaskOver(boolean success, String message) {
                    if (success) {
                        toast(getString(R.string.base_submitSuccess));
                        // Success clears the scan state but keeps the bill.
                        iniScanData();
                    } else {
                        showDialogWithErrorSound(message);
                    }
                    taskSubmit = null;
                }
            };
        }
        taskSubmit.execute();
    }

    /**
     * Leaves at once when nothing is loaded. Otherwise it asks first, since the loaded rows and
     * counts would be lost.
     */
    private void backSure() {
        if (listScan.size() == 0) {
            finish();
        } else {
            new HKDialog2(this, getString(R.string.base_ensureGiveUp)) {
                protected void onBtnOKClick() {
                    finish();
                }
            }.show();
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_scan_sow_mat_BillNo:
                showBillNoSelect();
                break;
            case R.id.m3_scan_sow_mat_back:
                backSure();
                break;
            case R.id.m3_scan_sow_mat_cancel:
                iniScanData();
                break;
            case R.id.m3_scan_sow_mat_submit:
                // Submit with no rows does nothing. Otherwise it goes through the same checks as
                // the automatic submit.
                if (listScan.size() == 0) {
                    return;
                }
                doSubmitBefore();
                break;
        }

    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only works in mode "1" and for a valid position. The dialog returns a signed change,
        // which goes to addCode with the row's barcode. All of addCode's checks therefore apply,
        // and only the current row can actually change.
        if (optType.equals("1") && listScan != null && listScan.size() >= position + 1) {
            final M3MatSize mat = listScan.get(position);
            new HKDialogInputNumDiff(this, mat.Qty) {
                @Override
                protected void onBtnOKClick(int num) {
                    ScanSowMatActivity.this.addCode(mat.Barcode, num);

                }
            }.show();
        }

        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation only when the current row has counted units. Otherwise the
        // base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentMat != null && currentMat.Qty > 0) {
                backSure();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 判断是否启用射频，是的话，才有权查看条码明细
        if (Comm.getERPSysParam("WM0033").equals("1")) {
            // 启动子窗体查看条码详情信息
            Intent intent = new Intent(ScanSowMatActivity.this, RFIDCodeDetailActivity.class);
            // The index is passed as a string and parsed back in onActivityResult to find the row.
            intent.putExtra("index", String.valueOf(position));
            intent.putExtra("tagList", listScan.get(position).tagList);
            startActivityForResult(intent, 1);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // 查看、删除条码详情返回信息
            case 1:
                // Result code 1 returns an edited tag list, which replaces the row's list. Qty is
                // then recounted from it and set directly, not through addCode: three tags, two
                // with an empty IsScan, give Qty 2.
                if (resultCode == 1) {
                    @SuppressWarnings("unchecked")
                    ArrayList<RFIDCode> result = (ArrayList<RFIDCode>) intent.getSerializableExtra("tagList");
                    int index = Integer.parseInt(intent.getStringExtra("index"));
                    listScan.get(index).tagList = result;
                    int qty = 0;
                    for (RFIDCode r : result) {
                        if (r.getIsScan().equals("")) {
                            qty++;
                        }
                    }
                    listScan.get(index).Qty = qty;
                    adapterScan.notifyDataSetInvalidated();
                }
                break;

            // 读卡返回信息
            case 2:
                // A bulk read replaces all counts. Every row's Qty and tags are reset, then each
                // read tag goes through addCode as one scan, so the length, duplicate and
                // current-row checks apply.
                if (resultCode == RESULT_OK) {
                    // 重置所有条码的数量
                    for (M3MatSize m3MatSize : listScan) {
                        m3MatSize.Qty = 0;
                        m3MatSize.tagList.clear();
                    }
                    Gson gsonScan = new Gson();
                    // 读卡返回的标签信息
                    ArrayList<InventoryListItem> listRFID = gsonScan.fromJson(intent.getStringExtra("data_read"), new TypeToken<ArrayList<InventoryListItem>>() {
                    }.getType());
                    for (InventoryListItem item : listRFID) {
                        addCode(item.getTagID(), 1);
                    }
                }
                break;
        }
    }

}
