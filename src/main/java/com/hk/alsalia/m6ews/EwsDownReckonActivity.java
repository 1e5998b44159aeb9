/*
 * Lets the user pick storage sub-areas, load the replenishment detail rows for the bill number
 * passed in the intent, scan an outbound storage location, optionally apply that location to every
 * row, and pass the rows on to a confirmation screen. Choosing zones in the selection dialog fills
 * SubAreaIDs, which the Reckon button sends to the server. The loaded rows are kept in taskTable,
 * and scanning, unifying and moving to the next screen all refuse to run until it holds data. A
 * successful scan fills OutStorerID and OutStorerCode, which unifyStorer then writes into every
 * row, so the intended order is zone, reckon, scan, unify, next.
 */
package com.hk.alsalia.m6ews;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.SDStockSelectDialog;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel2;

import java.util.ArrayList;

public class EwsDownReckonActivity extends BaseScan2Activity implements
        View.OnClickListener {
    /**
     * Holds the most recent instance so it can be reached statically; onDestroy clears it.
     */
    static EwsDownReckonActivity instance;

    EditText vZone, vOutStorer;
    ListView vListView;
    Button vReckon, vNext, vUnify;
    /**
     * An empty string means no valid location has been scanned; both failed and rejected scans
     * reset it to empty, and unifyStorer refuses to run while it is empty.
     */
    String OutStorerID = "";// 出库的储位
    String BillNo;
    String OutStorerCode = "";
    /**
     * Comma-separated, single-quoted sub-area IDs built in the zone dialog, for example 'A1','B2';
     * sent as-is as a parameter of EWS_GetReplenishDetail and empty until zones are confirmed.
     */
    String SubAreaIDs = "";
    String BillTypeID = "Ews_Replenish";
    String SubAreaNames = "";

    DataTable ZoneTable;
    /**
     * Null until a reckon succeeds and set back to null when one fails; scanning, unifying and the
     * Next button all check it first.
     */
    DataTable taskTable;
    CommonTableAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_reckon);

        // The static field holds the most recently created instance of this screen until it is
        // destroyed.
        instance = this;

        // The bill number comes from the "param0" extra and is reused both in the detail query and
        // as the second argument to the confirmation screen.
        BillNo = this.getIntent().getExtras().getString("param0");
        vZone = (EditText) this.findViewById(R.id.ews_makedown_zone);
        vOutStorer = (EditText) this.findViewById(R.id.ews_makedown_outStorer);
        vListView = (ListView) this.findViewById(R.id.ews_makedown_listview);
        vReckon = (Button) this.findViewById(R.id.ews_makedown_reckon);
        vNext = (Button) this.findViewById(R.id.ews_makedown_next);
        vUnify = (Button) this.findViewById(R.id.ews_makedown_unify);
        vZone.setOnClickListener(this);
        vReckon.setOnClickListener(this);
        vNext.setOnClickListener(this);
        vUnify.setOnClickListener(this);

        // Registers the location field as a scan target, so scanned barcodes arrive through
        // onScanEnter with that field's id.
        readyScan(new EditText[] { vOutStorer });
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here, so a newer instance that
        // already replaced it is kept.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 扫描出库储位
     *
     * @param code 储位码
     */
    void scanOutStorer(String code) {
        // A location can only be scanned after the detail rows are loaded, because unifying needs
        // both.
        if (taskTable == null) {
            toast("货品明细不能为空，请点击计算按钮！");
            return;
        }
        new TaskGetTableByLabel(EwsDownReckonActivity.this,
                "StorerQueryByCode", new String[] { Comm.CompanyID,
                        this.getUserID(), this.getStockID(), code }, false) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable table) {
                BaseActivity.playBeep();
                // Only the first returned row is used; any other rows are ignored.
                DataRow row = table.rows.get(0);
                OutStorerID = row.get("StorerID");
                OutStorerCode = row.get("StorerCode");
                String StorerKind = row.get("StorerKind");
                String ExtentCode = row.get("extentcode");
                // Only locations whose StorerKind is "2" are accepted; any other kind clears the
                // stored location. The beep has already played by this point, so it sounds even
                // for a rejected location.
                if (!"2".equals(StorerKind)) {
                    OutStorerID = "";
                    OutStorerCode = "";
                    showDialogWithStopSound(getString(R.string.m6_emd_errorStorer));
                    return;
                }

            }

            @Override
            protected void onTaskFailOrNoData(boolean hasNoData, String msg) {
                // Any failure clears the stored location, but a dialog appears only when there was
                // no data, and it falls back to a generic text when the server message is empty.
                OutStorerID = "";
                OutStorerCode = "";
                if (hasNoData) {
                    if (isNull(msg)) {
                        showDialogWithStopSound(getString(R.string.m6_emd_errorStorerCode));
                    } else {
                        showDialogWithStopSound(msg);
                    }
                }
            }
        }.execute();
    }

    private void getTaskDetail() {
        new TaskGetTableByLabel2(EwsDownReckonActivity.this,
                "EWS_GetReplenishDetail", new String[] { getCompanyID(),
                getStockID(), SubAreaIDs, BillNo, BillTypeID }) {
            @Override
            protected void onTaskSuccessAndHaveData(DataTable table,
                                                    boolean hasNoData, String msg, ArrayList<String> outPara) {
                // Each successful reckon replaces the whole table, so earlier unified locations
                // are discarded and the DownStorer column is added to the new table.
                taskTable = table;
                taskTable.addColumn("DownStorer");
                // Focus moves to the location field so the next scan goes there.
                vOutStorer.requestFocus();
                BaseActivity.playBeep();
                adapter = new CommonTableAdapter(EwsDownReckonActivity.this,
                        taskTable, R.layout.m3_i_scan21) {

                    @Override
                    public void convert(ViewHolder holder, DataRow row) {
                        TextView txt_code = (TextView) holder
                                .getView(R.id.m3_i_scan21_code);
                        TextView txt_qty = (TextView) holder
                                .getView(R.id.m3_i_scan21_qty);

                        // Each list item shows material code, size, barcode and location on four
                        // lines, and the quantity appears as picked over total, for example 3/10.
                        txt_code.setText(row.get("MaterialCode") + "\r\n"
                                + row.get("SizeName") + "\r\n"
                                + row.get("BarCode") + "\r\n"
                                + row.get("StorerCode"));
                        txt_qty.setText(row.get("PickQty") + "/"
                                + row.get("Qty"));

                        // Highlights the row at the adapter's currentPosition and clears the
                        // background of every other row, because list views recycle their item
                        // views.
                        if (holder.getPosition() == this.currentPosition) {
                            holder.getConvertView().setBackgroundResource(
                                    R.color.list_bg_focus);
                        } else {
                            holder.getConvertView().setBackgroundResource(
                                    R.color.transparent);
                        }
                    }
                };
                vListView.setAdapter(adapter);
            }

            @Override
            protected void onTaskFailOrNoData(boolean hasNoData, String msg,
                                              ArrayList<String> outPara) {
                // On failure the table and the list are both cleared, so scan, unify and next
                // cannot act on stale rows.
                taskTable = null;
                vListView.setAdapter(null);
                new HKDialog1(EwsDownReckonActivity.this,
                        getString(R.string.m6_eca_nodate)).show();
            }
        }.execute();
    }


    @Override
    protected void onScanEnter(int resid, String barcode, int count) {
        // Only scans into the location field are handled; barcodes from any other field are
        // ignored.
        if (resid == R.id.ews_makedown_outStorer) {// 扫储位码
            scanOutStorer(barcode);
        }
    }

    /**
     * 选择库区
     */
    void showZoneSelectDo() {
        new TaskGetTableByLabel2(EwsDownReckonActivity.this,
                "CreateTask_GetZone", new String[] { getCompanyID(),
                getStockID() }) {

            @Override
            protected void onTaskSuccessAndHaveData(DataTable table,
                                                    boolean hasNoData, String msg, ArrayList<String> outPara) {
                ZoneTable = table;
                DataTable table1 = ZoneTable;
                new SDStockSelectDialog(EwsDownReckonActivity.this, table1,
                        "SubAreaName", false) {

                    @Override
                    public void onSure(DataTable table) {
                        // Both strings are reset before being rebuilt, so zones that were
                        // deselected drop out.
                        SubAreaIDs = "";
                        SubAreaNames = "";
                        vZone.setText(SubAreaNames);
                        for (DataRow row : table.rows) {
                            if (row.get("IsSelect").equalsIgnoreCase("1")) {
                                // With A and B selected, IDs build to 'A','B', and the trailing
                                // comma is cut below, while the names become A;B; and keep their
                                // final semicolon.
                                SubAreaIDs += "'" + row.get("SubAreaID") + "',";
                                SubAreaNames += row.get("SubAreaName") + ";";
                            }
                        }
                        // The check skips trimming when nothing is selected, which would otherwise
                        // call substring with a negative length.
                        if (!isNull(SubAreaIDs)) {
                            SubAreaIDs = SubAreaIDs.substring(0,
                                    SubAreaIDs.length() - 1);
                        }
                        System.out.println("SubAreaID:" + SubAreaIDs);
                        System.out.println("SubAreaName:" + SubAreaNames);
                        vZone.setText(SubAreaNames);
                    }

                    @Override
                    public void onRefresh() {
                    }

                    @Override
                    public void onClear() {
                    }

                    ;
                }.show();
            }
        }.execute();
    }

    /**
     * 统一储位
     */
    void unifyStorer() {
        // Requires a scanned location and at least one detail row; the checks run in that order,
        // so a missing location is reported first.
        if (OutStorerID == null) {
            toast("储位不能为空！");
            return;
        } else if (OutStorerID.equalsIgnoreCase("")) {
            toast("储位不能为空！");
            return;
        } else if (taskTable == null) {
            toast("明细不能为空！");
            return;
        } else if (taskTable.getRowsCount() <= 0) {
            toast("明细不能为空！");
            return;
        } else {
            // Overwrites StorerID and StorerCode in every row with the scanned location, replacing
            // whatever location each row had.
            for (int i = 0; i < taskTable.getRowsCount(); i++) {
                DataRow row = taskTable.getRows().get(i);
                row.set("StorerID", OutStorerID);
                row.set("StorerCode", OutStorerCode);
            }
            // The adapter is rebuilt with the same layout as in getTaskDetail so the list shows
            // the new location codes.
            adapter = new CommonTableAdapter(EwsDownReckonActivity.this,
                    taskTable, R.layout.m3_i_scan21) {

                @Override
                public void convert(ViewHolder holder, DataRow row) {
                    TextView txt_code = (TextView) holder
                            .getView(R.id.m3_i_scan21_code);
                    TextView txt_qty = (TextView) holder
                            .getView(R.id.m3_i_scan21_qty);

                    txt_code.setText(row.get("MaterialCode") + "\r\n"
                            + row.get("SizeName") + "\r\n" + row.get("BarCode")
                            + "\r\n" + row.get("StorerCode"));
                    txt_qty.setText(row.get("PickQty") + "/" + row.get("Qty"));

                    if (holder.getPosition() == this.currentPosition) {
                        holder.getConvertView().setBackgroundResource(
                                R.color.list_bg_focus);
                    } else {
                        holder.getConvertView().setBackgroundResource(
                                R.color.transparent);
                    }
                }
            };
            vListView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ews_makedown_zone:// 选择
                showZoneSelectDo();
                break;

            case R.id.ews_makedown_reckon:
                getTaskDetail();
                break;
            case R.id.ews_makedown_unify:
                unifyStorer();
                break;
            case R.id.ews_makedown_next:
                // Next needs at least one row; the table is serialized to JSON and passed with
                // BillNo to the confirmation screen.
                if (taskTable == null) {
                    toast("明细不能为空！");
                    return;
                } else if (taskTable.getRowsCount() <= 0) {
                    toast("明细不能为空！");
                } else {
                    gotoActivity(EwsDownCofirmAcitivity.class,
                            new String[] { "" + taskTable.toJson(), BillNo });
                }
                break;
            default:
                break;
        }
    }
}
