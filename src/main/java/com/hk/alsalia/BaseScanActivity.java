/*
 * Collects barcodes from several handheld scanner models and routes each one into an input field,
 * then hands finished codes to the subclass. Depending on Comm.DeviceModel, onResume2 registers a
 * broadcast receiver or opens a vendor reader, and onPause2 tears down that same one. Every
 * receiver, listener and handler funnels into BarcodeDealBeforeSend, which appends a newline and
 * calls onBarcodeRead to write the text into vScanWhere. The TextWatcher from iniScanView treats
 * that newline as end of scan, strips it, looks up a package rule and calls addCode. The class
 * also supplies a touch-blocking lock overlay, focus cycling over arr4Focus and JSON drafts kept
 * through UtilPre.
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

/**
 * 扫描条码Activity
 */
public abstract class BaseScanActivity extends BaseActivity {

	protected LinearLayout vLock;
	protected EditText vBarcode, vScanWhere;
	/**
	 * Array order defines the cycle used by changeFocus: each call moves focus to the next entry
	 * and wraps from the last back to the first.
	 */
	protected EditText[] arr4Focus; // 用于tab切换焦点
	
	/**
	 * Created lazily by lockScreem; checked means locked, and unchecking it hides vLock.
	 */
	SwitchView sv;

	private static boolean isScanning;
	private ScanManager mScanManager;

