/*
 * Tests the exception goods screen: scanning a barcode shows the storer the goods return to, and
 * scanning that storer puts them back and adds stock. Each test starts from demo.sql on the
 * exception screen and reads the results from EwsException.UpQty and StorerInv.
 */
package com.hk.alsalia.m6ews;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** EWS exceptions: exception goods go back on the storer the stand-in suggests. */
@RunWith(HkRunner.class)
public class HandleExceptionTest {
    WmsServer server;
    Player p;

    @Before
    public void start() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m4");
        p.step("click m3_main_exception");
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
        return server.query(sql).get(0)[0];
    }

    @Test
    public void aBarcodeShowsItsStorerAndScanningThatStorerPutsItBack() throws Exception {
        p.step("scan 6900000000023");
        // Barcode 6900000000023 shows storer B-01-01 and a quantity of 2.
        assertEquals("Shelf storerB-01-01", text("ews_exception_storercode"));
        assertEquals("Qty:2", p.toast());
        p.step("scan B-01-01");
        // Scanning B-01-01 puts back one piece and leaves one, so UpQty becomes 1 and the L003
        // stock row rises to 4.
        assertEquals("Have1Left mat", p.toast());
        assertEquals("1", one("SELECT UpQty FROM EwsException WHERE MaterialID = 'M002' AND SizeID = 'Z03'"));
        assertEquals("4", one("SELECT Qty FROM StorerInv WHERE StorerID = 'L003' AND MaterialID = 'M002' AND SizeID = 'Z03'"));
    }

    @Test
    public void anotherStorerOrMoreThanIsLeftIsRefusedAndFinishAsksFirst() throws Exception {
        p.step("scan 6900000000012");
        p.step("scan A-01-02");
        // A storer other than the one shown is refused.
        assertEquals("Differ storer", p.toast());
        p.step("click ews_exception_num");
        p.step("type hk_dialog_input_edit 2");
        p.step("click hk_dialog_input_ok");
        // Entering 2 exceeds what is left, so even the right storer, A-01-01, is refused.
        p.step("scan A-01-01");
        assertEquals("Out of qty", p.toast());
        p.step("click ews_exception_num");
        p.step("type hk_dialog_input_edit 1");
        p.step("click hk_dialog_input_ok");
        // With 1 entered, finish asks for confirmation before it shelves the goods and books UpQty
        // 1.
        p.step("click ews_exception_finish");
        assertEquals("Ensure go shelf", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("Shelfed", p.toast());
        assertEquals("1", one("SELECT UpQty FROM EwsException WHERE MaterialID = 'M001' AND SizeID = 'Z02'"));
    }
}
