/*
 * Runs a by-box outbound shipping screen. When the list is empty, a scan loads every box related
 * to that code through "OutTran_GetBoxDetial4BoxOutTran" and fills in the customer. Later scans
 * mark matching boxes as shipped and move them to the top. Boxes are M3Box objects in listScan,
 * shown by ScanBox2Adapter, and refreshScanQty() counts the marked ones. When every box is marked,
 * doSubmit() runs automatically; the submit button also allows partial submission after checking
 * customer and carrier. The chosen carrier is stored with UtilPre and restored by ini(), so it
 * carries over between sessions.
 */
package com.hk.alsalia.m7outtran;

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

    //控件
    TextView vTranCompany, vExchangeObject, vOutMan;
    EditText vReceipt, vBarcode;
    ListView vListScan;
    Button btCancel, btSubmit, btClear, btResult;

    /**
     * Filled from the first three result strings of the box lookup and sent in the submit header
     * in the order value, code, name.
     */
    String ObjectCode, ObjectName, ObjectValue;
    private String ExpressID = "";//快递公司ID

    // 扫描
    ScanBox2Adapter adapterScan;
    /**
     * A null or empty list means no box set is loaded yet; addCode uses this to decide between
     * loading and matching.
     */
    protected ArrayList<M3Box> listScan;

    // 交货
    TaskSubmitTablesByLabel taskSubmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_out_tran2);

        // 控件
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


        // 监听器
        vTranCompany.setOnClickListener(this);

        // 设置标题
        setTitle(getString(R.string.m7_clct_receByBox));

        // The operator name comes from the local ID-name cache keyed by the user's personnel ID.
        IDNameCacheDao dao = new IDNameCacheDao(this);
        String name = dao.getPersonnelName(app.user.PersonnelID);
        vOutMan.setText(name);

        // 初始化
        ini();
        // 准备扫描
        readyScan(new EditText[]{vBarcode});
        vListScan.setOnItemLongClickListener(this);

        // 焦点
        vBarcode.requestFocus();
    }

    private void ini() {
        ExpressID = "";
        vTranCompany.setText("");
        // The cleared value is replaced at once by the stored carrier, so a previous choice
        // survives a reset.
        ExpressID = UtilPre.get(this, "OutTran_ExpressID");
        String ExpressName = UtilPre.get(this, "OutTran_ExpressName");
        vTranCompany.setText(ExpressName);

        vExchangeObject.setText("");
        vReceipt.setText("");
        vBarcode.setText("");
        listScan = new ArrayList<>();
        // Empties the visible list; a new adapter is only created after the next successful
        // lookup.
        vListScan.setAdapter(null);
    }

    //region 添加

    /**
     * 从箱码获得明细
     *
     */
    private void GetTaskDetail(String BoxCode) {
        // Sends company, stock, the scanned code and a fixed "1" as the label's parameters.
        new TaskGetTableByLabel2(ScanOutTran2Activity.this, "OutTran_GetBoxDetial4BoxOutTran",
                new String[]{getCompanyID(), getStockID(), BoxCode,"1"}) {


            // 成功并且有数据
            @Override
            protected void onTaskSuccessAndHaveData(DataTable table, boolean isExistTable, String msg, ArrayList<String> tables) {
                ObjectValue = tables.get(0);
                ObjectCode = tables.get(1);
                ObjectName = tables.get(2);
                vExchangeObject.setText(ObjectName);

                // The loaded box set replaces any previous one rather than adding to it.
                listScan.clear();
                for (DataRow detail : table.getRows()) {
                    M3Box m3Box = new M3Box();
                    m3Box.BoxCode = detail.get("BoxCode");
                    m3Box.BoxID = detail.get("BoxID");
                    // The box just scanned is marked shipped and put first. For example, scanning
                    // B2 in an order of B1, B2, B3 gives B2 (marked), B1, B3.
                    if (m3Box.BoxCode.equalsIgnoreCase(ScanOutTran2Activity.this.getStr(vBarcode))) {
                        m3Box.isOut = true;
                        listScan.add(0, m3Box);
                    } else {
                        listScan.add(m3Box);
                    }
                }

                adapterScan = new ScanBox2Adapter(ScanOutTran2Activity.this, listScan);
                vListScan.setAdapter(adapterScan);
            }
        }.execute();
    }

    /**
     * 添加扫描
     *
     * @param type 条码
     */
    protected void addCode(String type) {
        //获取对象及明细
        if (isNull(listScan)) {
            playBeep();
            GetTaskDetail(type);
            return;
        }
        // 空数据不操作
        if (isNull(type)) return;
        // 匹配已扫描
        boolean isMatched = false;
        for (M3Box m3b : listScan) {
            if (type.equalsIgnoreCase(m3b.BoxCode)) {
                isMatched = true;
                if (m3b.isOut) {
                    showDialogWithErrorSound(getString(R.string.m7_clct_boxNumEnsured));
                } else {
                    // Records when the box was confirmed, then moves it to position 0 and scrolls
                    // there so the latest scan is visible.
                    m3b.time = new Date().getTime();
                    m3b.isOut = true;
                    listScan.remove(m3b);
                    listScan.add(0, m3b);
                    vListScan.setSelection(0);

                    //提示音
                    playBeep();
                    // 刷新数据
                    adapterScan.notifyDataSetChanged();
                    int qtyScan2 = refreshScanQty();
                    // Auto-submit fires when the marked count equals the list size. For example,
                    // with 3 boxes, marking the third gives 3 == 3.
                    if (qtyScan2 == listScan.size()) {
                        doSubmit();
                    }
                }
                // Leaving the loop right after the remove/add keeps the for-each from stepping on
                // over a list it has just changed.
                break;
            }
        }
        if (!isMatched) {
            // A code not in the loaded set gives an error sound and toast without changing the
            // list.
            playError();
            toast(getString(R.string.m7_clct_errorBarcode));
        }

    }
    //endregion

    //region 刷新数量

    /**
     * 刷新ScanQty
     *
     * @return 扫描数量
     */
    private int refreshScanQty() {
        if (adapterScan != null) {
            adapterScan.notifyDataSetChanged();
        }
        // Counts boxes with isOut set, or 0 when the list is null or empty.
        int r = 0;
        if (!isNull(listScan)) {
            for (M3Box m3b : listScan) {
                if (m3b.isOut) r++;
            }
        }
        return r;
    }
    //endregion

    //region 提交
    /**
     * 提交
     */
    private void doSubmit() {
        // 为表头增加数据
        JSONArray headerList = new JSONArray();
        // The header row order is company, stock, user, personnel, receipt text, object value,
        // object code, object name, carrier ID.
        JSONArray row0 = new JSONArray();
        row0.put(getCompanyID());
        row0.put(getStockID());
        row0.put(getUserID());
        row0.put(getPersonnelID());
        row0.put(vReceipt.getText());
        row0.put(ObjectValue);
        row0.put(ObjectCode);//客户编号
        row0.put(ObjectName);//客户名称
        System.out.println("******ExpressID*****"+ExpressID);
        row0.put(ExpressID);//快递公司ID

        headerList.put(row0);

        //为表身增加数据
        JSONArray detailList = new JSONArray();
        // Only marked boxes are sent, each as BoxID then BoxCode, so unmarked boxes are left out
        // of a partial submit.
        for (M3Box m3b : listScan) {
            if (m3b.isOut) {
                JSONArray row1 = new JSONArray();
                row1.put(m3b.BoxID);
                row1.put(m3b.BoxCode);
                detailList.put(row1);
            }
        }

        //提交
        if (taskSubmit == null)
            taskSubmit = new TaskSubmitTablesByLabel(this, "OutTran_Submit4BoxOutTran",
                    headerList, detailList, null) {
                @Override
                public void onTaskOver(boolean isSuccess, boolean isAsk, String msg, ArrayList<String> tables) {
                    if (isSuccess) {
                        // A successful result with isAsk set shows its message in a
                        // dialog instead of the success toast.
                        if (isAsk) {
                            showDialogWithStopSound(msg);
                        } else {
                            toast(ScanOutTran2Activity.this.getString(R.string.m7_clct_submitSuccess));
                        }
                        // Both success branches reset the screen; a failure keeps the scans for
                        // another try.
                        ScanOutTran2Activity.this.ini();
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
        int qtyScan = refreshScanQty();
        if (qtyScan > 0) {
            new HKDialog2(ScanOutTran2Activity.this, getString(R.string.base_ensureGiveUp)) {
                @Override
                protected void onBtnOKClick() {
                    finish();
                }
            }.show();
            return true;
        } else return false;
    }


    private void showExpress() {
        // Clearing the choice empties the field but leaves the stored values, so the next ini()
        // restores the earlier carrier.
        new HKPopupSelectByLabel3(this, "WMS_GetExpressList", new String[]{},
                new String[]{"VendCustName"}, new String[]{getString(R.string.m7_clct_vend)}, true) {
            @Override
            public void onSelect(DataRow selectedData) {
                if (selectedData == null) {
                    ExpressID = "";
                    vTranCompany.setText("");
                } else {
                    ExpressID = selectedData.get("VendCustID");
                    vTranCompany.setText(selectedData.get("VendCustName"));
                    UtilPre.save(ScanOutTran2Activity.this, "OutTran_ExpressID", ExpressID);
                    UtilPre.save(ScanOutTran2Activity.this, "OutTran_ExpressName", selectedData.get("VendCustName"));
                }
            }
        }.show();
    }
    //endregion


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.m3_scan_out_tran2_back:
                if (!backSure()) finish();
                break;
            // 重扫
            case R.id.m3_scan_out_tran2_clear:
                int qtyScan1 = refreshScanQty();
                if (qtyScan1 > 0) {
                    new HKDialog2(this, getString(R.string.m7_clct_reScan)) {
                        @Override
                        protected void onBtnOKClick() {
                            ScanOutTran2Activity.this.ini();
                        }
                    }.show();
                } else {
                    ini();
                }
                break;

            case R.id.m3_scan_out_tran2_result:
                gotoActivity(ScanOutTran2Result.class);
                break;
            // 提交
            case R.id.m3_scan_out_tran2_submit:
                //未扫描提示
                if (isNull(listScan)) return;
                // 检查是否有出货箱数
                int qtyOutBox = refreshScanQty();
                if (qtyOutBox <= 0) {
                    this.toast(getString(R.string.m7_clct_noOutQty));
                    return;
                }

                if (isNull(getStr(vExchangeObject))) {
                    this.toast(getString(R.string.m7_clct_custIsNull));
                    return;
                }
                if (isNull(ExpressID)) {
                    this.toast(getString(R.string.m7_clct_vendIsNull));
                    return;
                }
                // The confirmation text shows the current marked-box count.
                new HKDialog2(ScanOutTran2Activity.this, "出货箱数: " + refreshScanQty()) {
                    @Override
                    protected void onBtnOKClick() {
                        ScanOutTran2Activity.this.doSubmit();
                    }
                }.show();
                break;
            case R.id.m3_scan_out_tran2_trancompany:
                showExpress();
                break;
        }
    }

    /**
     * 取消、确认
     * 第一次为确认，第二次取消
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // 取消或确认
        M3Box m3Box = listScan.get(position);
        // The long-press toggles the mark in both directions and does not check for auto-submit,
        // so marking the last box this way still needs the submit button.
        m3Box.isOut = !m3Box.isOut;
        adapterScan.notifyDataSetChanged();
        if (m3Box.isOut) {
            toast(getString(R.string.m7_clct_boxNo) + m3Box.BoxCode + getString(R.string.m7_clct_ensured));
        } else {
            toast(getString(R.string.m7_clct_boxNo) + m3Box.BoxCode + getString(R.string.m7_clct_canceled));
        }
        // shake 震动
        shake(-1);
        // Returning false leaves the long-click unconsumed.
        return false;
    }

    private Vibrator vibrator;

    /**
     * A repeat index of -1 plays the pattern once: wait 100 ms, then vibrate for 100 ms.
     */
    private void shake(int r) {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        long[] pattern = {100, 100};
        vibrator.vibrate(pattern, r);
    }

    // 返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键，提示是否放弃出货
        if (keyCode == KeyEvent.KEYCODE_BACK) if (backSure()) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onScanEnter(int resID, String code, int qty) {
        // Only an enter from the barcode field is handled, and the qty argument is not used.
        if (resID == R.id.m3_scan_out_tran2_barcode) {
            this.addCode(code);
        }
    }
}
