/*
 * Runs a handheld picking screen for one pick bill. It loads the bill's detail rows from the
 * server, shows one open row at a time as the current item, and counts barcode scans against that
 * row's Qty. The table dt is shared by the list adapter, by iniDetail (which sets the current
 * row), and by the scan, long-click and button handlers, so local edits to PickQty appear in the
 * list after notifyDataSetInvalidated. When a row reaches its Qty, the server is told through
 * EWS_UpdatePickBillStatus and the next open row becomes current. Once no row is open, the bill is
 * closed with EWS_FinishBillNo; the Finish button does the same after showing a summary.
 */
package com.hk.alsalia.m3warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;

import java.util.ArrayList;

public class EwsSinglePickActivity extends BaseScan2Activity implements View.OnClickListener {
    TextView vTitle, vStorerCode, vSize, vMatName, vSowingNo;
    EditText vBarCode;
    Button vFinish, vNext;
    ListView vListView;
    /**
     * Detail rows of the bill, and the same object the adapter is built on. It stays null until
     * the load succeeds, so the handlers that read it either test for null or run only after such
     * a test.
     */
    DataTable dt;
    CommonTableAdapter adapter;
    /**
     * BarCode, SowingNo and StorerID describe the current row set by iniDetail. They become empty
     * strings when no row is open, and BarCode stays null until a load picks a row.
     */
    String BillNo, StorerID, SowingNo, PickBillType, BarCode;
    /**
     * Index of the current row. next() starts its search here, and it goes back to 0 when
     * iniDetail clears the display or next() finds nothing.
     */
    int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ews_pick2);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // param0 carries the bill number and param1 the pick bill type; both are passed on to the
        // detail query.
        BillNo = b.getString("param0");
        PickBillType = b.getString("param1");
        // Views must be bound before the title is set and before the load callback writes to the
        // list and the detail labels.
        ini();
        if (!isNull(BillNo)) {
            vTitle.setText("拣货工单号：" + BillNo);
        }
        // The load is asynchronous, so dt is still null right after this call.
        getBillDetailList();
        // Scans into the barcode field arrive in onScanEnter with that field's resource id.
        readyScan(new EditText[]{vBarCode});
    }

    private void ini() {
        vTitle = (TextView) findViewById(R.id.ews_billno_title);
        vListView = (ListView) findViewById(R.id.ews_singlepick_listview);
        vStorerCode = (TextView) findViewById(R.id.ews_singlepick_storercode);
        vSize = (TextView) findViewById(R.id.ews_singlepick_size);
        vMatName = (TextView) findViewById(R.id.ews_singlepick_mat);
        vSowingNo = (TextView) findViewById(R.id.ews_singlepick_sowingno);
        vBarCode = (EditText) findViewById(R.id.ews_singlepick_barcode);
        vFinish = (Button) findViewById(R.id.ews_singlepick_finish);
        vNext = (Button) findViewById(R.id.ews_singlepick_next);
        vFinish.setOnClickListener(this);
        vNext.setOnClickListener(this);
        vListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // The list position equals the row index in dt because the adapter shows the same
                // table in the same order.
                final DataRow dr = dt.getRows().get(i);
                // The dialog is seeded with the row's Qty and returns a signed amount.
                HKDialogInputNumDiff dialog = new HKDialogInputNumDiff(EwsSinglePickActivity.this, Util.toInt(dr.get("Qty"))) {
                    @Override
                    protected void onBtnOKClick(int val) {
                        // A negative amount lowers the count through deleteCode. Zero or more goes
                        // through scanCode, which still requires the row's barcode to equal the
                        // current BarCode, so adding to any other row is refused with a mismatch
                        // message.
                        if (val < 0) {
                            deleteCode(dr.get("BarCode"), val, i);
                        } else {
                            scanCode(dr.get("BarCode"), val);
                        }

                    }
                };
                dialog.show();
                // Returning false leaves the long-click unconsumed.
                return false;
            }
        });
    }


    private void getBillDetailList() {
        if (isNull(BillNo)) {
            toast("单号不能为空！");
        } else {
            // Query arguments in order: company, stock, bill number, pick bill type.
            TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(EwsSinglePickActivity.this, "EWMS_GetBillDetailList",
                    new String[]{Comm.CompanyID, Comm.StockID, BillNo, PickBillType}, false) {
                @Override
                public void onTaskSuccessAndHaveData(DataTable table) {
                    dt = table;
                    boolean isFinish = true;
                    int _Qty = 0, _pickQty = 0;
                    if (dt != null && dt.getRowsCount() > 0) {
                        // The first row with Qty above PickQty becomes current. For example, rows
                        // with Qty/PickQty 2/2 and 3/1 make row 1 current.
                        for (int i = 0; i < dt.getRowsCount(); i++) {
                            _Qty = Util.toInt(dt.getRows().get(i).get("Qty"));
                            _pickQty = Util.toInt(dt.getRows().get(i).get("PickQty"));
                            if (_Qty > _pickQty) {
                                isFinish = false;
                                iniDetail(i);
                                break;
                            }
                        }
                    }
                    if (isFinish) {//判断列表中是否有未扫描完成的项
                        HKDialog1 dialog = new HKDialog1(EwsSinglePickActivity.this, "该拣货工单已拣货完成!") {
                            protected void btnOKClick() {
                                // Passing the row count, which is past the last index, makes
                                // iniDetail clear the labels.
                                iniDetail(dt.getRowsCount());
                                dismiss();

                            }
                        };
                        dialog.show();
                    }
                    adapter = new CommonTableAdapter(EwsSinglePickActivity.this, table, R.layout.m3_i_storer4check) {
                        @Override
                        public void convert(ViewHolder holder, DataRow item) {
                            holder.setText(R.id.item_column1, item.get("BarCode") + "\r\n" + item.get("StorerCode") + "\r\n" + item.get("SowingNo"));
                            holder.setText(R.id.item_column2, item.get("PickQty") + "/" + item.get("Qty"));

                            int PickQty = Util.toInt(item.get("PickQty"));
                            int Qty = Util.toInt(item.get("Qty"));

                            // A fully picked row is drawn red; every other row is drawn white.
                            if (PickQty == Qty) {
                                holder.getConvertView().setBackgroundColor(EwsSinglePickActivity.this.getResources().getColor(R.color.red));
                            } else {
                                holder.getConvertView().setBackgroundColor(EwsSinglePickActivity.this.getResources().getColor(R.color.white));
                            }

                        }
                    };
                    vListView.setAdapter(adapter);
                }

                @Override
                protected void onTaskFailOrNoData(boolean isNoData, String msg) {
                    // Both a failed load and an empty result close the screen once the dialog is
                    // confirmed.
                    HKDialog1 dialog = new HKDialog1(EwsSinglePickActivity.this, msg) {
                        protected void btnOKClick() {
                            EwsSinglePickActivity.this.finish();
                        }
                    };
                    dialog.show();
                }
            };
            task4BillNo.execute();
        }
    }

    /**
     * Any index from 0 to the last row shows that row and makes it current. Any index at or past
     * the row count clears the labels and the current-row fields and resets pos to 0.
     */
    void iniDetail(int i) {
        if (i <= dt.getRowsCount() - 1) {
            DataRow dr = dt.getRows().get(i);
            vStorerCode.setText("拣货储位：" + dr.get("StorerCode"));
            vSize.setText("尺码：" + dr.get("SizeName"));
            vMatName.setText("名称：" + dr.get("MaterialCode") + "  " + dr.get("BarCode"));
            vSowingNo.setText(dr.get("SowingNo"));
            StorerID = dr.get("StorerID");
            SowingNo = dr.get("SowingNo");
            BarCode = dr.get("BarCode");
            pos = i;
        } else {
            vStorerCode.setText("拣货储位：");
            vSize.setText("尺码：");
            vMatName.setText("名称：");
            // The sowing-number label reads "0" when empty; scanCode compares rows against this
            // label text.
            vSowingNo.setText("0");
            StorerID = "";
            SowingNo = "";
            BarCode = "";
            pos = 0;
        }
    }

    /**
     * Qty is negative here and the change stays local, with no server call. Example: PickQty 3
     * with Qty -2 gives 1, while Qty -4 is refused because the result would be -1. A row whose
     * PickQty equals its Qty is refused, since it was already reported when it reached its Qty.
     */
    void deleteCode(String code, int Qty, int position) {
        if (dt == null) {
            toast("拣货明细不能为空！");
        } else if (dt.getRowsCount() == 0) {
            toast("拣货明细不能为空！");
        } else {
            DataRow dr = dt.getRows().get(position);
            int _PickQty = Util.toInt(dr.get("PickQty"));
            int _Qty = Util.toInt(dr.get("Qty"));
            if (_PickQty + Qty < 0) {
                toast("扫描数量不能小于0！");
                return;
            } else if (_PickQty == _Qty) {
                toast("数据已上传，不能修改！");
                return;
            } else {
                playBeep();
                _PickQty = _PickQty + Qty;
                dr.set("PickQty", _PickQty + "");
                adapter.notifyDataSetInvalidated();
            }
        }

    }

    /**
     * Qty is 1 for a scan and the dialog value for a long-click.
     */
    void scanCode(String code, final int Qty) {
        if (dt == null) {
            toast("拣货明细不能为空！");
        } else if (dt.getRowsCount() == 0) {
            toast("拣货明细不能为空！");
        } else {
            // Only the current row's barcode is accepted, compared without regard to case.
            if (BarCode.equalsIgnoreCase(code)) {
                for (int i = 0; i < dt.getRowsCount(); i++) {
                    final DataRow dr = dt.getRows().get(i);
                    // The matching row must have the barcode, open quantity and the sowing number
                    // shown in the label, not the SowingNo field.
                    if (dr.get("BarCode").equalsIgnoreCase(code) && Util.toInt(dr.get("Qty")) - Util.toInt(dr.get("PickQty")) > 0 && getStr(vSowingNo).equalsIgnoreCase(dr.get("SowingNo"))) {
                        System.out.println("当前扫描的位置：" + i);
                        int PickQty = Util.toInt(dr.get("PickQty"));
                        int _Qty = Util.toInt(dr.get("Qty"));
                        int position = i;
                        // Example: Qty 3 with PickQty 2 accepts an amount of 1 (giving 3) but
                        // refuses 2 as over the scan quantity.
                        if (PickQty + Qty <= _Qty) {
                            playBeep();
                            PickQty = PickQty + Qty;
                            System.out.println("当前扫描的数量：" + PickQty);
                            dr.set("PickQty", PickQty + "");
                            adapter.notifyDataSetInvalidated();
                        } else {
                            toast("已超出扫描数量！");
                            return;
                        }
                        // Reaching Qty reports the row to the server. PickQty has already been
                        // raised locally, so the failure handler subtracts Qty again.
                        if (PickQty >= _Qty) {
                            final int finalPosition = position;
                            TaskExcuteByLabel2 task = new TaskExcuteByLabel2(EwsSinglePickActivity.this, "EWS_UpdatePickBillStatus", new String[]{Comm.CompanyID, dr.get("PickBillNo"), dr.get("OrderOutNo"),
                                    dr.get("PickStorerID"), code, getStockID(), Comm.UserID, getPersonnelID()}) {
                                @Override
                                public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> msgList) {
                                    // When isAsk is false, the server returned a message instead
                                    // of confirming. The row's PickQty is reset to 0, and two
                                    // specific messages mark BillStatus 1 (order revoked) or 2
                                    // (storage stock too low), which the Finish summary counts.
                                    if (!isAsk) {
                                        dr.set("PickQty", "0");
                                        adapter.notifyDataSetInvalidated();
                                        HKDialog1 dialog = new HKDialog1(EwsSinglePickActivity.this, msg);
                                        dialog.show();
                                        if (msg.equalsIgnoreCase("该播种号的订单已撤销，请拣下一件货品！")) {
                                            dr.set("BillStatus", "1");
                                        } else if (msg.equalsIgnoreCase("储位库存不足")) {
                                            dr.set("BillStatus", "2");
                                        }
                                    } else {
                                        BaseActivity.playWin();
                                    }

                                    // The next row with open quantity after the finished one
                                    // becomes current. The search wraps to the rows before it,
                                    // skipping the row just handled. When the finished row is the
                                    // last one, the search starts again from row 0.
                                    if (finalPosition + 1 <= dt.getRowsCount() - 1) {
                                        // With 4 rows and finalPosition 1, j runs 2, 3 and 4, so
                                        // rows 2, 3 and 0 are checked. Each closed row calls
                                        // iniDetail(rowCount), so the display stays cleared unless
                                        // an open row is found. If none is found, control falls
                                        // through to closing the bill.
                                        for (int j = finalPosition + 1; j < dt.getRowsCount() + finalPosition; j++) {
                                            DataRow dr0 = dt.getRows().get(j % dt.getRowsCount());
                                            if (Util.toInt(dr0.get("Qty")) - Util.toInt(dr0.get("PickQty")) > 0) {
                                                iniDetail(j % dt.getRowsCount());
                                                return;
                                            } else {
                                                iniDetail(dt.getRowsCount());
                                            }
                                        }
                                    } else {
                                        System.out.println("更新下一个要扫的条码2");
                                        // This pass includes the row just handled. If its PickQty
                                        // was reset to 0 above, it counts as open and becomes
                                        // current again.
                                        for (int j = 0; j < dt.getRowsCount(); j++) {
                                            DataRow dr0 = dt.getRows().get(j);
                                            if (Util.toInt(dr0.get("Qty")) - Util.toInt(dr0.get("PickQty")) > 0) {
                                                iniDetail(j);
                                                return;
                                            } else {
                                                iniDetail(dt.getRowsCount());
                                            }
                                        }
                                    }
                                    // Reached only when no row has open quantity. This is the same
                                    // finish call as SubmitFinish, but here the screen stays open.
                                    TaskExcuteByLabel2 task = new TaskExcuteByLabel2(EwsSinglePickActivity.this, "EWS_FinishBillNo", new String[]{Comm.CompanyID,
                                            getStockID(), BillNo, Comm.UserID, getPersonnelID()}) {
                                        @Override
                                        public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> msgList) {
                                            toast("完成拣货！");
                                        }

                                        @Override
                                        public void onTaskFailed(String msg) {
                                            HKDialog1 dialog = new HKDialog1(EwsSinglePickActivity.this, msg) {
                                                @Override
                                                protected void btnOKClick() {
                                                    dismiss();
                                                }
                                            };
                                            dialog.show();
                                        }
                                    };
                                    task.execute();
                                }

                                @Override
                                public void onTaskFailed(String msg) {
                                    // Undoes the local increment made before the server call.
                                    dr.set("PickQty", (Util.toInt(dr.get("PickQty")) - Qty) + "");
                                    adapter.notifyDataSetInvalidated();
                                    HKDialog1 dialog = new HKDialog1(EwsSinglePickActivity.this, msg);
                                    dialog.show();
                                }
                            };
                            task.execute();
                        }
                        // Only the first qualifying row is handled per scan, whether or not a
                        // server call was started.
                        return;
                    }
                }
                // No row matched the current barcode with open quantity at the displayed sowing
                // number.
                toast("条码不存在!");
            } else {
                toast("扫描条码与拣货条码不匹配！");
            }
        }
    }

    /**
     * Rows with the same barcode as the current one are skipped, so another sowing number of the
     * same item is never offered here. The search starts at pos; when nothing is found, pos
     * becomes 0 so the next press searches from the top, and the current row is left unchanged.
     */
    void next(String BarCode) {
        System.out.println("***********pos:" + pos + "  dt.getRowsCount():" + dt.getRowsCount());
        for (int i = pos; i < dt.getRowsCount(); i++) {
            DataRow dr = dt.getRows().get(i);
            int _Qty = Util.toInt(dr.get("Qty"));
            int _PickQty = Util.toInt(dr.get("PickQty"));
            if (!dr.get("BarCode").equalsIgnoreCase(BarCode)) {
                if (_Qty - _PickQty > 0) {
                    System.out.println("*******下一个货品的位置：" + i);
                    iniDetail(i);
                    return;
                }
            }
        }
        pos = 0;
        HKDialog1 dialog = new HKDialog1(this, "已无下一个货品，再次点击从第一位开始！") {
            @Override
            protected void btnOKClick() {
                dismiss();
            }
        };
        dialog.show();
    }

    /**
     * Closes the whole bill on the server and leaves the screen on success; on failure the screen
     * stays open with the message.
     */
    void SubmitFinish() {
        TaskExcuteByLabel2 task = new TaskExcuteByLabel2(EwsSinglePickActivity.this, "EWS_FinishBillNo", new String[]{Comm.CompanyID,
                getStockID(), BillNo, Comm.UserID, getPersonnelID()}) {
            @Override
            public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> msgList) {
                toast("完成拣货！");
                EwsSinglePickActivity.this.finish();
            }

            @Override
            public void onTaskFailed(String msg) {
                HKDialog1 dialog = new HKDialog1(EwsSinglePickActivity.this, msg) {
                    @Override
                    protected void btnOKClick() {
                        dismiss();
                    }
                };
                dialog.show();
            }
        };
        task.execute();
    }

    @Override
    protected void onScanEnter(int resID, String code) {
        switch (resID) {
            case R.id.ews_singlepick_barcode:
                // Each scan counts one piece against the current row.
                scanCode(code, 1);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check makes a held back key act only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (dt != null) {
                boolean isFinish = true;
                int _PickQty = 0, _Qty = 0;
                for (DataRow dr : dt.rows) {
                    _PickQty = Util.toInt(dr.get("PickQty"));
                    _Qty = Util.toInt(dr.get("Qty"));
                    if (_Qty > _PickQty) {
                        isFinish = false;
                        break;
                    }
                }
                if (isFinish) {
                    finish();
                } else {
                    HKDialog2 dialog2 = new HKDialog2(EwsSinglePickActivity.this, "正在扫描，是否确定退出？") {
                        @Override
                        protected void onBtnOKClick() {
                            EwsSinglePickActivity.this.finish();
                        }
                    };
                    dialog2.show();
                }
            } else {
                finish();
            }            
        }
        // The result is false for every key.
        return false;
    }


    @Override
    public void onClick(View view) {
        if (dt == null) {
            toast("拣货明细不能为空！");
            return;
        }
        switch (view.getId()) {
            case R.id.ews_singlepick_finish:
                int PickNum = 0;
                int CancelNum = 0;
                int DiffNum = 0;
                for (int i = 0; i < dt.getRowsCount(); i++) {
                    DataRow dr = dt.getRows().get(i);
                    // PickNum adds the Qty of fully picked rows. Rows given BillStatus 1 or 2 had
                    // PickQty reset to 0, so they count under revoked or low stock unless picked
                    // again. Example: a 2/2 row plus a row of Qty 1 with status 1 gives 2 picked
                    // and 1 revoked.
                    if (Util.toInt(dr.get("Qty")) - Util.toInt(dr.get("PickQty")) == 0) {
                        PickNum = PickNum + Util.toInt(dr.get("Qty"));
                    }
                    if (dr.get("BillStatus").equalsIgnoreCase("1")) {
                        CancelNum = CancelNum + Util.toInt(dr.get("Qty"));
                    }
                    if (dr.get("BillStatus").equalsIgnoreCase("2")) {
                        DiffNum = DiffNum + Util.toInt(dr.get("Qty"));
                    }
                }
                // Confirming the summary submits the bill through SubmitFinish.
                HKDialog2 dialog2 = new HKDialog2(EwsSinglePickActivity.this, "已拣货品数量：" + PickNum + "\r\n撤销货品数量：" + CancelNum + "\r\n库存不足数量：" + DiffNum) {
                    @Override
                    protected void onBtnOKClick() {
                        SubmitFinish();
                    }
                };
                dialog2.show();
                break;
            case R.id.ews_singlepick_next:
                // The current barcode is passed so that next() skips rows of the same item.
                next(BarCode);
                break;
        }
    }

}
