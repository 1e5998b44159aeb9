/*
 * Tests the find-and-take-down flow. A barcode scan lists the locations holding it, a ticked
 * location opens the take-down screen, and there location and barcode scans are taken down into
 * the worker's hand stock. The shared setup picks the first sub-area, focuses the entry field and
 * scans 6900000000011, so each test starts at the location list for that barcode.
 */
package com.hk.alsalia.m2move;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.m3warehouse.StorerMatActivity;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import wms.WmsServer;

/** Find a barcode's locations and take it down there (StorerMoveActivity, m3warehouse StorerInv and StorerMat). */
@RunWith(HkRunner.class)
public class StorerMoveTest {
    WmsServer server;
    Player p;

    @Before
    public void open() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m8");
        p.step("click m3_main_tab_b_store_move");
        p.step("click m3_stoermove_SubArea");
        p.step("pick 0");
        p.view("m3_StoreMove_Enter").requestFocus(); // a tap on the field
        p.step("scan 6900000000011");
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    String q(String sql) throws Exception {
        return server.query(sql).stream().map(Arrays::toString).toList().toString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void findsTheLocationsOfABarcodeAndTakesItDownAtOne() throws Exception {
        // Rows read "code | qty". The code part of the first row is A-01-01.
        assertEquals("A-01-01", Player.rows((ListView) p.view("m3_storeList")).get(0).split(" \\| ")[0]);
        p.step("row m3_storeList 0");
        p.step("click m3_storermove_next");
        // Only the ticked location is listed, with its 10 pieces of the barcode.
        assertEquals("[A-01-01 | 10]", Player.rows((ListView) p.view("m3_storer_inv_listView")).toString());
        p.step("scan A-01-01");
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        p.step("click m3_storermat_down");

        // Two scans take 2 off L001 (10 to 8) and add 2 to the HandInv row for P001.
        assertEquals("[[8]]", q("SELECT Qty FROM StorerInv WHERE StorerID = 'L001' AND SizeID = 'Z01'"));
        assertEquals("[[2]]", q("SELECT Qty FROM HandInv WHERE PersonnelID = 'P001' AND MaterialID = 'M001' AND SizeID = 'Z01'"));
        assertEquals(str(R.string.m3_sma_shelfAllQty) + 2, p.toast());
        // After the 2 pieces come down, the material row's count reads 0/8. Carriage returns are
        // stripped before comparing.
        assertEquals("[S\\nTS-100\\n6900000000011\\nT-Shirt | 0/8]",
                Player.rows((ListView) p.view("m3_storeMat_List")).toString().replace("\r", ""));
    }

    @Test
    public void onlyTickedLocationsOpenAndARefusedTakeDownKeepsTheScans() throws Exception {
        p.step("row m3_storeList 0");
        p.step("click m3_storermove_next");
        p.step("scan B-01-01");
        // B-01-01 was not ticked in the location list, so scanning it only raises a toast.
        assertEquals(str(R.string.m3_sia_storerNotExiest), p.toast());
        p.step("scan A-01-01");
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        server.runScript("UPDATE StorerInv SET Qty = 1 WHERE StorerID = 'L001' AND SizeID = 'Z01'"); // someone took some meanwhile
        // The shelf now holds 1 where 2 were scanned, so the take-down has to fail.
        p.step("click m3_storermat_down");

        assertEquals("Location A-01-01 holds only 1 of TS-100 S", text("hk_dialog_1_msg"));
        // After the refusal the scan count stays 2, the screen stays open and HandInv gets no row,
        // so nothing is taken down in part.
        assertEquals("2", text("m3_scan_store_mat_title_qty"));
        assertEquals(StorerMatActivity.class, p.top().getClass());
        assertEquals("[]", q("SELECT Qty FROM HandInv WHERE PersonnelID = 'P001' AND MaterialID = 'M001' AND SizeID = 'Z01'"));
    }
}
