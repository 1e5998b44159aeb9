/*
 * Runs a sowing screen for one pick bill. It loads the bill's detail rows from the server,
 * overlays pick counts kept in a local store, and lists each row as barcode, location and sowing
 * number with picked/ordered counts. Each barcode scan adds one to the first matching row that
 * still has quantity left, announces that row's sowing number, moves the row to the top and writes
 * the new count to the local store. A long press applies a user-entered change to one row through
 * the same checks, and the finish button and back key check whether every row's count has reached
 * its ordered quantity.
 */
package com.hk.alsalia.m3warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.EwsSingleSowingDao;

public class EwsSingleSowingActivity extends BaseScan2Activity implements View.OnClickListener {
	TextView vMatName, vStorerCode, vSize, vSowingNo, vTitle;
	EditText vBarCode;
	Button vFinish, vClear;
	ListView vListView;
	String BillNo,StorerID,SowingNo,PickBillType,BarCode;
	/**
	 * Bill detail rows; after loading it is the same object the adapter displays, so reordering or
	 * editing its rows changes the list once the adapter is notified.
	 */
	DataTable dt;
	CommonTableAdapter adapter;
	EwsSingleSowingDao ess;
	long time = 0; // 记录扫描统计最后一次
	int pos = 0; // 记录光标位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Expects the launching intent to carry the bill number as "param0" and the pick bill type
		// as "param1"; ini must run before the title is set and the list loads, since it binds the
		// views and creates the local store that getBillDetailList reads.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ews_single_sowing);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		BillNo = extras.getString("param0");
		PickBillType=extras.getString("param1");
		ini();
		vTitle.setText("拣货单号:" + BillNo);
		getBillDetailList();
		readyScan(new EditText[] { vBarCode });
	}

	private void ini() {
		vTitle = (TextView) findViewById(R.id.ews_billno_title);
		vListView = (ListView) findViewById(R.id.ews_singlepick_listview);
		vStorerCode = (TextView) findViewById(R.id.ews_singlepick_storercode);
		vSize = (TextView) findViewById(R.id.ews_singlepick_size);
		vMatName = (TextView) findViewById(R.id.ews_singlepick_mat);
		vSowingNo = (TextView) findViewById(R.id.ews_singlepick_sowingno);
		vBarCode = (EditText) findViewById(R.id.ews_singlepick_barcode);
		vFinish = (Button) findViewById(R.id.ews_singlepick_finish);
		ess = new EwsSingleSowingDao(this);
		vClear=(Button) findViewById(R.id.ews_singlepick_clear);
		vFinish.setOnClickListener(this);
		playVoice("",this);
		// A long press opens a number dialog seeded with the row's ordered quantity; the entered
		// value is handed to longClick as a change to that row's picked count, using the position
		// captured at press time.
		vListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final	DataRow dr = dt.getRows().get(position);
			  HKDialogInputNumDiff dialog=new HKDialogInputNumDiff(EwsSingleSowingActivity.this, Util.toInt(dr.get("Qty"))) {
				@Override
				protected void onBtnOKClick(int val) {
					longClick(dr.get("BarCode"), val, position);
				}
			};
			dialog.show();
				return false;
			}
		});
	}


	private void getBillDetailList() {
		// Queries the server with company, stock, bill number and bill type. On success every
		// PickQty is first reset to "0" and then replaced by any locally saved count, so progress
		// survives a restart. On failure or no data, confirming the dialog closes the screen.
		if (isNull(BillNo)) {
			toast("单号不能为空！");
			return;
		}
		TaskGetTableByLabel task4BillNo = new TaskGetTableByLabel(this, "EWMS_GetSowBillDetailList",
				new String[] { Comm.CompanyID, Comm.StockID, BillNo,PickBillType }, false) {
			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				dt=table;
				dt = getDataTable(initDataTable(dt));
				if (dt != null && dt.getRowsCount() > 0) {
				}
				// The adapter gets the same table object that dt now refers to, because
				// initDataTable and getDataTable return the table they were passed.
				adapter = new CommonTableAdapter(EwsSingleSowingActivity.this, table, R.layout.m3_i_storer4check) {
					@Override
					public void convert(ViewHolder holder, DataRow item) {
						holder.setText(R.id.item_column1,
								item.get("BarCode") + "\r\n" + item.get("StorerCode") + "\r\n" + item.get("SowingNo"));
						holder.setText(R.id.item_column2, item.get("PickQty") + "/" + item.get("Qty"));
					}
				};
				vListView.setAdapter(adapter);
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg) {
				HKDialog1 dialog = new HKDialog1(EwsSingleSowingActivity.this, msg) {
					@Override
					protected void btnOKClick() {
						finish();
					}
				};
				dialog.show();

			}
		};
		task4BillNo.execute();
	}

	/**
	 * Moves row i to index 0 of the shared row list so the last handled row shows first; rows that
	 * were above it shift down by one index.
	 */
	DataTable moveToFirst(DataTable dataTable, int i) { // 把改行的list对象移到首行
		DataRow dr = dt.getRows().get(i);
		dataTable.getRows().remove(i);
		dataTable.getRows().add(0, dr);
		return dataTable;
	}

	/**
	 * True for the first scan (time still 0) or when more than 1000 ms have passed since t; e.g. a
	 * last scan at 10,000 ms and now 10,600 ms gives 600, so the scan is refused.
	 */
	boolean checkError(long t) { // 扫描统计
		long nowTime = System.currentTimeMillis();
		if (time == 0) // 第一次扫描
			return true;
		else if ((nowTime - t) > 1000) // 扫描间隔超过1秒
			return true;
		else
			return false;

	}

	/**
	 * Shows row i and remembers its keys and position; an index past the end clears the fields and
	 * the title instead.
	 */
	void iniDetail(int i) { // 初始化
		if(i<dt.getRowsCount())
		{
			DataRow dr = dt.getRows().get(i);
			vStorerCode.setText("拣货储位：" + dr.get("StorerCode"));
			vSize.setText("尺码：" + dr.get("SizeName"));
			vMatName.setText("名称：" + dr.get("MaterialCode")+"  "+dr.get("BarCode"));
			vSowingNo.setText( dr.get("SowingNo"));
			StorerID=dr.get("StorerID");
			SowingNo=dr.get("SowingNo");
			BarCode=dr.get("BarCode");
			pos = i;
		}
		else
		{
			vStorerCode.setText("拣货储位：");
			vSize.setText("尺码：");
			vMatName.setText("名称：");
			vSowingNo.setText("0");
			StorerID="";
			SowingNo="";
			BarCode="";
			pos = 0;
			vTitle.setText("");
		}

	}

	void longClick(String code, int Qty, int ietm) 
	{
		if (dt == null) {
			toast("拣货明细不能为空！");
			return;
		}
		if (dt.getRowsCount() == 0) {
			toast("拣货明细不能为空！");
			return;
		}
		DataRow dr = dt.getRows().get(ietm);
		if (dr.get("BarCode").equalsIgnoreCase(code)) {
			if (Util.toInt(dr.get("Qty")) - Util.toInt(dr.get("PickQty")) >= 0) {
				iniDetail(ietm);
				playVoice(dr.get("SowingNo"),this);
				int PickQty = Util.toInt(dr.get("PickQty"));
				int _Qty = Util.toInt(dr.get("Qty"));
				if (PickQty + Qty > _Qty) {
					toast("已超出扫描数量！");
					dt = moveToFirst(dt, ietm);
					adapter.notifyDataSetInvalidated();
					return;
				}
				else if (PickQty + Qty < 0) {
					toast("扫描数量不能小于0！");
					adapter.notifyDataSetInvalidated();
					dt = moveToFirst(dt, ietm);
					return;
				}
				PickQty = PickQty + Qty;
				dr.set("PickQty", PickQty + "");
				dt = moveToFirst(dt, ietm);
				SaveData(PickQty+"",dr.get("CompanyID"), dr.get("PickBillNo"),dr.get("PickStorerID"), dr.get("WaveBillNo"), dr.get("OrderOutNo"), dr.get("StockID"), dr.get("SowingNo"), dr.get("BarCode"));
				adapter.notifyDataSetInvalidated();
			} else {
				toast("条码不存在!");
			}
		} else {
			toast("条码不存在!");
		}
	}

	void addCode(String code, int Qty) {
		if (dt == null) {
			toast("拣货明细不能为空！");
			return;
		}
		if (dt.getRowsCount() == 0) {
			toast("拣货明细不能为空！");
			return;
		}
		// Searches in list order, so when several rows share a barcode the first one with quantity
		// left takes the scan; completed rows are skipped, and if none is left the scan is
		// reported as an unknown barcode.
		for (int i = 0; i < dt.getRowsCount(); i++) {
			DataRow dr = dt.getRows().get(i);
			if (dr.get("BarCode").equalsIgnoreCase(code)) {
				if (Util.toInt(dr.get("Qty")) - Util.toInt(dr.get("PickQty")) > 0) {
					iniDetail(i);
					playVoice(dr.get("SowingNo"),this);
					int PickQty = Util.toInt(dr.get("PickQty"));
					int _Qty = Util.toInt(dr.get("Qty"));
					if (PickQty + Qty > _Qty) {
						toast("已超出扫描数量！");
						dt = moveToFirst(dt,i);
						adapter.notifyDataSetInvalidated();
						return;
					}
					if (PickQty + Qty < 0) {
						toast("扫描数量不能小于0！");
						dt = moveToFirst(dt, i);
						adapter.notifyDataSetInvalidated();
						return;
					}
					playBeep();
					PickQty = PickQty + Qty;
					dr.set("PickQty", PickQty + "");
					dt = moveToFirst(dt,i);
					SaveData(PickQty+"",dr.get("CompanyID"), dr.get("PickBillNo"),dr.get("PickStorerID"), dr.get("WaveBillNo"), dr.get("OrderOutNo"), dr.get("StockID"), dr.get("SowingNo"), dr.get("BarCode"));
					adapter.notifyDataSetInvalidated();
					return;
				}
			}
		}
		playError();
		toast("条码不存在!");
	}
	public void SaveData(String PickQty,String CompanyID,String PickBillNo,String StorerID,String WaveBillNo,String OrderOutNo,String StockID,String SowingNo,String BarCode)
	{
			 DataTable dt4=new DataTable();
			 dt4= ess.getData(CompanyID, PickBillNo,StorerID, WaveBillNo,OrderOutNo,StockID, SowingNo, BarCode);
			Log.e("dt4==null?:",""+(dt4!=null&&dt.getRowsCount()>0));
		 Log.e("myDataTable",  "**"+coutDataTable(dt4));
			if(dt4!=null&&dt4.getRowsCount()>0)
			{
				Log.e("begin", "begin!!");
				ess.doUpdate(PickQty, StorerID, SowingNo, BarCode, CompanyID, PickBillNo, WaveBillNo, OrderOutNo, StockID);
			}
			else
			{
				ess.doInsert(PickQty, StorerID, SowingNo, BarCode, CompanyID, PickBillNo, WaveBillNo, OrderOutNo, StockID);
			}
	}
	public DataTable getDataTable(DataTable dt1)
	{
		 DataTable left=new DataTable();
		 left=ess.getAll();	 
		 for(int i=0;i<dt1.getRows().getSize();i++)
		 {
			for(int j=0;j<left.getRows().getSize();j++)
			{
				if(left.getRows().get(j).get("CompanyID").equals(dt1.getRows().get(i).get("CompanyID"))&&
						left.getRows().get(j).get("PickBillNo").equals(dt1.getRows().get(i).get("PickBillNo"))&&
						left.getRows().get(j).get("StorerID").equals(dt1.getRows().get(i).get("PickStorerID"))&&
						left.getRows().get(j).get("WaveBillNo").equals(dt1.getRows().get(i).get("WaveBillNo"))&&
						left.getRows().get(j).get("SowingNo").equals(dt1.getRows().get(i).get("SowingNo"))&&
						left.getRows().get(j).get("OrderOutNo").equals(dt1.getRows().get(i).get("OrderOutNo"))&&
						left.getRows().get(j).get("StockID").equals(dt1.getRows().get(i).get("StockID"))&&
						left.getRows().get(j).get("BarCode").equals(dt1.getRows().get(i).get("BarCode")))
				{
						dt1.getRows().get(i).set("PickQty", left.getRows().get(j).get("PickQty")); 
				}	
			}
		}
		return dt1;
	}
	public String coutDataTable(DataTable dt3)
	{
		String str="";
		for(int i=0;i<dt3.getRows().getSize();i++)
		{
			str=str+dt3.getRows().get(i).toString();
		}
		return str;
	}
	@Override
	protected void onScanEnter(int resID, String code) {
		// Only scans into the barcode field count, each as +1. time is updated even when a scan is
		// refused, so repeated fast scans stay refused until one arrives more than a second after
		// the previous attempt.
		if (checkError(time)) {
			switch (resID) {
			case R.id.ews_singlepick_barcode:
				addCode(code, 1);
				time = System.currentTimeMillis();
				break;
			}
		} else {
			toast("两次扫描间隔不能低于1秒！");
			time = System.currentTimeMillis();
		}
	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press, asks for confirmation if any row still has quantity left; when
		// all rows are complete, or no table is loaded, the screen closes directly. Returns false
		// for every key without calling the superclass handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			boolean isFinish = false;
			if (dt != null) {
				for (int i = 0; i < dt.getRows().getSize(); i++) {
					DataRow dr = dt.getRows().get(i);
					if (Util.toInt(dr.get("Qty")) - Util.toInt(dr.get("PickQty")) > 0) {
						HKDialog2 dialog2 = new HKDialog2(EwsSingleSowingActivity.this, "正在扫描，是否确定退出？") {
							@Override
							protected void onBtnOKClick() {
								finish();
							}
						};
						dialog2.show();
						return false;
					} else
						continue;
				}
				if (!isFinish)
					finish();
				return false;
			} else
				finish();
			return false;
		}
		return false;
		
	}
	DataTable initDataTable(DataTable dt)
	{
		for(int i=0;i<dt.getRows().getSize();i++){
			dt.getRows().get(i).set("PickQty", "0");
		}
		return dt;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.ews_singlepick_finish:
			// Finishing succeeds only when no row has quantity left; a loaded table with zero rows
			// counts as complete.
			if (dt == null) {
				toast("拣货明细不能为空！");
				return;
			}
			for(int  i=0;i<dt.getRowsCount();i++)
			{
				DataRow dr=dt.getRows().get(i);
				if(Util.toInt(dr.get("Qty")) - Util.toInt(dr.get("PickQty"))>0)
				{
					toast("播种未完成！");
					return;
				}
			}
			toast("播种完成！");
			finish();
			break;
		case R.id.ews_singlepick_clear:
		HKDialog1 dia=new HKDialog2(EwsSingleSowingActivity.this, "是否确定清除数据？")
		{			
			@Override
			protected void onBtnOKClick() {
				// After confirmation, deletes the local records for the first row's company, stock
				// and wave, then reloads the bill so every count returns to 0.
				if(dt!=null)
				{
					if(!dt.getValue(0, 0).equals(""))
					{
						ess.doDelete(""+dt.getRows().get(0).get("CompanyID"),""+dt.getRows().get(0).get("StockID"),
								""+dt.getRows().get(0).get("WaveBillNo"));
						getBillDetailList();	
					}
				}
			}
		};
		dia.show();
		break;
		}
	}
}
