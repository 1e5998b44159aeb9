/*
 * Covers moving single SKUs between locations: scan a source, scan SKU barcodes, then scan the
 * target to submit. open(String) runs an optional server script before login and then opens the
 * screen, so each test chooses its data first. Results are checked through dialogs, the local
 * barcode cache (MatSizeBarcodeDao), and StorerInv or RFIDTag rows on the server.
 */
package com.hk.alsalia.m2move;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.db.MatSizeBarcodeDao;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import wms.WmsServer;

/** Move single SKUs between locations (ScanStoreSizeMoveActivity, from the move menu). */
@RunWith(HkRunner.class)
public class StoreSizeMoveTest {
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

    /**
     * A null sql leaves the demo.sql data as it is.
     */
    void open(String sql) throws Exception {
        if (sql != null) {
            server.runScript(sql);
        }
        p.login("demo", "123");
        p.step("click main_m8");
        p.step("click m3_main_tab_b_store_size_move");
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
    public void movesSkusAndKeepsTheLockedSource() throws Exception {
        open(null);
        // The lock is clicked before the source scan, so A-01-01 stays in the source field after
        // the move, as the end of the test checks.
        p.step("click m3_scan_store_size_move_lock");
        p.step("scan A-01-01");
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        p.step("scan 6900000000012");
        p.step("key 132");
        p.step("scan A-01-02");
        // Two scans of 6900000000011 and one of 6900000000012 make 3 pieces; the dialog shows that
        // total.
        assertEquals(str(R.string.m2_sss_AdjustQty) + 3, text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");

        // At L001, Z01 falls from 10 to 8 and Z02 from 8 to 7. L002 (A-01-02) gains the 2 and the
        // 1.
        assertEquals("[[L001, Z01, 8], [L001, Z02, 7], [L002, Z01, 2], [L002, Z02, 1]]", q("SELECT StorerID, SizeID, Qty"
                + " FROM StorerInv WHERE StorerID IN ('L001', 'L002') AND MaterialID = 'M001' ORDER BY StorerID, SizeID"));
        assertEquals("A-01-01", text("m3_scan_store_size_move_store_out"));
        assertEquals(0, Player.rows((ListView) p.view("m3_scan_store_size_move_list")).size());
    }

    @Test
    public void looksUpUnknownBarcodesAndRefusesMoreThanTheStock() throws Exception {
        open("INSERT INTO Storer (CompanyID, StockID, StorerID, StorerCode, StorerName) VALUES ('DEMO', 'S01', 'T001', 'T-01', 'Test');"
                + "INSERT INTO StorerInv VALUES ('DEMO', 'S01', 'T001', 'M002', 'Z02', 1)");
        // This barcode exists only on the server. The local cache starts with no row for it and
        // gains one when the first scan looks it up.
        server.runScript("INSERT INTO BarCode VALUES ('DEMO', '6900000000099', 'M002', 'Z02')");
        MatSizeBarcodeDao cache = new MatSizeBarcodeDao(RuntimeEnvironment.getApplication());
        assertEquals(0, cache.getListByBarcode("6900000000099").size());
        p.step("scan T-01");
        p.step("scan 6900000000099");
        assertEquals(1, cache.getListByBarcode("6900000000099").size());
        p.step("scan 6900000000099");
        // T-01 holds 1 of this SKU. A second scan would make 2, so it is refused, with 0 left to
        // take.
        assertEquals(str(R.string.m2_sss_outofQty) + 0, text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("scan 6900000000011");
        // T-01 holds none of the SKU behind 6900000000011.
        assertEquals(str(R.string.m2_sss_stockNotEnough), text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("key 132");
        p.step("scan T-01");
        assertEquals(str(R.string.m2_sss_inStoEqualsOutStock), text("hk_dialog_1_msg"));
        // The refused same-location target leaves T001's quantity at 1.
        assertEquals("[[1]]", q("SELECT Qty FROM StorerInv WHERE StorerID = 'T001'"));
    }

    @Test
    public void rfidRepeatScanOfASkuRecordsEachTag() throws Exception {
        open("UPDATE SysParam SET SysParaValue = '1' WHERE SysParaCode = 'WM0033'");
        p.step("scan A-01-01");
        p.step("scan 690000000001100000000001");
        p.step("scan 690000000001100000000002");
        p.step("key 132");
        p.step("scan B-01-01");
        p.step("click hk_dialog_1_ok");

        // Both Z01 tags now belong to L003 (B-01-01), and its stock is 2, one piece per tag.
        assertEquals("[[690000000001100000000001, L003], [690000000001100000000002, L003]]",
                q("SELECT RFID, StorerID FROM RFIDTag WHERE RFID LIKE '6900000000011%' ORDER BY RFID"));
        assertEquals("[[2]]", q("SELECT Qty FROM StorerInv WHERE StorerID = 'L003' AND MaterialID = 'M001' AND SizeID = 'Z01'"));
    }
}
