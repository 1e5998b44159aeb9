/*
 * Looks up stock quantities by location code, material code or both, and lists the rows with a row
 * count and total quantity. A query runs on Enter in either field, when a material code returns
 * from the material picker, or at start when another screen has left a code in
 * StorerQtyInfoActivity.storerCode. That static value is cleared on finish. When system parameter
 * WM0033 is "1", tapping a row fetches that row's RFID tag list from the server and opens a detail
 * screen with it.
 */
package com.hk.alsalia.m2move;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.RFIDActivity.RFIDCodeDetailActivity;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanStoreInvQueryAdapter;
import com.hk.alsalia.m3report.StorerQtyInfoActivity;
import com.hk.alsalia.m3warehouse.MaterialCodeActivity;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.RFIDCode;

import java.util.ArrayList;

/**
 * 描述: 货主库存查询
 */
public class ScanStoreInvQueryActivity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    EditText vStoreCode, vMatCode;
    Button btCancel;
    ListView vListScan;
    TextView vTotalQty;

    ScanStoreInvQueryAdapter adapterScan;

    /**
     * Rows of the last query; the adapter is built over this list, so onItemClick's position
     * indexes it directly.
     */
    protected ArrayList<M3MatSize> listScan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_store_inv_query);
        vStoreCode = findViewById(R.id.m3_scan_store_inv_query_store);
        vMatCode = findViewById(R.id.m3_scan_store_inv_query_mate_code);
        vListScan = findViewById(R.id.m3_scan_store_inv_query_list);
        btCancel = findViewById(R.id.m3_scan_store_inv_query_back);
        vTotalQty = findViewById(R.id.m3_scan_store_inv_query_sumQty);
        vListScan.setOnItemClickListener(this);
        listScan = new ArrayList<>();
        btCancel.setOnClickListener(this);
        setTitle(getString(R.string.m2_ssiq_StorerQuery));

        iniScanData();

        // 初始化收尾工作：扫描输入优先落在库位和物料这两个输入框中。
        readyScan(new EditText[] { vStoreCode, vMatCode });
        // A location code left by StorerQtyInfoActivity fills the field and runs the query at
        // once; finish clears it, so a later plain opening starts empty.
        if (StorerQtyInfoActivity.storerCode != null && !StorerQtyInfoActivity.storerCode.isEmpty()) {
            vStoreCode.setText(StorerQtyInfoActivity.storerCode);
            getListMat();
        }

    }

    /**
     * 清理扫描，重扫
     */
    private void iniScanData() {
        if (listScan != null) {
            listScan.clear();
        }
        // Detaching the adapter makes the list view show nothing right away.
        adapterScan = null;
        vListScan.setAdapter(null);
        vStoreCode.setText("");
        vStoreCode.requestFocus();
        vMatCode.setText("");
    }

    private void getListMat() {
        // The query needs at least one of the two codes; the empty one is sent as it stands.
        if (isNull(vStoreCode) && isNull(vMatCode)) {
            return;
        }
        playBeep();
        new TaskGetTableByLabel2(this, "WMS_GetStorerQty",
                new String[] { Comm.CompanyID,
                        getStockID(),
                        getStr(vStoreCode),
                        getStr(vMatCode),
                }, false) {

            @Override
            protected void onTaskSuccessAndHaveData(DataTable table, boolean haveData, String valueScalar,
                    ArrayList<String> displayToast) {

                // The count is rows and the total sums StorerQty only; for example, rows with
                // StorerQty 4 and 6 show count 2 and total 10, and UsedQty is not added.
                listScan.clear();
                int allQty = 0;
                for (DataRow row : table.getRows()) {
                    M3MatSize mat = new M3MatSize();

                    mat.StorerID = row.get("StorerID");
                    mat.StorerCode = row.get("StorerCode");
                    mat.ParentStorerCode = row.get("ParentStorerCode");

                    mat.CompanyID = row.get("CompanyID");
                    mat.OperType = row.get("OperType");
                    mat.Barcode = row.get("BarCode");
                    mat.MaterialID = row.get("MaterialID");
                    mat.MaterialCode = row.get("MaterialCode");
                    mat.MaterialShortName = row.get("MaterialShortName");
                    mat.SizeID = row.get("SizeID");
                    mat.SizeName = row.get("SizeName");
                    mat.Qty = Util.toInt(row.get("StorerQty"));
                    mat.UsedQty = Util.toInt(row.get("UsedQty"));
                    allQty += mat.Qty;

                    listScan.add(mat);
                }

                adapterScan = new ScanStoreInvQueryAdapter(ScanStoreInvQueryActivity.this, listScan);
                vListScan.setAdapter(adapterScan);
                int rc = listScan.size();
                vTotalQty.setText(ScanStoreInvQueryActivity.this.getString(R.string.m2_ssiq_BarcodeQty) + rc
                        + ScanStoreInvQueryActivity.this.getString(R.string.m2_ssiq_AllQty) + allQty);
            }

            @Override
            protected void onTaskFailOrNoData(boolean isNoData, String valueScalar,
                    ArrayList<String> displayToast) {
                // The list is emptied and detached before the base handler runs, then the summary
                // text is replaced with its default.
                listScan.clear();
                vListScan.setAdapter(null);
                super.onTaskFailOrNoData(isNoData, valueScalar, displayToast);
                vTotalQty.setText(ScanStoreInvQueryActivity.this.getString(R.string.m2_ssiq_barcodeAndAllQty));
            }
        }.execute();
    }

    // 从物料选择页面返回选中的条码
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is used: the BarCode extra from the picker fills the material field and
        // queries at once.
        switch (resultCode) {
        case RESULT_OK:
            String barCode = data.getStringExtra("BarCode");
            vMatCode.setText(barCode);
            getListMat();
            break;
        default:
            break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the shared code stops the next opening of this screen from querying that
        // location again.
        StorerQtyInfoActivity.storerCode = "";
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.m3_scan_store_inv_query_back) {
            finish();
        } else if (id == R.id.m3_scan_store_inv_query_mate_check) {
            // Opens the material picker with request code 0; the chosen code comes back through
            // onActivityResult.
            gotoActivityForResult(MaterialCodeActivity.class, 0);
        }
    }

    @Override
    protected void onScanEnter(int viewId, String currentBarcode, int decodeIndex) {
        // Enter in either field queries with the current text of both fields.
        if (viewId == R.id.m3_scan_store_inv_query_store || viewId == R.id.m3_scan_store_inv_query_mate_code) {
            getListMat();
        }
    }
    private void getStorerIDQtyByRFID(String mStorerID, String RFIDCode) {
        // Sends company, the row's location ID and its barcode.
        new TaskGetTableByLabel(this, "WMS_GetStorer_RFID", new String[]{getCompanyID(),mStorerID,RFIDCode}) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable table) {
                if (table!=null && table.getRows().size()>0){
                    Intent intent = new Intent(ScanStoreInvQueryActivity.this, RFIDCodeDetailActivity.class);
                    Gson gson = new Gson();
                    // The first column of the first row holds a JSON array, which Gson reads into
                    // a list of RFIDCode through a TypeToken.
                    String json = table.getRows().get(0).get(0);//获取第一行第一列数据
                    ArrayList<RFIDCode> tagList = gson.fromJson(json, new TypeToken<ArrayList<RFIDCode>>() {}.getType());

                    // The flags isDel false and Query true, along with the tag list, go to the
                    // detail screen as extras.
                    intent.putExtra("isDel",false);
                    intent.putExtra("Query",true);
                    intent.putExtra("tagList",tagList);
                    ScanStoreInvQueryActivity.this.startActivity(intent);
                }
                else {
                    toast("无RFID库存数据！");
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Rows respond to taps only while WM0033 is "1"; the row's StorerID and Barcode pick the
        // tag list to load.
        if (Comm.getERPSysParam("WM0033").equals("1")) {
            String mStorerID = listScan.get(i).StorerID;
            String RFIDCode = listScan.get(i).Barcode;
            getStorerIDQtyByRFID(mStorerID, RFIDCode);
        }
    }
}
