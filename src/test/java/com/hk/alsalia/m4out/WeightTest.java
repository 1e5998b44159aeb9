/*
 * Drives the weighing screen and the weighing list. The open method pairs the scale, turns on
 * Bluetooth use in the settings menu and then chooses the demo wave and its first consignee. The
 * scale helper sends readings as hex of their bytes through the Player's "device" step. Tests
 * check when the reading locks, how the net weight is derived from the cart weight, and the dialog
 * texts. They also check the WeightBill and WeightDetail rows written on submit, and that a row
 * can be deleted from the list.
 */
package com.hk.alsalia.m4out;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.math.BigInteger;

import wms.WmsServer;

/** Weigh shipments (WeightDoActivity, shown with Bluetooth on) and the weighing list (WeightQueryActivity). */
@RunWith(HkRunner.class)
public class WeightTest {
    /**
     * The same address is used for pairing and for the scale's readings.
     */
    static final String SCALE = "AA:BB:CC:DD:EE:01";
    WmsServer server;
    Player p;

    /** With the scale paired and Bluetooth on in the settings: the weighing of the demo's wave PB0007 for Demo Customer. */
    void open(String sql) throws Exception {
        server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString(), sql);
        p = new Player(server, System.out);
        // The scale is paired before login, so it already exists when the connect list is opened.
        p.step("pair " + SCALE + " Scale");
        p.login("demo", "123");
        p.step("click main_m9");
        p.step("click set_UseBluetooth_Select");
        p.step("back");
        p.step("click main_m3");
        p.step("click m3_main_Weight");
        // The two picks choose the wave and then the consignee.
        p.step("click m3_weight_do_WaveBillNo_btn");
        p.step("pick 0");
        p.step("pick 0");
    }

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    String rows(String sql) throws Exception {
        return server.query(sql).stream().map(r -> String.join(" ", r)).toList().toString();
    }

    /** The scale sends these readings over its link. */
    void scale(String readings) throws Exception {
        // BigInteger(1, ...) reads the bytes as one positive number and %x prints it in hex. For
        // example, "13.80," becomes "31332e38302c". A leading zero would be dropped if the first
        // byte were below 0x10, but every reading here starts with '+' or a digit.
        p.step("device " + SCALE + " " + String.format("%x", new BigInteger(1, readings.getBytes())));
    }

    @Test
    public void weighsAConsigneesBoxesOnACartWithTheBluetoothScale() throws Exception {
        open("");
        // The chosen consignee has two boxes to weigh.
        assertEquals("Scale box2", text("m3_weight_do_info3"));
        p.step("click m3_weight_do_Cart");
        p.step("pick 0"); // CART-01 weighs 12.5
        p.step("type m3_weight_do_BoxCount 2");
        p.step("click m3_weight_do_refresh");
        p.step("click bluetooth_main_m3_weight_connect");
        p.step("pick 0");
        // Nine equal readings arrive, spread over two lines, so the weight locks at +13.80.
        scale("+13.80,+13.80,+13.80,+13.80,+13.80,\r\n+13.80,+13.80,+13.80,+13.80,\r\n");
        assertEquals("+13.80", text("bluetooth_main_m3_weight_weight_locked"));
        p.step("click bluetooth_main_m3_weight_Sure");
        // The cart weight is taken off the reading: 13.80 - 12.5 = 1.3.
        assertEquals("1.3", text("m3_weight_do_weight"));
        assertEquals("Wave billPB0007 \r\nVendDemo Customer\r\nBox qty2\r\nOnly weight1.3\r\nEnsure submit", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("Submit weight", p.toast());
        // Submitting writes one bill and one detail with sequence 1, 2 boxes, weight 1.3 and cart
        // CT01.
        assertEquals("[WB0001 PB0007 C001 2 1 2 1.3 CT01]", rows("SELECT w.BillNo, w.WaveBillNo, w.ConsigneeID, w.SourceBoxCount,"
                + " d.Sequence, d.BoxCount, d.Weight, d.CartID FROM WeightBill w JOIN WeightDetail d ON d.BillNo = w.BillNo"));
        assertEquals("", text("m3_weight_do_Consignee")); // all its boxes are weighed
    }

    @Test
    public void theScaleLocksOnlyNineEqualReadingsAndCancelKeepsTheWeight() throws Exception {
        open("");
        p.step("click m3_weight_do_refresh");
        p.step("click bluetooth_main_m3_weight_connect");
        p.step("pick 0");
        // After the different first reading, only eight equal readings follow, so the value is
        // shown as unlocked.
        scale("13.70,13.80,13.80,13.80,13.80,13.80,13.80,13.80,13.80,");
        assertEquals("13.80（unlocked）", text("bluetooth_main_m3_weight_weight_locked"));
        // The ninth equal reading locks the weight.
        scale("13.80,");
        assertEquals("13.80", text("bluetooth_main_m3_weight_weight_locked"));
        p.step("click bluetooth_main_m3_weight_Cancel");
        // Cancelling keeps the screen's weight at 0.0 and opens no dialog.
        assertEquals("0.0", text("m3_weight_do_weight"));
        assertEquals(0, p.dialogs().size());
    }

    @Test
    public void aTypedWeightAsksBeforeMoreBoxesThanTheConsigneeHasOrNoCart() throws Exception {
        open("");
        p.step("click m3_weight_do_submit");
        // A submit without any weight is refused with a toast.
        assertEquals("Error weight", p.toast());
        // Three boxes is one more than the two the consignee has.
        p.step("type m3_weight_do_BoxCount 3");
        p.step("click m3_weight_do_manual");
        p.step("type hk_dialog_input_edit 20.5");
        p.step("click hk_dialog_input_ok");
        // Typing a weight offers a submit at once; cancelling it leads to the plain submit below.
        p.step("click hk_dialog_1_cancel"); // the submit offered with the weight
        p.step("click m3_weight_do_submit");
        // The first warning is about the box count and the second about the missing cart.
        // Confirming both saves the detail anyway.
        assertEquals("Out of all", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        assertEquals("Car is null", text("hk_dialog_1_msg"));
        p.step("click hk_dialog_1_ok");
        // The trailing space comes from the empty CartID joined into the row.
        assertEquals("[3 20.5 ]", rows("SELECT BoxCount, Weight, CartID FROM WeightDetail"));
    }

    @Test
    public void theWeighingListShowsAConsigneesWeighingsAndDeletesOne() throws Exception {
        // Seeds a second bill for consignee C002 with two details, 2.5 and 1.25, so that the list
        // has rows to show.
        open("INSERT INTO WeightBill (CompanyID, BillNo, StockID, WaveBillNo, ConsigneeID, ConsigneeType, SourceBoxCount, UserID)"
                + " VALUES ('DEMO', 'WB0100', 'S01', 'PB0007', 'C002', '1', 2, 'U001');"
                + "INSERT INTO WeightDetail (CompanyID, BillNo, Sequence, BoxCount, Weight, UserID) VALUES"
                + " ('DEMO', 'WB0100', 1, 1, 2.5, 'U001'), ('DEMO', 'WB0100', 2, 1, 1.25, 'U001')");
        p.step("click m3_weight_do_result");
        p.step("type m3_weight_query_WaveBillNo PB0007");
        p.step("click m3_weight_query_Consignee");
        p.step("pick 1");
        assertEquals("[1 | 1 | 2.50, 2 | 1 | 1.25]", Player.rows(p.view("m3_weight_query_list")).toString());
        // The footer sums the details: 2.5 + 1.25 = 3.75.
        assertEquals("3.75", text("m3_weight_query_listfoot_WeightSum"));
        // A long press on row 0 and a confirmation delete sequence 1, so only sequence 2 is left.
        p.step("longrow m3_weight_query_list 0");
        p.step("click hk_dialog_1_ok");
        assertEquals("[1 | 1 | 1.25]", Player.rows(p.view("m3_weight_query_list")).toString());
        assertEquals("[2]", rows("SELECT Sequence FROM WeightDetail"));
    }
}
