/*
 * Reads weight values streamed from a Bluetooth scale and locks a reading once it holds steady.
 * onCreate makes sure Bluetooth is on, then redeayBegin binds the views, creates the shared static
 * BluetoothChatService if needed and reconnects to the last saved device address. MyHandler
 * receives the service's state, read and write messages. Each read is appended to the getInfo
 * buffer and cleaned by getNumberInfo into a comma-separated list. Nine equal positive values in a
 * row set weightSure and isLock. The refresh button and onResume clear isLock so locking can start
 * again, and cancel or back reset weightSure to 0.
 */
package com.hk.alsalia.m4out;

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
import android.view.View.OnClickListener;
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
 * Reads weight values from a Bluetooth scale and locks a stable reading.
 */
public class WeightGetWeightFromBluetooth extends Activity implements OnClickListener {
    // Debugging
    private static final String TAG = "BluetoothChat";
    /**
     * Turns on the Info logging in MyHandler for every state change.
     */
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

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    // Layout Views
    private TextView mTitle;
    private ArrayAdapter<String> mConversationArrayAdapter;
    private Button mConnect;
    private Button mDisConnect;
    private Button mRefreshWeightLocked;
    private TextView vWeight;
    private StringBuffer mOutStringBuffer;
    private String mConnectedDeviceName = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static, so one connection service is shared by every instance of this screen and survives
     * it; each redeayBegin call only replaces the service's static handler.
     */
    private static BluetoothChatService mChatService = null;

