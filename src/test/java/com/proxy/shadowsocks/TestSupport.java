/*
 * Puts the app's singletons and static flags back to their empty state so that each Robolectric
 * test builds its own objects. reset nulls the private static instance field of each listed class
 * by reflection and turns the static running and enabled flags off. Tests call it first in setup,
 * before any activity or service is built.
 */
package com.proxy.shadowsocks;

import com.proxy.shadowsocks.core.AppSelectionManager;
import com.proxy.shadowsocks.core.LocalVpnService;
import com.proxy.shadowsocks.core.VpnState;
import com.proxy.shadowsocks.utils.AdManager;
import com.proxy.shadowsocks.utils.ServerRefresher;
import com.proxy.shadowsocks.utils.VpnManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/** The app's singletons outlive a test in Robolectric's sandbox: each test starts from none. */
public final class TestSupport {

    public static void reset() throws Exception {
        Object vpnManager = instance(VpnManager.class).get(null);
        if (vpnManager != null) {
            // Unregister before nulling the field: the default EventBus keeps its own reference to
            // a registered subscriber, so the old VpnManager would otherwise go on receiving
            // events posted in the next test.
            EventBus.getDefault().unregister(vpnManager);
        }
        for (Class<?> c : new Class<?>[]{VpnManager.class, AdManager.class, ServerRefresher.class,
                AppSelectionManager.class, VpnState.class}) {
            instance(c).set(null, null);
        }
        LocalVpnService.isRunning = false;
        VpnState.enabled = false;
    }

    /**
     * Each listed class must declare a static field named exactly instance, or getDeclaredField
     * throws and reset fails.
     */
    private static Field instance(Class<?> c) throws Exception {
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        return f;
    }
}
