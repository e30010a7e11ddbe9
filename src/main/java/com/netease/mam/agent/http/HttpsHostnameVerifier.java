/*
 * Wraps a HostnameVerifier so a session passes if the wrapped verifier accepts the real hostname
 * or any host added through addHost.
 */
package com.netease.mam.agent.http;

import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class HttpsHostnameVerifier implements HostnameVerifier {
    HostnameVerifier impl;
    private Set<String> hosts;

    public HttpsHostnameVerifier(HostnameVerifier impl) {
        this.impl = impl;
        hosts = new HashSet<>();
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        if(impl.verify(hostname, session)) {
            return true;
        }
        // Each extra host is checked against the same session, so a certificate valid for any
        // added host is accepted.
        for(String tmp: hosts) {
            if(impl.verify(tmp, session)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns this so calls can be chained; adding a host twice has no further effect.
     */
    public HttpsHostnameVerifier addHost(String host) {
        hosts.add(host);
        return this;
    }
}
