package com.proxy.shadowsocks.event;

/**
 * Posted when the app comes back to the foreground and the relive interstitial is shown.
 */
public class ReliveAdShowEvent {
}
