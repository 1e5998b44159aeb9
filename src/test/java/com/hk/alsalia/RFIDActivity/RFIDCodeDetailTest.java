/*
 * Checks the RFID tag detail screen reached from a line of a scan screen. Each test logs in with
 * WM0033 set to 1. The first test takes tags down at A-01-01 on the move screen, deletes one tag
 * from the line, submits, and checks the RFIDTag and StorerInv tables. The second opens the same
 * tags from the stock query, where they show as scanned and cannot be deleted. start and stop give
 * each test its own server and Player.
 */
package com.hk.alsalia.RFIDActivity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.m2move.ScanStoreInvQueryActivity;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

import wms.WmsServer;

/** A line's RFID tags (RFIDCodeDetailActivity), opened from a scan screen's line in RFID mode (ERP WM0033 = 1). */
@RunWith(HkRunner.class)
public class RFIDCodeDetailTest {
    /**
     * Two tag codes the demo data holds at A-01-01, as the stock-query test shows.
     */
    static final String TAG1 = "690000000001100000000001";
    static final String TAG2 = "690000000001100000000002";
    WmsServer server;
    Player p;

    @Before
    public void start() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(),
                "UPDATE SysParam SET SysParaValue = '1' WHERE SysParaCode = 'WM0033'");
        p = new Player(server, System.out);
        p.login("demo", "123");
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    List<String> tags() {
        // Rows as the Player renders them, code then " | " and a second field, empty here.
        return Player.rows((ListView) p.view("list_rfidCode"));
    }

    /** Whether row i of the tags offers the delete icon (a tag not yet scanned) or is marked scanned. */
    boolean deletable(int i) {
        ListView list = p.view("list_rfidCode");
        // Builds a fresh row view from the adapter instead of reading one on screen, then checks
        // the delete icon in it.
        return list.getAdapter().getView(i, null, list).findViewById(R.id.img_delete).getVisibility() == View.VISIBLE;
    }

    String q(String sql) throws Exception {
        // Each result row goes through Arrays.toString and is joined into one list string, so a
        // query compares as text such as [[9]].
        return server.query(sql).stream().map(Arrays::toString).toList().toString();
    }

    @Test
    public void aDeletedTagLeavesTheLineAndItsTakeDown() throws Exception {
        p.step("click main_m8");
        p.step("click m3_main_tab_b_store_down");
        p.step("scan A-01-01");
        p.step("scan " + TAG1);
        p.step("scan " + TAG2);
        p.step("row m3_scan_store_down_list 0");
        // The newest scan comes first.
        assertEquals(List.of(TAG2 + " | ", TAG1 + " | "), tags());
        assertEquals(true, deletable(0));
        p.step("click btn_SH");
        assertEquals("隐藏", text("btn_SH"));
        assertEquals(2, tags().size()); // the tags not yet scanned: both
        p.step("click img_delete");
        assertEquals("是否删除？", text("hk_dialog_1_msg"));
        p.step("back");
        assertEquals(2, tags().size());
        p.step("click img_delete");
        // Confirming removes TAG2, the first row, while back above left both tags.
        p.step("click hk_dialog_1_ok");
        assertEquals(List.of(TAG1 + " | "), tags());
        p.step("click btn_Ok");
        // One tag left, so the line's quantity is 1.
        assertEquals("1", text("m3_scan_store_down_title_qty"));
        p.step("click m3_scan_store_down_submit");
        p.step("click hk_dialog_1_ok");
        // Rows sort by RFID. TAG1, submitted, has no storer and belongs to P001; TAG2, deleted
        // from the line, stays at L001.
        assertEquals("[[, P001], [L001, ]]", q("SELECT StorerID, PersonnelID FROM RFIDTag WHERE RFID IN ('" + TAG1 + "', '" + TAG2 + "') ORDER BY RFID"));
        assertEquals("[[9]]", q("SELECT CAST(Qty AS INT) FROM StorerInv WHERE StorerID = 'L001' AND MaterialID = 'M001' AND SizeID = 'Z01'"));
    }

    @Test
    public void theStockQueryShowsTheTagsAsScannedWithNothingToDelete() throws Exception {
        p.step("click main_m6");
        p.step("scan A-01-01");
        p.step("row m3_scan_store_inv_query_list 0");
        // The stock query lists TAG1 first and shows row 0 as scanned, with no delete icon and no
        // show/hide button.
        assertEquals("Other storer", text("txt_title"));
        assertEquals(List.of(TAG1 + " | ", TAG2 + " | "), tags());
        assertEquals(false, deletable(0));
        assertEquals(View.GONE, p.view("btn_SH").getVisibility());
        p.step("click btn_Ok");
        // OK returns to the query screen.
        assertEquals(ScanStoreInvQueryActivity.class, p.top().getClass());
    }
}
