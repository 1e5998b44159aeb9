/*
 * Tests the wave receipt screen on wave PB0001 in mode 0 (by source bill) and mode 1 (whole wave).
 * open starts the server on demo.sql plus extra SQL, which lets each test change the wave or a
 * system parameter before logging in. The tests read back the box lines written to the server, the
 * source bill's InQty and the task's FinishedQty, and cover refusals, the one-key fill into system
 * boxes, over-receipt of a downloaded pack, long-press edits and drafts.
 */
package com.hk.alsalia.m1receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.hk.alsalia.db.PackageDao;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;
import com.hk.calnovan.hktable.DataTable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import wms.WmsServer;

/** Receive a wave by source bill or whole (ScanReceiptActivity, from the receipt menu). */
@RunWith(HkRunner.class)
public class ScanReceiptTest {
    WmsServer server;
    Player p;

    /** Logs in on the demo (plus sql), opens the receipt menu and its receipt screen, picks the mode and wave PB0001. */
    void open(String mode, String sql) throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(), sql);
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m2");
        p.step("click m3_main_Receipt");
        p.step("pick " + mode);
        p.step("click m3_receipt_main_BillNo");
        p.step("pick 0");
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    /**
     * BoxCode is matched with LIKE, so a pattern such as SB% collects lines from every box with
     * that prefix; rows come in RowID order as material, size, quantity and Materialtype.
     */
    List<String[]> lines(String box) throws Exception {
        return server.query("SELECT d.MaterialID, d.SizeID, d.Qty, d.Materialtype FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID"
                + " WHERE b.BoxCode LIKE ? ORDER BY d.RowID", box);
    }

    /**
     * InQty of source bill PO0001 at one sequence; get(0) throws if that line does not exist.
     */
    String inQty(int sequence) throws Exception {
        return server.query("SELECT InQty FROM SourceBillDetail WHERE SourceBillNo = 'PO0001' AND Sequence = ?", sequence).get(0)[0];
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    @Test
    public void receivesABoxOfASourceBill() throws Exception {
        open("0", "");
        p.step("click m3_receipt_main_SourceBillNo");
        p.step("pick 0");
        // The chosen source bill lists 3 lines before any scan.
        assertEquals(3, Player.rows(p.view("m3_receipt_scan_list")).size());
        p.step("scan BX1001");
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        // Two scans of one barcode and one of another make the 3 counted below.
        p.step("scan 6900000000022");
        assertEquals("3", text("m3_receipt_scan_title_qty"));
        p.step("click m3_receipt_scan_submit");
        p.step("click hk_dialog_1_ok");

        List<String[]> box = lines("BX1001");
        assertEquals(2, box.size());
        // In RowID order the single M002 line comes first and the two M001 units second;
        // Materialtype is 0 for both, unlike the 1 of the over-receipt line further down.
        assertEquals("M002 Z02 1 0", String.join(" ", box.get(0)));
        assertEquals("M001 Z01 2 0", String.join(" ", box.get(1)));
        // Sequence 1 got the two units scanned for it.
        assertEquals("2", inQty(1));
        // reloaded: the scan page starts again with what is left
        assertEquals("0", text("m3_receipt_scan_title_qty"));
        // After submitting, the first line reads 0/8 of what is still open.
        assertTrue(Player.rows(p.view("m3_receipt_scan_list")).get(0).contains("0/8"));
        // The running summary counts 3 units in 1 box.
        assertEquals("累计数量:3, 累计箱数:1 ", text("m3_receipt_main_sum_qty"));
    }

    @Test
    public void refusesAUsedBoxForeignBarcodesAndMoreThanIsOpen() throws Exception {
        open("1", "");
        // BX0001 is already used in the demo data, so it is refused with a dialog.
        p.step("scan BX0001");
        assertEquals("Box BX0001 is already used", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("scan BX1001");
        p.step("scan 6900000000013");
        assertEquals("条码不在本次任务中!", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        // Five scans where only 4 are open: the fifth gives the toast with the limit 4, and the
        // count stays 4.
        for (int i = 0; i < 5; i++) {
            p.step("scan 6900000000022");
        }
        assertEquals("数量不能大于:4", p.toast());
        assertEquals("4", text("m3_receipt_scan_title_qty"));
    }

    @Test
    public void oneKeyFillsTheWaveIntoASystemBox() throws Exception {
        open("1", "UPDATE ProjectBill SET CreateBoxType = '0' WHERE BillNo = 'PB0001'");
        // With CreateBoxType '0' no box is scanned; the title shows a fixed text in place of a box
        // code.
        assertEquals("[系统自动产生箱号]", text("m3_receipt_scan_title"));
        p.step("menu menu_OneKey_Receipt");
        // The one-key menu fills the whole wave, 20 units.
        assertEquals("20", text("m3_receipt_scan_title_qty"));
        p.step("click m3_receipt_scan_submit");
        p.step("click hk_dialog_1_ok");

        // The boxes the system made start with SB, and together they hold 3 lines.
        assertEquals(3, lines("SB%").size());
        assertEquals("20", server.query("SELECT SUM(InQty) FROM SourceBillDetail").get(0)[0]);
        assertEquals("20", server.query("SELECT FinishedQty FROM ProjectTask WHERE BillNo = 'PB0001'").get(0)[0]);
    }

    @Test
    public void overReceiptTakesAPackOfASizeTheWaveLacks() throws Exception {
        // OverReceipt 1 lets the screen take goods beyond the wave after confirmation.
        open("1", "UPDATE ProjectBill SET OverReceipt = 1 WHERE BillNo = 'PB0001'");
        // a pack of 6 as the data download keeps it in the app's database
        new PackageDao(RuntimeEnvironment.getApplication()).saveFromTable(new DataTable(new JSONArray(
                "[[\"CompanyID\",\"PackageID\",\"PackageBarCode\",\"BarCode\",\"RuleNum\"],"
                        + "[\"DEMO\",\"K1\",\"PK-013\",\"6900000000013\",\"6\"]]")));
        // The pack code resolves only through this local row, which ties PK-013 to barcode
        // 6900000000013 with 6 units per pack.
        p.step("scan BX1003");
        p.step("scan PK-013");
        p.step("click hk_dialog_1_ok"); // not in the wave: go on?
        p.step("click hk_dialog_1_ok"); // the wave lacks this size: receive it?
        // One pack scan counts its RuleNum of 6.
        assertEquals("6", text("m3_receipt_scan_title_qty"));
        p.step("click m3_receipt_scan_submit");
        p.step("click hk_dialog_1_ok");

        // The over-received line is saved with Materialtype 1.
        assertEquals("M001 Z03 6 1", String.join(" ", lines("BX1003").get(0)));
    }

    @Test
    public void longPressEditsAndADraftComesBack() throws Exception {
        // WM0010 set to 1 is the setting under which the long-press edits below are made.
        open("1", "UPDATE SysParam SET SysParaValue = '1' WHERE SysParaCode = 'WM0010'");
        p.step("scan BX1004");
        p.step("scan 6900000000012");
        p.step("longrow m3_receipt_scan_list 0");
        p.step("type hk_dialog_input_edit 3");
        p.step("click hk_dialog_input_ok");
        // With the default choice, typing 3 adds to the scanned 1, giving 4.
        assertEquals("4", text("m3_receipt_scan_title_qty"));
        p.step("longrow m3_receipt_scan_list 0");
        p.step("click hk_dialog_input_radio0");
        p.step("type hk_dialog_input_edit 5");
        p.step("click hk_dialog_input_ok");
        // With the first radio option and 5 typed, the count stays at 4.
        assertEquals("4", text("m3_receipt_scan_title_qty"));

        p.step("menu menu_draft_save");
        p.step("click hk_dialog_1_ok");
        // Restart clears the scans to 0 once confirmed; the saved draft remains.
        p.step("click m3_receipt_scan_restart");
        p.step("click hk_dialog_1_ok");
        assertEquals("0", text("m3_receipt_scan_title_qty"));
        p.step("scan BX1004");
        // Restoring the draft for the same box brings the count back to 4 and reports success.
        p.step("menu menu_draft_get");
        assertTrue(text("hk_dialog_1_msg").startsWith("从草稿恢复成功!"));
        assertEquals("4", text("m3_receipt_scan_title_qty"));
    }
}
