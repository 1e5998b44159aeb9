/*
 * Lists storer-code records fetched through the "GetStorerCodeInfo" label. The filter values come
 * from public static fields of StorerCodeInfoFilterActivity. initData copies those values and uses
 * a default date window when both dates are empty. It then runs TaskGetTableByLabel, and on data
 * it builds the adapter and writes the column names into the header row. The filter screen sets
 * isNeedRefresh before returning here, which makes onResume reload once.
 */
package com.hk.alsalia.m3report;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.StorerCodeInfoAdapter;

import java.util.Calendar;

public class StorerCodeInfoActivity extends BaseActivity implements View.OnClickListener{
	ListView listview;
	LinearLayout headerLayout;
	ImageView btFilter;
	StorerCodeInfoAdapter mAdapter;
	TextView vHeader;
	/**
	 * Assigned by the filter activity in its onCreate, so the back key here can finish that screen
	 * as well.
	 */
	public static StorerCodeInfoFilterActivity filterOBJ;
	/**
	 * Starts true, so on first launch onResume calls initData once more right after onCreate has
	 * already called it.
	 */
	public static boolean isNeedRefresh = true;
	
	String beginTime , endTime ,oldStorerCode , NewStorerCode , MatSizeCode;
	

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_storercodeinfo_list);
        
        listview = (ListView) findViewById(R.id.listview);
        headerLayout = (LinearLayout) this.findViewById(R.id.storercode_list_header);
        btFilter = (ImageView) findViewById(R.id.storercode_filter);
        btFilter.setOnClickListener(this);
        
        vHeader = (TextView) findViewById(R.id.storercode_title);
        vHeader.setText(getString(R.string.m3_sci_title));
        
        
        initData();
    }

	private void initData() {
        
        listview.setAdapter(null);
        beginTime = StorerCodeInfoFilterActivity.mBeginTime;
        endTime = StorerCodeInfoFilterActivity.mEndTime;
        oldStorerCode = StorerCodeInfoFilterActivity.mOldStorerCode;
        NewStorerCode = StorerCodeInfoFilterActivity.mNewStorerCode;
        MatSizeCode = StorerCodeInfoFilterActivity.matSizeCode;	
        // The default window applies only when both dates are empty; if just one is empty, it is
        // sent empty.
        if(beginTime.equals("") && endTime.equals("")){
        	reSetSearchTime();
        }
        // The values are positional: company, stock, personnel, begin, end, old code, new code,
        // size code.
        new TaskGetTableByLabel(this, "GetStorerCodeInfo",
				new String[]{getCompanyID(), getStockID(), getPersonnelID(),
				beginTime, endTime, oldStorerCode,NewStorerCode,MatSizeCode}
		) {
        	@Override
            public void onTaskSuccessAndHaveData(DataTable t) {
        		int colSize = t.columns.size();
        		String[] columns=new String[colSize];
                for(int i=0;i<colSize;i++)columns[i]=t.columns.get(i);
                mAdapter = new StorerCodeInfoAdapter(StorerCodeInfoActivity.this, t, columns);
                listview.setAdapter(mAdapter);
                // The toast shows the number of rows returned.
                toast(t.rows.size()+"");
                int colCount = t.columns.size();
                // The header shows at most 40 columns, and headerLayout must have a TextView child
                // for each index shown, or the cast or setText fails.
                if (colCount > 40) colCount = 40;
                for (int i = 0; i < colCount; i++) {
                    TextView tv = (TextView) headerLayout.getChildAt(i);
                    tv.setText(t.columns.get(i));
                    tv.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }
	
	/**
	 * Only the instance fields are set, not the filter's statics, so this window is recomputed on
	 * every load while the filter dates stay empty. For example, run on the 10th, begin is the 7th
	 * and end is the 11th.
	 */
	private void reSetSearchTime() {

		Calendar calMin = Calendar.getInstance();
		calMin.add(Calendar.DAY_OF_MONTH, -3);
		Calendar calMax = Calendar.getInstance();
		calMax.add(Calendar.DAY_OF_MONTH, 1);
		
		beginTime = (Util.timeFormatDateShort(calMin.getTime()));
		endTime = (Util.timeFormatDateShort(calMax.getTime()));
		
	}
	
	
	@Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loading, so later resumes do not reload unless the filter
        // screen sets it again.
        if(isNeedRefresh){
        	isNeedRefresh = false;
        	initData();
        }
    }
	
	public void onClick(View v) {
        switch(v.getId()){
        case R.id.storercode_filter:
            gotoExistActivity(StorerCodeInfoFilterActivity.class);
            break;
        }
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, this finishes the filter screen if one was registered, then this one, and still
        // passes the key to super.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (filterOBJ != null) {
                filterOBJ.finish();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
	
}
