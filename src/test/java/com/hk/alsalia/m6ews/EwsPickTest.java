/*
 * Drives the EWS pick screens end to end against a WmsServer built fresh for each test from
 * demo.sql plus any extra SQL, through a Player that logs in and walks the menus. Each test scans
 * or clicks through the screens, then checks the widgets and toasts on the device and the server's
 * tables, so a passing test shows that the app's calls reached the server. start must run first in
 * every test because it sets the server and p fields that text, one and stop use. stop closes the
 * player before it stops the server.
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

import java.util.List;

import wms.WmsServer;

/** EWS pick: find and claim pick bills, then single/multi pick or hot pick (Main6Activity → EwsPickActivity). */
@RunWith(HkRunner.class)
public class EwsPickTest {
    WmsServer server;
    Player p;

    Player start(String... sql) throws Exception {
        // Puts demo.sql first so the extra statements run on top of the demo data; with no
        // arguments only demo.sql runs.
        String[] scripts = new String[sql.length + 1];
        scripts[0] = WmsServer.dir().resolve("demo.sql").toString();
        System.arraycopy(sql, 0, scripts, 1, sql.length);
        server = WmsServer.start(0, scripts);
        p = new Player(server, System.out);
        // Logs in as the demo user and opens the pick screen from the main menu, so every test
        // begins on that screen.
        p.login("demo", "123");
        p.step("click main_m4");
        p.step("click m3_main_ewsPick");
        return p;
    }

    @After
    public void stop() throws Exception {
        // Closes the player while the server is still up, and only then stops the server.
        p.close();
        server.stop();
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    String one(String sql, Object... args) throws Exception {
        // Returns the first column of the first row, so it only suits queries that match at least
        // one row.
        return server.query(sql, args).get(0)[0];
    }

    @Test
    public void claimFromTheListAndPickRowByRow() throws Exception {
        start();
        p.step("click ews_singlepick_select");
        // With no filters set, the query lists three bills from the demo data.
        assertEquals(3, Player.rows((ListView) p.view("ews_pick_listview")).size());
        // Row index 1 is EP0002, as the later queries show; confirming the dialog claims the bill
        // for the demo worker.
        p.step("row ews_pick_listview 1");
        p.step("click hk_dialog_1_ok");
        assertEquals(EwsSinglePickActivity.class, p.top().getClass());
        assertEquals("P001", one("SELECT PickPersonnelID FROM EwsPickBill WHERE PickBillNo = 'EP0002'"));
        // The sowing number moves from 1 to 2 after the first barcode, so the screen advances to
        // the next line once a line is filled.
        assertEquals("1", text("ews_singlepick_sowingno"));
        p.step("scan 6900000000012");
        assertEquals("2", text("ews_singlepick_sowingno"));
        p.step("scan 6900000000022");
        assertEquals("Pick finish", p.toast());
        // The second barcode completes the bill, and the test expects status "2" on the server.
        assertEquals("2", one("SELECT PickBillStatus FROM EwsPickBill WHERE PickBillNo = 'EP0002'"));
        // every line goes into the finish list, not only the first open one
        String finished = one("SELECT FinishList FROM EwsPickBill WHERE PickBillNo = 'EP0002'");
        assertTrue(finished, finished.contains("6900000000012") && finished.contains("6900000000022"));
        // The pick is booked against storer stock, and L001 is expected to hold 7 of M001 in size
        // Z02 afterwards.
        assertEquals("7", one("SELECT Qty FROM StorerInv WHERE StorerID = 'L001' AND MaterialID = 'M001' AND SizeID = 'Z02'"));
    }

    @Test
    public void scanABillNoAndHotPickStorerByStorer() throws Exception {
        start();
        p.step("click ews_singlepick_select");
        // Scanning a bill number on the list screen selects that bill in the same way as tapping
        // its row, and this bill opens hot pick rather than single pick.
        p.step("scan EP0001");
        p.step("click hk_dialog_1_ok");
        assertEquals(EwsHotPick2Activity.class, p.top().getClass());
        p.step("focus ews_hotpick_barcode");
        p.step("scan 6900000000011");
        // A barcode scanned before any storer is refused with the "Storer is null" toast.
        assertEquals("Storer is null", p.toast());
        p.step("focus ews_hotpick_storer");
        p.step("scan A-01-01");
        // Two pieces at A-01-01 complete that storer and submit it; one more piece at E-01-01
        // finishes the bill.
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        assertEquals("Submit success", p.toast());
        p.step("scan E-01-01");
        p.step("scan 6900000000011");
        assertEquals("Pick finish", p.toast());
        assertEquals("2", one("SELECT PickBillStatus FROM EwsPickBill WHERE PickBillNo = 'EP0001'"));
        String finished = one("SELECT FinishList FROM EwsPickBill WHERE PickBillNo = 'EP0001'");
        // The finish list names L001 and L201, the two storers whose stock is checked below.
        assertTrue(finished, finished.contains("L001") && finished.contains("L201"));
        assertTrue(finished, finished.contains("\"M001\",\"C1\",\"2024\"")); // each line's card and year
        assertEquals("8", one("SELECT Qty FROM StorerInv WHERE StorerID = 'L001' AND MaterialID = 'M001' AND SizeID = 'Z01'"));
        assertEquals("5", one("SELECT Qty FROM StorerInv WHERE StorerID = 'L201' AND MaterialID = 'M001' AND SizeID = 'Z01'"));
    }

    @Test
    public void filtersCombineAndABillOfAnotherWorkerIsRefused() throws Exception {
        // Adds EP0009, already claimed by user U002 and personnel P002, with one detail line, so
        // that a claim by another worker can be refused.
        start("INSERT INTO EwsPickBill (CompanyID, PickBillNo, StockID, WaveBillNo, PickBillType, PickBillStatus, PickUserID,"
                + " PickPersonnelID) VALUES ('DEMO', 'EP0009', 'S01', 'EW0001', '1', '1', 'U002', 'P002');"
                + "INSERT INTO EwsPickDetail (CompanyID, PickBillNo, RowIndex, OrderOutNo, SowingNo, MaterialID, SizeID,"
                + " PickStorerID, Qty) VALUES ('DEMO', 'EP0009', 1, 'SO9001', '1', 'M001', 'Z02', 'L001', 1)");
        // The bill number filter and the remark filter apply together, and only EP0001 matches
        // both.
        p.step("type ews_singlepick_billno EP0001");
        p.step("type ews_singlepick_remark Shop");
        p.step("click ews_singlepick_select");
        List<String> rows = Player.rows((ListView) p.view("ews_pick_listview"));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("EP0001"));
        // Scanning the other worker's bill brings up a refusal that names its claimant, and the
        // list screen stays on top.
        p.step("scan EP0009");
        assertEquals("Pick bill EP0009 is claimed by Second Worker", text("hk_dialog_1_msg"));
        assertEquals(EwsPickActivity.class, p.top().getClass());
    }

