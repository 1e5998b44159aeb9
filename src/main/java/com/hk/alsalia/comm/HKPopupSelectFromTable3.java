/*
 * Shows a dialog that lists a DataTable's rows through HKDataTableAdapter3, showing the columns
 * named in cNames. Up to three header titles can be shown above the list. Tapping a row passes
 * that row to onSelect and closes the dialog. The Clear and Refresh buttons get listeners only
 * when isUseBuff is set, and then call onClear and onRefresh. The window is sized to 90% of
 * Comm.screenWidth.
 */
package com.hk.alsalia.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.HKDataTableAdapter3;

public abstract class HKPopupSelectFromTable3 extends Dialog implements
																AdapterView.OnItemClickListener,
																View.OnClickListener {
	private TextView vTitle;
	private TextView vColumn0;
	private TextView vColumn1;
	private TextView vColumn2;
	private ListView vList;
	private Button vClear;// 清除选择
	private Button vRefresh;// 刷新数据

	DataTable table;
	private HKDataTableAdapter3 adapter;
	String[] cNames;
	String[] cTitles;
	Context context;
	int mTextSize = 20;
	boolean isUseBuff = false;
	public String title;

	public HKPopupSelectFromTable3(Context context, DataTable table,
									String cName, boolean isUseBuff) {
		super(context);
		this.context = context;
		this.table = table;
		this.cNames = new String[] { cName };

		this.isUseBuff = isUseBuff;

	}

	public HKPopupSelectFromTable3(Context context, DataTable table,
									String[] cNames, String[] cTitles,
									boolean isUseBuff) {
		super(context);
		this.context = context;
		this.table = table;
		this.cNames = cNames;
		this.cTitles = cTitles;

		this.isUseBuff = isUseBuff;

	}

	public HKPopupSelectFromTable3(Context context, String title,
									DataTable table, String cName,
									boolean isUseBuff) {
		super(context);
		this.title = title;
		this.context = context;
		this.table = table;
		this.cNames = new String[] { cName };

		this.isUseBuff = isUseBuff;
	}

	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(-1);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.hk_popup_select_3);

		vTitle = (TextView) findViewById(R.id.hk_popup_select_3_title);
		vList = (ListView) findViewById(R.id.hk_popup_select_3_list);
		vClear = (Button) findViewById(R.id.hk_popup_select_3_clear);
		vRefresh = (Button) findViewById(R.id.hk_popup_select_3_refresh);
		vColumn0 = (TextView) findViewById(R.id.hk_popup_select_3_column0);
		vColumn1 = (TextView) findViewById(R.id.hk_popup_select_3_column1);
		vColumn2 = (TextView) findViewById(R.id.hk_popup_select_3_column2);

		// Without isUseBuff both buttons are hidden and get no click listener.
		if (isUseBuff) {
			vClear.setOnClickListener(this);
			vRefresh.setOnClickListener(this);
		} else {
			vClear.setVisibility(View.GONE);
			vRefresh.setVisibility(View.GONE);
		}

		vList.setOnItemClickListener(this);

		// A null or empty title keeps the title text from the layout.
		if (!Util.isNull(title)) {
			vTitle.setText(title);
		}

		ViewGroup.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		if (p != null) {
			p.width = (int) (Comm.screenWidth * 0.9); // 宽度为屏幕宽度*0.9
		}

		// A touch outside the window closes the dialog.
		setCanceledOnTouchOutside(true);

		ini();
	}

	private void ini() {
		// The adapter is bound to the table given at construction. Showing different data needs a
		// new dialog.
		adapter = new HKDataTableAdapter3(context, table, cNames);
		vList.setAdapter(adapter);
		// Headers appear only with two or more titles. With one title, column0 gets its text but
		// is then hidden along with column1 and column2. With two, column2 is hidden; with three,
		// all are shown.
		if (cTitles != null && cTitles.length > 0) {
			if (cTitles.length >= 1) {
				vColumn0.setText(cTitles[0]);
			}
			if (cTitles.length >= 2) {
				vColumn1.setText(cTitles[1]);
			} else {
				vColumn0.setVisibility(View.GONE);
				vColumn1.setVisibility(View.GONE);
			}
			if (cTitles.length >= 3) {
				vColumn2.setText(cTitles[2]);
			} else {
				vColumn2.setVisibility(View.GONE);
			}
		} else {
			vColumn0.setVisibility(View.GONE);
			vColumn1.setVisibility(View.GONE);
			vColumn2.setVisibility(View.GONE);
		}
	}

	public void setHeight(int height) {
		ViewGroup.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

		if (p != null) {
			p.height = height;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos indexes straight into the table's rows, so the adapter must list rows in table
		// order, one item per row. The subclass is notified before the dialog closes.
		this.onSelect(table.getRows().get(pos));
		this.dismiss();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.hk_popup_select_3_clear:
				onClear();
				break;
			case R.id.hk_popup_select_3_refresh:
				onRefresh();
				break;
			default:
				break;
		}

	}

	public abstract void onSelect(DataRow row);

	public abstract void onClear();

	public abstract void onRefresh();

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE. Call it only after
	 * onCreate has found the button.
	 */
	protected void setBtnClearVisiable(int visable) {
		vClear.setVisibility(visable);
	}

	protected void setBtnRefreshVisiable(int visable) {
		vRefresh.setVisibility(visable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the dialog, and returning true for every key keeps Dialog's default key
		// handling from running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			this.dismiss();
		}
		return true;
	}

}
