/*
 * Application singleton that keeps a list of registered activities, a fresh User, and static state
 * shared across the app: a reader API handle, connection and inventory flags, and tag counters. On
 * creation it marks the app as opened through StoredData and installs a default uncaught-exception
 * handler. On a crash, that handler shows a toast from a helper thread and waits one second. It
 * then writes the stack trace to a time-stamped file, schedules the login screen to reopen two
 * seconds later, finishes the tracked activities and kills the process.
 */
package com.hk.alsalia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.hk.alsalia.pojo.User;
import com.quaneFen.rfid.RRUA100API;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseApplication extends Application {
	/**
	 * Application管理类:判断第一次压软件时的初始化工作 设置全局异常捕获
	 */
	private static BaseApplication instance ;
	public static  Fragment fragment;
	
	public static String mLast_addr = null;
	/** 总标签数 */
	public static volatile int TOTAL_TAGS;
	/** 当前数据集中的标签数 */
	public static volatile int UNIQUE_TAGS;
	public static volatile  boolean mIsInventoryRunning = false;	
	/** 连接标志 */
	public static	volatile		boolean		isConnectDevice		=	false;
	
	public static RRUA100API mA100 = null;
	//	是否需要捕获崩溃异常
	protected boolean isNeedCaughtExeption = true;
	private MyUncaughtExceptionHandler uncaughtExceptionHandler;
	public String crashFilePath;
	public User user;
	/**
	 * Entries are added by addActivity and stay until removeActivity; finishAllActivity skips null
	 * entries.
	 */
	private List<Activity> activityList;
	public String packgeName;

	@Override
	public void onCreate() {
		super.onCreate();
		
		this.activityList = new ArrayList<Activity>();
		
		user = new User();
		
		// Set here, so getThis returns null until this onCreate has run.
		instance = this ;
		StoredData.getThis().markOpenApp() ;
		packgeName = this.getPackageName();
		// The path ends with a slash, so saveCatchInfo2File can append the file name directly.
		crashFilePath= Environment.getExternalStorageDirectory()+ "/HKDownload/" + packgeName + "/crash/";
		if (isNeedCaughtExeption) {
			cauchException();
		}
	}
	
	public static BaseApplication getThis(){
		return instance ;
	}
	PendingIntent restartIntent;
	/**
	 * 设置全局异常捕获
	 */
	private void cauchException() {
		Intent intent = new Intent();
		// The class name is built from the package name, so it resolves only if LoginActivity's
		// package equals the application package name.
		intent.setClassName(packgeName , packgeName + ".LoginActivity");
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code
		// before the new one is created.
		this.restartIntent = PendingIntent.getActivity(getApplicationContext(), -1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		this.uncaughtExceptionHandler = new MyUncaughtExceptionHandler();
		this.uncaughtExceptionHandler.init();
	}
	
	private class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler{
		private Thread.UncaughtExceptionHandler mDefaultHandler;
		public void init() {
			// The previous handler is kept, so a crash that handleException declines still reaches
			// it; handleException declines only a null throwable.
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);		
        }
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			System.out.println(getString(R.string.base_getException));
			if (handleException(ex)) {
				System.out.println(getString(R.string.base_getException1));
				try {
					// The one-second pause gives the toast thread time to show its message before
					// the process is killed.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
				
				saveCatchInfo2File(ex);  
				Log.e("AndroidRuntime" , "" , ex);  
				
				// 2秒后重新启动登录界面
				AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE); 
				// An RTC alarm set to two seconds from now reopens the login screen after the
				// process has exited.
				alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, restartIntent);
				finishAllActivity() ;
				finishProgram();
				return;
			}
			if(mDefaultHandler!=null){
				mDefaultHandler.uncaughtException(thread, ex);
			}
		}
	}
	

	/**
	 * Returns false only for null, so every real throwable takes the restart path. Toast needs a
	 * Looper, so the helper thread prepares one and loops until the process dies.
	 */
	private boolean handleException(Throwable ex) {
		
		if (ex == null) {
			return false;
		}
		// 使用Toast来显示异常信息
		new Thread(){
			@Override
            public void run() {
				Looper.prepare();
				Toast.makeText(getApplicationContext(), getString(R.string.base_quit),
						Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		return true;
	}

	private String saveCatchInfo2File(Throwable ex) {

		final StringWriter writer = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		// The text is capped: a 5000-character trace keeps only its first 1999 characters.
		if (result.length() > 2000) {
			result = result.substring(0, 1999);
		}

		// Names are unique only to the second; a second crash in the same second writes to the
		// same file name.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String date = format.format(new Date());
		String catchInfo = "ErrorTime: " + date + " "
				+ "\r\n" + "packgeName: "
				+ packgeName + " " + "\r\n" + "ErrorInfo:" + "\r\n" + result;

		try {
			// 生成文件名 
			String fileName = date + ".txt";
			// When storage is not mounted, nothing is written but the name is still returned. The
			// method returns "" when the directory cannot be made and null when writing throws.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				System.out.println(getString(R.string.base_getException3));

				File dir = new File(crashFilePath);
				if (!dir.exists()) {
					if (!dir.mkdirs()) {
						System.out.println(getString(R.string.base_mkdirFailure));
						return "";
					}
				}
				System.out.println("filePath + fileName:" + crashFilePath + fileName);
				FileOutputStream fos = new FileOutputStream(crashFilePath
						+ fileName);
				try {
					fos.write(catchInfo.getBytes());
				} finally {
					fos.close();
				}
			}
			return fileName;
		} catch (Exception e) {
			System.out.println("an error occured while writing file..."
					+ e.getMessage());
		}
		return null;
	}
	
	
	/**
	 * 从List中删除当前的Activity
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		this.activityList.remove(activity);
	}

	/**
	 * 向List增加当前的Activity
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		this.activityList.add(activity);
	}

	/**
	 * 循环删除所有的Activity
	 */
	public void finishAllActivity() {
		// Each activity is finished, but the list itself is left unchanged.
		for (Activity activity : this.activityList) {
			if (activity != null) {
				activity.finish();
			}
		}
	}

	public void finishProgram() {
		// Ends this process at once, so no lifecycle callbacks run after this call.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
