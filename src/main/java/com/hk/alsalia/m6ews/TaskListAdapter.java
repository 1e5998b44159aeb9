/*
 * Fills each row of the task list from a DataTable, reading the column names passed in colums; at
 * least eight names are needed, because indexes 0 to 7 are read. The third column becomes a hot,
 * single or many label, and two pairs of columns are joined with a slash. The background marks the
 * selected row, or a row whose two compared counts are equal.
 */
package com.hk.alsalia.m6ews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.BaseTableAdapter;
import com.hk.alsalia.m3adapter.TextView13Holder;

/**
 * 任务列表的适配器
 */
class TaskListAdapter extends BaseTableAdapter {

	String[] colums;

	/**
	 * This field is static, so one highlighted position is shared by every instance; -1 matches no
	 * position, and each new adapter resets it to that.
	 */
	public static int currentPosition = -1;

	public TaskListAdapter(Context context, DataTable data, String[] colums) {
		super(context, data);
		this.colums = colums;
		currentPosition = -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataRow item = getItem(position);

		TextView13Holder holder;
		// Rows are recycled: a view is inflated only when none is given, and its holder is kept in
		// the tag for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.m3_ews_task_list, null);
			holder = new TextView13Holder();
			holder.v1 = (TextView) convertView.findViewById(R.id.item_column1);
			holder.v2 = (TextView) convertView.findViewById(R.id.item_column2);
			holder.v3 = (TextView) convertView.findViewById(R.id.item_column3);
			holder.v4 = (TextView) convertView.findViewById(R.id.item_column4);
			holder.v5 = (TextView) convertView.findViewById(R.id.item_column5);
			holder.v6 = (TextView) convertView.findViewById(R.id.item_column6);

			convertView.setTag(holder);
		} else {
			holder = (TextView13Holder) convertView.getTag();
		}

		holder.v1.setText(item.get(colums[0]));
		holder.v2.setText(item.get(colums[1]));
		// 热件，单料，多料显示
		if (item.get(colums[2]).equalsIgnoreCase("0")) { //热件显示
			holder.v3.setText(context.getString(R.string.m6_epa_hotMat));
		} else if (item.get(colums[2]).equalsIgnoreCase("1")) { // 单料显示
			holder.v3.setText(context.getString(R.string.m6_epa_oneMat));
		} else {//多料显示
			holder.v3.setText(context.getString(R.string.m6_epa_manyMat));
		}
		// For example, colums[5] = 2 and colums[3] = 5 shows "2/5".
		holder.v4.setText(item.get(colums[5]) + "/" + item.get(colums[3]));
		holder.v5.setText(item.get(colums[6]) + "/" + item.get(colums[4]));
		holder.v6.setText(item.get(colums[7]));

		// The selection highlight takes precedence over the red mark; for example, a row showing
		// 5/5 in v5 is red unless it is the selected row.
		if (position == currentPosition) {
			convertView.setBackgroundResource(R.color.list_bg_focus);
		} else {
			// 两列数量相等时，将行背景填充红色
			if (item.getInt(colums[6]) == item.getInt(colums[4])) {
				convertView.setBackgroundResource(R.color.red);
			} else {
				convertView.setBackgroundResource(R.color.transparent);
			}
		}
		return convertView;
	}
}
