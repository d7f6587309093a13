package app.daltaza.com.hotdcontentmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts a fresh content server replacement for each test (the proxy settings point the app's hosts at it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    private Process server;
    private HttpServer errorPage;
    /** The paths that the error page has answered. */
    final List<String> served = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Picasso keeps one instance for the process: give each test its own, so that no request of an
        // earlier test's app is left waiting in it.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // The server runs as a separate process so that a test can kill it to make the server
        // unreachable.
        server = new ProcessBuilder("java", "-cp", "target/classes", "contentserver.ContentServer",
                System.getProperty("http.proxyPort")).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the server reports it is listening, so no request races its start; if the
        // process dies first, readLine gives null and this throws.
        assertTrue(out.readLine().contains("listening"));
    }

    @After
    public void stopServer() throws Exception {
        // Waiting for the exit frees the port before the error page or the next test binds it.
        server.destroy();
        server.waitFor();
        if (errorPage != null) {
            errorPage.stop(0);
        }
    }

    /** Puts a server that answers every request with an HTML error page in the content server's place. */
    void serveAnErrorPage() throws Exception {
        stopServer();
        // Binds the proxy port, so every proxied request of the app reaches this server.
        errorPage = HttpServer.create(new InetSocketAddress(Integer.getInteger("http.proxyPort")), 0);
        errorPage.createContext("/", exchange -> {
            served.add(exchange.getRequestURI().getPath());
            byte[] page = "<html><body>500 Internal Server Error</body></html>".getBytes("UTF-8");
            // The length must equal the byte count of the page, or the client reads a truncated or
            // hanging body.
            exchange.sendResponseHeaders(500, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        errorPage.start();
    }

    /** Waits until the AsyncTasks started so far have run in the background, then delivers their results. */
    static void finishTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this runs only after every task
        // queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // onPostExecute results are posted to the main looper and arrive only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void signIn(String id, String name) {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(id, name);
    }

    /**
     * Idles the main looper until the condition holds, while background threads answer. The clock moves on with
     * the wait, so that delayed messages of background loopers (Picasso batches its results) come due.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 50 ms looper time and a 50 ms sleep, about 10 s of real time.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Answers yes to the latest confirmation dialog. */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads the server's state as the app would, through the proxy. */
    static String get(String path) throws Exception {
        // The host is reached only through the proxy settings, which lead to the local server.
        try (InputStream in = new URL("http://content.example" + path).openStream()) {
            // "\A" makes next() return the whole body; an empty body throws
            // NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Signs in as the given user and opens the main screen's waiting list once it has loaded. */
    static ApprovedFragment waitingList(String id, String name) throws Exception {
        signIn(id, name);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The first tab's fragment is the first one the manager holds after setup.
        final ApprovedFragment fragment = (ApprovedFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Waits for the tags as well, since the adapter loads them only after the items.
        waitUntil(() -> fragment.gridView.getAdapter() != null && !((CustomAdapter) fragment.gridView.getAdapter()).tags.isEmpty());
        return fragment;
    }

    /** The grid's row of the item with that id, as the adapter shows it now. */
    static View rowOf(GridView grid, String id) {
        CustomAdapter adapter = (CustomAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.ahadith.get(i).getId().equals(id)) {
                return adapter.getView(i, null, grid);
            }
        }
        throw new AssertionError("no item " + id);
    }

    /** Long-presses the grid's row of the item with that id, as a user opens its dialog. */
    static Dialog openDialog(GridView grid, String id) {
        rowOf(grid, id).performLongClick();
        // The dialog that the long press just created.
        return ((CustomAdapter) grid.getAdapter()).dialog;
    }
}
