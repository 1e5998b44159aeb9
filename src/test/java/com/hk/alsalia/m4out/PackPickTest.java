/*
 * Tests pick straight into boxes on the pick bill of source SO0001, and the box-contents lookup.
 * open seeds the server, opens the pack pick and chooses the first pick bill. pickA0101 then scans
 * storer A-01-01 and its three pieces and confirms the submit dialog. The tests check the screen
 * fields, the Box and BoxDetail rows and the pick task status.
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

/** Pack pick into boxes (ScanPick4PackActivity) and a box's contents (ScanPick4PackResultActivity), from the out menu. */
@RunWith(HkRunner.class)
public class PackPickTest {
    WmsServer server;
    Player p;

    /** Logs in on the demo (plus sql), opens the pack pick and chooses the pick bill of source SO0001. */
    void open(String sql) throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(), sql);
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m3");
        p.step("click m3_main_PackPick");
        p.step("pick 0");
    }

    /** Picks storer A-01-01 of SO0001 whole into the box. */
    void pickA0101() throws Exception {
        // Two pieces of 6900000000011 and one of 6900000000012 are picked; the tests scan a box
        // before calling this.
        p.step("scan A-01-01");
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        p.step("scan 6900000000012");
        // The OK confirms the dialog that the storer's last piece opens.
        p.step("click hk_dialog_1_ok");
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    String one(String sql) throws Exception {
        return String.join(" ", server.query(sql).get(0));
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    @Test
    public void picksIntoABoxFinishesThePickAndShowsTheBox() throws Exception {
        open("");
        assertEquals("来源单号：SO0001", text("m3_packpick_main_sourcebillno"));
        p.step("scan PK0001");
        assertEquals("PK0001", text("m3_packpick_main_boxcode"));
        pickA0101();
        assertEquals("Submit success", p.toast());
        // A box being filled has status 0 and holds the 3 pieces.
        assertEquals("0 3", one("SELECT b.Status, SUM(d.Qty) FROM Box b JOIN BoxDetail d ON d.BoxID = b.BoxID"
                + " WHERE b.BoxCode = 'PK0001' GROUP BY b.Status"));

        // A-01-02 is left: the finish asks first
        p.step("click m3_packpick_main_finishpick");
        // A-01-02 is still unpicked, so finishing warns first; the OK sets the box to status 1,
        // clears the box field and sets the pick task (type '2') to status 2.
        assertEquals("当前拣货单还有货品未拣货,是否继续完成拣货？", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("Pick finished, box PK0001 boxed up", p.toast());
        assertEquals("", text("m3_packpick_main_boxcode"));
        assertEquals("1", one("SELECT Status FROM Box WHERE BoxCode = 'PK0001'"));
        assertEquals("2", one("SELECT TaskStatus FROM ProjectTask WHERE BillNo = 'PB0002' AND SourceBillNo = 'SO0001'"
                + " AND TaskType = '2'"));

        p.step("back");
        // The box lookup lists each storer, material/size and barcode with its quantity.
        p.step("click m3_main_boxSelect");
        p.step("scan PK0001");
        // Carriage returns are removed so the rows compare with the literal \n between their
        // lines.
        assertEquals("[A-01-01\\nTS-100/T-Shirt/M\\n6900000000012 | 1, A-01-01\\nTS-100/T-Shirt/S\\n6900000000011 | 2]",
                Player.rows(p.view("m3_storer_check_result_list")).toString().replace("\r", ""));
    }

    @Test
    public void boxCodesAreCheckedAndAFullBoxIsBoxedUpByTheFinish() throws Exception {
        // PK0009 is seeded as an open box of another wave, PB0005, so scanning it is refused.
        open("INSERT INTO Box (CompanyID, StockID, BoxCode, BillNo, Status) VALUES ('DEMO', 'S01', 'PK0009', 'PB0005', '0')");
        p.step("scan XX0001");
        // A box code must start with the prefix of box type 3; XX0001 does not.
        assertEquals("Box code XX0001 has no prefix of box type 3", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("scan PK0009");
        assertEquals("Box PK0009 is being filled for wave PB0005", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("scan PK0001");
        pickA0101();
        // a box holding goods of this wave is kept
        p.step("click m3_packpick_main_changebox");
        // A box already holding goods of this wave cannot be swapped and stays the current box.
        assertEquals("箱号已有货品,不允许换箱！", p.toast());
        assertEquals("PK0001", text("m3_packpick_main_boxcode"));

        p.step("click m3_packpick_main_finish");
        assertEquals("Ensure do box", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("Box success", p.toast());
        // Finish, once confirmed, closes the box (status 1) and clears the box field.
        assertEquals("1", one("SELECT Status FROM Box WHERE BoxCode = 'PK0001'"));
        assertEquals("", text("m3_packpick_main_boxcode"));
    }
}
