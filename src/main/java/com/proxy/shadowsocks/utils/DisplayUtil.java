/*
 * Caches display metrics in static fields filled by initMetrics, which must run before the
 * conversions are meaningful. Until then density is 0, so dpToPx returns 0 and pxToDp gives a
 * non-finite value.
 */
package com.proxy.shadowsocks.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static int densityDpi;
    public static float scaledDensity;

    public static float screenWidthDp;
    public static float screenHeightDp;

    public static int statusBarHeight;

    public static int topOffset;

    /**
     * dp转换px
     *
     * @param dpValue dp值
     * @return px值
     */
    public static int dpToPx(float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 10 dp at density
        // 2.75 is 27.5 + 0.5, which gives 28 px.
        return (int) (dpValue * density + 0.5);
    }

    /**
     * px转换为dp
     *
     * @param pxValue px值
     * @return dp值
     */
    public static float pxToDp(int pxValue) {
        return pxValue / density;
    }

    public static void initMetrics(Context context) {
        // Leaves every field as it was when the context or its resources are missing.
        if (context == null || context.getResources() == null) return;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        densityDpi = dm.densityDpi;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        scaledDensity = dm.scaledDensity;
        screenWidthDp = pxToDp(screenWidth);
        screenHeightDp = pxToDp(screenHeight);
        statusBarHeight = getStatusBarHeight(context);
        topOffset = 0;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Reads the platform's internal status bar dimension through reflection; any failure
            // is printed and 0 is returned.
            Class dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimen = dimenClass.newInstance();
            int resourceId = Integer
                    .parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
            result = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
