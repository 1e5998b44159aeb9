/*
 * Runs a scan screen that builds a direct-out transfer from boxes: the user picks the out and in
 * warehouses, scans a code whose boxes are loaded from the server, scans boxes to mark them, then
 * submits the marked ones. listScan is the shared state: a scan while it is empty loads it through
 * getStorerBox, later scans mark and reorder its entries, setAdapter and refreshTitleQty redraw
 * it, and doSumbit reads only its marked entries. Warehouses come back from SelectStockActivity
 * under request codes 1 and 2, and the out warehouse is kept in UtilPre so onCreate can restore
 * it.
 */
package com.hk.alsalia.m4out;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.hk.alsalia.comm.HKPopupSelectFromTable3;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.TaskSubmitTablesByLabel;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 直通出库
 */
public class ScanBoxCreateOutWaveActivity extends BaseScan2Activity implements View.OnClickListener {
    @BindView(R.id.m3_scan_boxout_OutStock)
    TextView vOutStock;
    @BindView(R.id.m3_scan_boxout_InStock)
    TextView vInStock;
    @BindView(R.id.m3_scan_boxout_boxcode)
    EditText vBoxCode;
    /**
     * Not bound through ButterKnife; onCreate looks it up with findViewById before attaching the
     * click listener.
     */
    Button vSubmit;
    @BindView(R.id.m3_scan_boxout_list)
    ListView vList;
    CommonAdapter mAdapter;


    /**
     * Boxes loaded for the scanned code; an entry whose IsScan is "0" counts as not yet scanned
     * and any other value as scanned, both for the row colour in setAdapter and for what doSumbit
     * sends.
     */
    ArrayList<M3MatSize> listScan;


    /**
     * Set from the info string of the box-load task and reset to an empty string by doCancel.
     */
    String OldStorerID;

    /**
     * These two values are passed as the "code" extra when SelectStockActivity is opened, telling
     * it whether the out or the in warehouse is being chosen.
     */
    public String WMSSTOCK_CODE = "WMSSTOCK_CODE";
    public String INSROCK_CODE = "INSROCK_CODE";
    /**
     * OutStockID and InStockID must both be non-empty before doSumbit will send anything.
     */
    String OutStockID;
    String OutStockCode;
    String StockName;
    DataTable dtWMSStock;
    DataTable dtInStock;

