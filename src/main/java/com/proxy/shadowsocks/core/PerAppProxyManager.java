/*
 * Constructing it rebuilds both singletons and reloads the per-app flag, so LocalVpnService's
 * per-app branch has AppSelectionManager.instance to read.
 */
package com.proxy.shadowsocks.core;

import android.content.Context;
import android.os.Build;

import com.proxy.lib.prefs.PrefsHelper;

/**
 * Loads the per-app state (the chosen apps and whether per-app mode is on) from the preferences.
 */
public class PerAppProxyManager {

    /** VpnService.Builder.addAllowedApplication needs API 21. */
    public static boolean supported = Build.VERSION.SDK_INT >= 21;

    public PerAppProxyManager(Context context) {
        AppSelectionManager.instance = new AppSelectionManager();
        VpnState.instance = new VpnState();
        // Off when the flag was never saved.
        VpnState.enabled = PrefsHelper.getBoolean("app_using_key", false);
    }
}
