/*
 * Shows one bill's execution detail as a row of tabs, one per warehouse step, and each tab toggles
 * a panel holding that step's list. onCreate binds the seven panels and tabs and starts doSearch,
 * which loads a dataset for the bill number held in TaskFinishInfoActivity.billNo and stores its
 * tables in static fields. ini then gives an adapter to each panel whose table has rows, and hides
 * the panel and tab of every empty one. setBtCheckedFrist opens the first tab still visible, and
 * from then on setBtChecked keeps exactly one tab checked and only its panel shown.
 */
package com.hk.alsalia.m3report;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.TaskGetDataSetByLabel;
import com.hk.alsalia.m3adapter.TaskFinishDetail2Adapter;
import com.hk.alsalia.m3adapter.TaskFinishDetailAdapter;

import java.util.ArrayList;

/**
 * 单据执行明细界面
 */
public class TaskFinishDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so the tables from the latest load stay reachable from other classes after this
     * screen closes; each is replaced on every successful load in doSearch.
     */
    public static DataTable dtReceipt;    //收货数据源
    public static DataTable dtHekuang;
    public static DataTable dtPutShelf;   //上架数据源
    public static DataTable dtPick;       //捡货数据源
    public static DataTable dtSow;        //打包分播数据源
    public static DataTable dtBoxUp;      //装箱数据源
    public static DataTable dtStorerCheck; //理货数据源
    public static DataTable dtCrStock; //高低温数据源
    /**
     * Pick and box-up rows use TaskFinishDetail2Adapter; the other five filled lists use
     * TaskFinishDetailAdapter.
     */
    TaskFinishDetailAdapter adapter_rec;
    TaskFinishDetailAdapter adapter_store_check, adapter_hekuang;
    TaskFinishDetailAdapter adapter_up;
    TaskFinishDetailAdapter adapter_sow;
    TaskFinishDetailAdapter adapter_Cr;
    TaskFinishDetail2Adapter adapter_pick;
    TaskFinishDetail2Adapter adapter_BoxUp;
    LinearLayout vReceipt;
    LinearLayout vCr;
    LinearLayout vPutShelf;
    LinearLayout vBoxUp;
    LinearLayout vPick;
    LinearLayout vSow;
    LinearLayout vStoreCheck;

    /**
     * List views are looked up in ini only for tables that have rows, so the list field of an
     * empty step stays null.
     */
    ListView vList_rec;
    ListView vList_up;
    ListView vList_pick;
    ListView vList_sow;
    ListView vList_store_check, vList_hekuang;
    ListView vList_boxup;
    ListView vList_Cr;

    /**
     * Each tab is paired with the panel of the same step, and setBtChecked relies on that pairing.
     */
    ToggleButton btReceipt;
    ToggleButton btPutShelf;
    ToggleButton btPick;
    ToggleButton btSow;
    ToggleButton btBoxUp;
    ToggleButton btStoreCheck;
    ToggleButton btCr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_task_finish_detail2);
        vReceipt = (LinearLayout) findViewById(R.id.m3_task_finish_detail_receipt);
        vPutShelf = (LinearLayout) findViewById(R.id.m3_task_finish_detail_putshelf);
        vBoxUp = (LinearLayout) findViewById(R.id.m3_task_finish_detail_boxup);
        vSow = (LinearLayout) findViewById(R.id.m3_task_finish_detail_boxsow);
        vPick = (LinearLayout) findViewById(R.id.m3_task_finish_detail_pick);
        vStoreCheck = (LinearLayout) findViewById(R.id.m3_task_finish_detail_store_check);
        vCr = (LinearLayout) findViewById(R.id.m3_task_finish_detail_Cr);

        btReceipt = (ToggleButton) findViewById(R.id.m3_task_finish_detail_tab_receipt);
        btPutShelf = (ToggleButton) findViewById(R.id.m3_task_finish_detail_tab_put);
        btPick = (ToggleButton) findViewById(R.id.m3_task_finish_detail_tab_pick);
        btSow = (ToggleButton) findViewById(R.id.m3_task_finish_detail_tab_sow);
        btBoxUp = (ToggleButton) findViewById(R.id.m3_task_finish_detail_tab_boxup);
        btStoreCheck = (ToggleButton) findViewById(R.id.m3_task_finish_detail_tab_store_check);
        btCr = (ToggleButton) findViewById(R.id.m3_task_finish_detail_tab_Cr);

        // All seven tabs share this activity as listener, and onClick tells them apart by view id.
        btReceipt.setOnClickListener(this);
        btPutShelf.setOnClickListener(this);
        btPick.setOnClickListener(this);
        btSow.setOnClickListener(this);
        btBoxUp.setOnClickListener(this);
        btStoreCheck.setOnClickListener(this);
        btCr.setOnClickListener(this);

        // Panel visibility is left to the layout until the load returns and ini runs.
        doSearch();
    }

    void doSearch() {
        // The query takes the company id and the bill number chosen on the list screen, so billNo
        // must be set before this activity starts; ini runs only from onTaskSuccess.
        new TaskGetDataSetByLabel(this, "WMS_GetMgPersTaskListTable", new String[]{Comm.CompanyID, TaskFinishInfoActivity.billNo}) {
            @Override
            public void onTaskSuccess(DataTable[] dts, boolean isLocalCache, String failMsg, ArrayList<String> info) {
                // Tables are taken by position, so the result must hold at least eight tables in
                // this order: receipt, dtHekuang, pick, pack, put-away, box-up, tally,
                // temperature.
                dtReceipt = dts[0];//收货
                dtHekuang = dts[1];//核框
                dtPick = dts[2];//捡货
                dtSow = dts[3];//打包
                dtPutShelf = dts[4];//上架
                dtBoxUp = dts[5];//装箱
                dtStorerCheck = dts[6];//理货
                dtCrStock = dts[7];//高低温
                ini();
            }
        }.execute();
    }

    /**
     * 各listBox对应的adapter初始化
     */
    private void ini() {
        //收货
        if (dtReceipt != null && dtReceipt.haveData()) {
            // Each step follows the same rule: a null or empty table hides both its panel and its
            // tab, so that tab can never be clicked; otherwise the list is found and given an
            // adapter over the table.
            vList_rec = (ListView) findViewById(R.id.m3_task_finish_detail_tab_a_list_rec);
            adapter_rec = new TaskFinishDetailAdapter(this, dtReceipt);
            vList_rec.setAdapter(adapter_rec);
        } else {
            // Hiding the tab here also takes it out of setBtCheckedFrist's choice.
            vReceipt.setVisibility(View.GONE);
            btReceipt.setVisibility(View.GONE);
        }
        //上架
        if (dtPutShelf != null && dtPutShelf.haveData()) {
            vList_up = (ListView) findViewById(R.id.m3_task_finish_detail_tab_a_list_up);
            adapter_up = new TaskFinishDetailAdapter(this, dtPutShelf);
            vList_up.setAdapter(adapter_up);
        } else {
            vPutShelf.setVisibility(View.GONE);
            btPutShelf.setVisibility(View.GONE);
        }
        //捡货
        if (dtPick != null && dtPick.haveData()) {
            vList_pick = (ListView) findViewById(R.id.m3_task_finish_detail_tab_b_list_pick);
            adapter_pick = new TaskFinishDetail2Adapter(this, dtPick);
            vList_pick.setAdapter(adapter_pick);
        } else {
            vPick.setVisibility(View.GONE);
            btPick.setVisibility(View.GONE);
        }
        //装箱
        if (dtBoxUp != null && dtBoxUp.haveData()) {
            vList_boxup = (ListView) findViewById(R.id.m3_task_finish_detail_tab_b_list_ReCheck);
            adapter_BoxUp = new TaskFinishDetail2Adapter(this, dtBoxUp);
            vList_boxup.setAdapter(adapter_BoxUp);
        } else {
            vBoxUp.setVisibility(View.GONE);
            btBoxUp.setVisibility(View.GONE);
        }
        //打包
        if (dtSow != null && dtSow.haveData()) {
            vList_sow = (ListView) findViewById(R.id.m3_task_finish_detail_tab_b_list_sow);
            adapter_sow = new TaskFinishDetailAdapter(this, dtSow);
            vList_sow.setAdapter(adapter_sow);
        } else {
            vSow.setVisibility(View.GONE);
            btSow.setVisibility(View.GONE);
        }
        //理货
        if (dtStorerCheck != null && dtStorerCheck.haveData()) {
            vList_store_check = (ListView) findViewById(R.id.m3_task_finish_detail_tab_c_list_);
            adapter_store_check = new TaskFinishDetailAdapter(this, dtStorerCheck);
            vList_store_check.setAdapter(adapter_store_check);
        } else {
            vStoreCheck.setVisibility(View.GONE);
            btStoreCheck.setVisibility(View.GONE);
        }
        //高低温
        if (dtCrStock != null && dtCrStock.haveData()) {
            vList_Cr = (ListView) findViewById(R.id.m3_task_finish_detail_tab_d_list_);
            adapter_Cr = new TaskFinishDetailAdapter(this, dtCrStock);
            vList_Cr.setAdapter(adapter_Cr);
        } else {
            vCr.setVisibility(View.GONE);
            btCr.setVisibility(View.GONE);
        }

        // Runs last so it sees the tab visibility set above; if every table is empty, no tab is
        // checked and all panels stay hidden.
        setBtCheckedFrist();
    }

    @Override
    public void onClick(View v) {
        // A ToggleButton flips its own checked state before this listener runs, so a click on the
        // active tab would uncheck it; setBtChecked checks it again, which keeps one tab on.
        switch (v.getId()) {
            case R.id.m3_task_finish_detail_tab_receipt: //收货
                setBtChecked(btReceipt);
                break;
            case R.id.m3_task_finish_detail_tab_put:     //上架
                setBtChecked(btPutShelf);
                break;
            case R.id.m3_task_finish_detail_tab_pick:    //捡货
                setBtChecked(btPick);
                break;
            case R.id.m3_task_finish_detail_tab_sow:     //打包
                setBtChecked(btSow);
                break;
            case R.id.m3_task_finish_detail_tab_boxup:   //装箱
                setBtChecked(btBoxUp);
                break;
            case R.id.m3_task_finish_detail_tab_store_check: //理货
                setBtChecked(btStoreCheck);
                break;
            case R.id.m3_task_finish_detail_tab_Cr: //高低温
                setBtChecked(btCr);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the first visible tab in the fixed order receipt, put-away, pick, pack, box-up, tally,
     * temperature. For example, with no receipt rows but some put-away rows, the put-away tab
     * opens. This order differs from the order of tables in the query result.
     */
    void setBtCheckedFrist() {
        if (btReceipt.getVisibility() == View.VISIBLE) {
            setBtChecked(btReceipt);
            return;
        }
        if (btPutShelf.getVisibility() == View.VISIBLE) {
            setBtChecked(btPutShelf);
            return;
        }
        if (btPick.getVisibility() == View.VISIBLE) {
            setBtChecked(btPick);
            return;
        }
        if (btSow.getVisibility() == View.VISIBLE) {
            setBtChecked(btSow);
            return;
        }
        if (btBoxUp.getVisibility() == View.VISIBLE) {
            setBtChecked(btBoxUp);
            return;
        }
        if (btStoreCheck.getVisibility() == View.VISIBLE) {
            setBtChecked(btStoreCheck);
            return;
        }

        if (btCr.getVisibility() == View.VISIBLE) {
            setBtChecked(btCr);
            return;
        }
    }


    /**
     * Checks the given tab, then for each of the seven pairs unchecks every other tab and hides
     * its panel, while showing the panel of the given one. Views compare by identity here, so the
     * argument must be one of the seven tab fields, or every panel ends up hidden.
     */
    void setBtChecked(ToggleButton button) {
        button.setChecked(true);

        if (!btReceipt.equals(button)) {
            btReceipt.setChecked(false);
            vReceipt.setVisibility(View.GONE);
        } else
            vReceipt.setVisibility(View.VISIBLE);
        if (!btPutShelf.equals(button)) {
            btPutShelf.setChecked(false);
            vPutShelf.setVisibility(View.GONE);
        } else
            vPutShelf.setVisibility(View.VISIBLE);

        if (!btPick.equals(button)) {
            btPick.setChecked(false);
            vPick.setVisibility(View.GONE);
        } else
            vPick.setVisibility(View.VISIBLE);

        if (!btSow.equals(button)) {
            btSow.setChecked(false);
            vSow.setVisibility(View.GONE);
        } else
            vSow.setVisibility(View.VISIBLE);

        if (!btBoxUp.equals(button)) {
            btBoxUp.setChecked(false);
            vBoxUp.setVisibility(View.GONE);
        } else
            vBoxUp.setVisibility(View.VISIBLE);

        if (!btStoreCheck.equals(button)) {
            btStoreCheck.setChecked(false);
            vStoreCheck.setVisibility(View.GONE);
        } else
            vStoreCheck.setVisibility(View.VISIBLE);

        if (!btCr.equals(button)) {
            btCr.setChecked(false);
            vCr.setVisibility(View.GONE);
        } else
            vCr.setVisibility(View.VISIBLE);

    }

}