    String BoxIDArr;
    String BoxCodeList, BoxCodeArr;
    String InStockID;
    String InStockName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_boxout);
        ButterKnife.bind(this);
        vOutStock.setOnClickListener(this);
        vInStock.setOnClickListener(this);
        setTitle(getStr(R.string.m4_cta_CreateTranStore));
        listScan=new ArrayList<>();
        vBoxCode = (EditText) findViewById(R.id.m3_scan_boxout_boxcode);
        vSubmit = (Button)findViewById(R.id.m3_scan_boxout_submit);
        // Registers the box field with the base scanning support; codes entered there reach
        // onScanEnter under this field's id.
        readyScan(vBoxCode);
        vSubmit.setOnClickListener(this);

        // Restores the out warehouse last saved to UtilPre; the in warehouse is not restored and
        // has to be picked again on each create.
        OutStockID= UtilPre.get(this, UtilPre.Str.BoxOutStockID);
        OutStockCode=UtilPre.get(this, UtilPre.Str.BoxOutStockCode);
        vOutStock.setText(OutStockCode);
    }
    private void initData() {
        OutStockID= UtilPre.get(this, UtilPre.Str.BoxOutStockID);
        OutStockCode=UtilPre.get(this, UtilPre.Str.BoxOutStockCode);
        vOutStock.setText(OutStockCode);
        //大仓库获取
        new TaskGetTableByLabel2(this, "Bas_GetWMSSDStock", new String[]{getCompanyID(),getStockID()}){
            @Override
            protected void onTaskSuccessAndHaveData(DataTable table, boolean isRepate, String info, ArrayList<String> batches) {
                dtWMSStock = table;
            }
        }.execute();

        new TaskGetTableByLabel2(this, "Bas_GetOtherSDStock", new String[]{getCompanyID(),getStockID()}){
            @Override
            protected void onTaskSuccessAndHaveData(DataTable table, boolean isRepate, String info, ArrayList<String> batches) {
                dtInStock = table;
            }
        }.execute();
    }
    private void getOldStorer(final String StorerCode) {  //验证储位
        if (isNull(StorerCode)) {
            playErrorSoundWithToast("储位不能为空!");
            return;
        }
        new TaskExcuteByLabel2(this, "WMS_StoreUp_CheckStoreCodeGetStoreID", //判断储位是不是存在
                new String[]{getCompanyID(), getPersonnelID(), getStockID(), StorerCode}) {

            public void onTaskSuccess(boolean isAsk, String info,
                                      ArrayList<String> batches) {
                if ("true".equalsIgnoreCase(batches.get(0)))
                    getStorerBox(StorerCode);
                else
                    showDialogWithErrorSound("转入储位错误!(不可拣货)");
            }

        }.execute();
    }


    /**
     * Loads the boxes for a scanned code through the "WMS_CheckBoxIsTransfer" label, using the
     * global Comm company and stock IDs, and rebuilds listScan with one entry per returned row.
     */
    private void getStorerBox(final String StorerCode) {
        System.out.println("ScanBoxCreateOutWaveActivity.getStorerBox:----------------->1");

         new TaskGetTableByLabel2(this, "WMS_CheckBoxIsTransfer", new String[]{Comm.CompanyID,Comm.StockID,StorerCode }) {
             @Override
             protected void onTaskSuccessAndHaveData(DataTable table, boolean isOk, String info, ArrayList<String> AIDAndErpNoType) {
                 OldStorerID = info;
                 // Clearing first means a successful load replaces any earlier list rather than
                 // appending to it.
                 listScan.clear();   //清空缓存数据
                 BaseActivity.playBeep();
                 vBoxCode.requestFocus();
                 for (DataRow row:table.rows) {
                     M3MatSize matSize=new M3MatSize();
                     matSize.StorerCode=row.get("StorerCode");
                     matSize.BoxCode=row.get("BoxCode");
                     matSize.BoxID=row.get("BoxID");
                     matSize.Qty=row.getValueInt("Qty");
                     // If the scanned code is itself one of the returned box codes, compared
                     // ignoring case, that box is marked scanned at once, so a box code used as
                     // the first scan also counts that box.
                     if(matSize.BoxCode.equalsIgnoreCase(StorerCode)){
                         matSize.IsScan="1";
                     }
                     listScan.add(matSize);
                 }
                 setAdapter();
             }
             // On failure or when no rows come back, listScan is left as it was and only the error
             // text is shown.
             @Override
             protected void onTaskFailOrNoData(boolean isOk, String info, ArrayList<String> AIDAndErpNoType) {
                 showDialogWithErrorSound(info);
             }
         }.execute();

    }

    /**
     * Builds a fresh adapter over listScan on every call instead of notifying the old one; rows
     * whose IsScan is "0" get a fully transparent background and every other row opaque red (ARGB
     * 0xffff0000).
     */
    private void setAdapter() {
        if (listScan == null)
            return;
        mAdapter = new CommonAdapter<M3MatSize>(this, listScan, R.layout.m3_i_scan21) {
            @Override
            public void convert(CommViewHolder viewHolder, M3MatSize matSize) {
                viewHolder.setText(R.id.m3_i_scan21_code, matSize.BoxCode);
                viewHolder.setText(R.id.m3_i_scan21_qty, matSize.Qty + "");
                if ("0".equals(matSize.IsScan))
                    viewHolder.setBackGroundColor(0x00000000);
                else
                    viewHolder.setBackGroundColor(0xffff0000);
            }
        };

        vList.setAdapter(mAdapter);
    }

    /**
     * With an empty list the scan is treated as a code to load boxes for; otherwise it must match
     * a loaded box code, ignoring case, or a "wrong box" toast is shown.
     */
    private void scanBox(String BoxCode) {   //扫描码
        System.out.println("ScanBoxCreateOutWaveActivity.scanBox:-------------------------");
        if (isNull(BoxCode)) {
            return;
        }
        System.out.println("ScanBoxCreateOutWaveActivity.scanBox:-------------------------"+listScan.size());
        if(listScan.size()<=0) {  //判断新增 已经有箱子了 就不需要获取箱子
            getStorerBox(BoxCode);
        }else {
            for (M3MatSize matSize : listScan) {
                if (BoxCode.equalsIgnoreCase(matSize.BoxCode)) {
                    // A box already marked is not counted twice: a stop sound plays and the list
                    // is left unchanged.
                    if("1".equals(matSize.IsScan)){
                        playStopSoundWithToast("箱号已完成!");
                        return;
                    }
                    playBeep();
                    matSize.IsScan="1";
                    // The matched box is moved to the end of the list, so for A, B, C with B
                    // scanned the order becomes A, C, B. The return right after this is required,
                    // because removing from listScan inside the for-each and then carrying on the
                    // loop would throw ConcurrentModificationException.
                    listScan.remove(matSize);
                    listScan.add(listScan.size(),matSize);
                    refreshTitleQty();
                    vList.smoothScrollToPosition(0);
                    setAdapter();
                    return;
                }
            }
            toast("箱号错误!");
        }
    }

    /**
     * Tells the current adapter that listScan has changed; does nothing if the list is null or no
     * adapter has been built yet.
     */
    private void refreshTitleQty() {
        if (listScan == null)
            return;

        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

        int qty = 0;
        for (M3MatSize matSize : listScan) {
            if ("1".equals(matSize.IsScan)) {
                qty += matSize.Qty;
            }
        }
    }

    /**
     * Resets the screen for a new transfer by emptying the box field, the list and OldStorerID;
     * the chosen warehouses are kept.
     */
    private void doCancel() {
        vBoxCode.setText("");
        OldStorerID = "";
        listScan.clear();

        refreshTitleQty();
    }

    /**
     * 提交事件
     */
    private void doSumbit() {
        if (isNull(OutStockID)) {
            playErrorSoundWithToast("调出仓库不能为空");
            return;
        }
        if (isNull(InStockID)) {
            playErrorSoundWithToast("调入仓库不能为空");
            return;
        }

        if (isNull(listScan)) {
            playErrorSoundWithToast("调整数量不能为0!");
            return;
        }
        // Builds two comma lists from scanned entries only; for scanned boxes A1 and B2
        // BoxCodeList becomes "'A1','B2'," and BoxCodeArr "A1,B2,", and the substring calls drop
        // the trailing comma to give "'A1','B2'" and "A1,B2".
        BoxCodeList="";BoxCodeArr="";
        for (M3MatSize Scan:listScan) {
            if("0".equals(Scan.IsScan))
                continue;
            BoxCodeList=BoxCodeList+"'"+Scan.BoxCode+"',";
            BoxCodeArr=BoxCodeArr+Scan.BoxCode+",";
        }
        // When no entry is scanned BoxCodeList stays an empty string, so this check stops the
        // submit before the button is disabled.
        if(isNull(BoxCodeList)||BoxCodeList.length()<=2){
            toast("请扫描箱号!");
            return;
        }else{
            BoxCodeList=BoxCodeList.substring(0,BoxCodeList.length()-1);
            BoxCodeArr=BoxCodeArr.substring(0,BoxCodeArr.length()-1);
        }


        // Kept disabled while the request runs so the button cannot send the same boxes again;
        // both branches of onTaskOver turn it back on.
        vSubmit.setEnabled(false);
        JSONArray allJArr = new JSONArray();

        // Holds company, stock, out warehouse, in warehouse, user and personnel IDs followed by a
        // fixed remark, in that order, and is sent as the only row of the first table.
        JSONArray M3HeaderRow = new JSONArray();

        M3HeaderRow.put(getCompanyID());  //公司ID
        M3HeaderRow.put(getStockID()); //仓库ID
        M3HeaderRow.put(OutStockID); //调出仓库ID
        M3HeaderRow.put(InStockID); //调入仓库ID
        M3HeaderRow.put(getUserID()); //用户iD
        M3HeaderRow.put(getPersonnelID()); //经办人ID
        M3HeaderRow.put("直通出库创建!");
        allJArr.put(M3HeaderRow);

        // Second table: one single-column row per scanned box code, skipping entries whose IsScan
        // is "0".
        JSONArray ArrIn = new JSONArray();   //键值
        for (M3MatSize cData : listScan) {
            if("0".equals(cData.IsScan))
                continue;

            JSONArray singleRow = new JSONArray();
            singleRow.put(cData.BoxCode);
            ArrIn.put(singleRow);
        }
        new TaskSubmitTablesByLabel(this, "WMS_SubmitBoxIsTransfer", allJArr, ArrIn, null) {
            @Override
            public void onTaskOver(boolean tSuccess, boolean isAsk, String info, ArrayList<String> AIDAndErpNoType) {
                // On success doCancel empties the list so the next transfer starts fresh; on
                // failure the scanned list is kept so the same boxes can be submitted again.
                if (tSuccess) {
                    showDialogWithWinSound("出库完成!");
                    doCancel();
                    vSubmit.setEnabled(true);
                } else {
                    showDialogWithErrorSound(info);
                    vSubmit.setEnabled(true);
                }
            }
        }.execute();

    }

    private void showOutStockSelect() {
        new HKPopupSelectFromTable3(this, dtWMSStock, "StockName",false) {
            @Override
            public void onSelect(DataRow dr) {
                OutStockID = dr.get("StockID");
                OutStockCode = dr.get("StockCode");
                vOutStock.setText(OutStockCode);
                UtilPre.save(ScanBoxCreateOutWaveActivity.this, UtilPre.Str.BoxOutStockID, OutStockID);
                UtilPre.save(ScanBoxCreateOutWaveActivity.this, UtilPre.Str.BoxOutStockCode, OutStockCode);

            }
            @Override
            public void onClear() {
            }

            public void onRefresh() {   //刷新表
            }
        }.show();
    }
    private void showInStockSelect() {
        new HKPopupSelectFromTable3(this, dtInStock, "StockName",false) {
            @Override
            public void onSelect(DataRow dr) {
                InStockID = dr.get("StockID");
                InStockName = dr.get("StockName");
                vInStock.setText(InStockName);
            }
            @Override
            public void onClear() {
            }
            public void onRefresh() {   //刷新表
            }
        }.show();
    }

    /**
     * Only scans from the box field are handled; any other view id is ignored.
     */
    @Override
    protected void onScanEnter(int viewId, String code, int tagIndex) {
        switch(viewId) {
            case R.id.m3_scan_boxout_boxcode:
                scanBox(code);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            // Request code 1 stands for the in warehouse and 2 for the out warehouse;
            // onActivityResult tells the results apart by these same numbers.
            case R.id.m3_scan_boxout_InStock:  //转入仓库
                intent.setClass(ScanBoxCreateOutWaveActivity.this, SelectStockActivity.class); //跳转至界面
                intent.putExtra("code",INSROCK_CODE);
                startActivityForResult(intent, 1);
                break;
            case R.id.m3_scan_boxout_OutStock:  //转出仓库
                intent.setClass(ScanBoxCreateOutWaveActivity.this, SelectStockActivity.class); //跳转至界面
                intent.putExtra("code",WMSSTOCK_CODE);
                startActivityForResult(intent, 2);
                break;
            case R.id.m3_scan_boxout_submit://提交数据按钮
                doSumbit();
                break;
            case R.id.m3_scan_boxout_back:  //清空
                doCancel();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择界面未返回数据时不处理
        if (data == null)
            return;
        String temp;
        switch (requestCode)   //获取界面数据
        {
            case 1:
                // The in warehouse's ID is kept only in the field and its name shown; it is not
                // written to preferences.
                temp = data.getStringExtra("StockName");
                InStockID = data.getStringExtra("StockID");
                System.out.println("<<>>:"+temp+"  "+InStockID);
                vInStock.setText(temp);
                UtilPre.save(ScanBoxCreateOutWaveActivity.this, UtilPre.Str.BoxOutStockID, OutStockID);
                UtilPre.save(ScanBoxCreateOutWaveActivity.this, UtilPre.Str.BoxOutStockCode, OutStockCode);
                break;
            // Out-stock result. The new choice is written to preferences here.
            case 2:
                temp = data.getStringExtra("StockName");
                OutStockID = data.getStringExtra("StockID");
                // The picker's StockName is stored as OutStockCode, so that name is what gets
                // saved and shown again after onCreate restores it.
                OutStockCode = temp;
                System.out.println("<<>>:"+temp+"  "+OutStockID);
                vOutStock.setText(temp);
                UtilPre.save(ScanBoxCreateOutWaveActivity.this, UtilPre.Str.BoxOutStockID, OutStockID);
                UtilPre.save(ScanBoxCreateOutWaveActivity.this, UtilPre.Str.BoxOutStockCode, OutStockCode);
                break;
        }
    }
}
