/*
 * Lets the user choose which storers on a check bill to take, one by one, by sub-area, or by
 * sub-area plus passway, and then submits the choice for the current personnel. onCreate reads the
 * bill number from the intent and loads the bill's storers. Each M3Storer's isCheck flag holds the
 * selection, and the list adapter, the area and passway helpers and the submit step all read or
 * change it. A successful submit runs a second query for the allotted storers and writes them into
 * the local check detail table. Only then does it set the section activity's refresh flag and
 * close; a failed submit reloads the list.
 */
package com.hk.alsalia.m5check;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommViewHolder;
import com.hk.alsalia.adapter.CommonAdapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKPopupSelectByLabel3;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.db.CheckBillDetailDao;
import com.hk.alsalia.pojo.M3Storer;

import java.util.ArrayList;

import org.json.JSONArray;

public class ScanStoreCheckSection4StorerSelectActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    @BindView(R.id.header_title)
    TextView vTitle;
    @BindView(R.id.m3_storer_dialog_BillNo)
    TextView vBillNo;
    @BindView(R.id.m3_storer_dialog_SubAreaList)
    TextView vSubAreaList;
    @BindView(R.id.m3_storer_dialog_passWayList)
    TextView vPassWayList;
    @BindView(R.id.m3_storer_dialog_list)
    ListView vPickerList;

    /**
     * Created only in setAdapter, after a successful storer query.
     */
    CommonAdapter pickerAdapter;
    /**
     * Rebuilt from new M3Storer objects on every load, so earlier checks are not carried into a
     * reloaded list.
     */
    ArrayList<M3Storer> storerList;
    /**
     * subAreaID and passWayID are set to an empty string when their popup returns no row; passway
     * matching also needs subAreaID.
     */
    String BillNo, subAreaID, passWayID;
    CheckBillDetailDao billDetailDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_storer_dialog);
        ButterKnife.bind(this);
        vTitle.setText(getString(R.string.m5_sscs7ss_title));
        billDetailDao = new CheckBillDetailDao(this);
        vSubAreaList.setOnClickListener(this);
        vPassWayList.setOnClickListener(this);
        vPickerList.setOnItemClickListener(this);

        // Order matters: the storer query sends BillNo, so the bundle has to be read first.
        getBundleData();
        getStorerList();
    }

    //获取界面传值
    private void getBundleData() {
        BillNo = getIntent().getExtras().getString("param0");
        vBillNo.setText(BillNo);
    }

    //获取货主列表
    private void getStorerList() {
        // Without a bill number no query is sent; only a toast is shown.
        if (isNull(BillNo)) {
            toast(getString(R.string.base_getNoData));
            return;
        }
        // The parameters are positional: company first, then bill number.
        String[] paramName = {Comm.CompanyID, BillNo};
        TaskGetTableByLabel task = new TaskGetTableByLabel(this, "GetPickStorerListByBillNo",
                paramName
        ) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable dt) {
                storerList = new ArrayList<>();
                for (DataRow dr : dt.rows) {
                    M3Storer storer = new M3Storer();
                    storer.PassWayID = dr.get("PassagewayID");
                    storer.SubAreaID = dr.get("SubareaID");
                    storer.StorerID = dr.get("StorerID");
                    storer.StorerCode = dr.get("StorerCode");
                    //父货主
                    storer.ParentStorerCode = dr.get("ParentStorerCode");
                    storerList.add(storer);
                }
                // The adapter is rebuilt so it points at the new list object.
                setAdapter();
            }
        };
        task.execute();
    }

    private void setAdapter() {
        if (isNull(storerList)) return;
        pickerAdapter = new CommonAdapter<M3Storer>(this, storerList, R.layout
                .m3_i_check_storer) {
            @Override
            public void convert(CommViewHolder holder, M3Storer picker) {
                String storerCode = picker.StorerCode;
                // A storer with parent "P01" and code "S02" shows as "P01 - S02"; with no parent
                // it shows just "S02".
                holder.setText(R.id.item_column1, isNull(picker.ParentStorerCode) ? storerCode :
                        picker.ParentStorerCode + " - " + storerCode
                );
                if (picker.isCheck) {
                    holder.setCheckBox(R.id.item_check, true);
                } else {
                    holder.setCheckBox(R.id.item_check, false);
                }
            }
        };
        vPickerList.setAdapter(pickerAdapter);
    }

    //获取已经选择的货主
    private ArrayList<M3Storer> getSelectedStorer() {
        // Returns an empty list, not null, when nothing is loaded or checked.
        ArrayList<M3Storer> result = new ArrayList<>();
        if (storerList == null) return result;
        for (M3Storer storer : storerList) {
            if (storer.isCheck) {
                result.add(storer);
            }
        }
        return result;
    }

    //选择部分
    private void selectSubArea() {
        // Adds checks for storers in the chosen sub-area, compared without case, and leaves every
        // other check as it was.
        if (isNull(subAreaID) || isNull(storerList)) {
            return;
        }
        for (M3Storer s : storerList) {
            if (subAreaID.equalsIgnoreCase(s.SubAreaID)) {
                s.isCheck = true;
            }
        }
        pickerAdapter.notifyDataSetChanged();
    }

    //选择巷道
    private void selectPassway() {
        // Both IDs must match: with sub-area "A1" and passway "P3", only storers in A1 with
        // passway P3 get checked.
        if (isNull(subAreaID)) {
            toast(getString(R.string.m5_sscs7ss_choosepartfirst));
            return;
        }
        if (isNull(passWayID) || isNull(storerList)) {
            return;
        }
        for (M3Storer s : storerList) {
            if (passWayID.equalsIgnoreCase(s.PassWayID) && subAreaID.equalsIgnoreCase(s.SubAreaID)) {
                s.isCheck = true;
            }
        }
        pickerAdapter.notifyDataSetChanged();
    }

    //提交
    private void doSumbitTask() {
        //创建json数组
        JSONArray args = new JSONArray();
        // Each checked storer becomes one row of company, bill, personnel and storer ID, so two
        // checked storers give two four-item arrays.
        ArrayList<M3Storer> list = getSelectedStorer();
        for (M3Storer s : list) {
            JSONArray arr = new JSONArray();
            arr.put(Comm.CompanyID);
            arr.put(BillNo);
            arr.put(getPersonnelID());
            arr.put(s.StorerID);
            args.put(arr);
        }
        String labelName = "WMS_PickStorerSumbit";
        TaskSubmitTableByLabel task = new TaskSubmitTableByLabel(this, labelName, args) {
            @Override
            public void onTaskOver(boolean isSuccess, String errMsg) {
                // On success the screen closes only after the allotted storers are read back and
                // stored locally.
                if (isSuccess) {
                    //查询已指派货主
                    getAllotedStorer();
                } else {
                    playErrorSoundWithToast(errMsg);
                    // The reload creates new storer objects, so the user's checks are lost.
                    getStorerList();
                }
            }
        };
        task.execute();
    }

    //选择部分
    private void getSubAreaList() {
        // Lists the current stock's sub-areas and shows their SubAreaCode column; a null row means
        // the choice was cleared.
        new HKPopupSelectByLabel3(this,
                "WMS_GetSubAreaList",
                new String[]{Comm.StockID},
                new String[]{"SubAreaCode"},
                new String[]{getString(R.string.m5_sscs7ss_partNo)}, true
        ) {
            @Override
            public void onSelect(DataRow dr) {
                if (dr == null) {
                    // Clearing the sub-area leaves existing checks in place.
                    subAreaID = "";
                    vSubAreaList.setText("");
                } else {
                    // The ID is kept for matching and the code is only displayed.
                    subAreaID = dr.get("SubAreaID");
                    vSubAreaList.setText(dr.get("SubAreaCode"));

                    //选择部分
                    selectSubArea();
                }
            }
        }.show();
    }

    //选择巷道
    private void getPassWayList() {
        new HKPopupSelectByLabel3(this,
                "WMS_GetPassWayList",
                new String[]{Comm.StockID},
                new String[]{"PasswayCode"},
                new String[]{getString(R.string.m5_sscs7ss_passWay)}, true
        ) {
            @Override
            public void onSelect(DataRow dr) {
                if (dr == null) {
                    passWayID = "";
                    vPassWayList.setText("");
                } else {
                    // The passway ID is read from "PasswayID" here, while storer rows supply it as
                    // "PassagewayID".
                    passWayID = dr.get("PasswayID");
                    vPassWayList.setText(dr.get("PasswayCode"));

                    //选择巷道
                    selectPassway();
                }
            }
        }.show();
    }

    //查询已提交货主
    private void getAllotedStorer() {
        // Queries the storers allotted to this bill and this personnel.
        String[] paramName = {Comm.CompanyID, BillNo, getPersonnelID()};
        TaskGetTableByLabel task = new TaskGetTableByLabel(this,
                "GetAllotedStorerList", paramName
        ) {
            @Override
            public void onTaskSuccessAndHaveData(DataTable dt) {
                // If the local insert returns false, there is no toast, no refresh flag and no
                // close.
                if (billDetailDao.insertIntoDetail(Comm.CompanyID, BillNo, getPersonnelID(), dt)) {
                    toastLong(getString(R.string.base_submitSuccess));
                    //销毁,并且刷新
                    ScanStoreCheckSectionActivity.instance.isRefresh = true;
                    finish();
                }
            }
        };
        task.execute();
    }

    //选择全部货主、全部取消
    void setAllStorerStatus(boolean result) {
        if (isNull(storerList)) {
            toast(getString(R.string.m5_sscs7ss_storerListIsNull));
            return;
        }
        for (M3Storer s : storerList) {
            s.isCheck = result;
            pickerAdapter.notifyDataSetChanged();
        }

    }

    //选择/取消 货主
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The position indexes storerList directly, because the adapter was built from that same
        // list.
        M3Storer storer = storerList.get(position);
        storer.isCheck = !storer.isCheck;
        pickerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.m3_storer_dialog_selectAll:
                //全选货主
                setAllStorerStatus(true);
                break;
            case R.id.m3_storer_dialog_cancelAll:
                //取消全部货主
                setAllStorerStatus(false);
                break;
            case R.id.m3_storer_dialog_SubAreaList:
                //选择部分
                getSubAreaList();
                break;
            case R.id.m3_storer_dialog_passWayList:
                //选择巷道
                getPassWayList();
                break;
            case R.id.m3_storer_dialog_submit:
                //提交
                if (isNull(getSelectedStorer())) {
                    showDialogWithStopSound(getString(R.string.m5_sscs7ss_chooseOneStorer));
                    return;
                }
                new HKDialog2(this, getString(R.string.m5_sscs7ss_ensureSubmit)) {
                    @Override
                    protected void onBtnOKClick() {
                        doSumbitTask();
                    }
                }.show();
                break;
            default:
                break;
        }
    }
}
