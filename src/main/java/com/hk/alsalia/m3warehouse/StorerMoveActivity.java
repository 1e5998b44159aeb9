/*
 * Quick storage-move screen: the user picks a sub-area and an aisle from popups or scans a
 * barcode, and the matching storage codes are loaded into a checkable list. Each selection or scan
 * calls getStorerByBarCode, which clears the list and the ticked codes and then fills storerlist
 * and mAdapter from the query result. Tapping a row toggles its isCheck flag and adds or removes
 * its code in the public itemValues. The static instance points at the live screen until it is
 * destroyed.
 */
package com.hk.alsalia.m3warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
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
import com.hk.alsalia.pojo.Storer;

import java.util.ArrayList;
import java.util.List;

public class StorerMoveActivity extends BaseScan2Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	@Bind(R.id.m3_stoermove_SubArea)
	TextView vSubArea;
	@Bind(R.id.m3_stoermove_PassWay)
	TextView vPassWay;
	@Bind(R.id.m3_stoermove_matcode)
	RadioButton vMatCode;
	@Bind(R.id.m3_stoermove_barcode)
	RadioButton vBarCode;
	@Bind(R.id.m3_StoreMove_Enter)
	EditText vEnter;
	@Bind(R.id.m3_storeList)
	ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_storermove);
		ButterKnife.bind(this);
		// Exposes this screen through the static field as soon as its views are bound.
		instance = this;
		itemValues=new ArrayList<String>();
		setTitle("快速移库");
		vSubArea.setOnClickListener(this);
		vPassWay.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		readyScan(new EditText[] { vEnter });
	}

	String subAreaID;
	String passWayID;

	private void showSubAreaList() {
		HKPopupSelectByLabel3 p = new HKPopupSelectByLabel3(this,
				"WMS_GetSubAreaList", new String[] { Comm.StockID }, new String[] {
						"SubAreaCode", }, new String[] { "分区号" }, true) {

			@Override
			public void onSelect(DataRow dr) {
				// A null row clears the sub-area but leaves the current list as it is; only a real
				// choice triggers a reload.
				if (dr == null) {
					subAreaID = "";
					vSubArea.setText("");
				} else {
					subAreaID = dr.get("SubAreaID");
					vSubArea.setText(dr.get("SubAreaCode"));
					getStorerByBarCode();
				}
			}
		};
		p.show();
	}

	private void showPassWayList() {
		HKPopupSelectByLabel3 uppopByPassWay = new HKPopupSelectByLabel3(this,
				"WMS_GetPassWayList", new String[] { Comm.StockID },
				new String[] { "PasswayCode" }, new String[] { "通道" },
				true) {
			@Override
			public void onSelect(DataRow dr) {
				if (dr == null) {
					passWayID = "";
					vPassWay.setText("");
				} else {
					passWayID = dr.get("PasswayID");
					vPassWay.setText(dr.get("PasswayCode"));
					getStorerByBarCode();
				}
			}
		};
		uppopByPassWay.show();
	}

	private void getStorerByBarCode(){
		// Clears the old rows and ticked codes first, so stale entries are not shown while the query runs.
		listView.setAdapter(null);
		if (itemValues != null) {
			itemValues.clear();
		}
		// The query arguments are company, stock, the displayed sub-area and aisle codes rather
		// than their IDs, and the scanned text.
		TaskGetTableByLabel task=new TaskGetTableByLabel(StorerMoveActivity.this, "WMS_GetStorerListByBarcode", new String[]{Comm.CompanyID,Comm.StockID,getStr(vSubArea),getStr(vPassWay),getStr(vEnter)},false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				if(table==null){
					toast("没有查询到数据");
				}
				// Replaces the backing list. itemValues was cleared when the reload started.
				storerlist = Storer.createList(table);
			    mAdapter=new CommonAdapter<Storer>(StorerMoveActivity.this, storerlist, R.layout.m3_i_storecode) {
					@Override
					public void convert(CommViewHolder holder, Storer item) {
						// The tick state comes from the Storer object, and both branches set the
						// checkbox, so reused row views match the model after
						// notifyDataSetChanged.
						holder.setText(R.id.item_StorerCode ,item.StorerCode);
						if (item.isCheck){
							holder.setCheckBox(R.id.item_checkBox, true);
						} else {
							holder.setCheckBox(R.id.item_checkBox, false);
						}
					}
				};
				listView.setAdapter(mAdapter);
			}
		};
		task.execute();
	}
	ArrayList<Storer> storerlist;
	CommonAdapter<Storer> mAdapter;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_stoermove_SubArea:
			showSubAreaList();
			break;
		case R.id.m3_stoermove_PassWay:
			showPassWayList();
			break;
		case R.id.m3_storermove_back:
			finish();
			break;
		case R.id.m3_storermove_next:
			Intent intent=new Intent(this,StorerInvActivity.class);
			// The scanned text is passed on under the "BarCode" extra.
			intent.putExtra("BarCode", getStr(vEnter));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onScanEnter(int resID, String code) {
		switch (resID) {
		case R.id.m3_StoreMove_Enter:
			getStorerByBarCode();
			// The beep sounds once the reload has been started.
			playBeep();
			break;
		default:
			break;
		}
	}
	public  static StorerMoveActivity instance;
	@Override
	protected void onDestroy() {
		// The static is cleared only if it still points here, so a newer screen that has already
		// replaced it is kept.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	@Override
	public void finish() {
		super.finish();
		// The ticked codes are emptied and released when the screen closes.
		if(!isNull(itemValues)){
			itemValues.clear();
			itemValues=null;
		}
	}
	public List<String> itemValues;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions line up with storerlist because the adapter is built on that same list.
		// Tapping a ticked row removes its code; otherwise the code is added, so each tick adds
		// one entry.
		Storer storer = storerlist.get(position);
		if (storer.isCheck) {
			itemValues.remove(storer.StorerCode);
			storer.isCheck = false;
		} else {
			itemValues.add(storer.StorerCode);
			storer.isCheck = true;
		}
		mAdapter.notifyDataSetChanged();
	}
}
