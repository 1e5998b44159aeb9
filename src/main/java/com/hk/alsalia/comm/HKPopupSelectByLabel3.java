/*
 * Loads a DataTable for a label through TaskGetTableByLabel and lets the user pick a row in an
 * HKPopupSelectFromTable3. Both the table and the popup are cached, so a later show() reopens them
 * without a new query. Refresh clears both caches and reruns the task with executeWithRefresh. The
 * subclass's onSelect gets the chosen row, or null when the selection is cleared.
 */
package com.hk.alsalia.comm;

import android.app.Activity;
import android.widget.Toast;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;

public abstract class HKPopupSelectByLabel3 {
	protected DataTable table;
	protected HKPopupSelectFromTable3 vSelect;
	String[] cNames;
	String[] cTitles;
	Activity context;
	String label, paramArray[];
	public String title;
	TaskGetTableByLabel task;
	boolean isUseBuff = false;

	public HKPopupSelectByLabel3(Activity context, String label,
			String[] paramArray, String cName) {
		this.context = context;
		this.label = label;
		this.paramArray = paramArray;
		this.cNames = new String[] { cName };
	}

	public HKPopupSelectByLabel3(Activity context, String label,
			String[] paramArray, String cName, boolean isUseBuff) {
		this.context = context;
		this.label = label;
		this.paramArray = paramArray;
		this.cNames = new String[] { cName };

		this.isUseBuff = isUseBuff;
	}

	public HKPopupSelectByLabel3(Activity context, String label,
			String[] paramArray, String[] cNames, String[] cTitles,
			boolean isUseBuff) {
		this.context = context;
		this.label = label;
		this.paramArray = paramArray;
		this.cNames = cNames;
		this.cTitles = cTitles;

		this.isUseBuff = isUseBuff;
	}

	public void show() {
		// Without column names it only shows a toast and loads nothing.
		if (cNames == null || cNames.length <= 0) {
			toast(context.getString(R.string.base_noColName));
		} else {
			// The task is created once. Its success callback stores the table and opens the popup.
			if (task == null) {
				task = new TaskGetTableByLabel(context, label, paramArray,
						isUseBuff) {

					@Override
					public void onTaskSuccessAndHaveData(DataTable table) {
						HKPopupSelectByLabel3.this.table = table;
						showSelect();
					}
				};
			}
			// The first show() queries; later calls reuse the cached table.
			if (table == null) {
				task.execute();
			} else {
				showSelect();
			}
		}
	}

	protected void showSelect() {
		if (DataTable.isNull(table)) {
			System.out.println("table.getRows().getSize()");
			toast(context.getString(R.string.base_noQueryData));
		} else {
			// The popup is built once per table, so a new table needs vSelect reset first.
			if (vSelect == null) {
				vSelect = new HKPopupSelectFromTable3(context, table, cNames,
						cTitles, isUseBuff) {

					@Override
					public void onSelect(DataRow row) {
						HKPopupSelectByLabel3.this.onSelect(row);
					}

					@Override
					public void onClear() {
						// Clear reports null to the subclass before closing.
						onSelect(null);
						dismiss();
					}

					@Override
					public void onRefresh() {
						// Refresh closes the current popup and drops the cached popup and table.
						// The reloaded data then builds a fresh popup.
						dismiss();
						HKPopupSelectByLabel3.this.refreshData();
					}

				};
			}
			vSelect.show();
		}
	}

	/**
	 * Works only after showSelect() has created vSelect.
	 */
	public void setBtnClearVisiable(int visable) {
		vSelect.setBtnClearVisiable(visable);
	}

	public void setBtnRefreshVisiable(int visable) {
		vSelect.setBtnRefreshVisiable(visable);
	}

	public abstract void onSelect(DataRow row);

	public void hide() {
		if (vSelect != null) {
			vSelect.hide();
		}
	}

	public void dismiss() {
		if (vSelect != null) {
			vSelect.dismiss();
		}
	}

	/**
	 * Both caches are nulled before the task runs again. The success callback then builds a fresh
	 * popup from the new table instead of reusing the old one.
	 */
	private void refreshData() {
		vSelect = null;
		table = null;
		task.executeWithRefresh();
	}

	public void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
