/*
 * Drives the login screens through a Player against a WmsServer loaded with the demo script, then
 * checks app state, saved preferences and server tables. The tests cover saving server settings
 * and reading them back after a restart, choosing a company, refused logins, downloading an
 * update, and sending a crash report once. Each test creates its own server and Player, and stop
 * closes both after it; closing and booting again within one test models a new start. Text steps
 * address views by id name.
 */
package com.hk.alsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.UtilPre;
import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import wms.WmsServer;

/** The start and account jobs: server settings, log in, app update, crash report. */
@RunWith(HkRunner.class)
public class LoginTest {
    /**
     * Demo database script that every test here loads into its server.
     */
    static final String DEMO = WmsServer.dir().resolve("demo.sql").toString();
    WmsServer server;
    Player p;

    @After
    public void stop() throws Exception {
        p.close();
        server.stop();
    }

    String text(String id) {
        return ((TextView) p.view(id)).getText().toString();
    }

    void signIn(String user, String password) throws Exception {
        p.step("type login_UserCode " + user);
        p.step("type login_UserPassword " + password);
        // Two clicks: the first fills login_company from the server, as logsInWithTheChosenCompany
        // shows, and the second signs in with that company.
        p.step("click login_sign_in");
        p.step("click login_sign_in");
    }

    boolean inMain() {
        // Looks through every entry of the Player's stack, not just the top, so MainActivity
        // counts even with another screen above it.
        return p.stack.stream().anyMatch(c -> c.get() instanceof MainActivity);
    }

    @Test
    public void serverSettingsAreSavedAndReadAtTheNextStart() throws Exception {
        server = WmsServer.start(0, DEMO);
        p = new Player(server, System.out);
        p.boot(); // first run: no server yet
        assertEquals(LoginSetActivity.class, p.top().getClass());
        p.step("type login_set_apikey KEY-1");
        p.step("type login_set_service_url http://127.0.0.1");
        p.step("type login_set_ipport " + server.port());
        p.step("click login_set_save");
        p.step("click login_set_device_model");
        // Index 1 of the model list is the choice the last assertion expects back as
        // Comm.Device_XiaoBang.
        p.step("pick 1");
        p.step("click login_set_back");
        signIn("demo", "123");
        assertTrue(inMain());
        // The URL and port fields are saved as one value: the URL, then ':', then the port.
        assertEquals("http://127.0.0.1:" + server.port(), UtilPre.get(RuntimeEnvironment.getApplication(), UtilPre.Str.ServiceURL));
        assertEquals("KEY-1", Comm.APIKey);
        // The demo user is U001 on the server; exactly one Sessions row shows a single login.
        assertEquals(1, server.query("SELECT * FROM Sessions WHERE UserID = 'U001'").size());
        // the next start is a new process: the scanner model is at its default until the app reads the saved one
        p.close();
        // Comm.DeviceModel is static and outlives close(), so it is set back before booting; the
        // assertion then proves the saved choice was read.
        Comm.DeviceModel = Comm.Device_IDATA;
        p.boot();
        assertEquals(Comm.Device_XiaoBang, Comm.DeviceModel);
    }

    @Test
    public void logsInWithTheChosenCompany() throws Exception {
        // Binds U001 to a second company, DEMO2, as personnel P002, so the company list has two
        // entries.
        server = WmsServer.start(0, DEMO, "INSERT INTO Company VALUES ('DEMO2', 'Second Company');"
                + "INSERT INTO UserCompany VALUES ('U001', 'DEMO2', 'P002')");
        p = new Player(server, System.out);
        p.pointAtServer();
        p.boot();
        p.step("type login_UserCode demo");
        p.step("type login_UserPassword 123");
        p.step("click login_sign_in");
        // After the first click the demo's own company is shown.
        assertEquals("Demo Company", text("login_company"));
        p.step("click login_company");
        // Picks the second entry, the company added by the extra script.
        p.step("pick 1");
        assertEquals("Second Company", text("login_company"));
        p.step("click login_sign_in");
        assertTrue(inMain());
        assertEquals("DEMO2", Comm.CompanyID);
        // The personnel bound for the chosen company is saved to preferences.
        assertEquals("P002", UtilPre.get(RuntimeEnvironment.getApplication(), UtilPre.Str.PersonnelID));
        List<String[]> s = server.query("SELECT SessionKey FROM Sessions WHERE CompanyID = 'DEMO2' AND PersonnelID = 'P002'");
        // The app keeps the session key the server stored for that company and personnel.
        assertEquals(Comm.SessionKey, s.get(0)[0]);
    }

