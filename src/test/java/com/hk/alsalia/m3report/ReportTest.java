/*
 * Tests the report menu opened from the main screen. It covers the task execution monitor with its
 * filter and per-bill detail, the child-location quantity query that leads into the stock query,
 * and the data download entry. start() launches the server with demo.sql plus extra stock under
 * G-01, logs in and opens the menu. rows() reads a list's rows as text.
 */
package com.hk.alsalia.m3report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.datasync.DataSynActivity;
import com.hk.alsalia.m2move.ScanStoreInvQueryActivity;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import wms.WmsServer;

/** The report menu (main screen, m7): task execution monitor and bill detail, child-location quantities, data download. */
@RunWith(HkRunner.class)
public class ReportTest {
    WmsServer server;
    Player p;

    @Before
    public void start() throws Exception {
        // stock on the two storers standing on G-01
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(),
                "INSERT INTO StorerInv (CompanyID, StockID, StorerID, MaterialID, SizeID, Qty) VALUES"
                + " ('DEMO', 'S01', 'L102', 'M001', 'Z03', 3), ('DEMO', 'S01', 'L102', 'M001', 'Z02', 1),"
                + " ('DEMO', 'S01', 'L103', 'M002', 'Z02', 2);");
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m7");
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    List<String> rows(String list) {
        return Player.rows((ListView) p.view(list));
    }

    @Test
    public void monitorFiltersAndShowsABillsDetail() throws Exception {
        p.step("click m3_main_TaskFinishInfo");
        p.step("click header_filter");
        p.step("type m3_task_finish_filter_BillNo PB01");
        p.step("click m3_task_finish_filter_type");
        p.step("pick 0"); // 入库 (inbound)
        p.step("click m3_task_finish_filter_query");
        List<String> rows = rows("list");
        // The bill filter PB01 with the first type leaves one bill, PB0101.
        assertEquals(1, rows.size());
        // stock, bill, type, total rate, date, task qty, persons, receipt rate
        assertTrue(rows.get(0), rows.get(0).startsWith("Main Warehouse | PB0101 | 入库 | 100 | "));
        // The row ends with task quantity 10 and 2 persons; the empty trailing columns are
        // compared as they are.
        assertTrue(rows.get(0), rows.get(0).endsWith(" | 10 | 2 | 100 |  |  |  |  | "));

        p.step("row list 0");
        p.step("row list 0"); // a second tap opens the detail
        assertTrue(p.top() instanceof TaskFinishDetailActivity);
        rows = rows("m3_task_finish_detail_tab_a_list_rec");
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Second Worker | 6 | "));
        // The two workers' quantities, 6 and 4, add up to the bill's task quantity of 10.
        assertTrue(rows.get(1), rows.get(1).startsWith("Demo Worker | 4 | "));
    }

    @Test
    public void childLocationsWithQuantitiesOpenTheStockQuery() throws Exception {
        p.step("click m3_main_StroerQtyInfo");
        p.step("scan G-01");
        // From the setup rows, G-01-01 holds 3 + 1 = 4 and G-01-02 holds 2; the count below is
        // their sum, 6.
        assertEquals(List.of("G-01-01 | 4", "G-01-02 | 2"), rows("m3_storercode_qty_list"));
        assertEquals("6", ((TextView) p.view("m3_query_count")).getText().toString());

        // after a second query a tap opens the stock query on the location of the row tapped
        p.step("type m3_query_storercode ");
        p.step("scan B-01-01");
        assertEquals(List.of("CT-01 | 2"), rows("m3_storercode_qty_list"));
        p.step("row m3_storercode_qty_list 0");
        // The tap opens the stock query with CT-01 filled in and its one stock row listed.
        assertTrue(p.top() instanceof ScanStoreInvQueryActivity);
        assertEquals("CT-01", ((TextView) p.view("m3_scan_store_inv_query_store")).getText().toString());
        assertEquals(1, rows("m3_scan_store_inv_query_list").size());
    }

    @Test
    public void dataDownloadEntryOpensDataSync() throws Exception {
        p.step("click m3_main_DataSync");
        // Only the screen that opens is checked.
        assertTrue(p.top() instanceof DataSynActivity);
    }
}
