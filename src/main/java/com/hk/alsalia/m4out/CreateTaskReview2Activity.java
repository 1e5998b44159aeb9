/*
 * Lets the user build the storer assignment for the bill that
 * CreateTasksActivity.instance.drCurrentItem holds, before the review screen opens. Areas and
 * zones are chosen in server-filled dialogs and kept as quoted, comma-joined id lists. Those lists
 * go to "CreateTask_GetOutBillSize", and the detail rows it returns are kept in taskTable and
 * listed. One storer, scanned or picked, is then written into every row. Reckon must run before
 * unify or finish, because both refuse while taskTable is null. CreateTaskReviewActivity later
 * reads taskTable through the static instance.
 */
package com.hk.alsalia.m4out;

import android.os.Bundle;
import android.view.View;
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
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.SDStockSelectDialog;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.UtilPre;

import java.util.ArrayList;

public class CreateTaskReview2Activity extends BaseScan2Activity implements View.OnClickListener {

	TextView vArea;
	TextView vZone;
	EditText vStorer;
	ListView vListView;
	Button vReckon;
	Button vFinish;
	Button vUnify;

	/**
	 * Static reference set in onCreate; CreateTaskReviewActivity reads taskTable through it.
	 */
	public static CreateTaskReview2Activity instance;
	CommonTableAdapter adapter;

	/**
	 * Detail rows from the last successful reckon; null until then and reset to null at the start
	 * of each new reckon.
	 */
	DataTable taskTable;
	
	DataTable StorerTable;
	String[] StorerArr;
	String Storer ="";
	
	DataTable AreaTable;
	String[] AreaArr;
	/**
	 * StateIds holds a list such as "'3','7'" and CNStateNames one such as "North;South;"; both
	 * are restored from and saved to UtilPre, so the area choice outlives the screen.
	 */
	String StateIds = "", CNStateNames = "";
	
	DataTable ZoneTable;
	String[] ZoneArr;
	/**
	 * Same format as the area fields, but never saved, so zones must be chosen again each time the
	 * screen opens.
	 */
	String SubAreaIDs = "", SubAreaNames = "";

	public String BillTypeID, BillNo, BillDate, ExchangeObject,
			BillNumber, ManualBillNo, SubAreaIDList, StorerID, StorerName,ExtentCodeList;
	
