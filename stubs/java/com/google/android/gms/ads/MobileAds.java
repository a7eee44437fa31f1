/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: only what the app calls.
 * It is an ad service, so nothing is ever loaded: every load ends in the listener's failure (no fill).
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    /**
     * Does nothing; the SDK sets itself up.
     */
    public static void initialize(Context context, String appId) {
    }
}
