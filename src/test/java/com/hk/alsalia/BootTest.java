/*
 * Boots the app against a local WmsServer and checks which screen it lands on. Once the app has
 * been pointed at the server, it lands on login; otherwise it lands on server settings. Each test
 * starts its own server, and stop shuts it down afterwards.
 */
package com.hk.alsalia;

import static org.junit.Assert.assertEquals;

import com.hk.alsalia.run.HkRunner;
import com.hk.alsalia.run.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import wms.WmsServer;

/** The app boots from its manifest to its first screen. */
@RunWith(HkRunner.class)
public class BootTest {
    WmsServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void bootsToLoginWhenServerIsSet() throws Exception {
        server = WmsServer.start(0);
        Player p = new Player(server, System.out);
        p.pointAtServer();
        assertEquals(LoginActivity.class, p.boot().getClass());
    }

    @Test
    public void firstRunOpensServerSettings() throws Exception {
        server = WmsServer.start(0);
        Player p = new Player(server, System.out);
        // Without pointAtServer this is a first run, expected to end on LoginSetActivity.
        p.boot();
        assertEquals(LoginSetActivity.class, p.top().getClass());
    }
}
