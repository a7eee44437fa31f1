/*
 * Feeds three servers to AppUtil.parseServers and checks the names it builds and the order they
 * come in. City DEFAULT gives the server_name_default name and is moved first, and its host and
 * country code are stored in PrefsHelper. City NA gives the country name alone, and any other city
 * gives country - city, e.g. DE and Berlin give Germany - Berlin.
 */
package com.proxy.shadowsocks.utils;

import static org.junit.Assert.assertEquals;

import com.proxy.lib.prefs.PrefsHelper;
import com.proxy.shadowsocks.TestSupport;
import com.proxy.shadowsocks.bean.ServerBean;

import free.vpn.unblock.proxy.tianmavpn.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParseServersTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void cityDecidesNameAndDefaultGoesFirstAndIsStored() {
        List<String> names = new ArrayList<>();
        for (ServerBean s : AppUtil.parseServers("[{host:'127.0.0.1',countryCode:'DE',city:'Berlin'},"
                + "{host:'127.0.0.2',countryCode:'JP',city:'NA'},{host:'127.0.0.3',countryCode:'FR',city:'DEFAULT'}]")) {
            names.add(s.getName());
        }
        String def = RuntimeEnvironment.getApplication().getString(R.string.server_name_default);
        assertEquals(Arrays.asList(def, "Germany - Berlin", "Japan"), names);
        assertEquals("127.0.0.3", PrefsHelper.getString("default_server", ""));
        assertEquals("FR", PrefsHelper.getString("default_server_country_code", ""));
    }
}
