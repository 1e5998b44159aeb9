/*
 * Drives the stock-check menu and its screens: check by storer, big-or-small check, section check
 * and check by material, both with barcodes and in RFID mode. The start method starts the server
 * from the demo script, with extra SQL only when sql is not null, and logs in. The download method
 * pulls the check bills through the data sync menu; most tests call it before opening a check
 * screen. Tests feed steps, then compare list rows, toasts and the server's CheckLine, CheckStorer
 * and ProjectTask rows. One test also checks an exported CSV.
 */
package com.hk.alsalia.m5check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.RFIDActivity.RFIDCodeDetailActivity;
import com.hk.alsalia.comm.UtilFile;
import com.hk.alsalia.m3warehouse.ScanStorerByMatResultActivity;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import wms.WmsServer;

/** The stock check menu (Main5Activity) and its screens, from the main menu, against the stand-in. */
@RunWith(HkRunner.class)
public class StoreCheckTest {
    /**
     * A marker that steps() swaps for "dialog Dialog 1 ok". Its text differs from any real step,
     * so the swap cannot hit one.
     */
    static final String OK = "step dialog Dialog 1 ok";
    WmsServer server;
    Player p;

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    void start(String sql) throws Exception {
        // A null sql uses the start overload that runs only the demo script.
        server = sql == null ? WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString())
                : WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(), sql);
        p = new Player(server, System.out);
        p.login("demo", "123");
    }

    void steps(String... steps) throws Exception {
        for (String s : steps) p.step(s.equals(OK) ? "dialog Dialog 1 ok" : s);
    }

    /** The check bills downloaded as DataSynActivity does, back on the main screen. */
    void download() throws Exception {
        // Syncs the check header and detail, then goes back twice to the main screen.
        steps("click main_m7", "click m3_main_DataSync", "click datasyn_check_check", "click datasyn_check_CheckDetail",
                "click datasyn_bt_begin", "back", "back");
    }

    List<String> rows(String list) {
        return Player.rows((ListView) p.view(list));
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    List<String> serverRow(String sql, Object... args) throws Exception {
        List<String[]> r = server.query(sql, args);
        // Returns null when the query has no rows; otherwise returns the first row's columns as
        // strings.
        return r.isEmpty() ? null : Arrays.asList(r.get(0));
    }

    @Test
    public void checkByStorerCountsAddsAStorerUploadsAndExports() throws Exception {
        start(null);
        download();
        steps("click main_m5", "click m5_main_StoreCheck", "pick 0");
        // Both storers start with a count of 0.
        assertEquals(Arrays.asList("A-01-01 | 0", "A-01-02 | 0"), rows("m3_store_check_list"));
        steps("scan A-01-01", "scan 6900000000011", "scan 6900000000011", "scan 6900000000022",
                "click m3_store_check_scan_submit", OK, "scan B-01-01", OK, "scan 6900000000013",
                "click m3_store_check_scan_submit", OK);
        // A-01-01 counts the three scans, and the added B-01-01 counts 1.
        assertEquals(Arrays.asList("A-01-02 | 0", "A-01-01 | 3", "B-01-01 | 1"), rows("m3_store_check_list"));
        // The first submit press does not upload; the second press and its confirmation do, and
        // the export follows.
        steps("click m3_store_check_submit", "click m3_store_check_submit", OK, "click m3_store_check_export");
        assertEquals("Import success", p.toast());
        // The two scans of 6900000000011 upload as 2 pieces on storer L001.
        assertEquals(Arrays.asList("2", "L001"), serverRow("SELECT SUM(Qty), MIN(StorerID) FROM CheckLine"
                + " WHERE BillNo = 'CK0001' AND BarCode = '6900000000011'"));
        // The added storer is uploaded with the person, flag and finished marker shown.
        assertEquals(Arrays.asList("P001", "2", "1"), serverRow("SELECT PersonnelID, Flag, IsFin FROM CheckStorer"
                + " WHERE BillNo = 'CK0001' AND StorerID = 'L003'"));
        assertEquals(Arrays.asList("M001", "Z03", "PD0001"), serverRow("SELECT MaterialID, SizeID, SourceBillNo FROM CheckLine"
                + " WHERE BillNo = 'CK0001' AND StorerID = 'L003'"));
        // The export is the file in the app's save path whose name starts with the bill number;
        // out[0] takes the first match.
        File[] out = new File(UtilFile.getSavePath()).listFiles((d, n) -> n.startsWith("CK0001_"));
        String csv = new String(Files.readAllBytes(out[0].toPath()), "UTF-8");
        // Each CSV line holds the quoted storer, the quoted barcode and the count.
        assertTrue(csv, csv.contains("\"A-01-01\",\"6900000000011\",2\n") && csv.contains("\"B-01-01\",\"6900000000013\",1\n"));
    }

    @Test
    public void checkByStorerRefusals() throws Exception {
        start(null);
        download();
        steps("click main_m5", "click m5_main_StoreCheck", "pick 0", "scan Z-99");
        // The unknown storer is refused and the list keeps its two rows.
        assertEquals("Storer Z-99 does not exist", p.toast());
        assertEquals(2, rows("m3_store_check_list").size());
        // A code as short as 123 is refused as a format error, while the 13-digit unknown code is
        // refused as not existing.
        steps("scan A-01-01", "scan 123");
        assertEquals("Barcode error1", p.toast());
        steps("scan 6999999999999");
        assertEquals("Barcode not exiest", p.toast());
        steps("scan 6900000000011", "key 4");
        p.view("m3_store_check_BarcodeInputA").requestFocus(); // the user taps the storer field
        steps("scan A-01-02");
        // Scanning another storer while the count of 1 is unsaved asks to save first, and the
        // count stays as it was.
        assertEquals("Save first", text("hk_dialog_1_msg"));
        assertEquals("1", text("m3_store_check_scan_StorerQty"));
    }

    @Test
    public void checkByStorerInRfidModeCountsTags() throws Exception {
        start("UPDATE SysParam SET SysParaValue = '1' WHERE SysParaCode = 'WM0033'");
        download();
        steps("click main_m5", "click m5_main_StoreCheck", "pick 0", "scan A-01-01",
                "scan 690000000001100000000001", "scan 690000000001100000000002");
        assertEquals("2", text("m3_store_check_scan_StorerQty"));
        // A tag already read is refused, and so is a code shorter than a tag; neither changes the
        // count.
        steps("scan 690000000001100000000001");
        assertEquals("Rece has rfidcode", p.toast());
        steps("scan 69000000000");
        assertEquals("Rece has rfidcode error", p.toast());
        assertEquals("2", text("m3_store_check_scan_StorerQty"));
        // Tapping the line opens the tag detail, which lists both tags.
        steps("row m3_store_check_scan_list 0");
        assertEquals(RFIDCodeDetailActivity.class, p.top().getClass());
        assertEquals(2, rows("list_rfidCode").size());
        steps("click btn_Ok", "click m3_store_check_scan_submit", OK, "click m3_store_check_submit",
                "click m3_store_check_submit", OK);
        List<String> line = serverRow("SELECT Qty, Tags FROM CheckLine WHERE BillNo = 'CK0001' AND StorerID = 'L001'");
        assertEquals("2", line.get(0));
        // The Tags column holds both tag codes of the storer.
        assertTrue(line.get(1), line.get(1).contains("690000000001100000000001") && line.get(1).contains("690000000001100000000002"));
        // the next storer keeps only its own tags
        steps("key 4", "scan A-01-02", "scan 690000000001100000000003", "click m3_store_check_scan_submit", OK,
                "click m3_store_check_submit", "click m3_store_check_submit", OK);
        line = serverRow("SELECT Qty, Tags FROM CheckLine WHERE BillNo = 'CK0001' AND StorerID = 'L002'");
        assertEquals("1", line.get(0));
        // The second storer's Tags hold only its one tag, in the JSON form shown.
        assertEquals("[{\"RFID\":\"690000000001100000000003\",\"BoxCode\":\"\",\"IsScan\":\"\"}]", line.get(1));
    }

    @Test
    public void bigOrSmallCheckUploadsByBig() throws Exception {
        start(null);
        download();
        steps("click main_m5", "click m5_main_BsCheck", "pick 0");
        // Only the bill number is checked after "pick 0", so the test relies on it being CK0003.
        assertEquals("CK0003", text("m3_store_check_BillNo"));
        steps("scan B-01-01", "scan 6900000000022", "scan 6900000000022", "click m3_store_check_scan_submit", OK,
                "scan A-01-02", OK, "scan 6900000000012", "click m3_store_check_scan_submit", OK,
                "click m3_store_check_submit", "click m3_store_check_submit", OK);
        // The counts stay in the list after the upload, with the check box of every row unchecked.
        assertEquals(Arrays.asList("A-01-01 | 0 | [ ] Check", "A-01-02 | 1 | [ ] Check", "B-01-01 | 2 | [ ] Check"),
                rows("m3_store_check_list"));
        assertEquals(Arrays.asList("2"), serverRow("SELECT SUM(Qty) FROM CheckLine WHERE BillNo = 'CK0003' AND StorerID = 'L003'"));
        // The storer added with a confirmation is uploaded with Flag 2 and IsFin 1.
        assertEquals(Arrays.asList("2", "1"), serverRow("SELECT Flag, IsFin FROM CheckStorer WHERE BillNo = 'CK0003' AND StorerID = 'L002'"));
    }

    @Test
    public void sectionCheckGroundThenChildSavesPushesAndCompletes() throws Exception {
        start(null);
        // the device's database as the version before left it: CheckBillDetail without IsFin
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("hk.db").getPath(), null, 0);
        // Removes IsFin from the local table and sets the stored schema version to 133 before the
        // download, so the section screens open this changed database.
        db.execSQL("ALTER TABLE CheckBillDetail DROP COLUMN IsFin");
        db.setVersion(133);
        db.close();
        download();
        steps("click main_m5", "click m5_main_CheckByStorer", "pick 0");
        // Child storers are shown under their ground storer as "ground - child".
        assertEquals(Arrays.asList("A-01-02 | 0", "G-01 - G-01-01 | 0", "G-01 - G-01-02 | 0"),
                rows("m3_checkbystorer_pickestorer_list"));
        steps("scan G-01-01");
        // A child storer is refused until its ground storer has been scanned.
        assertEquals("Scan ground storer", p.toast());
        steps("scan G-01", "scan G-01-01", "scan 6900000000011", "click m3_checkbystorer_scan_finish", OK,
                "scan A-01-02", "click m3_checkbystorer_scan_finish", OK, "click m3_store_checkbystorer_submit");
        // the storer counted empty is finished too, so both are chosen for the push
        assertEquals(Arrays.asList("G-01 - G-01-02 | 0 | [ ] Check", "A-01-02 | 0 | [x] Check", "G-01 - G-01-01 | 1 | [x] Check"),
                rows("m3_checkbystorer_pickestorer_list"));
        // The push is confirmed, then key 4 is pressed and the storer check is finished.
        steps("click m3_store_checkbystorer_submit", OK, "key 4", "click m3_checkbystorer_storer_finish", OK);
        assertEquals("Sscs finish success", p.toast());
        // Only the one scanned piece is uploaded, on storer L102.
        assertEquals(Arrays.asList("L102", "6900000000011", "1"),
                serverRow("SELECT StorerID, BarCode, Qty FROM CheckLine WHERE BillNo = 'CK0002'"));
        assertEquals(Arrays.asList("2"), serverRow("SELECT TaskStatus FROM ProjectTask WHERE BillNo = 'CK0002'"));
    }

    @Test
    public void sectionCheckFromTheTaskListOpensItsBill() throws Exception {
        start(null);
        download();
        steps("click main_m1");
        // The row is found by its full text, so the test does not depend on the order of the list.
        int row = rows("m3_task_list_list").indexOf("盘点 | CK0002 | 未开始 | PD0002 |  | ");
        steps("row m3_task_list_list " + row, "click m3_task_list_start", OK);
        // Starting the task opens the section screen with its bill already loaded, and with no
        // dialog left open.
        assertEquals(ScanStoreCheckSectionActivity.class, p.top().getClass());
        assertTrue(p.dialogs().isEmpty());
        assertEquals(3, rows("m3_checkbystorer_pickestorer_list").size());
    }

    @Test
    public void checkByMaterialSubmitsRecountsAndShowsTheResult() throws Exception {
        start(null);
        // No download is done here; the screen chooses its bill and source itself.
        steps("click main_m5", "click m5_main_MatCheck", "pick 3", "click m3_store_check_SourceBillNo", "pick 0");
        assertEquals(Arrays.asList("A-01-01 | 0", "A-01-02 | 0"), rows("m3_store_check_list"));
        steps("scan A-01-01", "scan 6900000000011", "scan 6900000000011", "scan 6900000000022");
        // 6900000000022 is refused as the wrong material, so the storer keeps the two scans of
        // 6900000000011.
        assertEquals("Sscbm error mat", p.toast());
        steps("click m3_store_check_scan_submit", OK, "scan B-01-01", "click m3_store_check_scan_submit", OK,
                "click m3_store_check_query", "type m3_storer_check_result_storer A", "click m3_storer_check_result_query");
        assertEquals(ScanStorerByMatResultActivity.class, p.top().getClass());
        // The expected row holds a carriage return followed by a literal backslash and n, not a
        // second line break.
        assertEquals(Arrays.asList("A-01-01\r\\nTS-100/T-Shirt/S\r\\n6900000000011 | 2"), rows("m3_storer_check_result_list"));
        // Two clicks before the server replies still show the row once.
        p.view("m3_storer_check_result_query").performClick(); // tapped twice before the first reply
        p.view("m3_storer_check_result_query").performClick();
        p.settle();
        assertEquals(Arrays.asList("A-01-01\r\\nTS-100/T-Shirt/S\r\\n6900000000011 | 2"), rows("m3_storer_check_result_list"));
        assertEquals(Arrays.asList("P001", "2", "1"),
                serverRow("SELECT PersonnelID, Flag, IsFin FROM CheckStorer WHERE BillNo = 'CK0004' AND StorerID = 'L003'"));
        // Scanning the storer again and confirming clears the bill's uploaded lines, leaving no
        // CheckLine rows.
        steps("back", "scan A-01-01", OK);
        assertEquals(Arrays.asList("0"), serverRow("SELECT COUNT(*) FROM CheckLine WHERE BillNo = 'CK0004'"));
    }

    @Test
    public void bigOrSmallByMaterialInRfidModeSubmitsTagsAndShowsThem() throws Exception {
        start("UPDATE SysParam SET SysParaValue = '1' WHERE SysParaCode = 'WM0033'");
        // "pick 4" selects the bill whose source is PD0005.
        steps("click main_m5", "click m5_main_BsCheckMat", "pick 4");
        assertEquals("PD0005", text("m3_store_check_SourceBillNo"));
        steps("scan A-01-01", OK, "scan 690000000001100000000001", "scan 690000000001100000000002",
                "click m3_store_check_scan_submit", OK, "click m3_store_check_query",
                "type m3_storer_check_result_storer A", "click m3_storer_check_result_query");
        // Both tags count as 2 pieces of the one barcode on A-01-01.
        assertEquals(Arrays.asList("A-01-01\r\\nTS-100/T-Shirt/S\r\\n6900000000011 | 2"), rows("m3_storer_check_result_list"));
        steps("row m3_storer_check_result_list 0");
        assertEquals(RFIDCodeDetailActivity.class, p.top().getClass());
        assertEquals(2, rows("list_rfidCode").size());
        // After the submit, A-01-01's storer, L001, is the bill's only storer with Flag 2.
        assertEquals(Arrays.asList("L001"), serverRow("SELECT StorerID FROM CheckStorer WHERE BillNo = 'CK0005' AND Flag = 2"));
    }
}
