/*
 * Singleton that fetches the server list on a background thread by posting a form with the pkn
 * value from DR_JNIUtil.c to the address that DR_JNIUtil.b returns Base64-encoded. On success the
 * body and the time are stored in PrefsHelper, parseServers runs for the default server values it
 * saves, and the integer 1 is posted on EventBus. A failure status or an IOException posts 2
 * instead. The refreshing flag lets only one request run at a time.
 */
package com.proxy.shadowsocks.utils;

import android.util.Base64;

import com.proxy.lib.prefs.PrefsHelper;
import com.proxy.shadowsocks.base.BaseApplication;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 服务器列表刷新
 */

public class ServerRefresher {

    private static ServerRefresher instance;

    public boolean refreshing = false;

    private ServerRefresher() {

    }

    public static ServerRefresher getInstance() {
        if (instance == null) {
            instance = new ServerRefresher();
        }
        return instance;
    }

    /**
     * 刷新服务器
     */
    public synchronized void refreshServers(boolean onlyStartup) {
        // With onlyStartup, the refresh is skipped when the last successful one was at most an
        // hour (3600000 ms) ago, so 59 minutes later nothing is sent; without it, a refresh always
        // runs unless one is already in flight.
        if (refreshing) return;
        refreshing = true;

        //距上次刷新不足一个小时则跳过
        if (onlyStartup && System.currentTimeMillis() - PrefsHelper.getLong("server_refresh_time", 0L)
                <= 3600000L) {
            refreshing = false;
            return;
        }

        new Thread() {
            @Override
            public void run() {
                super.run();
                OkHttpClient client = new OkHttpClient();

                //添加服务器api请求参数
                FormBody body = new FormBody.Builder()
                        .add("pkn", DR_JNIUtil.c(BaseApplication.getInstance()))
                        .build();

                //请求服务器api
                Request request = new Request.Builder()
                        .url(new String(Base64.decode(DR_JNIUtil.b(), Base64.DEFAULT))).post(body).build();

                try {
                    //同步执行
                    Response response = client.newCall(request).execute();

                    // VpnManager reacts to the posted 1 by rebuilding its default server from the
                    // values that parseServers saved.
                    if (response.isSuccessful()) {
                        //请求成功
                        String serverData = response.body().string();
                        //保存响应的服务器列表数据
                        PrefsHelper.putString("server_data_key", serverData);
                        //修改请求成功的时间
                        PrefsHelper.putLong("server_refresh_time", System.currentTimeMillis());
                        //发送给AppUtil，解析服务器列表
                        AppUtil.parseServers(serverData);
                        //已经解析完毕了发送1编码
                        EventBus.getDefault().post(1);
                    } else {
                        //请求失败
                        //向服务器列表发送2编码表示请求服务器失败了
                        EventBus.getDefault().post(2);
                        response.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    //向服务器列表发送2编码表示请求服务器失败了
                    EventBus.getDefault().post(2);
                }
                // Cleared on the worker thread, so a new refresh is accepted only after this
                // request ends with success, a failure status or an IOException.
                refreshing = false;
            }
        }.start();
    }
}
