package com.hk.alsalia.comm;

import android.content.Context;
import android.text.InputType;

/**
 *单行文本录入对话框，可设置提示文字与输入类型
 * Works as HKDialogInput. inputType is an android.text.InputType value, e.g. 1 for plain text
 * or 2 for a number; 0 keeps the layout's type.
 */
public abstract class HKDialogInputText extends HKDialogInput {

	String hint;
	int inputType = InputType.TYPE_CLASS_TEXT;

	public HKDialogInputText(Context context, String title, String hint, String defaultValue, int inputType){
		super(context, title, defaultValue);
		this.hint=hint;
		this.inputType=inputType;
	}

	@Override
	protected void ini(){
		if (hint!=null){
			vEdit.setHint(hint);
		}
		if (inputType!=0){
			vEdit.setInputType(inputType);
			// setInputType resets the cursor, so the default text is selected again.
			vEdit.setSelection(0, vEdit.getText().length());
		}
	}
}
