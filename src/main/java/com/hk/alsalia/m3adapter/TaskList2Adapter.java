/*
 * Lists tasks in six columns whose field names come from the caller's colums array, in order. The
 * first and third fields are task codes turned into names by SysStateDao under "TaskType" and
 * "WmsTaskStatus"; the rest are shown as stored. As in the finished-task list, a static
 * currentPosition marks the highlighted row and is reset to -1 whenever an adapter is constructed.
 */
package com.hk.alsalia.m3adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.BaseTableAdapter;
import com.hk.alsalia.db.SysStateDao;

public class TaskList2Adapter extends BaseTableAdapter {
	/**
	 * A separate static from the one in TaskFinishAdapter, shared by every TaskList2Adapter.
	 */
	public static int currentPosition = -1;
	String[] colums;
	SysStateDao ssm;


	/**
	 * Unlike the finished-task list, no length check is made here; colums must hold at least six
	 * names, because getView reads indexes 0 to 5.
	 */
	public TaskList2Adapter(Context context, DataTable dt, String[] colums) {
		super(context, dt);
		this.colums = colums;
		currentPosition = -1;
		ssm = new SysStateDao(context);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DataRow row = (DataRow) getItem(position);
		TextView13Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.m3_i_task_list, null);
			// The thirteen-field holder is reused, but only v1 to v6 are looked up and set, so the
			// remaining fields stay null.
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

		// The stored task type code is shown as the name SysStateDao finds under the "TaskType"
		// group.
		holder.v1.setText(ssm.getName("TaskType", row.get(colums[0])));
		holder.v2.setText(row.get(colums[1]));
		holder.v3.setText(ssm.getName("WmsTaskStatus", row.get(colums[2])));
		holder.v4.setText(row.get(colums[3]));
		holder.v5.setText(row.get(colums[4]));
		holder.v6.setText(row.get(colums[5]));


		// Background is set on every call so a recycled view does not keep a highlight meant for
		// another position.
		if (position == currentPosition)
			convertView.setBackgroundResource(R.color.list_bg_focus);
		else
			convertView.setBackgroundResource(R.color.transparent);

		return convertView;

	}


}
