/*
 * Drives the hand-over-by-wave screen. The @Before method logs in and opens the screen, so each
 * test starts at the wave choice: "pick 0" gives PB0007 and "pick 1" gives PB0008. Tests scan box
 * codes into m4_wave_scan_boxCode, answer dialogs and then read the server's OutBill, Box and
 * ProjectTask tables. The rows helper formats those results for comparison.
 */
package com.hk.alsalia.m4out;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** Hand over by wave (WaveNumberTransActivity, from the out menu) on the demo's waves PB0007 and PB0008. */
@RunWith(HkRunner.class)
public class WaveTransTest {
    WmsServer server;
    Player p;

    @Before
    public void open() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m3");
        p.step("click m3_main_CarTran_Wave");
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
        // Joins the columns of each row with spaces and prints the rows as a list, for example
        // "[CK0001 PB0007 Mr. Wong E01]".
        return server.query(sql).stream().map(r -> String.join(" ", r)).toList().toString();
    }

    @Test
    public void handsOverEveryBoxOfAWaveAlsoOneHoldingTwoSourceBills() throws Exception {
        p.step("pick 0");
        // There are four boxes, even though one of them, OB0072, holds goods of two source bills.
        assertEquals(4, Player.rows(p.view("m4_wave_boxout_list")).size()); // OB0072 holds goods of SO0004 and SO0005
        p.step("click m4_wave_expressCompany");
        p.step("pick 0");
        p.step("type m4_wave_Receiver Mr. Wong");
        p.step("focus m4_wave_scan_boxCode");
        // The boxes are scanned in turn, and no dialog is answered until the last scan.
        for (String box : new String[] {"OB0071", "OB0072", "OB0073", "OB0074"}) {
            p.step("scan " + box);
        }
        // the last box opens the submit
        assertEquals("All box4Qty7", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("Submit success", p.toast());
        // The whole wave produces one OutBill, and every box is linked to it.
        assertEquals("[CK0001 PB0007 Mr. Wong E01]", rows("SELECT OutBillNo, WaveBillNo, Receiver, ExpressID FROM OutBill"));
        assertEquals("[OB0071 CK0001, OB0072 CK0001, OB0073 CK0001, OB0074 CK0001]",
                rows("SELECT BoxCode, OutBillNo FROM Box WHERE BillNo = 'PB0007' ORDER BY BoxCode"));
        assertEquals("[SO0004 2 3, SO0005 2 1, SO0006 2 3]", rows("SELECT SourceBillNo, TaskStatus, FinishedQty FROM ProjectTask"
                + " WHERE BillNo = 'PB0007' AND TaskType = '6' ORDER BY RowIndex"));
        assertEquals(0, Player.rows(p.view("m4_wave_boxout_list")).size());
    }

    @Test
    public void refusesStrayAndRepeatedBoxesAndASubmitWithoutReceiverOrAllBoxes() throws Exception {
        p.step("pick 0");
        p.step("focus m4_wave_scan_boxCode");
        // OB0099 does not belong to the wave, so it is refused with a toast and opens no dialog.
        p.step("scan OB0099");
        assertEquals("Clct error barcode", p.toast());
        p.step("scan OB0072");
        // Scanning the same box a second time asks for a confirmation.
        p.step("scan OB0072");
        assertEquals("Clct ensure box no", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("click m4_wave_boxout_submit");
        // The first submit is refused because the receiver is empty. After a receiver is typed,
        // the next submit is refused because not every box has been scanned.
        assertEquals("Rece is null", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("type m4_wave_Receiver Mr. Wong");
        p.step("click m4_wave_boxout_submit");
        assertEquals("No finish", text("hk_dialog_1_msg"));
        // Neither refusal creates an OutBill.
        assertEquals("[0]", rows("SELECT COUNT(*) FROM OutBill"));
    }

    @Test
    public void aSourceBillWithoutBoxesEndsItsHandOver() throws Exception {
        p.step("pick 1"); // PB0008: SO0008 was boxed into nothing
        assertEquals(0, Player.rows(p.view("m4_wave_boxout_list")).size());
        // With no boxes in the list, the submit offers to cancel SO0008, and confirming sets its
        // task to TaskStatus 2.
        p.step("click m4_wave_boxout_submit");
        assertEquals("The souceSO0008Ensure cancel", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("Operator success", text("hk_dialog_1_msg"));
        assertEquals("[2]", rows("SELECT TaskStatus FROM ProjectTask WHERE BillNo = 'PB0008' AND TaskType = '6'"));
    }
}
