/*
 * Shows the rows of a given DataTable in a list dialog about 90% of the screen wide, with the
 * column headers and the clear and refresh buttons hidden. A tapped row goes to the subclass's
 * onSelect, then the dialog closes. The constructor keeps the table, and onCreate hands it to
 * PopupWaveBillToReviewSelectAdapter. The protected button setters and setHeight touch views or
 * window attributes, so call the setters only after onCreate.
 */
package com.hk.alsalia.m4out;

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
import com.hk.alsalia.comm.Comm;

public abstract class PopupWaveBillToReviewSelect extends
		Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

	Context context;
	DataTable table;
	private TextView vTitle;
	private ListView vList;
	private Button vClear, vRefresh;
	private PopupWaveBillToReviewSelectAdapter adapter;

	private TextView vColumn0, vColumn1, vColumn2;

	public String title;

	int mTextSize = 20;

	public PopupWaveBillToReviewSelect(Context context,
			DataTable table) {
		super(context);
		this.context = context;
		this.table = table;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		requestWindowFeature(-1);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hk_popup_select_4);

		vTitle = (TextView) findViewById(R.id.hk_popup_select_3_title);
		vList = (ListView) findViewById(R.id.hk_popup_select_3_list);
		vClear = (Button) findViewById(R.id.hk_popup_select_3_clear);
		vRefresh = (Button) findViewById(R.id.hk_popup_select_3_refresh);
		vColumn0 = (TextView) findViewById(R.id.hk_popup_select_3_column0);
		vColumn1 = (TextView) findViewById(R.id.hk_popup_select_3_column1);
		vColumn2= (TextView) findViewById(R.id.hk_popup_select_3_column2);

		// The shared layout's headers and buttons start hidden; a subclass can reveal the buttons
		// through setBtnClearVisiable and setBtnRefreshVisiable.
		vColumn0.setVisibility(View.GONE);
		vColumn1.setVisibility(View.GONE);
		vColumn2.setVisibility(View.GONE);
		vClear.setVisibility(View.GONE);
		vRefresh.setVisibility(View.GONE);
		vList.setOnItemClickListener(this);
		vTitle.setText(context.getString(R.string.m3_mc_chooseWaveBill));

		ViewGroup.LayoutParams wParama = getWindow().getAttributes();
		if (wParama != null) {
			// Width is 90% of Comm.screenWidth, so a 720-pixel screen gives a 648-pixel dialog.
			wParama.width = (int) (0.9 * Comm.screenWidth);
		}
		setCanceledOnTouchOutside(true);
		ini();
	}

	private void ini() {

		adapter = new PopupWaveBillToReviewSelectAdapter(context, table);
		vList.setAdapter(adapter);

	}

	/**
	 * Edits the height in the window's current attributes, in pixels.
	 */
	public void setHeight(int height) {
		ViewGroup.LayoutParams wParama = getWindow().getAttributes();
		if (wParama != null) {
			wParama.height = height;
		}
	}

	/** 返回选择的单据行 */
	public abstract void onSelect(DataRow dataRow);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		onSelect(table.getRows().get(position));
		dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	protected void setBtnClearVisiable(int visiable) {
		vClear.setVisibility(visiable);
	}

	protected void setBtnRefreshVisiable(int visiable) {
		vRefresh.setVisibility(visiable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the dialog, and returning true for every key consumes all key presses while
		// it is open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		return true;
	}

}
