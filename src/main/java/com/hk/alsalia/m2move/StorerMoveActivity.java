/*
 * Lists movable containers for a sub-area, passway and scanned barcode, and lets the operator tick
 * entries. Picking a sub-area or passway from a popup stores its ID, shows its code and reloads
 * the list. A scan in vEnter also reloads it, through WMS_GetStorerListByBarcode, which receives
 * the displayed sub-area and passway codes plus the entered barcode. Tapping a row flips its
 * isCheck flag and adds or removes its StorerCode in itemValues, which each reload clears along
 * with the adapter. A static instance field refers to the live screen until it is destroyed.
 */
package com.hk.alsalia.m2move;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommViewHolder;
import com.hk.alsalia.adapter.CommonAdapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKPopupSelectByLabel3;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.m3warehouse.StorerInvActivity;
import com.hk.alsalia.pojo.Storer;

import java.util.ArrayList;
import java.util.List;

public class StorerMoveActivity extends BaseScan2Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    TextView vSubArea, vPassWay;
    RadioButton vBarCode, vMatCode;
    EditText vEnter;
    ListView listView;
    /**
     * Backs the adapter and gives onItemClick the Storer at a tapped position, so it must match
     * what the adapter currently shows.
     */
    ArrayList<Storer> storerlist;
    CommonAdapter<Storer> mAdapter;
    /**
     * Codes of the ticked rows, in tick order; cleared on each reload and set to null by finish.
     */
    public List<String> itemValues;
    String subAreaID, passWayID;

    /**
     * Points to the most recently created screen; onDestroy clears it only if it still points
     * here.
     */
    public static StorerMoveActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_storermove);
        ButterKnife.bind(this);
        instance = this;
        itemValues = new ArrayList<>();
        setTitle(getString(R.string.m2_sm_title));
        vSubArea.setOnClickListener(this);
        vPassWay.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Only vEnter is registered for scans; the sub-area and passway are chosen by tapping
        // their text views.
        readyScan(new EditText[]{vEnter});
    }

    /**
     * 子库选择
     */
    private void showSubAreaList() {

        new HKPopupSelectByLabel3(this, "WMS_GetSubAreaList",//选择视图
                new String[]{Comm.StockID},//检索条件
                new String[]{"SubAreaCode"},//表头字段列名
                new String[]{
                        getString(R.string.m2_sm_partNum)
                }, true) {
            @Override
            public void onSelect(DataRow row) {
                // A null selection clears both the stored ID and the shown code without reloading;
                // a real selection reloads the list at once.
                if (row == null) {
                    subAreaID = "";
                    vSubArea.setText("");
                } else {
                    subAreaID = row.get("SubAreaID");
                    vSubArea.setText(row.get("SubAreaCode"));
                    getStorerByBarCode();
                }
            }
        }.show();
    }

    /**
     * 通道选择
     */
    private void showPassWayList() {

        new HKPopupSelectByLabel3(this, "WMS_GetPassWayList",//选择视图
                new String[]{Comm.StockID},//检索条件
                new String[]{"PasswayCode"},//表头字段列名
                new String[]{
                        getString(R.string.m2_sm_passWay)
                }, true) {
            @Override
            public void onSelect(DataRow row) {
                // Same pattern as the sub-area picker: null clears the passway, and a chosen row
                // stores PasswayID, shows PasswayCode and requeries.
                if (row == null) {
                    passWayID = "";
                    vPassWay.setText("");
                } else {
                    passWayID = row.get("PasswayID");
                    vPassWay.setText(row.get("PasswayCode"));
                    getStorerByBarCode();
                }
            }
        }.show();
    }

    //查询可移动存储容器
    private void getStorerByBarCode() {

        // Detaches the old adapter and clears the ticks first, so stale rows and selections never
        // show while the query runs or if it fails.
        listView.setAdapter(null);
        if (itemValues != null) {
            itemValues.clear();
        }
        // The query receives the visible text of the sub-area, passway and barcode fields, not the
        // stored IDs.
        new TaskGetTableByLabel(this, "WMS_GetStorerListByBarcode", new String[]{
                Comm.CompanyID,
                Comm.StockID, getStr(vSubArea), getStr(vPassWay), getStr(vEnter)}, false) {

            @Override
            public void onTaskSuccessAndHaveData(DataTable dt) {
                if (dt == null)
                    toast(getString(R.string.base_noQueryData));
                storerlist = Storer.createList(dt);
                mAdapter = new CommonAdapter<Storer>(StorerMoveActivity.this,
                        storerlist, R.layout.m3_i_storecode) {
                    @Override
                    public void convert(CommViewHolder holder,
                                        final Storer storer) {
                        holder.setText(R.id.item_StorerCode, storer.StorerCode);
                        // The check box is set on every bind in both branches, so a recycled row
                        // view never keeps the previous row's state.
                        if (storer.isCheck) {
                            holder.setCheckBox(R.id.item_checkBox, true);
                        } else {
                            holder.setCheckBox(R.id.item_checkBox, false);
                        }
                    }
                };
                listView.setAdapter(mAdapter);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m3_storermove_back:
                finish();
                break;
            case R.id.m3_storermove_next:
                Intent intent = new Intent(this, StorerInvActivity.class);
                // Passes the current barcode text to StorerInvActivity under the key "BarCode".
                intent.putExtra("BarCode", getStr(vEnter));
                startActivity(intent);
                break;
            case R.id.m3_stoermove_SubArea://子库选择
                showSubAreaList();
                break;
            case R.id.m3_stoermove_PassWay://通道选择
                showPassWayList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onScanEnter(int viewId, String Barcode, int Qty) {

        switch (viewId) {
            case R.id.m3_StoreMove_Enter:
                getStorerByBarCode();
                // The query is started before the beep, but it runs asynchronously, so the beep
                // does not wait for results.
                playBeep();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Comparing first keeps a newer screen that already replaced instance from being cleared
        // by this one's destruction.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(); it empties the tick list and then drops the reference.
        if (!isNull(itemValues)) {
            itemValues.clear();
            itemValues = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Storer storer = storerlist.get(position);

        // Toggles the row: a ticked row has its code removed and flag cleared, and an unticked one
        // is added and flagged; List.remove drops only the first matching code.
        if (storer.isCheck) {
            itemValues.remove(storer.StorerCode);
            storer.isCheck = false;
        } else {
            itemValues.add(storer.StorerCode);
            storer.isCheck = true;
        }

        // Redraws the list so the check box reflects the flag just flipped.
        mAdapter.notifyDataSetChanged();
    }
}
