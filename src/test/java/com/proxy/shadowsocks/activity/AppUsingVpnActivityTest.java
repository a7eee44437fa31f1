/*
 * Drives AppUsingVpnActivity, the screen that picks which launcher apps go through the VPN. setUp
 * registers two fake launcher apps with the shadow package manager before the activity is built,
 * and loadedList waits for the list to be filled. The tests then click rows and the switch and
 * read the result back from PrefsHelper and AppSelectionManager. The second test also checks the
 * confirm dialog shown on leaving after a change while the VPN runs.
 */
package com.proxy.shadowsocks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannedString;
import android.widget.TextView;

import com.proxy.lib.prefs.PrefsHelper;
import com.proxy.shadowsocks.TestSupport;
import com.proxy.shadowsocks.core.AppSelectionManager;
import com.proxy.shadowsocks.core.LocalVpnService;
import com.proxy.shadowsocks.core.PerAppProxyManager;

import free.vpn.unblock.proxy.tianmavpn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUsingVpnActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Registers Mail and News under the main launcher intent; the first test expects exactly
        // these two rows, Mail as row 0 and News as row 1.
        for (String name : new String[]{"Mail", "News"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = "com.example." + name;
            info.activityInfo.name = "Main";
            info.nonLocalizedLabel = name.equals("News") ? new SpannedString(name) : name; // a styled label
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
        // The constructor is called only for its effect; the tests rely on it to set up
        // AppSelectionManager.instance, which reset left null.
        new PerAppProxyManager(RuntimeEnvironment.getApplication());
    }

    /**
     * The adapter is set some time after the activity starts, so this polls up to 250 times,
     * running the main looper and sleeping 20 ms each time (about 5 s in all). It then idles once
     * more so the rows exist. If no adapter ever comes, the list is still returned and the
     * caller's asserts fail.
     */
    private static RecyclerView loadedList(AppUsingVpnActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.list);
        for (int i = 0; i < 250 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void listsOtherLauncherAppsAndSavesChoice() throws Exception {
        AppUsingVpnActivity activity = Robolectric.setupActivity(AppUsingVpnActivity.class);
        RecyclerView list = loadedList(activity);
        assertEquals(2, list.getChildCount());
        assertEquals("Mail", ((TextView) list.getChildAt(0).findViewById(R.id.tv_app_label)).getText().toString());

        // Ticks News (row 1) and then turns the switch on; with an app chosen the switch shows On
        // and app_using_key becomes true.
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.iv_switch).performClick();
        assertTrue(activity.findViewById(R.id.iv_switch).isSelected());
        assertEquals(activity.getString(R.string.On), ((TextView) activity.findViewById(R.id.tv_switch_state)).getText().toString());
        assertTrue(PrefsHelper.getBoolean("app_using_key", false));
        // A second PerAppProxyManager is built before the checks, so they read the selection it
        // sets up rather than the activity's own objects, which is what shows the choice was
        // saved.
        new PerAppProxyManager(activity);
        assertTrue(AppSelectionManager.instance.isSelected("com.example.News"));
        assertFalse(AppSelectionManager.instance.isSelected("com.example.Mail"));
    }

    @Test
    public void switchNeedsAnAppAndLeavingAfterChangeWhileConnectedAsks() throws Exception {
        // Marks the VPN as connected, which is what makes leaving after a change ask for
        // confirmation.
        LocalVpnService.isRunning = true;
        AppUsingVpnActivity activity = Robolectric.setupActivity(AppUsingVpnActivity.class);
        RecyclerView list = loadedList(activity);
        // With no app chosen, the switch refuses: it shows the using_vpn_toast and leaves
        // app_using_key false.
        activity.findViewById(R.id.iv_switch).performClick();
        assertEquals(activity.getString(R.string.using_vpn_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsHelper.getBoolean("app_using_key", false));

        // Chooses Mail and turns the switch on, so there is an unsaved change when back is
        // pressed; the activity stays open behind a dialog instead of finishing.
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.iv_switch).performClick();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // button1 is the platform id of a dialog's positive button. After the looper runs,
        // confirming has both finished the activity and cleared isRunning.
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(LocalVpnService.isRunning);
    }
}
