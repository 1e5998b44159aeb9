/*
 * Drives a wave-based outbound transfer: choose a wave bill, scan its boxes, then submit them as
 * an outbound bill. On start it loads the open wave bills into tableWithBillNo and shows a picker;
 * choosing one fills master and loads the bill's boxes into list, which is merged by box code into
 * mergeList for display. Scans and long presses mark boxes in mergeList as out. When every merged
 * box is marked, or on the submit button, doSubmit checks the receiver and completeness and, after
 * confirmation, sends a head row plus the rows of list to the server. With no boxes loaded, submit
 * instead offers to cancel the source bill.
 */
package com.hk.alsalia.m4out;

import android.app.Service;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.ScanWaveBoxAdapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKPopupSelectByLabel3;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.TaskSubmitTablesByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.IDNameCacheDao;
import com.hk.alsalia.m3warehouse.PopupWaveBillSelect;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.WaveBoxDetailBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class WaveNumberTransActivity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener{
	private TextView vBillNo, vExpress, vOutMan,back, tvSubmit;
	private EditText vboxCode, receivePeople;
	private ListView listView;
	protected M3Bill master;
	private ScanWaveBoxAdapter adapter;
	/**
	 * list keeps the rows as the server sent them and is what gets submitted; mergeList holds one
	 * entry per box code and is what the screen shows and scans mark.
	 */
	protected ArrayList<WaveBoxDetailBean> list, mergeList;//扫描箱子列表
	private DataTable tableWithBillNo;//商品移库单
	private Vibrator vibrator;
	private String ExpressID = "";
	/**
	 * The express company is required on submit only while this is true; ExpressID stays empty
	 * until one is picked.
	 */
	private boolean isNeedExpress = false;
	private String billModuleCode = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m4_wave_number_out_tran);
		init();
	}
	
	private void init() {
		vBillNo = (TextView) findViewById(R.id.m4_wave_number);
		vExpress = (TextView) findViewById(R.id.m4_wave_expressCompany);
		vboxCode = (EditText) findViewById(R.id.m4_wave_scan_boxCode);
		vOutMan = (TextView) findViewById(R.id.m4_wave_Handover_person);
		receivePeople = (EditText) findViewById(R.id.m4_wave_Receiver);
		listView = (ListView) findViewById(R.id.m4_wave_boxout_list);
		tvSubmit = (TextView) findViewById(R.id.m4_wave_boxout_submit);
		back = (TextView) findViewById(R.id.m4_scan_boxout_back);
		setTitle(getStr(R.string.m3_scan_OutTran));
		
		// At creation master is still null, so these resets take effect only if init runs with a
		// bill already set.
		if (master != null) {
			master.BillNo = null;
			master.SourceBillNo = null;
		}
		setSourceBillNo(null);
		
		vboxCode.requestFocus();
		readyScan(new EditText[]{vboxCode});
		
		vBillNo.setOnClickListener(this);
		vExpress.setOnClickListener(this);
		listView.setOnItemLongClickListener(this);
		back.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		
		IDNameCacheDao dao = new IDNameCacheDao(this);
		vOutMan.setText(dao.getPersonnelName(app.user.PersonnelID));
		//获取真正要出库的单据
		new TaskGetTableByLabel2(this,"GetTaskProjectBillNo", 
				new String[]{Comm.CompanyID,"WMS_MaterialOutTran",app.user.PersonnelID, Comm.StockID}, false)
        {

			// With no bill preset the picker opens as soon as the list arrives; with one, it must
			// be among the returned bills or the operation is rejected.
			@Override
			protected void onTaskSuccessAndHaveData(DataTable dt,boolean isNextRow, String lastRowID, ArrayList<String> lastRowInfoArray)
			{				
				tableWithBillNo = dt;
				if (master != null && !isNull(master.BillNo)) {
					DataRow drSelect = tableWithBillNo.selectFrist("BillNo", master.BillNo);
					if (drSelect == null) {
						toast(getString(R.string.m7_clct_errorOperation));
						return;
					}
					setBillNo(drSelect);
				}else {
					showBillNoSelect();
				}
				return;
			}
		}.execute();
		
	}
	
	//选了单据号后的设置
	private void setBillNo(DataRow row)
	{
		// Replaces master with a fresh bill built from the chosen row and loads its source fields,
		// which also fetches the box list. It then clears the scan field and any boxes kept for
		// the previous bill.
		vBillNo.setText(row.get("BillNo"));
		master = new M3Bill();
		master.BillNo = row.get("BillNo");
		master.TaskType = row.get("ProjectType");
		master.PickType = row.get("PickType");
		master.CreateBoxType = row.get("CreateBoxType");
		master.Classify = row.get("Classify");
		master.InRule = row.get("InRule");
		
		setSourceBillNo(row);
		
		vboxCode.setText("");
		if (list != null) {
			list.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * A null row blanks master's source fields without loading anything. A real row needs master
	 * already set, as setBillNo does, and starts a box list load.
	 */
	private void setSourceBillNo(DataRow row){
		if (row == null) {
			if (master != null) {
				master.VendCustName = "";
				master.SourceBillNo = "";
				master.SourceBillTypeID = "";
			}
			return;
		}
		master.VendCustName = row.get("VendCustName");
		master.SourceBillNo = row.get("SourceBillNo");
		master.SourceBillTypeID = row.get("SourceBillTypeID");
		
		getTaskDetails(1);
	}
	
	private void showBillNoSelect()
	{
		new PopupWaveBillSelect(this,tableWithBillNo)
		{
			@Override
			public void onSelect(DataRow r)
			{
				setBillNo(r);
				getTaskDetails(1);
			}
		}.show();
	}
	
	//获得计划的任务明细(波次号下要出库的箱号列表)
	private void getTaskDetails(final int OperType) {
		// Queries boxes for the bill number shown on screen, not master.BillNo, so vBillNo must be
		// set first. When OperType is 2, the box whose code equals the scan field is marked out as
		// it is built. If the table counts as empty, list and mergeList keep their previous
		// contents and the adapter is rebuilt on them.
		new TaskGetTableByLabel2(this, "GetScanTaskSearchData", 
				new String[] {Comm.CompanyID, vBillNo.getText().toString(), app.user.PersonnelID, Comm.StockID},false){

					@Override
					protected void onTaskSuccessAndHaveData(DataTable dt,
							boolean isNextRow, String lastRowID,
							ArrayList<String> lastRowInfoArray) {
						if (!DataTable.isNull(dt)) {
							list = new ArrayList<WaveBoxDetailBean>();
							for (DataRow r : dt.getRows()) {
								WaveBoxDetailBean box = new WaveBoxDetailBean();
								box.setSourceBillNo(r.get("SourceBillNo"));
								box.setSourceBillTypeID(r.get("SourceBillTypeID"));
								box.setBoxCode(r.get("BoxCode"));
								box.setBoxID(r.get("BoxID"));
								box.setQty(Util.toInt(r.get("Qty")));
								list.add(box);
								if (box.BoxCode.equalsIgnoreCase(getStr(vboxCode)) && OperType == 2) {
									box.setOut(true);
								}
							}
							mergeList = (ArrayList<WaveBoxDetailBean>) getNewList(list);
							
						}
						adapter = new ScanWaveBoxAdapter(WaveNumberTransActivity.this, mergeList);
						listView.setAdapter(adapter);
					}
			
		}.execute();
	}
	
	/**
	 * Merges rows sharing a box code by summing Qty; the other fields, isOut included, come from
	 * the last row seen for that code. Example: A(2), B(1), A(3) gives A(5) and B(1). A code seen
	 * once keeps its original object, shared with list, while a merged entry is a new object.
	 * Output order follows HashMap iteration, not input order.
	 */
	private static List<WaveBoxDetailBean> getNewList(List<WaveBoxDetailBean> hasDuplicateList) {
        // 用来存放去重后的集合
		Map<String, WaveBoxDetailBean> noRepeatBoxMap = new HashMap<String, WaveBoxDetailBean>();
		List<WaveBoxDetailBean> resultList = new ArrayList<WaveBoxDetailBean>();
        for (WaveBoxDetailBean box : hasDuplicateList) {
            // 使用map判断是否有重复的项, 将重复的项进行合并, 这里就是相同箱号的数量相加
        	String BoxCode = box.getBoxCode();
            if (noRepeatBoxMap.containsKey(BoxCode)) {
            	WaveBoxDetailBean newBox = new WaveBoxDetailBean();
            	newBox.setBoxCode(BoxCode);
            	newBox.setBoxID(box.BoxID);
            	newBox.setId(box.id);
            	newBox.setTime(box.time);
            	newBox.setSourceBillNo(box.SourceBillNo);
            	newBox.setSourceBillTypeID(box.SourceBillTypeID);
            	newBox.setTransPers(box.TransPers);
            	newBox.setOut(box.isOut);
            	newBox.setQty(box.getQty() + noRepeatBoxMap.get(BoxCode).getQty());
            	noRepeatBoxMap.put(BoxCode, newBox);
            	
            }else {
            	noRepeatBoxMap.put(BoxCode, box);
			}
            
        }

        // 存储最终合并后的结果
        for (String key : noRepeatBoxMap.keySet()) {
        	resultList.add(noRepeatBoxMap.get(key));
		}
        
        return resultList;
    }

	@Override
	protected void onScanEnter(int id, String code, int success_times) {
		switch(id)
		{
		case R.id.m4_wave_scan_boxCode:
			addCode(code);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m4_wave_number:
			showBillNoSelect();
			break;
		case R.id.m4_wave_expressCompany://选快递公司
			showExpress();
			break;
		case R.id.m4_scan_boxout_back:
			finish();
			break;
		case R.id.m4_wave_boxout_submit:
			doSubmit();
			break;
		}
	}

	//长按勾选/取消勾选
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Position indexes mergeList, the list given to the adapter. A toggle here never triggers
		// the auto-submit that a scan can.
		WaveBoxDetailBean item = mergeList.get(position);
		item.isOut = !item.isOut;
		adapter.notifyDataSetChanged();
		if (item.isOut) {
			toast(getString(R.string.m7_clct_boxNo) + item.getBoxCode() + getString(R.string.m7_clct_ensured));
		}else {
			toast(getString(R.string.m7_clct_boxNo) + item.getBoxCode() + getString(R.string.m7_clct_canceled));
		}
		shake(-1);
		return false;
	}
	
	//选快递公司
	private void showExpress() {
		new HKPopupSelectByLabel3(this, "WMS_GetExpressList", new String[] {}, 
				new String[] {"VendCustName"},
        		new String[] {getString(R.string.m7_clct_vend)}, true)
		{

			@Override
			public void onSelect(DataRow r) {
				if (r == null) {
					ExpressID= "";
					vExpress.setText("");
					return;
				}
				ExpressID = r.get("VendCustID");
				vExpress.setText(r.get("VendCustName"));
			}
			
		}
		.show();
	}
	
	//输入箱条码
	protected void addCode(final String code) {
		// Scans are ignored with a beep until a bill is chosen and its boxes are loaded.
		if (isNull(list) || isNull(vBillNo)) {
			playBeep();
			return;
		}
		if (isNull(code)) return;
		boolean isOr = false;
		// Matching is case-insensitive against the merged box codes, so one scan covers every
		// server row with that code.
		for (WaveBoxDetailBean item : mergeList) {
			if (code.equalsIgnoreCase(item.BoxCode)) {
				isOr = true;
				if (item.isOut) {
					showDialogWithErrorSound(getString(R.string.m7_clct_ensureBoxNo));
					return;
				}
				item.time = new Date().getTime();
				item.setOut(true);
				// Moving the box to the top keeps the latest scan in view. The method returns
				// right after, so changing mergeList inside the for-each loop never reaches the
				// next iteration.
				mergeList.remove(item);
				mergeList.add(0, item);
				// 将光标移动到指定位置
				listView.setSelection(0);
				playBeep();
				adapter.notifyDataSetChanged();
				//自动提交
				if (refreshScanQty() == mergeList.size()) {
					doSubmit();
				}
				return;
			}
		}
		if (!isOr) {
			playError();
			toast(getString(R.string.m7_clct_errorBarcode));
			return;
		}
	}
	//刷新已勾选的箱数量
	private int refreshScanQty() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		int qty = 0;
		if (isNull(list)) {
		}else {
			for (WaveBoxDetailBean box : mergeList) {
				if (box.isOut) {
					qty += 1;
				}
			}
		}
		return qty;
	}
	//当前已勾选箱的总数量
	private int refreshMatSizeQty() {
		int qty = 0;
		if (isNull(list)) {
		}else {
			for (WaveBoxDetailBean box : mergeList) {
				if (box.isOut) {
					qty += box.getQty();
				}
			}
		}
		return qty;
	}
	
	/**
	 * Finds the wave bill for the box code in the scan field and selects it from tableWithBillNo,
	 * then overrides master's source bill fields with those of the box and reloads the box list.
	 * Only the first returned row is used.
	 */
	private void GetWaveInfoByBoxCode() {
		final String boxCode = getStr(vboxCode);
		if (isNull(boxCode)) return;
		
		new TaskGetTableByLabel2(this, "OUT_GetWaveInfoByBoxCode", new String[] {getCompanyID(), getStockID(), boxCode}){

			@Override
			protected void onTaskSuccessAndHaveData(DataTable dt,
					boolean isNextRow, String lastRowID,
					ArrayList<String> lastRowInfoArray) {
				DataRow r = dt.rows.get(0);
				String waveBillNo = r.get("WaveBillNo");
				String SourceBillNo = r.get("SourceBillNo");
				String SourceBillTypeID = r.get("SourceBillTypeID");
				
				DataRow drSelect = tableWithBillNo.selectFrist("BillNo", waveBillNo);
				if (drSelect == null) {
					toast(getString(R.string.m7_clct_errorOperation));
					return;
				}
				setBillNo(drSelect);
				master.SourceBillNo = SourceBillNo;
				master.SourceBillTypeID = SourceBillTypeID;
				vBillNo.setText(waveBillNo);
				//获得计划的任务明细(波次号下要出库的箱号列表)
				getTaskDetails(1);
				
			}
			
		}.execute();
	}
	
	private void doSubmit() {
		// With no boxes loaded, submit becomes an offer to cancel the source bill, which needs
		// both a source number and a source type.
		if (isNull(list)) {
			// 是否取消单据
			if (master != null && !isNull(master.SourceBillNo) && !isNull(master.SourceBillTypeID)) {
				playStop();
				new HKDialog2(this, getString(R.string.m7_sot_theSouce) + master.SourceBillNo
							+ getString(R.string.m7_sot_ensureCancel))
				{
					@Override
					protected void onBtnOKClick()
					{
						billCancel();
					}
				}.show();
			}else {
				toast("不能出库");
			}
			return;
		}
		if (isNeedExpress && isNull(ExpressID)) {
			showDialogWithStopSound(getString(R.string.m7_clct_vendIsNull));
			return;
		}
		if (isNull(getStr(receivePeople))) {
			showDialogWithStopSound(getString(R.string.m7_sot_receIsNull));
			return;
		}
		// Every merged box must be marked before the confirmation dialog appears.
		if (refreshScanQty() < mergeList.size()) {
			showDialogWithStopSound(getString(R.string.m7_sot_noFinish));
			return;
		}
		
		StringBuilder content = new StringBuilder();
		content.append(getString(R.string.m7_sot_allBox)).append(refreshScanQty())
		.append(getString(R.string.m7_sot_Qty)).append(refreshMatSizeQty());
		new HKDialog2(this, getString(R.string.m7_sot_ensureOut), content.toString())
		{

			@Override
			protected void onBtnOKClick() {
				doSubmitTask();
			}
			
		}.show();
		playWin();
	}
	
	/**
	 * Cancels using master's bill and source fields. On success the source fields are blanked, so
	 * a later submit with no boxes shows the refusal toast instead of the cancel dialog.
	 */
	private void billCancel() {
		
		new TaskExcuteByLabel2(this,"WMS_OutTran_BillCancel", 
				new String[] {getCompanyID(),getStockID(),getPersonnelID(),getUserID(),master.BillNo,master.SourceBillNo,master.SourceBillTypeID}){

			@Override
			public void onTaskSuccess(boolean isAsk,
					String lastRowID, ArrayList<String> lastRowInfoArray) {
				setSourceBillNo(null);
				showDialogOK(getString(R.string.base_operatorSuccess));					
			}
			
		}.execute();
		
	}
	//生成出库单
	private void doSubmitTask() {
		
		//第1个表
		JSONArray headTable = new JSONArray();
		// The single head row holds, in order, company, bill number, stock, personnel, user,
		// receiver and express ID.
		JSONArray headRow = new JSONArray();
		headRow.put(getCompanyID());
		headRow.put(master.BillNo);
		headRow.put(getStockID());
		headRow.put(getPersonnelID());
		headRow.put(getUserID());
		headRow.put(getStr(receivePeople));
		headRow.put(ExpressID);
		headTable.put(headRow);
		//第2个表
		JSONArray boxTable = new JSONArray();
		// Rows come from the unmerged list, so each server row of the bill is sent once with its
		// own source bill and quantity; rows with Qty of zero or less are skipped. The out marks
		// in mergeList only gate submission and are not sent.
		for (WaveBoxDetailBean box : list) {
			if (box.Qty <= 0) continue;
			JSONArray info = new JSONArray();
			info.put(box.SourceBillNo);
			info.put(box.SourceBillTypeID);
			info.put(box.BoxID);
			info.put(box.BoxCode);
			info.put(box.Qty);
			boxTable.put(info);
		}
		
		if (boxTable.length() <= 0) {
			showDialogWithStopSound(getString(R.string.base_noScanBarcode));
			return;
		}

		new TaskSubmitTablesByLabel( this, "CreateBatchOutBill", headTable,boxTable, null){

			@Override
			public void onTaskOver(boolean isSuccess_contiueNext,
					boolean isAsk, String lastRowID,
					ArrayList<String> lastRowInfoArray) {
				// On failure lastRowID carries the message shown to the user; on success the bill
				// and boxes are cleared for the next wave.
				if (isSuccess_contiueNext) {
					toast(getString(R.string.base_submitSuccess));
					clearScanData();
				}else {
					showDialogWithStopSound(lastRowID);
					return;
				}
			}
			
		}.execute();

	}
	
	/**
	 * Runs after a successful submit, when list, mergeList and adapter have been created by a box
	 * load; the scan field gets focus back for the next bill.
	 */
	private void clearScanData() {
		if (master != null) {
			master.BillNo = null;
			master.SourceBillNo = null;
		}
		vBillNo.setText("");
		list.clear();
		mergeList.clear();
		adapter.notifyDataSetChanged();
		vboxCode.setText("");
		vboxCode.requestFocus();
	}
	
	/**
	 * The pattern waits 100 ms and then vibrates for 100 ms; the repeat index -1 plays it once.
	 */
	private void shake(int Duration9){
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		long [] pattern={100,100}; // 停止 开启；
		vibrator.vibrate(pattern, Duration9);
	}
	
}
