/*
 * Tests pick by SKU on wave PB0002 and source SO0001. open switches the pick-by-SKU setting,
 * chooses wave and source, then long-presses the first list row to open the scan screen for that
 * size. In the scan screen a storer must be scanned first, then its barcodes; submit, finish or
 * cancel follow.
 */
package com.hk.alsalia.m4out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** Pick by SKU (ScanPick4SKUActivity, in the out menu once pick by SKU is set). */
@RunWith(HkRunner.class)
public class SkuPickTest {
    WmsServer server;
    Player p;

    /** Logs in on the demo, sets pick by SKU, opens the screen on wave PB0002 and source SO0001 and its first size. */
    void open() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m9");
        p.step("click set_PickBySKU_Select");
        // Option 1 of the pick-by-SKU choice is the one these tests use.
        p.step("pick 1");
        p.step("back");
        p.step("click main_m3");
        p.step("click m3_main_SkuPick");
        p.step("pick 0");
        p.step("click m3_skupick_main_SourceBillNo");
        p.step("pick 0");
        // A long press, not a click, opens the scan screen.
        p.step("longrow m3_skupick_main_list 0");
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    @Test
    public void picksASizeAtItsStorerAndFinishes() throws Exception {
        open();
        assertEquals("MatTS-100", text("m3_skupick_scan_Mat_MatCode"));
        // Two rows are expected for the material on the scan screen.
        assertEquals(2, Player.rows(p.view("m3_skupick_scan_list")).size());
        p.step("scan A-01-01");
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        assertEquals("2", text("m3_skupick_scan_Mat_Qty"));
        p.step("click m3_skupick_scan_submit");
        assertEquals("Submit storerA-01-01Ensure submit", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("Submit success", p.toast());
        assertEquals("2", server.query("SELECT PickQty FROM PickLine WHERE BillNo = 'PB0002' AND Sequence = 1").get(0)[0]);
        assertTrue(Player.rows(p.view("m3_skupick_main_list")).get(2).contains("6900000000011 | 2/2"));

        p.step("click m3_skupick_main_finish");
        // Finishing sets the pick task (type '2') to status 2 and empties the main list.
        assertEquals("2", server.query("SELECT TaskStatus FROM ProjectTask WHERE BillNo = 'PB0002' AND SourceBillNo = 'SO0001'"
                + " AND TaskType = '2'").get(0)[0]);
        assertTrue(Player.rows(p.view("m3_skupick_main_list")).isEmpty());
    }

    @Test
    public void onlyAnExpectedStorerLocksAndCancelUnlocksIt() throws Exception {
        open();
        p.step("scan A-01-02"); // the jeans' storer
        assertEquals("Error storer", p.toast());
        p.step("scan A-01-01");
        p.step("scan 6900000000011");
        // Only the expected storer locks and lets the barcode count.
        assertEquals("1", text("m3_skupick_scan_Mat_Qty"));
        p.step("click m3_skupick_scan_cancel");
        assertEquals("0", text("m3_skupick_scan_Mat_Qty"));
        // Cancel clears the count and enables the storer field again for a new scan.
        assertTrue(p.view("m3_skupick_scan_storercode").isEnabled());
    }
}
