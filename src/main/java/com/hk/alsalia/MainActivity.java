/*
 * Home screen of a warehouse handheld app. On creation it copies saved preferences (stock, pick
 * options, Bluetooth use) into the shared Comm statics, then starts server requests for module
 * rights, ERP system parameters and ERP config, and fills local caches whose preference flags show
 * them empty. Menu taps open module screens, but only after the rights request has filled
 * listBrowse; settings can always be opened. On resume, if a stock is set and no timer exists, it
 * reads parameter WM0025 and, when its value is "1", starts a 10-second poll. The poll compares
 * the server task list with locally stored bills, updates three count badges and raises a
 * notification and broadcast when there is work.
 */
package com.hk.alsalia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.Config;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetMatSizeCache;
import com.hk.alsalia.comm.TaskGetPersonnalNameCache;
import com.hk.alsalia.comm.TaskGetStockNameCache;
import com.hk.alsalia.comm.TaskGetSysStateCache;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel2;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.db.IDNameCacheDao;
import com.hk.alsalia.db.TaskListDao;
import com.hk.alsalia.m1receipt.Main1Activity;
import com.hk.alsalia.m2move.Main2Activity;
import com.hk.alsalia.m2move.ScanStoreInvQueryActivity;
import com.hk.alsalia.m3report.Main3Activity;
import com.hk.alsalia.m3warehouse.TaskListActivity;
import com.hk.alsalia.m3warehouse.TaskListFilterActivity;
import com.hk.alsalia.m4out.Main4Activity;
import com.hk.alsalia.m5check.Main5Activity;
import com.hk.alsalia.m6ews.Main6Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    TextView m1, m2, m3, m4, m5, m6, m7, m8, m9;
    TextView vStockInfo, vUserInfo;
    LinearLayout vFnWarehouse;
    LinearLayout vFnAllocate;
    LinearLayout vFnStocktake;
    LinearLayout vFnSet;
    TextView vTaskList, vCount, m2Count, m3Count;
    /**
     * Lowercased menu codes the user may browse, parsed from the first entry of the rights result.
     * It stays null until that request succeeds, and most menu taps check for null before opening
     * anything.
     */
    public static ArrayList<String> listBrowse;
    /**
     * Lowercased edit codes, filled from the second entry of the rights result at the same time as
     * listBrowse.
     */
    public static ArrayList<String> listEdit;
    TaskListDao taskListDao;
    private final static int NOTIFYID_1 = 0x123;
    private NotificationManager mNManager;
    private Notification notify1;
    Timer timer;
    /**
     * Number of times the poll has raised a notification. While it is zero, a poll that finds any
     * pending bill notifies even if none are new, and onResume does not redraw the badges from
     * stored counts.
     */
    int times = 0;
    /**
     * Counts from the latest poll: billCount is the total, bill2Count covers TaskType 0 or 4, and
     * bill3Count covers every other TaskType.
     */
    public int billCount = 0;
    public int bill2Count = 0;
    public int bill3Count = 0;
    /**
     * Set in onCreate so the poll's failure callback and onResume can read the stored counts
     * through it.
     */
    public static MainActivity instance;
    /**
     * Time of the last back press that showed the exit hint. It starts at creation time.
     */
    Calendar lastBackTime = Calendar.getInstance();
    IDNameCacheDao nameDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        // Must be set before ini starts any request whose callback reads instance.
        instance = this;
        taskListDao = new TaskListDao(this);

        mNManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        m1 = (TextView) findViewById(R.id.main_m1);
        m2 = (TextView) findViewById(R.id.main_m2);
        m3 = (TextView) findViewById(R.id.main_m3);
        m4 = (TextView) findViewById(R.id.main_m4);
        m5 = (TextView) findViewById(R.id.main_m5);
        m6 = (TextView) findViewById(R.id.main_m6);
        m7 = (TextView) findViewById(R.id.main_m7);
        m8 = (TextView) findViewById(R.id.main_m8);
        m9 = (TextView) findViewById(R.id.main_m9);

        m1.setOnClickListener(this);
        m2.setOnClickListener(this);
        m3.setOnClickListener(this);
        m4.setOnClickListener(this);
        m5.setOnClickListener(this);
        m6.setOnClickListener(this);
        m7.setOnClickListener(this);
        m8.setOnClickListener(this);
        m9.setOnClickListener(this);

        vStockInfo = (TextView) findViewById(R.id.main_StockInfo);
        vUserInfo = (TextView) findViewById(R.id.main_UserInfo);
        vCount = (TextView) findViewById(R.id.billCount);
        m2Count = (TextView) findViewById(R.id.m2Count);
        m3Count = (TextView) findViewById(R.id.m3Count);
        readySound();
        nameDao = new IDNameCacheDao(this);
        ini();
    }

    /**
     * Preferences are read into Comm first because the requests below and the stock check rely on
     * those values. The requests run asynchronously, so their callbacks may arrive in any order.
     */
    private void ini() {
        Comm.StockID = UtilPre.getString(this, UtilPre.Str.StockID);
        Comm.StockName = UtilPre.getString(this, UtilPre.Str.StockName);
        Comm.QuickPickType = UtilPre.getBoolean(this, UtilPre.Str.PickType);
        Comm.OutTranType = UtilPre.getInt(this, UtilPre.Str.OutTranType);
        Comm.PickBySKU = UtilPre.getInt(this, UtilPre.Str.PickBySKU);
        Comm.isUseBluetooth = UtilPre.getBoolean(this, UtilPre.Str.UseBluetooth);

        // Unlike the other requests, this one uses execute(). If it fails, a dialog closes the
        // screen.
        getModuleRight();
        getERPSysParam();
        getERPConfig();
        checkAndGetSysStateCache();
        checkAndGetStockNameCache();
        checkAndGetMatSizeCache();
        checkAndGetPersonnelCache();

        // With no saved stock there is nothing to poll, so the user is sent to settings.
        if (isNull(Comm.StockID)) {
            toast(R.string.msg_NeedStock);
            gotoActivity(MainSetActivity.class);
        }

    }

    /**
     * Any earlier timer is cancelled so that only one poll runs. The first run starts at once, and
     * later runs follow every 10 000 ms on the timer's own thread.
     */
    void doSchedule() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                //加载数据   
                checkNewBill();
            }
        }, 0, 10 * 1000);

    }

    /**
     * The filter spans from the start of the day three days ago to the end of tomorrow. For
     * example, on the 10th it covers the 7th through the 11th.
     */
    void checkNewBill() {
        Calendar calShow = Calendar.getInstance();
        calShow.add(Calendar.DAY_OF_MONTH, -3);
        Calendar calEnd = Calendar.getInstance();
        calEnd.add(Calendar.DAY_OF_MONTH, 1);
        String sqlfilter = TaskListFilterActivity.getSqlFilterStr("",
                "", "0",
                Util.timeFormatDateBegin(calShow.getTime()),
                Util.timeFormatDateEnd(calEnd.getTime()));

        new TaskGetTableByLabel(this, "WMS_GetTaskListInfoNoMsg", new String[]{Comm.CompanyID,
                app.user.PersonnelID, sqlfilter, Comm.StockID}, false) {

            @Override
            public void onTaskSuccessAndHaveData(DataTable table) {
                // Each pending bill number is followed by a tab and a newline. The joined text
                // becomes the notification body and the broadcast extra.
                String billNO = "";
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, -10);
                // Local bill rows are fetched with the end of the day ten days back as the date
                // bound. Matching against the server list uses the "billNo" column.
                DataTable baseTable = taskListDao.getByDate(getCompanyID(), Comm.StockID,
                        Util.timeFormatDateEnd(cal.getTime()));
                boolean flag = false;
                int count = 0;
                int count2 = 0;
                int count3 = 0;
                // With no local rows, every server row counts as new and is stored with isRead
                // "0", so the next poll finds it as an unread known bill.
                if (baseTable.getRowsCount() <= 0) {
                    for (int i = 0; i < table.getRowsCount(); i++) {
                        billNO += table.rows.get(i).get("BillNo") + "\t\n";
                        count += 1;
                        // Example: TaskTypes 0, 4 and 2 give count 3, count2 2 and count3 1.
                        if (table.rows.get(i).get("TaskType").equalsIgnoreCase("0")
                                || table.rows.get(i).get("TaskType").equalsIgnoreCase("4")
                        ) {
                            count2 += 1;
                        } else {
                            count3 += 1;
                        }
                        taskListDao.doInsert(getCompanyID(), Comm.StockID,
                                table.rows.get(i)
                                        .get("BillNo"),
                                "0",
                                Util.timeFormat(Calendar
                                        .getInstance().getTime()));
                        flag = true;
                    }
                } else {
                    for (int i = 0; i < table.getRowsCount(); i++) {

                        DataRow dr = baseTable.selectFrist("billNo", table.rows.get(i).get("BillNo"));
                        // A bill not stored locally is counted, inserted as unread, and sets flag
                        // so a notification is raised.
                        if (dr == null) {
                            count += 1;
                            if (table.rows.get(i).get("TaskType").equalsIgnoreCase("0")
                                    || table.rows.get(i).get("TaskType").equalsIgnoreCase("4")
                            ) {
                                count2 += 1;
                            } else {
                                count3 += 1;
                            }

                            billNO += table.rows.get(i).get("BillNo") + "\t\n";
                            taskListDao.doInsert(getCompanyID(), Comm.StockID,
                                    table.rows.get(i)
                                            .get("BillNo"),
                                    "0",
                                    Util.timeFormat(Calendar
                                            .getInstance()
                                            .getTime()));
                            flag = true;
                        } else if (dr.get("isRead").equalsIgnoreCase("0")) {
                            count += 1;
                            if (table.rows.get(i).get("TaskType").equalsIgnoreCase("0")
                                    || table.rows.get(i).get("TaskType").equalsIgnoreCase("4")
                            ) {
                                count2 += 1;
                            } else {
                                count3 += 1;
                            }
                            billNO += table.rows.get(i).get("BillNo") + "\t\n";
                        }
                    }
                }
                Log.e("table", "" + table.toJson());
                Log.e("baseTable", count + baseTable.toJson());
                // A zero count hides its badge. Any positive count shows it with the number.
                if (count <= 0) {
                    vCount.setVisibility(View.GONE);
                    vCount.setText("0");
                } else {
                    vCount.setVisibility(View.VISIBLE);
                    vCount.setText(count + "");
                }
                if (count2 <= 0) {
                    m2Count.setVisibility(View.GONE);
                    m2Count.setText("0");
                } else {
                    m2Count.setVisibility(View.VISIBLE);
                    m2Count.setText(count2 + "");
                }
                if (count3 <= 0) {
                    m3Count.setVisibility(View.GONE);
                    m3Count.setText("0");
                } else {
                    m3Count.setVisibility(View.VISIBLE);
                    m3Count.setText(count3 + "");
                }
                billCount = count;
                bill2Count = count2;
                bill3Count = count3;
                // Example: the first poll finds two stored unread bills, so times is 0 and it
                // notifies. Later polls with the same two bills only refresh the badges until a
                // new bill arrives.
                if (count>0&&(flag||times==0)) {
                    Intent intent=new Intent();
                    intent.putExtra("billNo",billNO);
                    intent.putExtra("count",count+"");
                    // The broadcast carries the joined bill list and the total count, both as
                    // string extras.
                    intent.setAction("com.hk.alsalia.BroadcastReceiver.LockScreenMsgReceiver");
                    sendBroadcast(intent);
                    System.out.println("-----------启动后台服务启动后台服务"+billNO+">>》"+count);
                    doMsg("示例仓储作业系统", billNO, "共" + count + "个任务", "有新的任务");
                    Log.e("count+billNO", count+billNO);
                    times++;
                }
            }

            // An empty result clears the last known counts. A badge is then hidden only if its
            // last known count is zero. Otherwise the earlier numbers stay on screen.
            protected void onTaskFailOrNoData(boolean isNoData, String msg) {
                if (isNoData) {
                    instance.billCount = 0;
                    instance.bill2Count = 0;
                    instance.bill3Count = 0;
                }
                if (instance.billCount <= 0) {
                    vCount.setVisibility(View.GONE);
                    vCount.setText("0");
                }
                if (instance.bill2Count <= 0) {
                    m2Count.setVisibility(View.GONE);
                    m2Count.setText("0");
                }
                if (instance.bill3Count <= 0) {
                    m3Count.setVisibility(View.GONE);
                    m3Count.setText("0");
                }
            }
        }.executeInBackground();
    }

    /**
     * Raises a notification that opens TaskListActivity when tapped. It uses the fixed id 2, so
     * each new one replaces the previous one. Auto-cancel removes it on tap, and the one-shot
     * pending intent can be used only once.
     */
    void doMsg(String title, String content, String subTitle, String ticker) {
        Intent resultIntent = new Intent(this, TaskListActivity.class);
        PendingIntent pendIntent = PendingIntent.getActivity(this, 0, resultIntent,
                PendingIntent.FLAG_ONE_SHOT);

        Notification notify1 = new NotificationCompat.Builder(this)
                .setContentTitle(title).setContentText(content)
                .setTicker(ticker).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendIntent).setLights(Color.GREEN, 1000, 1000).setVibrate(new long[]{0, 1000, 1000, 1000})
                .build();
        mNManager.notify(2, notify1);
    }

    /**
     * Reads the "WOS" config rows. Only the keys OneKeyPick and OneKeyReceipt, matched
     * case-insensitively, are copied as integers into Config. Other keys are ignored, and a
     * missing key leaves its Config value unchanged.
     */
    private void getERPConfig() {
        new TaskGetTableByLabel2(this, "GetERPConfig", new String[]{getCompanyID(), "WOS"}) {

            @Override
            protected void onTaskSuccessAndHaveData(DataTable table, boolean isNoData, String errMsg, ArrayList<String> result) {
                for (DataRow dr : table.getRows()) {
                    if (dr.get("CKey").equalsIgnoreCase("OneKeyPick")) {
                        Config.OneKeyPick = dr.getInt("CValue");
                    }
                    if (dr.get("CKey").equalsIgnoreCase("OneKeyReceipt")) {
                        Config.OneKeyReceipt = dr.getInt("CValue");
                    }
                }
            }
        }.executeInBackground();
    }

    private void getERPSysParam() {
        // The whole parameter table is handed to Comm.setERPSysParam. The overload taking a
        // parameter code reuses the same request to look up a single row.
        new TaskGetTableByLabel2(this, "GetERPSysParam", new String[]{getCompanyID()}) {

            @Override
            protected void onTaskSuccessAndHaveData(DataTable table, boolean isNoData, String errMsg, ArrayList<String> result) {
                Comm.setERPSysParam(table);
            }
        }.executeInBackground();
    }

    private void getModuleRight() {
        new TaskExcuteByLabel2(this, "WMS_GetModuleRight",
                new String[]{getCompanyID(), getUserID()}) {

            @Override
            public void onTaskSuccess(boolean isAsk, String msg,
                                      ArrayList<String> result) {
                // The result holds two comma-separated code lists, browse first and edit second.
                // Lowercasing makes later lookups in setTextViewEnabled case-insensitive.
                String[] listMenuBrowse = result.get(0).split(",");
                String[] listMenuEdit = result.get(1).split(",");
                listBrowse = new ArrayList<String>();
                listEdit = new ArrayList<String>();
                for (String iteam : listMenuBrowse) {
                    listBrowse.add(iteam.toLowerCase());
                }
                for (String iteam : listMenuEdit) {
                    listEdit.add(iteam.toLowerCase());
                }
                // Only m1 and m6 are enabled or greyed by rights. The other menu items keep their
                // layout state.
                setTextViewEnabled(m1, "WMS_PersonTaskList");
                setTextViewEnabled(m6, "WMS_LookUpStorerQty");

            }

            @Override
            public void onTaskFailed(String msg) {
                String failedMsg = getString(R.string.main_getPowerFailed);
                // If rights cannot be loaded, the OK button of this dialog closes the home screen.
                new HKDialog1(MainActivity.this, failedMsg) {
                    @Override
                    protected void btnOKClick() {
                        MainActivity.this.finish();
                    }
                }.show();
            }
        }.execute();
    }

    /**
     * A cache download starts only when its preference flag is false. The flag is returned,
     * although ini ignores the return value.
     */
    private boolean checkAndGetSysStateCache() {
        boolean isSysStateCache = UtilPre.getBoolean(this, UtilPre.Str.isSysStateCache);
        if (!isSysStateCache) {
            TaskGetSysStateCache task = new TaskGetSysStateCache(this);
            task.execute();
        }
        return isSysStateCache;
    }

    private boolean checkAndGetStockNameCache() {
        boolean isStockNameCache = UtilPre.getBoolean(this, UtilPre.Str.isStockNameCache);
        if (!isStockNameCache) {
            TaskGetStockNameCache task = new TaskGetStockNameCache(this);
            task.execute();
        }
        return isStockNameCache;
    }

    private boolean checkAndGetPersonnelCache() {
        boolean isPersonnelNameCache = UtilPre.getBoolean(this, UtilPre.Str.isPersonnelNameCache);
        if (!isPersonnelNameCache) {
            TaskGetPersonnalNameCache task = new TaskGetPersonnalNameCache(this);
            task.execute();
        }
        return isPersonnelNameCache;
    }

    private void checkAndGetMatSizeCache() {
        // The size cache counts as missing when its stored integer is zero or less.
        int intMatSizeBarcode = UtilPre.getInt(this, UtilPre.Str.intMatSizeBarcodeCache);
        if (intMatSizeBarcode <= 0) {
            TaskGetMatSizeCache task = new TaskGetMatSizeCache(this);
            task.execute();
        }
    }

    /**
     * Every item except m9 refuses to open until listBrowse is set. m9 opens settings, so a stock
     * can always be chosen. The item-to-screen mapping does not follow the numbers, for example m3
     * opens Main4Activity and m8 opens Main2Activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_m1:
                if (listBrowse == null) {
                    toast(getString(R.string.main_getUserPowerFailed));
                    return;
                }
                gotoActivity(TaskListActivity.class);
                break;
            case R.id.main_m2:
                if (listBrowse == null) {
                    toast(getString(R.string.main_getUserPowerFailed));
                    return;
                }
                gotoActivity(Main1Activity.class);
                break;
            case R.id.main_m3:
                if (listBrowse == null) {
                    toast(getString(R.string.main_getUserPowerFailed));
                    return;
                }
                gotoActivity(Main4Activity.class);
                break;
            case R.id.main_m4:
                if (listBrowse == null) {
                    toast(getString(R.string.main_getUserPowerFailed));
                    return;
                }
                gotoActivity(Main6Activity.class);
                break;
            case R.id.main_m5:
                if (listBrowse == null) {
                    toast(getString(R.string.main_getUserPowerFailed));
                    return;
                }
                gotoActivity(Main5Activity.class);
                break;
            case R.id.main_m6:
                if (listBrowse == null) {
                    toast(getString(R.string.main_getUserPowerFailed));
                    return;
                }
                gotoActivity(ScanStoreInvQueryActivity.class);
                break;
            case R.id.main_m7:
                if (listBrowse == null) {
                    toast(getString(R.string.main_getUserPowerFailed));
                    return;
                }
                gotoActivity(Main3Activity.class);
                break;
            case R.id.main_m8:
                if (listBrowse == null) {
                    toast(getString(R.string.main_getUserPowerFailed));
                    return;
                }
                gotoActivity(Main2Activity.class);
                break;
            case R.id.main_m9:
                gotoActivity(MainSetActivity.class);
                break;
        }
    }


    @Override
    protected void onResume() {

        // The personnel name comes from the local name cache, looked up by the user's PersonnelID.
        vUserInfo.setText(getString(R.string.main_User)
                + app.user.UserName +" ("+nameDao.getPersonnelName(app.user.PersonnelID)+")");  

        vStockInfo.setText(getString(R.string.main_Stock) + Comm.StockName);

        // Badges are redrawn from stored counts only after a timer exists and at least one
        // notification has been raised.
        if (timer != null && times != 0) {
            if (instance.billCount <= 0) {
                vCount.setVisibility(View.GONE);
                vCount.setText("0");
            } else {
                vCount.setVisibility(View.VISIBLE);
                vCount.setText(instance.billCount + "");    
            }
            if (instance.bill2Count <= 0) {
                m2Count.setVisibility(View.GONE);
                m2Count.setText("0");
            } else {
                m2Count.setVisibility(View.VISIBLE);
                m2Count.setText(instance.bill2Count + "");
            }
            if (instance.bill3Count <= 0) {
                m3Count.setVisibility(View.GONE);
                m3Count.setText("0");
            } else {
                m3Count.setVisibility(View.VISIBLE);
                m3Count.setText(instance.bill3Count + "");
            }
        }
        System.out.println("开启计时器");
        // Once the timer is created this request is not made again. If WM0025 is not "1", the
        // timer stays null and each resume asks again.
        if (!isNull(Comm.StockID) && timer == null) {
            System.out.println("《《《《《《《《开启计时器");
            getERPSysParam("WM0025");
        }

        super.onResume();
    }


    /**
     * Fetches the full ERP parameter table and picks the first row whose SysParaCode equals Param.
     * Polling starts only when that row's SysParaValue is "1", compared case-insensitively.
     */
    private void getERPSysParam(final String Param) {
        new TaskGetTableByLabel2(MainActivity.this, "GetERPSysParam",
                new String[]{getCompanyID()}) {

            @Override
            protected void onTaskSuccessAndHaveData(DataTable table,
                                                    boolean isNoData, String errMsg, ArrayList<String> result) {

                DataRow dr = table.selectFrist("SysParaCode", Param);
                if (dr != null) {
                    System.out.println(">>>>>》》》》WM0025:"+
                            dr.get("SysParaValue"));
                    if ("1".equalsIgnoreCase(dr.get("SysParaValue"))) {
                        doSchedule();
                    }
                }else {
                    System.out.println(">》WM0025>>>>>:是空的呀");
                }
            }
        }.executeInBackground();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // add() changes lastBackTime in place before the comparison. Example: the hint shows at
        // t=0 and lastBackTime becomes 0. A press at t=1 moves it to t=2, which is not earlier
        // than now, so the press falls through to the default back action. A press at t=5 instead
        // shows the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Calendar tempCal = Calendar.getInstance();
            lastBackTime.add(Calendar.SECOND, 2);
            if (lastBackTime.compareTo(tempCal) < 0) {
                toastShort(getString(R.string.main_clickAgain));
                lastBackTime = tempCal;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        releaseSound();
        // The timer is stopped before the screen goes away so that no poll touches its views
        // afterwards.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // A fire-and-forget request asks the server to invalidate the session key. Both outcomes
        // are ignored.
        new TaskExcuteByLabel2(MainActivity.this,
                "InvalidateSessionKey", null) {

            @Override
            public void onTaskSuccess(boolean isAsk, String msg,
                                      ArrayList<String> result) {
            }

            @Override
            public void onTaskFailed(String msg) {
            }
        }.execute();
        super.onDestroy();
    }

    /**
     * An empty code always enables the view in black. Otherwise the view is enabled in black if
     * listBrowse holds the lowercased code, and disabled in grey if not. listBrowse must be
     * non-null here, which holds when this is called from the rights success callback.
     */
    public static void setTextViewEnabled(TextView tv, String authTitle) {
        if ("".equals(authTitle)) {
            tv.setEnabled(true);
            tv.setTextColor(Color.BLACK);
            return;
        }
        if (listBrowse.contains(authTitle.toLowerCase())) {
            tv.setEnabled(true);
            tv.setTextColor(Color.BLACK);
        } else {
            tv.setEnabled(false);
            tv.setTextColor(Color.GRAY);
        }
    }

}
