package com.hk.alsalia.m3warehouse;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hk.alsalia.R;
import com.hk.alsalia.bluetooth.BluetoothChatService;
import com.hk.alsalia.bluetooth.DeviceListActivity;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.comm.UtilPre;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the weight sent by a Bluetooth scale and locks it once the readings are stable.
 */
public class WeightGetWeightFromBluetooth extends Activity implements
		View.OnClickListener {
	
	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;

	// Layout Views
	private TextView mTitle;
	private Button mConnect;
	private Button mDisConnect;
	private ArrayAdapter<String> mConversationArrayAdapter;
	private StringBuffer mOutStringBuffer;
	private Button mRefreshWeightLocked;// 刷新重量
	private TextView vWeight;

	StringBuffer getInfo = new StringBuffer();
	boolean isLock = false;
	
	// Name of the connected device
	private String mConnectedDeviceName = null;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	private static BluetoothChatService mChatService = null;

	// 称重确认值
	public static double weightSure = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Set up the window layout
		setContentView(R.layout.m3_scan_boxup_weight);

		// 每次进入该Activity都要初始化按钮
		mTitle = (TextView) findViewById(R.id.bluetooth_main_m3_weight_title_right_text);
		mConnect = (Button) findViewById(R.id.bluetooth_main_m3_weight_connect);
		mDisConnect = (Button) findViewById(R.id.bluetooth_main_m3_weight_disconnect);
		mConnect.setOnClickListener(this);
		mDisConnect.setOnClickListener(this);

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			mTitle.requestFocus();
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				redeayBegin();
			}
		}
	}

	/**
	 * Only reached once Bluetooth is on, either directly from onCreate or after the enable request
	 * succeeds.
	 */
	private void redeayBegin() {
		// Initialize the array adapter for the conversation thread
		mConversationArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.bluetooth_message);
		vWeight = (TextView) findViewById(R.id.bluetooth_main_m3_weight_weight_locked);
		vWeight.setOnEditorActionListener(mWriteListener);

		mRefreshWeightLocked = (Button) findViewById(R.id.bluetooth_main_m3_weight_weight_locked_refresh);
		mRefreshWeightLocked.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the lock lets the next stable run of readings be locked again.
				isLock = false;
			} 
			});

		// Initialize the buffer for outgoing messages
		mOutStringBuffer = new StringBuffer("");

		// Initialize the BluetoothChatService to perform bluetooth connections
		if (mChatService == null) {
			mChatService = new BluetoothChatService(this);
			BluetoothChatService.mHandler = new MyHandler();
		}

		// The service is static and outlives this activity, so the handler is replaced every time;
		// otherwise messages would update the views of an earlier instance.
		if (mChatService != null) {
			// 这里又要设置一次Handler
			BluetoothChatService.mHandler = new MyHandler();

			// 0: not started
			if (mChatService.getState() == 0)
				mChatService.start();

			// 3: connected
			if (mChatService.getState() == 3)
				mTitle.setText("已经连接");
			else {
				// The address saved after the last device pick is used to reconnect without
				// showing the device list again.
				String address = UtilPre.get(this,
						UtilPre.Str.BlueAddress);
				if (address != null && address.length() > 0) {
					BluetoothDevice device = mBluetoothAdapter
							.getRemoteDevice(address);
					mChatService.connect(device);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// The Handler that gets information back from the BluetoothChatService
	private class MyHandler extends Handler {
		@Override
        public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				if (D)
					Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				case 3: // connected
					mTitle.setText(R.string.title_connected_to);
					mTitle.append(mConnectedDeviceName);
					mConversationArrayAdapter.clear();
					break;
				case 2: // connecting
					mTitle.setText(R.string.title_connecting);
					break;
				case 1: // listening
				case 0: // idle
					mTitle.setText(R.string.title_not_connected);
					break;
				}
				break;
			case MESSAGE_WRITE:
				byte[] writeBuf = (byte[]) msg.obj;
				// construct a string from the buffer
				String writeMessage = new String(writeBuf);
				mConversationArrayAdapter.add("Me:  " + writeMessage);
				break;
			case MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				// construct a string from the valid bytes in the buffer
				String _readMessage = new String(readBuf, 0, msg.arg1);
				System.out.println("-----readMessage-----:" + _readMessage);
				mConversationArrayAdapter.add(mConnectedDeviceName + ":"
						+ _readMessage);
				getInfo.append(_readMessage);
				// Once the buffer passes 500 characters the oldest 200 are dropped, so 520
				// characters shrink to 320 and the newest readings are kept.
				if (getInfo.length() > 500) {// 太长了处理很慢，再加上有英文，截取一部分
					getInfo.delete(0, 200);
				}
				// The cleaned buffer is split on commas, and each field is treated as one scale
				// reading; at least 9 fields are needed before a lock is tried.
				String[] arr = getNumberInfo(getInfo).split(",");
				// While locked, new readings are still buffered but ignored; only the refresh
				// button, onResume or a failed check below clears the lock.
				if (arr.length >= 9 && isLock == false) {
					isLock = true;
					// The last field is the newest reading.
					String currentWeight = arr[arr.length - 1];
					System.out.println("currentWeight:" + currentWeight);
					vWeight.setText(currentWeight + "（unlocked）");
					// A zero, negative or unparsable reading drops the lock so the next message
					// tries again.
					if (Util.toDouble(currentWeight) <= 0) {
						isLock = false;
						break;
					}

					// the last readings must all be equal before the weight is locked
					for (int i = arr.length - 1; i > arr.length -9; i--) {
						if (!arr[i].equalsIgnoreCase(arr[i - 1])) {
							isLock = false;
							break;
						}
					}

					if (isLock) {
						// weightSure is static so it outlives this activity; cancel and back reset
						// it to 0, while confirm leaves it as it is.
						weightSure = Util.toDouble(currentWeight);
						toast("重量已经锁定!");
						vWeight.setText(currentWeight);
					}
				}
				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(getApplicationContext(),
						"Connected to " + mConnectedDeviceName,
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(),
						msg.getData().getString(TOAST), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		// Each return to the screen starts unlocked, so a new weight is taken.
		isLock = false;
	}

	private void ensureDiscoverable() {
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	/**
	 * Sends a message.
	 * 
	 * @param message
	 *            A string of text to send.
	 */
	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (mChatService.getState() != 3) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothChatService to write
			byte[] send = message.getBytes();
			mChatService.write(send);

			// Reset out string buffer to zero and clear the edit text field
			mOutStringBuffer.setLength(0);
			// Clears the weight field after the text has been sent.
			vWeight.setText(mOutStringBuffer);
		}
	}

	// The action listener for the EditText widget, to listen for the return key
	private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView view, int actionId,
				KeyEvent event) {
			// If the action is a key-up event on the return key, send the
			// message
			if (actionId == EditorInfo.IME_NULL
					&& event.getAction() == KeyEvent.ACTION_UP) {
				String message = view.getText().toString();
				sendMessage(message);
			}
			return true;
		}
	};

	/**
	 * 去掉字母、回车换行和空格，合并重复的逗号，返回剩下的数字串
	 * 
	 * @param s
	 * @return
	 */
	public String getNumberInfo(StringBuffer s) {
		Pattern p = Pattern.compile("[a-zA-Z]+", Pattern.DOTALL);
		Matcher m = p.matcher(s);

		while (m.find()) {
			// StringBuffer.replace edits the buffer in place, so letters are also removed from
			// getInfo itself, and the matcher is rebuilt because the text changed.
			s = s.replace(m.start(), m.end(), "");
			m = p.matcher(s);
		}
		// Each replace of ",," works left to right, so two passes collapse runs of up to four
		// commas into one; ",,,," becomes ",," and then ",".
		return s.toString().replace("\r", "").replace("\n", "").replace(" ", "")
				.replace(",,", ",").replace(",,", ",").trim();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);// str是列表中的地址
				System.out.println("address:" + address);
				// Get the BluetoothDevice object
				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				// Attempt to connect to the device
				mChatService.connect(device);
				// Saved so redeayBegin can reconnect to this device next time.
				UtilPre.save(this, UtilPre.Str.BlueAddress,
						address);
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a chat session
				redeayBegin();
			} else {
				// User did not enable Bluetooth or an error occurred
				Log.d(TAG, "BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_bluetooth_connect, 1, "连接");
		menu.add(0, R.id.menu_bluetooth_discoverable, 1, "可发现");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_bluetooth_connect:
			// Launch the DeviceListActivity to see devices and do scan
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			return true;
		case R.id.menu_bluetooth_discoverable:
			// Ensure this device is discoverable by others
			ensureDiscoverable();
			return true;
		}
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bluetooth_main_m3_weight_connect:
			// Launch the DeviceListActivity to see devices and do scan
			Intent serverIntentConnect = new Intent(this,
					DeviceListActivity.class);
			startActivityForResult(serverIntentConnect, REQUEST_CONNECT_DEVICE);
			break;
		case R.id.bluetooth_main_m3_weight_disconnect:
			if (mChatService != null)
				mChatService.stop();
			break;
		case R.id.bluetooth_main_m3_weight_Cancel:// 取消按钮
			weightSure = 0.0;
			back2ParentActivity();
			break;
		case R.id.bluetooth_main_m3_weight_Sure:// 确认按钮
			back2ParentActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean normal = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			weightSure = 0.0;
			back2ParentActivity();
			normal = true;
			break;
		default:
			normal = super.onKeyDown(keyCode, event);
		}
		return normal;
	}

	

	void back2ParentActivity() {
		// Stops further locking; weightSure keeps whatever value it last held, which may be 0.
		isLock = true;
		finish();
	}

	public static Class<?> parentClass;

	/**
	 * Stops the shared static service; besides the disconnect button, this is what ends the
	 * connection.
	 */
	public static void finishWeight() {
		if (mChatService != null)
			mChatService.stop();
	}

	// bluetooth常量区。
	// Debugging
	private static final String TAG = "BluetoothChat";
	private static final boolean D = true;

	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the BluetoothChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void gotoExistActivity(Class<?> gotoClass) {
		Intent intent = new Intent(this, gotoClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
}
