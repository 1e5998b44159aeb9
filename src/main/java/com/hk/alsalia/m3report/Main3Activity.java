/*
 * Main menu for the M3 report module, with four text entries that open the task-finish,
 * storer-code, storer-quantity and data-sync screens. onCreate sends every entry's click to
 * onClick and applies module rights through MainActivity.setTextViewEnabled. It also hides the
 * storer-code entry. Before any screen opens, onClick checks three cache flags in order. The first
 * flag that is false starts a task to load that cache and drops the click, so the user must tap
 * again later.
 */
package com.hk.alsalia.m3report;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.MainActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.TaskGetPersonnalNameCache;
import com.hk.alsalia.comm.TaskGetStockNameCache;
import com.hk.alsalia.comm.TaskGetSysStateCache;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.datasync.DataSynActivity;

/**M3 所有界面的主页面*/
public class Main3Activity extends BaseActivity implements View.OnClickListener {

	TextView vTaskFinishInfo;
	TextView vStorerCodeInfo ;
	TextView vStorerQtyInfo ;
	TextView vDataSync;

    TaskGetSysStateCache taskGetSysState;
	TaskGetStockNameCache taskGetStockNameCache;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_main_tab_c);
        
        vTaskFinishInfo = (TextView) findViewById(R.id.m3_main_TaskFinishInfo);
        vStorerCodeInfo = (TextView) findViewById(R.id.m3_main_StorerCodeInfo);
        vStorerQtyInfo = (TextView) findViewById(R.id.m3_main_StroerQtyInfo);
        vDataSync=(TextView) findViewById(R.id.m3_main_DataSync);
        
		vTaskFinishInfo.setOnClickListener(this);
		vStorerCodeInfo.setOnClickListener(this);
		vStorerQtyInfo.setOnClickListener(this);
		vDataSync.setOnClickListener(this);
        
        setModuleRight();
        
        setTitle(getString(R.string.m3_menu_title));
        
        // Runs after setModuleRight, so this entry stays hidden whatever its right, even though it
        // has a listener and a click case.
        vStorerCodeInfo.setVisibility(View.GONE);
        
    }
	
	private void setModuleRight() {
		// Enable each entry according to the user's module right
		MainActivity.setTextViewEnabled(vTaskFinishInfo, "WMS_MgPersGuide");
		MainActivity.setTextViewEnabled(vStorerCodeInfo, "");
		MainActivity.setTextViewEnabled(vStorerQtyInfo, "");
		MainActivity.setTextViewEnabled(vDataSync, "");
	}

	public void onClick(View v) {
    	// The checks short-circuit, so each click starts at most one load task, and navigation
    	// happens only when all three flags are already true.
    	if(!checkAndGetSysStateCache()) return;
    	if(!checkAndGetStockNameCache())  return;
    	if(!checkAndGetPersonnelCache())  return;
        
        switch(v.getId()){
        	case R.id.m3_main_TaskFinishInfo:
        		//TaskFinishInfo
        		gotoActivity(TaskFinishInfoActivity.class);
        		break;
        	case R.id.m3_main_StorerCodeInfo:
        		//StorercodeInfo
        		gotoActivity(StorerCodeInfoActivity.class);
        		break;
        	case R.id.m3_main_StroerQtyInfo:
        		//StorerQtyInfo
        		gotoActivity(StorerQtyInfoActivity.class);
        		break;
        	case R.id.m3_main_DataSync:
				gotoActivity(DataSynActivity.class);
        		break;
        	default:
        		break;
        }
    }
    
    /**
     * Reads the stored flag. When it is false, this starts a task to fill the system-state cache
     * and returns false so onClick stops. The next two methods follow the same pattern for stock
     * names and personnel names.
     */
    private boolean checkAndGetSysStateCache(){
        boolean rt = UtilPre.getBoolean(this, UtilPre.Str.isSysStateCache);
        if(!rt){
            new TaskGetSysStateCache(this).execute();
        }
        return rt;
    }
	private boolean checkAndGetStockNameCache(){
		boolean rt = UtilPre.getBoolean(this, UtilPre.Str.isStockNameCache);
        if(!rt){
            new TaskGetStockNameCache(this).execute();
        }
        return rt;
	}
	private boolean checkAndGetPersonnelCache(){
		boolean rt = UtilPre.getBoolean(this, UtilPre.Str.isPersonnelNameCache);
        if(!rt){
            new TaskGetPersonnalNameCache(this).execute();
        }
        return rt;
	}

	/** Sub based on the value, disable the button   */
	public void setTextViewEnabled(TextView view, boolean enabled) {
		view.setEnabled(enabled);
		if (enabled) {
			view.setTextColor(Color.BLACK);
		} else {
			view.setTextColor(Color.rgb(220, 220, 220));
		}
	}
}
