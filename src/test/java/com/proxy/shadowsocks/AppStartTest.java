/*
 * Robolectric tests of a first and a later app start. launch checks the manifest's application
 * class, finds the launcher activity through the package manager and drives it through setup;
 * nextStarted then reads which activity it opened.
 */
package com.proxy.shadowsocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.proxy.lib.prefs.PrefsHelper;
import com.proxy.shadowsocks.activity.HomeActivity;
import com.proxy.shadowsocks.activity.PrivacyPolicyActivity;
import com.proxy.shadowsocks.base.BaseApplication;

import free.vpn.unblock.proxy.tianmavpn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the app as Android does: the manifest's application, then its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent, so the test follows whatever the manifest names
        // as launcher.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, resume and visible, as a real launch would.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start,
        // and null once none is left.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsPolicyAndAcceptOpensHome() throws Exception {
        Activity activity = launch();
        View accept = activity.findViewById(R.id.accept_layout);
        assertEquals(View.VISIBLE, accept.getVisibility());
        activity.findViewById(R.id.policy_text).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted(activity));

        // Accepting must open home, finish the entry screen and store privacy_policy as true.
        accept.performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
        assertTrue(PrefsHelper.getBoolean("privacy_policy", false));
    }

    @Test
    public void laterStartShowsLogoAndReachesHomeWhenTheAdFails() throws Exception {
        // Acts as if the policy was accepted on an earlier run, so the accept panel stays hidden.
        PrefsHelper.putBoolean("privacy_policy", true);
        Activity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.accept_layout).getVisibility());
        // Runs the posted main-thread work; with the ad failing, the screen goes straight on to
        // home.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
        // The 5.5 s fallback must not open home a second time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The home start was already taken above, so any second start would show up here.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
