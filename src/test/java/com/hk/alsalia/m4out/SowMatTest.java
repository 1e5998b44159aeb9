/*
 * Drives the sowing-by-material screen through a Player against a WmsServer that each test starts
 * from the demo script, sometimes with extra SQL. Each test logs in, reaches the screen through
 * step commands, scans barcodes and answers dialogs. It then checks the dialog texts and toasts on
 * the device, and the quantities the server wrote to its tables. The reader helper turns a frame
 * into the hex byte string that the Player's "device" step sends. The @After method closes the
 * player, stops the server and clears the static reader fields of BaseApplication, so the next
 * test starts without this test's reader state.
 */
package com.hk.alsalia.m4out;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.hk.alsalia.BaseApplication;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** Sow by material (ScanSowMatActivity, from the out menu) on the demo's wave PB0006. */
@RunWith(HkRunner.class)
public class SowMatTest {
    WmsServer server;
    Player p;

    /**
     * The same address is used for the "pair" step and for every frame that reader() sends, so
     * both refer to one reader.
     */
    static final String READER = "00:15:83:00:A1:00";

    /** Logs in on the demo (plus sql), opens the sowing by material and chooses wave PB0006. */
    void open(String sql) throws Exception {
        // Every call builds a new server with its own data, so a test can change that data through
        // sql without touching the other tests.
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(), sql);
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m3");
        p.step("click m3_main_SowMat");
        p.step("pick 1");
    }

    @After
    public void stop() throws Exception {
        // The player is closed first, while the server it talks to is still running.
        p.close();
        server.stop();
        // Static fields can outlive one test in the same process, so the reader is stopped and
        // every related static is reset, including the running-inventory flag.
        if (BaseApplication.mA100 != null) { // the app's process ends: its RFID reader link
            BaseApplication.mA100.stop();
        }
        BaseApplication.mA100 = null;
        BaseApplication.fragment = null;
        BaseApplication.mLast_addr = null;
        BaseApplication.mIsInventoryRunning = false;
    }

    /** The A100 reader sends a frame: '>', the command letter, the payload, CR LF. */
    void reader(String command, String payload) throws Exception {
        // For example, reader("A", "0") frames ">A0\r\n" and sends "3E 41 30 0D 0A ", one
        // two-digit byte plus a space for each character.
        StringBuilder hex = new StringBuilder();
        for (byte b : (">" + command + payload + "\r\n").getBytes()) {
            hex.append(String.format("%02X ", b));
        }
        p.step("device " + READER + " " + hex);
    }

    String text(String id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) p.view(id)).getText().toString();
    }

    String one(String sql) throws Exception {
        // Returns the first column of the first row as a string, which is why the assertions
        // compare with "1" rather than 1; a query with no rows throws IndexOutOfBoundsException.
        return server.query(sql).get(0)[0];
    }

    @Test
    public void sowsAMaterialOntoItsStorersOneSubmitAfterAnother() throws Exception {
        open("");
        p.step("scan 6900000000011"); // counts on the last line still to sow: 1 to S-01-02
        assertEquals("Ensure sowing qty1\nSure sowingstorerS-01-02", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("Submit success", p.toast());
        // Confirming the dialog writes the count of 1 to the task line for S-01-02, which is
        // WaveSequence 2.
        assertEquals("1", one("SELECT SowQty FROM SowTask WHERE BillNo = 'PB0006' AND WaveSequence = 2"));
        p.step("scan 6900000000011"); // the next scan after a submit loads the lines again
        assertEquals(2, Player.rows(p.view("m3_scan_sow_mat_list")).size());
        // The lines are loaded again and this scan counts 2 onto S-01-01, the other line.
        p.step("scan 6900000000011");
        assertEquals("Ensure sowing qty2\nSure sowingstorerS-01-01", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("2", one("SELECT SowQty FROM SowTask WHERE BillNo = 'PB0006' AND WaveSequence = 1"));
        assertEquals("2", one("SELECT Qty FROM StorerInv WHERE StorerID = 'L004' AND MaterialID = 'M001' AND SizeID = 'Z01'"));
        // FinishedQty adds the two submits: 1 + 2 = 3.
        assertEquals("3", one("SELECT FinishedQty FROM ProjectTask WHERE BillNo = 'PB0006' AND TaskType = '3'"));
    }

    @Test
    public void theFirstScanCountsFromTheReceiptMenuAndTheTaskList() throws Exception {
        // The extra SQL changes checkType on the wave's sowing task before login. The test then
        // reaches the screen first from main_m2 and then from the task list, and expects the same
        // first count both times.
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(),
                "UPDATE ProjectTask SET checkType = '1' WHERE BillNo = 'PB0006' AND TaskType = '3'");
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m2");
        p.step("click m3_main_SowMat");
        p.step("pick 1");
        p.step("scan 6900000000011");
        assertEquals("Ensure sowing qty1\nSure sowingstorerS-01-02", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_cancel");
        // Finishing the top activity and settling lets it close before "back" leaves the screen.
        p.top().finish();
        p.settle();
        p.step("back");
        p.step("click main_m1"); // the task list: a wave sown by material
        java.util.List<String> rows = Player.rows(p.view("m3_task_list_list"));
        // The PB0006 row is found by its text, not by a fixed index, so the test does not depend
        // on the order of the task list.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains("PB0006")) {
                p.step("row m3_task_list_list " + i);
            }
        }
        p.step("click m3_task_list_start");
        p.step("click hk_dialog_1_ok");
        // Starting the task opens the screen with the wave already filled in, so no "pick" step is
        // needed before the scan.
        assertEquals("PB0006", text("m3_scan_sow_mat_BillNo"));
        p.step("scan 6900000000011");
        assertEquals("Ensure sowing qty1\nSure sowingstorerS-01-02", text("hk_dialog_1_msg"));
    }

    @Test
    public void refusesCodesOutsideTheWaveOrTheLineAndSowsOntoAScannedStorer() throws Exception {
        open("");
        p.step("scan 6900000000013");
        // The barcode is not part of the wave, so nothing is counted.
        assertEquals("Mat barcode6900000000013No sowing", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("scan 6900000000011");
        p.step("click hk_dialog_1_ok");
        p.step("scan 6900000000011");
        p.step("scan 6900000000012"); // only the line's own barcode counts
        assertEquals("Sowing last first", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        // The focus moves to the storer field so that the scans go there and not to the barcode
        // field.
        p.step("focus m3_scan_sow_mat_Store");
        p.step("scan B-01-01");
        p.step("focus m3_scan_sow_mat_Store");
        p.step("scan Z-99");
        assertEquals("Storer Z-99 not found", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        // The unknown storer Z-99 is refused and the last accepted storer stays in the field.
        assertEquals("B-01-01", text("m3_scan_sow_mat_Store"));
        p.step("focus m3_scan_sow_mat_barcode");
        p.step("scan 6900000000011");
        // The count now goes to the scanned storer B-01-01 instead of a storer from the line.
        assertEquals("Ensure sowing qty2\nSure sowingstorerB-01-01", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("2", one("SELECT Qty FROM StorerInv WHERE StorerID = 'L003' AND MaterialID = 'M001' AND SizeID = 'Z01'"));
    }

    @Test
    public void theBatchScanCountsReadTagsUpToTheLinesQuantity() throws Exception {
        // Sets WM0033 to '1' in the demo data. The RFID-mode tests in StoreCheckTest set the same
        // value.
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(),
                "UPDATE SysParam SET SysParaValue = '1' WHERE SysParaCode = 'WM0033'");
        p = new Player(server, System.out);
        p.login("demo", "123");
        // The reader is paired before the screen opens, and reader() later sends to the same
        // address.
        p.step("pair " + READER + " A100-0001");
        p.step("click main_m3");
        p.step("click m3_main_SowMat");
        p.step("pick 1"); // batch
        p.step("pick 1");
        p.step("scan 6900000000011"); // loads the lines, counts nothing
        assertEquals(2, Player.rows(p.view("m3_scan_sow_mat_list")).size());
        p.step("click m3_boxup_rfid");
        // The first press leads to the reader list, where row 0 is chosen; after "back" a second
        // press is made before the frames are sent.
        p.step("click inventoryButton");
        p.step("row bondedReadersList 0");
        p.step("back");
        p.step("click inventoryButton");
        reader("A", "0");
        // Each tag becomes the hex text of its characters, and reader() encodes that text again.
        // For example, the leading "69" becomes "3639", which is sent as bytes 33 36 33 39.
        for (String tag : new String[] {"690000000001100000000001", "690000000001100000000002"}) {
            StringBuilder hex = new StringBuilder();
            for (byte b : tag.getBytes()) {
                hex.append(String.format("%02X", b));
            }
            reader("T", hex.toString());
        }
        p.step("click inventoryButton");
        reader("A", "3");
        p.step("click submit");
        p.step("dialog 确定");
        // the line to S-01-02 takes one of the two tags
        assertEquals("Qty cannotlg11", p.toast());
        assertEquals("Ensure sowing qty1\nSure sowingstorerS-01-02", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("1", one("SELECT SowQty FROM SowTask WHERE BillNo = 'PB0006' AND WaveSequence = 2"));
    }
}
