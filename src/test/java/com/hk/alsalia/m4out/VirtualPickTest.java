/*
 * Drives the virtual pick screen: a customer's source is chosen, storer K-01 is scanned, the
 * one-key menu fills in the quantity and the pick is submitted and then finished. It checks that
 * PickLog records the picked quantity while StorerInv for L006 still holds 2. The real
 * whole-storer pick in WholeStorerPickTest empties that same storer. The @After method closes the
 * player and then stops the server.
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

/** Virtual pick (ScanPickByDummyActivity, from the out menu). */
@RunWith(HkRunner.class)
public class VirtualPickTest {
    WmsServer server;
    Player p;

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    @Test
    public void oneKeyPicksACustomersStorerWithoutMovingStock() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m3");
        p.step("click m3_main_Pick_ByDummy");
        p.step("pick 1");
        p.step("click m3_pick_main_SourceBillNo");
        // The source popup lists only one entry, which "pick 0" chooses.
        assertEquals("[Second Customer | S-01-02]", Player.rows(p.view("hk_popup_select_3_list")).toString());
        p.step("pick 0");
        p.step("scan K-01");
        p.step("menu menu_OneKey_Pick");
        // The one-key menu sets the quantity to 2 without any item being scanned.
        assertEquals("2", text("m3_pick_scan_title_qty"));
        p.step("click m3_pick_scan_submit");
        p.step("click hk_dialog_1_ok");
        assertEquals("[K-01 | 2/2 | [ ] Check]", Player.rows(p.view("m3_pick_main_list")).toString());
        assertEquals("2 WMS_MaterialPickTask3_Cust", String.join(" ", server.query(
                "SELECT SUM(Qty), MIN(Label) FROM PickLog WHERE BillNo = 'PB0005'").get(0)));
        // The storer still holds its 2 pieces, so the pick is logged without any stock being
        // moved.
        assertEquals("2", server.query("SELECT SUM(Qty) FROM StorerInv WHERE StorerID = 'L006'").get(0)[0]);

        p.step("click m3_pick_main_finish");
        // Finishing marks the customer's task with TaskStatus 2 and FinishedQty 2, and clears the
        // list.
        assertEquals("2 2", String.join(" ", server.query(
                "SELECT TaskStatus, FinishedQty FROM ProjectTask WHERE BillNo = 'PB0005' AND SourceBillNo = 'C002'").get(0)));
        assertTrue(Player.rows(p.view("m3_pick_main_list")).isEmpty());
    }
}
