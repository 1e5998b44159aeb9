/*
 * Screen that lists location inventory for a barcode passed in by the caller and lets the user
 * scan a location code to open its details. The barcode comes from the BarCode extra, and the
 * allowed location codes come from StorerMoveActivity.instance.itemValues. When a barcode is
 * present, WMS_GetStorerInv is queried and the result is shown through StorerInvAdapter, filtered
 * once for each allowed code. A scan in the code field is accepted only if it matches one of those
 * codes, ignoring case, and then StorerMatActivity opens with the barcode and the scanned code.
 */
package com.hk.alsalia.m3warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.StorerInvAdapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.m2move.StorerMoveActivity;
import com.hk.alsalia.pojo.M3StorerInv;

import java.util.ArrayList;
import java.util.List;

/**
 * 货位列表
 *
 */
public class StorerInvActivity extends BaseScan2Activity implements View.OnClickListener {
    @BindView(R.id.m3_StoreList_Code)
    EditText vStroerCode;

    DataTable storerInvTable;
    ArrayList<M3StorerInv> mList;
    StorerInvAdapter mAdapter;
    String barCode;
    
    List<String> storerCodeList;
    
    @BindView(R.id.m3_storer_inv_listView)
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_storer_inv);
        ButterKnife.bind(this);
        
        setTitle(getString(R.string.m3_sia_storerList));
        getExtraAndDoQuery();

        readyScan(new EditText[]{vStroerCode});
    }

    private void getExtraAndDoQuery() {

        // getExtras() must return a bundle here, so the caller has to supply extras. The query
        // only runs when BarCode is present.
        this.barCode = getIntent().getExtras().getString("BarCode");
        this.storerCodeList = new ArrayList<String>();
        // Reads the code list from the static StorerMoveActivity instance, which must be set. The
        // same list object is used rather than a copy. If isNull reports it empty, storerCodeList
        // stays a new empty list, and every scan is then rejected.
        if(!isNull(StorerMoveActivity.instance.itemValues)){
        	this.storerCodeList = StorerMoveActivity.instance.itemValues;
        }
        
        if (!isNull(barCode)) {
            getStorerInvList();
        }
    }

    /**
     * 查询
     */
    private void getStorerInvList() {
        listView.setAdapter(null);
        TaskGetTableByLabel task = new TaskGetTableByLabel(this, "WMS_GetStorerInv",
                new String[]{Comm.CompanyID, Comm.StockID, barCode}, false) {

            @Override
            public void onTaskSuccessAndHaveData(DataTable dt) {
            	if(dt==null)
            		toast(getString(R.string.base_noQueryData));
            		
            	mList = M3StorerInv.createList(dt);
            	
            	mAdapter = new StorerInvAdapter(StorerInvActivity.this, mList);
            	listView.setAdapter(mAdapter);
            	
            	// filterByCode is applied once per code, in list order, to the same adapter.
            	if( !isNull(storerCodeList)){
            		for(String code : storerCodeList){
            			mAdapter.filterByCode(code);
            		}
            	}
            	
            }
        };
        task.execute();
    }

    private void gotoActivityWithExtra(){
    	Intent intent = new Intent(this,StorerMatActivity.class);
    	intent.putExtra("BarCode", this.barCode);
    	intent.putExtra("StorerCode", getStr(vStroerCode));
    	startActivity(intent);
    	return;
    }
    
	/**
	 * Opens StorerMatActivity and returns true on the first case-insensitive match. For example,
	 * with the list [A-01], a scan of a-01 matches.
	 */
	private boolean checkStorerCode(String code) {
		for(String s : this.storerCodeList){
			if(s.equalsIgnoreCase(code)){
				 gotoActivityWithExtra();
				 return true;
			}
		}
		return false;
	}
	
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
	        case R.id.m3_storerinv_back:
	            this.finish();
	            break;
        }
    }

	@Override
	protected void onScanEnter(int layoutID, String hkbarcode, int PDAKeyCode) {
		// Only scans into the location code field are handled. A match beeps, while no match plays
		// the error sound and shows a toast.
		if(layoutID == R.id.m3_StoreList_Code){
			if (checkStorerCode(getStr(vStroerCode))) {
				playBeep();
			} else {
				playError();
				toast(getString(R.string.m3_sia_storerNotExiest));
			}
		}
	}
}
