/*
 * Abstract dialog for picking one row from a DataTable, with a text box that narrows the list as
 * the user types. The constructor sets tableSource and table to the same data. Filtering reads
 * tableSource and passes each result to refreshList, which swaps table and rebuilds the adapter. A
 * row tap passes that row's id, code and name columns to the subclass's onItemClick and closes the
 * dialog, and the clear button reports a cleared choice with position -1.
 */
package com.hk.alsalia.comm;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.ViewHolder;

/**
 * 从table中选取一行，table须含id,code,name对应的列
 */
public abstract class SelectWithTable extends Dialog
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    protected Activity activity;
    private EditText vFilter;
    protected Button vClear;
    private ListView vList;
    private String title;
    private TextView titleView;
    /**
     * table follows each filter result while filtering always starts from tableSource, so a
     * shorter filter can bring rows back.
     */
    protected DataTable table, tableSource;
    private CommonTableAdapter adapter;
    private String nameColumn, codeColumn, idColumn;

    public SelectWithTable(Activity activity, DataTable table, String idColumn, String codeColumn, String nameColumn) {
        super(activity);

        this.activity = activity;
        this.table = table;
        this.tableSource = table;
        this.idColumn = idColumn;
        this.codeColumn = codeColumn;
        this.nameColumn = nameColumn;
    }

    public SelectWithTable(Activity activity, String title, DataTable table, String idColumn, String codeColumn, String nameColumn) {
        this(activity, table, idColumn, codeColumn, nameColumn);
        this.title = title;
    }


    @Override
    public void onCreate(Bundle bundle) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(-1);

        super.onCreate(bundle);

        setContentView(R.layout.popup_menu);

        titleView = findViewById(R.id.hk_pop_menu_title);
        vClear = findViewById(R.id.hk_pop_menu_clear);
        vFilter = findViewById(R.id.hk_pop_menu_filter);
        vList = findViewById(R.id.hk_pop_menu_list);
        vClear.setOnClickListener(this);
        vList.setOnItemClickListener(this);
        vFilter.addTextChangedListener(new SelectWithTable.TextWatcher4Scan());

        setClearButtonVisible();

        if (title != null) {
            titleView.setText(title);
        }
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        if (lp != null) {
            lp.width = Util.dip2px(activity, 310);
        }
        // A tap outside closes the dialog without calling onItemClick.
        setCanceledOnTouchOutside(true);

        if (table == null)
            return;

        refreshList(table);
    }

    public void refreshList(DataTable dt) {

        table = dt;
        // Builds a new adapter for dt on every call; onItemClick then reads positions from this
        // same table.
        adapter = new CommonTableAdapter(activity, table, R.layout.i_col1) {

            @Override
            public void convert(ViewHolder holder, DataRow row) {

                // The label uses the name alone when codeColumn is empty, the code alone when
                // nameColumn is empty, and otherwise both joined by a space, e.g. code "A01" and
                // name "Bolt" show "A01 Bolt".
                if (codeColumn == null || "".equals(codeColumn)) {
                    holder.setText(R.id.i_col1_info1, row.get(nameColumn));
                } else if (nameColumn == null || "".equals(nameColumn)) {
                    holder.setText(R.id.i_col1_info1, row.get(codeColumn));
                } else {
                    holder.setText(R.id.i_col1_info1, row.get(codeColumn) + " " + row.get(nameColumn));
                }

            }
        };
        vList.setAdapter(adapter);

    }

    /**
     * 设置窗口的高度
     */
    public void setHeight(int height) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        if (lp != null) {
            lp.height = height;
        }
    }

    // 监听扫描输入
    class TextWatcher4Scan implements TextWatcher {

        /**
         * Remembers the last text so that an unchanged value does not filter again.
         */
        String lastStr = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            String nowStr = s.toString();
            // Empty text always refilters with "", even when the previous text was also empty.
            if (isNull(nowStr)) {
                lastStr = nowStr;
                doFilter("");
            } else {
                if (nowStr.equals(lastStr)) {
                    return;
                }
                lastStr = nowStr;
                doFilter(nowStr);
            }
        }
    }

    /**
     * 筛选字符
     */
    protected void doFilter(String filter) {

        // With no table, the list stays empty and there is nothing to filter.
        if (tableSource == null)
            return;

        // Filters on whichever of the code and name columns is set, or on both.
        if (isNull(codeColumn))
            refreshList(tableSource.filter(filter, nameColumn));
        else if (isNull(nameColumn))
            refreshList(tableSource.filter(filter, codeColumn));
        else
            refreshList(tableSource.filter(filter, codeColumn, nameColumn));
    }


    /**
     * 键盘事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }

        // Every key is consumed; back closes the dialog and the rest do nothing.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reads from table, the filtered list on screen, so positions match what the user tapped
        // after filtering.
        DataRow row = table.rows.get(position);
        onItemClick(position, row, row.get(idColumn), row.get(codeColumn), row.get(nameColumn));
        dismiss();
    }

    public abstract void onItemClick(int position,
                                     DataRow currentItemData,
                                     String id,
                                     String code,
                                     String name);

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.hk_pop_menu_clear) {
            // hide leaves the dialog alive for a later show, unlike the dismiss after a row tap;
            // the callback gets position -1, a null row and empty strings.
            hide();
            onItemClick(-1, null, "", "", "");
        }
    }

    // 显示清除按钮
    protected void setClearButtonVisible() {
        // Called from onCreate after vClear is found; subclasses can override it to hide the
        // button.
        vClear.setVisibility(View.VISIBLE);
    }

    /**
     * True only for null or the empty string; whitespace counts as text.
     */
    public static boolean isNull(String str) {

        if (str == null || "".equals(str))
            return true;
        return false;
    }
}
