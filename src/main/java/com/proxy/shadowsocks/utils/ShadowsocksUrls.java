package com.proxy.shadowsocks.utils;

import java.util.Random;

/**
 * ShadowSocks地址
 */

public class ShadowsocksUrls {

    /**
     * build ss url
     */
    public static String buildSsUrl(String server, int port) {
        // The port appears twice, after the password and after the host, so port 8250 gives
        // "...8250@host:8250".
        return "ss://aes-256-cfb:PASSWORD_PLACEHOLDER" + port + "@" + server + ":" + port;
    }

    /**
     * 随机端口号
     */
    public static int randomPort() {
        // nextInt(301) returns 0 to 300, so ports range from 8200 to 8500 inclusive.
        return new Random().nextInt(301) + 8200;
    }
}
