/*
 * Tests ServerListActivity against a local Python script that serves a server list. setUp waits
 * out any refresh still running, resets the singletons, empties app_prefs and picks a free port;
 * it then hands the app the list URL through a system property. Each test chooses whether to start
 * the script, opens the activity through open, which also waits for its refresh, and reads the
 * rows, the latest toast or the current server. tearDown destroys every opened activity, stops the
 * script and clears the property.
 */
package com.proxy.shadowsocks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.proxy.lib.prefs.PrefsHelper;
import com.proxy.shadowsocks.TestSupport;
import com.proxy.shadowsocks.utils.ServerRefresher;
import com.proxy.shadowsocks.utils.VpnManager;

import free.vpn.unblock.proxy.tianmavpn.R;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The server list fetched from the stand-in service (stubs/serverlist), as a user opens and refreshes it. */
@RunWith(RobolectricTestRunner.class)
public class ServerListActivityTest {

    /**
     * Every controller built by open is kept here so tearDown can destroy it, even when a test
     * fails midway.
     */
    private final List<ActivityController<ServerListActivity>> opened = new ArrayList<>();
    private Process server;
    private int port;

    @Before
    public void setUp() throws Exception {
        // The app's startup refresh ends (and its result is delivered) before anything starts afresh.
        awaitRefresh();
        TestSupport.reset();
        // Each test starts with app_prefs empty; emptyCacheFetchesOnOpenAndFailureToasts depends
        // on there being no list left from another test.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", 0).edit().clear().commit();
        // Binding port 0 gets a free port, and closing the socket leaves it unused, so a fetch
        // before startServer fails to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The tests count on the app reading its list URL from this property: fetches fail before
        // startServer and succeed after it on the same port.
        System.setProperty("drprincess.server_list_url", "http://127.0.0.1:" + port + "/servers");
    }

    @After
    public void tearDown() {
        for (ActivityController<ServerListActivity> c : opened) {
            c.destroy();
        }
        if (server != null) {
            server.destroy();
        }
        System.clearProperty("drprincess.server_list_url");
    }

    private void startServer() throws Exception {
        // The script path is relative, so the tests must run from the directory holding stubs, and
        // python3 must be on the path; its stderr is thrown away.
        server = new ProcessBuilder("python3", "stubs/serverlist/server.py", "" + port)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Up to 101 connection attempts 50 ms apart, about 5 s; after the last one the connection
        // error is thrown, so the test fails rather than hangs.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                if (i == 100) throw e;
                Thread.sleep(50);
            }
        }
    }

    private static void awaitRefresh() throws InterruptedException {
        // Waits up to 500 × 20 ms = 10 s for the refreshing flag to drop, then runs the main
        // looper so that the results and toasts posted to it land.
        for (int i = 0; i < 500 && ServerRefresher.getInstance().refreshing; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ServerListActivity open() throws InterruptedException {
        // setup takes the activity through create, start and resume, which is what begins its
        // refresh.
        opened.add(Robolectric.buildActivity(ServerListActivity.class).setup());
        awaitRefresh();
        return opened.get(opened.size() - 1).get();
    }

    /** The names the list shows, row by row. */
    private static List<String> rows(ServerListActivity activity) {
        ListView list = activity.findViewById(R.id.list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built by getView from the adapter rather than read from laid-out
            // children, so rows off screen are counted too.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.server_name)).getText().toString());
        }
        return names;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void emptyCacheFetchesOnOpenAndFailureToasts() throws Exception {
        // With nothing cached and nothing listening, the list stays empty and the failure toast
        // shows.
        assertTrue(rows(open()).isEmpty());
        assertEquals(string(R.string.refresh_failed), ShadowToast.getTextOfLatestToast());

        startServer();
        List<String> names = rows(open());
        // The five rows and their names come from the script's data; the default entry must come
        // first, under the server_name_default string.
        assertEquals(5, names.size());
        assertEquals(string(R.string.server_name_default), names.get(0));
        assertTrue(names.contains("Germany"));
        assertTrue(names.contains("Japan - Tokyo"));
        assertEquals(string(R.string.refresh_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuRefreshShowsTheNewList() throws Exception {
        // Caches one entry in the lenient form the parser takes. It is shown on open even though
        // the server runs, and only the menu refresh replaces it with the five fetched rows.
        PrefsHelper.putString("server_data_key", "[{host:'127.0.0.1',port:8300,countryCode:'FR',city:'Paris'}]");
        startServer();
        ServerListActivity activity = open();
        assertEquals(1, rows(activity).size());

        shadowOf(activity).clickMenuItem(R.id.server_refresh);
        awaitRefresh();
        assertEquals(5, rows(activity).size());
    }

    @Test
    public void fetchWithDefaultEntryMakesItTheCurrentServer() throws Exception {
        // Creates the VpnManager before the fetch; the test relies on it existing so that the
        // default entry becomes its current server.
        VpnManager.getInstance();
        startServer();
        open();
        assertEquals(string(R.string.server_name_default), VpnManager.getInstance().getCurrentServer().name);
        assertTrue(VpnManager.getInstance().getCurrentServer().url.contains("@127.0.0.1:"));
    }
}
