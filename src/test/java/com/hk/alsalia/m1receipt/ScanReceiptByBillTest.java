/*
 * Tests receiving an inbound bill into a box; open starts a fresh server for each test, logs in
 * and enters the screen through main_m2 and m3_main_ReceiptByBill. One test scans bill, box and
 * one barcode, lets the one-key menu fill the rest and checks that the server's box lines match
 * the bill. The other checks that an unknown bill is refused and that scanning past the bill's
 * quantity stops at what it holds.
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

/** Receive an inbound bill into a box (m3warehouse.ScanReceiptByBillActivity, from the receipt menu). */
@RunWith(HkRunner.class)
public class ScanReceiptByBillTest {
    WmsServer server;
    Player p;

    @Before
    public void open() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m2");
        p.step("click m3_main_ReceiptByBill");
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
    public void receivesABillIntoABox() throws Exception {
        p.step("scan IN0001");
        p.step("scan BX2001");
        p.step("scan 6900000000013");
        // One scan plus the one-key action brings the count to the bill's full 8, shown as 8 / 8
        // in the confirmation.
        p.step("menu menu_OneKey_Receipt");
        assertEquals("当前扫描数量: 8 / 8\r\n确定提交吗?", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");

        // Each box line is joined to the bill line for the same material and size, so Qty
        // equalling InQty shows 5 + 3 = 8 were booked on the bill.
        assertEquals("[[M001, Z03, 5, 5], [M002, Z03, 3, 3]]", server.query("SELECT d.MaterialID, d.SizeID, d.Qty, i.InQty"
                + " FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID JOIN InBillDetail i ON i.BillNo = b.InBillNo"
                + " AND i.MaterialID = d.MaterialID AND i.SizeID = d.SizeID WHERE b.BoxCode = 'BX2001' ORDER BY d.MaterialID")
                .stream().map(java.util.Arrays::toString).toList().toString());
        // The bill field is emptied after submitting, ready for the next bill.
        assertEquals("", text("m3_receiptbybill_BillNo"));
    }

    @Test
    public void refusesAnUnknownBillAndMoreThanTheBillHolds() throws Exception {
        p.step("scan IN9999");
        assertEquals("Inbound bill IN9999 not found", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("scan IN0001");
        p.step("scan BX2001");
        // Four scans of a barcode of which the bill holds 3: the fourth is refused by a toast and
        // the count stays at 3.
        for (int i = 0; i < 4; i++) {
            p.step("scan 6900000000023");
        }
        assertEquals("超过单据拣货数量,不能多收!", p.toast());
        assertEquals("3", text("m3_receiptbybill_title_qty"));
    }
}
