/*
 * Lists the paired Bluetooth devices whose name contains "A100" and connects the shared reader API
 * to the one the user taps. PairedListUpdate builds the list and its adapter, either at view
 * creation when Bluetooth is already on or later from the receiver when the adapter reports
 * STATE_ON. The activity's handler calls setConnected and setDisconnected to change entries'
 * connect flags and redraw on the UI thread. Returning from the system Bluetooth settings refills
 * the list through updateList. The receiver is registered in onCreateView and unregistered in
 * onDestroy.
 */
package com.quaneFen.rfid.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.BaseApplication;
import com.hk.alsalia.R;
import com.quaneFen.rfid.BluetoothDeviceConnect;
import com.quaneFen.rfid.adapter.rruReaderListAdapter;

import java.util.ArrayList;
import java.util.Set;

public class rruReadersListFragment extends Fragment {


    private ListView pairedListView;
    private BluetoothAdapter mBTadapter;
    /**
     * Created once, then cleared and refilled, so the adapter and the flag loops keep working on
     * the same list object.
     */
    private ArrayList<BluetoothDeviceConnect> deviceArrayList;
    private Set<BluetoothDevice> mBTpaired;
    private TextView tv_emptyView;
    private BluetoothStateBroadcastReceive mReceive = null;

    private com.quaneFen.rfid.adapter.rruReaderListAdapter rruReaderListAdapter;
    private ImageView img_bluetooth;


    /**
     * Of the filtered actions, only ACTION_STATE_CHANGED is handled; the others reach onReceive
     * and are ignored.
     */
    public class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        public BluetoothStateBroadcastReceive() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int state;
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra defaults to 0, which is not STATE_ON, so nothing is
                    // refreshed.
                    state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (state == BluetoothAdapter.STATE_ON) {
                        PairedListUpdate();
                    }
                    break;
            }
        }
    }

    private void registerBluetoothReceiver() {
        // The receiver object is reused, but a new filter is built on each call.
        if (mReceive == null) {
            mReceive = new BluetoothStateBroadcastReceive();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        getActivity().registerReceiver(mReceive, filter);
    }

    private void unregisterBluetoothReceiver() {
        // The null check turns a second call into a no-op, and the field is cleared so a later
        // register call starts fresh.
        if (mReceive != null) {
            getActivity().unregisterReceiver(mReceive);
            mReceive = null;
        }
    }

    public rruReadersListFragment() {
    }

    public static rruReadersListFragment newInstance() {
        rruReadersListFragment fragment = new rruReadersListFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_readers_list, container, false);
        tv_emptyView = (TextView) v.findViewById(R.id.empty);
        img_bluetooth = (ImageView) v.findViewById(R.id.img_bluetooth);
        pairedListView = (ListView) v.findViewById(R.id.bondedReadersList);
        mBTadapter = BluetoothAdapter.getDefaultAdapter();
        // enable() does not finish at once, so when Bluetooth was off the list is filled later by
        // the receiver on STATE_ON; otherwise it is filled here.
        if (mBTadapter.isEnabled() == false) mBTadapter.enable();
        else PairedListUpdate();
        registerBluetoothReceiver();
        img_bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ACTION_BLUETOOTH_SETTINGS  블루투스 켜기,끄기, 검색 등등 설정정보로
                startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 1);
            }
        });
        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBluetoothReceiver();
    }


    /**
     * Devices without a name are skipped. When mLast_addr is set, only the device at that address
     * is listed, with flag 1; when it is null, every matching device is listed with flag 0. E.g.
     * two paired readers and mLast_addr set to one of them list one entry, flagged 1. Each call
     * builds a new adapter and sets the click listener again.
     */
    public void PairedListUpdate() {
        if (deviceArrayList == null) {
            deviceArrayList = new ArrayList<BluetoothDeviceConnect>();
        } else deviceArrayList.clear();

        mBTpaired = mBTadapter.getBondedDevices();

        for (BluetoothDevice device : mBTpaired) {
            if (device.getName() != null) {
                if (device.getName().contains("A100")) {
                    if (BaseApplication.mLast_addr != null) {
                        if (device.getAddress().equals(BaseApplication.mLast_addr)) {
                            deviceArrayList.add(new BluetoothDeviceConnect(1, device));
                        }
                    } else {
                        deviceArrayList.add(new BluetoothDeviceConnect(0, device));
                    }
                }
            }
        }
        rruReaderListAdapter = new rruReaderListAdapter(getActivity(), R.layout.readers_list_item, deviceArrayList);
        pairedListView.setAdapter(rruReaderListAdapter);
        if (deviceArrayList.size() == 0)
            pairedListView.setEmptyView(tv_emptyView);

        pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // While Bluetooth is off, a tap only turns it on. Otherwise, any open connection
                // is stopped before connecting. mLast_addr is stored when the connection is
                // requested, before it is confirmed. position indexes deviceArrayList directly.
                if (mBTadapter.isEnabled()) {
                    if (BaseApplication.mA100 == null) return;
                    BluetoothDevice bluetoothDevice =
                            deviceArrayList.get(position).getBluetoothDevice();

                    if (BaseApplication.mA100.isConnected()) {
                        BaseApplication.mA100.stop();
                    }
                    BaseApplication.mA100.connect(bluetoothDevice);
                    BaseApplication.mLast_addr = bluetoothDevice.getAddress();
                } else mBTadapter.enable();
            }
        });
    }

    /**
     * Flags every entry whose address matches mac as 1, then posts the redraw to the UI thread.
     */
    public void setConnected(String mac) {

        for (int i = 0; i < deviceArrayList.size(); i++) {
            if (deviceArrayList.get(i).getBluetoothDevice().getAddress().equals(mac))
                deviceArrayList.get(i).setConnect(1);
        }
        getActivity().runOnUiThread(updateListTable);

    }

    /**
     * Redraws only; no connect flag is changed.
     */
    public void setDisconnected() {
        getActivity().runOnUiThread(updateListTable);
    }

    public void setDisconnected(String mac) {
        for (int i = 0; i < deviceArrayList.size(); i++) {
            if (deviceArrayList.get(i).getBluetoothDevice().getAddress().equals(mac))
                deviceArrayList.get(i).setConnect(0);
        }
        getActivity().runOnUiThread(updateListTable);
    }

    /**
     * Lists every matching reader with flag 0, whatever the last address. The redraw happens only
     * once PairedListUpdate has created the adapter. The redraw shows the refilled list only while
     * the adapter reads this same list object.
     */
    private void updateList() {
        mBTpaired = mBTadapter.getBondedDevices();
        if (deviceArrayList == null) {
            deviceArrayList = new ArrayList<BluetoothDeviceConnect>();
        } else deviceArrayList.clear();

        for (BluetoothDevice device : mBTpaired) {
            if (device.getName() != null && device.getName().contains("A100")) {
                deviceArrayList.add(new BluetoothDeviceConnect(0, device));
            }
        }

        if (rruReaderListAdapter != null) rruReaderListAdapter.notifyDataSetChanged();

    }

    /**
     * The null check makes calls before PairedListUpdate do nothing.
     */
    public Runnable updateListTable = new Runnable() {
        @Override
        public void run() {
            if (rruReaderListAdapter != null) rruReaderListAdapter.notifyDataSetChanged();

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 refills the list, whatever the result code.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                updateList();
                break;
        }
    }


}