    @Test
    public void multiPickRefusesWrongScansAndACanceledOrder() throws Exception {
        start();
        p.step("click ews_singlepick_select");
        // Row index 2 is EP0003, the multi pick bill that the queries below read.
        p.step("row ews_pick_listview 2");
        p.step("click hk_dialog_1_ok");
        // A barcode that is not due here is refused with a toast and counts nothing.
        p.step("scan 6900000000022");
        assertEquals("条码不存在或条码已扫描完成或储位不需要扫描改条码!", p.toast());
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        assertEquals("2", text("ews_singlepick_sowingno"));
        p.step("scan 6900000000012");
        assertEquals("Canceled", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("scan 6900000000023");
        assertEquals("2", text("ews_singlepick_sowingno"));
        assertEquals("0", one("SELECT PickQty FROM EwsPickDetail WHERE PickBillNo = 'EP0003' AND RowIndex = 3"));
        // The status stays "1" until finish is clicked, so the bill does not close by itself.
        assertEquals("1", one("SELECT PickBillStatus FROM EwsPickBill WHERE PickBillNo = 'EP0003'"));
        p.step("click ews_singlepick_finish");
        // The finish summary puts the pick, cancel and no-stock counts on separate CRLF lines:
        // here 3 picked, 1 canceled and 0 without stock.
        assertEquals("Pick qty3\r\nCancel qty1\r\nNo stock qty0", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals(EwsPickActivity.class, p.top().getClass());
        // Confirming the summary returns to the list screen and sets the bill's status to "2".
        assertEquals("2", one("SELECT PickBillStatus FROM EwsPickBill WHERE PickBillNo = 'EP0003'"));
    }
}
