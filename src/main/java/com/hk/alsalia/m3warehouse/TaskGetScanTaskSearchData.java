/*
 * Wraps one call of the WMS_GetScanTaskSearchData dataset query: the constructor stores eight
 * search keys and execute sends them to TaskGetDataSetByLabel. The returned tables, ask flag,
 * message and ERP parameter list go unchanged to the subclass's onTaskSuccess.
 */
package com.hk.alsalia.m3warehouse;

import android.app.Activity;

import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.comm.TaskBase;
import com.hk.alsalia.comm.TaskGetDataSetByLabel;

import java.util.ArrayList;

public abstract class TaskGetScanTaskSearchData extends TaskBase {
    String CompanyID, ProjectBillNo,billModuleCode, SourceBillNo, SourceBillTypeID,BoxCode,MaterialID,StockID;

    public TaskGetScanTaskSearchData(Activity activity, String CompanyID, String ProjectBillNo, String billModuleCode, String SourceBillNo, String SourceBillTypeID, String BoxCode, String MaterialID, String StockID) {
        super(activity);
        this.CompanyID = CompanyID;
        this.ProjectBillNo = ProjectBillNo;
        this.billModuleCode = billModuleCode;
        this.SourceBillNo = SourceBillNo;
        this.SourceBillTypeID = SourceBillTypeID;
        this.BoxCode = BoxCode;
        this.MaterialID = MaterialID;
        this.StockID = StockID;
    }

    public void execute(){
        // The argument order (company, project bill, module code, source bill, source bill type,
        // box, material, stock) must match what the server procedure expects.
        new TaskGetDataSetByLabel(activity,"WMS_GetScanTaskSearchData",new String[]{CompanyID, ProjectBillNo, billModuleCode, SourceBillNo, SourceBillTypeID,BoxCode, MaterialID, StockID}) {
            @Override
            public void onTaskSuccess(DataTable[] dta, boolean isAsk, String msg, ArrayList<String> erpParamList) {
                TaskGetScanTaskSearchData.this.onTaskSuccess(dta,isAsk,msg,erpParamList);
            }
        }.execute();
    }

    /**
     * Receives the result tables in the order the server returns them, together with the ask flag
     * and message.
     */
    protected abstract void onTaskSuccess(DataTable[] dta, boolean isAsk, String msg, ArrayList<String> erpParamList);
}
