// Stand-in for the HTTPDNS SDK: resolves hosts with the system resolver (no DNS-over-HTTP
// service here).
package com.netease.httpdns;

import com.netease.httpdns.module.DomainInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class HttpDnsService {

    private static final HttpDnsService INSTANCE = new HttpDnsService();

    public static HttpDnsService getInstance() {
        return INSTANCE;
    }

    public List<DomainInfo> getMultIpsWithSync(List<String> hosts) {
        List<DomainInfo> result = new ArrayList<DomainInfo>();
        for (String host : hosts) {
            List<String> ips = new ArrayList<String>();
            try {
                for (InetAddress a : InetAddress.getAllByName(host)) {
                    ips.add(a.getHostAddress());
                }
            } catch (Exception e) {
                // unresolved: no IPs
            }
            result.add(new DomainInfo(host, ips));
        }
        return result;
    }
}
