/*
 * Tests the EWS task list, which shows the worker's own bills and unclaimed pick bills. The
 * @Before method opens the list on the demo data; the tests then start, claim, release and filter
 * bills and read PickPersonnelID through personnel to see who holds a bill.
 */
package com.hk.alsalia.m6ews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import wms.WmsServer;

/** EWS my tasks: the worker's and unclaimed pick bills; start, claim, release, filter. */
@RunWith(HkRunner.class)
public class EwsTaskTest {
    WmsServer server;
    Player p;

    @Before
    public void start() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m4");
        p.step("click m3_main_task");
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    List<String> rows() {
        return Player.rows((ListView) p.view("m3_task_list_list"));
    }

    String personnel(String bill) throws Exception {
        // Binds the bill number as a query argument and assumes that the bill exists.
        return server.query("SELECT PickPersonnelID FROM EwsPickBill WHERE PickBillNo = ?", bill).get(0)[0];
    }

    @Test
    public void startClaimsFirstThenClaimReleaseAndFilter() throws Exception {
        // The demo data gives three tasks.
        assertEquals(3, rows().size());
        p.step("row m3_task_list_list 2");
        // Starting an unclaimed bill (row 2, EP0003) first asks to claim it; confirming claims it
        // for P001 and opens single pick.
        p.step("click ews_task_start");
        assertEquals("Sign billEP0003Bill no", ((TextView) p.view("hk_dialog_1_msg")).getText().toString());
        p.step("click hk_dialog_1_ok");
        assertEquals(EwsSinglePickActivity.class, p.top().getClass());
        assertEquals("P001", personnel("EP0003"));
        // The "key 4" step and the confirm dialog lead back to the task list, where the bill's row
        // now ends with the claimant's name.
        p.step("key 4");
        p.step("click hk_dialog_1_ok");
        assertEquals(EwsTaskActivity.class, p.top().getClass());
        assertTrue(rows().get(2), rows().get(2).endsWith("Demo Worker"));
        p.step("row m3_task_list_list 0");
        p.step("click ews_task_personnel");
        assertEquals("P001", personnel("EP0001"));
        p.step("row m3_task_list_list 0");
        // Cancel releases EP0001 and leaves its PickPersonnelID as an empty string.
        p.step("click ews_task_cancel");
        assertEquals("Cancel success", p.toast());
        assertEquals("", personnel("EP0001"));
        p.step("click m3_task_list_filter");
        p.step("click m3_task_list_filter_status");
        // Filtering by the third status option lists four rows.
        p.step("pick 2");
        p.step("click m3_task_list_filter_query");
        assertEquals(EwsTaskActivity.class, p.top().getClass());
        assertEquals(4, rows().size());
        p.step("key 4");
        // "key 4" on the task list leads to Main6Activity.
        assertEquals(Main6Activity.class, p.top().getClass());
    }

    @Test
    public void startNeedsARowAndOpensTheWorkersOwnBillAtOnce() throws Exception {
        p.step("click ews_task_start");
        // Start with no selected row is refused with a toast.
        assertEquals("Choose task first", p.toast());
        // Claims EP0001 for the demo user directly on the server, so starting it skips the claim
        // dialog and opens hot pick at once.
        server.runScript("UPDATE EwsPickBill SET PickUserID = 'U001', PickPersonnelID = 'P001', PickBillStatus = '1'"
                + " WHERE PickBillNo = 'EP0001'");
        p.step("row m3_task_list_list 0");
        p.step("click ews_task_start");
        assertEquals(EwsHotPick2Activity.class, p.top().getClass());
    }
}
