/*
 * Tests moving goods through a worker's hands. Take-down moves stock from a location's StorerInv
 * into HandInv for personnel P001, and put-up moves it from HandInv onto the scanned location.
 * open starts a server and player for every test without logging in, so a test can first change
 * data with runScript; menu then logs in and enters a screen from main_m8. Both screens use the
 * list id m3_scan_store_down_list that rows reads. The RFID test turns on WM0033 and follows one
 * tag from a location to the worker and on to another location.
 */
package com.hk.alsalia.m2move;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.RFIDActivity.RFIDCodeDetailActivity;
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

/** Take goods down from a location (ScanStoreDownActivity) and put them up (ScanStoreUpActivity), from the move menu. */
@RunWith(HkRunner.class)
public class StoreDownUpTest {
    WmsServer server;
    Player p;

    @Before
    public void open() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        // Login is left to menu so tests can change the server data first.
        p = new Player(server, System.out);
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    void menu(String entry) throws Exception {
        p.login("demo", "123");
        p.step("click main_m8");
        p.step("click " + entry);
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    List<String> rows() {
        // Casts to ListView and strips \r so row texts compare the same on any line ending.
        return Player.rows((ListView) p.view("m3_scan_store_down_list")).stream().map(r -> r.replace("\r", "")).toList();
    }

    String q(String sql) throws Exception {
        // Renders a result as nested lists, so a single count of 8 becomes "[[8]]".
        return server.query(sql).stream().map(Arrays::toString).toList().toString();
    }

    static String str(int id) {
        // Expected toasts and dialog texts are taken from the app's string resources, not written
        // out.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void takesDownIntoHandsThenOffersToPutUp() throws Exception {
        menu("m3_main_tab_b_store_down");
        p.step("scan A-01-01");
        // Location A-01-01 lists 2 items before any scan.
        assertEquals(2, rows().size());
        p.step("scan 6900000000011");
        p.step("scan 6900000000011");
        p.step("click m3_scan_store_down_submit");
        p.step("click hk_dialog_1_ok");

        assertEquals("[[8]]", q("SELECT Qty FROM StorerInv WHERE StorerID = 'L001' AND SizeID = 'Z01'"));
        // The two scanned units are now held by P001.
        assertEquals("[[2]]", q("SELECT Qty FROM HandInv WHERE PersonnelID = 'P001' AND MaterialID = 'M001' AND SizeID = 'Z01'"));
        assertEquals(str(R.string.m2_off_gotoShelf), text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertTrue(p.top() instanceof ScanStoreUpActivity);
        // Confirming opens the put-up screen with the 2 units taken down listed as 0/2.
        assertTrue(rows().toString(), rows().contains("S\\nTS-100\\n6900000000011\\nT-Shirt | 0/2"));
    }

    @Test
    public void takeDownRefusesUnknownLocationsAndScansBeyondTheStock() throws Exception {
        // Location T-01 is given a single unit; the StorerInv insert relies on the table's column
        // order.
        server.runScript("INSERT INTO Storer (CompanyID, StockID, StorerID, StorerCode, StorerName) VALUES ('DEMO', 'S01', 'T001', 'T-01', 'Test');"
                + "INSERT INTO StorerInv VALUES ('DEMO', 'S01', 'T001', 'M002', 'Z02', 1)");
        menu("m3_main_tab_b_store_down");
        p.step("scan X-99");
        assertEquals("Location X-99 not found", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("scan T-01");
        p.step("scan 6900000000022");
        p.step("scan 6900000000022");
        // A second unit is refused because the location holds only 1.
        assertEquals(str(R.string.base_haveNoStock), p.toast());
        p.step("scan 6900000000011");
        // A barcode the location does not hold is refused with a different toast, and the list
        // still shows 1/1.
        assertEquals(str(R.string.m2_off_storerHaveNoMat), p.toast());
        assertEquals("[M\\nJN-200\\n6900000000022\\nJeans | 1/1]", rows().toString());
    }

    @Test
    public void putsUpWhatTheWorkerHolds() throws Exception {
        menu("m3_main_tab_b_store_up");
        // Before any scan the screen lists what P001 already holds: 0 of 2.
        assertEquals("[L\\nJN-200\\n6900000000023\\nJeans | 0/2]", rows().toString());
        p.step("scan A-01-02");
        p.step("scan 6900000000023");
        p.step("scan 6900000000023");
        p.step("click m3_scan_store_down_submit");
        p.step("click hk_dialog_1_ok");

        assertEquals("[[2]]", q("SELECT Qty FROM StorerInv WHERE StorerID = 'L002' AND MaterialID = 'M002' AND SizeID = 'Z03'"));
        // Both units moved to L002 and P001's hand count is 0, so nothing is left to list.
        assertEquals("[[0]]", q("SELECT Qty FROM HandInv WHERE PersonnelID = 'P001' AND MaterialID = 'M002' AND SizeID = 'Z03'"));
        assertEquals(0, rows().size());
    }

    @Test
    public void putUpRefusesUnknownLocationsAndMoreThanHeld() throws Exception {
        menu("m3_main_tab_b_store_up");
        p.step("scan X-99");
        assertEquals("Location X-99 not found", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        p.step("scan A-01-02");
        for (int i = 0; i < 3; i++) {
            p.step("scan 6900000000023");
        }
        // The third scan exceeds the 2 held; the toast ends with that limit, and the count stays
        // 2.
        assertEquals(str(R.string.base_qtyCannotlg) + 2, p.toast());
        assertEquals("2", text("m3_scan_store_down_title_qty"));
    }

    @Test
    public void rfidTagsAreCheckedAndMoveWithTheGoods() throws Exception {
        // WM0033 set to 1 makes take-down ask for tag codes.
        server.runScript("UPDATE SysParam SET SysParaValue = '1' WHERE SysParaCode = 'WM0033'");
        menu("m3_main_tab_b_store_down");
        p.step("scan A-01-01");
        p.step("scan 12345");
        // A short code is refused with the m1_rece_hasRFIDCode_Error toast.
        assertEquals(str(R.string.m1_rece_hasRFIDCode_Error), p.toast());
        p.step("scan 690000000002200000000001");
        // A tag beginning with barcode 6900000000022 is refused because no such tag is at this
        // location.
        assertEquals(str(R.string.m1_rece_NoInRFIDCodeStorter), p.toast());
        p.step("scan 690000000001100000000001");
        // The repeated tag is not counted again: the detail list below shows 1 tag.
        p.step("scan 690000000001100000000001"); // the same tag again is not taken down twice
        p.step("row m3_scan_store_down_list 0");
        assertTrue(p.top() instanceof RFIDCodeDetailActivity);
        List<String> tags = Player.rows((ListView) p.view("list_rfidCode"));
        assertEquals(1, tags.size());
        assertTrue(tags.get(0).startsWith("690000000001100000000001"));
        p.step("click btn_Ok");
        p.step("click m3_scan_store_down_submit");
        p.step("click hk_dialog_1_ok");
        // After take-down the tag has no location and belongs to P001.
        assertEquals("[[, P001]]", q("SELECT StorerID, PersonnelID FROM RFIDTag WHERE RFID = '690000000001100000000001'"));

        // This OK answers the offer to put up and opens the put-up screen.
        p.step("click hk_dialog_1_ok");
        p.step("scan B-01-01");
        p.step("scan 690000000001100000000001");
        p.step("scan 690000000001100000000001");
        // Put-up refuses the same tag a second time with its own toast.
        assertEquals(str(R.string.m1_rece_hasRFIDCode), p.toast());
        p.step("click m3_scan_store_down_submit");
        p.step("click hk_dialog_1_ok");
        // The tag now sits at L003 with no person, and L003 holds the one unit it stands for.
        assertEquals("[[L003, ]]", q("SELECT StorerID, PersonnelID FROM RFIDTag WHERE RFID = '690000000001100000000001'"));
        assertEquals("[[1]]", q("SELECT Qty FROM StorerInv WHERE StorerID = 'L003' AND MaterialID = 'M001' AND SizeID = 'Z01'"));
    }
}
