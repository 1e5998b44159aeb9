/*
 * Shows a DataTable's rows in a dialog list with up to three value cells and header titles, and
 * passes the tapped row to the subclass's onSelect before dismissing. Unlike the pick dialog, rows
 * keep the table's own order. PopupSourceBillSortSelectAdapter spreads the cNames values across
 * three cells and marks rows whose IsFin is "1" red. When isUseBuff is true, the clear and refresh
 * buttons call the abstract onClear and onRefresh; otherwise they are hidden. Subclasses can
 * change button visibility after onCreate through the two setters.
 */
package com.hk.alsalia.m3warehouse;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.Util;

public abstract class PopupSourceBillSortSelect extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    int mTextSize = 20;
    private TextView vTitle;

    Context context;

    DataTable table;
    String[] cNames;
    public String title;

    private ListView vList;
    private PopupSourceBillSortSelectAdapter adapter;

    private Button vClear;
    private Button vRefresh;

    String[] cTitles;


    private TextView vColumn0;
    private TextView vColumn1;
    private TextView vColumn2;

    boolean isUseBuff = false;


    /**
     * Single-column form, with no header titles and no dialog title.
     */
    public PopupSourceBillSortSelect(Context context, DataTable table, String cName, boolean isUseBuff) {
        super(context);
        this.context = context;
        this.table = table;
        this.cNames = new String[]{cName};
        this.isUseBuff = isUseBuff;
    }

    /**
     * cNames picks the value for each cell and cTitles the header text; both are read by position,
     * indices 0 to 2.
     */
    public PopupSourceBillSortSelect(Context context, DataTable table, String[] cNames, String[] cTitles, boolean isUseBuff) {
        super(context);
        this.context = context;
        this.table = table;
        this.cNames = cNames;
        this.cTitles = cTitles;
        this.isUseBuff = isUseBuff;
    }

    /**
     * Single-column form that also sets a dialog title.
     */
    public PopupSourceBillSortSelect(Context context, String title, DataTable table, String cName, boolean isUseBuff) {
        super(context);
        this.title = title;
        this.context = context;
        this.table = table;
        this.cNames = new String[]{cName};
        this.isUseBuff = isUseBuff;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features are requested ahead of setContentView, as the Window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(-1);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.hk_popup_select_3);

        vTitle = findViewById(R.id.hk_popup_select_3_title);

        vList = findViewById(R.id.hk_popup_select_3_list);
        vClear = findViewById(R.id.hk_popup_select_3_clear);
        vRefresh = findViewById(R.id.hk_popup_select_3_refresh);

        vColumn0 = findViewById(R.id.hk_popup_select_3_column0);
        vColumn1 = findViewById(R.id.hk_popup_select_3_column1);
        vColumn2 = findViewById(R.id.hk_popup_select_3_column2);

        if (isUseBuff) {
            vClear.setOnClickListener(this);
            vRefresh.setOnClickListener(this);
        } else {
            vClear.setVisibility(View.GONE);
            vRefresh.setVisibility(View.GONE);
        }

        vList.setOnItemClickListener(this);

        if (!Util.isNull(title)) vTitle.setText(title);

        // dialog takes 90% of the screen width
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width example: a Comm.screenWidth of 720 gives 648.
        if (lp != null) lp.width = (int) (Comm.screenWidth * 0.9);
        ini();
    }

    private void ini() {
        // Nothing is sorted here, so list positions follow the table's own row order, which
        // onItemClick relies on.
        adapter = new PopupSourceBillSortSelectAdapter(context, table, cNames);
        vList.setAdapter(adapter);

        // Each header cell takes the title at its index when one exists; the third header is
        // hidden when fewer than three titles are given.
        if (cTitles != null && cTitles.length > 0) {
            if (cTitles.length >= 1) vColumn0.setText(cTitles[0]);

            if (cTitles.length >= 2) vColumn1.setText(cTitles[1]);
            else {
                vColumn0.setVisibility(View.GONE);
                vColumn1.setVisibility(View.GONE);
            }

            if (cTitles.length >= 3) vColumn2.setText(cTitles[2]);
            else vColumn2.setVisibility(View.GONE);
        } else {
            // With no titles at all, the header row is hidden entirely.
            vColumn0.setVisibility(View.GONE);
            vColumn1.setVisibility(View.GONE);
            vColumn2.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the height into the window's attribute object, as onCreate does for the width.
     */
    public void setHeight(int height) { //设置高度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (lp != null) {
            lp.height = height;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter shows table.getRows() in order, so the position is a valid row index here.
        DataRow row = table.getRows().get( position);
        onSelect(row);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // This is reached only when isUseBuff wired the buttons to this listener in onCreate.
        switch (v.getId()) {
            case R.id.hk_popup_select_3_clear:
                onClear();
                break;
            case R.id.hk_popup_select_3_refresh:
                onRefresh();
                break;
        }
    };

    public abstract void onSelect(DataRow row);

    public abstract void onClear();

    public abstract void onRefresh();

    /**
     * Relies on vClear and vRefresh found in onCreate; calling it before the dialog is created
     * meets null fields.
     */
    protected void setBtnClearVisiable(int visiable) {
        vClear.setVisibility(visiable);
    }

    protected void setBtnRefreshVisiable(int visiable) {
        vRefresh.setVisibility(visiable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog; true is returned for every key, so no key falls through to
        // Dialog's own handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.dismiss();
                break;
        }
        return true;
    }
}
