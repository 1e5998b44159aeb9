/*
 * Hosts the RFID reader screen. A navigation drawer switches the content frame between an
 * inventory fragment and a paired-readers list, and one Handler turns the reader API's messages
 * into fragment updates and shared BaseApplication state. onCreate creates BaseApplication.mA100
 * once, or rebinds an existing one to this activity's handler, so messages go to the activity
 * created last. selectItem stores the fragment it shows in inventoryFragment or
 * readersListFragment, and the handler calls through those fields, so each stays null until its
 * screen has been selected. Tag-count sync state lives in static fields shared by every instance.
 */
package com.quaneFen.rfid.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hk.alsalia.BaseApplication;
import com.hk.alsalia.R;
import com.quaneFen.rfid.DrawerListContent;
import com.quaneFen.rfid.RRUA100API;
import com.quaneFen.rfid.adapter.DrawerListAdapter;

import java.util.Timer;

public class rruMainActivity extends AppCompatActivity {
    /**
     * Codes matched against msg.what in mHandler; codes with no case there, such as MESSAGE_WRITE,
     * pass through the switch with no effect.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_ADDRESS = 4;
    public static final int MESSAGE_LOST = 5;
    public static final int MESSAGE_TOAST = 6;
    public static final int MESSAGE_START = 7;
    public static final int MESSAGE_STOP = 8;
    public static final int MESSAGE_BATTERY = 9;
    public static final int MESSAGE_VOLUME = 10;
    public static final int MESSAGE_CONTINUOUS = 11;
    public static final int MESSAGE_REPORT = 12;
    public static final int MESSAGE_RFPOWER = 13;
    public static final int MESSAGE_FOUND = 14;
    public static final int MESSAGE_THRESHOLD = 15;
    public static final int MESSAGE_UNIT = 16;
    public static final int MESSAGE_TAG = 17;
    public static final int MESSAGE_CLEAR = 18;
    public static final int MESSAGE_FIND = 19;
    public static final int MESSAGE_SEARCH_FINISH = 20;
    public static final int MESSAGE_ERROR = 21;
    public static final int MESSAGE_BARCODE = 22;
    public static final int MESSAGE_TAG_COUNT = 23;
    public static final int MESSAGE_MENU_ENABLE = 24;
    public static final int MESSAGE_TEMPERATURE = 25;
    public static final int MESSAGE_EPC_SIZE = 26;
    public static final int MESSAGE_LANGUAGE = 27;
    public static final int MESSAGE_MODEL = 28;
    public static final int MESSAGE_SESSION = 29;
    public static final int MESSAGE_READSPEED = 30;
    public static final int MESSAGE_EVERSION = 31;
    public static final int MESSAGE_TAG_LOAD = 32;

    public static final String TOAST = "toast";

    /**
     * Tag given to every fragment that selectItem places in content_frame.
     */
    public static final String TAG_CONTENT_FRAGMENT = "ContentFragment";

    private String mConnectedDeviceName = null;
    private boolean disconnected_check = true;
    public static final String SCANNER_ADDR = "11:22:33:44:55:66";
    /**
     * Four-digit number parsed from MESSAGE_EVERSION; it stays 0 until that message arrives, which
     * keeps the CRC branch of MESSAGE_TAG turned off.
     */
    private int firmversion = 0;

