/*
 * Pairs an Android BluetoothDevice with an int Connect value in a mutable holder; the constructor
 * sets both, and each getter and setter reads or replaces one field independently.
 */
package com.quaneFen.rfid;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceConnect {
    public BluetoothDeviceConnect(int Connect, BluetoothDevice bluetoothDevice) {
        this.Connect = Connect;
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * Package-private, so code in the same package can change it without calling the setter.
     */
    int Connect;
    BluetoothDevice bluetoothDevice;

    public int getConnect() {
        return Connect;
    }

    public void setConnect(int connect) {
        Connect = connect;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }
}
