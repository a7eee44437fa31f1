/*
 * Singleton that holds the selected server, starts and stops the VPN service and turns integer
 * EventBus events into listener callbacks. Creating it registers it on EventBus and builds a
 * default server from the host that AppUtil.parseServers saved. Both subscriber methods receive
 * every posted Integer, and each ignores the values meant for the other. Only one listener is held
 * at a time, and connectionState is updated even when none is set, so isStarting stays correct for
 * a screen that attaches later.
 */
package com.proxy.shadowsocks.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.proxy.lib.prefs.PrefsHelper;
import com.proxy.shadowsocks.base.BaseApplication;
import com.proxy.shadowsocks.core.LocalVpnService;

import free.vpn.unblock.proxy.tianmavpn.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VpnManager {

    private static VpnManager instance;

    /**
     * 用于监听VPN的状态
     */
    private VpnStateListener listener;

    /**
     * Set to 9001 by startVpnService, which isStarting checks; the event handler later sets 9002
     * or 9003.
     */
    private int connectionState;

    /**
     * 当前存储用户服务器的地址
     */
    private ServerConfig currentServer;

    public interface VpnStateListener {

        /**
         * 重试
         */
        void onVpnRetry(boolean retry);

        /**
         * VPN启动中
         */
        void onVpnStarting();

        /**
         * VPN已启动
         */
        void onVpnConnected();

        /**
         * 已关闭
         */
        void onVpnStopped();

        /**
         * 已切换
         */
        void onServerSwitched();
    }

    private VpnManager() {
        EventBus.getDefault().register(this);
        loadDefaultServer();
    }

    /**
     * 加载默认服务器
     */
    private void loadDefaultServer() {
        // Does nothing until a default host has been saved; each call picks a new random port, so
        // the URL changes between loads.
        if (!TextUtils.isEmpty(PrefsHelper.getString("default_server", ""))) {
            currentServer = new ServerConfig();
            currentServer.name = BaseApplication.getInstance().getString(R.string.server_name_default);
            currentServer.url = ShadowsocksUrls.buildSsUrl(PrefsHelper.getString("default_server", ""),
                    ShadowsocksUrls.randomPort());
            currentServer.countryCode = PrefsHelper.getString("default_server_country_code", "US");
            setCurrentServer(currentServer);
        }
    }

    public static VpnManager getInstance() {
        if (instance == null) {
            instance = new VpnManager();
        }
        return instance;
    }

    public void startVpn(Activity activity) {
        //Prepare for system to VPN
        Intent intent = LocalVpnService.prepare(activity);
        // prepare returns null when VPN permission was already granted; otherwise the system
        // consent screen is opened with request code 1001, and the service is not started here.
        if (intent == null) {
            startVpnService(activity); //has been authorized
        } else {
            activity.startActivityForResult(intent, 1001);
        }
    }

    /**
     * 启动VPN
     */
    public void startVpnService(Activity activity) {
        connectionState = 9001;

        if (listener != null) {
            listener.onVpnStarting();
        }

        activity.startService(new Intent(activity, LocalVpnService.class));
    }

    /**
     * 设置当前服务器，偏向于服务器当前使用中操作
     */
    public void setCurrentServer(ServerConfig server) {
        // Null is ignored; an empty url still replaces the current server but leaves
        // LocalVpnService.proxyUrl unchanged.
        if (server != null) {
            currentServer = server;

            if (!TextUtils.isEmpty(currentServer.url)) {
                LocalVpnService.proxyUrl = currentServer.url;
            }
        }
    }

    public void switchServer(ServerConfig server) {
        // Only clears the running flag, then changes the server and notifies the listener; it does
        // not start the VPN again.
        stopVpn();
        setCurrentServer(server);

        if (listener != null) {
            listener.onServerSwitched();
        }
    }

    public ServerConfig getCurrentServer() {
        return currentServer;
    }

    public void stopVpn() {
        // Stopping is signalled only through the service's static flag.
        LocalVpnService.isRunning = false;
    }

    public boolean isVpnRunning() {
        return LocalVpnService.isRunning;
    }

    public boolean isStarting() {
        return connectionState == 9001;
    }

    /**
     * Maps 103 to stopped, 101 to connected and 102 to retry; other values, such as the refresh
     * codes 1 and 2, change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVpnStateChanged(Integer state) {
        // The state is kept even while no screen listens
        if (state == 103) {
            connectionState = 9003;
            if (listener != null) listener.onVpnStopped();
        } else if (state == 101) {
            connectionState = 9003;
            if (listener != null) listener.onVpnConnected();
        } else if (state == 102) {
            connectionState = 9002;
            if (listener != null) listener.onVpnRetry(true);
        }
    }

    public void setListener(VpnStateListener listener) {
        this.listener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefreshServerData(Integer type) {
        // Rebuilds the default only after a successful refresh, and only when no server is chosen
        // or the chosen one has the default name, so a server the user picked is not replaced.
        if (type == 1 && (currentServer == null || currentServer.name.equals(
                BaseApplication.getInstance().getString(R.string.server_name_default)))) {
            //尝试更新默认服务器
            loadDefaultServer();
        }
    }
}
