/*
 * Whole-container shelving screen: container codes are scanned into a list, then a target location
 * is scanned to move them all in one submit. Each container is checked for duplicates locally,
 * looked up with StorerQueryByCode, required to have ExtentCode "4", and then must pass a second
 * StorerUp_CheckInv query before dtMaster gains a row. The target scan also uses StorerQueryByCode
 * and must be StorerKind "2" with extentcode "0" or "1". Only then does doSubmit run, and after
 * confirmation it sends the target ID and a quoted container ID list through RemovableStorerUp. A
 * successful submit resets the table and fields through iniScanData.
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

/***** 整体上架 *****/
public class ScanStorerUpActivity extends BaseScan2Activity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * vStorerCode takes container scans and vUpStorer the target location; readyScan registers
     * both, so onScanEnter tells them apart by view id.
     */
    EditText vStorerCode, vUpStorer;// 储位码
    Button btCancel;
    ListView vListScan;
    BaseTable3Adapter adapter;
    /**
     * Scanned containers with columns StorerID, StorerCode, StorerName and ParentStorerCode; a
     * non-empty table makes leaving the screen ask for confirmation.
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

        setTitle(getString(R.string.m2_ssum_title));
        readyScan(new EditText[]{vStorerCode, vUpStorer});
        // Sets up the table and adapter before any scan handler can read dtMaster.
        iniScanData();
    }

    /**
     * 初始化界面数据
     */
    private void iniScanData() {
        // Reuses the table after the first call, so the columns are set only once; later calls
        // just drop the rows.
        if (dtMaster != null)
            dtMaster.rows.clear();
        else {
            dtMaster = new DataTable();
            dtMaster.setColumns(new String[]{"StorerID", "StorerCode", "StorerName", "ParentStorerCode"});
        }
        // A new adapter is bound each reset and shows three columns; StorerID is kept only for
        // building the submit list.
        adapter = new BaseTable3Adapter(this, dtMaster, new String[]{"StorerCode", "StorerName", "ParentStorerCode"});
        vListScan.setAdapter(adapter);
        vStorerCode.setText("");
        vUpStorer.setText("");
        // Puts focus back on the container field so the next scan is treated as a container, not a
        // target.
        vStorerCode.requestFocus();
    }

    /**
     * 扫描后获取储位详细信息
     */
    private void getDetailData() {
        // The beep plays before validation, so rejected scans hear it too, followed by the error
        // sound.
        playBeep();
        String storercode = getStr(vStorerCode);

        // 校验是否有扫描记录
        for (DataRow rowM : dtMaster.rows) {
            // Duplicates are matched ignoring case, so "b02" is refused when "B02" is already
            // listed, before any query runs.
            if (storercode.equalsIgnoreCase(rowM.get("StorerCode"))) {
                showDialogWithErrorSound(getString(R.string.m2_ssd_storer01) + storercode
                        + getString(R.string.m2_ssu_exiest));
                return;
            }
        }

        new TaskGetTableByLabel(this, "StorerQueryByCode", new String[]{Comm.CompanyID, getUserID(), getStockID(),
                storercode}, false) {

            @Override
            public void onTaskSuccessAndHaveData(DataTable dt) {
                // Fields are final because the nested stock-check task below reads them after this
                // callback returns.
                DataRow row = dt.rows.get(0);
                final String id = row.get("StorerID");
                final String code = row.get("StorerCode");
                final String name = row.get("StorerName");
                final String puStorerCode = row.get("ParentStorerCode");

                // Containers with ExtentCode other than "4" get a toast and the stop sound and are
                // never queried further.
                if ("4".equals(row.get("ExtentCode"))) {
                    // 校验库存后加入列表
                    new TaskGetTableByLabel(ScanStorerUpActivity.this, "StorerUp_CheckInv", new String[]{Comm.CompanyID,
                            getStockID(), id}) {
                        @Override
                        public void onTaskSuccessAndHaveData(DataTable dt) {
                            // The row is added only when the stock check returns data, so a
                            // container with nothing in it never reaches the list.
                            dtMaster.addRow(new String[]{id, code, name, puStorerCode});
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        protected void onTaskFailOrNoData(boolean isNoData, String strError) {
                            // Any failure or empty result from the stock check, network errors
                            // included, shows the same stock-is-zero message with the code in
                            // brackets.
                            showDialogWithStopSound("[" + code
                                    + getString(R.string.m2_ssum_stockIsZero));
                        }
                    }.execute();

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
                    // A no-data result shows the not-exist text, or the server's message. A failed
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
        // A blank target field does nothing: no beep and no lookup.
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
                // This reads the key "extentcode" in lower case, while getDetailData reads
                // "ExtentCode".
                String extentcode = row.get("extentcode");
                // Two gates in order: StorerKind must be "2", then extentcode must be "0" or "1";
                // for example, kind "2" with extent "4" shows the shelf-area error, and kind "1"
                // shows the not-a-storer message.
                if ("2".equals(storerKind)) {
                    if ("0".equals(extentcode) || "1".equals(extentcode))
                        doSubmit(id);
                    else
                        showDialogOK(getString(R.string.m2_ssum_shelfAError) + code
                                + "]!");
                } else
                    showDialogOK(getString(R.string.m2_ssu_canotShelfStorer) + code
                            + getString(R.string.m2_ssum_notStorer));
            }

            @Override
            protected void onTaskFailOrNoData(boolean isNoData, String strError) {
                // 是否无数据
                if (isNoData) {
                    // For a missing target this shows a different not-exist text than the
                    // container lookup uses, unless the server supplied its own message.
                    if (isNull(strError))
                        showDialogWithStopSound(getString(R.string.m2_ssd_StorerCodeIsNotExiest));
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
        // Guards again in case the target field was emptied after the lookup.
        if (isNull(vUpStorer)) {
            showDialogWithStopSound(getString(R.string.m2_ssu_shelfStorerCannotNull));
            return;
        }
        // Returns silently when there are no scanned containers, so no confirmation is shown.
        if (DataTable.isNull(dtMaster)) {
            return;
        }

        // Builds a comma-led list of quoted IDs in row order; rows with IDs 7 and 9 give
        // ",'7','9'".
        final StringBuffer sbF = new StringBuffer();
        for (DataRow row : dtMaster.rows) {
            sbF.append(",'");
            sbF.append(row.get("StorerID"));
            sbF.append("'");
        }
        // Removes the leading comma, leaving "'7','9'"; at least one row must have been appended.
        sbF.deleteCharAt(0);
        final String storerIDList = sbF.toString();

        // The prompt shows how many containers will move and the target text as currently typed.
        String str_Alert = getString(R.string.m2_ssu_jqQty) + dtMaster.rows.size() + "\n"
                + getString(R.string.m2_ssu_shelfLoc) + vUpStorer.getText();
        new HKDialog2(this, str_Alert) {
            @Override
            protected void onBtnOKClick() {
                // Five values with the user ID, and no code list, unlike the batch variant's six
                // values.
                String[] values = new String[]{getCompanyID(), getUserID(), getStockID(), upStorerID, storerIDList};
                new TaskExcuteByLabel2(ScanStorerUpActivity.this, "RemovableStorerUp", values) {
                    @Override
                    public void onTaskSuccess(boolean isAsk, String strError, ArrayList<String> alPrimaryKey) {
                        // Resets only on success; on failure the scanned list and target remain
                        // for another try.
                        iniScanData();
                    }
                }.execute();
            }
        }.show();
    }

    /**
     * Simply the number of scanned rows; nothing on screen is updated.
     */
    private int refreshTitleQty() {
        return dtMaster.rows.size();
    }

    private void backSure() {
        // Confirmation is needed only when scanned rows would be discarded; otherwise the screen
        // closes directly.
        if (refreshTitleQty() > 0) {
            new HKDialog2(ScanStorerUpActivity.this, getString(R.string.m2_ssu_ensureReturn)) {
                @Override
                protected void onBtnOKClick() {
                    ScanStorerUpActivity.this.finish();
                }
            }.show();
        } else
            ScanStorerUpActivity.this.finish();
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
        // The back key is consumed and redirected to backSure only while rows are pending; an
        // empty list uses the default back behaviour.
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
        // Routes by scanned field: container scans grow the list, and target scans start the
        // check-then-submit path.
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
        // Returning false lets the long press pass unhandled, so list rows have no long-press
        // action.
        return false;
    }
}
