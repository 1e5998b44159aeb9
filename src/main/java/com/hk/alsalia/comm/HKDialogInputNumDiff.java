/*
 * Shows a dialog where the user types a whole number and picks its sign with two radio buttons.
 * The OK button, the keyboard's editor action, or a newline typed into the field all go through
 * onBtnOKClick(). That method turns the text into an int, negates it when the first radio is
 * chosen, hands it to the subclass's onBtnOKClick(int) and closes the dialog. onCreate must run
 * before ini() or the button setters, because it is where the views are looked up. When the ERP
 * parameter "WM0010" equals "0", entry is blocked.
 */
package com.hk.alsalia.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hk.alsalia.R;

public abstract class HKDialogInputNumDiff extends Dialog implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	public TextView vTitle;
	public EditText vEdit;
	public Button btOK, btCancel;
	RadioGroup radioGroup;
	
	/**
	 * Sign mode: 1 passes the number unchanged and -1 negates it. It starts at 1, so confirming
	 * without touching the radios keeps the typed value. The value 2 is handled the same as 1.
	 */
	int inputMode=1;

	Context context;
	String title;

	public HKDialogInputNumDiff(Context context) {
		super(context);
		this.context = context;
	}

	public HKDialogInputNumDiff(Context context, int themeResId) {
		this(context);
	}

	public HKDialogInputNumDiff(Context context, String title, int themeResId) {
		this(context, themeResId);

		this.title = title;
	}

	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(-1);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.hk_dialog_input_1);

		vTitle = (TextView) findViewById(R.id.hk_dialog_input_title);
		vEdit = (EditText) findViewById(R.id.hk_dialog_input_edit);
		btOK = (Button) findViewById(R.id.hk_dialog_input_ok);
		btCancel = (Button) findViewById(R.id.hk_dialog_input_cancel);

		radioGroup=(RadioGroup)findViewById(R.id.hk_dialog_input_radioGroup);

		btOK.setOnClickListener(this);
		btCancel.setOnClickListener(this);

		radioGroup.setOnCheckedChangeListener(this);

		// A null or empty title falls back to the base_Scan string.
		if (title == null || "".equals(title)) {
			title = getContext().getString(R.string.base_Scan);
		}
		vTitle.setText(title);

		ViewGroup.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

		if (p != null) {
			p.width = Util.dip2px(context, 280); // 宽度为 280dp
		}

		// This fires for any actionId and confirms the entry. Returning false leaves the editor's
		// default handling in place.
		vEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				onBtnOKClick();
				return false;
			}
		});
		vEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A newline anywhere in the text submits it, so input that ends with Enter
				// confirms without a tap.
				if (s.toString().indexOf("\n") >= 0) {
					onBtnOKClick();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ini();
	}

	protected void ini() {
		// Selects all the text, so the first typed character replaces it.
		vEdit.setSelection(0, vEdit.length());
		
		// Disabling OK blocks only the button. The editor action and newline paths can still reach
		// onBtnOKClick(), so that method checks the same parameter again.
		if(Comm.getERPSysParam("WM0010").equals("0")){
			btOK.setEnabled(false);
			vEdit.setText(getContext().getString(R.string.base_noScan));
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		System.out.println("inputMode1:"+inputMode);
		// Either radio resets the text to "1" and selects it. For example, picking radio0 and
		// confirming at once yields -1.
		switch (checkedId) {
		case R.id.hk_dialog_input_radio0:
			inputMode=-1;
			vEdit.setText("1");
			vEdit.setSelection(0,vEdit.length());
			break;
		case R.id.hk_dialog_input_radio1:
			inputMode=1;
			vEdit.setText("1");
			vEdit.setSelection(0,vEdit.length());
			break;

		default:
			break;
		}
		System.out.println("inputMode2:"+inputMode);
	}

	public void setHeight(int height) {
		ViewGroup.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

		if (p != null) {
			p.height = height;
		}
	}

	/**
	 * buttonType 1 is OK and 2 is Cancel; other values do nothing. Call this only after onCreate
	 * has found the buttons.
	 */
	public void setButtonVisible(int buttonType, boolean visible) {
		switch (buttonType) {
		case 1:
			if (visible) {
				btOK.setVisibility(View.VISIBLE);
			} else {
				btOK.setVisibility(View.GONE);
			}
			break;
		case 2:
			if (visible) {
				btCancel.setVisibility(View.VISIBLE);
			} else {
				btCancel.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	public void setButtonText(int buttonType, String value) {
		// When Util.isNull accepts the value, the button text stays as it is.
		if (Util.isNull(value)) {
			return;
		}
		switch (buttonType) {
		case 1:
			btOK.setText(value);
			break;
		case 2:
			btCancel.setText(value);
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the number with its sign already applied.
	 */
	protected abstract void onBtnOKClick(int num);

	protected void onBtnOKClick() {
		if(Comm.getERPSysParam("WM0010").equals("0")){
			Toast.makeText(context, getContext().getString(R.string.base_noScan), Toast.LENGTH_SHORT).show();
			this.dismiss();
			return;
		}
		
		switch (inputMode) {
		case -1:// 差异录入
			// Example: the text "5" in mode -1 passes -5.
			onBtnOKClick(Util.toInt(vEdit.getText().toString())*-1);
			this.dismiss();
			break;
			
		case 1:// 正常录入
			onBtnOKClick(Util.toInt(vEdit.getText().toString()));
			this.dismiss();
			break;
			
		case 2:
			onBtnOKClick(Util.toInt(vEdit.getText().toString()));
			this.dismiss();
			break;

		default:
			break;
		}
		
	}

	protected void onBtnCancelClick() {
		this.dismiss();
	}
	
	public void setDefaultValue(int n){
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.hk_dialog_input_ok:
			onBtnOKClick();
			break;
		case R.id.hk_dialog_input_cancel:
			onBtnCancelClick();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the dialog. Returning true for every key keeps all keys from reaching
		// Dialog's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			this.dismiss();
		}
		return true;
	}

}
