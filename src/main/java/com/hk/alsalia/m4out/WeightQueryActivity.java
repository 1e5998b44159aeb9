/*
 * Looks up recorded weights for a wave bill number and one consignee, and lets the user delete
 * single weight records. Tapping the consignee field loads the consignees for the entered bill,
 * and the choice made in the popup triggers the weight list load. The data set loaded is used as
 * three tables: a main row giving BillNo, the detail rows for the list and a footer row of totals.
 * Consignee and bill values live in public static fields shared with WeightDoActivity: onResume
 * copies them from there, and finish blanks them. Editing the bill number clears the chosen
 * consignee and the list.
 */
package com.hk.alsalia.m4out;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKPopupSelectFromTable3;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetDataSetByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.WeightAdapter;

import java.util.ArrayList;

public class WeightQueryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    TextView vWaveBillNo, vConsignee;
    ListView vList;
    TextView vFootCount, vFootBoxSum, vFootWeightSum;
    Button btDoWeight, btRefresh;

    WeightAdapter adapter;
    /**
     * Public static so other screens can read the current selection; finish resets all but
     * _WaveBillNo to empty strings.
     */
    public static String ConsigneeID, ConsigneeType, ConsigneeName, BillNo, _WaveBillNo, SourceBoxCount;
    /**
     * tableWeightDetail holds the rows behind the list, so a list position can be mapped back to a
     * row in doDelete.
     */
    DataTable tableWeightDetail, tableWaveBill;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_weight_query);
        vWaveBillNo = (EditText) findViewById(R.id.m3_weight_query_WaveBillNo);
        vConsignee = (TextView) findViewById(R.id.m3_weight_query_Consignee);
        btDoWeight = (Button) findViewById(R.id.m3_weight_query_DoWeight);
        btRefresh = (Button) findViewById(R.id.m3_weight_query_Refresh);
        vList = (ListView) findViewById(R.id.m3_weight_query_list);
        vFootCount = (TextView) findViewById(R.id.m3_weight_query_listfoot_Count);
        vFootBoxSum = (TextView) findViewById(R.id.m3_weight_query_listfoot_BoxSum);
        vFootWeightSum = (TextView) findViewById(R.id.m3_weight_query_listfoot_WeightSum);
        vConsignee.setOnClickListener(this);
        btDoWeight.setOnClickListener(this);
        btRefresh.setOnClickListener(this);
        vList.setOnItemLongClickListener(this);

        // Cleared on each creation; it is set only when the user moves on to weighing.
        _WaveBillNo = "";

        vWaveBillNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit makes the loaded consignee and list stale, so both are dropped until a
                // new consignee is chosen.
                vConsignee.setText("");
                ConsigneeID = "";
                adapter = null;
                vList.setAdapter(null);
            }
        });
        setTitle(getString(R.string.m4_wgwf_queryWeight));
    }

    @Override
    protected void onResume() {
        if (!isNull(WeightDoActivity.WaveBillNo) && !isNull(WeightDoActivity.ConsigneeID)) {
            // The bill text has to be set before the consignee fields are copied, because setText
            // fires the text watcher, which blanks ConsigneeID.
            vWaveBillNo.setText(WeightDoActivity.WaveBillNo);
            ConsigneeID = WeightDoActivity.ConsigneeID;
            ConsigneeType = WeightDoActivity.ConsigneeType;
            ConsigneeName = WeightDoActivity.ConsigneeName;
            BillNo = WeightDoActivity.BillNo;
            SourceBoxCount = WeightDoActivity.SourceBoxCount;
            vConsignee.setText(ConsigneeName);
            getWeightList();
        }

        super.onResume();
    }

    void getConsigneeList() {
        // A bill number is needed before the consignee lookup can run.
        if (isNull(vWaveBillNo)) {
            toast(getString(R.string.m4_sbu_waveBillIsNull));
            vWaveBillNo.requestFocus();
            return;
        }

        new TaskGetTableByLabel2(this, "Weight_GetConsignee",
                new String[]{Comm.CompanyID, getStr(vWaveBillNo)}, false) {
            @Override
            protected void onTaskSuccessAndHaveData(DataTable table, boolean isBatch, String tip, ArrayList<String> labels) {
                showConsigneeList(table);
            }
        }.execute();
    }

    private void getWeightList() {
        // All three keys are needed by the server query; without them a dialog is shown and
        // nothing is loaded.
        if (isNull(vWaveBillNo) || isNull(ConsigneeID) || isNull(ConsigneeType)) {
            showDialogOK(getString(R.string.m4_wgwf_vendIsNull));
            return;
        }
        // The header, list and totals are cleared before the request, so a failed or empty load
        // leaves nothing old on screen.
        setWeightMain(null);
        setWeightList(null);
        setWeightListFoot(null);

        new TaskGetDataSetByLabel(WeightQueryActivity.this, "Weight_GetWeightList", new String[]
                {Comm.CompanyID, Comm.StockID, getStr(vWaveBillNo), ConsigneeID, ConsigneeType}) {
            @Override
            public void onTaskSuccess(DataTable[] tabs, boolean isOffline, String tip, ArrayList<String> labels) {
                // Nothing is shown unless the main and detail tables both have data.
                if (DataTable.isNull(tabs[0]) || DataTable.isNull(tabs[1])) {
                    toast(WeightQueryActivity.this.getString(R.string.m4_wgwf_noDetail));
                    return;
                }
                setWeightMain(tabs[0].rows.get(0));
                setWeightList(tabs[1]);
                setWeightListFoot(tabs[2].rows.get(0));
            }
        }.execute();
    }

    private void showConsigneeList(DataTable table) {
        // Consignees are listed by their ConsigneeName column; picking one goes to setConsignee.
        new HKPopupSelectFromTable3(this, getString(R.string.m4_wd_chooseWave), table, "ConsigneeName", false) {
            @Override
            public void onSelect(DataRow row) {
                setConsignee(row);
            }

            @Override
            public void onClear() {
            }

            @Override
            public void onRefresh() {
            }
        }.show();
    }

    private void setConsignee(DataRow row) {
        ConsigneeID = row.get("ConsigneeID");
        ConsigneeType = row.get("ConsigneeType");
        ConsigneeName = row.get("ConsigneeName");
        // BoxCount of the chosen row is kept as SourceBoxCount for other screens to read, then the
        // weight list is loaded for this consignee.
        SourceBoxCount = row.get("BoxCount");
        vConsignee.setText(ConsigneeName);
        getWeightList();
    }

    private void setWeightMain(DataRow row) {
        if (row == null) {
            BillNo = "";
        } else {
            BillNo = row.get("BillNo");
        }
    }

    private void setWeightList(DataTable table) {
        tableWeightDetail = table;
        if (DataTable.isNull(table)) {
            vList.setAdapter(null);
        }
        adapter = new WeightAdapter(WeightQueryActivity.this, table);
        vList.setAdapter(adapter);
    }

    private void setWeightListFoot(DataRow row) {
        if (row != null) {
            vFootCount.setText(row.get("SeqCount"));
            vFootBoxSum.setText(row.get("BoxSum"));
            // Weight total shown as formatted by Util.getRound2.
            vFootWeightSum.setText(Util.getRound2(row.get("WeightSum")));
        } else {
            vFootCount.setText("");
            vFootBoxSum.setText("");
            vFootWeightSum.setText("");
        }
    }

    @Override
    public void finish() {
        // Clears the shared selection so no other screen picks up a stale consignee after this one
        // closes.
        ConsigneeID = "";
        ConsigneeType = "";
        ConsigneeName = "";
        BillNo = "";
        SourceBoxCount = "";
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_weight_query_Consignee:
                getConsigneeList();
                break;
            case R.id.m3_weight_query_DoWeight:
                // The bill number is stored in a static before leaving, since this screen finishes
                // right after and clears its consignee fields.
                _WaveBillNo = getStr(vWaveBillNo);
                gotoExistActivity(WeightDoActivity.class);
                finish();
                break;
            case R.id.m3_weight_query_Refresh:
                getWeightList();
                break;
        }
    }

    private void doDelete(final int position) {
        // The list position is used directly as the row index in the loaded detail table; BillNo
        // and Sequence from that row identify the record to delete.
        DataRow row = tableWeightDetail.rows.get(position);
        TaskExcuteByLabel2 task = new TaskExcuteByLabel2(WeightQueryActivity.this, "Weight_DeleteWeightDetail"
                , new String[]{getCompanyID(), getUserID(), row.get("BillNo"), row.get("Sequence")}) {
            @Override
            public void onTaskSuccess(boolean isAsk, String tip, ArrayList<String> labels) {
                toast(WeightQueryActivity.this.getString(R.string.m4_wgwf_delADdetail));
                // Reloads the list so the totals and rows match the server after the deletion.
                getWeightList();
            }
        };
        task.execute();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View view, final int position, long arg3) {
        // Deletion only happens after the user confirms with the dialog's OK button.
        HKDialog2 dialog = new HKDialog2(this, getString(R.string.m4_wgwf_delTheOne)) {
            @Override
            protected void onBtnOKClick() {
                doDelete(position);
            }
        };
        dialog.show();
        // Returns false, so the long press is not reported as consumed.
        return false;
    }
}
