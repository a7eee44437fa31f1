/*
 * Applies a bundled asset font to a TextView and returns the same view for chaining; every call
 * creates a new Typeface from the asset, and a null view is returned unchanged.
 */
package com.proxy.shadowsocks.utils;

import android.graphics.Typeface;
import android.widget.TextView;

import com.proxy.shadowsocks.base.BaseApplication;

public class FontUtil {

    public static TextView applyAntonFont(TextView textView) {
        Typeface typeface = Typeface.createFromAsset(BaseApplication.getInstance().getAssets(), "fonts/Anton-Regular.ttf");
        if (textView != null) {
            textView.setTypeface(typeface);
        }
        return textView;
    }

    public static TextView applyRalewayFont(TextView textView) {
        Typeface typeface = Typeface.createFromAsset(BaseApplication.getInstance().getAssets(), "fonts/Raleway-ExtraLight.ttf");
        if (textView != null) {
            textView.setTypeface(typeface);
        }
        return textView;
    }

}
