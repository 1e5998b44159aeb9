/*
 * Base activity that registers each instance with BaseApplication and sets the window's input and
 * pixel format, without checking for a logged-in user. It offers shared helpers: a lazily created
 * loading dialog, OK dialogs, toasts through one reused HKToast, emptiness checks, navigation and
 * trimmed text reads. The mDialogLoading field is shared by showDialogLoading, the back key
 * handler and onDestroy, which dismiss it and drop it.
 */
package com.hk.alsalia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKToast;
import com.hk.alsalia.comm.HkDialogLoading;

import java.util.List;

public class Base2Activity extends Activity {
	
	public String mTitle = "";
	public View vHeader ;
	public TextView vTitlePage ;
	public BaseApplication app;
	public HkDialogLoading mDialogLoading ;
	HKToast toast ;
	Resources res ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// res must be set before getStr(int) or toast(int) is used; subclasses call these only
		// after super.onCreate.
		res = getResources();
		//应用Application类
		app = (BaseApplication) getApplication() ;
		//把当前的activity放入到集合中。
		app.addActivity(this);
		// 软键盘弹出时平移窗口内容
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// 窗口使用RGBA_8888像素格式
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	/**
	 * The header view is looked up again on each call, so the call must come after setContentView.
	 * If the layout has no header_title view, the NullPointerException is swallowed and no title
	 * is set.
	 */
	protected void setTitle(String title){
		try{
			vTitlePage = (TextView) findViewById(R.id.header_title);
			vTitlePage.setText(title);
		}catch(Exception e){
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			// Back dismisses any loading dialog and finishes the activity, and the event is still
			// passed to the superclass, whose result is returned.
			case KeyEvent.KEYCODE_BACK : 
				if(mDialogLoading!=null)
					mDialogLoading.dismiss();
				mDialogLoading = null ;
				finish();
				break ;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed only while it is showing, and the reference is dropped, so a
		// later showDialogLoading(true) builds a new one.
		if(mDialogLoading!=null && mDialogLoading.isShowing())
			mDialogLoading.dismiss();
		mDialogLoading = null ;
		super.onDestroy();
	}
	
	//..................................common ui control ..............................................//
	public void showDialogLoading(boolean nShow){
		// One dialog is created and then reused. Passing false when none was ever created does
		// nothing.
		if(nShow ){
			if(mDialogLoading==null){
				mDialogLoading = new HkDialogLoading(this) ;
			}
			mDialogLoading.show();
		}
		else if(mDialogLoading!=null && mDialogLoading.isShowing()){
			mDialogLoading.dismiss();
		}
	}
	
	public void showDialogOK(int Msg){
		showDialogOK(getStr(Msg));
	}
	
	public void showDialogOK(String Msg){
		new HKDialog1(this, Msg).show();
	}
	
	//..................................common attr data ..............................................//
	
	public String getCompanyID(){
		return Comm.CompanyID;
	}
	
	public String getStockID(){
		return Comm.StockID;
	}
	
	public String getUserID(){
		return Comm.UserID;
	}
	
	public String getPersonnelID(){
		// Needs app set in onCreate and app.user non-null; BaseApplication creates a User in its
		// own onCreate.
		return app.user.PersonnelID;
	}
	
	//.................................................validate  method......................................//
	public boolean isNull(EditText vet){
		// No trimming is done here, so "  " is not empty, while "" and "null" in any case are.
		String s = vet.getText().toString();
		return s==null || "".equals(s) || "null".equalsIgnoreCase(s);
	}
	
	public boolean isNull(TextView txt){
		String s = txt.getText().toString();
		return s==null || "".equals(s) || "null".equalsIgnoreCase(s);
	}
	
	public boolean isNull(String s){
		return s==null || "".equals(s) || "null".equalsIgnoreCase(s);
	}
	
	/**
	 * A null list and a list of size 0 both count as empty.
	 */
	public boolean isNull(List<?> list){
		return (list == null || list.size()<=0);
	}
	
	public boolean isStr(String s){
		return !isNull(s);
	}
	
	// ............................. activity or query method ..........................................//
	public void gotoExistActivity(Class<?> cls){
		Intent intent =  new Intent(this, cls) ;
		// REORDER_TO_FRONT brings an existing instance of cls in the task to the top; only when
		// none exists is a new one created.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	public void gotoActivity(Class<?> cls){
		Intent intent =  new Intent(this, cls) ;
		startActivity(intent);		
	}
	
	// ............................. common ui method ..........................................//
	public void toast(String s){
		toastMy(s, Toast.LENGTH_LONG);
	}
	
	public void toast(int idMsg){
		toastMy(res.getString(idMsg), Toast.LENGTH_LONG);
	}
	
	public void toastLong(String s){
		toastMy(s, Toast.LENGTH_LONG);
	}
	
	public void toastLong(int idMsg){
		toastMy(res.getString(idMsg), Toast.LENGTH_LONG);
	}
	
	public void toastMy(String s, int nTime){
		// One HKToast per activity is reused. Later calls change its message and duration and
		// show it again.
		if(toast==null ){
			toast = new HKToast(this, s, nTime);
			toast.show();
		}
		else{
			toast.setMsg(s);
			toast.setDuration(nTime);
			toast.show();
		}
	}
	
	// ............................. common object value method ..........................................//
	public String getStr(int nId){
		return res.getString(nId);
	}
	
	/**
	 * Returns null for a null view and otherwise the trimmed text, so whitespace-only input reads
	 * as "" and isNull(String) treats it as empty.
	 */
	public String getStr(EditText vet){
		if(vet==null ) 
			return null ;
		return vet.getText().toString().trim();
	}
	
	public String getStr(TextView txt){
		if(txt==null ) 
			return null ;
		return txt.getText().toString().trim();
	}

	
}
