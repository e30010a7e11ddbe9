// Stand-in for the HTTPDNS SDK's result for one host.
package com.netease.httpdns.module;

import java.util.List;

public class DomainInfo {

    private final String host;
    private final List<String> ips;

    public DomainInfo(String host, List<String> ips) {
        this.host = host;
        this.ips = ips;
    }

    public String getHost() {
        return host;
    }

    public List<String> getIps() {
        return ips;
    }
}
