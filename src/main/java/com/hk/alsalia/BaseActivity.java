/*
 * Common base for screens that need a logged-in user. onCreate registers the activity with
 * BaseApplication and kills the whole process when Comm.UserID is empty. It has the same dialog,
 * toast, validation and navigation helpers as Base2Activity, plus a class-wide SoundPool that
 * readySound fills and releaseSound clears. The static play methods use that pool, so readySound
 * must have run first. Screens pass string parameters as "param0".."param9" with gotoActivity, and
 * the next screen reads them back with getBundleParam.
 */
package com.hk.alsalia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKToast;
import com.hk.alsalia.comm.HkDialogLoading;
import com.hk.alsalia.comm.Player;

import java.util.List;

public class BaseActivity extends Activity {
	
	public String mTitle = "";
	public TextView vTitlePage ;
	public BaseApplication app;
	public HkDialogLoading mDialogLoading ;
	HKToast toast ;
	protected Resources res ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//应用Application类
		app = (BaseApplication) getApplication() ;
		//把当前的activity放入到集合中。
		app.addActivity(this);
		res = getResources() ;
		// 检测当前是否登录，未登录则退出
		if ( isNull(Comm.UserID)) {
			app.finishProgram();
			return;
		}
		// 软键盘弹出时平移窗口内容
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// 窗口使用RGBA_8888像素格式
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}
	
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
		if(mDialogLoading!=null && mDialogLoading.isShowing())
			mDialogLoading.dismiss();
		mDialogLoading = null ;
		super.onDestroy();
	}
	
	//..................................common ui control ..............................................//
	public void showDialogLoading(boolean nShow){
		if(nShow ){
			if(this.mDialogLoading==null){
				this.mDialogLoading = new HkDialogLoading(this) ;
			}
			
			this.mDialogLoading.show();
		}
		else if(this.mDialogLoading!=null && this.mDialogLoading.isShowing()){
			this.mDialogLoading.dismiss();
		}
	}
	
	// 读取音频
    private static SoundPool soundPool;
    /**
     * Maps sound numbers 1, 2, 3, 5 and 6 to the sample IDs that the pool returns. It is static,
     * so it is shared by all activities.
     */
    private static SparseIntArray soundMap;
    /**
     * Holds the Player from the latest playVoice call; each call replaces it.
     */
    public static Player player;
 
    protected void readySound() {
    	// 将媒体音量调到最大
    	AudioManager	am	=	(AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	// Sets the music stream to its maximum volume on every call, even when the pool already
    	// exists.
    	am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0); 

        // The pool and map are built only once until releaseSound runs. The pool allows up to two
        // sounds to play at the same time.
        if (soundPool==null || soundMap==null) {
        	soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        	soundMap = new SparseIntArray();
        	soundMap.put(1, soundPool.load(this, R.raw.beep, 1));
        	soundMap.put(2, soundPool.load(this, R.raw.error, 1));
        	soundMap.put(3, soundPool.load(this, R.raw.stop, 1));
        	soundMap.put(5, soundPool.load(this, R.raw.failed, 1));
        	soundMap.put(6, soundPool.load(this, R.raw.win, 1));
		}
    }
    
    /**
     * Releases the pool that all activities share. After this, every play method throws a
     * NullPointerException until readySound runs again, because playSound uses soundPool and
     * soundMap directly.
     */
    protected void releaseSound(){
    	if (soundPool != null)
    		soundPool.release();
    	soundMap = null;
    	soundPool = null;
    }
    
    private static void playSound(int sound) {
            // Plays at full left and right volume, priority 1, with no loop and at normal rate.
            soundPool.play(soundMap.get(sound), 1, 1, 1, 0, 1f);
    }
    
    public static void playVoice(String content, Context ctx) {
    	// Each call creates and runs a new Player for the given text.
    	player = new Player(ctx);
    	player.execute(content);
    }
     
    public static void playBeep() {
    	playSound(1);
    }
 
    public static void playError() {
    	playSound(2);
    }
    
    public static void playStop() {
    	playSound(3);
    }
    
    public static void playWin() {
    	// 先停止其他声音，使之优先播放
    	soundPool.autoPause();
    	playSound(6);
    }
    
    /**
     * Shows the dialog first and then the error sound, which needs readySound to have run.
     */
    public void showDialogWithErrorSound(String Msg) {
    	showDialogOK(Msg);
    	playError();
    }
    
    public void showDialogWithStopSound(String Msg) {
    	showDialogOK(Msg);
    	playStop();
    }

    public void showDialogWithWinSound(String Msg) {
    	showDialogOK(Msg);
    	playWin();
    }
	
	public void showDialogOK(int Msg){
		showDialogOK(getStr(Msg));
	}
	
	public void showDialogOK(String Msg) {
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
		return app.user.PersonnelID;
	}
	
	//.................................................validate  method......................................//
	public boolean isNull(EditText vet){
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
	
	public boolean isNull(List<?> list){
		return (list == null || list.size()<=0);
	}
	
	public boolean isNull(Object[] array){
		return (array == null || array.length<=0);
	}
	
	public boolean isStr(String s){
		return !isNull(s);
	}
	
	// ............................. activity or query method ..........................................//
	public void gotoExistActivity(Class<?> cls){
		Intent intent =  new Intent(this, cls) ;
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	public void gotoActivityForResult(Class<?> cls, int nRequestCode){
		Intent intent =  new Intent(this, cls) ;
		startActivityForResult(intent, nRequestCode);
	}
	
	public void gotoActivity(Class<?> cls){
		Intent intent =  new Intent(this, cls) ;
		startActivity(intent);
	}
	
	/**
	 * 跳转到另一个activity
	 * @param cls -- 跳转目的地activity
	 * @param extraParams -- put到下一个activity中的参数，string类型；最多10个		 
	 */
	public void gotoActivity(Class<?> cls, String[] extraParams){
		Intent intent =  new Intent(this, cls) ;
		//以putString方式传递参数
		Bundle b = new Bundle() ;
		// A null array adds no extras, but an empty bundle is still attached. Entries past the
		// tenth are dropped: with 12 strings, only param0..param9 are put.
		int nLen = (extraParams!=null?extraParams.length:0);
		if(nLen>10) nLen = 10 ;
		for(int i=0; i<nLen; i++){
			String extraParam = extraParams[i] ;
			b.putString("param" + i, extraParam);
		}
		
		intent.putExtras(b);
		
		startActivity(intent);		
	}
	
	/**
	 * 返回当前activity传送过来的bundle参数。
	 * @param nPos --int 位置
	 * @return 参数值，没有bundle时返回空串
	 */
	public String getBundleParam(int nPos){
		// Returns "" only when the intent has no extras. If the key is missing, getString gives
		// null: after gotoActivity with two strings, getBundleParam(3) returns null.
		Intent intent = getIntent() ;
		
        Bundle bundle = intent.getExtras() ;
        if(bundle==null) return "" ;
        else return bundle.getString("param" + nPos) ;
	}
	
	// ............................. common ui method ..........................................//
	public void toast(String msg){
		toastMy(msg, Toast.LENGTH_LONG);
	}
	
	public void playErrorSoundWithToast(String msg){
		playError();
		toast(msg);
	}
	
	public void playStopSoundWithToast(String msg){
		playStop();
		toast(msg);
	}
	
	/**
	 * In this class, only this variant shows the toast for the short duration; every other toast
	 * method uses the long one.
	 */
	public void toastShort(String msg){
		toastMy(msg, Toast.LENGTH_SHORT);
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
		// Like Base2Activity, it reuses one HKToast per activity and changes its message and
		// duration before each show.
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
