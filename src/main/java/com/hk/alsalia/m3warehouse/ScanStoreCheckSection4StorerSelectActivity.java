/*
 * Lets the user tick storers of one stock-check bill and submit them as allotted to the current
 * person. onCreate binds the views, reads the bill number and loads the bill's storers from a
 * server label query into a checkbox list. Sub-area and passway popups store the chosen IDs and
 * tick the matching storers, and tapping a row toggles it. Submit asks for confirmation and posts
 * one row per ticked storer. On success it fetches the allotted list, saves it through
 * CheckBillDetailDao, flags the section screen to refresh and closes; on failure it reloads the
 * list.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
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

public class ScanStoreCheckSection4StorerSelectActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Null until the first load. Each item's isCheck is the selection state, read by the adapter
	 * and by getSelectedStorer.
	 */
	ArrayList<M3Storer> storerList;
	CommonAdapter pickerAdapter;
	@Bind(R.id.header_title)
	TextView vTitle;
	@Bind(R.id.m3_storer_dialog_BillNo)
	TextView vBillNo;
	@Bind(R.id.m3_storer_dialog_SubAreaList)
	TextView vSubAreaList;
	@Bind(R.id.m3_storer_dialog_passWayList)
	TextView vPassWayList;
	@Bind(R.id.m3_storer_dialog_list)
	ListView vPickerList;
	/**
	 * subAreaID and passWayID hold IDs picked in the popups; an empty string means the choice was
	 * cleared.
	 */
	String BillNo, subAreaID, passWayID;
	CheckBillDetailDao billDetailDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_storer_dialog);
		ButterKnife.bind(this);
		vTitle.setText("选择盘点储位");
		billDetailDao = new CheckBillDetailDao(this);
		vSubAreaList.setOnClickListener(this);
		vPassWayList.setOnClickListener(this);
		vPickerList.setOnItemClickListener(this);
		getBundleData();
		getStorerList();
	}

	private void getBundleData() {
		Bundle extras = getIntent().getExtras();
		// The bill number comes from the "param0" extra.
		BillNo = extras.getString("param0");
		vBillNo.setText(BillNo);
	}

	private void getStorerList() {
		// With no bill number, no request is sent.
		if (isNull(BillNo)) {
			toast("查询不到数据!");
			return;
		}
		TaskGetTableByLabel task = new TaskGetTableByLabel(this,
				"GetPickStorerListByBillNo", new String[] { Comm.CompanyID,
						BillNo }) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable t) {
				storerList = new ArrayList<M3Storer>();
				for (DataRow dr : t.rows) {
					M3Storer obj = new M3Storer();
					obj.PassWayID = dr.get("PassagewayID");
					obj.SubAreaID = dr.get("SubareaID");
					obj.StorerID = dr.get("StorerID");
					obj.StorerCode = dr.get("StorerCode");
					obj.ParentStorerCode = dr.get("ParentStorerCode");
					storerList.add(obj);
				}
				setAdapter();
			}
		};
		task.execute();
	}

	private void setAdapter() {
		if (!isNull(storerList)) {
			pickerAdapter = new CommonAdapter<M3Storer>(this, storerList,
					R.layout.m3_i_check_storer) {
				@Override
				public void convert(CommViewHolder h, M3Storer item) {

					// Prefixes the parent code when present: parent "A1" with storer "03" shows
					// "A1 - 03".
					String showStr = item.StorerCode;
					if (!ScanStoreCheckSection4StorerSelectActivity.this.isNull(item.ParentStorerCode)) {
						showStr = item.ParentStorerCode + " - " + showStr;
					}
					h.setText(R.id.item_column1, showStr);
					if (item.isCheck) {
						h.setCheckBox(R.id.item_check, true);
					} else {
						h.setCheckBox(R.id.item_check, false);
					}
				}
			};
			vPickerList.setAdapter(pickerAdapter);
		}
	}

	/**
	 * Returns a new list, empty when nothing is loaded, never null.
	 */
	private ArrayList<M3Storer> getSelectedStorer() {
		ArrayList<M3Storer> list = new ArrayList<M3Storer>();
		if (storerList == null) {
			return list;
		}
		for (M3Storer obj : storerList) {
			if (obj.isCheck) {
				list.add(obj);
			}
		}
		return list;
	}

	/**
	 * Only adds ticks: storers outside the sub-area keep their state, and IDs are compared
	 * ignoring case.
	 */
	private void selectSubArea() {
		if (isNull(subAreaID) || isNull(storerList)) {
			return;
		}
		for (M3Storer obj : storerList) {
			if (subAreaID.equalsIgnoreCase(obj.SubAreaID)) {
				obj.isCheck = true;
			}
		}
		pickerAdapter.notifyDataSetChanged();
	}

	private void selectPassway() {
		// A passway is meaningful only within a sub-area, so one must be chosen first.
		if (isNull(subAreaID)) {
			toast("请先选择分区!");
			return;
		}
		if (isNull(passWayID) || isNull(storerList)) {
			return;
		}
		// Ticks only storers matching both the passway and the sub-area.
		for (M3Storer obj : storerList) {
			if (passWayID.equalsIgnoreCase(obj.PassWayID)
					&& subAreaID.equalsIgnoreCase(obj.SubAreaID)) {
				obj.isCheck = true;
			}
		}
		pickerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes storerList directly because the adapter was built over that same
		// list.
		M3Storer obj = storerList.get(position);
		obj.isCheck = !obj.isCheck;
		pickerAdapter.notifyDataSetChanged();

	}

	private void doSumbitTask() {
		// Each row is [CompanyID, BillNo, personnel ID, StorerID]; for example, three ticked
		// storers give three rows.
		JSONArray jsonArray4Submit = new JSONArray();
		for (M3Storer obj : getSelectedStorer()) {
			JSONArray row = new JSONArray();
			row.put(Comm.CompanyID);
			row.put(BillNo);
			row.put(getPersonnelID());
			row.put(obj.StorerID);
			jsonArray4Submit.put(row);
		}
		TaskSubmitTableByLabel submitTask = new TaskSubmitTableByLabel(this,
				"WMS_PickStorerSumbit", jsonArray4Submit) {
			@Override
			public void onTaskOver(boolean isOk, String msg) {
				// Success moves on to loading the allotted storers. Failure plays the error with
				// the message and reloads, which clears the ticks.
				if (isOk) {
					getAllotedStorer();
				} else {
					ScanStoreCheckSection4StorerSelectActivity.this.playErrorSoundWithToast(msg);
					getStorerList();
				}
			}
		};
		submitTask.execute();
	}

	private void getSubAreaList() {
		HKPopupSelectByLabel3 popupBySubArea = new HKPopupSelectByLabel3(this,
				"WMS_GetSubAreaList", new String[] { Comm.StockID },
				new String[] { "SubAreaCode" }, new String[] { "分区号" }, true) {
			public void onSelect(DataRow dr) {
				// A null row means the popup was cleared; the ID and label reset and existing
				// ticks stay.
				if (dr == null) {
					subAreaID = "";
					vSubAreaList.setText("");
					return;
				}
				subAreaID = dr.get("SubAreaID");
				vSubAreaList.setText(dr.get("SubAreaCode"));

				selectSubArea();
			}
		};
		popupBySubArea.show();
	}

	private void getPassWayList() {
		HKPopupSelectByLabel3 uppopByPassWay = new HKPopupSelectByLabel3(this,
				"WMS_GetPassWayList", new String[] { Comm.StockID },
				new String[] { "PasswayCode" }, new String[] { "通道" }, true) {
			public void onSelect(DataRow dr) {
				if (dr == null) {
					passWayID = "";
					vPassWayList.setText("");
					return;
				}
				passWayID = dr.get("PasswayID");
				vPassWayList.setText(dr.get("PasswayCode"));
				selectPassway();

			}
		};
		uppopByPassWay.show();
	}

	private void getAllotedStorer() {
		TaskGetTableByLabel task = new TaskGetTableByLabel(this,
				"GetAllotedStorerList", new String[] { Comm.CompanyID, BillNo,
						this.getPersonnelID() }) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable t) {

				// Only when the local insert reports true does it flag the section screen and
				// close; otherwise the screen stays open with no message.
				if (billDetailDao.insertIntoDetail(Comm.CompanyID, BillNo,
						ScanStoreCheckSection4StorerSelectActivity.this.getPersonnelID(), t)) {
					toastLong("提交成功!");
					// Relies on the section screen's static instance being set so it reloads on
					// return.
					ScanStoreCheckSectionActivity.instance.isRefresh = true;
					ScanStoreCheckSection4StorerSelectActivity.this.finish();
				}

			}
		};
		task.execute();
	}

	void setAllStorerStatus(boolean isCheck) {
		// Sets every storer's isCheck to the given value, used for both select-all and clear-all.
		if (isNull(storerList)) {
			toast("储位列表为空");
			return;
		}
		for (M3Storer obj : storerList) {
			obj.isCheck = isCheck;
			pickerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_storer_dialog_SubAreaList:
			getSubAreaList();
			break;
		case R.id.m3_storer_dialog_passWayList:
			getPassWayList();
			break;
		case R.id.m3_storer_dialog_selectAll:
			setAllStorerStatus(true);
			break;
		case R.id.m3_storer_dialog_cancelAll:
			setAllStorerStatus(false);
			break;
		case R.id.m3_storer_dialog_submit:
			// An empty selection blocks submission with a dialog.
			if (isNull(getSelectedStorer())) {
				showDialogWithStopSound("请选择至少一个的储位!");
				return;

			}
			// Nothing is sent until the user confirms with OK.
			HKDialog2 dialog2 = new HKDialog2(this, "确定提交当前选中的储位吗?") {
				@Override
				protected void onBtnOKClick() {
					doSumbitTask();
				}
			};
			dialog2.show();
			break;
		default:
			break;
		}
	}
}
