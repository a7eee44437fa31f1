/*
 * Loads the DRPrincess native library on first use; ServerRefresher calls b and c to build its
 * request.
 */
package com.proxy.shadowsocks.utils;

public class DR_JNIUtil {
    static {
        //加载本地库
        System.loadLibrary("DRPrincess");
    }

    public static native String a(final Object context);
    //返回Base64编码的接口地址
    public static native String b();
    //返回接口请求参数 pkn 的值
    public static native String c(final Object context);
}
