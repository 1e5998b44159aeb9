/*
 * Picker screen that lists warehouses and hands the chosen one back as an activity result. The
 * code extra sets the mode: the outbound code loads Bas_GetWMSSDStock and answers with result code
 * 2, and the inbound code loads Bas_GetOtherSDStock. Any code other than the outbound one answers
 * with 1. initData builds a filter from the code and name fields, runs the query and binds the
 * returned table. onItemClick then reads that table by position to return StockName and StockID,
 * and Back returns empty values under the same result code.
 */
package com.hk.alsalia.m3warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommonAdapter;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.m4out.CreateTasksActivity;
import com.hk.alsalia.pojo.Stock;

import java.util.ArrayList;
import java.util.List;

public class SelectStocksActivity extends BaseActivity implements
AdapterView.OnItemClickListener, View.OnClickListener{
	ListView mListView;
	List<Stock> mlist,adapterList;
	CommonAdapter mAdapter;
	CommonTableAdapter adapter;
	Button mBtn;
	EditText mStockCodeET,mStockNameET;
	String code;	//区分入库单、出库单
	DataTable dtInStock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m4_call_in_stock2);
		// The caller must pass code. A null value would make the equalsIgnoreCase calls below
		// throw.
		code = getIntent().getStringExtra("code");
		
		mStockCodeET = (EditText)findViewById(R.id.m4_stock_id);
		mStockNameET = (EditText)findViewById(R.id.m4_stock_code);
		mListView = (ListView)findViewById(R.id.m4_select_stock_lv);
		mBtn = (Button)findViewById(R.id.m4_select_stock_btn);
		mListView.setOnItemClickListener(this);
		mBtn.setOnClickListener(this);
		mlist = new ArrayList<>();
		adapterList = new ArrayList<>();
		// If code matches neither constant, no title is set and no query runs until the search
		// button is pressed.
		if (code.equalsIgnoreCase(CreateTasksActivity.WMSSTOCK_CODE)) {	//出库单
			setTitle(getString(R.string.m3_ssa_outStock));
			
			initData("Bas_GetWMSSDStock");
		}else if(code.equalsIgnoreCase(CreateTasksActivity.INSROCK_CODE)){	//入库单
			setTitle(getString(R.string.m3_ssa_inStock));
			initData("Bas_GetOtherSDStock");
		}
		
	}
	private void initData(String queryName) {
		// Each non-empty field adds a prefix LIKE condition starting with AND. For example, code
		// O'K gives AND StockCode LIKE 'O''K%'. Empty fields add nothing, so two empty fields send
		// an empty clause.
		String where = new String();
		// 输入值中的单引号需转义，避免破坏查询条件
		if (isNull(mStockCodeET)) {
			where = where + "";
		}else {
			where = where + "AND StockCode LIKE '" + mStockCodeET.getText().toString().replace("'", "''") + "%'";
		}
		if (isNull(mStockNameET)) {
			where = where + "";		
		}else {
			where = where + "AND StockName LIKE '" + mStockNameET.getText().toString().replace("'", "''") + "%'";
		}
		// The old list is removed before querying. It stays empty unless the success callback
		// binds a new adapter.
		mListView.setAdapter(null);
		TaskGetTableByLabel2 task = new TaskGetTableByLabel2(this, queryName, new String[]{getCompanyID(),where}) {
			
			@Override
			protected void onTaskSuccessAndHaveData(DataTable dtReturn, boolean isHaveData, String retMessage, ArrayList<String> retData) {
				// Kept in dtInStock because onItemClick reads rows from it by list position, and
				// the adapter is built on this same table.
				dtInStock = dtReturn;
				adapter = new CommonTableAdapter(SelectStocksActivity.this, dtInStock, R.layout.m3_i_single_item) {
					
					@Override
					public void convert(ViewHolder viewHolder, DataRow tableRow) {
						TextView textView = (TextView) viewHolder.getView(R.id.m3_i_single_item_code);
						textView.setText(tableRow.get("StockCode") + "/" + tableRow.get("StockName"));
						textView.setGravity(Gravity.CENTER);
					}
				};
				mListView.setAdapter(adapter);
			}
		};
		task.execute();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		DataRow dataRow = dtInStock.rows.get(position);
		Intent mIntent = new Intent();
		mIntent.putExtra("StockName", dataRow.get("StockName"));
		mIntent.putExtra("StockID", dataRow.get("StockID"));
		// The caller receives result code 2 for the outbound mode and 1 for every other mode.
		if (code.equalsIgnoreCase(CreateTasksActivity.WMSSTOCK_CODE)) {	//出库单
			setResult(2,mIntent);
		}else {
			setResult(1,mIntent);
		}
		finish(); 
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back returns empty StockName and StockID under the same result code as a real selection,
		// then finishes. Returning false reports the key as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("按下了back键   onKeyDown()");
            Intent mIntent = new Intent();
    		mIntent.putExtra("StockName", "");
    		mIntent.putExtra("StockID", "");
    		if (code.equalsIgnoreCase(CreateTasksActivity.WMSSTOCK_CODE)) {	//出库单
    			setResult(2,mIntent);
    		}else {
    			setResult(1,mIntent);
    		}
            finish(); 
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m4_select_stock_btn:
			// The search button always queries Bas_GetOtherSDStock, whichever mode the screen
			// opened in.
			initData("Bas_GetOtherSDStock");
			break;
		default:
			break;
		}
	}
}