    /**
     * Static result of the screen: the locked weight, or 0 after cancel or back; the sure button
     * leaves it as it is.
     */
    public static double weightSure = 0;
    public static Class<?> parentClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3_scan_boxup_weight);

        mTitle = (TextView) findViewById(R.id.bluetooth_main_m3_weight_title_right_text);
        mConnect = (Button) findViewById(R.id.bluetooth_main_m3_weight_connect);
        mDisConnect = (Button) findViewById(R.id.bluetooth_main_m3_weight_disconnect);
        mConnect.setOnClickListener(this);
        mDisConnect.setOnClickListener(this);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        mTitle.requestFocus();

        // When Bluetooth is off, setup is deferred: redeayBegin runs from onActivityResult only if
        // the user agrees to enable it.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            redeayBegin();
        }
    }

    private void redeayBegin() {
        // Initialize the array adapter for the conversation thread
        mConversationArrayAdapter = new ArrayAdapter<String>(this, R.layout.bluetooth_message);
        vWeight = (TextView) findViewById(R.id.bluetooth_main_m3_weight_weight_locked);
        // Pressing return in the weight field sends its text to the device through mWriteListener
        // and sendMessage.
        vWeight.setOnEditorActionListener(mWriteListener);

        mRefreshWeightLocked = (Button) findViewById(R.id.bluetooth_main_m3_weight_weight_locked_refresh);
        mRefreshWeightLocked.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlocking lets the next read message start a new stability check and overwrite
                // the displayed weight.
                isLock = false;
            }
        });

        // Initialize the BluetoothChatService to perform bluetooth connections
        mOutStringBuffer = new StringBuffer("");

        if (mChatService == null) {
            mChatService = new BluetoothChatService(this);
            // The service reports through this static handler field, so it has to point at a
            // handler of the current activity.
            BluetoothChatService.mHandler = new MyHandler();
        }

        // Start the service if idle, then reconnect to the saved device unless already connected
        if (mChatService != null) {
            // Set again on every call, even when the service already existed, so messages reach
            // this instance and not a finished one.
            BluetoothChatService.mHandler = new MyHandler();

            // State 0 is treated as idle (see MyHandler), so the service is started only when it
            // is not already running.
            if (mChatService.getState() == 0)
                mChatService.start();

            // In state 3 the link is already up, so no reconnect is tried; otherwise the address
            // stored by onActivityResult is reused, and nothing happens if none was saved.
            if (mChatService.getState() == 3) {
                mTitle.setText(getString(R.string.m4_wgwf_connected));
            } else {
                String address = UtilPre.get(this, UtilPre.Str.BlueAddress);
                if (address != null && address.length() > 0) {
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    mChatService.connect(device);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public synchronized void onResume() {
        super.onResume();
        // Each return to this screen drops any earlier lock so fresh readings are shown and
        // checked again.
        isLock = false;
    }

    private void ensureDiscoverable() {
        if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            // Asks the system to keep the device discoverable for 300 seconds.
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
    }

    /**
     * Sends a message.
     *
     * @param message A string of text to send.
     */
    private void sendMessage(String message) {
        // Check that we're actually connected before trying anything
        if (mChatService.getState() != 3) {
            // Only state 3, shown as connected by MyHandler, allows a write; in any other state
            // the text is left in the field.
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothChatService to write
            byte[] send = message.getBytes();
            mChatService.write(send);

            // Reset out string buffer to zero and clear the edit text field
            mOutStringBuffer.setLength(0);
            // Clearing the buffer and writing it back empties the weight field once the text has
            // been handed to the service.
            vWeight.setText(mOutStringBuffer);
        }
    }

    // The action listener for the EditText widget, to listen for the return key
    private TextView.OnEditorActionListener mWriteListener =
            new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // If the action is a key-up event on the return key, send the message
                    if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) {
                        String message = view.getText().toString();
                        sendMessage(message);
                    }
                    // Returns true for every editor action, so the action is always treated as
                    // consumed, even the ones that do not send.
                    return true;
                }
            };

    // The Handler that gets information back from the BluetoothChatService
    private class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    if (D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    switch (msg.arg1) {
                        case 3: // connected
                            mTitle.setText(R.string.title_connected_to);
                            mTitle.append(mConnectedDeviceName);
                            // A new connection clears the log of earlier sent and received lines.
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
                    String readMessage = new String(readBuf, 0, msg.arg1);

                    System.out.println("-----readMessage-----:" + readMessage);
                    mConversationArrayAdapter.add(mConnectedDeviceName + ":" + readMessage);

                    // Raw chunks can split a reading, so they are collected here and parsed as a
                    // whole; once the buffer passes 500 characters its oldest 200 are dropped, for
                    // example 520 becomes 320.
                    getInfo.append(readMessage);
                    if (getInfo.length() > 500)
                        getInfo.delete(0, 200);
                    // getNumberInfo also deletes letters from getInfo itself, because
                    // StringBuffer.replace edits the buffer in place. At least nine values are
                    // needed before any lock is tried.
                    String[] w = getNumberInfo(getInfo).split(",");
                    if (w.length < 9)
                        return;
                    // Lock the weight once the last readings are positive and all equal
                    if (!isLock) {
                        // Set first and cleared again on any failed check, so while it stays true,
                        // later reads skip this block and the locked value stays on screen.
                        isLock = true;
                        String currentWeight = w[w.length - 1];
                        System.out.println("currentWeight:" + currentWeight);
                        vWeight.setText(currentWeight + "（unlocked）");
                        if (Util.toDouble(currentWeight) <= 0)
                            isLock = false;
                        else {
                            // Compares eight neighbouring pairs back from the last value, so the
                            // last nine values must be equal. With nine values, i runs from 8 to 1
                            // and checks w[8] against w[7] down to w[1] against w[0].
                            for (int i = w.length - 1; i > w.length - 9; i--) {
                                if (w[i].equalsIgnoreCase(w[i - 1]) == false) {
                                    isLock = false;
                                    break;
                                }
                            }
                            if (isLock) {
                                // Only a stable reading gets here; the label loses its unlocked
                                // mark and weightSure takes the value.
                                weightSure = Util.toDouble(currentWeight);
                                toast(getString(R.string.m4_wgwf_weightLocked));
                                vWeight.setText(currentWeight);
                            }
                        }
                    }
                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(getApplicationContext(), "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_TOAST:
                    Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Lock flag shared by the handler, the refresh button, onResume and back2ParentActivity.
     */
    boolean isLock = false;
    /**
     * Rolling text from the scale; MyHandler trims it and getNumberInfo strips it.
     */
    StringBuffer getInfo = new StringBuffer();

    /**
     * Removes every run of ASCII letters from the buffer in place, then removes carriage returns,
     * line feeds and spaces from a copy and collapses doubled commas twice. For example
     * "12.5kg,12.5kg" becomes "12.5,12.5".
     */
    public String getNumberInfo(StringBuffer c) {
        Pattern p = Pattern.compile("[a-zA-Z]+", Pattern.DOTALL);
        Matcher m = p.matcher(c);
        while (m.find()) {
            // Deleting shifts the later characters, so a new matcher is made on the edited buffer
            // after each removal and the search starts again from the beginning.
            c = c.replace(m.start(0), m.end(0), "");
            m = p.matcher(c);
        }

        String result = c.toString();
        result = result.replace("\r", "").replace("\n", "").replace(" ", "").
                replace(",,", ",").replace(",,", ",").trim();

        return result;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    System.out.println("address:" + address);
                    // Get the BLuetoothDevice object
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    // Attempt to connect to the device
                    mChatService.connect(device);
                    // The address is saved so that the next redeayBegin reconnects to this device
                    // on its own.
                    UtilPre.save(this, UtilPre.Str.BlueAddress, address);
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a session
                    redeayBegin();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    // Without Bluetooth the screen cannot work, so it closes.
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    finish();
                }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.menu_bluetooth_connect, 1, getString(R.string.m4_wgwf_connection));
        menu.add(0, R.id.menu_bluetooth_discoverable, 1, getString(R.string.bluetooth_canFind));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent serverIntent = null;
        switch (item.getItemId()) {
            case R.id.menu_bluetooth_connect:
                // Launch the DeviceListActivity to see devices and do scan
                serverIntent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                return true;
            case R.id.menu_bluetooth_discoverable:
                // Asks the user to make this device discoverable if it is not already connectable
                // and discoverable.
                ensureDiscoverable();
                return true;
        }
        return false;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bluetooth_main_m3_weight_Cancel:
                // Cancel discards any locked weight before leaving; sure keeps weightSure as it
                // is.
                weightSure = 0;
                back2ParentActivity();
                break;
            case R.id.bluetooth_main_m3_weight_Sure:
                back2ParentActivity();
                break;
            case R.id.bluetooth_main_m3_weight_connect:
                Intent serverIntent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                break;
            case R.id.bluetooth_main_m3_weight_disconnect:
                if (mChatService != null) {
                    // Stops the shared service; its state messages then update the title through
                    // MyHandler.
                    mChatService.stop();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back counts as cancel: the weight is reset and the key is consumed so the
                // default handling does not run.
                weightSure = 0;
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void back2ParentActivity() {
        // Keeps the lock set while the screen closes, so no late read replaces the shown weight.
        isLock = true;
        finish();
    }

    /**
     * Static, so other code can close the shared Bluetooth connection without an instance of this
     * screen.
     */
    public static void finishWeight() {
        if (mChatService != null)
            mChatService.stop();
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void gotoExistActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // Brings an existing instance to the front instead of creating another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);// bring an existing instance to the front
        startActivity(intent);
    }
}
