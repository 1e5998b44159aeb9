/*
 * Information dialog with a title, a scrollable content area and a close icon. A title and content
 * view given to a constructor are only stored, then applied in ini at the end of onCreate, because
 * the views do not exist before that. setContent swaps the scroll area's content and works only
 * after onCreate. The close icon and Back both go through onBtnCloseClick, which subclasses can
 * override; other keys get default handling.
 */
package com.hk.alsalia.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hk.alsalia.R;

/**
 *带标题与可滚动内容区的信息对话框
 */
public class HKDialogInfo extends Dialog implements android.view.View.OnClickListener {
	public TextView vTitle;
	public ScrollView vContent;
	public ImageView bt_close;
	
    String title;
    Context context;
    
    public View vChild;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    requestWindowFeature(-1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hk_dialog_info);
        
        vTitle=(TextView) findViewById(R.id.dailog_info_title);
        vContent=(ScrollView) findViewById(R.id.dailog_info_content);

        bt_close=(ImageView) findViewById(R.id.dailog_info_close);
        bt_close.setOnClickListener(this);

        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
		if(lp != null){
			// Width is 90% of Comm.screenWidth, so the default 480 gives 432 pixels; the value is
			// only right if screenWidth has been set to the real screen.
			int dialogWidth = (int) (Comm.screenWidth*0.9);
			lp.width = dialogWidth;
		}
        ini();
    }
    
    protected void ini(){
    	if (title!=null){
			vTitle.setText(title);
		}
    	
    	if (vChild!=null){
			setContent(vChild);
		}
    }	
    

	
    
    public HKDialogInfo(Context context){
        super(context);
        this.context=context;
    }
    
    public HKDialogInfo(Context context, String title){
        super(context);
        this.context=context;
        this.title=title;
    }
    
    public HKDialogInfo(Context context, View aview){
        super(context);
        this.context=context;
        vChild=aview;
    }
    
    public HKDialogInfo(Context context, String title, View aview){
        super(context);
        this.context=context;
        this.title=title;
        vChild=aview;
    }
    
    /**
     * Height is in pixels and is written onto the window's attribute object.
     */
    public void setHeight( int height){
    	WindowManager.LayoutParams lp = getWindow().getAttributes();
		if(lp != null){			
			lp.height = height;
		}
    }
    
    public void setContent(View aview){
    	// ScrollView takes only one direct child, so the old content is removed before the new
    	// view is added.
    	vContent.removeAllViews();
    	vContent.addView(aview);
    }
    
    protected void onBtnCloseClick(){
    	dismiss();
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dailog_info_close:
			onBtnCloseClick();
			break;
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       if(keyCode == KeyEvent.KEYCODE_BACK){
    	   onBtnCloseClick();
    	   return true;
       }
       // Keys other than Back get the dialog's default handling.
       return super.onKeyDown(keyCode, event);
    }
}
