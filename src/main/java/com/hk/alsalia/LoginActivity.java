/*
 * Drives the login screen. On creation it records the screen size, reads the app version, device
 * identifier, saved user code, API key and server URL, then uploads any crash log newer than the
 * last one reported. Login has two stages. Without a chosen company, TaskGetCompany sends the
 * credentials to fetch the user's companies and version info into listCompany. Once a company is
 * set, TaskLogin sends the credentials with that company ID, and loginSuccess then publishes the
 * user into Comm and app.user and opens the main screen. mUserCode, mUserPassword, mCompanyID and
 * listCompany carry state between these steps, and a newer server version diverts login into the
 * download-and-install dialog.
 */
package com.hk.alsalia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk.calnovan.TaskDownload;
import com.hk.calnovan.TaskDownloadDialog;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.Config;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.TaskGetWhenNotLoginedIn;
import com.hk.alsalia.comm.UtilFile;
import com.hk.alsalia.comm.UtilNet;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.comm.UtilPre.Str;
import com.hk.alsalia.m4out.WeightGetWeightFromBluetooth;
import com.hk.alsalia.pojo.Company;
import com.hk.alsalia.pojo.User;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Base2Activity implements View.OnClickListener {
	/**
	 * Overwritten in ini with the installed package's versionName; it is shown on screen, sent
	 * with login and crash reports, and compared against newVersionNo.
	 */
	public static String currentVersion = "1.0";

	// UI references.
	private EditText vUserCode, vUserPassword;
	private TextView vCompany, vTitle, vVersion;
	private Button vLogin;
	private ImageView vLog;
	private String mUserID = "", mUserName = "", mUserCode = "", mUserPassword = "",
			mPersonnelID = "", mCompanyID = "", mCompanyName = "";

	/**
	 * Null means the companies for the current credentials have not been fetched yet, which makes
	 * showCompanySelect start TaskGetCompany instead of showing the popup.
	 */
	private ArrayList<Company> listCompany = null;
	private String imei = "";
	/**
	 * Replaced by the first ListVersionInfo row from TaskGetCompany. It is compared as a string,
	 * e.g. "1.2" against "1.152" gives '2' > '1' at the third character, so "1.2" counts as newer.
	 */
	private String newVersionNo = "1.0";
	private String versionInfo = "";
	private String ModifyDTM = "";
	TaskDownloadDialog dailogDownload;
	Context mContext;
	boolean isCompanyIDChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		System.out.println("savedInstanceState:" + savedInstanceState);
		// A non-null bundle means the system recreated this activity, so the user is told to log
		// in again.
		if (savedInstanceState != null) {
			toast(getString(R.string.login_reLogin));
		}
		// ------获取手机大小-------------------------------------------------------------------------------
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Comm.screenWidth = metrics.widthPixels;
		Comm.screenHeight = metrics.heightPixels;
		// ------------------------------------------------------------------------------------------------------
		// Set up the login form.
		vTitle = (TextView) findViewById(R.id.login_title);
		vVersion = (TextView) findViewById(R.id.login_version);
		vUserCode = (EditText) findViewById(R.id.login_UserCode);
		vUserPassword = (EditText) findViewById(R.id.login_UserPassword);
		vCompany = (TextView) findViewById(R.id.login_company);
		vLog = (ImageView) findViewById(R.id.login_logo);
		vLogin = (Button) findViewById(R.id.login_sign_in);
		vLogin.setOnClickListener(this);
		vLog.setOnClickListener(this);
		vCompany.setOnClickListener(this);
		vVersion.setOnClickListener(this);
		// A soft-keyboard action arrives with a null event and logs in at once. A hardware key
		// logs in only on ACTION_UP, but both down and up are consumed, so one key press triggers
		// one login.
		vUserPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						if (id == EditorInfo.IME_ACTION_SEND || id == EditorInfo.IME_NULL
								|| id == EditorInfo.IME_ACTION_DONE) {
							if (keyEvent == null) {
								attemptLogin();
							} else {
								if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
									attemptLogin();
								}
								return true;
							}
						}
						return false;
					}
				});
		vUserPassword.addTextChangedListener(new TextWatcher() {// 输入回车后自动登录
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The index must be above 0, so a newline typed into an empty field does not start
				// a login; beforeLogin strips the newline again.
				if (arg0.toString().indexOf("\n") > 0) {
					attemptLogin();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		// ---------------------------------------------------------------------------
		ini();
		sendCrashLog();
		// Replaces the listener set on vVersion above, so version clicks come here, with the same
		// doUpdate("") effect.
		vVersion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doUpdate("");
			}
		});
		// Runs after ini so that, in debug builds, the logo's listener is swapped for the offline
		// login shortcut.
		test();
	}

	void ini() {
		try {
			// If the package is not found, currentVersion keeps its previous value and
			// doWithVersion is skipped.
			currentVersion = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			doWithVersion(currentVersion);
		} catch (PackageManager.NameNotFoundException e) {

		}
		// 获取设备号------------------------------------------------------------
		imei=(
					((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))).getDeviceId();
		// ------------------------------------------------------------------------------
		if(isNull(imei)){//找不到IMEI时用ANDROID_ID
			// Falls back to ANDROID_ID when the telephony device ID is empty.
			imei=Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		}
		if (isNull(imei)) {
			toast(getString(R.string.login_unknowDevice)+"\n"+getString(R.string.login_imeiDefault));
		}
		// Published even when still empty after the warning, so later requests send whatever was
		// found.
		Comm.IMEI = imei;
		System.out.println("imei:" + imei);
		vTitle.setText(getString(R.string.login_title));
		vVersion.setText("v" + currentVersion);
		// -------------------------------------------------------------------------------
		mUserCode = UtilPre.getString(this, Str.UserCode);
		if (!isNull(mUserCode)) {
			vUserCode.setText(mUserCode);
			vUserPassword.requestFocus();
		}
		// -----------------------------------------------------------------------------------------------
		// 从配置文件读取服务器地址
		String APIKey = UtilPre.getString(this, Str.APIKey, "YOUR_API_KEY");
		String URLServer = UtilPre.get(this, Str.ServiceURL);
		Comm.DeviceModel = UtilPre.getInt(this, Str.DeviceModle);
		// The API key and the server URL are both required. If either is missing, the settings
		// screen opens and ini returns before Config.iniURL, leaving the derived URLs unbuilt.
		if (!isNull(APIKey)) {
			Comm.APIKey = APIKey;
		}else{
			toast(getString(R.string.APIKeyIsNull));
			gotoActivity(LoginSetActivity.class);
			return ;
		}
		if (!isNull(URLServer)) {
			Config.URLServer = URLServer;
		}else{
			toast(getString(R.string.login_urlIsNull));
			gotoActivity(LoginSetActivity.class);
			return;
		}
		// ---------------------------------------------------------------------------------------------
		// ----------------------------------------------------------------
		Config.iniURL();

	}

	private void doWithVersion(String version) {
		// Only for installed version "1.152" with launch mode 2 is the system-state cache flag
		// turned off.
		if(version.equals("1.152") && StoredData.getThis().getLaunchMode()==2){
			UtilPre.save(this, Str.isSysStateCache, false);
		}
		
	}

	void test() {
		if (Comm.debug) {
			vLog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Fixed identities and a session key are set and loginSuccess is called
					// directly, skipping the server, though the new-version and PersonnelID checks
					// still apply.
					mCompanyID = "HK";
					mUserID = "HK00000002";
					mUserCode = "hkh01";
					mUserName = "李元芳";
					mPersonnelID = "HK00000001";
					Comm.SessionKey = "DEBUG_SESSION_KEY";
					loginSuccess();
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_login, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_login_set) {
			gotoActivity(LoginSetActivity.class);
		}
		return super.onOptionsItemSelected(item);
	}

	boolean beforeLogin() {
		String t;
		t = getStr(vUserCode);
		// Removes the newline added by Enter and writes the cleaned text back, with the cursor at
		// the end, so the field and the stored password agree.
		String pwd = getStr(vUserPassword).replace("\n","");
		vUserPassword.setText(pwd);
		vUserPassword.setSelection(pwd.length());
		// When either the code or the password differs (ignoring case) from the last attempt, the
		// chosen company and cached list are dropped, so companies are fetched again for the new
		// credentials.
		if (!t.equalsIgnoreCase(mUserCode) || !pwd.equalsIgnoreCase(mUserPassword)) {
			vCompany.setText("");
			listCompany = null;
		}
		// Store values at the time of the login attempt.
		mUserCode = getStr(vUserCode);
		// Read after setText, so the newline is already gone here.
		mUserPassword = getStr(vUserPassword);
		// Reset errors.
		vUserCode.setError(null);
		if (isNull(mUserCode)) {
			vUserCode.setError(getString(R.string.error_field_required));
			vUserCode.requestFocus();
			return false;
		}

		vUserPassword.setError(null);
		if (isNull(mUserPassword)) {
			vUserPassword.setError(getString(R.string.error_field_required));
			vUserPassword.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * 选择公司(有多间公司时)
	 */
	void showCompanySelect() {
		if (!beforeLogin()) {
			return;
		}
		if (listCompany == null) {
			showDialogLoading(true);
			// The list arrives asynchronously. TaskGetCompany then either picks the first company
			// itself or calls back into this method, which then takes the popup branch.
			new TaskGetCompany().execute();
		} else {
			ArrayList<String> items = new ArrayList<String>();
			for (Company c : listCompany) {
				items.add(c.CompanyName);
			}
			new HKPopupMenu(this, getStr(R.string.login_select_company_title), items) {
				@Override
				public void onItemClick(int position) {
					// The popup items were built from listCompany in the same order, so the
					// clicked position indexes it directly.
					setCompnay(listCompany.get(position));
					dismiss();
				}
			}.show();
		}
	}

	/**
	 * Runs a shell cat on the wlan0 address file and returns its first line trimmed, or null when
	 * there is no output or an IOException occurs.
	 */
	String getMac() {
		String mac = null;
		try {
			String str = "cat /sys/class/net/wlan0/address ";
			Process sp = Runtime.getRuntime().exec(str);
			InputStreamReader ir = new InputStreamReader(
			sp.getInputStream());
			LineNumberReader input=new LineNumberReader(ir);
			String line = "";
			while (line != null) {
				line = input.readLine();
				if (line != null) {
					mac = line.trim();
					break;
				}
			}
		} catch (IOException ex) {
		}
		return mac;
	}

	void setCompnay(Company ComapnyOne) {
		// The user code is saved only once a company is chosen, so the next launch pre-fills it
		// through ini.
		mCompanyID = ComapnyOne.CompanyID;
		mCompanyName = ComapnyOne.CompanyName;
		vCompany.setText(mCompanyName);
		// 保存本次登录名
		UtilPre.save(this, Str.UserCode, getStr(vUserCode));
	}

	public void attemptLogin() {
		// --------如果是IP地址，改为域名------------------------------------------------------------------------------
		if (Config.URLServer.contains("203.0.113.72")) {
			Config.URLServer = Config.URLServer.replace("203.0.113.72",
					"edi01.example");
			Config.iniURL();
		}
		// --------登录开发调试模式------------------------------------------------------------------------------
		if (Comm.debug && !isNull(Config.URLServer) && Config.URLServer.endsWith("666666")) {
			Comm.UserID="test";
			gotoActivity(MainActivity.class);//跳转主界面
	        return;
		}
		// ---------登录开发调试模式end---------------------------------------------------------------------
		if (!beforeLogin()) {
			return;
		}
		System.out.println("CompanyID=====" + mCompanyID);
		// A company ID and a shown company name are both needed; if either is blank, the company
		// selection stage runs first.
		if (isNull(mCompanyID) || isNull(vCompany)) {
			showCompanySelect();
		} else {
			showDialogLoading(true);
			new TaskLogin().execute();
		}

	}

	public void loginSuccess() {
		// A newer version blocks entry and opens the update dialog instead.
		if(showNewVersionInfo()){//有新版本
			return;
		}
		// An account with no bound personnel cannot proceed and only gets an explanatory dialog.
		if (isNull(mPersonnelID)) {
			String msg = getString(R.string.login_personalIsNull)+"\r\n"
							+getString(R.string.login_bindPersonal);
			showDialogOK(msg);
			return;
		}else{
			//登录成功后才保存用户信息
			Comm.CompanyID = mCompanyID;
			Comm.UserID = mUserID;
			// ----新建用户数组---------------------
			app.user = new User();
			app.user.UserID = mUserID;
			app.user.UserCode = mUserCode;
			app.user.UserName = mUserName;
			app.user.PersonnelID = mPersonnelID;
			// ------------------------------------
			String oldCompanyID = UtilPre
					.getString(this, Str.CompanyID);
			String oldPersonnelID = UtilPre
					.getString(this, Str.PersonnelID);
			// When the company or personnel differs from the stored values, downloaded data and
			// cache files are cleared and the stock choice reset, so the previous account's data
			// is not reused.
			if (!oldCompanyID.equalsIgnoreCase(Comm.CompanyID)
					|| ! oldPersonnelID.equalsIgnoreCase(mPersonnelID)) {
				// 公司或人员变更时，先删除所有缓存数据库
				MainSetActivity set = new MainSetActivity();
				set.init(this);
				set.clearDownloadData();
				//清除缓存文件
				MainSetActivity.clearSystemCache(this);
				UtilPre.save(this, Str.CompanyID, Comm.CompanyID);
				UtilPre.save(this, Str.StockID, "");
				UtilPre.save(this, Str.StockName, "");
				UtilPre.save(this, Str.PersonnelID, mPersonnelID);
			}			
			// Password and company are cleared after navigating, so returning to this screen
			// requires a fresh login.
			gotoExistActivity(MainActivity.class);
			vUserPassword.setText("");
			listCompany = null;
			mCompanyID = "";
			vCompany.setText("");
		}

	}

	/**
	 * Represents an asynchronous login task used to authenticate the user.
	 */
	private class TaskLogin extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Holds the response JSON text. Exceptions are turned into the same shape by createError,
		 * so onPostExecute parses a single format.
		 */
		String result="";
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				result=UtilNet.userLoginWithCompanyID(mUserCode,mUserPassword,mCompanyID,imei,
						Config.URLServer,"WOS",currentVersion,mContext);
			}catch(Exception e){
				result=UtilNet.createError(e.getMessage());
			}
			// The outcome is read from result, not from this flag.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			showDialogLoading(false);
			try{
				JSONObject json=new JSONObject(result);
				if (UtilNet.isNetWorkSuccess(json)) {
					// SessionKey and PersonnelID must be set before loginSuccess, which checks
					// mPersonnelID.
					Comm.SessionKey = json.optString("SessionKey");
					mPersonnelID = json.optString("PersonnelID");
					loginSuccess();
				}else{
					// A failed login drops the company list, so the next attempt fetches it again.
					listCompany = null;
					String msg = UtilNet.getMsg(json);
					toastLong(msg);
				}
			}catch(JSONException e){
				toast(getString(R.string.login_dataError));
				Comm.print(e.getMessage());
			}
			
		}

		@Override
		protected void onCancelled() {
			showDialogLoading(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_sign_in:
			attemptLogin();
			break;
		case R.id.login_title:
			gotoActivity(LoginSetActivity.class);
			break;
		case R.id.login_company:
			showCompanySelect();
			break;
		case R.id.login_logo:
			gotoActivity(LoginSetActivity.class);
			break;
		case R.id.login_version:
			doUpdate("");
			break;
		default:
			break;
		}

	}

	/**
	 * 是否有新版本
	 */
	private boolean showNewVersionInfo() {
		// Returns true after opening the update dialog with the version number, notes and modify
		// time, which stops the caller's login flow.
		if (!isNull(newVersionNo) && newVersionNo.compareToIgnoreCase(currentVersion) > 0) {// 检查到新版本
			toast(getString(R.string.login_updateApp));
			doUpdate(getString(R.string.login_newVersion)
					+newVersionNo+"\n"+versionInfo+"\n"+ "("+ModifyDTM+")");
			return true;
		} else{
			return false;
		}
	}

	void doUpdate(String msg) {
		// Built once and reused; when a download finishes, onTaskOver hands the result to
		// doInstal.
		if(dailogDownload==null){
			dailogDownload=new TaskDownloadDialog(this, Config.URLServerApk,Config.UPDATE_SAVENAME){
				public void onTaskOver(Boolean result,String msg){
					doInstal(result,msg);
				}
			};
		}
		dailogDownload.show(getString(R.string.login_updating), msg);
	}
	
	void doInstal(Boolean result,String msg) {
		System.out.println(getString(R.string.login_downOver));
		// On success the package installer is launched on the downloaded APK and the program
		// finishes. On failure the download message is shown.
		if(result){
			// 下载完成之后自动安装
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(
					Uri.fromFile(new File(TaskDownload.filePath, Config.UPDATE_SAVENAME)),
					"application/vnd.android.package-archive");
			startActivity(i);
			app.finishProgram();
		}else{
			showDialogOK(msg);
		}
	}
	/**
	 * 上传异常
	 */
	private void sendCrashLog() {
		// The yyyyMMddHHmmssSSS timestamp is sent as the last report parameter.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String fileName = new String();
		fileName = sdf.format(date);
		String oldFileName = UtilPre.getString(this, Str.newCrashFileName,
				"");
		// Crash files are ranked by name. A name greater than the stored one means a crash that
		// has not been reported yet.
		String newFileName = getNewCrashFile(app.crashFilePath, oldFileName);

		if (oldFileName.compareTo(newFileName) < 0) {
			toast(this.getString(R.string.login_unknowError));

			System.out.println("newCrashFileName:" + newFileName);
			String ErrorMsg = UtilFile.readFromFile(app.crashFilePath,
					newFileName, true);
			System.out.println("---ErrorMsg---" + ErrorMsg);

			new TaskGetWhenNotLoginedIn(this, "SDI_ClientError",
					new String[] { imei, Config.URLServer, "WOS_Android",
							currentVersion, ErrorMsg, fileName }) {

				@Override
				public void onTaskSuccess(DataTable[] tables, boolean isSingle,
						String msg, ArrayList<String> info) {
					// The stored name advances only on success, so a failed upload is retried at
					// the next launch.
					UtilPre.save(activity, UtilPre.Str.newCrashFileName,
							newFileName);

				}

				@Override
				public void onTaskFailed(JSONObject json, String msg) {
				}
			}.executeInBackground();
		}
	}

	private class TaskGetCompany extends AsyncTask<Void, Void, Boolean> {
		String result="";
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				result=UtilNet.userLoginNoCompany(mUserCode,mUserPassword,imei,"WOS");
			}catch(Exception e){
				result=UtilNet.createError(e.getMessage());
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			showDialogLoading(false);
			try{
				JSONObject json=new JSONObject(result);
				// Version info is read before the success check, so the update prompt can appear
				// even when the credentials are rejected.
				DataTable dt=new DataTable(json.optJSONArray("ListVersionInfo"));
				if(dt.haveData()){
					DataRow dr=dt.getRows().get(0);
					newVersionNo = dr.get("VersionNo");
					versionInfo = dr.get("VersionInfo");
					ModifyDTM = dr.get("ModifyDTM");
					showNewVersionInfo();
				}
				if(UtilNet.isNetWorkSuccess(json)){
					JSONObject user=json.optJSONObject("User");
					mUserID=user.optString("UserID");
					mUserName=user.optString("UserName");
					
					JSONArray listCompanyJson = json.optJSONArray("ListCompany");
		        	// The list is rebuilt from ListCompany on every successful fetch, replacing
		        	// the earlier entries.
		        	listCompany = new ArrayList<Company>();
		        	int count = listCompanyJson.length();
					for(int i = 0;i < count;i++){
						JSONObject itemCompany = (JSONObject) listCompanyJson.get(i);
						Company company = new Company();
						company.CompanyID = itemCompany.optString("CompanyID");
						company.CompanyName = itemCompany.optString("CompanyName");
						listCompany.add(company);
					}
					if(listCompany.size()<=0){
						toast(getString(R.string.login_companyError));
					}
					// With a company name shown and an ID set, the method is re-entered to show
					// the popup. Otherwise the first company is chosen automatically.
					if(!isNull((TextView)vCompany)&&!isNull(mCompanyID)){
						showCompanySelect();
					}else if(listCompany.size()>0){
						setCompnay(listCompany.get(0));
					}
				}else{
					String msg = UtilNet.getMsg(json);
					toastLong(msg);
					// A failed fetch clears the saved user code, so it is not pre-filled next
					// time.
					UtilPre.save(LoginActivity.this, Str.UserCode, "");
				} 
			}catch(JSONException e){
				toast(getString(R.string.login_dataError));
				Comm.print(e.getMessage());
				// Unparsable data also clears the saved user code.
				UtilPre.save(LoginActivity.this, Str.UserCode, "");
			}
			
		}

		@Override
		protected void onCancelled() {
			showDialogLoading(false);
		}
	}

	/**
	 * Returns the greatest file name by String.compareTo, starting from oldFileName. For example,
	 * with old "A" and files "B" and "C" it returns "C". If no name is greater, or the directory
	 * cannot be listed, oldFileName comes back unchanged, and sendCrashLog uploads nothing.
	 */
	private String getNewCrashFile(String crashFilePath, String oldFileName) {
		File file = new File(crashFilePath);
		File[] abc = file.listFiles();
		String newFileName = new String();
		String itemFileName = new String();

		if (abc != null) {
			for (int i = 0; i < abc.length; i++) {
				itemFileName = abc[i].getName();
				if (oldFileName.compareTo(itemFileName) < 0) {
					oldFileName = itemFileName;
				}
			}
		}
		newFileName = oldFileName;

		return newFileName;

	}
	/**
	 * 销毁此Activity
	 */
	@Override
	protected void onDestroy() {
		//关闭称重功能的蓝牙
		WeightGetWeightFromBluetooth.finishWeight();
		// Bluetooth weighing is shut down before the activity's own teardown.
		super.onDestroy();
	}
}
