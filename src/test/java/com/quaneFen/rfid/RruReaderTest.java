package com.quaneFen.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.BaseApplication;
import com.hk.alsalia.db.EwsSingleSowingDao;
import com.hk.alsalia.m6ews.EwsSingleSowingActivity;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.quaneFen.rfid.activity.rruMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import wms.WmsServer;

/**
 * Reading tags with the A100 reader (rruMainActivity) into the EWS sowing screen in RFID mode (ERP WM0033 = 1). The
 * reader is paired over Bluetooth and sends its frames over the RFCOMM socket: '>', a command letter, the payload,
 * CR LF (RRUA100API's parsing): >A0 the inventory started, >A3 stopped, >T and a tag's code in hex.
 */
@RunWith(HkRunner.class)
public class RruReaderTest {
    static final String READER = "00:15:83:00:A1:00";
    static final String TAG1 = "690000000001100000000001";
    static final String TAG2 = "690000000001100000000002";
    static final String TAG3 = "690000000002200000000001";
    WmsServer server;
    Player p;

    @Before
    public void start() throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(),
                "UPDATE SysParam SET SysParaValue = '1' WHERE SysParaCode = 'WM0033'");
        p = new Player(server, System.out);
        p.login("demo", "123");
        p.step("pair " + READER + " A100-0001");
        p.step("click main_m4");
        p.step("click m3_main_ewsSow");
        p.step("click ews_singlepick_select");
        p.step("row ews_pick_listview 0");
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
        // the app's process ends: its reader link and what it keeps for the next opening
        if (BaseApplication.mA100 != null) {
            BaseApplication.mA100.stop();
        }
        BaseApplication.mA100 = null;
        BaseApplication.fragment = null;
        BaseApplication.mLast_addr = null;
        BaseApplication.mIsInventoryRunning = false;
    }

    /** The reader sends a frame: '>', the command letter, the payload, CR LF. */
    void reader(String command, String payload) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : (">" + command + payload + "\r\n").getBytes()) {
            hex.append(String.format("%02X ", b));
        }
        p.step("device " + READER + " " + hex);
    }

    /** The reader reads a tag: its code in hex. */
    void tag(String code) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : code.getBytes()) {
            hex.append(String.format("%02X", b));
        }
        reader("T", hex.toString());
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    List<String> rows(String list) {
        return Player.rows((ListView) p.view(list)).stream().map(r -> r.replace("\r", "").replace("\\n", " ")).toList();
    }

    @Test
    public void readTagsAreSownByTheirBarcodes() throws Exception {
        p.step("click m3_boxup_rfid");
        p.step("click hk_dialog_1_ok");
        assertEquals(rruMainActivity.class, p.top().getClass());
        p.step("click inventoryButton");
        assertEquals(List.of("A100-0001 " + READER + " |  | "), rows("bondedReadersList"));
        p.step("row bondedReadersList 0");
        assertEquals(List.of("A100-0001 " + READER + " | A100-0001 | " + READER), rows("bondedReadersList"));
        p.step("back");
        p.step("click inventoryButton");
        reader("A", "0");
        assertEquals("Stop", text("inventoryButton"));
        tag(TAG1);
        tag(TAG2);
        tag(TAG3);
        tag(TAG1);
        assertEquals(List.of("6900000000011 | 000000 | 00001 | 1", "6900000000011 | 000000 | 00002 | 1",
                "6900000000022 | 000000 | 00001 | 1"), rows("inventoryList"));
        assertEquals("3", text("inventoryCountText"));
        p.step("click inventoryButton");
        reader("A", "3");
        assertEquals("Start", text("inventoryButton"));
        p.step("click submit");
        assertEquals(List.of("6900000000011 | 2", "6900000000022 | 1"), rows("dialog_listview"));
        p.step("dialog 确定");
        assertEquals(EwsSingleSowingActivity.class, p.top().getClass());
        assertEquals(List.of("6900000000022 A-01-02 2 | 1/1 | [ ] Check", "6900000000011 A-01-01 1 | 2/2 | [ ] Check",
                "6900000000011 A-01-01 2 | 0/1 | [ ] Check"), rows("ews_singlepick_listview"));
        DataTable saved = new EwsSingleSowingDao(RuntimeEnvironment.getApplication()).getAll();
        DataRow sown = saved.selectFrist("SowingNo", "1"); // on the device: the sown pieces and their tags
        assertEquals("2", sown.get("PickQty"));
        assertTrue(sown.get("tagList"), sown.get("tagList").contains(TAG1) && sown.get("tagList").contains(TAG2));
    }

    @Test
    public void wrongTagsAndTagsAlreadySownAreNotCounted() throws Exception {
        p.step("click m3_boxup_rfid");
        p.step("click hk_dialog_1_ok");
        p.step("click submit");
        assertEquals("暂无扫描结果！", p.toast());
        p.step("click inventoryButton");
        p.step("row bondedReadersList 0");
        p.step("back");
        p.step("click inventoryButton");
        reader("A", "0");
        reader("T", "3132"); // "12": no tag's code
        tag(TAG1);
        assertEquals("错误标签 |  |  | 1", rows("inventoryList").get(0));
        p.step("click submit");
        assertEquals("请先处理错误条码！", p.toast());
        assertEquals(rruMainActivity.class, p.top().getClass());
        reader("A", "3");
        p.step("click inventoryButton");
        reader("A", "0"); // a new inventory starts with an empty list
        tag(TAG1);
        p.step("click submit");
        reader("A", "3");
        p.step("dialog 确定");
        assertEquals("6900000000011 A-01-01 1 | 1/2 | [ ] Check", rows("ews_singlepick_listview").get(0));
        // read again, keeping what was read (Back on the question): the tag already sown is skipped
        p.step("click m3_boxup_rfid");
        p.step("back");
        p.step("click inventoryButton");
        reader("A", "0");
        tag(TAG1);
        tag(TAG2);
        p.step("click submit");
        reader("A", "3");
        p.step("dialog 确定");
        assertEquals("6900000000011 A-01-01 1 | 2/2 | [ ] Check", rows("ews_singlepick_listview").get(0));
        assertEquals("6900000000011 A-01-01 2 | 0/1 | [ ] Check", rows("ews_singlepick_listview").get(1));
    }
}
