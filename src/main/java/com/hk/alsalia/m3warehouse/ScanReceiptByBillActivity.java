/*
 * Receives goods against one bill by scanning in three stages: bill number, then box code, then
 * item barcodes. The bill query loads every bill line into detailList, and the lines that have a
 * pending InQty are copied into listScan, which the list view shows. Each barcode scan adds 1 to
 * the Qty of the matching line. Disabling the bill and box fields marks that a stage is done, and
 * addCode checks those flags before accepting any scan. Submitting sends the box header and the
 * lines with a positive Qty to the server. A successful submit, or a restart, empties both lists
 * and unlocks both fields.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommViewHolder;
import com.hk.alsalia.adapter.CommonAdapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.TaskSubmitTablesByLabel;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 按单号收货
 */
public class ScanReceiptByBillActivity extends BaseScan2Activity  implements View.OnClickListener,AdapterView.OnItemLongClickListener {
    /**
     * Whether vBillNo and vBoxCode are enabled is what shows the current stage: a disabled field
     * means that step has succeeded.
     */
    @BindView(R.id.m3_receiptbybill_BillNo) EditText vBillNo;
    @BindView(R.id.m3_receiptbybill_title_qty) TextView vTitleQty;
    @BindView(R.id.m3_receiptbybill_boxcode) EditText vBoxCode;
    @BindView(R.id.m3_receiptbybill_barcode) EditText vBarCode;
    @BindView(R.id.m3_receiptbybill_list) ListView vListScan;

