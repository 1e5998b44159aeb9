/*
 * A dialog that lists strings, reports the tapped index to a subclass's onItemClick(int) and then
 * closes. The constructors turn the items into a non-null ArrayList, held by reference. onCreate
 * builds the list from it with an ArrayAdapter and hides the layout's filter and clear views. It
 * also hides the title when none is given and sets a 280dp width. A tap outside closes the dialog
 * too.
 */
package com.hk.alsalia.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 弹出菜单：从字符串列表中选一项
 * Uses the popup_menu layout of SelectWithTable without its filter and clear button. The dialog
 * closes after onItemClick, so a kept instance can be shown again.
 */
public abstract class HKPopupMenu extends Dialog implements AdapterView.OnItemClickListener {

	private Context context;
	private String title;
	ArrayList<String> items;
	private ListView vList;
	private TextView vTitle;

	public HKPopupMenu(Context context, ArrayList<String> items) {
		super(context);
		this.context = context;
		this.items = items == null ? new ArrayList<String>() : items;
	}

	public HKPopupMenu(Context context, String[] items) {
		// The array is copied into a new ArrayList, so later changes to the array are not shown; a
		// null array gives an empty menu.
		this(context, items == null ? null : new ArrayList<String>(Arrays.asList(items)));
	}

	public HKPopupMenu(Context context, String title, ArrayList<String> items) {
		this(context, items);
		this.title = title;
	}

	@Override
	public void onCreate(Bundle bundle) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		setContentView(R.layout.popup_menu);

		vTitle = (TextView) findViewById(R.id.hk_pop_menu_title);
		vList = (ListView) findViewById(R.id.hk_pop_menu_list);
		findViewById(R.id.hk_pop_menu_filter).setVisibility(View.GONE);
		findViewById(R.id.hk_pop_menu_clear).setVisibility(View.GONE);

		// No title, no title bar.
		if (title == null || "".equals(title)) {
			vTitle.setVisibility(View.GONE);
		} else {
			vTitle.setText(title);
		}

		vList.setAdapter(new ArrayAdapter<String>(context, R.layout.i_col1, R.id.i_col1_info1, items));
		vList.setOnItemClickListener(this);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (lp != null) {
			lp.width = Util.dip2px(context, 280);
		}
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The subclass handler runs before dismiss, while the dialog is still showing.
		onItemClick(position);
		dismiss();
	}

	/**
	 * position is the index in the list given to the constructor.
	 */
	public abstract void onItemClick(int position);
}
