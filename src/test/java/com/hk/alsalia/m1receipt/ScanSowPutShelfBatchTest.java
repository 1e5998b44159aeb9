/*
 * Tests putting several whole boxes onto one location. open seeds the server so box BX0001 has
 * nothing left to put away, then logs in and enters the batch screen from the receipt menu for
 * each test. One test collects two boxes, scans a location and checks the server's stock there and
 * the wave's remaining sow quantity. The other checks that a box already listed or already put
 * away is refused, and that a long-press removes a row.
 */
package com.hk.alsalia.m1receipt;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** Put several whole boxes onto one location (m3warehouse.ScanSowPutShelfBatchActivity, from the receipt menu). */
@RunWith(HkRunner.class)
public class ScanSowPutShelfBatchTest {
    WmsServer server;
    Player p;

    @Before
    public void open() throws Exception {
        // box BX0001 is put away already
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(),
                "UPDATE SowTask SET SowQty = Qty WHERE BoxID = 1");
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m2");
        p.step("click m3_main_PutShelf_batch");
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    @Test
    public void putsTwoBoxesOnOneLocation() throws Exception {
        p.step("scan BX0002"); // no wave chosen: the box's wave
        p.step("scan BX0003");
        // The wave field is filled from the scanned box because none was picked.
        assertEquals("PB0003", text("m3_putshelf_BillNo"));
        // Both boxes together hold 6 units.
        assertEquals("6", text("m3_putshelf_title_qty"));
        p.step("key 132"); // F2: to the location field
        p.step("scan B-01-01");
        // The location scan opens the confirmation, planned 6 against actual 6.
        assertEquals("预上数量:6 ,实上数量:6 \n实上储位:B-01-01", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");

        // L003 is the stock record for the scanned location B-01-01; 2 and 4 units land there.
        assertEquals("[[M001, Z03, 2], [M002, Z02, 4]]", server.query("SELECT MaterialID, SizeID, Qty FROM StorerInv"
                + " WHERE StorerID = 'L003' AND (MaterialID, SizeID) IN (('M001', 'Z03'), ('M002', 'Z02')) ORDER BY MaterialID")
                .stream().map(java.util.Arrays::toString).toList().toString());
        // Every sow task of the wave is now fully sown.
        assertEquals("0", server.query("SELECT SUM(Qty - SowQty) FROM SowTask WHERE BillNo = 'PB0003'").get(0)[0]);
        // The list is emptied after a confirmed put.
        assertEquals(0, Player.rows(p.view("m3_putshelf_list")).size());
    }

    @Test
    public void refusesABoxTwiceOrPutAwayAndDropsARow() throws Exception {
        p.step("scan BX0002");
        // The same box twice is refused with a dialog naming the box.
        p.step("scan BX0002");
        assertEquals("箱号[BX0002]已经存在!", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("scan BX0001");
        // BX0001 was made fully put away in open, so it is refused with a toast and not listed.
        assertEquals("箱号已经上架!", p.toast());
        assertEquals(1, Player.rows(p.view("m3_putshelf_list")).size());
        p.step("longrow m3_putshelf_list 0");
        // The first entry of the long-press menu removes the row, and the total drops with it.
        p.step("pick 0"); // 删除
        assertEquals(0, Player.rows(p.view("m3_putshelf_list")).size());
        assertEquals("0", text("m3_putshelf_title_qty"));
    }
}
