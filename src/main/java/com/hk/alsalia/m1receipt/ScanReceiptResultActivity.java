/*
 * Shows the contents of a received box. On start it loads the box and material tables for billNo,
 * and each scanned box code is looked up to list the sizes and quantities packed in that box. The
 * Delete button, after confirmation, asks the server to remove the scanned box's result and then
 * reloads the tables. boxTable and matTable are filled asynchronously, so scans that arrive before
 * they load are ignored.
 */
package com.hk.alsalia.m1receipt;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetDataSetByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanReceiptResultAdapter;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

public class ScanReceiptResultActivity extends BaseScanActivity implements View.OnClickListener {

    /**
     * Set by the caller before starting. Without it, no data is loaded and every scan is ignored.
     */
    public static String billNo;
    public static String boxID;

    ListView vList;
    Button btBack, btDelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_receipt_result);

        vBarcode = (EditText) findViewById(R.id.m3_receipt_result_box);
        vList = (ListView) findViewById(R.id.m3_receipt_result_list);
        btBack = (Button) findViewById(R.id.m3_receipt_result_back);
        btDelete = (Button) findViewById(R.id.m3_receipt_result_delete);

        vBarcode.setOnClickListener(this);
        btBack.setOnClickListener(this);
        btDelete.setOnClickListener(this);

        setTitle(getStr(R.string.m3_scan_Receipt));
        if (isNull(billNo)) {
            toast(getString(R.string.m1_bill_waveBillNoIsNull));
        } else {
            getPrintData();
        }

        // Passed unchanged to the delete request.
        TaskType = getBundleParam(0);
        readyScan();
    }

    private String TaskType;

    private DataTable boxTable;
    private DataTable matTable;

    /**
     * The first returned table is the box list with BoxCode and BoxID; the second holds the
     * material rows keyed by BoxID.
     */
    private void getPrintData() {
        new TaskGetDataSetByLabel(this, "WMS_GetPrintBoxLabelData", new String[]{
                getCompanyID(), billNo, ScanReceiptActivity.billModuleCode,
                "", "", "", ""}) {
            @Override
            public void onTaskSuccess(DataTable[] ds, boolean isSuccess, String errorInfo, ArrayList<String> auditInfo) {
                boxTable = ds[0];
                matTable = ds[1];
                if (DataTable.isNull(boxTable)) {
                    return;
                }
            }
        }.execute();
    }

    ScanReceiptResultAdapter adapter;

    protected static ArrayList<M3MatSize> list;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_receipt_result_back:
                finish();
                break;
            case R.id.m3_receipt_result_delete:
                // Delete is offered only after a scan has produced a list.
                if (isNull(list)) {
                    return;
                }
                HKDialog2 dialog2 = new HKDialog2(this, getString(R.string.m1_rece_delScanResult)) {
                    @Override
                    protected void onBtnOKClick() {
                        doDelete();
                    }
                };
                dialog2.show();
                break;
        }
    }

    /**
     * Sends the current box field text, not the last matched BoxID. On success it clears the box
     * field, reloads both tables and empties the list.
     */
    private void doDelete() {
        new TaskExcuteByLabel2(ScanReceiptResultActivity.this, "WMS_Receipt_DeleteBoxResult",
                new String[]{getCompanyID(), billNo, getStr(vBarcode),
                        getPersonnelID(), getUserID(), TaskType}) {
            @Override
            public void onTaskSuccess(boolean isAsk, String errorInfo, ArrayList<String> auditInfo) {
                toast(getString(R.string.m1_bill_operatorSuccess));
                vBarcode.setText("");
                getPrintData();
                list = null;
                vList.setAdapter(null);
            }
        }.execute();
    }

    @Override
    protected void addCode(String barcode, int what) {
        if (DataTable.isNull(boxTable)) {
            return;
        }
        // Clears the previous box first, so a failed scan leaves no list for Delete to act on.
        list = null;
        vList.setAdapter(null);

        String boxID = "";
        // Box codes are compared ignoring case; if several rows match, the BoxID of the last one
        // is used.
        for (DataRow row : boxTable.getRows()) {
            if (barcode.equalsIgnoreCase(row.get("BoxCode"))) {
                boxID = row.get("BoxID");
            }
        }

        if (isNull(boxID)) {
            playError();
            toast(getString(R.string.m1_rece_haveNoMatDetail));
            return;
        }

        list = new ArrayList<>();
        // Collects every material row of that box; Qty is converted with Util.toInt.
        for (DataRow row : matTable.getRows()) {
            if (boxID.equalsIgnoreCase(row.get("BoxID"))) {
                M3MatSize m = new M3MatSize();
                m.MaterialID = row.get("MaterialID");
                m.MaterialCode = row.get("MaterialCode");
                m.MaterialShortName = row.get("MaterialShortName");
                m.OperateNode = row.get("OperateNode");
                m.SizeID = row.get("SizeID");
                m.SizeName = row.get("SizeName");
                m.Qty = Util.toInt(row.get("Qty"));
                list.add(m);
            }
        }

        playBeep();
        // A box with no material rows still beeps, but shows a message instead of a list.
        if (list.size() <= 0) {
            toast(getString(R.string.m1_rece_haveNoMat1));
            return;
        }

        adapter = new ScanReceiptResultAdapter(this, list);
        vList.setAdapter(adapter);
    }


}
