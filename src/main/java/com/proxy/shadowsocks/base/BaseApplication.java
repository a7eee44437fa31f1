/*
 * Process-wide start-up: keeps a static handle to itself, installs the activity lifecycle tracker,
 * records the first install time, then sets up display metrics and starts a server refresh.
 */
package com.proxy.shadowsocks.base;

import android.app.Application;

import com.proxy.lib.prefs.PrefsHelper;
import com.proxy.shadowsocks.utils.ActivityLifecycleTracker;
import com.proxy.shadowsocks.utils.DisplayUtil;
import com.proxy.shadowsocks.utils.ServerRefresher;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since PrefsHelper and other helpers reach the context through getInstance.
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        //记录安装时间
        if (PrefsHelper.getLong("install_time", 0L) == 0L) {
            // Written only while the stored value is still the 0 default, so it keeps the first
            // launch's time.
            PrefsHelper.putLong("install_time", System.currentTimeMillis());
        }
        DisplayUtil.initMetrics(this);
        ServerRefresher.getInstance().refreshServers(true);
    }

    public boolean isInForeground() {
        return ActivityLifecycleTracker.inForeground;
    }
}
