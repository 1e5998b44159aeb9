/*
 * Drives a handheld screen for handing over outbound boxes: the user picks a wave bill and a
 * source bill, or derives both from a scanned box code, and the backend returns the box list for
 * that pair. Each scanned or long-pressed box is then marked as handed over. Backend calls are
 * asynchronous tasks whose callbacks write the shared fields master, listScan, adapterScan,
 * ExpressID and isNeedExpress, so the flow runs: wave list in onCreate, then wave, then source
 * bill, then box list. Scanning the last unconfirmed box triggers doSubmit, which checks courier,
 * receiver and completeness before a confirm dialog leads to doSubmitTask. A successful save, or
 * the restart button, returns the screen to its empty state through iniScanData.
 */
package com.hk.alsalia.m3warehouse;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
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
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKPopupSelectByLabel3;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.TaskSubmitTablesByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.IDNameCacheDao;
import com.hk.alsalia.m3adapter.ScanBoxAdapter;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3Box;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class ScanOutTranActivity extends BaseScan2Activity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {
    /*操作单业务代码，在查询待处理任务时使用该值*/
	private String billModuleCode = "WMS_MaterialOutTran";
	/**
	 * Holds the chosen wave and source bill; null until the first wave is set, then replaced by a
	 * new object on every wave selection.
	 */
	protected M3Bill master ;//单头
	/**
	 * Null until a box query returns rows; while null or empty, a scan looks up its wave instead
	 * of confirming a box.
	 */
	protected ArrayList<M3Box> listScan;//(从后台得到的)箱号列表
	ScanBoxAdapter adapterScan;//箱号列表适配器
	/**
	 * Waves open to this company, user and stock, filled once by the task in onCreate; a wave
	 * reached by scanning must be found here.
	 */
	DataTable tableWithBillNo;//任务信息列表
	TextView vBillNo;//该单的单号
	TextView vSourceBillNo;//来源单号
	TextView vExpress;//快递公司
	TextView vOutMan;//出库人
	EditText vTransPers;//接收人
	EditText vBarcode;//扫描的箱号条码
	ListView vListScan;//箱号列表
	Button btCancel;
	Button btSubmit;
	Button btRestart;
	TaskSubmitTablesByLabel taskSubmit;
	private Vibrator vibrator;
	/**
	 * Sent as the last header value on save; emptied whenever the wave or source bill changes.
	 */
	private String ExpressID = ""; //快递公司的 VendCustID
	/**
	 * Set from the box query's message, true only when that message equals "1".
	 */
	private boolean isNeedExpress=false; //是否需要快递公司

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_out_tran);

		vBillNo = (TextView) findViewById(R.id.m3_scan_out_tran_BillNo);
		vSourceBillNo = (TextView) findViewById(R.id.m3_scan_out_tran_SourceBillNo);
		vExpress = (TextView) findViewById(R.id.m3_scan_out_tran_express);
		vOutMan = (TextView) findViewById(R.id.m3_scan_out_tran_out_man);
		vTransPers = (EditText) findViewById(R.id.m3_scan_out_tran_receipt);
		vBarcode = (EditText) findViewById(R.id.m3_scan_out_tran_barcode);
		vListScan = (ListView) findViewById(R.id.m3_scan_out_tran_list);
		btCancel = (Button) findViewById(R.id.m3_scan_out_tran_back);
		btSubmit = (Button) findViewById(R.id.m3_scan_out_tran_submit);
		btRestart = (Button) findViewById(R.id.m3_scan_out_tran_restart);

		vBillNo.setOnClickListener(this);
		vSourceBillNo.setOnClickListener(this);
		vExpress.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		btRestart.setOnClickListener(this);
		vListScan.setOnItemLongClickListener(this);
		setTitle(getStr(R.string.m3_scan_OutTran));

		// master is still null here, so this only clears the views and focuses the barcode field.
		iniScanData();
		// Scans into vBarcode come back through onScanEnter.
		readyScan(new EditText[] { vBarcode });//开始扫描

		final IDNameCacheDao pcm = new IDNameCacheDao(this);
		vOutMan.setText(pcm.getPersonnelName(app.user.PersonnelID));

		/*在后台获取当前仓库,正在出库的任务单列表*/
		TaskGetTableByLabel2 task4BillNo = new TaskGetTableByLabel2(this,
				"WMS_GetProjectBill", new String[] { Comm.CompanyID,
						"WMS_MaterialOutTran", app.user.PersonnelID,
						Comm.StockID }, false) {
			@Override
			protected void onTaskSuccessAndHaveData(final DataTable table,
					final boolean isAsk, String msg, ArrayList<String> list) {
				tableWithBillNo = table;
                // If a wave was set before this list arrived, it is looked up again; when found,
                // setBillNo rebuilds master from the row, which also clears the source bill and
                // box list.
                if(master!=null && !isNull(master.BillNo)){
                    DataRow dr  = tableWithBillNo.selectFrist("BillNo", master.BillNo);
                    if(dr==null){
                        toast("当前波次不能做此操作！");
                    }else {
                        setBillNo(dr);
                    }
                }
			}
		};
		task4BillNo.execute();
	}

	private void iniScanData() {
		// Keeps the master object but blanks its bill numbers, and nulls listScan so the next scan
		// goes to the box-code lookup.
		if(master!=null){
			master.BillNo = null;
			master.SourceBillNo = null;
		}
		vBillNo.setText("");
		listScan = null;
		adapterScan = null;
		vListScan.setAdapter(null);
		// Also clears the courier text and ExpressID.
		setSourceBillNo(null);
		vTransPers.setText("");
		vBarcode.setText("");
		vBarcode.requestFocus();
	}
	/*给出选择波次任务单号的列表,给出列表时用*/
	private void showBillNoSelect() {
		PopupWaveBillSelect select = new PopupWaveBillSelect(this,
				tableWithBillNo) {
			@Override
			public void onSelect(DataRow dr) {
				setBillNo(dr);
			}
		};
		select.show();
	}
	/*选中波次任务单号以后调用,重置来源单与箱号列表*/
	private void setBillNo(DataRow dr) {
		vBillNo.setText(dr.get("BillNo"));
		// A fresh M3Bill drops any source bill, customer or courier left from the previous wave.
		master = new M3Bill();
		master.BillNo = dr.get("BillNo");
		master.TaskType = dr.get("ProjectType");
		master.PickType = dr.get("PickType");
		master.CreateBoxType = dr.get("CreateBoxType");
		master.Classify = dr.get("Classify");
		master.InRule = dr.get("InRule");
		setSourceBillNo(null);
        vBarcode.setText("");
        vExpress.setText("");
        ExpressID = "";
		listScan = null;
		adapterScan = null;
		vListScan.setAdapter(null);
	}

	private void setSourceBillNo(DataRow dr) {
		vExpress.setText("");
		ExpressID = "";
		// Null only clears; a row expects master to exist already, as it does after setBillNo.
		if (dr == null) {
			if (master != null) {
				master.VendCustName = "";
				master.SourceBillNo = "";
				master.SourceBillTypeID = "";
			}
			vSourceBillNo.setText("");
		} else {
			listScan = null;
			master.VendCustName = dr.get("VendCustName");
			master.SourceBillNo = dr.get("SourceBillNo");
			master.SourceBillTypeID = dr.get("SourceBillTypeID");
			vSourceBillNo.setText(master.SourceBillNo);
			vListScan.setAdapter(null);
			// Type 1 loads the list without pre-confirming any box.
			getTaskDetail(1);
		}
	}
	/*给出当前波次下来源单的选择列表*/
	private void showSourceBillNoSelect() {
		if (isNull(vBillNo)) {
			toast("需要先获取波次号.");
		} else {
			HKPopupSelectByLabel3 selectSourceBillNo = new HKPopupSelectByLabel3(
					this, "WMS_GetSourceBillNo", new String[] {
							Comm.CompanyID, getStr(vBillNo), billModuleCode,
							getPersonnelID(), getStockID() },
					new String[] { "SourceBillNo", "VendCustName" },
					new String[] { "来源单", "往来单位" }, false) {
				@Override
				public void onSelect(DataRow dr) {
					setSourceBillNo(dr);
				}
			};
			selectSourceBillNo.show();
		}
	}
	/*后台获取任务明细[箱号]列表*/
	private void getTaskDetail(final int type) {
		TaskGetScanTaskSearchData task = new TaskGetScanTaskSearchData(this,
				getCompanyID(), master.BillNo, billModuleCode,
				master.SourceBillNo, master.SourceBillTypeID,
				getPersonnelID(), "", getStockID()) {
			@Override
			protected void onTaskSuccess(final DataTable[] ds,
										 final boolean isAsk, final String msg, final ArrayList<String> msgList) {
                // The task's message doubles as the courier-required flag.
                if("1".equals(msg)){
                    isNeedExpress = true;
			    }else{
                    isNeedExpress = false;
                }

				// Each row becomes an unconfirmed box; with type 2, the scan-lookup path, the box
				// whose code matches the barcode field, ignoring case, starts confirmed, so the
				// scan that found the wave also counts for that box.
				if (!DataTable.isNull(ds[0])) {
					listScan = new ArrayList<M3Box>();
					for (DataRow dr : ds[0].getRows()) {
						M3Box storer = new M3Box();
						storer.BoxCode = dr.get("BoxCode");
						storer.BoxID = dr.get("BoxID");
						storer.Qty = Util.toInt(dr.get("Qty"));
						listScan.add(storer);
						if (storer.BoxCode.equalsIgnoreCase(getStr(vBarcode))
								&& type == 2) {
							storer.isOut = true;
						}
					}
					adapterScan = new ScanBoxAdapter(ScanOutTranActivity.this,
							listScan);
					vListScan.setAdapter(adapterScan);
				} else {
					// An empty result leaves listScan null as the caller set it, so the next scan
					// again goes to the box-code lookup.
					toast("没有查询到数据!");
				}
			}

		};
		task.execute();
	}
	/*后台根据输入的条码查找对应的波次号*/
	private void GetWaveInfoByBoxCode() {
		final String boxCode = getStr(vBarcode);
		if (!isNull(boxCode)) {
			TaskGetTableByLabel2 task = new TaskGetTableByLabel2(this,
					"OUT_GetWaveInfoByBoxCode", new String[] {
							getCompanyID(),
							getStockID(),
							boxCode
					}) {
				@Override
				protected void onTaskSuccessAndHaveData(DataTable table,
														boolean isAsk, String msg, ArrayList<String> list) {
					// Only the first returned row is used.
					DataRow dr = table.rows.get(0);
					String WaveBillNo = dr.get("WaveBillNo");
					String SourceBillNo = dr.get("SourceBillNo");
					String SourceBillTypeID = dr.get("SourceBillTypeID");

                    // A wave missing from tableWithBillNo, or a list not loaded yet, stops here
                    // with a message.
                    DataRow drWaveBIllNo = tableWithBillNo == null ? null : tableWithBillNo.selectFrist("BillNo",WaveBillNo);
                    if(drWaveBIllNo==null){
                        toast("当前波次不能做此操作！");
                    }else {
                        // setBillNo empties the barcode field, so the scanned code is written back
                        // for getTaskDetail(2) to match.
                        setBillNo(drWaveBIllNo);
                        vBarcode.setText(boxCode);
                        // Source bill fields are written directly rather than through
                        // setSourceBillNo, so only the type 2 query below runs; VendCustName stays
                        // empty as setBillNo left it.
                        master.SourceBillNo = SourceBillNo;
                        master.SourceBillTypeID = SourceBillTypeID;
                        vBillNo.setText(WaveBillNo);
                        vSourceBillNo.setText(SourceBillNo);
                        getTaskDetail(2);
                    }
				}
			};
			task.execute();
		}
	}
	/*在扫描货箱条码后,将该箱号扫描成功,并在任务明细列表中将该箱号置顶*/
	protected void addCode(final String data) {
		// With no box list or no wave number, the scan is treated as a box code whose wave must be
		// found; otherwise it must match a box in the list.
		if (!isNull(listScan) && !isNull(vBillNo)) {
			if (!isNull(data)) {
				boolean isHave = false;
				for (M3Box obj : listScan) {
					if (data.equalsIgnoreCase(obj.BoxCode)) {
						isHave = true;
						if (obj.isOut) {
							showDialogWithErrorSound("箱号已确认!");
						} else {
							// A newly confirmed box is time-stamped, moved to the top and the list
							// scrolled there.
							obj.time = new Date().getTime();
							obj.isOut = true;
							listScan.remove(obj);
							listScan.add(0, obj);
							vListScan.setSelection(0);
							playBeep();
							adapterScan.notifyDataSetChanged();
							// Auto-submits when this scan confirms the last box: with 3 boxes and
							// 2 already confirmed, the third makes refreshScanQty return 3, equal
							// to size 3, and doSubmit runs its checks.
							if (refreshScanQty() == listScan.size())
								doSubmit();
						}
						break;
					}
				}
				if (!isHave) {
					playError();
					toast("错误的条码!");
				}
			}
		} else {
			playBeep();
			GetWaveInfoByBoxCode();
		}
	}
	/*刷新列表并返回已确认的箱数*/
	private int refreshScanQty() {
		if (adapterScan != null)
			adapterScan.notifyDataSetChanged();
		int qty = 0;
		if (!isNull(listScan)) {
			for (M3Box obj : listScan) {
				if (obj.isOut)
					qty++;
			}
		}

		return qty;
	}
	/*统计已确认箱的件量*/
	private int refreshMatSizeQty() {
		// Example: confirmed boxes with Qty 4 and 6 plus an unconfirmed one of 5 give 10.
		int qty = 0;
		if (!isNull(listScan)) {
			for (M3Box obj : listScan) {
				if (obj.isOut)
					qty = qty + obj.Qty;
			}
		}
		return qty;
	}
	/*点击确认提交时,做提交前提醒--校验--并弹出[确认提交]对话框,确认后提交*/
	private void doSubmit() {
		// An empty list with a known source bill offers to void that source bill; with no source
		// bill nothing happens.
		if (isNull(listScan)) {
			if (master != null && !isNull(master.SourceBillNo)
					&& !isNull(master.SourceBillTypeID)) {
				playStop();
				HKDialog2 dialog = new HKDialog2(this, "当前来源单["
						+ master.SourceBillNo + "]没有出货明细, 是否作废来源单?") {
					@Override
					protected void onBtnOKClick() {
						billCancel();// 单据作废
					}
				};
				dialog.show();

			}
		} else {
            // Checks run in order courier, receiver, completeness; the first failure shows its
            // message and stops.
            if(isNeedExpress && isNull(ExpressID)){//是快递送货，但是没有选择快递公司.
                showDialogWithStopSound("快递公司不能为空!");
            }
            else if (isNull(getStr(vTransPers))) {//必须输入接收人
				showDialogWithStopSound("接收人不能为空!");

			} else if (refreshScanQty() < listScan.size()) {//必须全部箱子都确认出货
				showDialogWithStopSound("当前来源单还有箱号未交接,不能出库确认!");

			} else {
				final String msg = "合计箱数:" + refreshScanQty() + " 数量:"
						+ refreshMatSizeQty();
				HKDialog2 dialog = new HKDialog2(this, "出库交接确认", msg) {
					@Override
					protected void onBtnOKClick() {
						doSubmitTask();
					}
				};
				dialog.show();
				playWin();
			}
		}
	}
	/*提交时调用[出库交接确认]接口(单头信息+箱号列表)*/
	private void doSubmitTask() {
		final JSONArray billArray = new JSONArray();
		// Header values go out as one positional array, so reordering these puts changes which
		// value lands in each slot of the request.
		final JSONArray billJson = new JSONArray();
		billJson.put(getCompanyID());
		billJson.put("");
		billJson.put(billModuleCode);// WMS_MaterialOutTran
		billJson.put(getStockID());
		billJson.put(master.BillNo);// 波次号
		billJson.put(master.SourceBillNo);// 来源单
		billJson.put(master.SourceBillTypeID);
		billJson.put(getStr(vTransPers));
		billJson.put(getPersonnelID());
		billJson.put(getUserID());
        billJson.put(ExpressID);
		billArray.put(billJson);

		final JSONArray boxArray = new JSONArray();
		// Only boxes with positive Qty are sent, and isOut is not rechecked because doSubmit
		// already required every box confirmed; quantities 5, 0 and 2 yield two box rows.
		for (M3Box obj : listScan) {
			if (obj.Qty > 0) {
				JSONArray boxJson = new JSONArray();
				boxJson.put(obj.BoxID);
                boxJson.put(obj.BoxCode);
                boxJson.put(obj.Qty);
				boxArray.put(boxJson);
			}
		}

		// If every box has Qty 0 or less, nothing is submitted.
		if (boxArray.length() <= 0) {
			showDialogWithStopSound("没有扫描任何条码.");
		} else {
			if (taskSubmit == null) {
				taskSubmit = new TaskSubmitTablesByLabel(this,
						"WMS_OutTran_Save", billArray, boxArray, null) {
					@Override
					public void onTaskOver(boolean isOk,boolean isAsk, String msg, ArrayList<String> msgList) {
						if (isOk) {
                            // isAsk on success carries a follow-up message for the user; both
                            // success branches reset the screen afterwards.
                            if(isAsk) {
                                if (isNull(msg))
                                    showDialogWithStopSound("提交成功!\n但产生出库单失败!\n请到ERP端手动完成出货确认.");
                                else
                                    showDialogWithStopSound("提交成功!\n" + msg + "\n请到ERP端手动完成出货确认.");


                            }else{
                                toast("提交成功!");
                            }
							iniScanData();
						} else {
							showDialogWithStopSound(msg);
						}
						// Cleared after each result so the next submit builds a new task.
						taskSubmit = null;
					}
				};
			}
			taskSubmit.execute();
		}
	}
	/*点击返回上一级页面/退出,提示确认*/
	private boolean backSure() {
		// Returns true only when the confirm dialog is shown; with no confirmed box it finishes at
		// once and returns false.
		if (refreshScanQty() > 0) {
			HKDialog2 dialog = new HKDialog2(this, "确定放弃当前扫描结果吗?") {
				@Override
				protected void onBtnOKClick() {
					finish();
				}
			};
			dialog.show();
			return true;
		} else {
			finish();
			return false;
		}
	}
	/*选择快递公司,调用选择快递公司的 标签页*/
    private void showExpress(){
        HKPopupSelectByLabel3 select = new HKPopupSelectByLabel3(this,
                "WMS_GetExpressList",
                new String[]{},
                new String[]{ "VendCustName"},
                new String[]{"快递公司"},true) {
            @Override
            public void onSelect(DataRow dr) {
                // A null row clears the courier, which keeps save blocked while isNeedExpress is
                // true.
                if (dr == null){
                    ExpressID ="";
                    vExpress.setText("");
				}
                else{
                    ExpressID = dr.get("VendCustID");
                    vExpress.setText(dr.get("VendCustName"));
                }
            }
        };
        select.show();
    }
    /*在后台提交单据作废(单头单号,来源单号,来源单类型)*/
	private void billCancel() {
		TaskExcuteByLabel2 task = new TaskExcuteByLabel2(this,
				"WMS_OutTran_BillCancel", new String[] { getCompanyID(),
						getStockID(), getPersonnelID(), getUserID(),
						master.BillNo, master.SourceBillNo,
						master.SourceBillTypeID }) {
			@Override
			public void onTaskSuccess(boolean isAsk, String msg, ArrayList<String> msgList) {
				// After voiding, the source bill and courier are cleared; the wave stays selected.
				setSourceBillNo(null);
				this.showDialogOK("操作成功!");
			}
		};
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_scan_out_tran_BillNo:
			showBillNoSelect();
			break;
		case R.id.m3_scan_out_tran_SourceBillNo:
			showSourceBillNoSelect();
			break;
        case R.id.m3_scan_out_tran_express:
            showExpress();
            break;
		case R.id.m3_scan_out_tran_back:
			backSure();
			break;
		case R.id.m3_scan_out_tran_submit:
			doSubmit();
			break;
		case R.id.m3_scan_out_tran_restart: {
			// Restart asks first only when at least one box is confirmed.
			if (refreshScanQty() > 0) {
				HKDialog2 dialog = new HKDialog2(this, "确定放弃本次扫描,重新开始吗?") {
					@Override
					protected void onBtnOKClick() {
						iniScanData();
					}
				};
				dialog.show();
			}else{
				iniScanData();
			}
		}
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Long press toggles a box by hand; unlike addCode it neither moves the box nor triggers
		// auto-submit, and returning false leaves the event unconsumed.
		final M3Box b = listScan.get(position);
		b.isOut = !b.isOut;
		adapterScan.notifyDataSetChanged();
		if (b.isOut) {
			toast("箱号[" + b.BoxCode + "]已经确认!");
		} else {
			toast("箱号[" + b.BoxCode + "]取消确认!");
		}
		shake(-1);
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When backSure returns false the activity is already finishing, and the case falls
			// through to the default handler.
			if (backSure())
				return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void shake(int fre) {
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Pattern waits 100 ms then vibrates 100 ms; a repeat index of -1 plays it once.
		vibrator.vibrate(new long[] { 100, 100 }, fre);
	}

	@Override
	protected void onScanEnter(int resID, String code) {
		switch (resID) {
		// Only the barcode field registered in readyScan is routed to addCode.
		case R.id.m3_scan_out_tran_barcode:
			addCode(code);
			break;
		}
	}
}