    /**
     * Built without a Looper argument, so the handler runs on the looper of the thread that
     * constructs the activity.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        // Scratch values shared by every case; each case overwrites them before reading them.
        byte[] buffer = null;
        String data = null;

        @Override
        public void handleMessage(Message msg) {
            // Every case runs inside this try, so a null fragment, a short buffer or non-numeric
            // text only logs the message and drops it.
            try {
                switch (msg.what) {
                    case MESSAGE_STATE_CHANGE:
                        // Only the two state codes below are acted on; any other arg1 value leaves
                        // everything unchanged.
                        switch (msg.arg1) {
                            // connected
                            case 3:
                                if (readersListFragment != null)
                                    readersListFragment.setConnected(BaseApplication.mLast_addr);
                                BaseApplication.isConnectDevice = true;
                                break;
                            // not connected
                            case 0:
                                if (readersListFragment != null) {
                                    readersListFragment.setDisconnected();
                                    if (!BaseApplication.mLast_addr.isEmpty())
                                        readersListFragment.setDisconnected(BaseApplication.mLast_addr);
                                }
                                if (inventoryFragment != null) {
                                    inventoryFragment.ClearTotalItem();
                                    inventoryFragment.UdateTotalCount();
                                }
                                BaseApplication.isConnectDevice = false;
                                break;
                        }
                        break;
                    case MESSAGE_READ:
                        buffer = (byte[]) msg.obj;
                        // Only the first arg1 bytes are valid. Text after the first 'M' is kept,
                        // so "xM3000AB" gives "3000AB"; with no 'M' the whole string is added.
                        data = new String(buffer, 0, msg.arg1);
                        int head_ret = data.indexOf('M');
                        String TagID = "";
                        if (head_ret != -1) {
                            TagID = data.substring(head_ret + 1);
                        } else TagID = data;
                        inventoryFragment.AddSingleItem(TagID);
                        break;

                    // Once a device address is reported, the reader is asked for all its
                    // information, then told to report every tag and to read continuously.
                    case MESSAGE_DEVICE_ADDRESS:
                        BaseApplication.mA100.A100_getAllInformation();
                        BaseApplication.mA100.A100_setAllTagReport(true);
                        BaseApplication.mA100.A100_setContinuous(true);
                        break;
                    case MESSAGE_TAG_LOAD:
                        // Counts toward firstConect like MESSAGE_TAG_COUNT, then passes the
                        // trimmed text as a decimal total; non-numeric text throws and is dropped
                        // by the catch.
                        firstConect++;
                        buffer = (byte[]) msg.obj;
                        data = new String(buffer, 0, msg.arg1).trim();

                        inventoryFragment.UdateTotalCount(Integer.valueOf(data));
                        break;
                    case MESSAGE_LOST:
                        if (readersListFragment != null)
                            readersListFragment.setDisconnected(BaseApplication.mLast_addr);
                        if (inventoryFragment != null) {
                            inventoryFragment.ClearTotalItem();
                            inventoryFragment.UdateTotalCount();
                        }
                        // Counters are zeroed so the next connection syncs from a count of 0, and
                        // timer is nulled so later checks see no timer running.
                        firstConect = 0;
                        TagCurCount = 0;
                        lastTagCurCount = 0;
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        break;

                    case MESSAGE_START:
                        if (inventoryFragment != null) {
                            inventoryFragment.ClearTotalItem();
                            inventoryFragment.UdateTotalCount();
                        }
                        // Inventory is marked running and the button relabelled only after the
                        // list and total have been cleared.
                        BaseApplication.mIsInventoryRunning = true;
                        if (inventoryFragment != null)
                            inventoryFragment.setBtnText(R.string.stop_title);

                        break;
                    case MESSAGE_STOP:
                        BaseApplication.mIsInventoryRunning = false;
                        if (inventoryFragment != null)
                            inventoryFragment.setBtnText(R.string.start_title);
                        break;

                    case MESSAGE_TAG_COUNT:
                        // Counts TAG_LOAD and TAG_COUNT messages since the last loss; the timer is
                        // cancelled from the second one on, e.g. firstConect 0→1 keeps it, 1→2
                        // cancels it.
                        firstConect++;
                        if ((firstConect > 1) && (timer != null)) {
                            timer.cancel();
                            timer = null;
                        }
                        break;

                    case MESSAGE_BARCODE:
                        buffer = (byte[]) msg.obj;
                        String Barcode = new String(buffer, 0, msg.arg1);
                        if (inventoryFragment != null)
                            inventoryFragment.AddSingleItem(Barcode);
                        break;

                    case MESSAGE_EVERSION:
                        buffer = (byte[]) msg.obj;
                        // Single bytes at offsets 9, 11, 13 and 15 are joined and parsed as a
                        // decimal number, e.g. '1','0','1','0' gives 1010; a buffer shorter than
                        // 16 bytes throws and is dropped.
                        byte[] filter = new byte[4];
                        filter[0] = buffer[9];
                        filter[1] = buffer[11];
                        filter[2] = buffer[13];
                        filter[3] = buffer[15];
                        String firm_ver = new String(filter);
                        firmversion = Integer.valueOf(firm_ver);
                        break;

                    case MESSAGE_TAG:
                        buffer = (byte[]) msg.obj;
                        data = new String(buffer, 0, msg.arg1);

                        // Everything up to and including the first ">T" is removed, so
                        // "xx>TE200,7" becomes "E200,7".
                        int tagd_ret = data.indexOf(">T");
                        if (tagd_ret != -1) {
                            data = data.substring(tagd_ret + 2);

                        }
                        int dunc_temp = data.indexOf(",");
                        //firmware version:  1010 에서 crc
                        if ((firmversion > 1009) && (dunc_temp > 0)) {
                            int[] temp = new int[1];
                            if (BaseApplication.mA100.CheckCRC(data, temp) == true) {
                                TagCurCount = temp[0];

                                if (TagCurCount > lastTagCurCount) {
                                    lastTagCurCount = TagCurCount;
                                    BaseApplication.mA100.A100_getSyncTagList(TagCurCount);

                                }
                                // Time in milliseconds of the last tag whose check passed.
                                lastTime = System.currentTimeMillis();
                                data = data.substring(0, dunc_temp);


                            }
                        }
                        inventoryFragment.AddSingleItem(data);
                        break;
                    case MESSAGE_RFPOWER:
                        buffer = (byte[]) msg.obj;
                        // The whole buffer is parsed here, not just arg1 bytes; any non-zero value
                        // sends setPower(0), so the reported power is driven back to 0.
                        data = new String(buffer).trim();
                        if (Integer.valueOf(data) != 0)
                            BaseApplication.mA100.A100_setPower(0);
                        break;

                }
            } catch (Exception e) {
                Log.d("dsm362", "Handler: " + e.getMessage());
            }

        }
    };

    /**
     * Static sync state shared across activity instances; MESSAGE_LOST resets the counters and
     * clears the timer.
     */
    public static Timer timer;
    public static int TagCurCount;
    public static int lastTagCurCount;
    public static long lastTime;

