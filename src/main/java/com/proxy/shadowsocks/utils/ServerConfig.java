package com.proxy.shadowsocks.utils;

/**
 * 当前服务器配置
 */

public class ServerConfig {

    /* ssURL */
    public String url;

    /* 名称 */
    public String name;

    /* 国家代码 */
    public String countryCode;
}
