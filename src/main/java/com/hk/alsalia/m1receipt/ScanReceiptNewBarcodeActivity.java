/*
 * Lets the user map a newly scanned barcode to an existing material and size in a receiving wave.
 * The calling screen fills the static fields listRange, WaveBillNo and newBarcode before starting
 * this screen, then reads isSuccess and newMat after it closes. The user picks a card, queries
 * materials under it, taps one that appears in listRange, picks one of its sizes and confirms.
 * doSubmit then posts the mapping and, if the server asks, repeats the request with a confirmation
 * flag.
 */
package com.hk.alsalia.m1receipt;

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
 * 订货入库条码录入
 */
public class ScanReceiptNewBarcodeActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Materials in the wave. onItemClick only accepts a material whose MaterialID is in this list,
     * so the list must be set before a row is tapped.
     */
    public static ArrayList<M3MatSize> listRange;
    /**
     * Reset to false on each open and set to true only when the server accepts the mapping.
     */
    public static boolean isSuccess;// 录入成功
    public static String WaveBillNo, newBarcode;
    /**
     * Built fresh on each list tap and completed with size and barcode in showMatSize. After a
     * successful submit, its Barcode holds the new barcode.
     */
    public static M3MatSize newMat;

    TextView vNewBarcode;
    TextView vCard;
    EditText vMat;
    Button btCancel, btQuery;
    ListView vList;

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
        setTitle(getString(R.string.m1_bill_scanNewBarcode));
    }

    /**
     * Clears the previous result so the caller cannot see a success left over from an earlier run.
     */
    void ini() {
        isSuccess = false;
        vNewBarcode.setText(newBarcode);
    }

    private void showCardList() {
        new HKPopupSelectByLabel3(this,
                "Base_GetCardList", null, "CardName", true) {
            @Override
            public void onSelect(DataRow row) {
                // A null row empties both CardID and the card text, which makes doQuery refuse to
                // run.
                if (row == null) {
                    CardID = "";
                    vCard.setText("");
                } else {
                    CardID = row.get("CardID");
                    vCard.setText(row.get("CardName"));
                }
            }
        }.show();
    }

    private String CardID;

    /**
     * Requires a card; the material text may be empty. The list is unbound before the request so
     * old rows cannot be tapped against a new tableMat, and it stays empty if the query returns
     * nothing.
     */
    void doQuery() {
        if (isNull(vCard)) {
            toast(getString(R.string.m1_bill_cardIsNull));
            return;
        }
        String M = getStr(vMat);
        vList.setAdapter(null);
        new TaskGetTableByLabel(this, "Base_QueryMat3", new String[]{CardID, M}) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable table) {
                tableMat = table;
                adapter = new HKDataTableAdapter3(ScanReceiptNewBarcodeActivity.this, tableMat, new String[]{
                        "MaterialID", "MaterialCode", "MaterialShortName"});
                vList.setAdapter(adapter);
            }
        }.execute();
    }

    DataTable tableCard, tableMat, tableSize;
    HKDataTableAdapter3 adapter;

    /**
     * 显示款号尺码
     */
    private void showMatSize() {
        // Lists the sizes of the chosen material, showing size name and barcode columns.
        new HKPopupSelectByLabel3(this,
                "Base_GetSizeInfo5ByMat", new String[]{newMat.MaterialID}, // 款号条码尺码数量
                new String[]{"SizeName", "BarCode"}, new String[]{getString(R.string.m1_bill_mat),
                getString(R.string.m1_bill_barcode)}, true) {
            @Override
            public void onSelect(DataRow row) {
                // Dismissing without a choice leaves newMat unchanged and submits nothing.
                if (row == null) {
                    return;
                }
                newMat.SizeID = row.get("SizeID");
                newMat.SizeName = row.get("SizeName");
                newMat.Barcode = row.get("BarCode");

                new HKDialog2(ScanReceiptNewBarcodeActivity.this, getString(R.string.m1_bill_newMatBarcode )
                        + "[" + newBarcode + "]" + getString(R.string.m1_bill_IsSuitMat) + "[" + newMat.MaterialID + "]" +
                        getString(R.string.m1_bill_mat) + "[" + newMat.SizeName + "]?") {
                    @Override
                    protected void onBtnOKClick() {
                        doSubmit(1);
                    }
                }.show();
            }
        }.show();
    }

    /**
     * isAdjustOk is 1 on the first attempt and 0 when resubmitting after the server asked for
     * confirmation. The parameters are company, personnel, user, wave, the new barcode, then the
     * chosen material code, ID, size ID, size name and current barcode.
     */
    private void doSubmit(final int isAdjustOk) {

        // 输入的新条码
        // 其款号
        // 其款号主条码
        // 波次中款号信息（对应的款号条码尺码）
        String[] params = new String[]{getCompanyID(),
                getPersonnelID(), getUserID(), WaveBillNo,
                newBarcode, newMat.MaterialCode, newMat.MaterialID, newMat.SizeID, newMat.SizeName,
                newMat.Barcode, "" + isAdjustOk};

        new TaskExcuteByLabel(this, "WMS_Receipt_NewBarcode", params) {

            @Override
            public void onTaskOver(boolean isSuccess, boolean needConfirm, String result) {

                if (isSuccess) {
                    toast(getString(R.string.m1_bill_operatorSuccess));
                    ScanReceiptNewBarcodeActivity.isSuccess = true;
                    // 修改条码
                    newMat.Barcode = newBarcode;
                    finish();
                } else {
                    // The server's text is shown as the question, and OK resubmits with 0; the
                    // stop sound plays while the dialog is open.
                    if (needConfirm) {
                        new HKDialog2(ScanReceiptNewBarcodeActivity.this, result) {
                            @Override
                            protected void onBtnOKClick() {
                                doSubmit(0);
                            }
                        }.show();
                        playStop();
                    } else {
                        showDialogWithErrorSound(result);
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_receipt_new_barcode_card:
                showCardList();
                break;
            case R.id.m3_receipt_new_barcode_query:
                doQuery();
                break;
            case R.id.m3_receipt_new_barcode_cancel:
                finish();
                break;
        }
    }

    /**
     * Reads the tapped row from tableMat by position, which relies on the adapter showing tableMat
     * rows in the same order. The material must appear in listRange, compared ignoring case.
     * Otherwise a stop-sound dialog names its code and no size popup opens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        newMat = new M3MatSize();
        DataRow row = tableMat.getRows().get(position);
        newMat.MaterialID = row.get("MaterialID");
        newMat.MaterialCode = row.get("MaterialCode");
        newMat.MaterialShortName = row.get("MaterialShortName");
        // 所选款号是否存在波次
        boolean exist = false;
        for (M3MatSize m : listRange) {
            if (m.MaterialID.equalsIgnoreCase(newMat.MaterialID)) {
                exist = true;
            }
        }
        if (!exist) {
            showDialogWithStopSound(getString(R.string.m1_bill_souceBillHavaNoWave ) + "[" + newMat.MaterialCode + "]");
        } else {
            showMatSize();
        }
    }
}
