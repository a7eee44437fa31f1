/*
 * Puts a native ad's headline into the ad_headline view of an inflated ad layout and hands the ad
 * to that view.
 */
package com.proxy.shadowsocks.utils;

import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import free.vpn.unblock.proxy.tianmavpn.R;

/**
 * 把原生广告的内容绑定到广告View
 */
public class NativeAdBinder {

    public static void bind(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        headlineView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineView);
        // Comes after the headline view is registered, so the ad is attached with its assets
        // known.
        adView.setNativeAd(nativeAd);
    }
}
