/*
 * Wraps one server query, labelled "WMS_GetScanTaskSearchData2", in an abstract task. The
 * constructor stores eight string filters. execute() passes them in a fixed order as the parameter
 * array of a TaskGetDataSetByLabel and forwards that task's success callback to this class's
 * abstract onTaskSuccess. A caller must subclass it and implement onTaskSuccess before calling
 * execute().
 */
package com.hk.alsalia.m3warehouse;

import android.app.Activity;

import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.comm.TaskBase;
import com.hk.alsalia.comm.TaskGetDataSetByLabel;

import java.util.ArrayList;

public abstract class TaskGetScanTaskSearchData2 extends TaskBase {

	String CompanyID;
	String ProjectBillNo;
	String billModuleCode;
	String SourceBillNo;
	String SourceBillTypeID;
	String BoxCode;
	String MaterialID;
	String StockID;

	public TaskGetScanTaskSearchData2(Activity a, String CompanyID, String ProjectBillNo, String billModuleCode, String SourceBillNo,
									  String SourceBillTypeID, String BoxCode, String MaterialID, String StockID) {
		super(a);
		this.CompanyID = CompanyID;
		this.ProjectBillNo = ProjectBillNo;
		this.billModuleCode = billModuleCode;
		this.SourceBillNo = SourceBillNo;
		this.SourceBillTypeID = SourceBillTypeID;
		this.BoxCode = BoxCode;
		this.MaterialID = MaterialID;
		this.StockID = StockID;
	}

	/**
	 * Each call builds a new inner task, and the array order is the order in which the label
	 * receives its parameters.
	 */
	public void execute() {
		new TaskGetDataSetByLabel(activity, "WMS_GetScanTaskSearchData2",
				new String[]{CompanyID, ProjectBillNo, billModuleCode, SourceBillNo,
						SourceBillTypeID, BoxCode, MaterialID, StockID}) {
			@Override
			public void onTaskSuccess(DataTable[] dts, boolean have, String parameter, ArrayList<String> paramList) {
				// The qualified this is required because the anonymous task declares an
				// onTaskSuccess with the same signature, so an unqualified call would invoke
				// itself again.
				TaskGetScanTaskSearchData2.this.onTaskSuccess(dts, have, parameter, paramList);
			}
		}.execute();
	}

	protected abstract void onTaskSuccess(DataTable[] dts, boolean have, String parameter, ArrayList<String> paramList);
}
