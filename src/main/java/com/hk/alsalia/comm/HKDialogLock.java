/*
 * Shows a non-cancelable lock dialog that holds a SwitchView. Turning the switch off closes it,
 * and the Back and Home keys are swallowed. Subclasses can add setup through ini(), which runs
 * after the switch is in place.
 */
package com.hk.alsalia.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk.alsalia.R;

public class HKDialogLock extends Dialog {
	public TextView vTitle;
	public LinearLayout vContent;
	public ImageView bt_close;
	public View vChild;
	String title;
	int keyHomeCount = 0;
	Context context;

	public HKDialogLock(Context context) {
		super(context);
		this.context = context;
		// With cancel turned off, Back and touches outside do not close the dialog. It closes
		// through the switch or an explicit dismiss().
		this.setCancelable(false);
	}

	protected void onBtnCloseClick() {
		this.dismiss();
	}
	
	/**
	 * Hook that runs at the end of onCreate, after the switch has been added.
	 */
	protected void ini(){
		
	}

	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(-1);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.hk_dialog_lock);

		vContent = (LinearLayout) findViewById(R.id.hk_dialog_lock_layout);
		
		SwitchView s=new SwitchView(context);
		vContent.addView(s);
		
		s.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(boolean isChecked) {
				// Only switching off closes the dialog; switching on does nothing.
				if(!isChecked){
					HKDialogLock.this.dismiss();
				}
			}
		});

		ini();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home are consumed here. Every other key goes to Dialog's handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
