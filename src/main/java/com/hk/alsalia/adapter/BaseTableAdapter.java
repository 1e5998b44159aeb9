/*
 * Base for adapters that show a DataTable: it stores the table and its row collection and answers
 * count, item and id from them, leaving getView to subclasses. A null table is swapped for an
 * empty one, so getCount returns 0 instead of failing.
 */
package com.hk.alsalia.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hk.calnovan.hktable.DataColumn;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataRowCollection;
import com.hk.calnovan.hktable.DataTable;

public abstract class BaseTableAdapter  extends BaseAdapter{
	protected Context context;
	DataTable table;
	DataColumn columns;
	/**
	 * Taken once in the constructor; getCount and getItem both read this collection.
	 */
	DataRowCollection rows;
	
	public BaseTableAdapter(Context paramContext, DataTable table) {
		context = paramContext;
		if (table == null) {
			this.table = new DataTable();
		} else {
			this.table = table;
		}
		columns = this.table.getColumns();
		rows = this.table.getRows();
	}
	
	@Override
	public int getCount() {
		return rows.getSize();
	}

	@Override
	public DataRow getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
}
