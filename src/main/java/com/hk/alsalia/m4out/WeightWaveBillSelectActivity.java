/*
 * Lets the user switch a bill query between unweighed and weighed results, and submits boxes
 * marked out as an outbound transfer. onCreate wires the two filter buttons and the list, then
 * iniScanData clears the box list and adapter and calls doRefresh(false). doRefresh colors the
 * chosen filter button and loads the matching bill table into tableWithBillNo, then checks that
 * the table still holds master's BillNo. doSubmit checks the express and mark counts against
 * listScan and asks for confirmation. doSubmitTask then builds the master and row arrays and sends
 * them, and a successful save resets the screen through iniScanData.
 */
package com.hk.alsalia.m4out;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.TaskSubmitTablesByLabel;
import com.hk.alsalia.m3adapter.ScanBoxAdapter;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3Box;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * listScan, adapterScan and master are shared by the count, submit and long-click paths;
 * iniScanData nulls the first two, and the two count methods check for null before reading them.
 */
public class WeightWaveBillSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    TextView vTimeBegin, vTimeEnd;
    Button btNoWeight, btIsWeight;
    ListView vListScan;
    protected ArrayList<M3Box> listScan;
    ScanBoxAdapter adapterScan;
    /**
     * Holds the save task; onTaskOver sets it back to null on both success and failure, so the
     * next confirmed submit creates a new one.
     */
    TaskSubmitTablesByLabel taskSubmit;
    private String billModuleCode = "WMS_MaterialOutTran";//单据类型
    /**
     * Bill whose BillNo, SourceBillNo and SourceBillTypeID fill the submitted master row;
     * doRefresh skips its BillNo check when it is null.
     */
    protected M3Bill master;
    /**
     * Sent as the last field of the master row.
     */
    private String ExpressID = "";//快递商 keyID
    /**
     * When true, doSubmit refuses to submit until ExpressID is non-empty.
     */
    private boolean isNeedExpress = false;//是否需要快递商
    /**
     * Replaced by each successful doRefresh, so it holds the rows for the last filter queried.
     */
    DataTable tableWithBillNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_weight_wavebill_select);
        vTimeBegin = (TextView) findViewById(R.id.m3_weight_wavebill_select_TimeBegin);
        vTimeEnd = (TextView) findViewById(R.id.m3_weight_wavebill_select_TimeEnd);
        btNoWeight = (Button) findViewById(R.id.m3_weight_wavebill_select_noWeight);
        btIsWeight = (Button) findViewById(R.id.m3_weight_wavebill_select_isWeight);
        vListScan = (ListView) findViewById(R.id.m3_weight_wavebill_select_list);
        vTimeBegin.setOnClickListener(this);
        vTimeEnd.setOnClickListener(this);
        btNoWeight.setOnClickListener(this);
        btIsWeight.setOnClickListener(this);
        vListScan.setOnItemLongClickListener(this);
        setTitle(getString(R.string.m4_wd_chooseWave));
        // Starts on the unweighed filter with no box list.
        iniScanData();
    }

    //----------扫描和出----------
    private void iniScanData() {
        // Dropping both list and adapter and detaching the ListView leaves no old rows on screen
        // after a submit or restart.
        listScan = null;
        adapterScan = null;
        vListScan.setAdapter(null);
        doRefresh(false);
    }


    /**
     * 查询任务
     */
    void doRefresh(boolean isWeight) {
        // The active filter's button is white and the other gray, so the colors show which flag
        // the last refresh sent.
        if (isWeight) {
            btNoWeight.setTextColor(Color.GRAY);
            btIsWeight.setTextColor(Color.WHITE);
        } else {
            btNoWeight.setTextColor(Color.WHITE);
            btIsWeight.setTextColor(Color.GRAY);
        }
        // The flag goes to the server as text through isWeight + "", so true becomes "true".
        new TaskGetTableByLabel2(this, "WMS_GetProjectBill", new String[]{Comm.CompanyID, "WMS_MaterialOutTran", app.user.PersonnelID, Comm.StockID, isWeight + ""}, false) {
            protected void onTaskSuccessAndHaveData(DataTable table, boolean yesterday, String beginDate, ArrayList<String> listMD) {
                tableWithBillNo = table;
                // If a bill is already chosen, the new table must still contain its BillNo; when
                // selectFrist finds no row, a toast reports it but master is left as it was.
                if (master != null) {
                    if (!isNull(master.BillNo)) {
                        DataRow row = tableWithBillNo.selectFrist("BillNo", master.BillNo);
                        if (row == null) {
                            toast(getString(R.string.m4_sbu_ErrorOperation));
                        }
                    }
                }
            }
        }.execute();
    }


    //出货明细总量
    private int refreshScanQty() {
        // Redraws the list first so toggled isOut marks show, then counts boxes marked out; with 5
        // boxes of which 3 are marked the result is 3, and a null or empty list gives 0.
        if (adapterScan != null) {
            adapterScan.notifyDataSetChanged();
        }
        int qty = 0;
        if (!isNull(listScan)) {
            for (M3Box b : listScan) {
                if (b.isOut) {
                    qty++;
                }
            }
        }
        return qty;
    }

    //出货比例总量
    private int refreshMatSizeQty() {
        // Sums Qty over marked boxes rather than counting them; marked boxes with Qty 2 and 4 give
        // 6.
        int matsize = 0;
        if (!isNull(listScan)) {
            for (M3Box b : listScan) {
                if (b.isOut) {
                    matsize += b.Qty;
                }
            }
        }
        return matsize;
    }

    //----------新增业务----------
    private void doSubmit() {
        // With no boxes nothing is submitted; only when master has both source fields does it stop
        // the sound and show a notice naming SourceBillNo.
        if (isNull(listScan)) {
            if (master != null && !isNull(master.SourceBillNo) && !isNull(master.SourceBillTypeID)) {
                playStop();
                new HKDialog2(this, getString(R.string.m4_wwbs_TheOne) + master.SourceBillNo + getString(R.string.m4_wwbs_cancelSouceBill)) {
                    protected void onBtnOKClick() {
                    }
                }.show();
            }
        } else {
            // The express check runs before the scan check, so a missing express is reported
            // first.
            if (isNeedExpress && isNull(ExpressID)) {
                showDialogWithStopSound(getString(R.string.m4_wwbs_VendIsNull));
                return;
            }
            //检查扫描量是否有扫描
            if (refreshScanQty() < listScan.size()) {
                showDialogWithStopSound(getString(R.string.m4_wwbs_noFinishing));
                return;
            }
            // The message shows the marked box count followed by the summed quantity.
            String msg = getString(R.string.m4_wwbs_allQty) + refreshScanQty() + getString(R.string.m4_wwbs_Qty) + refreshMatSizeQty();
            new HKDialog2(this, getString(R.string.m4_wwbs_ensureOut), msg) {
                protected void onBtnOKClick() {
                    doSubmitTask();
                }
            }.show();
            // The win sound plays as soon as the dialog opens, before the user confirms.
            playWin();


        }
    }

    //提交任务
    private void doSubmitTask() {
        // ja carries one master row; arrayTran carries one [BoxID, BoxCode, Qty] row per box.
        JSONArray ja = new JSONArray();

        JSONArray arrayMaster = new JSONArray();

        // The master row is positional: company, a blank second field, module code, stock, BillNo,
        // SourceBillNo, SourceBillTypeID, personnel, user, ExpressID.
        arrayMaster.put(getCompanyID());
        arrayMaster.put("");
        arrayMaster.put(billModuleCode);
        arrayMaster.put(getStockID());
        arrayMaster.put(master.BillNo);
        arrayMaster.put(master.SourceBillNo);
        arrayMaster.put(master.SourceBillTypeID);
        arrayMaster.put(getPersonnelID());
        arrayMaster.put(getUserID());
        arrayMaster.put(ExpressID);
        ja.put(arrayMaster);

        JSONArray arrayTran = new JSONArray();
        for (M3Box b : listScan) {
            // Boxes with zero or negative Qty are left out even when marked out.
            if (b.Qty <= 0) continue;
            JSONArray arrayRow = new JSONArray();
            arrayRow.put(b.BoxID);
            arrayRow.put(b.BoxCode);
            arrayRow.put(b.Qty);


            arrayTran.put(arrayRow);
        }

        // If every box was skipped, nothing is sent and a no-barcode dialog shows instead.
        if (arrayTran.length() <= 0) {
            showDialogWithStopSound(getString(R.string.base_noScanBarcode));
            return;
        }


        // A task is created only when none is held; otherwise the held one is executed.
        if (taskSubmit == null) {
            taskSubmit = new TaskSubmitTablesByLabel(this, "WMS_OutTran_Save", ja, arrayTran, null) {
                public void onTaskOver(boolean success, boolean isAsk, String msg, ArrayList<String> listMsg) {
                    // On success the screen is reset through iniScanData whatever isAsk is; on
                    // failure the list stays and only the server msg is shown.
                    if (success) {
                        // isAsk with an empty msg shows the fixed out-failure text; otherwise
                        // the server's msg is shown.
                        if (isAsk) {
                            if (isNull(msg)) {
                                showDialogWithStopSound(getString(R.string.m4_wwbs_submitSuccess) + "\n" + getString(R.string.m4_wwbs_outFailure) + "\n" + getString(R.string.m4_wwbs_gotoERP));
                            } else {
                                showDialogWithStopSound(getString(R.string.m4_wwbs_submitSuccess) + "\n" + msg + "\n" + getString(R.string.m4_wwbs_gotoERP));
                            }
                        } else {
                            toast(getString(R.string.m4_wwbs_submitSuccess));
                        }

                        iniScanData();
                    } else {
                        showDialogWithStopSound(msg);
                    }
                    taskSubmit = null;
                }
            };
        }
        taskSubmit.execute();
    }


    /**
     * Only the restart, submit and weight filter ids act; any other view reaches default and does nothing.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.m3_scan_out_tran_restart:
                // Asks before discarding only when at least one box is marked out; otherwise it
                // resets at once.
                if (refreshScanQty() > 0) {
                    new HKDialog2(this, getString(R.string.m4_wwbs_ensureGiveUp)) {
                        protected void onBtnOKClick() {
                            iniScanData();
                        }
                    }.show();

                } else {
                    iniScanData();
                }
                break;
            case R.id.m3_scan_out_tran_submit:
                doSubmit();
                break;
            case R.id.m3_weight_wavebill_select_noWeight:
                doRefresh(false);
                break;
            case R.id.m3_weight_wavebill_select_isWeight:
                doRefresh(true);
                break;
            default:
                break;
        }
    }


    //长按确认/取消

    public boolean onItemLongClick(AdapterView<?> arg0, View v, int pos, long arg3) {
        // Toggles the tapped box's out mark, redraws the list and toasts which way it went;
        // returning false leaves the long press unconsumed.
        M3Box b = listScan.get(pos);
        b.isOut = !b.isOut;
        adapterScan.notifyDataSetChanged();
        if (b.isOut) {
            toast(getString(R.string.m4_wwbs_boxNum) + b.BoxCode + getString(R.string.m4_wwbs_ensured));
        } else {
            toast(getString(R.string.m4_wwbs_boxNum) + b.BoxCode + getString(R.string.m4_wwbs_canceled));
        }

        return false;
    }


}
