package app.daltaza.com.hotdcontentmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts a fresh content server replacement for each test (the proxy settings point the app's hosts at it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    private Process server;

    @Before
    public void startServer() throws Exception {
        server = new ProcessBuilder("java", "-cp", "target/classes", "contentserver.ContentServer",
                System.getProperty("http.proxyPort")).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        assertTrue(out.readLine().contains("listening"));
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    static void signIn(String id, String name) {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(id, name);
    }

    /** Idles the main looper until the condition holds, while background threads answer. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Reads the server's state as the app would, through the proxy. */
    static String get(String path) throws Exception {
        try (InputStream in = new URL("http://content.example" + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    static <T extends Activity> T start(ActivityController<T> controller) {
        return controller.setup().get();
    }
}
