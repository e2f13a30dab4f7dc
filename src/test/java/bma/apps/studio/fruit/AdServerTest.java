/*
 * Starts an AdServer before each test, serving the directory named by the ads.data system property
 * on the port given in ads.port. After each test it stops the server along with the
 * AppController's Volley queue. waitFor and settle pump Robolectric's main looper, so responses
 * Volley posts to the main thread are delivered while a test waits.
 */
package bma.apps.studio.fruit;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AppController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that talk to the stand-in ad server: it runs at the address that the build
 * hands the MakSekure stand-in, serving the data in stubs/adserver.
 */
public abstract class AdServerTest {

    protected static final String APP = "bma.apps.studio.fruit";

    protected AdServer server;

    @Before
    public void startServer() throws IOException {
        // System.getProperty gives null when the property is unset, and new File(null) then throws
        // NullPointerException.
        startServer(new File(System.getProperty("ads.data")));
    }

    protected void startServer(File dataDir) throws IOException {
        server = new AdServer(dataDir, Integer.parseInt(System.getProperty("ads.port")));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // Stopping the queue ends Volley's dispatcher threads, so they don't carry on into the
        // next test.
        AppController.getInstance().getRequestQueue().stop();
    }

    /** Runs the main looper until the condition holds, while Volley works on its own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second limit. Each failed check settles for about 20 ms, about two idle passes,
        // before the condition is checked again.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            settle(20);
        }
    }

    /** Lets the main looper and Volley run for a while. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // do-while makes at least one idle pass even when millis is 0.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
