/*
 * Loads wave bills from the server for an outbound handover screen and submits the boxes the user
 * confirms. onCreate binds the views and calls iniScanData, which clears the box list and runs
 * doRefresh to fetch bills filtered by weighed or not weighed, keeping the result in
 * tableWithBillNo. Long-pressing a row toggles that box's isOut flag. doSubmit requires every box
 * to be confirmed before doSubmitTask sends one header row plus one row per box with a positive
 * quantity. A successful save resets the screen through iniScanData.
 */
package com.hk.alsalia.m3warehouse;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.TaskSubmitTablesByLabel;
import com.hk.alsalia.m3adapter.ScanBoxAdapter;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3Box;

import java.util.ArrayList;

import org.json.JSONArray;

public class WeightWaveBillSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener

{
	TextView vTimeBegin,vTimeEnd;
	Button btNoWeight,btIsWeight;
	ListView vListScan;

	
	/**
	 * Module code sent as the third header value in doSubmitTask.
	 */
	private String billModuleCode = "WMS_MaterialOutTran";
	/**
	 * Sent as the last header value; when isNeedExpress is true, doSubmit stops while isNull
	 * reports this empty.
	 */
	private String ExpressID="";
	private boolean isNeedExpress=false;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.m3_weight_wavebill_select);
		vTimeBegin = (TextView) findViewById(R.id.m3_weight_wavebill_select_TimeBegin);
		vTimeEnd = (TextView) findViewById(R.id.m3_weight_wavebill_select_TimeEnd);
		btNoWeight = (Button) findViewById(R.id.m3_weight_wavebill_select_noWeight);
		btIsWeight = (Button) findViewById(R.id.m3_weight_wavebill_select_isWeight);
		vListScan = (ListView) findViewById(R.id.m3_weight_wavebill_select_list);

		vTimeBegin.setOnClickListener(this);
		vTimeEnd.setOnClickListener(this);
		btNoWeight.setOnClickListener(this);
		btIsWeight.setOnClickListener(this);
		vListScan.setOnItemLongClickListener(this);
		
		setTitle("选择波次");
		
		iniScanData();
	}
	ScanBoxAdapter adapterScan;
	protected ArrayList<M3Box> listScan;
	protected M3Bill master;

	/**
	 * 初始扫描的数据,并刷新显示
	 */
	private void iniScanData()
	{
		// Dropping the list and adapter makes both counters return zero and detaches the old rows
		// before the reload.
		listScan = null;
		adapterScan = null;
		vListScan.setAdapter(null);
		
		doRefresh(false);
		
	}
	
	void doRefresh(boolean isWeight)
	{
		// Highlights the chosen filter in white and greys out the other.
		if (isWeight)
		{
			btNoWeight.setTextColor(Color.GRAY);
			btIsWeight.setTextColor(Color.WHITE);
		}else{
			btNoWeight.setTextColor(Color.WHITE);
			btIsWeight.setTextColor(Color.GRAY);			
		}
		// The last parameter passes the filter as the text true or false; the task runs
		// asynchronously, so tableWithBillNo is set only once the server answers with data.
		TaskGetTableByLabel2 task4BillNo = new TaskGetTableByLabel2(this, "WMS_GetProjectBill", new String[] { Comm.CompanyID, "WMS_MaterialOutTran",
				app.user.PersonnelID, Comm.StockID, isWeight + "" }, false)
		{
			@Override
			protected void onTaskSuccessAndHaveData(DataTable table, boolean isAsk, String msg, ArrayList<String> list)
			{
				tableWithBillNo = table;
				// Warns when the current bill is not among the returned wave bills, but keeps the
				// new table either way.
				if (master != null)
				{
					if (!isNull(master.BillNo))
					{
						DataRow dr = tableWithBillNo.selectFrist("BillNo", master.BillNo);
						if (dr == null)
						{
							toast("当前波次不能做此操作！");
						}
					}
				}
			}
		};
		task4BillNo.execute();

	}

	/**
	 * Refreshes the list view, then counts boxes marked as handed over; for example, three boxes
	 * with two marked gives 2.
	 */
	private int refreshScanQty()
	{
		if (adapterScan != null)
			adapterScan.notifyDataSetChanged();

		int qty = 0;
		if (isNull(listScan))
		{
			qty = 0;
		} else
		{
			for (M3Box obj : listScan)
			{
				if (obj.isOut)
				{
					qty++;
				}
			}
		}
		return qty;
	}

	/**
	 * Sums Qty over marked boxes only, e.g. marked boxes of 5 and 7 plus an unmarked 4 give 12.
	 */
	private int refreshMatSizeQty()
	{
		int qty = 0;
		if (isNull(listScan))
		{
			qty = 0;
		} else
		{
			for (M3Box obj : listScan)
			{
				if (obj.isOut)
				{
					qty += obj.Qty;
				}
			}
		}
		return qty;
	}

	private void doSubmit()
	{
		// With no boxes, a dialog is shown only when the current bill carries both a source number
		// and a source type.
		if (isNull(listScan))
		{
			if (master != null && !isNull(master.SourceBillNo) && !isNull(master.SourceBillTypeID))
			{
				playStop();
				HKDialog2 dialog = new HKDialog2(this, "当前来源单[" + master.SourceBillNo + "]没有出货明细, 是否作废来源单?")
				{
					protected void onBtnOKClick()
					{
					}
				};
				dialog.show();
			}
		} else
		{
			if (isNeedExpress && isNull(ExpressID))
			{
				showDialogWithStopSound("快递公司不能为空!");
				return;
			}

			// Every box must be marked before submitting: with 2 of 3 marked, 2 < 3 blocks the
			// submit.
			if (refreshScanQty() < listScan.size())
			{
				showDialogWithStopSound("当前来源单还有箱号未交接,不能出库确认!");
				return;
			} else
			{
				String msg = "合计箱数:" + refreshScanQty() + " 数量:" + refreshMatSizeQty();
				HKDialog2 dialog = new HKDialog2(this, "出库交接确认", msg)
				{
					protected void onBtnOKClick()
					{
						doSubmitTask();
					}
				};
				dialog.show();
				playWin();
			}
		}

	}

	TaskSubmitTablesByLabel taskSubmit;

	private void doSubmitTask()
	{
		// One header row of ten values in fixed positions, the second being an empty string;
		// reordering them changes what the service receives.
		JSONArray jsonArray0 = new JSONArray();
		JSONArray arr0 = new JSONArray();

		arr0.put(getCompanyID());
		arr0.put("");
		arr0.put(billModuleCode);
		arr0.put(getStockID());
		arr0.put(master.BillNo);
		arr0.put(master.SourceBillNo);
		arr0.put(master.SourceBillTypeID);
		arr0.put(getPersonnelID());
		arr0.put(getUserID());
		arr0.put(ExpressID);
		jsonArray0.put(arr0);

		// 1 --------------------------------------
		JSONArray jsonArray1 = new JSONArray();

		// Detail rows are BoxID, BoxCode and Qty; boxes with zero or negative quantity are left
		// out, and if all are left out nothing is sent.
		for (M3Box obj : listScan)
		{
			if (obj.Qty <= 0) // 不掺入未实时盘点的数据,不上传提交
			{
				continue;
			}
			JSONArray arr2 = new JSONArray();
			arr2.put(obj.BoxID);
			arr2.put(obj.BoxCode);
			arr2.put(obj.Qty);
			jsonArray1.put(arr2);
		}
		if (jsonArray1.length() <= 0)
		{
			showDialogWithStopSound("没有扫描任何条码.");
			return;
		}

		// A new task is built only when none is held; onTaskOver sets the field back to null after
		// each result.
		if (taskSubmit == null)
		{
			
			taskSubmit = new TaskSubmitTablesByLabel(WeightWaveBillSelectActivity.this, "WMS_OutTran_Save", jsonArray0, jsonArray1, null) // 提交附加表为null
			{
				@Override
				public void onTaskOver(boolean isOk, boolean isAsk, String msg, ArrayList<String> msgList)
			{
					if (isOk)
					{
						// isAsk marks a save that went through but must be finished by hand on the
						// ERP side, with msg shown as the reason when present.
						if (isAsk) 
						{
							if (isNull(msg))
							{
								showDialogWithStopSound("提交成功!" + "\n" + "但产生出库单失败!" + "\n" + "请到ERP端手动完成出货确认.");
							} else
							{
								showDialogWithStopSound("提交成功!" + "\n" + msg + "\n" + "请到ERP端手动完成出货确认.");
							}

						} else
						{
							toast("提交成功!");
						}
						// Only a successful save clears the screen; on failure the scanned boxes
						// stay for a retry.
						iniScanData();
					} else
					{
						showDialogWithStopSound(msg);
					}
				
					 taskSubmit = null;
				 }

		};

		}
		taskSubmit.execute();

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case (R.id.m3_scan_out_tran_submit):
				doSubmit();
				break;
			case (R.id.m3_scan_out_tran_restart):
				// Asks before discarding only when at least one box is marked; otherwise it resets
				// at once.
				if (refreshScanQty() > 0)
				{
					HKDialog2 dialog = new HKDialog2(this, "确定放弃本次扫描,重新开始吗?")
					{
						protected void onBtnOKClick()
						{
							iniScanData();
						}
					};
					dialog.show();
				} else
				{
					iniScanData();
				}
				break;
			case (R.id.m3_weight_wavebill_select_noWeight):
				doRefresh(false);
				break;
			case (R.id.m3_weight_wavebill_select_isWeight):
				doRefresh(true);
				break;
			default:	
				break;
		}

	}

	DataTable tableWithBillNo;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{

		// Flips the box between confirmed and unconfirmed; returning false leaves the long click
		// unconsumed.
		M3Box b = listScan.get(position);
		b.isOut = !b.isOut;

		adapterScan.notifyDataSetChanged();
		if (b.isOut)
		{
			toast("箱号[" + b.BoxCode + "]已经确认!");
		} else
		{
			toast("箱号[" + b.BoxCode + "]取消确认!");
		}
		return false;
	}

}
