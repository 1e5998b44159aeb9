package com.hk.alsalia.m4out;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** Sow by material (ScanSowMatActivity, from the out menu) on the demo's wave PB0006. */
@RunWith(HkRunner.class)
public class SowMatTest {
    WmsServer server;
    Player p;

    @Before
    public void open() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m3");
        p.step("click m3_main_SowMat");
        p.step("pick 1");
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
    public void sowsAMaterialOntoItsStorersOneSubmitAfterAnother() throws Exception {
        p.step("scan 6900000000011"); // counts on the last line still to sow: 1 to S-01-02
        assertEquals("Ensure sowing qty1\nSure sowingstorerS-01-02", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("Submit success", p.toast());
        assertEquals("1", one("SELECT SowQty FROM SowTask WHERE BillNo = 'PB0006' AND WaveSequence = 2"));
        p.step("scan 6900000000011"); // the next scan after a submit loads the lines again
        assertEquals(2, Player.rows(p.view("m3_scan_sow_mat_list")).size());
        p.step("scan 6900000000011");
        assertEquals("Ensure sowing qty2\nSure sowingstorerS-01-01", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("2", one("SELECT SowQty FROM SowTask WHERE BillNo = 'PB0006' AND WaveSequence = 1"));
        assertEquals("2", one("SELECT Qty FROM StorerInv WHERE StorerID = 'L004' AND MaterialID = 'M001' AND SizeID = 'Z01'"));
        assertEquals("3", one("SELECT FinishedQty FROM ProjectTask WHERE BillNo = 'PB0006' AND TaskType = '3'"));
    }

    @Test
    public void refusesCodesOutsideTheWaveOrTheLineAndSowsOntoAScannedStorer() throws Exception {
        p.step("scan 6900000000013");
        assertEquals("Mat barcode6900000000013No sowing", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("scan 6900000000011");
        p.step("click hk_dialog_1_ok");
        p.step("scan 6900000000011");
        p.step("scan 6900000000012"); // only the line's own barcode counts
        assertEquals("Sowing last first", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("focus m3_scan_sow_mat_Store");
        p.step("scan B-01-01");
        p.step("focus m3_scan_sow_mat_Store");
        p.step("scan Z-99");
        assertEquals("Storer Z-99 not found", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("B-01-01", text("m3_scan_sow_mat_Store"));
        p.step("focus m3_scan_sow_mat_barcode");
        p.step("scan 6900000000011");
        assertEquals("Ensure sowing qty2\nSure sowingstorerB-01-01", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("2", one("SELECT Qty FROM StorerInv WHERE StorerID = 'L003' AND MaterialID = 'M001' AND SizeID = 'Z01'"));
    }
}
