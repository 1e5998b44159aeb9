/*
 * Batch shelving screen: the operator scans container codes into a list, then scans a target
 * location that all of them are moved onto in one submit. A container scan is rejected if already
 * listed, otherwise it is looked up with the label MoveStorerQuery4StorerUp4RFID, and only rows
 * whose ExtentCode is "4" are added to dtMaster, which backs the list adapter. Scanning the target
 * runs StorerQueryByCode, and a StorerKind of "2" leads to doSubmit. doSubmit confirms with the
 * operator and sends quoted ID and code lists through RemovableStorerUp4RFID. After a successful
 * submit, iniScanData empties the table and both fields so a new batch can start.
 */
package com.hk.alsalia.m2move;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.BaseTable3Adapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;

import java.util.ArrayList;

public class ScanStorerUp4RFIDActivity extends BaseScan2Activity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * vStorerCode receives each container scan and vUpStorer the target location; both are handed
     * to readyScan, so a scan in either one arrives at onScanEnter with that field's id.
     */
    EditText vStorerCode, vUpStorer;// 储位码
    Button btCancel;
    ListView vListScan;
    BaseTable3Adapter adapter;
    /**
     * Holds the scanned containers in four columns (StorerID, StorerCode, StorerName,
     * ParentStorerCode); its row count decides whether leaving the screen needs confirmation.
     */
    DataTable dtMaster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_storer_up);
        vStorerCode = (EditText) findViewById(R.id.m3_scan_storer_up_StorerCode);
        vUpStorer = (EditText) findViewById(R.id.m3_scan_storer_up_UpStorer);
        vListScan = (ListView) findViewById(R.id.m3_scan_storer_up_list);
        btCancel = (Button) findViewById(R.id.m3_scan_storer_up_back);
        vListScan.setOnItemLongClickListener(this);
        btCancel.setOnClickListener(this);

        setTitle(getString(R.string.m2_ssu_actualStorer));
        readyScan(new EditText[]{vStorerCode, vUpStorer});
        // Builds the empty table and adapter before any scan can reach getDetailData or doSubmit,
        // both of which read dtMaster.
        iniScanData();
    }

    /**
     * 初始化界面数据
     */
    private void iniScanData() {
        // Clearing rows instead of rebuilding keeps the columns set on the first call; only the
        // very first call creates the table.
        if (dtMaster != null)
            dtMaster.rows.clear();
        else {
            dtMaster = new DataTable();
            dtMaster.setColumns(new String[]{"StorerID", "StorerCode", "StorerName", "ParentStorerCode"});
        }
        // A fresh adapter is bound on every reset; it shows three columns, and StorerID stays
        // hidden because only doSubmit needs it.
        adapter = new BaseTable3Adapter(this, dtMaster, new String[]{"StorerCode", "StorerName", "ParentStorerCode"});
        vListScan.setAdapter(adapter);
        vStorerCode.setText("");
        vUpStorer.setText("");
        // Focus returns to the container field so the next scan starts a new list entry and not a
        // target lookup.
        vStorerCode.requestFocus();
    }

    /**
     * 扫描后获取储位详细信息
     */
    private void getDetailData() {
        // Beeps before any check, so a rejected scan still gives the normal scan sound ahead of
        // the error sound.
        playBeep();
        String storercode = getStr(vStorerCode);

        // 校验是否有扫描记录
        for (DataRow rowM : dtMaster.rows) {
            // The comparison ignores case: with "A01" already listed, scanning "a01" shows the
            // already-exists dialog and sends no query.
            if (storercode.equalsIgnoreCase(rowM.get("StorerCode"))) {
                showDialogWithErrorSound(getString(R.string.m2_ssd_storer01) + storercode
                        + getString(R.string.m2_ssu_exiest));
                return;
            }
        }

        new TaskGetTableByLabel(this, "MoveStorerQuery4StorerUp4RFID", new String[]{Comm.CompanyID, getUserID(),
                getStockID(), storercode}, false) {

            @Override
            public void onTaskSuccessAndHaveData(DataTable dt) {
                // Only the first returned row is used, even if the query returns several.
                DataRow row = dt.rows.get(0);
                String id = row.get("StorerID");
                String code = row.get("StorerCode");
                String name = row.get("StorerName");
                String puStorerCode = row.get("ParentStorerCode");

                // Only ExtentCode "4" is accepted into the list; any other value shows a toast
                // with the code and plays the stop sound, and the list is left unchanged.
                if ("4".equals(row.get("ExtentCode"))) {
                    dtMaster.addRow(new String[]{id, code, name, puStorerCode});
                    adapter.notifyDataSetChanged();
                } else {
                    toastLong(getString(R.string.m2_ssd_storer01) + code
                            + getString(R.string.m2_ssu_isNotMove));
                    BaseActivity.playStop();
                }
            }

            @Override
            protected void onTaskFailOrNoData(boolean isNoData, String strError) {
                // 是否无数据
                if (isNoData) {
                    // No data with an empty message falls back to the not-exist text. A failed
                    // call goes to the base handler.
                    if (isNull(strError))
                        showDialogWithStopSound(getString(R.string.m2_ssu_storerCodeNotExiest));
                    else
                        showDialogWithStopSound(strError);
                } else
                    super.onTaskFailOrNoData(isNoData, strError);
            }
        }.execute();
    }

    /**
     * 校验上架储位
     */
    private void submitCheck() {
        // An empty target field is ignored silently, with no beep and no query.
        if (isNull(vUpStorer))
            return;
        playBeep();
        new TaskGetTableByLabel(this, "StorerQueryByCode", new String[]{Comm.CompanyID, getUserID(), getStockID(),
                getStr(vUpStorer)}, false) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable dt) {
                DataRow row = dt.rows.get(0);
                String id = row.get("StorerID");
                String code = row.get("StorerCode");
                String storerKind = row.get("StorerKind");
                // The target must have StorerKind "2"; any other kind shows an OK dialog naming
                // the code, and nothing is submitted.
                if ("2".equals(storerKind))
                    doSubmit(id);
                else
                    showDialogOK(getString(R.string.m2_ssu_canotShelfStorer) + code
                            + getString(R.string.m2_ssu_isNotMove1));
            }

            @Override
            protected void onTaskFailOrNoData(boolean isNoData, String strError) {
                // 是否无数据
                if (isNoData) {
                    if (isNull(strError))
                        showDialogWithStopSound(getString(R.string.m2_ssu_storerCodeNotExiest));
                    else
                        showDialogWithStopSound(strError);
                } else
                    super.onTaskFailOrNoData(isNoData, strError);
            }
        }.execute();
    }

    /**
     * 提交操作
     */
    private void doSubmit(final String upStorerID) {
        // Rechecked here because the field may have been cleared between the lookup and this call.
        if (isNull(vUpStorer)) {
            showDialogWithStopSound(getString(R.string.m2_ssu_shelfStorerCannotNull));
            return;
        }
        // With no scanned containers the method returns without a message, so nothing is sent.
        if (DataTable.isNull(dtMaster)) {
            return;
        }

        // Builds two parallel lists in row order, each item quoted and comma-led; for IDs 10 and
        // 11 the buffer reads ",'10','11'".
        final StringBuffer sbF = new StringBuffer();
        final StringBuffer sbT = new StringBuffer();
        for (DataRow row : dtMaster.rows) {
            sbF.append(",'");
            sbF.append(row.get("StorerID"));
            sbF.append("'");
            sbT.append(",'");
            sbT.append(row.get("StorerCode"));
            sbT.append("'");
        }
        // Drops the leading comma, giving "'10','11'"; this assumes the loop appended at least one
        // row.
        sbF.deleteCharAt(0);
        sbT.deleteCharAt(0);
        final String storerIDList = sbF.toString();
        final String storerCodeList = sbT.toString();

        // The confirmation shows the container count and the target text as typed, not the
        // looked-up code.
        String str_Alert = getString(R.string.m2_ssu_jqQty) + dtMaster.rows.size() + "\n"
                + getString(R.string.m2_ssu_shelfLoc) + vUpStorer.getText();
        new HKDialog2(this, str_Alert) {
            @Override
            protected void onBtnOKClick() {
                // Unlike the non-batch screen, this sends the personnel ID instead of the user ID
                // and adds the code list as a sixth value.
                String[] values = new String[]{getCompanyID(), getPersonnelID(), getStockID(), upStorerID,
                        storerIDList, storerCodeList};
                new TaskExcuteByLabel2(ScanStorerUp4RFIDActivity.this, "RemovableStorerUp4RFID", values) {
                    @Override
                    public void onTaskSuccess(boolean isAsk, String strError, ArrayList<String> alPrimaryKey) {
                        // Only on success is the screen reset; on failure the list and target
                        // stay, so the operator can retry.
                        iniScanData();
                    }
                }.execute();
            }
        }.show();
    }

    /**
     * Returns the number of scanned rows; it does not touch the title.
     */
    private int refreshTitleQty() {
        return dtMaster.rows.size();
    }

    private void backSure() {
        // Asks before leaving only when scanned rows would be lost; an empty list closes at once.
        if (refreshTitleQty() > 0) {
            new HKDialog2(ScanStorerUp4RFIDActivity.this, getString(R.string.m2_ssu_ensureReturn)) {
                @Override
                protected void onBtnOKClick() {
                    ScanStorerUp4RFIDActivity.this.finish();
                }
            }.show();
        } else
            ScanStorerUp4RFIDActivity.this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_scan_storer_up_back:
                backSure();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when rows are pending, routing it to the same confirmation
        // as the back button; otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (refreshTitleQty() > 0) {
                backSure();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onScanEnter(int viewId, String Barcode, int Qty) {
        // Dispatches by the id of the field that took the scan: the container field adds to the
        // list, and the target field starts the submit path.
        switch (viewId) {
            case R.id.m3_scan_storer_up_StorerCode:
                getDetailData();
                break;
            case R.id.m3_scan_storer_up_UpStorer:
                submitCheck();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Returning false leaves the long click unconsumed, so list rows have no long-press
        // action.
        return false;
    }
}
