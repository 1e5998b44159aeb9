/*
 * Lists the phone's paired Bluetooth devices by name and address and returns the tapped one's
 * address to the caller. onCreate fills two parallel lists in one loop: display text for the
 * ListView and bare addresses in addressList. A list position therefore indexes both, and
 * onItemClick reads the address at that position.
 */
package com.hk.alsalia.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk.alsalia.R;

import java.util.ArrayList;

/**
 * 选择已配对的蓝牙设备
 * Lists the paired devices; a tap returns RESULT_OK with the device's address in
 * EXTRA_DEVICE_ADDRESS. Back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Intent extra key under which the caller finds the chosen address.
	 */
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	private ArrayList<String> addressList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setTitle(R.string.bluetooth_selectDevice);
		// Set first so that any exit before a tap reports cancelled, including Back and the finish
		// when there is no adapter.
		setResult(Activity.RESULT_CANCELED);

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			Toast.makeText(this, R.string.bluetooth_notAvailable, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		ArrayList<String> names = new ArrayList<String>();
		if (adapter.getBondedDevices() != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				// The row text puts the name above the address; a device whose getName is null
				// shows the text "null".
				names.add(device.getName() + "\n" + device.getAddress());
				addressList.add(device.getAddress());
			}
		}

		ListView vList = (ListView) findViewById(R.id.device_list_paired);
		vList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		vList.setOnItemClickListener(this);

		// 没有已配对的设备时显示提示
		TextView vEmpty = (TextView) findViewById(R.id.device_list_empty);
		vEmpty.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The position matches addressList because both lists were filled in the same order.
		intent.putExtra(EXTRA_DEVICE_ADDRESS, addressList.get(position));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
