/*
 * Drives a handheld screen that scans boxes out for an external stock transfer and posts the
 * result to the server. At start it loads the pending transfer bills. Picking a bill and then a
 * source bill loads that bill's boxes into listScan, and so does scanning a box code that the
 * server maps to both. Each scan marks one listed box as out, and once every box is marked,
 * doSubmit checks the logistics and receiver rules returned with the detail, asks for confirmation
 * and sends header and box rows. The fields master, listScan, requiredInfoTypes and ExpressID
 * carry this state between callbacks, and iniScanData clears them.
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
import com.hk.alsalia.db.IDNameCacheDao;
import com.hk.alsalia.m3adapter.ScanBoxAdapter;
import com.hk.alsalia.m3warehouse.TaskGetScanTaskSearchData;
import com.hk.alsalia.m4out.PopupWaveBillToReviewSelect;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3Box;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 *
 * 外部库存转移
 */
public class ScanOutTranActivity extends BaseScan2Activity implements
        View.OnClickListener, AdapterView.OnItemLongClickListener {

    TextView vBillNo, vSourceBillNo, vExpress, vOutMan;
    EditText vExpressBillNo, vTransPers, vBarcode;
    ListView vListScan;
    Button btCancel, btOneOk, btSubmit, btRestart;


    /**
     * billModuleCode is passed as the module or document type in every server call of this screen.
     * ExpressID holds the VendCustID of the chosen logistics provider and is emptied whenever the
     * bill or source bill changes.
     */
    private String billModuleCode = "WMS_MaterialOutTran", ExpressID = "";
    /**
     * Header of the bill being worked on. setBillNo replaces it with a new object, and
     * setSourceBillNo or the box-code lookup fill in its source bill data.
     */
    protected M3Bill master;
    /**
     * Pending bills loaded in onCreate and used by the bill popup and the box-code lookup. While
     * it is null, the lookup reports an invalid operation.
     */
    DataTable tableWithBillNo;
    /**
     * Boxes of the selected bill and source bill. Null means no detail is loaded, which makes
     * addCode resolve the scanned code on the server instead of matching it locally.
     */
    protected ArrayList<M3Box> listScan;
    ScanBoxAdapter adapterScan;
    /**
     * Held until the save finishes; onTaskOver sets it back to null, so the next completed submit
     * builds a new task from current data.
     */
    TaskSubmitTablesByLabel taskSubmit;// 指令对象

    /**
     * Codes split from the detail query's return info: "0" requires a logistics provider and "1" a
     * receiver before submit. It is always set before listScan becomes non-null, since both are
     * assigned in the same callback.
     */
    private String[] requiredInfoTypes;
    private boolean isNeedExpress = false;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_out_tran);

        vBillNo = (TextView) findViewById(R.id.m3_scan_out_tran_BillNo);
        vSourceBillNo = (TextView) findViewById(R.id.m3_scan_out_tran_SourceBillNo);
        vExpress = (TextView) findViewById(R.id.m3_scan_out_tran_express);
        vExpressBillNo = (EditText) findViewById(R.id.m3_scan_out_tran_expressbillno);
        vOutMan = (TextView) findViewById(R.id.m3_scan_out_tran_out_man);
        vTransPers = (EditText) findViewById(R.id.m3_scan_out_tran_receipt);
        vBarcode = (EditText) findViewById(R.id.m3_scan_out_tran_barcode);
        vListScan = (ListView) findViewById(R.id.m3_scan_out_tran_list);
        btCancel = (Button) findViewById(R.id.m3_scan_out_tran_back);
        btSubmit = (Button) findViewById(R.id.m3_scan_out_tran_submit);
        btRestart = (Button) findViewById(R.id.m3_scan_out_tran_restart);
        btOneOk = (Button) findViewById(R.id.m3_One_click_confirmation);

        vBillNo.setOnClickListener(this);
        vSourceBillNo.setOnClickListener(this);
        vExpress.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        btRestart.setOnClickListener(this);
        btOneOk.setOnClickListener(this);

        vListScan.setOnItemLongClickListener(this);

        setTitle(getStr(R.string.m3_scan_OutTran));
        // 初始化
        iniScanData();
        // Both the express bill number field and the barcode field are registered as scan targets,
        // but onScanEnter only acts on scans into the barcode field.
        readyScan(vExpressBillNo, vBarcode);// 准备扫描，指定扫描框


        IDNameCacheDao dao = new IDNameCacheDao(this);
        // The outbound person shown is the logged-in user's personnel name, read from the local
        // ID-name cache.
        vOutMan.setText(dao.getPersonnelName(app.user.PersonnelID));

        // 根据登录帐号，帐套获取：待外部库存转移单据
        String[] pars = new String[]{Comm.CompanyID, billModuleCode, app.user.PersonnelID, Comm.StockID};
        new TaskGetTableByLabel2(ScanOutTranActivity.this, "WMS_GetProjectBill", pars,false) {
            @Override
            protected void onTaskSuccessAndHaveData(DataTable table,
                                                 boolean isSuccess, String retrunInfo,
                                                 ArrayList<String> outParams) {
                tableWithBillNo = table;
                // If master already holds a bill number, that bill is looked up again in the fresh
                // table so its settings are reloaded. A bill missing from the list is reported as
                // an invalid operation.
                if (master != null && !isNull(master.BillNo)) {// 还原操作
                    DataRow findRowBillNo = tableWithBillNo.selectFrist("BillNo", master.BillNo);
                    if (findRowBillNo == null) {// 操作不符合逻辑
                        this.toast(getString(R.string.m7_clct_errorOperation));
                    } else {
                        setBillNo(findRowBillNo);
                    }
                }
            }
        }.execute();
    }

    /**
     * Resets the screen for a new transfer. It keeps the master object but clears its bill
     * numbers, drops the box list and adapter, and clears the source bill, logistics choice and
     * text fields. Focus goes to the barcode field, so the next scan starts with a box-code
     * lookup.
     */
    private void iniScanData() {
        if (master != null) {
            master.BillNo = null;
            master.SourceBillNo = null;
        }
        vBillNo.setText("");
        listScan = null;// 要重新赋值，不能在原有引用上操作
        adapterScan = null;
        vListScan.setAdapter(null);
        setSourceBillNo(null);
        vTransPers.setText("");
        vBarcode.setText("");
        vBarcode.requestFocus();
        vExpressBillNo.setText("");
    }

    /// <summary>
    /// //选择指令单据号
    /// </summary>
    private void setBillNo(DataRow findRowBillNo) {
        // Copies the chosen bill's settings into a fresh master, then clears everything that
        // belonged to the previous bill so old boxes or logistics data are not submitted with it.
        vBillNo.setText(findRowBillNo.get("BillNo"));

        master = new M3Bill();
        master.BillNo = findRowBillNo.get("BillNo");
        master.TaskType = findRowBillNo.get("ProjectType");
        master.PickType = findRowBillNo.get("PickType");
        master.CreateBoxType = findRowBillNo.get("CreateBoxType");
        master.Classify = findRowBillNo.get("Classify");
        master.InRule = findRowBillNo.get("InRule");

        // Clearing the source bill also empties master's VendCustName, SourceBillNo and
        // SourceBillTypeID, so a source bill must be chosen again before any boxes load.
        setSourceBillNo(null);
        vBarcode.setText(""); //BoxCode
        vExpress.setText("");
        ExpressID="";
        listScan = null;// 要重新赋值，不能在原有引用上操作
        adapterScan = null;
        vListScan.setAdapter(null);

    }

    /**
     * With null, clears the source bill on master and on screen. With a row, stores its source
     * bill data and loads the boxes with flag 1. The row case relies on master being set, which
     * holds because the source popup opens only once a bill number is shown, and setBillNo creates
     * master first.
     */
    private void setSourceBillNo(DataRow findRowSourceBillNo) {
        vExpress.setText("");
        ExpressID="";
        if (findRowSourceBillNo == null) {
            if (master != null) {
                master.VendCustName = "";
                master.SourceBillNo = "";
                master.SourceBillTypeID = "";
            }
            vSourceBillNo.setText("");
        } else {
            listScan = null;
            master.VendCustName = findRowSourceBillNo.get("VendCustName");
            master.SourceBillNo = findRowSourceBillNo.get("SourceBillNo");
            master.SourceBillTypeID = findRowSourceBillNo
                    .get("SourceBillTypeID");

            vSourceBillNo.setText(master.SourceBillNo);
            vListScan.setAdapter(null);
            getTaskDetail(1);
        }
    }

    /**
     * Lists the bills loaded in onCreate; choosing one resets the screen to that bill.
     */
    private void showBillNoSelect() {
        new PopupWaveBillToReviewSelect(this, tableWithBillNo) {
            @Override
            public void onSelect(DataRow selectedRow) {
                setBillNo(selectedRow);
            }
        }.show();

    }

    private void showSourceBillNoSelect() {
        // The source bill query is filtered by the selected bill number, so a bill has to be
        // picked first.
        if (isNull(vBillNo)) {
            toast(getString(R.string.m7_clct_getWaveFirst));
            return;
        }
        //外部转移单-》取得源单号
        String[] pars = new String[]{Comm.CompanyID, this.getStr(vBillNo), billModuleCode, getPersonnelID(), getStockID()};

        // Shows source bill numbers with customer names for the chosen bill; selecting a row
        // triggers the detail load.
        new HKPopupSelectByLabel3(this, "WMS_GetSourceBillNo", pars,
                new String[]{"SourceBillNo", "VendCustName"},
                new String[]{this.getString(R.string.m7_clct_souceBill), this.getString(R.string.m7_clct_customer)}, false) {
            @Override
            public void onSelect(DataRow selectedRow) {
                setSourceBillNo(selectedRow);
            }
        }.show();
    }

    // 取得明细
    private void getTaskDetail(final int flag) {
        // Loads the boxes of master's bill and source bill. Flag 1 comes from manual source
        // selection and leaves every box unmarked. Flag 2 comes from the box-code lookup and marks
        // as out the box whose code equals the barcode field, ignoring case. An empty result shows
        // a no-data toast and leaves listScan unset.
        new TaskGetScanTaskSearchData(ScanOutTranActivity.this,
                getCompanyID(), master.BillNo, billModuleCode,
                master.SourceBillNo, master.SourceBillTypeID,
                getPersonnelID(), "", getStockID()) {
            @Override
            protected void onTaskSuccess(DataTable[] outTables, boolean success, String retrunInfo,
                                         ArrayList<String> outParams) {
                // For example, return info "0,1" gives ["0", "1"], so both a logistics provider
                // and a receiver are required at submit.
                requiredInfoTypes = retrunInfo.split(",");
                if (!DataTable.isNull(outTables[0])) {
                    listScan = new ArrayList<M3Box>();
                    M3Box box;
                    for (DataRow row : outTables[0].getRows()) {
                        box = new M3Box();
                        box.BoxCode = row.get("BoxCode");
                        box.BoxID = row.get("BoxID");
                        box.Qty = Util.toInt(row.get("Qty"));
                        listScan.add(box);
                        if (box.BoxCode.equalsIgnoreCase(getStr(vBarcode))
                                && flag == 2) {
                            box.isOut = true;
                        }
                    }
                    adapterScan = new ScanBoxAdapter(ScanOutTranActivity.this,
                            listScan);
                    vListScan.setAdapter(adapterScan);
                } else {
                    this.toast(getString(R.string.base_noQueryData));
                }
            }
        }.execute();
    }

    //根据箱码取得调拨单号(wavebillno)
    private void GetWaveInfoByBoxCode() {
        // The lookup uses the text in the barcode field, not the code passed to addCode.
        String barCode = getStr(vBarcode);
        if (isNull(barCode)) {
            return;
        }
        String[] pars = new String[]{getCompanyID(), getStockID(), barCode};
        new TaskGetTableByLabel2(this, "OUT_GetWaveInfoByBoxCode", pars) {
            @Override
            protected void onTaskSuccessAndHaveData(DataTable table,
                                                    boolean success, String retrunInfo,
                                                    ArrayList<String> outParams) {
                // Only the first returned row is used; it names the bill (WaveBillNo) and the
                // source bill that the box belongs to.
                DataRow row = table.rows.get(0);
                String waveBillNo = row.get("WaveBillNo");
                String sourceBillNo = row.get("SourceBillNo");
                String sourceBillTypeID = row.get("SourceBillTypeID");

                //当前列表中找对应的调拨单号
                DataRow findRowBillNo = tableWithBillNo == null ? null
                        : tableWithBillNo.selectFrist("BillNo", waveBillNo);
                // The bill must be one of those loaded at start. Otherwise, or if that list never
                // loaded, an invalid operation is reported and nothing changes.
                if (findRowBillNo == null) {
                    this.toast(getString(R.string.m7_clct_errorOperation));
                } else {
                    setBillNo(findRowBillNo);
                    vBarcode.setText(barCode);// setBillNo clears the field; getTaskDetail(2) marks the box in it
                    // setBillNo emptied the source bill on master. It is set here directly rather
                    // than through setSourceBillNo, so the details load once, with flag 2.
                    // VendCustName stays empty on this path.
                    master.SourceBillNo = sourceBillNo;
                    master.SourceBillTypeID = sourceBillTypeID;
                    vBillNo.setText(waveBillNo);
                    vSourceBillNo.setText(sourceBillNo);
                    getTaskDetail(2);//获取箱信息
                }
            }
        }.execute();
    }

    /**
     * Handles a scanned box code. Without a detail list or bill number, the code is resolved on
     * the server instead. Otherwise the matching box is marked out with a timestamp and moved to
     * the top, and submit starts when the marked count reaches the list size. For example, with
     * three boxes of which two are marked, scanning the third gives 3 == 3 and calls doSubmit.
     */
    protected void addCode(String barCode) {
        if (isNull(listScan)) {
            //判断条码的箱码
            playBeep();
            GetWaveInfoByBoxCode();//根据箱码取得调拨单号(wavebillno)
            return;
        }
        if (isNull(vBillNo)) {
            playBeep();
            GetWaveInfoByBoxCode();//根据箱码取得调拨单号(wavebillno)
            return;
        }
        // 不能为空
        if (isNull(barCode)) {
            return;
        }

        // 判断是否有这个箱（Java方法）
        for (M3Box box : listScan) {
            if (barCode.equalsIgnoreCase(box.BoxCode)) {
                // 重复扫描
                if (box.isOut) {
                    // A box that is already marked is rejected with an error dialog and keeps its
                    // place in the list.
                    showDialogWithErrorSound(this.getString(R.string.m7_clct_ensureBoxNo));
                    return;
                }
                // 正常扫描
                box.time = new Date().getTime();
                box.isOut = true;
                // Removing during the for-each is followed by a return, so iteration does not
                // continue over the changed list.
                listScan.remove(box);
                listScan.add(0, box);
                vListScan.setSelection(0);
                playBeep();
                adapterScan.notifyDataSetChanged();
                if (refreshScanQty() == listScan.size()) {
                    doSubmit();
                }
                return;

            }
        }
        //当前列表没找箱码，提示箱码不在指定单号中
        playError();
        this.toast(this.getString(R.string.m7_clct_errorBarcode));
    }

    // 更新数值
    private int refreshScanQty() {
        // Counts the boxes marked out and, as a side effect, redraws the list. Returns 0 when no
        // list is loaded.
        if (adapterScan != null) {
            adapterScan.notifyDataSetChanged();
        }
        int count = 0;
        if (!isNull(listScan)) {
            for (M3Box box : listScan) {
                if (box.isOut) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 更新数值
     */
    private int refreshMatSizeQty() {
        // Sums Qty over the boxes marked out. For example, marked boxes of 10 and 5 with an
        // unmarked box of 7 give 15. Used only for the confirmation message.
        int count = 0;
        if (!isNull(listScan)) {
            for (M3Box box : listScan) {
                if (box.isOut) {
                    count += box.Qty;
                }
            }
        }
        return count;
    }

    // 提交外部转移
    private void doSubmit() {
        // With no box list loaded, submit instead offers to roll back the instruction for the
        // current source bill, and does nothing if no source bill is chosen.
        if (isNull(this.listScan)) {
            // 源单-》删除指令
            if (master != null && !isNull(master.SourceBillNo)
                    && !isNull(master.SourceBillTypeID)) {
                playStop();
                new HKDialog2(ScanOutTranActivity.this,
                        this.getString(R.string.m7_sot_theSouce) + master.SourceBillNo + this.getString(R.string.m7_sot_ensureCancel)) {
                    @Override
                    protected void onBtnOKClick() {
                        billCancel();
                    }
                }.show();

            }
            return;
        }
        // Checks run in order: logistics provider, receiver, then all boxes marked. The first
        // failure shows a dialog and stops the submit.
        List<String> liTypes = Arrays.asList(requiredInfoTypes);
        if (liTypes.contains("0")) {//物流要求输入物流信息
            if (isNull(ExpressID)) {
                showDialogWithStopSound(this.getString(R.string.m7_clct_vendIsNull));
                return;
            }
        }
        if (liTypes.contains("1")) {//物流要求输入接收人
            if (isNull(this.getStr(vTransPers))) {
                showDialogWithStopSound(this.getString(R.string.m7_sot_receIsNull));
                return;
            }
        }
        if (refreshScanQty() < listScan.size()) {
            showDialogWithStopSound(getString(R.string.m7_sot_noFinish));
            return;
        }
        // 提交
        String message = this.getString(R.string.m7_sot_allBox)
                + refreshScanQty() + this.getString(R.string.m7_sot_Qty)
                + refreshMatSizeQty();
        // The message shows the number of marked boxes and their total quantity; the save starts
        // only when the user confirms.
        new HKDialog2(ScanOutTranActivity.this, getString(R.string.m7_sot_ensureOut), message) {
            @Override
            protected void onBtnOKClick() {
                doSubmitTask();
            }
        }.show();
        playWin();
    }

    /// <summary>
    /// //提交外部转移指令
    /// </summary>
    private void doSubmitTask() {
        /*
        string CompanyID, string CsCode, string DocType, string StockID, string BillNo, string SourceDocNo, string SourceType, string TransPers, string UserID, string UserName,string ExpressID,string ExpressOrderno,JArray details
                           */

        JSONArray JSMasters = new JSONArray();
        // Header values follow the server parameter order listed above, from CompanyID through the
        // express order number, with CsCode sent empty.
        JSONArray jsMaster = new JSONArray();
        jsMaster.put(getCompanyID());
        jsMaster.put("");// CsCode
        jsMaster.put(billModuleCode);
        jsMaster.put(getStockID());
        jsMaster.put(master.BillNo);
        jsMaster.put(master.SourceBillNo);
        jsMaster.put(master.SourceBillTypeID);
        jsMaster.put(getStr(vTransPers));
        jsMaster.put(getPersonnelID());
        jsMaster.put(getUserID());
        jsMaster.put(ExpressID);
        jsMaster.put(getStr(vExpressBillNo));
        JSMasters.put(jsMaster);
        // 新建明细datatable
        JSONArray jsonDetails = new JSONArray();
        JSONArray jsonDetailRow;
        // Every listed box with a positive Qty is sent, whether or not it is marked; doSubmit
        // already required all boxes to be marked before showing the confirmation.
        for (M3Box box : listScan) {
            // 判断是否是操作数量
            if (box.Qty <= 0) {
                continue;
            }
            jsonDetailRow = new JSONArray();
            jsonDetailRow.put(box.BoxID);
            jsonDetailRow.put(box.BoxCode);
            jsonDetailRow.put(box.Qty);
            jsonDetails.put(jsonDetailRow);
        }
        // If every box has a Qty of 0 or less, nothing is sent.
        if (jsonDetails.length() <= 0) {
            showDialogWithStopSound(this.getString(R.string.base_noScanBarcode));
            return;
        }
        // 提交
        if (taskSubmit == null) {
            taskSubmit = new TaskSubmitTablesByLabel(this, "WMS_OutTran_Save", JSMasters, jsonDetails, null) {
                @Override
                public void onTaskOver(boolean success, boolean isAsk,
                                       String retrunInfo, ArrayList<String> outParams) {
                    // Any successful save resets the screen with iniScanData; isAsk only decides
                    // between a dialog and a toast. A failed save keeps the scanned state so the
                    // user can submit again.
                    if (success) {
                        if (isAsk) {
                            // When the save reports success and isAsk, the screen is still reset
                            // below. With empty return info a generic outbound-failed message is
                            // shown instead of the server text.
                            if (isNull(retrunInfo)) {
                                showDialogWithStopSound(getString(R.string.base_submitSuccess) + "\n" +
                                        getString(R.string.m7_sot_outFailed) + "\n" + getString(R.string.m7_sot_gotoERP));
                            } else {
                                showDialogWithStopSound(getString(R.string.base_submitSuccess) + "\n" +
                                        retrunInfo + "\n" + getString(R.string.m7_sot_gotoERP));
                            }
                        } else {
                            this.toast(getString(R.string.base_submitSuccess));
                        }
                        iniScanData();
                    } else {
                        showDialogWithStopSound(retrunInfo);
                    }
                    taskSubmit = null;
                }
            };
        }
        taskSubmit.execute();
    }

    /**
     * Returns true when a confirmation dialog was shown because boxes are marked, and false after
     * finishing at once. onKeyDown uses this to decide whether to consume the back key.
     */
    private boolean backSure() {
        if (refreshScanQty() > 0) {
            new HKDialog2(this, this.getString(R.string.base_ensureGiveUp)) {
                @Override
                protected void onBtnOKClick() {
                    finish();
                }
            }.show();
            return true;
        } else {
            finish();
            return false;
        }
    }

    //物流选择
    private void showExpress() {
        // Choosing a row stores its VendCustID and shows its name; a null row clears the choice.
        String tip = this.getString(R.string.m7_clct_vend);
        String[] args=new String[]{};
        new HKPopupSelectByLabel3(ScanOutTranActivity.this,"WMS_GetExpressList" ,args,
                new String[]{"VendCustName"}, new String[]{tip},true) {
            @Override
            public void onSelect(DataRow row) {
                if (row == null) {
                    ExpressID = "";
                    vExpress.setText("");
                } else {
                    ExpressID = row.get("VendCustID");
                    vExpress.setText(row.get("VendCustName"));
                }
            }
        }.show();
    }

    //指令状态回滚
    private void billCancel() {
        // Asks the server to roll back the instruction state for the current bill and source bill.
        // On success, the source bill is cleared so another can be chosen.
        String[] pars = new String[] { getCompanyID(),getStockID(), getPersonnelID(),getUserID(),
                master.BillNo,master.SourceBillNo,master.SourceBillTypeID
        };
        new TaskExcuteByLabel2(this,"WMS_OutTran_BillCancel",pars) {
            @Override
            public void onTaskSuccess(boolean isAsk, String returnInfo,ArrayList<String> datas) {
                setSourceBillNo(null);
                showDialogOK(getString(R.string.base_operatorSuccess));
            }
        }.execute();
    }

    /**
     * 一键确认整单箱码
     */
    private void ConfirmBoxCodeAll() {
        // Marks every listed box out with the current time and then goes through doSubmit, so the
        // logistics and receiver checks still apply. Does nothing when no boxes are loaded.
        if (listScan != null && listScan.size() > 0) {

            for (M3Box box : listScan) {
                box.time = new Date().getTime();
                box.isOut = true;
            }

            playBeep();
            adapterScan.notifyDataSetChanged();
            doSubmit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_scan_out_tran_BillNo:
                showBillNoSelect();
                break;
            case R.id.m3_scan_out_tran_SourceBillNo:
                showSourceBillNoSelect();
                break;
            case R.id.m3_scan_out_tran_express:
                showExpress();
                break;
            case R.id.m3_scan_out_tran_submit:
                doSubmit();
                break;
            case R.id.m3_scan_out_tran_back:
                backSure();
                break;
            case R.id.m3_scan_out_tran_restart:
                // Restarting with boxes marked asks first, since iniScanData discards the marks.
                if (refreshScanQty() > 0) {//有提交的明细-》延时操作
                    new HKDialog2(ScanOutTranActivity.this,
                            getString(R.string.m7_clct_reScan)) {
                        @Override
                        protected void onBtnOKClick() {
                            iniScanData();
                        }
                    }.show();
                } else {

                    iniScanData();
                }
                break;
            case R.id.m3_One_click_confirmation:
                ConfirmBoxCodeAll();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // Toggles the mark so a wrongly scanned box can be undone. Unlike scanning, this never
        // starts a submit and does not reorder the list.
        M3Box box = listScan.get(position);
        box.isOut = !box.isOut;
        adapterScan.notifyDataSetChanged();
        if (box.isOut) {
            this.toast(this.getString(R.string.m7_clct_boxNo) + box.BoxCode + this.getString(R.string.m7_clct_ensured));
        } else {
            this.toast(this.getString(R.string.m7_clct_boxNo) + box.BoxCode + this.getString(R.string.m7_clct_canceled));
        }
        // A repeat of -1 plays the pattern once: wait 100 ms, then vibrate for 100 ms.
        shake(-1);
        return false;// 长点击的同时，执行点击
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {// 返回键
            // Returning true consumes the key while the confirmation dialog is open; otherwise the
            // activity is already finishing and default handling runs.
            if (backSure()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private Vibrator vibrator;

    /**
     * 震动
     *
     * @param repeat
     */
    private void shake(int repeat) {
        // Looks up the vibrator service on every call and keeps the latest reference in the field.
        vibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
        long[] pattern = {100, 100};
        vibrator.vibrate(pattern, repeat);
    }

    @Override
    protected void onScanEnter(int viewID, String code,int scanSoundID) {
        // Only scans into the barcode field are handled; scans into other views are ignored here.
        if (viewID== R.id.m3_scan_out_tran_barcode){
            addCode(code);
        }
    }

}
