/*
 * Drives a weighing screen where the user picks a date range, then a wave bill from that range,
 * then a consignee on the wave, and optionally a cart whose own weight is subtracted from each
 * reading. A weight comes either back from WeightGetWeightFromBluetooth through its static
 * weightSure, read in onResume, or from a manual input dialog. setWeight shows the net value and
 * asks for confirmation, doSubmitWeight checks it, and doSubmitTask posts it. After posting, the
 * screen either refreshes the counts or clears the consignee. The current selection lives in
 * public static fields shared with WeightQueryActivity, which onResume copies from and finish
 * empties.
 */
package com.hk.alsalia.m3warehouse;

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
import com.hk.alsalia.BaseActivity;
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

public class WeightDoActivity extends BaseActivity implements View.OnClickListener
{
	// 开始和结束日期
	public static Calendar dateBegin, dateEnd;
	TextView vDateBegin, vDateEnd;
	EditText vBoxCount, vWeight;
	TextView vWaveBillNo, vConsignee, vCart, vInfo1, vInfo2, vInfo3;
	Button btRefresh, btSubmit, btManual, btResult;

	// 波次列表
	DataTable tableWaveBill;
	/**
	 * Static, so the selection survives leaving the screen; checkCanDoWeight and onResume both
	 * require it to be non-empty.
	 */
	public static String WaveBillNo;
	// 往来单位列表
	DataTable tableConsignee;
	public static String ConsigneeID;
	public static String ConsigneeType;
	public static String ConsigneeName;
	/**
	 * Set from column 0 of the weight info row, reset to "" when no weighing record exists yet,
	 * and sent with each post.
	 */
	public static String BillNo = "";
	/**
	 * Total boxes on the source document for the consignee, taken from the row's BoxCount column;
	 * it is kept as text and parsed with Util.toInt for every comparison.
	 */
	public static String SourceBoxCount;
	/**
	 * Boxes already weighed, from column 3 of the weight info row; it is "0" after any reset.
	 */
	String WeightBoxSum;
	// 车
	String CartID = "";
	// 车的重量
	double CartWeight = 0;

