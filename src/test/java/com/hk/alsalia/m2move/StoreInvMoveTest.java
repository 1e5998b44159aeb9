/*
 * Drives the whole-location stock move screen end to end against a WmsServer started from
 * demo.sql, through a Player that logs in, taps and scans like a user. The screen is opened in
 * open(), so both tests begin on it. Results are read back from on-screen views and dialogs, and
 * from StorerInv on the server through q(). stop() closes the Player before it stops the server.
 */
package com.hk.alsalia.m2move;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import wms.WmsServer;

/** Move a location's whole stock to another (ScanStoreInvMoveActivity, from the move menu). */
@RunWith(HkRunner.class)
public class StoreInvMoveTest {
    WmsServer server;
    Player p;

    @Before
    public void open() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        // Adds T-01 (T001), a location without stock. It serves as the move target in one test and
        // as the empty source in the other.
        server.runScript("INSERT INTO Storer (CompanyID, StockID, StorerID, StorerCode, StorerName) VALUES ('DEMO', 'S01', 'T001', 'T-01', 'Empty')");
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m8");
        p.step("click m3_main_tab_b_store_ivn_move");
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    String q(String sql) throws Exception {
        // Renders each result row with Arrays.toString and the whole list with List.toString, so
        // expected values read like "[[L001, Z01, 0], ...]".
        return server.query(sql).stream().map(Arrays::toString).toList().toString();
    }

    @Test
    public void movesALocationsWholeStock() throws Exception {
        p.step("scan A-01-01");
        // A-01-01 holds two SKUs, 10 of Z01 and 8 of Z02. So the list shows two rows, and the
        // confirm dialog below reports 10 + 8 = 18.
        assertEquals(2, Player.rows((ListView) p.view("m3_scan_store_inv_move_list")).size());
        p.step("scan T-01");
        p.step("click m3_scan_store_inv_move_submit");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.m2_sim_moveAllQty) + 18, text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");

        // The whole stock leaves L001, whose rows stay at 0, and lands on T001 size by size: 10
        // and 8.
        assertEquals("[[L001, Z01, 0], [L001, Z02, 0], [T001, Z01, 10], [T001, Z02, 8]]", q("SELECT StorerID, SizeID, Qty"
                + " FROM StorerInv WHERE StorerID IN ('L001', 'T001') ORDER BY StorerID, SizeID"));
        assertEquals("", text("m3_scan_store_inv_move_store_out"));

        // the next move needs its own target: the last one's is not reused
        p.step("scan A-01-02");
        p.step("click m3_scan_store_inv_move_submit");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.m2_sim_storerCannotNull), text("hk_dialog_1_msg"));
    }

    @Test
    public void refusesAnEmptySourceAndTheSameLocation() throws Exception {
        p.step("scan T-01");
        // T-01 has no StorerInv rows, so scanning it as the source only raises this toast.
        // Scanning A-01-01 twice then fills source and target with the same location.
        assertEquals("Location T-01 holds no stock", p.toast());
        p.step("scan A-01-01");
        p.step("scan A-01-01");
        p.step("click m3_scan_store_inv_move_submit");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.m2_sim_storerCannotSame), text("hk_dialog_1_msg"));
    }
}
