/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: only what the app calls.
 * It is an ad service, so nothing is ever loaded: every load ends in the listener's failure (no fill).
 */
package com.google.android.gms.ads;

/**
 * Only these two callbacks exist here; the SDK's AdListener also has onAdOpened, onAdClosed and
 * others, all empty by default.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
