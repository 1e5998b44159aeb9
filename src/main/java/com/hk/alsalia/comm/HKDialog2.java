/*
 * Variant of HKDialog1 that shows the cancel button and leaves the OK action to the subclass: OK
 * runs onBtnOKClick and then dismisses. The constructors take the message as text or a string
 * resource, with an optional title.
 */
package com.hk.alsalia.comm;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

/**
 *显示取消按钮，需要实现确定按钮事件
 */
public abstract class HKDialog2 extends HKDialog1 {

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made visible after the base onCreate, so every dialog of this kind offers cancel.
		bt_cancel.setVisibility(Button.VISIBLE);
	}
    public HKDialog2(Context context){
        super( context);
        this.context=context;
    }

    public HKDialog2(Context context, String msg){
        super(context);
        this.context=context;
        this.msg=msg;
    }
    
    public HKDialog2(Context context, int MsgID) {
        super(context);
        this.context=context;
        // The resource id is resolved to text at construction, so msg is already a string when the
        // dialog is built.
        msg=context.getString(MsgID);
    }
    
    public HKDialog2(Context context, String title, String msg) {
        super(context);
        this.context=context;
        this.title=title;
        this.msg=msg;
    }
    
    @Override
    protected void btnOKClick(){
        onBtnOKClick();
        dismiss();
    }
    
    protected abstract void onBtnOKClick();
    
}
