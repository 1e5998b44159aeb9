/*
 * Queries stored check results for a bill, item by item, and lists them. onCreate binds the views
 * and then calls ini, which reads the two bill numbers from the intent and creates the shared
 * static list. A scan in the barcode field or a tap on the query button goes through addcode,
 * which empties the list, runs the WMS_QueryCheckMatDetail task asynchronously, and fills a new
 * adapter from the returned rows.
 */
package com.hk.alsalia.m5check;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.StoreCheckResultAdapter;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

/**
 * 大小码按款盘查
 */
public class BigOrSmallByMatResultActivity extends BaseScan2Activity implements View.OnClickListener{
    EditText vBarcode; // 扫描码框
    ListView vList;
    Button vQuery;
    StoreCheckResultAdapter adapter;
    /**
     * Static, so all instances share it; each call to ini replaces it with a new empty list.
     */
    protected static ArrayList<M3MatSize> list=null;
    public String BillNo;
    public String SourceBillNo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_store_check_result);
        vBarcode = (EditText) findViewById(R.id.m3_storer_check_result_storer);
        vList = (ListView) findViewById(R.id.m3_storer_check_result_list);
        vQuery = (Button) findViewById(R.id.m3_storer_check_result_query);
        vQuery.setOnClickListener(this);
        readyScan(new EditText[] { vBarcode });
        setTitle(getString(R.string.m5_bsbmr_bsStockCherck)+getString(R.string.m5_bsbmr_queryCherckResult));
        ini();
    }
    void ini(){
        // BillNo and SourceBillNo stay null when the activity is started without extras, and are
        // then sent as null query arguments.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            BillNo=bundle.getString("param0");
            SourceBillNo=bundle.getString("param1");
        }
        list=new ArrayList<M3MatSize>();

    }
    private void addcode(final String barcode, final int qty) {
        // Returns before clearing or querying when isNull(vBarcode) is true.
        if (isNull(vBarcode))
            return;
        //清空集合
        BigOrSmallByMatResultActivity.list.clear();
        // adapter is null until the first query returns data.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        playBeep();
        // 异步获取扫描验证
        TaskGetTableByLabel task = new TaskGetTableByLabel(
                BigOrSmallByMatResultActivity.this,
                "WMS_QueryCheckMatDetail", new String[] {
                getCompanyID(),BillNo,SourceBillNo,getPersonnelID(),getStr(vBarcode)
        }, false) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable dt) {
                if (DataTable.isNull(dt)) {
                    toast(BigOrSmallByMatResultActivity.this.getString(R.string.base_noQueryData));
                }else{
                    // Cleared again here because the list could have changed while the task was
                    // running.
                    list.clear();
                    for (DataRow mdr : dt.getRows()) {
                        M3MatSize m3MatSize=new M3MatSize();
                        m3MatSize.StorerCode = mdr.get("StorerCode");
                        m3MatSize.MaterialCode = mdr.get("MaterialCode");
                        m3MatSize.MaterialShortName = mdr.get("MaterialShortName");
                        m3MatSize.SizeName = mdr.get("SizeName");
                        m3MatSize.Barcode = mdr.get("Barcode");
                        m3MatSize.Qty = Util.toInt(mdr.get("Qty"));
                        list.add(m3MatSize);
                    }
                    // A new adapter is built for every result set that has data.
                    adapter = new StoreCheckResultAdapter(BigOrSmallByMatResultActivity.this, list);
                    vList.setAdapter(adapter);
                }
            }
        };
        task.execute();
    }

    @Override
    protected void onScanEnter(int resID, String code, int Qty) {
        switch (resID) {
            // Only scans into the barcode field start a query.
            case R.id.m3_storer_check_result_storer:
                addcode(code, 0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_storer_check_result_query:
                // The button takes the same path as a scan and reads the field text itself.
                addcode("", 0);
                break;
        }
    }
}
