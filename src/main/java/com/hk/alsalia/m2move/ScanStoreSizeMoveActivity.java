/*
 * Moves scanned material-size quantities from one store location to another within the current
 * stock. The user first scans the out-store code, which the server validates and turns into
 * storeOutID. Each barcode scan is then merged into listMat, resolved through the local
 * MatSizeBarcodeDao cache or the server, and checked against available stock. Scanning the
 * in-store code validates it and submits at once when the list holds a positive total. doSubmit
 * builds one JSON row per item and, after confirmation, posts them. storeOutID, storeInID, listMat
 * and adapterScan are shared by all these steps, and the lock checkbox lets the out-store survive
 * a reset.
 */
package com.hk.alsalia.m2move;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.RFIDActivity.RFIDCodeDetailActivity;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.MatSizeBarcodeDao;
import com.hk.alsalia.m3adapter.ScanBase21Adapter;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.MaterialSize;
import com.hk.alsalia.pojo.RFIDCode;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

/**
 * 仓间转物料尺码条码转移
 *
 */
public class ScanStoreSizeMoveActivity extends BaseScan2Activity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /* 数据变量 */
    // 用于更新列表
    protected ArrayList<M3MatSize> listMat;
    // 适配器
    ScanBase21Adapter adapterScan;
    // 扫描条码数据库操作类
    private MatSizeBarcodeDao msm;

    /* 界面变量 */
    EditText vStoreOut, vStoreIn, vBarcode;
    /**
     * When checked, iniScanData keeps the out-store code and ID, so several batches can be moved
     * out of the same source without rescanning it.
     */
    CheckBox vLock;
    TextView vInfoStoreOut, vInfoStoreIn, vInfoMat, vInfoMatSize;
    ListView vList;
    Button btCancel, btSubmit, btRestart;

    // 出仓库ID,入仓库ID
    private String storeOutID = "", storeInID = "";

    /**
     * Set to 0 by iniScanData and to 1 once the out-store code has been accepted by the server.
     */
    int currentScanAt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_store_size_move);

        vStoreOut = (EditText) findViewById(R.id.m3_scan_store_size_move_store_out);
        vLock = (CheckBox) findViewById(R.id.m3_scan_store_size_move_lock);
        vBarcode = (EditText) findViewById(R.id.m3_scan_store_size_move_barcode);
        vStoreIn = (EditText) findViewById(R.id.m3_scan_store_size_move_store_in);
        vInfoStoreOut = (TextView) findViewById(R.id.m3_scan_store_size_move_info_store_out);
        vInfoStoreIn = (TextView) findViewById(R.id.m3_scan_store_size_move_info_store_in);
        vInfoMat = (TextView) findViewById(R.id.m3_scan_store_size_move_info);
        vInfoMatSize = (TextView) findViewById(R.id.m3_scan_store_size_move_info2);
        vList = (ListView) findViewById(R.id.m3_scan_store_size_move_list);
        btCancel = (Button) findViewById(R.id.m3_scan_store_size_move_back);
        btSubmit = (Button) findViewById(R.id.m3_scan_store_size_move_submit);
        btRestart = (Button) findViewById(R.id.m3_scan_store_size_move_restart);
        btCancel.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        btRestart.setOnClickListener(this);

        // System parameter WM0033 equal to "1" makes the barcode field show the RFID hint; the
        // same test controls the tag checks in addCode, the extra JSON columns in doSubmit and
        // what a list click does.
        if (Comm.getERPSysParam("WM0033").equals("1")) {
            vBarcode.setHint(getResources().getString(R.string.m1_rece_RFID));
        }

        setTitle(getString(R.string.m2_sss_title));
        iniScanData();
        // The three fields are registered for scanning, and onScanEnter tells them apart by view
        // id.
        readyScan(new EditText[]{vStoreOut, vBarcode, vStoreIn});
    }

    // 初始化扫描数据
    private void iniScanData() {
        // The in-store side is always cleared, while the out-store side is cleared only when the
        // lock is off. The list and adapter are replaced by new instances rather than cleared, and
        // the DAO is recreated too.
        storeInID = "";
        vStoreIn.setText("");
        vBarcode.setText("");
        vInfoStoreIn.setText("");
        vInfoMat.setText("");
        vInfoMatSize.setText("");
        if (vLock.isChecked()) {
            vBarcode.requestFocus();
        } else {
            storeOutID = "";
            vStoreOut.setText("");
            vInfoStoreOut.setText("");
            vStoreOut.requestFocus();
        }

        currentScanAt = 0;
        listMat = new ArrayList<>();// 用于更新列表
        adapterScan = new ScanBase21Adapter(this, listMat);// 重新实例化适配器
        vList.setAdapter(adapterScan);
        vList.setOnItemClickListener(this);
        vList.setOnItemLongClickListener(this);
        msm = new MatSizeBarcodeDao(this);// 条码数据库操作类
    }

    // 获取出仓库信息
    private void getStoreOutID() {
        // Sends company, personnel, stock and the scanned code to the server; on success sResult
        // is taken as the store ID. The scanned list is cleared because each item's QtyDiff was
        // read against the previously selected store.
        new TaskExcuteByLabel(this, "WMS_StoreDown_CheckStoreCodeGetStoreID", new String[]{
                getCompanyID(), getPersonnelID(), getStockID(), getStr(vStoreOut)}) {
            public void onTaskOver(boolean result, boolean haveData, String sResult) {
                if (result) {
                    storeOutID = sResult;
                    currentScanAt = 1;
                    vBarcode.requestFocus();
                    vInfoStoreOut.setText(getString(R.string.m2_sss_outStorer) + getStr(vStoreOut));
                    vInfoMat.setText("");
                    vInfoMatSize.setText("");
                    listMat.clear();
                    adapterScan.notifyDataSetChanged();
                    playBeep();
                } else {
                    // On failure storeOutID keeps its previous value, and focus returns to the
                    // out-store field for a rescan.
                    vStoreOut.requestFocus();
                    toastLong(sResult);
                    playError();
                }
            }
        }.execute();
    }

    // 获取入仓库信息
    private void getStoreInID() {
        // A valid in-store code completes the flow. If refreshTitleQty reports a positive total,
        // doSubmit runs immediately; with an empty list only the ID is recorded.
        new TaskExcuteByLabel(this, "WMS_StoreUp_CheckStoreCodeGetStoreID", new String[]{
                getCompanyID(), getPersonnelID(), getStockID(), getStr(vStoreIn)}) {
            public void onTaskOver(boolean result, boolean haveData, String sResult) {
                if (result) {
                    storeInID = sResult;
                    vInfoStoreIn.setText(getString(R.string.m2_sss_inStorer) + getStr(vStoreIn));
                    playBeep();

                    int iTotal = refreshTitleQty();
                    if (iTotal > 0) {
                        doSubmit();
                    }
                } else {
                    // Clearing the ID on failure makes a later doSubmit stop with the
                    // in-store-missing dialog.
                    storeInID = "";
                    vStoreIn.requestFocus();
                    toastLong(sResult);
                    playError();
                }
            }
        }.execute();
    }

    /**
     * 扫条码检查
     *
     * @param barcode
     * @param Qty
     */
    protected void addCode(String barcode, int Qty) {
        // Both the field text and the server-confirmed ID are required, so a typed but unvalidated
        // out-store code is rejected.
        if (isNull(vStoreOut) || isNull(storeOutID)) {
            playError();
            toast(getString(R.string.m2_sss_scanStorerFirst));
            return;
        }
        String tagID = "";
        if (Comm.getERPSysParam("WM0033").equals("1")) {
            // In tag mode a scan shorter than 12 characters is refused, and a tag already held in
            // any item's tagList is refused as a duplicate. The raw value is kept as tagID, and
            // Comm.formatBarCode turns it into the barcode used for lookup.
            if (barcode.length() < 12) {
                toast(getStr(R.string.m1_rece_hasRFIDCode_Error));
                playError();
                return;
            }

            for (M3MatSize item : listMat) {
                for (RFIDCode item2 : item.tagList) {
                    if (barcode.equals(item2.getTagID())) {
                        toastLong(getStr(R.string.m1_rece_hasRFIDCode));
                        playError();
                        return;
                    }
                }
            }

            tagID = barcode;
            barcode = Comm.formatBarCode(barcode);
        }
        // i tracks the index of the matching item. Example: with Qty 3 and QtyDiff 5, a scan of 1
        // gives 4 ≤ 5 and the item moves to the top; the next scan reaches 5 and the item moves to
        // the end; a third scan gives 6 > 5, so the dialog shows the remainder 0.
        int i = 0;
        M3MatSize objNow;
        for (M3MatSize item : listMat) {
            if (item.Barcode.equalsIgnoreCase(barcode)) {
                if (item.Qty + Qty <= item.QtyDiff) {
                    item.Qty += Qty;
                    if (!tagID.equals("")) {
                        item.tagList.add(0, new RFIDCode(tagID));
                    }
                    objNow = listMat.get(i);
                    listMat.remove(i);
                    // Items that have reached their available quantity sink to the bottom, so
                    // those still being filled stay at the top.
                    if (objNow.Qty == objNow.QtyDiff) {
                        listMat.add(listMat.size(), objNow);
                    } else {
                        listMat.add(0, objNow);
                    }
                    vList.smoothScrollToPosition(0);
                    adapterScan.notifyDataSetChanged();
                    playBeep();
                    // A negative Qty, as passed from the long-click dialog, can bring an item down
                    // to zero, and it is then removed from the list.
                    if (objNow.Qty <= 0) {
                        listMat.remove(objNow);
                        adapterScan.notifyDataSetChanged();
                    }
                } else {
                    showDialogWithStopSound(getString(R.string.m2_sss_outofQty) + (item.QtyDiff - item.Qty));
                }
                return;
            }
            i++;
        }
        // A barcode not yet in the list is looked up in the local cache first; only a cache miss
        // goes to the server.
        ArrayList<MaterialSize> listGet = msm.getListByBarcode(barcode);
        if (listGet != null && listGet.size() > 0) {
            addCode(listGet, Qty, tagID);
            return;
        }
        addCodeVithNetCheck(barcode, Qty, tagID);
    }

    /**
     * Zero matches is an error, and a single match goes straight to the stock query. Several
     * matches (the same barcode on different materials or cards) show a menu labelled by short
     * name and card name.
     */
    void addCode(final ArrayList<MaterialSize> listGet, final int Qty, final String tagID) {
        if (listGet == null || listGet.size() <= 0) {
            playError();
            toast(getString(R.string.m2_sss_barcodeNotExiest));
            return;
        }
        if (listGet.size() > 1) {
            // 条码不唯一，则弹出菜单提供选择
            ArrayList<String> list = new ArrayList<>();
            for (MaterialSize item : listGet) {
                list.add(item.MaterialShortName + "[" + item.CardName + "]");
            }
            new HKPopupMenu(this, list) {
                public void onItemClick(int position) {
                    M3MatSize objNow = new M3MatSize(listGet.get(position));
                    queryMatInv(objNow, Qty, tagID);
                }
            }.show();
            // The error sound plays alongside the menu instead of the success beep; the stock
            // query runs only after the user picks an entry.
            playError();
        } else {
            queryMatInv(new M3MatSize(listGet.get(0)), Qty, tagID);
        }
    }

    /**
     * Every row the server returns is written into the local barcode table. The result is then
     * re-read through the DAO, so server hits follow the same path as cache hits and later scans
     * of this barcode skip the network.
     */
    void addCodeVithNetCheck(final String barcode, final int Qty, final String tagID) {
        new TaskGetTableByLabel(this, "WMS_GetMatSizeByBarcode", new String[]{getCompanyID(), "", barcode},
                false) {
            public void onTaskSuccessAndHaveData(DataTable dtResult) {
                String sql;
                long lNow = new Date().getTime();
                // Util.sqlCreate fills placeholders {0}–{8} in the order of the array below, while
                // the time column is the current epoch milliseconds inserted literally.
                String sqlFormat = "Insert Into " + MatSizeBarcodeDao.getTableName()
                        + " (MaterialID,MaterialCode,MaterialName,CardID,CardName,YearNo,SizeID,SizeName,Barcode,time)"
                        + " Values ({0},{1},{2},{3},{4},{5},{6},{7},{8},"
                        + lNow + ")";
                // 数据库操作
                for (DataRow dr : dtResult.getRows()) {
                    sql = Util.sqlCreate(sqlFormat, new String[]{
                            dr.get("MaterialID"), dr.get("MaterialCode"), dr.get("MaterialShortName"),
                            dr.get("CardID"), dr.get("CardName"),
                            dr.get("YearNo"), dr.get("SizeID"), dr.get("SizeName"),
                            dr.get("Barcode")});
                    msm.execSQL(sql);
                }
                ArrayList<MaterialSize> listGet = msm.getListByBarcode(barcode);
                addCode(listGet, Qty, tagID);
            }

            protected void onTaskFailOrNoData(boolean isNoData, String sResult) {
                playError();
                toast(getString(R.string.base_barcodeNotExiest));
            }
        }.execute();
    }

    // 查询物料的库存信息
    private void queryMatInv(final M3MatSize objNow, final int Qty, final String tagID) {
        // The material info is shown before the server call, so it stays visible even if the query
        // fails.
        String sInfo = String.format(getString(R.string.m2_sss_Mats), objNow.MaterialCode,
                objNow.MaterialShortName, objNow.SizeName, objNow.Barcode);
        vInfoMat.setText(sInfo);
        // Asks for the quantity of this material and size held in the out-store. That figure
        // becomes QtyDiff, the upper limit for later merges in addCode. Example: with 2 in stock,
        // a scan of 1 adds an entry with Qty 1 and QtyDiff 2, while a scan of 3 is refused.
        new TaskExcuteByLabel(this, "WMS_GetStorerQty", new String[]{getCompanyID(), storeOutID,
                getStockID(), objNow.MaterialID, objNow.SizeID}) {
            public void onTaskOver(boolean result, boolean haveData, String sResult) {
                if (result) {
                    if (!tagID.equals("")) {
                        // The tag is attached before the stock check, and the object is discarded
                        // if that check fails.
                        objNow.tagList.add(0, new RFIDCode(tagID));
                    }
                    playBeep();
                    objNow.QtyDiff = Util.toInt(sResult);
                    if (objNow.QtyDiff < Qty) {
                        showDialogWithErrorSound(getString(R.string.m2_sss_stockNotEnough));
                        return;
                    }
                    objNow.Qty = Qty;
                    listMat.add(0, objNow);
                    adapterScan.notifyDataSetChanged();
                } else {
                    toastLong(sResult);
                    playError();
                }
            }
        }.execute();
    }

    /**
     * 判断数据是否正确，然后进行处理
     */
    private void doSubmit() {
        // 数据检查
        if (isNull(storeOutID)) {
            // The checks run in a fixed order: out-store set, in-store set, different stores,
            // non-empty list, positive total. The first failure shows a dialog and stops.
            showDialogWithStopSound(getString(R.string.m2_sss_outStockIsNull));
            vStoreOut.requestFocus();
            return;
        }
        if (isNull(storeInID)) {
            showDialogWithStopSound(getString(R.string.m2_sss_inStockIsNull));
            vStoreIn.requestFocus();
            return;
        }
        // IDs are compared case-insensitively, so moving a location onto itself is refused.
        if (storeOutID.equalsIgnoreCase(storeInID)) {
            showDialogWithStopSound(getString(R.string.m2_sss_inStoEqualsOutStock));
            return;
        }
        if (isNull(listMat)) {
            showDialogWithStopSound(getString(R.string.m2_sss_scanNull));
            return;
        }

        // 先判断是否发生转移
        int totalQty = refreshTitleQty();
        if (totalQty <= 0) {
            showDialogWithStopSound(getString(R.string.m2_sss_noAdjustQty));
            return;
        }

        // 组 json 数据
        final JSONArray jsonArray4Submit = new JSONArray();
        JSONArray jsonArray;
        // Each item becomes one positional array: company, stock, personnel, user, the constant
        // "3", out-store, material ID, code, short name, size ID, quantity and in-store. Tag mode
        // appends the barcode and the Gson-serialized tagList, so the server must expect 14
        // columns in that mode.
        for (M3MatSize item : listMat) {
            jsonArray = new JSONArray();
            jsonArray.put(Comm.CompanyID);
            jsonArray.put(getStockID());
            jsonArray.put(getPersonnelID());
            jsonArray.put(getUserID());
            jsonArray.put("3");
            jsonArray.put(storeOutID);
            jsonArray.put(item.MaterialID);
            jsonArray.put(item.MaterialCode);
            jsonArray.put(item.MaterialShortName);
            jsonArray.put(item.SizeID);
            jsonArray.put(item.Qty);
            jsonArray.put(storeInID);
            if (Comm.getERPSysParam("WM0033").equals("1")) {
                jsonArray.put(item.Barcode);
                jsonArray.put(new Gson().toJson(item.tagList));
            }
            jsonArray4Submit.put(jsonArray);
        }
        if (jsonArray4Submit.length() <= 0) {
            toast(getString(R.string.base_noScanBarcode));
            return;
        }

        // 二次确认
        new HKDialog2(this, getString(R.string.m2_sss_AdjustQty) + totalQty) {
            protected void onBtnOKClick() {
                // A new task is built only when none is held, and onTaskOver resets the field to
                // null so each confirmation gets a fresh task. A successful submit resets the
                // screen through iniScanData; a failure keeps the list for another attempt.
                if (taskSubmit == null) {
                    taskSubmit = new TaskSubmitTableByLabel(ScanStoreSizeMoveActivity.this,
                            "WMS_UpdateStorerMove", jsonArray4Submit) {
                        public void onTaskOver(boolean result, String sResult) {
                            if (result) {
                                toast(getString(R.string.base_submitSuccess));
                                iniScanData();
                            } else {
                                showDialogOK(sResult);
                            }
                            taskSubmit = null;
                        }
                    };
                }
                taskSubmit.execute();
            }
        }.show();
    }

    /**
     * Holds the submit task between its creation in the confirmation handler and its completion
     * callback.
     */
    TaskSubmitTableByLabel taskSubmit;

    // 退出
    private void backSure() {
        // Leaves at once only when all three input fields are empty; otherwise the user must
        // confirm discarding the scans.
        if (isNull(vStoreOut) && isNull(vStoreIn) && isNull(vBarcode)) {
            finish();
            return;
        }
        new HKDialog2(this, getString(R.string.m2_off_giveUpScanned)) {
            protected void onBtnOKClick() {
                finish();
            }
        }.show();
    }

    /**
     * 重计计算总数量
     *
     * @return
     */
    private int refreshTitleQty() {
        // Sums Qty over every list entry. getStoreInID and doSubmit both use this sum to decide
        // whether anything is to be moved.
        int iTotal = 0;
        for (M3MatSize item : listMat) {
            iTotal += item.Qty;
        }
        return iTotal;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_scan_store_size_move_back:
                backSure();
                break;
            case R.id.m3_scan_store_size_move_restart:
                // A confirmation is asked only when scans exist; an empty list resets at once.
                if (!isNull(listMat)) {
                    new HKDialog2(this, getString(R.string.m2_off_giveUpScannedAndRescan)) {
                        protected void onBtnOKClick() {
                            iniScanData();
                        }
                    }.show();
                } else {
                    iniScanData();
                }
                break;
            case R.id.m3_scan_store_size_move_submit:
                doSubmit();
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same confirmation as the back button, and returning true
        // stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backSure();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onScanEnter(int vWitch, String Barcode, int Qty) {
        switch (vWitch) {
            // A new out-store scan clears any in-store choice, so a submit can never pair a fresh
            // source with a stale destination.
            case R.id.m3_scan_store_size_move_store_out:
                vBarcode.setText("");
                vStoreIn.setText("");
                storeInID = "";
                getStoreOutID();
                vBarcode.requestFocus();
                break;
            case R.id.m3_scan_store_size_move_barcode:
                addCode(Barcode, Qty);
                break;
            case R.id.m3_scan_store_size_move_store_in:
                getStoreInID();
                break;
        }
    }

    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Manual quantity edits are offered only when WM0033 is "0". In tag mode quantities come
        // from the tag list instead.
        if (Comm.getERPSysParam("WM0033").equals("0")) {
            // long click,弹出要修改的窗口
            final M3MatSize mat = listMat.get(arg2);
            new HKDialogInputNumDiff(this, mat.Qty) {
                @Override
                protected void onBtnOKClick(int v) {
                    // The entered value goes through addCode as a quantity change, so the same
                    // QtyDiff limit and reordering rules apply.
                    addCode(mat.Barcode, v);
                }
            }.show();
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // In tag mode a click opens the tag list of that row, passing the row index as a string
        // and using request code 1.
        if (Comm.getERPSysParam("WM0033").equals("1")) {
            Intent intent = new Intent(this, RFIDCodeDetailActivity.class);
            intent.putExtra("index", String.valueOf(arg2));
            intent.putExtra("tagList", listMat.get(arg2).tagList);
            startActivityForResult(intent, 1);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 for request 1 is handled. The returned tagList replaces the row's
        // list, and Qty is recounted as the tags whose getIsScan() is empty. Example: 4 tags with
        // one non-empty marker give Qty 3.
        if (requestCode == 1 && resultCode == 1) {
            @SuppressWarnings("unchecked")
            ArrayList<RFIDCode> tagList = (ArrayList<RFIDCode>) data
                    .getSerializableExtra("tagList");
            int index = Integer.parseInt(data.getStringExtra("index"));
            listMat.get(index).tagList = tagList;

            int qty = 0;
            for (RFIDCode item : tagList) {
                if (item.getIsScan().equals("")) {
                    qty++;
                }
            }
            listMat.get(index).Qty = qty;
            adapterScan.notifyDataSetChanged();
            refreshTitleQty();
        }
    }
}
