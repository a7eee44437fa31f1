/*
 * Stands in for the tun device, which Robolectric has not: establish() gives a descriptor of a
 * temporary file where the device's would be, and keeps the apps the interface is limited to.
 * Robolectric has no system package service either, which the framework asks in
 * addAllowedApplication: the app's PackageManager is asked instead. (VpnService.protect is
 * already a no-op returning true under Robolectric.) Registered for all tests in
 * robolectric.properties.
 */
package com.proxy.shadowsocks.core;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {

    /** The apps the last established interface is limited to; empty means all apps. */
    public static List<String> allowedApps = new ArrayList<>();

    @RealObject
    private VpnService.Builder builder;
    private final List<String> apps = new ArrayList<>();

    @Implementation
    protected VpnService.Builder addAllowedApplication(String pkg) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(pkg, 0);
        apps.add(pkg);
        return builder;
    }

    /**
     * Never null here, unlike the framework, which returns null when the app has not been prepared
     * by VpnService.prepare.
     */
    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        allowedApps = apps;
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
