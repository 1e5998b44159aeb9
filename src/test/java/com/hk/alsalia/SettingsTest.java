/*
 * Drives the app through a Player, logged in as demo against a WmsServer loaded from demo.sql, to
 * test the settings screen opened by main_m9. One test makes each choice, resets the static Comm
 * fields as a fresh process would have them and logs in again, proving the values come back from
 * the UtilPre preferences. Another downloads data, then runs the two clear actions and checks
 * local tables and preference flags. The third goes from About to the feedback form and checks
 * what reaches the server's Advice table. Each test starts its own server and player, and stop
 * closes both after it.
 */
package com.hk.alsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.m4out.WeightGetWeightFromBluetooth;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import wms.WmsServer;

/** The settings screen (MainSetActivity), About and feedback. */
@RunWith(HkRunner.class)
public class SettingsTest {
    /**
     * Assigned at the start of every test; stop dereferences both fields.
     */
    WmsServer server;
    Player p;

    @After
    public void stop() throws Exception {
        // The player is closed while the server it was started against is still running.
        p.close();
        server.stop();
    }

    /**
     * Casts the view, so the id must name a TextView or a ClassCastException is thrown.
     */
    static String text(Player p, String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    @Test
    public void choicesAreSavedAndReadAfterRestart() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m9");
        p.step("click set_printer_select");
        // Takes the first entry of the list the printer button opened; that entry shows as PRN-01
        // below.
        p.step("pick 0");
        p.step("click set_PickType_Select");
        p.step("click set_PickBySKU_Select");
        // Index 1 is what reads back as PickBySKU 1 and is shown as "In use" after the restart.
        p.step("pick 1");
        p.step("click set_OutTranBox_Select");
        // Index 2 is stored as OutTranType 2 and labelled "Transfer by box".
        p.step("pick 2");
        p.step("click set_UseBluetooth_Select");
        assertEquals("PRN-01", text(p, "set_printer"));
        assertEquals("Transfer by box", text(p, "set_OutTranBox"));
        Context app = RuntimeEnvironment.getApplication();
        // These two are read from the preferences rather than from Comm, because only the
        // preferences outlive the restart below.
        assertEquals("S01", UtilPre.getString(app, UtilPre.Str.StockID));
        assertEquals("PP01", UtilPre.getString(app, UtilPre.Str.PrintPointID));
        p.step("click set_Bluetooth");
        // set_Bluetooth opens the weighing screen; back returns to settings before the first
        // player is closed.
        assertEquals(WeightGetWeightFromBluetooth.class, p.top().getClass());
        p.step("back");
        p.close();

        // a new process: Comm starts from its defaults; the main screen reads the saved settings back
        Comm.StockID = "";
        Comm.QuickPickType = false;
        Comm.PickBySKU = 0;
        Comm.OutTranType = 0;
        Comm.isUseBluetooth = false;
        // Same server, same application preferences: only the player and the Comm statics are new.
        p = new Player(server, System.out);
        p.login("demo", "123");
        // Logging in lands on MainActivity, and the asserts that follow show Comm has been
        // refilled by the time it is on top.
        assertEquals(MainActivity.class, p.top().getClass());
        assertEquals("S01", Comm.StockID);
        assertTrue(Comm.QuickPickType);
        assertEquals(1, Comm.PickBySKU);
        assertEquals(2, Comm.OutTranType);
        assertTrue(Comm.isUseBluetooth);
        p.step("click main_m9");
        assertEquals("In use", text(p, "set_PickBySKU"));
        assertEquals("PRN-01", text(p, "set_printer"));
    }

    @Test
    public void clearDownloadedDataAndCaches() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m7");
        // Only the barcode and package kinds are ticked, yet MaterialSize also has rows
        // afterwards.
        p.step("click m3_main_DataSync");
        p.step("click datasyn_check_barcode");
        p.step("click datasyn_package_barcode");
        p.step("click datasyn_bt_begin");
        p.step("back");
        // Two backs leave the download screen and the report menu so main_m9 can be clicked on the
        // main screen.
        p.step("back");
        assertTrue(MainTest.local("SELECT COUNT(*) AS n FROM BarCode") > 0);
        assertTrue(MainTest.local("SELECT COUNT(*) AS n FROM Package") > 0);
        assertTrue(MainTest.local("SELECT COUNT(*) AS n FROM MaterialSize") > 0);

        p.step("click main_m9");
        // This clear empties downloaded tables and the stored LastSynTime entries but leaves
        // SysState and MaterialSize.
        p.step("click set_ClearDownLoadCache");
        assertEquals(0, MainTest.local("SELECT COUNT(*) AS n FROM BarCode"));
        assertEquals(0, MainTest.local("SELECT COUNT(*) AS n FROM Package"));
        assertEquals(0, MainTest.local("SELECT COUNT(*) AS n FROM IDNameCache WHERE strID LIKE 'LastSynTime%'"));
        assertTrue(MainTest.local("SELECT COUNT(*) AS n FROM SysState") > 0);

        p.step("click set_clearCache");
        // set_clearCache asks first; only after the OK do SysState and MaterialSize empty and the
        // cache flags reset to false and 0.
        p.step("dialog Dialog 1 ok");
        assertEquals(0, MainTest.local("SELECT COUNT(*) AS n FROM SysState"));
        assertEquals(0, MainTest.local("SELECT COUNT(*) AS n FROM MaterialSize"));
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(UtilPre.getBoolean(app, UtilPre.Str.isSysStateCache));
        assertFalse(UtilPre.getBoolean(app, UtilPre.Str.isStockNameCache));
        assertEquals(0, UtilPre.getInt(app, UtilPre.Str.intMatSizeBarcodeCache));
    }

    @Test
    public void aboutLeadsToFeedback() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m9");
        p.step("click set_about");
        assertEquals(AboutActivity.class, p.top().getClass());
        // The label is built as "Version " followed by LoginActivity.currentVersion.
        assertEquals("Version " + LoginActivity.currentVersion, text(p, "about_version"));
        p.step("click about_advice");
        assertEquals(AdviceActivity.class, p.top().getClass());
        // A message of spaces only is sent, and the Advice count staying "0" shows nothing was
        // stored.
        p.step("type more_advice_msg   ");
        p.step("click more_advice_ok");
        assertEquals("0", server.query("SELECT COUNT(*) FROM Advice").get(0)[0]);
        p.step("type more_advice_msg Bigger font please");
        p.step("click more_advice_ok");
        assertEquals("Bigger font please", server.query("SELECT Content FROM Advice").get(0)[0]);
        // After a stored message the input field is emptied.
        assertEquals("", text(p, "more_advice_msg"));
    }
}
