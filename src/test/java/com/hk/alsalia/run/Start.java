package com.hk.alsalia.run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import wms.WmsServer;

/**
 * The start (README): the stand-in server with the demo data, then the app booted as Android would, then the step
 * file given by -Dsteps. -Dfresh=true boots with no server set, as on a first run; -Dsql=x.sql adds data to the demo.
 */
@RunWith(HkRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        WmsServer server = WmsServer.start(0, WmsServer.dir().resolve("demo.sql").toString());
        if (!System.getProperty("sql", "").isEmpty()) {
            server.runScript(System.getProperty("sql"));
        }
        try {
            Player p = new Player(server, System.out);
            System.out.println("stand-in server on port " + server.port());
            if (!Boolean.getBoolean("fresh")) {
                p.pointAtServer();
            }
            p.boot();
            p.print();
            p.shot("target/start.png");
            String steps = System.getProperty("steps");
            if (steps != null && !steps.isEmpty()) {
                p.play(steps);
            }
        } finally {
            server.stop();
        }
    }
}
