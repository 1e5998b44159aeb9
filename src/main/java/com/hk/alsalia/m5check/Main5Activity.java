/*
 * Shows the stock-check menu and opens the chosen check screen. setModuleRight enables or disables
 * all five listened entries by one module right, while vCrStock is hidden and gets no listener.
 * Each tap first checks three cached flags in order: system state, stock names, then personnel
 * names. The first flag that is false starts its load task and ends the tap, so a tap navigates
 * only when all three flags were already true.
 */
package com.hk.alsalia.m5check;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.MainActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.TaskGetPersonnalNameCache;
import com.hk.alsalia.comm.TaskGetStockNameCache;
import com.hk.alsalia.comm.TaskGetSysStateCache;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.m3warehouse.ScanCrStockActivity;

public class Main5Activity extends BaseActivity implements View.OnClickListener {

    TextView vBsCheck, vBsCheckMat;
    TextView vStockCheck, vStorerCheck, vCrStock, vMatCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_main_tab_a_5);
        vStockCheck = (TextView) findViewById(R.id.m5_main_StoreCheck);
        vStorerCheck = (TextView) findViewById(R.id.m5_main_CheckByStorer);
        vCrStock = (TextView) findViewById(R.id.m5_main_CrStock);
        vMatCheck = (TextView) findViewById(R.id.m5_main_MatCheck);
        vBsCheck = (TextView) findViewById(R.id.m5_main_BsCheck);
        vBsCheckMat = (TextView) findViewById(R.id.m5_main_BsCheckMat);
        vStockCheck.setOnClickListener(this);
        vStorerCheck.setOnClickListener(this);
        vMatCheck.setOnClickListener(this);
        // vCrStock is hidden and, unlike the others, gets no click listener.
        vCrStock.setVisibility(View.GONE);
        vBsCheck  .setOnClickListener(this);
        vBsCheckMat  .setOnClickListener(this);
        setModuleRight();
        setTitle(getString(R.string.m5_menu_title));
    }


    /**
     * All five listened entries are gated by the same right, WMS_MaterialStoreCheck.
     */
    private void setModuleRight() {
        MainActivity.setTextViewEnabled(vStockCheck, "WMS_MaterialStoreCheck");
        MainActivity.setTextViewEnabled(vStorerCheck, "WMS_MaterialStoreCheck");
        MainActivity.setTextViewEnabled(vMatCheck, "WMS_MaterialStoreCheck");
        MainActivity.setTextViewEnabled(vBsCheck, "WMS_MaterialStoreCheck");
        MainActivity.setTextViewEnabled(vBsCheckMat, "WMS_MaterialStoreCheck");
    }

    @Override
    public void onClick(View v) {
        // The nested checks stop at the first false flag, so at most one load task starts per tap.
        if (checkAndGetSysStateCache()) {
            if (checkAndGetStockNameCache()) {
                if (checkAndGetPersonnelCache()) {
                    switch (v.getId()) {
                        case R.id.m5_main_StoreCheck:
                            gotoActivity(ScanStoreCheckActivity.class);
                            break;
                        case R.id.m5_main_CheckByStorer:
                            gotoActivity(ScanStoreCheckSectionActivity.class);
                            break;
                        case R.id.m5_main_CrStock://暂时不做
                            gotoActivity(ScanCrStockActivity.class);
                            break;
                        case R.id.m5_main_BsCheck:
                            gotoActivity(BigOrSmallCheckActivity.class);
                            break;

                        case R.id.m5_main_BsCheckMat:
                            gotoActivity(BigOrSmallCheckByMatActivity.class);
                            break;
                        case R.id.m5_main_MatCheck:
                            gotoActivity(ScanStoreCheckByMatActivity.class);
                            break;
                    }


                }
            }
        }
    }

    /**
     * Returns the stored flag as read; when it is false the load task starts, but this tap still
     * gets false.
     */
    private boolean checkAndGetSysStateCache() {
        boolean state = UtilPre.getBoolean(this, UtilPre.Str.isSysStateCache);
        if (!state) {
            new TaskGetSysStateCache(this).execute();
        }
        return state;
    }

    /**
     * Same pattern as checkAndGetSysStateCache, for the stock-name cache flag.
     */
    private boolean checkAndGetStockNameCache() {
        boolean state = UtilPre.getBoolean(this, UtilPre.Str.isStockNameCache);
        if (!state) {
            new TaskGetStockNameCache(this).execute();
        }
        return state;
    }

    /**
     * Same pattern again, for the personnel-name cache flag.
     */
    private boolean checkAndGetPersonnelCache() {
        boolean state = UtilPre.getBoolean(this, UtilPre.Str.isPersonnelNameCache);
        if (!state) {
            new TaskGetPersonnalNameCache(this).execute();
        }
        return state;
    }
}