	DataTable dtDetail ;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.m3_reckon_storer);
		setTitle(getString(R.string.m4_ctr_calStorer));
		instance = this;
		
		DataRow dr = CreateTasksActivity.instance.drCurrentItem;
		BillNo = dr.get("BillNo");
		BillTypeID =dr.get("BillTypeID");
		ManualBillNo =dr.get("ManualBillNo");
		BillDate =dr.get("CheckDate");
		ExchangeObject =dr.get("ExchangeObject");
		BillNumber =dr.get("Qty");

		vArea = (TextView) findViewById(R.id.m3_reckon_storer_area);
		vZone = (TextView) findViewById(R.id.m3_reckon_storer_zone);
		vStorer = (EditText) findViewById(R.id.m3_reckon_storer_storer);
		vListView = (ListView) findViewById(R.id.m3_reckon_storer_lv);
		vReckon = (Button) findViewById(R.id.m3_reckon_storer_reckon);
		vFinish = (Button) findViewById(R.id.m3_reckon_storer_finish);
		vUnify = (Button)findViewById(R.id.m3_reckon_storer_unify);

		vReckon.setOnClickListener(this);
		vFinish.setOnClickListener(this);
		vArea.setOnClickListener(this);
		vZone.setOnClickListener(this);
		vUnify.setOnClickListener(this);

		readyScan(new EditText[] {vStorer});
		
		// Restores the last saved area selection so the user can reckon without reopening the area
		// dialog.
		StateIds =UtilPre.getString(this, UtilPre.Str.AreaIDs);
		CNStateNames = UtilPre.getString(this, UtilPre.Str.AreaNames);
		
		vArea.setText(CNStateNames);
	}

	void showAreaSelectDo() {
		new TaskGetTableByLabel2(this, "CreateTask_GetArea", null) {

			@Override
			protected void onTaskSuccessAndHaveData(DataTable dt,
					boolean noRecord, String msg, ArrayList<String> errors) {
				AreaArr = new String[dt.getRowsCount()];
				AreaTable = dt;
				// Strips the quotes from the saved list, so "'3','7'" becomes ["3","7"], and marks
				// the matching rows so the dialog opens with the earlier choice ticked.
				String[] StateIdArr = StateIds.replace("'", "").split(",");
				for (int i = 0; i < AreaTable.getRowsCount(); i++) {
					for (int j = 0; j < StateIdArr.length; j++) {
						if (AreaTable.getRows().get(i).get("StateId")
								.equals(StateIdArr[j])) {
							AreaTable.getRows().get(i).set("IsSelect", "1");
						}
					}
				}

				SDStockSelectDialog d = new SDStockSelectDialog(
						CreateTaskReview2Activity.this, AreaTable,
						"CNStateName", false) {

					@Override
					public void onSure(DataTable dt) {
						// Rebuilds both lists from scratch, so ticking ids 3 and 7 yields
						// "'3','7'," before the trim below and "'3','7'" after it.
						StateIds = "";
						CNStateNames = "";
						vArea.setText(CNStateNames);
						for (DataRow dr : dt.rows) {
							if (dr.get("IsSelect").equalsIgnoreCase("1")) {
								StateIds += "'" + dr.get("StateId") + "',";
								CNStateNames += dr.get("CNStateName") + ";";
							}
						}
						// Drops the trailing comma; the check leaves an empty result untouched
						// when nothing was ticked.
						if (!isNull(StateIds)) {
							StateIds = StateIds.substring(0,
									StateIds.length() - 1);
						}
						System.out.println("StateId:" + StateIds);
						System.out.println("CNStateName:" + CNStateNames);
						vArea.setText(CNStateNames);
						// Persists the choice that onCreate restores next time.
						UtilPre.save(CreateTaskReview2Activity.this, UtilPre.Str.AreaIDs,
								StateIds);
						UtilPre.save(CreateTaskReview2Activity.this, UtilPre.Str.AreaNames,
								CNStateNames);
					}

					@Override
					public void onRefresh() {
					}

					@Override
					public void onClear() {
					}
				};
				d.show();
			}
		}.execute();
	}

	void showZoneSelectDo() {
		new TaskGetTableByLabel2(this, "CreateTask_GetZone", new String[] {
				getCompanyID(), getStockID() }) {

			@Override
			protected void onTaskSuccessAndHaveData(DataTable dt,
					boolean noRecord, String msg, ArrayList<String> errors) {
				// Unlike the area dialog, no earlier zone choice is pre-ticked here.
				ZoneArr = new String[dt.getRowsCount()];
				ZoneTable = dt;

				SDStockSelectDialog d = new SDStockSelectDialog(
						CreateTaskReview2Activity.this, ZoneTable,
						"SubAreaName", false) {

					@Override
					public void onSure(DataTable dt) {
						SubAreaIDs = "";
						SubAreaNames = "";
						vZone.setText(SubAreaNames);
						for (DataRow dr : dt.rows) {
							if (dr.get("IsSelect").equalsIgnoreCase("1")) {
								SubAreaIDs += "'" + dr.get("SubAreaID") + "',";
								SubAreaNames += dr.get("SubAreaName") + ";";
							}
						}
						if (!isNull(SubAreaIDs)) {
							SubAreaIDs = SubAreaIDs.substring(0,
									SubAreaIDs.length() - 1);
						}
						System.out.println("SubAreaID:" + SubAreaIDs);
						System.out.println("SubAreaName:" + SubAreaNames);

						vZone.setText(SubAreaNames);
					}

					@Override
					public void onRefresh() {
					}

					@Override
					public void onClear() {
					}
				};
				d.show();
			}
		}.execute();
	}
	
	void showStorerSelectDo()
	{
		new TaskGetTableByLabel2(this, "CreateTask_GetStorer", new String[] {
				getCompanyID(), getStockID() }) {

			@Override
			protected void onTaskSuccessAndHaveData(DataTable dt,
					boolean noRecord, String msg, ArrayList<String> errors) {

				StorerArr = new String[dt.getRowsCount()];
				StorerTable = dt;

				// Menu labels are "code/name"; the position of a clicked item indexes straight
				// back into StorerTable.rows.
				for (int i = 0; i < dt.getRowsCount(); i++) {
					DataRow dr = dt.rows.get(i);
					StorerArr[i] = dr.get("StorerCode") + "/"
							+ dr.get("StorerName");
				}

				HKPopupMenu d = new HKPopupMenu(CreateTaskReview2Activity.this,
						StorerArr) {
					@Override
					public void onItemClick(int i) {
						DataRow dr = StorerTable.rows.get(i);
						StorerID = dr.get("StorerID");
						System.out.println(">>>>>>>StorerID:"+ dr.get("StorerID")  + "  "+StorerID + ">>>>>>>StorerCode:"+ dr.get("StorerName") + StorerName);
						StorerName =dr.get("StorerCode");
						vStorer.setText(dr.get("StorerCode"));
					}
				};
				d.show();
				d.setCanceledOnTouchOutside(false);
			}
		}.execute();
	}
	
	void CheckStorer(String s) {
		// Uses the same label as the storer list, but with the scanned code as a third parameter.
		// On success the returned message is taken as the storer id.
		new TaskExcuteByLabel2(this, "CreateTask_GetStorer", new String[] {
				getCompanyID(), getStockID(), s }) {
			@Override
			public void onTaskSuccess(boolean isAsk, String msg,ArrayList<String> errors) {
				BaseActivity.playBeep();
				System.out.println("msg:" + msg);
				StorerID = msg;
				StorerName = getStr(vStorer);
			}

			@Override
			public void onTaskFailed(String msg) {
				BaseActivity.playError();
				toast(getString(R.string.m4_ctr_StorerNotExiest));
				// Clearing StorerID on failure makes unify refuse until a valid storer is scanned.
				StorerID = "";
				vStorer.setText("");
			}
		}.execute();
	}
	
	private void getTaskDetail() {
		// Clears the old table and list first, so unify and finish refuse until a new table
		// arrives.
		taskTable = null;
		vListView.setAdapter(null);

		TaskGetTableByLabel2 task = new TaskGetTableByLabel2(this,
				"CreateTask_GetOutBillSize", new String[] { getCompanyID(),
						getStockID(), StateIds, SubAreaIDs, BillNo, BillTypeID }) {

			@Override
			protected void onTaskSuccessAndHaveData(DataTable dt,
					boolean noRecord, String msg, ArrayList<String> errors) {
				taskTable = dt;
				BaseActivity.playBeep();

				adapter = new CommonTableAdapter(CreateTaskReview2Activity.this,
						taskTable, R.layout.m3_i_scan21) {

					@Override
					public void convert(ViewHolder h, DataRow row) {
						TextView vCode = h.getView(R.id.m3_i_scan21_code);
						TextView vQty = h.getView(R.id.m3_i_scan21_qty);
						vCode.setText(row.get("BillNo") + "\r\n" + row.get("MaterialID") + "\r\n"+ row.get("SizeID"));
						// Column index 5 is shown beside the quantity; the finish check and the
						// next screen read the storer from that same index.
						vQty.setText(row.get("Qty") + "\r\n" + row.get(+5));
					}
				};
				vListView.setAdapter(adapter);

			}
		};
		task.execute();
	}

	@Override
	protected void onScanEnter(int id, String s, int count) {
		switch (id) {
		// Only the storer field is registered for scanning in onCreate, so this is the only case.
		case R.id.m3_reckon_storer_storer:
			CheckStorer(s);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_reckon_storer_area:
			showAreaSelectDo();
			break;
		case R.id.m3_reckon_storer_zone:
			showZoneSelectDo();
			break;
		case R.id.m3_reckon_storer_reckon:
			// Both area and zone labels must be non-empty; their id lists are sent as parameters
			// of the detail query.
			if(isNull(vArea)){
				toast(getString(R.string.m4_ctr_areaTypeIsNull));
				return;
			}
			if(isNull(vZone)){
				toast(getString(R.string.m4_ctr_outAreaIsNull));
				return;
			}
			getTaskDetail();
			break;
		case R.id.m3_reckon_storer_unify:
			if (taskTable == null) {
				toast(getString(R.string.m4_ctr_MatDetailIsNull));
				return;
			}
			if(StorerID==null || StorerID.equalsIgnoreCase("")){
				toast(getString(R.string.m4_ctr_storerIsNull));
				return;
			}
			// Writes the same StorerID into every row, overwriting any earlier value.
			for (int i = 0; i < taskTable.getRowsCount(); i++) {
				DataRow dr = taskTable.getRows().get(i);
				System.out.println("StorerID:"+StorerID);
				dr.setValue("StorerID", StorerID);
			}
			adapter = new CommonTableAdapter(CreateTaskReview2Activity.this,
					taskTable, R.layout.m3_i_scan21) {

				@Override
				public void convert(ViewHolder h, DataRow row) {
					TextView vCode = h.getView(R.id.m3_i_scan21_code);
					TextView vQty = h.getView(R.id.m3_i_scan21_qty);
					vCode.setText(row.get("BillNo") + "\r\n" + row.get("MaterialID") + "\r\n"+ row.get("SizeID"));
					// StorerName is shown instead of the row value, so every line displays the
					// storer just applied.
					vQty.setText(row.get("Qty") + "\r\n" + StorerName);
					System.out.println(">>>>>>>StorerID:" + row.get("StorerID"));
				}
			};
			vListView.setAdapter(adapter);
			break;
		case R.id.m3_reckon_storer_finish:
			if (taskTable == null) {
				toast(getString(R.string.m4_ctr_MatDetailIsNull));
				return;
			}
			// The first row whose column index 5 is empty stops the move with a toast; every row
			// must carry a storer before the review screen builds its list from them.
			for (int i = 0; i < taskTable.getRowsCount(); i++) {
				DataRow dr = taskTable.getRows().get(i);
				String StorerName = dr.get(5);
				System.out.println(">>>>>20170717:" + StorerName);
				if (isNull(StorerName)) {
					toast(getString(R.string.m4_ctr_storerIsNull));
					return;
				}
			}
			gotoActivity(CreateTaskReviewActivity.class);
			break;
		default:
			break;
		}
	}

}
