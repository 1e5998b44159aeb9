/*
 * Shows the details of one finished task as a set of tabbed lists, one panel per kind of work.
 * onCreate binds each panel and its toggle tab, then doSearch fetches eight tables for the company
 * and the bill number that TaskFinishInfoActivity left in its static billNo. When the fetch
 * succeeds, ini gives each non-empty table a list adapter, hides the panel and tab of each empty
 * one, and then selects the first tab still visible. From then on, setBtChecked keeps exactly one
 * tab checked and shows only that tab's panel.
 */
package com.hk.alsalia.m3warehouse;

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

public class TaskFinishDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Static, so the tables outlive this activity, and every successful search on any instance
	 * overwrites them.
	 */
	public static DataTable dtReceipt,dtPutShelf,dtSow,dtPick,dtStorerCheck,dtCrStock,dtHekuang,dtBoxUp;
	TaskFinishDetailAdapter adapter_rec,adapter_up,adapter_sow,adapter_Cr,adapter_store_check,adapter_hekuang;
	/**
	 * The pick and box-up tables use this second adapter type; every other shown table uses
	 * TaskFinishDetailAdapter.
	 */
	TaskFinishDetail2Adapter adapter_BoxUp,adapter_pick;
	ListView vList_rec,	vList_up,	vList_sow,	vList_Cr,vList_store_check,vList_hekuang,vList_pick,vList_boxup;
	ToggleButton btReceipt,btPutShelf,btPick,btBoxUp,btSow,btStoreCheck,btCr;
	LinearLayout vReceipt,vPutShelf,vPick,vSow,vBoxUp,vStoreCheck,vCr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_task_finish_detail2);
		vPick=(LinearLayout) findViewById(R.id.m3_task_finish_detail_pick);
		vPutShelf=(LinearLayout) findViewById(R.id.m3_task_finish_detail_putshelf);
		vBoxUp=(LinearLayout) findViewById(R.id.m3_task_finish_detail_boxup);
		vSow=(LinearLayout) findViewById(R.id.m3_task_finish_detail_boxsow);
		vReceipt=(LinearLayout) findViewById(R.id.m3_task_finish_detail_receipt);
		vStoreCheck=(LinearLayout) findViewById(R.id.m3_task_finish_detail_store_check);
		vCr=(LinearLayout) findViewById(R.id.m3_task_finish_detail_Cr);
		
		btReceipt=(ToggleButton) findViewById(R.id.m3_task_finish_detail_tab_receipt);
		btPutShelf=(ToggleButton) findViewById(R.id.m3_task_finish_detail_tab_put);
		btPick=(ToggleButton) findViewById(R.id.m3_task_finish_detail_tab_pick);
	
		btBoxUp=(ToggleButton) findViewById(R.id.m3_task_finish_detail_tab_boxup);
		btSow=(ToggleButton) findViewById(R.id.m3_task_finish_detail_tab_sow);
		btStoreCheck=(ToggleButton) findViewById(R.id.m3_task_finish_detail_tab_store_check);
		btCr=(ToggleButton) findViewById(R.id.m3_task_finish_detail_tab_Cr);
		
		btReceipt.setOnClickListener(this);
		btPutShelf.setOnClickListener(this);
		btPick.setOnClickListener(this);
		
		btBoxUp.setOnClickListener(this);
		btSow.setOnClickListener(this);
		btStoreCheck.setOnClickListener(this);
		btCr.setOnClickListener(this);
		
		// The tabs and panels must be bound before the search runs, because ini reads all of them
		// in the success callback.
		doSearch();
	}
	void doSearch(){
		// The request returns several result sets, keyed by the query label and filled from the
		// company ID and the selected bill number.
		TaskGetDataSetByLabel taskSearch=new TaskGetDataSetByLabel(this,"WMS_GetMgPersTaskListTable",new String[]{Comm.CompanyID,TaskFinishInfoActivity.billNo}) {
			@Override
			public void onTaskSuccess(DataTable[] ds, boolean isAsk,String msg, ArrayList<String> msgList) {
				// Tables are picked by position, so ds must hold at least eight entries in exactly
				// this order. Reordering the result sets would put each table under the wrong tab.
				dtReceipt=ds[0];
				dtHekuang=ds[1];
				dtPick=ds[2];
				dtSow=ds[3];
				dtPutShelf=ds[4];
				dtBoxUp=ds[5];
				dtStorerCheck=ds[6];
				dtCrStock=ds[7];
				ini();
			}
		};
		taskSearch.execute();
	}
	private void ini(){
		// A null table and a table with no rows are treated the same way: the panel and its tab
		// are both removed from view.
		if(dtReceipt!=null&&dtReceipt.haveData()){
			vList_rec=(ListView) findViewById(R.id.m3_task_finish_detail_tab_a_list_rec);
			adapter_rec=new TaskFinishDetailAdapter(this,dtReceipt);
			vList_rec.setAdapter(adapter_rec);
		}else{
			vReceipt.setVisibility(View.GONE);
			btReceipt.setVisibility(View.GONE);
		}
		if(dtPutShelf!=null&&dtPutShelf.haveData()){
			vList_up=(ListView) findViewById(R.id.m3_task_finish_detail_tab_a_list_up);
			adapter_up=new TaskFinishDetailAdapter(this,dtPutShelf);
			vList_up.setAdapter(adapter_up);
		}else{
			vPutShelf.setVisibility(View.GONE);
			btPutShelf.setVisibility(View.GONE);
		}
		if(dtPick!=null&&dtPick.haveData()){
			vList_pick=(ListView) findViewById(R.id.m3_task_finish_detail_tab_b_list_pick);
			adapter_pick=new TaskFinishDetail2Adapter(this,dtPick);
			vList_pick.setAdapter(adapter_pick);
		}else{
			vPick.setVisibility(View.GONE);
			btPick.setVisibility(View.GONE);
		}
		if(dtBoxUp!=null&&dtBoxUp.haveData()){
			// The box-up table is bound to the list with the ReCheck id.
			vList_boxup=(ListView) findViewById(R.id.m3_task_finish_detail_tab_b_list_ReCheck);
			adapter_BoxUp=new TaskFinishDetail2Adapter(this,dtBoxUp);
			vList_boxup.setAdapter(adapter_BoxUp);
		}else{
			vBoxUp.setVisibility(View.GONE);
			btBoxUp.setVisibility(View.GONE);
		}
		
		if(dtSow!=null&&dtSow.haveData()){
			vList_sow=(ListView) findViewById(R.id.m3_task_finish_detail_tab_b_list_sow);
			adapter_sow=new TaskFinishDetailAdapter(this,dtSow);
			vList_sow.setAdapter(adapter_sow);
		}else{
			vSow.setVisibility(View.GONE);
			btSow.setVisibility(View.GONE);
		}
		if(dtStorerCheck!=null&&dtStorerCheck.haveData()){
			vList_store_check=(ListView) findViewById(R.id.m3_task_finish_detail_tab_c_list_);
			adapter_store_check=new TaskFinishDetailAdapter(this,dtStorerCheck);
			vList_store_check.setAdapter(adapter_store_check);
		}else{
			vStoreCheck.setVisibility(View.GONE);
			btStoreCheck.setVisibility(View.GONE);
		}
		if(dtCrStock!=null&&dtCrStock.haveData()){
			vList_Cr=(ListView) findViewById(R.id.m3_task_finish_detail_tab_d_list_);
			adapter_Cr=new TaskFinishDetailAdapter(this,dtCrStock);
			vList_Cr.setAdapter(adapter_Cr);
		}else{
			vCr.setVisibility(View.GONE);
			btCr.setVisibility(View.GONE);
		}
		
		// This must run after every visibility decision above, because it picks a tab by reading
		// the buttons' visibility.
		setBtCheckedFrist();
	}
	@Override
	public void onClick(View v) {
		// Tabs are told apart by view id, so each id here must match the one bound in onCreate.
		switch (v.getId()) {
		case R.id.m3_task_finish_detail_tab_receipt:
			setBtChecked(btReceipt);
			break;
		case R.id.m3_task_finish_detail_tab_put:
			setBtChecked(btPutShelf);
			break;
		case R.id.m3_task_finish_detail_tab_pick:
			setBtChecked(btPick);
			break;
		case R.id.m3_task_finish_detail_tab_sow:
			setBtChecked(btSow);
			break;
		case R.id.m3_task_finish_detail_tab_boxup:
			setBtChecked(btBoxUp);
			break;
		case R.id.m3_task_finish_detail_tab_store_check:
			setBtChecked(btStoreCheck);
			break;
		case R.id.m3_task_finish_detail_tab_Cr:
			setBtChecked(btCr);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Priority is receipt, put-shelf, pick, sow, box-up, store-check, Cr. For example, if the
	 * receipt and put-shelf tables are empty, pick is selected. If every tab is hidden, nothing is
	 * selected, and ini has already hidden every panel.
	 */
	void setBtCheckedFrist(){
		if(btReceipt.getVisibility()==View.VISIBLE){
			setBtChecked(btReceipt);
		}else if(btPutShelf.getVisibility()==View.VISIBLE){
			setBtChecked(btPutShelf);
		}
		else if(btPick.getVisibility()==View.VISIBLE){
			setBtChecked(btPick);
		}
		else if(btSow.getVisibility()==View.VISIBLE){
			setBtChecked(btSow);
		}
		else if(btBoxUp.getVisibility()==View.VISIBLE){
			setBtChecked(btBoxUp);
		}
		else if(btStoreCheck.getVisibility()==View.VISIBLE){
			setBtChecked(btStoreCheck);
		}
		else if(btCr.getVisibility()==View.VISIBLE){
			setBtChecked(btCr);
		}
	}
	void setBtChecked(ToggleButton bt){
		// A ToggleButton flips its own checked state when clicked, so clicking the current tab
		// would uncheck it. Setting it back to true keeps one tab selected.
		bt.setChecked(true);
		// The match compares button references, so exactly one panel ends VISIBLE and the rest are
		// GONE, including panels ini already hid.
		if(!btReceipt.equals(bt)){
			btReceipt.setChecked(false);
			vReceipt.setVisibility(View.GONE);
		}else{
			vReceipt.setVisibility(View.VISIBLE);
		}
		
		if(!btPutShelf.equals(bt)){
			btPutShelf.setChecked(false);
			vPutShelf.setVisibility(View.GONE);
		}else{
			vPutShelf.setVisibility(View.VISIBLE);
		}
		
		if(!btPick.equals(bt)){
			btPick.setChecked(false);
			vPick.setVisibility(View.GONE);
		}else{
			vPick.setVisibility(View.VISIBLE);
		}
		if(!btSow.equals(bt)){
			btSow.setChecked(false);
			vSow.setVisibility(View.GONE);
		}else{
			vSow.setVisibility(View.VISIBLE);
		}
		if(!btBoxUp.equals(bt)){
			btBoxUp.setChecked(false);
			vBoxUp.setVisibility(View.GONE);
		}else{
			vBoxUp.setVisibility(View.VISIBLE);
		}
		if(!btStoreCheck.equals(bt)){
			btStoreCheck.setChecked(false);
			vStoreCheck.setVisibility(View.GONE);
		}else{
			vStoreCheck.setVisibility(View.VISIBLE);
		}
		if(!btCr.equals(bt)){
			btCr.setChecked(false);
			vCr.setVisibility(View.GONE);
		}else{
			vCr.setVisibility(View.VISIBLE);
		}
		
		
	}
}
