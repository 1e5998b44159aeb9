/*
 * Runs the scanner test screen, reached from the server settings, with no login. It scans three
 * codes, checks the merged counts and total, and edits counts by long press. It then exports the
 * list and reads the file back. stop closes the Player and the server.
 */
package com.hk.alsalia;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.UtilFile;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import wms.WmsServer;

/** The scanner test (server settings → ScanTestActivity). */
@RunWith(HkRunner.class)
public class ScanTestActivityTest {
    WmsServer server;
    Player p;

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    @Test
    public void countsEditsAndExportsScans() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        p = new Player(server, System.out);
        Comm.setERPSysParam(null); // a new process: no ERP parameters loaded (WM0010 "0" would forbid the edit)
        p.pointAtServer();
        p.boot();
        // The logo opens server settings, where login_set_ScanTest opens the scanner test.
        p.step("click login_logo");
        p.step("click login_set_ScanTest");
        p.step("scan 6900000000011");
        p.step("scan 6900000000012");
        p.step("scan 6900000000011");
        // Repeated codes merge into one row with a count; rows keep first-scan order, and the
        // title shows the total.
        assertEquals(Arrays.asList("6900000000011 | 2", "6900000000012 | 1"), Player.rows((ListView) p.view("ScanTest_list")));
        assertEquals("3", ((TextView) p.view("ScanTest_title_qty")).getText().toString());
        // long press: add 2 to the first row; take the second one's 1 away, which asks to delete it
        p.step("longrow ScanTest_list 0");
        // 2 added to a count of 2 gives 4.
        p.step("type hk_dialog_input_edit 2");
        p.step("click hk_dialog_input_ok");
        p.step("longrow ScanTest_list 1");
        p.step("click hk_dialog_input_radio0");
        p.step("click hk_dialog_input_ok");
        // Confirms the delete that taking away the last unit asked for.
        p.step("click hk_dialog_1_ok");
        assertEquals(Arrays.asList("6900000000011 | 4"), Player.rows((ListView) p.view("ScanTest_list")));
        assertEquals("4", ((TextView) p.view("ScanTest_title_qty")).getText().toString());
        // Exports the list to a file and reports its name after "hk/".
        p.step("click ScanTest_editBoxCode");
        String msg = ((TextView) p.view("hk_dialog_1_msg")).getText().toString();
        // The name is cut from the message so the file can be read back.
        String name = msg.substring(msg.indexOf("hk/") + 3);
        assertEquals("Export sucess\n hk/" + name, msg);
        // One line per row: code, comma, count, ended by CRLF.
        assertEquals("6900000000011,4\r\n", Files.readString(Paths.get(UtilFile.getSavePath(), name)));
    }
}
