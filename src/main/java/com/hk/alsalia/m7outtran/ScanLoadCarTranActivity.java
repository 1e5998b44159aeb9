/*
 * Runs a handheld screen for loading boxes onto a vehicle. Each scanned box code is checked
 * against a 200-row cap and for duplicates, then looked up on the server under the
 * "WMS_GetLoadCarDetail" label. The returned rows are appended to an in-memory DataTable shown
 * through ScanLoadCarAdapter. ini() clears the driver, vehicle and sender fields, refills their
 * suggestion lists from "WMS_LoadCar_Remember", and replaces the table and its adapter. Submit
 * needs scanned rows and all three text fields filled, then asks for confirmation before
 * doSubmit() sends one header row plus every scanned row; success calls ini() again, which ends
 * the session.
 */
package com.hk.alsalia.m7outtran;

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

    // 控件
    AutoCompleteTextView vDriver, vCarCode, vTransPers;
    ListView vListScan;
    Button btCancel, btSubmit, btRestart;

    // 扫描
    DataTable tableScan;
    /**
     * Bound to tableScan; ini() rebuilds both together so the list always shows the current table.
     */
    ScanLoadCarAdapter adapterScan;

    // 交货
    TaskSubmitTablesByLabel taskSubmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_loadcar);

        // 控件
        vDriver = (AutoCompleteTextView) findViewById(R.id.m3_scan_loadcar_Driver);
        vCarCode = (AutoCompleteTextView) findViewById(R.id.m3_scan_loadcar_CarCode);
        vTransPers = (AutoCompleteTextView) findViewById(R.id.m3_scan_loadcar_TransPers);
        // vBarcode is not declared in this class, so this assigns a field inherited from the base
        // scanning activity.
        vBarcode = (EditText) findViewById(R.id.m3_scan_loadcar_barcode);
        vListScan = (ListView) findViewById(R.id.m3_scan_loadcar_list);
        btCancel = (Button) findViewById(R.id.m3_scan_loadcar_back);
        btSubmit = (Button) findViewById(R.id.m3_scan_loadcar_submit);
        btRestart = (Button) findViewById(R.id.m3_scan_loadcar_restart);
        btCancel.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        btRestart.setOnClickListener(this);

        // 设置标题
        setTitle(getStr(R.string.m3_scan_LoadCarTran));

        // 初始化
        ini();
        // 准备扫描
        readyScan();

        // 焦点
        vBarcode.requestFocus();
    }

    private void ini() {
        vDriver.setText("");
        vCarCode.setText("");
        vTransPers.setText("");
        vBarcode.setText("");

        // The result must hold at least three strings, read by index as driver, vehicle and sender
        // suggestions. Each is split on commas, so "A,B" becomes two dropdown entries.
        new TaskExcuteByLabel2(ScanLoadCarTranActivity.this, "WMS_LoadCar_Remember", new String[]{getCompanyID(), getStockID()}) {
            @Override
            public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> tables) {
                String[] driver = tables.get(0).split(",");
                String[] CarCode = tables.get(1).split(",");
                String[] TransPers = tables.get(2).split(",");

                //driver
                ArrayAdapter<String> adapterDriver = new ArrayAdapter<String>(ScanLoadCarTranActivity.this, R.layout.co_dropdown_item_1line,
                        driver);
                vDriver.setAdapter(adapterDriver);

                // CarCode
                ArrayAdapter<String> adapterCarCode = new ArrayAdapter<String>(ScanLoadCarTranActivity.this, R.layout.co_dropdown_item_1line,
                        CarCode);
                vCarCode.setAdapter(adapterCarCode);

                // TransPers
                ArrayAdapter<String> adapterTransPers = new ArrayAdapter<String>(ScanLoadCarTranActivity.this, R.layout.co_dropdown_item_1line,
                        TransPers);
                vTransPers.setAdapter(adapterTransPers);
            }
        }.execute();




        // A fresh table on every ini() discards all earlier scans. doSubmit sends each row's
        // values by iterating the row rather than by these column names.
        tableScan = new DataTable();
        tableScan.setColumns(new String[]{"CompanyID", "BoxID", "BoxCode","WaveBillNo","SourceBillNo","SourceBillTypeID","ExchangeObject","Qty","BillTypeName"});

        // A new adapter is needed because the old one still refers to the discarded table.
        adapterScan = new ScanLoadCarAdapter(this, tableScan);
        vListScan.setAdapter(adapterScan);
    }

    //region 添加

    /**
     * 从箱码获得明细
     *
     * @param boxCode 箱码
     */
    private void addTaskDetail(final String boxCode) {
        new TaskGetTableByLabel(ScanLoadCarTranActivity.this, "WMS_GetLoadCarDetail",
                new String[]{Comm.CompanyID, boxCode}) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable table) {
                // The duplicate check runs again when the reply arrives. addCode checks before the
                // request is sent, so a second scan of the same code made while the first request
                // is pending is only caught here.
                for (DataRow row : tableScan.getRows()) {
                    if (boxCode.equalsIgnoreCase(row.get("BoxCode"))) {
                        showDialogWithErrorSound(ScanLoadCarTranActivity.this.getString(R.string.m7_clct_boxNoScanned));
                        return;
                    }
                }
                // Every returned row is appended with its own beep, so a box whose lookup returns
                // 3 rows adds 3 list rows and plays 3 beeps.
                for (DataRow detail : table.getRows()) {
                    tableScan.addRow(detail);
                    BaseActivity.playBeep();
                }
                adapterScan.notifyDataSetChanged();

            }

            @Override
            protected void onTaskFailOrNoData(boolean isNoData, String msgNoData) {
                // Both failure and no-data show the returned message with the error sound.
                if (!isNoData) showDialogWithErrorSound(msgNoData);
                else showDialogWithErrorSound(msgNoData);
            }
        }.execute();
    }

    /**
     * 添加扫描
     *
     * @param type 条码
     * @param qty  件数
     */
    @Override
    protected void addCode(String type, int qty) {
        System.out.println("data_:"+type+"   qty_"+ qty);
        // 检查是否超出上限
        int qtyScan = DataTable.isNull(tableScan) ? 0 : isNull(tableScan.rows) ? 0 : tableScan.rows.size();
        // The cap is checked before the empty-code test, so at 200 rows even an empty scan shows
        // the submit-first dialog.
        if (qtyScan >= 200) {
            showDialogWithStopSound(getString(R.string.m7_clct_submitFirst));
            return;
        }
        // 空数据不操作
        if (isNull(type)) return;
        // 检查是否已扫描
        for (DataRow row : tableScan.getRows()) {
            if (type.equalsIgnoreCase(row.get("BoxCode"))) {
                showDialogWithErrorSound(getString(R.string.m7_clct_boxNoScanned));
                return;
            }
        }
        // 任务
        addTaskDetail(type);
    }



    /**
     * 刷新TitleQty
     *
     * @return 数量
     */
    private int refreshTitleQty() {
        if (adapterScan != null) {
            adapterScan.notifyDataSetChanged();
        }
        // Refreshes the list and returns the scanned row count, or 0 when there are no rows;
        // backSure and restart use this count to decide whether to confirm.
        return isNull(tableScan.getRows()) ? 0 : tableScan.rows.size();
    }
    //endregion

    //region 提交
    private void doSubmit() {
        // 为表头增加数据
        JSONArray headerList = new JSONArray();
        // The header row order is company, stock, personnel, user, driver, vehicle, sender.
        JSONArray row0 = new JSONArray();
        row0.put(getCompanyID());
        row0.put(getStockID());
        row0.put(getPersonnelID());
        row0.put(getUserID());
        row0.put(vDriver.getText());
        row0.put(vCarCode.getText());
        row0.put(vTransPers.getText());
        headerList.put(row0);

        //为表身增加数据
        JSONArray detailList = new JSONArray();
        for (DataRow dr : tableScan.rows) {
            JSONArray row1 = new JSONArray();
            for (String dc : dr) {
                row1.put(dc);
            }
            detailList.put(row1);
        }

        //提交
        if (taskSubmit == null)
            taskSubmit = new TaskSubmitTablesByLabel(this, "WMS_LoadCarTran_Save",
                    headerList, detailList, null) {
                @Override
                public void onTaskOver(boolean isSuccess, boolean isAsk, String msg, ArrayList<String> tables) {
                    if (isSuccess) {
                        toast(ScanLoadCarTranActivity.this.getString(R.string.m7_clct_submitSuccess));
                        // On success the screen is fully reset, including a new suggestion lookup.
                        ScanLoadCarTranActivity.this.ini();
                    } else {
                        showDialogWithErrorSound(msg);
                    }
                    taskSubmit = null;
                }
            };
        taskSubmit.execute();
    }
    //endregion

    //region 其他
    /**
     * 确认返回
     */
    private boolean backSure() {
        int qtyScan = refreshTitleQty();
        if (qtyScan > 0) {
            new HKDialog2(ScanLoadCarTranActivity.this, getString(R.string.base_ensureGiveUp)) {
                @Override
                protected void onBtnOKClick() {
                    finish();
                }
            }.show();
            // Returning true tells the caller the dialog now owns leaving the screen, so it must
            // not call finish() itself.
            return true;
        } else return false;
    }
    //endregion

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.m3_scan_loadcar_back:
                if (!backSure()) finish();
                break;
            // 重扫
            case R.id.m3_scan_loadcar_restart:
                int qtyScan1 = refreshTitleQty();
                if (qtyScan1 > 0) {
                    new HKDialog2(this, getString(R.string.m7_clct_reScan)) {
                        @Override
                        protected void onBtnOKClick() {
                            ini();
                        }
                    }.show();
                } else {
                    ini();
                }
                break;
            // 提交
            case R.id.m3_scan_loadcar_submit:
                //未扫描提示
                if (tableScan.isNull()) return;
                if(isNull(getStr(vDriver))){
                    toast(getString(R.string.m7_clct_driverIsNull));
                    return;
                }
                if (isNull(getStr(vCarCode))) {
                    toast(getString(R.string.m7_clct_carNumIsNull));
                    return;
                }

                if (isNull(getStr(vTransPers))) {
                    toast(getString(R.string.m7_clct_sender));
                    return;
                }

                new HKDialog2(this, getString(R.string.m7_clct_ensureSubmit)) {
                    @Override
                    protected void onBtnOKClick() {
                        ScanLoadCarTranActivity.this.doSubmit();
                    }
                }.show();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键，提示是否放弃出货
        if (keyCode == KeyEvent.KEYCODE_BACK) if (backSure()) return true;
        return super.onKeyDown(keyCode, event);
    }


}
