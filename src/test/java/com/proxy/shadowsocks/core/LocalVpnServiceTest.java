/*
 * Runs LocalVpnService and reads its state reports from the default EventBus through onState,
 * which queues only values above 100. The first test starts a real ss-server and a local HTTP
 * server, fetches a page through the service's SOCKS port, then restarts the service on a wrong
 * password. The second checks which packages the per-app mode hands to the VPN builder. The
 * service is stopped by clearing LocalVpnService.isRunning, and each report is awaited with a
 * timed poll on the queue.
 */
package com.proxy.shadowsocks.core;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.proxy.shadowsocks.TestSupport;
import com.proxy.shadowsocks.utils.ShadowsocksUrls;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class LocalVpnServiceTest {

    /**
     * A blocking queue, so reports posted from other threads can be awaited with a timeout.
     */
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();

    @Subscribe
    public void onState(Integer state) {
        if (state > 100) { // not the server list's 1 and 2
            states.add(state);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregister so this test instance stops collecting reports once the test is over.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void carriesPagesThroughTheServerAndSwitchesServers() throws Exception {
        // Port 0 gives a free port. Every request is answered with status 200 and the 5-byte body
        // hello.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", e -> {
            e.sendResponseHeaders(200, 5);
            e.getResponseBody().write("hello".getBytes());
            e.close();
        });
        http.start();
        int port;
        // Picks a free port for ss-server; it is closed again before ss-server binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String url = ShadowsocksUrls.buildSsUrl("127.0.0.1", port);
        String password = url.split("[:@]")[2];
        // Outbound connections and name look-ups stay on this machine: a wrong key reads a random target
        Process ss = new ProcessBuilder("ss-server", "-s", "127.0.0.1", "-p", "" + port, "-k", password,
                "-m", "aes-256-cfb", "-b", "127.0.0.1", "-d", "127.0.0.1").start();
        try {
            // Waits up to 50 × 100 ms for ss-server to listen; the assert fails the test after 50
            // tries.
            for (int i = 0; !connects(port); i++) {
                assertTrue(i < 50);
                Thread.sleep(100);
            }
            LocalVpnService.proxyUrl = url;
            ServiceController<LocalVpnService> service =
                    Robolectric.buildService(LocalVpnService.class).create().startCommand(0, 1);
            assertEquals(102, (int) states.poll(5, SECONDS));
            assertTrue(LocalVpnService.isRunning);
            // The reply includes status line and headers, so only its end is compared.
            assertTrue(fetch(http).endsWith("hello"));

            // Switched to a server entry with another password: the old tunnel ends unannounced
            LocalVpnService.proxyUrl = url.replace(password, "wrong");
            // Restarting with startId 2 reports 102 again. With the wrong key, fetch gets nothing
            // back, and no further report comes within 500 ms.
            service.startCommand(0, 2);
            assertEquals(102, (int) states.poll(5, SECONDS));
            assertEquals("", fetch(http));
            assertNull(states.poll(500, MILLISECONDS));

            // Clearing the flag is how the service is stopped; it then reports 103 and calls
            // stopSelf with the latest startId, 2.
            LocalVpnService.isRunning = false;
            assertEquals(103, (int) states.poll(5, SECONDS));
            assertEquals(2, shadowOf(service.get()).getStopSelfId());
        } finally {
            ss.destroy();
            http.stop(0);
        }
    }

    @Test
    public void perAppModeLimitsTheTunnelToTheChosenApps() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new PerAppProxyManager(app);
        // The app's own package is installed and uninstalled.since is not; only the installed one
        // may reach ShadowVpnBuilder.allowedApps.
        AppSelectionManager.instance.addApp(app.getPackageName());
        AppSelectionManager.instance.addApp("uninstalled.since");
        VpnState.instance.setEnabled(true);
        // Nothing listens on port 1; this test needs only the interface to be built and 102
        // reported, not a working tunnel.
        LocalVpnService.proxyUrl = "ss://aes-256-cfb:x@127.0.0.1:1";
        ServiceController<LocalVpnService> service =
                Robolectric.buildService(LocalVpnService.class).create().startCommand(0, 1);
        assertEquals(102, (int) states.poll(5, SECONDS));
        assertEquals(Arrays.asList(app.getPackageName()), ShadowVpnBuilder.allowedApps);

        // With the mode off, a restart leaves allowedApps empty, so no package list is applied.
        VpnState.instance.setEnabled(false);
        service.startCommand(0, 2);
        assertEquals(102, (int) states.poll(5, SECONDS));
        assertTrue(ShadowVpnBuilder.allowedApps.isEmpty());
        LocalVpnService.isRunning = false;
        assertEquals(103, (int) states.poll(5, SECONDS));
    }

    private static boolean connects(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Connects through the SOCKS proxy at the service's socksPort to the HTTP server, sends a
     * one-shot HTTP/1.0 request and reads until the peer closes. The 2 s read timeout and any
     * other IOException give "", which the wrong-password step expects.
     */
    private static String fetch(HttpServer http) {
        Proxy socks = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", LocalVpnService.socksPort));
        try (Socket s = new Socket(socks)) {
            s.setSoTimeout(2000);
            s.connect(http.getAddress());
            s.getOutputStream().write("GET / HTTP/1.0\r\nConnection: close\r\n\r\n".getBytes());
            return new String(s.getInputStream().readAllBytes());
        } catch (IOException e) {
            return "";
        }
    }
}