	/**
	 * Two button rows that the up and down cases in onClick swap, each with a slide animation.
	 */
	LinearLayout btns1, btns2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_weight_do);
		vDateBegin = (TextView) findViewById(R.id.m3_weight_do_DateBegin);
		vDateEnd = (TextView) findViewById(R.id.m3_weight_do_DateEnd);
		vWaveBillNo = (TextView) findViewById(R.id.m3_weight_do_WaveBillNo);
		vConsignee = (TextView) findViewById(R.id.m3_weight_do_Consignee);
		vCart = (TextView) findViewById(R.id.m3_weight_do_Cart);
		vInfo1 = (TextView) findViewById(R.id.m3_weight_do_info1);
		vInfo2 = (TextView) findViewById(R.id.m3_weight_do_info2);
		vInfo3 = (TextView) findViewById(R.id.m3_weight_do_info3);

		vBoxCount = (EditText) findViewById(R.id.m3_weight_do_BoxCount);
		vWeight = (EditText) findViewById(R.id.m3_weight_do_weight);

		btRefresh = (Button) findViewById(R.id.m3_weight_do_refresh);
		btSubmit = (Button) findViewById(R.id.m3_weight_do_submit);
		btManual = (Button) findViewById(R.id.m3_weight_do_manual);
		btResult = (Button) findViewById(R.id.m3_weight_do_result);

		btns1 = (LinearLayout) findViewById(R.id.m3_weight_do_Btns1);
		btns2 = (LinearLayout) findViewById(R.id.m3_weight_do_Btns2);

		// 绑定点击事件
		vDateBegin.setOnClickListener(this);
		vDateEnd.setOnClickListener(this);
		vWaveBillNo.setOnClickListener(this);
		vConsignee.setOnClickListener(this);
		vCart.setOnClickListener(this);
		btRefresh.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		btManual.setOnClickListener(this);
		btResult.setOnClickListener(this);

		// 开始和结束日期设定
		dateBegin = Calendar.getInstance();
		// Both ends of the range default to today, so the first wave bill query covers a single
		// day.
		dateEnd = Calendar.getInstance();
		vDateBegin.setText(Util.timeFormatDateShort(dateBegin.getTime()));
		vDateEnd.setText(Util.timeFormatDateShort(dateEnd.getTime()));

		// 数据初始化
		doDefault();
		setTitle("称重");
	}

	private void doDefault() {

	}

	/**
	 * Set just before launching the Bluetooth weighing screen, so the next onResume knows to read
	 * its result; it is cleared on that first resume.
	 */
	boolean isGetWeightIng = false;

	protected void onResume() {
		if (isGetWeightIng) {
			isGetWeightIng = false;
			// A reading of zero or less is ignored, so coming back without a weight opens no
			// dialog.
			if (WeightGetWeightFromBluetooth.weightSure > 0) {
				setWeight(WeightGetWeightFromBluetooth.weightSure);
			}
		} else {
			// A selection made on WeightQueryActivity takes over this screen's selection only when
			// both its wave bill and its consignee are present.
			if (!isNull(WeightQueryActivity._WaveBillNo)
					&& !isNull(WeightQueryActivity.ConsigneeID)) {
				WaveBillNo = WeightQueryActivity._WaveBillNo;
				ConsigneeID = WeightQueryActivity.ConsigneeID;
				ConsigneeType = WeightQueryActivity.ConsigneeType;
				ConsigneeName = WeightQueryActivity.ConsigneeName;
				BillNo = WeightQueryActivity.BillNo;
				SourceBoxCount = WeightQueryActivity.SourceBoxCount;
				vWaveBillNo.setText(WaveBillNo);
				vConsignee.setText(ConsigneeName);
			}
			// Counts are refreshed on every ordinary resume that has a selection, so they stay
			// current after returning from other screens.
			if (!isNull(WaveBillNo) && !isNull(ConsigneeID)) {
				getWeightInfo();
			}
		}
		super.onResume();
	}

	/**
	 * 获取波次列表
	 */
	void getWaveBillList() {
		// The range is widened to the start of the first day and the end of the last day before it
		// is sent.
		TaskGetTableByLabel2 task4BillNo = new TaskGetTableByLabel2(this,
				"Weight_GetWaveBillNo4Weight", new String[] {
						Comm.CompanyID,
						Comm.StockID,
						Util.timeFormatDateBegin(dateBegin.getTime()),
						Util.timeFormatDateEnd(dateEnd.getTime()),
				}, false) {
			@Override
			protected void onTaskSuccessAndHaveData(DataTable table,
					boolean isAsk, String msg, ArrayList<String> list) {
				// 保存数据
				tableWaveBill = table;
				// 显示数据
				showWaveBillList();
			}
		};
		task4BillNo.execute();
	}

	/**
	 * 获取往来单位列表
	 */
	void getConsigneeList() {
		if (isNull(WaveBillNo)) {
			toast("波次号不能为空!");
			vWaveBillNo.requestFocus();
		} else {
			TaskGetTableByLabel2 task4BillNo = new TaskGetTableByLabel2(this,
					"Weight_GetConsignee",
					new String[] {
							Comm.CompanyID, WaveBillNo }, false) {
				@Override
				protected void onTaskSuccessAndHaveData(DataTable table,
						boolean isAsk, String msg, ArrayList<String> list) {
					// 保存数据
					tableConsignee = table;
					// With exactly one consignee row, it is chosen directly and no popup appears.
					if (table.rows.size() == 1) {
						setConsignee(table.rows.get(0));
					} else {
						// 显示数据
						showConsigneeList();
					}
				}
			};
			task4BillNo.execute();
		}
	}

	/**
	 * 获取推车列表
	 */
	private void getCartList() {
			// No guard is needed here because every caller runs checkCanDoWeight first. Carts are
			// filtered by the current wave and consignee, listed by CartCode, and the chosen row
			// goes to setCart.
			new HKPopupSelectByLabel3(this, "Weight_GetCartList", new String[] {
					Comm.CompanyID, Comm.StockID, WaveBillNo, ConsigneeID,
					ConsigneeType }, "CartCode", true) {
				public void onSelect(DataRow dr) {
					setCart(dr);
				}
			}.show();
	}

	// 刷新称重信息
	private void getWeightInfo() {
		TaskGetTableByLabel2 task = new TaskGetTableByLabel2(this,
				"Weight_GetWeightInfo", new String[] { Comm.CompanyID,
						Comm.StockID, WaveBillNo, ConsigneeID, ConsigneeType }) {
			@Override
			protected void onTaskSuccessAndHaveData(DataTable table,
					boolean isAsk, String msg, ArrayList<String> list) {
				// Columns are read by position: 0 is the bill number, 1 is the weighing count and
				// 3 is the weighed box sum; column 2 is not read.
				DataRow dr = table.rows.get(0);
				BillNo = dr.get(0);
				String WeightCount = dr.get(1);
				WeightBoxSum = dr.get(3);
				vInfo2.setText("已称重 " + WeightCount + " 次");
				vInfo3.setText("已称重箱数: " + WeightBoxSum + "/" + SourceBoxCount);
				// For example, 12 weighed of 12 marks the consignee as done, but further weighing
				// is still allowed.
				if (Util.toInt(WeightBoxSum) >= Util.toInt(SourceBoxCount)) {
					toast("当前往来单位已经称重完成!");
					vInfo3.append(" (已称重完成)");
				}
			}

			protected void onTaskFailOrNoData(boolean isSuccess, String msg,
					ArrayList<String> list) {
				// A successful query with no rows means nothing has been weighed yet, so the
				// counters show zero; a real failure falls through to the default handling.
				if (isSuccess) {
					BillNo = "";
					WeightBoxSum = "0";
					vInfo2.setText("已称重 0  次");
					vInfo3
							.setText("已称重箱数: 0/" + SourceBoxCount);
				} else {
					super.onTaskFailOrNoData(isSuccess, msg, list);
				}
			}
		};
		task.execute();
	}

	/**
	 * 弹出波次选择窗
	 */
	private void showWaveBillList() {
		// The popup lists the WaveBillNo column, and its refresh and clear hooks do nothing.
		HKPopupSelectFromTable3 popupMenu = new HKPopupSelectFromTable3(this,
				"选择波次", tableWaveBill, "WaveBillNo",false) {
			@Override
			public void onSelect(DataRow dr) {
				setWaveBillNo(dr);
			}

			@Override
			public void onRefresh() {
			}

			@Override
			public void onClear() {
			}
		};

		popupMenu.show();
	}

	/**
	 * 弹出往来单位选择窗
	 */
	private void showConsigneeList() {
		HKPopupSelectFromTable3 popupMenu = new HKPopupSelectFromTable3(this,
				"选择往来单位", tableConsignee, "ConsigneeName",false) {
			@Override
			public void onSelect(DataRow dr) {
				setConsignee(dr);
			}

			@Override
			public void onRefresh() {
			}

			@Override
			public void onClear() {
			}
		};

		popupMenu.show();
	}

	/**
	 * 输入/选择 波次号
	 * 
	 * @param dr
	 *            波次数据行
	 */
	private void setWaveBillNo(DataRow dr) {
		WaveBillNo = dr.get("WaveBillNo");
		vWaveBillNo.setText(WaveBillNo);
		// A new wave invalidates the consignee. Clearing it also clears the cached consignee
		// table, the cart and the weight fields before the new list loads.
		setConsignee(null);
		getConsigneeList();
	}

	/**
	 * 输入/选择 往来单位
	 * 
	 * @param dr
	 *            往来单位数据行
	 */
	private void setConsignee(DataRow dr) {
		// Clearing tableConsignee makes the next tap on the consignee field fetch a fresh list,
		// because onClick tests it for null.
		if (dr == null) {
			tableConsignee = null;
			ConsigneeID = "";
			ConsigneeType = "";
			ConsigneeName = "";
			SourceBoxCount = "0";
			vConsignee.setText(ConsigneeName);
			setCart(null);
			iniWeight();
		} else {
			ConsigneeID = dr.get("ConsigneeID");
			ConsigneeType = dr.get("ConsigneeType");
			ConsigneeName = dr.get("ConsigneeName");
			SourceBoxCount = dr.get("BoxCount");
			vConsignee.setText(ConsigneeName);
			// The counts for the newly chosen consignee are loaded straight away.
			getWeightInfo();
		}
	}

	/**
	 * Resets the entry fields and the weighed-box counter but leaves the cart selection alone.
	 */
	private void iniWeight() {
		WeightBoxSum = "0";
		vBoxCount.setText("");
		vWeight.setText("0.0");
		vInfo2.setText("");
		vInfo3.setText("");

	}

	/**
	 * 输入\选择 车
	 */
	private void setCart(DataRow dr) {
		if (dr == null) {
			CartID = "";
			CartWeight = 0;
			vCart.setText("");
			vWeight.setText("0.0");
			vInfo1.setVisibility(View.GONE);

		} else {
			CartID = dr.get("CartID");
			// This cart weight is subtracted from each later reading in setWeight.
			CartWeight = Util.toDouble(dr.get("Weight"));// 车的重量
			vCart.setText(dr.get("CartCode"));
			// 重量置零
			vWeight.setText("0.0");
			vInfo1.setText("推车重量: " + Util.getRound2(dr.get("Weight")));
			vInfo1.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 弹出确认窗
	 */
	private void setWeight(double value) {
		// 现在和车的重量差
		double weight = value - CartWeight;
		// 四舍五入保留两位小数
		double weightRound = Util.getRound2(weight);
		// The net weight is the reading minus the cart weight, rounded to two decimals. For
		// example, a reading of 25.678 with a 5.2 cart gives 20.478, which shows as 20.48.
		vWeight.setText(weightRound + "");
		// Zero or negative net values are only displayed; only a positive value opens the
		// confirmation.
		if (weightRound > 0) {
			playWin();
			HKDialog2 dialog;
			String waveBillNo = getStr(vWaveBillNo);
			String consignee = getStr(vConsignee);
			int boxCount = Util.toInt(getStr(vBoxCount));
			String msg =  "波次: " + waveBillNo + " \r\n往来单位: "
					+ consignee + "\r\n箱数: " + boxCount
					+ "\r\n净重: " + weightRound+ "\r\n重量已锁定,是否提交?";
			// When no box count is entered, the confirmation drops the box line.
			if(boxCount <= 0){
				msg =  "波次: " + waveBillNo + " \r\n往来单位: "
				+ consignee + "\r\n净重: " + weightRound
				+ "\r\n已锁定,是否提交?";
			}
			dialog = new HKDialog2(this, msg) {
				protected void onBtnOKClick() {
					// Confirming still goes through doSubmitWeight's checks rather than posting
					// directly.
					doSubmitWeight();
				}
			};
			dialog.show();
		}
	}

	/**
	 * 提交称重
	 */
	void doSubmitWeight() {
		// Only the first problem found is reported. A weight of zero or less stops the submission
		// outright. A missing cart or a missing box count each ask before continuing, but with
		// both missing only the cart question appears, and OK then posts at once.
		if (Util.toDouble(getStr(vWeight)) <= 0) {
			playStop();
			toast("重量值错误!");
		} else if (isNull(CartID)) {
			playStop();
			HKDialog2 dialog = new HKDialog2(this, "推车为空, 是否继续提交!") {
				protected void onBtnOKClick() {
					doSubmitTask();
				}
			};
			dialog.show();
		} else if (isNull(vBoxCount)) {
			playStop();
			HKDialog2 dialog = new HKDialog2(this, "箱数为空, 是否继续提交!") {
				protected void onBtnOKClick() {
					doSubmitTask();
				}
			};
			dialog.show();
		} else {
			doSubmitTask();
		}
	}

	/**
	 * 提交称重PostWeight提交称重
	 */
	private void doSubmitTask() {
		// Final because the success callback reads it to decide whether boxes remain.
		final String BoxCount = getStr(vBoxCount);
		String Weight = getStr(vWeight);
		// The label's parameters are positional; the weight is sent as the text shown in the
		// field.
		TaskExcuteByLabel2 task = new TaskExcuteByLabel2(this,
				"Weight_PostWeight", new String[] {
						getCompanyID(), getStockID(), getUserID(), WaveBillNo,
						ConsigneeID, ConsigneeType, SourceBoxCount, BillNo,
						Weight, BoxCount, CartID }) {
			@Override
			public void onTaskSuccess(boolean isAsk, String msg,
					ArrayList<String> msgList) {
				toast("重量提交成功!");
				// This must be computed before iniWeight resets WeightBoxSum to "0". For example,
				// 8 weighed plus 3 sent against 12 leaves boxes, so the counts refresh; 9 plus 3
				// leaves none, so the consignee is cleared.
				boolean hasLeft = Util.toInt(WeightBoxSum)
						+ Util.toInt(BoxCount) < Util.toInt(SourceBoxCount);
				setCart(null);
				iniWeight();
				if (hasLeft) {
					getWeightInfo();
				} else {
					setConsignee(null);
				}
			}
		};
		task.execute();
	}

	/**
	 * The static strings are emptied so the next launch's onResume finds no leftover selection of
	 * its own; WeightQueryActivity's fields are not touched here.
	 */
	public void finish()
	{
		ConsigneeID = "";
		ConsigneeType = "";
		ConsigneeName = "";
		WaveBillNo = "";
		BillNo = "";
		SourceBoxCount = "";
		super.finish();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_weight_do_DateBegin:
			showDateSelect(this, vDateBegin, dateBegin);
			break;
		case R.id.m3_weight_do_DateEnd:
			showDateSelect(this, vDateEnd, dateEnd);
			break;
		case R.id.m3_weight_do_WaveBillNo:
			getWaveBillList();
			break;
		case R.id.m3_weight_do_Consignee:
			// The cached consignee list is reused until a wave change or reset sets it to null.
			if (tableConsignee == null) {
				getConsigneeList();
			} else {
				showConsigneeList();
			}
			break;
		case R.id.m3_weight_do_Cart:
			if (checkCanDoWeight()) {
				getCartList();
			}
			break;
		case R.id.m3_weight_do_refresh:
			if (checkCanDoWeight()) {
				// The flag must be set before leaving, because onResume runs when the weighing
				// screen returns.
				isGetWeightIng = true;
				gotoActivity(WeightGetWeightFromBluetooth.class);
			}
			break;
		case R.id.m3_weight_do_manual:
			if (checkCanDoWeight()) {
				HKDialogInput dialog = new HKDialogInput(this, "0") {
					@Override
					protected void onBtnOKClick(String value) {
						setWeight(Util.toDouble(value));
					}
				};
				dialog.show();
			}
			break;
		case R.id.m3_weight_do_result:
			gotoExistActivity(WeightQueryActivity.class);
			break;
		case R.id.m3_weight_do_submit:
			if (checkCanDoWeight()) {
				String BoxCount = getStr(vBoxCount);
				// Warns when this entry would exceed the source total; for example, 10 weighed
				// plus 4 entered against 12 gives 14 > 12 and asks first.
				if(Util.toInt(WeightBoxSum)+Util.toInt(BoxCount)>Util.toInt(SourceBoxCount)){
					playStop();
					HKDialog2 dialog = new HKDialog2(this, "称重总箱数已经超过来源单总箱数! 是否继续提交?") {
						protected void onBtnOKClick() {
							doSubmitWeight();
						}
					};
					dialog.show();
				}
				else {
					doSubmitWeight();
				}
			}
			break;

		case R.id.m3_weight_do_up:
			btns1.setVisibility(View.GONE);
			btns2.setVisibility(View.VISIBLE);
			btns1.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.down2up));
			btns2.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.up2down));
			break;

		case R.id.m3_weight_do_down:
			btns2.setVisibility(View.GONE);
			btns1.setVisibility(View.VISIBLE);
			btns2.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.down2up));
			btns1.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.up2down));
			break;
		}
	}

	/**
	 * Returns true only when both wave bill and consignee are set, and shows a message naming the
	 * first one missing.
	 */
	private boolean checkCanDoWeight() {
		if (isNull(WaveBillNo)) {
			toast("波次号不能为空!");
		} else if (isNull(ConsigneeID)) {
			toast("往来单位不能为空!");
		} else {
			return true;
		}
		return false;
	}

	protected void showDateSelect(Context context, final TextView view,
								  final Calendar c) {
		// The picked date is written into the same Calendar object passed in, which is the static
		// dateBegin or dateEnd, so the next wave bill query uses it.
		if (c != null) {
			DatePickerDialog dialog = new DatePickerDialog(context,
					new DatePickerDialog.OnDateSetListener() {

						// 更改日期后，把更改后的日期显示在界面上
						public void onDateSet(DatePicker v, int year,
								int monthOfYear, int dayOfMonth) {
							c.set(year, monthOfYear, dayOfMonth);
							view.setText(Util.timeFormatDateShort(c.getTime()));
						}

					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
							.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
	}
}
