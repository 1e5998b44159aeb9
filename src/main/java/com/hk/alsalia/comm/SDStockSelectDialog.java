/*
 * Abstract dialog that lists the rows of a DataTable, each with a check box, using the column
 * named in the constructor as the label and the row's IsSelect value as the checked state. Tapping
 * a row flips IsSelect between "1" and "0" in the table itself and redraws the list. The OK button
 * hands that same table to onSure and closes the dialog; Cancel only closes, so toggles already
 * made stay in the table. When isUseBuff is set, clear and refresh buttons call the subclass's
 * onClear and onRefresh.
 */
package com.hk.alsalia.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommViewHolder;
import com.hk.alsalia.adapter.CommonAdapter4DataTable;

public abstract class SDStockSelectDialog extends Dialog
        implements android.widget.AdapterView.OnItemClickListener,
        android.view.View.OnClickListener {

    DataTable table;
    public String title;
    String[] cNames;
    String[] cTitles;

    private TextView vTitle;
    private Button vClear;
    private Button vRefresh;
    private TextView vColumn0;
    private TextView vColumn1;
    private TextView vColumn2;
    private ListView vList;
    private Button vSure;
    private Button vCancel;

    int mTextSize = 20;

    Context context;

    /**
     * Set at construction; onCreate uses it to decide whether the clear and refresh buttons are
     * wired or removed.
     */
    boolean isUseBuff = false;

    public SDStockSelectDialog(Context context, DataTable table, String columnName, boolean isUseBuff) {
        super(context);

        this.context = context;
        this.table = table;
        this.cNames = new String[]{columnName};
        this.isUseBuff = isUseBuff;
    }

    public SDStockSelectDialog(Context context, String title, DataTable table, String columnName, boolean isUseBuff) {
        super(context);

        this.title = title;
        this.context = context;
        this.table = table;
        this.cNames = new String[]{columnName};
        this.isUseBuff = isUseBuff;
    }

    @Override
    public void onCreate(Bundle bundle) {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(-1);

        super.onCreate(bundle);

        this.setContentView(R.layout.hk_popup_select_check);

        vTitle = (TextView) findViewById(R.id.hk_popup_select_3_title);
        vList = (ListView) findViewById(R.id.hk_popup_select_3_list);

        vClear = (Button) findViewById(R.id.hk_popup_select_3_clear);
        vRefresh = (Button) findViewById(R.id.hk_popup_select_3_refresh);

        vColumn0 = (TextView) findViewById(R.id.hk_popup_select_3_column0);
        vColumn1 = (TextView) findViewById(R.id.hk_popup_select_3_column1);
        vColumn2 = (TextView) findViewById(R.id.hk_popup_select_3_column2);

        vSure = (Button) findViewById(R.id.hk_popup_select_3_sure);
        vCancel = (Button) findViewById(R.id.hk_popup_select_3_cancel);

        vSure.setOnClickListener(this);
        vCancel.setOnClickListener(this);

        if (isUseBuff) {
            vClear.setOnClickListener(this);
            vRefresh.setOnClickListener(this);
        } else {
            vClear.setVisibility(View.GONE);
            vRefresh.setVisibility(View.GONE);
        }
        vList.setOnItemClickListener(this);

        // Without a title, the layout's own title text stays.
        if (!Util.isNull(title))
            vTitle.setText(title);


        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        if (lp != null) {
            // Width is 90% of Comm.screenWidth, so 1080 gives 972.
            lp.width = (int) (Comm.screenWidth * 0.9);
        }

        // ini needs vList and the header views found above, so it must run after them.
        ini();

    }

    CommonAdapter4DataTable adapter;

    private void ini() {


        adapter = new CommonAdapter4DataTable(context, table, R.layout.m3_i_check) {

            @Override
            public void convert(CommViewHolder holder, DataRow row, int position) {

                TextView tvName = (TextView) holder.getView(R.id.m3_i_check_name);
                CheckBox vCheck = (CheckBox) holder.getView(R.id.m3_i_check_check);

                tvName.setText(row.get(cNames[0]));

                // Only "1", in any letter case, counts as checked; every row must hold an IsSelect
                // value here.
                if (row.get("IsSelect").equalsIgnoreCase("1")) {
                    vCheck.setChecked(true);
                } else {
                    vCheck.setChecked(false);
                }

            }
        };
        vList.setAdapter(adapter);


        // Column headers come from cTitles; when it is null or empty, all three header views are
        // hidden.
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
            // With three or more titles, all three headers show and any extra titles are ignored.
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

    /**
     * Changes the height in the window's current attributes object.
     */
    public void setHeight(int height) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        if (lp != null) {
            lp.height = height;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list position is used directly as the row index, so the adapter must show the
        // table's rows in order.
        DataRow row = table.getRows().get(position);

        // Comparing from the "1" side treats null or any other value as unchecked, which then
        // becomes "1".
        if ("1".equalsIgnoreCase(row.get("IsSelect"))) {
            row.setValue("IsSelect", "0");
        } else {
            row.setValue("IsSelect", "1");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.hk_popup_select_3_clear:
                onClear();
                break;
            case R.id.hk_popup_select_3_refresh:
                onRefresh();
                break;
            case R.id.hk_popup_select_3_sure:
                // onSure runs before dismiss, so the subclass reads the table while the dialog is
                // still open.
                onSure(table);
                dismiss();
                break;
            case R.id.hk_popup_select_3_cancel:
                dismiss();
                break;
        }

    }

    public abstract void onClear();

    public abstract void onRefresh();

    public abstract void onSure(DataTable table);

    /**
     * Lets subclasses show or hide the button after onCreate has found it; called earlier, the
     * field is still unset.
     */
    protected void setBtnClearVisiable(int visibility) {
        vClear.setVisibility(visibility);
    }

    protected void setBtnRefreshVisiable(int visibility) {
        vRefresh.setVisibility(visibility);
    }

    /**
     * 键盘事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns true for every key, so no key reaches Dialog's default handling; only back
            // has an effect.
            dismiss();
        }

        return true;
    }


}
