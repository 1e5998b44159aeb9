/*
 * Tests the EWS sowing screen, where a picked bill's pieces are scanned line by line and the
 * progress is saved in the device's EwsSingleSowingDao table, so that it survives leaving the
 * screen. The @Before method opens the sowing menu and the first bill, so each test starts on that
 * bill's lines. The tests wait 1100 between scans because scans that come too close together are
 * refused. The row helper flattens a list row to one line so it can be compared as a string.
 */
package com.hk.alsalia.m6ews;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.db.EwsSingleSowingDao;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;
import com.hk.calnovan.hktable.DataTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import wms.WmsServer;

/** EWS sowing: a picked bill's pieces are sown by sowing number; the progress stays on the device. */
@RunWith(HkRunner.class)
public class EwsSowingTest {
    WmsServer server;
    Player p;

    @Before
    public void start() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m4");
        p.step("click m3_main_ewsSow");
        p.step("click ews_singlepick_select");
        // Opening the first bill puts EwsSingleSowingActivity on top with three lines.
        p.step("row ews_pick_listview 0");
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    List<String> rows() {
        return Player.rows((ListView) p.view("ews_singlepick_listview"));
    }

    /** Row i of the lines: barcode, storer, sowing number | sown/picked. */
    String row(int i) {
        // Drops carriage returns and turns the two-character text backslash-n (not a newline) into
        // a space.
        return rows().get(i).replace("\r", "").replace("\\n", " ");
    }

    @Test
    public void scansFillTheFirstOpenLineUntilAllAreSown() throws Exception {
        assertEquals(EwsSingleSowingActivity.class, p.top().getClass());
        assertEquals(3, rows().size());
        p.step("scan 6900000000011");
        assertEquals("1", text("ews_singlepick_sowingno"));
        p.step("wait 1100");
        p.step("scan 6900000000011");
        p.step("wait 1100");
        p.step("scan 6900000000011");
        // After three scans of the first barcode, the sowing number reads 2 and the device table
        // holds two rows.
        assertEquals("2", text("ews_singlepick_sowingno"));
        DataTable saved = new EwsSingleSowingDao(RuntimeEnvironment.getApplication()).getAll();
        assertEquals(2, saved.getRowsCount());
        // Leaving and reopening the bill shows the first line still at 2/2, read back from the
        // device.
        p.step("back");
        p.step("click hk_dialog_1_ok");
        p.step("row ews_pick_listview 0");
        assertEquals("6900000000011 A-01-01 1 | 2/2 | [ ] Check", row(0));
        p.step("wait 1100");
        p.step("scan 6900000000022");
        // Once every line is sown, finish shows "Sowfinish" and returns to the bill list screen.
        p.step("click ews_singlepick_finish");
        assertEquals("Sowfinish", p.toast());
        assertEquals(EwsSowingActivity.class, p.top().getClass());
    }

    @Test
    public void quickScansAndAnOpenFinishAreRefusedAndClearStartsAgain() throws Exception {
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        // A second scan right after the first is refused with "Intvel time".
        assertEquals("Intvel time", p.toast());
        p.step("wait 1100");
        p.step("scan 6900000000023");
        // A barcode that is not on this bill is refused.
        assertEquals("Barcode not exiest", p.toast());
        p.step("click ews_singlepick_finish");
        // Finish is refused while lines are still open, and the first line stays at 1/2.
        assertEquals("Sow nofinish", p.toast());
        assertEquals("6900000000011 A-01-01 1 | 1/2 | [ ] Check", row(0));
        p.step("click ews_singlepick_clear");
        // Clearing needs confirmation; it then resets the counts to 0 and empties the device
        // table.
        p.step("click hk_dialog_1_ok");
        assertEquals("6900000000011 A-01-01 1 | 0/2 | [ ] Check", row(0));
        assertEquals(0, new EwsSingleSowingDao(RuntimeEnvironment.getApplication()).getAll().getRowsCount());
    }
}
