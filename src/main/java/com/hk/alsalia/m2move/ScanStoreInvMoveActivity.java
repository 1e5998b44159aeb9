/*
 * Lets the operator move stock from one storage location to another by scanning both location
 * codes. A scanned code, from the hardware scanner via onBarcodeRead or typed and ended with a
 * newline, goes into whichever field currentScanAt points to. The field's TextWatcher then checks
 * the code on the server. A valid source sets storeOutID, points scanning at the target and loads
 * the source's material rows into listScan. A valid target sets storeInID. Submit needs both IDs
 * set and different, builds one JSON row per material, asks the user to confirm the total
 * quantity, then sends the rows and resets the screen.
 */
package com.hk.alsalia.m2move;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanBaseAdapter;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 描述:货主库存转移
 */
public class ScanStoreInvMoveActivity extends BaseScanActivity implements View.OnClickListener {
    /**
     * vStoreOut holds the source location code and vStoreIn the target code; their scan order is
     * source first, then target.
     */
    EditText vStoreOut,vStoreIn;
    ListView vListScan;
    // 取消，提交，重置
    Button btCancel,btSubmit,btRestart;
    ScanBaseAdapter adapterScan;

    /**
     * Server ID of the last source location that passed the check; empty until getStoreOutID
     * succeeds, reset by iniScanData, and doSubmit refuses to run while it is empty.
     */
    private String storeOutID = "";
    private String storeInID = "";
    /** 当前扫的是：0 原库位   1 目标库位 **/
    int currentScanAt = 0;

