/*
 * Drives a Bluetooth RFID reader over an RFCOMM serial socket using short ASCII commands of the
 * form ">letter args\r". start() runs an AcceptThread that listens for the reader, and connect()
 * runs a ConnectThread that dials it; whichever gets a socket first passes it to
 * manageConnectedSocket. That method stops the other threads and starts one ConnectedThread, which
 * cuts the incoming bytes into line-feed-terminated packets and dispatches each one to the
 * caller's Handler by its second byte. The *Sync and get* methods write a command, block in
 * startTimer for a fixed delay, then read the single reply slot that ConnectedThread fills. State
 * changes, connection loss and connection failure are reported as Handler messages, and loss or
 * failure goes back to start().
 */
package com.quaneFen.rfid;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class RRUA100API {

	/**
	 * Receives every event this class reports. setState, manageConnectedSocket and the parse paths
	 * call it without a null check, so it must be set before any of them run.
	 */
	private Handler mHandler;
	private Context mcnt;

	private static final String	TAG	= "QUANEFEN";
	private static final boolean D	= true;

	private static final String	NAME		= "A100I";

	/**
	 * mState always holds one of these four values, and each change made through setState is
	 * reported as Handler message 1 with the new value in arg1.
	 */
	public static final int STATE_NONE			= 0;
	public static final int STATE_LISTEN		= 1;
	public static final int STATE_CONNECTING	= 2;
	public static final int STATE_CONNECTED		= 3;

	/**
	 * This is the standard Serial Port Profile UUID. It is used both for the outgoing socket and
	 * for the listening service record.
	 */
	private static final UUID SPP_UUID =  UUID.fromString( "00001101-0000-1000-8000-00805F9B34FB" );

	/**
	 * Holds 20 entries, the same count as ErrorCode's constants, so any ErrorCode ordinal is a
	 * valid index into this array.
	 */
	public static String[] ErrorDiscription = {"No Error", "Invalid protocol", "Invalid parameter", "Unknown command",
			"Operation failed", "Handle mismatch", "CRC error", "No tag reply", "Invalid password",
			"Zero kill password", "Tag lost", "Command format error", "Read count invalid", "Out of retries",
			"Operation failed", "General error", "No memory", "Memory locked", "Insufficient power", "Unkown error"};

	/**
	 * This is null on a device without Bluetooth. start() checks for that before it creates an
	 * AcceptThread.
	 */
	private final BluetoothAdapter	mBTadapter;
	private int						mState;

	/**
	 * These three thread references are read and replaced only inside methods synchronized on this
	 * object, or in blocks synchronized on it. The accept loop's state check and writeAck's read
	 * of mConnectedThread are the exceptions.
	 */
	private AcceptThread			mAcceptThread;
	private ConnectThread			mConnectThread;
	private ConnectedThread			mConnectedThread;
	/**
	 * startTimer sets this flag and the do-while loops of the synchronous commands read it.
	 */
	private boolean mTimerEnded = false;

	public final static byte POWER_ATTEN		= 0x63;
	public final static byte CONTINUOUS_MODE	= 0x63;
	public final static byte ACCESS_PW 			= 0x63;

	
	public final static byte ALL_DEFAULT 	    = 0x64;
	/**
	 * The ordinal is the number sent in ">x m %d", and a reply to command 'm' is mapped back
	 * through values()[n], so the order here must match the reader's numbering.
	 */
	public enum InventoryMode {
		INVENTORY_NORMAL,
		INVENTORY_WITHUSER,
		SEARCH_SINGLE,
		SEARCH_MULTI,
		SEARCH_WILDCARD,
	}

	public enum ErrorCode {
		E00000,
		E00001,
		E00002,
		E00003,
		E00004,
		E10001,
		E10002,
		E10003,
		E10004,
		E10005,
		E10006,
		E10007,
		E10008,
		E10009,
		E1FFFF,
		E20000,
		E20003,
		E20004,
		E2000B,
		E2000F
	}
	/**
	 * Holds the last mode the reader reported in an 'm' reply. The setters compare against it but
	 * never assign it.
	 */
	private InventoryMode _param_inventory_mode = InventoryMode.INVENTORY_NORMAL;

	/**
	 * These fields cache reader settings. Several setters skip the write when the new value equals
	 * the cached one, and some getters refresh the cache from the reply.
	 */
	public int g_threshold		= 15;
	public int g_unit			= 1;
	public int g_rf_atten		= 0;
	public int g_volume			= 4;
	public int g_inventory_mode = 0;
	public int g_rsp_atten      = 1;

	/**
	 * Set by ConnectedThread when an 'A' or 'a' packet arrives and read by A100_on_inventory. It
	 * is written on the reader thread without synchronization.
	 */
	boolean on_inventory = false;

	/**
	 * Only records the adapter, handler and context and sets the state to NONE. No thread or
	 * socket exists until start() or connect() is called.
	 */
	public RRUA100API(Context context, Handler handler) {
		mBTadapter	= BluetoothAdapter.getDefaultAdapter();
		mState		= STATE_NONE;
		mHandler	= handler;
		mcnt 		= context;
	}

	public boolean hasHandler() {
		if( mHandler != null ) 
			return true;
		else 
			return false;
	}

	public void setHandler( Handler handler ) {
		mHandler = handler;
	}

	/**
	 * Sends Handler message 1 with arg1 set to the new state and arg2 set to -1.
	 */
	private synchronized void setState( int state ) {
		if( D ) Log.d(TAG, "setState() " + mState + " -> " + state );

		mState = state;

		mHandler.obtainMessage( 1, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Drops any outgoing attempt and any live link, but keeps an AcceptThread that is already
	 * running. If the adapter is null no listener is created, yet the state still becomes LISTEN.
	 * Exceptions are only logged.
	 */
	public synchronized void start() {

		try{
			if (D) Log.d("dsm362", "mA100.start begin");

			if (mConnectThread != null) { mConnectThread.cancel(); mConnectThread = null; }

			if (mConnectedThread != null) { mConnectedThread.cancel(); mConnectedThread = null; }
			
			if (mAcceptThread == null) {
				if( mBTadapter != null ) {
					mAcceptThread = new AcceptThread();
					mAcceptThread.start();
				}
			}

			setState(STATE_LISTEN);


		}catch(Exception ex){
			Log.d("dsm362", "mA100.start: " + ex.getMessage() );
		}

		if (D) Log.d("dsm362", "mA100.start end");
	}
	/**
	 * Reports whether a ConnectedThread object exists, not the value of mState.
	 */
	public synchronized boolean isConnected(){	
		if(mConnectedThread != null){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * A pending outgoing attempt is cancelled only while the state is CONNECTING. The AcceptThread
	 * keeps running, so an incoming connection can still win the race, because
	 * manageConnectedSocket cancels whichever threads are left.
	 */
	public synchronized void connect(BluetoothDevice device) {

		if (D) Log.d(TAG, "\u8fde\u63a5\u5230: " + device);


		Toast.makeText(mcnt, "\u521d\u59cb\u5316\u4e2d...\u8bf7\u7b49\u5f85!!!", Toast.LENGTH_SHORT).show();	

		if (mState == STATE_CONNECTING) { 
			if (mConnectThread != null) {mConnectThread.cancel();mConnectThread = null;}
		}

		if (mConnectedThread != null) {mConnectedThread.cancel();mConnectedThread = null;}

		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING); 
		Toast.makeText(mcnt, "\u521d\u59cb\u8bdd\u4e2d...\u8bf7\u7b49\u5f85!!!", Toast.LENGTH_SHORT).show();	

	}

	/**
	 * All three threads are cancelled before the new ConnectedThread starts, so only one socket is
	 * ever serviced. The Handler then gets message 4 with the peer address in a bundle, followed
	 * by message 1 for CONNECTED. ConnectThread calls this outside the monitor and AcceptThread
	 * calls it while holding the monitor; since the method is synchronized, both paths are
	 * serialized.
	 */
	public synchronized void manageConnectedSocket(BluetoothSocket socket, 
			BluetoothDevice device) {

		if (D) Log.d(TAG, "connected");

		if (mConnectThread != null) { mConnectThread.cancel(); mConnectThread = null; }

		if (mConnectedThread != null) { mConnectedThread.cancel(); mConnectedThread = null; }

		if (mAcceptThread != null) { 
			mAcceptThread.cancel(); mAcceptThread = null; 
		}

		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		Message msg;
		msg	= mHandler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("11:22:33:44:55:66", device.getAddress());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		Log.i(TAG, device.getName() );

		setState(STATE_CONNECTED);


	}

	/**
	 * Cancels every thread and sets the state to NONE. When a ConnectThread is cancelled this way,
	 * its connect() fails, and that path calls connectionFailed and start() again.
	 */
	public synchronized void stop() {

		try{
			if (D) Log.d("dsm362", "mA100.stop begin");

			if (mConnectThread != null) { mConnectThread.cancel(); mConnectThread = null; }
			if (mConnectedThread != null) { mConnectedThread.cancel(); mConnectedThread = null; }
			if (mAcceptThread != null) {mAcceptThread.cancel();mAcceptThread = null;}
			setState(STATE_NONE);

		}catch(Exception ex){
			Log.e("dsm362", "mA100.stop: " + ex.getMessage());
		}

		if (D) Log.d("dsm362", "mA100.stop end");

	}

	// CRC-16 with reflected polynomial 0x8408, returned as hex with the low byte first
	private String getCRCStr(byte[] bytes){
		String res = "";
		try
		{			
			int len = bytes.length;

			int i, v, byte_crc;
			// The register starts at all ones. Each byte is XORed into the low 8 bits and then
			// shifted out one bit at a time, so the value never exceeds 16 bits and needs no mask
			// inside the loop.
			int crc = 0x0000ffff;

			for(byte_crc=0; byte_crc< len; byte_crc++)
			{
				v = (int)bytes[byte_crc] & 0x000000ff;

				crc = crc ^ v;
				for(i=0; i<8; i++)
				{
					if((crc & 0x0001) != 0)
						crc = (crc >> 1) ^  0x00008408;
					else
						crc = (crc >> 1);
				}
			}
			String temp1, temp2;

			// Each byte is padded to two hex digits. For example, a final crc of 0x0305 becomes
			// "05" followed by "03", giving "0503".
			temp1 = Integer.toHexString(crc & 0x000000ff);
			if(temp1.length() == 1)
				temp1 = "0" + temp1;
			res = res + temp1;

			temp2 = Integer.toHexString(( crc >> 8 ) & 0x000000ff);
			if(temp2.length() == 1)
				temp2 = "0" + temp2;
			res = res + temp2;

			res = res.toUpperCase();
		}catch(Exception ex){
			res = res.toUpperCase();
		}

		return res;
	}

	/**
	 * Expects the input "payload:CRC" with a comma in the payload. For "T,12:ABCD" the CRC is
	 * computed over the bytes of "T,12" in the platform charset and compared with "ABCD",
	 * case-sensitively. On a match, pos[0] is set to 12. Input without ':' makes substring(0, -1)
	 * throw. Without a comma the whole payload is parsed as the number.
	 */
	public boolean CheckCRC(String str, int[] pos){
		String tempUID = "";
		int index1 = str.indexOf(":");
		String data = str.substring(0, index1);
		String data2 = str.substring(index1 + 1);

		byte[] tempData = data.getBytes();
		tempUID = data.substring(data.indexOf(",") + 1);

		String crc_str = getCRCStr(tempData);

		if(crc_str.equals(data2)){
			pos[0] = Integer.valueOf(tempUID);
			return true;
		}else{
			return false;	
		}
	}
	/**
	 * Takes the ConnectedThread reference under the lock and then resets the reply slot outside
	 * it. When the state is not CONNECTED it does nothing.
	 */
	private void responseClear(){
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED) return;
			r = mConnectedThread;
		}
		r.mResponseUpdated = false;
		r.mResponseLength = 0;
		Arrays.fill(r.mResponse, (byte) 0);
	}

	/**
	 * Returns false when the state is not CONNECTED, so a synchronous command then ends through
	 * its timeout path.
	 */
	private boolean responseUpdated(){
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED) return false;
			r = mConnectedThread;
		}
		return r.mResponseUpdated;
	}

	/**
	 * Returns null when the state is not CONNECTED. Otherwise it returns a copy of the reply slot,
	 * so a later sync_update cannot change the returned bytes.
	 */
	private byte[] responseObtain(){
		byte[] packet=null;
		ConnectedThread r;

		synchronized (this) {
			if (mState != STATE_CONNECTED) return packet;
			r = mConnectedThread;
		}
		packet=new byte[r.mResponseLength];
				
		System.arraycopy(r.mResponse,0,packet,0,r.mResponseLength);
		
		return packet;
	}
	
	private void sleep( long msec ) {
		try {
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			Log.e(TAG, "InterruptedException during sleep", e);
		}
	}

	/**
	 * Blocks the calling thread for the whole delay before setting the flag. A do-while loop that
	 * follows therefore runs its body once: after startTimer(1000) and sleep(20), the reply slot
	 * is checked about 1020 ms after the write.
	 */
	private void startTimer( long msec ) {
		mTimerEnded = false;
		sleep(msec);	
		mTimerEnded = true;
	}

	/**
	 * Drops the command without any notice when the state is not CONNECTED. The bytes are logged
	 * as a platform-charset string.
	 */
	private void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED) return;
			r = mConnectedThread;
		}
		String cmd = new String(out);
		// keep the access password out of the log
		if (!cmd.startsWith(">x w ")) Log.d(TAG, cmd );
		r.write(out);
	}
	/**
	 * Skips the state check and the lock. It needs only a ConnectedThread reference, and it logs
	 * every command, including ones that start with ">x w ".
	 */
	private void writeAck(byte[] out) {
		ConnectedThread r= mConnectedThread;
		if (r == null) return;

		Log.d(TAG, new String(out) );
		r.write(out);
	}
	private void write(byte out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED) return;
			r = mConnectedThread;
		}
		r.write(out);
	}
	
	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		/**
		 * If socket creation throws, mmSocket stays null.
		 */
		public ConnectThread(BluetoothDevice device) {
			mmDevice = device;
			BluetoothSocket tmp = null;

			try {
				tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
			} catch (IOException e) {
				Log.e(TAG, "create() failed", e);
			}
			mmSocket = tmp;
		}

		@Override
		public void run() {
			Log.i(TAG, "BEGIN mConnectThread");
			// Any running discovery is stopped first, because an active discovery slows an RFCOMM
			// connect.
			mBTadapter.cancelDiscovery();
			try {
				mmSocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "connect socket failed", e);
				try {
					mmSocket.close();
				} catch (IOException e2) {
					Log.e(TAG, "unable to close() socket during connection failure", e2);
				}
				connectionFailed();
				return;
			}

			// mConnectThread is cleared before the hand-over. Otherwise manageConnectedSocket
			// would cancel this thread, and cancel() closes mmSocket, which is the socket that has
			// just connected.
			synchronized (RRUA100API.this) {
				mConnectThread = null;
			}

			manageConnectedSocket(mmSocket, mmDevice);
		}

		/**
		 * Closing the socket makes a blocking connect() throw, and run() then reports
		 * connectionFailed.
		 */
		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}
	}

	/**
	 * mResponse, mResponseLength and mResponseUpdated form the single reply slot. sync_update
	 * fills it on this thread, while responseClear and responseObtain read or reset it from the
	 * thread that issued the command.
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		private boolean stopThread = false;		
		public boolean mResponseUpdated = false; 
		public byte[] mResponse = new byte[512];
		public int mResponseLength = 0;
		private byte mEtx;

		public ConnectedThread(BluetoothSocket socket) {
			Log.i(TAG, "create ConnectedThread" + this);
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "temp sockets not created", e);
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
			// packets end with a line feed
			mEtx=10;
		}

		@Override
		public void run() {
			Log.i(TAG, "BEGIN mConnectedThread");
			byte[] buffer = new byte[512];
			int len;
			int readCount=0;
			int flagEnd=0;
			int offset=0;
			stopThread = false;

			while (!stopThread) {
				try {
					// Inside this Thread subclass, sleep resolves to the inherited static
					// Thread.sleep, not to the outer helper. That is why InterruptedException is
					// caught below.
					if (mmInStream.available() == 0)  {
						sleep(1); 
						continue; 
					}
					// A packet that reaches 512 bytes without a line feed is dropped before the
					// next read, so read() never writes past the buffer.
					if (readCount >= buffer.length) {
						Log.e(TAG, "rx packet too long, dropped");
						Arrays.fill(buffer, (byte) 0);
						readCount=0;offset=0; flagEnd=0;
					}
					int n = mmInStream.read(buffer,readCount,1);
					if (n > 0) readCount+=n;

					for (len=0;len<readCount;len++){
						if ( buffer[len] == mEtx ){
							flagEnd=1;
							offset = len;
							break;
						}
					}

					if( flagEnd!=0 ){
						parse(buffer,offset );
						Arrays.fill(buffer, (byte) 0);
						readCount=0;offset=0; flagEnd=0;
					}

					// Thread.sleep(0) gives other threads a chance to run between bytes.
					sleep(0);
				} catch (IOException e) {
					Log.e(TAG, "disconnected", e);
					connectionLost();
					break;
				} catch (InterruptedException e) {
					Log.e("dsm362", e.getMessage() );
					continue;
				}
			}
			Log.i(TAG, "Stop mConnectedThread");
		}		
		
		/**
		 * Sets the stop flag and then closes both streams and the socket. If any close throws, the
		 * closes after it are skipped.
		 */
		public void cancel() {
			try {
				stopThread = true;
				mmInStream.close();
				mmOutStream.close();
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}

		public void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
			}
		}
		public void write(byte buffer) {
			try {
				mmOutStream.write(buffer);
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
			}
		}

		private void parse(byte[] buffer,int len) {
			// the access password reply is not logged
			if (buffer[1] != 'w') Log.i("dsm362", String.format("rx packet = %s", new String( buffer,0, len ) ) );
			parseA100(buffer,len);
		}

		/**
		 * Example: the bytes ">R123\r\n" put the line feed at index 6, so len is 6, cmd is 'R' and
		 * cmd_len is 3. rcvCmd becomes "123": the leading '>', the command byte and the byte
		 * before the line feed are all removed. Only the cases that call sync_update fill the
		 * reply slot; every other packet reaches callers only through the Handler.
		 */
		private void parseA100( byte[] buffer ,int len) {
			try{
				// When len is below 3 the array size is negative. The resulting exception is
				// caught and logged at the end of this method.
				int cmd_len=len-3;
				byte cmd= buffer[1];
				byte[] rcvCmd = new byte[cmd_len];

				System.arraycopy(buffer, 2, rcvCmd, 0, cmd_len);

				switch(cmd){

				case 49:
					mHandler.obtainMessage( 27, cmd_len, -1, rcvCmd ).sendToTarget();
					break;
				case 50:
					mHandler.obtainMessage( 26, cmd_len, -1, rcvCmd ).sendToTarget();
					break;
				case 52:
					mHandler.obtainMessage( 29, cmd_len, -1, rcvCmd ).sendToTarget();
					break;

				case 'A':
				case 97:
					Log.d("DEBUG", "buffer[2] : " + buffer[2] );
					// The third byte picks the event: '3' sends message 8 and clears on_inventory,
					// '7' sends 14, '4' sends 20, and a space sends 24 and fills the reply slot.
					// Any other byte sends 7 and sets on_inventory.
					if ( buffer[2] == 0x33 ) {
						mHandler.obtainMessage(8).sendToTarget();
						on_inventory = false;
					}
					else if ( buffer[2] == 0x37 ) {
						mHandler.obtainMessage(14).sendToTarget();
					} 
					else if( buffer[2] == 0x34 ) {
						mHandler.obtainMessage(20).sendToTarget();
					}
					else if( buffer[2] == 0x20 ) {
						mHandler.obtainMessage(24,cmd_len, -1, rcvCmd).sendToTarget(); 
						sync_update(buffer,len);
					}
					else {
						mHandler.obtainMessage(7).sendToTarget();
						on_inventory = true;
					}
					break;

				case 69:
					mHandler.obtainMessage( 21, cmd_len, -1, rcvCmd ).sendToTarget();
					sync_update(buffer,len);
					break;
				case 74:
					mHandler.obtainMessage( 17, cmd_len, -1, rcvCmd ).sendToTarget();
					break;
				case 78:
					mHandler.obtainMessage( 32, cmd_len, -1, rcvCmd).sendToTarget();
					sync_update(buffer,len);
					break;
				case 'R':
					mHandler.obtainMessage( 2, cmd_len, -1, rcvCmd ).sendToTarget();
					sync_update(buffer,len);
					break;
				case 84:
					mHandler.obtainMessage( 17, cmd_len, -1, rcvCmd ).sendToTarget();
					break;

				case 102:
					// When the payload of an 'f' packet contains a '3', message 18 is sent, and
					// control then falls through so that message 19 is sent as well.
					if (new String(rcvCmd, 0, cmd_len).trim().contains("3")) {
						mHandler.obtainMessage( 18, cmd_len, -1, rcvCmd).sendToTarget();
					}
					// falls through
				case 71:
					new String(rcvCmd, 0, cmd_len).trim();
					mHandler.obtainMessage( 19, cmd_len, -1, rcvCmd ).sendToTarget();
					break;

				case 115:
					// An 's' packet whose third byte is 't' is ignored. Any other 's' packet is a
					// volume reply.
					if (buffer[2]=='t'){
						break;
					}
					else
					{
						Log.d("dsm362", String.format("buzzer volume = %s", new String(rcvCmd,0,cmd_len)) );
						mHandler.obtainMessage( 10, cmd_len, -1, rcvCmd).sendToTarget();
						sync_update(buffer,len);
					}
					break;
				case 98:
					Log.d("dsm362", String.format("report mode = %s", new String(rcvCmd,0,cmd_len)) );
					mHandler.obtainMessage( 12, cmd_len, -1, rcvCmd ).sendToTarget();
					sync_update(buffer,len);
					break;
				case 120:
					mHandler.obtainMessage( 25, cmd_len, -1, rcvCmd ).sendToTarget();
					break;
				case 110:
					mHandler.obtainMessage( 23, cmd_len, -1, rcvCmd ).sendToTarget();
					sync_update(buffer,len);
					break;
				case 99:
					Log.d("dsm362", String.format("continuous mode = %s", new String(rcvCmd,0,cmd_len)) );
					mHandler.obtainMessage( 11, cmd_len, -1, rcvCmd ).sendToTarget();
					sync_update(buffer,len);
					break;
				case 100:
					mHandler.obtainMessage( 31, cmd_len, -1, rcvCmd ).sendToTarget();
					break;
				case 101:
					mHandler.obtainMessage( 30, cmd_len, -1, rcvCmd ).sendToTarget();
					sync_update(buffer,len);
					break;
				case 109:
					String str = new String(rcvCmd,0,cmd_len).trim();
					// A payload that is not a number, or is out of range for InventoryMode, throws
					// here. The catch below absorbs it and the cached mode stays unchanged.
					_param_inventory_mode	= InventoryMode.values()[Integer.parseInt(str)];
					Log.d("dsm362", String.format("mode = %d", _param_inventory_mode.ordinal()) );
					break;
				case 117:
					Log.d("dsm362", String.format("down unit = %s", new String(rcvCmd,0,cmd_len)) );
					mHandler.obtainMessage( 16, cmd_len, -1, rcvCmd ).sendToTarget();
					sync_update(buffer,len);
					break;
				case 112:
					Log.d("dsm362", String.format("rf atten = %s", new String(rcvCmd,0,cmd_len)) );
					mHandler.obtainMessage( 13, cmd_len, -1, rcvCmd ).sendToTarget();
					sync_update(buffer,len);
					break;

				case 118:
					mHandler.obtainMessage( 9, cmd_len, -1, rcvCmd ).sendToTarget();
					break;

				case 107:
					Log.d("dsm362", String.format("rf th = %s", new String(rcvCmd,0,cmd_len)) );
					mHandler.obtainMessage( 15, cmd_len, -1, rcvCmd ).sendToTarget();
					sync_update(buffer,len);
					break;
				default:	
					// Unknown command bytes go out as message 3 with both arguments set to -1.
					mHandler.obtainMessage(3, -1,-1,rcvCmd).sendToTarget();
					break;
				} 

			}catch(Exception ex){  
				Log.e(TAG, "Exception during parseA100", ex); 
			}
		}

		/**
		 * Copies the whole packet, including '>' and the command byte, up to but not including the
		 * line feed. That is why the synchronous callers test resp[0]=='>' and resp[1] against the
		 * command letter. The reply slot holds at most 512 bytes, which is the same as the read
		 * buffer.
		 */
		private void sync_update(byte[]buffer,int length){
			System.arraycopy(buffer,0,mResponse,0,length);
			mResponseLength = length;
			mResponseUpdated =true;
		}
	}

	private class AcceptThread extends Thread {
		private BluetoothServerSocket	mmServerSocket	= null;
		private volatile boolean		mmCanceled		= false;

		/**
		 * If the listen call throws, mmServerSocket stays null and run() only idles in 1 ms steps
		 * until it is cancelled.
		 */
		public AcceptThread() {
			try {
				mmServerSocket = mBTadapter.listenUsingRfcommWithServiceRecord( NAME, SPP_UUID );				
			} catch ( IOException e ) {
				Log.e( TAG, "listen() failed: " + e.getMessage() );
			} 
		}

		@Override
		public void run() {
			Log.d( TAG, "BEGIN mAcceptThread" + this );
			BluetoothSocket socket = null;
			// mState is read here without the lock. The loop also ends when cancel() sets
			// mmCanceled or closes the server socket, because accept() then throws and the loop
			// breaks.
			while ( mState != STATE_CONNECTED && !mmCanceled ) {
				try {
					if( null != mmServerSocket ) {
						System.out.println("Tread name:" + Thread.currentThread().getName());
						socket = mmServerSocket.accept();
						Log.d(TAG, "accept success");

					} else {
						sleep(1);
						continue;
					}
				}catch ( IOException e ) {
					Log.e( TAG, String.format( "accept() failed: %s", e.getMessage() ) );
					break;
				} catch ( InterruptedException e ) {
					Log.e( TAG, String.format( "No bluetooth: %s", e.getMessage() ) );
				}

				// The state is checked again under the lock. In LISTEN or CONNECTING the socket is
				// handed over, and manageConnectedSocket cancels this thread, which ends the loop.
				// In NONE or CONNECTED the socket is closed.
				if (socket != null) {
					synchronized (RRUA100API.this) {
						switch (mState) {
						case STATE_LISTEN:
						case STATE_CONNECTING:
							manageConnectedSocket(socket, socket.getRemoteDevice() );
							break;
						case STATE_NONE:
						case STATE_CONNECTED:
							try {
								socket.close();
								Log.i(TAG, "mmServerSocket is closed");
							} catch (IOException e) {
								Log.e(TAG, "Could not close unwanted socket", e);
							}
							break;
						}
					}

				}

				try {
					sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			Log.d(TAG, "END mAcceptThread");

		}


		public void cancel() {
			Log.d(TAG, "cancel " + this);
			mmCanceled = true;
			if (mmServerSocket == null) return;
			try {
				mmServerSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of server failed", e);
			}
		}
	}

	/**
	 * Sends message 6 with the text under the key "toast", then returns to listening.
	 */
	private void connectionFailed() {

		Message msg	= mHandler.obtainMessage(6);
		Bundle bundle = new Bundle();
		bundle.putString("toast", "Scanner connection fail");
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		start();

	}

	/**
	 * Sends message 5 with no data, then returns to listening.
	 */
	private void connectionLost() {

		mHandler.obtainMessage(5).sendToTarget();

		start();
	}

	/**
	 * Sends ">p 1" when val is true and ">p" otherwise, then checks once after about 2 s. If the
	 * reply contains ">E", uid and data are cleared and the method returns false. If it contains
	 * ">R", the reply is split at 'M': ">RAAAM1111\r" gives uid ">RAAA" and data "1111\r". An ">R"
	 * reply that has no 'M' throws from this method.
	 */
	public boolean ReportTempDataSync(boolean val){
		Log.d(TAG, "A100 ReporttempDatasync");
		boolean result = false;
		byte[] cmd;
		if (val)
			cmd = ">p 1\r".getBytes();
		else
			cmd = ">p\r".getBytes();
		String response;

		responseClear();
		write(cmd);
		startTimer(2000);
		do{
			sleep(1);
			if(responseUpdated()==true){
				byte[]resp= responseObtain();
				response = new String( resp,0, resp.length ); 
				responseClear();
				if(response.contains(">E")||response.contains(">R")){
					if (response.contains(">E")){
						uid = "";
						data = "";
						return false;
					}
					if(response.contains(">R")){
						String[]temp_str = response.split("M");
						uid = temp_str[0];
						result = true;
						data = temp_str[1];
					}
				}
				return result;
			}
		}while(mTimerEnded==false);

		uid = "";
		data = "";
		return false;
	}

	/**
	 * Sends the ordinal, so INVENTORY_WITHUSER gives ">x m 1\r". Nothing is sent when the mode
	 * equals the cached _param_inventory_mode, which changes only when the reader answers with an
	 * 'm' packet.
	 */
	public void A100_set_inventory_mode(InventoryMode mode) {
		if ( _param_inventory_mode == mode ) {
			return;
		}

		String cmd = String.format(">x m %d\r",mode.ordinal());
		Log.d("dsm362", cmd);
		write( cmd.getBytes() );
	}

	/**
	 * Works like the single-argument form, but adds a space and strHlist after the mode number.
	 */
	public void A100_set_inventory_mode(InventoryMode mode, String strHlist) {
		if ( _param_inventory_mode == mode ) {
			return;
		}

		String cmd = String.format( ">x m %d ", mode.ordinal() ) + strHlist + "\r";

		Log.d( "dsm362", cmd );

		write( cmd.getBytes() );

	}

	public void A100_setAllTagReport(boolean val){
		String cmd;
		if(val)	cmd = ">x b " + "1\r";
		else cmd = ">x b " + "0\r";
		write(cmd.getBytes());
	}

	/**
	 * Pads the count to six digits, so 42 becomes ">n 000042\r".
	 */
	public void A100_sendcount(long count){
		write(String.format(">n %06d\r", count).getBytes());
	}
	
	
	/**
	 * Only lengths 0 to 32 inclusive are sent. Any other value returns without writing.
	 */
	public void A100_setUserMemLength( int len ) {
		String cmd;
		if( len < 0 ) return;
		if( len > 32 ) return;
		
		cmd = ">x 7 " + Integer.toString(len);
		write( ( cmd + "\r" ).getBytes() );
	}

	/**
	 * Pads the count to five digits, so 7 becomes ">t 00007\r".
	 */
	public void A100_MaxCountSet( final int count ) {
		write( ( String.format(">t %05d\r", count) ).getBytes() );
	}
	
	
	
	/**
	 * Pads the length to three digits, so 96 becomes ">m 096\r".
	 */
	public void A100_EpcBitLengthSet( final int len ) {
		write( ( String.format(">m %03d\r", len) ).getBytes() );
	}

	public void A100_setUnit( final int unit ) {

		if ( unit == g_unit ) {
			return; 
		}

		write( ( String.format( ">x u %d\r", unit ) ).getBytes() );
	}

	/**
	 * g_threshold is updated before write() runs. write() drops the command when the state is not
	 * CONNECTED, and after that a call with the same value sends nothing.
	 */
	public void A100_setThreshold(final int th) {
		if (th== g_threshold){
			return;
		}
		String cmd = String.format(">x k %d\r",th);
		g_threshold = th;
		write(cmd.getBytes());
	}

	public void A100_set_search_target(String hch) {
		String cmd = ">x l 001 " + hch;
		write((cmd + "\r").getBytes());
	}

	/**
	 * The slot number is padded to three digits, so no=5 gives ">x l 005 " followed by hch.
	 */
	public void A100_set_add_search_target(int no, String hch) {
		String cmd = ">x l " + String.format("%03d ",no); 
		cmd += hch;
		write((cmd + "\r").getBytes());
	}

	public void A100_set_add_search_target_contains(int no, String hch) {
		String cmd = ">x l " + String.format("%03d ",no); 
		cmd += hch;
		write((cmd + "\r").getBytes());
	}

	public void TagListAdd(String hch) {
		String cmd = ">x t " + hch; 
		write((cmd + "\r").getBytes());
	}

	/**
	 * Waits about 50 ms, then checks once. Both ">E00000" and ">E00004" count as success. An 'E'
	 * reply reaches the slot through case 69.
	 */
	public boolean TagListAddSync(String hch){
		String cmd = ">x t " + hch; 
		this.responseClear();
		write((cmd + "\r").getBytes());
		String response;
		startTimer(50);
		do{
			sleep(1);
			if(this.responseUpdated()==true){
				byte[] resp= this.responseObtain();
				response = new String( resp,0, resp.length ); 
				this.responseClear();
				if (response.contains(">E00000")||response.contains(">E00004")){
					return true;
				}else{
					return false;
				}
			}
		}while(this.mTimerEnded==false);
		return false;
	}

	/**
	 * Waits about 100 ms, then checks once. Only ">E00000" counts as success; any other reply, or
	 * no reply, returns false.
	 */
	public boolean A100_set_add_search_targetsync(int no, String hch) {
		String cmd = ">x l " + String.format("%03d ",no); 
		cmd += hch;
		responseClear();
		write((cmd + "\r").getBytes());
		String response;

		startTimer(100);
		do{
			sleep(1);
			if( responseUpdated()==true ){
				byte[] resp= responseObtain();
				response = new String( resp,0, resp.length ); 
				responseClear();
				if(response.contains(">E00000")){
					return true;
				}
				else{
					return false;
				}
			}
		}while( mTimerEnded == false );

		return false;
	}

	public void A100_clear_search_taget_list() {
		String cmd;
		cmd = ">x l c";
		write((cmd + "\r").getBytes());
	}

	public void A100_setA100mode(int mode){
		String cmd;
		// The format leaves a space before the carriage return, so mode 2 is sent as ">x 6 2 \r".
		cmd = ">x 6 "+String.format("%d ",mode);
		write((cmd+ "\r").getBytes());
	}

	public void A100_readStart() {
		String cmd = ">f\r";
		write(cmd.getBytes());
	}

	public void A100_clear_inventory(){
		String cmd;
		cmd = ">c\r";
		write(cmd.getBytes());
	}

	/**
	 * This command has no leading '>'; it is the bare characters "3\r".
	 */
	public void A100_readStop() {
		String cmd = "3\r";
		write(cmd.getBytes());
	}

	/**
	 * Sends through writeAck, ending the command with "\r\n", and returns -2 at once without
	 * waiting for any reply.
	 */
	public int A100_getSyncTagList(long no){
	
		String cmd;
		cmd = ">y t s ";
		cmd += String.valueOf(no)+"\r\n";
	
		writeAck(cmd.getBytes());		
	
		return -2;	
	}
	
	/**
	 * The result is a single digit: the reply ">t5" returns 5. A different reply returns -1, and
	 * an empty slot after the wait returns -2.
	 */
	public int A100_getSyncTagList(){
		byte[] cmd = ">y t\r".getBytes();
		byte[] resp;
		this.responseClear();
		write(cmd);
		startTimer(1000);
		do{
			sleep(20);
			if(this.responseUpdated()==true){
				resp = this.responseObtain();
				this.responseClear();
				if (resp[0]=='>'&&resp[1]=='t'){
					return (int)(resp[2] -'0');
				}else{
					return -1;	
				}

			}
		}while(this.mTimerEnded==false);
		return -2;
	}

	public boolean A100_on_inventory() {
		return on_inventory;
	}

	public void A100_writeMemory( int key, int stHex, int sAddress, String custom_data){
		Integer.toHexString(sAddress).toUpperCase();
		// Carriage returns and line feeds are removed so that the data cannot end the command
		// early. Numbers are padded: key 0, bank 1 and address 2 give ">w 00 01 02 " followed by
		// the data.
		custom_data = custom_data.replace("\n", "").replace("\r", "");
		write((String.format(">w %02d %02d %02d %s\r",key, stHex, sAddress, custom_data)).getBytes());
	}


	/**
	 * Succeeds only when the reply begins with ">E0000". The reply slot is not cleared before the
	 * write, so a reply that was already waiting is the one tested.
	 */
	public boolean A100_writeMemorysync( int key, int stHex, int sAddress, String custom_data){
		byte[] resp;
		Integer.toHexString(sAddress).toUpperCase();
		custom_data = custom_data.replace("\n", "").replace("\r", "");

		write((String.format(">w %02d %02d %02d %s\r",key, stHex, sAddress, custom_data)).getBytes());
		startTimer(1000);
		do{
			sleep(20);
			if(this.responseUpdated()==true){
				resp = this.responseObtain();
				this.responseClear();
				if(resp[0]=='>'&&resp[1]=='E'&&resp[2]=='0'&&resp[3]=='0'&&resp[4]=='0'&&resp[5]=='0'){
					return true;
				}
				else{
					return false;
				}                          
			}
		}while(this.mTimerEnded==false);
		return false;
	}

	public void A100_SelectMemory( int key, int stHex, int sAddress, String custom_data){
		Integer.toHexString(sAddress).toUpperCase();
		custom_data = custom_data.replace("\n", "").replace("\r", "");
		write((String.format(">s %02d %02d %02d %s\r",key, stHex, sAddress, custom_data)).getBytes());

	}

	/**
	 * The arguments are formatted in the order stAddress, sAddress, stHex. Only line feeds are
	 * removed from the data here.
	 */
	public boolean A100_SelectMemorySync(int stAddress, int sAddress, int stHex, String custom_data){
		Integer.toHexString(stHex).toUpperCase();
		custom_data = custom_data.replace("\n", "");
		write((String.format(">s %02d %02d %02d %s\r",stAddress, sAddress, stHex, custom_data)).getBytes());
		byte[] resp;
		startTimer(1000);
		do{
			sleep(20);
			if( responseUpdated() == true ){
				resp= responseObtain();
				responseClear();
				if(resp[0]=='>'&& resp[1] == 'E' && resp[2] == '0' && resp[3] == '0' && resp[4] == '0' && resp[5] == '0'){
					return true;
				}else{
					return false;
				}                          
			}
		}while(mTimerEnded==false);
		return false;
	}

	public void A100_LockMemory(int sAddress, int stAddress, int stHex, int custom_len, int gets, String cusotm1){
		cusotm1 = cusotm1.replace("\n", "").replace("\r", "");
		// Unlike the read, write and select commands, these numbers are sent without zero padding.
		write((String.format(">l %d %d %d %d %d %s\r",sAddress, stAddress, stHex, custom_len, gets, cusotm1)).getBytes());
	}

	/**
	 * Sends ">y N" and expects a reply starting ">c", whose third byte is read as a single digit.
	 */
	public int A100_SyncTagCount(){
		byte[] resp;
		byte[] cmd = ">y N\r".getBytes();
		this.responseClear();
		write(cmd);
		startTimer(1000);
		do{
			sleep(20);
			if(this.responseUpdated()==true){
				resp = this.responseObtain();
				this.responseClear();
				if(resp[0]=='>'&&resp[1]=='c'){
					return (int)(resp[2] -'0');
				}else{
					return -1;	
				}
			}
		}while(this.mTimerEnded==false);
		return -2;
	}

	/**
	 * Returns 1 after the write in every case. The reply arrives only as Handler message 2.
	 */
	public int A100_readMemory(int address, int str_bank, int count) {
		String cmd= String.format(">r %02d %02d %02d\r",address,str_bank,count);
		Log.d(TAG,"A100_readMemory");
		write(cmd.getBytes());
		return 1;
	}

	/**
	 * Filled by A100_readMemorysync and ReportTempDataSync. Both clear these fields on an error
	 * reply or a timeout.
	 */
	public String uid="",data="";
	/**
	 * ">E" is tested first, so a reply that contains both markers counts as an error. A reply that
	 * has neither marker returns false and leaves uid and data as they were.
	 */
	public boolean A100_readMemorysync(int address, int str_bank, int count){
		String cmd= String.format(">r %02d %02d %02d\r",address,str_bank,count);
		Log.d(TAG,"A100_readMemory");
		responseClear();
		write(cmd.getBytes());
		String response;

		startTimer(1500);
		do{
			sleep(1);
			if(responseUpdated()==true){
				byte[]resp= responseObtain();
				response = new String( resp,0, resp.length ); 
				responseClear();
				if(response.contains(">E")||response.contains(">R")){
					if (response.contains(">E")){
						uid = "";
						data = "";
						return false;
					}else if(response.contains(">R")){
						String[]temp_str = response.split("M");
						uid = temp_str[0];
						data = temp_str[1];

						return true;
					}
				}
				return false;
			}
		}while(mTimerEnded==false);

		uid = "";
		data = "";
		return false;
	}

	public String getuid(){
		return uid;
	}
	public String getData(){
		return data;
	}

	public int A100_getPower()
	{
	byte[] temp =">y p\r".getBytes();

	this.responseClear();
	this.write(temp);
	this.startTimer(300);	
	do{
		this.sleep(20);
		if(this.responseUpdated()){
			byte[] buffer =this.responseObtain();
			this.responseClear();

			// The slot keeps the carriage return, so a one-digit reply has length 4. ">p12\r" has
			// length 5 and gives 1*10+2 = 12. Both branches also update g_rf_atten.
			if(buffer[0] =='>' && buffer[1] =='p'){
				if(buffer.length == 4){
					g_rf_atten = (buffer[2] - 0x30 );
				    return (buffer[2] - 0x30 );
				}
				else
				{
					g_rf_atten = (buffer[2] - 0x30 ) * 10 + (buffer[3] - 0x30) ;
					return  (buffer[2] - 0x30)*10 + (buffer[3] - 0x30);
				}
			}
			else{
				 return -1;
			}
			
		}
	}while(this.mTimerEnded==false);	

	return -2;
	}	

	public int A100_getBuzzerVolume()
	{
		byte[] cmd = ">y s\r".getBytes();
		byte[] buffer;
		this.responseClear();
		write(cmd);
		startTimer(1000);
		do{
			sleep(20);
			if(this.responseUpdated()==true){
				buffer = responseObtain();
				this.responseClear();
				if(buffer[0] =='>' && buffer[1] == 's'){
					int volume = -1;
					// The digit is read from index 3, so the reply is expected as ">s 4\r", which
					// gives 4. A shorter reply stores -1 in g_volume as well as returning it.
					if(buffer.length >= 4)
						volume = buffer[3] - 0x30;
					g_volume = volume;
					return volume;
				}
				else {
					return -1;
				}
				
			}
		}while(mTimerEnded==false);	

		return -2;
	}

	public int A100_getConinuous(){
		byte[] buff=null;
		byte[] cmd = ">y c\r".getBytes();

		this.responseClear();
		write(cmd);
		startTimer(1000);
		do{
			sleep(20);
			if(this.responseUpdated()==true){
				buff= this.responseObtain();
				this.responseClear();
				if (buff[0] =='>' && buff[1] =='c'){
					return (int)(buff[2] - '0');
				}
				else
					return -1;
			}
		}while(this.mTimerEnded==false);	

		return -2;
	}

	/**
	 * Sends ">y c\r\n" and accepts a reply starting ">8". It returns the eight characters at
	 * indexes 2 to 9, so the reply must be at least 10 bytes long.
	 */
	public String A100_getMac(){
		byte[] buff=null;
		byte[] cmd = ">y c\r\n".getBytes();
		String tempMac = "";

		this.responseClear();
		write(cmd);
		startTimer(5000);
		do{
			sleep(20);
			if(this.responseUpdated()==true){
				buff= this.responseObtain();
				this.responseClear();
				if (buff[0] =='>' && buff[1] =='8'){
					for (int i = 2; i < 10; i++)
					{
						tempMac += (char)buff[i];
					}
					return tempMac;
				}
				else
					return "-1";
			}
		}while(this.mTimerEnded==false);	

		return "-2";
	}

	
	public void A100_setContinuous(boolean con){
		String cmd;
		if (con)
			cmd = ">x c " + "1\r";
		else 
			cmd = ">x c " + "0\r";
		write(cmd.getBytes());

	}

	/**
	 * Sends ">y a" and, like A100_getConinuous, accepts a reply starting ">c", whose third byte is
	 * read as a digit.
	 */
	public int A100_getMenuEnable(){
		byte[] buff=null;
		byte[] cmd = ">y a\r".getBytes();
		this.responseClear();
		write(cmd);
		startTimer(1000);
		do{
			sleep(20);
			if(this.responseUpdated()==true){
				buff= this.responseObtain();
				this.responseClear();
				if (buff[0] =='>' && buff[1] =='c')
					return (int)(buff[2] - '0');
				else
					return -1;
			}
		}while(this.mTimerEnded==false);	

		return -2;
	}
	public void A100_setMenuEnable(boolean con){
		String cmd;
		if (con)
			cmd = ">x a " + "1\r";
		else 
			cmd = ">x a " + "0\r";
		write(cmd.getBytes());

	}
	public void A100_set_keymask(byte trigger, byte left, byte middle, byte right){
		String cmd;
		// The four numbers are joined with no separators, so 1, 0, 1, 0 gives ">zs1010\r".
		cmd = String.format(">zs%d%d%d%d\r",trigger, left, middle, right);
		write(cmd.getBytes());
	}
	public void A100_vibrate(){
		String cmd;
		cmd = ">zv\r";
		write(cmd.getBytes());
	}

	public void BarcodeRead()
	{
		byte[] cmd = ">j 0\r".getBytes();
		write(cmd);
		
		}
	public void BarcodeEncoding()
	{
		byte[] cmd=">j 1\r".getBytes();
		write(cmd);
	}
	/**
	 * The reply slot is not cleared before the write. The method returns true when the reply
	 * starts with ">i".
	 */
	public boolean ReportLanguage(){
		
		byte[] buff;
		write(">y 1\r".getBytes());
		startTimer(1000);
		do{
			sleep(20);
			if(this.responseUpdated()==true){
				buff = this.responseObtain();
				this.responseClear();	
				return buff[0] =='>' && buff[1] =='i';
			}
		}while(this.mTimerEnded==false);	

		return false;
	}

	public void getReadSpeed(){
		
		write(">y e\r".getBytes());
	}
	
	public void ReportSession(){
		write(">y 4\r".getBytes());	
	}
	
	public void A100_setBuzzerVolume(int val){
		String cmd ;
		if (val== g_volume){
			return;
		}
		cmd = String.format(">x s %d\r",val);
		g_volume = val;
		write(cmd.getBytes());
	}
	/**
	 * Returns false in two cases: the value equals the cached g_volume, so nothing is sent, or no
	 * reply arrives. It returns true for any reply that starts with ">s".
	 */
	public boolean A100_setBuzzerVolumeSync(int val){
		String cmd ;		
		if (val== g_volume){
			return false;
		}
		cmd = String.format(">x s %d\r",val);
		g_volume = val;
		this.responseClear();
		write(cmd.getBytes());
		byte[] buff; 		
		startTimer(300);
		do{
			sleep(20);
			if(this.responseUpdated()==true){
				buff= this.responseObtain();
				this.responseClear();
				if ((buff[0] == '>' ) && (buff[1] == 's'))
				{
					return true;
				}
				else{
					return false;
				}
			}
		}while(this.mTimerEnded==false);	
		return false;
	}	
	
	
	
	/**
	 * Always sends, with no comparison to the cache, and stores the value in g_rf_atten first.
	 */
	public void A100_setPower(int val ){


		String cmd = String.format(">x p %d\r",val);
		g_rf_atten = val;

		write(cmd.getBytes());
	}
	

	
	public int A100_getAllInformation(){
		byte[] buff=null;
		byte[] cmd = ">i\r".getBytes();

		this.responseClear();
		write(cmd);
		startTimer(1000);
		do{
			sleep(20);
			if(this.responseUpdated()==true){
				buff= this.responseObtain();
				this.responseClear();
				if (buff[0] =='>' && buff[1] =='i'){
					return (int)(buff[2] - '0');
				}	
				else 
					return -1;
			}
		}while(this.mTimerEnded==false);	

		return -2;
	}

	
	public int A100_getEPCUserMode(){
		byte[] buff = ">y y\r".getBytes();
		this.responseClear();
		write(buff);
		startTimer(300);
		do{
			sleep(20);
			if(this.responseUpdated()==true){
				byte[] buffer =this.responseObtain();
				this.responseClear();
				if (buffer[0] =='>' && buffer[1] =='y'){
					return (int)(buffer[2] - '0');
				}
				else{
					return -1;	
				}
			}
		}while(this.mTimerEnded==false);
		return -2;
	}

	public void A100_setEPCUserMode(boolean con){
		String cmd;
		if (con)
			cmd = ">x y " + "1\r";
		else 
			cmd = ">x y " + "0\r";
		write(cmd.getBytes());
	}
	
	/**
	 * Uses the same length rule as A100_getPower: ">716\r" has length 5 and gives 16, and a
	 * four-byte reply gives a single digit.
	 */
	public int A100_getUserMemLength(){
		byte[] buff = ">y 7\r".getBytes();
		this.responseClear();
		write(buff);
		startTimer(300);

		do{
			sleep(20);
			if(this.responseUpdated()==true){
				byte[] buffer =this.responseObtain();
				this.responseClear();
				if (buffer[0] =='>' && buffer[1] =='7'){
					if(buffer.length == 4)
						return (int)(buffer[2]- '0');
					else{
						return (int)(buffer[2]- '0') * 10  + (int)(buffer[3] - '0');
					}
				}
				else
					return -1;		
			}
		}while(this.mTimerEnded==false);
		return -2;
	}

	public void A100_saveParam(){
		byte[] cmd = ">x a\r".getBytes();
		write(cmd);
		return;
	}

	public void A100_clearAccessPass(){
		// This starts with ">x w ", so write() does not log it.
		write(">x w 0\r".getBytes());

	}

	/**
	 * Exactly eight characters are required; any other length returns false and sends nothing. A
	 * true result means only that write() was called, and write() drops the command when the state
	 * is not CONNECTED.
	 */
	public boolean A100_setAccessPass(String hLowword ){
		String cmd; 
		if( hLowword.length() != 8 ) {
			return false; 
		}
		cmd = ">x w " + hLowword;

		write( ( cmd + "\r" ).getBytes() );
		return true;
	}

	public String A100_getAccessPass(){
		byte[] cmd = ">y w\r".getBytes();
		this.responseClear();

		this.write(cmd);
		this.startTimer(3000);	
		do{
			this.sleep(20);
			if(this.responseUpdated()){
				byte[] buffer =this.responseObtain();
				String tempAccess = "";
				this.responseClear();

				// A four-byte reply such as ">w0\r" returns "0". A longer reply returns the eight
				// characters at indexes 2 to 9. parse() does not log packets whose second byte is
				// 'w'.
				if(buffer[0] =='>' && buffer[1] =='w'){
					if(buffer.length == 4){
						return "0";
					}
					else{
						tempAccess = "";
						for (int i = 2; i < 10; i++)
						{
							tempAccess += (char)buffer[i];
						}

						return tempAccess;
					}
				}
				else{
					 return "-1";	
				}
				
			}
		}while(this.mTimerEnded==false);	

		return "-2";	
	}

	/**
	 * Always returns true, whether or not the command was written.
	 */
	public boolean setLanguage(int val)
	{
		String cmd;
		cmd = ">x 1 " + String.valueOf(val);
		write((cmd+"\r").getBytes());
		
		return true;			
	}

	public boolean setSession(int val)
	{
		String cmd;
		cmd = ">x 4 " + String.valueOf(val);
		write((cmd+"\r").getBytes());
		
		return true;			
	}
	

	
	/**
	 * Caches the value in g_rsp_atten and returns true without checking for a reply.
	 */
	public boolean setReadSpeed(int val)
	{
		String cmd;
		cmd = ">x e " + String.valueOf(val);
		write((cmd+"\r").getBytes());
		
		g_rsp_atten = val;
		return true;			
	}

}
