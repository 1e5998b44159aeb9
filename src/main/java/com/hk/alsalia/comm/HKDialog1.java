package com.hk.alsalia.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.hk.alsalia.R;

/**
 *提示对话框，只显示确定按钮
 * Subclasses may override btnOKClick and onBtnCancelClick; both dismiss by default. The Cancel
 * button is hidden unless setButtonVisible(2, true) is called (HKDialog2 shows it); Back takes
 * the Cancel path.
 */
public class HKDialog1 extends Dialog implements View.OnClickListener {
	TextView vTitle, vMsg;
	Button bt_ok, bt_cancel;

	Context context;
	String msg;
	String title;

	public HKDialog1(Context context){
		super(context);
		this.context=context;
	}

	public HKDialog1(Context context, String msg){
		this(context);
		this.msg=msg;
	}

	public HKDialog1(Context context, String title, String msg){
		this(context, msg);
		this.title=title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hk_dialog_1);

		vTitle=(TextView) findViewById(R.id.hk_dialog_1_title);
		vMsg=(TextView) findViewById(R.id.hk_dialog_1_msg);
		bt_ok=(Button) findViewById(R.id.hk_dialog_1_ok);
		bt_cancel=(Button) findViewById(R.id.hk_dialog_1_cancel);

		bt_ok.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		bt_cancel.setVisibility(Button.GONE);

		// An empty title falls back to the hint title.
		if (title==null || "".equals(title)){
			title=context.getString(R.string.hk_dialog_title);
		}
		vTitle.setText(title);
		vMsg.setText(msg==null ? "" : msg);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if(lp != null){
			lp.width = Util.dip2px(context, 280);
		}
		// A tap outside must not skip the message.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Only takes effect before show(); after it, the text is set on the view directly.
	 */
	public void setMsg(String msg){
		this.msg=msg;
		if (vMsg!=null){
			vMsg.setText(msg);
		}
	}

	/**
	 * ButtonID 1 is OK and 2 is Cancel. Call after show(), when the buttons exist.
	 */
	public void setButtonVisible(int ButtonID, boolean IsVisible){
		Button bt = ButtonID==1 ? bt_ok : (ButtonID==2 ? bt_cancel : null);
		if (bt!=null){
			bt.setVisibility(IsVisible ? Button.VISIBLE : Button.GONE);
		}
	}

	public void setButtonText(int ButtonID, String Text){
		Button bt = ButtonID==1 ? bt_ok : (ButtonID==2 ? bt_cancel : null);
		if (bt!=null && !Util.isNull(Text)){
			bt.setText(Text);
		}
	}

	protected void btnOKClick(){
		dismiss();
	}

	public void onBtnCancelClick(){
		dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.hk_dialog_1_ok:
			btnOKClick();
			break;
		case R.id.hk_dialog_1_cancel:
			onBtnCancelClick();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		onBtnCancelClick();
	}
}
