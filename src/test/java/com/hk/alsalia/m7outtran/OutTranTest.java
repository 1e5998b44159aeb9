/*
 * Hands the boxes of the demo waves over to a carrier through the source bill screen and the wave
 * screen, against a WmsServer started fresh from demo.sql for each test. The @Before method starts
 * the server, logs in through Player and opens the out menu; the @After method closes the Player
 * and stops the server, so no test sees the rows another one wrote. Each test plays screen steps,
 * checks dialogs and toasts, then reads OutBill, Box and ProjectTask rows through the rows helper,
 * which prints each row's columns joined by spaces.
 */
package com.hk.alsalia.m7outtran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** Hand over by source bill (ScanOutTranActivity) and by wave (ScanOutTranByWaveActivity) on the demo's waves PB0007, PB0008. */
@RunWith(HkRunner.class)
public class OutTranTest {
    WmsServer server;
    Player p;

    @Before
    public void open() throws Exception {
        // No extra SQL is passed, so every test sees the demo data unchanged.
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m3");
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    String rows(String sql) throws Exception {
        // An empty column still keeps its separating space, which is why a box without an out bill
        // prints as "OB0073 " in the expectations.
        return server.query(sql).stream().map(r -> String.join(" ", r)).toList().toString();
    }

    @Test
    public void handsOverTheBoxesOfASourceBill() throws Exception {
        p.step("click m3_main_OutTran");
        p.step("click m3_scan_out_tran_BillNo");
        // Entry 0 is wave PB0007, whose first source bill SO0004 lists OB0071 and OB0072.
        p.step("pick 0");
        p.step("click m3_scan_out_tran_SourceBillNo");
        p.step("pick 0");
        // Each row reads box, quantity and whether the box is marked out.
        assertEquals("[OB0071 | 2 | No, OB0072 | 2 | No]", Player.rows(p.view("m3_scan_out_tran_list")).toString());
        p.step("click m3_scan_out_tran_express");
        p.step("pick 0");
        p.step("type m3_scan_out_tran_receipt Mr. Wong");
        p.step("focus m3_scan_out_tran_expressbillno");
        // The express bill number field takes this scan because it was focused just before.
        p.step("scan EX123456");
        p.step("focus m3_scan_out_tran_barcode");
        p.step("scan OB0071");
        p.step("scan OB0072");
        // Scanning the last box opens the confirmation: 2 boxes of 2 each give the quantity 4.
        assertEquals("All box2Qty4", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("Submit success", p.toast());
        assertEquals("[CK0001 PB0007 SO0004 Mr. Wong E01 EX123456]", rows("SELECT OutBillNo, WaveBillNo, SourceBillNo, Receiver,"
                + " ExpressID, ExpressBillNo FROM OutBill"));
        // Only the scanned boxes get the new out bill number; the wave's other two boxes keep an
        // empty one.
        assertEquals("[OB0071 CK0001, OB0072 CK0001, OB0073 , OB0074 ]", rows("SELECT BoxCode, OutBillNo FROM Box"
                + " WHERE BillNo = 'PB0007' ORDER BY BoxCode"));
        // OB0072 also held all of SO0005
        assertEquals("[SO0004 2 3, SO0005 2 1, SO0006 0 0]", rows("SELECT SourceBillNo, TaskStatus, FinishedQty FROM ProjectTask"
                + " WHERE BillNo = 'PB0007' AND TaskType = '6' ORDER BY RowIndex"));
    }

    @Test
    public void aBoxScannedFirstChoosesItsSourceBillAndTheHandOverNeedsExpressAndReceiver() throws Exception {
        p.step("click m3_main_OutTran");
        // With no wave chosen, the scanned box fills in its own wave and source bill and is marked
        // out at once.
        p.step("scan OB0073");
        assertEquals("PB0007 SO0006", text("m3_scan_out_tran_BillNo") + " " + text("m3_scan_out_tran_SourceBillNo"));
        assertEquals("[OB0073 | 2 | Yes, OB0074 | 1 | No]", Player.rows(p.view("m3_scan_out_tran_list")).toString());
        // The one-click confirmation checks the carrier before anything else.
        p.step("click m3_One_click_confirmation");
        assertEquals("Clct vend is null", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("click m3_scan_out_tran_express");
        p.step("pick 1");
        p.step("click m3_scan_out_tran_submit");
        // With a carrier chosen, the receiver is checked next.
        assertEquals("Rece is null", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("type m3_scan_out_tran_receipt Ms. Lam");
        p.step("click m3_scan_out_tran_submit");
        // Confirms the hand-over; both boxes of SO0006 get the out bill although only OB0073 was
        // scanned.
        p.step("click hk_dialog_1_ok");
        assertEquals("[OB0073 CK0001, OB0074 CK0001]", rows("SELECT BoxCode, OutBillNo FROM Box WHERE OutBillNo <> ''"
                + " ORDER BY BoxCode"));
        p.step("back");
        p.step("click m3_main_OutTran2"); // by wave: the box scanned first is out too
        // The by-wave screen also takes its wave from the first box scanned.
        p.step("scan OB0071");
        assertEquals("PB0007", text("m3_scan_out_tran_BillNo"));
        assertTrue(Player.rows(p.view("m3_scan_out_tran_list")).contains("OB0071 | 2 | Yes"));
    }

    @Test
    public void aSourceBillWithoutBoxesEndsItsHandOver() throws Exception {
        p.step("click m3_main_OutTran");
        p.step("click m3_scan_out_tran_BillNo");
        // Entry 1 is wave PB0008, whose first source bill has no boxes.
        p.step("pick 1");
        p.step("click m3_scan_out_tran_SourceBillNo");
        p.step("pick 0");
        assertEquals("No query data", p.toast());
        p.step("click m3_scan_out_tran_submit");
        // Submitting a source bill without boxes asks to cancel it rather than handing anything
        // over.
        assertEquals("The souceSO0008Ensure cancel", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("Operator success", text("hk_dialog_1_msg"));
        // The cancelled source bill's hand-over task ends with status 2, the same as a finished
        // one.
        assertEquals("[2]", rows("SELECT TaskStatus FROM ProjectTask WHERE BillNo = 'PB0008' AND TaskType = '6'"));
        assertEquals("", text("m3_scan_out_tran_SourceBillNo"));
    }

    @Test
    public void handsOverAWholeWaveAndRemembersExpressAndReceiver() throws Exception {
        p.step("click m3_main_OutTran2");
        p.step("click m3_scan_out_tran_express");
        p.step("pick 1");
        p.step("type m3_scan_out_tran_receipt Mr. Wong");
        p.step("click m3_scan_out_tran_BillNo");
        p.step("pick 0");
        // The whole wave lists its four boxes OB0071 to OB0074.
        assertEquals(4, Player.rows(p.view("m3_scan_out_tran_list")).size());
        p.step("click m3_scan_out_tran_onekey"); // marks every box, submits nothing
        assertEquals(0, p.dialogs().size());
        p.step("click m3_scan_out_tran_submit");
        // Four boxes holding 2, 2, 2 and 1 give the quantity 7.
        assertEquals("All box4Qty7", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("[WMS_OutTran_Save_Wave PB0007 Mr. Wong E02]", rows("SELECT Label, WaveBillNo, Receiver, ExpressID FROM OutBill"));
        // Every source bill's hand-over task in the wave ends at status 2.
        assertEquals("[2, 2, 2]", rows("SELECT TaskStatus FROM ProjectTask WHERE BillNo = 'PB0007' AND TaskType = '6'"));
        p.step("back");
        p.step("click m3_main_OutTran2");
        // The carrier and receiver chosen before come back when the screen opens again.
        assertEquals("City Courier Mr. Wong", text("m3_scan_out_tran_express") + " " + text("m3_scan_out_tran_receipt"));
    }
}
