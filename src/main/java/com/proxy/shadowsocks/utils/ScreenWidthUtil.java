/*
 * Returns the current screen width in pixels, taken from the given context's display metrics.
 */
package com.proxy.shadowsocks.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenWidthUtil {

    public static int getScreenWidth(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return dm.widthPixels;
    }

}