    private String[] mOptionTitles;

    public DrawerLayout mDrawerLayout;

    private ListView mDrawerList;

    public rruInventoryFragment inventoryFragment;
    public rruReadersListFragment readersListFragment;

    public String backUI;
    /**
     * Number of TAG_LOAD and TAG_COUNT messages since the last MESSAGE_LOST.
     */
    public int firstConect = 0;

    /**
     * Reads the default adapter's state on each call; nothing is cached.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rfidmain);

        // The "Action" extra chooses the first screen and whether the readers list goes on the
        // back stack; a missing extra becomes "" so the later equals calls can run.
        backUI = getIntent().getStringExtra("Action");
        if (backUI == null) backUI = "";
        // The API object outlives this activity in BaseApplication; reusing it only redirects its
        // messages to this handler.
        if (BaseApplication.mA100 == null) {
            BaseApplication.mA100 = new RRUA100API(this, mHandler);
        } else BaseApplication.mA100.setHandler(mHandler);

        mOptionTitles = getResources().getStringArray(R.array.options_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The drawer takes one third of the display width, e.g. 1080 px gives 360 px.
        int width = wm.getDefaultDisplay().getWidth();
        mDrawerList.getLayoutParams().width = width / 3;
        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // set up the drawer's list view with items and click listener

        mDrawerList.setAdapter(new DrawerListAdapter(this,
                R.layout.drawer_list_item,
                DrawerListContent.ITEMS));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // The starting screen is chosen only on a fresh start; after recreation the fragment
        // fields stay null until selectItem runs again.
        if (savedInstanceState == null) {
            if (backUI.equals("StoresForGoodsFragment")) selectItem(1);
            else selectItem(0);


        }
        // With Bluetooth off, the readers list replaces whatever was chosen above, even after
        // recreation, because that screen switches the adapter on.
        if (isBluetoothEnabled() == false)
        {
            selectItem(1);
        }

    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Drawer row n opens screen n+1, so the first row opens the readers list.
            selectItem(position + 1);
        }
    }

    /**
     * Position 0 reuses the inventory fragment cached in BaseApplication, so its contents carry
     * over to later activity instances. Position 1 builds a new readers list each time. The back
     * stack is cleared first. The readers list is pushed onto it only when there is no "Action"
     * extra, so only then does Back return to the previous content. The title comes from
     * mOptionTitles[position].
     */
    public void selectItem(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = null;
        switch (position) {
            case 0:
                if (BaseApplication.fragment != null)
                    fragment = BaseApplication.fragment;
                else {
                    fragment = rruInventoryFragment.newInstance();
                    BaseApplication.fragment = fragment;
                }
                inventoryFragment = (rruInventoryFragment) fragment;

                break;
            case 1:
                fragment = rruReadersListFragment.newInstance();
                readersListFragment = (rruReadersListFragment) fragment;
                break;
        }

        if (position == 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, inventoryFragment, TAG_CONTENT_FRAGMENT)
                    .commit();
        } else {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (backUI.equals("")) {
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, readersListFragment, TAG_CONTENT_FRAGMENT)
                        .addToBackStack(null)
                        .commit();
            } else {
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, readersListFragment, TAG_CONTENT_FRAGMENT)
                        .commit();


            }
        }
        // update selected item and title, then close the drawer
        mDrawerList.setItemChecked(position, true);
        setTitle(mOptionTitles[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide the soft keyboard
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = this.getCurrentFocus();
            if (v != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // The title is reset to the first option before the default back handling, whichever
        // screen Back leads to.
        setTitle(mOptionTitles[0]);
        super.onBackPressed();
    }
}
