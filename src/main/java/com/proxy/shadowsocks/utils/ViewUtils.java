/*
 * Measuring helper for code that needs a view's natural height before layout.
 */
package com.proxy.shadowsocks.utils;

import android.view.View;

public class ViewUtils {

    /**
     * The height a view wants when nothing limits it, before it is laid out.
     */
    public static int measureHeight(View view) {
        // Under UNSPECIFIED the size 0 is ignored and the view takes whatever height its content
        // needs.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return view.getMeasuredHeight();
    }
}