    /**
     * Both lists hold the same M3MatSize objects, so a Qty change made through listScan is also
     * seen in detailList.
     */
    ArrayList<M3MatSize> detailList,listScan;
    CommonAdapter scanAdapter;
    /**
     * Set from the bill query's message. When it is "0", barcodes match only listScan lines and
     * Qty cannot go above InQty. Any other value lets a barcode match any bill line, with no upper
     * limit.
     */
    String WM0002 = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_receiptbybill_scan);
        ButterKnife.bind(this);
        vListScan.setOnItemLongClickListener(this);
        // onScanEnter switches on the ids of these three fields.
        readyScan(vBillNo,vBoxCode,vBarCode);
        init();
    }

    private void init() {
        setTitle("按单号收货");
        detailList = new ArrayList<M3MatSize>();
        listScan = new ArrayList<M3MatSize>();
    }

    private void getInBill(String BillNo) {
        if(isNull(BillNo)){
            playErrorSoundWithToast("单号不能为空!");
            return;
        }
        // The query sends the current text of vBillNo together with the company id and the stock
        // id.
        TaskGetTableByLabel2 task = new TaskGetTableByLabel2(this,"GetInBillDetail",new String[]{Comm.CompanyID, getStr(vBillNo), Comm.StockID}) {
            @Override
            protected void onTaskSuccessAndHaveData(DataTable table, boolean isAsk, String msg, ArrayList<String> list) {
                // With no rows, the bill field stays enabled, so the user can scan another bill.
                if(isNull(table.rows)){
                    toast("没有查询到数据!");
                    return;
                }
                WM0002 = msg;
                // Rows are appended without clearing the list first, so a second bill could only
                // mix in if doCancel were skipped. The disabled bill field prevents that.
                for (DataRow dr:table.rows) {
                    M3MatSize obj = new M3MatSize();
                    obj.MaterialID = dr.get("MaterialID");
                    obj.MaterialCode = dr.get("MaterialCode");
                    obj.MaterialShortName = dr.get("MaterialShortName");
                    obj.SizeID = dr.get("SizeID");
                    obj.SizeName = dr.get("SizeName");
                    obj.Barcode = dr.get("BarCode");
                    obj.Qty = dr.getValueInt("Qty");
                    obj.InQty = dr.getValueInt("InQty");
                    detailList.add(obj);
                }

                setScanAdapter();
                // Locks the bill stage, and this is what lets addCode accept scans once a box is
                // also accepted.
                vBillNo.setEnabled(false);
                vBoxCode.requestFocus();
            }

            @Override
            protected void onTaskFailOrNoData(boolean isSuccess, String msg, ArrayList<String> list) {
                showDialogWithErrorSound(msg);
            }
        };
        task.execute();
    }

    /**
     * Copies only the lines with InQty > 0 into listScan. Each list row shows size, code, barcode
     * and name on separate lines, with the quantity as scanned/required; for example, Qty 2 and
     * InQty 5 shows "2/5".
     */
    private void setScanAdapter() {
        if(!isNull(detailList)){
            for (M3MatSize obj:detailList) {
                if(obj.InQty>0){
                    listScan.add(obj);
                }
            }
            scanAdapter = new CommonAdapter<M3MatSize>(this, listScan, R.layout.m3_i_scan21) {
                @Override
                public void convert(CommViewHolder holder, M3MatSize item) {
                    holder.setText(R.id.m3_i_scan21_code, item.SizeName + "\r\n" + item.MaterialCode + "\r\n" + item.Barcode+ "\r\n"+ item.MaterialShortName);
                    holder.setText(R.id.m3_i_scan21_qty, item.Qty + "/" + item.InQty);
                }
            };
            vListScan.setAdapter(scanAdapter);
            BaseActivity.playBeep();
        }
    }

    private void getBoxcode(final String BoxCode) {
        if (isNull(BoxCode)) {
            playErrorSoundWithToast("箱号不能为空!");
            return;
        }

        // The server checks the box code under the company and stock ids. On failure the box field
        // stays enabled for a rescan. On success it locks and focus moves to the barcode field.
        TaskExcuteByLabel2 task = new TaskExcuteByLabel2(this, "WMS_Receipt_CheckBoxCodeIsExists", new String[]{getCompanyID(), getStockID(), "0", BoxCode}) {
            @Override
            public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> ls) {
                BaseActivity.playBeep();
                vBarCode.requestFocus();
                vBoxCode.setEnabled(false);
            }

            @Override
            public void onTaskFailed(String msg) {
                showDialogWithErrorSound(msg);
            }
        };
        task.execute();
    }

    /**
     * Sums Qty over listScan and writes the total into vTitleQty; for example, lines at 2 and 3
     * give "5". It returns 0 without touching the title only when listScan is null.
     */
    private int refreshTitleQty() {
        if (listScan == null) {
            return 0;
        }
        if(scanAdapter!=null){
            scanAdapter.notifyDataSetChanged();
        }
        int Qty = 0;
        for (M3MatSize obj : listScan) {
            Qty += obj.Qty;
        }
        vTitleQty.setText(""+Qty);
        return Qty;
    }

    /**
     * Qty默认为1，当Qty为0 只是发声提示
     */
    public void addCode(String BarCode,int Qty) {

        // The order of these checks enforces the stages: bill first, then box, and only then
        // barcodes.
        if (vBillNo.isEnabled()) {
            playErrorSoundWithToast("请先扫描单号!");
            return;
        }

        if (vBoxCode.isEnabled()) {
            playErrorSoundWithToast("请先扫描箱号!");
            return;
        }

        // An empty barcode, or a bill with no lines, is ignored without any sound.
        if (isNull(BarCode) || isNull(listScan)) {
            return;
        }

        if(Qty == 0){
            playBeep();
            return;
        }

        if("0".equals(WM0002)){
            for (M3MatSize obj : listScan) {
                if (BarCode.equalsIgnoreCase(obj.Barcode)) {
                    addCode(obj,Qty);
                    return;
                }
            }
        }else{
            // A line found here may not be in listScan yet. The private addCode inserts it at the
            // top, after which it is counted and submitted.
            for (M3MatSize obj : detailList) {
                if (BarCode.equalsIgnoreCase(obj.Barcode)) {
                    addCode(obj,Qty);
                    return;
                }
            }
        }

        playErrorSoundWithToast("条码错误!");

    }

    /**
     * Qty is a signed change, so a negative value reduces the line. A change that would drop Qty
     * below 0 is refused; for example, Qty 1 with a change of -2 gives -1. In "0" mode, a change
     * that would pass InQty is also refused; for example, InQty 5 and Qty 5 with +1 gives 6.
     */
    private void addCode(M3MatSize obj,int Qty) {
        if(obj==null){
            playErrorSoundWithToast("条码错误!");
        }else if(obj.Qty + Qty < 0){
            playErrorSoundWithToast("数量不足,不足够减少!");
        }else if("0".equals(WM0002) && obj.Qty + Qty > obj.InQty){
            playErrorSoundWithToast("超过单据拣货数量,不能多收!");
        }else{
            BaseActivity.playBeep();
            obj.Qty += Qty;
            // Removing and then reinserting at index 0 moves the line that was just changed to the
            // top. If the line was absent, the remove does nothing and the line is simply added.
            listScan.remove(obj);
            listScan.add(0,obj);
            vListScan.smoothScrollToPosition(0);
            refreshTitleQty();
        }
    }

    /**
     * Resets everything to the bill stage. Both fields are re-enabled, both lists are cleared, and
     * the title shows 0.
     */
    private void doCancel(){
        vBarCode.setText("");
        vBoxCode.setText("");
        vBoxCode.setEnabled(true);
        vBillNo.setText("");
        vBillNo.setEnabled(true);
        vBillNo.requestFocus();
        listScan.clear();
        detailList.clear();
        refreshTitleQty();
    }

    @Override
    protected void onScanEnter(int resID, String code, int ruleNum) {
        switch (resID) {
            case R.id.m3_receiptbybill_BillNo:
                getInBill(code);
                break;
            case R.id.m3_receiptbybill_boxcode:
                getBoxcode(code);
                break;
            case R.id.m3_receiptbybill_barcode:
                addCode(code,1);
                break;
        }
    }

    /**
     * Repeats the checks from duSubmitTip. The header row holds the company, the bill, the
     * personnel id and the box code, and the detail rows hold barcode and Qty.
     */
    private void doSubmit(){
        if (isNull(getStr(vBoxCode))) {
            toast("箱号不能为空!");
            vBoxCode.requestFocus();
            BaseActivity.playStop();
            return;
        }

        if (isNull(listScan) || Integer.parseInt(getStr(vTitleQty)) <= 0) {
            showDialogWithStopSound("收货数量不能为0!");
            return;
        }

        JSONArray masterTable = new JSONArray();
        JSONArray master = new JSONArray();
        master.put(Comm.CompanyID);//CompanyID,BillNo,ReceiptID,BoxCode
        master.put(getStr(vBillNo));
        master.put(getPersonnelID());
        master.put(getStr(vBoxCode));
        masterTable.put(master);

        JSONArray detailTable = new JSONArray();
        for (M3MatSize obj:listScan) {
            // Lines still at 0 are left out of the detail table.
            if(obj.Qty>0){
                JSONArray detail = new JSONArray();//Barcode,Qty
                detail.put(obj.Barcode);
                detail.put(obj.Qty);
                detailTable.put(detail);
            }
        }

        TaskSubmitTablesByLabel task = new TaskSubmitTablesByLabel(this, "WMS_SubmitBoxDetail", masterTable, detailTable, null) {
            @Override
            public void onTaskOver(boolean isOk, boolean isAsk, String msg, ArrayList<String> list) {
                if(isOk){
                    toast("提交成功");
                    // After a successful submit the screen resets, ready for the next bill.
                    doCancel();
                }else{
                    showDialogWithErrorSound(msg);
                }
            }
        };
        task.execute();
    }

    /**
     * Asks for confirmation while showing the scanned total against required, where required is
     * the sum of InQty over listScan; for example, "7 / 10". Only the OK button leads to doSubmit.
     */
    private void duSubmitTip() {
        if (isNull(getStr(vBoxCode))) {
            toast("箱号不能为空!");
            vBoxCode.requestFocus();
            BaseActivity.playStop();
            return;
        }

        if (isNull(listScan) || Integer.parseInt(getStr(vTitleQty)) <= 0) {
            showDialogWithStopSound("收货数量不能为0!");
            return;
        }

        int ReqQty = 0;
        for (M3MatSize obj:listScan) {
            ReqQty+=obj.InQty;
        }

        HKDialog2 dialog = new HKDialog2(this,"当前扫描数量: "+refreshTitleQty()+" / "+ReqQty+"\r\n确定提交吗?") {
            @Override
            protected void onBtnOKClick() {
                doSubmit();
            }
        };
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case  R.id.m3_receiptbybill_submit:
                duSubmitTip();
                break;
            case  R.id.m3_receiptbybill_restart:
                // Asks for confirmation only when something has been scanned, and otherwise resets
                // at once.
                if(Integer.parseInt(getStr(vTitleQty))>0){
                    HKDialog2 dialog = new HKDialog2(this,"确定取消当前作业吗?") {
                        @Override
                        protected void onBtnOKClick() {
                            doCancel();
                        }
                    };
                    dialog.show();
                }else{
                    doCancel();
                }
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final M3MatSize mat = listScan.get(position);
        // The dialog starts from the line's current Qty. Its result goes to addCode as a change,
        // so the same limits apply as for scanning.
        HKDialogInputNumDiff dialog = new HKDialogInputNumDiff(this,mat.Qty) {
            @Override
            protected void onBtnOKClick(int val) {
                addCode(mat,val);
            }
        };
        dialog.show();
        return false;
    }

    /**
     * 一键收货
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(1, R.id.menu_OneKey_Receipt,100,"一键收货");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sets Qty directly to InQty on each unfinished line, changing at most 100 lines per
        // press. It then opens the submit confirmation only if every line is complete. For
        // example, with 150 unfinished lines, the first press fills 100 and shows no dialog, and
        // the second press fills the other 50 and then asks.
        switch (item.getItemId()){
            case R.id.menu_OneKey_Receipt:
                int tmpCount = 0;
                for (M3MatSize obj : listScan) {
                    if(obj.Qty >= obj.InQty){
                        continue;
                    }
                    obj.Qty = obj.InQty;
                    tmpCount++;
                    if(tmpCount>=100){
                        break;
                    }
                }
                refreshTitleQty();
                boolean isFinish = true;
                for (M3MatSize obj : listScan) {
                    if(obj.Qty < obj.InQty){
                        isFinish = false;
                    }
                }
                if(isFinish){
                    duSubmitTip();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
