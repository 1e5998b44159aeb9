/*
 * Drives the worker's task list end to end against an in-process WMS server seeded from the demo
 * SQL script plus the rows inserted in start. Each test gets a fresh server and a Player that logs
 * in and lands on the task list. The test then steps through clicks, list picks and dialog
 * buttons, and checks both the visible rows and what the server wrote to its tables. The helpers
 * read the list (rows), click a row by its texts (select), change data mid-test (exec) and read a
 * task's status back (status). start must run before any of them, and stop closes the player
 * before the server.
 */
package com.hk.alsalia.m3warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.m1receipt.ScanReceiptActivity;
import com.hk.alsalia.m1receipt.ScanSowPutShelfActivity;
import com.hk.alsalia.m4out.ScanBoxUpActivity;
import com.hk.alsalia.m4out.ScanPickActivity;
import com.hk.alsalia.m4out.ScanSowMatActivity;
import com.hk.alsalia.m5check.ScanStoreCheckActivity;
import com.hk.alsalia.m5check.ScanStoreCheckSectionActivity;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import wms.WmsServer;

/** The worker's task list (main screen, first button): list and filter, start a task, finish it, its info. */
@RunWith(HkRunner.class)
public class TaskListTest {
    /**
     * Created fresh in start and stopped in stop; exec and status reach its database directly, so
     * assertions see exactly what the app's requests wrote.
     */
    WmsServer server;
    Player p;

    @Before
    public void start() throws Exception {
        // TL0001: a put-away task and a started receipt task; TL0002 is 10 days old
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(),
                "INSERT INTO ProjectBill (CompanyID, BillNo, StockID, ProjectType) VALUES ('DEMO', 'TL0001', 'S01', '0');"
                + "INSERT INTO ProjectBill (CompanyID, BillNo, StockID, ProjectType, ProjectDate) VALUES"
                + " ('DEMO', 'TL0002', 'S01', '0', DATEADD(DAY, -10, LOCALTIMESTAMP(0)));"
                + "INSERT INTO ProjectTask (CompanyID, BillNo, RowIndex, TaskType, TaskStatus, SourceBillNo, ExchangeObject, TaskQty)"
                + " VALUES ('DEMO', 'TL0001', 1, '4', 0, '', '', 3), ('DEMO', 'TL0001', 2, '0', 1, 'PO0009', 'Supplier 9', 4),"
                + " ('DEMO', 'TL0002', 1, '4', 0, '', '', 1);");
        // The Player logs its steps to System.out; login must come before any step, and the click
        // on main_m1 opens the task list that every test starts from.
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("click main_m1");
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    /**
     * The list's row texts are fields joined by " | ", so exact-match assertions must spell out
     * trailing empty fields too, as in "上架 | TL0001 | 未开始 |  |  | ".
     */
    List<String> rows() {
        return Player.rows((ListView) p.view("m3_task_list_list"));
    }

    /** Selects the list row holding all the texts (type name, bill, source bill...). */
    void select(String... texts) throws Exception {
        List<String> rows = rows();
        // Rows are scanned top-down and the first row containing every given text is clicked;
        // select("收货", "TL0001") therefore skips TL0001's put-away row, which shares the bill
        // number.
        for (int i = 0; i < rows.size(); i++) {
            boolean all = true;
            // The &= goes through every text without stopping early; with no texts at all, row 0
            // matches.
            for (String t : texts) all &= rows.get(i).contains(t);
            if (all) {
                p.step("row m3_task_list_list " + i);
                return;
            }
        }
        // A missing row fails the test with the full row list in the message, not with an index
        // error later on.
        throw new AssertionError("no row with " + String.join(", ", texts) + " in " + rows);
    }

    void exec(String sql) throws Exception {
        // Runs on the server's own connection, so the app sees the change on its next request with
        // no restart; try-with-resources closes the statement.
        try (var st = server.db().createStatement()) {
            st.executeUpdate(sql);
        }
    }

    String status(String billNo, int row) throws Exception {
        // get(0)[0] fails if no task row matches; the value is the status as text: "0" not
        // started, "1" started, "2" finished, as the seeding and the other tests use it.
        return server.query("SELECT TaskStatus FROM ProjectTask WHERE BillNo = ? AND RowIndex = ?", billNo, row).get(0)[0];
    }

    @Test
    public void listsOpenTasksOfTheLastDaysAndFilters() throws Exception {
        // type and status by their local names; tasks not started or started; the 10-day-old bill left out
        assertTrue(rows().contains("上架 | TL0001 | 未开始 |  |  | "));
        assertTrue(rows().contains("收货 | TL0001 | 进行中 | PO0009 | Supplier 9 | "));
        // Checked on the whole list's string, so TL0002 is absent from every row, not just from
        // one exact text.
        assertFalse(rows().toString().contains("TL0002"));

        p.step("click m3_task_list_filter");
        p.step("type m3_task_list_filter_BillNo TL");
        p.step("click m3_task_list_filter_type");
        p.step("pick 5"); // 上架 (put away)
        p.step("click m3_task_list_filter_query");
        // Bill prefix "TL" with type pick 5 leaves only the put-away row of TL0001; TL0002 stays
        // out because of its date.
        assertEquals(List.of("上架 | TL0001 | 未开始 |  |  | "), rows());

        p.step("click m3_task_list_filter");
        p.step("click m3_task_list_filter_status");
        p.step("pick 2"); // 进行中 (started)
        p.step("click m3_task_list_filter_query");
        // The empty result shows the type chosen before is kept: the started receipt row of TL0001
        // would match the status filter on its own.
        assertTrue(rows().isEmpty());
    }

