/*
 * Lets the user pick a warehouse for a transfer and returns it to the calling screen. The intent
 * extra "code" picks the mode: "WMSSTOCK_CODE" loads stocks with the Bas_GetWMSSDStock1 query and
 * "INSROCK_CODE" with Bas_GetOtherSDStock, and the same value later decides the result code. Each
 * load sends the code and name filter fields to the server, keeps the returned table in dtInStock
 * and lists its rows. Tapping a row returns its StockID and StockName, while the back key returns
 * empty strings. Loads run on start, on the search button and on a confirmed scan in either field.
 */
package com.hk.alsalia.m4out;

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
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommonAdapter;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.pojo.Stock;

import java.util.ArrayList;
import java.util.List;

public class SelectStockActivity extends BaseScan2Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
	EditText mStockCodeET, mStockNameET;
	ListView mListView;
	Button mBtn;
	String code;
	CommonTableAdapter adapter;
	CommonAdapter mAdapter;
	List<Stock> adapterList;
	/**
	 * Table behind the list; onItemClick reads rows from it by list position, so it must be the
	 * table the current adapter was built from. Null until the first load succeeds.
	 */
	DataTable dtInStock;
	
	List<Stock> mlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m4_call_in_stock);
		// A mode other than the two checked below sets no title and starts no load.
		code = getIntent().getStringExtra("code");
		mStockCodeET = (EditText) findViewById(R.id.m4_stock_id);
		mStockNameET = (EditText) findViewById(R.id.m4_stock_code);
		mListView = (ListView) findViewById(R.id.m4_select_stock_lv);
		mBtn = (Button) findViewById(R.id.m4_select_stock_btn);
		mListView.setOnItemClickListener(this);
		mBtn.setOnClickListener(this);
		readyScan(new EditText[]{mStockCodeET,mStockNameET});
		
		mlist = new ArrayList<Stock>();
		adapterList = new ArrayList<Stock>();

		if (code.equalsIgnoreCase("WMSSTOCK_CODE")) {
			setTitle("调出仓库");
			initData("Bas_GetWMSSDStock1");
		}
		else if (code.equalsIgnoreCase("INSROCK_CODE")) {
			setTitle("调入仓库");
			initData("Bas_GetOtherSDStock");
		}
		return;
		
		
	}
	
	/**
	 * Builds an extra SQL filter from the two fields and runs the named server query with company
	 * ID, stock ID and that filter. Each non-empty field adds a prefix match, and single quotes
	 * are doubled so typed text stays inside the quoted literal: input A'B gives LIKE 'A''B%'.
	 */
	private void initData(String taskName) {
                           
			
			String cond = new String();
			if (isNull(mStockCodeET)) {
			}else {
				cond += "AND b.StockCode LIKE '" + mStockCodeET.getText().toString().replace("'", "''") + "%'";
			}
			if (isNull(mStockNameET)) {
			}else {
				cond += "AND b.StockName LIKE '" + mStockNameET.getText().toString().replace("'", "''") + "%'";
			}
			// Detaches the old list at once, so rows from an earlier search can't be tapped while
			// the new query runs.
			mListView.setAdapter(null);
			new TaskGetTableByLabel2(this,taskName,new String[] {getCompanyID(),getStockID(),cond}){

				@Override
				protected void onTaskSuccessAndHaveData(DataTable dt, boolean isNextRow,
						String lastRowID, ArrayList<String> lastRowInfoArray) {
					dtInStock = dt;
					// Each row is shown as "code/name", centred, in a single-item layout.
					adapter = new CommonTableAdapter(SelectStockActivity.this, dtInStock, R.layout.m3_i_single_item)
					{

						@Override
						public void convert(ViewHolder holder, DataRow row) {
							TextView btn = ((TextView)holder.getView(R.id.m3_i_single_item_code));
							btn.setText(row.get("StockCode") + "/" +row.get("StockName"));
							btn.setGravity(Gravity.CENTER);
						}};
					mListView.setAdapter(adapter);
				}
			}.execute();
			
			
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		DataRow item = dtInStock.rows.get(pos);
		Intent intent = new Intent();
		intent.putExtra("StockName", item.get("StockName"));
		intent.putExtra("StockID", item.get("StockID"));;
		// Result code 2 marks a pick made in WMSSTOCK_CODE mode and 1 any other mode, so the
		// caller can tell the two warehouse picks apart.
		if (code.equalsIgnoreCase("WMSSTOCK_CODE")) {
			setResult(2, intent);
		}else {
			setResult(1, intent);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also closes with a result under the same code as a pick, but with a blank StockName
		// and StockID.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("按下了back键   onKeyDown()");
            Intent intent = new Intent();
            intent.putExtra("StockName", "");
            intent.putExtra("StockID", "");
    		if (code.equalsIgnoreCase("WMSSTOCK_CODE")) {
    			setResult(2, intent);
    		}else {
    			setResult(1, intent);
    		}
    		finish();
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m4_select_stock_btn:
			if (code.equalsIgnoreCase("WMSSTOCK_CODE")) {
				setTitle("调出仓库");
				initData("Bas_GetWMSSDStock1");
			}
			else if (code.equalsIgnoreCase("INSROCK_CODE")) {
				setTitle("调入仓库");
				initData("Bas_GetOtherSDStock");
			}
			break;
		}
		
	}

	@Override
	protected void onScanEnter(int id, String scanned, int success_times) {
		// Confirming a scan in either the code field or the name field reruns the search for the
		// current mode.
		switch (id) {
		case R.id.m4_stock_code:
			if (code.equalsIgnoreCase("WMSSTOCK_CODE")) {
				setTitle("调出仓库");
				initData("Bas_GetWMSSDStock1");
			}
			else if (code.equalsIgnoreCase("INSROCK_CODE")) {
				setTitle("调入仓库");
				initData("Bas_GetOtherSDStock");
			}
			break;
		case R.id.m4_stock_id:
			if (code.equalsIgnoreCase("WMSSTOCK_CODE")) {
				setTitle("调出仓库");
				initData("Bas_GetWMSSDStock1");
			}
			else if (code.equalsIgnoreCase("INSROCK_CODE")) {
				setTitle("调入仓库");
				initData("Bas_GetOtherSDStock");
			}
			break;
		
		}
	}
}
