/*
 * Counts started-but-not-stopped activities to tell when the app comes back from the background,
 * and on that change may show the relive interstitial through AdManager. onActivityStarted checks
 * the counter before it increments it, so only the first start after every activity has stopped
 * qualifies. onActivityStopped decrements the counter and records whether the last activity to
 * stop was the Google ads AdActivity.
 */
package com.proxy.shadowsocks.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.proxy.lib.prefs.PrefsHelper;
import com.proxy.shadowsocks.event.ReliveAdShowEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity生命周期跟踪，在从后台切换到前台时进行一些操作。
 */

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    //是否在前台
    public static boolean inForeground;

    /**
     * Started minus stopped activities; zero or less means none is visible, so the next start
     * counts as a return from the background.
     */
    private int activityStartCount;

    //广告activity是否打开
    private boolean adActivityOpen;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        inForeground = true;

        //如果返回前台并且显示的HomeActivity，并且广告已经加载好，显示广告
        if (activityStartCount <= 0 && "com.proxy.shadowsocks.activity.HomeActivity".equals(activity.getClass().getName())
                && !adActivityOpen && AdManager.getInstance().isReliveAdReady()) {
            //显示广告
            EventBus.getDefault().post(new ReliveAdShowEvent());
            // The ad is shown and the time is recorded only after isReliveAdReady passed, which
            // enforces its 10 second gap.
            AdManager.getInstance().showInterstitial();
            //记录显示时间
            PrefsHelper.putLong("relive_ad_show_time", System.currentTimeMillis());
        }
        activityStartCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityStartCount--;
        if (activityStartCount <= 0) {
            inForeground = false;
            // Remembers that the ad screen itself was the last to stop, so coming back from it
            // does not trigger another relive ad.
            if ("com.google.android.gms.ads.AdActivity".equals(activity.getClass().getName())) {
                adActivityOpen = true;
            } else {
                adActivityOpen = false;
            }
        } else {
            inForeground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
