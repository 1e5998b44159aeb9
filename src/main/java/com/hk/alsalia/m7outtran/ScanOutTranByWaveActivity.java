/*
 * Runs a handheld screen for shipping out a wave of boxes by scanning their barcodes. On start it
 * loads the list of wave bills. The user either picks a wave, or scans a box while no wave is
 * loaded, in which case the server is asked for that box's wave. Either path calls setBillNo,
 * which loads the wave's boxes into listScan. Each scan that matches a box marks it out, and once
 * every box is marked, doSubmit runs its checks, asks for confirmation and sends a header row plus
 * box rows. The callbacks share master, listScan, adapterScan, requiredFieldFlags and
 * tableWithBillNo, and all of them run on the screen's own thread.
 */
package com.hk.alsalia.m7outtran;

import android.app.Service;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKPopupSelectByLabel3;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.TaskSubmitTablesByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.db.IDNameCacheDao;
import com.hk.alsalia.m3adapter.ScanBoxAdapter;
import com.hk.alsalia.m3warehouse.PopupWaveBillSelect;
import com.hk.alsalia.m3warehouse.TaskGetScanTaskSearchData;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3Box;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;

/**
 * 扫描-波次出库
 **/
public class ScanOutTranByWaveActivity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Sent as the third column of the submitted header row.
     */
    private String billModuleCode = "WMS_MaterialOutTran";
    /**
     * Restored from preferences in onCreate and replaced by showExpress; an empty value blocks
     * doSubmit when requiredFieldFlags contains "0".
     */
    private String ExpressID = "";
    private boolean isNeedExpress = false;
    TextView vBillNo, vExpress, vOutMan;
    EditText vTransPers, vBarcode;
    ListView vListScan;
    Button btCancel, btSubmit, btRestart;
    TextView vOneKey;
    /**
     * Wave bills from WMS_GetProjectBill; stays null until that task succeeds, and
     * GetWaveInfoByBoxCode treats null as "wave not found".
     */
    DataTable tableWithBillNo;
    ScanBoxAdapter adapterScan;
    /**
     * Boxes of the loaded wave; null means no wave detail is loaded, which makes addCode look up
     * the scanned box's wave instead of matching it.
     */
    protected ArrayList<M3Box> listScan;
    protected M3Bill master;
    private Vibrator vibrator;
    /**
     * Cleared in onTaskOver, so each later submit builds a new task from the current tables.
     */
    TaskSubmitTablesByLabel taskSubmit;
    /**
     * Split from the key of the detail query and set just before listScan, so it is filled
     * whenever listScan is not null; "0" makes the express required and "1" makes the receiver
     * required.
     */
    private String[] requiredFieldFlags;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_out_tran_wave);
        vBillNo = (TextView) findViewById(R.id.m3_scan_out_tran_BillNo);
        vExpress = (TextView) findViewById(R.id.m3_scan_out_tran_express);
        vOutMan = (TextView) findViewById(R.id.m3_scan_out_tran_out_man);
        vTransPers = (EditText) findViewById(R.id.m3_scan_out_tran_receipt);
        vBarcode = (EditText) findViewById(R.id.m3_scan_out_tran_barcode);
        vListScan = (ListView) findViewById(R.id.m3_scan_out_tran_list);
        btCancel = (Button) findViewById(R.id.m3_scan_out_tran_back);
        btSubmit = (Button) findViewById(R.id.m3_scan_out_tran_submit);
        btRestart = (Button) findViewById(R.id.m3_scan_out_tran_restart);
        vOneKey = (Button) findViewById(R.id.m3_scan_out_tran_onekey);

        vBillNo.setOnClickListener(this);
        vExpress.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        btRestart.setOnClickListener(this);
        vOneKey.setOnClickListener(this);
        vListScan.setOnItemLongClickListener(this);

        this.setTitle(getStr(R.string.m3_scan_OutTran));
        iniScanData();
        readyScan(new EditText[]{vBarcode});

        // The operator's name comes from the local ID/name cache, not from the server.
        IDNameCacheDao dao = new IDNameCacheDao(this);
        vOutMan.setText(dao.getPersonnelName(app.user.PersonnelID));
        // When a bill is already set as this list arrives, its row is looked up again so master is
        // rebuilt from fresh data; a bill missing from the list only shows an error toast.
        new TaskGetTableByLabel2(this, "WMS_GetProjectBill", new String[]{Comm.CompanyID, "WMS_MaterialOutTran", app.user.PersonnelID, Comm.StockID}, false) {
            @Override
            protected void onTaskSuccessAndHaveData(DataTable table, boolean isOk, String msg, ArrayList<String> returnParas) {
                tableWithBillNo = table;
                if (master != null && !isNull(master.BillNo)) {
                    DataRow row = tableWithBillNo.selectFrist("BillNo", master.BillNo);
                    if (row == null) {
                        toast(getString(R.string.m7_clct_errorOperation));
                        return;
                    }
                    setBillNo(row);
                }
            }
        }.execute();

        // Express and receiver come back from preferences, which showExpress and doSubmit write,
        // so they carry over between sessions.
        ExpressID = UtilPre.getString(this, UtilPre.Str.ExpressID);
        vExpress.setText(UtilPre.getString(this, UtilPre.Str.ExpressName));

        vTransPers.setText(UtilPre.getString(this, UtilPre.Str.TransPers));

    }

    /**
     * Returns to the no-wave state: master is kept, but its BillNo is cleared and listScan is
     * nulled, so the next scan starts a wave lookup; requiredFieldFlags keeps its old value until
     * the next detail load.
     */
    private void iniScanData() {
        if (master != null) {
            master.BillNo = null;
            master.SourceBillNo = null;
        }
        vBillNo.setText("");

        listScan = null;
        adapterScan = null;
        vListScan.setAdapter(null);
        vBarcode.setText("");
        vBarcode.requestFocus();
    }

    /**
     * Builds a fresh M3Bill from the wave row; SourceBillNo and SourceBillTypeID are not taken
     * from the row, then the old list is dropped before the detail request so stale boxes are
     * never matched.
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

        vBarcode.setText("");
        listScan = null;
        adapterScan = null;
        vListScan.setAdapter(null);

        getTaskDetail(2);
    }

    private void showBillNoSelect() {
        new PopupWaveBillSelect(this, tableWithBillNo) {
            @Override
            public void onSelect(DataRow row) {
                setBillNo(row);
            }
        }.show();
    }

    /**
     * With type 2, a box whose code equals the current barcode field is marked out as it loads, so
     * the box that triggered a wave lookup already counts as scanned.
     */
    private void getTaskDetail(final int type) {
        new TaskGetScanTaskSearchData(this, getCompanyID(), master.BillNo, "WMS_MaterialOutTranByWave", master.SourceBillNo, master.SourceBillTypeID, getPersonnelID(), "", getStockID()) {
            @Override
            protected void onTaskSuccess(DataTable[] data, boolean isOK, String key, ArrayList<String> returnParas) {
                requiredFieldFlags = key.split(",");
                // An empty first table leaves listScan as it was (null after setBillNo) and only
                // shows a toast.
                if (!DataTable.isNull(data[0])) {
                    listScan = new ArrayList<M3Box>();
                    for (DataRow row : data[0].getRows()) {
                        M3Box item = new M3Box();
                        item.BoxCode = row.get("BoxCode");
                        item.BoxID = row.get("BoxID");
                        item.Qty = Util.toInt(row.get("Qty"));
                        listScan.add(item);
                        if (item.BoxCode.equalsIgnoreCase(getStr(vBarcode)) && type == 2) {
                            item.isOut = true;
                        }
                    }
                    // A new adapter is made for each load because listScan is replaced by a new
                    // list.
                    adapterScan = new ScanBoxAdapter(ScanOutTranByWaveActivity.this, listScan);
                    vListScan.setAdapter(adapterScan);
                } else toast(getString(R.string.base_noQueryData));
            }
        }.execute();
    }

    /**
     * Reads the code from the barcode field rather than from addCode's argument, and keeps it in
     * boxCode so it can be written back after setBillNo empties the field.
     */
    private void GetWaveInfoByBoxCode() {
        final String boxCode = getStr(vBarcode);
        if (isNull(boxCode)) return;

        new TaskGetTableByLabel2(this, "OUT_GetWaveInfoByBoxCode", new String[]{getCompanyID(), getStockID(), boxCode}) {
            @Override
            protected void onTaskSuccessAndHaveData(DataTable table, boolean isOk, String msg, ArrayList<String> returnParas) {
                // Only the first returned row is used.
                DataRow row = table.rows.get(0);
                String WaveBillNo = row.get("WaveBillNo");
                String SourceBillNo = row.get("SourceBillNo");
                String SourceBillTypeID = row.get("SourceBillTypeID");

                // The server's wave must also be in the locally loaded list; otherwise nothing
                // changes and an error toast is shown.
                DataRow wave = tableWithBillNo == null ? null : tableWithBillNo.selectFrist("BillNo", WaveBillNo);
                if (wave == null) {
                    toast(getString(R.string.m7_clct_errorOperation));
                    return;
                }
                setBillNo(wave);
                vBarcode.setText(boxCode); // setBillNo clears the field; getTaskDetail(2) marks the box in it

                vBillNo.setText(WaveBillNo);
                getTaskDetail(2);
            }
        }.execute();
    }

    /**
     * With no wave loaded, or with the bill number view empty, every scan starts a wave lookup and
     * the barcode argument goes unused. Example: a wave of 3 boxes with 2 already marked; scanning
     * the third marks it, the count becomes 3, which equals the list size, and doSubmit runs with
     * no press of the submit button.
     */
    protected void addCode(String barcode) {
        if (isNull(listScan) || isNull(vBillNo)) {
            playBeep();
            GetWaveInfoByBoxCode();
            return;
        } else if (isNull(barcode)) return;
        //出库-从扫描历史查
        for (M3Box item : listScan) {
            // Matching ignores case; scanning a box that is already marked brings up an error
            // dialog instead of counting it twice.
            if (barcode.equalsIgnoreCase(item.BoxCode)) {
                if (item.isOut) {
                    this.showDialogWithErrorSound(getString(R.string.m7_clct_ensureBoxNo));
                    return;
                } else {
                    // The matched box moves to the top so the newest scan is visible; the loop
                    // returns straight after, so the list is never iterated again once it has
                    // changed.
                    item.time = (new Date()).getTime();
                    item.isOut = true;
                    listScan.remove(item);
                    listScan.add(0, item);
                    vListScan.setSelection(0);
                    playBeep();
                    adapterScan.notifyDataSetChanged();
                    //刷新统计框
                    int currentScanQty = this.refreshScanQty();
                    if (currentScanQty == listScan.size())//箱码数量与收货单相符
                    {
                        doSubmit();
                    }
                    return;
                }
            }
        }
        // Reached only when no box in the wave matches the barcode.
        playError();
        toast(getString(R.string.m7_clct_errorBarcode));
    }

    /**
     * Counts the marked boxes and also refreshes the list view; back, restart and submit all rely
     * on this count.
     */
    private int refreshScanQty() {
        if (adapterScan != null) adapterScan.notifyDataSetChanged();
        int currentScanQty = 0;
        if (!isNull(listScan)) {
            for (M3Box item : listScan) {
                if (item.isOut) currentScanQty++;
            }
        }
        return currentScanQty;
    }

    /**
     * Adds up Qty over the marked boxes only; for example, marked boxes of 10 and 5 give 15 for
     * the confirm text.
     */
    private int refreshMatSizeQty() {
        int currentMatSizeQty = 0;
        if (!isNull(listScan)) {
            for (M3Box item : listScan) {
                if (item.isOut) currentMatSizeQty += item.Qty;
            }
        }
        return currentMatSizeQty;
    }

    /**
     * The receiver is saved first, so it persists even when a check below stops the submit.
     */
    private void doSubmit() {
        UtilPre.save(this, UtilPre.Str.TransPers, getStr(vTransPers));
        // With no box list, the only action offered is cancelling the source bill, and only when
        // master has both a source bill number and a type; otherwise nothing happens.
        if (isNull(listScan)) {
            if (master != null) {
                if (!isNull(master.SourceBillNo) && !isNull(master.SourceBillTypeID)) {
                    playStop();
                    new HKDialog2(this, getString(R.string.m7_sot_theSouce) + master.SourceBillNo + getString(R.string.m7_sot_ensureCancel)) {
                        @Override
                        protected void onBtnOKClick() {
                            billCancel();
                        }
                    }.show();
                }
            }
            return;
        }
        // The checks run in a fixed order (express, then receiver, then completeness), and each
        // stops at its own dialog.
        if (Arrays.asList(requiredFieldFlags).contains("0") && isNull(ExpressID)) {
            showDialogWithStopSound(getString(R.string.m7_clct_vendIsNull));
            return;
        }
        if (Arrays.asList(requiredFieldFlags).contains("1") && isNull(getStr(vTransPers))) {
            showDialogWithStopSound(getString(R.string.m7_sot_receIsNull));
            return;
        }
        final int currentScanQty = this.refreshScanQty();
        // Every box must be marked; a partly scanned wave cannot be submitted.
        if (currentScanQty < listScan.size())
        {
            showDialogWithStopSound(getString(R.string.m7_sot_noFinish));
            return;
        }
        String info = getString(R.string.m7_sot_allBox) + currentScanQty + getString(R.string.m7_sot_Qty) + refreshMatSizeQty();
        HKDialog2 d = new HKDialog2(this, getString(R.string.m7_sot_ensureOut), info) {
            @Override
            protected void onBtnOKClick() {
                doSubmitTask();
            }
        };
        d.show();
        playWin();
    }

    /**
     * The header row has 11 columns in a fixed positional order that the WMS_OutTran_Save_Wave
     * call reads.
     */
    private void doSubmitTask() {
        JSONArray submitTable = new JSONArray();
        JSONArray row0 = new JSONArray();
        row0.put(this.getCompanyID());
        row0.put("");
        row0.put(this.billModuleCode);
        row0.put(this.getStockID());
        row0.put(master.BillNo);
        row0.put(master.SourceBillNo);
        row0.put(master.SourceBillTypeID);
        row0.put(this.getStr(vTransPers));
        row0.put(this.getPersonnelID());
        row0.put(this.getUserID());
        row0.put(ExpressID);
        submitTable.put(row0);
        JSONArray submitDetail = new JSONArray();
        // Sends every box with a positive Qty. doSubmit only gets here once all boxes are marked,
        // and boxes with zero or less are left out.
        for (M3Box box : listScan) {
            if (box.Qty > 0) {
                JSONArray row = new JSONArray();
                row.put(box.BoxID);
                row.put(box.BoxCode);
                row.put(box.Qty);
                submitDetail.put(row);
            }
        }
        // If no box has a positive Qty, nothing is sent.
        if (submitDetail.length() <= 0) {
            showDialogWithStopSound(getString(R.string.base_noScanBarcode));
            return;
        }
        if (taskSubmit == null) {
            taskSubmit = new TaskSubmitTablesByLabel(this, "WMS_OutTran_Save_Wave", submitTable, submitDetail, null) {
                @Override
                public void onTaskOver(boolean isOK, boolean isAsk, String errorMsg, ArrayList<String> returnParas) {
                    if (isOK) {
                        // With isAsk set, a dialog that must be dismissed replaces the toast.
                        // An empty errorMsg gets a fixed message in its place.
                        if (isAsk) {
                            if (isNull(errorMsg))
                                showDialogWithStopSound(getString(R.string.base_submitSuccess) + "\n" + getString(R.string.m7_sot_outFailed) + "\n" + getString(R.string.m7_sot_gotoERP));
                            else
                                showDialogWithStopSound(getString(R.string.base_submitSuccess) + "\n" + errorMsg + "\n" + getString(R.string.m7_sot_gotoERP));
                        } else toast(getString(R.string.base_submitSuccess));
                        // Success clears the screen for the next wave, while failure keeps the
                        // scanned state so the user can submit again.
                        iniScanData();
                    } else {
                        showDialogWithStopSound(errorMsg);
                    }
                    taskSubmit = null;
                }
            };
        }
        taskSubmit.execute();
    }

    /**
     * Returns true only when a confirm dialog is shown, so onKeyDown takes the back key itself;
     * with nothing scanned it finishes at once and returns false.
     */
    private boolean backSure() {
        if (refreshScanQty() > 0) {
            HKDialog2 d = new HKDialog2(this, getString(R.string.base_ensureGiveUp)) {
                @Override
                protected void onBtnOKClick() {
                    finish();
                }
            };
            d.show();
            return true;
        } else {
            finish();
            return false;
        }
    }

    /**
     * Choosing no row clears the express; both the ID and the shown name are saved so onCreate can
     * restore them.
     */
    private void showExpress() {
        HKPopupSelectByLabel3 popup = new HKPopupSelectByLabel3(this, "WMS_GetExpressList", new String[]{}, new String[]{"VendCustName"}, new String[]{getString(R.string.m7_clct_vend)}, true) {
            @Override
            public void onSelect(DataRow row) {
                if (row == null) {
                    ExpressID = "";
                    vExpress.setText("");
                } else {
                    ExpressID = row.get("VendCustID");
                    vExpress.setText(row.get("VendCustName"));
                }
                UtilPre.save(ScanOutTranByWaveActivity.this, UtilPre.Str.ExpressID, ExpressID);
                UtilPre.save(ScanOutTranByWaveActivity.this, UtilPre.Str.ExpressName, getStr(vExpress));
            }
        };
        popup.show();
    }

    /**
     * Cancels using master's bill and source fields; only success gets a dialog here.
     */
    private void billCancel() {
        new TaskExcuteByLabel2(this, "WMS_OutTran_BillCancel", new String[]{getCompanyID(), getStockID(), getPersonnelID(), getUserID(), master.BillNo, master.SourceBillNo, master.SourceBillTypeID}) {
            @Override
            public void onTaskSuccess(boolean isAsk, String message, ArrayList<String> returnParas) {
                showDialogOK(getString(R.string.base_operatorSuccess));
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_scan_out_tran_BillNo:
                showBillNoSelect();
                break;
            case R.id.m3_scan_out_tran_express:
                showExpress();
                break;
            case R.id.m3_scan_out_tran_back:
                backSure();
                break;
            case R.id.m3_scan_out_tran_restart:
                if (refreshScanQty() > 0) {
                    HKDialog2 d = new HKDialog2(this, getString(R.string.m7_clct_reScan)) {
                        @Override
                        protected void onBtnOKClick() {
                            iniScanData();
                        }
                    };
                    d.show();
                } else {
                    iniScanData();
                }
                break;
            case R.id.m3_scan_out_tran_submit:
                doSubmit();
                break;
            // Marks every box out in one step but does not submit, so the submit button is still
            // needed.
            case R.id.m3_scan_out_tran_onekey:
                // 尚未加载单据明细
                if (isNull(listScan) || adapterScan == null) break;
                for (int i = 0; i < listScan.size(); i++) {
                    listScan.get(i).isOut = true;
                }
                adapterScan.notifyDataSetInvalidated();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles a box, so a box marked by mistake can be unmarked; the auto-submit in addCode does
     * not run from here.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        M3Box item = listScan.get(position);
        item.isOut = !item.isOut;
        adapterScan.notifyDataSetChanged();
        if (item.isOut) toast(getString(R.string.m7_clct_boxNo) + item.BoxCode + getString(R.string.m7_clct_ensured));
        else toast(getString(R.string.m7_clct_boxNo) + item.BoxCode + getString(R.string.m7_clct_canceled));
        // A repeat of -1 makes the vibration play once.
        shake(-1);
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 捕捉返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backSure()) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Android reads the pattern as wait 100 ms, then vibrate 100 ms.
     */
    private void shake(int repeat) {
        vibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
        long[] pattern = {100, 100}; // OFF/ON/OFF/ON...
        vibrator.vibrate(pattern, repeat);
    }

    /**
     * Only scans into the barcode field are handled; scans into other fields are ignored.
     */
    @Override
    protected void onScanEnter(int id, String barcode, int type) {
        if (id == R.id.m3_scan_out_tran_barcode) addCode(barcode);
    }
}
