/*
 * Runs a weighing screen that records the net weight of goods for one wave bill and one consignee.
 * The user picks a date range and then a wave bill, from a list or by scanning. Consignees are
 * then loaded for that bill, and a cart is optional. A gross weight comes from a Bluetooth
 * weighing screen or from manual input, the cart's tare is subtracted, and after confirmation the
 * result is posted with the Weight_PostWeight label. A wave bill must be chosen before consignees
 * can load, and both must be set before cart, weight or submit actions run. The selection lives in
 * public static fields that finish() clears.
 */
package com.hk.alsalia.m4out;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInput;
import com.hk.alsalia.comm.HKPopupSelectByLabel3;
import com.hk.alsalia.comm.HKPopupSelectFromTable3;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class WeightDoActivity extends BaseScan2Activity implements View.OnClickListener{
	TextView vDateBegin,vDateEnd,vConsignee,vCart,vInfo1,vInfo2,vInfo3;
	EditText vWaveBillNo,vBoxCount,vWeight;
	Button btManual,btRefresh,btSubmit,btResult,btWaveBillNo;
	LinearLayout btns1,btns2;
	/**
	 * Both calendars bound the wave bill queries. onCreate sets them to the current time, and the
	 * date picker then changes them in place.
	 */
	public static Calendar dateBegin;
	public static Calendar dateEnd;
	
	/**
	 * These fields are static, so the selection outlives this instance until finish() clears it.
	 * onResume can also overwrite them from WeightQueryActivity.
	 */
	public static String WaveBillNo;
	public static String ConsigneeID;
	public static String ConsigneeType;
	public static String ConsigneeName;
	/**
	 * BillNo is filled from column 0 of the weight info row, and it is reset to empty when the
	 * server has no weighing record yet.
	 */
	public static String BillNo="";
	/**
	 * SourceBoxCount holds the consignee's total box count as a string taken from the "BoxCount"
	 * column. setConsignee(null) sets it to "0", and it is always compared through Util.toInt.
	 */
	public static String SourceBoxCount;
	
	DataTable tableWaveBill,tableConsignee;
	/**
	 * An empty CartID means no cart is chosen. CartWeight is the tare that setWeight subtracts,
	 * and WeightBoxSum is the box count the server reports as already weighed.
	 */
	String CartID="";
	double CartWeight=0;
	String WeightBoxSum;
	/**
	 * This flag is set just before the Bluetooth weighing screen opens, so the next onResume reads
	 * that screen's result instead of reloading the selection.
	 */
	boolean isGetWeightIng=false;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_weight_do);
		vDateBegin=(TextView) findViewById(R.id.m3_weight_do_DateBegin);
		vDateEnd=(TextView) findViewById(R.id.m3_weight_do_DateEnd);
		vWaveBillNo=(EditText) findViewById(R.id.m3_weight_do_WaveBillNo);
		vConsignee=(TextView) findViewById(R.id.m3_weight_do_Consignee);
		vCart=(TextView) findViewById(R.id.m3_weight_do_Cart);
		vInfo1=(TextView) findViewById(R.id.m3_weight_do_info1);
		vInfo2=(TextView) findViewById(R.id.m3_weight_do_info2);
		vInfo3=(TextView) findViewById(R.id.m3_weight_do_info3);
		vBoxCount=(EditText) findViewById(R.id.m3_weight_do_BoxCount);
		vWeight=(EditText) findViewById(R.id.m3_weight_do_weight);
		
		btRefresh=(Button)findViewById(R.id.m3_weight_do_refresh);
		btSubmit=(Button)findViewById(R.id.m3_weight_do_submit);
		btManual=(Button)findViewById(R.id.m3_weight_do_manual);
		btResult=(Button)findViewById(R.id.m3_weight_do_result);
		btWaveBillNo=(Button) findViewById(R.id.m3_weight_do_WaveBillNo_btn);
		
		btns1=(LinearLayout) findViewById(R.id.m3_weight_do_Btns1);
		btns2=(LinearLayout) findViewById(R.id.m3_weight_do_Btns2);
		
		vDateBegin.setOnClickListener(this);
		vDateEnd.setOnClickListener(this);
		vWaveBillNo.setOnClickListener(this);
		vConsignee.setOnClickListener(this);
		vCart.setOnClickListener(this);
		
		btRefresh.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		btManual.setOnClickListener(this);
		btResult.setOnClickListener(this);
		btWaveBillNo.setOnClickListener(this);
		
		dateBegin=Calendar.getInstance();
		dateEnd=Calendar.getInstance();
		vDateBegin.setText(Util.timeFormatDateShort(dateBegin.getTime()));
		vDateEnd.setText(Util.timeFormatDateShort(dateEnd.getTime()));
	
		setTitle(getString(R.string.m4_wd_title));
		readyScan(new EditText[]{vWaveBillNo});
		
		doDefault();
	}
	
	@Override
	protected void onResume() {
		// This branch runs on return from the Bluetooth screen. It clears the flag first, and it
		// applies the weight only when weightSure is positive.
		if(isGetWeightIng) {
			isGetWeightIng=false;
			if(WeightGetWeightFromBluetooth.weightSure>0) {
				setWeight(WeightGetWeightFromBluetooth.weightSure);
			}
		}else {
			// Otherwise the selection is adopted from WeightQueryActivity, but only when both its
			// wave bill and its consignee are non-empty. Weight info is then reloaded whenever the
			// resulting selection is complete.
			if(!isNull(WeightQueryActivity._WaveBillNo)&&!isNull(WeightQueryActivity.ConsigneeID)){
				WaveBillNo=WeightQueryActivity._WaveBillNo;
				ConsigneeID=WeightQueryActivity.ConsigneeID;
				ConsigneeType=WeightQueryActivity.ConsigneeType;
				ConsigneeName=WeightQueryActivity.ConsigneeName;
				BillNo=WeightQueryActivity.BillNo;
				SourceBoxCount=WeightQueryActivity.SourceBoxCount;
				
				vWaveBillNo.setText(WaveBillNo);
				vConsignee.setText(ConsigneeName);
			}
			if(!isNull(WaveBillNo)&&!isNull(ConsigneeID)) {
				getWeightInfo();
			}
		}
		super.onResume();
	}
	
	@Override
	public void finish() {
		// Clearing the statics here makes the next launch of this screen start with no selection.
		WaveBillNo="";
		ConsigneeID="";
		ConsigneeType="";
		ConsigneeName="";
		BillNo="";
		SourceBoxCount="";
		super.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The down and up cases swap which of the two button rows is visible, and they animate
		// both rows in opposite directions.
		case R.id.m3_weight_do_down:
			btns2.setVisibility(View.GONE);
			btns1.setVisibility(View.VISIBLE);
			btns2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down2up));
			btns1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.up2down));
			break;
		case R.id.m3_weight_do_up:
			btns1.setVisibility(View.GONE);
			btns2.setVisibility(View.VISIBLE);
			btns1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down2up));
			btns2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.up2down));
			break;
		case R.id.m3_weight_do_result:
			gotoExistActivity(WeightQueryActivity.class);
			break;
		//选择日期	
		case R.id.m3_weight_do_DateBegin:
			showDateSelect(this, vDateBegin, dateBegin);
			break;
		case R.id.m3_weight_do_DateEnd:
			showDateSelect(this, vDateEnd, dateEnd);
			break;
		//选择物流单
		case R.id.m3_weight_do_WaveBillNo_btn:
			getWaveBillList();
			break;
		//选择供应商
		case R.id.m3_weight_do_Consignee:
			// The consignee table is cached. setConsignee(null) sets it back to null, and the next
			// tap then fetches it again.
			if(tableConsignee==null) {
				getConsigneeList();
			}else {
				showConsigneeList();
			}
			break;
		//选择车
		case R.id.m3_weight_do_Cart:
			if(checkCanDoWeight()) {
				getCartList();
			}
			break;
		//刷新
		case R.id.m3_weight_do_refresh:
			if(checkCanDoWeight()) {
				// The flag must be set before navigating away, because onResume checks it when the
				// user comes back.
				isGetWeightIng=true;
				gotoActivity(WeightGetWeightFromBluetooth.class);
			}
			break;
		//手工输入
		case R.id.m3_weight_do_manual:
			if(checkCanDoWeight()) {
				new HKDialogInput(this,"0") {

					@Override
					protected void onBtnOKClick(String value) {
						setWeight(Util.toDouble(value));
					}
				}.show();
			}
			break;
		//提交重量
		case R.id.m3_weight_do_submit:
			if(checkCanDoWeight()) {
				String boxCount=getStr(vBoxCount);
				//超出总箱数，再次提示
				if(Util.toInt(WeightBoxSum)+Util.toInt(boxCount)>Util.toInt(SourceBoxCount)) {
					playStop();
					new HKDialog2(this,getString(R.string.m4_wd_outOfAll)) {
						@Override
						protected void onBtnOKClick() {
							doSubmitWeight();
						}
					}.show();
				}else {
					doSubmitWeight();
				}
			}
			break;
		}
	}
	
	/**
	 * Returns false and shows a toast for the first missing item, with the wave bill checked
	 * before the consignee.
	 */
	private boolean checkCanDoWeight() {
		if(isNull(WaveBillNo)) {
			toast(getString(R.string.m4_sbu_waveBillIsNull));
			return false;
		}
		if(isNull(ConsigneeID)) {
			toast(getString(R.string.m4_wd_vendIsNull));
			return false;
		}
		return true;
	}
	
	protected void showDateSelect(Context context,TextView view,Calendar c) {
		// A null calendar means no dialog is shown. The picker's month is zero-based like
		// Calendar's, so values pass straight through in both directions.
		if(c==null)return;
		DatePickerDialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			//当DatePickerDialog关闭时，更新日期显示
		    @Override
			public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
		        c.set(year, month, dayOfMonth);
				view.setText(Util.timeFormatDateShort(c.getTime()));
		    }
		}, 
		c.get(Calendar.YEAR),
		c.get(Calendar.MONTH),
		c.get(Calendar.DAY_OF_MONTH));//传入当前calendar 就可以显示当前的日期
		dateDialog.show();
	}
	
	@Override
	protected void onScanEnter(int id, String code, int source) {
		// Only scans into the wave bill field are handled. The scanned code is checked against the
		// server list before it is used.
		if(id==R.id.m3_weight_do_WaveBillNo){
			setWaveBillNo(code);
		}
	}
	
	void doSubmitWeight() {
		// Any weight that is zero or negative blocks submission with a toast.
		if(Util.toDouble(getStr(vWeight))<=0) {
			playStop();
			toast(getString(R.string.m4_wd_errorWeight));
			return;
		}	
		// A missing cart or box count only produces a warning, and OK continues to submit. The
		// cart is checked first, so if both are missing only the cart warning appears.
		if(isNull(CartID)) {
			playStop();
			new HKDialog2(this,getString(R.string.m4_wd_CarIsNull)) {
				@Override
				protected void onBtnOKClick() {
					doSubmitTask();
				}}.show();
		}else if(isNull(vBoxCount)){
			playStop();
			new HKDialog2(this,getString(R.string.m4_wd_BoxIsNull)) {
				@Override
				protected void onBtnOKClick() {
					doSubmitTask();
				}}.show();
		}else {
			doSubmitTask();
		}
	}
	
	/*
		CompanyID,StockID,UserID,WaveBillNo,ConsigneeID,consigneeType,SourceBoxCount,BillNo,weight,BoxCount,carID*/
	private void doSubmitTask() {
		// The server takes its parameters by position, in the order listed in the comment above.
		// The values are read from the fields at the moment of submit.
		String boxCount=getStr(vBoxCount);
		String allWeight=getStr(vWeight);
		new TaskExcuteByLabel2(this,"Weight_PostWeight", new String[]{getCompanyID(),getStockID(),getUserID()
				,WaveBillNo,ConsigneeID,ConsigneeType,SourceBoxCount,BillNo,allWeight,boxCount,CartID}) {
			@Override
			public void onTaskSuccess(boolean isAsk, String Msg, ArrayList<String> ListMsg) {
				//已过磅箱数，须在清空界面前计算
				int weighedBoxes=Util.toInt(WeightBoxSum)+Util.toInt(boxCount);
				toast(getString(R.string.m4_wd_submitWeight));
				setCart(null);
				iniWeight();
				//刷新后端数据// 即可扫描下一个同批次的托盘码
				if(weighedBoxes<Util.toInt(SourceBoxCount)) {
					getWeightInfo();
				}else {//本批次已全部过磅完毕
					setConsignee(null);
				}
			}
		}.execute();
	}
	
	
	
	/**
	 * Queries the weighing summary for the current selection. The first row supplies BillNo from
	 * column 0, the weighing count from column 1 and the weighed box sum from column 3.
	 */
	private void getWeightInfo() {
		new TaskGetTableByLabel2(this,"Weight_GetWeightInfo", new String[]{Comm.CompanyID,Comm.StockID,WaveBillNo,ConsigneeID,ConsigneeType}) {
			@Override
			protected void onTaskSuccessAndHaveData(DataTable table, boolean isTaskSucceed, String Msg, ArrayList<String> ListMsg) {
				DataRow row=table.rows.get(0);
				BillNo=row.get(0);
				String timesSum=row.get(1);
				WeightBoxSum=row.get(3);
				vInfo2.setText(getString(R.string.m4_wd_scaled)+timesSum+getString(R.string.m4_wd_times));
				vInfo3.setText(getString(R.string.m4_wd_scaledBoxQty)+WeightBoxSum+"/"+SourceBoxCount);
				// The batch counts as finished once the weighed boxes reach or pass the total. For
				// example, 12/12 shows a toast and appends the finished note.
				if(Util.toInt(WeightBoxSum)>=Util.toInt(SourceBoxCount)) {
					toast(getString(R.string.m4_wd_scaledFinish));
					vInfo3.append(getString(R.string.m4_wd_scaledFinish1));
				}
			}
			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String Msg, ArrayList<String> ListMsg) {
				// No data means nothing has been weighed yet, so the counters start from zero and
				// the info line shows the full total. Other failures go to the base handler.
				if(isNoData) {//暂无磅单记录
					BillNo="";
					WeightBoxSum="0";
					vInfo2.setText(getString(R.string.m4_wd_scaleZeroTimes));
					vInfo3.setText(getString(R.string.m4_wd_scaleBox)+SourceBoxCount);
				}else {
					super.onTaskFailOrNoData(isNoData, Msg, ListMsg);
				}
			}
		}.execute();
	}
	
	/**
	 * Loads wave bills for the picked date range. The begin and end dates are formatted by
	 * Util.timeFormatDateBegin and Util.timeFormatDateEnd, and a result opens the selection popup.
	 */
	void getWaveBillList() {
		//参数(CompanyID,StockID,DateBegin,DateEnd)
		new TaskGetTableByLabel2(this,"Weight_GetWaveBillNo4Weight", new String[]{
				Comm.CompanyID,Comm.StockID,Util.timeFormatDateBegin(dateBegin.getTime()),Util.timeFormatDateEnd(dateEnd.getTime())
				}, false) {
			@Override
			protected void onTaskSuccessAndHaveData(DataTable table, boolean isTaskSucceed, String Msg, ArrayList<String> ListMsg) {
				tableWaveBill=table;
				showWaveBillList();
			}
		}.execute();
	}
	
	void getConsigneeList() {
		//参数(CompanyID,WaveBillNo）
		if(isNull(WaveBillNo)) {
			toast(getString(R.string.m4_sbu_waveBillIsNull));
			vWaveBillNo.requestFocus();
			return;
		}
		new TaskGetTableByLabel2(this,"Weight_GetConsignee", new String[]{
				Comm.CompanyID,WaveBillNo
				}, false) {
			@Override
			protected void onTaskSuccessAndHaveData(DataTable table, boolean isTaskSucceed, String Msg, ArrayList<String> ListMsg) {
				tableConsignee=table;
				// When there is exactly one consignee it is selected directly, with no popup.
				if(table.rows.size()==1) {
					setConsignee(table.rows.get(0));
				}else {
					showConsigneeList();
				}
			}
		}.execute();
	}
	
	private void getCartList() {
		// 参数[CompanyID] [StockID] [WaveBillNo] [ConsigneeID] [ConsigneeType]  
		new HKPopupSelectByLabel3(this,"Weight_GetCartList", new String[]{Comm.CompanyID,Comm.StockID,WaveBillNo,ConsigneeID,ConsigneeType},"CartCode",true) {
			@Override
			public void onSelect(DataRow row) {
				setCart(row);
			}
		}.show();
	}
	
	private void showWaveBillList(){
		new HKPopupSelectFromTable3(this,getString(R.string.m4_wd_chooseWave),tableWaveBill,"WaveBillNo",false) {
			@Override
			public void onSelect(DataRow row) {
				setWaveBillNo(row);
			}
			@Override
			public void onClear() {
			}
			@Override
			public void onRefresh() {
			}
		}.show();
	}

	
	private void showConsigneeList(){
		new HKPopupSelectFromTable3(this,getString(R.string.m4_wd_chooseVend),tableConsignee,"ConsigneeName",false) {
			@Override
			public void onSelect(DataRow row) {
				setConsignee(row);
			}
			@Override
			public void onClear() {
			}
			@Override
			public void onRefresh() {
			}
		}.show();
	}
	
	/**
	 * Choosing a new wave bill first clears the consignee, and with it the cart and weight, and
	 * then loads that bill's consignees.
	 */
	private void setWaveBillNo(DataRow row){
		WaveBillNo=row.get("WaveBillNo");
		vWaveBillNo.setText(WaveBillNo);
		setConsignee(null);
		getConsigneeList();
	}
	
	/**
	 * A scanned code is accepted only if it exactly matches a wave bill returned for the current
	 * date range. Any other code, including a bill outside the range, only produces a toast.
	 */
	private void setWaveBillNo(String WaveBillNoIn){
		new TaskGetTableByLabel2(this,"Weight_GetWaveBillNo4Weight", new String[]{
				Comm.CompanyID,Comm.StockID,Util.timeFormatDateBegin(dateBegin.getTime()),Util.timeFormatDateEnd(dateEnd.getTime())
				}, false) {
			@Override
			protected void onTaskSuccessAndHaveData(DataTable table, boolean isTaskSucceed, String Msg, ArrayList<String> ListMsg) {
				//如果返回的有此物流单号，则设置物流单号值并刷新数据
				boolean isGetIt=false;
				for(int i=0;i<table.getRowsCount();i++) {
					DataRow row=table.rows.get(i);
					if(row.get("WaveBillNo").equals(WaveBillNoIn)) {
						isGetIt=true;
						break;
					}
				}
				if(isGetIt)
				{
					WaveBillNo=WaveBillNoIn;
					vWaveBillNo.setText(WaveBillNo);
					setConsignee(null);
					getConsigneeList();
				}else {
					toast("物流单号不存在！");
				}
			}
		}.execute();
	}
	
	/**
	 * A null row resets the consignee state, the cart and the weight fields. A non-null row copies
	 * its columns and reloads the weighing summary.
	 */
	private void setConsignee(DataRow row){
		if(row==null) {
			tableConsignee=null;
			ConsigneeID="";
			ConsigneeType="";
			ConsigneeName="";
			SourceBoxCount="0";
			vConsignee.setText("");
			setCart(null);
			iniWeight();
		}else {
			ConsigneeID=row.get("ConsigneeID");
			ConsigneeType=row.get("ConsigneeType");
			ConsigneeName=row.get("ConsigneeName");
			SourceBoxCount=row.get("BoxCount");
			vConsignee.setText(ConsigneeName);
			getWeightInfo();
		}
	}
	
	/**
	 * Resets the weighed box sum and the input fields, and clears the summary lines. The cart is
	 * left for setCart to handle.
	 */
	private void iniWeight(){
		WeightBoxSum="0";
		vBoxCount.setText("");
		vWeight.setText("0.0");
		//清空磅单信息
		vInfo2.setText("");
		vInfo3.setText("");
	}
	
	/**
	 * Any change of cart resets the weight to 0.0, because a net weight shown earlier was computed
	 * with the previous tare.
	 */
	private void setCart(DataRow row){
		if(row==null) {
			CartID="";
			CartWeight=0;
			vCart.setText("");
			vWeight.setText("0.0");
			vInfo1.setVisibility(View.GONE);
		}else {
			CartID=row.get("CartID");
			CartWeight=Util.toDouble(row.get("Weight"));
			vCart.setText(row.get("CartCode"));
			vWeight.setText("0.0");
			vInfo1.setText(getString(R.string.m4_wd_carweight)+Util.getRound2(row.get("Weight")));
			vInfo1.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void setWeight(double weight){
		// The net weight is gross minus tare, rounded. For example, 35.5 - 2.25 gives 33.25. A
		// result of zero or less is only displayed, and no dialog appears.
		double weightNet=Util.getRound2(weight-CartWeight);
		vWeight.setText(""+weightNet);
		if(weightNet>0) {
			playWin();
			String label_waveBillNo=getStr(vWaveBillNo);
			String label_ConsigneeName=getStr(vConsignee);
			int label_BoxCount=Util.toInt(getStr(vBoxCount));
			
			String msgInfo1=getString(R.string.m4_wd_waveBill)+label_waveBillNo+" \r\n"+
					getString(R.string.m4_wd_vend)+label_ConsigneeName+"\r\n"+
							getString(R.string.m4_wd_BoxQty)+label_BoxCount+"\r\n"+
									getString(R.string.m4_wd_onlyWeight)+weightNet+"\r\n"+
											getString(R.string.m4_wd_ensureSubmit);
			String msgInfo2=getString(R.string.m4_wd_waveBill)+label_waveBillNo+" \r\n"+
					getString(R.string.m4_wd_vend)+label_ConsigneeName+"\r\n"+
								getString(R.string.m4_wd_onlyWeight)+weightNet+"\r\n"+
											getString(R.string.m4_wd_ensureSubmit1);
			// The box count line is included only when a positive count was entered.
			String msg=label_BoxCount>0?msgInfo1:msgInfo2;
			new HKDialog2(this,msg) {
				@Override
				protected void onBtnOKClick() {
					// Confirming goes through doSubmitWeight, so the weight, cart and box count
					// checks still apply.
					doSubmitWeight();
				}
			}.show();
		}
	}

	private void doDefault() {
	}
}
