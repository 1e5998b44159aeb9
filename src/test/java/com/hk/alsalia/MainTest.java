/*
 * Drives the main screen after login against a demo WmsServer. It checks the first-time stock
 * setup and what login loads into statics, preferences and the local database, and that each of
 * the nine buttons opens its screen. It checks that the new-task watch stores bills, draws count
 * badges and posts a notification, that WM0025 at 0 turns the watch off, and that a double back
 * press logs out. Local tables are read through local(), server tables through server.query. stop
 * closes the Player and the server after each test.
 */
package com.hk.alsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.Config;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.db.IDNameCacheDao;
import com.hk.alsalia.m1receipt.Main1Activity;
import com.hk.alsalia.m2move.Main2Activity;
import com.hk.alsalia.m2move.ScanStoreInvQueryActivity;
import com.hk.alsalia.m3report.Main3Activity;
import com.hk.alsalia.m3warehouse.TaskListActivity;
import com.hk.alsalia.m4out.Main4Activity;
import com.hk.alsalia.m5check.Main5Activity;
import com.hk.alsalia.m6ews.Main6Activity;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import wms.WmsServer;

/** The main screen: what it loads, its nine buttons, the new-task watch and log out. */
@RunWith(HkRunner.class)
public class MainTest {
    // the demo's tasks replaced by three of this test: two receipt-side (types 0, 4) and a pick
    static final String TASKS = "DELETE FROM ProjectTask; DELETE FROM ProjectBill;"
            + " INSERT INTO ProjectBill (CompanyID, BillNo, StockID) VALUES ('DEMO', 'T1', 'S01'), ('DEMO', 'T2', 'S01'), ('DEMO', 'T3', 'S01');"
            + " INSERT INTO ProjectTask (CompanyID, BillNo, RowIndex, TaskType) VALUES ('DEMO', 'T1', 1, '0'), ('DEMO', 'T2', 1, '4'), ('DEMO', 'T3', 1, '2');";

    WmsServer server;
    Player p;

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    /**
     * Runs sql on the app's local database and parses column n of the first row, so every query
     * must alias its single count AS n.
     */
    static int local(String sql) {
        return Integer.parseInt(new IDNameCacheDao(RuntimeEnvironment.getApplication()).getTableBySql(sql, null).rows.get(0).get("n"));
    }

    @Test
    public void withoutStockSettingsOpenThenMainLoadsRightsParamsAndCaches() throws Exception {
        // Turns OneKeyPick on and removes the stock query right, which the checks below rely on.
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(),
                "UPDATE ERPConfig SET CValue = '1' WHERE CKey = 'OneKeyPick'",
                "DELETE FROM ModuleRight WHERE ModuleCode = 'WMS_LookUpStorerQty'");
        p = new Player(server, System.out);
        p.pointAtServer();
        p.boot();
        p.step("type login_UserCode demo");
        p.step("type login_UserPassword 123");
        p.step("click login_sign_in");
        // First click loads the company, second signs in.
        p.step("click login_sign_in");
        // The user has no stock set yet, so MainSetActivity opens before the main screen.
        assertEquals(MainSetActivity.class, p.top().getClass());
        p.step("click set_stock_select");
        p.step("pick 0");
        p.step("back");
        assertEquals(MainActivity.class, p.top().getClass());
        // The expected text joins "Stock" and the name of S01, Main Warehouse, with no space
        // between.
        assertEquals("StockMain Warehouse", ((TextView) p.view("main_StockInfo")).getText().toString());

