/*
 * Runs the handheld screen for putting a box's goods onto shelf locations or sowing them out,
 * within one wave bill. The bill is picked from a server list or found from a scanned box code.
 * The box's detail lines are loaded into listScan, and item scans raise each line's Qty against
 * its remaining QtyDiff. A scanned location is then validated by the server, and a confirm dialog
 * submits the scanned lines, or a whole-box submit sends everything still remaining. The
 * isPutShelf flag switches the labels, module code and task code, and decides which line types are
 * accepted and sent; drafts can save and replay scanned quantities.
 */
package com.hk.alsalia.m1receipt;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanPutShelfAdapter;
import com.hk.alsalia.m3sort.Sort4M3MatWithQty;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.m3warehouse.PopupWaveBillSelect;
import com.hk.alsalia.m3warehouse.TaskListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;

public class ScanSowPutShelfActivity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Module code sent with server calls and used as the draft storage key; changeMode rewrites it
     * together with BillTaskcode.
     */
    private String billModuleCode = "Wms_PutShelfLog";

    /**
     * Task code sent to WMS_CheckProjectBillIsExists, either "PutShelf" or "Sowing" as set by
     * changeMode.
     */
    private String BillTaskcode = "PutShelf";

    TextView vBillNo;
    EditText vScanBoxCode;
    EditText vBarcode;
    EditText vScanStore;
    Button btCancel;
    Button btSubmit;
    Button btSubmitAll;
    ListView vListScan;
    TextView vScanSumQty;
    TextView vIsCrossDocking;
    TextView vScanStoreTitle;

    /**
     * Bills available to this user and stock, filled once by iniMainData; it feeds the bill picker
     * and the box-code lookup, and stays null until that load returns data.
     */
    DataTable tableWithBillNo;

    /**
     * Current mode, true for put-away and false for sowing; addCode accepts and doSubmit sends
     * only lines whose OperType matches it.
     */
    boolean isPutShelf = true;

    /**
     * Current bill; null or an empty BillNo means no bill is chosen, which makes getTaskDetail
     * look the bill up from the box code instead.
     */
    protected M3Bill master;
    /**
     * Detail lines of the loaded box, null when no box is loaded; several methods use that null as
     * "nothing to scan", and each line keeps its scanned Qty next to its remaining QtyDiff.
     */
    protected ArrayList<M3MatSize> listScan;
    ScanPutShelfAdapter adapterScan;
    /**
     * Submit task in flight; onTaskOver sets it back to null, so submitTask builds a new one for
     * the next submit.
     */
    TaskSubmitTableByLabel taskSubmit;

    /**
     * Mode that iniMainData applies on every start of the screen.
     */
    public static boolean setPutShelf = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.m3_scan_putshelf);

        vBillNo = (TextView) this.findViewById(R.id.m3_putshelf_BillNo);
        vScanBoxCode = (EditText) this.findViewById(R.id.m3_putshelf_title);
        vScanSumQty = (TextView) this.findViewById(R.id.m3_putshelf_title_qty);
        vBarcode = (EditText) this.findViewById(R.id.m3_putshelf_barcode);
        vScanStore = (EditText) this.findViewById(R.id.m3_putshelf_Store);
        vIsCrossDocking = (TextView) this.findViewById(R.id.m3_putshelf_IsCrossDocking);
        vScanStoreTitle = (TextView) this.findViewById(R.id.m3_putshelf_Store_Title);
        btCancel = (Button) this.findViewById(R.id.m3_putshelf_cancel);
        btSubmitAll = (Button) this.findViewById(R.id.m3_putshelf_submit_all);
        btSubmit = (Button) this.findViewById(R.id.m3_putshelf_submit);
        vListScan = (ListView) this.findViewById(R.id.m3_putshelf_list);

        vBillNo.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btSubmitAll.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        vListScan.setOnItemLongClickListener(this);

        setTitle(getStr(R.string.m3_scan_PutShel));
        // Registers the box, barcode and location fields as scan inputs; onScanEnter dispatches on
        // the field's id.
        readyScan(new EditText[]{vScanBoxCode, vBarcode, vScanStore});

        this.iniMainData();
    }

    /**
     * Applies the start mode, takes a preset bill when arriving from the task list, then loads the
     * bill table asynchronously; only when it returns is the preset bill checked against it
     * through setBillNo.
     */
    void iniMainData() {
        vBillNo.setEnabled(true);
        changeMode(setPutShelf);
        if (TaskListActivity.isGoFromList) {
            // Clears the shared flag so a later open of this screen does not reuse the same task.
            TaskListActivity.isGoFromList = false;
            master = new M3Bill();
            master.BillNo = TaskListActivity.currentTask.get("BillNo");
            vBillNo.setText(master.BillNo);
        }

        TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(
                ScanSowPutShelfActivity.this, "WMS_GetProjectBill", new String[]{
                Comm.CompanyID, billModuleCode, app.user.PersonnelID,
                Comm.StockID}, false) {
            @Override
            public void onTaskSuccessAndHaveData(
                    DataTable table) {
                tableWithBillNo = table;
                // Only a bill preset from the task list is matched here; without one the user
                // picks later from the popup.
                if (master != null && !isNull(master.BillNo)) {
                    DataRow dr = tableWithBillNo.selectFrist("BillNo", master.BillNo);
                    setBillNo(dr);
                }
            }
        };
        task4BillNo.execute();
    }

    /**
     * Opens a picker over tableWithBillNo; the chosen row goes through setBillNo like every other
     * bill selection.
     */
    private void showBillNoSelect() {
        PopupWaveBillSelect select = new PopupWaveBillSelect(
                ScanSowPutShelfActivity.this,
                tableWithBillNo) {

            // 任务选择返回
            @Override
            public void onSelect(DataRow dr) {
                setBillNo(dr);
            }
        };
        select.show();
    }

    /**
     * A null row means the bill is not in the user's list, so the field is cleared with a stop
     * sound; otherwise a fresh M3Bill replaces master, the previous box is dropped and the server
     * check runs.
     */
    private void setBillNo(DataRow dr) {
        if (dr == null) {
            this.showDialogWithStopSound("当前波次不能做此操作!");
            vBillNo.setText("");
        } else {
            master = new M3Bill();
            master.BillNo = dr.get("BillNo");
            master.TaskType = dr.get("ProjectType");
            master.SowingType = dr.get("SowingType");
            master.PickType = dr.get("PickType");
            vBillNo.setText(master.BillNo);
            vScanSumQty.setText("0");
            // A PickType of "2" shows the cross-docking label; any other value hides it.
            if ("2".equals(master.PickType)) {
                vIsCrossDocking.setVisibility(View.VISIBLE);
            } else {
                vIsCrossDocking.setVisibility(View.GONE);
            }
            // Old box lines belong to the previous bill, so they are discarded before the bill is
            // used.
            clearBoxCode();
            checkProjectBillIsExists();
        }
    }

    /**
     * Returns the screen to its "bill chosen, no box" state; setting listScan to null is what
     * later calls test to see that no box is loaded.
     */
    void clearBoxCode() {
        vScanBoxCode.setText("");
        vBarcode.setText("");
        vScanStore.setText("");
        vScanBoxCode.requestFocus();
        vScanSumQty.setText("0");
        vListScan.setAdapter(null);
        listScan = null;
    }

    /**
     * Called only after the detail rows arrive, so listScan is filled; it resets the location
     * fields and the confirmed location, so a new location scan is needed before a normal confirm.
     */
    void iniScanData() {
        if (this.isNull(vScanBoxCode)) {
            toast("箱号不能为空");
            return;
        }
        playBeep();
        changeMode(isPutShelf);
        vScanSumQty.setText("0");
        vBarcode.setText("");
        vScanStore.setText("");
        ExpSowingStorerID = "";
        ExpSowingStorerCode = "";
        vBarcode.requestFocus();
        // Lines are sorted before the adapter is built, so list positions used in addCode and
        // onItemLongClick follow this sorted order.
        Sort4M3MatWithQty sort1 = new Sort4M3MatWithQty();
        Collections.sort(listScan, sort1);
        adapterScan = new ScanPutShelfAdapter(this, listScan);
        vListScan.setAdapter(adapterScan);
        refreshScanQty();
    }

    //商品上架\按箱号播种 播种
    void changeMode(boolean isPutShelf) {
        // Switches every mode-dependent value at once; the btSubmit check lets the method run even
        // when the views are not bound.
        this.isPutShelf = isPutShelf;
        if (isPutShelf) {
            setTitle(getStr(R.string.m3_scan_PutShel));
            this.billModuleCode = "Wms_PutShelfLog";
            BillTaskcode = "PutShelf";
            if (btSubmit != null) {
                btSubmit.setText("上架确认");
                btSubmitAll.setText("整箱上架");
                vScanStoreTitle.setText("实上储位");
            }
        } else {
            setTitle(getStr(R.string.m3_scan_SowBox));
            this.billModuleCode = "WMS_MaterialSowScan";
            BillTaskcode = "Sowing";
            if (btSubmit != null) {
                btSubmit.setText("播种确认");
                btSubmitAll.setText("整箱播种");
                vScanStoreTitle.setText("实播储位");
            }
        }
    }

    //判断此波次是否需要单独立项

    public void checkProjectBillIsExists() {
        // Asks the server whether the bill may be worked with the current task code; success does
        // nothing, while failure drops master, the bill number and the box and shows the server
        // message.
        if (master == null) {
            return;
        }
        TaskExcuteByLabel2 task = new TaskExcuteByLabel2(
                ScanSowPutShelfActivity.this,
                "WMS_CheckProjectBillIsExists",
                new String[]{
                        this.getCompanyID(),
                        this.getPersonnelID(),
                        this.getStockID(),
                        this.master.BillNo,
                        BillTaskcode
                }) {

            @Override
            public void onTaskSuccess(boolean IsAsk, String returnValue,
                                      ArrayList<String> msgs) {

            }

            @Override
            public void onTaskFailed(String msg) {
                master = null;
                vBillNo.setText("");
                clearBoxCode();
                showDialogOK(msg);
            }
        };
        task.execute();
    }

    //根据箱码和波次获取任务
    private void getTaskDetail() {
        // An empty box field makes the scan a no-op.
        if (this.isNull(vScanBoxCode)) {
            return;
        }
        // Without a bill, the box code is used to find it; that path calls back into this method
        // once the bill is set.
        if (master == null || isNull(master.BillNo)) {//如果波次号为空 则 根据箱码反查波次
            GetWaveBillNoByBoxCode();
        } else {
            // The old list is dropped before the request, so a failed or empty result leaves no
            // stale lines to scan against.
            listScan = null;
            vListScan.setAdapter(null);
            String label = "WMS_GetMaterialSowingData";

            TaskGetTableByLabel2 task = new TaskGetTableByLabel2(this, label, new String[]{
                    this.getCompanyID(),
                    this.getPersonnelID(),
                    master.BillNo,
                    getStr(vScanBoxCode),//获取输入输入的箱码 传入  保证输入等码 问题
                    getStockID(), "1"
            }, false) {
                @Override
                public void onTaskSuccessAndHaveData(DataTable table,
                                                     boolean isAsk, String returnValue, ArrayList<String> msgs) {
                    listScan = new ArrayList<M3MatSize>();
                    boolean put = false;
                    boolean sow = false;
                    // Each row becomes one line; SowingStorerID starts equal to the expected
                    // location, and addCode later compares locations through it.
                    for (DataRow dr : table.getRows()) {
                        M3MatSize mat = new M3MatSize();
                        mat.OperType = dr.get("OperType");
                        mat.OperateNode = dr.get("OperTypeName");
                        mat.WaveSequence = dr.get("WaveSequence");
                        mat.BoxSequence = dr.get("BoxSequence");
                        mat.OldStorerID = dr.get("OldStorerID");
                        mat.ExpSowingStorerID = dr.get("ExpSowingStorerID");
                        mat.ExpSowingStorerCode = dr.get("ExpSowingStorerCode");
                        mat.SowingStorerID = dr.get("ExpSowingStorerID");
                        mat.SowingStorerCode = dr.get("ExpSowingStorerCode");
                        mat.MaterialID = dr.get("MaterialID");
                        mat.MaterialCode = dr.get("MaterialCode");
                        mat.MaterialShortName = dr.get("MaterialShortName");
                        mat.UnitID = dr.get("UnitID");
                        mat.SizeID = dr.get("SizeID");
                        mat.SizeName = dr.get("SizeName");
                        mat.Barcode = dr.get("BarCode");
                        mat.BoxID = dr.get("BoxID");
                        // BoxCode is taken from the scanned field, not from the row, and is sent
                        // back as field 17 on submit.
                        mat.BoxCode = getStr(vScanBoxCode);
                        mat.QtyAll = Util.toInt(dr.get("Qty"));
                        mat.SowBoxQty = Util.toInt(dr.get("SowBoxQty"));
                        mat.QtyDiff = Util.toInt(dr.get("DifQty"));
                        // Only lines with quantity still remaining decide the starting mode.
                        if (mat.QtyDiff > 0) {
                            if (mat.OperTypeIsSow()) {
                                sow = true;
                            } else {
                                put = true;
                            }
                        }
                        listScan.add(mat);
                    }
                    // Sowing wins when both types remain; for example, a box with a sow line of
                    // QtyDiff 3 and a put line of QtyDiff 2 opens in sowing mode, though addCode
                    // may still switch modes on the first scan.
                    if (sow) {//箱码中有播种 就播种优先
                        changeMode(false);
                        checkProjectBillIsExists();
                    } else if (put) {
                        changeMode(true);
                        checkProjectBillIsExists();
                    }
                    // Runs even when no line has quantity remaining, in which case the current
                    // mode is kept.
                    iniScanData();
                }

                @Override
                protected void onTaskFailOrNoData(boolean isNoData,
                                                  String returnValue, ArrayList<String> msgs) {
                    super.onTaskFailOrNoData(isNoData, returnValue, msgs);
                }
            };
            task.execute();
        }
    }

    //扫描箱码 获取到 波次号[这里]
    private void GetWaveBillNoByBoxCode() {
        // The value is captured first because setBillNo clears the box field before the callback
        // needs it again.
        final String _boxCode = getStr(vScanBoxCode);
        if (isNull(_boxCode)) {
            return;
        }
        playBeep();
        TaskExcuteByLabel2 task = new TaskExcuteByLabel2(this, "GetWaveBillNoByBoxCode", new String[]{
                this.getCompanyID(),
                this.getStockID(),
                _boxCode}) {

            @Override
            public void onTaskSuccess(boolean IsAsk,
                                      String returnValue, ArrayList<String> msgs) {
                // An empty return means the server found no bill for this box.
                if (isNull(returnValue)) {
                    BaseActivity.playStop();
                    toast("箱号不存在或没有上架信息");
                } else {
                    // The returned bill must also be in the user's bill list; otherwise setBillNo
                    // gets null and reports it.
                    DataRow dr = tableWithBillNo == null ? null : tableWithBillNo.selectFrist("BillNo", returnValue);
                    setBillNo(dr);
                    if (dr != null) {
                        // Puts the box code back after setBillNo cleared it, so the second
                        // getTaskDetail call, now with master set, loads the box lines.
                        vScanBoxCode.setText(_boxCode);
                        getTaskDetail();
                    }
                }
            }

        };
        task.execute();

    }

    //添加商品
    protected void addCode(String data, int qty) {
        // The qty argument is a signed change: 1 per barcode scan, the dialog value on long click,
        // or a saved draft quantity; zero or an empty barcode is ignored.
        if (qty == 0 || isNull(data)) {
            return;
        }
        if (isNull(listScan)) {
            playError();
            return;
        }
        M3MatSize objNow = null;
        int position = 0;
        // Finds the first line with this barcode, ignoring case: before anything is scanned any
        // type matches, afterwards only a line of the current mode's type; position counts up to
        // that line for scrolling.
        for (M3MatSize obj : listScan) {
            if (data.equalsIgnoreCase(obj.Barcode)) {
                if (refreshScanQty() <= 0) {
                    objNow = obj;
                    break;
                }
                if (!isPutShelf && obj.OperTypeIsSow()) {
                    objNow = obj;
                    break;
                }
                if (isPutShelf && obj.OperTypeIsPutShelf()) {
                    objNow = obj;
                    break;
                }
            }
            position++;
        }

        if (objNow == null) {
            toastLong("条码错误!");
            playError();
            return;
        }

        // Remaining is QtyDiff minus Qty; with QtyDiff 5 and Qty 3, adding 2 passes, adding 3
        // fails the next check, and -4 fails the negative check because Qty would become -1.
        if (objNow.QtyDiff - objNow.Qty <= 0 && qty > 0) {
            toastLong("当前货号尺码已经完成!");
            playError();
            return;
        }

        if (objNow.QtyDiff - objNow.Qty < qty) {
            toastLong("数量不能大于:" + objNow.QtyDiff);
            playError();
            return;
        }

        if (objNow.Qty + qty < 0) {
            toastLong(getStr(R.string.m3_msg_QtyDeficiency));
            playError();
            return;
        }

        // The first scan of a box sets the mode from the line's type; after that, lines of the
        // other type are refused until the current quantities are confirmed.
        if (refreshScanQty() <= 0) {
            if (objNow.OperTypeIsSow()) {
                changeMode(false);
            } else {
                changeMode(true);
            }
        } else {
            //上下架和播种混合箱处理
            if (isPutShelf) {
                if (!objNow.OperTypeIsPutShelf()) {
                    toastLong("当前为[货品上架],请先完成[上架确认]!");
                    playError();
                    return;
                }
            } else {
                if (!objNow.OperTypeIsSow()) {
                    toastLong("当前为[按箱号播种],请先完成[播种确认]!");
                    playError();
                    return;
                }
            }
        }

        //存入要上到哪个储位
        String tmpExpSowingStorerID = "";
        String tmpExpSowingStorerCode = "";
        // The location of the first line already holding quantity is the one in progress; for
        // example, after one scan of a line at S1, scanning a line bound for S2 is refused.
        for (M3MatSize obj : listScan) {
            if (obj.Qty > 0) {
                tmpExpSowingStorerID = obj.SowingStorerID;
                tmpExpSowingStorerCode = obj.SowingStorerCode;
                break;
            }
        }

        if (!isNull(tmpExpSowingStorerID)
                && !tmpExpSowingStorerID.equalsIgnoreCase(objNow.SowingStorerID)) {
            showDialogWithErrorSound("上一储位还没有上架!");
            return;
        }


        // State changes only after every check has passed, so a refused scan leaves Qty and the
        // total untouched.
        playBeep();
        objNow.Qty += qty;
        objNow.time = new Date().getTime();
        adapterScan.notifyDataSetChanged();
        refreshScanQty();
        vListScan.setSelection(position);

        // On the first scan of a round no line held quantity, so the target is the scanned line's
        // own expected location.
        if (isNull(tmpExpSowingStorerID)) {
            tmpExpSowingStorerID = objNow.ExpSowingStorerID;
            tmpExpSowingStorerCode = objNow.ExpSowingStorerCode;
        }

        vScanStore.setText(tmpExpSowingStorerCode);
        // Sums the remaining quantity over lines at the target location and stops once it is
        // positive; for example, lines at S1 with 0 and 2 remaining give 2.
        int tmpTotal = 0;
        for (M3MatSize obj : listScan) {
            if (!tmpExpSowingStorerID.equalsIgnoreCase(obj.SowingStorerID)) {
                continue;
            }
            tmpTotal += (obj.QtyDiff - obj.Qty);
            if (tmpTotal > 0) {
                break;
            }
        }
        // Zero means every line at that location is fully scanned; the location code is then
        // written followed by a line break.
        if (tmpTotal == 0) {
            vScanStore.setText(tmpExpSowingStorerCode + "\n");
        }
    }

    /**
     * Location confirmed by the server in checkStoreCode; normal submits need both values and send
     * the id as field 6, and iniScanData and a failed check clear them.
     */
    String ExpSowingStorerID = "";
    String ExpSowingStorerCode = "";

    //检验储位是否扫描正确
    private void checkStoreCode(final String code) {
        // A location scan is refused until some quantity is scanned, since its only purpose is to
        // confirm that quantity.
        if (refreshScanQty() <= 0) {
            showDialogWithErrorSound("没有上架的数量!");
            vBarcode.requestFocus();
            return;
        }

        TaskExcuteByLabel task = new TaskExcuteByLabel(
                ScanSowPutShelfActivity.this, "WMS_SowPutSelf_CheckSowingStoreCode",
                new String[]{
                        getCompanyID(), billModuleCode,
                        code, getStockID()
                }) {
            @Override
            public void onTaskOver(boolean ok, boolean isAsk,
                                   String returnValue) {
                // On success the server's return value is kept as the location id, and the normal
                // submit opens its confirm dialog; nothing is sent until OK is pressed.
                if (ok) {
                    ExpSowingStorerID = returnValue;
                    ExpSowingStorerCode = code;
                    vBarcode.requestFocus();
                    doSubmit(false);
                    BaseActivity.playWin();
                } else {
                    showDialogWithErrorSound(returnValue);
                    ExpSowingStorerID = "";
                    ExpSowingStorerCode = "";
                    vScanStore.requestFocus();
                }
            }
        };
        task.execute();
    }

    //计算扫描数量
    private int refreshScanQty() {
        // Sums Qty and QtyDiff over all lines whatever their type, shows them as
        // "scanned/expected" and returns the scanned sum; for example, lines (2 of 5) and (0 of 3)
        // show "2/8" and return 2. Callers also use the return value to test whether anything is
        // scanned.
        if (isNull(listScan)) {
            return 0;
        }
        int qty = 0;
        int qtyAll = 0;
        for (M3MatSize obj : listScan) {
            qtyAll += obj.QtyDiff;
            qty += obj.Qty;
        }
        vScanSumQty.setText(qty + "/" + qtyAll);
        return qty;
    }

    //计算剩余数量
    private int refreshQtyDiffNow() {
        // Total still unscanned across all lines; submitTask uses it to decide between reloading
        // the box and clearing it.
        if (isNull(listScan)) {
            return 0;
        }
        int qty = 0;
        for (M3MatSize obj : listScan) {
            qty += (obj.QtyDiff - obj.Qty);
        }
        return qty;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        final M3MatSize mat = listScan.get(position);
        HKDialogInputNumDiff dialog = new HKDialogInputNumDiff(this, mat.Qty) {
            @Override
            protected void onBtnOKClick(int val) {
                addCode(mat.Barcode, val);
            }
        };
        dialog.show();
        return false;
    }

    @Override
    public void onClick(View v) {
        // Bill label opens the picker, cancel goes through the same confirmation as the back key,
        // and the two submit buttons select whole-box or normal submit.
        switch (v.getId()) {
            case R.id.m3_putshelf_BillNo:
                showBillNoSelect();
                break;
            case R.id.m3_putshelf_cancel:
                backSure();
                break;
            case R.id.m3_putshelf_submit_all:
                doSubmit(true);
                break;
            case R.id.m3_putshelf_submit:
                doSubmit(false);
                break;
        }
    }

    void backSure() {
        // With a loaded box the user must confirm; the scanned Qty values are then zeroed before
        // the screen closes.
        if (listScan == null) {
            finish();
        } else {//如果有数据 这里处理一下
            HKDialog2 dialog = new HKDialog2(this, "确认取消当前任务吗?") {
                @Override
                protected void onBtnOKClick() {
                    for (M3MatSize obj : listScan) {
                        obj.Qty = 0;
                    }
                    finish();
                }
            };
            dialog.show();
        }
    }

    /**
     * A whole-box submit (isAll) is refused while anything is scanned, and sends every remaining
     * line of the current mode at its own expected location with its full QtyDiff. A normal submit
     * needs a confirmed location and sends only scanned lines at that location.
     */
    private void doSubmit(boolean isAll) {
        if (isNull(listScan)) {
            return;
        }
        if (isAll) {
            if (this.refreshScanQty() > 0) {
                showDialogOK("当前上架数量还没有确认!");
                return;
            }
        } else {
            if (isNull(vScanStore) || isNull(this.ExpSowingStorerCode) || isNull(this.ExpSowingStorerID)) {
                if (isPutShelf)
                    showDialogWithStopSound("实上储位不能为空!");
                else
                    showDialogWithStopSound("实播储位不能为空!");
                vScanStore.requestFocus();
                return;
            }
        }

        JSONArray jsonArray4Submit = new JSONArray();
        int tmpQtyAll = 0;
        int tmpQty = 0;
        for (M3MatSize obj : listScan) {

            // Lines with nothing remaining are never sent in either kind of submit.
            if (obj.QtyDiff <= 0) {
                continue;
            }

            if (isPutShelf) {//如果是上架 ,并且当前没有上架任务就不用组织数据
                if (!obj.OperTypeIsPutShelf()) {
                    continue;
                }
            } else {
                if (!obj.OperTypeIsSow()) {
                    continue;
                }
            }

            // The expected total counts every line of the current mode before the scanned-quantity
            // filter; for example, put lines with 4 of 4 and 0 of 2 scanned send only the first,
            // with expected 6 and actual 4.
            tmpQtyAll += obj.QtyDiff;
            if (obj.Qty > 0 || isAll) {
            } else {
                continue;
            }
            // Fields are positional as the index comments show; inserting a field shifts every
            // later index.
            JSONArray arr2 = new JSONArray();
            arr2.put(Comm.CompanyID);//0
            arr2.put(master.BillNo);//1
            arr2.put(obj.OperType);//2
            arr2.put(obj.WaveSequence);//3
            arr2.put(obj.OldStorerID);//4
            arr2.put(obj.ExpSowingStorerID);//5
            // In whole-box mode a line without an expected location is skipped, although its
            // quantity is already in the expected total.
            if (isAll) {
                //整箱处理 要检查 数据 是否集中
                if (isNull(obj.ExpSowingStorerID)) {
                    continue;
                } else {
                    arr2.put(obj.ExpSowingStorerID);//6
                }
            } else {
                // A normal submit sends the one confirmed location for every line.
                arr2.put(ExpSowingStorerID);//6
            }
            arr2.put(obj.MaterialID);//7
            arr2.put(obj.MaterialCode);//8
            arr2.put(obj.MaterialShortName);//9
            arr2.put(obj.UnitID);//10
            arr2.put(obj.SizeID);//11
            arr2.put(obj.SizeName);//12
            arr2.put(obj.Barcode);//13
            arr2.put(obj.BoxID);//14
            arr2.put(obj.BoxSequence);//15
            if (isAll)
                arr2.put(obj.QtyDiff);//16
            else {
                arr2.put(obj.Qty);//16
            }
            arr2.put(obj.BoxCode);//17
            arr2.put(Comm.StockID);//18
            arr2.put(app.user.PersonnelID);//19
            arr2.put(app.user.UserID);//20
            jsonArray4Submit.put(arr2);
            tmpQty += isAll ? obj.QtyDiff : obj.Qty;
        }

        // Nothing is submitted when no line qualified, or when a normal submit found only zero
        // quantities.
        if (jsonArray4Submit.length() > 0) {
            if (isAll || tmpQty > 0) {

            } else {
                showDialogWithStopSound("没有扫描任何货品!");
                vBarcode.requestFocus();
                return;
            }
        } else {
            showDialogWithStopSound("没有扫描任何货品!");
            vBarcode.requestFocus();
            return;
        }

        // The dialog shows the expected and actual totals, plus the confirmed location for a
        // normal submit.
        String messageFormat = "预上数量:%s, 实上数量:%s";
        if (!isPutShelf) {
            messageFormat = "预播数量:%s, 实播数量:%s";
        }
        String msgNow = String.format(messageFormat, tmpQtyAll, tmpQty);
        String dialogTitle = "上架确认";
        String _msgDialog = String.format("预上数量:%s ,实上数量:%s \n实上储位:%s", tmpQtyAll, tmpQty, ExpSowingStorerCode);
        if (!isPutShelf) {
            dialogTitle = "播种确认";
            _msgDialog = String.format("预播数量:%s ,实播数量:%s \n实播储位:%s", tmpQtyAll, tmpQty, ExpSowingStorerCode);
        }

        if (isAll) {
            messageFormat = "预上数量:%s, 实上数量:%s";
            dialogTitle = "上架确认";
            _msgDialog = String.format("预上数量:%s, 实上数量:%s", tmpQtyAll, tmpQty);
            if (!isPutShelf) {
                dialogTitle = "播种确认";
                messageFormat = "预播数量:%s, 实播数量:%s";
                _msgDialog = String.format("预播数量:%s, 实播数量:%s", tmpQtyAll, tmpQty);
            }
            msgNow = _msgDialog;
        }

        // The array is passed on, and submitTask runs only when the user presses OK.
        final JSONArray jsonArray4Submit2 = jsonArray4Submit;
        HKDialog2 dialog = new HKDialog2(this, dialogTitle, _msgDialog) {
            @Override
            protected void onBtnOKClick() {
                submitTask(jsonArray4Submit2);
            }
        };
        dialog.show();
    }

    //提交上架 播种
    private void submitTask(JSONArray jsonArray4Submit) {
        // A new task is built only when none is held; on success the screen is cleared if nothing
        // was scanned (as after a whole-box submit), otherwise the box is reloaded while any
        // quantity remains, or cleared when none does.
        if (taskSubmit == null) {
            taskSubmit = new TaskSubmitTableByLabel(
                    this, "WMS_MaterialSowTask", jsonArray4Submit) {
                @Override
                public void onTaskOver(boolean ok, String returnValue) {
                    if (ok) {
                        toast("提交成功");
                        if (refreshScanQty() == 0) {
                            clearBoxCode();
                        } else {
                            if (refreshQtyDiffNow() > 0) {//回掉 或者重新加载数据
                                getTaskDetail();
                            } else {
                                clearBoxCode();
                            }
                        }
                    } else {
                        showDialogWithStopSound(returnValue);
                    }
                    taskSubmit = null;
                }
            };
        }
        taskSubmit.execute();
    }

    //返回处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same confirmation as the cancel button and is reported as
        // handled.
        boolean b = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backSure();
                break;
            default:
                b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.draft_lock, menu);
        return true;
    }

    /**
     * 菜单处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving a draft needs scanned quantity; master and listScan are stored under the module
        // code, and the message counts only lines with Qty above zero.
        switch (item.getItemId()) {
            case R.id.menu_draft_get:
                draftGet();
                break;
            case R.id.menu_draft_save:
                if (refreshScanQty() <= 0) {
                    this.showDialogWithStopSound("当前没有扫描记录!");
                    return true;
                } else {
                    master.BoxCode = getStr(vScanBoxCode);
                    if (draftSave(billModuleCode, master, listScan)) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("保存草稿成功!");
                        sb.append("\n波次号:" + master.BillNo);
                        sb.append("\n箱号:" + master.BoxCode);
                        int sizeCount = 0;
                        int sizeSum = 0;
                        for (M3MatSize mat : listScan) {
                            if (mat.Qty > 0) {
                                sizeCount++;
                                sizeSum += mat.Qty;
                            }
                        }
                        sb.append("\n货品尺码:" + sizeCount + "款");
                        sb.append("\n货品尺码数量:" + sizeSum);
                        this.showDialogWithWinSound(sb.toString());
                    }
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 草稿加载处理
     */
    private void draftGet() {
        // Restoring needs a loaded box with nothing scanned, and a saved draft for the same bill,
        // user and box with the same number of lines. Each saved quantity is replayed through
        // addCode onto an unscanned line that isEquals reports as matching, so every scan check
        // applies again. For example, saved quantities 3 and 2 give a sum of 5; if one replay is
        // refused, the screen total differs from it and a warning is shown.
        if (isNull(listScan)) {
            this.showDialogWithStopSound("没有货品明细,不能使用草稿!");
            return;
        }
        master.BoxCode = getStr(vScanBoxCode);
        if (refreshScanQty() > 0) {
            this.showDialogWithStopSound("当前有扫描记录,不能从草稿恢复!");
            return;
        }
        M3Bill _bill = draftGetMaster(billModuleCode);
        if (_bill == null) {
            this.showDialogWithStopSound("获取草稿失败!");
        } else if (!_bill.BillNo.equalsIgnoreCase(master.BillNo)
                || !_bill.UserID.equalsIgnoreCase(getUserID())
                || !_bill.BoxCode.equalsIgnoreCase(master.BoxCode)) {
            this.showDialogWithStopSound("保存的草稿与当前单据不符合,不能从草稿加载!");
        } else {
            ArrayList<M3MatSize> _listScan = draftGetListScan(billModuleCode);
            if (isNull(_listScan)) {
                this.showDialogWithStopSound("获取草稿失败!");
            } else if (listScan.size() != _listScan.size()) {
                this.showDialogWithStopSound("保存的草稿明细与当前明细数据不符合,不能从草稿加载!");
            } else {
                int sizeCount = 0;
                int sizeSum = 0;
                for (M3MatSize _obj : _listScan) {
                    if (_obj.Qty > 0) {
                        for (M3MatSize obj : listScan) {
                            if (obj.Qty == 0 && _obj.isEquals(obj)) {
                                addCode(obj.Barcode, _obj.Qty);
                                sizeCount++;
                                sizeSum += _obj.Qty;
                                break;
                            }
                        }
                    }
                }
                if (refreshScanQty() != sizeSum) {
                    this.showDialogWithStopSound("恢复异常!\n已经执行了恢复但数量有差异,请重新打开任务手动执行!防止数据错误!");
                } else {
                    StringBuffer sb = new StringBuffer();
                    sb.append("从草稿恢复成功!");
                    sb.append("\n波次号:" + master.BillNo);
                    sb.append("\n箱号:" + master.BoxCode);
                    sb.append("\n货品尺码:" + sizeCount + "款");
                    sb.append("\n货品尺码数量:" + sizeSum);
                    this.showDialogWithWinSound(sb.toString());
                }
            }
        }
    }

    @Override
    protected void onScanEnter(int resID, String code, int ruleNum) {
        // Enter in the box field loads the box, in the barcode field adds one unit, and in the
        // location field validates the location.
        switch (resID) {
            case R.id.m3_putshelf_title:
                getTaskDetail();
                break;
            case R.id.m3_putshelf_barcode:
                addCode(code, 1);
                break;
            case R.id.m3_putshelf_Store:
                checkStoreCode(code);
                break;
        }
    }

}