    @Test
    public void refusals() throws Exception {
        server = WmsServer.start(0, DEMO);
        p = new Player(server, System.out);
        p.pointAtServer();
        p.boot();
        // The server's refusal appears as a toast, and no company is loaded.
        signIn("demo", "wrong");
        assertEquals("Wrong user code or password", p.toast());
        assertEquals("", text("login_company"));
        // Typing with no text empties the field; signing in is then refused with a field error.
        p.step("type login_UserPassword");
        p.step("click login_sign_in");
        assertEquals("Field required", ((TextView) p.view("login_UserPassword")).getError().toString());
        p.step("type login_UserCode");
        p.step("click login_sign_in");
        assertEquals("Field required", ((TextView) p.view("login_UserCode")).getError().toString());
        // The server accepts this user, but the app shows the personnel dialog instead of the main
        // screen.
        signIn("nobind", "123");
        assertEquals("Personal is null\r\nBind personal", text("hk_dialog_1_msg"));
        assertFalse(inMain());
        assertFalse(server.query("SELECT * FROM Sessions").isEmpty()); // the server let him in; the app refuses
    }

    @Test
    public void updateDownloadsTheAppAndStartsTheInstaller() throws Exception {
        server = WmsServer.start(0, DEMO);
        // Contents of the package file the server serves; the install intent must point at a copy
        // with the same text.
        Files.writeString(server.apkFile(), "app 1.153");
        p = new Player(server, System.out);
        p.pointAtServer();
        p.boot();
        // Clicking the version label downloads the package and hands exactly one install intent to
        // another app.
        p.step("click login_version");
        assertEquals(1, p.otherApps.size());
        Intent install = p.otherApps.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("app 1.153", Files.readString(new File(install.getData().getPath()).toPath()));
        // a newer version on the server holds the login
        server.runScript("INSERT INTO VersionInfo VALUES ('1.153', 'Scanner fixes', TIMESTAMP '2025-01-01 00:00:00')");
        signIn("demo", "123");
        assertEquals("Update app", p.toast());
        // Two more install intents arrive during the two-click sign-in, three in all.
        assertEquals(3, p.otherApps.size());
        assertFalse(inMain());
    }

    @Test
    public void crashReportIsSentAtTheLoginScreensStart() throws Exception {
        server = WmsServer.start(0, DEMO);
        p = new Player(server, System.out);
        p.pointAtServer();
        p.boot();
        // Throws a RuntimeException with this message; the report checked below must contain it.
        p.step("crash Scanner stopped");
        assertEquals(LoginActivity.class, p.top().getClass());
        List<String[]> sent = server.query("SELECT IMEI, ClientType, ClientVersion, ErrorText FROM ClientError");
        assertEquals(1, sent.size());
        // IMEI, client type and app version are checked together as one space-joined string.
        assertEquals("860000000000001 WOS_Android 1.152", sent.get(0)[0] + " " + sent.get(0)[1] + " " + sent.get(0)[2]);
        assertTrue(sent.get(0)[3].contains("java.lang.RuntimeException: Scanner stopped"));
        // sent once: the next start finds nothing newer
        p.close();
        p.boot();
        // Still one row after the second boot.
        assertEquals(1, server.query("SELECT * FROM ClientError").size());
    }
}
