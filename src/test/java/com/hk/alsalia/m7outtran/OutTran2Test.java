/*
 * Runs the box shipping screen and its results screen end to end against a WmsServer loaded from
 * demo.sql, checking both what the screen shows and the rows the app leaves in the database. Each
 * test calls open first, which starts the server with the test's own SQL, logs in through Player
 * and enters the out menu; the @After method then closes that Player and stops that server. The
 * helpers text and rows turn a view or a query into strings for the assertions, and ship is a
 * shared scan sequence that two tests build on before checking their own results.
 */
package com.hk.alsalia.m7outtran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** Ship a customer's boxes (ScanOutTran2Activity) and the results (ScanOutTran2Result), from the out menu. */
@RunWith(HkRunner.class)
public class OutTran2Test {
    /**
     * Set by open and read by stop, so a test that never calls open leaves both null and stop
     * fails.
     */
    WmsServer server;
    Player p;

    void open(String sql) throws Exception {
        // The third argument carries the test's own SQL, so a test can change rows such as
        // SysParam settings on the server the app will talk to.
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(), sql);
        p = new Player(server, System.out);
        p.login("demo", "123");
        // Every test starts in the out menu reached from the main screen.
        p.step("click main_m3");
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    /**
     * The cast needs a TextView or a subclass such as EditText or Button; view throws when no view
     * with that id is on the screen.
     */
    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    String rows(String sql) throws Exception {
        // Joins each result row's columns with spaces and prints the list, so rows (OB0073,
        // SO0006, 2) and (OB0074, SO0006, 1) give "[OB0073 SO0006 2, OB0074 SO0006 1]".
        return server.query(sql).stream().map(r -> String.join(" ", r)).toList().toString();
    }

    /** Second Customer's boxes OB0073 and OB0074 leave with Speedy Express. */
    void ship() throws Exception {
        p.step("click m3_main_OutBoxTran");
        // Picking entry 0 chooses the first carrier, which shipsACustomersBoxes reads back as
        // Speedy Express.
        p.step("click m3_scan_out_tran2_trancompany");
        p.step("pick 0");
        p.step("type m3_scan_out_tran2_Receipt Ms. Lam");
        // The scan step types into whichever field has the focus, so the barcode field must take
        // it first.
        p.step("focus m3_scan_out_tran2_barcode");
        p.step("scan OB0073"); // loads the customer's boxes, this one out
        assertEquals("[OB0073 | Yes, OB0074 | No]", Player.rows(p.view("m3_scan_out_tran2_list")).toString());
        p.step("scan OB0074"); // the last box submits at once
    }

    @Test
    public void shipsACustomersBoxes() throws Exception {
        open("");
        ship();
        assertEquals("Clct submit success", p.toast());
        assertEquals("[OutTran_Submit4BoxOutTran C002 Second Customer Ms. Lam E01]", rows("SELECT Label, ObjectID, ObjectName,"
                + " Receiver, ExpressID FROM OutBill"));
        assertEquals("[OB0073 SO0006 2, OB0074 SO0006 1]", rows("SELECT BoxCode, SourceBillNo, Qty FROM OutBillBox ORDER BY BoxCode"));
        // FinishedQty 3 is the sum of the two boxes' quantities in OutBillBox, 2 for OB0073 and 1
        // for OB0074.
        assertEquals("[2 3]", rows("SELECT TaskStatus, FinishedQty FROM ProjectTask WHERE SourceBillNo = 'SO0006' AND TaskType = '6'"));
        // the carrier stays for the next customer
        assertEquals("Speedy Express", text("m3_scan_out_tran2_trancompany"));
        // The customer shown is cleared after the submit, while the carrier is kept.
        assertEquals("", text("m3_scan_out_tran2_ExchangeObject"));
    }

