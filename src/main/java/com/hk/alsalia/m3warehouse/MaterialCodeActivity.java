/*
 * Lets the user look up materials by a code typed or scanned into vMatCode and returns the chosen
 * row's bar code to the calling activity. A scan enter on that field, or a click with id
 * m3_matcode_check reaching onClick, starts TaskGetMatList. That task queries MatInfoDao off the
 * UI thread while a loading dialog is shown, stores the result in mList and then rebuilds the list
 * through setAdapter. Tapping a row puts its BarCode into the result Intent under the key
 * "BarCode" and finishes with RESULT_OK.
 */
package com.hk.alsalia.m3warehouse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommViewHolder;
import com.hk.alsalia.adapter.CommonAdapter;
import com.hk.alsalia.comm.HkDialogLoading;
import com.hk.alsalia.db.MatInfoDao;
import com.hk.alsalia.pojo.MatInfo;

import java.util.ArrayList;
import java.util.List;

public class MaterialCodeActivity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    EditText vMatCode;
    ListView vList;

    CommonAdapter mAdapter;
    /**
     * Each query result replaces this list, and onItemClick indexes it by list position, so it
     * must stay the same list the current adapter was built from.
     */
    List<MatInfo> mList;
    MatInfoDao dao;
    HkDialogLoading loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_matcode);
        // ButterKnife.bind fills vMatCode and vList through MaterialCodeActivity_ViewBinding, so
        // it must run after setContentView and before either field is used below.
        ButterKnife.bind(this);

        vList.setOnItemClickListener(this);

        // Registers vMatCode with the base class's scan handling; that field's id,
        // m3_matcode_code, is the rid that onScanEnter checks for.
        readyScan(new EditText[]{vMatCode});
        inidata();
    }

    private void inidata() {
        dao = new MatInfoDao(this);
        mList = new ArrayList<>();
    }

    private void setAdapter() {

        // When the base-class isNull check holds for the result, the old adapter is removed as
        // well as the toast shown, so rows from an earlier query no longer appear or stay
        // clickable.
        if (isNull(mList)) {
            toast(getString(R.string.m3_mc_queryNoData));
            vList.setAdapter(null);
            return;
        }

        mAdapter = new CommonAdapter<MatInfo>(this, mList, R.layout.m3_i_scan21) {
            @Override
            public void convert(CommViewHolder holder, MatInfo mineInfo) {
                // The first cell stacks size name, material code, bar code and short name on four
                // lines; the second cell shows the retail price.
                holder.setText(R.id.m3_i_scan21_code, mineInfo.SizeName + "\n" + mineInfo.MaterialCode + "\n" + mineInfo.BarCode + "\n" + mineInfo.MaterialShortName);
                holder.setText(R.id.m3_i_scan21_qty, mineInfo.ProRetailPrice);
            }
        };
        vList.setAdapter(mAdapter);
    }

    private void getData() {
        TaskGetMatList task = new TaskGetMatList();
        // The code is read from vMatCode here on the UI thread and reaches doInBackground as
        // params[0].
        task.execute(new String[]{getStr(vMatCode)});
    }

    private class TaskGetMatList extends AsyncTask<String, Integer, List<MatInfo>> {
        @Override
        protected void onPreExecute() {
            // The loading dialog is created on the first query and reused for later ones.
            if (loadingDialog == null) {
                loadingDialog = new HkDialogLoading(MaterialCodeActivity.this);
            }
            loadingDialog.show();
        }


        @Override
        protected List<MatInfo> doInBackground(String... params) {
            mList = dao.getMatInfoByMatCode(params[0]);
            return mList;
        }


        @Override
        protected void onPostExecute(List<MatInfo> result) {
            // onPostExecute runs on the UI thread, so the dialog and the list view can be changed
            // here.
            loadingDialog.dismiss();

            setAdapter();
        }
    }


    @Override
    protected void onScanEnter(int rid, String content, int codeType) {

        if (rid == R.id.m3_matcode_code) {
            getData();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.m3_matcode_check:
                getData();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position matches an index in mList because the adapter was built from that same
        // list.
        String str = mList.get(position).BarCode;
        Intent data = new Intent();
        data.putExtra("BarCode", str);
        setResult(RESULT_OK, data);
        finish();
    }

}
