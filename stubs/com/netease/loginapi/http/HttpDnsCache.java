// Stand-in for the sign-in SDK's DNS cache: which hosts go through HttpDNS, and the last IP that
// worked or failed for each; the backup entry is the last one that worked.
package com.netease.loginapi.http;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpDnsCache {

    private static final List<String> RESOLVED_HOSTS = Arrays.asList("sdk.login.example", "sdk2.login.example");
    private static final Map<String, DnsEntry> entries = new HashMap<String, DnsEntry>();
    private static DnsEntry backup;

    public static class DnsEntry {
        public String host;
        public String ip;
        public boolean pending;
        public boolean failed;

        DnsEntry(String host, String ip) {
            this.host = host;
            this.ip = ip;
        }
    }

    public static boolean shouldResolve(String host) {
        return host != null && RESOLVED_HOSTS.contains(host);
    }

    public static synchronized void markPending(String host, String ip) {
        DnsEntry e = new DnsEntry(host, ip);
        e.pending = true;
        entries.put(host, e);
    }

    public static synchronized void markFailed(String host) {
        DnsEntry e = entries.get(host);
        if (e != null) {
            e.failed = true;
            e.pending = false;
        }
        if (backup != null && backup.host.equals(host)) {
            backup = null;
        }
    }

    public static synchronized void markSuccess(String host, String ip) {
        if (ip == null || ip.length() == 0) {
            return;
        }
        DnsEntry e = new DnsEntry(host, ip);
        entries.put(host, e);
        backup = e;
    }

    public static synchronized DnsEntry getBackup() {
        return backup;
    }
}
