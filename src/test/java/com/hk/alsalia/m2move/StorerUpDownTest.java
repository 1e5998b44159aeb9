/*
 * Tests putting containers on shelves, taking them down and querying where they stand. This
 * includes the RFID put-up screen and the scanner broadcasts of two handheld models. Each test may
 * change server data first; then menu() logs in and opens the move menu. parent() reads a
 * container's ParentStorerID, so a test can check which shelf it stands on, with empty meaning
 * none. Dialogs and toasts are compared with the app's own string resources.
 */
package com.hk.alsalia.m2move;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import wms.WmsServer;

/** Containers: put up (ScanStorerUpActivity, by RFID ScanStorerUp4RFIDActivity), take down and query (ScanStorerDownActivity). */
@RunWith(HkRunner.class)
public class StorerUpDownTest {
    WmsServer server;
    Player p;

    @Before
    public void open() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    void menu() throws Exception {
        p.login("demo", "123");
        p.step("click main_m8");
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    String parent(String storerID) throws Exception {
        // Binds storerID as a query parameter and returns the first column of the first row, so
        // the storer must exist.
        return server.query("SELECT ParentStorerID FROM Storer WHERE StorerID = ?", storerID).get(0)[0];
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void putsAContainerOnAShelfAndTakesAnotherDown() throws Exception {
        menu();
        p.step("click m3_main_tab_b_storer_up");
        p.step("scan CT-02");
        p.step("key 132");
        p.step("scan A-01-02");
        // The put-up dialog reports one container and the target shelf code.
        assertEquals(str(R.string.m2_ssu_jqQty) + 1 + "\n" + str(R.string.m2_ssu_shelfLoc) + "A-01-02", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        // C002 now stands on L002, the storer scanned as A-01-02.
        assertEquals("L002", parent("C002"));
        p.step("back");

        p.step("click m3_main_tab_b_storer_down");
        p.step("scan CT-01");
        // CT-01 starts on B-01-01. Taking it down empties its parent.
        assertEquals("[CT-01 | Cart 1 | B-01-01]", Player.rows((ListView) p.view("m3_scan_storer_down_list")).toString());
        p.step("click m3_scan_storer_down_ok");
        p.step("click hk_dialog_1_ok");
        assertEquals("", parent("C001"));
        assertEquals(0, Player.rows((ListView) p.view("m3_scan_storer_down_list")).size());
    }

    /** The handheld's scanner sends a code as a broadcast: it is read once, on an iData and on a XiaoBang handheld. */
    @Test
    public void theHandheldsScannerReadsEachCodeOnce() throws Exception {
        menu(); // the model set in the settings: iData, the first
        p.step("click m3_main_tab_b_storer_down");
        p.stack.get(p.stack.size() - 1).windowFocusChanged(true); // the screen's window takes the focus
        // Under the iData model, after the window gains focus, the code arrives as an
        // android.intent.action.SCANRESULT broadcast with the code in the "value" extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "CT-01"));
        p.settle();
        // One row after one broadcast shows the code was handled once.
        assertEquals(1, Player.rows((ListView) p.view("m3_scan_storer_down_list")).size());
        p.step("back");
        // Leaving the screen with a scanned row needs a dialog confirmed.
        p.step("click hk_dialog_1_ok");

        // The XiaoBang model uses another action and the "scannerdata" extra. The pause-to-resume
        // cycle below must still leave one read per broadcast.
        Comm.DeviceModel = Comm.Device_XiaoBang;
        p.step("click m3_main_tab_b_storer_down");
        p.stack.get(p.stack.size() - 1).pause().stop().restart().resume(); // the screen goes off and on again
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.server.scannerservice.broadcast").putExtra("scannerdata", "CT-01"));
        p.settle();
        assertEquals(1, Player.rows((ListView) p.view("m3_scan_storer_down_list")).size());
    }

    @Test
    public void putsAContainerUpByRfidAndTheQueryShowsWhereItStands() throws Exception {
        menu();
        p.step("click m3_main_tab_b_storer_up_RFID");
        p.step("scan CT-02");
        p.step("key 132");
        p.step("scan B-01-01");
        p.step("click hk_dialog_1_ok");
        // By RFID the container goes onto B-01-01 (L003), and the query below lists it there.
        assertEquals("L003", parent("C002"));
        p.step("back");
        p.step("click m3_main_tab_b_storer_query");
        p.step("scan CT-02");
        assertEquals("[CT-02 | Cart 2 | B-01-01]", Player.rows((ListView) p.view("m3_scan_storer_down_list")).toString());
    }

    @Test
    public void refusesShelvesEmptyContainersAndContainersOnNoShelf() throws Exception {
        server.runScript("INSERT INTO Storer (CompanyID, StockID, StorerID, StorerCode, StorerName, StorerKind, ExtentCode)"
                + " VALUES ('DEMO', 'S01', 'C003', 'CT-03', 'Cart 3', '1', '4')");
        menu();
        p.step("click m3_main_tab_b_storer_up");
        p.step("scan A-01-01");
        // A-01-01 is a shelf, not a container, so it cannot be put up.
        assertEquals(str(R.string.m2_ssd_storer01) + "A-01-01" + str(R.string.m2_ssu_isNotMove), p.toast());
        p.step("scan CT-03");
        // CT-03 is a container with no StorerInv rows, so it is refused as holding no stock.
        assertEquals("[CT-03" + str(R.string.m2_ssum_stockIsZero), text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("scan CT-02");
        p.step("key 132");
        p.step("scan CT-01");
        // CT-01 is a container, not a shelf, so CT-02 cannot go on it and keeps an empty parent.
        assertEquals(str(R.string.m2_ssu_canotShelfStorer) + "CT-01" + str(R.string.m2_ssum_notStorer), text("hk_dialog_1_msg"));
        assertEquals("", parent("C002"));
        p.step("click hk_dialog_1_ok");
        p.step("back");
        p.step("click hk_dialog_1_ok");

        p.step("click m3_main_tab_b_storer_down");
        p.step("scan CT-02");
        // CT-02 stands on no shelf, so there is nothing to take down.
        assertEquals(str(R.string.m2_ssd_storer01) + "CT-02" + str(R.string.m2_ssd_goShelf), text("hk_dialog_1_msg"));
    }

    @Test
    public void containerEntriesShowOnlyWithWM0008() throws Exception {
        // With WM0008 at '0', the three put-up and take-down entries are hidden while the query
        // entry stays visible.
        server.runScript("UPDATE SysParam SET SysParaValue = '0' WHERE SysParaCode = 'WM0008'");
        menu();
        for (String id : new String[] {"m3_main_tab_b_storer_up", "m3_main_tab_b_storer_up_RFID", "m3_main_tab_b_storer_down"}) {
            assertEquals(id, View.GONE, p.view(id).getVisibility());
        }
        assertEquals(View.VISIBLE, p.view("m3_main_tab_b_storer_query").getVisibility());
    }
}