        assertTrue(MainActivity.listBrowse.contains("wms_persontasklist"));
        assertTrue(p.view("main_m1").isEnabled());
        // Follows from the ModuleRight row deleted at start.
        assertFalse(p.view("main_m6").isEnabled()); // no right to the stock query
        assertEquals("1", Comm.getERPSysParam("WM0025"));
        assertEquals(1, Config.OneKeyPick);
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(UtilPre.getBoolean(app, UtilPre.Str.isSysStateCache));
        assertTrue(UtilPre.getBoolean(app, UtilPre.Str.isStockNameCache));
        assertTrue(UtilPre.getBoolean(app, UtilPre.Str.isPersonnelNameCache));
        // The local SysState copy must hold as many rows as the server's table. The server count
        // comes back as text, so the local int is turned into a string to compare.
        assertEquals(server.query("SELECT COUNT(*) FROM SysState").get(0)[0], "" + local("SELECT COUNT(*) AS n FROM SysState"));
        assertEquals(1, local("SELECT COUNT(*) AS n FROM IDNameCache WHERE strID = 'S01' AND strName = 'Main Warehouse'"));
        assertEquals(1, local("SELECT COUNT(*) AS n FROM IDNameCache WHERE strID = 'P002' AND strName = 'Second Worker'"));
        // Every DEMO barcode is copied into the local MaterialSize table.
        assertEquals(server.query("SELECT COUNT(*) FROM BarCode WHERE CompanyID = 'DEMO'").get(0)[0],
                "" + local("SELECT COUNT(*) AS n FROM MaterialSize"));
        assertEquals(1, local("SELECT COUNT(*) AS n FROM MaterialSize WHERE Barcode = '6900000000022' AND MaterialCode = 'JN-200' AND SizeName = 'M'"));
    }

    @Test
    public void nineButtonsOpenTheirScreens() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        // Expected screen for buttons main_m1 to main_m9 in order; index i belongs to button i +
        // 1.
        Class<?>[] screens = {TaskListActivity.class, Main1Activity.class, Main4Activity.class, Main6Activity.class,
                Main5Activity.class, ScanStoreInvQueryActivity.class, Main3Activity.class, Main2Activity.class, MainSetActivity.class};
        for (int i = 0; i < screens.length; i++) {
            p.step("click main_m" + (i + 1));
            assertEquals(screens[i], p.top().getClass());
            // Back must return to MainActivity before the next button is tried.
            p.step("back");
            assertEquals(MainActivity.class, p.top().getClass());
        }
    }

    /** Polls until the watch has drawn its badges (its timer runs on its own thread). */
    static void awaitBadge(Player p, String count) throws Exception {
        // At most 200 tries 50 ms apart, about ten seconds. On timeout it returns quietly, and the
        // assertion that follows each call then fails.
        for (int i = 0; i < 200 && !count.equals(((TextView) p.view("billCount")).getText().toString()); i++) {
            Thread.sleep(50);
            p.settle();
        }
    }

    @Test
    public void newTaskWatchStoresBillsCountsBadgesAndNotifies() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(), TASKS);
        p = new Player(server, System.out);
        p.login("demo", "123");
        // Three bills in all. Types 0 and 4 count on m2, and the pick, type 2, on m3.
        awaitBadge(p, "3");
        assertEquals("3", ((TextView) p.view("billCount")).getText().toString());
        assertEquals("2", ((TextView) p.view("m2Count")).getText().toString());
        assertEquals("1", ((TextView) p.view("m3Count")).getText().toString());
        // All three are stored locally as unread for company DEMO and stock S01.
        assertEquals(3, local("SELECT COUNT(*) AS n FROM TaskList WHERE CompanyID = 'DEMO' AND StockID = 'S01' AND isRead = '0'"));

        // a new receipt task: the next poll stores it and counts it
        server.runScript("INSERT INTO ProjectBill (CompanyID, BillNo, StockID) VALUES ('DEMO', 'T4', 'S01');"
                + " INSERT INTO ProjectTask (CompanyID, BillNo, RowIndex, TaskType) VALUES ('DEMO', 'T4', 1, '0')");
        ((MainActivity) p.top()).checkNewBill();
        awaitBadge(p, "4");
        assertEquals("4", ((TextView) p.view("billCount")).getText().toString());
        // T4 is type 0, so m2 goes from 2 to 3.
        assertEquals("3", ((TextView) p.view("m2Count")).getText().toString());
        assertEquals(1, local("SELECT COUNT(*) AS n FROM TaskList WHERE billNo = 'T4' AND isRead = '0'"));

        // all handled: the next poll finds none and hides the badges
        server.runScript("DELETE FROM ProjectTask");
        ((MainActivity) p.top()).checkNewBill();
        // Waits for the text "0" before checking that the badges are hidden.
        awaitBadge(p, "0");
        assertEquals(View.GONE, p.view("billCount").getVisibility());
        assertEquals(View.GONE, p.view("m2Count").getVisibility());

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The watch's notification is fetched by id 2. Its text must name T4, the bill added after
        // the first poll.
        Notification n = shadowOf(nm).getNotification(2);
        assertNotNull(n);
        assertTrue(shadowOf(n).getContentText().toString().contains("T4"));
        // Sending its content intent and then showing must open the task list.
        n.contentIntent.send();
        p.step("show");
        assertEquals(TaskListActivity.class, p.top().getClass());
    }

    @Test
    public void noWatchWhenWM0025IsOff() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(), TASKS,
                "UPDATE SysParam SET SysParaValue = '0' WHERE SysParaCode = 'WM0025'");
        p = new Player(server, System.out);
        p.login("demo", "123");
        // No count to wait for here, so a fixed pause gives the watch time to act if it ran.
        Thread.sleep(500);
        p.settle();
        assertEquals("", ((TextView) p.view("billCount")).getText().toString());
        // Nothing is stored locally either.
        assertEquals(0, local("SELECT COUNT(*) AS n FROM TaskList"));
    }

    @Test
    public void backTwiceWithinTwoSecondsLogsOut() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        Activity main = p.top();
        assertEquals("1", server.query("SELECT COUNT(*) FROM Sessions").get(0)[0]);
        // Waits past two seconds so the first press cannot pair with anything earlier.
        Thread.sleep(2100);
        // 4 is Android's KEYCODE_BACK. One press leaves MainActivity on top and not finishing.
        p.step("key 4");
        assertEquals(main, p.top());
        assertFalse(main.isFinishing());
        // A second press within two seconds destroys MainActivity, returns to login and removes
        // the server session.
        p.step("key 4");
        assertTrue(main.isDestroyed());
        assertEquals(LoginActivity.class, p.top().getClass());
        assertEquals("0", server.query("SELECT COUNT(*) FROM Sessions").get(0)[0]);
    }
}
