/*
 * Handles sign-off of returned goods against a scanned express bill. Scanning the bill number
 * loads its detail rows from the server, shows them in a list and pre-fills the box count. Submit
 * then sends the bill and the entered box count back to the server. getDetail sets BillNo,
 * ReqBillNo and dt, which dosubmit and exit read later, and clear resets them after a successful
 * submit. The box-count field is filtered as the user types, so it keeps at most 13 integer digits
 * and 6 decimal digits.
 */
package com.hk.alsalia.m1receipt;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ScanReceiptBySignActivity extends BaseScan2Activity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, TextWatcher {

    EditText vExpressBillNo, vBoxQty;
    TextView vQty;
    ListView vListView;
    Button vSubmit, vBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m1_main_sign);
        vExpressBillNo = (EditText) findViewById(R.id.m1_main_sign_billno);
        vQty = (TextView) findViewById(R.id.m1_main_sign_qty);
        vBoxQty = (EditText) findViewById(R.id.m1_main_sign_boxqty);
        vListView = (ListView) findViewById(R.id.m1_main_sign_listview);
        vSubmit = (Button) findViewById(R.id.m1_main_sign_submit);
        vBack = (Button) findViewById(R.id.m1_main_sign_restart);
        vSubmit.setOnClickListener(this);
        vBack.setOnClickListener(this);
        setTitle("回货签收");
        // Only the bill number field is registered for scanning, so onScanEnter is reached with
        // that view's id.
        readyScan(new EditText[]{vExpressBillNo});
        // Starts with an empty table so exit can count rows before any bill has been loaded.
        dt = new DataTable();
        // The activity itself is the text watcher; afterTextChanged removes input that breaks the
        // box-count format.
        vBoxQty.addTextChangedListener(this);
    }

    /**
     * Set only after a successful lookup. While it is null, Submit is refused, so after clear the
     * user must scan a bill again.
     */
    String BillNo;
    String Operator;
    /**
     * Bill number read from the first detail row; it is sent alongside BillNo on submit.
     */
    String ReqBillNo;
    String ExpressCompanyID;
    String BoxNum;
    DataTable dt;
    CommonTableAdapter adapter;

    /**
     * Looks up the scanned code together with the current company and stock. On success it
     * replaces dt, fills both quantity views from BoxQty of the first row and binds a new adapter
     * over the rows. When no data or an error comes back, the base task handles it and the
     * previous BillNo and list stay as they were.
     */
    void getDetail(final String code) {
        new TaskGetTableByLabel(ScanReceiptBySignActivity.this, "GetSignBillDetail",
                new String[]{getCompanyID(), getStockID(), code}) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable dataTable) {
                dt = dataTable;
                String boxqty = dt.getValue(0, "BoxQty");
                // The editable box count and the read-only label both start from the same server
                // value, with trailing zeros removed; the user may then change the editable one.
                vBoxQty.setText(Util.subZeroAndDot(boxqty));
                vQty.setText(Util.subZeroAndDot(boxqty));
                adapter = new CommonTableAdapter(ScanReceiptBySignActivity.this, dataTable, R.layout.m3_i_scan21) {

                    @Override
                    public void convert(ViewHolder holder, DataRow dataRow) {
                        String qty = dataRow.get("Qty");
                        // Trims only values with a decimal point after the first character, so
                        // integers such as 120 keep their zeros. For example, 12.500 becomes 12.5,
                        // and 12.000 becomes 12. and then 12.
                        if (qty.indexOf(".") > 0) {
                            qty = qty.replaceAll("0+?$", "");//去掉后面无用的零
                            qty = qty.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
                        }
                        holder.setText(R.id.m3_i_scan21_code,
                                dataRow.get("SizeName") + "\r\n" + dataRow.get("MaterialCode") + "\r\n" +
                                        dataRow.get("barcode") + "\r\n" + dataRow.get("MaterialShortName") +
                                        "\r\n" + dataRow.get("StockName"));
                        holder.setText(R.id.m3_i_scan21_qty, qty);
                    }
                };
                vListView.setAdapter(adapter);
                BillNo = code;
                ReqBillNo = dataTable.rows.get(0).get("BillNo");
            }


            @Override
            protected void onTaskFailOrNoData(boolean isNoData, String errorInfo) {
                super.onTaskFailOrNoData(isNoData, errorInfo);
            }
        }.execute();
    }

    /**
     * Resets the screen for the next bill. dt is emptied in place because the adapter holds the
     * same table, so notifying the adapter blanks the list and lets exit finish without asking.
     */
    private void clear() {
        vBoxQty.setText("");
        vBoxQty.setHint("0");
        vQty.setText("0");
        vExpressBillNo.setText("");
        vExpressBillNo.requestFocus();
        BillNo = null;
        dt.rows.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends company, bill number, the detail's own bill number, user, the typed box count and
     * ExpressCompanyID, in that order. On success it shows the server's message and clears the
     * screen.
     */
    void dosubmit() {
        new TaskExcuteByLabel2(ScanReceiptBySignActivity.this, "CreateSpringlogistics",
                new String[]{getCompanyID(), BillNo, ReqBillNo, getUserID(), vBoxQty.getText().toString(),
                        ExpressCompanyID}) {
            @Override
            public void onTaskSuccess(boolean isAsk, String errorInfo, ArrayList<String> auditInfo) {
                toast(errorInfo);
                clear();
            }
        }.execute();
    }

    @Override
    protected void onScanEnter(int viewID, String campText, int length) {
        if (viewID == R.id.m1_main_sign_billno ){
            getDetail(campText);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m1_main_sign_restart:
                exit();
                break;
            case R.id.m1_main_sign_submit:
                // BillNo is checked as well as the field, so text typed without a successful
                // lookup cannot be submitted.
                if (isNull(vExpressBillNo) || BillNo == null) {
                    toast("单号不能为空！");
                    return;
                }
                if (isNull(vBoxQty)) {
                    toast("箱数不能为空！");
                    return;
                }
                // Rejects zero and negative counts, for example 0 or 0.0.
                if (Util.toDouble(vBoxQty.getText().toString()) <= 0) {
                    toast("箱数不能小于等于0！");
                    return;
                }
                dosubmit();
                break;
        }
    }

    /**
     * Asks for confirmation only while loaded rows are on screen; with no rows it closes at once.
     */
    private void exit() {
        HKDialog2 dialog2 = new HKDialog2(this, "界面已经存在数据\n是否退出？") {
            @Override
            protected void onBtnOKClick() {
                finish();
            }
        };
        if (dt.getRowsCount() > 0) {
            dialog2.show();
            return;
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is routed through exit and consumed, so it cannot skip the confirmation dialog.
            case KeyEvent.KEYCODE_BACK:
                exit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Deletes the character just before the cursor when the text breaks the rule. With a dot, the
     * text must match isOnlyPointFourNumber; without a dot, it may have at most 13 characters. For
     * example, typing a seventh decimal digit after 1.123456, or a fourteenth digit, removes that
     * digit and moves the cursor to the end.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int selectionStart = vBoxQty.getSelectionStart();
        int selectionEnd = vBoxQty.getSelectionEnd();
        if (vBoxQty.getText().toString().contains(".")) {
            if (!isOnlyPointFourNumber(vBoxQty.getText().toString()) && !vBoxQty.getText().toString().equalsIgnoreCase("")) {
                s.delete(selectionStart - 1, selectionEnd);
                vBoxQty.setText(s);
                vBoxQty.setSelection(s.length());
            }
        } else {
            if (vBoxQty.length() > 13) {
                s.delete(selectionStart - 1, selectionEnd);
                vBoxQty.setText(s);
                vBoxQty.setSelection(s.length());
            }
        }
    }

    /**
     * Matches the whole string as up to 13 digits, an optional dot, then up to 6 digits. For
     * example, 12.5 passes, 1.1234567 fails with seven decimals, and a lone dot passes.
     */
    public boolean isOnlyPointFourNumber(String number) {
        Pattern pattern = Pattern.compile("^\\d{0,13}+\\.?\\d{0,6}$");
        return pattern.matcher(number).matches();
    }
}
