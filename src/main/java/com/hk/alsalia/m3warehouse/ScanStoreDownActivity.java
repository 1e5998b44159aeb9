/*
 * Runs a two-step screen for taking stock off one storage location. The operator first scans a
 * location code into the title field, which loads that location's stock lines from the server;
 * item barcodes scanned after that add to each line's picked quantity. listScan holds the loaded
 * lines and is shared by the list adapter, the running total and the submit step. isScanMat
 * records which step is active and decides where onBarcodeRead sends a scan. Submit sends every
 * line with a positive picked quantity under the "WMS_UpdateStorerMove" label, resets the screen
 * and offers to open ScanStoreUpActivity.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanBase21Adapter;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.MaterialSize;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class ScanStoreDownActivity extends BaseScanActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    EditText vScanTitle;//储位
    TextView vScanTitleQty;
    ListView vListScan;
    Button btCancel;
    Button btSubmit;
    Button btRestart;
    /**
     * Stays null until a location's detail loads; each line keeps the server stock in QtyDiff and
     * the picked count in Qty.
     */
    protected ArrayList<M3MatSize> listScan;//扫描列表
    ScanBase21Adapter adapterScan;
    TaskSubmitTableByLabel taskSubmit;
    /**
     * While false, scans are treated as a location code; getDetailData sets it true once lines
     * load, and iniScanData sets it back to false.
     */
    boolean isScanMat = false; // 是否已读取储位明细

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_store_down);
        vScanTitle = (EditText) findViewById(R.id.m3_scan_store_down_title);
        vScanTitleQty = (TextView) findViewById(R.id.m3_scan_store_down_title_qty);
        vBarcode = (EditText) findViewById(R.id.m3_scan_store_down_barcode);

        vListScan = (ListView) findViewById(R.id.m3_scan_store_down_list);
        btCancel = (Button) findViewById(R.id.m3_scan_store_down_back);
        btSubmit = (Button) findViewById(R.id.m3_scan_store_down_submit);
        btRestart = (Button) findViewById(R.id.m3_scan_store_down_restart);

        arr4Focus = new EditText[]{vScanTitle, vBarcode};
        vListScan.setOnItemLongClickListener(this);
        btCancel.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        btRestart.setOnClickListener(this);
        // A scanner entry ends with a newline, so the newline is what starts the location lookup.
        vScanTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Index above zero means a code followed by Enter, e.g. "A01\n" gives 3; index 0
                // means a bare Enter, which only clears the field.
                int enterIndex = s.toString().indexOf('\n');
                if (enterIndex > 0) {//输入回车
                    String str = editableToBarcode(s);
                    // setText fires this watcher again, so getDetailData runs once only while the
                    // cleaned text holds no newline.
                    vScanTitle.setText(str);
                    // Selecting the whole text lets the next scan overwrite it instead of
                    // appending.
                    vScanTitle.setSelection(0, str.length());
                    getDetailData();
                } else if (enterIndex == 0) {
                    vScanTitle.setText("");
                }
            }
        });
        vScanTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Selecting everything on focus again lets a new scan replace the old location.
                if (hasFocus) {
                    vScanTitle.setSelection(0, vScanTitle.length());
                }
            }
        });
        setTitle("储位调整:下架");
        readyScan();
    }

    /**
     * 初始化扫描数据
     */
    private void iniScanData() {
        // The list is emptied before the reference is dropped so the adapter, which shares the
        // list, shows no rows after the refresh.
        if (listScan != null) {
            listScan.clear();
        }
        if (adapterScan != null) {
            adapterScan.notifyDataSetChanged();
        }
        listScan = null;
        adapterScan = null;
        vScanTitle.setText("");
        // Re-enables the location field that getDetailData disables while a location is being
        // worked.
        vScanTitle.setEnabled(true);
        vScanTitle.requestFocus();
        vScanTitleQty.setText("0");
        vBarcode.setText("");
        isScanMat = false;
    }


    /**
     * 读取储位的详细信息
     */
    private void getDetailData() {
        // Sends company, personnel, user, stock and the location text; the new list replaces any
        // earlier one only when rows come back.
        TaskGetTableByLabel task = new TaskGetTableByLabel(this,
                "WMS_StoreDown_GetDetail",
                new String[]{Comm.CompanyID, getPersonnelID(),
                        getUserID(), getStockID(), getStr(vScanTitle)},
                false) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable table) {
                listScan = new ArrayList<M3MatSize>();
                for (DataRow dr : table.getRows()) {
                    M3MatSize mat = new M3MatSize();
                    mat.CompanyID = dr.get("CompanyID");
                    mat.OperType = dr.get("OperType");
                    mat.StorerID = dr.get("StorerID");
                    mat.Barcode = dr.get("BarCode");
                    mat.MaterialID = dr.get("MaterialID");
                    mat.MaterialCode = dr.get("MaterialCode");
                    mat.MaterialShortName = dr.get("MaterialShortName");
                    mat.SizeID = dr.get("SizeID");
                    mat.SizeName = dr.get("SizeName");
                    // The server's Qty column becomes QtyDiff, the upper limit for picks on that
                    // line.
                    mat.QtyDiff = Util.toInt(dr.get("Qty"));
                    listScan.add(mat);
                }
                adapterScan = new ScanBase21Adapter(ScanStoreDownActivity.this, listScan);
                vListScan.setAdapter(adapterScan);
                // Locking the location field keeps later scans from switching the location in the
                // middle of a pick.
                vScanTitle.setEnabled(false);
                vBarcode.setText("");
                vBarcode.requestFocus();
                BaseActivity.playBeep();
                isScanMat = true;
            }

            @Override
            protected void onTaskFailOrNoData(boolean isNoData, String msg) {
                // isScanMat stays false on failure or no rows, so the next scan is again taken as
                // a location.
                showDialogWithErrorSound(msg);
                vScanTitle.requestFocus();
            }
        };
        task.execute();
    }


    @Override
    protected void onBarcodeRead(final String data) {
        if (isNull(data)) {
            return;
        }
        // Before a location is confirmed, the appended "\n" sends the code through the title
        // watcher, which starts the lookup.
        if (!isScanMat) {
            vScanTitle.setText(data + "\n");
            vBarcode.setText("");
        } else {
            vBarcode.requestFocus();
            vBarcode.setText(data);
        }
    }

    @Override
    protected void addCode(String data, int qty) {
        System.out.println("data__:" + data + "   qty_" + qty);
        if (isNull(data)) {
            return;
        }

        if (isNull(listScan)) {
            toast("没有货品!");
            return;
        }
        // Matching ignores case and may find several lines, since one barcode can belong to more
        // than one material or size.
        ArrayList<M3MatSize> listFilter = new ArrayList<M3MatSize>();
        for (M3MatSize obj : listScan) {
            if (data.equalsIgnoreCase(obj.Barcode)) {
                listFilter.add(obj);
            }
        }
        addCode(listFilter, qty);
    }

    /**
     * No match is an error, one match is applied directly, and several open a menu labelled
     * name[size] whose choice is applied with the same qty.
     */
    void addCode(ArrayList<M3MatSize> listMS, final int qty) {
        if (listMS == null || listMS.size() <= 0) {
            playError();
            toast("当前储位中没有找到相应的条码!");
            return;
        }

        if (listMS.size() > 1) {
            ArrayList<String> list = new ArrayList<String>();
            for (MaterialSize obj : listMS) {
                list.add(obj.MaterialShortName + "[" + obj.SizeName + "]");
            }
            final ArrayList<M3MatSize> listTemp = listMS;
            HKPopupMenu pop = new HKPopupMenu(this, list) {
                @Override
                public void onItemClick(int position) {
                    M3MatSize obj = listTemp.get(position);
                    addCode(obj, qty);
                    dismiss();
                }
            };
            pop.show();
            // The error sound marks that the scan is still waiting for the operator's choice.
            playError();
            return;
        }

        addCode(listMS.get(0), qty);
    }

    void addCode(final M3MatSize objNow, final int qty) {
        if (objNow == null) {
            toastLong("条码错误!");
            playError();
            return;
        }
        // qty may be negative to undo picks. Example with QtyDiff 5: Qty 5 and qty 1 fails here,
        // Qty 3 and qty 4 fails the next check because 2 < 4, and Qty 0 and qty -1 fails the check
        // below because the sum would be -1.
        if (qty > 0 && (objNow.QtyDiff - objNow.Qty) <= 0) {
            toastLong("库存不足!");
            playError();
            return;
        }
        if ((objNow.QtyDiff - objNow.Qty) < qty) {
            toastLong("数量不能大于:" + objNow.QtyDiff);
            playError();
            return;
        }

        if ((objNow.Qty + qty) < 0) {
            toastLong(getStr(R.string.m3_msg_QtyDeficiency));
            playError();
            return;
        }

        playBeep();
        // The changed line moves to the top of the list and the list scrolls there, so the last
        // scan is always visible.
        objNow.Qty += qty;
        objNow.time = new Date().getTime();
        listScan.remove(objNow);
        listScan.add(0, objNow);
        vListScan.setSelection(0);
        refreshTitleQty();
        adapterScan.notifyDataSetChanged();
    }


    /**
     * 刷新 title qty 的数据显示
     * 是获取 listScan 的总数
     * 并返回
     */
    private int refreshTitleQty() {
        if (adapterScan != null) {
            adapterScan.notifyDataSetChanged();
        }
        int qty = 0;
        if (isNull(listScan)) {
            qty = 0;
        } else {
            for (M3MatSize obj : listScan) {
                qty += obj.Qty;
            }
        }
        vScanTitleQty.setText("" + qty);
        return qty;
    }


    /**
     * 提交数据
     */
    private void doSubmit() {
        if (isNull(vScanTitle)) {
            showDialogWithStopSound("储位不能为空!");
            return;
        }
        // A confirmed location also means listScan is not null for the loop below.
        if (!isScanMat) {
            showDialogWithStopSound("储位没有确认!");
            return;
        }
        JSONArray jsonArray4Submit = new JSONArray();
        int qtyALL = 0;
        // Each row keeps a fixed order of twelve values: company, stock, personnel, user,
        // OperType, StorerID, MaterialID, MaterialCode, short name, SizeID, Qty and an empty
        // string. Lines with zero Qty are left out.
        for (M3MatSize obj : listScan) {
            if (obj.Qty > 0) {
                JSONArray rowArray = new JSONArray();
                rowArray.put(Comm.CompanyID);
                rowArray.put(getStockID());
                rowArray.put(getPersonnelID());
                rowArray.put(getUserID());
                rowArray.put(obj.OperType);
                rowArray.put(obj.StorerID);
                rowArray.put(obj.MaterialID);
                rowArray.put(obj.MaterialCode);
                rowArray.put(obj.MaterialShortName);
                rowArray.put(obj.SizeID);
                rowArray.put(obj.Qty);
                rowArray.put("");
                qtyALL += obj.Qty;
                jsonArray4Submit.put(rowArray);
            }
        }
        if (qtyALL <= 0) {
            showDialogWithStopSound("下架数据量不能为0!");
            return;
        }


        // The operator confirms the total before anything is sent.
        HKDialog2 dialog = new HKDialog2(this, "下架合计数量:" + qtyALL) {
            @Override
            protected void onBtnOKClick() {
                // taskSubmit is set back to null when a submit ends, so each confirmed submit
                // builds a new task with the current rows.
                if (taskSubmit == null) {
                    taskSubmit = new TaskSubmitTableByLabel
                            (ScanStoreDownActivity.this,
                                    "WMS_UpdateStorerMove", jsonArray4Submit) {
                        @Override
                        public void onTaskOver(boolean isOk, String msg) {
                            if (isOk) {
                                // The screen is reset before the question, so it starts empty
                                // whichever answer is given.
                                iniScanData();
                                HKDialog2 dialog = new HKDialog2(ScanStoreDownActivity.this, "进入上架界面?") {
                                    @Override
                                    protected void onBtnOKClick() {
                                        // finish closes this screen, then gotoActivity opens the
                                        // shelving-up screen.
                                        finish();
                                        gotoActivity(ScanStoreUpActivity.class);
                                    }
                                };
                                dialog.show();
                            } else {
                                showDialogOK(msg);
                            }
                            taskSubmit = null;
                        }
                    };
                }
                taskSubmit.execute();
            }
        };
        dialog.show();
    }


    /**
     * 返回
     */
    private void backSure() {
        // Uses the picked total so the operator is only asked when there are picks to lose.
        int qty = refreshTitleQty();
        if (qty > 0) {
            HKDialog2 dialog = new HKDialog2(ScanStoreDownActivity.this,
                    "确定放弃当前扫描结果吗?") {
                @Override
                protected void onBtnOKClick() {
                    finish();
                }
            };
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_scan_store_down_back:
                backSure();
                break;
            case R.id.m3_scan_store_down_submit:
                doSubmit();
                break;
            case R.id.m3_scan_store_down_restart:
                // Restart asks for confirmation only when some quantity has been picked.
                final int qty = refreshTitleQty();
                if (qty > 0) {
                    HKDialog2 dialog = new HKDialog2(ScanStoreDownActivity.this,
                            "确定放弃本次扫描,重新开始吗?") {
                        @Override
                        protected void onBtnOKClick() {
                            iniScanData();
                        }
                    };
                    dialog.show();
                } else {
                    iniScanData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        M3MatSize mat = listScan.get(position);
        // The dialog starts from the line's current Qty, and the value it returns is passed to
        // addCode as a change to add. Since it goes in by barcode, a shared barcode opens the
        // choice menu again.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back with picks on hand opens the confirmation and consumes the key; otherwise
                // it falls through to the default handling.
                int qty = refreshTitleQty();
                if (qty > 0) {
                    backSure();
                    return true;
                }
            default:
        }
        return super.onKeyDown(keyCode, event);
    }
}
