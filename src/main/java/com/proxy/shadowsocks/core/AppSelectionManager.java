/*
 * Loads the saved choice once in its constructor, then keeps selectedApps and the preference in
 * step: each add or remove rewrites the whole comma-joined list. Entries are bare AppInfo objects
 * holding only a package name, which is enough because AppInfo compares by package name alone.
 */
package com.proxy.shadowsocks.core;

import android.text.TextUtils;

import com.proxy.lib.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps and the ones chosen to go through the VPN. The choice is saved as package
 * names joined by commas.
 */
public class AppSelectionManager {

    public static AppSelectionManager instance;

    public final List<AppInfo> allApps = new ArrayList<>();
    public final List<AppInfo> selectedApps = new ArrayList<>();

    AppSelectionManager() {
        for (String pkg : TextUtils.split(PrefsHelper.getString("selected_apps", ""), ",")) {
            selectedApps.add(app(pkg));
        }
    }

    public boolean isSelected(String pkg) {
        return selectedApps.contains(app(pkg));
    }

    public void addApp(String pkg) {
        // Guards against duplicates, so a package appears at most once in the saved string.
        if (!isSelected(pkg)) {
            selectedApps.add(app(pkg));
            save();
        }
    }

    public void removeApp(String pkg) {
        selectedApps.remove(app(pkg));
        save();
    }

    private void save() {
        List<String> packages = new ArrayList<>();
        for (AppInfo app : selectedApps) {
            packages.add(app.getPackageName());
        }
        // For example, selected com.a and com.b are stored as "com.a,com.b".
        PrefsHelper.putString("selected_apps", TextUtils.join(",", packages));
    }

    private static AppInfo app(String pkg) {
        AppInfo app = new AppInfo();
        app.setPackageName(pkg);
        return app;
    }
}
