/*
 * Tests box-up review with weight on wave PB0002, on a server where every pick line of source bill
 * SO0001 already has PickQty equal to Qty. Tests scan barcodes into the current box and give its
 * weight either by typing it into a dialog or by feeding readings from a simulated Bluetooth
 * scale. They then check the dialogs and the Box, BoxDetail and ProjectTask rows. Each test builds
 * its own server and player, through open or by hand, and stop closes both afterwards.
 */
package com.hk.alsalia.m4out;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** Box up (review) with weight (ScanBoxUpActivity, from the out menu), after SO0001 of wave PB0002 is picked. */
@RunWith(HkRunner.class)
public class BoxUpTest {
    WmsServer server;
    Player p;

    /** Logs in on the demo with SO0001 picked, opens the box-up on PB0002 and SO0001. */
    void open() throws Exception {
        // The extra update marks SO0001's lines fully picked, so its pieces are there to box.
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(),
                "UPDATE PickLine SET PickQty = Qty WHERE BillNo = 'PB0002' AND SourceBillNo = 'SO0001'");
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m3");
        p.step("click m3_main_BoxUp");
        // The first pick chooses the wave, the second the source bill.
        p.step("pick 0");
        p.step("click m3_boxup_main_SourceBillNo");
        p.step("pick 0");
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    String one(String sql) throws Exception {
        // Joins the first result row with spaces, e.g. "OB1000 1.5 2" for box code, weight and
        // summed quantity.
        return String.join(" ", server.query(sql).get(0));
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    @Test
    public void boxesThePickedGoodsWithTheirWeightAndFinishes() throws Exception {
        open();
        // Three lines of SO0001 are waiting to be boxed.
        assertEquals(3, Player.rows(p.view("m3_boxup_scan_list")).size());
        // The weight is set before scanning and goes with the box being filled.
        p.step("click m3_boxup_scan_weight");
        p.step("type hk_dialog_input_edit 1.5");
        p.step("click hk_dialog_input_ok");
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        p.step("click m3_boxup_scan_submit");
        // Two scans of 6900000000011 give the count 2, shown with the typed weight 1.5.
        assertEquals("装箱重量: 1.5kg\n装箱合计数量: 2", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        // After the OK, one box is done and box 2 is being filled.
        assertEquals("已装 1 箱, 正在装 2 箱", text("m3_boxup_main_info"));
        assertEquals("OB1000 1.5 2", one("SELECT b.BoxCode, b.Weight, SUM(d.Qty) FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID"
                + " WHERE b.BillNo = 'PB0002' GROUP BY b.BoxCode, b.Weight"));

        // the last pieces: the box goes at once, then the finish is offered
        p.step("scan 6900000000012");
        // After 6900000000012 once and 6900000000022 three times (4 pieces), the last needed piece
        // submits the box at once; no weight was given for it, so 0.0kg is shown.
        p.step("scan 6900000000022");
        p.step("scan 6900000000022");
        p.step("scan 6900000000022");
        assertEquals("装箱重量: 0.0kg\n装箱合计数量: 4", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        // With everything boxed, the finish is offered; the OK sets the task of type '5' to status
        // 2 with FinishedQty 6 (2 + 4) and clears the source bill field.
        assertEquals("当前任务货品已全部装箱,是否确认复核完成?", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("Option success", p.toast());
        assertEquals("2 6", one("SELECT TaskStatus, FinishedQty FROM ProjectTask WHERE BillNo = 'PB0002' AND TaskType = '5'"));
        assertEquals("", text("m3_boxup_main_SourceBillNo"));
    }

    @Test
    public void theBluetoothScaleWeighsTheBox() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(),
                "UPDATE PickLine SET PickQty = Qty WHERE BillNo = 'PB0002' AND SourceBillNo = 'SO0001'");
        p = new Player(server, System.out);
        // The scale is paired before login, and the settings screen (main_m9) turns Bluetooth use
        // on before the box-up is opened.
        p.step("pair AA:BB:CC:DD:EE:01 Scale");
        p.login("demo", "123");
        p.step("click main_m9");
        p.step("click set_UseBluetooth_Select");
        p.step("back");
        p.step("click main_m3");
        p.step("click m3_main_BoxUp");
        p.step("pick 0");
        p.step("click m3_boxup_main_SourceBillNo");
        p.step("pick 0");
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        p.step("click m3_boxup_scan_weight");
        p.step("click bluetooth_main_m3_weight_connect");
        // Option 0 connects the paired scale.
        p.step("pick 0");
        // nine equal readings lock the weight
        p.step("device AA:BB:CC:DD:EE:01 " + String.format("%x", new java.math.BigInteger(1,
                "1.50,1.50,1.50,1.50,1.50,1.50,1.50,1.50,1.50,\r\n".getBytes())));
        // The device step sends the comma-separated readings as the hex of their bytes; once
        // locked, "1.50" is shown, and Sure passes 1.5 to the box dialog.
        assertEquals("1.50", text("bluetooth_main_m3_weight_weight_locked"));
        p.step("click bluetooth_main_m3_weight_Sure");
        assertEquals("装箱重量: 1.5kg\n装箱合计数量: 2", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("1.5", one("SELECT Weight FROM Box WHERE BillNo = 'PB0002'"));
    }

    @Test
    public void refusesBarcodesOutsideTheTaskOrDoneAndAFinishBeforeAllIsBoxed() throws Exception {
        open();
        p.step("scan 6900000000023");
        // A barcode the task does not contain is refused with a toast.
        assertEquals("本次任务不包含该条码", p.toast());
        p.step("scan 6900000000012");
        p.step("scan 6900000000012");
        // Only one 6900000000012 is needed, so the second scan is refused and the count stays at
        // 1.
        assertEquals("This mat size task over", p.toast());
        assertEquals("1", text("m3_boxup_scan_title_qty"));
        p.step("back");
        p.step("click m3_boxup_main_finish");
        // Finishing before everything is boxed is refused, and no Box row has been written.
        assertEquals("Boxup no box up over can not submit", text("hk_dialog_1_msg"));
        assertEquals("0", one("SELECT COUNT(*) FROM Box WHERE BillNo = 'PB0002'"));
    }
}
