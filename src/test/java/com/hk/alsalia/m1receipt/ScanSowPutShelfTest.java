/*
 * Tests the put-away and sowing screen in both modes; open enters through the given menu entry,
 * m3_main_PutShelf to put away or m3_main_SowScan to sow. done returns the sow quantities of a
 * wave's tasks in WaveSequence order joined by commas, so "3,2,0,0,0" reads task by task. stock
 * reads one item's quantity at one location from the server. The tests cover put-away location by
 * location, then the rest of a box at once, sowing a whole box of a cross-dock wave, and refusals.
 */
package com.hk.alsalia.m1receipt;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** Put boxes away or sow them onto locations (ScanSowPutShelfActivity, from the receipt menu, both modes). */
@RunWith(HkRunner.class)
public class ScanSowPutShelfTest {
    WmsServer server;
    Player p;

    void open(String entry) throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m2");
        p.step("click " + entry);
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    String done(String wave) throws Exception {
        // Casting to INT keeps decimals out of the joined string.
        return server.query("SELECT LISTAGG(CAST(SowQty AS INT), ',') WITHIN GROUP (ORDER BY WaveSequence) FROM SowTask"
                + " WHERE BillNo = ?", wave).get(0)[0];
    }

    String stock(String storer, String mat, String size) throws Exception {
        // get(0) throws when the location holds no row for that item.
        return server.query("SELECT Qty FROM StorerInv WHERE StorerID = ? AND MaterialID = ? AND SizeID = ?", storer, mat, size)
                .get(0)[0];
    }

    @Test
    public void putsABoxAwayByLocationThenWhole() throws Exception {
        open("m3_main_PutShelf");
        p.step("scan BX0001"); // no wave chosen: the box's wave
        assertEquals("PB0003", text("m3_putshelf_BillNo"));
        // The progress counts the first planned location: 0 of 8 before any scan.
        assertEquals("0/8", text("m3_putshelf_title_qty"));
        // Three scans of 011 and two of 012 make the 5 of 8 confirmed below.
        for (String code : new String[] {"011", "011", "011", "012", "012"}) {
            p.step("scan 6900000000" + code);
        }
        // A-01-01 is complete: its code comes in as a scan and the confirmation opens
        assertEquals("预上数量:8 ,实上数量:5 \n实上储位:A-01-01", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        // The first two tasks took 3 and 2; the next location starts at 0/3.
        assertEquals("3,2,0,0,0", done("PB0003"));
        assertEquals("0/3", text("m3_putshelf_title_qty"));

        p.step("click m3_putshelf_submit_all");
        // Submitting everything after confirmation sows the third task's 3 units.
        p.step("click hk_dialog_1_ok");
        assertEquals("3,2,3,0,0", done("PB0003"));
        assertEquals("13", stock("L001", "M001", "Z01"));
        assertEquals("6", stock("L003", "M002", "Z03"));
        // FinishedQty 8 is 3 + 2 + 3, the units put away in this test.
        assertEquals("8", server.query("SELECT FinishedQty FROM ProjectTask WHERE BillNo = 'PB0003'").get(0)[0]);
        // The title is emptied once the box has nothing left.
        assertEquals("", text("m3_putshelf_title"));
    }

    @Test
    public void sowsAWholeBoxOfACrossDockWave() throws Exception {
        open("m3_main_SowScan");
        p.step("click m3_putshelf_BillNo");
        p.step("pick 0");
        // Picking this wave shows the cross-docking marker.
        assertEquals(View.VISIBLE, p.view("m3_putshelf_IsCrossDocking").getVisibility());
        p.step("scan BX0004");
        p.step("click m3_putshelf_submit_all");
        assertEquals("播种确认", text("hk_dialog_1_title"));
        p.step("click hk_dialog_1_ok");
        // Wave PB0004's two tasks are sown in full, 2 and 3, and location L002 now holds 8.
        assertEquals("2,3", done("PB0004"));
        assertEquals("8", stock("L002", "M002", "Z02"));
    }

    @Test
    public void takesTheScannedLocationRefusesUnknownOnesAndMoreThanIsLeft() throws Exception {
        open("m3_main_PutShelf");
        p.step("scan BX9999");
        // An unknown box is refused with a toast.
        assertEquals("箱号不存在或没有上架信息", p.toast());
        p.step("scan BX0002");
        for (int i = 0; i < 4; i++) {
            p.step("scan 6900000000022");
        }
        p.step("click hk_dialog_1_cancel"); // not to the planned A-01-02
        // The line is complete after four scans, so a fifth is refused and the progress stays 4/4.
        p.step("scan 6900000000022");
        assertEquals("当前货号尺码已经完成!", p.toast());
        assertEquals("4/4", text("m3_putshelf_title_qty"));
        p.step("key 132"); // F2: to the location field
        p.step("scan X-99");
        // An unknown location code is refused with a dialog.
        assertEquals("Location X-99 not found", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("scan B-01-01");
        p.step("click hk_dialog_1_ok");
        // The fourth task of the wave got the 4 units, booked at the scanned B-01-01, which is
        // L003, and not at the planned A-01-02.
        assertEquals("4", done("PB0003").split(",")[3]);
        assertEquals("4", stock("L003", "M002", "Z02"));
    }
}
