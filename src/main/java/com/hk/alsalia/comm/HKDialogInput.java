/*
 * Single-line text input dialog: constructors store a title and default value, onCreate builds the
 * views and puts in the default text fully selected. OK, or any editor action from the keyboard,
 * runs onBtnOKClick(), which passes the text to the subclass's onBtnOKClick(String) and then
 * dismisses; Cancel goes through onBtnCancelClick. The button fields are null until onCreate, so
 * setButtonVisible and setButtonText only work after the dialog is shown. Subclasses add setup in
 * ini, called last in onCreate.
 */
package com.hk.alsalia.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk.alsalia.R;

/**
 *单行文本录入对话框
 */
public abstract class HKDialogInput extends Dialog implements android.view.View.OnClickListener {
	public TextView vTitle;
	public EditText vEdit;
	public Button btOK,btCancel;
	
	
	String value="";
    String title;
    Context context;
  
    public HKDialogInput(Context context){
        super(context);
        this.context=context;
    }
    
    /**
     * Chains to the one-argument constructor so the context is stored the same way.
     */
    public HKDialogInput(Context context, String defaultValue){
    	this(context);
        value=defaultValue;
    }
    
    public HKDialogInput(Context context, String title,String defaultValue){
        this(context,defaultValue);
        this.title=title;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	    requestWindowFeature(Window.FEATURE_NO_TITLE);
    	    requestWindowFeature(-1);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.hk_dialog_input);
	        
	        vTitle=(TextView) findViewById(R.id.hk_dialog_input_title);
	        vEdit=(EditText) findViewById(R.id.hk_dialog_input_edit);
	        
	        btOK=(Button) findViewById(R.id.hk_dialog_input_ok);
	        btCancel=(Button) findViewById(R.id.hk_dialog_input_cancel);
	        
	        btOK.setOnClickListener(this);
	        btCancel.setOnClickListener(this);
	        
	        // A null or empty title is replaced by the default label.
	        if (title==null || "".equals(title)){
	        	title="录入";
	        }
	        vTitle.setText(title);
	        
	        // Null becomes "" so the length call below cannot fail.
	        if(value==null||"".equals(value)){
	        	value="";
	        }
	        vEdit.setText(value);
	        // The whole default text is selected, so typing replaces it.
	        vEdit.setSelection(0,value.length());
	        
	        WindowManager.LayoutParams lp = getWindow().getAttributes();
			if(lp != null){
				int dialogWidth = Util.dip2px(context, 280);
				lp.width = dialogWidth;
			}
	        
	        System.out.println("HKDialogInput:afterTextChanged:");

         // 委托处理虚拟键盘回车事件
	        vEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Every editor action id submits, unlike DialogCodeAdd which filters ids;
						// returning false lets default handling go on after the dialog is
						// dismissed.
						onBtnOKClick();

						return false;
					}

				});
	        ini();
    }
    
    protected void ini(){
    }
	
    public void setHeight( int height){
    	WindowManager.LayoutParams lp = getWindow().getAttributes();
		if(lp != null){			
			lp.height = height;
		}
    }
    
    /**
     * ButtonID 1 is OK and 2 is Cancel; other ids do nothing. GONE also frees the button's layout
     * space.
     */
    public void setButtonVisible( int ButtonID,boolean IsVisible){
    	switch(ButtonID){
    	case 1:
    		if (IsVisible){
    			btOK.setVisibility(Button.VISIBLE);
    		}else{
    			btOK.setVisibility(Button.GONE);
    		}
    		break;
    	case 2:
    		if (IsVisible){
    			btCancel.setVisibility(Button.VISIBLE);
    		}else{
    			btCancel.setVisibility(Button.GONE);
    		}
    		break;
    	}
    }
    
    public void setButtonText( int ButtonID,String Text){
    	// Blank text keeps the current label.
    	if (Util.isNull(Text))return;
    	switch(ButtonID){
    	case 1:
    		btOK.setText(Text);
    		break;
    	case 2:
    		btCancel.setText(Text);
    		break;
    	}
    }
    
    /**
     * Takes effect only before onCreate, because that is where value is copied into the edit box.
     */
    public void setDefaultValue( String Value){
		value=Value;
	}
    
    protected void onBtnOKClick(){
        onBtnOKClick(vEdit.getText().toString());
        dismiss();
    }
    
    protected abstract void onBtnOKClick(String Value);
    
	protected void onBtnCancelClick(){
        dismiss();
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.hk_dialog_input_cancel:
			onBtnCancelClick();
			break;
		case R.id.hk_dialog_input_ok:
			onBtnOKClick();
			break;
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       if(keyCode == KeyEvent.KEYCODE_BACK){
    	   dismiss();  	   
       }
        // Every key is consumed, so only Back does anything here.
        return true;
    }
}
