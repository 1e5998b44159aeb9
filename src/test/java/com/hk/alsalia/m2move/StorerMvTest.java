/*
 * Tests emptying a container onto shelves. Scanning a container lists its SKUs, each with a
 * suggested shelf. A sub-area picked through the calc button recomputes the suggestions. Barcode
 * scans followed by a shelf scan, or by a typed shelf and submit, then move the scanned pieces.
 * Setup adds a sub-area without shelves and opens the screen, and rows() strips carriage returns
 * so rows compare as plain text.
 */
package com.hk.alsalia.m2move;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import wms.WmsServer;

/** Empty a container onto suggested shelves (ScanStorerMvActivity, from the move menu). */
@RunWith(HkRunner.class)
public class StorerMvTest {
    WmsServer server;
    Player p;

    @Before
    public void open() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        server.runScript("INSERT INTO SubArea VALUES ('DEMO', 'S01', 'SA3', 'C')"); // a sub-area without shelves
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m8");
        p.step("click m3_main_tab_b_storer_MvCalc");
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    List<String> rows() {
        return Player.rows((ListView) p.view("m3_storer_mv_list")).stream().map(r -> r.replace("\r", "")).toList();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void movesAContainersStockToTheShelfSuggestedInASubArea() throws Exception {
        p.step("scan CT-02");
        // CT-02 (C002) holds 4 of TS-100 S and 2 of JN-200 L, and each row ends in scanned/total.
        assertEquals("[TS-100\\nS | 6900000000011\\nA-01-01 | 0/4, JN-200\\nL | 6900000000023\\nB-01-01 | 0/2]", rows().toString());
        p.step("click m3_storer_mv_calc");
        p.step("pick 0");
        // Picking the first sub-area suggests A-01-01 for both SKUs.
        assertTrue(rows().toString(), rows().get(0).contains("A-01-01") && rows().get(1).contains("A-01-01"));
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        p.step("scan 6900000000023");
        p.step("key 132");
        p.step("key 132");
        p.step("scan A-01-01");
        // Three pieces (two TS-100, one JN-200) were scanned of the 6 suggested for A-01-01, so
        // the message is filled with 6, 3 and the shelf code.
        assertEquals(String.format(str(R.string.m2_ssm_preAndActual), 6, 3, "A-01-01"), text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");

        // C002 keeps 4 − 2 = 2 of M001 and 2 − 1 = 1 of M002. L001 rises from 10 to 12 of M001 and
        // holds 1 of M002.
        assertEquals("[[C002, M001, 2], [C002, M002, 1], [L001, M001, 12], [L001, M002, 1]]", server.query("SELECT StorerID, MaterialID, Qty"
                + " FROM StorerInv WHERE StorerID IN ('C002', 'L001') AND SizeID IN ('Z01', 'Z03') ORDER BY StorerID, MaterialID")
                .stream().map(Arrays::toString).toList().toString());
        assertEquals(2, rows().size());
        // The rows stay, with totals down to the remaining 2 and 1.
        assertTrue(rows().toString(), rows().toString().contains("0/1") && rows().toString().contains("0/2"));

        p.step("scan 6900000000011"); // to another shelf than the suggested one: the one scanned and confirmed
        p.step("key 132");
        p.step("key 132");
        p.step("scan A-01-02");
        // The message ends with the suggested shelf and the chosen one. The piece goes to L002
        // (A-01-02), and L001 stays at 12.
        assertTrue(text("hk_dialog_1_msg"), text("hk_dialog_1_msg").endsWith("A-01-01 A-01-02"));
        p.step("click hk_dialog_1_ok");
        assertEquals("[[C002, 1], [L002, 1]]", server.query("SELECT StorerID, Qty FROM StorerInv WHERE MaterialID = 'M001'"
                + " AND SizeID = 'Z01' AND StorerID IN ('C002', 'L002') ORDER BY StorerID")
                .stream().map(Arrays::toString).toList().toString());
        assertEquals("12", server.query("SELECT Qty FROM StorerInv WHERE StorerID = 'L001' AND MaterialID = 'M001'"
                + " AND SizeID = 'Z01'").get(0)[0]);

        p.step("scan 6900000000011"); // the last piece by the submit button: to the shelf typed and confirmed too
        p.step("key 132");
        p.step("key 132");
        p.step("type m3_storer_mv_DesStorer A-01-02");
        p.step("click m3_storer_mv_submit");
        assertTrue(text("hk_dialog_1_msg"), text("hk_dialog_1_msg").endsWith("A-01-01 A-01-02"));
        p.step("click hk_dialog_1_ok");
        // Submitting with the typed shelf sends the last TS-100 piece to L002 as well, making 2
        // there.
        assertEquals("2", server.query("SELECT Qty FROM StorerInv WHERE StorerID = 'L002' AND MaterialID = 'M001'"
                + " AND SizeID = 'Z01'").get(0)[0]);
    }

    @Test
    public void refusesAShelfAsOriginAndAnotherSuggestedShelfAndKeepsTheListWhenNothingIsSuggested() throws Exception {
        p.step("scan A-01-01");
        // A-01-01 is a shelf, so it is refused as the origin of this move.
        assertEquals(str(R.string.m2_ssm_stockCode1) + "A-01-01" + str(R.string.m2_ssm_noUse1), text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("scan CT-02");
        p.step("scan 6900000000011");
        p.step("scan 6900000000023");
        // A second SKU is scanned before the first one's piece is placed, and the screen refuses
        // it.
        assertEquals(str(R.string.m2_ssm_lastNotFinish), text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("click m3_storer_mv_calc");
        p.step("pick 2");
        // Picking the third sub-area leaves the former suggestions and the pending 1/4 count in
        // place.
        assertEquals("[TS-100\\nS | 6900000000011\\nA-01-01 | 1/4, JN-200\\nL | 6900000000023\\nB-01-01 | 0/2]", rows().toString());
    }
}
