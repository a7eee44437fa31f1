/*
 * Adds nothing to SwipeRefreshLayout; the two constructors cover creation from code and from
 * layout XML.
 */
package com.proxy.shadowsocks.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 服务器列表的下拉刷新控件
 */

public class SimpleSwipeRefreshLayout extends SwipeRefreshLayout {

    public SimpleSwipeRefreshLayout(Context context) {
        super(context);
    }

    public SimpleSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
