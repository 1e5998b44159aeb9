/*
 * Runs the EWS screens with SysParam WM0033 set to '1', so that scans are read as RFID tags and
 * not as plain barcodes. Each tag constant is a 13-digit barcode followed by ten zeros, and every
 * scan appends one more digit. The tests check that a tag counts only once: a repeated tag is
 * refused, while tags with a different last digit count separately, on the hot pick, single pick
 * and exception screens.
 */
package com.hk.alsalia.m6ews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** The EWS screens in RFID mode (ERP WM0033 = 1): a scan is a tag, its barcode and 11 more characters. */
@RunWith(HkRunner.class)
public class EwsRfidModeTest {
    /**
     * For example, TAG_011 is barcode 6900000000011 (13 characters) plus ten zeros; with the
     * appended digit, each scan is 13 + 11 = 24 characters, and only the last digit tells the tags
     * apart.
     */
    static final String TAG_011 = "69000000000110000000000";
    static final String TAG_012 = "69000000000120000000000";
    static final String TAG_022 = "69000000000220000000000";
    static final String TAG_023 = "69000000000230000000000";
    WmsServer server;
    Player p;

    void start(String sql) throws Exception {
        // Runs demo.sql, then the parameter update joined after a semicolon to the test's own SQL;
        // passing "" runs the update alone.
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(),
                "UPDATE SysParam SET SysParaValue = '1' WHERE SysParaCode = 'WM0033';" + sql);
        p = new Player(server, System.out);
        p.login("demo", "123");
        // Stops at the EWS menu, so each test opens its own screen.
        p.step("click main_m4");
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    String one(String sql) throws Exception {
        return server.query(sql).get(0)[0];
    }

    @Test
    public void hotPickCountsEachTagOnce() throws Exception {
        start("");
        p.step("click m3_main_ewsPick");
        p.step("click ews_singlepick_select");
        p.step("row ews_pick_listview 0");
        p.step("click hk_dialog_1_ok");
        p.step("scan A-01-01");
        p.step("scan 12345");
        // A short code that is not a tag is refused.
        assertEquals("Rece has rfidcode error", p.toast());
        p.step("scan " + TAG_011 + "1");
        p.step("scan " + TAG_011 + "1");
        // Scanning the same tag a second time is refused as already received.
        assertEquals("Rece has rfidcode", p.toast());
        p.step("scan " + TAG_011 + "2");
        // A new tag of the same barcode counts, and two distinct tags submit the storer with
        // PickQty 2.
        assertEquals("Submit success", p.toast());
        assertEquals("2", one("SELECT PickQty FROM EwsPickDetail WHERE PickBillNo = 'EP0001' AND RowIndex = 1"));
    }

    @Test
    public void singlePickKeepsTheTagsOfEveryBarcode() throws Exception {
        start("UPDATE EwsPickDetail SET Qty = 2 WHERE PickBillNo = 'EP0002' AND RowIndex = 2");
        p.step("click m3_main_ewsPick");
        p.step("click ews_singlepick_select");
        p.step("row ews_pick_listview 1");
        p.step("click hk_dialog_1_ok");
        p.step("scan " + TAG_012 + "1");
        p.step("scan " + TAG_022 + "1");
        p.step("scan " + TAG_022 + "1");
        // A repeated tag of the second barcode is refused even though its line still needs a
        // piece.
        assertEquals("Rece has rfidcode", p.toast());
        p.step("scan " + TAG_022 + "2");
        assertEquals("Pick finish", p.toast());
        assertEquals("2", one("SELECT PickBillStatus FROM EwsPickBill WHERE PickBillNo = 'EP0002'"));
    }

    @Test
    public void exceptionGoodsCountTheirTags() throws Exception {
        // Sets the exception quantity to 3, so that three tags can be put back over two rounds.
        start("UPDATE EwsException SET Qty = 3 WHERE MaterialID = 'M002' AND SizeID = 'Z03'");
        p.step("click m3_main_exception");
        p.step("scan " + TAG_023 + "1");
        assertEquals("1", ((TextView) p.view("ews_exception_num")).getText().toString());
        p.step("focus ews_exception_barcode");
        p.step("scan " + TAG_023 + "1");
        assertEquals("Rece has rfidcode", p.toast());
        p.step("scan " + TAG_023 + "2");
        assertEquals("2", ((TextView) p.view("ews_exception_num")).getText().toString());
        p.step("scan B-01-01");
        // Scanning the storer puts back the two counted pieces and stores both tags in UpTags.
        assertEquals("2", one("SELECT UpQty FROM EwsException WHERE MaterialID = 'M002' AND SizeID = 'Z03'"));
        String tags = one("SELECT UpTags FROM EwsException WHERE MaterialID = 'M002' AND SizeID = 'Z03'");
        assertTrue(tags, tags.contains(TAG_023 + "1") && tags.contains(TAG_023 + "2"));
        p.step("focus ews_exception_barcode"); // the next put-back sends only the tags scanned since
        p.step("scan " + TAG_023 + "3");
        // The count restarts at 1 for the new tag; after this put-back UpQty totals 2 + 1 = 3, and
        // UpTags holds only the new tag.
        assertEquals("1", ((TextView) p.view("ews_exception_num")).getText().toString());
        p.step("scan B-01-01");
        assertEquals("3", one("SELECT UpQty FROM EwsException WHERE MaterialID = 'M002' AND SizeID = 'Z03'"));
        tags = one("SELECT UpTags FROM EwsException WHERE MaterialID = 'M002' AND SizeID = 'Z03'");
        assertTrue(tags, tags.contains(TAG_023 + "3") && !tags.contains(TAG_023 + "1"));
    }
}
