/*
 * Tests loading scanned boxes onto a vehicle from the out menu. open starts the server from
 * demo.sql plus one SQL statement (empty for none), logs in and opens the load screen. After
 * submit, the test reads LoadBill, LoadBillBox and Box, and rows turns each result into a
 * bracketed list of space-joined rows, so a whole result can be compared as one string.
 */
package com.hk.alsalia.m7outtran;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** Load a vehicle (ScanLoadCarTranActivity, from the out menu) with the demo's boxes of wave PB0007. */
@RunWith(HkRunner.class)
public class LoadCarTest {
    WmsServer server;
    Player p;

    void open(String sql) throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(), sql);
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m3");
        p.step("click m3_main_LoadCarTran");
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
        // For example, rows {OB0072, ZC0001} and {OB0073, ZC0001} become "[OB0072 ZC0001, OB0073
        // ZC0001]".
        return server.query(sql).stream().map(r -> String.join(" ", r)).toList().toString();
    }

    @Test
    public void loadsScannedBoxesOntoAVehicle() throws Exception {
        open("");
        // the earlier load's driver is offered
        assertEquals("Driver Lee", ((AutoCompleteTextView) p.view("m3_scan_loadcar_Driver")).getAdapter().getItem(0));
        // Two boxes give three lines: OB0072 holds goods of two source bills and OB0073 holds
        // goods of one.
        p.step("scan OB0072"); // a line per source bill of its goods
        p.step("scan OB0073");
        assertEquals(3, Player.rows(p.view("m3_scan_loadcar_list")).size());
        // Scanning a box a second time brings up a refusal dialog.
        p.step("scan OB0072");
        assertEquals("Clct box no scanned", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("type m3_scan_loadcar_Driver Driver Lee");
        p.step("type m3_scan_loadcar_CarCode YUE-B12345");
        p.step("click m3_scan_loadcar_submit");
        // Submit without the sender is refused; once the sender is filled in, submit asks for
        // confirmation.
        assertEquals("Clct sender", p.toast());
        p.step("type m3_scan_loadcar_TransPers Mr. Chan");
        p.step("click m3_scan_loadcar_submit");
        p.step("click hk_dialog_1_ok");
        assertEquals("Clct submit success", p.toast());
        // The new load bill gets number ZC0001 and stores the driver, the vehicle code and the
        // sender.
        assertEquals("[ZC0001 Driver Lee YUE-B12345 Mr. Chan]", rows("SELECT LoadBillNo, Driver, CarCode, TransPers FROM LoadBill"
                + " WHERE LoadBillNo = 'ZC0001'"));
        // There is one LoadBillBox row per box and source bill, with quantities 1, 1 and 2.
        assertEquals("[OB0072 SO0004 1 销售订单, OB0072 SO0005 1 销售订单, OB0073 SO0006 2 销售订单]", rows("SELECT BoxCode,"
                + " SourceBillNo, Qty, BillTypeName FROM LoadBillBox ORDER BY BoxCode, SourceBillNo"));
        // Both boxes are marked with the new load bill, and the list on screen is cleared.
        assertEquals("[OB0072 ZC0001, OB0073 ZC0001]", rows("SELECT BoxCode, LoadBillNo FROM Box WHERE LoadBillNo <> ''"
                + " ORDER BY BoxCode"));
        assertEquals(0, Player.rows(p.view("m3_scan_loadcar_list")).size());
    }

    @Test
    public void refusesUnknownBoxesAndBoxesOnAnotherLoad() throws Exception {
        // Puts box OB0071 on load ZC0100 beforehand.
        open("UPDATE Box SET LoadBillNo = 'ZC0100' WHERE BoxCode = 'OB0071'");
        p.step("scan OB0099");
        assertEquals("Box OB0099 not found", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        // After the unknown box, a box already on another load is refused too, and neither box
        // enters the list.
        p.step("scan OB0071");
        assertEquals("Box OB0071 is on ZC0100", text("hk_dialog_1_msg"));
        assertEquals(0, Player.rows(p.view("m3_scan_loadcar_list")).size());
    }
}