	/* 晓邦扫描 */
	public static final String SCN_CUST_ACTION_SCODE = "com.android.server.scannerservice.broadcast",
			SCN_CUST_EX_SCODE = "scannerdata";
	/**
	 * Registered for SCN_CUST_ACTION_SCODE in onResume2 for the XiaoBang model; the action check
	 * ignores any other intent reaching this receiver.
	 */
	private BroadcastReceiver receiverSupoinSHT30 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SCN_CUST_ACTION_SCODE)) {
				String barcodStr = intent.getStringExtra(SCN_CUST_EX_SCODE);
				BarcodeDealBeforeSend(barcodStr);
			}
		}
	};

	/* PE900快递盒子 */
	public static final String ACTION_BARCODE_SERVICE_BROADCAST = "action_barcode_broadcast"; // 扫描广播action
	public static final String KEY_BARCODE_STR = "key_barcode_string";// 扫描结果标识
	private BroadcastReceiver receiverPE900 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_BARCODE_SERVICE_BROADCAST)) {
				Bundle message = intent.getExtras();// 获得广播传递的信息
				String barCode = message.getString(KEY_BARCODE_STR);
				BarcodeDealBeforeSend(barCode);
			}
		}
	};

	/* Intermec CN51 */
	private BarcodeReader bcr;

	/* iData */
	ScannerInerface Controll;
	public static final String IDate_SCAN_ACTION = "android.intent.action.SCANRESULT";

	/* 霍尼韦尔i6200S */
	private BroadcastReceiver receiverI6200S = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Only the first length bytes are decoded, using the platform default charset; when
			// the length extra is missing it defaults to 0 and the decoded string is empty.
			byte[] barcode = intent.getByteArrayExtra("barcode");
			int barocdelen = intent.getIntExtra("length", 0);
			String barcodeStr = new String(barcode, 0, barocdelen);
			BarcodeDealBeforeSend(barcodeStr);
		}
	};

	/* KT45Q */
	private String RECE_DATA_ACTION = "com.se4500.onDecodeComplete";
	private BroadcastReceiver receiverKT45Q = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is matched case-insensitively here, unlike the other receivers.
			if (intent.getAction().equalsIgnoreCase(RECE_DATA_ACTION)) {
				String barcodeStr = intent.getStringExtra("se4500");
				// 执行你的业务逻辑部分
				BarcodeDealBeforeSend(barcodeStr);
			}
		}
	};

	/* UROVO */
	private static final String SCAN_ACTION = "urovo.rcv.message";
	private BroadcastReceiver receiverUROVO = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// onResume2 registers this receiver for two actions, but only com.android.scancontext
			// is read; broadcasts with the other action pass through without effect.
			if (intent.getAction().equals("com.android.scancontext")) {
				String barcodStr = intent.getStringExtra("Scan_context");
				BarcodeDealBeforeSend(barcodStr);
			}
		}
	};

	/* 立得-----beg---- */
	private Barcode1D mInstance;
	/**
	 * Created in onResume2 and shut down in onPause2 for the LiDe model; while non-null, key 139
	 * queues a scan on it.
	 */
	private ExecutorService executor;
	/**
	 * Receives LiDe scan results from worker threads; arg1 == 1 marks a message that carries a
	 * non-empty code in obj.
	 */
	private Handler handler;

	/* 立得-----end---- */

	/* IDATA */
	private BroadcastReceiver receiverIData = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String barcodeStr = intent.getStringExtra("value");
			BarcodeDealBeforeSend(barcodeStr);
		}
	};

	/**
	 * 初始化扫描视图
	 */
	protected void iniScanView() {
		// Does nothing unless a subclass has assigned vBarcode before readyScan calls this.
		if (vBarcode != null) {
			vBarcode.setText("");

			vBarcode.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				// PDA扫描条码时最后有个换行
				@Override
				public void afterTextChanged(Editable s) {
					// The newline appended by BarcodeDealBeforeSend marks a completed scan, so
					// typing without a newline never triggers lookup.
					if (s.toString().indexOf('\n') >= 0) {
						String container = editableToBarcode(s);
						// Setting the cleaned text re-enters this watcher, but it no longer
						// contains a newline, so the chain stops after one pass.
						vBarcode.setText(container);
						vBarcode.setSelection(0, container.length());

						// 查包裹规则
						PackageDao pkgDao = new PackageDao(BaseScanActivity.this);
						// Looks up the code for the current company; the first matching row
						// supplies both the rule number and the barcode passed on. With no row,
						// addCode gets the scanned code and rule 1.
						DataTable dt = pkgDao.getPackageList(getCompanyID(), container);
						int RuleNum = 1;
						if (dt.getRowsCount() > 0) {
							RuleNum = Util.toInt(dt.getRows().get(0).get("RuleNum"));
							container = dt.getRows().get(0).get("BarCode");
						}

						addCode(container, RuleNum);
					}
				}
			});

			vBarcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// 获取焦点后全选
						vBarcode.setSelection(0, vBarcode.length());
						// Focusing the barcode field makes it the scan target again after another
						// field held it.
						vScanWhere = vBarcode;
					}
				}
			});
		}
	}

	/**
	 * Receives the newline-free code, possibly replaced by the package table's BarCode, and its
	 * rule number, which defaults to 1.
	 */
	protected abstract void addCode(String code, int ruleNum);

	/**
	 * 扫描前准备
	 */
	protected void readyScan() {
		System.out.println("---------------readyScan-----------------");
		if (isFinishing()) {
			return;
		}

		// 初始化立得扫描仪
		if (Comm.DeviceModel == Comm.Device_LiDe) {
			// The no-argument Handler binds to the calling thread's Looper, so scans made on
			// executor threads are delivered back on this thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg != null && msg.arg1 == 1) {
						String scanResult = msg.obj.toString();
						BarcodeDealBeforeSend(scanResult);
					}
				}
			};
		}

		// Scans go to the barcode field by default until a subclass or focus change points
		// vScanWhere elsewhere.
		vScanWhere = vBarcode;
		iniScanView();
	}

	/**
	 * 接收扫描条码后调用
	 */
	protected void onBarcodeRead(String data) {
		if (isNull(data)) {
			return;
		}

		// 收件员、发货人等有区分处理，赋值到对应的框里；否则统一赋值到vBarcode里
		if (vScanWhere != null) {
			vScanWhere.requestFocus();
			vScanWhere.setText(data);
			return;
		}
	}

	/**
	 * 所有设备扫描到的都转为换行符结尾
	 * 
	 * @param codeStr
	 */
	private void BarcodeDealBeforeSend(String codeStr) {
		onBarcodeRead(codeStr + "\n");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Only acts once Controll exists, which only the IDATA branch of onResume2 sets; after
		// that, each gain or loss of window focus repeats the full open or close cycle.
		if (Controll != null) {
			if (hasFocus) {
				onResume2();
			} else {
				onPause2();
			}
		}
	}

	/**
	 * Starts scanning for the configured model; it must be paired with onPause2 for the same
	 * model, because unregisterReceiver throws for a receiver that is not registered.
	 */
	protected void onResume2() {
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
			// 充电中开扫描不能马上获取到值,在onResume中加开启广播可以解决
			sendBroadcast(new Intent("com.android.scanservice.scan.on", null));
			IntentFilter filter2 = new IntentFilter();
			filter2.addAction("com.android.scancontext");
			filter2.addAction("com.android.scanservice.scancontext");
			registerReceiver(receiverUROVO, filter2);
		} else if (Comm.DeviceModel == Comm.Device_LiDe) {
			try {
				mInstance = Barcode1D.getInstance();
				// Pool that runs GetBarcodeThread4Lide jobs queued from onKeyDown.
				executor = Executors.newFixedThreadPool(6);
				// Opens the reader on a background thread; mInstance must be set before this task
				// and before any scan job runs.
				new InitTask4LiDe().execute();
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
		} else if (Comm.DeviceModel == Comm.Device_IDATA) {
			Controll = new ScannerInerface(this);
			Controll.open();
			Controll.setOutputMode(1);
			IntentFilter filter = new IntentFilter(IDate_SCAN_ACTION);
			registerReceiver(receiverIData, filter);
		}
	}

	protected void onPause2() {
		if (Comm.DeviceModel == Comm.Device_XiaoBang) {
			unregisterReceiver(receiverSupoinSHT30);
		} else if (Comm.DeviceModel == Comm.Device_Intermec) {
			if (bcr != null) {
				bcr.close();
				bcr = null;
			}
		} else if (Comm.DeviceModel == Comm.Device_KT45Q) {
			Intent intent = new Intent();
			intent.setAction("com.geomobile.se4500barcode.poweroff");
			sendBroadcast(intent);
			unregisterReceiver(receiverKT45Q);
		} else if (Comm.DeviceModel == Comm.Device_UROVO) {
			sendBroadcast(new Intent("com.android.scanservice.scan.off", null));
			unregisterReceiver(receiverUROVO);
		} else if (Comm.DeviceModel == Comm.Device_LiDe) {
			if (executor != null) {
				// shutdownNow interrupts queued and running scan jobs, and clearing the field
				// stops key 139 from queuing more.
				executor.shutdownNow();
				executor = null;
			}
			if (mInstance != null) {
				mInstance.close();
				mInstance = null;
			}
		} else if (Comm.DeviceModel == Comm.Device_IDATA) {
			Controll.setOutputMode(0);
			Controll.close();
			unregisterReceiver(receiverIData);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Menu are swallowed while the lock overlay is visible; all other keys still
		// reach super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (vLock != null && vLock.getVisibility() == View.VISIBLE) {
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (vLock != null && vLock.getVisibility() == View.VISIBLE) {
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_F1) {
			// 锁屏
			lockScreem();
		} else if (keyCode == KeyEvent.KEYCODE_F2) {
			// 调到扫描框
			changeFocus();
		} else if (keyCode == 137) {
			// Key codes 137 and 138 repeat the F1 lock and F2 focus actions, and 139 starts a LiDe
			// scan.
			lockScreem();
		} else if (keyCode == 138) {
			changeFocus();
		} else if (keyCode == 139) {
			if (executor != null) {
				executor.execute(new GetBarcodeThread4Lide()); // 立得开始扫描
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.scan_comm, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.menu_scan_lock) {
			lockScreem();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 扫描|录入状态下锁屏
	 */
	protected void lockScreem() {
		// Focus returns to the barcode field so scans keep landing there while the screen is
		// locked.
		if (vBarcode != null) {
			vBarcode.requestFocus();
		}
		// Later calls reuse the overlay built on the first call and only show it and re-check the
		// switch.
		if (vLock != null) {
			vLock.setVisibility(View.VISIBLE);
			if (sv != null) {
				sv.setChecked(true);
			}
			return;
		}
		vLock = new LinearLayout(this);
		vLock.setBackgroundResource(R.color.bg_lock);
		// Consuming every touch keeps the views under the overlay from reacting until it is
		// unlocked.
		vLock.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		p.gravity = Gravity.CENTER;
		// addContentView layers the overlay on top of the existing content rather than replacing
		// it.
		addContentView(vLock, p);

		p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER;

		sv = new SwitchView(this);
		sv.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (!isChecked) {
					vLock.setVisibility(View.GONE);// 解锁
				}
			}
		});
		vLock.addView(sv, p);
	}

	/**
	 * 暂存
	 * 
	 * @param productNo 草稿箱显示列表的key
	 * @param bill
	 * @param listScan
	 * @return
	 */
	protected boolean draftSave(String productNo, M3Bill bill, ArrayList<M3MatSize> listScan) {
		if (bill == null || isNull(listScan)) {
			toast(getString(R.string.base_noDataToSave));
			playStop();
			return false;
		}

		JSONObject jsoDraft = new JSONObject();
		try {
			// The current user is stored on the bill before serialization, so the draft records
			// who saved it.
			bill.UserID = getUserID();
			jsoDraft.put("master", Util4WOS.bill2Json(bill));
			jsoDraft.put("listScan", Util4WOS.matList2JsonArray(listScan));
		} catch (JSONException e) {
			showDialogWithStopSound(getString(R.string.base_saveFailure));
			return false;
		}

		// Saved under productNo, so a later save with the same key replaces the earlier draft.
		UtilPre.save(this, productNo, jsoDraft.toString());
		toast(getString(R.string.base_saveSuccess));
		return true;
	}

	/**
	 * Returns null when the stored value does not parse as JSON; a missing master key gives
	 * json2Bill a null object.
	 */
	protected M3Bill draftGetMaster(String keyWave) {
		String draftStr = UtilPre.get(this, keyWave);
		JSONObject jsoDraft;

		try {
			jsoDraft = new JSONObject(draftStr);
		} catch (JSONException e) {
			return null;
		}

		return Util4WOS.json2Bill(jsoDraft.optJSONObject("master"));
	}

	/**
	 * Reads the same stored draft as draftGetMaster and parses it again, returning only the
	 * listScan array converted to items.
	 */
	protected ArrayList<M3MatSize> draftGetListScan(String keyWave) {
		String draftStr = UtilPre.get(this, keyWave);
		JSONObject jsoDraft;

		try {
			jsoDraft = new JSONObject(draftStr);
		} catch (JSONException e) {
			return null;
		}

		return Util4WOS.jsonArray2MatList(jsoDraft.optJSONArray("listScan"));
	}

	/**
	 * 切换焦点
	 */
	protected void changeFocus() {
		if (isNull(arr4Focus)) {
			return;
		}

		try {
			// Finds the index of the focused field; with three fields, focus on index 1 moves to 2
			// and focus on 2 wraps to 0. With none focused, i ends at 3, arr4Focus[4] throws, the
			// catch swallows it and focus stays put.
			int i = 0;
			for (EditText vFocus : arr4Focus) {
				if (vFocus.hasFocus()) {
					break;
				}
				i++;
			}

			if (i == arr4Focus.length - 1) {
				arr4Focus[0].requestFocus();// 最后一个获取到焦点，切换到第一个
			} else {
				arr4Focus[i + 1].requestFocus();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 设置容器装位|播种
	 * 
	 * @param pkgCode
	 */
	protected void selPersGroup(String pkgCode) {
		// A blank code shows a dialog instead of opening MainSetActivity.
		if (isNull(pkgCode)) {
			showDialogWithStopSound(getString(R.string.base_waveBillIsnull));
			return;
		}

		Intent intent = new Intent(getApplicationContext(), MainSetActivity.class);
		intent.putExtra("waveBillNo", pkgCode);
		startActivity(intent);
	}

	protected String editableToBarcode(Editable s) {
		// Removes every newline, not just the trailing one, then trims, so " AB12\n" becomes
		// "AB12".
		return s.toString().replace("\n", "").trim();
	}

	/**
	 * Listener attached to the Intermec reader in onResume2, forwarding each decoded code into the
	 * common path.
	 */
	private class CN51NC0Class implements BarcodeReadListener {
		@Override
		public void barcodeRead(BarcodeReadEvent event) {
			String codeStr = event.getBarcodeData();
			BarcodeDealBeforeSend(codeStr);
		}
	}

	class GetBarcodeThread4Lide implements Runnable {
		String BarCode = "";
		Message msg = null;

		@Override
		public void run() {
			// Blocks this worker until the reader returns; an empty result leaves arg1 at 0, so
			// the handler ignores the message.
			BarCode = mInstance.scan(); // 开始扫描
			msg = new Message();
			if (!StringUtility.isEmpty(BarCode)) {
				msg.arg1 = 1;
				msg.obj = BarCode;
			}

			handler.sendMessage(msg);
		}
	}

	public class InitTask4LiDe extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Opening runs in doInBackground, keeping the reader's open call off the thread that
			// called execute.
			return mInstance.open();
		}
	}
}
