/*
 * Sync task that sends its time window as separate begin and end parameters, with double the
 * common page size, instead of a filter string.
 */
package com.hk.alsalia.datasync;

import android.widget.ProgressBar;

import com.hk.alsalia.comm.Comm;

public abstract class TaskDataSyn4BarcodeActivity  extends TaskDataSynBaseActivity {

	String BeginModifyDTM;
	String EndModifyDTM;


	public TaskDataSyn4BarcodeActivity(DataSynActivity activity,String label,ProgressBar progress,String param, String endTime) {

		super(activity, label, progress,"");
		this.BeginModifyDTM = param;
		this.EndModifyDTM = endTime;

		pageSize = Comm.pageSize * 2;
	}

	@Override
	protected void beforeExecute() {
		// Current page, page size, company, stock and the time window.
		paramArray = new String[]{pageIndex + "", pageSize + "",Comm.CompanyID, Comm.StockID,BeginModifyDTM,EndModifyDTM,};
	}

}
