/*
 * Dialog that collects a barcode and a quantity and hands them to the subclass's
 * onBtnOKClick(code, qty), then closes. Enter on the code field moves focus to quantity; Enter on
 * quantity or the OK button submits, and an empty quantity is sent as 1. Subclasses add their own
 * setup in ini, which runs at the end of onCreate once the views exist. Back closes the dialog.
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
 *录入条码与数量的对话框，数量为空时按1提交
 */
public abstract class DialogCodeAdd extends Dialog implements android.view.View.OnClickListener {
	public Button bt_ok,bt_cancel;
	
	private EditText vCode,vQty;
    String msg = "",title;
    Context context;
    public DialogCodeAdd(Context context){
        super(context);
        this.context=context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	    // Window features are requested before super.onCreate and setContentView, because
    	    // Android rejects feature requests once content is set.
    	    requestWindowFeature(Window.FEATURE_NO_TITLE);
    	    requestWindowFeature(-1);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.dialog_code_add);
	        vCode=(EditText) findViewById(R.id.dialog_code_add_code);
	        vQty=(EditText) findViewById(R.id.dialog_code_add_qty);
	        
	        bt_ok=(Button) findViewById(R.id.dialog_code_add_ok);
	        bt_cancel=(Button) findViewById(R.id.dialog_code_add_cancel);
	        bt_ok.setOnClickListener(this);
	        bt_cancel.setOnClickListener(this);
	        
	        vCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                 @Override
                 public boolean onEditorAction(TextView arg0, int arg1, KeyEvent event) {
                     // Action id 0 is IME_NULL (such as a hardware Enter) and 6 is
                     // IME_ACTION_DONE; other actions fall through to default handling.
                     if (arg1 == 0||arg1==6) {
                    	 vQty.requestFocus();
	        		   return true;
	        	   }
	        	   return false;
               }
           });
	        
	        vQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                 @Override
                 public boolean onEditorAction(TextView arg0, int arg1, KeyEvent event) {
                     if (arg1 == 0||arg1==6) {
                    	 btnOKClick();
	        		   return true;
	        	   }
	        	   return false;
               }
           });
	        
	        WindowManager.LayoutParams lp = getWindow().getAttributes();
			if(lp != null){
				
				// 280 dp is turned into pixels for the device's density, so the dialog is the same
				// physical width on any screen.
				int dialogWidth = Util.dip2px(context, 280);
				lp.width = dialogWidth;

			}
	        ini();
    }
    protected void ini(){

    }
    
    private void btnOKClick(){
        String Qty=vQty.getText().toString();
        // A blank quantity submits 1; otherwise Util.toInt parses the text. The code is passed as
        // typed, even when empty.
        if(Util.isNull(Qty)){
        	onBtnOKClick(vCode.getText().toString(),1);
        }else{
        	onBtnOKClick(vCode.getText().toString(),Util.toInt(vQty.getText().toString()));
        }
        // Dismissing after the callback lets the callback still read the dialog's fields.
        dismiss();
    }
    
    protected abstract void onBtnOKClick(String code,int qty);
    
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.dialog_code_add_cancel:
			dismiss();
			break;
		case R.id.dialog_code_add_ok:
			btnOKClick();
			break;
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       if(keyCode == KeyEvent.KEYCODE_BACK){
    	   dismiss();  	   
       }
        // True is returned for every key, so keys other than Back never reach the default dialog
        // handling.
        return true;
    }
}
