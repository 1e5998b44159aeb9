/*
 * Covers two jobs of the out menu: building an out wave from a transfer bill through the
 * reckon-storer screen, and the direct outbound of boxes from one stock to another. open seeds the
 * server and reaches the out menu. reckon and boxOut then carry the screens to the point each test
 * starts from. list and rows flatten screen rows and query results into strings, so each assertion
 * compares a whole list at once.
 */
package com.hk.alsalia.m4out;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** The out menu's task jobs: an out wave from a transfer bill, the direct outbound of boxes. */
@RunWith(HkRunner.class)
public class OutTaskTest {
    WmsServer server;
    Player p;

    /** Logs in on the demo (plus sql) and opens the out menu. */
    void open(String sql) throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(), sql);
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m3");
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    /** A list's rows, the lines of a row's texts joined by spaces. */
    String list(String id) {
        // Replaces each carriage return followed by a literal backslash and n with a space, so a
        // row's lines read as one line.
        return Player.rows(p.view(id)).toString().replace("\r\\n", " ");
    }

    String rows(String sql, Object... args) throws Exception {
        // Each result row is joined with spaces and the list is printed with brackets, e.g. "[2
        // 5]".
        return server.query(sql, args).stream().map(r -> String.join(" ", r)).toList().toString();
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    /** From the create-task screen: Shop One's bills, the first one, storers of the chosen kind and zone. */
    void reckon(int zone) throws Exception {
        p.step("click m3_main_Create_Tasks");
        p.step("click m3_create_task_instock");
        p.step("row m4_select_stock_lv 0");
        p.step("click m3_create_task_btn");
        p.step("row m3_create_task_list 0");
        // The area is always row 0 of the popup; only the zone row varies.
        p.step("click m3_reckon_storer_area");
        p.step("row hk_popup_select_3_list 0");
        p.step("click hk_popup_select_3_sure");
        p.step("click m3_reckon_storer_zone");
        p.step("row hk_popup_select_3_list " + zone);
        p.step("click hk_popup_select_3_sure");
        // Reckoning fills the list with each bill line and the storer suggested for it.
        p.step("click m3_reckon_storer_reckon");
    }

    @Test
    public void createsAnOutWaveFromATransferBill() throws Exception {
        open("");
        reckon(0);
        // Each row holds bill, material, size and quantity, then the suggested storer ID.
        assertEquals("[TB0001 M001 Z01 | 3 L001, TB0001 M002 Z02 | 2 L002]", list("m3_reckon_storer_lv"));
        // Finish is pressed twice: the first press shows the receiving unit, the second, once
        // confirmed, creates the wave.
        p.step("click m3_reckon_storer_finish");
        assertEquals("Shop One", text("m3_reckon_storer_unit"));
        p.step("click m3_reckon_storer_finish");
        p.step("click hk_dialog_1_ok");
        assertEquals("OW0001", text("m3_create_task_BillNo"));
        // The new wave number is written back to the transfer bill.
        assertEquals("[OW0001]", rows("SELECT WaveBillNo FROM TransferBill WHERE BillNo = 'TB0001'"));
        assertEquals("[TB0001 L001 M001 Z01 3, TB0001 L002 M002 Z02 2]", rows("SELECT SourceBillNo, ExpStorerID,"
                + " MaterialID, SizeID, Qty FROM PickLine WHERE BillNo = 'OW0001' ORDER BY Sequence"));
        // One task of type 2 is created, with quantity 5 (3 + 2).
        assertEquals("[2 5]", rows("SELECT TaskType, TaskQty FROM ProjectTask WHERE BillNo = 'OW0001'"));
        p.step("click m3_create_task_finish");
        // The last finish returns to the out menu.
        assertEquals(Main4Activity.class, p.top().getClass());
    }

    @Test
    public void linesWithoutAStorerTakeTheOneScannedForAll() throws Exception {
        open("");
        reckon(1); // sub-area B holds none of the bill's sizes
        p.step("click m3_reckon_storer_finish");
        // Zone row 1 yields no storer for any line, so finish is refused.
        assertEquals("Storer is null", p.toast());
        // Focus puts the next scans into the storer field.
        p.step("focus m3_reckon_storer_storer");
        p.step("scan Z-99");
        assertEquals("Storer not exiest", p.toast());
        p.step("scan A-01-02");
        p.step("click m3_reckon_storer_unify");
        // Unify gives the scanned storer to every line.
        assertEquals("[TB0001 M001 Z01 | 3 A-01-02, TB0001 M002 Z02 | 2 A-01-02]", list("m3_reckon_storer_lv"));
        p.step("click m3_reckon_storer_finish");
        p.step("click m3_reckon_storer_finish");
        p.step("click hk_dialog_1_ok");
        // The lines store the storer ID L002 behind the scanned code A-01-02.
        assertEquals("[L002, L002]", rows("SELECT ExpStorerID FROM PickLine WHERE BillNo = 'OW0001'"));
    }

    /** The direct outbound from the main warehouse to Shop Two; the box scan field has the focus. */
    void boxOut() throws Exception {
        // Out stock is row 0 and in stock is row 1 of the stock list; focusing the box code field
        // makes the next scan a box.
        p.step("click m3_main_Create_TranStore");
        p.step("click m3_scan_boxout_OutStock");
        p.step("row m4_select_stock_lv 0");
        p.step("click m3_scan_boxout_InStock");
        p.step("row m4_select_stock_lv 1");
        p.step("focus m3_scan_boxout_boxcode");
    }

    @Test
    public void boxesOfAStorerLeaveByTheDirectOutbound() throws Exception {
        open("");
        boxOut();
        p.step("scan BX0012"); // loads the boxes at D-01, BX0012 scanned
        // The group shows each box with its quantity.
        assertEquals("[BX0011 | 6, BX0012 | 5]", Player.rows(p.view("m3_scan_boxout_list")).toString());
        p.step("scan BX0011");
        p.step("click m3_scan_boxout_submit");
        assertEquals("出库完成!", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        // One transfer bill DB0001 goes from S01 to S03 by box; BX0013, outside the group, keeps
        // no transfer bill.
        assertEquals("[DB0001 S01 S03 1]", rows("SELECT BillNo, OutStockID, InStockID, ByBox FROM TransferBill WHERE ByBox = 1"));
        assertEquals("[BX0011 DB0001, BX0012 DB0001, BX0013 ]", rows("SELECT BoxCode, TransferBillNo FROM Box"
                + " WHERE BoxID IN (11, 12, 13) ORDER BY BoxCode"));
        // The detail lines add up to 11 (5 + 4 + 2), the 6 of BX0011 plus the 5 of BX0012.
        assertEquals("[M001 Z03 5, M001 Z02 4, M002 Z02 2]", rows("SELECT MaterialID, SizeID, Qty FROM TransferBillDetail"
                + " WHERE BillNo = 'DB0001' ORDER BY Sequence"));
        // After the outbound the list is empty.
        assertEquals(0, Player.rows(p.view("m3_scan_boxout_list")).size());
    }

    @Test
    public void theDirectOutboundTakesOnlyScannedBoxesOfTheGroup() throws Exception {
        open("");
        p.step("click m3_main_Create_TranStore");
        p.step("focus m3_scan_boxout_boxcode");
        p.step("scan BX0011");
        p.step("click m3_scan_boxout_submit");
        // Without an out stock the submit is refused; back leaves the screen so boxOut can start
        // it again.
        assertEquals("调出仓库不能为空", p.toast());
        p.step("back");
        boxOut();
        p.step("scan BX0011");
        p.step("scan BX0013"); // not in the group
        assertEquals("箱号错误!", p.toast());
        p.step("scan BX0011");
        // Scanning a box a second time is refused as already done.
        assertEquals("箱号已完成!", p.toast());
        p.step("click m3_scan_boxout_submit");
        p.step("click hk_dialog_1_ok");
        // Only the scanned BX0011 leaves; BX0012 sat in the list but was never scanned.
        assertEquals("[BX0011 DB0001, BX0012 ]", rows("SELECT BoxCode, TransferBillNo FROM Box WHERE BoxID IN (11, 12)"
                + " ORDER BY BoxCode"));
        p.step("scan BX0011"); // it has left
        // A box that has left is refused with the transfer bill it left on.
        assertEquals("Box BX0011 has left with transfer bill DB0001", text("hk_dialog_1_msg"));
    }
}
