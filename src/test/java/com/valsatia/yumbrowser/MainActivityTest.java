/*
 * Robolectric tests for the main screen that use real HTTP against a local server, which answers
 * 200 only for /page and 404 otherwise. Each test saves or types an address and lets the activity
 * probe it off the main thread. It then pumps the main looper through await until the views,
 * toasts or stored preference settle. The assertions read the root layout's children (browser,
 * config view and progress overlay), the WebView shadow's last loaded URL, and the saved address.
 */
package com.valsatia.yumbrowser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.WebView;
import com.valsatia.model.CallResult;
import com.valsatia.utils.Utils;
import com.valsatia.viewimpl.ProgressView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private HttpServer server;
    private String host;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, so each run binds without a fixed number.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Length -1 sends headers with no body; only the exact path /page gets 200.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/page") ? 200 : 404, -1);
            ex.close();
        });
        server.start();
        host = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Binds a free port and closes the socket at once, so the returned URL points at a port with
     * no listener and the probe gets Connection refused.
     */
    private static String refusedUrl() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/page";
        }
    }

    /**
     * Polls for up to ten seconds. After each 10 ms sleep it idles the main looper, so results
     * that worker threads post to it get delivered. Otherwise the test fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Counts only direct children of the root layout that have the given id.
     */
    private static int count(MainActivity a, int id) {
        ViewGroup root = a.findViewById(R.id.root_layout);
        int n = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            n += root.getChildAt(i).getId() == id ? 1 : 0;
        }
        return n;
    }

    /**
     * getView is cast to the platform WebView so the Robolectric shadow can report the URLs it
     * loaded.
     */
    private static ShadowWebView web(MainActivity a) {
        WebView x5 = a.findViewById(R.id.tbsContent);
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    private static String stored() {
        return Utils.loadUrlfromPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Saves a reachable /page address before the activity is created, so startup probes it and
     * loads it. Returns once the browser has loaded something.
     */
    private MainActivity pageShown() throws InterruptedException {
        Utils.saveUrltoPreferences(RuntimeEnvironment.getApplication(), "http://" + host + "/page");
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        await(() -> web(a).getLastLoadedUrl() != null);
        return a;
    }

    /**
     * Types into the address field and clicks start, which runs validation and then the probe.
     */
    private static void start(MainActivity a, String text) {
        ((EditText) a.findViewById(R.id.editText_url)).setText(text);
        a.findViewById(R.id.button_start).performClick();
    }

    @Test
    public void startShowsConfigViewOverBrowser() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        ViewGroup root = a.findViewById(R.id.root_layout);
        // With nothing stored, the browser is at index 0 and the config view is stacked above it
        // at index 1.
        assertEquals(2, root.getChildCount());
        assertEquals(R.id.webview_layout, root.getChildAt(0).getId());
        assertEquals(R.id.configview_layout, root.getChildAt(1).getId());
    }

    @Test
    public void typedAddressIsProbedSavedAndLoaded() throws Exception {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        ViewGroup root = a.findViewById(R.id.root_layout);
        start(a, " " + host + "/page ");
        // The progress overlay is added at once on click, making three children while the probe
        // runs.
        assertEquals(3, root.getChildCount());
        // On success both the overlay and the config view go away, leaving only the browser.
        await(() -> root.getChildCount() == 1);
        String url = "http://" + host + "/page";
        assertEquals(url, stored());
        assertEquals(url, web(a).getLastLoadedUrl());
    }

    @Test
    public void badAddressesShowMessagesAndSaveNothing() throws Exception {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        ViewGroup root = a.findViewById(R.id.root_layout);
        // Empty input fails validation immediately and shows url_tip. No probe starts, so the
        // count stays at 2.
        start(a, "");
        assertEquals(a.getString(R.string.url_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(2, root.getChildCount());
        ShadowToast.reset();
        String missing = "http://" + host + "/missing";
        start(a, missing);
        await(() -> ShadowToast.getLatestToast() != null);
        // A 404 reaches the user as the httpfailed string wrapping TryLoadUrl's failure message.
        assertEquals(a.getString(R.string.httpfailed, missing + " 返回 404"), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        start(a, refusedUrl());
        await(() -> ShadowToast.getLatestToast() != null);
        // A refused connection shows the exception text instead of a status code.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        // After three failures the config view is present exactly once, nothing is saved, and the
        // browser has loaded nothing.
        assertEquals(1, count(a, R.id.configview_layout));
        assertEquals(2, root.getChildCount());
        assertEquals("", stored());
        assertNull(web(a).getLastLoadedUrl());
    }

    @Test
    public void exitFinishes() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        a.findViewById(R.id.button_exit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void storedAddressThatAnswersLoadsWithoutConfigView() throws Exception {
        MainActivity a = pageShown();
        assertEquals("http://" + host + "/page", web(a).getLastLoadedUrl());
        // A stored address that answers skips the config view entirely.
        assertEquals(0, count(a, R.id.configview_layout));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.root_layout)).getChildCount());
    }

    @Test
    public void storedAddressThatFailsShowsPrefilledConfigView() throws Exception {
        // A stored address that is unreachable brings the config view back with the address
        // already filled in.
        String url = refusedUrl();
        Utils.saveUrltoPreferences(RuntimeEnvironment.getApplication(), url);
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        await(() -> count(a, R.id.configview_layout) == 1);
        assertEquals(url, ((EditText) a.findViewById(R.id.editText_url)).getText().toString());
        assertNull(web(a).getLastLoadedUrl());
    }

    @Test
    public void backOverPageOpensConfigViewAndOverConfigViewLeaves() throws Exception {
        MainActivity a = pageShown();
        // The first back press over the page reopens the config view instead of finishing; the
        // second, over the config view, finishes.
        a.onBackPressed();
        assertEquals(1, count(a, R.id.configview_layout));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void secondaryButtonReleaseOpensConfigView() throws Exception {
        MainActivity a = pageShown();
        // A plain touch release with no button pressed is passed through. Only a release with the
        // secondary mouse button opens the config view, and that event is reported as consumed.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
        a.dispatchTouchEvent(touch);
        assertEquals(0, count(a, R.id.configview_layout));
        MotionEvent mouse = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
        mouse.setButtonState(MotionEvent.BUTTON_SECONDARY);
        assertTrue(a.dispatchTouchEvent(mouse));
        assertEquals(1, count(a, R.id.configview_layout));
    }

    @Test
    public void recreatingShowsConfigViewOnce() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating the activity must not stack a second config view on the first.
        c.recreate();
        assertEquals(1, count(c.get(), R.id.configview_layout));
    }

    @Test
    public void browserKeepsLinksAndReportsLoaded() throws Exception {
        MainActivity a = pageShown();
        android.webkit.WebView view = (android.webkit.WebView) ((WebView) a.findViewById(R.id.tbsContent)).getView();
        ShadowWebView web = shadowOf(view);
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // shouldOverrideUrlLoading returns true and loads the link itself, so navigation stays
        // inside this WebView.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://" + host + "/next"));
        assertEquals("http://" + host + "/next", web.getLastLoadedUrl());
        // Progress 100 is reported by printing to standard output. System.out is swapped for a
        // UTF-8 buffer and restored in finally.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            web.getWebChromeClient().onProgressChanged(view, 100);
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString("UTF-8").contains("加载完成"));
    }

    @Test
    public void failingWorkEndsOnceOnMainThread() throws Exception {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        ViewGroup root = a.findViewById(R.id.root_layout);
        List<CallResult> results = new ArrayList<>();
        // ProgressView runs the callable; the exception it throws must come back as a failed
        // CallResult carrying the exception message, delivered on the main thread.
        new ProgressView(a, root, () -> {
            throw new IllegalStateException("boom");
        }, r -> {
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            results.add(r);
        });
        // Adding the overlay takes the root from two children to three.
        assertEquals(3, root.getChildCount());
        await(() -> !results.isEmpty());
        // The extra sleep and idle give a second delivery a chance to arrive, which shows the
        // callback fires only once.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());
        assertEquals("boom", results.get(0).getResultMsg());
        // The overlay is removed after completion, back to two children.
        assertEquals(2, root.getChildCount());
    }

    @Test
    public void urlRules() {
        // With showTip false no toast is shown, even for null or blank input.
        assertFalse(Utils.validUrl(null, false));
        assertFalse(Utils.validUrl("  ", false));
        assertNull(ShadowToast.getLatestToast());
        // normalUrl trims but leaves an existing scheme untouched.
        assertEquals("https://a.example/x", Utils.normalUrl(" https://a.example/x "));
        // The application context is not an Activity, so the lookup returns null.
        assertNull(Utils.getActivityByContext(RuntimeEnvironment.getApplication()));
    }
}
