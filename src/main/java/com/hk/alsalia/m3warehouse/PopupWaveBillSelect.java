/*
 * Shows a DataTable in a dialog list titled with the m3_mc_chooseWaveBill string and passes the
 * tapped row to the subclass's onSelect before dismissing. The header cells and the clear and
 * refresh buttons are hidden on creation, and onClick does nothing, so choosing a row is the only
 * action. Items come from PopupWaveBillSelectAdapter, built on the same table. A touch outside the
 * dialog cancels it.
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

public abstract class PopupWaveBillSelect extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    int mTextSize = 20;
    private TextView vTitle;

    Context context;

    DataTable table;
    public String title;

    private ListView vList;
    private PopupWaveBillSelectAdapter adapter;

    private Button vClear;
    private Button vRefresh;

    private TextView vColumn0;
    private TextView vColumn1;
    private TextView vColumn2;

    public PopupWaveBillSelect(Context context, DataTable table) {
        super(context);
        this.context = context;
        this.table = table;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These are requested before setContentView, as the Window requires.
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

        vColumn0.setVisibility(View.GONE);
        vColumn1.setVisibility(View.GONE);
        vColumn2.setVisibility(View.GONE);

        vClear.setVisibility(View.GONE);
        vRefresh.setVisibility(View.GONE);


        vList.setOnItemClickListener(this);
        vTitle.setText(context.getString(R.string.m3_mc_chooseWaveBill));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (lp != null) lp.width = (int) (Comm.screenWidth * 0.9);
        // Touching outside the dialog cancels it, in addition to the back key.
        setCanceledOnTouchOutside(true);

        ini();
    }

    private void ini() {

        // The adapter gets the same table that onItemClick indexes by position.
        adapter = new PopupWaveBillSelectAdapter(context, table);
        vList.setAdapter(adapter);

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
        // The position is used directly as a row index, and this dialog applies no sorting to the
        // table.
        DataRow row = table.getRows().get( position);
        onSelect(row);
        dismiss();
    }

    @Override
    public void onClick(View v) {

    }

    ;

    public abstract void onSelect(DataRow row);


    /**
     * Both buttons start hidden; these setters can show them after onCreate, although onClick
     * takes no action for them.
     */
    protected void setBtnClearVisiable(int visiable) {
        vClear.setVisibility(visiable);
    }

    protected void setBtnRefreshVisiable(int visiable) {
        vRefresh.setVisibility(visiable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog; every key returns true and so skips the default Dialog
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.dismiss();
                break;
        }
        return true;
    }
}
