package com.hk.alsalia.comm;

import android.content.Context;

import java.util.ArrayList;

/**
 * 选择对话框：点选一项后返回序号和文字
 */
public abstract class HKSelectDialog extends HKPopupMenu {

	public HKSelectDialog(Context context, String[] items) {
		super(context, items);
	}

	public HKSelectDialog(Context context, String title, ArrayList<String> items) {
		super(context, title, items);
	}

	@Override
	public void onItemClick(int position) {
		onItemClick(position, items.get(position));
	}

	/**
	 * index is the position in the list given to the constructor, item its text.
	 */
	public abstract void onItemClick(int index, String item);
}
