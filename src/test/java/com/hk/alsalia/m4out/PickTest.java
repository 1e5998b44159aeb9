/*
 * Tests pick by storer and piece on wave PB0002 and source SO0001. Each test scans a storer, then
 * its barcodes; the storer's last piece opens a submit dialog, and the OK writes PickQty on the
 * pick lines. Finishing closes the task. Other tests cover refused scans, the warning when another
 * worker is on the task, the server's stock check, quick pick and the scan draft. open takes the
 * wave's index in the chooser.
 */
package com.hk.alsalia.m4out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** Pick by storer and piece (ScanPickActivity, from the out menu). */
@RunWith(HkRunner.class)
public class PickTest {
    WmsServer server;
    Player p;

    /** Logs in on the demo (plus sql), opens the out menu's pick screen and chooses wave n. */
    void open(String sql, int wave) throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(), sql);
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m3");
        p.step("click m3_main_Pick");
        p.step("pick " + wave);
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    String one(String sql, Object... args) throws Exception {
        // Returns the first column of the first result row; it fails if the query returns no rows.
        return server.query(sql, args).get(0)[0];
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    @Test
    public void picksAStorerOfASourceBillAndFinishes() throws Exception {
        open("", 0);
        p.step("click m3_pick_main_SourceBillNo");
        p.step("pick 0");
        assertEquals("SO0001", text("m3_pick_main_SourceBillNo"));
        // Two rows for SO0001 are listed.
        assertEquals(2, Player.rows(p.view("m3_pick_main_list")).size());
        p.step("scan A-01-01");
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        p.step("scan 6900000000012");
        // the storer's last piece opens the submit
        assertEquals("待拣数量: 3 ,实拣数量: 3 ", text("hk_dialog_1_msg"));
        // The OK writes PickQty for the lines in Sequence order: 2, 1 and 0, the third line being
        // outside A-01-01; storer L001's stock of Z01 reads 8 afterwards.
        p.step("click hk_dialog_1_ok");
        assertEquals("扫描结果提交成功", p.toast());
        assertEquals("[2, 1, 0]", server.query("SELECT PickQty FROM PickLine WHERE BillNo = 'PB0002' AND SourceBillNo = 'SO0001'"
                + " ORDER BY Sequence").stream().map(r -> r[0]).toList().toString());
        assertEquals("8", one("SELECT Qty FROM StorerInv WHERE StorerID = 'L001' AND SizeID = 'Z01'"));
        // The A-01-01 row shows 3 of 3 picked.
        assertEquals("A-01-01 | 3/3 | [ ] Check", Player.rows(p.view("m3_pick_main_list")).get(1));

        p.step("click m3_pick_main_finish");
        assertEquals("操作成功!", p.toast());
        // Finishing sets the task to status 2 with FinishedQty 3 and empties the list.
        assertEquals("2 3", String.join(" ", server.query("SELECT TaskStatus, FinishedQty FROM ProjectTask"
                + " WHERE BillNo = 'PB0002' AND SourceBillNo = 'SO0001' AND TaskType = '2'").get(0)));
        assertTrue(Player.rows(p.view("m3_pick_main_list")).isEmpty());
    }

    @Test
    public void refusesStorersAndBarcodesNotToPick() throws Exception {
        open("", 0);
        p.step("click m3_pick_main_SourceBillNo");
        p.step("pick 0");
        p.step("scan B-01-01"); // SO0002's storer
        assertEquals("储位不在本次拣货范围内", p.toast());
        p.step("scan A-01-01");
        p.step("scan 6900000000022"); // at A-01-02
        assertEquals("条码错误!", p.toast());
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        // Only 2 of 6900000000011 are needed, so the third scan is refused and the count stays at
        // 2.
        assertEquals("当前货号尺码已经完成!", p.toast());
        assertEquals("2", text("m3_pick_scan_title_qty"));
    }

    @Test
    public void asksWhenOthersWorkOnTheTaskAndTheServerRefusesMoreThanTheStorerHolds() throws Exception {
        // P002 works on PB0002 row 1, and storer L001 holds just 1 of size Z01.
        open("INSERT INTO TaskPerson (CompanyID, BillNo, RowIndex, PersonnelID) VALUES ('DEMO', 'PB0002', 1, 'P002');"
                + "UPDATE StorerInv SET Qty = 1 WHERE StorerID = 'L001' AND SizeID = 'Z01'", 0);
        p.step("click m3_pick_main_SourceBillNo");
        p.step("pick 0");
        assertEquals("Task PB0002 is being worked on by Second Worker. Join in?", text("hk_dialog_1_msg"));
        // The list stays empty until the join is confirmed.
        assertTrue(Player.rows(p.view("m3_pick_main_list")).isEmpty());
        p.step("click hk_dialog_1_ok");
        assertEquals(2, Player.rows(p.view("m3_pick_main_list")).size());

        p.step("scan A-01-01");
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        p.step("scan 6900000000012");
        p.step("click hk_dialog_1_ok");
        // The server refuses the submit because the storer holds too little; nothing is written
        // and the 3 scans stay on screen.
        assertEquals("Storer A-01-01 holds too few of TS-100 S", text("hk_dialog_1_msg"));
        assertEquals("0", one("SELECT SUM(PickQty) FROM PickLine WHERE BillNo = 'PB0002'"));
        assertEquals("3", text("m3_pick_scan_title_qty"));
    }

    @Test
    public void quickPickFillsALineAndADraftBringsTheScansBack() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m9");
        // The settings screen switches the pick type before the pick screen is opened.
        p.step("click set_PickType_Select");
        p.step("back");
        p.step("click main_m3");
        p.step("click m3_main_Pick");
        p.step("pick 0");
        p.step("click m3_pick_main_SourceBillNo");
        p.step("pick 0");
        p.step("scan A-01-01");
        p.step("scan 6900000000011");
        p.step("scan 6900000000012");
        // each scan fills its line; the storer is complete but not submitted
        assertEquals("3", text("m3_pick_scan_title_qty"));
        assertTrue(p.dialogs().isEmpty());
        p.step("menu menu_draft_save");
        assertTrue(text("hk_dialog_1_msg").startsWith("保存草稿成功!"));
        p.step("click hk_dialog_1_ok");
        p.step("click m3_pick_scan_cancel");
        // Cancelling and confirming drops the scans; scanning the storer again starts from 0.
        p.step("click hk_dialog_1_ok");

        p.step("scan A-01-01");
        assertEquals("0", text("m3_pick_scan_title_qty"));
        p.step("menu menu_draft_get");
        assertTrue(text("hk_dialog_1_msg").startsWith("从草稿恢复成功!"));
        // The draft brings back all 3 scans; submitting then writes PickQty summing to 3.
        assertEquals("3", text("m3_pick_scan_title_qty"));
        p.step("click hk_dialog_1_ok");
        p.step("click m3_pick_scan_submit");
        p.step("click hk_dialog_1_ok");
        assertEquals("3", one("SELECT SUM(PickQty) FROM PickLine WHERE BillNo = 'PB0002'"));
    }
}
