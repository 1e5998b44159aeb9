/*
 * Tests the list of a wave's received boxes and deleting a box. The server is seeded as if box
 * BX1001 had already been received for wave PB0001, with the source bill's InQty and the task's
 * FinishedQty raised to match its 3 units. Deleting the box must remove it and take both counters
 * back to zero.
 */
package com.hk.alsalia.m1receipt;

import static org.junit.Assert.assertEquals;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** A wave's received boxes (ScanReceiptResultActivity, from the receipt screen): a box's lines, delete a box. */
@RunWith(HkRunner.class)
public class ScanReceiptResultTest {
    WmsServer server;
    Player p;

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    @Test
    public void listsABoxAndDeletesIt() throws Exception {
        // box BX1001 of wave PB0001 holds 2 T-shirts S and a pair of jeans M of PO0001
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(),
                "INSERT INTO Box (BoxID, CompanyID, StockID, BoxCode, BillNo) VALUES (50, 'DEMO', 'S01', 'BX1001', 'PB0001');"
                + "INSERT INTO BoxDetail (BoxID, MaterialID, SizeID, Qty, SourceBillNo, SourceBillTypeID, Sequence) VALUES"
                + " (50, 'M001', 'Z01', 2, 'PO0001', '1', 1), (50, 'M002', 'Z02', 1, 'PO0001', '1', 3);"
                + "UPDATE SourceBillDetail SET InQty = CASE Sequence WHEN 1 THEN 2 WHEN 3 THEN 1 ELSE 0 END;"
                + "UPDATE ProjectTask SET FinishedQty = 3 WHERE BillNo = 'PB0001'");
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m2");
        p.step("click m3_main_Receipt");
        // First receipt mode, then the first wave in the list, which is PB0001.
        p.step("pick 0");
        p.step("click m3_receipt_main_BillNo");
        p.step("pick 0");
        p.step("click m3_receipt_main_result");
        p.step("scan BX9999"); // not a box of the wave: nothing to delete
        p.step("click m3_receipt_result_delete");
        // Deleting with an unknown box code opens no dialog.
        assertEquals(0, p.dialogs().size());

        p.step("scan BX1001");
        // Each row reads code, name | size, then a label and the quantity; \r is stripped so the
        // compare does not depend on line endings.
        assertEquals("[TS-100\\nT-Shirt | S\\n收货 | 2, JN-200\\nJeans | M\\n收货 | 1]",
                Player.rows(p.view("m3_receipt_result_list")).toString().replace("\r", ""));
        p.step("click m3_receipt_result_delete");
        // Confirms the deletion dialog.
        p.step("click hk_dialog_1_ok");

        assertEquals(0, Player.rows(p.view("m3_receipt_result_list")).size());
        assertEquals(0, server.query("SELECT * FROM Box WHERE BoxCode = 'BX1001'").size());
        // SUM over every source bill line is "0", so both seeded InQty values were taken back.
        assertEquals("0", server.query("SELECT SUM(InQty) FROM SourceBillDetail").get(0)[0]);
        assertEquals("0", server.query("SELECT FinishedQty FROM ProjectTask WHERE BillNo = 'PB0001'").get(0)[0]);
    }
}
