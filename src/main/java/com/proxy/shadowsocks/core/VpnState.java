/*
 * Holds the flag statically for LocalVpnService; setEnabled changes it and persists it under
 * app_using_key, which PerAppProxyManager reads back.
 */
package com.proxy.shadowsocks.core;

import com.proxy.lib.prefs.PrefsHelper;

/**
 * Whether per-app mode is on: only the selected apps then go through the VPN.
 */
public class VpnState {

    public static boolean enabled;
    public static VpnState instance;

    public void setEnabled(boolean enabled) {
        VpnState.enabled = enabled;
        PrefsHelper.putBoolean("app_using_key", enabled);
    }
}
