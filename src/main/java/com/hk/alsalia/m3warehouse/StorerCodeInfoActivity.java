/*
 * Loads a table of storer adjustment records and shows it in a list with header labels taken from
 * the result's column names. The filter values are read from static fields of
 * StorerCodeInfoFilterActivity each time initData runs. When both dates are empty, a default range
 * from three days back to one day ahead is used. onResume reloads once whenever the static
 * isNeedRefresh flag is set and then clears it, and the filter button opens the filter screen.
 */
package com.hk.alsalia.m3warehouse;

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
	/**
	 * When set, the back key finishes this filter screen as well.
	 */
	public static StorerCodeInfoFilterActivity filterOBJ;
	/**
	 * Starts true; onResume reloads and resets it to false.
	 */
	public static boolean isNeedRefresh = true;
	TextView vHeader;
	ListView listview;
	StorerCodeInfoAdapter mAdapter;
	LinearLayout headerLayout;
	ImageView btFilter;
	String beginTime, endTime, oldStorerCode, NewStorerCode, MatSizeCode;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.m3_storercodeinfo_list );
		listview = (ListView)findViewById( R.id.listview );
		headerLayout = (LinearLayout)findViewById( R.id.storercode_list_header );
		btFilter = (ImageView)findViewById( R.id.storercode_filter );
		btFilter.setOnClickListener( this );
		vHeader = (TextView)findViewById( R.id.storercode_title );
		vHeader.setText( "储位调整情况" );
		initData();
	}


	private void initData() {
		// Clearing the adapter first leaves the list empty while the query runs or if it returns
		// nothing.
		listview.setAdapter( null );
		beginTime = StorerCodeInfoFilterActivity.mBeginTime;
		endTime = StorerCodeInfoFilterActivity.mEndTime;
		oldStorerCode = StorerCodeInfoFilterActivity.mOldStorerCode;
		NewStorerCode = StorerCodeInfoFilterActivity.mNewStorerCode;
		MatSizeCode = StorerCodeInfoFilterActivity.matSizeCode;
		// Only when both dates are empty is the default range used; a single empty date is sent as
		// it is.
		if( beginTime.equals( "" ) && endTime.equals( "" ) ) {
			reSetSearchTime();
		}
		TaskGetTableByLabel dataTable = new TaskGetTableByLabel( this, "GetStorerCodeInfo", new String[] {
				getCompanyID(), getStockID(), getPersonnelID(), beginTime, endTime, oldStorerCode, NewStorerCode, MatSizeCode
		} ) {

			@Override
			public void onTaskSuccessAndHaveData( DataTable table ) {
				// Every column name is passed to the adapter, so the row layout follows the
				// server's column order.
				String[] headerStr = new String[table.columns.size()];
				for( int i = 0; i < headerStr.length; i++ ) {
					headerStr[i] = table.columns.get( i );
				}
				mAdapter = new StorerCodeInfoAdapter( StorerCodeInfoActivity.this, table, headerStr );
				listview.setAdapter( mAdapter );
				// Shows the row count as a bare number.
				toast( "" + table.rows.size() );
				// 刷新title
				int headerShowClo = table.columns.size();
				// At most 40 header labels are filled; headerLayout needs that many TextView
				// children in column order, and columns past 40 get no label.
				if( headerShowClo > 40 ) headerShowClo = 40;
				for( int i = 0; i < headerShowClo; i++ ) {
					TextView temp = (TextView)headerLayout.getChildAt( i );
					String headerStr2 = table.columns.get( i );
					temp.setText( headerStr2 );
					temp.setVisibility( View.VISIBLE );
				}
			};
		};
		dataTable.execute();
	}

	private void reSetSearchTime() {
		Calendar mBeginTime = Calendar.getInstance();
		// Begins three days before now; the end below is one day after now, and both are formatted
		// to short dates.
		mBeginTime.add( Calendar.DATE, -3 );
		Calendar mEndTime = Calendar.getInstance();// 生成一个日历对象，里面正好是当前的时间
		mEndTime.add( Calendar.DATE, 1 );
		beginTime = Util.timeFormatDateShort( mBeginTime.getTime() );
		endTime = Util.timeFormatDateShort( mEndTime.getTime() );
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so each set flag causes exactly one reload.
		if( isNeedRefresh ) {
			isNeedRefresh = false;
			initData();
		}
	}

	// ============================================
	// event
	// ============================================
	@Override
	public void onClick( View v ) {
		switch( v.getId() ) {
			case R.id.storercode_filter:
				gotoExistActivity( StorerCodeInfoFilterActivity.class );
				break;
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		switch( keyCode ) {
			case KeyEvent.KEYCODE_BACK:
				// The filter screen is closed along with this one, and the event is still passed
				// to super.
				if( filterOBJ != null ) filterOBJ.finish();
				finish();
				break;
		}
		return super.onKeyDown( keyCode, event );
	}

}
