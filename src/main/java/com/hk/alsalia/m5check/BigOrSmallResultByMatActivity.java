/*
 * Queries check results for the storer code in vBarcode from the server and lists them by material
 * and size, and a tapped row can open its RFID tags. ini reads BillNo and SourceBillNo from the
 * param0 and param1 extras and creates the shared list before scanning starts. addCode clears the
 * list, sends company, personnel, both bill numbers and the field text to the server, and rebuilds
 * the adapter from the returned rows. onItemClick reads that same list by position, so it sees
 * whatever the last query stored.
 */
package com.hk.alsalia.m5check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.hk.alsalia.m3adapter.StoreCheckResultAdapter;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.RFIDCode;

import java.util.ArrayList;
import java.util.List;

public class BigOrSmallResultByMatActivity extends BaseScanActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static, so every instance of this class shares one list; each ini replaces it with a new
     * empty list.
     */
    protected static ArrayList<M3MatSize> list;
    StoreCheckResultAdapter adapter;
    ListView vList;
    /**
     * Both stay null when the intent has no extras and are then sent to the server as null.
     */
    public String BillNo, SourceBillNo;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_store_check_result);
        vBarcode = (EditText) findViewById(R.id.m3_storer_check_result_storer);
        vList = (ListView) findViewById(R.id.m3_storer_check_result_list);
        setTitle(getStr(R.string.m3_scan_StoreCheck) + getString(R.string.m3_ssbr_StorerName));
        ini();
    }

    void ini() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            BillNo = bundle.getString("param0");
            SourceBillNo = bundle.getString("param1");
        }

        list = new ArrayList<M3MatSize>();
        vList.setOnItemClickListener(this);
        readyScan();
    }

    @Override
    protected void addCode(String code, int qty) {
        // The code argument is not read; the query uses the field text, and nothing runs while
        // that is empty.
        if (isNull(vBarcode)) {
            return;
        }
        // Cleared before the request, and the current adapter is told of the clear.
        list.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        playBeep();
        new TaskGetTableByLabel(this, "WMS_QueryStorerCheckResultByBig", new String[]{getCompanyID(), getPersonnelID(), BillNo, SourceBillNo, getStr(vBarcode)}, false) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable table) {
                if (DataTable.isNull(table)) {
                    toast(getString(R.string.base_noQueryData));
                    return;
                }
                // Cleared again before filling, so the list holds only this table's rows.
                list.clear();
                for (DataRow row : table.getRows()) {
                    M3MatSize u = new M3MatSize();
                    u.StorerID = row.get("StorerID");
                    u.StorerCode = row.get("StorerCode");
                    u.MaterialCode = row.get("MaterialCode");
                    u.MaterialShortName = row.get("MaterialShortName");
                    u.SizeName = row.get("SizeName");
                    u.Barcode = row.get("Barcode");
                    u.Qty = Util.toInt(row.get("Qty"));
                    list.add(u);
                }
                // A new adapter is made for each query rather than updating the old one.
                adapter = new StoreCheckResultAdapter(BigOrSmallResultByMatActivity.this, list);
                vList.setAdapter(adapter);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_storer_check_result_query:
                // The empty arguments are not read, because addCode takes the field text.
                addCode("", 0);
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
                    Intent getQtyResultIntent = new Intent(BigOrSmallResultByMatActivity.this, RFIDCodeDetailActivity.class);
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
        // Row taps act only when system parameter WM0033 is "1"; the fixed "11" goes as
        // OperateType.
        if (Comm.getERPSysParam("WM0033").equals("1")) {
            M3MatSize q = list.get(position);
            getStorerIDQtyByRFIDAndWaveBillNo(BillNo, q.StorerID, q.Barcode, "11");
        }
    }
}
