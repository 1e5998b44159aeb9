/*
 * Drives the real whole-storer pick and its virtual form, which share the m3_pick2 screen ids. The
 * open method takes the menu entry and a wave index, then chooses the wave's first source. Tests
 * scan storers, type quantities when asked, submit and finish, and then read PickLine, PickLog,
 * StorerInv and ProjectTask on the server. The real form empties storer L006, while the virtual
 * form leaves its 2 pieces in place.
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

/** Pick whole storers (ScanPick2Activity) and its virtual form (ScanPick2ByDummyActivity), from the out menu. */
@RunWith(HkRunner.class)
public class WholeStorerPickTest {
    WmsServer server;
    Player p;

    /** Logs in on the demo, opens the menu entry and chooses wave n and its first source. */
    void open(String entry, int wave) throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m3");
        p.step("click " + entry);
        p.step("pick " + wave);
        p.step("click m3_pick2_SourceBillNo");
        p.step("pick 0");
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    String one(String sql) throws Exception {
        // Joins every column of the first row with spaces, so one assertion can check two
        // aggregates.
        return String.join(" ", server.query(sql).get(0));
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    @Test
    public void takesABasketHoldingJustItsLinesAndFinishes() throws Exception {
        open("m3_main_PickStorer", 1);
        // K-01 holds exactly its two lines (one piece each): no quantity to confirm
        p.step("scan K-01");
        assertTrue(p.dialogs().isEmpty());
        // Each of the two lines is picked with 1 piece.
        assertEquals("1", text("m3_pick2_title_qty"));
        p.step("click m3_pick2_submit");
        assertEquals("Pick qty 1 1", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("Submit success", p.toast());
        assertEquals("1 1", one("SELECT MIN(PickQty), MAX(PickQty) FROM PickLine WHERE BillNo = 'PB0005'"));
        // The real pick takes the stock, leaving nothing in L006.
        assertEquals("0", one("SELECT SUM(Qty) FROM StorerInv WHERE StorerID = 'L006'"));
        assertEquals("WMS_MaterialPickTask_0", one("SELECT DISTINCT Label FROM PickLog"));

        // Finishing sets the task to TaskStatus 2 and clears the bill number.
        p.step("click m3_pick2_finish");
        assertEquals("2", one("SELECT TaskStatus FROM ProjectTask WHERE BillNo = 'PB0005'"));
        assertEquals("", text("m3_pick2_BillNo"));
    }

    @Test
    public void aStorerHoldingMoreThanItsLinesNeedsItsQuantityTyped() throws Exception {
        open("m3_main_PickStorer", 0);
        p.step("scan B-01-01"); // SO0002's storer
        // B-01-01 belongs to another source of the wave, so it is refused.
        assertEquals("Error storer1", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("scan A-01-01"); // needs 2 + 1, holds 10 + 8
        assertEquals("Pick qty13/18)", text("hk_dialog_input_title"));
        // A quantity of 2 is below the 3 the lines need, so it is refused and the dialog stays
        // open for another value.
        p.step("type hk_dialog_input_edit 2");
        p.step("click hk_dialog_input_ok");
        assertEquals("Error qty", p.toast());
        p.step("type hk_dialog_input_edit 3");
        p.step("click hk_dialog_input_ok");
        assertEquals("1", text("m3_pick2_title_qty"));
        // The storer has already been picked, so a second scan is refused.
        p.step("scan A-01-01");
        assertEquals("Pick over1", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        // picked storers must be submitted before the finish
        p.step("click m3_pick2_finish");
        assertEquals("Ensure pick", text("hk_dialog_1_msg"));
        // Nothing was submitted, so no PickQty has been written.
        assertEquals("0", one("SELECT SUM(PickQty) FROM PickLine"));
    }

    @Test
    public void theVirtualFormCountsTheBasketWithoutMovingStock() throws Exception {
        open("m3_main_PickStorer_ByDummy", 1);
        p.step("scan K-01");
        p.step("click m3_pick2_submit");
        p.step("click hk_dialog_1_ok");
        // The virtual form logs 2 pieces under a label of its own.
        assertEquals("2 WMS_MaterialPickTask2", one("SELECT SUM(Qty), MIN(Label) FROM PickLog"));
        // L006 keeps its 2 pieces, unlike the real form above.
        assertEquals("2", one("SELECT SUM(Qty) FROM StorerInv WHERE StorerID = 'L006'"));
    }
}
