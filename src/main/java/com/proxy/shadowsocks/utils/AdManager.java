/*
 * Lazily created singleton that owns the Google Mobile Ads state: two interstitials (relive and
 * server list), two cached native ads (home and result) and a pass-through native loader. Each
 * cached ad has a loading flag that is set before its request and cleared by its listener, so a
 * new load starts only when none is in flight. Show and take methods always start the next load
 * afterward, so callers never request one themselves. The timing rules come from timestamps kept
 * in PrefsHelper.
 */
package com.proxy.shadowsocks.utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.proxy.lib.prefs.PrefsHelper;
import com.proxy.shadowsocks.base.BaseApplication;

/**
 * 管理谷歌广告
 */

public class AdManager {

    private static AdManager instance;

    private InterstitialAd reliveAd;

    private UnifiedNativeAd homeNativeAd;
    private UnifiedNativeAd resultNativeAd;

    private InterstitialAd serverListAd;

    private boolean reliveAdLoading;
    private boolean serverListLoading;
    private boolean homeNativeAdLoading;
    private boolean resultNativeAdLoading;

    /**
     * Building the singleton initializes the SDK and starts both interstitial loads, so the first
     * getInstance call already sends network requests.
     */
    private AdManager() {
        initAds();
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private void initAds() {
        MobileAds.initialize(BaseApplication.getInstance(), "ADMOB_APP_ID");
        loadInterstitial();
        loadServerListAd();
    }

    /**
     * Replaces reliveAd with a fresh InterstitialAd on each call; the flag stops a second request
     * while one is pending, and both listener callbacks clear it so that a failed load is retried
     * on the next showInterstitial.
     */
    private synchronized void loadInterstitial() {
        if (reliveAdLoading) {
            return;
        }
        reliveAdLoading = true;
        reliveAd = new InterstitialAd(BaseApplication.getInstance());
        reliveAd.setAdUnitId("ADMOB_INTERSTITIAL_UNIT_ID");
        reliveAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                reliveAdLoading = false;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                reliveAdLoading = false;
            }
        });
        reliveAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Besides the in-flight guard, it skips loading for six hours (21600000 ms) after install_time
     * and for 30 minutes (1800000 ms) after server_list_ad_show_time, and a missing key reads as
     * 0, so that check passes. Example: installed 7 hours ago and last shown 10 minutes ago, the
     * second check returns without loading.
     */
    private synchronized void loadServerListAd() {
        if (serverListLoading) {
            return;
        }

        //安装6个小时内，不显示
        if (System.currentTimeMillis() - PrefsHelper.getLong("install_time", 0L)
                < 21600000L) {
            return;
        }

        //30分钟内不再显示
        if (System.currentTimeMillis() - PrefsHelper.getLong("server_list_ad_show_time", 0L)
                < 1800000L) {
            return;
        }

        serverListLoading = true;

        serverListAd = new InterstitialAd(BaseApplication.getInstance());
        serverListAd.setAdUnitId("ADMOB_SERVER_LIST_UNIT_ID");
        serverListAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                serverListLoading = false;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                serverListLoading = false;
            }
        });
        serverListAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows only an ad that has already loaded, then always calls loadInterstitial so the next one
     * is fetched; if one is still loading, the guard makes that call do nothing.
     */
    public void showInterstitial() {
        if (reliveAd != null && reliveAd.isLoaded()) {
            reliveAd.show();
        }
        loadInterstitial();
    }

    public void showServerListAd() {
        if (serverListAd != null && serverListAd.isLoaded()) {
            serverListAd.show();
        }
        loadServerListAd();
    }

    /**
     * True only when more than 10 s have passed since relive_ad_show_time and a loaded relive ad
     * exists; for example, shown at t and checked at t+8 s gives false even if an ad is loaded.
     */
    public boolean isReliveAdReady() {
        return System.currentTimeMillis() - PrefsHelper.getLong("relive_ad_show_time", 0L)
                > 10 * 1000 && reliveAd != null && reliveAd.isLoaded();
    }

    public boolean isServerListAdReady() {
        return serverListAd != null && serverListAd.isLoaded();
    }

    /**
     * Caches nothing: each call builds a new loader and passes the ad and the failure events
     * straight to the caller's callback and listener, with video starting muted.
     */
    public void loadNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener callback,
                              AdListener listener) {
        AdLoader.Builder builder =
                new AdLoader.Builder(BaseApplication.getInstance(), "ADMOB_NATIVE_UNIT_ID");

        builder.forUnifiedNativeAd(callback);

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(listener)
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Keeps at most one home native ad: it returns early while a load is running or while an
     * untaken ad is cached. Success stores the ad and clears the flag; failure clears both, so the
     * next has or take call tries again.
     */
    public synchronized void preloadHomeNativeAd() {
        if (homeNativeAdLoading || homeNativeAd != null) return;
        homeNativeAdLoading = true;

        AdLoader.Builder builder =
                new AdLoader.Builder(BaseApplication.getInstance(), "ADMOB_HOME_NATIVE_UNIT_ID");

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                homeNativeAdLoading = false;
                homeNativeAd = ad;
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                homeNativeAdLoading = false;
                homeNativeAd = null;
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Availability is read before preloadHomeNativeAd runs, so a false answer still starts a load
     * for a later check.
     */
    public boolean hasHomeNativeAd() {
        boolean exists = homeNativeAd != null && !homeNativeAdLoading;
        preloadHomeNativeAd();
        return exists;
    }

    /**
     * Hands the cached ad out once and clears it; the result is null if none is cached, and a
     * replacement load starts at once.
     */
    public UnifiedNativeAd takeHomeNativeAd() {
        UnifiedNativeAd ad = homeNativeAd;
        homeNativeAd = null;
        preloadHomeNativeAd();
        return ad;
    }

    /**
     * Same scheme as preloadHomeNativeAd, using the result unit and the result fields.
     */
    public synchronized void preloadResultNativeAd() {
        if (resultNativeAdLoading || resultNativeAd != null) return;
        resultNativeAdLoading = true;

        AdLoader.Builder builder =
                new AdLoader.Builder(BaseApplication.getInstance(), "ADMOB_RESULT_NATIVE_UNIT_ID");

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                resultNativeAdLoading = false;
                resultNativeAd = ad;
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                resultNativeAdLoading = false;
                resultNativeAd = null;
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public boolean hasResultNativeAd() {
        boolean exists = resultNativeAd != null && !resultNativeAdLoading;
        preloadResultNativeAd();
        return exists;
    }

    public UnifiedNativeAd takeResultNativeAd() {
        UnifiedNativeAd ad = resultNativeAd;
        resultNativeAd = null;
        preloadResultNativeAd();
        return ad;
    }
}
