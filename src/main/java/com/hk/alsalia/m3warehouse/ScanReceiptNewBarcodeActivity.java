/*
 * Links a new barcode scanned during receiving to an existing product size. The caller sets the
 * static WaveBillNo, newBarcode and listRange before starting this screen, and reads isSuccess and
 * newMat after it finishes. The user picks a brand, then queries products of that brand by text. A
 * tapped product is accepted only if listRange has the same MaterialID. Next the user picks a size
 * and confirms, and the mapping is submitted with checking on. If the server answers with a
 * question, confirming it resubmits with checking off.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.HKDataTableAdapter3;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKPopupSelectByLabel3;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

/**
 * 收货--新条码录入
 */
public class ScanReceiptNewBarcodeActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    TextView vNewBarcode, vCard;//当前条码，品牌
    EditText vMat;
    Button btCancel, btQuery;
    ListView vList;

    /**
     * Reset to false each time the screen is created, and set to true only by a successful submit.
     */
    public static boolean isSuccess = false;//提交是否成功：用于回传数据

    //调用方传入的数据，操作时用到
    public static String WaveBillNo;//来源单号
    public static String newBarcode;//新条码
    public static ArrayList<M3MatSize> listRange;//来源单数据

    /**
     * Filled by onItemClick and showMatSize. After success its Barcode is newBarcode.
     */
    public static M3MatSize newMat;//选定的商品

    HKDataTableAdapter3 adapter;
    /**
     * Set by the brand popup, and set to empty when the selection is cleared.
     */
    private String CardID;
    DataTable tableCard, tableMat, tableSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_receipt_new_barcode);
        vNewBarcode = (TextView) findViewById(R.id.m3_receipt_new_barcode_barcode);
        vCard = (TextView) findViewById(R.id.m3_receipt_new_barcode_card);
        vMat = (EditText) findViewById(R.id.m3_receipt_new_barcode_mat);
        btCancel = (Button) findViewById(R.id.m3_receipt_new_barcode_cancel);
        btQuery = (Button) findViewById(R.id.m3_receipt_new_barcode_query);
        vList = (ListView) findViewById(R.id.m3_receipt_new_barcode_list);
        vCard.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btQuery.setOnClickListener(this);
        vList.setOnItemClickListener(this);
        ini();
        setTitle("新条码录入");
    }

    void ini() {
        isSuccess = false;
        // Shows the barcode that the caller passed in.
        vNewBarcode.setText(newBarcode);
    }

    private void showCardList() {
        HKPopupSelectByLabel3 popCurd = new HKPopupSelectByLabel3(this, "Base_GetCardList", null, "CardName", true) {
            @Override
            public void onSelect(DataRow dr) {
                if (dr == null) {
                    CardID = "";
                    vCard.setText("");
                } else {
                    CardID = dr.get("CardID");
                    vCard.setText(dr.get("CardName"));
                }
            }
        };
        popCurd.show();
    }

    /**
     * The query sends CardID and the text typed in vMat.
     */
    void doQuery() {
        if (isNull(vCard)) {
            toast("品牌不能为空");
            return;
        }

        final String matLike = getStr(vMat);

        // Clears the old list first, so stale rows cannot be tapped while the new query runs.
        vList.setAdapter(null);

        TaskGetTableByLabel task = new TaskGetTableByLabel(this, "Base_QueryMat3", new String[]{CardID, matLike}) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable table) {
                // List positions map one to one onto tableMat rows, and onItemClick relies on
                // that.
                tableMat = table;
                adapter = new HKDataTableAdapter3(ScanReceiptNewBarcodeActivity.this, tableMat, new String[]{"MaterialID", "MaterialCode", "MaterialShortName"});
                vList.setAdapter(adapter);
            }
        };
        task.execute();
    }


    /**
     * 选择商品后 展示 尺码列表 选择
     */
    private void showMatSize() {
        // Needs newMat to be set first, because the sizes are fetched by its MaterialID.
        // Dismissing the popup does nothing.
        HKPopupSelectByLabel3 popup = new HKPopupSelectByLabel3(this, "Base_GetSizeInfo5ByMat", new String[]{newMat.MaterialID}, new String[]{"SizeName", "BarCode"}, new String[]{"尺码", "条码"}, true) {
            @Override
            public void onSelect(DataRow dr) {
                if (dr == null) {
                    return;
                }
                newMat.SizeID = dr.get("SizeID");
                newMat.SizeName = dr.get("SizeName");
                // This is the size's existing barcode, which is sent together with newBarcode.
                newMat.Barcode = dr.get("BarCode");

                HKDialog2 dialog = new HKDialog2(ScanReceiptNewBarcodeActivity.this, "新货品条码[" + newBarcode + "]是否需要对应当前货号[" + newMat.MaterialID + "]尺码[" + newMat.SizeName + "]?") {
                    @Override
                    protected void onBtnOKClick() {
                        doSubmit(1);
                    }
                };
                dialog.show();
            }
        };
        popup.show();
    }

    /**
     * isCheck： 0：跳过校验  1：校验
     */
    private void doSubmit(int isCheck) {
        // Sends the user ids, the source bill, the new barcode, the chosen product and size
        // fields, and isCheck as text.
        TaskExcuteByLabel task = new TaskExcuteByLabel(this, "WMS_Receipt_NewBarcode", new String[]{getCompanyID(), getPersonnelID(), getUserID(), WaveBillNo, newBarcode, newMat.MaterialCode, newMat.MaterialID, newMat.SizeID, newMat.SizeName, newMat.Barcode, isCheck + ""}) {
            @Override
            public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
                if (isOk) {
                    toast("操作成功");
                    isSuccess = true;
                    // Replacing the barcode lets the caller find this line by the new code.
                    newMat.Barcode = newBarcode;
                    finish();
                } else if (isAsk) {
                    HKDialog2 dialog = new HKDialog2(ScanReceiptNewBarcodeActivity.this, msg) {
                        @Override
                        protected void onBtnOKClick() {
                            doSubmit(0);
                        }
                    };
                    dialog.show();
                    playStop();
                } else {
                    showDialogWithErrorSound(msg);
                }
            }
        };
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_receipt_new_barcode_cancel:
                finish();
                break;
            case R.id.m3_receipt_new_barcode_query:
                doQuery();
                break;
            case R.id.m3_receipt_new_barcode_card:
                showCardList();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        newMat = new M3MatSize();
        // Reads the row at the tapped position in tableMat, because the adapter was built from
        // tableMat in the same order.
        DataRow drMat = tableMat.getRows().get(position);
        newMat.MaterialID = drMat.get("MaterialID");
        newMat.MaterialCode = drMat.get("MaterialCode");
        newMat.MaterialShortName = drMat.get("MaterialShortName");

        //判断数据源是否含有次款号
        boolean isFind = false;
        // Compares MaterialID without regard to case. Any match is enough to let the user go on to
        // choose a size.
        for (M3MatSize tmpMat : listRange) {
            if (tmpMat.MaterialID.equalsIgnoreCase(newMat.MaterialID)) {
                isFind = true;
            }
        }
        if (!isFind) {
            showDialogWithStopSound("来源单不存在次货号[" + newMat.MaterialCode + "]");
            return;
        }
        showMatSize();
    }
}
