/*
 * Tests the download screen reached from main_m7 and m3_main_DataSync: each ticked kind is fetched
 * in pages, the local tables end up with the same counts as the server's, and one sync time is
 * shown for every kind and stored in IDNameCache. Comm.pageSize is static state shared with any
 * later test, so this test lowers it and stop sets it back to 6000.
 */
package com.hk.alsalia.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.db.IDNameCacheDao;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import wms.WmsServer;

/** Data download (DataSynActivity, from the report menu). */
@RunWith(HkRunner.class)
public class DataSynTest {
    WmsServer server;
    Player p;

    @After
    public void stop() throws Exception {
        // Restores the page size the test lowered, so later tests do not run with pages of 2.
        Comm.pageSize = 6000;
        p.close();
        server.stop();
    }

    static String local(String sql) {
        // Runs the SQL on the app's local database and returns column n of the first row as a
        // string, so each query must alias its count as n.
        return new IDNameCacheDao(RuntimeEnvironment.getApplication()).getTableBySql(sql, null).rows.get(0).get("n");
    }

    @Test
    public void downloadsTickedKindsPageByPageAndStoresTheSyncTime() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        Comm.pageSize = 2; // pages of 2 rows (barcodes: 4): the demo's 5 barcodes and 3 sizes take two pages each
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m7");
        p.step("click m3_main_DataSync");
        p.step("click datasyn_check_barcode");
        p.step("click datasyn_check_mat");
        p.step("click datasyn_check_size");
        p.step("click datasyn_package_barcode");
        p.step("click datasyn_bt_begin");

        // Server counts for company DEMO must equal local counts; both sides are compared as
        // strings.
        assertEquals(server.query("SELECT COUNT(*) FROM BarCode WHERE CompanyID = 'DEMO'").get(0)[0], local("SELECT COUNT(*) AS n FROM BarCode"));
        assertEquals(server.query("SELECT COUNT(*) FROM Material WHERE CompanyID = 'DEMO'").get(0)[0], local("SELECT COUNT(*) AS n FROM MatInfo"));
        assertEquals(server.query("SELECT COUNT(*) FROM MatSize").get(0)[0], local("SELECT COUNT(*) AS n FROM SizeInfo"));
        // Only package barcodes with AllowUsed = 1 are expected locally, and BOX-OLD-1 must not be
        // among them.
        assertEquals(server.query("SELECT COUNT(*) FROM PackageBarCode WHERE CompanyID = 'DEMO' AND AllowUsed = 1").get(0)[0],
                local("SELECT COUNT(*) AS n FROM Package"));
        assertEquals("0", local("SELECT COUNT(*) AS n FROM Package WHERE PackageBarCode = 'BOX-OLD-1'"));

        String synced = ((TextView) p.view("datasyn_LastTime_barcode")).getText().toString();
        // A finished download replaces the DataSynActivity.lastTimeStr text with a time, and that
        // same value is stored under LastSynTimeBarcode.
        assertNotEquals(DataSynActivity.lastTimeStr, synced);
        assertEquals(synced, new IDNameCacheDao(RuntimeEnvironment.getApplication()).get(DataSynActivity.LastSynTimeBarcode));
        // One run writes one time, so every ticked kind shows the same string.
        for (String kind : new String[] {"mat", "size", "package_barcode"}) {
            assertEquals(synced, ((TextView) p.view("datasyn_LastTime_" + kind)).getText().toString());
        }

        // opened again, the screen shows the stored time: the next download starts there
        p.step("back");
        // back leaves the download screen for the report menu, from which it is opened again.
        p.step("click m3_main_DataSync");
        assertEquals(synced, ((TextView) p.view("datasyn_LastTime_barcode")).getText().toString());
    }
}
