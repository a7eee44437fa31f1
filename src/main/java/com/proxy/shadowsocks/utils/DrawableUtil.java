/*
 * Looks up drawables in the app's own resources, either by lower-cased name or by id.
 */
package com.proxy.shadowsocks.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class DrawableUtil {

    /**
     * 通过名称获取图片，名称用小写
     * @param context 上下文
     * @param name 名称
     * @return res
     */
    public static Drawable getDrawableByName(Context context, String name) {
        Drawable drawable = null;
        try {
            // A null name, an unknown name (identifier 0) or a failed lookup is caught here and
            // gives null instead of an exception.
            drawable = getDrawableCompat(context, getResourceIdByName(context, name.toLowerCase()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    private static int getResourceIdByName(Context context, String name) {
        Context appContext = context.getApplicationContext();
        return appContext.getResources().getIdentifier(name, "drawable", appContext.getPackageName());
    }

    public static Drawable getDrawableCompat(Context context, int drawableId) {
        Context appContext = context.getApplicationContext();
        // Both branches use the application context; from LOLLIPOP on it goes through
        // ContextCompat, and before that through the older Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(appContext, drawableId);
        } else {
            return appContext.getResources().getDrawable(drawableId);
        }
    }
}
