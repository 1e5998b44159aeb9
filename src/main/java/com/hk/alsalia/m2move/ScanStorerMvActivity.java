/*
 * Drives a handheld-scanner screen that moves stock from one storage container to another.
 * Scanning the source container fetches its item rows from the server and at once requests a
 * put-away calculation, whose result replaces the list and gives each row a suggested destination.
 * Barcode scans and long-press edits then raise or lower each row's scanned quantity within its
 * planned quantity, and while a calculation is active every change must go to the same suggested
 * destination. Entering the destination checks its code on the server, builds a JSON payload of
 * scanned rows, asks for confirmation and sends the move; after that the screen reloads the source
 * container.
 */
package com.hk.alsalia.m2move;

import android.os.Bundle;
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
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKPopupSelectByLabel3;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskGetDataSetByDataSet;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanStorerMvAdapter;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * 移库及货主调拨
 */
public class ScanStorerMvActivity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    ListView vListScan;
    TextView vScanSumQty;
    EditText vOriStorer, vDesStorer, vBarcode;
    Button btCalc, btCancel, btSubmit;
    /**
     * Null until a source container has been loaded, and reset to null while a fetch or a
     * successful submit is under way; addCode and backSure treat null as nothing to work on.
     */
    protected ArrayList<M3MatSize> listScan;// 当前货主下扫描
    ScanStorerMvAdapter adapterScan;
    /**
     * Set true only when a calculation result has replaced the list; from then on addCodeWhenCalc
     * limits changes to one suggested destination at a time.
     */
    boolean isCalc = false;//是否自动计算结果

    private String oriStorerID = "";// 原货主信息
    /**
     * Static, so its value outlives this activity instance; it is set only when getDetail succeeds
     * and is never cleared here.
     */
    public static String oriStorerCode = "";

    /**
     * Holds the suggested destination taken from the first row changed after a calculation, not
     * the code typed into vDesStorer; doSubmit compares the two.
     */
    private String desStorerCode = "";// 目的容器码
    private String desStorerID = "";// 目的容器ID

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_storer_mv);
        vOriStorer = (EditText) findViewById(R.id.m3_storer_mv_OriStorer);
        vScanSumQty = (TextView) findViewById(R.id.m3_storer_mv_title_qty);
        vBarcode = (EditText) findViewById(R.id.m3_storer_mv_barcode);
        vDesStorer = (EditText) findViewById(R.id.m3_storer_mv_DesStorer);
        btCalc = (Button) findViewById(R.id.m3_storer_mv_calc);
        btCancel = (Button) findViewById(R.id.m3_storer_mv_cancel);
        btSubmit = (Button) findViewById(R.id.m3_storer_mv_submit);
        vListScan = (ListView) findViewById(R.id.m3_storer_mv_list);

        btCalc.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        vListScan.setOnItemLongClickListener(this);

        readyScan(new EditText[]{vBarcode, vOriStorer, vDesStorer});
        vOriStorer.requestFocus();
        // Resets state and, when the source field already has text, loads that container straight
        // away.
        iniMainData();
        setTitle(getString(R.string.m2_ssm_stockGoshelf));
    }

    // 所有数据恢复
    void iniMainData() {
        // Clears the expected destination, so the next change after a reload picks a new one.
        desStorerID = "";//容器ID
        desStorerCode = "";//容器编码
        oriStorerID = "";
        vBarcode.setText("");
        vDesStorer.setText("");
        // An empty list with no adapter still blocks barcode scans, because addCode rejects an
        // empty list as well as a null one.
        listScan = new ArrayList<M3MatSize>();
        vListScan.setAdapter(null);
        if (!isNull(vOriStorer)) {
            getDetail(getStr(vOriStorer));
        }
    }
    // 仅恢复扫描数据
    void iniScanData() {
        desStorerID = "";//容器ID
        desStorerCode = "";//容器编码
        // Binds a new adapter to the current listScan; called after every rebuild of the list, so
        // the adapter never points at an old list.
        adapterScan = new ScanStorerMvAdapter(this, listScan);
        vListScan.setAdapter(adapterScan);
        refreshScanQty();
        vBarcode.requestFocus();
    }

    private void getDetail(String storerCode) {
        // 取待上架信息
        listScan = null;
        vListScan.setAdapter(null);
        // Sends company, personnel, user, stock and the scanned container code; the id that comes
        // back becomes the source container ID.
        new TaskGetTableByLabel2(this, "WMS_GetStorerMvData", new String[]{this.getCompanyID(), this.getPersonnelID(), this.getUserID(), this.getStockID(), storerCode}) {
            @Override
            protected void onTaskSuccessAndHaveData(DataTable itemTable, boolean result, String id, ArrayList<String> arrError) {
                isCalc = false;
                // An empty id means the code is not usable, so listScan stays null and later scans
                // and submits are refused.
                if (isNull(id)) {
                    showDialogWithStopSound(getString(R.string.m2_ssm_stockCode1) + storerCode + getString(R.string.m2_ssm_noUse1));
                } else {
                    // 取完所有的
                    oriStorerID = id;
                    oriStorerCode = storerCode;
                    iniScanList(itemTable);
                    // Each successful load is followed by a calculation, so isCalc becomes true as
                    // soon as that second call returns a table.
                    Calc();
                }
            }
        }.execute();
    }

    // 列表显示 ， 默认显示
    private void iniScanList(DataTable itemTable) {
        // Sorting by suggested destination keeps rows that go to the same container next to each
        // other in the list.
        itemTable.sortByColumn("ExpStorerCode");
        listScan = new ArrayList<M3MatSize>();
        // 已扫码显示
        for (DataRow row : itemTable.getRows()) {
            M3MatSize mat = new M3MatSize();
            mat.OperType = row.get("OperType");
            mat.StorerID = row.get("StorerID");
            mat.ExpStorerID = row.get("ExpStorerID");
            if (row.get("ExpStorerCode") == null) {
                mat.ExpStorerCode = "";// 只是这里的空处理方式不一样
            } else {
                mat.ExpStorerCode = row.get("ExpStorerCode");
            }
            mat.Barcode = row.get("BarCode");
            mat.MaterialID = row.get("MaterialID");
            mat.MaterialID = row.get("MaterialID");
            mat.MaterialCode = row.get("MaterialCode");
            mat.MaterialShortName = row.get("MaterialShortName");
            mat.SizeID = row.get("SizeID");
            mat.SizeName = row.get("SizeName");
            // 确认数量
            mat.Qty = Util.toInt(row.get("ConfirmQty"));
            mat.QtyDiff = Util.toInt(row.get("Qty"));
            listScan.add(mat);
        }
        iniScanData();
    }

    /**
     * 添加扫码物料
     *
     * @param barcode <br>
     * @param qty
     */
    private void addCode(String barcode, int qty) {
        if (isNull(vOriStorer)) {
            toast(getString(R.string.m2_ssm_secStorerCannotNull));
            return;
        }
        if (listScan == null || listScan.size() == 0) {
            toast(getString(R.string.m2_ssm_noMatToShelf));
            return;
        }
        System.out.println("data__:" + barcode + "   qty_" + qty);
        if (isNull(barcode)) {
            return;
        }
        M3MatSize mat = null;
        boolean codeIsIn = false;// 只要在清单里找到这个，就算存在这个条码
        // Takes the first row with this barcode that still has room, or any matching row when qty
        // is a correction of zero or less. Example: rows QtyDiff 2/Qty 2 and QtyDiff 3/Qty 0 with
        // the same barcode; a scan of 1 skips the first row and lands on the second.
        for (M3MatSize tmp : listScan) {
            if (barcode.equalsIgnoreCase(tmp.Barcode)) {
                codeIsIn = true;
                if ((tmp.QtyDiff - tmp.Qty) > 0 || qty <= 0) {
                    mat = tmp;
                    break;
                }
            }
        }
        // No row picked: a matching barcode whose rows are all full reports the task as done,
        // otherwise the barcode is reported as not in this container.
        if (mat == null) {
            if (codeIsIn) {
                toastLong(R.string.m3_msg_ThisMatSizeTaskOver);
            } else {
                toastLong(getString(R.string.m2_ssm_notInclodeBarcode));
            }
            playError();
            return;
        }
        // 此物料尺寸完成任务
        if ((mat.QtyDiff - mat.Qty) <= 0 && qty > 0) {
            toastLong(R.string.m3_msg_ThisMatSizeTaskOver);
            playError();
            return;
        }
        // 扫码数量超过该行数量
        if ((mat.QtyDiff - mat.Qty) < qty) {
            toastLong(getStr(R.string.m3_msg_QtyNoMoreThan) + mat.QtyDiff);
            playError();
            return;
        }
        // Rejects a negative correction that would push the row below zero, for example Qty 1 with
        // qty -2.
        if (mat.Qty + qty < 0) {
            toastLong(getStr(R.string.m3_msg_QtyDeficiency));
            playError();
            return;
        }

        // 自动计算才会有下面的判断
        if (isCalc) {
            addCodeWhenCalc(mat, qty);
        } else {
            addCode(mat, qty);
        }
    }

    // 这里处理扫码数据
    private void addCode(M3MatSize mat, int qty) {
        playBeep();
        mat.Qty += qty;
        mat.time = new Date().getTime();
        // Moves the changed row to the top of the list and scrolls there, so the last scanned item
        // is always visible first.
        listScan.remove(mat);
        listScan.add(0, mat);
        vListScan.setSelection(0);
        refreshScanQty();

        int scanQty = 0;
        int qtyDiff = 0;
        for (M3MatSize tmp : listScan) {
            scanQty += tmp.Qty;
            qtyDiff += tmp.QtyDiff - tmp.Qty;
        }
        // When something has been scanned and the remaining amounts add up to zero, focus jumps to
        // the destination field so the user can finish. Example: rows 5/5 and 2/2 give remaining
        // 0.
        if (scanQty > 0 && qtyDiff == 0) {
            vDesStorer.requestFocus();
        }
        adapterScan.notifyDataSetChanged();
    }

    // 这里处理扫码数据
    private void addCodeWhenCalc(M3MatSize mat, int qty) {
        String storerID_tmp = mat.ExpStorerID;

        // The first change after a calculation fixes the expected destination from that row and
        // shows its code as a hint in the destination field.
        if (isNull(desStorerID)) {
            desStorerID = storerID_tmp;
            desStorerCode = mat.ExpStorerCode;
            vDesStorer.setHint(desStorerCode);
        }
        // Rows with another suggested destination are refused until this destination is submitted
        // or the list is reset.
        if (desStorerID.equalsIgnoreCase(storerID_tmp)) {
            addCode(mat, qty);
        } else {
            showDialogWithStopSound(getString(R.string.m2_ssm_lastNotFinish));
            return;
        }
    }

    private void checkDesStorerCode() {
        // This local code is the one typed or scanned by the user; the field with the same name
        // holds the calculated suggestion.
        final String desStorerCode = getStr(vDesStorer);
        int qty = refreshScanQty();
        // 检查数量(已在扫码判断过)
        if (qty <= 0) {
            showDialogWithErrorSound(getString(R.string.m2_ssm_notQtyGoShelf));
            return;
        }
        // On success the callback's string is the destination container ID; on failure the same
        // string is shown as the error text.
        new TaskExcuteByLabel(this, "WMS_StoreUp_CheckStoreCodeGetStoreID", new String[]{this.getCompanyID(), this.getPersonnelID(), this.getStockID(), desStorerCode}) {
            @Override
            public void onTaskOver(boolean result, boolean is_login, String storerID) {
                if (result) {
                    doSubmit(storerID, desStorerCode);
                } else {
                    showDialogWithErrorSound(storerID);
                    // A failed check drops the suggested destination, so the next change after
                    // this may pick a new one.
                    desStorerID = "";
                    ScanStorerMvActivity.this.desStorerCode = "";
                    vOriStorer.requestFocus();
                }
            }
        }.execute();
    }

    // 计算扫描共多少数据
    private int refreshScanQty() {
        int qty = 0;
        if (listScan != null) {
            for (M3MatSize tmp : listScan) {
                qty += tmp.Qty;
            }
        }
        vScanSumQty.setText("" + qty);
        return qty;
    }

    /**
     * desStorerID and desStorerCode here are the checked values from the server, and they take
     * precedence over the fields with the same names.
     */
    private void doSubmit(String desStorerID, final String desStorerCode) {
        if (isNull(listScan)) {
            return;
        }
        if (isNull(vDesStorer) || isNull(desStorerCode) || isNull(desStorerID)) {
            showDialogWithStopSound(getString(R.string.m2_ssm_notEnsureStorer));
            vDesStorer.requestFocus();
            return;
        }
        if (isNull(oriStorerID)) {
            showDialogWithStopSound(getString(R.string.m2_ssm_notEnsureStorer1));
            vOriStorer.requestFocus();
            return;
        }
        final JSONArray data = new JSONArray();
        int plantQty = 0;
        int realQty = 0;
        JSONArray dr = null;
        // plantQty counts the plan of every row with a positive plan, scanned or not, while only
        // scanned rows go into the payload. Example: rows 5/3 and 2/0 give plantQty 7, realQty 3
        // and one payload row.
        for (M3MatSize mat : listScan) {
            if (mat.QtyDiff <= 0) {
                continue;
            }
            plantQty += mat.QtyDiff;
            if (mat.Qty <= 0) {// 扫码数量小于或无，不提交
                continue;
            }
            dr = new JSONArray();
            dr.put(mat.MaterialID);
            dr.put(mat.MaterialCode);
            dr.put(mat.SizeID);
            dr.put(mat.SizeName);
            dr.put(mat.Qty);
            data.put(dr);
            realQty += mat.Qty;
        }
        if (data.length() <= 0 || realQty <= 0) {
            showDialogWithStopSound(getString(R.string.base_noScanMat));
            return;
        }

        final String title = getString(R.string.m2_ssm_ensureShelf);
        String msg = String.format(getString(R.string.m2_ssm_preAndActual), plantQty, realQty, desStorerCode);
        // Without a calculation the suggested code is empty, so any non-empty scanned code takes
        // the mismatch message and the stop sound.
        if (!this.desStorerCode.equalsIgnoreCase(desStorerCode)) {
            msg = String.format(getString(R.string.m2_ssm_preAndActual1), plantQty, realQty, this.desStorerCode, desStorerCode);
            playStop();
        } else {
            playWin();
        }

        new HKDialog2(this, title, msg) {
            @Override
            protected void onBtnOKClick() {
                submitTask(data, desStorerID);
            }
        }.show();

    }

    TaskGetDataSetByDataSet taskSubmit;

    private void submitTask(JSONArray data, String desStorerID) {
        // The task is kept in a field while a submit is pending and cleared in both the success
        // and the failure callback.
        if (taskSubmit == null) {
            taskSubmit = new TaskGetDataSetByDataSet(this, "spWMS_Inv_StorerMove2",
                    new String[]{getCompanyID(), getStockID(), oriStorerID, desStorerID, "7", getPersonnelID(), getUserID()
                            , ""}, data, null, null) {
                @Override
                public void onTaskSuccess(DataTable[] dt, boolean result, String message, ArrayList<String> arrError) {
                    taskSubmit = null;
                    listScan = null;
                    vListScan.setAdapter(null);
                    toast(getString(R.string.base_submitSuccess));
                    // The source field is not cleared, so this reloads the same container and
                    // shows what is still left to move.
                    iniMainData();
                }

                @Override
                public void onTaskFailed(String error) {
                    super.onTaskFailed(error);
                    taskSubmit = null;
                }

            };
        }
        taskSubmit.execute();

    }

    // 自动计算
    private void Calc() {
        JSONArray data = new JSONArray();
        // Only rows with a positive plan are sent as material, size and planned amount; SubAreaID
        // narrows the calculation, and it is empty until a sub-area is picked.
        for (M3MatSize mat : listScan) {
            if (mat.QtyDiff <= 0) {
                continue;
            }
            JSONArray dr = new JSONArray();
            dr.put(mat.MaterialID);
            dr.put(mat.SizeID);
            dr.put(mat.QtyDiff);
            data.put(dr);
        }
        new TaskGetDataSetByDataSet(this, "StroerMv_Calculate_Putshelf",
                new String[]{this.getCompanyID(), this.getStockID(), this.SubAreaID, ""}
                , data, null, null) {
            @Override
            public void onTaskSuccess(DataTable[] dt, boolean result, String message, ArrayList<String> arrError) {
                // A calculation with no table leaves the current list and isCalc as they are.
                if (dt != null && dt.length > 0 && dt[0] != null) {
                    isCalc = true;
                    iniScanList(dt[0]);
                }
            }
        }.execute();
    }

    void backSure() {
        // 未上架前退出，直接返回
        if (listScan == null) {
            finish();
            return;
        }
        new HKDialog2(this, getString(R.string.m2_ssm_cancelTask)) {
            @Override
            protected void onBtnOKClick() {
                // Confirming sets every scanned quantity in memory to zero before the screen
                // closes.
                Iterator<M3MatSize> iterator = listScan.iterator();
                while (iterator.hasNext()) {
                    iterator.next().Qty = 0;
                }
                finish();
            }
        }.show();
    }

    private String SubAreaID = "";// 子分区ID

    private void showSubAreaList() {
        new HKPopupSelectByLabel3(this, "WMS_GetUpSubArea", new String[]{Comm.StockID}
                , new String[]{"SubAreaCode"}, new String[]{getString(R.string.m2_ssm_shelfPart)}, true) {

            @Override
            public void showSelect() {
                // Appends an extra row labelled as select all, whose second value is empty, before
                // the list is shown.
                table.rows.add(new DataRow(table, new String[]{getString(R.string.m2_ssm_selectAll), ""}));
                super.showSelect();
            }

            @Override
            public void onSelect(DataRow row) {
                if (row == null) {
                    return;
                }
                // Picking a sub-area re-runs the calculation, which replaces the list and clears
                // the expected destination through iniScanData.
                SubAreaID = row.get("SubAreaID");
                Calc();
            }
        }.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_storer_mv_cancel:
                backSure();
                break;
            case R.id.m3_storer_mv_calc:
                // The calculation needs a loaded source container, because Calc walks listScan.
                if (isNull(listScan)) {
                    playStop();
                    toast(getString(R.string.m2_ssm_secStorerCannotNull));
                    return;
                }
                showSubAreaList();
                break;
            case R.id.m3_storer_mv_submit:
                checkDesStorerCode();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog's number is applied as a quantity change to the clicked row itself, even when
        // other rows share its barcode.
        final M3MatSize mat = listScan.get(position);
        // The dialog starts from the row's current Qty, and its result goes through the same limit
        // checks as a barcode scan.
        new HKDialogInputNumDiff(this, mat.Qty) {

            @Override
            protected void onBtnOKClick(int inputNum) {
                if ((mat.QtyDiff - mat.Qty) <= 0 && inputNum > 0) {
                    ScanStorerMvActivity.this.toastLong(R.string.m3_msg_ThisMatSizeTaskOver);
                    ScanStorerMvActivity.this.playError();
                    return;
                }
                if ((mat.QtyDiff - mat.Qty) < inputNum) {
                    ScanStorerMvActivity.this.toastLong(ScanStorerMvActivity.this.getStr(R.string.m3_msg_QtyNoMoreThan) + mat.QtyDiff);
                    ScanStorerMvActivity.this.playError();
                    return;
                }
                if (mat.Qty + inputNum < 0) {
                    ScanStorerMvActivity.this.toastLong(ScanStorerMvActivity.this.getStr(R.string.m3_msg_QtyDeficiency));
                    ScanStorerMvActivity.this.playError();
                    return;
                }
                if (isCalc) {
                    addCodeWhenCalc(mat, inputNum);
                } else {
                    ScanStorerMvActivity.this.addCode(mat, inputNum);
                }
            }

        }.show();
        // Returning false reports the long press as not consumed.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key goes through the same confirmation as the cancel button and is
            // consumed.
            backSure();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onScanEnter(int id, String data, int num) {
        switch (id) {
            case R.id.m3_storer_mv_OriStorer:
                playBeep();
                getDetail(data);
                break;
            case R.id.m3_storer_mv_barcode:
                // Each barcode scan adds exactly one unit to a matching row.
                addCode(data, 1);
                break;
            case R.id.m3_storer_mv_DesStorer:
                playBeep();
                // A destination scan triggers the same server check and submit as the submit
                // button.
                checkDesStorerCode();
                break;
        }
    }

}
