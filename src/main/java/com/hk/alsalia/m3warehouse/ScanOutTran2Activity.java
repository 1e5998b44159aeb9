/*
 * Handles box-by-box outbound handover. While isNull(listScan) holds, a scanned code fetches the
 * box table the server returns for it, together with the counterparty value, code and name. After
 * that, each scan confirms one listed box and moves it to the top. When the confirmed count
 * reaches the list size, doSubmit runs at once; the submit button reaches it only after field
 * checks and a dialog. The courier company is chosen from a server list and saved in preferences,
 * which ini reloads on create, on clear and after a successful submit. A long press toggles a
 * box's confirmation.
 */
package com.hk.alsalia.m3warehouse;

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
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKPopupSelectByLabel3;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.TaskSubmitTablesByLabel;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.db.IDNameCacheDao;
import com.hk.alsalia.m3adapter.ScanBox2Adapter;
import com.hk.alsalia.pojo.M3Box;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class ScanOutTran2Activity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    EditText vReceipt, vBarcode;
    TextView vTranCompany, vExchangeObject, vOutMan;
    Button btCancel, btResult, btSubmit, btClear;
    ListView vListScan;
    /**
     * Boxes of the current handover; isOut marks a confirmed box, and confirmed boxes are moved to
     * the front as they are scanned.
     */
    protected ArrayList<M3Box> listScan;
    ScanBox2Adapter adapterScan;
    TaskSubmitTablesByLabel taskSubmit;

    /**
     * These three values come from the lookup's message list and are sent unchanged in the submit
     * header.
     */
    String ObjectValue;//对方单位值
    String ObjectCode;//对方单位编码
    String ObjectName;//对方单位名称
    /**
     * An empty value means no courier is chosen, and the submit button refuses while
     * isNull(ExpressID) holds.
     */
    private String ExpressID = "";    //快递id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.m3_scan_out_tran2);
        vTranCompany = (TextView) findViewById(R.id.m3_scan_out_tran2_trancompany);
        vExchangeObject = (TextView) findViewById(R.id.m3_scan_out_tran2_ExchangeObject);
        vOutMan = (TextView) findViewById(R.id.m3_scan_out_tran2_OutMan);
        vReceipt = (EditText) findViewById(R.id.m3_scan_out_tran2_Receipt);
        vBarcode = (EditText) findViewById(R.id.m3_scan_out_tran2_barcode);
        vListScan = (ListView) findViewById(R.id.m3_scan_out_tran2_list);
        btCancel = (Button) findViewById(R.id.m3_scan_out_tran2_back);
        btSubmit = (Button) findViewById(R.id.m3_scan_out_tran2_submit);
        btClear = (Button) findViewById(R.id.m3_scan_out_tran2_clear);
        btResult = (Button) findViewById(R.id.m3_scan_out_tran2_result);
        vTranCompany.setOnClickListener(this);

        setTitle("按箱交接");
        IDNameCacheDao pcm = new IDNameCacheDao(this);
        // The handover person shown is the logged-in user's personnel name, read from the local
        // ID-name cache.
        vOutMan.setText(pcm.getPersonnelName(app.user.PersonnelID));
        ini();
        readyScan(new EditText[]{vBarcode});
        vListScan.setOnItemLongClickListener(this);
        vBarcode.requestFocus();
    }

    private void ini() {
        ExpressID = "";
        vTranCompany.setText("");
        // Restores the courier last picked in showExpress, so the choice survives resets and
        // restarts of the screen.
        ExpressID = UtilPre.get(this, "OutTran_ExpressID");//快递公司id
        vTranCompany.setText(UtilPre.get(this, "OutTran_ExpressName"));//快递公司名称
        vExchangeObject.setText("");
        vReceipt.setText("");
        vBarcode.setText("");
        // Starts a new empty list and detaches the list view; adapterScan is replaced only when
        // the next lookup succeeds.
        listScan = new ArrayList<M3Box>();
        vListScan.setAdapter(null);
    }

    private void GetTaskDetail(String boxCode) {
        // Sends company, stock, the scanned box code and the constant "1"; the callback needs at
        // least three message entries in list.
        TaskGetTableByLabel2 task = new TaskGetTableByLabel2(this, "OutTran_GetBoxDetial4BoxOutTran",
                new String[]{getCompanyID(), getStockID(), boxCode, "1"}) {
            @Override
            protected void onTaskSuccessAndHaveData(DataTable table, boolean isAsk, String msg,
                                                    ArrayList<String> list) {
                ObjectValue = list.get(0);//对方单位值
                ObjectCode = list.get(1);//对方单位编码
                ObjectName = list.get(2);//对方单位名称
                vExchangeObject.setText(ObjectName);
                // The list is cleared and refilled, so only the boxes from the latest lookup are
                // kept.
                listScan.clear();
                for (DataRow dr : table.getRows()) {
                    M3Box storer = new M3Box();
                    storer.BoxCode = dr.get("BoxCode");
                    storer.BoxID = dr.get("BoxID");
                    // The box whose code equals the barcode field's text when the reply arrives is
                    // marked confirmed and placed first; for a set B1, B2, B3 scanned as B2, the
                    // list becomes B2 (confirmed), B1, B3.
                    if (storer.BoxCode.equalsIgnoreCase(getStr(vBarcode))) {
                        storer.isOut = true;
                        listScan.add(0, storer);
                    } else {
                        listScan.add(storer);
                    }
                }
                adapterScan = new ScanBox2Adapter(ScanOutTran2Activity.this, listScan);
                vListScan.setAdapter(adapterScan);
            }
        };
        task.execute();
    }

    protected void addCode(String data) {
        if (isNull(listScan)) {
            // The first scan of a set beeps before the lookup and is not checked against anything,
            // because there is nothing to check yet.
            playBeep();
            GetTaskDetail(data);
        } else {
            if (!isNull(data)) {
                M3Box obj = null;
                for (M3Box m3 : listScan) {
                    if (data.equalsIgnoreCase(m3.BoxCode)) {
                        obj = m3;
                        break;
                    }
                }
                // A code outside the loaded set gives an error sound and toast and leaves the list
                // unchanged.
                if (obj == null) {
                    playError();
                    toast("错误的条码!");
                    return;
                } else {
                    if (obj.isOut) {
                        showDialogWithErrorSound("箱号已确认!");
                        return;
                    } else {
                        // The confirmation time is recorded, and the box is moved to index 0 with
                        // the list scrolled there, so the latest confirmation is always visible at
                        // the top.
                        obj.time = new Date().getTime();
                        obj.isOut = true;
                        listScan.remove(obj);
                        listScan.add(0, obj);
                        vListScan.setSelection(0);
                        playBeep();
                        adapterScan.notifyDataSetChanged();
                        // Completing the set submits without a dialog and without the courier and
                        // counterparty checks the button makes; for example, with 3 listed boxes
                        // the third confirmation gives 3 == 3 and calls doSubmit.
                        if (refreshScanQty() == listScan.size()) {
                            doSubmit();
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts only confirmed boxes, with 0 while the list is null, and refreshes the adapter if one
     * exists.
     */
    private int refreshScanQty() {
        if (adapterScan != null)
            adapterScan.notifyDataSetChanged();

        int q = 0;
        if (isNull(listScan)) {
            q = 0;
        } else {
            for (M3Box obj : listScan) {
                if (obj.isOut)
                    q++;
            }
        }
        return q;
    }

    private void doSubmit() {
        JSONArray jsonArray1 = new JSONArray();
        JSONArray arr1 = new JSONArray();
        // The header is positional: company, stock, user, personnel, receipt text, counterparty
        // value, code, name, then ExpressID.
        arr1.put(getCompanyID());
        arr1.put(getStockID());
        arr1.put(getUserID());
        arr1.put(getPersonnelID());
        arr1.put(vReceipt.getText());
        arr1.put(ObjectValue);
        arr1.put(ObjectCode);
        arr1.put(ObjectName);
        System.out.println("******ExpressID*****"+ExpressID);
        arr1.put(ExpressID);
        jsonArray1.put(arr1);

        JSONArray jsonArray2 = new JSONArray();
        // Only confirmed boxes are sent, each as a one-element array holding its BoxID;
        // unconfirmed boxes in the list are left out.
        for (M3Box obj : listScan) {
            if (obj.isOut) {
                JSONArray arr2 = new JSONArray();
                arr2.put(obj.BoxID);
                jsonArray2.put(arr2);
            }
        }

        if (taskSubmit == null) {
            this.taskSubmit = new TaskSubmitTablesByLabel(this, "OutTran_Submit4BoxOutTran", jsonArray1, jsonArray2, null) {
                @Override
                public void onTaskOver(boolean isOk, boolean isAsk, String msg, ArrayList<String> msgList) {
                    if (isOk) {
                        // A successful reply flagged isAsk shows its message in a blocking dialog
                        // instead of a toast; in both cases ini resets the screen.
                        if (isAsk) {
                            showDialogWithStopSound(msg);
                        } else {
                            toast("成功提交");
                        }
                        ScanOutTran2Activity.this.ini();
                    } else {
                        ScanOutTran2Activity.this.showDialogWithErrorSound(msg);
                    }
                    taskSubmit = null;
                }
            };
        }
        taskSubmit.execute();
    }

    private boolean backSure() {
        boolean isHandle = false;

        // Only confirmed boxes count here, so a list with no confirmed boxes is discarded without
        // asking.
        int qty = refreshScanQty();
        if (qty > 0) {
            HKDialog2 dialog = new HKDialog2(ScanOutTran2Activity.this, "确定放弃当前扫描结果吗?") {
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

    /**
     * 选择快递公司
     */
    private void showExpress() {
        // Queries the courier list with no parameters and shows only the VendCustName column under
        // the caption 快递公司.
        HKPopupSelectByLabel3 select = new HKPopupSelectByLabel3(this, "WMS_GetExpressList",
                new String[]{}, new String[]{"VendCustName"}, new String[]{"快递公司"},true) {
            @Override
            public void onSelect(DataRow dr) {
                // Clearing the selection blanks the courier on this screen only; the saved
                // preferences stay, so the next ini restores the previously saved courier.
                if (dr == null) {
                    ExpressID = "";
                    vTranCompany.setText("");
                } else {
                    ExpressID = dr.get("VendCustID");
                    vTranCompany.setText(dr.get("VendCustName"));
                    UtilPre.save(ScanOutTran2Activity.this, "OutTran_ExpressID", ExpressID);
                    UtilPre.save(ScanOutTran2Activity.this, "OutTran_ExpressName", dr.get("VendCustName"));
                }
            }
        };
        select.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_scan_out_tran2_trancompany://快递公司
                showExpress();
                break;
            case R.id.m3_scan_out_tran2_back:
                if (!backSure())//如果没有条件去做消除
                    finish();
                break;
            case R.id.m3_scan_out_tran2_clear:
                int q = refreshScanQty();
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
            case R.id.m3_scan_out_tran2_submit://上传
                // Submit requires at least one confirmed box, a counterparty name and a courier,
                // then shows the confirmed count in the dialog before doSubmit.
                if (!isNull(listScan)) {
                    int q2 = refreshScanQty();
                    if (q2 <= 0) {
                        toast("没有出库数量!");
                        return;
                    }
                    if (isNull(getStr(vExchangeObject))) {
                        toast("往来单位不能为空!");
                        return;
                    }
                    if (isNull(ExpressID)) {
                        toast("快递公司不能为空!");
                        return;
                    }
                    HKDialog2 dialog = new HKDialog2(this, "出货箱数: " + q2) {
                        @Override
                        protected void onBtnOKClick() {
                            doSubmit();
                        }
                    };
                    dialog.show();
                }
                break;
            case R.id.m3_scan_out_tran2_result:
                ScanOutTran2Activity.this.gotoActivity(ScanOutTran2Result.class);
                break;
        }
    }

    private Vibrator vibrator;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press flips the confirmation in place without moving the row; un-confirming here
        // is the only way to undo a scan.
        M3Box b = listScan.get(position);
        b.isOut = !b.isOut;
        adapterScan.notifyDataSetChanged();
        if (b.isOut)
            toast("箱号[" + b.BoxCode + "]已经确认!");
        else
            toast("箱号[" + b.BoxCode + "]取消确认!");
        // -1 makes the vibration play once.
        shake(-1);
        return false;
    }

    /**
     * The pattern waits 100 ms and then vibrates for 100 ms; fre is passed as the repeat index.
     */
    private void shake(int fre) {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // 串动的参数数组
        long[] pattern = {100, 100};
        // -1不重复，非-1为从pattern的指定下标开始重复
        vibrator.vibrate(pattern, fre);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // If backSure shows its dialog the key is consumed; otherwise it falls through to
            // default and the base class handles back.
            case KeyEvent.KEYCODE_BACK:
                if (backSure())
                    return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onScanEnter(int resID, String code) {
        switch (resID) {
            // Only scans entered in the barcode field reach addCode; other fields' scans are
            // ignored.
            case R.id.m3_scan_out_tran2_barcode:
                addCode(code);
                break;
        }
    }

}
