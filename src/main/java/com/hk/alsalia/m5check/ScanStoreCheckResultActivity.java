/*
 * Looks up check results for the storer code in vBarcode from the local database and lists them by
 * material and size. addCode reads rows for Comm.CompanyID, the static BillNo and the field text
 * through the MaterialStorerDao that ini creates. A tapped row can fetch that row's RFID tags from
 * the server and open them in RFIDCodeDetailActivity. BillNo and SourceBillNo are public statics
 * that nothing in this class assigns, so they hold whatever value they had when a query runs.
 */
package com.hk.alsalia.m5check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.RFIDActivity.RFIDCodeDetailActivity;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.MaterialStorerDao;
import com.hk.alsalia.m3adapter.StoreCheckResultAdapter;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.RFIDCode;

import java.util.ArrayList;
import java.util.List;

public class ScanStoreCheckResultActivity extends BaseScanActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Public and static and never assigned here; addCode and onItemClick read BillNo.
     */
    public static String BillNo, SourceBillNo;
    Button btQuery;
    StoreCheckResultAdapter adapter;
    ListView vList;
    /**
     * Static list kept across instances; it is created on the first query and cleared on later
     * ones.
     */
    protected static ArrayList<M3MatSize> list;
    public MaterialStorerDao dao;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_store_check_result);
        vBarcode = (EditText) findViewById(R.id.m3_storer_check_result_storer);
        vList = (ListView) findViewById(R.id.m3_storer_check_result_list);
        vList.setOnItemClickListener(this);
        btQuery = (Button) findViewById(R.id.m3_storer_check_result_query);
        btQuery.setOnClickListener(this);
        setTitle(getStr(R.string.m3_scan_StoreCheck) + getString(R.string.m5_bsbmr_queryCherckResult));
        ini();
    }

    void ini() {
        readyScan();
        // addCode reads dao with no null check, so ini must run before any scan reaches it.
        dao = new MaterialStorerDao(this);
    }

    @Override
    protected void addCode(String code, int qty) {
        if (isNull(vBarcode)) {
            return;
        }
        playBeep();
        // The adapter is detached before the list is cleared; an empty result leaves it detached
        // with a toast.
        vList.setAdapter(null);
        if (list == null) {
            list = new ArrayList<M3MatSize>();
        } else {
            list.clear();
        }
        DataTable table = dao.getMaterilStorer(Comm.CompanyID, BillNo, getStr(vBarcode));
        if (DataTable.isNull(table)) {
            toast(getString(R.string.base_noQueryData));
            return;
        }
        // The adapter is rebuilt and set once per row, so after the loop the last one, holding all
        // rows, is shown.
        for (DataRow row : table.getRows()) {
            M3MatSize u = new M3MatSize();
            u.StorerID = row.get("StorerID");
            u.StorerCode = row.get("StorerCode");
            u.MaterialCode = row.get("MaterialCode");
            u.MaterialShortName = row.get("MaterialShortName");
            u.SizeName = row.get("SizeName");
            // The local table's column is read as BarCode.
            u.Barcode = row.get("BarCode");
            u.Qty = Util.toInt(row.get("Qty"));
            list.add(u);
            adapter = new StoreCheckResultAdapter(this, list);
            vList.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_storer_check_result_query:
               // The empty arguments are not read, because addCode takes the field text.
               addCode("",0);
                break;


        }
    }

    /**
     * Opens RFIDCodeDetailActivity in show-only mode with tags that Gson parses from the JSON in
     * the first cell of the first row; an empty result shows a fixed toast instead.
     */
    private void getStorerIDQtyByRFIDAndWaveBillNo(String BillNo, String StorerID, String Barcode, String OperateType) {
        new TaskGetTableByLabel(this, "WMS_GetStorer_RFID_WaveBillNo", new String[]{getCompanyID(), BillNo, StorerID, Barcode, OperateType}) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable table) {
                if (table != null && table.getRows().size() > 0) {
                    Intent getQtyResultIntent = new Intent(ScanStoreCheckResultActivity.this, RFIDCodeDetailActivity.class);
                    List<RFIDCode> rfids = new Gson().fromJson(table.getRows().get(0).get(0), new TypeToken<ArrayList<RFIDCode>>() {
                    }.getType());
                    getQtyResultIntent.putExtra("isDel", false);
                    getQtyResultIntent.putExtra("tagList", (ArrayList) rfids);
                    getQtyResultIntent.putExtra("OnlyShowRFID", true);
                    startActivity(getQtyResultIntent);
                } else {
                    toast("无RFID库存数据！");
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps act only when system parameter WM0033 is "1"; the row's StorerID and Barcode go
        // with the static BillNo and the fixed OperateType "11".
        if (Comm.getERPSysParam("WM0033").equals("1")) {
            M3MatSize q = list.get(position);
            getStorerIDQtyByRFIDAndWaveBillNo(BillNo, q.StorerID, q.Barcode, "11");
        }
    }
}
