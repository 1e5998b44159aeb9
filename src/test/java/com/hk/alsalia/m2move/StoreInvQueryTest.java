/*
 * Checks the stock query screen, opened from the move menu and from the main screen, against a
 * WmsServer built from demo.sql. One test fills the handheld's local material tables through
 * MatInfoDao so the material picker has rows, queries a location, and then narrows the list to a
 * picked barcode. The other sets WM0033 on the server and follows a stock row into its RFID tag
 * list. Each test logs in itself, after any server-side change it makes.
 */
package com.hk.alsalia.m2move;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.RFIDActivity.RFIDCodeDetailActivity;
import com.hk.alsalia.db.MatInfoDao;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import wms.WmsServer;

/** Stock query by location or material (ScanStoreInvQueryActivity, from the move menu and the main screen). */
@RunWith(HkRunner.class)
public class StoreInvQueryTest {
    WmsServer server;
    Player p;

    @Before
    public void open() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    List<String> rows(String id) {
        return Player.rows((ListView) p.view(id));
    }

    static String str(int id) {
        // Reads a string resource from the app, so expected messages follow the app's own text.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void queriesALocationThenAMaterialPickedFromTheLocalList() throws Exception {
        p.login("demo", "123");
        // materials the handheld holds locally (MatInfo; the data download keeps its material box unticked)
        MatInfoDao local = new MatInfoDao(RuntimeEnvironment.getApplication());
        // The picker lists MatSize rows, so one material with two sizes gives the two rows
        // asserted below. Row 1 carries barcode 6900000000012.
        local.execSQL("INSERT INTO MatInfo (MaterialID, MaterialCode, MaterialShortName) VALUES ('M001', 'TS-100', 'T-Shirt')");
        local.execSQL("INSERT INTO SizeInfo (SizeID, SizeName) VALUES ('Z01', 'S'), ('Z02', 'M')");
        local.execSQL("INSERT INTO MatSize (MaterialID, SizeID, BarCode) VALUES ('M001', 'Z01', '6900000000011'), ('M001', 'Z02', '6900000000012')");
        p.step("click main_m8");
        p.step("click m3_main_tab_b_store_ivn_query");
        p.step("scan A-01-01");
        assertEquals(2, rows("m3_scan_store_inv_query_list").size());
        // The sum line joins the barcode count and the total quantity: 2 barcodes and 10 + 8 = 18
        // pieces at A-01-01.
        assertEquals(str(R.string.m2_ssiq_BarcodeQty) + 2 + str(R.string.m2_ssiq_AllQty) + 18, text("m3_scan_store_inv_query_sumQty"));

        p.step("click m3_scan_store_inv_query_mate_check");
        p.step("type m3_matcode_code TS");
        p.step("click m3_matcode_check");
        assertEquals(2, rows("m3_matcode_list").size());
        p.step("row m3_matcode_list 1");
        assertEquals("6900000000012", text("m3_scan_store_inv_query_mate_code"));
        List<String> found = rows("m3_scan_store_inv_query_list");
        assertEquals(1, found.size());
        // Only the picked barcode's row remains, with "8/0" in its text.
        assertTrue(found.get(0), found.get(0).contains("6900000000012") && found.get(0).contains("8/0"));
    }

    @Test
    public void mainScreenOpensItAndInRfidModeARowShowsItsTags() throws Exception {
        // With WM0033 at '1', tapping a stock row opens RFIDCodeDetailActivity.
        server.runScript("UPDATE SysParam SET SysParaValue = '1' WHERE SysParaCode = 'WM0033'");
        p.login("demo", "123");
        p.step("click main_m6");
        p.step("scan A-01-01");
        p.step("row m3_scan_store_inv_query_list 0");
        assertTrue(p.top() instanceof RFIDCodeDetailActivity);
        List<String> tags = rows("list_rfidCode");
        assertEquals(2, tags.size());
        // Both tags of the first row begin with its barcode 6900000000011 and differ only in their
        // tails. The btn_SH button stays hidden on this screen.
        assertTrue(tags.toString(), tags.get(0).startsWith("690000000001100000000001") && tags.get(1).startsWith("690000000001100000000002"));
        assertEquals(View.GONE, p.view("btn_SH").getVisibility());
    }
}
