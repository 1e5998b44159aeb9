package com.hk.alsalia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.hk.alsalia.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙串口（SPP）连接，用于电子秤
 * Connects as a client to a device's RFCOMM serial port and reports to the static mHandler:
 * what 1 state change (arg1 = new state), 2 bytes read (arg1 = length, obj = byte[]),
 * 3 bytes written (obj = byte[]), 4 device name (data "device_name"), 5 a message to show
 * (data "toast").
 * States: 0 none (stopped), 1 listen (ready, not connected), 2 connecting, 3 connected. No
 * server socket is opened: "listen" only means ready for connect().
 */
public class BluetoothChatService {
	// 串口服务 UUID
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	/**
	 * Receives the messages; the screen showing the scale sets it. Nothing is sent while null.
	 */
	public static Handler mHandler;

	private Context context;
	private BluetoothAdapter adapter;
	private Link link;
	private int state = STATE_NONE;

	public BluetoothChatService(Context context) {
		this.context = context.getApplicationContext();
		this.adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public synchronized int getState() {
		return state;
	}

	private synchronized void setState(int newState) {
		state = newState;
		Handler h = mHandler;
		if (h != null) {
			h.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
		}
	}

	/**
	 * Drops any connection and waits for connect().
	 */
	public synchronized void start() {
		closeLink();
		setState(STATE_LISTEN);
	}

	/**
	 * Connects to device in the background, dropping any earlier connection.
	 */
	public synchronized void connect(BluetoothDevice device) {
		closeLink();
		link = new Link(device);
		setState(STATE_CONNECTING);
		link.start();
	}

	public synchronized void stop() {
		closeLink();
		setState(STATE_NONE);
	}

	/**
	 * Sends bytes when connected; otherwise does nothing.
	 */
	public void write(byte[] out) {
		Link l;
		synchronized (this) {
			if (state != STATE_CONNECTED || link == null)
				return;
			l = link;
		}
		l.write(out);
	}

	private void closeLink() {
		if (link != null) {
			link.close();
			link = null;
		}
	}

	private synchronized void onConnected(Link l, BluetoothDevice device) {
		if (l != link)
			return;
		// The name goes first: the handler shows it when the state turns to connected.
		Handler h = mHandler;
		if (h != null) {
			Message msg = h.obtainMessage(MESSAGE_DEVICE_NAME);
			Bundle bundle = new Bundle();
			bundle.putString(DEVICE_NAME, device.getName());
			msg.setData(bundle);
			h.sendMessage(msg);
		}
		setState(STATE_CONNECTED);
	}

	/**
	 * A failed connect or a broken connection: tell the user and go back to ready. Ignored for a
	 * link that was closed on purpose.
	 */
	private synchronized void onLinkEnd(Link l, int msgId) {
		if (l != link)
			return;
		link = null;
		Handler h = mHandler;
		if (h != null) {
			Message msg = h.obtainMessage(MESSAGE_TOAST);
			Bundle bundle = new Bundle();
			bundle.putString(TOAST, context.getString(msgId));
			msg.setData(bundle);
			h.sendMessage(msg);
		}
		setState(STATE_LISTEN);
	}

	/**
	 * One connection: connects, then reads until the socket closes.
	 */
	private class Link extends Thread {
		private final BluetoothDevice device;
		private volatile BluetoothSocket socket;
		private volatile OutputStream out;
		private volatile boolean closed = false;

		Link(BluetoothDevice device) {
			this.device = device;
			setName("BluetoothChatService-" + device.getAddress());
		}

		@Override
		public void run() {
			InputStream in;
			try {
				// 搜索设备会拖慢连接
				if (adapter != null) {
					adapter.cancelDiscovery();
				}
				socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
				if (closed) {
					closeSocket();
					return;
				}
				socket.connect();
				in = socket.getInputStream();
				out = socket.getOutputStream();
			} catch (IOException e) {
				System.out.println("BluetoothChatService connect:" + e.toString());
				closeSocket();
				onLinkEnd(this, R.string.bluetooth_connectFailed);
				return;
			}

			onConnected(this, device);

			byte[] buffer = new byte[1024];
			try {
				while (true) {
					int len = in.read(buffer);
					if (len < 0)
						throw new IOException("end of stream");
					if (len == 0)
						continue;
					byte[] data = new byte[len];
					System.arraycopy(buffer, 0, data, 0, len);
					Handler h = mHandler;
					if (h != null) {
						h.obtainMessage(MESSAGE_READ, len, -1, data).sendToTarget();
					}
				}
			} catch (IOException e) {
				System.out.println("BluetoothChatService read:" + e.toString());
				closeSocket();
				onLinkEnd(this, R.string.bluetooth_connectLost);
			}
		}

		void write(byte[] data) {
			try {
				OutputStream o = out;
				if (o == null)
					return;
				o.write(data);
				Handler h = mHandler;
				if (h != null) {
					h.obtainMessage(MESSAGE_WRITE, -1, -1, data).sendToTarget();
				}
			} catch (IOException e) {
				System.out.println("BluetoothChatService write:" + e.toString());
			}
		}

		void close() {
			closed = true;
			closeSocket();
		}

		private void closeSocket() {
			BluetoothSocket s = socket;
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
