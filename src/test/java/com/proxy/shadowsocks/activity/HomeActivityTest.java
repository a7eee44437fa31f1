/*
 * Exercises HomeActivity end to end under Robolectric: connecting and disconnecting, a failed
 * start, connecting with no server chosen, a server switch, the rating prompt, the drawer menu and
 * the back key. setUp resets the singletons, builds the activity and runs the looper briefly. The
 * helpers do the waiting: until alternates real sleeps with looper time so background work can
 * finish, and consentAsked waits for the VPN permission request. The service is never started by
 * Robolectric itself; tests build LocalVpnService from the recorded intent and start it by hand.
 */
package com.proxy.shadowsocks.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.proxy.lib.prefs.PrefsHelper;
import com.proxy.shadowsocks.TestSupport;
import com.proxy.shadowsocks.core.LocalVpnService;
import com.proxy.shadowsocks.utils.ServerConfig;
import com.proxy.shadowsocks.utils.ShadowsocksUrls;
import com.proxy.shadowsocks.utils.VpnManager;

import free.vpn.unblock.proxy.tianmavpn.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
    }

    /**
     * idleFor moves the main looper's clock on by 100 ms, so posts delayed by up to that much also
     * run, not only those due now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper, letting time and other threads go on, until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of a 20 ms real sleep plus 100 ms of looper time. The closing assert
        // makes a timeout fail the test instead of going on with the condition unmet.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean shown(int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void useServer(String name) {
        ServerConfig config = new ServerConfig();
        config.name = name;
        config.url = ShadowsocksUrls.buildSsUrl("127.0.0.1", 9);
        config.countryCode = "JP";
        VpnManager.getInstance().setCurrentServer(config);
    }

    /**
     * Takes started-for-result intents off the queue until one has request code 1001, the request
     * the tests answer as the user's VPN consent. Any other request taken meanwhile is dropped,
     * and the first match is returned.
     */
    private IntentForResult consentAsked() throws InterruptedException {
        List<IntentForResult> asked = new ArrayList<>();
        until(() -> {
            IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            if (started != null && started.requestCode == 1001) {
                asked.add(started);
            }
            return !asked.isEmpty();
        });
        return asked.get(0);
    }

    /**
     * The latest dialog must be a support AlertDialog or the cast fails; the looper then runs so
     * the click's effects take place.
     */
    private static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void connectsAndDisconnects() throws Exception {
        useServer("Tokyo");
        home.findViewById(R.id.connect).performClick();
        // Answering the consent request with RESULT_OK moves the button to the connecting text
        // before the service has even run.
        shadowOf(home).receiveResult(consentAsked().intent, Activity.RESULT_OK, null);
        assertEquals(home.getString(R.string.connect_state_connecting),
                ((TextView) home.findViewById(R.id.connect)).getText().toString());
        // Robolectric only records startService, so the test builds the service from that exact
        // intent and delivers startCommand itself.
        Intent service = shadowOf(home).getNextStartedService();
        Robolectric.buildService(LocalVpnService.class, service).create().startCommand(0, 0);
        until(() -> shown(R.id.connected_text_layout) && !shown(R.id.no_connect_text_layout));
        assertEquals("Tokyo", ((TextView) home.findViewById(R.id.server_name)).getText().toString());

        // A click while connected asks for confirmation; the positive button disconnects, and the
        // layouts swap back.
        home.findViewById(R.id.connect).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        until(() -> shown(R.id.no_connect_text_layout) && !shown(R.id.connected_text_layout));
        assertFalse(VpnManager.getInstance().isVpnRunning());
    }

    @Test
    public void aFailedStartShowsConnectAndAReportedConnectionShowsConnected() throws Exception {
        useServer("Tokyo");
        // The test relies on the service starting with this unusable URL, so the start fails and
        // isStarting turns false with the button back at connect.
        LocalVpnService.proxyUrl = "ss://broken";
        home.findViewById(R.id.connect).performClick();
        shadowOf(home).receiveResult(consentAsked().intent, Activity.RESULT_OK, null);
        Robolectric.buildService(LocalVpnService.class, shadowOf(home).getNextStartedService()).create().startCommand(0, 0);
        until(() -> !VpnManager.getInstance().isStarting());
        TextView button = home.findViewById(R.id.connect);
        assertEquals(home.getString(R.string.connect_state_connect), button.getText().toString());

        // The test treats 101 as a connected report posted as the service posts its states. The
        // text changes without a looper run, so the subscriber is called during post here.
        EventBus.getDefault().post(101);
        assertEquals(home.getString(R.string.connect_state_connected), button.getText().toString());
    }

    @Test
    public void connectWithoutServerOpensTheListAndAPickThereConnects() throws Exception {
        // Without a current server, connect shows the config_init toast, expands the bottom sheet
        // and opens ServerListActivity.
        home.findViewById(R.id.connect).performClick();
        assertEquals(home.getString(R.string.config_init), ShadowToast.getTextOfLatestToast());
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(home.findViewById(R.id.bottom_sheet));
        until(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(ServerListActivity.class.getName(), list.getComponent().getClassName());

        // Caches one server so that the list built from the recorded intent has a row 0 to pick;
        // host and port then show up in proxyUrl.
        PrefsHelper.putString("server_data_key", "[{\"host\":\"127.0.0.1\",\"port\":8390,\"countryCode\":\"JP\",\"city\":\"Tokyo\"}]");
        ServerListActivity picker = Robolectric.buildActivity(ServerListActivity.class, list).setup().get();
        ((ListView) picker.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        consentAsked();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertEquals(ShadowsocksUrls.buildSsUrl("127.0.0.1", 8390), LocalVpnService.proxyUrl);
    }

    @Test
    public void aSwitchWithTheSheetDownConnectsAtOnce() throws Exception {
        useServer("Tokyo");
        // With the sheet collapsed, a switch goes straight to the consent request; this test
        // checks only that the request appears.
        VpnManager.getInstance().switchServer(null);
        consentAsked();
    }

    @Test
    public void everyThirdConnectionAsksForARating() throws Exception {
        useServer("Tokyo");
        // onVpnRetry(true) is called directly three times. The first two show no dialog even after
        // idling, and the third shows the rating dialog at once. Accepting it sets fivestar and
        // starts a VIEW intent.
        home.onVpnRetry(true);
        home.onVpnRetry(true);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        home.onVpnRetry(true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PrefsHelper.getBoolean("fivestar", false));
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
        ResolveInfo page = new ResolveInfo();
        page.activityInfo = new ActivityInfo();
        page.activityInfo.packageName = "com.facebook.katana";
        page.activityInfo.name = "Page";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(facebook, page);
        ListView menu = home.findViewById(R.id.snap_navigation_menu_list);
        List<String> opened = new ArrayList<>();
        // Clicks every entry in order and records the started component's class name, or else the
        // action without its prefix plus the data (CHOOSER has none). The list must equal the
        // seven entries below in this order.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            menu.performItemClick(null, i, i);
            Intent intent = shadowOf(home).getNextStartedActivity();
            // getShortClassName returns the full name here because these classes are not under the
            // app's package name.
            opened.add(intent.getComponent() != null ? intent.getComponent().getShortClassName()
                    : intent.getAction().replace("android.intent.action.", "") + " " + intent.getData());
        }
        List<String> all = Arrays.asList("com.proxy.shadowsocks.activity.AppUsingVpnActivity",
                "com.proxy.shadowsocks.activity.FAQActivity", "com.proxy.shadowsocks.activity.FeedBackActivity",
                "CHOOSER null", "VIEW https://play.google.com/store/apps/details?id=" + home.getPackageName(),
                "VIEW fb://page/100000000000000", "com.proxy.shadowsocks.activity.AboutActivity");
        assertEquals(all, opened);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void backHidesTheAdElseGoesToTheBackground() {
        // The first back press is consumed to hide the visible ad and nothing else. The second
        // moves the task to the back without finishing the activity; both calls return true.
        View ad = home.findViewById(R.id.ad_layout);
        ad.setVisibility(View.VISIBLE);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.GONE, ad.getVisibility());
        assertFalse(shadowOf(home).isTaskMovedToBack());
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());
    }
}