    /**
     * Rows loaded by getListMat; the list adapter is built over this same list, so clearing it
     * empties the display once the adapter is notified or detached.
     */
    protected ArrayList<M3MatSize> listScan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_store_inv_move);

        vStoreOut = findViewById(R.id.m3_scan_store_inv_move_store_out);
        vStoreIn = findViewById(R.id.m3_scan_store_inv_move_store_in);
        vListScan = findViewById(R.id.m3_scan_store_inv_move_list);
        btCancel = findViewById(R.id.m3_scan_store_inv_move_back);
        btSubmit = findViewById(R.id.m3_scan_store_inv_move_submit);
        btRestart = findViewById(R.id.m3_scan_store_inv_move_restart);

        arr4Focus = new EditText[]{vStoreOut, vStoreIn};

        btCancel.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        btRestart.setOnClickListener(this);

        vStoreOut.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // \n就是换行，当扫二维码的时候它自动把换行符发出。
                int selIndex = editable.toString().indexOf('\n');
                // A newline after at least one character means a complete code was entered; a
                // newline at index 0 means nothing useful was entered, so the field is cleared.
                // The setText calls re-enter this watcher, and the nested call does nothing when
                // the new text holds no newline.
                if (selIndex > 0) {
                    String v = editableToBarcode(editable);
                    vStoreOut.setText(v);
                    // Selecting the whole code lets the next scan or keystroke replace it instead
                    // of appending.
                    vStoreOut.setSelection(0, v.length());
                    getStoreOutID();
                } else if (selIndex == 0) {
                    vStoreOut.setText("");
                }
            }
        });
        vStoreOut.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus records which field onBarcodeRead should fill next.
                if (b) {
                    vStoreOut.setSelection(0, vStoreOut.length());
                    currentScanAt = 0;
                }
            }
        });
        vStoreIn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // \n就是换行，当扫二维码的时候它自动把换行符发出。
                int selIndex = editable.toString().indexOf('\n');
                // Same newline rule as the source field, but a complete code here starts the
                // target check.
                if (selIndex > 0) {
                    String v = editableToBarcode(editable);
                    vStoreIn.setText(v);
                    vStoreIn.setSelection(0, v.length());
                    getStoreInID();
                } else if (selIndex == 0) {
                    vStoreIn.setText("");
                }
            }
        });
        vStoreIn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    vStoreIn.setSelection(0, vStoreIn.length());
                    currentScanAt = 1;
                }
            }
        });
        // The list must exist before iniScanData runs, because that method clears it.
        listScan = new ArrayList<>();
        setTitle(getString(R.string.m2_sim_goDownShelf));
        iniScanData();
        readyScan();
    }


    /**
     * 清理扫描，重扫
     */
    private void iniScanData() {
        // On the first call the adapter is still null; on later calls the notify refreshes the
        // attached list view so it shows the now-empty list.
        if (listScan != null) {
            listScan.clear();
        }
        if (adapterScan != null) {
            adapterScan.notifyDataSetChanged();
        }
        adapterScan = null;
        vStoreOut.setText("");
        // Requesting focus on the source field also fires its focus listener, which sets
        // currentScanAt back to 0.
        vStoreOut.requestFocus();
        vStoreIn.setText("");
        storeOutID = "";
        storeInID = "";
        currentScanAt = 0;
    }

    private void getStoreOutID() {
        // Sends company, personnel, stock and the typed code; on success valueScalar carries the
        // location ID, otherwise it carries the error text shown in the toast.
        new TaskExcuteByLabel(this, "WMS_StoreDown_CheckStoreCodeGetStoreID",
                new String[] { getCompanyID(), getPersonnelID(), getStockID(), getStr(vStoreOut) }) {

            @Override
            public void onTaskOver(boolean success, boolean haveData, String valueScalar) {
                if (success) {
                    ScanStoreInvMoveActivity.this.storeOutID = valueScalar;
                    // Scanning is pointed at the target field at once, so a scan that arrives
                    // before focus moves still lands there.
                    currentScanAt = 1;
                    BaseActivity.playBeep();
                    getListMat();
                } else {
                    toastLong(valueScalar);
                    BaseActivity.playError();
                    // The failed check empties the list and detaches the adapter, so the rows of
                    // an earlier location are no longer shown.
                    listScan.clear();
                    vListScan.setAdapter(null);
                    vStoreOut.requestFocus();
                }
            }
        }.execute();
    }

    private void getStoreInID() {
        new TaskExcuteByLabel(this, "WMS_StoreUp_CheckStoreCodeGetStoreID",
                new String[] { getCompanyID(), getPersonnelID(), getStockID(), getStr(vStoreIn) }) {

            @Override
            public void onTaskOver(boolean success, boolean haveData, String valueScalar) {
                if (success) {
                    ScanStoreInvMoveActivity.this.storeInID = valueScalar;
                    BaseActivity.playBeep();
                } else {
                    // Clearing the ID makes doSubmit block until a valid target has been scanned.
                    ScanStoreInvMoveActivity.this.storeInID = "";
                    vStoreIn.requestFocus();
                    toastLong(valueScalar);
                    BaseActivity.playError();
                }
            }
        }.execute();
    }

    /**
     * 获取原库位的物料明细
     */
    private void getListMat() {
        // The query uses the text in the source field, not storeOutID.
        new TaskGetTableByLabel(this, "WMS_StoreInvMove_GetDetail",
                new String[] { Comm.CompanyID,getPersonnelID(),getUserID(),getStockID(), getStr(vStoreOut)},false) {

            @Override
            public void onTaskSuccessAndHaveData(DataTable table) {
                if (listScan != null) {
                    listScan.clear();
                }
                // Each row becomes one entry; the "Qty" column, parsed with Util.toInt, is copied
                // into both QtyDiff and Qty, and QtyDiff is the value doSubmit sends and sums.
                for (DataRow row : table.getRows()) {
                    M3MatSize mat = new M3MatSize();

                    mat.CompanyID =  row.get("CompanyID");
                    mat.OperType =  row.get("OperType");
                    mat.Barcode = row.get("BarCode");
                    mat.MaterialID = row.get("MaterialID");
                    mat.MaterialCode = row.get("MaterialCode");
                    mat.MaterialShortName = row.get("MaterialShortName");
                    mat.SizeID = row.get("SizeID");
                    mat.SizeName = row.get("SizeName");
                    mat.QtyDiff = Util.toInt(row.get("Qty"));
                    mat.Qty =  mat.QtyDiff;
                    listScan.add(mat);
                }
                adapterScan = new ScanBaseAdapter(ScanStoreInvMoveActivity.this, listScan);
                vListScan.setAdapter(adapterScan);
                // Moving focus to the target field also sets currentScanAt to 1 through its focus
                // listener.
                vStoreIn.requestFocus();

            }

            @Override
            protected void onTaskFailOrNoData(boolean isNoData, String valueScalar) {
                // Failure and an empty result are handled alike: focus returns to the source field
                // and the list is emptied.
                vStoreOut.requestFocus();
                listScan.clear();
                vListScan.setAdapter(null);
                BaseActivity.playStop();
            }
        }.execute();
    }
    @Override
    protected void onBarcodeRead(String barCode) {
        // The text set here passes through that field's TextWatcher, and the server check runs
        // only when the text contains a newline after at least one character.
        if (currentScanAt ==  0) {
            vStoreOut.setText(barCode);
        } else {
            vStoreIn.setText(barCode);
        }
    }
    TaskSubmitTableByLabel taskSubmit;

    private void doSubmit() {
        // An empty list makes the method return without any message.
        if (listScan.size() == 0) {
            return;
        }
        if (isNull(storeOutID) || isNull(storeInID)) {
            showDialogWithStopSound(getString(R.string.m2_sim_storerCannotNull));
            return;
        }
        // IDs that differ only in letter case count as the same location.
        if (storeOutID.equalsIgnoreCase(storeInID)) {
            showDialogWithStopSound(getString(R.string.m2_sim_storerCannotSame));
            return;
        }
        int allQty = 0;

        JSONArray json = new JSONArray();
        for (M3MatSize mat : listScan) {
            {
                // Each row is positional: company, stock, personnel, user, OperType, source ID,
                // material ID, code, short name, size ID, QtyDiff, target ID. When system
                // parameter WM0033 is "1", the barcode and the tag list as Gson JSON follow.
                // Reordering these puts values in the wrong columns.
                JSONArray array = new JSONArray();
                array.put(Comm.CompanyID);
                array.put(getStockID());
                array.put(getPersonnelID());
                array.put(getUserID());
                array.put(mat.OperType);
                array.put(storeOutID);
                array.put(mat.MaterialID);
                array.put(mat.MaterialCode);
                array.put(mat.MaterialShortName);
                array.put(mat.SizeID);
                array.put(mat.QtyDiff);

                array.put(storeInID);
                if (Comm.getERPSysParam("WM0033").equals("1")){
                    array.put(mat.Barcode);
                    Gson gson = new Gson();
                    String tagList = gson.toJson(mat.tagList);
                    array.put(tagList);
                }
                // For example, rows with QtyDiff 3, 0 and 5 give allQty 8, which the confirm
                // dialog shows.
                allQty += mat.QtyDiff;
                json.put(array);
            }
        }
        if (json.length() <= 0) {
            showDialogWithStopSound(getString(R.string.base_noScan1));
            return;
        }
        // A sum of zero or less stops the submit even if rows exist.
        if (allQty <= 0) {
            showDialogWithStopSound(getString(R.string.m2_sim_moveQtyIsZero));
            return;
        }
        // A final reference is needed so the anonymous dialog class can use the array.
        final JSONArray jsonArray4Submit = json;
        new HKDialog2(this, getString(R.string.m2_sim_moveAllQty) + allQty) {
            @Override
            protected void onBtnOKClick() {
                // The task is held in a field and set back to null in onTaskOver once each submit
                // finishes.
                if (taskSubmit == null) {
                    taskSubmit = new TaskSubmitTableByLabel(ScanStoreInvMoveActivity.this, "WMS_UpdateStorerMove", jsonArray4Submit) {

                        @Override
                        public void onTaskOver(boolean success, String value) {
                            if (success) {
                                toast(ScanStoreInvMoveActivity.this.getString(R.string.base_submitSuccess));
                                // On success the screen is reset for the next move; on failure the
                                // rows and IDs are kept and the server message is shown.
                                iniScanData();
                            } else {
                                showDialogOK(value);
                            }
                            taskSubmit = null;
                        }
                    };
                }
                taskSubmit.execute();
            }
        }.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.m3_scan_store_inv_move_back) {
            finish();
        } else if (id == R.id.m3_scan_store_inv_move_restart) {
            iniScanData();
        } else if (id == R.id.m3_scan_store_inv_move_submit) {
            doSubmit();
        }
    }
    @Override
    protected void addCode(String barCode, int num) {

    }
}