    @Test
    public void startOpensThePickOnTheTask() throws Exception {
        // PB0005 comes from demo.sql, not from the rows inserted in start.
        select("拣货", "PB0005");
        p.step("click m3_task_list_start");
        p.step("click hk_dialog_1_ok"); // not started yet: confirm
        assertTrue(p.top() instanceof ScanPickActivity);
        assertEquals("PB0005", ((TextView) p.view("m3_pick_main_BillNo")).getText().toString());
        // Starting writes status "1" to the task and adds one TaskPerson row for the logged-in
        // worker P001.
        assertEquals("1", status("PB0005", 1));
        assertEquals(1, server.query("SELECT * FROM TaskPerson WHERE BillNo = 'PB0005' AND PersonnelID = 'P001'").size());
    }

    @Test
    public void startOpensTheScreenOfTheTaskType() throws Exception {
        // Each case pairs the texts of a row with the screen that start must open; the two count
        // tasks CK0001 and CK0002 open different screens, so the type name alone does not decide.
        Object[][] cases = {
                {new String[] {"收货", "PB0001"}, ScanReceiptActivity.class},
                {new String[] {"播种", "PB0004"}, ScanSowPutShelfActivity.class},
                {new String[] {"上架", "PB0003"}, ScanSowPutShelfActivity.class},
                {new String[] {"装箱", "PB0002"}, ScanBoxUpActivity.class},
                {new String[] {"盘点", "CK0001"}, ScanStoreCheckActivity.class},
                {new String[] {"盘点", "CK0002"}, ScanStoreCheckSectionActivity.class},
        };
        for (Object[] c : cases) {
            select((String[]) c[0]);
            p.step("click m3_task_list_start");
            p.step("click hk_dialog_1_ok");
            assertEquals(c[1], p.top().getClass());
            // TaskListActivity.currentTask is static and holds the started task's row, so it is
            // checked right after each start.
            assertEquals(((String[]) c[0])[1], TaskListActivity.currentTask.get("BillNo"));
            if (c[1] == ScanSowPutShelfActivity.class) {
                // Sowing and put-away share one activity; the static flag setPutShelf must be true
                // only in the put-away case.
                assertEquals(((String[]) c[0])[0].equals("上架"), ScanSowPutShelfActivity.setPutShelf);
            }
            // Finishing the screen and settling returns to the task list before the next case
            // selects its row again.
            p.top().finish();
            p.settle();
        }
        // a wave sown by box or by material: the worker chooses
        exec("UPDATE ProjectTask SET checkType = '3' WHERE BillNo = 'PB0004' AND TaskType = '3'");
        select("播种", "PB0004");
        p.step("click m3_task_list_start");
        // With checkType '3' the start shows a choice, not the confirm dialog; option 1 opens the
        // sow-by-material screen.
        p.step("pick 1");
        assertEquals(ScanSowMatActivity.class, p.top().getClass());
    }

    @Test
    public void startAsksWhenOthersWorkOnItAndRefusesAFinishedTask() throws Exception {
        // P002 is registered on TL0001 row 1, so after the usual confirm a second dialog asks
        // whether to join.
        exec("INSERT INTO TaskPerson (CompanyID, BillNo, RowIndex, PersonnelID) VALUES ('DEMO', 'TL0001', 1, 'P002')");
        select("上架", "TL0001");
        p.step("click m3_task_list_start");
        p.step("click hk_dialog_1_ok");
        assertEquals("Task TL0001 is being worked on by Second Worker. Join in?",
                ((TextView) p.view("hk_dialog_1_msg")).getText().toString());
        // Cancelling the join leaves the task untouched at status "0" and the list on top.
        p.step("click hk_dialog_1_cancel");
        assertTrue(p.top() instanceof TaskListActivity);
        assertEquals("0", status("TL0001", 1));

        exec("UPDATE ProjectTask SET TaskStatus = 2 WHERE BillNo = 'TL0001' AND RowIndex = 2");
        select("收货", "TL0001");
        p.step("click m3_task_list_start"); // started: no confirm
        // A finished task (status 2) is refused with a message, and no screen is opened.
        assertEquals("Task TL0001 is finished", ((TextView) p.view("hk_dialog_1_msg")).getText().toString());
        assertTrue(p.top() instanceof TaskListActivity);
    }

    @Test
    public void showsInfoAndFinishesATask() throws Exception {
        select("收货", "TL0001");
        p.step("click m3_task_list_info");
        // Source bill PO0009 and quantity 4 are those inserted for TL0001 row 2 in start.
        assertEquals("PO0009", ((TextView) p.view("m3_task_list_bill_info_SourceBillNo")).getText().toString());
        assertEquals("4", ((TextView) p.view("m3_task_list_bill_info_TaskQty")).getText().toString());
        p.step("back");

        p.step("click m3_task_list_finish");
        // Finishing asks twice, first about the incomplete task, then with the m3_tla_ensureFinish
        // text; only after the second OK does the status become "2".
        assertEquals("Task TL0001 is not complete. Finish it?", ((TextView) p.view("hk_dialog_1_msg")).getText().toString());
        p.step("click hk_dialog_1_ok");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.m3_tla_ensureFinish),
                ((TextView) p.view("hk_dialog_1_msg")).getText().toString());
        p.step("click hk_dialog_1_ok");
        assertEquals("2", status("TL0001", 2));
        // Once finished, the receipt row drops out of the list.
        assertFalse(rows().contains("收货 | TL0001 | 进行中 | PO0009 | Supplier 9 | "));
    }
}
