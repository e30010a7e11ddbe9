/*
 * Keeps a process-wide, thread-safe record of which hosts were resolved through HTTP-based DNS
 * rather than the local resolver. The put, get and remove methods first reduce a URL to its host,
 * so different paths on one host share a single entry.
 */
package com.netease.mam.agent.tracer;

import com.netease.mam.agent.MamAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 通过拦截 DNS 的 URL 来判断使用 HTTPDNS
 */
public class DnsMarker {

    private static final String TYPE_HTTP = "type_http";

    private static final String TYPE_LOCAL = "type_local";

    private final ConcurrentHashMap<String, String> sDnsMap = new ConcurrentHashMap<>();

    /**
     * When the input is not a valid URL, the whole string is returned and is used as the key as it
     * stands.
     */
    private String getHost(String url) {
        try {
            URL u = new URL(url);
            return u.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * Both unknown hosts and hosts marked as local give false.
     */
    public boolean get(String url) {
        String host = getHost(url);
        return TYPE_HTTP.equals(sDnsMap.get(host));
    }

    public void put(String url, boolean isHttp) {
        String host = getHost(url);
        sDnsMap.put(host, (isHttp) ? TYPE_HTTP : TYPE_LOCAL);
    }

    public void remove(String url) {
        String host = getHost(url);
        sDnsMap.remove(host);
    }

    private DnsMarker() {
    }

    private static class Holder {
        private static final DnsMarker INSTANCE = new DnsMarker();
    }

    public static DnsMarker getInstance() {
        return Holder.INSTANCE;
    }

    public static boolean isMarkDns() {
        return MamAgent.get().getConfig()
                .isMarkDns();
    }

    public void clear() {
        sDnsMap.clear();
    }

    public int size() {
        return sDnsMap.size();
    }
}
