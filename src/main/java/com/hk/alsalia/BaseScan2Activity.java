/*
 * Base screen for handheld barcode scanning. It picks a scanner back end from Comm.DeviceModel,
 * and each back end turns a read into a call to BarcodeDealBeforeSend, which adds a newline and
 * writes the code into the current target EditText. The TextWatcher4Scan on that field sees the
 * newline, cleans the text, swaps in a package barcode and RuleNum when PackageDao finds one, and
 * hands the result to the subclass's onScanEnter. readyScan must be called with the scan fields
 * before reads can land anywhere. The class also offers a touch-blocking lock overlay, focus
 * cycling and JSON drafts kept through UtilPre.
 */
package com.hk.alsalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.barcodescandemo.ScannerInerface;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.SwitchView;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.comm.Util4WOS;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.db.PackageDao;
import com.hk.alsalia.pojo.M3Bill;
import com.hk.alsalia.pojo.M3MatSize;
import com.intermec.aidc.BarcodeReadEvent;
import com.intermec.aidc.BarcodeReadListener;
import com.intermec.aidc.BarcodeReader;
import com.intermec.aidc.BarcodeReaderException;
import com.rscja.deviceapi.Barcode1D;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseScan2Activity extends BaseActivity {
	/**
	 * iData scanner handle. It is created and opened in onResume2 and closed in onPause2, so it is
	 * only non-null for the iData model after the window has gained focus.
	 */
	ScannerInerface Controll;

	/**
	 * Full-screen lock overlay. It is built lazily by lockScreem and then only shown or hidden, so
	 * while visible it also makes onKeyDown swallow BACK and MENU.
	 */
	protected LinearLayout vLock;
	/**
	 * Field that receives the next decoded barcode. Focus changes on any registered scan field
	 * move it, and it falls back to the first scan field when unset.
	 */
	protected EditText vScanWhere;
	private EditText[] vScanArray;
	private EditText[] vFocusArray;

	/**
	 * Registers the scan fields. The same array serves as the barcode targets and the cycle order
	 * for changeFocus, so list them in the order focus should move.
	 */
	protected void readyScan(EditText... vs) {
		System.out.println("---------------readyScan-----------------");
		if (isFinishing()) {
			return;
		}
		this.vScanArray = vs;
		this.vFocusArray = vs;
        iniScanView();
        if(Comm.DeviceModel != Comm.Device_IDATA){
        	int device = Comm.DeviceModel;
        	int xiaobang = Comm.Device_XiaoBang;
        }
	}
	/**
	 * Clears each field and attaches the newline watcher and focus tracker. Calling it twice on
	 * the same fields adds a second set of listeners, which would make onScanEnter fire twice per
	 * scan.
	 */
	protected void iniScanView() {
		if (this.vScanArray != null && this.vScanArray.length > 0) {
			for (EditText et : this.vScanArray) {
				et.setText("");
				et.addTextChangedListener(new TextWatcher4Scan(et));
				et.setOnFocusChangeListener(new OnFocusChangeListener4Scan(et,
						this.vScanWhere));
			}
			if (this.vScanWhere == null) {
				this.vScanWhere = this.vScanArray[0];
			}
		}
	}

	/**
	 * Writes the raw read into the target field. Focus is requested first so that the focus
	 * listener keeps vScanWhere pointing at that same field, and setText then triggers
	 * TextWatcher4Scan.
	 */
	protected void onBarcodeRead(String barcodeStr) {
		System.out.println(getString(R.string.base_returnBarcode) + barcodeStr);
		if (isNull(barcodeStr)) {
			return;
		}
		if (this.vScanWhere == null && this.vScanArray != null
				&& this.vScanArray.length > 0) {
			this.vScanWhere = this.vScanArray[0];
		}
		if (this.vScanWhere != null) {
			this.vScanWhere.requestFocus();
			this.vScanWhere.setText(barcodeStr);
		}
	}

	/**
	 * Turns a trailing newline into a completed scan. setText inside afterTextChanged re-enters
	 * this watcher, but the new text has no newline, so onScanEnter runs once per scan.
	 */
	class TextWatcher4Scan implements TextWatcher {
		EditText vParent;
		public TextWatcher4Scan(EditText v) {
			this.vParent = v;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Scanners deliver text ending in '\n' (BarcodeDealBeforeSend adds it), so the newline
			// is the signal that a whole code has arrived rather than a keystroke.
			int iIndexOfLf = s.toString().indexOf('\n');
			if (iIndexOfLf >= 0) {
				String str = editableToBarcode(s);
				this.vParent.setText(str);
				// Selecting the whole value lets the next scan or typed input replace it instead
				// of appending to it.
				this.vParent.setSelection(0, str.length());
				// 加入RuleNum
				int ruleNum = 1;
				// A barcode that matches a package row for this company is replaced by that row's
				// BarCode and RuleNum; otherwise the cleaned code goes through with ruleNum 1.
				PackageDao pkgDao = new PackageDao(BaseScan2Activity.this);
				DataTable dt = pkgDao.getPackageList(BaseScan2Activity.this.getCompanyID(), str);
				if (dt.getRowsCount() > 0) {
					ruleNum = Util.toInt(dt.getRows().get(0).get("RuleNum"));
					str = dt.getRows().get(0).get("BarCode");
				}
				onScanEnter(this.vParent.getId(), str, ruleNum);
			} else if (iIndexOfLf == 0) {
				this.vParent.setText("");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	class OnFocusChangeListener4Scan implements View.OnFocusChangeListener {
		EditText vParent;
		EditText vCurrentScanEditText;

		public OnFocusChangeListener4Scan(EditText v, EditText et) {
			vParent = v;
			vCurrentScanEditText = et;
		}

		/**
		 * Only gaining focus matters. It selects the field's text and makes this field the
		 * destination for the next scanner read.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				this.vParent.setSelection(0, this.vParent.length());
				BaseScan2Activity.this.vScanWhere = this.vParent;
			}
		}
	}

	/**
	 *
	 * @param viewWhere
	 * @param barcodeStr
	 * @param ruleNum 做包分组用
	 */
	protected abstract void onScanEnter(int viewWhere, String barcodeStr,
			int ruleNum);

	private String strBarcode = "";

	/**
	 * Every back end funnels through here. The appended newline is what TextWatcher4Scan waits for
	 * before it calls onScanEnter.
	 */
	private void BarcodeDealBeforeSend(String code) {
		onBarcodeRead(code + "\n");
	}

	public static final String SCN_CUST_ACTION_SCODE = "com.android.server.scannerservice.broadcast";
	public static final String SCN_CUST_EX_SCODE = "scannerdata";

	/**
	 * Receiver for the XiaoBang model, registered in onResume and onResume2 and unregistered in
	 * onPause2. The code arrives as the string extra "scannerdata".
	 */
	private BroadcastReceiver receiverSupoinSHT30 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(SCN_CUST_ACTION_SCODE)) {
				String barcodeStr = intent.getStringExtra(SCN_CUST_EX_SCODE);
				BarcodeDealBeforeSend(barcodeStr);
			}
		}
	};

	private BarcodeReader bcr;

	@Override
	protected void onResume() {
		super.onResume();
		// Each model branch pairs with a matching teardown branch in onPause2; the iData model is
		// absent here because it is driven by onWindowFocusChanged instead.
		if (Comm.DeviceModel == Comm.Device_XiaoBang) {
			IntentFilter filter = new IntentFilter(SCN_CUST_ACTION_SCODE);
			registerReceiver(receiverSupoinSHT30, filter);
		} else if (Comm.DeviceModel == Comm.Device_Intermec) {
			try {
				bcr = new BarcodeReader();
				bcr.addBarcodeReadListener(new CN51NC0Class());
				bcr.setScannerEnable(true);
			} catch (BarcodeReaderException e) {
				e.printStackTrace();
			}
		} else if (Comm.DeviceModel == Comm.Device_KT45Q) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(RECE_DATA_ACTION);
			registerReceiver(receiverKT45Q, filter);
		} else if (Comm.DeviceModel == Comm.Device_UROVO) {
			// UROVO needs an explicit scan-on broadcast before listening, and onPause2 sends the
			// matching scan-off.
			Intent AIntent = new Intent("com.android.scanservice.scan.on", null);
			sendBroadcast(AIntent);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.android.scancontext");
			filter.addAction("com.android.scanservice.scancontext");
			registerReceiver(receiverUROVO, filter);
		} else if (Comm.DeviceModel == Comm.Device_LiDe) {
			try {
				// The LiDe reader is opened on a background AsyncTask, and a six-thread pool is
				// created to run trigger-key scans (see onKeyDown key 139).
				mInstance = Barcode1D.getInstance();
				executor = Executors.newFixedThreadPool(6);
				InitTask4LiDe task = new InitTask4LiDe();
				task.execute();
			} catch (ConfigurationException e) {
			}
		}
	}

	// The iData scanner is opened and closed with the window's focus (onWindowFocusChanged); the
	// other scanners with the screen's resume and pause.
	@Override
	protected void onPause() {
		super.onPause();
		if (Comm.DeviceModel != Comm.Device_IDATA)
			onPause2();
	}

	public static final String ACTION_BARCODE_SERVICE_BROADCAST = "action_barcode_broadcast";
	public static final String KEY_BARCODE_STR = "key_barcode_string";
	private BroadcastReceiver receiverPE900 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(ACTION_BARCODE_SERVICE_BROADCAST)) {
				Bundle bundle = intent.getExtras();
				strBarcode = bundle.getString(KEY_BARCODE_STR);

				BarcodeDealBeforeSend(strBarcode);
				strBarcode = "";
			}
		}
	};
	/******************************* i6200S 广播 ********************/
	private BroadcastReceiver receiverI6200S = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
				byte[] barcode = intent.getByteArrayExtra("barcode");
				int barocodelen = intent.getIntExtra("length", 0);
				String barcodeStr = new String(barcode, 0, barocodelen);
				BarcodeDealBeforeSend(barcodeStr);
		}
	};
	private String RECE_DATA_ACTION = "com.se4500.onDecodeComplete";
	/**
	 * KT45Q reads arrive under RECE_DATA_ACTION with the code in the "se4500" extra. The action is
	 * compared ignoring case.
	 */
	private BroadcastReceiver receiverKT45Q = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(RECE_DATA_ACTION)) {
				String barcodeStr = intent.getStringExtra("se4500");
				BarcodeDealBeforeSend(barcodeStr);
			}
		}
	};
	/**
	 * The filter also accepts "com.android.scanservice.scancontext", but only
	 * "com.android.scancontext" intents are forwarded as barcodes.
	 */
	private BroadcastReceiver receiverUROVO = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.android.scancontext")) {
				String str = intent.getStringExtra("Scan_context");
				BarcodeDealBeforeSend(str);
			}
		}
	};

	/**
	 * iData reads arrive as the "value" extra of IDate_SCAN_ACTION intents while the scanner is
	 * open in output mode 1.
	 */
	private BroadcastReceiver receiverIData = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String str = intent.getStringExtra("value");
			BarcodeDealBeforeSend(str);
			System.out.println(str);
		}
	};
	private static final String SCAN_ACTION = "urovo.rcv.message";
	public static final String IDate_SCAN_ACTION = "android.intent.action.SCANRESULT";

	/**
	 * For the iData model only, gaining window focus opens the scanner and losing it closes it.
	 * Every other model ignores this callback.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(Comm.DeviceModel == Comm.Device_IDATA){
			if(hasFocus){
				onResume2();
				System.out.println("BaseScan2Activity.onWindowFocusChanged:" +
						"onResume2------------------->");
			}
			else {
				System.out.println("BaseScan2Activity.onWindowFocusChanged:onPause2------------------->");
				onPause2();
			}
		}
	}

	/**
	 * Same start-up branches as onResume, plus the iData branch. It opens the iData scanner in
	 * output mode 1 and listens for its result broadcast.
	 */
	protected void onResume2(){
		if (Comm.DeviceModel == Comm.Device_XiaoBang) {
			IntentFilter filter = new IntentFilter(SCN_CUST_ACTION_SCODE);
			registerReceiver(receiverSupoinSHT30, filter);
		} else if (Comm.DeviceModel == Comm.Device_Intermec) {
			try {
				bcr = new BarcodeReader();
				bcr.addBarcodeReadListener(new CN51NC0Class());
				bcr.setScannerEnable(true);
			} catch (BarcodeReaderException e) {
				e.printStackTrace();
			}
		} else if (Comm.DeviceModel == Comm.Device_KT45Q) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(RECE_DATA_ACTION);
			registerReceiver(receiverKT45Q, filter);
		} else if (Comm.DeviceModel == Comm.Device_UROVO) {
			Intent AIntent = new Intent("com.android.scanservice.scan.on", null);
			sendBroadcast(AIntent);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.android.scancontext");
			filter.addAction("com.android.scanservice.scancontext");
			registerReceiver(receiverUROVO, filter);
		} else if (Comm.DeviceModel == Comm.Device_LiDe) {
			try {
				mInstance = Barcode1D.getInstance();
				executor = Executors.newFixedThreadPool(6);
				InitTask4LiDe task = new InitTask4LiDe();
				task.execute();
			} catch (ConfigurationException e) {
			}
		} else if(Comm.DeviceModel == Comm.Device_IDATA){
			System.out.println("BaseScan2Activity.Device_IDATA:---------------->");
			Controll = new ScannerInerface(this);
			Controll.open();
			Controll.setOutputMode(1);
			IntentFilter filter = new IntentFilter(IDate_SCAN_ACTION);
			registerReceiver(receiverIData, filter);
		}
	}

	/**
	 * Releases whatever the matching onResume or onResume2 branch acquired. Receivers registered
	 * there must be unregistered here, and the LiDe branch is skipped while no reader instance
	 * exists.
	 */
	protected void onPause2() {
		if (Comm.DeviceModel == Comm.Device_XiaoBang) {
			unregisterReceiver(receiverSupoinSHT30);
		} else if (Comm.DeviceModel == Comm.Device_Intermec) {
			if (bcr != null) {
				bcr.close();
				bcr = null;
			}
		} else if (Comm.DeviceModel == Comm.Device_KT45Q) {
			Intent AIntent = new Intent();
			AIntent.setAction("com.geomobile.se4500barcode.poweroff");
			sendBroadcast(AIntent);
			unregisterReceiver(receiverKT45Q);
		} else if (Comm.DeviceModel == Comm.Device_UROVO) {
			Intent AIntent = new Intent("com.android.scanservice.scan.off", null);
			sendBroadcast(AIntent);
			unregisterReceiver(receiverUROVO);
		} else if (Comm.DeviceModel == Comm.Device_LiDe && mInstance != null) {
			executor.shutdownNow();
			mInstance.close();
		} else if(Comm.DeviceModel == Comm.Device_IDATA){
			// Output mode is set back to 0 before closing, which reverses the mode 1 set in
			// onResume2.
			Controll.setOutputMode( 0);
			Controll.close();
			unregisterReceiver(receiverIData);
		}
	}

	private ScanManager mScanManager;

	/**
	 * BACK and MENU are consumed while the lock overlay shows. The numeric key codes lock the
	 * screen, cycle focus, or queue a LiDe scan, and then fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keyCode:" + keyCode);
		int device = Comm.DeviceModel;
		int idata = Comm.Device_IDATA;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (vLock != null && vLock.getVisibility() == View.VISIBLE) {
					return true;
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				if (vLock != null && vLock.getVisibility() == View.VISIBLE) {
					return true;
				}
				break;
			case 131:
				this.lockScreem();
				break;
			case 132:
			case 138:
				this.changeFocus();
				break;
			case 137:
				this.lockScreem();
				break;
			// The executor exists only on the LiDe path after resume, so this key does nothing on
			// other models.
			case 139:
				if (this.executor != null) {
					this.executor.execute(new GetBarcodeThread4Lide());
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int device = Comm.DeviceModel;
		int idata = Comm.Device_IDATA;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.scan_comm, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_scan_lock:
			this.lockScreem();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	SwitchView sv;
	/**
	 * On the first call it builds the overlay with a switch; later calls only re-show it and
	 * re-check the switch. Unchecking the switch hides the overlay again.
	 */
	protected void lockScreem() {
		if (this.vLock != null) {
			this.vLock.setVisibility(View.VISIBLE);
			if (this.sv != null) {
				this.sv.setChecked(true);
			}
			return;
		}

		this.vLock = new LinearLayout(this);
		this.vLock.setBackgroundResource(R.color.bg_lock);
		// Returning true consumes every touch, so views underneath cannot be operated while the
		// overlay shows.
		this.vLock.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				return true;
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER;
		this.addContentView(this.vLock, lp);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.CENTER;

		sv = new SwitchView(this);
		sv.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (isChecked == false) {
					vLock.setVisibility(View.GONE);
				}
			}
		});
		this.vLock.addView(sv, lp2);
	}

	/**
	 * 面板草稿保存
	 *
	 * @param po 主面板
	 * @param lst 面板列表
	 */
	protected boolean draftSave(String draftKey, M3Bill po,
			ArrayList<M3MatSize> lst) {
		// A null bill or an empty list gives a toast and a stop sound, and nothing is stored.
		if (po == null || this.isNull(lst)) {
			this.toast(this.getString(R.string.base_noDataToSave));
			this.playStop();
			return false;
		}
		JSONObject json = new JSONObject();
		try {
			// The current user is stamped on the bill before serialising, so the draft records who
			// saved it.
			po.UserID = this.getUserID();
			json.put("master", Util4WOS.bill2Json(po));
			json.put("listScan", Util4WOS.matList2JsonArray(lst));
		} catch (JSONException e) {
			this.showDialogWithStopSound(this.getString(R.string.base_saveFailure));
			return false;
		}
		// Stored as one JSON string under draftKey with keys "master" and "listScan", the same
		// keys that draftGetMaster and draftGetListScan read back.
		UtilPre.save(this, draftKey, json.toString());
		this.toast(this.getString(R.string.base_saveSuccess));
		return true;
	}

	/**
	 * Parses the saved draft and returns only its "master" bill. A string that fails to parse as
	 * JSON gives null.
	 */
	protected M3Bill draftGetMaster(String key) {
		String str = UtilPre.get(this, key);
		JSONObject json = null;
		try {
			json = new JSONObject(str);
		} catch (JSONException e) {
			return null;
		}
		return Util4WOS.json2Bill(json.optJSONObject("master"));
	}

	/**
	 * Same draft as draftGetMaster, but returns the "listScan" material list. A parse failure
	 * gives null.
	 */
	protected ArrayList<M3MatSize> draftGetListScan(String key) {
		String str = UtilPre.get(this, key);
		JSONObject json = null;
		try {
			json = new JSONObject(str);
		} catch (JSONException e) {
			return null;
		}
		return Util4WOS.jsonArray2MatList(json.optJSONArray("listScan"));
	}

	/**
	 * 切换焦点
	 */
	protected void changeFocus() {
		if (this.isNull(this.vFocusArray)) {
			return;
		}
		// If no field has focus the index reaches the array length, and the following access
		// throws into the empty catch, so focus stays where it is.
		try {
			int iFocusIndex = 0;
			for (EditText et : this.vFocusArray) {
				if (et.hasFocus()) {
					break;
				}
				iFocusIndex++;
			}
			if (iFocusIndex == this.vFocusArray.length - 1) {
				this.vFocusArray[0].requestFocus();
			} else {
				this.vFocusArray[iFocusIndex + 1].requestFocus();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A blank wave number shows a dialog; otherwise it opens MainSetActivity with the number as
	 * the "waveBillNo" extra.
	 */
	protected void selPersGroup(String waveNum) {
		if (this.isNull(waveNum)) {
			this.showDialogWithStopSound(this
					.getString(R.string.base_waveBillIsnull));
			return;
		}
		Intent intent = new Intent(this.getApplicationContext(),
				MainSetActivity.class);
		intent.putExtra("waveBillNo", waveNum);
		this.startActivity(intent);
	}

	/**
	 * Drops every newline and then trims, so " AB12\n" becomes "AB12".
	 */
	protected String editableToBarcode(Editable e) {
		return e.toString().replace("\n", "").trim();
	}

	/************************* Begin LiDe************************* */

	private Barcode1D mInstance;
	private ExecutorService executor;
	/**
	 * Runs on the main thread and receives results from GetBarcodeThread4Lide. Messages with arg1
	 * left at its default 0 (an empty scan) are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1)
				BarcodeDealBeforeSend(msg.obj.toString());
		}
	};
	private static boolean isScanning = false;

	/**
	 * Opens the LiDe reader off the main thread; the Boolean result is not used.
	 */
	public class InitTask4LiDe extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return mInstance.open();
		}
	}
	/**
	 * One blocking LiDe scan per run on the executor. The result is posted to handler so that the
	 * EditText is touched only on the main thread.
	 */
	class GetBarcodeThread4Lide implements Runnable {
		String BarCode = "";
		Message msg = null;
		@Override
		public void run() {
			this.BarCode = mInstance.scan();
			msg = new Message();
			if (!StringUtility.isEmpty(this.BarCode)) {
				msg.arg1 = 1;
				msg.obj = this.BarCode;
			}
			BaseScan2Activity.this.handler.sendMessage(msg);
		}
	}

	/**
	 * Intermec listener attached in onResume and onResume2. Each decoded barcode goes straight
	 * into the common path.
	 */
	private class CN51NC0Class implements BarcodeReadListener {
		public CN51NC0Class() {
		}

		public void barcodeRead(BarcodeReadEvent barcodeReadEvent) {
			String str = barcodeReadEvent.getBarcodeData();
			BarcodeDealBeforeSend(str);
		}
	}
}
