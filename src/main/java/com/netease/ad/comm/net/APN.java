package com.netease.ad.comm.net;

/**
 * The preferred mobile access point: its name, type and proxy.
 */
public class APN {

    private String name;
    private String apnType;
    private Server proxyServer;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApnType() {
        return apnType;
    }

    public void setApnType(String apnType) {
        this.apnType = apnType;
    }

    public Server getProxyServer() {
        return proxyServer;
    }

    public void setProxyServer(Server proxyServer) {
        this.proxyServer = proxyServer;
    }
}
