package com.proxy.shadowsocks.core;

import static org.junit.Assert.*;

import com.proxy.shadowsocks.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PerAppProxyManagerTest {

    @Test
    public void savedSelectionSurvivesRestart() throws Exception {
        TestSupport.reset();
        new PerAppProxyManager(RuntimeEnvironment.getApplication());
        AppSelectionManager.instance.addApp("a.one");
        AppSelectionManager.instance.addApp("a.two");
        AppSelectionManager.instance.removeApp("a.one");
        VpnState.instance.setEnabled(true);

        VpnState.enabled = false;
        new PerAppProxyManager(RuntimeEnvironment.getApplication());
        assertEquals(1, AppSelectionManager.instance.selectedApps.size());
        assertTrue(AppSelectionManager.instance.isSelected("a.two"));
        assertTrue(VpnState.enabled);
    }
}
