/*
 * Collects free-text feedback and submits it with a TaskGetWhenNotLoginedIn request. On success
 * the text box is cleared and a confirmation toast is shown. String, toast and emptiness helpers
 * come from BaseActivity, so this screen also needs a logged-in user when it is created.
 */
package com.hk.alsalia;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.comm.Config;
import com.hk.alsalia.comm.TaskGetWhenNotLoginedIn;

import java.util.ArrayList;

public class AdviceActivity extends BaseActivity implements View.OnClickListener{

	EditText vAdviceContent ;
	Button vSubmit ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		
		vAdviceContent = (EditText) findViewById(R.id.more_advice_msg);
		vSubmit = (Button) findViewById(R.id.more_advice_ok);
		vSubmit.setOnClickListener(this);
		setTitle(getStr(R.string.about_advice1));
	}

	@Override
	public void onClick(View v) {
		// Blank input is ignored without any message: getStr trims the text, so "   " becomes ""
		// and isNull returns true. The text "null" in any case is ignored the same way.
		if(v.getId()==R.id.more_advice_ok){
			if(isNull(getStr(vAdviceContent)) ){
				return ;
			}
			new TaskGetWhenNotLoginedIn(this, "SDI_AdviceSubmit", new String[]{"imei",Config.URLServer,"Android_BDS",LoginActivity.currentVersion,getStr(vAdviceContent)}) {
				@Override
				public void onTaskSuccess(DataTable[] tabs, boolean ret, String msg, ArrayList<String> listMsg) {
					vAdviceContent.setText("");
					toast(AdviceActivity.this.getStr(R.string.about_getAdvice));
	        	}
			}.execute();
		}
	}
}
