// Stand-in for the NetEase Android extension library (used by the Triton APM SDK): the registry of launched modules, by id.
package com.netease.android.extension.servicekeeper;

import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceKeeper {
    private final Map<ProxyServiceUniqueId, Object> services = new ConcurrentHashMap<>();

    public void register(ProxyServiceUniqueId id, Object service) {
        services.put(id, service);
    }

    @SuppressWarnings("unchecked")
    public <T> T obtainProxy(ProxyServiceUniqueId id) {
        return (T) services.get(id);
    }
}