    @Test
    public void theSubmitButtonNeedsABoxOutAndACarrierAndOnlyTheCustomersBoxesCount() throws Exception {
        open("");
        p.step("click m3_main_OutBoxTran");
        // The first box scanned fixes the customer; a box of another customer is then refused.
        p.step("scan OB0071");
        assertEquals("Demo Customer", text("m3_scan_out_tran2_ExchangeObject"));
        p.step("scan OB0073"); // Second Customer's
        assertEquals("Clct error barcode", p.toast());
        // A box already out is not taken twice: the app asks in a dialog instead.
        p.step("scan OB0071");
        assertEquals("Clct box num ensured", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("longrow m3_scan_out_tran2_list 0"); // takes OB0071 back
        // With OB0071 taken back no box is out, so the submit is refused before the carrier is
        // checked.
        p.step("click m3_scan_out_tran2_submit");
        assertEquals("Clct no out qty", p.toast());
        p.step("longrow m3_scan_out_tran2_list 0");
        p.step("click m3_scan_out_tran2_submit");
        // Only once a box is out again does the missing carrier stop the submit.
        assertEquals("Clct vend is null", p.toast());
        p.step("click m3_scan_out_tran2_trancompany");
        p.step("pick 1");
        p.step("click m3_scan_out_tran2_submit");
        assertEquals("出货箱数: 1", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        // Only the customer's own box reaches OutBillBox; the refused OB0073 does not.
        assertEquals("[OB0071]", rows("SELECT BoxCode FROM OutBillBox"));
    }

    @Test
    public void theResultsListShippedBoxesAndMakeTheirOutBills() throws Exception {
        open("");
        ship();
        p.step("click m3_scan_out_tran2_result");
        // The results screen opens filtered on this status, which matches the two boxes just
        // shipped.
        assertEquals("已出库未生成单据", text("m3_scan_out_tran2_result_status"));
        p.step("click m3_scan_out_tran2_result_query");
        assertEquals(2, Player.rows(p.view("m3_scan_out_tran2_result_list")).size());
        assertTrue(Player.rows(p.view("m3_scan_out_tran2_result_list")).get(0).startsWith("OB0073 | 已出库未生成单据 | "));
        // Makes out bills for the listed boxes; both get XS0001 and so leave the current filter,
        // which is why the list is empty afterwards.
        p.step("click m3_scan_out_tran2_result_out");
        assertEquals("Clct exec success", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("[XS0001, XS0001]", rows("SELECT NewSourceBillNo FROM OutBillBox"));
        assertEquals(0, Player.rows(p.view("m3_scan_out_tran2_result_list")).size());
        p.step("click m3_scan_out_tran2_result_status");
        // Under the all filter OB0074 shows again, now with the other status.
        p.step("pick 0"); // all
        p.step("click m3_scan_out_tran2_result_query");
        assertTrue(Player.rows(p.view("m3_scan_out_tran2_result_list")).get(1).startsWith("OB0074 | 已出库 | "));
        p.step("click m3_scan_out_tran2_result_out");
        assertEquals("No shipped box waits for its out bill", text("hk_dialog_1_msg"));
    }

    @Test
    public void theOutMenuShowsTheTransferEntriesByTheOutTransferModeAndWM0014() throws Exception {
        // With WM0014 set to 0 on the server, only the bill transfer entry m3_main_OutTran shows
        // in the out menu.
        open("UPDATE SysParam SET SysParaValue = '0' WHERE SysParaCode = 'WM0014'"); // mode 0: both, if WM0014 is 1
        assertEquals(View.VISIBLE, p.view("m3_main_OutTran").getVisibility());
        assertEquals(View.GONE, p.view("m3_main_OutBoxTran").getVisibility());
        p.step("back");
        p.step("click main_m9");
        // The out transfer mode is chosen on the settings screen reached through main_m9.
        p.step("click set_OutTranBox_Select");
        p.step("pick 2"); // box transfer only
        p.step("back");
        p.step("click main_m3");
        // With mode 2 and WM0014 still 0, neither transfer entry shows.
        assertEquals(View.GONE, p.view("m3_main_OutTran").getVisibility());
        assertEquals(View.GONE, p.view("m3_main_OutBoxTran").getVisibility());
    }
}
