/*
 * Read-only apart from its display name; the list adapter shows that name and turns countryCode
 * into a flag.
 */
package com.proxy.shadowsocks.bean;

/**
 * 服务器列表中的一项，由Gson按JSON键填充；name由AppUtil.parseServers生成
 */

public class ServerBean {

    private String host;

    private int port;

    private String countryCode;

    private String city;

    private String name;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    /**
     * The only setter, so every other field keeps its parsed value.
     */
    public void setName(String name) {
        this.name = name;
    }
}
