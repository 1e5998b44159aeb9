/*
 * Collects box codes scanned for loading a vehicle and fetches each box's detail rows from the
 * server. It then submits the driver, car code and delivery person together with every collected
 * row in one call. onCreate wires the views and calls ini, which clears the fields, asynchronously
 * loads suggestion lists for the three text fields and binds a new empty tableScan to the list.
 * addCode, the scan hook overridden from BaseScanActivity, enforces a 200-row limit and rejects
 * duplicate box codes before addTaskDetail runs the lookup. doSubmit posts the rows and calls ini
 * on success, while back, restart and the hardware back key ask for confirmation only when rows
 * are listed.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTablesByLabel;
import com.hk.alsalia.m3adapter.ScanLoadCarAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

public class ScanLoadCarTranActivity extends BaseScanActivity implements View.OnClickListener {

    AutoCompleteTextView vDriver, vCarCode, vTransPers;
    Button btCancel, btRestart, btSubmit;
    ListView vListScan;

    /**
     * One row per detail record returned by the lookups; ini replaces it with a new instance,
     * never clears it, and rebuilds adapterScan around the new one.
     */
    DataTable tableScan;
    ScanLoadCarAdapter adapterScan;
    /**
     * Set to null again in onTaskOver, so a later doSubmit builds a new task instead of reusing a
     * finished one.
     */
    TaskSubmitTablesByLabel taskSubmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_loadcar);
        vDriver = (AutoCompleteTextView) findViewById(R.id.m3_scan_loadcar_Driver);
        vCarCode = (AutoCompleteTextView) findViewById(R.id.m3_scan_loadcar_CarCode);
        vTransPers = (AutoCompleteTextView) findViewById(R.id.m3_scan_loadcar_TransPers);
        vBarcode = (EditText) findViewById(R.id.m3_scan_loadcar_barcode);
        vListScan = (ListView) findViewById(R.id.m3_scan_loadcar_list);
        btCancel = (Button) findViewById(R.id.m3_scan_loadcar_back);
        btSubmit = (Button) findViewById(R.id.m3_scan_loadcar_submit);
        btRestart = (Button) findViewById(R.id.m3_scan_loadcar_restart);
        btCancel.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        btRestart.setOnClickListener(this);
        setTitle(getStr(R.string.m3_scan_LoadCarTran));
        // ini runs before readyScan so that tableScan and its adapter exist before any scan can
        // reach addCode.
        ini();
        readyScan();
        vBarcode.requestFocus();
    }

    /**
     * Also called after a successful submit and on restart, so every reset discards all rows and
     * the three text values together.
     */
    private void ini() {
        vDriver.setText("");
        vCarCode.setText("");
        vTransPers.setText("");
        vBarcode.setText("");
        // The callback reads msgList entries 0, 1 and 2 as comma-separated suggestion lists for
        // driver, car code and delivery person; for example "A,B" gives two dropdown entries.
        TaskExcuteByLabel2 task = new TaskExcuteByLabel2(ScanLoadCarTranActivity.this, "WMS_LoadCar_Remember", new String[]{getCompanyID(), getStockID()}) {
            public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> msgList) {
                String[] arrDriver = msgList.get(0).split(",");
                String[] arrCarCode = msgList.get(1).split(",");
                String[] arrTransPers = msgList.get(2).split(",");
                ArrayAdapter<String> adapterDriver = new ArrayAdapter<String>(ScanLoadCarTranActivity.this, R.layout.co_dropdown_item_1line, arrDriver);
                vDriver.setAdapter(adapterDriver);
                ArrayAdapter<String> adapterCarCode = new ArrayAdapter<String>(ScanLoadCarTranActivity.this, R.layout.co_dropdown_item_1line, arrCarCode);
                vCarCode.setAdapter(adapterCarCode);
                ArrayAdapter<String> adapterTransPers = new ArrayAdapter<String>(ScanLoadCarTranActivity.this, R.layout.co_dropdown_item_1line, arrTransPers);
                vTransPers.setAdapter(adapterTransPers);

            }
        };
        task.execute();
        this.tableScan = new DataTable();
        // These column names are the keys addTaskDetail's duplicate check and the adapter read
        // rows by; rows come straight from the server table, so its columns should match.
        tableScan.setColumns(new String[]{"CompanyID", "BoxID", "BoxCode", "WaveBillNo", "SourceBillNo", "SourceBillTypeID", "ExchangeObject", "Qty", "BillTypeName"});
        adapterScan = new ScanLoadCarAdapter(this, tableScan);
        vListScan.setAdapter(adapterScan);
    }

    /**
     * Looks up one box code and appends every row returned, with one beep per row, unless the box
     * was listed while the lookup ran. A failed lookup and an empty result both show an error
     * dialog with the server message.
     */
    private void addTaskDetail(final String boxCode) {
        TaskGetTableByLabel task = new TaskGetTableByLabel(this, "WMS_GetLoadCarDetail", new String[]{Comm.CompanyID, boxCode}) {

            @Override
            public void onTaskSuccessAndHaveData(DataTable table) {
                for (DataRow dr : ScanLoadCarTranActivity.this.tableScan.getRows()) {
                    if (boxCode.equalsIgnoreCase(dr.get("BoxCode"))) {
                        showDialogWithErrorSound("箱号已经扫描!");
                        return;
                    }
                }
                for (DataRow dr : table.getRows()) {
                    // One box can return several rows; each is appended as is and triggers its own
                    // beep.
                    ScanLoadCarTranActivity.this.tableScan.addRow(dr);
                    BaseActivity.playBeep();
                }
                adapterScan.notifyDataSetChanged();
            }

            @Override
            protected void onTaskFailOrNoData(boolean isNoData, String msg) {
                if (!isNoData) {
                    showDialogWithErrorSound(msg);
                } else {
                    showDialogWithErrorSound(msg);
                }
            }

        };
        task.execute();
    }

    @Override
    protected void addCode(String data, int qty) {
        System.out.println("data_:" + data + "   qty_" + qty);
        int scanQty;
        // Row count is taken as 0 when the table or its row list is null, so the limit check
        // cannot fail on an empty screen.
        if (!DataTable.isNull(tableScan) && !isNull(tableScan.rows)) {
            scanQty = tableScan.rows.size();
        } else {
            scanQty = 0;
        }
        // The limit is checked before a lookup, not after it, so the count can pass 200: 199 rows
        // plus a box returning 3 rows gives 202, and the next scan is refused.
        if (scanQty >= 200) {
            showDialogWithStopSound("扫描失败! 已经达到记录数上线:200, 请先提交!");
        } else if (!isNull(data)) {
            for (DataRow dr : tableScan.getRows()) {
                if (data.equalsIgnoreCase(dr.get("BoxCode"))) {
                    showDialogWithErrorSound("箱号已经扫描!");
                    return;
                }
            }
            addTaskDetail(data);
        }
    }

    /**
     * Refreshes the list and returns the number of rows, with 0 when the row list is null; callers
     * use it to decide whether to ask before discarding.
     */
    private int refreshTitleQty() {
        if (adapterScan != null)
            adapterScan.notifyDataSetChanged();
        return isNull(tableScan.getRows()) ? 0 : tableScan.getRows().size();
    }

    /**
     * The header is one inner array in the fixed order company, stock, personnel, user, driver,
     * car code, delivery person; the server label receives values by position.
     */
    private void doSubmit() {
        JSONArray jsonArray1 = new JSONArray();
        JSONArray arr1 = new JSONArray();
        arr1.put(getCompanyID());
        arr1.put(getStockID());
        arr1.put(getPersonnelID());
        arr1.put(getUserID());
        arr1.put(vDriver.getText());
        arr1.put(vCarCode.getText());
        arr1.put(vTransPers.getText());
        jsonArray1.put(arr1);

        JSONArray jsonArray2 = new JSONArray();
        DataTable table = tableScan;
        // Each row becomes one inner array holding the row's values in its iteration order.
        for (DataRow dr : table.getRows()) {
            JSONArray arr2 = new JSONArray();
            for (String str : dr) {
                arr2.put(str);
            }
            jsonArray2.put(arr2);
        }

        if (taskSubmit == null) {
            this.taskSubmit = new TaskSubmitTablesByLabel(this, "WMS_LoadCarTran_Save", jsonArray1, jsonArray2, null) {
                @Override
                public void onTaskOver(boolean isOk, boolean isAsk, String msg, ArrayList<String> msgList) {
                    // Success resets the whole screen through ini, which also reloads the
                    // suggestion lists; failure keeps the rows so the user can retry.
                    if (isOk) {
                        toast("成功提交");
                        ScanLoadCarTranActivity.this.ini();
                    } else {
                        ScanLoadCarTranActivity.this.showDialogWithErrorSound(msg);
                    }
                    taskSubmit = null;
                }
            };
        }
        taskSubmit.execute();
    }

    /**
     * Returns true only when it has shown the discard dialog; callers then must not finish on
     * their own, because the dialog's OK does that.
     */
    private boolean backSure() {
        boolean isHandle = false;
        int qty = refreshTitleQty();
        if (qty > 0) {
            HKDialog2 dialog = new HKDialog2(ScanLoadCarTranActivity.this, "确定放弃当前扫描结果吗?") {
                @Override
                protected void onBtnOKClick() {
                    finish();
                }
            };
            dialog.show();
            isHandle = true;
        }
        return isHandle;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_scan_loadcar_back:
                if (!backSure())//如果没有条件去做消除
                    finish();
                break;
            case R.id.m3_scan_loadcar_submit://上传
                // Submit does nothing while tableScan.isNull() is true; otherwise all three text
                // fields must be filled before the confirmation dialog leads to doSubmit.
                if (!tableScan.isNull()) {
                    if (isNull(getStr(vDriver))) {
                        toast("司机不能为空!");
                        return;
                    }
                    if (isNull(getStr(vCarCode))) {
                        toast("车牌号不能为空!");
                        return;
                    }
                    if (isNull(getStr(vTransPers))) {
                        toast("送货人不能为空!");
                        return;
                    }
                    HKDialog2 dialog = new HKDialog2(this, "确定提交结果?") {
                        @Override
                        protected void onBtnOKClick() {
                            doSubmit();
                        }
                    };
                    dialog.show();
                }
                break;
            case R.id.m3_scan_loadcar_restart:
                // Restart asks for confirmation only when rows exist; with none it resets
                // immediately.
                int q = refreshTitleQty();
                if (q > 0) {
                    HKDialog2 dialog2 = new HKDialog2(this, "确定放弃本次扫描,重新开始吗?") {
                        @Override
                        protected void onBtnOKClick() {
                            ini();
                        }
                    };
                    dialog2.show();
                } else
                    ini();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // When backSure shows its dialog the key is consumed; otherwise control falls through
            // to default, so the base class handles back as usual.
            case KeyEvent.KEYCODE_BACK:
                if (backSure())
                    return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
