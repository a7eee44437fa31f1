/*
 * Label and icon are display data only: ordering, equality and hashing all use the package name,
 * so a bare AppInfo holding just a package name matches a fully filled one, as AppSelectionManager
 * relies on.
 */
package com.proxy.shadowsocks.core;

import android.graphics.drawable.Drawable;

/**
 * An app that can be chosen for the VPN. Two are the same app when their package names are equal.
 */
public class AppInfo implements Comparable<AppInfo> {

    private String label;
    private String packageName;
    private Drawable icon;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public int compareTo(AppInfo other) {
        // Orders by package name, in line with equals, so sorted collections and sets agree on
        // duplicates.
        return packageName.compareTo(other.packageName);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AppInfo && packageName.equals(((AppInfo) other).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
