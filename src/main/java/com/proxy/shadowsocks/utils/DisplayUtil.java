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

    public static void initMetrics(Context mContext) {
        if (mContext == null || mContext.getResources() == null) return;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        density = dm.density;
        densityDpi = dm.densityDpi;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        scaledDensity = dm.scaledDensity;
        screenWidthDp = pxToDp(screenWidth);
        screenHeightDp = pxToDp(screenHeight);
        statusBarHeight = getStatusBarHeight(mContext);
        topOffset = 0;
    }

    public static int getStatusBarHeight(Context mContext) {
        int result = 0;
        try {
            Class localClass = Class.forName("com.android.internal.R$dimen");
            Object localObject = localClass.newInstance();
            int i = Integer
                    .parseInt(localClass.getField("status_bar_height").get(localObject).toString());
            result = mContext.getResources().getDimensionPixelSize(i);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return result;
    }
}
