/*
 * Exercises EWS replenishment: claiming a bill, taking goods down from storers, then putting them
 * up, with each stage checked in the server tables. Every test starts from demo.sql plus optional
 * SQL, logs in, opens the replenishment menu and runs the bill query, so the bill list is already
 * filled when the test body begins. The steps helper sends Player steps in order, which keeps the
 * long scan sequences readable.
 */
package com.hk.alsalia.m6ews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** EWS replenishment: claim a bill, take down (reckon, confirm), put up (reckon, then the confirm screen). */
@RunWith(HkRunner.class)
public class EwsReplenishTest {
    WmsServer server;
    Player p;

    void start(String... sql) throws Exception {
        String[] scripts = new String[sql.length + 1];
        scripts[0] = WmsServer.dir().resolve("demo.sql").toString();
        System.arraycopy(sql, 0, scripts, 1, sql.length);
        server = WmsServer.start(0, scripts);
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m4");
        p.step("click m3_main_makeup");
        // Ends on the filled bill list, so each test begins by choosing a row of
        // ews_makeup_listview.
        p.step("click ews_makemain_select");
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    String one(String sql) throws Exception {
        // Assumes the query returns at least one row.
        return server.query(sql).get(0)[0];
    }

    void steps(String... steps) throws Exception {
        // Runs the steps in the given order; a step that throws ends the loop and fails the test.
        for (String s : steps) {
            p.step(s);
        }
    }

    @Test
    public void claimTakeDownAndPutUp() throws Exception {
        start();
        // Claiming the first row's bill, RB0001, records personnel P001 on it.
        steps("row ews_makeup_listview 0", "click ews_makescan_personnel");
        assertEquals("P001", one("SELECT SignPersonnelID FROM EwsReplenish WHERE BillNo = 'RB0001'"));
        // For take down, the test picks the first zone in the popup, confirms it and reckons,
        // which fills two goods lines.
        steps("row ews_makeup_listview 0", "click ews_makescan_down", "click ews_makedown_zone", "pick 0",
                "click hk_popup_select_3_sure", "click ews_makedown_reckon");
        assertEquals(2, Player.rows((ListView) p.view("ews_makedown_listview")).size());
        // Scans three pieces of one barcode at A-01-01, moves focus to the storer field, then
        // scans two pieces of another barcode at A-01-02: 3 + 2 = 5, which matches SUM(DownQty)
        // below.
        steps("click ews_makedown_next", "scan A-01-01", "scan 6900000000012", "scan 6900000000012", "scan 6900000000012",
                "focus Storer", "scan A-01-02", "scan 6900000000022", "scan 6900000000022", "click ok");
        assertEquals("下架成功", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        // Dismissing the success dialog returns to the claim screen.
        assertEquals(EwsClaimActivity.class, p.top().getClass());
        // Taking down lowers the stock to 5 on L001 (M001, Z02) and to 3 on L002 (M002, Z02).
        assertEquals("5", one("SELECT Qty FROM StorerInv WHERE StorerID = 'L001' AND MaterialID = 'M001' AND SizeID = 'Z02'"));
        assertEquals("3", one("SELECT Qty FROM StorerInv WHERE StorerID = 'L002' AND MaterialID = 'M002' AND SizeID = 'Z02'"));
        assertEquals("5", one("SELECT SUM(DownQty) FROM EwsReplenishDetail WHERE BillNo = 'RB0001'"));

        // Put up on E-01-01 scans the same five pieces, 3 of one barcode and 2 of the other, then
        // confirms and lands on the put-up reckon screen.
        steps("row ews_makeup_listview 0", "click ews_makescan_up", "click ews_makedown_reckon", "click ews_makedown_next",
                "scan E-01-01", "scan 6900000000012", "scan 6900000000012", "scan 6900000000012", "scan 6900000000022",
                "scan 6900000000022", "click ok", "click hk_dialog_1_ok");
        assertEquals(EwsUpReckonActivity.class, p.top().getClass());
        assertEquals("5", one("SELECT SUM(UpQty) FROM EwsReplenishDetail WHERE BillNo = 'RB0001'"));
        // Putting up books 3 pieces into L201, and afterwards the bill's SignStatus is expected to
        // be "2".
        assertEquals("3", one("SELECT Qty FROM StorerInv WHERE StorerID = 'L201' AND MaterialID = 'M001' AND SizeID = 'Z02'"));
        assertEquals("2", one("SELECT SignStatus FROM EwsReplenish WHERE BillNo = 'RB0001'"));
    }

    @Test
    public void downNeedsTheWorkersOwnClaimAndAClaimCanBeGivenBack() throws Exception {
        // Adds RB0002, claimed with SignStatus 1 by U002 and P002. The list then has RB0001
        // unclaimed at row 0 and RB0002 at row 1.
        start("INSERT INTO EwsReplenish (CompanyID, BillNo, StockID, SignStatus, SignUserID, SignPersonnelID)"
                + " VALUES ('DEMO', 'RB0002', 'S01', 1, 'U002', 'P002');"
                + "INSERT INTO EwsReplenishDetail (CompanyID, BillNo, RowIndex, MaterialID, SizeID, ToStorerID, Qty)"
                + " VALUES ('DEMO', 'RB0002', 1, 'M001', 'Z01', 'L201', 1)");
        // Take down on an unclaimed bill is refused with a toast.
        steps("row ews_makeup_listview 0", "click ews_makescan_down");
        assertEquals("请先认领单据！", p.toast());
        // Put up on a bill that another worker claimed is refused, and trying to claim it shows
        // who holds it.
        steps("row ews_makeup_listview 1", "click ews_makescan_up");
        assertEquals("该单已被别人领取，不能继续操作！", p.toast());
        p.step("click ews_makescan_personnel");
        assertEquals("Bill RB0002 is signed by Second Worker", text("hk_dialog_1_msg"));
        // Claims RB0001, then picks the first personnel filter option and queries again, which
        // leaves one row.
        steps("click hk_dialog_1_ok", "row ews_makeup_listview 0", "click ews_makescan_personnel", "click ews_makemain_personnel",
                "pick 0", "click ews_makemain_select");
        assertEquals(1, Player.rows((ListView) p.view("ews_makeup_listview")).size());
        // Giving the claim back removes the bill from the filtered list and resets its SignStatus
        // to 0.
        steps("row ews_makeup_listview 0", "click ews_makescan_cancel");
        assertEquals(0, Player.rows((ListView) p.view("ews_makeup_listview")).size());
        assertEquals("0", one("SELECT SignStatus FROM EwsReplenish WHERE BillNo = 'RB0001'"));
    }

    @Test
    public void takeDownChecksStorersAndTheStock() throws Exception {
        // Claims RB0001 for the demo user in advance, so the test can go straight to take down.
        start("UPDATE EwsReplenish SET SignStatus = 1, SignUserID = 'U001', SignPersonnelID = 'P001' WHERE BillNo = 'RB0001'");
        // A storer scanned before reckoning is refused, because the goods lines have to be
        // computed first.
        steps("row ews_makeup_listview 0", "click ews_makescan_down", "focus ews_makedown_outStorer", "scan A-01-01");
        assertEquals("货品明细不能为空，请点击计算按钮！", p.toast());
        // CT-01 is refused as a storer with an "Error storer" dialog.
        steps("click ews_makedown_reckon", "scan CT-01");
        assertEquals("Error storer", text("hk_dialog_1_msg"));
        // B-01-01 is accepted, and the unify button sets it on every goods line, which the loop
        // checks.
        steps("click hk_dialog_1_ok", "scan B-01-01", "click ews_makedown_unify");
        for (String row : Player.rows((ListView) p.view("ews_makedown_listview"))) {
            assertTrue(row, row.contains("B-01-01"));
        }
        // Once unify has run, the earlier storer A-01-01 is no longer found.
        steps("click ews_makedown_next", "scan A-01-01");
        assertEquals("未找到相应的储位！", p.toast());
        // B-01-01 holds none of these goods, so confirming is refused with an available quantity
        // of 0 and no DownQty is booked.
        steps("scan B-01-01", "scan 6900000000012", "click ok");
        assertEquals("B-01-01 holds only 0 to take down", text("hk_dialog_1_msg"));
        assertEquals("0", one("SELECT SUM(DownQty) FROM EwsReplenishDetail WHERE BillNo = 'RB0001'"));
    }
}
