/*
 * Immutable pair of an icon resource id and a title, read by NavMenuAdapter to fill each drawer
 * row.
 */
package com.proxy.shadowsocks.view;

/**
 * One entry of the navigation drawer.
 */
public class NavMenuItem {

    private final int iconRes;
    private final String title;

    public NavMenuItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
